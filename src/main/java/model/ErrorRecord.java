package model;

/**
 * Timing and result of one remote-config request or read, reported as an SDK record (20027) by
 * ExperimentUtils under the keys its fields are named after.
 */
public class ErrorRecord {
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
}
