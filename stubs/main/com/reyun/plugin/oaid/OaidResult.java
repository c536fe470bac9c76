package com.reyun.plugin.oaid;

/** Stand-in for the OAID provider plugin's answer (see GetOaidManager). */
public final class OaidResult {
    private final String oaid;

    OaidResult(String oaid) {
        this.oaid = oaid;
    }

    public String getOaid() {
        return oaid;
    }
}
