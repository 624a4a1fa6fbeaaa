/*
 * Hosts a WebView that loads the URL passed in the "loadurl" intent extra, after copying the
 * session cookie into the WebView's cookie store. Page navigation goes through a client that
 * intercepts payment URLs, tel: links and qq: links. Page JavaScript reaches native code through
 * the HtmlToNative bridge registered as "android", and most bridge calls post messages to the
 * handler so their work runs on the main thread. File inputs launch an image picker, and
 * onActivityResult hands the picked URI back to the stored ValueCallback. The top bar shows the
 * page title, and its back button, like the back key, steps back in WebView history before closing
 * the activity.
 */
package com.brivenor.amer.ui.confusion;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.j.a_2;
import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiConfig;
import com.brivenor.amer.common.util.AnimUtils;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.ui.activity.GoodsDetailsActivity;
import com.brivenor.amer.ui.activity.MyIdentifyActivity;
import com.brivenor.amer.ui.activity.PaySuccessActivity;
import com.brivenor.amer.ui.activity.PaySuccessActivity2;

@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
public class RecommendedActivity extends BaseActivity implements View.OnClickListener {

    private WebView webview;
    // Request codes for startActivityForResult; onActivityResult uses them to tell which of the
    // two stored callbacks to answer.
    public static final int FILECHOOSER_RESULTCODE = 1;
    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;
    // Pending file-input callbacks, one per chooser API; each is set when a picker is launched and
    // cleared after its result is delivered, so a null value means no chooser is waiting.
    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    private TextView topBarName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_webview);

        // The top bar is set up before the WebView, so topBarName is assigned before any title
        // callback can write to it.
        initTopBar();

        webview = (WebView) findViewById(R.id.webview);
        webViewSetting();

        // 下载事件监听
        webview.setDownloadListener(new MyDownLoad());
    }

    @JavascriptInterface
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void webViewSetting() {
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);// 启用支持javascript

        settings.setDefaultTextEncodingName("utf-8");// HTML文件的编码
        settings.setSupportZoom(true);// 支持缩放

        settings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过JS打开新窗口
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheEnabled(true);// 启用H5应用缓存
        settings.setDomStorageEnabled(true);// 开启本地DOM存储

        // Serves cached resources even when stale and goes to the network only when no cached copy
        // exists.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webview.requestFocus();
        webview.setWebViewClient(webViewClient);
        webview.setWebChromeClient(webChromeClient);

        // js暴露给html的接口方法
        webview.addJavascriptInterface(new HtmlToNative(), "android");

        // Without a "loadurl" extra nothing is loaded. The cookie is written first so the first
        // request already carries the session.
        if (getIntent().hasExtra("loadurl")) {
            String url = getIntent().getStringExtra("loadurl");
            setWebViewCookie(url);
            CommonUtils.log("loadUrl:" + url);
            webview.loadUrl(url);// 加载url
        }
    }

    // 同步一下cookie
    private void setWebViewCookie(String url) {
        // URLs ending in "loginFTL" get no session cookie. The cookie is set on the base API URL;
        // API 21 and above persist it with flush, older releases with CookieSyncManager.sync.
        if (!url.endsWith("loginFTL")) {
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(ApiConfig.url(this, ""),
                    "cookie=" + mSession.getCookie());
            if (Build.VERSION.SDK_INT < 21) {
                CookieSyncManager.getInstance().sync();
            } else {
                CookieManager.getInstance().flush();
			}
        }
    }

    // Reads back the cookie string stored for the same base API URL that setWebViewCookie writes
    // to; CookieManager returns null when none is stored.
    private String getWebViewCookie() {
        CookieManager cookieManager = CookieManager.getInstance();
        return cookieManager.getCookie(ApiConfig.url(this, ""));

    }

    private void initTopBar() {
        topBarName = (TextView) findViewById(R.id.topbar_name);
        RelativeLayout topBar = (RelativeLayout) topBarName.getParent();
        // With no "title" extra the whole bar, the label's parent layout, is hidden; when it is
        // shown, its text comes from the page title, not from the extra.
        if (!getIntent().hasExtra("title"))
            topBar.setVisibility(View.GONE);
        findViewById(R.id.topbar_back).setOnClickListener(this);
    }

    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            CommonUtils.log("zlpUrl:" + url);
            final PayTask task = new PayTask(RecommendedActivity.this);
            // Non-empty order info marks a payment URL; the h5Pay call blocks, so it runs on a new
            // thread.
            final String orderInfo = task.fetchOrderInfoFromH5PayUrl(url);
            if (!TextUtils.isEmpty(orderInfo)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final a_2 result = task.h5Pay(orderInfo, true);
                        final String a = result.b();
                        if (!TextUtils.isEmpty(result.a())) {
                            if (a.equals("9000")) {
                                CommonUtils.log("wojiaoYH" + result.a());
                                if (result.a().startsWith("gap://repaymentCompleted")) {  //订单已完成
                                    startActivity(new Intent(RecommendedActivity.this, PaySuccessActivity.class));
                                    finish();
                                } else if (result.a().startsWith("gap://firstPay")) {
                                    startActivity(new Intent(RecommendedActivity.this, PaySuccessActivity2.class));
                                    finish();
                                } else {  //结算成功
                                    startActivity(new Intent(RecommendedActivity.this, PaySuccessActivity2.class));
                                    finish();
                                }
                            }
                        }
                        // Codes 6001, 5000, 6002 and 4000 each show their own toast and close the
                        // activity; any other code leaves the page as it is.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (a.equals("6001")) {
                                    Toast.makeText(appContext, "取消支付", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else if (a.equals("5000")) {
                                    Toast.makeText(appContext, "重复请求订单", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else if (a.equals("6002")) {
                                    Toast.makeText(appContext, "网络连接出错", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else if (a.equals("4000")) {
                                    Toast.makeText(appContext, "支付失败", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            }
                        });
                    }
                }).start();
            } else {
                if (url.startsWith("tel:")) {
                    CommonUtils.callPhone(appContext, url);
                } else if (url.startsWith("qq:")) {
                    // replace removes every "qq:" in the string, so "qq:12345" gives uin=12345 in
                    // the chat URI. If no app handles that URI, startActivity throws and a toast
                    // is shown instead.
                    String qqNumber = url.replace("qq:", "");
                    String qqUrl = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqNumber;
                    try {
                        RecommendedActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(qqUrl)));
                    } catch (Exception e) {
                        CommonUtils.showToast(appContext, "请先安装手机QQ");
                    }
                } else {
                    view.loadUrl(url);
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The top bar text is set both here and in onReceivedTitle, so the last title received
            // wins.
            topBarName.setText(view.getTitle());
        }

    };

    WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            topBarName.setText(title);
        }

        // These overloads are not in the public WebChromeClient API, hence no @Override; all three
        // ignore acceptType and capture and open the same image picker.
        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType) {
            openFileChooserImpl(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooserImpl(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType, String capture) {
            openFileChooserImpl(uploadMsg);
        }

        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true means this client owns filePathCallback and must call it, which
            // onActivityResult does.
            openFileChooserImplForAndroid5(filePathCallback);
            return true;
        }

    };

    // Any callback already pending is replaced by the new one. The picker is limited to images
    // that can be opened as streams.
    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "File Chooser"),
                FILECHOOSER_RESULTCODE);
    }

    private void openFileChooserImplForAndroid5(
            ValueCallback<Uri[]> uploadMsg) {
        mUploadMessageForAndroid5 = uploadMsg;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");
        // The picker is wrapped in an explicit ACTION_CHOOSER intent carrying the title, matching
        // Intent.createChooser in the older path.
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        startActivityForResult(chooserIntent,
                FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent intent) {
        // The result is handled 800 ms later through the handler. A cancelled pick or a missing
        // intent gives null to the single-URI callback and an empty array to the array callback.
        // Each callback is cleared afterwards so it is answered once; when none is waiting, a
        // toast asks the user to retry.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (requestCode == FILECHOOSER_RESULTCODE) {
                    if (mUploadMessage == null) {
                        CommonUtils.showToast(appContext, "未选中图片，请重试");
                        return;
                    }
                    Uri result = intent == null || resultCode != RESULT_OK ? null
                            : intent.getData();
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;

                } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
                    if (mUploadMessageForAndroid5 == null) {
                        CommonUtils.showToast(appContext, "未选中图片，请重试");
                        return;
                    }
                    Uri result = intent == null || resultCode != RESULT_OK ? null
                            : intent.getData();
                    if (result != null) {
                        Uri[] results = new Uri[]{result};
                        mUploadMessageForAndroid5.onReceiveValue(results);
                    } else {
                        mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
                    }
                    mUploadMessageForAndroid5 = null;
                }

            }
        }, 800);

    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.topbar_back:
                // The back action waits for the button animation to end, then steps back in page
                // history, or closes the activity when there is no history.
                AnimUtils.animate(v, new AnimUtils.AnimEndListener() {
                    @Override
                    public void animEnd(View v) {
                        if (webview.canGoBack())
                            webview.goBack();
                        else
                            finish();
                    }
                });
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // The back key walks WebView history first; only at the first page does it fall
            // through to the default handling.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
                webview.goBack();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webview != null)
            webview.destroy();
        super.onDestroy();
    }


    public class HtmlToNative {
        @JavascriptInterface
        public void gotoLogin() {
            mSession.postGotoLogin();
        }

        @JavascriptInterface
        public void hasLogin(String userId, String token) {
            mSession.setCookie(token);
            mSession.setUserId(userId);
            app.setToken(token);

            finish();
        }

        /**
         * 进行人脸识别
         */
        @JavascriptInterface
        public void faceRecognition(String url) {
            Message msg = new Message();
            msg.what = 4;
            msg.obj = url;
            handler.sendMessage(msg);
        }

        @JavascriptInterface
        public void gotoFail(int isFail) {
            Message msg = new Message();
            msg.what = 6;
            msg.arg1 = isFail;
            CommonUtils.log("isFail:" + isFail);
            handler.sendMessage(msg);

        }


        /**
         * 从h5到商品详情
         *
         * @param id 货物的id
         */
        @JavascriptInterface
        public void fromH5ToGoodsDetails(String id, int detailNu) {
            // id must be a decimal integer string, because case 5 of the handler parses it with
            // Integer.parseInt, which throws NumberFormatException otherwise.
            Message msg = new Message();
            msg.what = 5;
            msg.obj = id;
            msg.arg1 = detailNu;
            handler.sendMessage(msg);

        }

        /**
         * 从h5到商品详情
         *
         * @param id 货物的id
         */
        @JavascriptInterface
        public void fromH5ToSingleGoodsDetails(int id) {
            // Unlike fromH5ToGoodsDetails, the int id is used as is and the activity is started
            // directly from the bridge thread, without the handler; both use the "id" extra key.
            Intent intent = new Intent(RecommendedActivity.this, GoodsDetailsActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);

        }

        @JavascriptInterface
        public void getDeviceId() {
            // The reply goes back to the page through case 3 of the handler; for example, device
            // id "abc" becomes the call showInf('abc,android').
            String deviceId = CommonUtils.getDeviceId(appContext);
            CommonUtils.log("id:" + deviceId);
            Message msg = new Message();
            msg.what = 3;
            msg.obj = deviceId + ",android";
            handler.sendMessage(msg);
        }

        @JavascriptInterface
        public void openUrl(String url) {
            // openWebPage gets an empty title, and this page closes after handing the URL on.
            app.openWebPage(RecommendedActivity.this, url, "");
            finish();
        }

        /**
         * 跳转到商城
         */
        @JavascriptInterface
        public void goToMall() {
            mSession.postGoToMall();
            finish();
        }

    }

    class MyDownLoad implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            // Only URLs whose text ends in ".apk" are handed to a viewer; "x.apk?v=1" does not
            // match and, like every other download, is ignored.
            if (url.endsWith(".apk")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }

        }

    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread, where WebView and activity calls belong; codes 3, 5 and 6
            // are handled and other codes fall through without action.
            switch (msg.what) {
                case 3:// 获取设备id
                    // Calls the page's showInf function with the text built by getDeviceId.
                    webview.loadUrl("javascript:showInf('" + msg.obj + "')");
                    break;
                case 5: //商品详情
                    Intent goods = new Intent(RecommendedActivity.this, GoodsDetailsActivity.class);
                    goods.putExtra("id", Integer.parseInt((String) msg.obj));
                    startActivity(goods);
                    break;
                case 6: //人脸识别失败
                    // arg1 carries gotoFail's isFail value into the "isfail" extra; this page
                    // closes after the identity screen starts.
                    Intent i = new Intent(getApplicationContext(), MyIdentifyActivity.class);
                    i.putExtra("isfail", msg.arg1);
                    startActivity(i);
                    finish();
                    break;

            }
        }
    };

}
