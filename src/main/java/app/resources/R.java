package app.resources;

/**
 * The view tag ids of the SDK's auto-track code, defined in res/values/ids.xml and pinned to these
 * values in res/values/public.xml.
 */
public final class R {
    private R() {
    }

    public static final class id {
        public static final int solar_engine_ignored_view = 0x7f080000;
        public static final int solar_engine_element_path = 0x7f080001;
        public static final int solar_engine_event_properties_json = 0x7f080002;

        private id() {
        }
    }
}
