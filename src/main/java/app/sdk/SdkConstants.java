/*
 * Holds the platform id and tag, string keys for id and IPv6 values, and the HTTP base addresses
 * and TCP host names for the receiver, rule and gateway endpoints.
 */
package app.sdk;

public class SdkConstants {
    /**
     * PLATFORM_ID and PLATFORM_TAG repeat the values in SdkVersion as separate constants, so
     * changing one class leaves the other as it was.
     */
    public static final int PLATFORM_ID = 2;
    public static final String PLATFORM_TAG = "vg";

    public static final String GAID_KEY             = "gaid";
    public static final String GAID_FIRST_CALL_KEY  = "gaid_first_call";
    public static final String OAID_KEY             = "oaid";
    public static final String OAID_FIRST_CALL_KEY  = "oaid_first_call";
    public static final String IPV6_KEY             = "ipv6";

    public static class Urls {
        // ==== HTTP URL ====
        public static final String RECEIVER_URL     = "https://vg-api-receiver.analytics.example/";
        public static final String RULE_URL         = "https://vg-rule.analytics.example/";

        public static final String EMPTY_URL        = "";

        // ==== TCP HOST ====
        public static final String TCP_RECEIVER_HOST= "vg-tcp-receiver.analytics.example";
        public static final String TCP_RULE_HOST    = "vg-tcp-rule.analytics.example";
        public static final String TCP_GATEWAY_HOST = "vg-tcp-gateway.analytics.example";
    }
}
