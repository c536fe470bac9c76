/*
 * Holds fixed tracking defaults for names, the database file pattern, retries, batch size, timeout
 * and cache size, plus a mutable enabled flag.
 */
package app.tracking;

public class TrackConstants {

    public static final String MANAGER_NAME = "TrackManager";

    public static boolean enabled = false;

    //事件缓存的过期时间
    public static final int EVENT_EXPIRE_MS = 7 * 24 * 60 * 60 * 1000; //7天

    /**
     * Filled by String.format, e.g. "events" gives "events.db".
     */
    public static final String DB_NAME_FORMAT = "%s.db";
    public static final int MAX_RETRIES = 2;
    public static final int MAX_BATCH_SIZE = 50;
    public static final int TIMEOUT_MS = 15000;
    public static final int MAX_CACHE_SIZE = 200;
}
