/*
 * Realm record tying an image URL to a user id. The URL is the primary key, so each URL can appear
 * in only one row.
 */
package com.calleto.workers.models.ads;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class AdMarketView extends RealmObject {
    @PrimaryKey
    private String imageUrl;
    private int userId;

    public String getImage() {
        return imageUrl;
    }

    public void setImage(String image) {
        this.imageUrl = image;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
