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
 *   <li>线程被中断后恢复中断标志并结束循环</li>
 * </ul>
 *
 * @see SessionManager#refresh()
 */
public class PollTask implements Runnable {
    @Override
    public void run() {
        // Polls until the thread is interrupted; an interrupt during the sleep restores the flag,
        // which ends the loop.
        while (!Thread.currentThread().isInterrupted()) {
            try {
                // 每秒轮询一次
                Thread.sleep(1000);
                // The first refresh happens one second after start, not immediately.
                SessionManager.getInstance().refresh();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }
    }
}
