/*
 * Shows work record types as checkboxes. Each is labelled with the type's name, tagged with its ID
 * and checked from its isSelect flag. A status fixed at construction decides whether the
 * checkboxes can be clicked.
 */
package cn.com.torvivex.conghuamobileoffcing.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.widget.CheckBox;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.beans.WorkRecordTypeBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class RecordTypeAdapter extends BaseQuickAdapter<WorkRecordTypeBean, BaseViewHolder> {
    /**
     * Final, so every row bound by one adapter gets the same clickability.
     */
    private final int mStatus;

    public RecordTypeAdapter(@LayoutRes int layoutResId, @Nullable List<WorkRecordTypeBean> data,int status) {

        super(layoutResId, data);
        mStatus=status;

    }

    @Override
    protected void convert(BaseViewHolder helper, WorkRecordTypeBean item) {

        // The ID tag lets a child-click handler read which type was tapped from the view itself.
        // addOnClickListener routes those taps to the adapter's item-child click listener.
        helper.setText(R.id.cb_advice_type, item.getName())
                .setTag(R.id.cb_advice_type,item.getID()).addOnClickListener(R.id.cb_advice_type);

        CheckBox cb=helper.getView(R.id.cb_advice_type);

        //当 状态等于 2 的时候 不允许点击
        if (mStatus==2){
            cb.setClickable(false);
        }

        //如果数据为已选择（isSelect==1）则默认选中，否则不选中（复用的行不保留上一行的状态）
        if (item.getIsSelect()==1){
            cb.setChecked(true);
        }else{
            cb.setChecked(false);
        }

    }
}
