/*
 * Opens a page chosen by the integer intent_tag extra. Each recognised tag sets the toolbar title,
 * and the statistics tags also set a subtitle button; the tag then decides a server request path
 * built from intent extras and the user ID. The JSON reply carries a page URL, which initViews
 * loads into a WebView set up for JavaScript, zoom and caching. A custom WebViewClient keeps link
 * clicks inside the same view and turns image loading back on when a page finishes. Pressing back
 * closes the activity with RESULT_OK instead of moving through web history.
 */
package cn.com.torvivex.conghuamobileoffcing.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.api.Cmoapi;
import cn.com.torvivex.conghuamobileoffcing.app.CMOApplication;
import cn.com.torvivex.conghuamobileoffcing.app.MyConfig;
import cn.com.torvivex.conghuamobileoffcing.commom.Constants;
import cn.com.torvivex.conghuamobileoffcing.utils.LogUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.Call;

/**
 * File:WebViewActivity
 */
public class WebViewActivity extends BaseAppCompatActivity {

    private WebView mWebView;
    private String infoID;
    private String url;
    private String mTitle;
    private String isRead;
    private String path;
    /**
     * Set per tag in getPathFormNet and read in initViews; true turns on wide viewport and
     * overview mode so statistics pages fit the screen width.
     */
    private boolean isStatistics = false; // 是否是统计

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化intent
        int tag = getIntent().getIntExtra("intent_tag", -1);
        // The tag defaults to -1 when the extra is missing, which matches none of the branches in
        // getPathFormNet.
        getPathFormNet(tag);
    }

    @Override
    protected int getLayoutId() {
        // Layout resource returned for the parent class's getLayoutId hook.
        return R.layout.activity_web_view;
    }

    /**
     * Maps the tag to a title and a request path, then starts an asynchronous GET; the page is
     * loaded later from the callback. Tags 1001, 1002 and 1005 are statistics views with a
     * subtitle button. Tag 1003 shows vote results for the intent_id extra, and 1004 shows one
     * information item.
     */
    public String getPathFormNet(int tag) {
        if (tag == Constants.APPEAL_STATISTICS) {
            // 我要说话-统计
            isStatistics = true;
            getToolbarTitle().setText("我要说话");
            setToolbarSubTitle("答复");
            String intentDepartmentId = getIntent().getStringExtra("department_ID");
            // Defaults to true. When it is true the subtitle button only closes this screen;
            // otherwise the button opens GetAppealActivity and then closes.
            final boolean isFinish = getIntent().getBooleanExtra(MyConfig
                    .IS_STATISTICS_FINISH, true);
            getSubLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isFinish) {
                        finish();
                    } else {
                        Intent intent = new Intent(WebViewActivity.this, GetAppealActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            });
            // The type and both date parameters are sent empty; only userID and searchDeptID carry
            // values.
            String mParmas = String.format("?userID=%s&typeID=%s&beginDate=%s&endDate=%s&searchDeptID=%s",
                    MyConfig.userID,
                    "", "", "",
                    intentDepartmentId);
            path = Cmoapi.HOST_PORT.concat("/Api/OrgAppUser/ApealInfoStatistics").concat(mParmas);
        } else if (tag == Constants.DOWORK_STATISTICS) {
            //我要办事—统计
            isStatistics = true;
            getToolbarTitle().setText("我要办事");
            setToolbarSubTitle("答复");
            String intentDepartmentId = getIntent().getStringExtra("department_ID");
            final boolean isFinish = getIntent().getBooleanExtra(
                    MyConfig.IS_STATISTICS_FINISH, true);
            LogUtils.logi("是否结束" + isFinish);
            getSubLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isFinish) {
                        finish();
                    } else {
                        Intent intent = new Intent(WebViewActivity.this, GetDoWorkActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            });
            // This endpoint takes just the user ID and the department ID.
            String mParmas = String.format("?userID=%s&searchDeptID=%s",
                    MyConfig.userID,
                    intentDepartmentId);
            path = Cmoapi.HOST_PORT.concat("/Api/OrgAppUser/WorkInfoStatistics").concat(mParmas);

        } else if (tag == Constants.VOTE_STATISTICS) {
            //投票结果
            isStatistics = true;
            // No subtitle or click handler is set for vote results.
            getToolbarTitle().setText("投票结果");
            String voteID = getIntent().getStringExtra("intent_id");
            String mParmas = String.format(Cmoapi.VOTE_DETAIL_PARAMS,
                    voteID);
            path = Cmoapi.HOST_PORT.concat(Cmoapi.VOTE_DETAIL).concat(mParmas);

        } else if (tag == Constants.INFO_PUBLIC_DETAIL) {
            // 我要知道详情
            isStatistics = false;
            getToolbarTitle().setText("我要知道");
            // This local infoID shadows the field of the same name.
            String infoID = getIntent().getStringExtra("intent_id");
            String mParmas = String.format(Cmoapi.INFO_PUBLIC_DETAIL_PARAMS,
                    infoID, "", "1");
            path = Cmoapi.HOST_PORT.concat(Cmoapi.INFO_PUBLIC_DETAIL).concat(mParmas);
        } else if (tag == Constants.INFO_PUBLIC_STATISTICS) {
            //我要知道-统计
            isStatistics = true;
            getToolbarTitle().setText("我要知道");
            setToolbarSubTitle("列表");
            final String intentDepartmentId = getIntent().getStringExtra("department_ID");
            final boolean isFinish = getIntent().getBooleanExtra(
                    MyConfig.IS_STATISTICS_FINISH, true);
            getSubLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isFinish) {
                        finish();
                    } else {
                        Intent intent = new Intent(WebViewActivity.this, WantToKnowActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            });
            String mParmas = String.format(
                    Cmoapi.INFO_PUBLIC_STATISTICS_PARAMS,
                    MyConfig.userID,
                    intentDepartmentId);
            path = Cmoapi.HOST_PORT.concat(Cmoapi.INFO_PUBLIC_STATISTICS).concat(mParmas);
        }
        LogUtils.logi("path = " + path);
        //利用okhttp3网络请求框架获取返回网页的加载链接
        OkHttpUtils.get().url(path).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                LogUtils.logi("onError" + e.toString());
            }
            //参数URL:为完整的超链接，可利用webview显示数据
            @Override
            public void onResponse(String s, int i) {
                // When IsSuccess is false or the request fails, only a log line is written and
                // initViews never runs, so nothing is loaded into the WebView.
                JSONObject object = JSON.parseObject(s);
                Boolean isSuccess = object.getBoolean("IsSuccess");
                if (isSuccess) {
                    //获取返回的超链接
                    String url = object.getString("URL");
                    //初始化WebView根据加载完整连接
                    initViews(url);
                }

            }
        });
        // Always returns null; the result arrives through the callback, not the return value.
        return null;
    }


    /**
     * # 初始化界面webview
     */
    private void initViews(String url) {
        mWebView = (WebView) findViewById(R.id.wv_web);
        LogUtils.logi("url =" + url);
        //利用Webview控件加载网页链接
        mWebView.loadUrl(url);
        int screenWidth = CMOApplication.getMetrics().widthPixels;
        WebSettings mWebSettings = mWebView.getSettings();
        //设置WebView属性，能够执行Javascript脚本
        mWebSettings.setJavaScriptEnabled(true);
        // 设置默认编码
        mWebSettings.setDefaultTextEncodingName("utf-8");
        // 设置出现缩放工具
        mWebSettings.setBuiltInZoomControls(true);

        // 设置可以支持缩放
        mWebSettings.setSupportZoom(true);
        // Text zoom is a percentage, so 100 keeps the page's own text size whatever the system
        // font scale.
        mWebSettings.setTextZoom(100);
        if (isStatistics) {
            mWebSettings.setUseWideViewPort(true);
            mWebSettings.setLoadWithOverviewMode(true);
        }
        // 设置缓存模式
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setAllowFileAccess(true); // 开启对File系统的访问权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            LogUtils.logi("进入选择1");
            // A software layer draws the WebView without hardware acceleration; the version guard
            // skips the call on APIs older than 11.
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //4.4及之后的版本解决方法
            LogUtils.logi("进入选择2");
            mWebSettings.setLoadsImagesAutomatically(true);
        } else {
            //4.4以下的版本先不自动加载图片，页面加载完成后再开启
            LogUtils.logi("进入选择3");
            // Below API 19, images are held back while the page loads;
            // MyWebViewClient.onPageFinished switches them on once the page is done.
            mWebSettings.setLoadsImagesAutomatically(false);
        }
        mWebView.setWebViewClient(new MyWebViewClient());
    }

    /**
     * Only logs the downloaded script text; it is reached from MyTask.onPostExecute.
     */
    private void webViewSetting(String wholeJS) {
        LogUtils.logi("wholeJS =" + wholeJS);
    }


    /**
     * Runs getJS on its first argument off the main thread, then passes the text to webViewSetting
     * on the main thread.
     */
    private class MyTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            //下载网页JS内容
            String wholeJS = getJS(params[0]);
            return wholeJS;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            webViewSetting(result);
        }
    }

    /**
     * Reads the whole response at the URL into memory in 1024-byte chunks and decodes it with the
     * platform default charset. read returns -1 at the end of the stream, which stops the loop. On
     * a malformed URL or an I/O error the stack trace is printed and an empty string is returned.
     */
    private String getJS(String url) {
        String wholeJS = "";
        try {
            URL load_url = new URL(url);
            InputStream in = load_url.openStream();
            byte[] buff = new byte[1024];
            int numread;
            //创建数组输出流
            ByteArrayOutputStream fromFile = new ByteArrayOutputStream();
            while ((numread = in.read(buff)) > 0) {
                fromFile.write(buff, 0, numread);

            }
            wholeJS = fromFile.toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return wholeJS;
    }

    private class MyWebViewClient extends WebViewClient {
        /**
         * Loading the URL in the same view and returning true keeps link navigation inside this
         * WebView instead of handing it to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Pairs with the branch for APIs below 19 in initViews: images were off while the page
            // loaded and are switched on here. On newer APIs the flag is already true, so nothing
            // happens.
            if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
                LogUtils.logi("onPageFinished");
                mWebView.getSettings().setLoadsImagesAutomatically(true);

            }

        }
    }

    /**
     * Injects a script that gives every img element an onclick handler. The handler calls
     * openImage with the image src on a JavaScript object named imagelistner.
     */
    private void addImageClickListner() {

        // 这段js函数的功能就是，遍历所有的img节点，并添加onclick函数，在点击的时候调用本地接口传递url过去
        mWebView.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{    objs[i].onclick=function()      {          window.imagelistner.openImage(this.src);  " +
                "    }  }" +
                "})()");
    }

    public class JavascriptInterface {

        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        /**
         * This annotation is required for JavaScript to call the method on API 17 and later.
         */
        @android.webkit.JavascriptInterface
        public void openImage(String img) {
            System.out.println(img);
            Intent intent = new Intent();
            // Passes the image address under the ImgPath extra and starts the intent from the
            // stored context.
            intent.putExtra("ImgPath", img);
            context.startActivity(intent);
            System.out.println(img);

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, with repeat count 0, is handled: it sets RESULT_OK and closes
        // the screen, so back never moves through the WebView's page history. Repeated key events
        // fall through to the parent.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            LogUtils.logi("进来返回事件");
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
