package speedcore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Go side of OptionWrap: the core's configuration, assembled from the JSON the app hands over.
 * Each part must be JSON of the right kind, else the call throws, as the core's parser would.
 * The tunnel's own settings (the tun inbound) are the core's defaults.
 */
final class Options {
    static final int MTU = 9000;
    static final String INET4_ADDRESS = "172.19.0.1/30";
    static final String INET6_ADDRESS = "fdfe:dcba:9876::1/126";
    static final String DNS_SERVER = "172.19.0.2";

    private final boolean logEnable;
    private JSONArray outbounds;
    private JSONObject dns;
    private JSONObject route;
    private final List<JSONObject> addedRules = new ArrayList<>();

    Options(boolean logEnable) {
        this.logEnable = logEnable;
    }

    /** One outbound object or an array of them. */
    synchronized void configOut(String config) throws Exception {
        Object value = parse("out", config);
        if (value instanceof JSONObject) {
            outbounds = new JSONArray().put(value);
        } else if (value instanceof JSONArray) {
            outbounds = (JSONArray) value;
        } else {
            throw new Exception("speedcore: out config is neither an object nor an array");
        }
    }

    synchronized void setDNS(String config) throws Exception {
        dns = object("dns", config);
    }

    synchronized void setRoute(String config) throws Exception {
        route = object("route", config);
    }

    synchronized void addRouteRule(String rule) throws Exception {
        addedRules.add(object("route rule", rule));
    }

    synchronized boolean hasOutbound() {
        return outbounds != null && outbounds.length() > 0;
    }

    /** The whole configuration as the core runs it. */
    synchronized JSONObject json() {
        try {
            JSONObject tun = new JSONObject()
                    .put("type", "tun")
                    .put("mtu", MTU)
                    .put("inet4_address", INET4_ADDRESS)
                    .put("inet6_address", INET6_ADDRESS)
                    .put("auto_route", true)
                    .put("dns_server", DNS_SERVER);
            JSONObject routing = route == null ? new JSONObject() : new JSONObject(route.toString());
            JSONArray rules = routing.optJSONArray("rules");
            if (rules == null) {
                rules = new JSONArray();
                routing.put("rules", rules);
            }
            for (JSONObject rule : addedRules) {
                rules.put(rule);
            }
            return new JSONObject()
                    .put("log", new JSONObject().put("level", logEnable ? "debug" : "info"))
                    .put("dns", dns == null ? new JSONObject() : dns)
                    .put("inbounds", new JSONArray().put(tun))
                    .put("outbounds", outbounds == null ? new JSONArray() : outbounds)
                    .put("route", routing);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject object(String part, String config) throws Exception {
        Object value = parse(part, config);
        if (!(value instanceof JSONObject)) {
            throw new Exception("speedcore: " + part + " config is not a JSON object");
        }
        return (JSONObject) value;
    }

    private static Object parse(String part, String config) throws Exception {
        if (config == null) {
            throw new Exception("speedcore: " + part + " config is missing");
        }
        try {
            return new JSONTokener(config).nextValue();
        } catch (Exception e) {
            throw new Exception("speedcore: " + part + " config is not JSON: " + e.getMessage());
        }
    }
}
