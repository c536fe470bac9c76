package remoteconfig;

/**
 * @class description 异步获取回调接口
 */
public interface ValueCallback<V> {
    /**
     * Receives the value typed like the default passed to the fetch; full fetches use JSONObject.
     */
    void onResult(V value);
}
