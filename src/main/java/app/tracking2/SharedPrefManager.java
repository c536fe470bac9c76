/*
 * Keeps typed key-value settings in an in-memory cache backed by four stores, and holds store work
 * back until the manager has a Context. Each key is routed by two static lists: installKeys
 * selects a multi-process store, and persistentKeys selects the copy under getFilesDir instead of
 * getNoBackupFilesDir. PrefsHolder creates each store once, on demand. The put methods update
 * entries, skip unchanged values, and pass the store write to a queue method. That method runs the
 * write at once after init, or appends it to pendingTasks for init to replay in order. The get
 * methods answer from entries when the cached type matches, else from the routed store, and return
 * the default before init.
 */
package app.tracking2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the application context in a static singleton; init stores getApplicationContext rather
 * than the caller's context, so no Activity is held.
 */
@SuppressLint("StaticFieldLeak")
public final class SharedPrefManager {
    public final static String TAG = "SharedPreference";
    public volatile static SharedPrefManager instance;
    public Context context;
    public String appKey;
    //is complete initialization
    public boolean initialized  = false;
    //is complete restored when first initialization
    public boolean restored  = false;
    /**
     * Write-through cache with at most one typed Entry per key, so a put of another type replaces
     * it. Store reads never add to it, so it only knows values put in this process.
     */
    public final ConcurrentMap<String,Entry<?>> entries =new ConcurrentHashMap<>();
    /**
     * Store writes, removals and clears requested before init, kept in call order.
     */
    public final CopyOnWriteArrayList<Runnable> pendingTasks = new CopyOnWriteArrayList<>();
    /**
     * Keys routed to the backup-side stores; filled once in the static block and not changed
     * elsewhere in this class.
     */
    public static final List<String> persistentKeys = new ArrayList<>();
    /**
     * Keys routed to the multi-process stores; a key in both lists would use the multi-process
     * backup store.
     */
    public static final List<String> installKeys;
    public static SharedPrefManager getInstance() {
        if (instance == null) {
            synchronized (SharedPrefManager.class) {
                if (instance == null) {
                    instance = new SharedPrefManager();
                }
            }
        }
        return instance;
    }

    /**
     * Four lazily built stores, one for each combination of backup and multi-process. Each is
     * created under the class lock on first request and reused afterwards. The Context of the
     * first call fixes the directory, and later calls ignore their context.
     */
    public static final class PrefsHolder {
        public static volatile storage.MultiProcessKvStore mpDefault;
        public static volatile storage.MultiProcessKvStore mpBackup;
        public static volatile storage.KvStore kvDefault;
        public static volatile storage.KvStore kvBackup;
        public static storage.MultiProcessKvStore getMultiProcessPrefs(Context context, boolean backup, String appKey) {
            if (backup) {
                if (mpBackup == null) {
                    synchronized (PrefsHolder.class) {
                        if (mpBackup == null) {
                            // Backup copies go under getFilesDir, which Android auto backup may
                            // include, while the default copies go under getNoBackupFilesDir,
                            // which it excludes.
                            String dir = context.getFilesDir().getAbsolutePath() + "/solar_engine";
                            mpBackup = new storage.MultiProcessKvStore.Builder(dir, "solar_engine_sp_backup_mp").build();
                        }
                    }
                }
                return mpBackup;
            }
            if (mpDefault == null) {
                synchronized (PrefsHolder.class) {
                    if (mpDefault == null) {
                        String dir = context.getNoBackupFilesDir().getAbsolutePath() + "/solar_engine";
                        mpDefault = new storage.MultiProcessKvStore.Builder(dir, "solar_engine_sp_mp").build();
                    }
                }
            }
            return mpDefault;
        }

