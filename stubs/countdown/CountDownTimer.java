/*
 * Stand-in for CountDownTimerSupport's timer, which no registry serves; hands the counting on
 * to android.os.CountDownTimer.
 */
package countdown;

public class CountDownTimer {

    private final long millisInFuture;
    private final long countDownInterval;
    private CountDownListener listener;
    private android.os.CountDownTimer timer;

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public void setCountDownListener(CountDownListener listener) {
        this.listener = listener;
    }

    public void start() {
        timer = new android.os.CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (listener != null) {
                    listener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
        timer.start();
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
            if (listener != null) {
                listener.onCancel();
            }
        }
    }
}
