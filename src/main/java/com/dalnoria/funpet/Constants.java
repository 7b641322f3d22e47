package com.dalnoria.funpet;

/**
 * Server addresses. Each can be overridden by a JVM system property (read on every call):
 * funpet.api.base for the REST API, funpet.ad.host for the ad-config server, funpet.ping.host for
 * the network check (utilcode's own default address).
 */
public class Constants {

    public static String apiBase() {
        return System.getProperty("funpet.api.base", "http://app.example");
    }

    /** host:port of the ad-config server. */
    public static String adHost() {
        return System.getProperty("funpet.ad.host", "203.0.113.10:61772");
    }

    public static String pingHost() {
        return System.getProperty("funpet.ping.host", "223.5.5.5");
    }

    /** query is appended as given, callers pass it with its leading "?" or "". */
    public static String makeUri(String path, String query) {
        return apiBase() + path + (query == null ? "" : query);
    }

    public static String makePlaceHolderUri(String path, String id) {
        // path holds one %s for the id. For example, "/pet/%s" with "7" gives apiBase() +
        // "/pet/7".
        return makeUri(String.format(path, id), "");
    }

    public static String makePlaceHolderUri(String path, String id, String query) {
        return makeUri(String.format(path, id), query);
    }
}