        /**
         * Same lazy pattern for the single-process store, with the same lock and directories but
         * separate file names, so a key's routing picks exactly one of the four stores.
         */
        public static storage.KvStore getKv(Context context, boolean backup, String appKey) {
            if (backup) {
                if (kvBackup == null) {
                    synchronized (PrefsHolder.class) {
                        if (kvBackup == null) {
                            String dir = context.getFilesDir().getAbsolutePath() + "/solar_engine";
                            kvBackup = new storage.KvStore.Builder(dir, "solar_engine_sp_backup").build();
                        }
                    }
                }
                return kvBackup;
            }
            if (kvDefault == null) {
                synchronized (PrefsHolder.class) {
                    if (kvDefault == null) {
                        String dir = context.getNoBackupFilesDir().getAbsolutePath() + "/solar_engine";
                        kvDefault = new storage.KvStore.Builder(dir, "solar_engine_sp").build();
                    }
                }
            }
            return kvDefault;
        }
    }

    /**
     * No key appears in both lists. For example, amazonId goes to the single-process backup store,
     * session_id to the multi-process default store, and any unlisted key to the single-process
     * default store.
     */
    static
    {
        persistentKeys.add("distinct_id");
        persistentKeys.add("distinct_id_type");
        persistentKeys.add("adid");
        persistentKeys.add("gaid_limit_solarengine_state");
        persistentKeys.add("oaid");
        persistentKeys.add("oaid_limit_solarengine_state");
        persistentKeys.add("amazonId");
        installKeys = new ArrayList<>();
        installKeys.add("install_state");
        installKeys.add("install_send");
        installKeys.add("install_track");
        installKeys.add("is_frist_day");
        installKeys.add("is_first_sdk_start");
        installKeys.add("session_id");
        installKeys.add("session_id_by_main_process");
    }


    /**
     * Store-only lookup behind getString. Before init it returns defValue, so a value put before
     * init is visible only through the cache.
     */
    public final String readString(String pref_key,String defValue, boolean persistent, boolean install) {
        if (TextUtils.isEmpty(pref_key) || !isInitialized())
        {
            return defValue;
        }
        if(install){
            return PrefsHolder.getMultiProcessPrefs(context, persistent, appKey).getString(pref_key,defValue);
        }
        return PrefsHolder.getKv(context, persistent, appKey).getString(pref_key, defValue);
    }


    /**
     * Ignores every call after the first successful one. A call with a null context returns before
     * setting anything, so the manager stays uninitialized and a later call can still succeed.
     */
    public synchronized void init(Context context, String appKey) {
        if (initialized) {
            return;
        }
        if(context == null){
            return;
        }
        this.appKey = appKey;
        this.context = context.getApplicationContext();
        // Set before the queued tasks run, so writes arriving from now on run inline instead of
        // joining the queue.
        initialized = true;
        Logger.debug(TAG, "SharedPreferenceManager initialized with appKey: " + appKey+ " waiting tasks: " + pendingTasks.size());
        // Queued tasks run here in arrival order, under this lock, so they finish before init
        // returns and no later write can be overwritten by an older queued one.
        for (Runnable task : pendingTasks) {
            task.run();
        }
    }


    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Updates the cache first so getBoolean sees the new value even before init. An identical
     * cached boolean skips the write, and an entry of another type under the same key is replaced.
     */
    public synchronized void putBoolean(String pref_key, boolean value) {
        if (TextUtils.isEmpty(pref_key))
        {
            return;
        }
        boolean persistent;
        boolean install;
        // A same-type entry with the same value returns without any write. In every other case (a
        // new value, another type, or no entry) the cache entry is replaced and a store write is
        // queued. Example: after a restart the cache is empty, so putBoolean(k, true) writes even
        // when the store already holds true.
        if(entries.containsKey(pref_key))
        {
            Entry<?> entry = entries.get(pref_key);
            if(entry instanceof BooleanEntry)
            {
                boolean v = ((BooleanEntry) entry).getValue();
                if (v == value) return;
                entries.remove(pref_key);
                entries.put(pref_key,new BooleanEntry(pref_key,value));
                persistent = persistentKeys.contains(pref_key);
                install = installKeys.contains(pref_key);
            }else{
                entries.put(pref_key,new BooleanEntry(pref_key,value));
                persistent = persistentKeys.contains(pref_key);
                install = installKeys.contains(pref_key);
            }
        }else{
            Entry<?> entry = new BooleanEntry(pref_key, value);
            entries.put(pref_key,entry);
            persistent = persistentKeys.contains((pref_key));
            install = installKeys.contains(pref_key);
        }
        // Called while holding this instance's lock, the same one init uses, so the run-or-queue
        // choice cannot interleave with init's replay.
        queueBoolean(pref_key, value, persistent, install);
    }

