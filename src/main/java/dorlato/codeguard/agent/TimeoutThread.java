/*
 * Waits, in 500 ms steps, for AgentManager initialization during an async connect, stopping early
 * once initialized is set. If it never is and the handler is still present, it sends resultWhat
 * and clears the handler, so no second message follows.
 */
package dorlato.codeguard.agent;

class TimeoutThread extends Thread {

    final AgentManager manager;

    private final int timeout_millis;

    TimeoutThread(AgentManager am, int timeoutMillis) {
        super();
        this.manager = am;
        this.timeout_millis = timeoutMillis;
    }

    @Override
    public void run() {
        // Rounds up to whole steps: 1200 ms gives 2 with remainder 200, so 3 steps, or 1500 ms.
        int times = this.timeout_millis / 500;
        if (this.timeout_millis % 500 != 0) {
            times++;
        }

        // 500 millis sleep 과정을 times 만큼 반복하면 timeout_millis 를 만족
        for (int i = 0; i < times && !this.manager.initialized; i++) {
            try {
                sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // 초기화 시간 초과
        if (!this.manager.initialized && this.manager.handler != null) {
            this.manager.handler.sendEmptyMessage(this.manager.resultWhat);
            this.manager.handler = null;
        }
    }
}
