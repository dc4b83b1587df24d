/*
 * A Gson model of a waiting-list status. It holds a flag for being on the waiting list, the
 * invitation code that was used, the user's own code with its usage count and limit, an unlock
 * time, and the record and user ids. Each field maps from a snake_case key. There is no toString
 * and no logic, so values stay exactly as parsed.
 */
package com.calleto.workers.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WaitListStatusResult {

    /**
     * Primitive ints read 0 when their keys are absent, so a missing limit or usage cannot be told
     * from a real 0.
     */
    @SerializedName("my_code_limit")
    @Expose
    private int myCodeLimit;
    /**
     * Defaults to false when on_waiting_list is absent.
     */
    @SerializedName("on_waiting_list")
    @Expose
    private boolean onWaitingList;
    @SerializedName("id")
    @Expose
    private int id;
    /**
     * The string fields stay null when their keys are absent.
     */
    @SerializedName("used_invitation_code")
    @Expose
    private String usedInvitationCode;
    @SerializedName("invitation_code")
    @Expose
    private String invitationCode;
    @SerializedName("my_code_usage")
    @Expose
    private int myCodeUsage;
    @SerializedName("user_id")
    @Expose
    private int userId;
    /**
     * Kept as the unparsed string from the JSON; any time arithmetic needs the caller to parse it.
     */
    @SerializedName("unlock_time")
    @Expose
    private String unlockTime;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getMyCodeLimit() {
        return myCodeLimit;
    }

    public void setMyCodeLimit(int myCodeLimit) {
        this.myCodeLimit = myCodeLimit;
    }

    public String getUnlockTime() {
        return unlockTime;
    }

    public void setUnlockTime(String unlockTime) {
        this.unlockTime = unlockTime;
    }

    public boolean isOnWaitingList() {
        return onWaitingList;
    }

    public void setOnWaitingList(boolean onWaitingList) {
        this.onWaitingList = onWaitingList;
    }

    public String getUsedInvitationCode() {
        return usedInvitationCode;
    }

    public void setUsedInvitationCode(String usedInvitationCode) {
        this.usedInvitationCode = usedInvitationCode;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }

    public int getMyCodeUsage() {
        return myCodeUsage;
    }

    public void setMyCodeUsage(int myCodeUsage) {
        this.myCodeUsage = myCodeUsage;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