    /**
     * Runs the write inline once initialized, otherwise appends it to pendingTasks; the lambda
     * captures the routing flags the caller computed.
     */
    public final void queueBoolean(String pref_key, boolean value, boolean persistent, boolean install) {
        Runnable task = () -> writeBoolean(install,persistent, pref_key, value);
        if (isInitialized()) {
            task.run();
        } else {
            Logger.debug(TAG, "putBoolean task added to waiting list for key: " + pref_key);
            pendingTasks.add(task);
        }
    }
    /**
     * Same cache-then-store flow as putBoolean. Equality uses float ==, so NaN never matches a
     * cached NaN and is always rewritten.
     */
    public synchronized void putFloat(String pref_key, float value) {
        if (TextUtils.isEmpty(pref_key))
        {
            return;
        }
        boolean persistent;
        boolean install;
        if(entries.containsKey(pref_key))
        {
            Entry<?> entry = entries.get(pref_key);
            if(entry instanceof FloatEntry)
            {
                float v = ((FloatEntry) entry).getValue();
                if (v == value) return;
                entries.remove(pref_key);
                entries.put(pref_key,new FloatEntry(pref_key,value));
                persistent = persistentKeys.contains(pref_key);
                install = installKeys.contains(pref_key);
            }else{
                entries.put(pref_key,new FloatEntry(pref_key,value));
                persistent = persistentKeys.contains(pref_key);
                install = installKeys.contains(pref_key);
            }
        }else{
            Entry<?> entry = new FloatEntry(pref_key, value);
            entries.put(pref_key,entry);
            persistent = persistentKeys.contains((pref_key));
            install = installKeys.contains(pref_key);
        }
        queueFloat(pref_key, value, persistent, install);
    }

    /**
     * Same run-or-queue rule as queueBoolean.
     */
    public final void queueFloat(String pref_key, float value, boolean persistent, boolean install) {
        Runnable task = () -> writeFloat(install,persistent, pref_key, value);
        if (isInitialized()) {
            task.run();
        } else {
            Logger.debug(TAG, "putFloat task added to waiting list for key: " + pref_key);
            pendingTasks.add(task);
        }
    }
    /**
     * Same cache-then-store flow as putBoolean, for int values.
     */
    public synchronized void putInt(String pref_key, int value) {
        if (TextUtils.isEmpty(pref_key))
        {
            return;
        }
        boolean persistent;
        boolean install;
        if(entries.containsKey(pref_key))
        {
            Entry<?> entry = entries.get(pref_key);
            if(entry instanceof IntEntry)
            {
                int v = ((IntEntry) entry).getValue();
                if (v == value) return;
                entries.remove(pref_key);
                entries.put(pref_key,new IntEntry(pref_key,value));
                persistent = persistentKeys.contains(pref_key);
                install = installKeys.contains(pref_key);
            }else{
                entries.put(pref_key,new IntEntry(pref_key,value));
                persistent = persistentKeys.contains(pref_key);
                install = installKeys.contains(pref_key);
            }
        }else{
            Entry<?> entry = new IntEntry(pref_key, value);
            entries.put(pref_key,entry);
            persistent = persistentKeys.contains((pref_key));
            install = installKeys.contains(pref_key);
        }
        queueInt(pref_key, value, persistent, install);
    }

