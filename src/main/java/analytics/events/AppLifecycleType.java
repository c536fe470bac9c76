package analytics.events;

//应用生命周期事件类型
public enum AppLifecycleType {

    /**
     * 首次安装
     */
    AppInstall,

    /**
     * 应用启动
     */
    AppStart,

    /**
     * 应用退出
     */
    AppEnd,

    /**
     * 全部
     */
    All
}
