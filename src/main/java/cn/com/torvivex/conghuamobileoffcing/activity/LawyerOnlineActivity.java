/*
 * Hosts the lawyer-online pages as tabs in a ViewPager, with a search box and a toolbar button
 * that switches to statistics. A search, started from the keyboard's search action or from the
 * search icon, saves the text in the page adapter and also posts it as a SearchLawyerOnlineEvent.
 * That way pages created later and pages already alive get the same query. The department id and
 * name extras are only passed on to the statistics page.
 */
package cn.com.torvivex.conghuamobileoffcing.activity;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.adapter.LawyerOnlinePageAdapter;
import cn.com.torvivex.conghuamobileoffcing.commom.BaseAppComActivity;
import cn.com.torvivex.conghuamobileoffcing.eventbus.SearchLawyerOnlineEvent;
import cn.com.torvivex.conghuamobileoffcing.listener.NoDoubleClickListener;
import cn.com.torvivex.conghuamobileoffcing.utils.LogUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

@EActivity(R.layout.activity_lawyer_online)
public class LawyerOnlineActivity extends BaseAppComActivity {
    @ViewById(R.id.vp_lawyerOnline)
    ViewPager mPager;
    @ViewById(R.id.tl_lawyerOnline_tabs)
    TabLayout tabs;
    @Extra("department_ID")
    String mDeptID;
    @Extra("department_name")
    String mDeptName;
    private LawyerOnlinePageAdapter mAdapter;
    @ViewById(R.id.et_search_input)
    EditText mSearchEditText;
    @AfterViews
    void init() {
        initToolbar((Toolbar) findViewById(R.id.toolbar));
        setToolBarTitle("律师在线");
        setRightImgAndText(R.mipmap.switchover_icon, "统计");
        // NoDoubleClickListener filters out repeated taps, so one tap opens one statistics page;
        // finish() then lets that page replace this one.
        getRightImgView().setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(LawyerOnlineActivity.this, LegalStatisticsActivity_.class);
                LogUtils.logi("mDeptID =" + mDeptID + " mDeptName =" + mDeptName);
                intent.putExtra("department_ID", mDeptID);
                intent.putExtra("department_name", mDeptName);
                startActivity(intent);
                finish();
            }
        });
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes only the search action; any other action, such as Done,
                // returns false and keeps its default handling.
                boolean isSend = false;
                //判断是否为搜索键
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchLawyerOnline();
                    isSend =true;
                }
            return isSend;
            }
        });
        mAdapter = new LawyerOnlinePageAdapter(getSupportFragmentManager());
        mPager.setAdapter(mAdapter);
        // Keeps up to three pages on each side of the current one alive instead of destroying them
        // while the user swipes.
        mPager.setOffscreenPageLimit(3);
        tabs.setupWithViewPager(mPager);
    }

    /**
     * 搜索
     */
    @Click(R.id.ll_serch_icon)
    void searchLawyerOnline() {
        String searchContent = mSearchEditText.getText().toString();
        // The adapter gets the query before the event is posted, so a page the adapter builds
        // after this point also sees it.
        mAdapter.setSearchContent(searchContent);
       final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard through the decor view's window token, whichever view has focus.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        EventBus.getDefault().post(new SearchLawyerOnlineEvent(searchContent));
    }
}
