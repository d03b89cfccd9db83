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
        helper.setText(R.id.tv_workPlanInfo_time, item.PlanWorkTime)
                .setText(R.id.tv_workPlanInfo_place, item.WorkPlace)
                .setText(R.id.tv_workPlanInfo_content, formatContent(item.WorkContent));
    }

    /**
     * 工作内容以逗号分隔并以逗号结尾,显示时去掉末尾逗号,以空格分隔
     */
    private String formatContent(String content) {
        if (content == null) {
            return "";
        }
        if (content.endsWith(",")) {
            content = content.substring(0, content.length() - 1);
        }
        return content.replace(",", "  ");
    }
}
