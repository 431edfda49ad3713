package app.ble.poll;

import app.ble.session.SessionManager;

/**
 * 数据轮询任务。
 * <p>
 * 以固定间隔（1 秒）调用 {@link SessionManager} 的刷新方法。
 *
 * <h2>使用方式</h2>
 * <pre>{@code
 * new Thread(new PollTask()).start();
 * }</pre>
 *
 * <p><b>实现说明：</b></p>
 * <ul>
 *   <li>每秒调用一次 SessionManager.refresh()</li>
 *   <li>捕获 InterruptedException 后继续循环，不会结束</li>
 * </ul>
 *
 * @see SessionManager#refresh()
 */
public class PollTask implements Runnable {
    @Override
    public void run() {
        // This loop never ends. An interrupt only skips that round's refresh, and the thread keeps
        // polling.
        while (true) {
            try {
                // 每秒轮询一次
                Thread.sleep(1000);
                // The first refresh happens one second after start, not immediately.
                SessionManager.getInstance().refresh();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
