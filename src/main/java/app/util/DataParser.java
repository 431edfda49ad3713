package app.util;

import app.scale.api.BleConnector;
import app.ble.util.CommandStrings;
import app.ble.util.ScanState;

import com.ixreno.mylibrary.interfaces.PeelMode;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 数据解析工具类。
 * <p>
 * 提供从设备返回的原始数据字符串中提取和解析各类信息的方法，
 * 包括重量值、皮重、采样值和状态标志，以及构建并发送指令。
 *
 * <h2>使用方式</h2>
 * <pre>{@code
 * // 解析重量数据
 * String weight = DataParser.formatWeight(data, 3);
 *
 * // 解析皮重
 * DataParser.parsePeel(data);
 *
 * // 构建并发送指令
 * DataParser.sendOrder(orderTemplate, "123", "45");
 * }</pre>
 *
 * <p><b>实现说明：</b></p>
 * <ul>
 *   <li>纯工具类，全部为静态方法和静态字段</li>
 *   <li>解析状态（stateA/stateB/stateC、peelMode、采样缓冲等）保存在静态字段中</li>
 *   <li>缓冲区在方法间共享，非线程安全</li>
 * </ul>
 */
public class DataParser {
    // --------------------- 静态字段 ---------------------
    /** 数据拼接缓冲，格式化重量时临时使用 */
    private static StringBuilder buffer = new StringBuilder();

    /** 格式化值临时存储 */
    private static String value;

    /** 重量数据正则：5位数字 + 可选"-" + a、n 或逗号 + W，如 "00123-aW" */
    public static String weightRegex = "\\d{5}-?[a,n]W";

    /** 皮重数据正则：5位数字 + P */
    public static String peelRegex = "\\d{5}P";

    /** 数字皮重正则：5位数字 + D */
    public static String digitPeelRegex = "\\d{5}D";

    public static float peelValue = 0;

    /** 采样值正则：4位数字 + B，如 "0123B" */
    private static String tempRegex = "\\d{4}B";

    /** 预编译重量正则 Pattern */
    public static Pattern weightPattern = Pattern.compile(weightRegex);

    /** 预编译皮重正则 Pattern */
    public static Pattern peelPattern = Pattern.compile(peelRegex);

    /** 数字皮重正则 Pattern */
    public static Pattern digitPeelPattern = Pattern.compile(digitPeelRegex);

    /** 皮重拼接缓冲 */
    private static StringBuilder peelBuffer = new StringBuilder();

    /** 预编译采样值正则 Pattern */
    private static Pattern tempPattern = Pattern.compile(tempRegex);

    /** 重量小数格式化：2位小数（"0.00"） */
    public static DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");

    /** 重量小数格式化：1位小数（"0.0"） */
    public static DecimalFormat oneDecimalFormat = new DecimalFormat("0.0");

    /** 重量小数格式化：3位小数（"0.000"） */
    public static DecimalFormat threeDecimalFormat = new DecimalFormat("0.000");

    /** 重量小数格式化：4位小数（"0.0000"） */
    public static DecimalFormat fourDecimalFormat = new DecimalFormat("0.0000");

