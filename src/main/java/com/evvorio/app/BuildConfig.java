package com.evvorio.app;

/**
 * Build configuration constants for com.evvorio.app.
 */
public final class BuildConfig {
    /** Whether this is a debug build. */
    public static final boolean DEBUG = false;

    /** Application ID. */
    public static final String APPLICATION_ID = "com.evvorio.app";

    /** Build variant name. */
    public static final String BUILD_TYPE = "release";

    /** Version name. */
    public static final String VERSION_NAME = "1.0.0";

    /** Version code. */
    public static final int VERSION_CODE = 1;

    /** API base URL. */
    public static final String API_BASE_URL = "http://203.0.113.10:8080";

    /** MQTT broker URL. */
    public static final String MQTT_BROKER_URL = "tcp://203.0.113.10:1883";
}
