package app.track;

/**
 * 删除事件模式
 */

public enum DeleteMode {
    /**
     * 通过accountId删除
     */
    DELETE_BY_ACCOUNTID,
    /**
     * 通过visitorId删除
     */
    DELETE_BY_VISITORID,
}
