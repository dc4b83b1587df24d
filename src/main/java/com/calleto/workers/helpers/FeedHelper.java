package com.calleto.workers.helpers;

import com.calleto.workers.SherpaApplication;
import com.calleto.workers.models.feed.FeedCommented;
import com.calleto.workers.models.feed.FeedVoted;

import io.realm.Realm;

/**
 * Helper for handling Feed related things
 */

public class FeedHelper {

    /**
     * Checks whether the given user has voted on a feed or not
     * @param feedId
     * @param userId
     */
    public static boolean isFeedVoted(int feedId, Integer userId) {
        // The lookup is by feedId alone and takes the first row. The result is true only when that
        // row's user equals userId. A null userId throws on equals.
        FeedVoted feedVoted = SherpaApplication.getRealmConfig().where(FeedVoted.class).equalTo("feedId", feedId).findFirst();
        if (feedVoted != null) {
            if (userId.equals(feedVoted.getUserId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Save in local database user voted on the given feedId
     * @param feedId
     * @param userId
     */
    public static void saveFeedVoted(int feedId, Integer userId) {

        // copyToRealmOrUpdate needs a primary key on FeedVoted; a row with the same key is
        // replaced rather than duplicated.
        FeedVoted feedVoted = new FeedVoted();
        feedVoted.setFeedId(feedId);
        feedVoted.setUserId(userId);

        // Realm writes must run inside a transaction, so the copy sits between begin and commit.
        Realm realm = SherpaApplication.getRealmConfig();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(feedVoted);
        realm.commitTransaction();
    }

    /**
     * Checks whether the given user has commented on a feed or not
     * @param feedId
     * @param userId
     */
    public static boolean isFeedCommented(int feedId, Integer userId) {
        // The same rule applies as for votes: the first row for feedId decides, and a null userId
        // throws.
        FeedCommented feedCommented = SherpaApplication.getRealmConfig().where(FeedCommented.class).equalTo("feedId", feedId).findFirst();
        if (feedCommented != null) {
            if (userId.equals(feedCommented.getUserId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Save in local database user commented on the given feedId
     * @param feedId
     * @param userId
     */
    public static void saveFeedCommented(int feedId, Integer userId) {
        FeedCommented feedCommented = new FeedCommented();
        feedCommented.setFeedId(feedId);
        feedCommented.setUserId(userId);

        Realm realm = SherpaApplication.getRealmConfig();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(feedCommented);
        realm.commitTransaction();
    }
}
