/*
 * Binds legal question rows: the text fields, the asker's avatar, a publish toggle button and an
 * overtime badge. The button is shown only for status 2. The badge's icon, label and colour depend
 * on how long the question has waited. setPublic writes a new public flag into an item and redraws
 * the list, which re-runs convert so the button text follows the flag.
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

public class LegalQuestionAdapter extends BaseQuickAdapter<LegalQuestionInfoBean, BaseViewHolder> {
    private Context mContext;
    public LegalQuestionAdapter(@LayoutRes int layoutResId, Context context) {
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
        if(!TextUtils.isEmpty(headUrl)){
            ImageView view=helper.getView(R.id.ci_legal_userImg);
            Picasso.with(mContext).load(headUrl).into(view);

        }else {
            // Cancelling any pending Picasso load and clearing the drawable keeps a recycled row
            // from showing an earlier row's avatar.
            ImageView view=helper.getView(R.id.ci_legal_userImg);
            Picasso.with(mContext).cancelRequest(view);
            view.setImageDrawable(null);
        }

        //控制是否公开按钮显示与隐藏
        int status=item.getStatus();
        if(status==2){
            helper.setVisible(R.id.tv_legalQuesting_isPublicBtn,true);

        }else {
            helper.setVisible(R.id.tv_legalQuesting_isPublicBtn,false);
        }


        //控制是否公开按钮文字
        //Status==2时， getIsPublic==0 是否公开为否  getIsPublic==1 是否公开为是
        if(status==2&&item.getIsPublic()==0){
            // isPublic 0 offers 公开 and 1 offers 取消公开. Registering the child click lets the
            // adapter's item-child click listener receive taps on the button.
            helper.setText(R.id.tv_legalQuesting_isPublicBtn,"   公开   ").addOnClickListener(R.id.tv_legalQuesting_isPublicBtn);
        }else if(status==2&&item.getIsPublic()==1){
            helper.setText(R.id.tv_legalQuesting_isPublicBtn,"取消公开").addOnClickListener(R.id.tv_legalQuesting_isPublicBtn);
        }


        //获取超时的三种情况控制超时图标与文字
        long overTime=item.getQuestionTime()/60L;
        // getQuestionTime() is divided by 60 with integer division and compared against the 8, 24
        // and 72 thresholds. 480 gives 8 and clears the badge; 600 gives 10 and the green 8小时
        // badge; 1500 gives 25 and orange 24小时; 4380 gives 73 and red 72小时.
        ImageView iv=helper.getView(R.id.iv_legalQuesting_overtime);
        TextView tv=helper.getView(R.id.tv_legalQuesting_overtime);
        if(overTime<=8){
            // Both views are cleared so a recycled row drops an earlier badge.
            iv.setImageDrawable(null);
            tv.setText("");

        }else if(overTime>8&&overTime<=24){
            iv.setImageResource(R.mipmap.overtime_green);
            tv.setText("8小时");
            tv.setTextColor(Color.parseColor("#1A9B26"));


        }else if(overTime>24&&overTime<=72){
            iv.setImageResource(R.mipmap.overtime_orange);
            tv.setText("24小时");
            tv.setTextColor(Color.parseColor("#FB8800"));

        }else if(overTime>72){
            iv.setImageResource(R.mipmap.overtime_red);
            tv.setText("72小时");
            tv.setTextColor(Color.parseColor("#FF0404"));

        }



    }

    public void setPublic(int position,int isPublic){
        // position indexes the adapter's data list; notifyDataSetChanged rebinds every visible
        // row, not just this one.
        getItem(position).setIsPublic(isPublic);
        notifyDataSetChanged();
    }


}
