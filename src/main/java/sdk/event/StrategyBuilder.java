/*
 * Collects a report strategy per partner kind in a map that StrategyJson serializes; create seeds
 * the Rangers entry, setDummyStrategy adds DUMMY, and build returns the same instance.
 */
package sdk.event;

import java.util.HashMap;
import java.util.Map;

public class StrategyBuilder {
    /**
     * getStrategies hands out this live map, so changes made by callers show up here.
     */
    public final Map<PartnerType, ReportStrategy> strategies = new HashMap<>();
    public static StrategyBuilder create(ReportStrategy defaultStrategy) {
        StrategyBuilder builder = new StrategyBuilder();
        builder.strategies.put(PartnerType.BYTEDANCE_RANGERS_APP_LOG, defaultStrategy);
        return builder;
    }

    public StrategyBuilder build() {
        return this;
    }

    public StrategyBuilder setDummyStrategy(ReportStrategy strategy) {
        strategies.put(PartnerType.DUMMY, strategy);
        return this;
    }

    public Map<PartnerType, ReportStrategy> getStrategies() { return strategies; }

    @Override
    public String toString() {
        StringBuilder content = new StringBuilder();
        content.append("StrategyBuilder {\n");
        for (Map.Entry<PartnerType, ReportStrategy> item:strategies.entrySet()) {
            // Lines follow HashMap order, so they may print in any order, for example "  DUMMY:
            // ALL".
            content.append("  ").append(item.getKey()).append(": ").append(item.getValue()).append("\n");
        }
        content.append("}");
        return content.toString();
    }
}
