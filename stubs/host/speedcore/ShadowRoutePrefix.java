package speedcore;

import com.talleto.speedx.core.speedcore.RoutePrefix;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Core stand-in (see GoCore): RoutePrefix, an address and prefix length kept in a Go struct. */
@Implements(RoutePrefix.class)
public class ShadowRoutePrefix {
    @RealObject
    private RoutePrefix real;

    private Map<String, Object> fields() {
        return GoCore.struct(real.refnum);
    }

    @Implementation
    protected String address() {
        return (String) fields().get("address");
    }

    @Implementation
    protected int prefix() {
        return (Integer) fields().get("prefix");
    }
}
