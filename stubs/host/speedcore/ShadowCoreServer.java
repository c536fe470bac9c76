package speedcore;

import com.talleto.speedx.core.speedcore.CoreServer;
import com.talleto.speedx.core.speedcore.CoreServerHandler;
import com.talleto.speedx.core.speedcore.SpeedXService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Core stand-in (see GoCore): CoreServer's natives, on StatusServer. */
@Implements(CoreServer.class)
public class ShadowCoreServer {
    @RealObject
    private CoreServer real;

    @Implementation
    protected static int __NewCoreServer(CoreServerHandler handler) {
        return GoCore.add(new StatusServer(handler));
    }

    private StatusServer server() {
        return GoCore.get(real.refnum, StatusServer.class);
    }

    @Implementation
    protected void setService(SpeedXService service) {
        server().setService(service == null ? null : GoCore.get(service.refnum, Tunnel.class));
    }

    @Implementation
    protected void start() {
        server().start();
    }

    @Implementation
    protected void close() throws Exception {
        server().close();
    }
}
