package app.ble.send;

import app.ble.util.RreStrings;
import app.util.MainThread;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.ixreno.mylibrary.interfaces.ReceviCallback;

/**
 * BLE 数据接收者。
 * <p>
 * 实现 {@link ReceviCallback} 接口，接收 BLE 设备发送的数据，
 * 通过 Toast 显示线性补偿参数和零点内码信息。
 *
 * <h2>使用方式</h2>
 * <pre>{@code
 * // 由 BleCommandSender 内部创建和注册
 * BleConnector.registerReceiver("system", new DataReceiver(context));
 * }</pre>
 */
public class DataReceiver implements ReceviCallback {
    /** Android 上下文，用于显示 Toast */
    private final Context context;

    /**
     * 构造函数。
     *
     * @param context Android 上下文（用于显示 Toast）
     */
    public DataReceiver(Context context) {
        this.context = context;
    }

    /**
     * 处理接收到的数据字符串。
     * <p>按顺序检查：</p>
     * <ol>
     *   <li>整体匹配 serialPattern 正则 → 在主线程 Toast 显示线性补偿参数</li>
     *   <li>以 zeroPrefix 开头 → 在主线程 Toast 显示零点内码</li>
     * </ol>
     *
     * @param data 原始数据（String 格式）
     */
    private void handleData(String data) {
        // matches() needs the whole string to fit serialPattern. It is tested before zeroPrefix,
        // so data fitting both shows only the compensation toast.
        if (data.matches(RreStrings.SerialCommands.serialPattern)) {
            // Toast must run on the main thread. runOnMainThread runs inline when already there
            // and posts otherwise.
            MainThread.runOnMainThread(() -> {
                Toast.makeText(context, "线性补偿参数为::" + data, Toast.LENGTH_SHORT).show();
            });
        } else if (data.startsWith(RreStrings.SerialCommands.zeroPrefix)) {
            MainThread.runOnMainThread(() -> {
                Toast.makeText(context, "零点内码::" + data, Toast.LENGTH_SHORT).show();
            });
        }
    }

    /**
     * 接收 BLE 数据。
     * <p>将 byte[] 转换为 String、写日志后调用 handleData 处理。</p>
     *
     * @param value BLE 数据包（字节数组）
     */
    @Override
    public void onRecive(byte[] value) {
        // The bytes are decoded with the default charset. A null array throws here before anything
        // is logged.
        String ret = new String(value);
        Log.i("eee", ret);
        handleData(ret);
    }

    /**
     * RSSI 回调（不做处理）。
     *
     * @param rssi 信号强度值
     */
    @Override
    public void onRssi(int rssi) {
    }
}
