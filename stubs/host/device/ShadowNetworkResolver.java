package device;

import android.net.Network;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetwork;

/**
 * Robolectric's Network, plus getAllByName, which Robolectric does not give (the JVM lacks the
 * per-network resolver it calls): names resolve through this machine's resolver.
 */
@Implements(Network.class)
public class ShadowNetworkResolver extends ShadowNetwork {
    @Implementation
    protected InetAddress[] getAllByName(String host) throws UnknownHostException {
        // Every Network resolves alike here, while Android resolves on that particular network.
        return InetAddress.getAllByName(host);
    }
}
