package cn.com.torvivex.conghuamobileoffcing.adapter;

import android.support.annotation.LayoutRes;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.beans.WorkPlanInfo;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 工作记录列表的adapter,每行显示记录的时间、地点、内容
 */
public class WorkRecordInfoAdapter extends BaseQuickAdapter<WorkPlanInfo, BaseViewHolder> {

    public WorkRecordInfoAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, WorkPlanInfo item) {
        //工作内容以逗号结尾,去掉末尾逗号,以空格分隔
        String workContent = item.WorkContent.substring(0, item.WorkContent.length() - 1);
        workContent = workContent.replace(",", "  ");
        helper.setText(R.id.tv_workPlanInfo_time, item.PlanWorkTime)
                .setText(R.id.tv_workPlanInfo_place, item.WorkPlace)
                .setText(R.id.tv_workPlanInfo_content, workContent);
    }
}
