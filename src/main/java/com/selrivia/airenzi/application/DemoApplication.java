package com.selrivia.airenzi.application;

import android.app.Application;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.tencent.bugly.crashreport.CrashReport;

public class DemoApplication extends Application {

    public static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";

    private static DemoApplication instance;

    public static DemoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Utils.init(this);
        // Once the user has agreed to the protocol, what waits for consent starts with the app.
        if (SPUtils.getInstance().getBoolean("SHOW_PROTOCOL_DIALOG")) {
            onProtocolAgreed();
        }
    }

    /**
     * Starts what may only run after the user agreed to the protocol: Bugly's crash report.
     */
    public void onProtocolAgreed() {
        CrashReport.initCrashReport(getApplicationContext(), BUGLY_APP_ID, false);
    }
}
