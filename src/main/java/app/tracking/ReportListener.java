/*
 * Callback contract for event lifecycle stages and errors; ReportManager calls the report start
 * and end methods, passing RESULT_SUCCESS (0) or RESULT_FAILURE (1) at the end.
 */
package app.tracking;

import java.util.List;

import app.tracking3.SolarEvent;

public interface ReportListener {

    int RESULT_SUCCESS = 0;//report result success
    int RESULT_FAILURE = 1;//report result failure

    void onError(int code, String className, String functionName, String errorMsg, Exception e);

    void onEventInit(SolarEvent event);

    void onEventTrack(SolarEvent event);

    void onEventReportStart(List<SolarEvent> eventList);

    void onEventReportEnd(List<SolarEvent> eventList, int result, String errorMsg);

}
