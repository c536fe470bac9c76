package speedcore;

import com.talleto.speedx.core.speedcore.ExchangeContext;
import com.talleto.speedx.core.speedcore.Func;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Core stand-in (see GoCore): a DNS query's answer, kept in a Go struct for the core to read:
 * "addresses", "raw", "error" (a DNS response code) or "errno".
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
    protected void onCancel(Func callback) {
        GoCore.struct(real.refnum).put("onCancel", callback);
    }

    @Implementation
    protected void success(String result) {
        GoCore.struct(real.refnum).put("addresses", result);
    }

    @Implementation
    protected void rawSuccess(byte[] result) {
        GoCore.struct(real.refnum).put("raw", result);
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
