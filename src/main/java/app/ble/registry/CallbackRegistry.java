package app.ble.registry;

import com.ixreno.mylibrary.interfaces.ReceviCallback;

import java.util.HashMap;

/**
 * BLE 数据回调注册表（单例）。
 * <p>
 * 以字符串标识为键，管理多个 {@link ReceviCallback} 实例。
 *
 * <h2>使用方式</h2>
 * <pre>{@code
 * // 注册回调
 * CallbackRegistry.getInstance().put("main", receviCallback);
 *
 * // 注销回调
 * CallbackRegistry.getInstance().unregister("main");
 * }</pre>
 */
public class CallbackRegistry implements KeyedRegistry<ReceviCallback> {
    private static volatile CallbackRegistry instance;

    /** 以 tag 为 key 的回调表 */
    public   HashMap<String, ReceviCallback> callbacks = new HashMap<>();

    /**
     * 私有构造函数（单例模式）。
     */
    private CallbackRegistry() {}

    /**
     * 获取单例实例。
     * <p>实例为空时在类锁内创建。</p>
     *
     * @return CallbackRegistry 的实例
     */
    public static CallbackRegistry getInstance() {
        if (instance == null) {
            synchronized (CallbackRegistry.class) {
                if (instance == null) {
                    instance = new CallbackRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * 注册一个数据回调。
     *
     * @param tag      回调标识
     * @param callback 数据接收回调接口
     */
    @Override
    public void put(String tag, ReceviCallback callback) {
        // Putting an existing tag replaces the earlier callback, so each tag holds at most one
        // callback.
        callbacks.put(tag, callback);
    }

    /**
     * 根据 key 获取已注册的回调。
     *
     * @param key 回调标识
     * @return ReceviCallback 实例，不存在时返回 null
     */
    @Override
    public ReceviCallback get(String key) {
        // Returns null both for an unknown key and for a key registered with a null callback.
        return callbacks.get(key);
    }

    /**
     * 获取所有已注册的回调。
     *
     * @return 回调 HashMap（tag → ReceviCallback）
     */
    public HashMap<String, ReceviCallback> getCallbacks() {
        // Returns the live map itself, so changes made through it change the registry.
        return callbacks;
    }

    /**
     * 注销指定 key 的回调。
     *
     * @param key 回调标识
     */
    public void unregister(String key) {
        // Removing a key that is not present does nothing.
        callbacks.remove(key);
    }
}
