/*
 * Counts calls per calendar day, saving the count and the date string in preferences. The method
 * is static synchronized, so concurrent calls in one process cannot read the same stored count.
 */
package app.tracking3;

import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.util.Date;

import app.tracking2.Logger;
import app.tracking2.SharedPrefManager;

public class LogCounter {

    public static final String TAG = "LogCounterManager";

    public static synchronized int nextLogCount() {
        long start = SystemClock.elapsedRealtime();

        // The date string uses the device's short date format, so a change of locale changes the
        // string and resets the count.
        String currentDate = DateFormat.getDateFormat(SdkCore.getInstance().getAppContext())
                .format(new Date());
        String cacheDate = SharedPrefManager.getInstance().getString("current_date", "");

        if (TextUtils.isEmpty(cacheDate)) {
            Logger.debug(TAG, "Cache date is empty, initializing with current date: " + currentDate);
            SharedPrefManager.getInstance().putString("current_date", currentDate);
            cacheDate = currentDate;
        }

        int logCount = SharedPrefManager.getInstance().getInt("log_count", 0);
        Logger.debug(TAG, "currentDate: " + currentDate + " cacheDate: " + cacheDate + " lastCount: " + logCount);

        int newCount = logCount + 1;
        // With cached date "1/2" and count 5, a call on "1/2" returns 6, while a call on "1/3"
        // returns 1 and stores the new date.
        if (!TextUtils.equals(cacheDate, currentDate)) {
            newCount = 1;
            SharedPrefManager.getInstance().putString("current_date", currentDate);
            Logger.debug(TAG, "Date changed, reset log count to 1. and update cacheDate.");
        }

        SharedPrefManager.getInstance().putInt("log_count", newCount);
        Logger.debug(TAG, "Log count updated: " + newCount + " for date: " + currentDate + " in " + (SystemClock.elapsedRealtime() - start) + " ms");
        return newCount;

    }

}
