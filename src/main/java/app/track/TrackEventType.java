/*
 * Enumerates the event types the tracker knows, each bound to a fixed name string, and maps a
 * received name back to its type. fromEventName first checks an explicit chain of names, then
 * sends seven user-property operation names to USER_SET, then scans every constant by its own
 * name, and finally falls back to CUSTOM_EVENT. USER_SET and CUSTOM_EVENT share the name
 * "custom_event", so the mapping is not one-to-one and the scan has to skip USER_SET.
 */
package app.track;

import android.text.TextUtils;

/**
 * 跟踪系统事件类型
 */
public enum TrackEventType {
    /** 系统启动 */
    TRACK_EVENT_TYPE_APPLICATION_START("_appStart"),
    /** 系统退出 */
    TRACK_EVENT_TYPE_APPLICATION_QUIT("_appEnd"),
    /** 安装 */
    TRACK_EVENT_TYPE_APPLICATION_INSTALL("_appInstall"),
    /** 激活 */
    TRACK_EVENT_TYPE_APP_ATTR("_appAttr"),
    /** 曝光 */
    TRACK_EVENT_TYPE_APPLICATION_IMPRESSION("_appImp"),
    /** 注册用户 */
    TRACK_EVENT_TYPE_APPLICATION_REGISTER("_appReg"),
    /** 登录 */
    TRACK_EVENT_TYPE_APPLICATION_LOGIN("_appLogin"),
    /** 下单 */
    TRACK_EVENT_TYPE_APPLICATION_ORDER("_appOrder"),
    /** 广告点击 */
    TRACK_EVENT_TYPE_AD_CLICK("_appClick"),
    /** 购买 */
    TRACK_EVENT_TYPE_APPLICATION_PURCHASE("_appPur"),
    /** 页面浏览 */
    TRACK_EVENT_TYPE_APPLICATION_APP_VIEW_SCREEN("_appViewScreen"),
    /** 点击 */
    TRACK_EVENT_TYPE_APPLICATION_CLICK("_applicationClick"),
    /** 再次互动 */
    TRACK_EVENT_TYPE_APP_RE_ENGAGEMENT("_appReEngagement"),
    /** 用户属性设置/修改事件 */
    TRACK_EVENT_TYPE_USER_SET("custom_event"),
    /** 删除事件 */
    TRACK_EVENT_TYPE_DELETE("_delete"),
    /** 计时器事件 */
    TRACK_EVENT_TYPE_TIMER_EVENT("timer_event"),
    /** 分流事件 */
    TRACK_EVENT_TYPE_ABTESTING_SHUNT("_abtesting_shunt"),
    /** 自定义事件 */
    TRACK_EVENT_TYPE_CUSTOM_EVENT("custom_event"),

    /** 应用崩溃 */
    TRACK_EVENT_TYPE_APP_CRASH("_appCrash"),
    /** 采集数据项 */
    TRACK_EVENT_TYPE_SDK_RECORD("sesdk_recordLog"),

    /** 广告展示开始 */
    TRACK_EVENT_TYPE_APP_AD_SHOW_START("_appAdShowStart"),

    /** 广告展示完毕 */
    TRACK_EVENT_TYPE_APP_AD_SHOW_END("_appAdShowEnd"),

    /** 角色升级事件 */
    TRACK_EVENT_TYPE_APP_UPDATE_LEVEL("_appUpdateLevel"),

    /** 开始一次游戏行为的事件 */
    TRACK_EVENT_TYPE_APP_START_PLAY("_appStartPlay"),

    /** 游戏行为结束的事件 */
    TRACK_EVENT_TYPE_APP_END_PLAY("_appEndPlay"),

    /** 游戏角色获得金币的事件 */
    TRACK_EVENT_TYPE_APP_GET_COINS("_appGetCoins"),

    /** 游戏初始化信息事件 */
    TRACK_EVENT_TYPE_APP_GAME_INIT_INFO("_appGameInitInfo"),

    /** 游戏角色消费金币事件 */
    TRACK_EVENT_TYPE_APP_COST_COINS("_appCostCoins"),

    /** 广告按钮点击事件 */
    TRACK_EVENT_TYPE_APP_AD_BUTTON_CLICK("_appAdButtonClick"),

    /** 成就事件 */
    TRACK_EVENT_TYPE_APP_ACHIEVE_LEVEL("_appAchieveLevel"),
    /**
     * Ends the constant list. The scan in fromEventName visits constants in declaration order, so
     * that order decides which constant a shared name maps to.
     */
    ;

    /**
     * Public and final, so readers may use the field directly or through getTrackEventName; each
     * constant's string is fixed when the enum loads.
     */
    public final String trackEventName;

    TrackEventType(String trackEventName) {
        this.trackEventName = trackEventName;
    }

