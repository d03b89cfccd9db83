/*
 * Shows one lawyer's details as tabbed pages. The lawyer ID and name come from intent extras; the
 * name is the toolbar title, and both are passed to LawyerInfoAdapter, which supplies the pager's
 * fragments. setupWithViewPager makes the tabs follow the adapter's pages.
 */
package cn.com.torvivex.conghuamobileoffcing.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.adapter.LawyerInfoAdapter;
import cn.com.torvivex.conghuamobileoffcing.commom.BaseAppComActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 律师详情 ViewPager 切换fragment 传入律师ID和名称
 */
@EActivity(R.layout.activity_lawyer_info)
public class LawyerInfoActivity extends BaseAppComActivity {

    @Extra("intent_id")
    String mLawyerID;

    @Extra("intent_title")
    String mLawyerName;

    @ViewById(R.id.tl_lawyerInfo_tabs)
    TabLayout tabs;

    @ViewById(R.id.vp_lawyerInfo)
    ViewPager mPager;


    private LawyerInfoAdapter mAdapter;

    @AfterViews
    void init() {
        initToolbar((Toolbar) findViewById(R.id.toolbar));
        setToolBarTitle(mLawyerName);
        // Uses the support fragment manager, so the adapter's pages are support-library fragments.
        mAdapter = new LawyerInfoAdapter(getSupportFragmentManager(),mLawyerID,mLawyerName);
        mPager.setAdapter(mAdapter);
        tabs.setupWithViewPager(mPager);
    }


}
