/*
 * Decides whether the app is still in its first-day window. The first check finds no stored
 * window, saves one running from one day before the current hour to 25 hours after it, and counts
 * as first day. Later checks read the window back; once the clock is outside it, is_frist_day is
 * saved as false and firstDay is cleared, so every later call returns false at once. The flag
 * helpers read booleans that default to true.
 */
package app.tracking3;

import app.tracking2.SharedPrefManager;

/**
 * Tracks the first-day time window after the first launch.
 *
 */
public class FirstDayTimer {
    public static volatile FirstDayTimer instance;
    public long startTime;
    public long endTime;
    public boolean firstDay = true;

    public static FirstDayTimer getInstance() {
        if (instance == null) {
            synchronized (FirstDayTimer.class) {
                if (instance == null) {
                    instance = new FirstDayTimer();
                }
            }
        }
        return instance;
    }

    public final void saveTimeWindow() {
        long now = System.currentTimeMillis();
        // Rounds down to the hour since the epoch: at 10:37:12 the anchor is 10:00, so start is
        // 10:00 the day before.
        long anchor = now - (now % 3600000L);
        long start = anchor - 86400000L;
        // Boundary of 24 hours + 1 hour = 25 hours.
        long end = anchor + 90000000L;
        startTime = start;
        endTime = end;
        SharedPrefManager.getInstance().putLong("first_day_start_time_interval", start);
        SharedPrefManager.getInstance().putLong("first_day_end_time_interval", end);
    }

    public boolean loadTimeWindow() {
        // Both fields at zero means nothing is loaded yet; it returns false only when storage
        // holds no complete window, and isFirstDay then saves a new one.
        if (startTime == 0 && endTime == 0) {
            long start = SharedPrefManager.getInstance().getLong("first_day_start_time_interval", 0);
            long end = SharedPrefManager.getInstance().getLong("first_day_end_time_interval", 0);
            startTime = start;
            endTime = end;
            return start != 0L && end != 0L;
        }

        return true;
    }

    public boolean getFlag(String key) {
        return SharedPrefManager.getInstance().getBoolean(key, true);
    }

    public boolean consumeFlag(String key) {
        // Returns true once for an unset key and stores false, so every later call for that key
        // returns false.
        boolean value = SharedPrefManager.getInstance().getBoolean(key, true);
        if (value) {
            SharedPrefManager.getInstance().putBoolean(key, false);
        }
        return value;
    }

    public boolean isFirstDay() {
        if (!firstDay) {
            return false;
        }
        // A stored false ends the first day across launches without reading the window.
        if (!SharedPrefManager.getInstance().getBoolean("is_frist_day", true)) {
            firstDay = false;
            return false;
        }
        if (!loadTimeWindow()) {
            saveTimeWindow();
            return true;
        }
        boolean withinWindow = isWithinWindow();
        if (!withinWindow) {
            SharedPrefManager.getInstance().putBoolean("is_frist_day", false);
            firstDay = false;
        }
        return withinWindow;
    }

    public final boolean isWithinWindow() {
        long now = System.currentTimeMillis();
        return now >= startTime && now <= endTime;
    }

    public void clearFlag(String key) {
        SharedPrefManager.getInstance().putBoolean(key, false);
    }
}
