/*
 * Runs ReportManager's timed work on the manager's own HandlerThread, mapping each message code to
 * one manager call: load the event count, report everything, run the retry pass or restore
 * not-ready events. dispatchMessage first lets the normal Handler path run, then switches on
 * msg.what, so messages without one of these codes, such as posted Runnables, trigger no manager
 * call.
 */
package app.tracking;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * reportThread handler
 *
 */
public class ReportHandler extends Handler {

    public static final int MSG_INIT = 1000;
    public static final int MSG_REPORT_TIMEOUT = 1001;
    public static final int MSG_RETRY = 1002;
    public static final int MSG_RESTORE = 1003;

    public final ReportManager manager;

    public ReportHandler(Looper looper, ReportManager manager) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        int action = msg.what;
        switch (action) {
            case MSG_INIT:
                this.manager.loadEventCountAsync();
                break;
            case MSG_REPORT_TIMEOUT:
                this.manager.reportAll();
                break;
            case MSG_RETRY:
                this.manager.checkRetry();
                break;
            case MSG_RESTORE:
                this.manager.scheduleRestore();
                break;
            default:
                break;
        }
    }
}