    /**
     * 从数据中提取并格式化重量值。
     * <p>格式化逻辑：</p>
     * <ol>
     *   <li>使用 weightPattern 正则匹配数据中的重量片段</li>
     *   <li>提取前 5 位数字，插入小数点</li>
     *   <li>根据小数位数（num 参数）选择合适的 DecimalFormat 格式化</li>
     *   <li>如果数据中含"-"，补上负号</li>
     *   <li>缓冲区操作：先 append，再 insert，最后 delete，复用 StringBuilder</li>
     * </ol>
     *
     * @param data  包含重量信息的原始数据字符串，如 "00123-aW"
     * @param num   小数位数（0=不显示小数 / 1=1位 / 2=2位 / 3=3位 / 4=4位）
     * @return 格式化后的重量字符串（如 "1.23"），未匹配时返回上一次的结果（初始为 null）
     */
    public static String formatWeight(String data, int num) {
        Matcher matcher;
        // find() looks for the pattern anywhere in data, so surrounding text is ignored.
        if ((matcher = weightPattern.matcher(data)).find()) {
            // matcher.group() 返回匹配的完整字符串，如 "00123-aW"
            String str_five_weight = matcher.group().substring(0, 5);
            // buffer is static and shared. It must be empty here, which the delete below ensures
            // after each successful parse.
            buffer.append(str_five_weight);

            // 在 buffer 中插入小数点
            // 位置 = 5 - 小数位数，例如 num=3 → 小数点插入到索引 2
            // "00123" → "00.123"
            buffer.insert(5 - num, ".");
            float weight = Float.parseFloat(buffer.toString());
            // Integer mode returns the raw five digits, leading zeros included, e.g. "00123".
            if (num == 0) {
                // 整数模式不做格式化
                value = str_five_weight;
            } else if (num == 1) {
                value = oneDecimalFormat.format(weight);
            } else if (num == 2) {
                value = twoDecimalFormat.format(weight);
            } else if (num == 3) {
                value = threeDecimalFormat.format(weight);
            } else if (num == 4) {
                value = fourDecimalFormat.format(weight);
            }
            // 清空缓冲供下次使用（避免 StringBuilder 每次 new）
            buffer.delete(0, buffer.length());

            // 数据中含 "-" 时加负号
            if (data.contains("-"))
                value = "-" + value;
        }
        return value;
    }

    /**
     * 从数据中提取采样值。
     * <p>数据格式为 4 位数字 + "B"，如 "0123B"。</p>
     *
     * <p><b>计算逻辑：</b></p>
     * <ol>
     *   <li>第 4 位数字为 0、1 或 3 时 ScanState.connected 为 true，否则为 false</li>
     *   <li>取前 3 位数字，在第 1 位后插入小数点（"0123B" → "0.12"）</li>
     *   <li>用长度为 10 的环形缓冲保存最近的采样值，首次时用当前值填满</li>
     *   <li>ScanState.batteryPercent = (平均值 - 3.6) / 0.6 × 100，取整</li>
     * </ol>
     *
     * @param data 包含采样信息的原始数据字符串，如 "0123B"
     */
    public static int index = -1;
    private static String[] samples = new String[10];
    private static BigDecimal sum;
    public static void parseSample(String data) {
        Matcher matcher;
        if ((matcher = tempPattern.matcher(data)).find()) {
            String sampleText = matcher.group();
            // 判断连接状态
            String fourthDigit = sampleText.charAt(3) + "";
            // The fourth character is a single digit, so endsWith works here as an equality test.
            if (fourthDigit.endsWith("0") || fourthDigit.endsWith("1") || fourthDigit.endsWith("3")) {
                ScanState.connected = true;
            } else {
                ScanState.connected = false;
            }

            // 前 3 位数字插入小数点
            String voltageText = new StringBuilder()
                    .append(sampleText.substring(0, 3))  // 取前 3 位
                    .insert(1, ".")                      // 在第 1 位后插入小数点
                    .toString();                         // "0123B" → "0.12"
            sum = new BigDecimal("0");
            // On the first sample all ten slots get the same value. This keeps the average from
            // being skewed, and no slot is ever null when summed below.
            if (index == -1) {
                // 初始化：用当前值填充缓冲数组
                for (int i = 0; i < samples.length; i++) {
                    samples[i] = voltageText;
                }
            } else {
                // After the fill, index is 0; it wraps back to 0 after slot 9 is written, so the
                // array always holds the last ten samples.
                if (samples.length == index)
                    index = 0;
                samples[index] = voltageText;
            }
            index++;
            for (String sample : samples) {
                sum = sum.add(new BigDecimal(sample));
            }
            // Example with all samples at "4.20": 42.00/10 = 4.20, minus 3.6 = 0.60, divided by
            // 0.6 = 1.0, times 100 gives "100". Each step truncates toward zero. Averages below
            // 3.6 give negative results, e.g. 3.00 gives "-100".
            ScanState.batteryPercent = sum.divide(new BigDecimal(samples.length), 2, BigDecimal.ROUND_DOWN).subtract(new BigDecimal("3.6")).divide(new BigDecimal("0.6"), 1, BigDecimal.ROUND_DOWN).multiply(new BigDecimal("100")).setScale(0, BigDecimal.ROUND_UP).toPlainString();

            // 同步更新数值型的 voltage（当前采样值）
            ScanState.voltage = Double.parseDouble(new StringBuilder().append(sampleText.substring(0, 3)).insert(1, ".").toString());
        }
    }

