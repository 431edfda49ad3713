package app.util;

import android.os.Handler;
import android.os.Looper;

/**
 * UI 线程调度工具类。
 * <p>
 * UI 操作必须在主线程执行，本类提供将任务切换到主线程的便捷方法。
 *
 * <h2>使用方式</h2>
 * <pre>{@code
 * MainThread.runOnMainThread(() -> { ... });
 *
 * // 或直接使用 Handler
 * MainThread.getHandler().post(() -> { ... });
 * }</pre>
 *
 * <p><b>实现说明：</b></p>
 * <ul>
 *   <li>静态 Handler：在类加载时创建，绑定主线程 Looper</li>
 *   <li>{@link #runOnMainThread(Runnable)}：如果当前已在主线程则直接执行，避免不必要的 post</li>
 *   <li>{@link #post(Runnable)}：始终通过消息队列发送</li>
 *   <li>{@link #bytesToHex(byte[])}：附带的十六进制转换工具方法</li>
 * </ul>
 */
public class MainThread {

    /**
     * 主线程 Handler。
     * <p>在类加载时创建，绑定到 Android 主线程的 Looper，
     * 确保 post 的任务在主线程执行。</p>
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 获取主线程 Handler 实例。
     *
     * @return 主线程的 Handler 对象
     */
    public static Handler getHandler() {
        // mainHandler is set at class load, so this normally returns that same instance.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * 在主线程执行任务。
     * <p>如果调用线程已经是主线程，则直接执行（避免进入消息队列）；
     * 否则通过 Handler 切换到主线程执行。</p>
     *
     * @param runnable 要执行的任务
     */
    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the task runs before this method returns. From other threads it runs
        // later, so callers must not rely on either timing.
        if (isMainThread()) {
            // 已在主线程，直接执行，减少消息队列开销
            runnable.run();
        } else {
            // 在子线程，通过 Handler 切换到主线程
            mainHandler.post(runnable);
        }
    }

    /**
     * 向主线程消息队列发布任务。
     * <p>与 {@link #runOnMainThread(Runnable)} 不同，无论当前在哪个线程，
     * 始终将任务加入消息队列。</p>
     *
     * @param runnable 要执行的任务
     */
    public static void post(Runnable runnable) {
        // This is queued even from the main thread, so it runs only after the current message
        // finishes.
        mainHandler.post(runnable);
    }

    /**
     * 判断当前线程是否为主线程。
     *
     * @return true=当前在主线程，false=当前在子线程
     */
    private static boolean isMainThread() {
        // Threads without a Looper get null here, which never equals the main Looper.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * 将字节数组转换为十六进制字符串。
     * <p>每个字节转换为两位大写十六进制字符，每个字节后跟一个空格。</p>
     *
     * @param src 字节数组
     * @return 十六进制字符串，null 或空数组返回 null
     */
    public static String bytesToHex(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (byte aSrc : src) {
            // Masking maps negative bytes to 128..255, e.g. (byte)0xFF → 255 → "FF".
            int v = aSrc & 0xFF;  // 取低 8 位，避免符号扩展
            String hv = Integer.toHexString(v);  // 转十六进制
            if (hv.length() < 2) {
                // Single-digit values get a leading zero, e.g. 0x0A → "a" → "0A".
                stringBuilder.append(0);  // 补零
            }
            // Every byte is followed by a space, so the result ends with one: {0x0A, 0xFF} → "0A
            // FF ".
            stringBuilder.append(hv.toUpperCase()).append(" ");  // 转大写，空格分隔
        }
        return stringBuilder.toString();
    }

}
