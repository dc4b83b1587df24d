/*
 * Parcelable pair of a tag string and a duration, written to a Parcel as the tag first and then
 * the long.
 */
package com.gallevo.sdk.internal;

public class DurationRecord implements android.os.Parcelable {
  public static final android.os.Parcelable.Creator<DurationRecord> CREATOR = new DurationRecordCreator();

  public String tag;
  public long duration;

  public DurationRecord (String tag, long duration) {
    this.tag = tag;
    this.duration = duration;
  }
  @Override
    public int describeContents () {
    return 0;
  }
  @Override
    public void writeToParcel (android.os.Parcel parcel, int flags) {
    parcel.writeString((String) tag);
    parcel.writeLong((long) duration);
  }
  /**
   * Used by DurationRecordCreator; the reads must follow the write order in writeToParcel, or the
   * fields are misread.
   */
  public DurationRecord (android.os.Parcel parcel, DurationRecordCreator creator) {
    {String tmp = parcel.readString();
      this.tag = tmp;}
    {long tmp = parcel.readLong();
      this.duration = tmp;}
  }
}
