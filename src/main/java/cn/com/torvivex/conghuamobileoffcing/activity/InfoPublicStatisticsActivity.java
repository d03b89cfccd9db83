/*
 * Shows an information-publishing statistics report for a department and date range inside the web
 * view provided by StatisticsWebViewActivity. getStatisticsUrl asks the server for a report URL
 * built from the user ID, the two date labels and mDeptID, and hands a successful URL to
 * initWebView. init fills both dates with today and checks the first time-period option. A
 * SelectDeptEvent changes the department and refetches, and the right toolbar button switches to
 * the list screen.
 */
package cn.com.torvivex.conghuamobileoffcing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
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

@EActivity(R.layout.activity_statistics_web)
public class InfoPublicStatisticsActivity extends StatisticsWebViewActivity {

    @Extra("department_ID")
    String mDeptID;

    @Extra("department_name")
    String mDeptName;

    @ViewById(R.id.toolbar_subtitle2)
    TextView mDepartName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers so onSelectDept receives department choices; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @AfterViews
    void init() {
        initToolbar((Toolbar) findViewById(R.id.toolbar));
        setToolBarTitle("我要知道");

        // Users above department level 1 cannot pick a department and never see a name; other
        // users see the passed-in name.
        if (MyConfig.userDeptLevel > 1) {
            mSubLayout2.setVisibility(View.GONE);
        } else {
            mDepartName.setText(mDeptName);
        }

        Calendar localCalendar = Calendar.getInstance();

        int mYear = localCalendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so March gives 2 and becomes 3; month and day are not
        // zero-padded.
        int mMouth = localCalendar.get(Calendar.MONTH) + 1;
        int mDay = localCalendar.get(Calendar.DAY_OF_MONTH);

        mSelectStartDate.setText(mYear + "-" + mMouth + "-" + mDay);
        mSelectEndDate.setText(mYear + "-" + mMouth + "-" + mDay);
        mTimePeriod1.setChecked(true);
    }

    @Override
    protected void getStatisticsUrl() {
        // The dates are sent as the text currently shown in the two date labels.
        String mParmas = String.format(Cmoapi.INFO_PUBLIC_STATISTICS_PARAMS, MyConfig.userID, mSelectStartDate.getText(), mSelectEndDate.getText(), mDeptID);

        String path = Cmoapi.HOST_PORT.concat(Cmoapi.INFO_PUBLIC_STATISTICS).concat(mParmas);
        LogUtils.logi("path = " + path);

        OkHttpUtils.get()
                .url(path)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        LogUtils.logi("onError" + e.toString());
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        JSONObject object = JSON.parseObject(s);
                        Boolean isSuccess = object.getBoolean("IsSuccess");
                        // Only a successful reply loads the returned URL; otherwise the web view
                        // keeps whatever it showed before.
                        if (isSuccess) {
                            String url = object.getString("URL");
                            initWebView(url);
                        }
                    }
                });

    }


    @Click(R.id.toolbar_sublayout2)
    void selectDept() {
        // Started without a request code; the choice returns through onSelectDept.
        Intent intent = new Intent(this, SelectDepartTreeActivity.class);
        intent.putExtra("intent_id", mDeptID);
        startActivity(intent);
    }

    @Click(R.id.toolbar_right)
    void toList() {
        // Finishes after starting the list, so the list and statistics screens replace each other,
        // and the current department is carried across.
        Intent intent = new Intent(this, WantToKnowActivity_.class);
        LogUtils.logi("mDeptID =" + mDeptID + " mDeptName =" + mDeptName);
        intent.putExtra("department_ID", mDeptID);
        intent.putExtra("department_name", mDeptName);
        startActivity(intent);
        finish();
    }


    @Subscribe
    public void onSelectDept(SelectDeptEvent event) {
        mDeptID = event.getDeptID();
        mDeptName = event.getDeptName();
        mDepartName.setText(mDeptName);
        // Refetches with the same dates shown and the new department.
        getStatisticsUrl();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
