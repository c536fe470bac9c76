package speedcore;

import com.talleto.speedx.core.speedcore.GoNetwork;
import com.talleto.speedx.core.speedcore.GoStrIterator;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Core stand-in (see GoCore): GoNetwork's fields, kept in a Go struct. */
@Implements(GoNetwork.class)
public class ShadowGoNetwork {
    @RealObject
    private GoNetwork real;

    @Implementation
    protected static int __New() {
        return GoCore.newStruct();
    }

    private Map<String, Object> fields() {
        return GoCore.struct(real.refnum);
    }

    private int number(String name) {
        return (Integer) fields().getOrDefault(name, 0);
    }

    private void put(String name, Object value) {
        if (value == null) {
            fields().remove(name);
        } else {
            fields().put(name, value);
        }
    }

    @Implementation
    protected String getName() {
        // A name never set, or set to null, reads back as null here, whereas a Go string field is
        // "" when empty, so the bound getter gives "" rather than null.
        return (String) fields().get("name");
    }

    @Implementation
    protected void setName(String v) {
        put("name", v);
    }

    @Implementation
    protected void setDNSServer(GoStrIterator v) {
        put("dnsServer", v);
    }

    @Implementation
    protected int getType() {
        return number("type");
    }

    @Implementation
    protected void setType(int v) {
        put("type", v);
    }

    @Implementation
    protected int getIndex() {
        return number("index");
    }

    @Implementation
    protected void setIndex(int v) {
        put("index", v);
    }

    @Implementation
    protected int getMTU() {
        return number("mtu");
    }

    @Implementation
    protected void setMTU(int v) {
        put("mtu", v);
    }

    @Implementation
    protected GoStrIterator getAddresses() {
        return (GoStrIterator) fields().get("addresses");
    }

    @Implementation
    protected void setAddresses(GoStrIterator v) {
        put("addresses", v);
    }

    @Implementation
    protected void setFlags(int v) {
        put("flags", v);
    }

    @Implementation
    protected void setMetered(boolean v) {
        put("metered", v);
    }
}
