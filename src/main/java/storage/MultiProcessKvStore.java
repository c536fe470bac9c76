package storage;

/**
 * A KvStore shared by the app's processes: before each access it reloads the file when another
 * process has written it since.
 */
public class MultiProcessKvStore extends KvStore {

    public MultiProcessKvStore(String dir, String name) {
        super(dir, name);
    }

    public static class Builder extends KvStore.Builder {
        public Builder(String dir, String name) {
            super(dir, name);
        }

        @Override
        public MultiProcessKvStore build() {
            return new MultiProcessKvStore(dir, name);
        }
    }

    @Override
    public synchronized void refresh() {
        if (file.lastModified() != loadedModified) {
            load();
        }
    }
}
