/*
 * Binds each WorkPlanInfo to a list row, showing its work content, planned time and place.
 */
package cn.com.torvivex.conghuamobileoffcing.adapter;

import android.support.annotation.LayoutRes;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.beans.WorkPlanInfo;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class LawyerPlanFragmentAdapter extends BaseQuickAdapter<WorkPlanInfo, BaseViewHolder> {


    public LawyerPlanFragmentAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, WorkPlanInfo item) {

        // Commas become two spaces and then the last character is dropped, so "A,B," turns into "A
        // B  " and then "A  B ". WorkContent must be non-empty, because substring(0, -1) throws.
        String workContent = item.WorkContent.replace(",", "  ");
        workContent = workContent.substring(0, workContent.length() - 1);

        helper.setText(R.id.tv_workPlanInfo_content, workContent)
                .setText(R.id.tv_workPlanInfo_time, item.PlanWorkTime)
                .setText(R.id.tv_workPlanInfo_place, item.WorkPlace);
    }
}
