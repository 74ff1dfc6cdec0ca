/*
 * Receives WeChat's login answer and exchanges a successful auth code with the server through
 * HttpClient.loginByDevice. On success it saves the returned User and opens MainTabActivity. The
 * activity finishes right after handleIntent, so the HTTP reply is handled after the activity is
 * gone.
 */
package com.selrivia.airenzi.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.selrivia.airenzi.activity.MainTabActivity;
import com.selrivia.airenzi.model.User;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import common.HttpClient;
import common.ResponseCode;
import common.ToastUtil;
import store.UserManager;
import util.JsonParser;

/**
 * WeChat answers the login request here. An accepted request's code logs in with the server;
 * the user is saved and the main screen opens.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent hands the answer to onResp. finish() follows at once, so nothing on screen
        // waits for the server.
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a successful SendAuth reply goes on; a cancelled or denied login ends here without
        // any message.
        if (!(resp instanceof SendAuth.Resp) || resp.errCode != BaseResp.ErrCode.ERR_OK) {
            return;
        }
        final String code = ((SendAuth.Resp) resp).code;
        // The application context outlives this finished activity. Starting an activity from it
        // requires FLAG_ACTIVITY_NEW_TASK, which is added below.
        final Context app = getApplicationContext();
        HttpClient.loginByDevice(code, "", 0, (requestCode, resultJson, e) -> {
            // The exception e is not read. A reply that JsonParser cannot turn into an object
            // returns here without a message.
            JSONObject object = JsonParser.parseObject(resultJson);
            if (object == null) {
                return;
            }
            // Success needs all three: a status equal to ResponseCode.SUCCESS, success true, and a
            // non-null data object. Anything else shows the server's msg when one is present.
            if (ResponseCode.SUCCESS.equals(object.get("status")) && Boolean.TRUE.equals(object.get("success"))
                    && object.getJSONObject("data") != null) {
                User user = JsonParser.toObject(object.getJSONObject("data"), User.class);
                // An empty openId is filled with the auth code before the user is saved.
                if (TextUtils.isEmpty(user.getOpenId())) {
                    user.setOpenId(code);
                }
                UserManager.getInstance().saveUser(user);
                app.startActivity(MainTabActivity.newIntent(app).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                ToastUtil.show("登录成功");
            } else if (object.get("msg") != null) {
                ToastUtil.show(object.getString("msg"));
            }
        });
    }
}
