package model;

/**
 * Timing and result of one remote-config request or read, reported as an SDK record by
 * ExperimentUtils. Its writers and its reader use different names for the same facts.
 */
public class ErrorRecord {
    // read by ExperimentUtils.reportErrorRecord
    public String appKey;
    public String requestType;
    public String userDomain;
    public int code;
    public String errorMessage;
    public int retryCount;
    public long buildRequestBodyDuration;
    public long apiRequestDuration;
    public long dataProcessDuration;
    public long apiTotalDuration;
    public String paramKey;
    public Object value;
    // written by RemoteConfigService
    public int errorCode;
    public String appId;
    public long requestDuration;
    public long responseDuration;
    public long callbackDuration;
    public long totalDuration;
    public String key;
    public String host;
    public String protocol;
    // written by RemoteConfigFast
    public String message;
    public int status;
    public long requestTime;
    public long responseTime;
    public long duration;
}
