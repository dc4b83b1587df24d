/*
 * Holds one point of interest with its name, description, coordinates, address, hours, notes,
 * creation time and vote data, and exposes it through IHotBean so code written against that
 * interface can read it. Every field is public and also has a getter or setter. The interface
 * methods read or write those same fields: name() and setName share poi_name, and getGroupId
 * shares id. A change made through either path is seen by the other.
 */
package com.calleto.workers.bean;

public class HotspotPoi implements IHotBean{
  public long id;
  public String notes;
  public String weekdays;
  public String dayhours;
  public String create_time;
  public String poi_name;
  public String poi_desc;
  public double poi_latitude;
  public double poi_longitude;
  public String poi_location;
  public String poi_address;
  public int upvote;
  /**
   * Read through isVoted() and written through setVoted; it starts false.
   */
  public boolean isVoted;
  public int source;
  public int itemType;

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public String getNotes() {
    return notes;
  }

  public void setNotes(String notes) {
    this.notes = notes;
  }

  public String getWeekdays() {
    return weekdays;
  }

  public void setWeekdays(String weekdays) {
    this.weekdays = weekdays;
  }

  public String getDayhours() {
    return dayhours;
  }

  public void setDayhours(String dayhours) {
    this.dayhours = dayhours;
  }

  public String getCreate_time() {
    return create_time;
  }

  public void setCreate_time(String create_time) {
    this.create_time = create_time;
  }

  public String getPoi_name() {
    return poi_name;
  }

  public void setPoi_name(String poi_name) {
    this.poi_name = poi_name;
  }

  public String getPoi_desc() {
    return poi_desc;
  }

  public void setPoi_desc(String poi_desc) {
    this.poi_desc = poi_desc;
  }

  public double getPoi_latitude() {
    return poi_latitude;
  }

  public void setPoi_latitude(double poi_latitude) {
    this.poi_latitude = poi_latitude;
  }

  public double getPoi_longitude() {
    return poi_longitude;
  }

  public void setPoi_longitude(double poi_longitude) {
    this.poi_longitude = poi_longitude;
  }

  public String getPoi_location() {
    return poi_location;
  }

  public void setPoi_location(String poi_location) {
    this.poi_location = poi_location;
  }

  public String getPoi_address() {
    return poi_address;
  }

  public void setPoi_address(String poi_address) {
    this.poi_address = poi_address;
  }

  public int getUpvote() {
    return upvote;
  }

  public void setUpvote(int upvote) {
    this.upvote = upvote;
  }

  public int getSource() {
    return source;
  }

  public void setSource(int source) {
    this.source = source;
  }

  public int getItemType() {
    return itemType;
  }

  @Override public void setItemType(int itemType) {
    this.itemType = itemType;
  }

  /**
   * Writes poi_name, so getPoi_name and name() both return the new value.
   */
  @Override public void setName(String name) {
    this.poi_name = name;
  }

  /**
   * Returns create_time unchanged as a string; no date parsing happens here.
   */
  @Override public String date() {
    return create_time;
  }

  @Override public String name() {
    return poi_name;
  }

  @Override public double latitude() {
    return poi_latitude;
  }

  @Override public double longitude() {
    return poi_longitude;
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

  public void setVoted(boolean voted) {
    isVoted = voted;
  }

  /**
   * The group id is the same field as the entity id: after setId(7), getGroupId() returns 7.
   */
  @Override public long getGroupId() {
   return id;
  }

  /**
   * Overwrites id, so after setGroupId(3) getId() also returns 3; the int is widened to long with
   * no loss.
   */
  @Override public void setGroupId(int groupId) {
    id = groupId;
  }
}
