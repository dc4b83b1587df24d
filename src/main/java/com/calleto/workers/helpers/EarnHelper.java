/*
 * Stores and reads the earn features' Realm records: referral program and history, survey panels,
 * surveyors, ad previews, and single-row caches of each feature's last summary. Each list save
 * replaces every stored row of its type in one transaction. Each list load returns detached
 * copies. The pure helpers work on lists the caller already loaded. They count completed surveys
 * and unpaid commissions, pick the survey panel to show, and order panels by month group. The
 * change checks compare a freshly built cache against the stored one for the same user, so callers
 * build, compare, then save.
 */
package com.calleto.workers.helpers;

import com.calleto.workers.SherpaApplication;
import com.calleto.workers.models.ads.AddPreview;
import com.calleto.workers.models.earn.Referral;
import com.calleto.workers.models.earn.ReferralCache;
import com.calleto.workers.models.earn.ReferralProgram;
import com.calleto.workers.models.earn.Survey;
import com.calleto.workers.models.earn.SurveyPanel;
import com.calleto.workers.models.earn.SurveyPanelCache;
import com.calleto.workers.models.earn.Surveyor;
import com.calleto.workers.models.earn.SurveyorCache;
import com.calleto.workers.models.earn.TrialCache;
import com.calleto.workers.models.earn.UberConnectCache;
import com.calleto.workers.util.DateTimeUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EarnHelper {

    /**
     * Status strings produced by getSurveyPanelStatus and getSurveyorStatus.
     */
    public static final String ACTIVE = "active";
    public static final String INCOMING = "incoming";
    public static final String EXPIRED = "expired";

    public static final int REFERRAL_SECTION = 800;
    public static final int SURVEY_SECTION = 1700;

    /**
     * Returns the first ReferralProgram whose userId matches, or null when none is stored. The
     * result is the live Realm-managed object, not a detached copy, so it is bound to the Realm
     * instance that produced it.
     */
    public static ReferralProgram loadReferralProgram(int userId){
        Realm realm = SherpaApplication.getRealmConfig();
        ReferralProgram referralProgram = realm.where(ReferralProgram.class)
                .equalTo("userId",userId).findFirst();

        return referralProgram;
    }

    public static void saveReferralProgram(ReferralProgram program){
        Realm realm = SherpaApplication.getRealmConfig();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(program);
        realm.commitTransaction();
    }

    /**
     * copyFromRealm detaches every row, so callers can keep and change the list outside a
     * transaction without touching stored data.
     */
    public static List<Referral> loadReferralHistory(){
        Realm realm = SherpaApplication.getRealmConfig();
        List<Referral> referrals = realm
                .copyFromRealm(realm.where(Referral.class).findAll());

        return referrals;
    }

    /**
     * The old rows are queried before the transaction, but deletion and insertion happen inside
     * it, so readers see either the old set or the new set. An empty list leaves the table empty.
     */
    public static void saveReferralHistory(List<Referral> referrals){
        Realm realm = SherpaApplication.getRealmConfig();

        RealmResults<Referral> oldReferrals =realm.where(Referral.class).findAll();

        realm.beginTransaction();
        oldReferrals.deleteAllFromRealm();
        realm.copyToRealmOrUpdate(referrals);
        realm.commitTransaction();
    }


    /**
     * Returns every stored panel, detached, in Realm's result order with no sorting applied.
     */
    public static List<SurveyPanel> loadSurvey(){
        Realm realm = SherpaApplication.getRealmConfig();
        List<SurveyPanel> surveyPanels = realm
                .copyFromRealm(realm.where(SurveyPanel.class).findAll());

        return surveyPanels;
    }

    /**
     * Same replace-all pattern as saveReferralHistory: every stored SurveyPanel is dropped before
     * the new list is written.
     */
    public static void saveSurvey(List<SurveyPanel> surveys){
        Realm realm = SherpaApplication.getRealmConfig();

        RealmResults<SurveyPanel> oldSurveys =realm.where(SurveyPanel.class).findAll();

        realm.beginTransaction();
        oldSurveys.deleteAllFromRealm();
        realm.copyToRealmOrUpdate(surveys);
        realm.commitTransaction();
    }

    public static List<Surveyor> loadSurveyor(){
        Realm realm = SherpaApplication.getRealmConfig();
        List<Surveyor> surveyors = realm
                .copyFromRealm(realm.where(Surveyor.class).findAll());

        return surveyors;
    }

    /**
     * Replaces every stored Surveyor row with the given list within one transaction.
     */
    public static void saveSurveyor(List<Surveyor> surveys){
        Realm realm = SherpaApplication.getRealmConfig();

        RealmResults<Surveyor> oldSurveys =realm.where(Surveyor.class).findAll();

        realm.beginTransaction();
        oldSurveys.deleteAllFromRealm();
        realm.copyToRealmOrUpdate(surveys);
        realm.commitTransaction();
    }

    public static List<AddPreview> loadAds(){
        Realm realm = SherpaApplication.getRealmConfig();
        List<AddPreview> addPreviews = realm
                .copyFromRealm(realm.where(AddPreview.class).findAll());

        return addPreviews;
    }

    /**
     * Replaces every stored ad preview with the given list within one transaction.
     */
    public static void saveAds(List<AddPreview> addPreviews){
        Realm realm = SherpaApplication.getRealmConfig();

        RealmResults<AddPreview> oldAddPreviews =realm.where(AddPreview.class).findAll();

        realm.beginTransaction();
        oldAddPreviews.deleteAllFromRealm();
        realm.copyToRealmOrUpdate(addPreviews);
        realm.commitTransaction();
    }

    /**
     * Deletes every ReferralCache row for any user before writing this one, so at most one cache
     * row exists. A later load for a different userId then returns null.
     */
    public static void saveReferralCache(ReferralCache cache){
        Realm realm = SherpaApplication.getRealmConfig();
        RealmResults<ReferralCache> caches =realm.where(ReferralCache.class).findAll();
        realm.beginTransaction();
        caches.deleteAllFromRealm();
        realm.copyToRealmOrUpdate(cache);
        realm.commitTransaction();
    }

    /**
     * Returns the managed row, or null when nothing was saved or the single stored row belongs to
     * another user.
     */
    public static ReferralCache loadReferralCache(int userId){
        Realm realm = SherpaApplication.getRealmConfig();
        ReferralCache cache =realm.where(ReferralCache.class)
                .equalTo("userId",userId).findFirst();
        return cache;
    }

    /**
     * Keeps only the given panel cache and removes rows for every user.
     */
    public static void saveSurveyCache(SurveyPanelCache cache){
        Realm realm = SherpaApplication.getRealmConfig();
        RealmResults<SurveyPanelCache> caches =realm.where(SurveyPanelCache.class).findAll();
        realm.beginTransaction();
        caches.deleteAllFromRealm();
        realm.copyToRealmOrUpdate(cache);
        realm.commitTransaction();
    }

    public static SurveyPanelCache loadSurveyCache(int userId){
        Realm realm = SherpaApplication.getRealmConfig();
        SurveyPanelCache cache =realm.where(SurveyPanelCache.class)
                .equalTo("userId",userId).findFirst();
        return cache;
    }

    /**
     * Keeps only the given surveyor cache and removes rows for every user.
     */
    public static void saveSurveyorCache(SurveyorCache cache){
        Realm realm = SherpaApplication.getRealmConfig();
        RealmResults<SurveyorCache> caches =realm.where(SurveyorCache.class).findAll();
        realm.beginTransaction();
        caches.deleteAllFromRealm();
        realm.copyToRealmOrUpdate(cache);
        realm.commitTransaction();
    }

    public static SurveyorCache loadSurveyorCache(int userId){
        Realm realm = SherpaApplication.getRealmConfig();
        SurveyorCache cache =realm.where(SurveyorCache.class)
                .equalTo("userId",userId).findFirst();
        return cache;
    }

    /**
     * Keeps only the given trial cache and removes rows for every user.
     */
    public static void saveTrialCache(TrialCache cache){
        Realm realm = SherpaApplication.getRealmConfig();
        RealmResults<TrialCache> caches =realm.where(TrialCache.class).findAll();
        realm.beginTransaction();
        caches.deleteAllFromRealm();
        realm.copyToRealmOrUpdate(cache);
        realm.commitTransaction();
    }

    public static TrialCache loadTrialCache(int userId){
        Realm realm = SherpaApplication.getRealmConfig();
        TrialCache cache =realm.where(TrialCache.class)
                .equalTo("userId",userId).findFirst();
        return cache;
    }

    /**
     * Keeps only the given connection cache and removes rows for every user.
     */
    public static void saveUberCache(UberConnectCache cache){
        Realm realm = SherpaApplication.getRealmConfig();
        RealmResults<UberConnectCache> caches =realm.where(UberConnectCache.class).findAll();
        realm.beginTransaction();
        caches.deleteAllFromRealm();
        realm.copyToRealmOrUpdate(cache);
        realm.commitTransaction();
    }

    public static UberConnectCache loadUberCache(int userId){
        Realm realm = SherpaApplication.getRealmConfig();
        UberConnectCache cache =realm.where(UberConnectCache.class)
                .equalTo("userId",userId).findFirst();
        return cache;
    }



    /**
     * Builds a label from the first matching state, checked in order: expired, then upcoming
     * (counting to the open date), then active (counting to the close date). A null survey, or one
     * in none of these states, yields an empty string.
     */
    public static String daysRemaining(Survey survey){
        String message = "";
        if (survey == null){
            return message;
        }
        if (survey.isExpired()){
            message = "EXPIRED";
        } else if (survey.isUpComing()){
            int days = DateTimeUtils.daysRemaining(survey.getSurveyOpen());
            // Only values above 1 take the plural. For example, 3 gives "available in 3 DAYS",
            // while 1 and 0 both give the singular form.
            message = days > 1 ? "available in "+ days+" DAYS" : "available in "+ days+" DAY";
        } else if (survey.isActive()){
            int days = DateTimeUtils.daysRemaining(survey.getSurveyClose());
            message = days > 1 ? "expires within in "+ days+" DAYS" : "expires within in "+ days+" DAY";
        }

        return message;
    }

    /**
     * Same plural rule: 2 gives "Expires within 2 days", and 1 or 0 gives "day".
     */
    public static String surveyorDaysRemaining(int days) {
        return days > 1 ? "Expires within "+ days +" days" : "Expires within "+ days +" day";
    }

    /**
     * Counts completed panels and skips null entries. A null or empty list gives 0.
     */
    public static int surveyCount(List<SurveyPanel> surveyPanels){
        int count = 0;
        if (surveyPanels != null && surveyPanels.size() > 0){
            for (SurveyPanel surveyPanel: surveyPanels) {
                if (surveyPanel != null && surveyPanel.isCompleted()){
                    count += 1;
                }
            }
        }
        return count;
    }

    /**
     * A surveyor counts only if it is completed and its survey's open date falls in the same month
     * per DateTimeUtils.isSameMonth. Completed surveyors from other months are left out.
     */
    public static int surveyorCount(List<Surveyor> surveyors){
        int count = 0;
        if (surveyors != null && surveyors.size() > 0){
            for (Surveyor surveyor: surveyors) {
                if (surveyor != null && surveyor.getSurvey() != null
                        && DateTimeUtils.isSameMonth(surveyor.getSurvey().getSurveyOpen())  && surveyor.isCompleted()){
                    count += 1;
                }
            }
        }
        return count;
    }

    /**
     * Sums the reward of each completed panel that has a survey. For example, completed panels
     * with rewards 5 and 10 plus one incomplete panel give 15.
     */
    public static int balanceSurveyCount(List<SurveyPanel> surveyPanels){
        int count = 0;
        if (surveyPanels != null && surveyPanels.size() > 0){
            for (SurveyPanel surveyPanel: surveyPanels) {
                if (surveyPanel != null && surveyPanel.isCompleted() && surveyPanel.getSurvey() != null){
                    count += surveyPanel.getSurvey().getReward();
                }
            }
        }
        return count;
    }

    /**
     * Chooses one panel to show. Any active panel wins, then any upcoming one, then an expired
     * one. Returns null when the list is null, empty, or has no panel in any state.
     */
    public static SurveyPanel filterActiveSurvey(List<SurveyPanel> check){
        List<SurveyPanel> expired = new ArrayList<>();
        List<SurveyPanel> incoming = new ArrayList<>();
        List<SurveyPanel> active = new ArrayList<>();
        SurveyPanel latestSurveyExpired = null;
        if (check != null && check.size() > 0){
            // A single-element list is placed in active without checking its state, so that panel
            // is always returned.
            if (check.size() ==1){
                active.add(check.get(0));
            }else {
                int length = check.size() - 1;
                // The loop walks from the last index down to 0. The expired panel kept is
                // therefore the one with the lowest index: with expired panels at indices 1 and 3,
                // index 1 wins. A panel reporting several states lands in several lists.
                for (int i = length; i >= 0;) {
                    SurveyPanel surveyPanel = check.get(i);
                    if (surveyPanel.isExpired()) {
                        expired.add(surveyPanel);
                        latestSurveyExpired = surveyPanel;
                    }
                    if (surveyPanel.isUpComing()) {
                        incoming.add(surveyPanel);
                    }
                    if (surveyPanel.isActive()) {
                        active.add(surveyPanel);
                    }
                    i--;
                }
            }
        }

        if (active.size() > 0) {
            // Among active panels, the one closing soonest is chosen.
            return getLatestSurvey(active,false);
        }
        if (incoming.size() > 0) {
            // Among upcoming panels, the one opening soonest is chosen.
            return getLatestSurvey(incoming,true);
        } if (expired.size() > 0) {
            return latestSurveyExpired;
        }

        return latestSurveyExpired;
    }

    /**
     * Linear scan that keeps the element with the fewest days remaining, counted to the open date
     * when upComing is true and to the close date otherwise. Because the comparison is strict,
     * ties keep the earlier element: close dates 5, 2 and 2 days away select index 1. Every
     * element must have a non-null survey.
     */
    public static SurveyPanel getLatestSurvey(List<SurveyPanel> check,boolean upComing){
        SurveyPanel result = null;
        if (check != null) {
            if (check.size() == 1){
                return check.get(0);
            }
            result = check.get(0);
            for (int i = 1; i < check.size(); i++) {
                if (upComing) {
                    if (DateTimeUtils.daysRemaining(result.getSurvey().getSurveyOpen()) >
                            DateTimeUtils.daysRemaining(check.get(i).getSurvey().getSurveyOpen())) {
                        result = check.get(i);
                    }
                }else {
                    if (DateTimeUtils.daysRemaining(result.getSurvey().getSurveyClose()) >
                            DateTimeUtils.daysRemaining(check.get(i).getSurvey().getSurveyClose())) {
                        result = check.get(i);
                    }
                }

            }
        }
        return result;
    }

    /**
     * Returns the first surveyor whose survey opened in the current month. If none matches, it
     * returns the last element visited, which may be null, and an empty list gives null. The list
     * itself must not be null.
     */
    public static Surveyor filterSurveyorActive(List<Surveyor> surveyors){
        Surveyor surveyor =null;
        for (Surveyor s: surveyors) {
            surveyor = s;
            if (s != null && s.getSurvey() != null
                    && DateTimeUtils.isSameMonth(s.getSurvey().getSurveyOpen())){
                return surveyor;
            }
        }

        return surveyor;
    }

    /**
     * Prefixes the user id, so user 42 gets "SP42".
     */
    public static String generateCode(int userId) {
        return String.format("SP%d", userId);
    }

    /**
     * Counts every entry, including null ones. A null list gives 0.
     */
    public static int referredCount(List<Referral> referrals){
        int count = 0;
        if (referrals != null){
            count += referrals.size();
        }
        return count;
    }

    /**
     * Sums the commission of each non-null referral that has not been paid. Paid referrals add
     * nothing.
     */
    public static int balanceCount(List<Referral> referrals){
        int count = 0;
        if (referrals != null && referrals.size() > 0){
            for (Referral referral: referrals) {
                if (referral != null && referral.hasNotPaid()){
                    count += referral.getCommission();
                }
            }
        }
        return count;
    }

    /**
     * Sorts the caller's list in place, newest open date first, then groups it by month group.
     * Groups come back newest month first, and each group is re-sorted oldest first.
     */
    public static List<SurveyPanel> sortSurvey(List<SurveyPanel> surveyPanels){
        List<SurveyPanel> results = new ArrayList<>();
        sortDateDec(surveyPanels);
        Map<String, List<SurveyPanel>> map = new LinkedHashMap<>();
        for (SurveyPanel surveyPanel:surveyPanels) {
            String month = String.valueOf(surveyPanel.getMonthGroup());
            if (map.containsKey(month)){
                map.get(month).add(surveyPanel);
            }else {
                List<SurveyPanel> list = new ArrayList<>();
                list.add(surveyPanel);
                map.put(month,list);
            }
        }
        return sortSurveyHistory(map);
    }

    /**
     * Concatenates the groups after sorting each one ascending by open date. Each group list is
     * sorted in place.
     */
    public static List<SurveyPanel> sortSurveyHistory( Map<String, List<SurveyPanel>> map){
        List<SurveyPanel> result = new ArrayList<>();
        // Month groups are emitted in the map's iteration order, which sortSurvey keeps as
        // insertion order, newest month first.
        for (String key : map.keySet()) {
            result.addAll(sortDateInc(map.get(key)));
        }
        return result;
    }

    /**
     * Sorts the given list in place, larger open date first, and returns the same list instance.
     */
    public static List<SurveyPanel> sortDateDec(List<SurveyPanel> list){
        Collections.sort(list, new Comparator<SurveyPanel>() {
            @Override
            public int compare(SurveyPanel o1, SurveyPanel o2) {
                return o1.getOpenDate()== o2.getOpenDate() ? 0:
                        o1.getOpenDate() < o2.getOpenDate() ? 1:-1;
            }
        });
        return list;
    }

    /**
     * In-place ascending counterpart of sortDateDec. Equal dates compare as 0, so
     * Collections.sort's stable merge keeps their prior relative order.
     */
    public static List<SurveyPanel> sortDateInc(List<SurveyPanel> list){
        Collections.sort(list, new Comparator<SurveyPanel>() {
            @Override
            public int compare(SurveyPanel o1, SurveyPanel o2) {
                return o1.getOpenDate()== o2.getOpenDate() ? 0:
                        o1.getOpenDate() < o2.getOpenDate() ? -1:1;
            }
        });
        return list;
    }

    /**
     * Compares the new cache with the stored one for this user on referral, balance and total
     * count. It returns false when either side is missing, so a first run with nothing stored
     * never reports a change. Callers must check before saving the new cache, or they compare it
     * with itself.
     */
    public static boolean isReferralChanged(ReferralCache referralCache,int userId){
        boolean isChange = false;
        ReferralCache cache = EarnHelper.loadReferralCache(userId);
        if (cache != null && referralCache != null){
            if (cache.getReferral() != referralCache.getReferral() ||
                    cache.getBalance() != referralCache.getBalance() ||
                    cache.getTotalCount() != referralCache.getTotalCount()){
                isChange = true;
            }
        }
        return isChange;
    }

    /**
     * Same check as isReferralChanged over id, status, panel, total and balance. Status is
     * compared case-insensitively, so "Active" and "active" match. The stored status must be
     * non-null.
     */
    public static boolean isSurveyPanelChanged(SurveyPanelCache panelCache, int userId) {
        boolean isChange = false;
        SurveyPanelCache cache = EarnHelper.loadSurveyCache(userId);
        if (cache != null && panelCache != null){
            if (cache.getId() != panelCache.getId() ||
                    !cache.getStatus().equalsIgnoreCase( panelCache.getStatus()) ||
                    cache.getSurveyPanel() != panelCache.getSurveyPanel() ||
                    cache.getTotalCount() != panelCache.getTotalCount() ||
                    cache.getBalance() != panelCache.getBalance()){
                isChange = true;
            }
        }
        return isChange;
    }

    /**
     * Compares id, status (ignoring case), surveyor and total count. Unlike the panel check,
     * balance is not compared.
     */
    public static boolean isSurveyorChanged(SurveyorCache panelCache, int userId) {
        boolean isChange = false;
        SurveyorCache cache = EarnHelper.loadSurveyorCache(userId);
        if (cache != null && panelCache != null){
            if (cache.getId() != panelCache.getId() ||
                    !cache.getStatus().equalsIgnoreCase( panelCache.getStatus()) ||
                    cache.getSurveyor() != panelCache.getSurveyor() ||
                    cache.getTotalCount() != panelCache.getTotalCount()){
                isChange = true;
            }
        }
        return isChange;
    }

    /**
     * Reports a change only when both the stored and the new cache exist and the ads or offer
     * count differ.
     */
    public static boolean isTrialChanged(TrialCache cache, int userId) {
        boolean isChange = false;
        TrialCache trialCache = EarnHelper.loadTrialCache(userId);
        if (trialCache != null && cache != null){
            if (trialCache.getAds() != cache.getAds() ||
                    trialCache.getOfferCount() != cache.getOfferCount()){
                isChange = true;
            }
        }
        return isChange;
    }

    /**
     * Only the boolean connect flag is compared. The stored uberConnection value is ignored.
     */
    public static boolean isUberConnectChange(UberConnectCache cache, int userId) {
        boolean isChange = false;
        UberConnectCache panelCache = EarnHelper.loadUberCache(userId);
        if (panelCache != null && cache != null){
            if (panelCache.isUberConnect() != cache.isUberConnect()){
                isChange = true;
            }
        }
        return isChange;
    }

    /**
     * Builds a detached cache for the change check and saveReferralCache. Its fields match those
     * isReferralChanged compares.
     */
    public static ReferralCache buildReferralCache(int userId, int referral, int referredCount, int balance){
        ReferralCache cache = new ReferralCache();
        cache.setUserId(userId);
        cache.setReferral(referral);
        cache.setTotalCount(referredCount);
        cache.setBalance(balance);
        return cache;
    }

    /**
     * The argument order differs from the setter order: surveyPanel comes second but id third.
     * Callers must pass positions accordingly.
     */
    public static SurveyPanelCache buildSurveyPanelCache(int userId, int surveyPanel
            ,int id, int total, int balance, String status){
        SurveyPanelCache cache = new SurveyPanelCache();
        cache.setUserId(userId);
        cache.setId(id);
        cache.setSurveyPanel(surveyPanel);
        cache.setTotalCount(total);
        cache.setBalance(balance);
        cache.setStatus(status);
        return cache;
    }

    /**
     * Builds the surveyor cache. It has no balance field, matching what isSurveyorChanged
     * compares.
     */
    public static SurveyorCache buildSurveyorCache(int userId, int surveyor, int id, int total, String status){
        SurveyorCache cache = new SurveyorCache();
        cache.setUserId(userId);
        cache.setId(id);
        cache.setSurveyor(surveyor);
        cache.setTotalCount(total);
        cache.setStatus(status);
        return cache;
    }

    /**
     * Note the argument order: ads comes before offer.
     */
    public static TrialCache buildTrialCache(int userId, int ads, int offer){
        TrialCache cache = new TrialCache();
        cache.setUserId(userId);
        cache.setOfferCount(offer);
        cache.setAds(ads);
        return cache;
    }

    /**
     * uberConnection is stored but not used by isUberConnectChange, which looks only at
     * uberConnect.
     */
    public static UberConnectCache buildUberCache(int userId, int uberConnection ,  boolean uberConnect){
        UberConnectCache cache = new UberConnectCache();
        cache.setUberConnect(uberConnect);
        cache.setUserId(userId);
        cache.setUberConnection(uberConnection);
        return cache;
    }

    /**
     * Active is checked before upcoming. Any panel that is neither is labeled expired, even if
     * isExpired would return false.
     */
    public static String getSurveyPanelStatus(SurveyPanel panel){
        String status = EXPIRED;
        if (panel.isActive()){ status = ACTIVE;}
        else if (panel.isUpComing()){ status = INCOMING;}
        return status;
    }

    /**
     * Surveyors have no upcoming label: anything not active is reported as expired.
     */
    public static String getSurveyorStatus(Surveyor surveyor){
        String status = EXPIRED;
        if (surveyor.isActive()){ status = ACTIVE;}
        return status;
    }

    /**
     * Copies each optional integer key into a new program for userId. With org.json, isNull is
     * true for both missing keys and JSON null, so such keys leave the program's default value in
     * place.
     */
    public static ReferralProgram parseState(JSONObject stateObject, int userId){
        ReferralProgram program = new ReferralProgram();
        program.setUserId(userId);
        // A non-integer value makes getInt throw. Parsing then stops at that key, the keys after
        // it stay unset, and the partly filled program is still returned.
        try {
            if (!stateObject.isNull("referral_program")) {
                program.setReferral(stateObject.getInt("referral_program"));
            }
            if (!stateObject.isNull("survey_panel_program")) {
                program.setSurveyPanel(stateObject.getInt("survey_panel_program"));
            }
            if (!stateObject.isNull("surveyor_program")) {
                program.setSurveyor(stateObject.getInt("surveyor_program"));
            }
            if (!stateObject.isNull("ads_program")) {
                program.setAds(stateObject.getInt("ads_program"));
            }
            if (!stateObject.isNull("uber_connection_program")) {
                program.setUberConnection(stateObject.getInt("uber_connection_program"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return program;
    }
}