    public final void queueInt(String pref_key, int value, boolean persistent, boolean install) {
        Runnable task = () -> writeInt(install,persistent, pref_key, value);
        if (isInitialized()) {
            task.run();
        } else {
            Logger.debug(TAG, "putInt task added to waiting list for key: " + pref_key);
            pendingTasks.add(task);
        }
    }
    /**
     * Same cache-then-store flow as putBoolean, for long values.
     */
    public synchronized void putLong(String pref_key, long value) {
        if (TextUtils.isEmpty(pref_key))
        {
            return;
        }
        boolean persistent;
        boolean install;
        if(entries.containsKey(pref_key))
        {
            Entry<?> entry = entries.get(pref_key);
            if(entry instanceof LongEntry)
            {
                long v = ((LongEntry) entry).getValue();
                if (v == value) return;
                entries.remove(pref_key);
                entries.put(pref_key,new LongEntry(pref_key,value));
                persistent = persistentKeys.contains(pref_key);
                install = installKeys.contains(pref_key);
            }else{
                entries.put(pref_key,new LongEntry(pref_key,value));
                persistent = persistentKeys.contains(pref_key);
                install = installKeys.contains(pref_key);
            }
        }else{
            Entry<?> entry = new LongEntry(pref_key, value);
            entries.put(pref_key, entry);
            persistent = persistentKeys.contains((pref_key));
            install = installKeys.contains(pref_key);
        }
        queueLong(pref_key, value, persistent, install);
    }

    public final void queueLong(String pref_key, long value, boolean persistent, boolean install) {
        Runnable task = () -> writeLong(install,persistent, pref_key, value);
        if (isInitialized()) {
            task.run();
        } else {
            Logger.debug(TAG, "putLong task added to waiting list for key: " + pref_key);
            pendingTasks.add(task);
        }
    }
    /**
     * A null value removes the key from the cache and from storage instead of storing null.
     * Otherwise this follows putBoolean, comparing values with TextUtils.equals.
     */
    public synchronized void putString(String pref_key, String value) {
        if (TextUtils.isEmpty(pref_key))
        {
            return;
        }
        // Null means delete. An empty string is stored as a normal value.
        if(value == null){
            this.remove(pref_key);
            return;
        }
        boolean persistent;
        boolean install;
        if(entries.containsKey(pref_key))
        {
            Entry<?> entry = entries.get(pref_key);
            if(entry instanceof StringEntry)
            {
                String v = ((StringEntry) entry).getValue();
                // v is never null here, because a StringEntry is only built from a value that
                // passed the null check above.
                if (TextUtils.equals(v, value)) return;
                entries.remove(pref_key);
                entries.put(pref_key,new StringEntry(pref_key,value));
                persistent = persistentKeys.contains(pref_key);
                install = installKeys.contains(pref_key);
            }else{
                entries.put(pref_key,new StringEntry(pref_key,value));
                persistent = persistentKeys.contains(pref_key);
                install = installKeys.contains(pref_key);
            }
        }else{
            Entry<?> entry = new StringEntry(pref_key, value);
            entries.put(pref_key,entry);
            persistent = persistentKeys.contains((pref_key));
            install = installKeys.contains(pref_key);
        }
        queueString(pref_key, value, persistent, install);
    }

    /**
     * value is never null here, since putString turns null into remove.
     */
    public final void queueString(String pref_key, String value, boolean persistent, boolean install) {
        Runnable task = () -> writeString(install,persistent, pref_key, value);
        if (isInitialized()) {
            task.run();
        } else {
            Logger.debug(TAG, "putString task added to waiting list for key: " + pref_key);
            pendingTasks.add(task);
        }
    }
    /**
     * Drops the cache entry at once and removes the key only from its routed store; the other
     * three stores are left as they are.
     */
    public synchronized void remove(String pref_key) {
        if (TextUtils.isEmpty(pref_key))
        {
            return;
        }
        entries.remove(pref_key);
        boolean persistent = persistentKeys.contains(pref_key);
        boolean install = installKeys.contains(pref_key);
        queueRemove(pref_key, persistent, install);
    }

