/*
 * Shows a web page in a WebView with an optional title bar text, taking the url and title from
 * intent extras set by startActiivty. Links with a hit-test result open in the same view, and Back
 * steps through web history before closing the page. Any exception during setup closes the
 * activity.
 */
package amodule.activity;

import acore.override.activity.BaseActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.baotangshipu.R;

public class WebActivity extends BaseActivity {
    /**
     * Extra keys shared by startActiivty, which writes them, and parseIntent, which reads them.
     */
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_URL = "url";
    private WebView webView;
    private String title;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception thrown while building the page finishes the activity instead of leaving it
        // half set up.
        try {
            initActivity("", 2, 0, R.layout.a_title_bar, R.layout.a_web);
            // Must run before setupWebView, which reads the title it stores.
            parseIntent();
            setupWebView();
            // The retry listener reloads the same url after a failed load.
            loadManager.setLoading(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //加载失败后重新加载
                    webView.loadUrl(url);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    private void setupWebView() {
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.title)).setText(title);
        }
        webView = (WebView) findViewById(R.id.commonWebView);
        WebSettings setting = webView.getSettings();
        // Disables caching and zoom, enables JavaScript and DOM storage, and pins text zoom at 100
        // so the system font scale does not resize page text.
        setting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);//MEDIUM默认缩放
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);//设置缓存模式
        setting.setAppCacheEnabled(false); //关闭缓存
        setting.setDomStorageEnabled(true); //开启本地DOM存储
        setting.setAllowFileAccess(true); //设置可以访问文件
        setting.setSupportZoom(false); //不支持缩放
        setting.setBuiltInZoomControls(false);
        setting.setJavaScriptEnabled(true);
        setting.setSavePassword(false);
        setting.setDefaultTextEncodingName("utf-8");//设置编码
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        setting.setTextZoom(100);
        // Mixed-content mode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the loading indicator once each page finishes.
                loadManager.hideProgressBar();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // When the view reports a hit-test result, the link is loaded in this WebView and
                // the navigation is consumed.
                if (view.getHitTestResult() != null) {
                    view.loadUrl(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    private void parseIntent() {
        Intent intent = getIntent();
        title = intent.getStringExtra(EXTRA_TITLE);
        url = intent.getStringExtra(EXTRA_URL);
        // A missing or empty url closes the page.
        if (TextUtils.isEmpty(url)) finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's own history and only leaves the activity when there is
        // nothing to go back to.
        if (webView != null && webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    /**
     * Starts this page with both extras set. A null title is allowed, and the title bar is then
     * left unset.
     */
    public static void startActiivty(Context mContext, String title, String url) {
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        mContext.startActivity(intent);
    }
}
