/*
 * A Realm-stored row pairing a feed id with a user id. Because feedId is the primary key, the
 * table holds at most one row per feed id whatever the user id.
 */
package com.calleto.workers.models.feed;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class FeedVoted extends RealmObject {

  @PrimaryKey private int feedId;

  private int userId;

  public int getFeedId() {
    return feedId;
  }

  public void setFeedId(int feedId) {
    this.feedId = feedId;
  }

  public int getUserId() {
    return userId;
  }

  public void setUserId(int userId) {
    this.userId = userId;
  }
}
