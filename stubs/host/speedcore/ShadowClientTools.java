package speedcore;

import com.talleto.speedx.core.speedcore.ClientTools;
import com.talleto.speedx.core.speedcore.TestDelayCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Core stand-in (see GoCore): ClientTools' natives, on Latency. */
@Implements(ClientTools.class)
public class ShadowClientTools {
    @RealObject
    private ClientTools real;

    private Latency latency() {
        return GoCore.get(real.refnum, Latency.class);
    }

    @Implementation
    protected void testDelay(String address, String ipv6Address, long timeout, TestDelayCallback callback) {
        latency().testDelay(address, ipv6Address, timeout, callback);
    }

    @Implementation
    protected void testTargetDelay(String address, long timeout, String targetName, TestDelayCallback callback) {
        latency().testTargetDelay(address, timeout, targetName, callback);
    }

    @Implementation
    protected long ping(String host, long timeout) throws Exception {
        return latency().ping(host, timeout);
    }
}
