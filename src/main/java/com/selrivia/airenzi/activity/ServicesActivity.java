package com.selrivia.airenzi.activity;

import android.content.Context;
import android.content.Intent;

import common.HttpClient;
import zuo.biao.library.ui.WebViewActivity;

/**
 * The customer-service page of the server, under the given title.
 */
public class ServicesActivity extends WebViewActivity {

    public static Intent createIntent(Context context, String title) {
        return WebViewActivity.createIntent(context, title, HttpClient.getUrl("customerService"))
                .setClass(context, ServicesActivity.class);
    }
}
