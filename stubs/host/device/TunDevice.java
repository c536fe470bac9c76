package device;

import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the TUN interface VpnService.Builder.establish creates, which Robolectric does not
 * have. The app gets a descriptor (Robolectric's, backed by a file) whose number it hands to the
 * core; the core finds the interface by that number and reads from it the packets the device's
 * apps send into the tunnel, until the interface goes down.
 */
public final class TunDevice {
    private static final Map<Integer, TunDevice> open = new ConcurrentHashMap<>();
    private static final byte[] DOWN = new byte[0];
    private static volatile TunDevice last;

    private final int fd;
    private final BlockingQueue<byte[]> fromApps = new LinkedBlockingQueue<>();

    private TunDevice(int fd) {
        this.fd = fd;
    }

    /** Brings a new interface up and returns the app's descriptor for it. */
    static ParcelFileDescriptor establish() throws IOException {
        ParcelFileDescriptor[] ends = ParcelFileDescriptor.createPipe();
        ends[1].close();
        TunDevice device = new TunDevice(ends[0].getFd());
        open.put(device.fd, device);
        last = device;
        return ends[0];
    }

    /** The interface whose descriptor has the number fd, null if none is up. */
    public static TunDevice forFd(int fd) {
        return open.get(fd);
    }

    /** The interface brought up last, null once it went down. */
    public static TunDevice last() {
        TunDevice device = last;
        return device != null && open.get(device.fd) == device ? device : null;
    }

    /** An app sends a packet into the tunnel. */
    public void send(byte[] packet) {
        // Packets reach the core only through this queue and never through the descriptor the app
        // holds, unlike a real TUN, whose descriptor carries them.
        fromApps.add(packet.clone());
    }

    /** The next packet an app sent into the tunnel; null once the interface is down. */
    public byte[] receive() throws InterruptedException {
        byte[] packet = fromApps.take();
        if (packet == DOWN) {
            fromApps.add(DOWN);
            return null;
        }
        return packet;
    }

    /** The interface goes down. */
    public void close() {
        open.remove(fd, this);
        fromApps.add(DOWN);
    }
}