    public final void queueRemove(String pref_key, boolean persistent, boolean install) {
        Runnable task = () -> removeValue(install,persistent, pref_key);
        if (isInitialized()) {
            task.run();
        } else {
            Logger.debug(TAG, "remove task added to waiting list for key: " + pref_key);
            pendingTasks.add(task);
        }
    }
    /**
     * A one-time migration per process, and per install through the stored isFirstStartByRefactor
     * flag. The flag is set to false before copying, so once it is stored a copy that throws is
     * only logged and not retried. Needs init first: the copy steps use context, and without it
     * they throw, the catch logs the error, and restored still becomes true.
     */
    public synchronized void restore() {
        if(restored)return;
        try {
            boolean isFirstStartByRefactor = getInstance().getBoolean("isFirstStartByRefactor", true);
            if (isFirstStartByRefactor) {
                getInstance().putBoolean("isFirstStartByRefactor", false);
                // The fast store goes first and SharedPreferences second, so for a key found in
                // both, the SharedPreferences value is put last and wins.
                restoreFastKv();
                restoreSharedPreference();
            }
        }catch (Exception e){
            Logger.errorWithThrowable("SharedPreferenceManager", "restore error", e);
        }
        restored = true;
    }

    /**
     * Copies every entry of the older store at getFilesDir/solar_engine_cache through
     * restoreEntry, so each key is routed and cached like a normal put. A failing entry is logged
     * and skipped. The old store is cleared afterwards in any case, so skipped entries are not
     * kept there.
     */
    public final void restoreFastKv(){
        String dir = context.getFilesDir().getAbsolutePath() + "/solar_engine_cache";
        storage.KvStore kv = new storage.KvStore.Builder(dir, "se_fk_sp").build();
        Map<String, ?> sourceData = kv.getAll();
        Set<? extends Map.Entry<String, ?>> entries = sourceData.entrySet();
        for (Map.Entry<String, ?> entry : entries) {
            try {
                restoreEntry(entry);
            } catch (Exception e) {
                Logger.errorWithThrowable("SharedPreferenceManager", "restore fast kv error", e);
            }
        }
        kv.clear();
        Logger.debug("SharedPreferenceManager", "restore fast kv finish by size = " + sourceData.size());
    }

    /**
     * Same copy-then-clear steps for the platform SharedPreferences file; apply() does the clear
     * asynchronously.
     */
    public final void restoreSharedPreference(){
        SharedPreferences preferences = context.getSharedPreferences("solar_engine_sp", Context.MODE_PRIVATE);
        Map<String, ?> sourceData = preferences.getAll();
        Set<? extends Map.Entry<String, ?>> entries = sourceData.entrySet();
        for (Map.Entry<String, ?> entry : entries) {
            try {
                restoreEntry(entry);
            } catch (Exception e) {
                Logger.errorWithThrowable("SharedPreferenceManager", "restore shared preference error", e);
            }
        }

        preferences.edit().clear().apply();
        Logger.debug("SharedPreferenceManager", "restore shared preference finish by size = " + sourceData.size());
    }


    /**
     * Clears all four stores, backup copies included; the cache is emptied by clear, not here.
     */
    public final void clearStorage() {
        PrefsHolder.getMultiProcessPrefs(context, true, appKey).clear();
        PrefsHolder.getMultiProcessPrefs(context, false, appKey).clear();
        PrefsHolder.getKv(context, true, appKey).clear();
        PrefsHolder.getKv(context, false, appKey).clear();
    }

    /**
     * The write and remove helpers take install before persistent, the reverse of the read
     * helpers; swapping the arguments routes to the wrong store.
     */
    public final void removeValue(boolean install,boolean persistent, String pref_key) {
        if(install)
        {
            PrefsHolder.getMultiProcessPrefs(context, persistent, appKey).remove(pref_key);
        }else {
            PrefsHolder.getKv(context, persistent, appKey).remove(pref_key);
        }
    }

    public final void writeFloat(boolean install,boolean persistent, String pref_key, float value) {
        if(install)
        {
            PrefsHolder.getMultiProcessPrefs(context, persistent, appKey).putFloat(pref_key,value);
        }else {
            PrefsHolder.getKv(context, persistent, appKey).putFloat(pref_key,value);
        }
    }

    public final void writeInt(boolean install,boolean persistent, String pref_key, int value) {
        if(install)
        {
            PrefsHolder.getMultiProcessPrefs(context, persistent, appKey).putInt(pref_key,value);
        }else {
            PrefsHolder.getKv(context, persistent, appKey).putInt(pref_key,value);
        }
    }

