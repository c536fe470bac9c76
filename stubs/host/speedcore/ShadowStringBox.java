package speedcore;

import com.talleto.speedx.core.speedcore.StringBox;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Core stand-in (see GoCore): StringBox's value, kept in a Go struct. */
@Implements(StringBox.class)
public class ShadowStringBox {
    @RealObject
    private StringBox real;

    @Implementation
    protected static int __New() {
        return GoCore.newStruct();
    }

    @Implementation
    protected String getValue() {
        // Unset gives null here, not the Go empty string.
        return (String) GoCore.struct(real.refnum).get("value");
    }

    @Implementation
    protected void setValue(String v) {
        GoCore.struct(real.refnum).put("value", v);
    }
}
