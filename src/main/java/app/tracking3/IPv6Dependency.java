/*
 * Supplies the IPv6 address that IPv6Manager has cached, read again on every getValue call.
 */
package app.tracking3;

import android.text.TextUtils;

import app.tracking2.Logger;

import app.ipv6.IPv6Manager;

/**
 * IPv6 依赖项处理器
 * 用于将 IPv6 地址写入 SolarEvent
 */
public class IPv6Dependency extends Dependency<String> {
    
    public IPv6Dependency(String name, boolean ready) {
        super(name, ready);
    }
    
    @Override
    public String getValue() {
        return IPv6Manager.getInstance().getCachedIpv6();
    }
    
    /**
     * getValue is read first, so a missing cached address comes back as null or empty.
     */
    @Override
    public void execute(SolarEvent solarEvent) {
        try {
            String ipv6 = getValue();
            String targetKey = "";
            if (!TextUtils.isEmpty(targetKey) && !TextUtils.isEmpty(ipv6)) {
                solarEvent.putProperty(targetKey, ipv6);
            }
        } catch (Exception e) {
            // A failure is only logged, and the event keeps whatever it already held.
            Logger.errorWithThrowable("DependencyIPv6", "onDependencyChange json put error", e);
        }
    }
}
