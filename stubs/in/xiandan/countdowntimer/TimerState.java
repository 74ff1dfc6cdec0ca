/*
 * Stand-in for CountDownTimerSupport's timer states, which no registry serves.
 */
package in.xiandan.countdowntimer;

public enum TimerState {
    START, PAUSE, FINISH
}
