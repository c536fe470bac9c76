package app.remoteconfig;

/**
 * 事件键常量类
 *
 * 此常量类定义了遥测事件中使用的常用键名，确保字符串键的一致性。
 */
public final class EventKeys {
    /*
     * 错误消息常量组
     */
    public static class ErrorMessages {
        // 错误消息: 缺少组合ID
        public static final String COMBINATION_ID_EMPTY = "combinationid is empty";
        // 错误消息: 无效的默认配置
        public static final String INVALID_DEFAULT_CONFIG = "invalid default config!";
    }

    /*
     * 实验事件相关键常量
     */
    // 实体ID键名
    public static final String ENTITY_ID = "entity_id";
    // 状态键名
    public static final String STATUS = "status";
    // 用户属性键名
    public static final String USER_PROPERTIES = "user_properties";
    // 事件属性键名
    public static final String EVENT_PROPERTIES = "event_properties";
    // 实验历史键名
    public static final String EXPERIMENT_HISTORY = "experiment_history";
    // 用户应用密钥键名
    public static final String USER_APPKEY = "user_appkey";

    /*
     * 请求事件常量
     */
    // 参数密钥键名
    public static final String PARAM_KEY = "param_key";
    // 记录类型键名
    public static final String RECORD_TYPE = "record_type";
    // 请求类型键名
    public static final String REQUEST_TYPE = "request_type";
    // 用户域名键名
    public static final String USER_DOMAIN = "user_domain";
    // 错误代码键名
    public static final String CODE = "code";
    // 错误消息键名
    public static final String ERROR_MESSAGE = "error_message";
    // 重试计数键名
    public static final String RETRY_COUNT = "retry_count";
    // 构建请求体持续时间键名
    public static final String BUILD_REQUEST_BODY_DURATION = "build_request_body_duration";
    // API请求持续时间键名
    public static final String API_REQUEST_DURATION = "api_request_duration";
    // 数据处理持续时间键名
    public static final String DATA_PROCESS_DURATION = "data_process_duration";
    // API总持续时间键名
    public static final String API_TOTAL_DURATION = "api_total_duration";

    /*
     * 数据事件常量
     */
    // 参数键名
    public static final String PARAMS = "params";
    // 数据键名
    public static final String DATA = "data";
    // 数据状态键名
    public static final String DATA_STATUS = "data_status";
    // 主题名称键名
    public static final String SUBJECT_NAME = "subject_name";
    // 主题值键名
    public static final String SUBJECT_VALUE = "subject_value";
    // 名称键名
    public static final String NAME = "name";
    // 类型键名
    public static final String TYPE = "type";
    // 值键名
    public static final String VALUE = "value";
    // 来源键名
    public static final String SOURCE = "source";
    // 来源键名
    public static final String FROM = "from";
    // 组ID键名
    public static final String GROUP_ID = "group_id";
}
