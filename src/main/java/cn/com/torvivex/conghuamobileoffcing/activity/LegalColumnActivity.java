/*
 * Shows the legal services section as tabbed pages: LegalColumnAdapter fills the ViewPager, and
 * the TabLayout takes its tabs from that pager.
 */
package cn.com.torvivex.conghuamobileoffcing.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.adapter.LegalColumnAdapter;
import cn.com.torvivex.conghuamobileoffcing.commom.BaseAppComActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_lawyer_info)
public class LegalColumnActivity extends BaseAppComActivity {
    @ViewById(R.id.vp_lawyerInfo)
    ViewPager mPager;
    @ViewById(R.id.tl_lawyerInfo_tabs)
    TabLayout tabs;
    private LegalColumnAdapter mAdapter;

    @AfterViews
    void init() {
        initToolbar((Toolbar) findViewById(R.id.toolbar));
        setToolBarTitle("法律服务");
        mAdapter = new LegalColumnAdapter(getSupportFragmentManager());
        mPager.setAdapter(mAdapter);
        // Must run after setAdapter, because the tabs are built from the adapter's pages and
        // titles.
        tabs.setupWithViewPager(mPager);
    }
}
