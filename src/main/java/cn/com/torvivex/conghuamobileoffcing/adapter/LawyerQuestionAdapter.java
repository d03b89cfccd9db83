/*
 * Binds each LegalQuestionInfoBean to a row showing the asker's name, address, question and
 * creation time. It also loads the asker's avatar with Picasso, using the context kept from the
 * constructor.
 */
package cn.com.torvivex.conghuamobileoffcing.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.beans.LegalQuestionInfoBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.squareup.picasso.Picasso;

public class LawyerQuestionAdapter extends BaseQuickAdapter<LegalQuestionInfoBean, BaseViewHolder> {
    /**
     * Held only to give Picasso a context for loading images.
     */
    private Context mContext;
    public LawyerQuestionAdapter(@LayoutRes int layoutResId, Context context) {
        super(layoutResId);
        mContext=context;
    }

    @Override
    protected void convert(BaseViewHolder helper, LegalQuestionInfoBean item) {

        helper.setText(R.id.tv_legalQuesting_name, item.getUserName())
                .setText(R.id.tv_legalQuesting_address, item.getAddress())
                .setText(R.id.tv_legalQuesting_questing, item.getQuestion())
                .setText(R.id.tv_legalQuesting_creatTime, item.getCreateTime());

        //加载用户头像
        String headUrl=item.getHeadImg();
        // With a null or empty URL nothing is done to the avatar view, so it keeps whatever image
        // it already held.
        if(!TextUtils.isEmpty(headUrl)){
            ImageView view=helper.getView(R.id.ci_legal_userImg);
            Picasso.with(mContext).load(headUrl).into(view);
        }

    }

}
