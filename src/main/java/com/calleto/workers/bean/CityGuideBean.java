/*
 * Carries one city entry, an int id plus name, heatmap link and hotspots strings, through plain
 * getters and setters, and lets Android pass it between components inside a Parcel. writeToParcel
 * and the Parcel constructor handle the fields in the same order: id, name, link, hotspots.
 */
package com.calleto.workers.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CityGuideBean implements Parcelable {
  private int id;
  private String city_name;
  private String city_heatmap_link;
  private String city_hotspots;

  public CityGuideBean() {
  }

  public int getId() {
    return this.id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getCity_name() {
    return this.city_name;
  }

  public void setCity_name(String city_name) {
    this.city_name = city_name;
  }

  public String getCity_heatmap_link() {
    return this.city_heatmap_link;
  }

  public void setCity_heatmap_link(String city_heatmap_link) {
    this.city_heatmap_link = city_heatmap_link;
  }

  public String getCity_hotspots() {
    return this.city_hotspots;
  }

  public void setCity_hotspots(String city_hotspots) {
    this.city_hotspots = city_hotspots;
  }

  /**
   * Reads must mirror writeToParcel exactly; swapping two readString calls would put the link into
   * the name with no error, since both are strings.
   */
  protected CityGuideBean(Parcel in) {
    this.id = in.readInt();
    this.city_name = in.readString();
    this.city_heatmap_link = in.readString();
    this.city_hotspots = in.readString();
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.id);
    dest.writeString(this.city_name);
    dest.writeString(this.city_heatmap_link);
    dest.writeString(this.city_hotspots);
  }

  /**
   * Android calls createFromParcel to rebuild an object from a Parcel and newArray to size an
   * array of them.
   */
  public static final Creator<CityGuideBean> CREATOR = new Creator<CityGuideBean>() {
    @Override public CityGuideBean createFromParcel(Parcel source) {
      return new CityGuideBean(source);
    }

    @Override public CityGuideBean[] newArray(int size) {
      return new CityGuideBean[size];
    }
  };
}
