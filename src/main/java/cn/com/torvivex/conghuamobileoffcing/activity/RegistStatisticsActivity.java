/*
 * Shows the registered-user statistics page for one department in a web view, and lets the user
 * change department or switch to the registered-user list. Department changes arrive as
 * SelectDeptEvent posts on the default EventBus. Each one updates the stored ID and name and
 * requests a new statistics URL. The activity registers in onCreate and unregisters in onDestroy,
 * so it receives events only while it exists.
 */
package cn.com.torvivex.conghuamobileoffcing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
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
public class RegistStatisticsActivity extends StatisticsWebViewActivity {

    /**
     * Toolbar label showing the current department name; it is rewritten on every SelectDeptEvent.
     */
    @ViewById(R.id.toolbar_subtitle2)
    TextView mDepartName;
    /**
     * Department ID from the launching intent. It becomes the second value in the statistics query
     * and is replaced when another department is selected.
     */
    @Extra("department_ID")
    String mDeptID;
    @Extra("department_name")
    String mDeptName;

    @ViewById(R.id.screeningLayout)
    LinearLayout screeningLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration has to happen before any SelectDeptEvent can reach this activity; the
        // matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
    }

    @AfterViews
    void init() {
        initToolbar((Toolbar) (findViewById(R.id.toolbar)));
        setToolBarTitle("注册用户");
        // The second toolbar sub-layout and the screening row are hidden, so this page shows no
        // filter controls even though the date fields below are still filled in.
        mSubLayout2.setVisibility(View.GONE);
        screeningLayout.setVisibility(View.GONE);

        // Start and end are both set to today. Calendar.MONTH counts from zero, hence the +1.
        // Neither month nor day is zero-padded, so single-digit values appear as one digit.
        Calendar cal = Calendar.getInstance();
        int mYear = cal.get(Calendar.YEAR);
        int mMouth = cal.get(Calendar.MONTH) + 1;
        int mDay = cal.get(Calendar.DATE);
        mSelectStartDate.setText(mYear + "-" + mMouth + "-" + mDay);
        mSelectEndDate.setText(mYear + "-" + mMouth + "-" + mDay);
        mTimePeriod1.setChecked(true);

    }


    @Override
    protected void getStatisticsUrl() {
        // The format string takes the logged-in user ID first, then the department ID.
        String mParmas = String.format(Cmoapi.REGIST_STATISTICS_PARAMS, MyConfig.userID, mDeptID);
        String path = Cmoapi.HOST_PORT.concat(Cmoapi.REGIST_STATISTICS).concat(mParmas);
        LogUtils.logi("path = " + path);
        OkHttpUtils.get().url(path).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.logi("onError" + e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                // Only when IsSuccess is true is the URL field loaded into the web view; otherwise
                // the page stays as it was, and network errors are only logged.
                JSONObject jsonObject = JSON.parseObject(response);
                Boolean isSuccess = jsonObject.getBoolean("IsSuccess");
                if (isSuccess) {
                    String url = jsonObject.getString("URL");
                    initWebView(url);
                }
            }
        });
    }


    @Click(R.id.toolbar_sublayout2)
    void selectDept() {
        // Passes the current department ID to the tree screen. No result is awaited; a new choice
        // reaches this activity only through onSelectDept.
        Intent intent = new Intent(RegistStatisticsActivity.this, SelectDepartTreeActivity.class);
        intent.putExtra("intent_id", mDeptID);
        startActivity(intent);
    }

    @Click(R.id.toolbar_sublayout1)
    void toList() {
        // Opens the list screen with the current department and finishes this one, so the two
        // screens replace each other instead of stacking.
        Intent intent = new Intent(RegistStatisticsActivity.this, RegisterActivity.class);
        LogUtils.logi("mDeptID =" + mDeptID + " mDeptName =" + mDeptName);
        intent.putExtra("department_ID", mDeptID);
        intent.putExtra("department_name", mDeptName);
        startActivity(intent);
        finish();
    }


    @Subscribe
    public void onSelectDept(SelectDeptEvent obj) {
        // Stores the new department, updates the toolbar label and reloads the statistics URL so
        // the web view follows the selection.
        mDeptID = obj.getDeptID();
        mDeptName=obj.getDeptName();
        mDepartName.setText(mDeptName);
        getStatisticsUrl();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
