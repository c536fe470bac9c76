package speedcore;

import com.talleto.speedx.core.speedcore.ConfigOptions;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Core stand-in (see GoCore): the ConfigOptions fields the app sets, kept in a Go struct. */
@Implements(ConfigOptions.class)
public class ShadowConfigOptions {
    @RealObject
    private ConfigOptions real;

    @Implementation
    protected static int __New() {
        return GoCore.newStruct();
    }

    private Map<String, Object> fields() {
        return GoCore.struct(real.refnum);
    }

    @Implementation
    protected void setMainPath(String v) {
        fields().put("mainPath", v);
    }

    @Implementation
    protected void setWorkPath(String v) {
        fields().put("workPath", v);
    }

    @Implementation
    protected void setCachePath(String v) {
        fields().put("cachePath", v);
    }
}
