/*
 * Plain holder for one speed-limit sample's position, start time, raw speed and course, exported
 * either as an upload map or as JSON with snake_case keys.
 */
package com.gallevo.sdk.internal;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeedLimitSample {
  public double latitude;
  public double longitude;
  public long beginTimestamp;
  public double rawSpeed;
  public int course;

  public Map<String, Object> asMapForUpload() {
    Map<String, Object> map = new HashMap<String, Object>();

    map.put("speedLimitBeginTimestamp", beginTimestamp);
    map.put("latitude", latitude);
    map.put("longitude", longitude);
    // Scales the speed by a million and truncates it to int, so 12.3456789 becomes 12345678;
    // values above about 2147.48 clamp to Integer.MAX_VALUE.
    map.put("rawSpeed", (int) (rawSpeed * 1e6));
    map.put("course", course);

    return map;
  }

  public JSONObject toJson() {
    try {
      JSONObject json = new JSONObject();
      json.put("latitude", latitude);
      json.put("longitude", longitude);
      json.put("speed_limit_begin_timestamp",
          beginTimestamp);
      json.put("course", course);
      json.put("raw_speed", rawSpeed);
      return json;
    } catch (JSONException e) {
      return null;
    }
  }
}
