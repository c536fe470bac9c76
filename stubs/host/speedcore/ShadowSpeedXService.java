package speedcore;

import com.talleto.speedx.core.speedcore.SpeedXService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Core stand-in (see GoCore): SpeedXService's natives, on Tunnel. */
@Implements(SpeedXService.class)
public class ShadowSpeedXService {
    @RealObject
    private SpeedXService real;

    private Tunnel tunnel() {
        return GoCore.get(real.refnum, Tunnel.class);
    }

    @Implementation
    protected void start() throws Exception {
        tunnel().start();
    }

    @Implementation
    protected void close() throws Exception {
        tunnel().close();
    }

    @Implementation
    protected void wake() {
        tunnel().wake();
    }

    @Implementation
    protected void pause() {
        tunnel().pause();
    }
}
