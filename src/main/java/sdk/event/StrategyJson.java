/*
 * Converts the partner-to-strategy map to a JSON object keyed by enum names and back; toJson
 * output fed to parseStrategies yields the same map.
 */
package sdk.event;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StrategyJson {
    public static Map<PartnerType, ReportStrategy> parseStrategies(String strategies) {
        Map<PartnerType, ReportStrategy> result = new HashMap<>();
        try {
            JSONObject data = new JSONObject(strategies);
            for (PartnerType type:PartnerType.values()) {
                String key = type.name();
                // Keys that are not PartnerType names are skipped; a value that is not a
                // ReportStrategy name makes valueOf throw IllegalArgumentException, which the
                // catch below does not cover.
                if (data.has(key)) {
                    result.put(type, ReportStrategy.valueOf(data.getString(key)));
                }
            }
        }catch (JSONException ignored) {}
        return result;
    }

    public static String toJson(StrategyBuilder strategyBuilder) {
        try {
            JSONObject dict = new JSONObject();
            for (Map.Entry<PartnerType,ReportStrategy> item:strategyBuilder.getStrategies().entrySet()) {
                dict.put(item.getKey().name(), item.getValue().name());
            }
            return dict.toString();
        }catch (JSONException ignored){
            return "{}";
        }
    }
}
