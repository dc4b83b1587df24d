/*
 * Keeps the app's persistent settings in a single private SharedPreferences file with a fixed
 * name, with a typed getter and setter for each key. Every setter opens an editor, puts one value
 * and calls apply(). That updates the in-memory copy at once and writes to disk in the background,
 * so a getter called right after a setter already sees the new value. When a key is absent, each
 * getter returns its own default or null, and those defaults differ from key to key. Callers must
 * therefore read a default as "not yet stored", not as real data.
 */
package com.calleto.workers.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SharedPrefsHelper {

    /**
     * All accessors go through this one handle, so helpers built from any Context read and write
     * the same named file.
     */
    private SharedPreferences pref;

    public SharedPrefsHelper(Context context) {
        final String prefs_name = "calleto";
        pref = context.getSharedPreferences(prefs_name, 0); // 0 - for private mode
    }

    public boolean getGettingStarted() {
        return pref.getBoolean("getting_started", false);
    }

    public void setGettingStarted(boolean getting_started) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("getting_started", getting_started);
        editor.apply();
    }

    public boolean getUberSignedIn() {
        return pref.getBoolean("uber_signed_in", false);
    }

    public void setUberSignedIn(boolean uber_signed_in) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("uber_signed_in", uber_signed_in);
        editor.apply();
    }

    public boolean getWaitingList() {
        // Defaults to true, unlike the other onboarding flags, so a fresh install counts as on the
        // waiting list until false is stored.
        return pref.getBoolean("waiting_list", true);
    }

    public void setWaitingList(boolean waiting_list) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("waiting_list", waiting_list);
        editor.apply();
    }

    public boolean getOverviewComplete() {
        return pref.getBoolean("overview_complete", false);
    }

    public void setOverviewComplete(boolean overview_complete) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("overview_complete", overview_complete);
        editor.apply();
    }

    public String getApiKey() {
        return pref.getString("api_key", null);
    }

    /**
     * Package-private, so only classes in this helpers package can store the key, while reading it
     * is public.
     */
    void setApiKey(String apiKey) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("api_key", apiKey);
        editor.apply();
    }

    public int getUserId() {
        return pref.getInt("user_id", 0);
    }

    /**
     * Package-private like setApiKey. Until an id is stored, the getter returns 0.
     */
    void setUserId(int userId) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("user_id", userId);
        editor.apply();
    }

    /**
     * The setter narrowed the double to float, so near 37.77 the value returned is only within
     * about 0.000002 of what was passed in.
     */
    public float getLastLatitude() {
        return pref.getFloat("last_latitude", 0);
    }

    public void setLastLatitude(double latitude) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putFloat("last_latitude", (float) latitude);
        editor.apply();
    }

    /**
     * Widens the stored float back to double, so the value keeps only float precision despite the
     * return type.
     */
    public double getLastLongitude() {
        return pref.getFloat("last_longitude", 0);
    }

    public void setLastLongitude(double longitude) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putFloat("last_longitude", (float) longitude);
        editor.apply();
    }

    /**
     * Returns epoch seconds. When nothing is stored it returns the current time in seconds, so a
     * caller subtracting it from now gets about zero.
     */
    public long getRoutingStartTime() {
        long curr_time = System.currentTimeMillis() / 1000;
        return pref.getLong("routing_start_time", curr_time);
    }

    public void setRoutingStartTime(long time) {
        // Callers pass milliseconds, and integer division stores whole seconds: 123456 becomes
        // 123, which matches the getter's unit.
        time /= 1000;
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("routing_start_time", time);
        editor.apply();
    }

    /**
     * Returns null when the key was never stored. Otherwise it splits on commas, so "40.1,-73.9"
     * gives {"40.1", "-73.9"}, and converting the parts to numbers is up to the caller.
     */
    public String[] getRoutingStartPos() {
        String[] start_coordinates = null;
        if (pref.contains("routing_start_pos")) {
            start_coordinates = pref.getString("routing_start_pos", null).split(",");
        }

        return start_coordinates;
    }

    public void setRoutingStartPos(String coordinates) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("routing_start_pos", coordinates);
        editor.apply();
    }

    public boolean getUserInDrive() {
        return pref.getBoolean("in_drive", false);
    }

    public void setUserInDrive(boolean in_drive) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("in_drive", in_drive);
        editor.apply();
    }

    String getDriveURL() {
        return pref.getString("drive_url", null);
    }

    void setDriveURL(String drive_url) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("drive_url", drive_url);
        editor.apply();
    }

    /**
     * Same comma split as getRoutingStartPos: null when the key is absent, otherwise one element
     * per comma-separated part.
     */
    public String[] getDriveCoordinates() {
        String[] drive_coordinates = null;
        if (pref.contains("drive_coordinates")) {
            drive_coordinates = pref.getString("drive_coordinates", null).split(",");
        }

        return drive_coordinates;
    }

    public void setDriveCoordinates(String coordinates) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("drive_coordinates", coordinates);
        editor.apply();
    }

    public String getInvitationCode() {
        return pref.getString("invitation_code", null);
    }

    public void setInvitationCode(String invitationCode) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("invitation_code", invitationCode);
        editor.apply();
    }

    /**
     * Both invitation counters default to -1, so an unset count can be told apart from a real
     * zero.
     */
    public int getRemainingInvitationCodes() {
        return pref.getInt("remaining_invitation_codes", -1); // -1 is not overwritten
    }

    public void setRemainingInvitationCodes(int num) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("remaining_invitation_codes", num);
        editor.apply();
    }

    public int getUsedInvitationCodes() {
        return pref.getInt("used_invitation_codes", -1); // -1 is not overwritten
    }

    public void setUsedInvitationCodes(int num) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("used_invitation_codes", num);
        editor.apply();
    }

    public int getRouteMaxRange() {
        return pref.getInt("route_max_range", 10);
    }

    public void setRouteMaxRange(int activate_miles) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("route_max_range", activate_miles);
        editor.apply();
    }

    public int getPreferredNavApp() {
        return pref.getInt("preferred_nav_app", 0);
    }

    public void setPreferredNavApp(int preferred_nav_app) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("preferred_nav_app", preferred_nav_app);
        editor.apply();
    }

    public String getMembershipExpirationDate() {
        // When nothing is stored, returns today's date in yyyy-MM-dd form using the default locale
        // and time zone, so an unset membership reads as expiring today. Stored strings come back
        // unchanged and are not checked against that format.
        final String curr_date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        return pref.getString("membership_expiration_date", curr_date);
    }

    public void setMembershipExpirationDate(String membership_expiration_date) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("membership_expiration_date", membership_expiration_date);
        editor.apply();
    }

    public boolean getPremium() {
        return pref.getBoolean("is_premium", false);
    }

    public void setPremium(boolean premium) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("is_premium", premium);
        editor.apply();
    }

    public void updateChoosePlatFormTime() {
        SharedPreferences.Editor editor = pref.edit();
        // Stores raw System.currentTimeMillis() in milliseconds, not in the seconds the routing
        // start time uses. The getter returns 0 before the first update.
        editor.putLong("time_choose_platform", System.currentTimeMillis());
        editor.apply();
    }

    public long getChoosePlatFormTime(){
        return pref.getLong("time_choose_platform",0);
    }

    public boolean getDriverMode() {
        return pref.getBoolean("heatmap_driver_mode", true);
    }

    public void setDriverMode(boolean driverMode) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("heatmap_driver_mode", driverMode);
        editor.apply();
    }
    /**
     * Joins with commas and no trailing separator, so ["a","b","c"] becomes "a,b,c". An empty list
     * stores "", which the getter reads back as null. A null list throws NullPointerException, and
     * an entry containing a comma comes back split.
     */
    public void updateFilterPlatforms(ArrayList<String> platForms){
        StringBuilder filterPlatformStr = new StringBuilder();
        for (int i=0,length=platForms.size(); i<length;i++){
            filterPlatformStr.append(platForms.get(i));
            if(i!=length-1){
                filterPlatformStr.append(",");
            }
        }
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("heatmap_driver_plats", filterPlatformStr.toString());
        editor.apply();
    }
    public ArrayList<String> getFilterPlatforms(){
        // Returns null both when the key is absent and when "" was stored. String.split drops
        // trailing empty parts, so a stored "a," yields just ["a"].
        String filterPlatformStr = pref.getString("heatmap_driver_plats",null);
        ArrayList<String> filterPlatformList=null;
        if(!TextUtils.isEmpty(filterPlatformStr)){
            filterPlatformList = new ArrayList<>();
            String[] filterPlatformArr = filterPlatformStr.split(",");
            for (int i=0, length=filterPlatformArr.length;i<length;i++) {
                filterPlatformList.add(filterPlatformArr[i]);
            }
        }
        return filterPlatformList;
    }
    /**
     * This getter and the heatspot getters below return the stored text unchanged, or null if
     * nothing was stored. Its format is whatever the callers wrote.
     */
    public String getServiceInfos(){
        return pref.getString("heatmap_service_infos",null);
    }
    public void setServiceInfos(String serviceInfos){
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("heatmap_service_infos",serviceInfos);
        editor.apply();
    }
    public String getLastHotPois(){
        return pref.getString("heatspot_pois",null);
    }
    public void setLastHotPois(String pois){
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("heatspot_pois",pois);
        editor.apply();
    }
    public String getLastHotSpots(){
        return pref.getString("heatspot_spots",null);
    }
    public void setLastHotSpots(String spots){
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("heatspot_spots",spots);
        editor.apply();
    }
    public long getLastUpdateTime(){
        // Defaults to 0 until a time is stored. Its unit is whatever the caller passes to
        // setLastUpdateTime.
        return pref.getLong("heatspot_last_update", 0);
    }

    public void setLastUpdateTime(long time){
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("heatspot_last_update",time);
        editor.apply();
    }


    public String getCityGuide(){
        return pref.getString("heatspot_city_guide",null);
    }
    public void setCityGuide(String cityGuide){
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("heatspot_city_guide",cityGuide);
        editor.apply();
    }

    public String getLastCity(){
        return pref.getString("heatspot_last_city",null);
    }
    public void setLastCity(String city){
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("heatspot_last_city",city);
        editor.apply();
    }

    public String getLastRegion(){
        return pref.getString("heatspot_last_region",null);
    }
    public void setLastRegion(String city){
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("heatspot_last_region",city);
        editor.apply();
    }


    public String getLastHotEvents(){
        return pref.getString("heatspot_events",null);
    }
    public void setLastHotEvents(String events){
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("heatspot_events",events);
        editor.apply();
    }
    public boolean getPaymentConfig() {
        return pref.getBoolean("payment_config", false);
    }
    public void setPaymentConfig(boolean paymentConfig) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("payment_config", paymentConfig);
        editor.apply();
    }
}