    // ── 模式检测 ──

    /**
     * 根据数据中包含的标识设置 CommandStrings.signal 和 CommandStrings.debugEnabled。
     *
     * @param data 设备返回的原始数据
     */
    public static void detectMode(String data) {
        // The first matching marker wins when data contains several. Data with no marker leaves
        // signal and debugEnabled unchanged.
        if (data.contains(CommandStrings.cmdNineB)) {
            CommandStrings.signal = 4;
            CommandStrings.debugEnabled = true;
        }
        else if (data.contains(CommandStrings.cmdUl)) {
            CommandStrings.signal = 5;
            CommandStrings.debugEnabled = true;
        }
        else if (data.contains(CommandStrings.cmdEkat)) {
            CommandStrings.signal = 6;
            CommandStrings.debugEnabled = false;
        }
        else if (data.contains(CommandStrings.cmdAw) || data.contains(CommandStrings.cmdNw)) {
            CommandStrings.signal = 7;
            CommandStrings.debugEnabled = false;
        }

    }

    // ── 状态标志 ──

    /** 由 sendPrefixA / sendPrefixN 切换的状态 */
    private static boolean stateA = false;

    /** 由 cmdZb / cmdZbLower 切换的状态 */
    private static boolean stateB = false;

    /** 由 cmdTb / cmdTbLower 切换的状态 */
    private static boolean stateC = false;

    /**
     * 更新状态 stateA。
     *
     * @param data 设备返回的原始数据
     * @return 当前 stateA 的值
     */
    public static boolean updateStateA(String data) {
        // sendPrefixA is tested first, so data containing both markers sets true. Data with
        // neither keeps the previous state.
        if (data.contains(CommandStrings.sendPrefixA)) {
            stateA = true;
        } else if (data.contains(CommandStrings.sendPrefixN)) {
            stateA = false;
        }
        return stateA;
    }

    /**
     * 更新状态 stateB。
     *
     * @param data 设备返回的原始数据
     * @return 当前 stateB 的值
     */
    public static boolean updateStateB(String data) {
        // cmdZb is tested first; data with neither marker keeps the previous state.
        if (data.contains(CommandStrings.cmdZb)) {
            stateB = true;
        } else if (data.contains(CommandStrings.cmdZbLower)) {
            stateB = false;
        }
        return stateB;
    }

    /**
     * 更新状态 stateC。
     * <p>stateC 为 false 时，parsePeel 会先清除上一次的皮重模式。</p>
     *
     * @param data 设备返回的原始数据
     * @return 当前 stateC 的值
     */
    public static boolean updateStateC(String data) {
        // cmdTb is tested first; data with neither marker keeps the previous state.
        if (data.contains(CommandStrings.cmdTb)) {
            stateC = true;
        } else if (data.contains(CommandStrings.cmdTbLower)) {
            stateC = false;
        }
        return stateC;
    }

