/*
 * Supplies a ViewPager with four LawyerOnlineFragment_ pages and a tab title for each. The pages
 * are built once in the constructor with lawyer types 0 to 3 and an empty search text. List order,
 * lawyer type and title index all line up, so position 2 is the type-2 fragment titled 工作计划.
 */
package cn.com.torvivex.conghuamobileoffcing.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.com.torvivex.conghuamobileoffcing.fragment.LawyerOnlineFragment_;

import java.util.ArrayList;
import java.util.List;

/** 律师在线适配器
 */

public class LawyerOnlinePageAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private String mSearchContent;

    public LawyerOnlinePageAdapter(FragmentManager fm) {
        super(fm);
        // Starts empty, so each fragment below receives an empty search string when it is created;
        // the setter later replaces only this field.
        mSearchContent = "";
        fragments = new ArrayList<>();
        LawyerOnlineFragment_ lawyerOnline0 = new LawyerOnlineFragment_();
        lawyerOnline0.setLawyerType(0);
        lawyerOnline0.setSearchContent(mSearchContent);
        fragments.add(lawyerOnline0);
        LawyerOnlineFragment_ lawyerOnline1 = new LawyerOnlineFragment_();
        lawyerOnline1.setLawyerType(1);
        lawyerOnline1.setSearchContent(mSearchContent);
        fragments.add(lawyerOnline1);
        LawyerOnlineFragment_ lawyerOnline2 = new LawyerOnlineFragment_();
        lawyerOnline2.setLawyerType(2);
        lawyerOnline2.setSearchContent(mSearchContent);
        fragments.add(lawyerOnline2);
        LawyerOnlineFragment_ lawyerOnline3 = new LawyerOnlineFragment_();
        lawyerOnline3.setLawyerType(3);
        lawyerOnline3.setSearchContent(mSearchContent);
        fragments.add(lawyerOnline3);
    }

    public void setSearchContent(String searchContent) {
        mSearchContent = searchContent;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the instance made in the constructor; FragmentPagerAdapter calls this only when
        // its FragmentManager has no fragment for the position.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        super.getPageTitle(position);
        // Positions outside 0 to 3 match no case and return this empty string.
        String str = "";
        switch (position) {
            case 0:
                str = "律师";
                break;
            case 1:
                str = "在线咨询";
                break;
            case 2:
                str = "工作计划";
                break;
            case 3:
                str = "工作记录";
                break;

        }
        return str;

    }
}
