/*
 * Login event as a TrackEvent. The constructor fixes the login event name from TrackEventType, and
 * two public string fields with accessors carry the login method and account id.
 */
package analytics.events;

import app.track.TrackEventType;

/**
 * 登录事件
 */
public class LoginEvent extends TrackEvent {

    /**
     * 用户渠道id
     */
    public String loginMethod;

    /**
     * 账号id
     */
    public String  accountId;

    /**
     * The event type is set once here. Both fields stay null until their setters run.
     */
    public LoginEvent() {
        super.setEventType(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_LOGIN.getTrackEventName());
    }

    public String getLoginMethod() {
        return loginMethod;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setLoginMethod(String loginMethod) {
        this.loginMethod = loginMethod;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
