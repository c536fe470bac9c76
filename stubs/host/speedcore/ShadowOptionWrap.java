package speedcore;

import com.talleto.speedx.core.speedcore.OptionWrap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Core stand-in (see GoCore): OptionWrap's natives, on Options. */
@Implements(OptionWrap.class)
public class ShadowOptionWrap {
    @RealObject
    private OptionWrap real;

    private Options options() {
        return GoCore.get(real.refnum, Options.class);
    }

    @Implementation
    protected void addRouteRule(String rule) throws Exception {
        options().addRouteRule(rule);
    }

    @Implementation
    protected void configOut(String config) throws Exception {
        options().configOut(config);
    }

    @Implementation
    protected void setDNS(String config) throws Exception {
        options().setDNS(config);
    }

    @Implementation
    protected void setRoute(String config) throws Exception {
        options().setRoute(config);
    }
}