    public final void writeLong(boolean install,boolean persistent, String pref_key, long value) {
        if(install)
        {
            PrefsHolder.getMultiProcessPrefs(context, persistent, appKey).putLong(pref_key,value);
        }else {
            PrefsHolder.getKv(context, persistent, appKey).putLong(pref_key,value);
        }
    }

    public final void writeString(boolean install,boolean persistent, String pref_key, String value) {
        if(install)
        {
            PrefsHolder.getMultiProcessPrefs(context, persistent, appKey).putString(pref_key,value);
        }else {
            PrefsHolder.getKv(context, persistent, appKey).putString(pref_key,value);
        }
    }

    public final void writeBoolean(boolean install,boolean persistent, String pref_key, boolean value) {
        if(install)
        {
            PrefsHolder.getMultiProcessPrefs(context, persistent, appKey).putBoolean(pref_key,value);
        }else {
            PrefsHolder.getKv(context, persistent, appKey).putBoolean(pref_key,value);
        }
    }

    /**
     * Dispatches on the runtime type of the stored value to the matching put method. Empty keys
     * and null values are skipped. Any other type, such as the string sets SharedPreferences can
     * return, is dropped without a log line.
     */
    public final void restoreEntry(Map.Entry<String, ?> entry) {
        String pref_key = entry.getKey();
        Object value = entry.getValue();
        if(TextUtils.isEmpty(pref_key)||value == null){
            return;
        }
        if (value instanceof Boolean) {
            putBoolean(pref_key, (Boolean) value);
        } else if (value instanceof String) {
            putString(pref_key, (String) value);
        } else if (value instanceof Integer) {
            putInt(pref_key, (Integer) value);
        } else if (value instanceof Long) {
            putLong(pref_key, (Long) value);
        } else if (value instanceof Float) {
            putFloat(pref_key, (Float) value);
        }
    }


    /**
     * Empties the cache right away. The store clear runs now or is queued like a write, so earlier
     * queued writes replay before it and later ones after it.
     */
    public synchronized void clear() {
        entries.clear();
        Runnable task = this::clearStorage;
        if (isInitialized()) {
            task.run();
        } else {
            Logger.debug(TAG, "clear task added to waiting list");
            pendingTasks.add(task);
        }
    }
    /**
     * Uses the cache only when the cached entry is a BooleanEntry; otherwise it reads the routed
     * store, and that result is not cached. Example: with k cached as a StringEntry, getBoolean(k,
     * false) reads the store and, before init, returns false.
     */
    public synchronized boolean getBoolean(String pref_key, boolean defValue) {
        if (TextUtils.isEmpty(pref_key))
        {
            return defValue;
        }
        Entry<?> entry = entries.get(pref_key);
        if(entry instanceof BooleanEntry)
        {
            return ((BooleanEntry) entry).getValue();
        }
        boolean persistent = persistentKeys.contains(pref_key);
        boolean install = installKeys.contains(pref_key);
        return readBoolean(pref_key, defValue, persistent, install);
    }

    /**
     * Returns defValue before init, so even a value already on disk cannot be read until init sets
     * context.
     */
    public final boolean readBoolean(String pref_key,boolean defValue, boolean persistent, boolean install) {
        if (TextUtils.isEmpty(pref_key) || !isInitialized())
        {
            return defValue;
        }
        if(install){
            return PrefsHolder.getMultiProcessPrefs(context, persistent, appKey).getBoolean(pref_key,defValue);
        }
        return PrefsHolder.getKv(context, persistent, appKey).getBoolean(pref_key, defValue);
    }
    /**
     * Same lookup order as getBoolean, for float.
     */
    public synchronized float getFloat(String pref_key, float defValue) {
        if (TextUtils.isEmpty(pref_key))
        {
            return defValue;
        }
        Entry<?> entry = entries.get(pref_key);
        if(entry instanceof FloatEntry)
        {
            return ((FloatEntry) entry).getValue();
        }
        boolean persistent = persistentKeys.contains(pref_key);
        boolean install = installKeys.contains(pref_key);
        return readFloat(pref_key, defValue, persistent, install);
    }

