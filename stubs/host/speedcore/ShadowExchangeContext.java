package speedcore;

import com.talleto.speedx.core.speedcore.ExchangeContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Core stand-in (see GoCore): a DNS query's answer, kept in a Go struct for the core to read:
 * "addresses", "error" (a DNS response code) or "errno".
 */
@Implements(ExchangeContext.class)
public class ShadowExchangeContext {
    @RealObject
    private ExchangeContext real;

    @Implementation
    protected static int __New() {
        return GoCore.newStruct();
    }

    @Implementation
    protected void success(String result) {
        GoCore.struct(real.refnum).put("addresses", result);
    }

    @Implementation
    protected void errorCode(int code) {
        GoCore.struct(real.refnum).put("error", code);
    }

    @Implementation
    protected void errnoCode(int code) {
        GoCore.struct(real.refnum).put("errno", code);
    }
}
