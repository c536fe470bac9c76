package speedcore;

import com.talleto.speedx.core.speedcore.ExchangeContext;
import com.talleto.speedx.core.speedcore.GoNetwork;
import com.talleto.speedx.core.speedcore.GoStrIterator;
import com.talleto.speedx.core.speedcore.InterfaceUpdateListener;
import com.talleto.speedx.core.speedcore.LocalDNSTransport;
import com.talleto.speedx.core.speedcore.NetworkInterfaceIterator;
import com.talleto.speedx.core.speedcore.PlatformInterface;
import com.talleto.speedx.core.speedcore.RoutePrefix;
import com.talleto.speedx.core.speedcore.RoutePrefixIterator;
import com.talleto.speedx.core.speedcore.StringBox;
import com.talleto.speedx.core.speedcore.TunOptions;

import device.TunDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Go side of SpeedXService: one run of the core. start() asks the platform for its networks and
 * default interface, resolves the outbound servers through the platform's DNS when the DNS config
 * names a "local" server, opens the tunnel through openTun with the tun settings of the config, and
 * reports connected. It reads what the apps send into the tunnel (counted for the speed figures)
 * and reports disconnect when the tunnel goes away under it. It logs each step through writeLog.
 */
final class Tunnel {
    private final PlatformInterface platform;
    private final Options options;
    private final AtomicLong bytesFromApps = new AtomicLong();
    private final InterfaceUpdateListener defaultInterface = (name, index, expensive, constrained) ->
            log("default interface " + (name.isEmpty() ? "none" : name + " (index " + index
                    + (expensive ? ", metered" : "") + ")"));
    private volatile boolean running;
    private volatile boolean closing;
    private TunDevice device;

    Tunnel(PlatformInterface platform, Options options) {
        this.platform = platform;
        this.options = options;
    }

    synchronized void start() throws Exception {
        if (running) {
            throw new Exception("speedcore: the service is already started");
        }
        JSONObject config = options.json();
        log("starting: " + config.getJSONArray("outbounds").length() + " outbound(s)");
        try {
            platform.startDefaultInterfaceMonitor(defaultInterface);
            for (NetworkInterfaceIterator networks = platform.getInterfaces(); networks.hasNext(); ) {
                GoNetwork network = networks.next();
                log("interface " + network.getName() + " index " + network.getIndex() + " type "
                        + network.getType() + " mtu " + network.getMTU() + " addresses "
                        + strings(network.getAddresses()));
            }
            resolveServers(config);
            JSONObject tun = config.getJSONArray("inbounds").getJSONObject(0);
            int fd = platform.openTun(new TunSettings(tun));
            log("tun opened: fd " + fd + ", mtu " + tun.getInt("mtu"));
            device = TunDevice.forFd(fd);
            if (device != null) {
                readFromApps(device);
            }
        } catch (Exception e) {
            GoCore.error("start: " + e);
            platform.closeDefaultInterfaceMonitor(defaultInterface);
            throw e;
        }
        running = true;
        closing = false;
        platform.connected();
        log("connected");
    }

    synchronized void close() throws Exception {
        closing = true;
        running = false;
        if (device != null) {
            device.close();
            device = null;
        }
        platform.closeDefaultInterfaceMonitor(defaultInterface);
        log("closed");
    }

    void pause() {
        log("paused");
    }

    void wake() {
        log("woken");
    }

    boolean isRunning() {
        return running;
    }

    /** Bytes the apps sent into the tunnel since the last call. */
    long takeBytesFromApps() {
        return bytesFromApps.getAndSet(0);
    }

    private void resolveServers(JSONObject config) throws Exception {
        JSONArray servers = config.getJSONObject("dns").optJSONArray("servers");
        boolean local = false;
        for (int i = 0; servers != null && i < servers.length(); i++) {
            JSONObject server = servers.optJSONObject(i);
            local |= server != null && "local".equals(server.optString("address"));
        }
        if (!local) {
            return;
        }
        LocalDNSTransport transport = platform.localDNSTransport();
        JSONArray outbounds = config.getJSONArray("outbounds");
        for (int i = 0; i < outbounds.length(); i++) {
            String server = outbounds.getJSONObject(i).optString("server");
            if (!server.isEmpty()) {
                ExchangeContext query = new ExchangeContext();
                transport.lookup(query, "ip", server);
                Map<String, Object> answer = GoCore.struct(query.refnum);
                log("resolved " + server + ": " + (answer.containsKey("addresses")
                        ? String.valueOf(answer.get("addresses")).replace('\n', ' ')
                        : answer.containsKey("error") ? "rcode " + answer.get("error") : "errno " + answer.get("errno")));
                GoCore.release(query.refnum);
            }
        }
    }

    private void readFromApps(TunDevice tun) {
        Thread reader = new Thread(() -> {
            try {
                for (byte[] packet; (packet = tun.receive()) != null; ) {
                    bytesFromApps.addAndGet(packet.length);
                }
            } catch (InterruptedException e) {
                return;
            }
            if (!closing) {
                log("tun device gone");
                platform.disconnect(1);
            }
        }, "speedcore-tun");
        reader.setDaemon(true);
        reader.start();
    }

    private void log(String message) {
        platform.writeLog(message);
    }

    private static List<String> strings(GoStrIterator iterator) {
        List<String> list = new ArrayList<>();
        while (iterator != null && iterator.hasNext()) {
            list.add(iterator.next());
        }
        return list;
    }

    /** The tun settings of the config, as openTun reads them. */
    private static final class TunSettings implements TunOptions {
        private final JSONObject tun;

        TunSettings(JSONObject tun) {
            this.tun = tun;
        }

        @Override
        public int getMTU() {
            return tun.optInt("mtu");
        }

        @Override
        public RoutePrefixIterator getInet4Address() {
            return prefixes(tun.optString("inet4_address"));
        }

        @Override
        public RoutePrefixIterator getInet6Address() {
            return prefixes(tun.optString("inet6_address"));
        }

        @Override
        public boolean getAutoRoute() {
            return tun.optBoolean("auto_route");
        }

        @Override
        public StringBox getDNSServerAddress() {
            StringBox box = new StringBox();
            box.setValue(tun.optString("dns_server"));
            return box;
        }

        private static RoutePrefixIterator prefixes(String prefix) {
            List<RoutePrefix> list = new ArrayList<>();
            if (!prefix.isEmpty()) {
                int refnum = GoCore.newStruct();
                GoCore.struct(refnum).put("address", prefix.substring(0, prefix.indexOf('/')));
                GoCore.struct(refnum).put("prefix", Integer.parseInt(prefix.substring(prefix.indexOf('/') + 1)));
                list.add(new RoutePrefix(refnum));
            }
            Iterator<RoutePrefix> iterator = Collections.unmodifiableList(list).iterator();
            return new RoutePrefixIterator() {
                @Override
                public boolean hasNext() {
                    return iterator.hasNext();
                }

                @Override
                public RoutePrefix next() {
                    return iterator.next();
                }
            };
        }
    }
}
