package com.brivenor.amer.ui.confusion;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.base.BaseActivity;

/**
 * Authorisation page (carrier or JD data) for "loadurl". When the page goes on to a URL that
 * carries status_mobile or status_jd, that status is handed back with RESULT_OK.
 */
public class RecommendedActivity2 extends BaseActivity implements View.OnClickListener {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        ((TextView) findViewById(R.id.topbar_name)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.topbar_back).setOnClickListener(this);
        WebView webview = (WebView) findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent result = resultOf(Uri.parse(url));
                if (result == null) {
                    return false;
                }
                setResult(RESULT_OK, result);
                finish();
                return true;
            }
        });
        webview.loadUrl(getIntent().getStringExtra("loadurl"));
    }

    /**
     * The result a page URL hands back, or null while the authorisation goes on.
     */
    protected Intent resultOf(Uri uri) {
        for (String key : new String[]{"status_mobile", "status_jd"}) {
            String status = uri.getQueryParameter(key);
            if (status != null) {
                return new Intent().putExtra(key, Integer.parseInt(status));
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
