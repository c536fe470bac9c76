package speedcore;

import com.talleto.speedx.core.speedcore.RoutePrefix;

import java.net.InetAddress;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Core stand-in (see GoCore): RoutePrefix, an address and prefix length kept in a Go struct. */
@Implements(RoutePrefix.class)
public class ShadowRoutePrefix {
    @RealObject
    private RoutePrefix real;

    @Implementation
    protected static int __New() {
        int refnum = GoCore.newStruct();
        GoCore.struct(refnum).put("address", "0.0.0.0");
        GoCore.struct(refnum).put("prefix", 0);
        return refnum;
    }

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

    @Implementation
    protected String string() {
        return address() + "/" + prefix();
    }

    /** The prefix as a netmask in the address's own family, such as 255.255.255.252. */
    @Implementation
    protected String mask() {
        try {
            byte[] mask = new byte[InetAddress.getByName(address()).getAddress().length];
            for (int bit = 0; bit < prefix(); bit++) {
                mask[bit / 8] |= (byte) (0x80 >>> (bit % 8));
            }
            return InetAddress.getByAddress(mask).getHostAddress();
        } catch (Exception e) {
            throw new IllegalStateException("speedcore: not an address: " + address(), e);
        }
    }
}
