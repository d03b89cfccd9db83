/*
 * Adapter for work-record rows that reuses LawyerPlanFragmentAdapter's binding unchanged.
 */
package cn.com.torvivex.conghuamobileoffcing.adapter;

import android.support.annotation.LayoutRes;

/**
 * 工作记录列表的adapter,每行显示记录的时间、地点、内容(同律师的工作计划/记录列表)
 */
public class WorkRecordInfoAdapter extends LawyerPlanFragmentAdapter {

    public WorkRecordInfoAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }
}
