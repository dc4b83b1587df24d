package com.gallevo.sdk;

import com.gallevo.sdk.internal.SdkLogger;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Driver metadata kept as one string map holding Alias, Group, Priority and up to four custom
 * keys; customAttributeCount counts only the custom keys.
 */
public class GallevoDriverAttributes {
    public enum ServiceLevel {
        LEVEL_DEFAULT(0), LEVEL_1(1);

        public int value;

        ServiceLevel(int value) {
            this.value = value;
        }

        /**
         * Returns the numeric value, so LEVEL_1 prints as "1". setServiceLevel stores this text
         * under "Priority", and getServiceLevel parses it back.
         */
        public String toString() {
            return Integer.toString(value);
        }
    }
    public HashMap<String, String> attributes = new HashMap<>();
    public int customAttributeCount = 0;

    public GallevoDriverAttributes() {}

    /**
     * Keeps at most the first 64 characters, so a 70-character alias is stored as its first 64. A
     * null argument throws NullPointerException.
     */
    public final String truncate(String str) {
        return str.substring(0, Math.min(str.length(), 64));
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof GallevoDriverAttributes)) { return false; }
        GallevoDriverAttributes that = (GallevoDriverAttributes) other;
        // The custom count is part of equality, so two equal maps with different counts are not
        // equal.
        return this.attributes.equals(that.attributes) && this.customAttributeCount == that.customAttributeCount;
    }

    /**
     * Returns the alias set on the driver attributes.
     *
     * @return Alias string set on the driver attributes.
     */
    public String getAlias() {
        return attributes.get("Alias");
    }

    /**
     * Returns the custom attribute corresponding to the key.
     *
     * @param key Key which is used to lookup the custom attribute.
     *
     * @return Custom attribute string corresponding to the key.
     */
    public String getCustomAttribute(String key) {
        return attributes.get(key);
    }

    /**
     * Returns the group set on the driver attributes.
     *
     * @return Group string set on the driver attributes.
     */
    public String getGroup() {
        return attributes.get("Group");
    }

    /**
     * Returns the json string corresponding to the driver attributes, used for upload.
     *
     * @return JSON string corresponding to attributes, or null on a JSON error.
     */
    public String getJsonForUpload() {
        // Writes the flat map only. Unlike toJson, it carries no numCustomAttributes.
        try {
            JSONObject jsonObject = new JSONObject();
            for (String key : attributes.keySet()) {
                jsonObject.put(key, attributes.get(key));
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            SdkLogger.logDebug("GallevoDriverAttributes", "getJsonForUpload", "GallevoDriverAttributes.getAttributesJsonString() error: %s",
                    e.getMessage());
            return null;
        }

    }

    public ServiceLevel getServiceLevel() {
        String level = attributes.get("Priority");
        if (level == null) {
            return ServiceLevel.LEVEL_DEFAULT;
        }

        // A Priority text that is not a number throws NumberFormatException. Numbers other than 0
        // and 1 fall back to LEVEL_DEFAULT.
        switch (Integer.valueOf(level)) {
            case 0:
                return ServiceLevel.LEVEL_DEFAULT;
            case 1:
                return ServiceLevel.LEVEL_1;
        }

        return ServiceLevel.LEVEL_DEFAULT;
    }

    @Override
    public int hashCode() {
        // XOR of the same two fields used by equals, so equal objects hash equally.
        return attributes.hashCode() ^ customAttributeCount;
    }

    /**
     * Set alias on the driver attributes.
     *
     * @param alias Alias string that can be set on driver attributes.
     */
    public void setAlias(String alias) {
        attributes.put("Alias", truncate(alias));
    }

    /**
     * Set key-value pairs as custom attributes which is stored in driver attributes.
     *
     * @param key Key which is used lookup the custom attribute string.
     * @param value Value string corresponding to the key, that is stored as custom attribute.
     */
    public void setCustomAttribute(String key, String value) {
        // Overwriting a key that is already present does not use a slot; only new keys count
        // toward the limit of four. Values keep at most 1024 characters.
        if (attributes.containsKey(truncate(key))) {
            attributes.put(truncate(key), value.substring(0, Math.min(value.length(), 1024)));
        } else if (customAttributeCount < 4) {
            attributes.put(truncate(key), value.substring(0, Math.min(value.length(), 1024)));
            customAttributeCount += 1;
        } else {
            throw new IllegalStateException("4 Custom attributes already specified. More attributes cannot be specified at this point.");
        }
    }

    /**
     * Sets group on the driver attributes.
     *
     * @param group Group string that can be set on driver attributes.
     */
    public void setGroup(String group) {
        attributes.put("Group", truncate(group));
    }

    public void setServiceLevel(ServiceLevel level) {
        attributes.put("Priority", level.toString());
    }

    /**
     * Returns JSON Object corresponding to the attributes set on the driver.
     *
     * @return JSON Object corresponding to the attributes set on the driver.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // This nested layout is what the JSON constructor reads back.
            jsonObject.put("numCustomAttributes", customAttributeCount);
            JSONObject jsonAttributeObject = new JSONObject();
            for (String key : attributes.keySet()) {
                jsonAttributeObject.put(key, attributes.get(key));
            }

            jsonObject.put("attributes", jsonAttributeObject);
        } catch (JSONException e) {
            SdkLogger.logDebug("GallevoDriverAttributes", "toJson", "GallevoDriverAttributes.toJson() error: %s", e.getMessage());
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Creates GallevoDriverAttributes from given JSON Object.
     *
     * @param jsonObject JSON Object which contains the custom attributes which will be set on the driver.
     *
     * @throws JSONException if the expected fields are missing.
     */
    public GallevoDriverAttributes(JSONObject jsonObject) throws JSONException {
        // The count is restored as stored, not recounted from the map. A missing field or a
        // non-string value throws JSONException.
        customAttributeCount = jsonObject.getInt("numCustomAttributes");
        JSONObject attributesJsonObject = jsonObject.getJSONObject("attributes");
        for (Iterator<String> iter = attributesJsonObject.keys(); iter.hasNext(); ) {
            String key = iter.next();
            attributes.put(key, attributesJsonObject.getString(key));
        }
    }

}
