/*
 * Read access to an item's name, date, coordinates, votes, type and group id, plus setters for
 * group id, type and name.
 */
package com.calleto.workers.bean;

public interface IHotBean {
  String date();
  String name();
  double latitude();
  double longitude();
  int voteNum();
  int itemType();
  boolean isVoted();

  long getGroupId();
  void setGroupId(int groupId);
  void setItemType(int itemType);

  void setName(String name);
}
