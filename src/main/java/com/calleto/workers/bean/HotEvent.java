/*
 * Holds one event and exposes it through IHotBean, where name, position, vote count, row type and
 * group id map onto the event's own fields. The readable time span is not worked out here: a
 * caller formats start_time and end_time and passes the result in, and date() returns null until
 * setTimeStr is called.
 */
package com.calleto.workers.bean;

/**
 * A coming event near the user (fastjson bean). start_time and end_time are UTC
 * "yyyy-MM-dd'T'HH:mm:ss'Z'"; date() shows the local span set through setTimeStr.
 */
public class HotEvent implements IHotBean {
  public long id;
  public String event_name;
  public double event_latitude;
  public double event_longitude;
  public String start_time;
  public String end_time;
  public int upvote;
  /**
   * Read through isVoted(); nothing in this class changes it.
   */
  public boolean isVoted;
  /**
   * Kept only for IHotBean's itemType and setItemType; it carries no event data.
   */
  public int itemType;
  private String timeStr;

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public String getEvent_name() {
    return event_name;
  }

  public void setEvent_name(String event_name) {
    this.event_name = event_name;
  }

  public double getEvent_latitude() {
    return event_latitude;
  }

  public void setEvent_latitude(double event_latitude) {
    this.event_latitude = event_latitude;
  }

  public double getEvent_longitude() {
    return event_longitude;
  }

  public void setEvent_longitude(double event_longitude) {
    this.event_longitude = event_longitude;
  }

  public String getStart_time() {
    return start_time;
  }

  public void setStart_time(String start_time) {
    this.start_time = start_time;
  }

  public String getEnd_time() {
    return end_time;
  }

  public void setEnd_time(String end_time) {
    this.end_time = end_time;
  }

  public int getUpvote() {
    return upvote;
  }

  public void setUpvote(int upvote) {
    this.upvote = upvote;
  }

  public void setTimeStr(String timeStr) {
    this.timeStr = timeStr;
  }

  @Override public String date() {
    return timeStr;
  }

  @Override public String name() {
    return event_name;
  }

  @Override public double latitude() {
    return event_latitude;
  }

  @Override public double longitude() {
    return event_longitude;
  }

  @Override public int voteNum() {
    return upvote;
  }

  @Override public int itemType() {
    return itemType;
  }

  @Override public boolean isVoted() {
    return isVoted;
  }

  /**
   * The group id and the event id are the same field. For example, setGroupId(7) makes getId()
   * return 7L as well, with the int widened to long.
   */
  @Override public long getGroupId() {
    return id;
  }

  @Override public void setGroupId(int groupId) {
    id = groupId;
  }

  @Override public void setItemType(int itemType) {
    this.itemType = itemType;
  }

  /**
   * Overwrites event_name, so getEvent_name and name() both return the new value.
   */
  @Override public void setName(String name) {
    this.event_name = name;
  }
}
