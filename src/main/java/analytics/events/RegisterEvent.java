/*
 * Registration event as a TrackEvent. The constructor fixes the register event name from
 * TrackEventType, and two string fields with accessors hold the account channel and user id.
 */
package analytics.events;

import app.track.TrackEventType;

/**
 * 注册事件
 */
public class RegisterEvent extends TrackEvent {

    /**
     * 账号渠道
     */
    public String registerMethod;

    /**
     * 用户id
     */
    public String  userId;

    /**
     * The type is set here, so only the channel and user id need filling, and both default to
     * null.
     */
    public RegisterEvent() {
        super.setEventType(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_REGISTER.getTrackEventName());
    }

    public String getRegisterMethod() {
        return registerMethod;
    }

    public String getUserId() {
        return userId;
    }

    public void setRegisterMethod(String registerMethod) {
        this.registerMethod = registerMethod;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
