// Stand-in for the Gson copy shaded into the Intercom SDK (not served): hands on to the real Gson.
package io.intercom.com.google.gson;

public final class Gson {

    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
