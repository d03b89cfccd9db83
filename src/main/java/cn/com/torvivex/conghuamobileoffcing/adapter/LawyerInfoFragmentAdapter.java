/*
 * Binds legal questions to list rows on a lawyer's screen: the asker's name, address and question
 * text, an avatar loaded with Picasso, and an overdue badge. The badge's image, label and colour
 * are chosen from how long the question has waited, bucketed by hours.
 */
package cn.com.torvivex.conghuamobileoffcing.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.beans.LegalQuestionInfoBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.squareup.picasso.Picasso;

/**
 * 律师界面的fragment的adapter
 *
 */

public class LawyerInfoFragmentAdapter extends BaseQuickAdapter<LegalQuestionInfoBean,BaseViewHolder>{
    /**
     * Used only to obtain the Picasso instance for avatar loading.
     */
    private Context mContext;
    public LawyerInfoFragmentAdapter(@LayoutRes int layoutResId,Context context) {
        super(layoutResId);
        mContext =context;
    }

    @Override
    protected void convert(BaseViewHolder helper, LegalQuestionInfoBean item) {
        helper.setText(R.id.tv_lawyerFragment_name,item.getUserName())
                .setText(R.id.tv_lawyerFragment_address,item.getAddress())
                .setText(R.id.tv_lawyerFragment_content,item.getQuestion());
        String headImg = item.getHeadImg();
        // With an empty or null URL no load is started and the avatar view is left as it is.
        if (!TextUtils.isEmpty(headImg)) {
            ImageView view = helper.getView(R.id.ci_lawyerFragment_userImg);
            Picasso.with(mContext).load(headImg).into(view);
        }
        //等待回复的时长以分钟计，换算成小时后按8、24、72小时分档展示
        long questionTime= item.getQuestionTime()/60;
        ImageView img = helper.getView(R.id.iv_lawyerFragment_overtime);
        TextView tv = helper.getView(R.id.tv_lawyerFragment_overtime);
        // Integer division truncates: 539 minutes gives 8, so no badge is shown; 600 gives 10,
        // which shows the green "8小时" badge; 1500 (25) shows orange "24小时"; 4400 (73) shows red
        // "72小时". Every branch sets both image and text, so a reused row is fully reset.
        if(questionTime<=8){
            img.setImageDrawable(null);
            tv.setText("");
        }else if (questionTime>8&&questionTime<=24){
            img.setImageResource(R.mipmap.overtime_green);
            tv.setText("8小时");
            tv.setTextColor(Color.parseColor("#1A9B26"));
        }else if(questionTime>24&&questionTime<=72){
            img.setImageResource(R.mipmap.overtime_orange);
            tv.setText("24小时");
            tv.setTextColor(Color.parseColor("#FB8800"));
        }else if(questionTime>72){
            img.setImageResource(R.mipmap.overtime_red);
            tv.setText("72小时");
            tv.setTextColor(Color.parseColor("#FF0404"));
        }
    }
}