    public final float readFloat(String pref_key, float defValue, boolean persistent, boolean install) {
        if (TextUtils.isEmpty(pref_key) || !isInitialized())
        {
            return defValue;
        }
        if(install){
            return PrefsHolder.getMultiProcessPrefs(context, persistent, appKey).getFloat(pref_key,defValue);
        }
        return PrefsHolder.getKv(context, persistent, appKey).getFloat(pref_key, defValue);
    }
    /**
     * Same lookup order as getBoolean, for int.
     */
    public synchronized int getInt(String pref_key, int defValue) {
        if (TextUtils.isEmpty(pref_key))
        {
            return defValue;
        }
        Entry<?> entry = entries.get(pref_key);
        if(entry instanceof IntEntry)
        {
            return ((IntEntry) entry).getValue();
        }
        boolean persistent = persistentKeys.contains(pref_key);
        boolean install = installKeys.contains(pref_key);
        return readInt(pref_key, defValue, persistent, install);
    }

    public final int readInt(String pref_key, int defValue, boolean persistent, boolean install) {
        if (TextUtils.isEmpty(pref_key) || !isInitialized())
        {
            return defValue;
        }
        if(install){
            return PrefsHolder.getMultiProcessPrefs(context, persistent, appKey).getInt(pref_key,defValue);
        }
        return PrefsHolder.getKv(context, persistent, appKey).getInt(pref_key, defValue);
    }
    /**
     * Same lookup order as getBoolean, for long.
     */
    public synchronized long getLong(String pref_key, long defValue) {
        if (TextUtils.isEmpty(pref_key))
        {
            return defValue;
        }
        Entry<?> entry = entries.get(pref_key);
        if(entry instanceof LongEntry)
        {
            return ((LongEntry) entry).getValue();
        }

        boolean persistent = persistentKeys.contains(pref_key);
        boolean install = installKeys.contains(pref_key);
        return readLong(pref_key, defValue, persistent, install);
    }

    public final long readLong(String pref_key, long defValue, boolean persistent, boolean install) {
        if (TextUtils.isEmpty(pref_key) || !isInitialized())
        {
            return defValue;
        }
        if(install){
            return PrefsHolder.getMultiProcessPrefs(context, persistent, appKey).getLong(pref_key,defValue);
        }
        return PrefsHolder.getKv(context, persistent, appKey).getLong(pref_key, defValue);
    }
    /**
     * Same lookup order as getBoolean, for String.
     */
    public synchronized String getString(String pref_key, String defValue) {
        if (TextUtils.isEmpty(pref_key))
        {
            return defValue;
        }
        Entry<?> entry = entries.get(pref_key);
        if(entry instanceof StringEntry)
        {
            return ((StringEntry) entry).getValue();
        }
        boolean persistent = persistentKeys.contains(pref_key);
        boolean install = installKeys.contains(pref_key);
        return readString(pref_key, defValue, persistent, install);
    }


    /**
     * Key-value pair held in entries. The subclasses fix the value type, and the get and put
     * methods test it with instanceof to decide whether the cache holds a usable value.
     */
    public static abstract class Entry<T> implements Serializable
    {
        public final String key;
        public final T value;
        public Entry(String key,T value)
        {
            this.key = key;
            this.value = value;
        }
        public T getValue()
        {
            return value;
        }
        public String getKey()
        {
            return key;
        }
    }

    /**
     * The constructor takes a primitive and autoboxes it, so value is never null and callers can
     * unbox getValue directly; the Int, Long and Float entries work the same way.
     */
    public static final class BooleanEntry extends Entry<Boolean>
    {
        public BooleanEntry(String key, boolean value) {
            super(key, value);
        }
    }

    public static final class StringEntry extends Entry<String>
    {
        public StringEntry(String key, String value) {
            super(key, value);
        }
    }

    public static final class IntEntry extends Entry<Integer>
    {
        public IntEntry(String key, int value) {
            super(key, value);
        }
    }

    public static final class LongEntry extends Entry<Long>
    {
        public LongEntry(String key, long value) {
            super(key, value);
        }
    }

    public static final class FloatEntry extends Entry<Float>
    {
        public FloatEntry(String key, float value) {
            super(key, value);
        }
    }
}
