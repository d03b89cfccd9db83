/*
 * Shows a page in a ProgressWebView. The toolbar title and the URL come from the launching
 * intent's extras, JavaScript is turned on, and links open inside the same view.
 */
package cn.com.torvivex.conghuamobileoffcing.activity;

import android.os.Bundle;
import android.webkit.WebViewClient;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.commom.Constants;
import cn.com.torvivex.conghuamobileoffcing.utils.LogUtils;
import cn.com.torvivex.conghuamobileoffcing.view.ProgressWebView;

/**
 * 显示网页:toolbar标题取intent_title,网页地址取intent_url
 */
public class WebViewActivity2 extends BaseAppCompatActivity {

    private ProgressWebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStringExtra returns null for a missing extra, so both values may be null.
        String title = getIntent().getStringExtra(Constants.INTENT_TITLE);
        String url = getIntent().getStringExtra(Constants.INTENT_URL);
        LogUtils.logi("url =" + url);
        getToolbarTitle().setText(title);

        // The view can be found here because super.onCreate has already set the activity_web_view2
        // layout returned by getLayoutId.
        mWebView = (ProgressWebView) findViewById(R.id.pwv_webView2_content);
        mWebView.getSettings().setJavaScriptEnabled(true);
        //在当前界面内打开链接
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(url);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view2;
    }
}
