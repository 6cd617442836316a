/*
 * Holds the base server address, path prefixes and fixed string keys used when building REST
 * requests.
 */
package com.eltenix.core.data.consts;

/**
 * Urls and key parts for working with REST api server.
 */
public final class NetworkConsts {

    /**
     * Unlike every other field here this is not final, so code can reassign it at run time and
     * change the base address for all later uses.
     */
    public static String MAIN_SERVER = "https://sdknode-1.example:8090";

    public static final String NODE_FUCTION = "get_worker_server_url_v3";

    /**
     * The three prefixes separate the core, web and ads paths.
     */
    public static final String CORE = "/core";
    public static final String WEB = "/web";
    public static final String AD = "/ads";

    public static final String ADS_SHOW = "328cc432";

    public static final String ADS_INSTALL = "9abe8fb1";
    public static final String ADS_PLACES = "cfc5d862";
    public static final String ADS_WITH_BANNER = "f08f604b";
    public static final String ADS_WITHOUT_BANNER = "fa2011bc";
    public static final String ADS_CLICK = "bd03d987";
}
