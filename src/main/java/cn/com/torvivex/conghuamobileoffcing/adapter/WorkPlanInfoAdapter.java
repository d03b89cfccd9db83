package cn.com.torvivex.conghuamobileoffcing.adapter;

import android.support.annotation.LayoutRes;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.beans.WorkPlanInfo;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 我的工作计划列表的adapter,每行显示计划的时间、地点、内容,并有编辑按钮
 */
public class WorkPlanInfoAdapter extends BaseQuickAdapter<WorkPlanInfo, BaseViewHolder> {

    public WorkPlanInfoAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, WorkPlanInfo item) {
        //工作内容以逗号结尾,去掉末尾逗号,以空格分隔
        String workContent = item.WorkContent.substring(0, item.WorkContent.length() - 1);
        workContent = workContent.replace(",", "  ");
        helper.setText(R.id.tv_workPlanInfo_time, item.PlanWorkTime)
                .setText(R.id.tv_workPlanInfo_place, item.WorkPlace)
                .setText(R.id.tv_workPlanInfo_content, workContent)
                .addOnClickListener(R.id.tv_plan_edit);
        //编辑按钮在布局中默认隐藏,只在自己的计划列表中显示
        helper.setVisible(R.id.tv_plan_edit, true);
    }
}
