/*
 * Shows a list of other apps fetched from the server and opens the store page of the one tapped.
 * onCreate reads the INTENT_TITLE extra, sets up the RecyclerView with a linear layout, then
 * starts the request. The adapter is created and attached only when a successful response with
 * non-empty data arrives. Tapping an item marks its package as seen in SPUtils and hides that
 * row's red dot. It then opens the store listing, falling back to a web page when no store app can
 * handle it.
 */
package com.selrivia.airenzi.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selrivia.airenzi.R;
import com.selrivia.airenzi.adapter.MoreAppAdapter;
import com.selrivia.airenzi.model.MoreItem;

import callback.HttpCallback;
import callback.PageActiveListener;

import java.util.ArrayList;
import java.util.List;

import common.HttpClient;
import common.JsonListParser;
import common.ResponseCode;

import zuo.biao.library.base.BaseActivity;

/**更多应用
 */
public class MoreAppActivity extends BaseActivity implements PageActiveListener {

    private String title;

    /**
     * Replaced by the parsed list on success; no adapter is attached before then, so a failed
     * request leaves the screen empty.
     */
    private List<MoreItem> moreItems = new ArrayList<>();
    private RecyclerView recyclerView;

    /**
     * The title travels as the INTENT_TITLE extra, which onCreate reads back.
     */
    public static Intent newIntent(Context context, String title) {
        return new Intent(context, MoreAppActivity.class).putExtra("INTENT_TITLE", title);
    }

    @Override
    public void onPageActive(boolean currentActive) {
        // Finishes the page as soon as it is reported inactive.
        if(!currentActive){
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_app_activity, this);

        intent = getIntent();
        title = intent.getStringExtra("INTENT_TITLE");

        // initRecyclerView runs before loadMoreApps so the layout manager is in place when the
        // callback attaches the adapter.
        initRecyclerView();
        loadMoreApps();
        setupContent();
    }

    public void setupContent(){
    }

    public void initRecyclerView() {
        showIntentTitle();
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     执行网络请求，获取更多的APP
     */
    public void loadMoreApps() {
        HttpClient.getMoreApps(0,
            new HttpCallback() {
                @Override
                public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                    try {
                        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(resultJson);
                        if (jsonObject != null) {
                            // Requires status equal to ResponseCode.SUCCESS, success true, and
                            // StringUtils.isEmpty returning false for the data string.
                            if (jsonObject.get("status") != null && jsonObject.get("status").equals(
                                    ResponseCode.SUCCESS) && jsonObject.get("success") != null &&
                                    (boolean) jsonObject.get("success") && !StringUtils.isEmpty( jsonObject.getString("data") )) {
                                // Each successful response builds a fresh adapter over the new
                                // list instead of updating an existing one.
                                moreItems = JsonListParser.parseArray( jsonObject.getString("data"),MoreItem.class);
                                BaseQuickAdapter mAdapter = new MoreAppAdapter(moreItems);

                                // The seen flag is keyed by package name, so it is stored per app
                                // in SharedPreferences. The row's dot is hidden at once without
                                // reloading the list.
                                mAdapter.setOnItemClickListener((adapter, view, position) -> {
                                    MoreItem moreItem = (MoreItem)adapter.getItem(position);
                                    //关闭当前应用的小红点
                                    SPUtils.getInstance().put(moreItem.getAndroidPackage(), true);
                                    view.findViewById(R.id.tv_red_point).setVisibility(View.GONE);

                                    openAppDetail(moreItem.getAndroidPackage());
                                });
                                recyclerView.setAdapter(mAdapter);
                            }
                        }
                    }catch (Exception ex){
                        // Parse and cast failures, including a success field that is not a
                        // Boolean, are only printed, and the list is left unchanged.
                        ex.printStackTrace();
                    }
                }
            });
    }

    /*调用Android APP的应用商店，打开对应的app应用，网页也做了兼容
     */
    public void openAppDetail(String packageName) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse("market://details?id=" + packageName));

        if(marketIntent.resolveActivity(getPackageManager()) == null){
            Uri uri = Uri.parse("https://a.app.qq.com/o/simple.jsp?pkgname=" + packageName);
            marketIntent = new Intent(Intent.ACTION_VIEW, uri);
        }
        startActivity(marketIntent);
    }
}
