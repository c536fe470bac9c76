package txattribution;

import android.content.Context;

/**
 * Stand-in for the Tencent ad attribution SDK, which is not part of this app: without it there
 * is no Tencent attribution id, so the id is always empty.
 */
public final class TxAttribution {
    private TxAttribution() {
    }

    public static String getAttributionId(Context context) {
        return "";
    }
}
