/*
 * Lists the sub-types a user can pick for an online appeal, showing only each
 * AppealtypeChildrenBean's title; the constructor takes only a layout, so data is supplied later
 * through the base adapter.
 */
package cn.com.torvivex.conghuamobileoffcing.adapter;

import android.support.annotation.LayoutRes;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.beans.AppealtypeChildrenBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 在线申请的诉求的类型的选择
 *
 */

public class AppealTypeAdapter extends BaseQuickAdapter<AppealtypeChildrenBean, BaseViewHolder> {
    public AppealTypeAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, AppealtypeChildrenBean item) {
        helper.setText(R.id.tv_appeal_type, item.getTitle());
    }
}
