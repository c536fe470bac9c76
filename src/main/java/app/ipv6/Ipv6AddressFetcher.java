package app.ipv6;

/**
 * Supplies the device's IPv6 address; currently always yields an empty string.
 */
public class Ipv6AddressFetcher {

    /**
     * @return The device's IPv6 address, or an empty string if it cannot be determined.
     */
    public static String fetchIpv6Address() {
        // Callers treat this empty result as a failed lookup.
        return "";
    }
}
