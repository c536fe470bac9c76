/*
 * Holds one analytics event: its type, name, timing, identity and JSON payloads, kept in public
 * fields that callers can also reach through getters and setters. Each stamping constructor reads
 * the wall clock into trackTime, the boot clock into elapsedRealtime and a fresh random UUID into
 * uuid. The copy constructor keeps the source's trackTime and uuid but reads the boot clock again.
 * Which JSON fields get filled depends on the constructor: the user-property form sets
 * userSetProperties, while the event forms set trackEventData, predefinedData and customData. cast
 * is a downcast from Object that returns null instead of failing, and toString prints every field.
 */
package app.track;

import android.os.SystemClock;

import java.io.Serializable;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 跟踪事件
 */
public final class TrackEvent implements Serializable {

    /**
     * 当前版本
     */
    public static final int VERSION = 1;
    /**
     * sessionId
     */
    public String sessionId;
    /**
     * 事件类型
     */
    public TrackEventType trackEventType;
    /**
     * 事件名称
     */
    public String customEventName;
    /**
     * 触发事件时间
     */
    public long trackTime;
    /**
     * 创建事件时的开机时长
     */
    public long elapsedRealtime;
    /**
     * 事件持续时间
     */
    public long duration;
    /**
     * 事件唯一ID
     */
    public String uuid;
    /**
     * 用户操作类型
     */
    public String userSetType;
    /**
     * 删除数量
     */
    public int deleteCount;
    /**
     * 日志数量
     */
    public int logCount;
    /**
     * 事件来源，默认为0
     */
    public int from = 0;
    /**
     * 事件体
     */
    public JSONObject trackEventData;
    /**
     * 事件自定属性
     */
    public JSONObject customData;
    /**
     * 事件基础属性
     */
    public JSONObject predefinedData;
    /**
     * 用户属性
     */
    public JSONObject userSetProperties;
    /**
     * 校验ID
     */
    public String checkId;

    /**
     * Stamps nothing: trackTime and elapsedRealtime stay 0, uuid and every JSON field stay null,
     * and from keeps its initial 0 until a caller assigns them.
     */
    public TrackEvent() {
    }

    /**
     * Builds a user-property event: userSetType and userSetProperties carry the operation and its
     * properties, while customEventName, predefinedData and customData stay null.
     */
    public TrackEvent(TrackEventType trackEventType, String userSetType, JSONObject userSetProperties) {
        this.trackEventType = trackEventType;
        this.userSetType = userSetType;
        this.trackEventData = null;
        // trackTime is wall-clock milliseconds since the epoch. elapsedRealtime is milliseconds
        // since boot, which keeps counting through deep sleep and does not move when the user
        // changes the clock.
        this.trackTime = System.currentTimeMillis();
        this.elapsedRealtime = android.os.SystemClock.elapsedRealtime();
        // randomUUID yields a new random identifier, so each event built here gets its own uuid;
        // two events share one only through the copy constructor or setUuid.
        this.uuid = java.util.UUID.randomUUID().toString();
        this.userSetProperties = userSetProperties;
    }

    /**
     * Builds a named event with its body, base properties and custom properties; from stays 0, and
     * userSetType and userSetProperties stay null.
     */
    public TrackEvent(TrackEventType trackEventType, String customEventName, JSONObject trackEventData,
               JSONObject predefinedData, JSONObject customData) {
        this.trackEventType = trackEventType;
        this.customEventName = customEventName;
        this.trackEventData = trackEventData;
        this.customData = customData;
        this.trackTime = System.currentTimeMillis();
        this.elapsedRealtime = android.os.SystemClock.elapsedRealtime();
        this.uuid = java.util.UUID.randomUUID().toString();
        this.predefinedData = predefinedData;
    }

    /**
     * Same as the five-argument event constructor, but also sets from in place of the default 0.
     */
    public TrackEvent(TrackEventType trackEventType, String customEventName, JSONObject trackEventData,
               JSONObject predefinedData, JSONObject customData, int from) {
        this.trackEventType = trackEventType;
        this.customEventName = customEventName;
        this.trackEventData = trackEventData;
        this.customData = customData;
        this.trackTime = System.currentTimeMillis();
        this.elapsedRealtime = android.os.SystemClock.elapsedRealtime();
        this.uuid = java.util.UUID.randomUUID().toString();
        this.predefinedData = predefinedData;
        this.from = from;
    }

