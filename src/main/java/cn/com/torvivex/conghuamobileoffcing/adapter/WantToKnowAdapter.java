/*
 * Supplies the ViewPager with three or four department-scoped information pages, each built with
 * the selected department ID. The 政务公开 page exists only when MyConfig.userDeptLevel is below 2,
 * which shifts every other page and its title by one. The adapter keeps a field per page so
 * refreshAllTabsData can push a new department ID to all of them. instantiateItem re-points those
 * fields at the fragments the FragmentManager restores.
 */
package cn.com.torvivex.conghuamobileoffcing.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.ViewGroup;

import cn.com.torvivex.conghuamobileoffcing.app.MyConfig;
import cn.com.torvivex.conghuamobileoffcing.fragment.DecisionInfoFragment;
import cn.com.torvivex.conghuamobileoffcing.fragment.SocietyFragment;
import cn.com.torvivex.conghuamobileoffcing.fragment.Villagefragment;
import cn.com.torvivex.conghuamobileoffcing.fragment.WealthFragment;

import java.util.ArrayList;
import java.util.List;

public class WantToKnowAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private DecisionInfoFragment decisionInfoFragment;
    private SocietyFragment societyFragment;
    private WealthFragment wealthFragment;
    private Villagefragment villagefragment;
    private String departmentID;    //当前选中的部门ID

    public WantToKnowAdapter(FragmentManager fm, String selectDepartID) {
        super(fm);
        // Kept so instantiateItem can tell whether a restored page still shows this department.
        departmentID = selectDepartID;
        fragments=new ArrayList<>();
        decisionInfoFragment = new DecisionInfoFragment(selectDepartID);
        societyFragment = new SocietyFragment(selectDepartID);
        wealthFragment = new WealthFragment(selectDepartID);
        villagefragment = new Villagefragment(selectDepartID);
        //如果当前登录人员级别 <2，则 政务公开页面可见
        if (MyConfig.userDeptLevel < 2)
            fragments.add(decisionInfoFragment);
        // The remaining three pages are always added, in this order.
        fragments.add(societyFragment);
        fragments.add(wealthFragment);
        fragments.add(villagefragment);
    }

    @Override
    public Fragment getItem(int position) {
        return  fragments.get(position);
    }

    /** 界面重建后ViewPager取回的是恢复的Fragment:之后的刷新发给它,它的部门已不是当前部门时刷新它 */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Reads the department_ID argument, so each page fragment must carry arguments holding
        // that key.
        boolean isOtherDept = !TextUtils.equals(departmentID, fragment.getArguments().getString("department_ID"));
        if (fragment instanceof DecisionInfoFragment) {
            decisionInfoFragment = (DecisionInfoFragment) fragment;
            if (isOtherDept) decisionInfoFragment.refreshData(departmentID);
        } else if (fragment instanceof SocietyFragment) {
            societyFragment = (SocietyFragment) fragment;
            if (isOtherDept) societyFragment.refreshData(departmentID);
        } else if (fragment instanceof WealthFragment) {
            wealthFragment = (WealthFragment) fragment;
            if (isOtherDept) wealthFragment.refreshData(departmentID);
        } else {
            // Any fragment that is not one of the first three types is taken to be the village
            // page.
            villagefragment = (Villagefragment) fragment;
            if (isOtherDept) villagefragment.refreshData(departmentID);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // At level 2 and above there is no 政务公开 page, so titles start at 党务. Position 1 is
        // therefore 财务 at that level but 党务 below it.
        if (MyConfig.userDeptLevel >= 2){
            switch (position){
                case 0: return "党务";
                case 1: return "财务";
                case 2: return "村务";
            }
        }else{
            switch (position){
                case 0: return "政务公开";
                case 1: return "党务";
                case 2: return "财务";
                case 3: return "村务";
            }
        }

        // Positions not matched above fall back to the base class title.
        return super.getPageTitle(position);

    }

    /** 刷新四个界面的数据
     * @param deptID 单位ID
     */
    public void refreshAllTabsData(String deptID){
        // Updated first, so any page restored later is compared against the new ID.
        departmentID = deptID;
        decisionInfoFragment.refreshData(deptID);
        societyFragment.refreshData(deptID);
        wealthFragment.refreshData(deptID);
        villagefragment.refreshData(deptID);
    }
}
