package speedcore;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the speedcore Go library, which is not available: the Go side of the binding in
 * com.talleto.speedx.core.speedcore. The shadows in this package supply the binding's native
 * methods; this class holds the Go side's objects by refnum, the paths given to Speedcore.config
 * and the core's standard error. The core does what a run can see (see Tunnel, StatusServer,
 * Latency, Options); it carries no traffic to any server.
 */
final class GoCore {
    static final String VERSION = "speedcore stand-in 1.0";

    private static final Map<Integer, Object> objects = new ConcurrentHashMap<>();
    private static final AtomicInteger nextRefnum = new AtomicInteger(1000);
    private static volatile PrintStream stderr = System.err;

    /** Fields of Speedcore.config's ConfigOptions: main, work and cache paths. */
    static volatile Map<String, Object> paths;

    private GoCore() {
    }

    static int add(Object object) {
        int refnum = nextRefnum.getAndIncrement();
        objects.put(refnum, object);
        return refnum;
    }

    static <T> T get(int refnum, Class<T> type) {
        Object object = objects.get(refnum);
        if (!type.isInstance(object)) {
            throw new IllegalStateException("speedcore: no " + type.getSimpleName() + " with refnum " + refnum);
        }
        return type.cast(object);
    }

    static void release(int refnum) {
        objects.remove(refnum);
    }

    /** The fields of a Go struct proxy (ConfigOptions, GoNetwork, ...). */
    @SuppressWarnings("unchecked")
    static Map<String, Object> struct(int refnum) {
        return get(refnum, Map.class);
    }

    static int newStruct() {
        return add(new ConcurrentHashMap<String, Object>());
    }

    static void setStdErrorPath(String path) throws Exception {
        stderr = new PrintStream(new FileOutputStream(path, true), true);
    }

    static void error(String message) {
        stderr.println("speedcore: " + message);
    }
}
