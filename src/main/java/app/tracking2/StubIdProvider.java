/*
 * Every method ignores its arguments and returns an empty string.
 */
package app.tracking2;

import android.content.Context;

public class StubIdProvider {
    public static String getOaid(Context ctx) {
        return "";  
    }
    
    public static String getImei(Context ctx) {
        return "";
    }

    public static String getIdForSlot(Context ctx, int slot) {
        return "";
    }
}
