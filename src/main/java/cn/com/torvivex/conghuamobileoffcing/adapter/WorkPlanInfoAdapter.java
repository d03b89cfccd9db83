/*
 * Extends the work-record row binding with an edit control. It shows tv_plan_edit and reports taps
 * on it through the adapter's child-click listener.
 */
package cn.com.torvivex.conghuamobileoffcing.adapter;

import android.support.annotation.LayoutRes;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.beans.WorkPlanInfo;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 我的工作计划列表的adapter,每行显示计划的时间、地点、内容(同工作记录),并有编辑按钮
 */
public class WorkPlanInfoAdapter extends WorkRecordInfoAdapter {

    public WorkPlanInfoAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, WorkPlanInfo item) {
        // The inherited binding fills the shared fields first; only the edit-button handling is
        // added here.
        super.convert(helper, item);
        helper.addOnClickListener(R.id.tv_plan_edit);
        //编辑按钮在布局中默认隐藏,只在自己的计划列表中显示
        helper.setVisible(R.id.tv_plan_edit, true);
    }
}
