/*
 * Shows information items for one department in tabbed pages. A WantToKnowAdapter built with the
 * department ID fills a ViewPager, and the tab strip is bound to that pager. The department starts
 * from intent extras and changes when a SelectDeptEvent arrives on the default EventBus; that
 * updates the label and asks the adapter to reload every tab with the new ID. The statistics
 * button passes the department to InfoPublicStatisticsActivity_ and closes this screen.
 */
package cn.com.torvivex.conghuamobileoffcing.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.adapter.WantToKnowAdapter;
import cn.com.torvivex.conghuamobileoffcing.app.MyConfig;
import cn.com.torvivex.conghuamobileoffcing.commom.BaseAppComActivity;
import cn.com.torvivex.conghuamobileoffcing.eventbus.SelectDeptEvent;
import cn.com.torvivex.conghuamobileoffcing.utils.LogUtils;
import cn.com.torvivex.conghuamobileoffcing.view.PagerSlidingTabStrip;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * # File:WantToKnowActivity
 * # 我要知道的Activity类继承BaseAppComActivity，
 * # 实现的功能包括：
 * # @EActivity(R.layout.activity_know)：加载我要知道的布局
 * # 1.初始化操作，设置toolbar的标题，显示部门和为滑动标签栏构造对应的界面。
 * # 2.点击界面的统计跳转到统计界面

 */
@EActivity(R.layout.activity_know)
public class WantToKnowActivity extends BaseAppComActivity{

    /**
     * Pager holding one page per tab; its adapter is set in initViews.
     */
    @ViewById(R.id.vp_info)
    ViewPager content;
    @ViewById(R.id.id_info_tabs)
    PagerSlidingTabStrip tabs;
    //统计内容
    @ViewById(R.id.toolbar_subtitle1)
    TextView mSubtitle;
    //获取从传递过来的选中部门ID,界面重建时保留后来选中的部门
    @Extra("department_ID")
    @InstanceState
    String selectDepartID;
    //获取从传递过来的选中部门名称
    @Extra("department_name")
    @InstanceState
    String selectDepart;
    /**
     * Department label, set from selectDepart and from each later selection.
     */
    @ViewById(R.id.toolbar_subtitle2)
    TextView mDepartName;

    //我要知道适配器对象
    private WantToKnowAdapter wantToKnowAdapter;
    private boolean isSubscribe = false;
    private final int REQUEST_CODE = 1001;

    @ViewById(R.id.toolbar_sublayout2)
    LinearLayout mSubLayout2;
    //统计内容
    @ViewById(R.id.toolbar_sublayout1)
    LinearLayout mSublayout1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册事件总线
        EventBus.getDefault().register(this);
    }

    /**
     * # 初始化操作，设置toolbar的标题，显示部门和为滑动标签栏构造对应的界面
     */
    @AfterViews
    void initViews() {
        //设置ToolBar上面的标题内容为“我要知道”
        initToolbar((Toolbar) findViewById(R.id.toolbar));
        setToolBarTitle("我要知道");
        //设置ToolBar上面的子标题内容为“统计”
        mSubtitle.setText("统计");
        // Only the picker row is hidden; the department name is still written to the label below
        // at every level.
        if (MyConfig.userDeptLevel > 1) {//部门级别大于1时隐藏部门选择
            mSubLayout2.setVisibility(View.GONE);
        }
        //显示选中部门的名称
        mDepartName.setText(selectDepart);
        //构造出WantToKnowAdapter适配器对象
        wantToKnowAdapter = new WantToKnowAdapter(getSupportFragmentManager(), selectDepartID);
        //为ViewPager设置适配器
        content.setAdapter(wantToKnowAdapter);
        tabs.setViewPager(content);
        tabs.setShouldExpand(false);
        tabs.setSelectedTextColor(Color.parseColor("#0B9AFF"));
        // The divider colour has alpha 00, so dividers are fully transparent; the selected text
        // and the indicator share the same colour.
        tabs.setDividerColor(Color.parseColor("#00FFFFFF"));
        tabs.setIndicatorHeight(10);
        tabs.setIndicatorColor(Color.parseColor("#0B9AFF"));
        tabs.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        // All three callbacks are empty, so page changes cause no extra work here.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * # 跳转到部门选择界面
     */
    @Click(R.id.toolbar_sublayout2)
    void selectDept() {
        //实例化一个Intent对象，界面将从我要知道界面跳转到部门选择界面
        Intent intent = new Intent(this, SelectDepartTreeActivity.class);
        // Sends the current department ID to the picker under intent_id. The picker is started
        // without asking for a result, so a new choice reaches this screen only through
        // onSelectDept.
        intent.putExtra("intent_id", selectDepartID);
        startActivity(intent);
    }

    /**
     * # 统计事件，跳转到统计界面
     */
    @Click(R.id.toolbar_sublayout1)
    void toStatistics() {
        // The name sent on is read from the label, which shows the latest selection.
        LogUtils.logi("选择的部门ID是" + selectDepartID);
        //绑定部门ID，并启动我要知道模块中的InfoPublicStatisticsActivity统计界面
        Intent intent = new Intent(this, InfoPublicStatisticsActivity_.class);
        //放入部门ID
        intent.putExtra("department_ID", selectDepartID);
        //放入部门名称
        intent.putExtra("department_name", mDepartName.getText());
        startActivity(intent);
    // Finishing lets the statistics screen replace this one on the back stack.
    finish();
    }

    /**
     * # 接收部门选择事件并刷新各标签页数据
     */
    @Subscribe
    public void onSelectDept(SelectDeptEvent event) {
        //保存所选择的的部门ID
        selectDepartID = event.getDeptID();
        //我要知道界面中toolbar中的子标题内容
        selectDepart = event.getDeptName();
        mDepartName.setText(event.getDeptName());
        // The adapter was built with the first department ID, so a new selection has to be pushed
        // to it explicitly.
        refreshTabsDataForDept(selectDepartID);
    }

    /**
     * # 刷新所有的选中后的部门数据
     */
    private void refreshTabsDataForDept(String departmentID) {
        wantToKnowAdapter.refreshAllTabsData(departmentID);
    }

    /**
     * # 反注册事件总线
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the register in onCreate, so no events reach a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }
}
