package bdattribution;

import android.content.Context;

/**
 * Stand-in for the Baidu ad attribution SDK, which is not part of this app: without it there
 * is no Baidu attribution id, so the id is always empty.
 */
public final class BdAttribution {
    private BdAttribution() {
    }

    public static String getAttributionId(Context context) {
        return "";
    }
}
