package com.reyun.plugin.oaid;

/** Stand-in for the OAID provider plugin's log switch (see GetOaidManager). */
public final class OAIDLog {
    public static boolean enable;

    private OAIDLog() {
    }
}
