/*
 * Realm record, also Serializable, describing one ad preview: an image URL (the primary key, so
 * one row per URL), an action, a type string, and width and height kept as strings. The boolean
 * helpers classify the ad by comparing these strings exactly against fixed constants.
 */
package com.calleto.workers.models.ads;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class AddPreview extends RealmObject implements Serializable {
    private static final String NORMAL_SIZE = "250";
    private static final String SMALL_SIZE = "50";
    private static final String CALL_TYPE = "call";
    private static final String CLICK_TYPE = "click";

    @PrimaryKey
    private String imageUrl;
    private String action;
    private String type;
    private String width;
    private String height;
    private int userId;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String bitmap) {
        this.imageUrl = bitmap;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    /**
     * True only for the exact string "click"; null, or a differently cased value such as "Click",
     * gives false.
     */
    public boolean isClick() {
        return type != null && type.equals(CLICK_TYPE);
    }

    public boolean isCall() {
        return type != null && type.equals(CALL_TYPE);
    }

    /**
     * Checks height only, not width. A height of "250" gives true, while "250.0" or null gives
     * false.
     */
    public boolean isNormalSize() {
        return height != null && height.equals(NORMAL_SIZE);
    }

    public boolean isSmallSize() {
        return false;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
