/*
 * Signs the user in, either through a WeChat authorization request when WeChat is installed or,
 * after a prompt, with the device identifier sent to the server. onCreate registers the page with
 * AppActivityStack and creates the WeChat API object. It then runs initViews, initData and
 * initClickListeners in that order, so ivLogin is found before it gets its listener. A successful
 * device login stores the returned User in UserManager and opens MainTabActivity. Pressing back
 * here closes every activity held by AppActivityStack.
 */
package com.selrivia.airenzi.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.StringUtils;
import com.selrivia.airenzi.R;
import com.selrivia.airenzi.model.User;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import callback.HttpCallback;
import callback.PageActiveListener;

import manager.AppActivityStack;

import util.JsonParser;
import util.LogUtil;
import util.UiUtil;

import java.io.IOException;

import store.UserManager;

import statusbar.StatusBarConfig;

import common.DeviceIdUtil;
import common.HttpClient;
import common.ResponseCode;
import common.ToastUtil;

import dialog.HintDialog;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.base.BaseModel;

/**登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, PageActiveListener {

    /**
     * Created in onCreate; onClick checks it for null before sending the auth request.
     */
    private IWXAPI wxApi;
    private ImageView ivLogin;

    public static Intent newIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    /**
     * Finishes the page as soon as it is reported inactive, so the login screen does not stay
     * behind other pages.
     */
    @Override
    public void onPageActive(boolean currentActive) {
        if(!currentActive){
            finish();
        }
    }

    public void initData() {

    }

    /**
     * Must run after initViews, since ivLogin is only assigned there; called earlier it would
     * throw a NullPointerException.
     */
    public void initClickListeners() {
        ivLogin.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Closes every activity held by the stack before the default back handling, so backing out
        // of login leaves the app instead of returning to an earlier page.
        AppActivityStack.getInstance().finishAll();
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_login:
                // With WeChat present, an authorization request with the snsapi_userinfo scope is
                // handed to it; otherwise the dialog offers device login or installing WeChat.
                if(UiUtil.isWeChatInstalled(context)){
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    if (wxApi != null)
                        wxApi.sendReq(req);
                } else {
                    showInstallWeChatDialog();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Added to AppActivityStack so that stack's finishAll can close this page too.
        AppActivityStack.getInstance().addActivity(LoginActivity.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity, this);
        intent = getIntent();
        StatusBarConfig.with(this).init();

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        initViews();
        initData();
        initClickListeners();
    }

    public void initViews() {
        showIntentTitle();
        ivLogin = findViewById(R.id.iv_login);
    }

    /**
     * Logs in with the device identifier alone. If DeviceIdUtil throws, the exception is printed
     * and imei stays null. The empty check below then returns silently, with no request and no
     * toast.
     */
    private void loginByImei() {
        String imei = null;
        try {
            imei = DeviceIdUtil.getDeviceId();
        } catch (IOException e) {
            e.printStackTrace();
        }
        LogUtil.info("LoginActivity", "唯一标识符IMEI=" + imei);

        if(StringUtils.isEmpty(imei)){
            return;
        }

        // imei is reassigned inside the try block, so it is not effectively final; this copy is
        // what lets the anonymous callback read it.
        final String openId = imei;

        HttpClient.loginByDevice("", imei, 0, new HttpCallback() {

            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                User user = null;

                try {
                    com.alibaba.fastjson.JSONObject object = JsonParser.parseObject(resultJson);
                    if (object != null) {
                        // Success needs both status equal to ResponseCode.SUCCESS and success
                        // true. A status that is not an Integer throws ClassCastException, which
                        // the catch below only logs.
                        if (object.get("status") != null && ((Integer) object.get("status")).equals(
                                ResponseCode.SUCCESS) && object.get("success") != null &&
                                (boolean)object.get("success")) {
                            com.alibaba.fastjson.JSONObject data = object.getJSONObject("data");
                            if (data != null)
                                user = JsonParser.toObject(data, User.class);
                            if(user != null){
                                //没有openId时用设备标识代替
                                if(TextUtils.isEmpty(user.getOpenId())) {
                                    user.setOpenId(openId);
                                }
                                // The user is saved before MainTabActivity starts, so that page
                                // can read it from UserManager.
                                UserManager.getInstance().saveUser(user);

                                startActivity(MainTabActivity.newIntent(LoginActivity.this));
                                ToastUtil.show("登录成功");
                                // Tags later crash reports with the member id.
                                CrashReport.setUserId(user.getMemberId());
                            }
                        } else if(object.get("msg") != null){
                            ToastUtil.show((String) object.get("msg") );
                        }
                    }
                } catch (Exception jse) {
                    LogUtil.error("LoginActivity", "onHttpResponse  try { user = Json.parseObject(... >> } catch (JSONException e1) {"
                        + "\n" + jse.getMessage());
                }

                // The get_failed toast appears only when no valid user was parsed and the request
                // itself reported an exception. A server message or a parse error alone does not
                // show it.
                if (! BaseModel.isCorrect(user) && e != null) {
                    UiUtil.showShortToast(LoginActivity.this, R.string.get_failed);
                }
            }
        });
    }

    public void showInstallWeChatDialog() {
        final HintDialog hintDialog = new HintDialog(this);
        hintDialog.setTitleText("温馨提示");
        hintDialog.setMessageText("您还未安装微信，是否本机一键登录？");
        hintDialog.setConfirmText("一键登录");
        hintDialog.setCancelText("安装微信");
        hintDialog.setIconResId(R.drawable.dialog_hint);
        hintDialog.setHintDialogListener(new HintDialog.HintDialogListener() {
            @Override
            public void onConfirm() {
                if (hintDialog != null) {
                    hintDialog.dismiss();
                }
                loginByImei();
            }

            @Override
            public void onCancel() {
                if (hintDialog != null) {
                    hintDialog.dismiss();
                }
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse("market://details?id=com.tencent.mm"));

                if (marketIntent .resolveActivity(getPackageManager()) != null){
                    startActivity(marketIntent );
                }else {
                    Uri uri = Uri.parse("https://a.app.qq.com/o/simple.jsp?pkgname=com.tencent.mm");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });
        hintDialog.show();
    }
}