    /**
     * 按事件名称查找类型；用户属性操作名称对应用户属性事件，其余未知名称均视为自定义事件
     */
    public static TrackEventType fromEventName(String eventName) {
        // Matching is exact and case-sensitive, and a null or unknown name falls through to
        // CUSTOM_EVENT.
        if (TextUtils.equals(eventName, TRACK_EVENT_TYPE_APPLICATION_START.getTrackEventName())) {
            // The explicit chain covers every constant declared before ABTESTING_SHUNT except
            // USER_SET. The scan below would find each of these too, so the chain only settles
            // them earlier.
            return TRACK_EVENT_TYPE_APPLICATION_START;
        } else if (TextUtils.equals(eventName, TRACK_EVENT_TYPE_APPLICATION_QUIT.getTrackEventName())) {
            return TRACK_EVENT_TYPE_APPLICATION_QUIT;
        } else if (TextUtils.equals(eventName, TRACK_EVENT_TYPE_APPLICATION_INSTALL.getTrackEventName())) {
            return TRACK_EVENT_TYPE_APPLICATION_INSTALL;
        } else if (TextUtils.equals(eventName, TRACK_EVENT_TYPE_APP_ATTR.getTrackEventName())) {
            return TRACK_EVENT_TYPE_APP_ATTR;
        } else if (TextUtils.equals(eventName, TRACK_EVENT_TYPE_APPLICATION_IMPRESSION.getTrackEventName())) {
            return TRACK_EVENT_TYPE_APPLICATION_IMPRESSION;
        } else if (TextUtils.equals(eventName, TRACK_EVENT_TYPE_APPLICATION_REGISTER.getTrackEventName())) {
            return TRACK_EVENT_TYPE_APPLICATION_REGISTER;
        } else if (TextUtils.equals(eventName, TRACK_EVENT_TYPE_APPLICATION_LOGIN.getTrackEventName())) {
            return TRACK_EVENT_TYPE_APPLICATION_LOGIN;
        } else if (TextUtils.equals(eventName, TRACK_EVENT_TYPE_APPLICATION_ORDER.getTrackEventName())) {
            return TRACK_EVENT_TYPE_APPLICATION_ORDER;
        } else if (TextUtils.equals(eventName, TRACK_EVENT_TYPE_AD_CLICK.getTrackEventName())) {
            return TRACK_EVENT_TYPE_AD_CLICK;
        } else if (TextUtils.equals(eventName, TRACK_EVENT_TYPE_APPLICATION_PURCHASE.getTrackEventName())) {
            return TRACK_EVENT_TYPE_APPLICATION_PURCHASE;
        } else if (TextUtils.equals(eventName, TRACK_EVENT_TYPE_APPLICATION_APP_VIEW_SCREEN.getTrackEventName())) {
            return TRACK_EVENT_TYPE_APPLICATION_APP_VIEW_SCREEN;
        } else if (TextUtils.equals(eventName, TRACK_EVENT_TYPE_APPLICATION_CLICK.getTrackEventName())) {
            return TRACK_EVENT_TYPE_APPLICATION_CLICK;
        } else if (TextUtils.equals(eventName, TRACK_EVENT_TYPE_APP_RE_ENGAGEMENT.getTrackEventName())) {
            return TRACK_EVENT_TYPE_APP_RE_ENGAGEMENT;
        } else if (TextUtils.equals(eventName, TRACK_EVENT_TYPE_DELETE.getTrackEventName())) {
            return TRACK_EVENT_TYPE_DELETE;
        } else if (TextUtils.equals(eventName, TRACK_EVENT_TYPE_TIMER_EVENT.getTrackEventName())) {
            return TRACK_EVENT_TYPE_TIMER_EVENT;
        } else if (TextUtils.equals(eventName, "userDeleteByAccountId")
                || TextUtils.equals(eventName, "userDeleteByVisitorId")
                || TextUtils.equals(eventName, "userAdd")
                || TextUtils.equals(eventName, "userAppend")
                || TextUtils.equals(eventName, "userUpdate")
                || TextUtils.equals(eventName, "userInit")
                || TextUtils.equals(eventName, "userUnset")) {
            // None of these seven operation names equals any constant's own name. This branch is
            // the only way to get USER_SET, since the scan below skips it.
            return TRACK_EVENT_TYPE_USER_SET;
        } else {
            // The other types are found by their own name; "custom_event" is CUSTOM_EVENT.
            for (TrackEventType type : values()) {
                // Skipping USER_SET makes "custom_event" land on CUSTOM_EVENT even though USER_SET
                // is declared earlier. For example, "_appCrash" misses the chain above and matches
                // here, while "userAdd" never reaches this loop.
                if (type != TRACK_EVENT_TYPE_USER_SET && TextUtils.equals(eventName, type.getTrackEventName())) {
                    return type;
                }
            }
            // An unmatched name such as "myEvent" ends here, because no constant carries it as its
            // own name.
            return TRACK_EVENT_TYPE_CUSTOM_EVENT;
        }
    }

    public String getTrackEventName() {
        return trackEventName;
    }

}
