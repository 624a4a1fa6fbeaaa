/*
 * Shows an article page in a WebView and lets a logged-in user add it to or remove it from their
 * favourites. onCreate requests ARTICLE with the id from the intent, and the reply sets
 * collectState and the icon and loads the returned artUrl. Tapping the icon sends
 * ADD_OR_DEL_COLLECT asking for the opposite state and records the target in
 * requestedCollectState; the success reply then applies it. Back, from the top bar or the key,
 * walks the WebView history before leaving. Pages can open a goods screen through the JsBridge
 * object exposed as "android".
 */
package com.brivenor.amer.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.util.AnimUtils;
import com.brivenor.amer.common.util.CommonUtils;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 攻略详情
 */
public class PaperDetailsActivity extends BaseActivity implements View.OnClickListener,ApiClient.ApiCallback{

    private WebView webView;
    private ProgressBar progressBar;
    private String articleUrl;//攻略链接
    private ImageView collectIcon;
    /**
     * The current favourite state as a string: "1" means favourited and "0" means not.
     */
    private String collectState = "0";
    /**
     * The state asked for by the last toggle request, read back when its reply arrives.
     */
    private String requestedCollectState = "0";
    /**
     * Taken from the intent's "id" extra, or 0 if absent, and sent with both the article and the
     * favourite requests.
     */
    private int articleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_paper_details);
        initViews();
        loadArticle();
        webViewSetting();
    }

    private void initViews(){
        webView = (WebView)findViewById(R.id.webView);
        progressBar = (ProgressBar)findViewById(R.id.progressBar1);
        collectIcon = (ImageView)mHolder.getView(R.id.iv_collect);
        mHolder.getView(R.id.ll_back).setOnClickListener(this);
        collectIcon.setOnClickListener(this);
    }

    private void loadArticle(){
        // Stored in the field because the favourite toggle reuses it later.
        articleId = getIntent().getIntExtra("id",0);
        TreeMap<String,Object> treeMap = new TreeMap<>();
        treeMap.put("articleId",articleId);
        ApiClient apiClient = new ApiClient(this);
        apiClient.requestWithParams(this,ApiAction.ARTICLE, treeMap);
    }

    @JavascriptInterface
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void webViewSetting()
    {
        WebSettings settings=webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");//设置编码格式
        settings.setSupportZoom(true);//设置是否支持缩放
        settings.setJavaScriptCanOpenWindowsAutomatically(true);//设置支持js开启新窗口
        settings.setUseWideViewPort(true);//设置此属性，可任意比例缩放
        settings.setLoadWithOverviewMode(true);//和setUseWideViewPort一起使用，适合页面
        webView.requestFocus();
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        // Exposes JsBridge to page scripts under the name "android"; only its methods marked
        // @JavascriptInterface can be called from the page.
        webView.addJavascriptInterface(new JsBridge(),"android");
    }

    @Override
    public void onSuccess(int actionId, String result) {
        if(actionId == ApiAction.ADD_OR_DEL_COLLECT.code){
            CommonUtils.log("result:" + result);
            // The local state is set only after the server call succeeds, to the state that the
            // request asked for, so the icon follows the last confirmed change.
            if("1".equals(requestedCollectState)){
                collectIcon.setSelected(true);
                collectState = "1";
                CommonUtils.showToast(this,"已收藏");
            }else {
                collectIcon.setSelected(false);
                collectState = "0";
                CommonUtils.showToast(this,"取消收藏");
            }
        }else if(actionId == ApiAction.ARTICLE.code){
            CommonUtils.log("result:" + result);
            try {
                JSONObject object = new JSONObject(result);
                JSONObject innerObj = object.getJSONObject("articleDetail");
                // Any value other than "0" shows the icon as selected.
                collectState = innerObj.getString("isCollection");
                if("0".equals(collectState)){
                    collectIcon.setSelected(false);
                }else {
                    collectIcon.setSelected(true);
                }
                articleUrl = innerObj.getString("artUrl");
                // The page starts loading only here, once the server has returned its URL.
                webView.loadUrl(articleUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(int actionId, int errorCode, String msg) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_back:
                // The back action waits for the press animation to end, then goes back in web
                // history or closes the screen.
                AnimUtils.animate(v, new AnimUtils.AnimEndListener() {
                    @Override
                    public void animEnd(View view) {
                        if(webView.canGoBack()){
                            webView.goBack();
                        }else {
                            finish();
                        }
                    }
                });
                break;
            case R.id.iv_collect:
                // An empty session cookie counts as logged out, so the user is sent to login and
                // no toggle request is made.
                if(TextUtils.isEmpty(mSession.getCookie())){
                    mSession.postGotoLogin();
                    return;
                }
                TreeMap<String,Object> treeMap = new TreeMap<>();
                treeMap.put("articleId",articleId);
                // The request asks for the opposite of the current state: type 0 when favourited
                // and type 1 when not.
                if(collectState.equals("1")){
                    treeMap.put("type",0);
                    requestedCollectState = "0";
                }else {
                    treeMap.put("type",1);
                    requestedCollectState = "1";
                }
                ApiClient apiClient = new ApiClient(this);
                // The icon is not changed here; it follows the reply in onSuccess.
                apiClient.requestWithParams(this, ApiAction.ADD_OR_DEL_COLLECT,treeMap);
                break;
        }
    }

    /**
     * 监听返回键
     * */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // The back key steps through the web history first. Only when there is nothing to go
            // back to does the default handling run.
            if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The WebView is destroyed before super.onDestroy runs.
            webView.destroy();
        }
        super.onDestroy();
    }

    WebViewClient webViewClient=new WebViewClient(){
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Every link opens in this same WebView, and returning true stops the system from
            // handling the URL itself.
            webView.loadUrl(url);
            return true;
        }
        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
        }
    };

    WebChromeClient chromeClient=new WebChromeClient(){

        @Override
        public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
            return super.onJsAlert(webView, s, s1, jsResult);
        }

        @Override
        public void onReceivedTitle(WebView webView, String s) {
            super.onReceivedTitle(webView, s);
        }

        @Override
        public void onProgressChanged(WebView webView, int i) {
            // The bar is hidden at 100 percent; at any other value it is shown and updated.
            if(i==100){
                progressBar.setVisibility(View.GONE);
            }else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(i);
            }
        }
    };

    public class JsBridge{@JavascriptInterface
    public void fromH5ToSingleGoodsDetails(int id){
        Intent intent = new Intent(PaperDetailsActivity.this,GoodsDetailsActivity.class);
        intent.putExtra("id",id);
        startActivity(intent);
    }}
}