    /**
     * 解析皮重数据。
     *
     * <ul>
     *   <li>stateC 为 false 时先清除上一次的皮重模式</li>
     *   <li>匹配 peelPattern → WeightPell，否则匹配 digitPeelPattern → DigitPell</li>
     *   <li>模式不为空时写入当前皮重值</li>
     * </ul>
     *
     * @param data 设备返回的原始数据
     * @return 当前皮重模式，可能为 null
     */
    private static PeelMode peelMode;
    public static PeelMode parsePeel(String data) {
        // 重置模式（但 stateC 为 true 时保留）
        if (!stateC) {
            peelMode = null;
        }
        Matcher peelMatcher, digitPeelMatcher;
        peelMatcher = peelPattern.matcher(data);
        digitPeelMatcher = digitPeelPattern.matcher(data);
        // A "P" value takes priority over a "D" value when data contains both.
        if (peelMatcher.find()) {
            appendPeel(peelMatcher.group().substring(0, 5));
            peelMode = PeelMode.WeightPell;
        } else if (digitPeelMatcher.find()) {
            appendPeel(digitPeelMatcher.group().substring(0, 5));
            peelMode = PeelMode.DigitPell;
        }
        if (peelMode != null) {
            // peelValue is static and keeps the last parsed value. A retained mode with no new
            // match gets that old value again.
            peelMode.setData(peelValue);
        }

        return peelMode;
    }

    private static void appendPeel(String curr_five_peel) {
        peelBuffer.append(curr_five_peel);
        // 转原始皮重值（同样需要插入小数点）
        peelBuffer.insert(5 - ScanState.decimalPlaces, ".");

        peelValue = Float.parseFloat(peelBuffer.toString());
        // The buffer is emptied so that the next call starts from five digits.
        peelBuffer.delete(0, peelBuffer.length());

    }

    /**
     * 构建并发送指令。
     *
     * <p><b>指令构建逻辑：</b></p>
     * <ol>
     *   <li>xs：右侧补零至 ScanState.decimalPlaces 位</li>
     *   <li>zs+xs：左侧补零至 5 位</li>
     *   <li>用 order_pre 模板格式化后发送</li>
     * </ol>
     *
     * @param order_pre 指令模板
     * @param zs        整数部分
     * @param xs        小数部分
     */
    public static void sendOrder(String order_pre, String zs, String xs) {
        // 右侧补零确保 xs 至少 decimalPlaces 位
        int padRight = ScanState.decimalPlaces - xs.length();
        // With decimalPlaces=2, zs "3" and xs "5": xs becomes "50" and zs "350", then padding
        // gives "00350". Longer parts are never truncated, and a negative pad count skips the loop.
        for (int i = 0; i < padRight; i++) {
            xs = xs + "0";
        }

        // 左侧补零确保合并后至少 5 位
        zs = zs + xs;
        int padLeft = 5 - zs.length();
        for (int i = 0; i < padLeft; i++) {
            zs = "0" + zs;
        }

        // The template gets a single argument, the padded digit string.
        BleConnector.write(String.format(order_pre, zs).getBytes(), null);
    }


    /**
     * 按模板构建指令字符串：zhipi_1 左侧补零至 3 位，zhipi_2 右侧补零至 2 位。
     */
    private static String buildOrder(String orderpre, String zhipi_1, String zhipi_2) {
        String one = "";
        String two = "";
        if (zhipi_1.length() == 1) one = "00" + zhipi_1;
        else if (zhipi_1.length() == 2) one = "0" + zhipi_1;
        else if (zhipi_1.length() == 3) one = zhipi_1;

        if (zhipi_2.length() == 1) two = zhipi_2 + "0";
        else if (zhipi_2.length() == 2) two = zhipi_2;

        String order = one + two;
        return String.format(orderpre, order);
    }

    /**
     * 将字节数组转为字符串后反转。
     *
     * @param bytes 字节数组
     * @return 反转后的字符串
     */
    public static String bytesToReversedString(byte[] bytes) {
        // The reversal is over the decoded characters, not the raw bytes.
        return new StringBuffer(new String(bytes)).reverse().toString();
    }

}
