package app.tracking3;

import android.text.TextUtils;

import app.tracking2.Logger;

public class GaidDependency extends Dependency<String> {

    public GaidDependency(String name, String target, boolean ready) {
        super(name, target, ready);
    }

    /**
     * Puts the value under getTarget() and both GAID counters as custom properties; a
     * failure is logged, and properties already put stay on the event.
     */
    @Override
    public void execute(SolarEvent solarEvent) {
        try {
            String value = getValue();
            solarEvent.putProperty(getTarget(), value);
            String durationKey = "get_gaid_duration";
            if (!TextUtils.isEmpty(durationKey)) {
                solarEvent.putCustomProperty(durationKey, SdkCore.getInstance().getGaidManager().getGaidDuration());
            }
            String retryTimesKey = "gaid_retry_times";
            if (!TextUtils.isEmpty(retryTimesKey)) {
                solarEvent.putCustomProperty(retryTimesKey, SdkCore.getInstance().getGaidManager().getGaidRetryTimes());
            }
        } catch (Exception e) {
            Logger.errorWithThrowable("DependencyGaid", "onDependencyChange json put error", e);
        }
    }

    @Override
    public String getValue() {
        // Read from the GAID manager on every call.
        return SdkCore.getInstance().getGaidManager().getGaid();
    }
}
