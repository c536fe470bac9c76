package app.tracking;

/**
 * ReportRequester always passes errorCode 0, so callers must rely on message for details.
 */
public interface ReportCallback {
  void onReportSuccess(ReportBatch task);
  void onReportFailure(ReportBatch task, int errorCode, String message);
}
