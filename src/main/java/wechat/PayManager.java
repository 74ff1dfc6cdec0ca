package wechat;

import android.app.Activity;

import com.selrivia.airenzi.model.ThirdPartyPayBean;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Sends a payment to WeChat. WeChat answers through WXPayEntryActivity, which hands the code
 * to the callback of the last payment sent.
 */
public class PayManager {

    private static PayCallback pendingCallback;

    private final Activity activity;
    private final PayCallback callback;

    public PayManager(Activity activity, PayCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void pay(ThirdPartyPayBean bean) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, bean.getAppId(), false);
        api.registerApp(bean.getAppId());
        PayReq req = new PayReq();
        req.appId = bean.getAppId();
        req.partnerId = bean.getPartnerId();
        req.prepayId = bean.getPrepayId();
        req.packageValue = bean.getPackages();
        req.nonceStr = bean.getNonceStr();
        req.timeStamp = bean.getTimeStamp();
        req.sign = bean.getSign();
        pendingCallback = callback;
        api.sendReq(req);
    }

    /** WeChat's answer to the last payment; reaches its callback once. */
    public static void onWechatPayResult(int code) {
        PayCallback callback = pendingCallback;
        pendingCallback = null;
        if (callback != null) {
            callback.onPayResult(code);
        }
    }
}
