package go;

/**
 * Stand-in for the gomobile runtime (go.Seq), which gomobile generates together with the Go
 * library and which no registry serves. The proxies in com.talleto.speedx.core.speedcore hold a
 * refnum naming an object on the Go side; here that side is the stand-in core in stubs/host, which
 * supplies the native methods. It keeps no reference counts, so tracking and counting up are no-ops
 * and an object lives until destroyRef releases it.
 */
public final class Seq {
    private Seq() {
    }

    /** Loads the runtime: the stand-in core needs no native library. */
    public static void touch() {
    }

    /** A Java object standing for a Go object. */
    public interface GoObject {
        int incRefnum();
    }

    /** A generated proxy for a Go struct or interface. */
    public interface Proxy extends GoObject {
    }

    public static void incGoRef(int refnum, GoObject obj) {
    }

    public static void trackGoRef(int refnum, GoObject obj) {
    }

    /** Releases the Go object behind refnum; the proxy must not be used afterwards. */
    public static native void destroyRef(int refnum);
}
