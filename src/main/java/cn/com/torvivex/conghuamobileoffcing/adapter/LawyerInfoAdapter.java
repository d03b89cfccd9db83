/*
 * Supplies a ViewPager with three lawyer-detail fragments. All three are built up front in the
 * constructor, each is given the same lawyer ID and name, and they are added in a fixed order.
 * getItem and getPageTitle both follow that order by position.
 */
package cn.com.torvivex.conghuamobileoffcing.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.com.torvivex.conghuamobileoffcing.fragment.LawyerInfoFragment1_;
import cn.com.torvivex.conghuamobileoffcing.fragment.LawyerInfoFragment2_;
import cn.com.torvivex.conghuamobileoffcing.fragment.LawyerInfoFragment3_;

import java.util.ArrayList;
import java.util.List;

/**
 * 律师信息的pagerAdapter
 *
 */

public class LawyerInfoAdapter extends FragmentPagerAdapter {
    /**
     * Filled only in the constructor with exactly three fragments, so getCount is always 3 and
     * positions 0 to 2 index straight into this list.
     */
    private List<Fragment> fragments =new ArrayList<>();
    public LawyerInfoAdapter(FragmentManager fm, String lawyerID, String mLawyerName) {
        super(fm);
        LawyerInfoFragment1_ lawyerInfoFragment1 = new LawyerInfoFragment1_();
        lawyerInfoFragment1.setLawyerIDAndName(lawyerID,mLawyerName);
        fragments.add(lawyerInfoFragment1);
        LawyerInfoFragment2_ lawyerInfoFragment2 = new LawyerInfoFragment2_();
        lawyerInfoFragment2.setLawyerIDAndName(lawyerID,mLawyerName);
        fragments.add(lawyerInfoFragment2);
        LawyerInfoFragment3_ lawyerInfoFragment3 = new LawyerInfoFragment3_();
        lawyerInfoFragment3.setLawyerIDAndName(lawyerID,mLawyerName);
        fragments.add(lawyerInfoFragment3);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        super.getPageTitle(position);
        String s;
        // Position 0 is titled "online consultation", 1 "work plan" and 2 "work record"; any other
        // position gets an empty title instead of an error.
        switch (position){
            case 0:
                s="在线咨询";
                break;
            case 1:
                s="工作计划";
                break;
            case 2:
                s="工作记录";
                break;
            default:
                s="";
                break;
        }
        return s;
    }
}
