/*
 * Stand-in for CountDownTimerSupport's listener, which no registry serves.
 */
package countdown;

public interface CountDownListener {

    void onTick(long millisUntilFinished);

    void onFinish();

    void onCancel();
}
