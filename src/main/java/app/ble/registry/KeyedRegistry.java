package app.ble.registry;

/**
 * 字符串键值注册表接口
 * <p>
 * 定义了基于字符串键的 put/get 操作。
 *
 * @param <T> 存储的值类型
 */
public interface KeyedRegistry<T> {
    /**
     * 注册一个键值对
     *
     * @param key   字符串键
     * @param value 值对象
     */
    void put(String key, T value);
    /**
     * 根据键获取值对象
     *
     * @param key 字符串键
     * @return 对应的值对象
     */
    T get(String key);

}
