/*
 * Keeps one Realm row per user, keyed by userId, with a boolean connect flag, an int connection
 * value and a highlight flag; it has only plain getters and setters.
 */
package com.calleto.workers.models.earn;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class UberConnectCache extends RealmObject {
    @PrimaryKey
    private int userId;
    /**
     * uberConnect and uberConnection are separate fields, a boolean and an int, and each is set on
     * its own.
     */
    private boolean uberConnect;
    private int uberConnection;
    private boolean isShowHighLight;

    public boolean isUberConnect() {
        return uberConnect;
    }

    public void setUberConnect(boolean uberConnect) {
        this.uberConnect = uberConnect;
    }

    public int getUserId() {
        return userId;
    }

    public int getUberConnection() {
        return uberConnection;
    }

    public void setUberConnection(int uberConnection) {
        this.uberConnection = uberConnection;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public boolean isShowHighLight() {
        return isShowHighLight;
    }

    public void setShowHighLight(boolean showHighLight) {
        isShowHighLight = showHighLight;
    }
}
