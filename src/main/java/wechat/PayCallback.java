package wechat;

/** WeChat's answer to a payment: 0 paid, -1 failed, -2 cancelled. */
public interface PayCallback {

    void onPayResult(int code);
}
