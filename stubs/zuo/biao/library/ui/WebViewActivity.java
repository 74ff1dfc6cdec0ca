/*
 * Stand-in for the web page screen of the ZuoBiao Android library, which no registry serves:
 * a title above a WebView that loads the given url.
 */
package zuo.biao.library.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import zuo.biao.library.base.BaseActivity;

/**
 * Builds its screen: a title TextView above a WebView that takes the remaining height and loads
 * the INTENT_URL extra set by createIntent.
 */
public class WebViewActivity extends BaseActivity {

    public WebView webView;

    public static Intent createIntent(Context context, String title, String url) {
        return new Intent(context, WebViewActivity.class)
                .putExtra("INTENT_TITLE", title)
                .putExtra("INTENT_URL", url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        tvBaseTitle = new TextView(this);
        tvBaseTitle.setTextSize(18);
        tvBaseTitle.setPadding(24, 24, 24, 24);
        layout.addView(tvBaseTitle);
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        showIntentTitle();
        webView.loadUrl(intent.getStringExtra("INTENT_URL"));
    }
}
