/*
 * Shows lawyer-online statistics for a department as a web page whose URL is fetched from the
 * server and handed to the inherited initWebView. The department comes from intent extras or falls
 * back to the user's own, and two tabs choose the statistic type sent as mSelectTypeID. Every
 * change (tab switch, department picked through SelectDeptEvent, or the first setup) calls
 * getStatisticsUrl, which rebuilds the query from the current type, department and the inherited
 * start/end date fields. The list button hands the same department to LawyerOnlineActivity_ and
 * closes this screen.
 */
package cn.com.torvivex.conghuamobileoffcing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.TextView;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.api.Cmoapi;
import cn.com.torvivex.conghuamobileoffcing.app.MyConfig;
import cn.com.torvivex.conghuamobileoffcing.eventbus.SelectDeptEvent;
import cn.com.torvivex.conghuamobileoffcing.utils.LogUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Calendar;

import okhttp3.Call;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * <p>Title: 法律服务-律师统计页面</p>
 * <p>Description: LegalStatisticsActivity</p>
 */
@EActivity(R.layout.activity_legal_statistics)
public class LegalStatisticsActivity extends StatisticsWebViewActivity {

    @ViewById(R.id.toolbar_subtitle2)
    TextView mDepartName;

    @ViewById(R.id.tl_legal_tabs)
    TabLayout mTabs;

    /**
     * Optional extras; when empty, init replaces them with the logged-in user's department ID and
     * name.
     */
    @Extra("department_ID")
    String mDeptID;
    @Extra("department_name")
    String mDeptName;

    @Extra("intent_tag")
    String mIntentTag;

    private final int CURR_WEEK = 1010;
    private final int CURR_MONTH = 1011;
    private final int CURR_YEAR = 1012;

    /**
     * Statistic type sent as the type query parameter; the selected tab switches it between "0"
     * and "1".
     */
    private String mSelectTypeID = "0";        // 0:表示咨询情况   1:表示工作情况

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @AfterViews
    void init() {
        // The date fields, time-period control and initWebView used below come from
        // StatisticsWebViewActivity.
        initToolbar((Toolbar) findViewById(R.id.toolbar));
        setToolBarTitle("律师在线");

        if (TextUtils.isEmpty(mDeptID)) {
            mDeptID = MyConfig.userDeptID;
        }

        if (TextUtils.isEmpty(mDeptName)) {
            mDeptName = MyConfig.userDeptName;
        }

        mDepartName.setText(mDeptName);

        mTabs.addTab(mTabs.newTab().setText("咨询情况"));
        mTabs.addTab(mTabs.newTab().setText("工作情况"));
        mTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                CharSequence charSequence = tab.getText();
                // Tabs are told apart by their text, so these strings must match the ones passed
                // to addTab above.
                if ("咨询情况".equals(charSequence)) {
                    mSelectTypeID = "0";
                    getStatisticsUrl();
                } else if ("工作情况".equals(charSequence)) {
                    mSelectTypeID = "1";
                    getStatisticsUrl();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Calendar.MONTH is zero-based, hence the +1; both dates are set to today as
        // year-month-day without zero padding, so the first query covers a single day.
        Calendar localCalendar = Calendar.getInstance();
        int mYear = localCalendar.get(Calendar.YEAR);
        int mMouth = localCalendar.get(Calendar.MONTH) + 1;
        int mDay = localCalendar.get(Calendar.DAY_OF_MONTH);
        mSelectStartDate.setText(mYear + "-" + mMouth + "-" + mDay);
        mSelectEndDate.setText(mYear + "-" + mMouth + "-" + mDay);
        mDepartName.setText(mDeptName);

        // Requests the URL for the default tab and today's range before the first time period is
        // checked.
        getStatisticsUrl();
        mTimePeriod1.setChecked(true);
    }

    @Override
    protected void getStatisticsUrl() {
        String path = Cmoapi.HOST_PORT.concat("/Api/OrgAppUser/LawyerOnlineStatistics");
        // The dates go into the query exactly as the text fields show them, so the server receives
        // the unpadded year-month-day form.
        String mParmas = String.format("?type=%s&deptID=%s&beginDate=%s&endDate=%s",mSelectTypeID,mDeptID,mSelectStartDate.getText(),mSelectEndDate.getText());
        path = path.concat(mParmas);
        LogUtils.logi("path = " + path);
        OkHttpUtils
                .get()
                .url(path)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.logi("onError" + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        JSONObject jsonObject = JSON.parseObject(response);
                        Boolean isSuccess = jsonObject.getBoolean("IsSuccess");
                        // Only a successful response loads its URL into the web view; failures
                        // leave the current page as it is and are only logged on network errors.
                        if (isSuccess) {
                            String url = jsonObject.getString("URL");
                            initWebView(url);
                        }
                    }
                });
    }

    @Click(R.id.tv_toolbar_seldept)
    void selectDept() {
        // The picker gets the current department ID; the choice comes back through onSelectDept as
        // a SelectDeptEvent, not as an activity result.
        Intent intent = new Intent(this, SelectDepartTreeActivity.class);
        intent.putExtra("intent_id", mDeptID);
        startActivity(intent);
    }

    @Click(R.id.tv_toolbar_statisticslist)
    void toList() {
        Intent intent = new Intent(this, LawyerOnlineActivity_.class);
        intent.putExtra("department_ID", mDeptID);
        // Passes the displayed name, which onSelectDept keeps up to date, and finishes so the list
        // replaces this screen.
        intent.putExtra("department_name", mDepartName.getText());
        startActivity(intent);
        finish();
    }

    @Subscribe
    public void onSelectDept(SelectDeptEvent selectDeptEvent) {
        // Updates the department and its label, then reloads the statistics for the current tab
        // and dates.
        mDeptID = selectDeptEvent.getDeptID();
        mDepartName.setText(selectDeptEvent.getDeptName());
        getStatisticsUrl();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
