package speedcore;

import com.talleto.speedx.core.speedcore.ClientTools;
import com.talleto.speedx.core.speedcore.ConfigOptions;
import com.talleto.speedx.core.speedcore.OptionWrap;
import com.talleto.speedx.core.speedcore.PlatformInterface;
import com.talleto.speedx.core.speedcore.SpeedXService;
import com.talleto.speedx.core.speedcore.Speedcore;

import java.util.HashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Core stand-in (see GoCore): the library's package functions. */
@Implements(Speedcore.class)
public class ShadowSpeedcore {
    @Implementation
    protected static void config(ConfigOptions options) {
        GoCore.paths = new HashMap<>(GoCore.struct(options.refnum));
    }

    @Implementation
    protected static String getVersion() {
        return GoCore.VERSION;
    }

    @Implementation
    protected static ClientTools newClientTools() {
        return new ClientTools(GoCore.add(new Latency()));
    }

    @Implementation
    protected static OptionWrap newOptionWrap(boolean logEnable) {
        return new OptionWrap(GoCore.add(new Options(logEnable)));
    }

    @Implementation
    protected static SpeedXService newSpeedService(PlatformInterface platformInterface, OptionWrap options)
            throws Exception {
        Options config = GoCore.get(options.refnum, Options.class);
        if (!config.hasOutbound()) {
            throw new Exception("speedcore: no outbound configured");
        }
        return new SpeedXService(GoCore.add(new Tunnel(platformInterface, config)));
    }

    @Implementation
    protected static void setStdErrorPath(String path) throws Exception {
        GoCore.setStdErrorPath(path);
    }
}
