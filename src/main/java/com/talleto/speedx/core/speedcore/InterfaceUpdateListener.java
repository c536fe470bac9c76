/*
 * Callback receiving a default network interface's name, its index and two boolean flags.
 */
package com.talleto.speedx.core.speedcore;

public interface InterfaceUpdateListener {
    void updateDefaultInterface(String interfaceName, int interfaceIndex, boolean isExpensive, boolean isConstrained);
}