    /**
     * Makes a second event for the same occurrence. The type, trackTime, uuid, name, body and
     * custom data come from the source, and the two JSON objects are shared by reference, so edits
     * to one show in the other. elapsedRealtime is read anew, so it marks when the copy was made.
     * predefinedData, from, sessionId and the other remaining fields keep their defaults. A null
     * source throws NullPointerException at the first field read.
     */
    public TrackEvent(TrackEvent trackEvent) {
        this.trackEventType = trackEvent.trackEventType;
        this.trackTime = trackEvent.trackTime;
        this.elapsedRealtime = android.os.SystemClock.elapsedRealtime();
        this.uuid = trackEvent.uuid;
        this.customData = trackEvent.customData;
        this.customEventName = trackEvent.customEventName;
        this.trackEventData = trackEvent.trackEventData;
    }

    /**
     * Fills the same fields in the same way as the five-argument event constructor.
     */
    public TrackEvent(TrackEventType trackEventType, String customEventName, JSONObject trackEventData,
               JSONObject predefinedData, JSONObject customData, boolean isSeries) {
        this.trackEventType = trackEventType;
        this.customEventName = customEventName;
        this.trackEventData = trackEventData;
        this.customData = customData;
        this.trackTime = System.currentTimeMillis();
        this.elapsedRealtime = android.os.SystemClock.elapsedRealtime();
        this.uuid = UUID.randomUUID().toString();
        this.predefinedData = predefinedData;
    }

    /**
     * 强制类型转换
     */
    public static TrackEvent cast(Object object) {
        // A null input gives null without attempting the cast.
        if (object == null) {
            return null;
        }
        TrackEvent event = null;
        // An object of another type throws ClassCastException, which the catch absorbs, leaving
        // event null; for example cast("x") returns null instead of throwing.
        try {
            event = (TrackEvent) object;
        } catch (Exception e) {
            //不处理
        }
        return event;
    }

    /**
     * 获取trackEventType
     */
    public TrackEventType getTrackEventType() {
        return this.trackEventType;
    }

    public void setTrackEventType(TrackEventType trackEventType) {
        this.trackEventType = trackEventType;
    }

    /**
     * 获取customEventName
     */
    public String getCustomEventName() {
        return this.customEventName;
    }

    public void setCustomEventName(String customEventName) {
        this.customEventName = customEventName;
    }

    /**
     * 获取trackEventData
     */
    public JSONObject getTrackEventData() {
        return this.trackEventData;
    }

    public void setTrackEventData(JSONObject trackEventData) {
        this.trackEventData = trackEventData;
    }

    /**
     * 获取trackTime
     */
    public long getTrackTime() {
        return this.trackTime;
    }

    public void setTrackTime(long trackTime) {
        this.trackTime = trackTime;
    }

    /**
     * 获取elapsedRealtime
     */
    public long getElapsedRealtime() {
        return this.elapsedRealtime;
    }

    /**
     * 获取duration
     */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * 获取uuid
     */
    public String getUuid() {
        return this.uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * 获取userSetType
     */
    public String getUserSetType() {
        return userSetType;
    }

    /**
     * 获取logCount
     */
    public int getLogCount() {
        return logCount;
    }

    /**
     * 获取from
     */
    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    /**
     * 获取customData
     */
    public JSONObject getCustomData() {
        return customData;
    }

    public void setCustomData(JSONObject customData) {
        this.customData = customData;
    }

    /**
     * 获取predefinedData
     */
    public JSONObject getPredefinedData() {
        return predefinedData;
    }

    /**
     * 获取userSetProperties
     */
    public JSONObject getUserSetProperties() {
        return userSetProperties;
    }

    /**
     * 获取checkId
     */
    public String getCheckId() {
        return checkId;
    }

    public void setCheckId(String checkId) {
        this.checkId = checkId;
    }

    /**
     * 转换String输出
     */
    @Override
    public String toString() {
        // Lists every field, including sessionId, deleteCount and checkId, which no constructor
        // sets. JSON fields print through JSONObject.toString, or as null when absent, and String
        // fields are wrapped in single quotes.
        return "{" +
                "trackEventType=" + trackEventType +
                ", customEventName='" + customEventName + '\'' +
                ", trackTime=" + trackTime +
                ", elapsedRealtime=" + elapsedRealtime +
                ", duration=" + duration +
                ", uuid='" + uuid + '\'' +
                ", userSetType='" + userSetType + '\'' +
                ", deleteCount=" + deleteCount +
                ", logCount=" + logCount +
                ", from=" + from +
                ", sessionId='" + sessionId + '\'' +
                ", trackEventData=" + trackEventData +
                ", customData=" + customData +
                ", predefinedData=" + predefinedData +
                ", userSetProperties=" + userSetProperties +
                ", checkId='" + checkId + '\'' +
                '}';
    }
}
