/*
 * Binds each legal-advice type to a checkbox row in a BaseQuickAdapter list. The checkbox shows
 * the type's name and carries its ID as a view tag. Clicks are reported through the adapter's
 * child-click mechanism. The status given at construction decides whether the rows can be toggled.
 */
package cn.com.torvivex.conghuamobileoffcing.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.widget.CheckBox;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.beans.LegalConsultingBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class AdviceTypeAdapter extends BaseQuickAdapter<LegalConsultingBean.LegalAdviceTypeBean, BaseViewHolder> {

    private final int mStatus;

    public AdviceTypeAdapter(@LayoutRes int layoutResId, @Nullable List<LegalConsultingBean.LegalAdviceTypeBean> data, int status) {
        super(layoutResId, data);
        mStatus = status;
    }

    @Override
    protected void convert(BaseViewHolder helper, LegalConsultingBean.LegalAdviceTypeBean item) {
        helper.setText(R.id.cb_advice_type, item.Name)
                .setTag(R.id.cb_advice_type, item.ID)
                .addOnClickListener(R.id.cb_advice_type);
        CheckBox checkBox = helper.getView(R.id.cb_advice_type);
        // Only an IsSelect of 1 shows as checked; any other value unchecks the box, which also
        // resets a reused row.
        checkBox.setChecked(item.IsSelect == 1);
        // mStatus is set once in the constructor, so status 2 makes every row in this adapter
        // read-only together.
        if (mStatus == 2)
            checkBox.setClickable(false);
    }
}
