/*
 * Contract that a Java implementation fulfils for the platform work listed here: opening a tun
 * device, writing logs, finding a connection's owner and a uid's package name, watching the
 * default interface, listing interfaces, DNS handling and connection-state reports. Several
 * methods hand back small types from this package, such as iterators, WIFIState and a
 * LocalDNSTransport.
 */
package com.talleto.speedx.core.speedcore;

public interface PlatformInterface {
    int openTun(TunOptions options) throws Exception;

    void writeLog(String message);

    int findConnectionOwner(int ipProtocol, String sourceAddress, int sourcePort, String destinationAddress, int destinationPort) throws Exception;

    String packageNameByUid(int uid) throws Exception;

    void startDefaultInterfaceMonitor(InterfaceUpdateListener listener) throws Exception;

    void closeDefaultInterfaceMonitor(InterfaceUpdateListener listener) throws Exception;

    NetworkInterfaceIterator getInterfaces() throws Exception;

    boolean underNetworkExtension();

    boolean includeAllNetworks();

    void clearDNSCache();

    WIFIState readWIFIState();

    void disconnect(int errorCode);

    void connected();

    boolean useProcFS();

    boolean usePlatformAutoDetectInterfaceControl();

    void autoDetectInterfaceControl(int fd) throws Exception;

    LocalDNSTransport localDNSTransport();

    GoStrIterator systemCertificates();
}
