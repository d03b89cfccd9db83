/*
 * Binds online-consultation entries to list rows: name, time, address, an avatar via Picasso, and
 * the content text. The content is wrapped in a SpannableString so that part of it can be
 * coloured. The type given at construction decides, for every row, whether that colouring is
 * applied.
 */
package cn.com.torvivex.conghuamobileoffcing.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.LayoutRes;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.beans.LawyerOnlineBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.squareup.picasso.Picasso;

/**
 * 在线咨询的adapter
 *
 */

public class LawyerOnlineAdapter extends BaseQuickAdapter<LawyerOnlineBean,BaseViewHolder> {
    /**
     * Type 1 colours the start of each row's content; any other value leaves the content plain.
     */
    private int mType;
    private Context mContext;
    public LawyerOnlineAdapter(@LayoutRes int layoutResId, Context context,int type) {
        super(layoutResId);
        mContext = context;
        mType =type;
    }

    @Override
    protected void convert(BaseViewHolder helper, LawyerOnlineBean item) {
        SpannableString builder = new SpannableString(item.getContent());
        // Colours only characters 0 and 1, so with type 1 every content must be at least two
        // characters long or setSpan throws; for "ABCDEF" only "AB" is coloured.
        // INCLUSIVE_EXCLUSIVE means text later inserted at the start would take the colour too.
        if(mType==1) {
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#1179e3")), 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        helper.setText(R.id.tv_lawyerOnline_name,item.getName())
                .setText(R.id.tv_lawyerOnline_data,item.getTimeStr())
                .setText(R.id.tv_lawyerOnline_content,builder)
                .setText(R.id.tv_lawyerOnline_address,item.getAddress());
        String headImg = item.getHeadImg();
        // No load is started for an empty or null URL, and the avatar view is left as it was.
        if (!TextUtils.isEmpty(headImg)) {
            ImageView view = helper.getView(R.id.ci_lawyerOnline_userImg);
            Picasso.with(mContext).load(headImg).into(view);
        }
    }
}
