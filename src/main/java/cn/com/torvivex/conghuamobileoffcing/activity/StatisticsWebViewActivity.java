/*
 * Base statistics screen that keeps a start and end DateBean and reloads whenever that range
 * changes. The range is set either with a date-picker dialog or with four checkboxes (this year,
 * this month, this week, last year) that behave as one radio group. Each accepted change calls
 * getStatisticsUrl, which is empty here so that subclasses can build the request for the new
 * range. AndroidAnnotations injects the views and the extra and runs initTimePeriod after views
 * are bound; initWebView sets up the WebView that shows the result.
 */
package cn.com.torvivex.conghuamobileoffcing.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.app.CMOApplication;
import cn.com.torvivex.conghuamobileoffcing.beans.DateBean;
import cn.com.torvivex.conghuamobileoffcing.commom.BaseAppComActivity;
import cn.com.torvivex.conghuamobileoffcing.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity
public class StatisticsWebViewActivity extends BaseAppComActivity {

    /**
     * Compile-time constants, so they can be case labels in MyCheckedChangeListener; they are
     * stored as each checkbox's tag.
     */
    protected final int CURR_WEEK = 1010;
    protected final int CURR_MONTH = 1011;
    protected final int CURR_YEAR = 1012;
    protected final int LAST_YEAR = 1013;
    protected DateBean mEndDate;
    protected DateBean mStartDate;
    /**
     * The checkbox currently checked, or null; used to uncheck the previous one when another is
     * chosen.
     */
    private CheckBox mSelectTimePeriod;
    /**
     * Filled by the generated activity from the intent extra "intent_tag".
     */
    @Extra("intent_tag")
    int tag;
    @ViewById(R.id.toolbar_sublayout1)
    LinearLayout mSubLayout1;
    @ViewById(R.id.toolbar_subtitle1)
    TextView mSubTitle1;
    @ViewById(R.id.toolbar_sublayout2)
    LinearLayout mSubLayout2;
    @ViewById(R.id.toolbar_subtitle2)
    TextView mSubTitle2;
    @ViewById(R.id.tv_statistics_startDate)
    TextView mSelectStartDate;
    @ViewById(R.id.tv_statistics_endDate)
    TextView mSelectEndDate;
    @ViewById(R.id.cb_statistics_timePeriod0)
    CheckBox mTimePeriod0;
    @ViewById(R.id.cb_statistics_timePeriod1)
    CheckBox mTimePeriod1;
    @ViewById(R.id.cb_statistics_timePeriod2)
    CheckBox mTimePeriod2;
    @ViewById(R.id.cb_statistics_timePeriod3)
    CheckBox mTimePeriod3;
    @ViewById(R.id.wv_web)
    WebView mWebView;
    private String mTitle;
    private String url;
    private String path;
    private String infoID;
    private String isRead;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStartDate = new DateBean();
        // The end bean starts with a larger year than a normal start date, so picking only a start
        // date passes thinkDate.
        mEndDate = new DateBean(9999, 99, 99, 99, 99);
    }

    //初始化时间段选择的监听器
    @AfterViews
    void initTimePeriod() {
        LogUtils.logi("StatisticsWebViewActivity的init");
        MyCheckedChangeListener radioCheckListener = new MyCheckedChangeListener();
        // The tags map the boxes to ranges: box 0 this year, box 1 this month, box 2 this week,
        // box 3 last year.
        mTimePeriod0.setTag(CURR_YEAR);
        mTimePeriod0.setOnCheckedChangeListener(radioCheckListener);

        mTimePeriod1.setTag(CURR_MONTH);
        mTimePeriod1.setOnCheckedChangeListener(radioCheckListener);

        mTimePeriod2.setTag(CURR_WEEK);
        mTimePeriod2.setOnCheckedChangeListener(radioCheckListener);

        mTimePeriod3.setTag(LAST_YEAR);
        mTimePeriod3.setOnCheckedChangeListener(radioCheckListener);
    }

    @Click(R.id.tv_statistics_startDate)
    void selectStartDate() {
        selectData(mSelectStartDate, mStartDate);
    }

    @Click(R.id.tv_statistics_endDate)
    void selectEndDate() {
        selectData(mSelectEndDate, mEndDate);
    }

    //选择起始日期
    protected void selectData(final TextView textView, final DateBean selectDate) {
        Calendar c = Calendar.getInstance();
        int mYear = selectDate.getYear();
        // DateBean months are 1-based and DatePicker months are 0-based: a bean month of 3 opens
        // the picker on index 2 (March).
        int mMouth = selectDate.getMouth() - 1;
        int mDay = selectDate.getDay();
        final DatePickerDialog datePickerDialog = new DatePickerDialog(
                this,null,
                mYear,
                mMouth,
                mDay);
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "设定", new DatePickerDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                DatePicker datePicker = datePickerDialog.getDatePicker();
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                String selectDateString = year + "-" + (month + 1) + "-" + day + " ";
                // The bean is updated before thinkDate runs, because thinkDate reads the shared
                // mStartDate and mEndDate fields, not the picker.
                int oldYear = selectDate.getYear();
                int oldMouth = selectDate.getMouth();
                int oldDay = selectDate.getDay();
                selectDate.setYear(year);
                selectDate.setMouth(month+1);
                selectDate.setDay(day);
                // Only when the range is valid are the label updated and the statistics reloaded;
                // otherwise the label and the bean keep their old date.
                if (thinkDate()) {
                    textView.setText(selectDateString);
                    Toast.makeText(StatisticsWebViewActivity.this, "你选择了" + year + "年" + (month + 1) + "月" + day + "日", Toast.LENGTH_SHORT).show();
                    getStatisticsUrl();
                } else {
                    selectDate.setYear(oldYear);
                    selectDate.setMouth(oldMouth);
                    selectDate.setDay(oldDay);
                }
            }
        });
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtils.logi("点击了取消");
                return;
            }
        });
        datePickerDialog.show();
    }

    //判断结束日期>=开始日期
    private boolean thinkDate() {
        boolean result = true;
        if (mEndDate != null) {
            if (mEndDate.getYear() < mStartDate.getYear()) {
                Toast.makeText(StatisticsWebViewActivity.this, "结束日期不能早于开始日期", Toast.LENGTH_SHORT).show();
                return false;
            } else if (mEndDate.getYear() == mStartDate.getYear() && mEndDate.getMouth() < mStartDate.getMouth()) {
                Toast.makeText(StatisticsWebViewActivity.this, "结束日期不能早于开始日期", Toast.LENGTH_SHORT).show();
                return false;
            } else if (mEndDate.getYear() == mStartDate.getYear() && mEndDate.getMouth() == mStartDate.getMouth() && mEndDate.getDay() < mStartDate.getDay()) {
                Toast.makeText(StatisticsWebViewActivity.this, "结束日期不能早于开始日期", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return result;
    }

    //设定不同日期的网络获取
    protected void getStatisticsUrl() {

    }

    protected void getCurrWeek() {
        SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        // The actual maximum day of week is 7 (Saturday), so the range runs Sunday through
        // Saturday of the current week. Each step also updates the label and bean.
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        mSelectStartDate.setText("" + dateFormater.format(cal.getTime()));
        setDateBean(mStartDate, cal);

        cal.set(Calendar.DAY_OF_WEEK, cal.getActualMaximum(Calendar.DAY_OF_WEEK));
        mSelectEndDate.setText(dateFormater.format(cal.getTime()));
        setDateBean(mEndDate, cal);
    }

    protected void getCurrMonth() {
        SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // The result is ignored; getTime forces the calendar to recompute its fields after set,
        // before the next read.
        cal.getTime();
        mSelectStartDate.setText("" + dateFormater.format(cal.getTime()));
        setDateBean(mStartDate, cal);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        mSelectEndDate.setText(dateFormater.format(cal.getTime()));
        setDateBean(mEndDate, cal);
    }

    protected void getCurrYear() {
        SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_YEAR, 1);
        cal.getTime();
        mSelectStartDate.setText("" + dateFormater.format(cal.getTime()));
        setDateBean(mStartDate, cal);
        // The actual maximum follows the month or leap year, for example 366 in a leap year, so
        // the end is always the last day of the year.
        cal.set(Calendar.DAY_OF_YEAR, cal.getActualMaximum(Calendar.DAY_OF_YEAR));
        mSelectEndDate.setText(dateFormater.format(cal.getTime()));
        setDateBean(mEndDate, cal);
    }

    protected void getLastYear() {
        SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        // The calendar moves to the first day of this year, then back one year, giving the first
        // day of last year. The maximum day is then taken for that year, giving its last day.
        cal.set(Calendar.DAY_OF_YEAR, 1);
        cal.add(Calendar.YEAR, -1);
        cal.getTime();
        mSelectStartDate.setText("" + dateFormater.format(cal.getTime()));
        setDateBean(mStartDate, cal);

        cal.set(Calendar.DAY_OF_YEAR, cal.getActualMaximum(Calendar.DAY_OF_YEAR));
        mSelectEndDate.setText(dateFormater.format(cal.getTime()));
        setDateBean(mEndDate, cal);
    }

    /**
     * Copies a Calendar into a bean, adding 1 to the 0-based Calendar month so the bean holds 1 to
     * 12.
     */
    private void setDateBean(DateBean bean, Calendar cal) {
        int mYear = cal.get(Calendar.YEAR);
        int mMouth = (1 + cal.get(Calendar.MONTH));
        int mDay = cal.get(Calendar.DAY_OF_MONTH);
        bean.setYear(mYear);
        bean.setMouth(mMouth);
        bean.setDay(mDay);
        LogUtils.logi("mYear =" + mYear + " mMouth =" + mMouth + " mDay =" + mDay);
        LogUtils.logi("bean =" + bean.toString());
    }

    //初始化WebView
    protected void initWebView(String url) {
        // Looked up again because this can run on a view found outside the injected field.
        mWebView = (WebView) findViewById(R.id.wv_web);
        LogUtils.logi("url =" + url);
        mWebView.loadUrl(url);
        int widthPixels = CMOApplication.getMetrics().widthPixels;

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);//支持js
        settings.setDefaultTextEncodingName("utf-8");//设置字符编码
        settings.setBuiltInZoomControls(true);  //设置显示缩放按钮
        settings.setSupportZoom(true);//支持缩放
        settings.setTextZoom(100);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);// 设置允许访问文件数据


        // setLayerType exists from API 11; software layering applies to the whole WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Before KITKAT, image loading starts switched off and MyWebViewClient.onPageFinished
        // turns it on, so the text appears before the images.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LogUtils.logi("进入选择2");
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }
        mWebView.setWebViewClient(new MyWebViewClient());
    }

    private void webViewSetting(String wholeJS) {
        LogUtils.logi("wholeJS =" + wholeJS);
    }

    //异步任务 实现解析htlm页面
    private class MyTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String wholeJS = getJS(params[0]);
            return wholeJS;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            webViewSetting(result);
        }

    }

    //从网络获取html代码
    private String getJS(String url) {
        String wholeJS = "";
        try {
            URL load_url = new URL(url);
            InputStream in = load_url.openStream();
            byte[] buff = new byte[1024];
            int numread = 0;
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

    //点击查看图片
    private void addImageClickListner() {
        // 这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，函数的功能是在图片点击的时候调用本地java接口并传递url过去
        mWebView.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{" +
                "    objs[i].onclick=function()  " +
                "    {  " +
                "        window.imagelistner.openImage(this.src);  " +
                "    }  " +
                "}" +
                "})()");
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link here and returning true keeps navigation inside this WebView
            // instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Restores image loading deferred by initWebView on older platforms; on KITKAT and
            // later it is already on.
            if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
                mWebView.getSettings().setLoadsImagesAutomatically(true);
            }
        }
    }

    // js通信接口
    public class JavascriptInterface {

        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        /**
         * The annotation is needed for the method to be callable from page script on API 17 and
         * later.
         */
        @android.webkit.JavascriptInterface
        public void openImage(String img) {
            System.out.println(img);
            Intent intent = new Intent();
            // The clicked image's src is passed under the key "ImgPath"; the intent names no
            // target component.
            intent.putExtra("ImgPath", img);
            context.startActivity(intent);
            System.out.println(img);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled, not held-key repeats. It reports RESULT_OK to the
        // caller before finishing.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
            LogUtils.logi("进来返回事件");
            setResult(RESULT_OK);
            finish();
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    private class MyCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

            if (isChecked) {
                //释放之前选中的对象
                if (mSelectTimePeriod != null) {
                    // Unchecking the old box calls this listener again with isChecked false, which
                    // sets the field to null. The assignment below runs after that call, so the
                    // new box ends up stored.
                    mSelectTimePeriod.setChecked(false);
                }
                mSelectTimePeriod = (CheckBox) compoundButton;
                // Reads back the constant set in initTimePeriod; a checkbox without a tag would
                // fail to unbox here.
                int tag = (Integer) compoundButton.getTag();
                switch (tag) {
                    case CURR_WEEK:
                        getCurrWeek();
                        getStatisticsUrl();
                        break;
                    case CURR_MONTH:
                        getCurrMonth();
                        getStatisticsUrl();
                        break;
                    case CURR_YEAR:
                        getCurrYear();
                        getStatisticsUrl();
                        break;
                    case LAST_YEAR:
                        getLastYear();
                        getStatisticsUrl();
                        break;
                }
            } else {
                // Unchecking the current box leaves no period selected and the dates stay as they
                // were.
                mSelectTimePeriod = null;
            }
        }
    }
}
