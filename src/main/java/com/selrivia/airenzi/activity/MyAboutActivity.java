/*
 * Shows an about page with the app version, links that open the agreement, privacy and filing
 * pages in WebViewActivity, and a logout button guarded by a confirmation dialog. onCreate reads
 * the user id extra, binds the views and then fills in the version text. Confirming the dialog
 * comes back through onContactResult, which posts a LoginSuccessEvent on the EventBus and then
 * runs logout. onPageActive reloads the user data when the page becomes active and finishes the
 * activity otherwise.
 */
package com.selrivia.airenzi.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivia.airenzi.R;

import callback.PageActiveListener;

import dialog.ContactDialog;

import store.UserManager;

import event.LoginSuccessEvent;

import common.HttpClient;

import org.greenrobot.eventbus.EventBus;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.ui.WebViewActivity;

public class MyAboutActivity extends BaseActivity implements PageActiveListener, View.OnClickListener, ContactDialog.OnContactListener {

    /**
     * Starts at 0 and is also the fallback that onCreate uses when the INTENT_USER_ID extra is
     * absent.
     */
    public long userId = 0;
    public TextView versionText;
    public ImageView avatarView;
    public LinearLayout versionLayout;
    public LinearLayout protocolLayout;
    public LinearLayout privacyLayout;
    public TextView logoutView;
    public TextView copyrightText;
    /**
     * Packs the user id and title under two keys; onCreate reads back only INTENT_USER_ID.
     */
    public static Intent createIntent(Context context, long userId, String title) {
        return new Intent(context, MyAboutActivity.class)
                .putExtra("INTENT_USER_ID", userId)
                .putExtra("INTENT_TITLE", title);
    }

    @Override
    public void onContactResult(int which, boolean positive) {
        // Any result with positive false is ignored; only a confirmed dialog reaches the switch.
        if (positive == false) {
            return;
        }

        // which echoes the id passed to ContactDialog in onClick: 0 is the logout dialog, and any
        // other id falls through with no effect.
        switch (which) {
            case 0:
                EventBus.getDefault().post(new LoginSuccessEvent());
                logout();
                break;
        }
    }

    @Override
    public void onPageActive(boolean active) {
        if (active) {
            loadUserData(userId);
        } else {
            finish();
        }
    }

    public final void bindViews() {
        versionText = findViewById(R.id.tv_version);
        avatarView = findViewById(R.id.ivSettingHead);
        versionLayout = findViewById(R.id.ll_version);
        protocolLayout = findViewById(R.id.ll_protocol);
        privacyLayout = findViewById(R.id.ll_privacy_policy);
        logoutView = findViewById(R.id.tv_logout);
        copyrightText = findViewById(R.id.tv_copyright);
        copyrightText.setText("示例工作室\nCopyright©2020-至今");

        protocolLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
        logoutView.setOnClickListener(this);
        // onClick handles exactly the four views registered here and returns early for any other
        // id.
        findViewById(R.id.tvBeian).setOnClickListener(this);
    }

    /**
     * 获取当前app版本号
     */
    public final String getAppVersion(Context context) {
        // The fallback is also returned when the lookup throws NameNotFoundException, because
        // version is only overwritten after a successful lookup.
        String version = "1.0.0";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
            if (null == version || version.length() <= 0) {
                return "1.0.0";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    public void showVersion() {
        versionText.setText(getAppVersion(context));
        versionText.setTextColor(getResources().getColor(R.color.topbar_bg_black));
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.ll_protocol:
                intent = WebViewActivity.createIntent(context, "用户协议", HttpClient.getUrl("userAgreement"));
                break;
            case R.id.ll_privacy_policy:
                intent = WebViewActivity.createIntent(context, "隐私条款", HttpClient.getUrl("privacyPolicy"));
                break;
            case R.id.tv_logout:
                // Returns instead of breaking so no null intent reaches the call below; the 0
                // comes back as which in onContactResult.
                new ContactDialog(context, "退出登录", "确定退出登录？", true, "确定", 0, this).show();
                return;
            case R.id.tvBeian:
                intent = WebViewActivity.createIntent(context, "ICP/IP地址/域名信息备案管理系统", "https://beian.miit.gov.cn/#/home");
                break;
            default:
                return;
        }
        // Only the three web-page cases reach this call, each with a non-null intent.
        toActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_about_activity, this);
        // intent is the field inherited from BaseActivity, not a local.
        intent = getIntent();
        userId = intent.getLongExtra("INTENT_USER_ID", userId);
        // initView must come before showVersion, because bindViews is what assigns versionText.
        initView();
        showVersion();
        onInitData();
    }


    public void onInitData() {
    }

    public void initView() {
        showIntentTitle();

        bindViews();

    }

    //保存与读取<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    public final void logout() {
        // Removes the stored current-user entry, then clears the whole store before going back to
        // MainTabActivity.
        UserManager.getInstance().remove("KEY_CURRENT_USER");
        UserManager.getInstance().clear();
        toActivity(MainTabActivity.newIntent(this));
    }
    //保存与读取>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>


    public final void loadUserData(final long userId) {
        // The id is stored first, so anything reading userId after this call sees the new value;
        // refreshView is handed to runUiThread.
        this.userId = userId;
        runUiThread(new Runnable() {
            @Override
            public void run() {
                refreshView();
            }
        });
    }


}
