package speedcore;

import com.talleto.speedx.core.speedcore.WIFIState;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Core stand-in (see GoCore): WIFIState's fields, kept in a Go struct. */
@Implements(WIFIState.class)
public class ShadowWIFIState {
    @RealObject
    private WIFIState real;

    @Implementation
    protected static int __NewWIFIState(String ssid, String bssid) {
        int refnum = GoCore.newStruct();
        GoCore.struct(refnum).put("ssid", ssid);
        GoCore.struct(refnum).put("bssid", bssid);
        return refnum;
    }

    @Implementation
    protected String getSSID() {
        return (String) GoCore.struct(real.refnum).get("ssid");
    }

    @Implementation
    protected String getBSSID() {
        return (String) GoCore.struct(real.refnum).get("bssid");
    }
}
