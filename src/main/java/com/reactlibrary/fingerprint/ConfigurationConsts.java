/*
 * Holds fixed values for one server: protocol, host, base and registration URLs, a path suffix,
 * two text labels, a session-timeout status code and a buffer size.
 */
package com.reactlibrary.fingerprint;

/**
 * Store for environment configuration consts.
 */
public final class ConfigurationConsts {

    private ConfigurationConsts(){}

    /**
     * Server - HTTPS protocol
     */
    public static final String SERVER_CHECKPOINT_PROTOCOL = "https://";

    public static final String SERVER_CHECKPOINT_HOST = "docs.vendor.example";
    public static final String SERVER_CHECKPOINT_BASE_URL = "https://" + SERVER_CHECKPOINT_HOST;
    public static final String SERVER_CHECKPOINT_REGISTRATION_URL = SERVER_CHECKPOINT_BASE_URL + "/ds-portal/mobile/registration";
    public static final String SERVER_REGISTRATION_SUFFIX = "/ds-portal/mobile/registration";

    public static final String DOCUMENT_SECURITY = "Capsule Docs";

    public static final String DOCSEC_SITE = "docsec_site";

    public static final String SERVER_ADDR_PORTAL_SUFFIX = "/ds-portal";

    /**
     * HTTP status code for a session timeout.
     */
    public static final int HTTP_CODE_SESSION_TIME_OUT = 499;

    /**
     * Default buffer size.
     */
    // 64kb
    public static final int DEFAULT_BUFFER_SIZE = 65536;
}
