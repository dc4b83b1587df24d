package com.calleto.workers;

import java.util.Locale;

/**
 * Addresses of the web pages the app opens in its own WebView screens.
 */
public class Constants {
    private static final String FETCH_PREVIEW_URL = "https://www.fetchservice.example/m/special/fetch/preview/%d/";
    private static final String FAQ_URL = "https://www.driver-app.example/m/faq/%s/#%d";

    /**
     * The preview page of one deal. A negative id gives the pattern itself, to be formatted later
     * with a deal id.
     */
    public static String getFetchPreviewUrl(int id) {
        return id < 0 ? FETCH_PREVIEW_URL : String.format(Locale.US, FETCH_PREVIEW_URL, id);
    }

    /** The heatmap FAQ, opened at the given section. */
    public static String getFAQUrlForHeatmap(int section) {
        return String.format(Locale.US, FAQ_URL, "heatmap", section);
    }

    /** The hotspot FAQ, opened at the given section. */
    public static String getFAQUrlForHotspot(int section) {
        return String.format(Locale.US, FAQ_URL, "hotspot", section);
    }
}
