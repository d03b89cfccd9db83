/*
 * Feeds a ViewPager three LegalServiceListFragment pages, created once with the keys
 * LegalPublicity, LegalAid and Mediation, and gives each position a title. List order matches the
 * title index, so position 1 is the LegalAid page titled 法律援助.
 */
package cn.com.torvivex.conghuamobileoffcing.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.com.torvivex.conghuamobileoffcing.fragment.LegalServiceListFragment;

import java.util.ArrayList;
import java.util.List;

public class LegalColumnAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public LegalColumnAdapter(FragmentManager fm) {
        super(fm);
        fragments=new ArrayList<>();
        fragments.add(new LegalServiceListFragment("LegalPublicity"));
        fragments.add(new LegalServiceListFragment("LegalAid"));
        fragments.add(new LegalServiceListFragment("Mediation"));
    }

    @Override
    public Fragment getItem(int position) {
        // Always the instance built in the constructor for that position.
        return  fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        super.getPageTitle(position);
        // The super result is ignored; positions past 2 return this empty string.
        String str="";
        switch (position){
            case 0: str="法治宣传"; break;
            case 1: str="法律援助"; break;
            case 2: str="人民调解"; break;
        }
        return str;

    }
}
