/*
 * Shows vote statistics for a department and date range as a web page. It builds a query from the
 * user ID, the two date labels and the selected department ID, asks the server for a page URL, and
 * passes that URL to the inherited initWebView. The department comes first from intent extras and
 * later from SelectDeptEvent posts on the default EventBus, which this activity receives between
 * onCreate and onDestroy. A new selection updates the label and repeats the request, and the list
 * button forwards the current department to the vote list screen and closes this one.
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

/**
 * # File:VoteStatisticsActivity
 * # 投票统计的Activity类继承StatisticsWebViewActivity()
 * # @EActivity(R.layout.activity_statistics_web)：加载布局activity_statistics_web
 *
 */
@EActivity(R.layout.activity_statistics_web)
public class VoteStatisticsActivity extends StatisticsWebViewActivity {

    /**
     * Department label; init fills it only for users at level 1 or below, while onSelectDept sets
     * it at any level.
     */
    @ViewById(R.id.toolbar_subtitle2)
    TextView mDepartName;//显示从传递过来的选中部门名称
    /**
     * Injected from the department_ID extra and null if that extra is absent. onSelectDept
     * overwrites it, and it is both sent in the statistics query and forwarded to the other
     * screens.
     */
    @Extra("department_ID")
    String mDeptID;//获取从传递过来的选中部门ID
    @Extra("department_name")
    String mDeptName;//获取从传递过来的选中部门名称

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册EventBus
        EventBus.getDefault().register(this);
    }
    /**
     * # 初始化XML控件
     */
    @AfterViews
    void init() {
        //初始化ToolBar
        initToolbar((Toolbar) findViewById(R.id.toolbar));
        //设置ToolBar上面的标题内容为“我要投票”
        setToolBarTitle("我要投票");
        // For example, a level of 2 hides the department picker, so the query keeps whatever
        // department ID arrived in the intent.
        if (MyConfig.userDeptLevel > 1) {//部门级别大于1时隐藏部门选择
            mSubLayout2.setVisibility(View.GONE);
        } else {//否则显示选中部门的名称
            mDepartName.setText(mDeptName);
        }
        //获取当前的日历的对象
        Calendar localCalendar = Calendar.getInstance();
        int mYear = localCalendar.get(Calendar.YEAR);//获取年份
        // Calendar.MONTH counts from 0, so the +1 gives the usual 1 to 12 month. Numbers are not
        // zero-padded, so month 3 prints as 3, not 03.
        int mMouth = localCalendar.get(Calendar.MONTH) + 1;//获取月份
        int mDay = localCalendar.get(Calendar.DATE);//获取日
        //设置开始时间和结束时间的内容
        mSelectStartDate.setText(mYear + "-" + mMouth + "-" + mDay);
        mSelectEndDate.setText(mYear + "-" + mMouth + "-" + mDay);
        mTimePeriod1.setChecked(true);
    }
    /**
     * # 获取统计网页的链接
     */
    @Override
    protected void getStatisticsUrl() {
        //拼接请求参数
        String mParmas = String.format(Cmoapi.VOTE_STATISTICS_PARAMS,
                MyConfig.userID,//用户ID
                mSelectStartDate.getText(),//开始时间
                mSelectEndDate.getText(),//结束时间
                mDeptID);//部门ID
        //将后台返回的接口和参数拼接成字符串
        String path = Cmoapi.HOST_PORT.concat(Cmoapi.VOTE_STATISTICS).concat(mParmas);
        LogUtils.logi("path = " + path);
        //利用okhttp3网络请求框架获取返回网页的加载链接
        OkHttpUtils.get().url(path).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                // Network failures are only logged; the web page is left as it was.
                LogUtils.logi("onError" + e.toString());
            }
            //参数URL:为完整的超链接，可利用webview显示数据
            @Override
            public void onResponse(String s, int i) {
                // The reply is expected to be JSON with an IsSuccess flag and a URL; when the flag
                // is false or missing nothing is loaded.
                JSONObject object = JSON.parseObject(s);
                Boolean isSuccess = object.getBoolean("IsSuccess");
                if (Boolean.TRUE.equals(isSuccess)) {
                    //获取返回的超链接
                    String url = object.getString("URL");
                    //初始化WebView根据加载完整连接
                    initWebView(url);
                }

            }
        });
    }
    /**
     * # 选择部门跳转到SelectDepartTreeActivity界面
     */
    @Click(R.id.toolbar_sublayout2)
    void selectDept() {
        //实例化一个Intent对象，界面将从VoteStatisticsActivity界面跳转到SelectDepartTreeActivity界面
        Intent intent = new Intent(this, SelectDepartTreeActivity.class);
        // Hands the current department ID to the picker under intent_id. The picker is started
        // without asking for a result, so a new department reaches this screen only through
        // onSelectDept.
        intent.putExtra("intent_id", mDeptID);
        startActivity(intent);
    }
    /**
     * # 跳转到投票列表的界面
     */
    @Click(R.id.toolbar_sublayout1)
    void toList() {
        //实例化一个Intent对象，界面将从VoteStatisticsActivity界面跳转到GetVoteListActivity界面
        Intent intent = new Intent(this, GetVoteListActivity_.class);
        LogUtils.logi("mDeptID =" + mDeptID + " mDeptName =" + mDeptName);
        //部门ID放入Intent传递
        intent.putExtra("department_ID", mDeptID);
        //部门名称放入Intent传递
        intent.putExtra("department_name", mDeptName);
        startActivity(intent);
        // Finishing means the list screen replaces this one instead of stacking above it.
        finish();
    }

    /**
     * # 获取从部门选择界面跳转回来传递过来的事件
     */
    @Subscribe
    public void onSelectDept(SelectDeptEvent event) {
        //保存所选择的部门ID和名称
        mDeptID = event.getDeptID();
        mDeptName = event.getDeptName();
        mDepartName.setText(mDeptName);
        //刷新统计数据
        getStatisticsUrl();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //反注册EventBus
        EventBus.getDefault().unregister(this);
    }

}
