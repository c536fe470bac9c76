package res;

/**
 * The view tag id of a custom click id, defined in res/values/ids.xml and pinned to this value in
 * res/values/public.xml.
 */
public final class R {
    private R() {
    }

    public static final class id {
        public static final int se_custom_click_id = 0x7f080003;

        private id() {
        }
    }
}
