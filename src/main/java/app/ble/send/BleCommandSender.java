package app.ble.send;

import app.scale.api.BleConnector;
import app.ble.util.RreStrings;
import app.ble.util.ScanState;

import android.content.Context;
import android.widget.Toast;

/**
 * BLE 指令发送者（单例）。
 * <p>
 * 已连接设备且 ScanState.firmwareCode 不低于 ScanState.targetFirmwareCode 时，
 * 将对应指令发送到 BLE 设备；否则通过 Toast 提示。
 * 构造时以 "system" 为标识向 BleConnector 注册 {@link DataReceiver}。
 *
 * <h2>使用方式</h2>
 * <pre>{@code
 * BleCommandSender.setContext(applicationContext);
 * BleCommandSender.getInstance().sendCommandC();
 * }</pre>
 */
public class BleCommandSender {
    /** 单例实例 */
    private static BleCommandSender instance;

    /** Android 上下文，用于 Toast 显示和 DataReceiver 的创建 */
    private static Context context;

    /**
     * 获取单例实例（同步方法，首次调用时创建）。
     *
     * @return BleCommandSender 的全局唯一实例
     */
    public static synchronized BleCommandSender getInstance(){
        // Synchronized, so the constructor and its "system" registration run only once per
        // process. The DataReceiver keeps the context that was set at that moment.
        if (instance == null) {
            instance = new BleCommandSender();
        }
        return instance;
    }

    /**
     * 设置全局 Context。
     * <p>应在首次调用 {@link #getInstance()} 之前设置，构造时会将其传给 DataReceiver。</p>
     *
     * @param ctx Application Context
     */
    public static void setContext(Context ctx) {
        // Toasts in this class read this field on each call, so a later setContext reaches them.
        // It does not reach the DataReceiver, which was already built.
        context = ctx;
    }

    /**
     * 私有构造函数，注册数据接收回调。
     */
    private BleCommandSender(){
        // 注册数据接收回调
        BleConnector.registerReceiver("system", new DataReceiver(context));
    }

    /**
     * 判断当前是否已连接 BLE 设备。
     *
     * @return true=已连接，false=未连接
     */
    private boolean isConnected() {
        // Being connected means only that BleConnector.getConnectedDevice() is non-null. Nothing else
        // about the link is checked.
        return BleConnector.getConnectedDevice() != null;
    }

    /**
     * 发送 cmdBq03 指令。
     */
    public void sendCommandC() {
        if(isConnected()){
            // The gate passes when firmwareCode equals targetFirmwareCode too. Every send method in
            // this class uses the same comparison.
            if(ScanState.firmwareCode >= ScanState.targetFirmwareCode){
                // =========== C 指令 ==============
                BleConnector.write(RreStrings.SerialCommands.cmdBq03.getBytes(), null);
            }else{
                Toast.makeText(context,"当前版本不支持",Toast.LENGTH_SHORT).show();
            }
        }else{
            // Connection is checked before the version gate, so without a device only this message
            // shows.
            Toast.makeText(context,"请先连接设备" ,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 发送 cmdBq05 指令。
     *
     * @see #sendCommandC()
     */
    public void sendCommandD() {
        if(isConnected()){
            if(ScanState.firmwareCode >= ScanState.targetFirmwareCode){
                // =========== D 指令 ==============
                BleConnector.write(RreStrings.SerialCommands.cmdBq05.getBytes(), null);
            }else{
                Toast.makeText(context,"当前版本不支持",Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(context,"请先连接设备" ,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 发送选项配置指令。
     *
     * @param first true=发送第一条(cmdBs05First)，false=发送第二条(cmdBs05Second)
     */
    public void sendOption(boolean first) {
        if(isConnected()){
            if(ScanState.firmwareCode >= ScanState.targetFirmwareCode){
                // Both branches send a fixed command. Only the choice of string depends on first.
                if (first) {
                    // =========== 第一条选项指令 ==============
                    BleConnector.write(RreStrings.SerialCommands.cmdBs05First.getBytes(), null);
                } else {
                    // =========== 第二条选项指令 ==============
                    BleConnector.write(RreStrings.SerialCommands.cmdBs05Second.getBytes(), null);
                }
            }else{
                Toast.makeText(context,"当前版本不支持",Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(context,"请先连接设备" ,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 发送备选选项指令。
     *
     * @param first true=发送第一条(cmdBs05Third)，false=发送第二条(cmdBs05Fourth)
     */
    public void sendAltOption(boolean first) {
        if(isConnected()){
            if(ScanState.firmwareCode >= ScanState.targetFirmwareCode){
                if (first) {
                    BleConnector.write(RreStrings.SerialCommands.cmdBs05Third.getBytes(), null);
                } else {
                    BleConnector.write(RreStrings.SerialCommands.cmdBs05Fourth.getBytes(), null);
                }
            }else{
                Toast.makeText(context,"当前版本不支持",Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(context,"请先连接设备" ,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 发送格式化指令（带参数）。
     * <p>将参数填入 cmdBs06Format 模板格式化后发送。</p>
     *
     * @param argLiner 格式化参数
     */
    public void sendFormatted(String argLiner) {
        if(isConnected()){
            if(ScanState.firmwareCode >= ScanState.targetFirmwareCode){
                // The template gets exactly one argument, argLiner. The resulting bytes use the
                // platform default charset, which is UTF-8 on Android.
                BleConnector.write(String.format(RreStrings.SerialCommands.cmdBs06Format, argLiner).getBytes(), null);
            }else{
                Toast.makeText(context,"当前版本不支持",Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(context,"请先连接设备" ,Toast.LENGTH_SHORT).show();
        }
    }
}
