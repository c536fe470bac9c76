package speedcore;

import com.talleto.speedx.core.speedcore.ConfigOptions;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Core stand-in (see GoCore): ConfigOptions' fields, kept in a Go struct. */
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

    private String string(String name) {
        return (String) fields().get(name);
    }

    private byte flag(String name) {
        return (Byte) fields().getOrDefault(name, (byte) 0);
    }

    @Implementation
    protected String getMainPath() {
        return string("mainPath");
    }

    @Implementation
    protected void setMainPath(String v) {
        fields().put("mainPath", v);
    }

    @Implementation
    protected String getWorkPath() {
        return string("workPath");
    }

    @Implementation
    protected void setWorkPath(String v) {
        fields().put("workPath", v);
    }

    @Implementation
    protected String getCachePath() {
        return string("cachePath");
    }

    @Implementation
    protected void setCachePath(String v) {
        fields().put("cachePath", v);
    }

    @Implementation
    protected String getUser() {
        return string("user");
    }

    @Implementation
    protected void setUser(String v) {
        fields().put("user", v);
    }

    @Implementation
    protected byte getIsTVOS() {
        return flag("isTVOS");
    }

    @Implementation
    protected void setIsTVOS(byte v) {
        fields().put("isTVOS", v);
    }

    @Implementation
    protected byte getFixStackBug() {
        return flag("fixStackBug");
    }

    @Implementation
    protected void setFixStackBug(byte v) {
        fields().put("fixStackBug", v);
    }
}
