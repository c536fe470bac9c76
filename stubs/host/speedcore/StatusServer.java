package speedcore;

import com.talleto.speedx.core.speedcore.CoreServerHandler;

/**
 * Go side of CoreServer: while started, it reports the running service's traffic to its handler
 * once a second through writeSpeed, as bytes per second sent (into the tunnel) and received.
 */
final class StatusServer {
    private final CoreServerHandler handler;
    private volatile Tunnel service;
    private volatile Thread ticker;

    StatusServer(CoreServerHandler handler) {
        this.handler = handler;
    }

    synchronized void start() {
        if (ticker != null) {
            return;
        }
        Thread thread = new Thread(() -> {
            while (ticker == Thread.currentThread()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
                Tunnel running = service;
                if (running != null && running.isRunning()) {
                    handler.writeSpeed(String.valueOf(running.takeBytesFromApps()), "0");
                }
            }
        }, "speedcore-status");
        thread.setDaemon(true);
        ticker = thread;
        thread.start();
    }

    void setService(Tunnel service) {
        this.service = service;
    }

    synchronized void close() {
        Thread thread = ticker;
        ticker = null;
        if (thread != null) {
            thread.interrupt();
        }
    }
}
