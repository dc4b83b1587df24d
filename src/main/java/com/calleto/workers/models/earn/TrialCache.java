/*
 * Holds one Realm row per user, keyed by userId, with two int counters named ads and offerCount
 * and a highlight flag, all read and written through plain accessors.
 */
package com.calleto.workers.models.earn;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class TrialCache extends RealmObject {
    @PrimaryKey
    private int userId;
    private int ads;
    private int offerCount;
    /**
     * Defaults to false, as the counters default to 0, until a setter is called.
     */
    private boolean isShowHighLight;
    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getAds() {
        return ads;
    }

    public void setAds(int ads) {
        this.ads = ads;
    }

    public int getOfferCount() {
        return offerCount;
    }

    public void setOfferCount(int offerCount) {
        this.offerCount = offerCount;
    }

    public boolean isShowHighLight() {
        return isShowHighLight;
    }

    public void setShowHighLight(boolean showHighLight) {
        isShowHighLight = showHighLight;
    }
}
