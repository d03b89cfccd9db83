/*
 * ListView adapter for votes, using the same recycling pattern as the registered user list. Views
 * from item_vote_list are looked up once, cached in a ViewHolder set as the tag, then filled per
 * position from a VoteListBean. Each row shows a title sized to a share of the screen width, a
 * begin-end date range, the voter count, a status badge and the data source.
 */
package cn.com.torvivex.conghuamobileoffcing.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.app.CMOApplication;
import cn.com.torvivex.conghuamobileoffcing.beans.VoteListBean;
import cn.com.torvivex.conghuamobileoffcing.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/** 投票列表的adapter
 *
 */
public class VoteListAdapter extends BaseAdapter {
    /**
     * Fraction of the screen width given to the title.
     */
    private final double TITLE_WIDTH_SCALE = 0.7;
    /**
     * Empty by default, so getCount is zero before any data is set.
     */
    private List<VoteListBean> mData=new ArrayList<>();

    public VoteListAdapter(List<VoteListBean> data) {
        mData=data;
    }

    public VoteListAdapter() {
    }

    public void setData(List<VoteListBean> data) {
        LogUtils.logi("setData执行了"+data.toString());
        mData = data;
        notifyDataSetChanged();
    }

    public void addNewData(List<VoteListBean> data){
        // Appends to the held list itself, so a list passed to the constructor or setData grows as
        // well.
        mData.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public VoteListBean getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New views are inflated and looked up only when no row is being recycled.
        if (convertView==null){
            holder=new ViewHolder();
            LayoutInflater inflater=LayoutInflater.from(parent.getContext());
            convertView=inflater.inflate(R.layout.item_vote_list, parent, false);

            holder.layout= (RelativeLayout) convertView.findViewById(R.id.rl_vote_list_layout);
            holder.title= (TextView) convertView.findViewById(R.id.tv_vote_list_title);
            holder.date= (TextView) convertView.findViewById(R.id.tv_vote_list_date);
            holder.count= (TextView) convertView.findViewById(R.id.tv_vote_list_count);
            holder.status= (TextView) convertView.findViewById(R.id.tv_vote_status);
            holder.dataSource = (TextView) convertView.findViewById(R.id.tv_vote_list_dataSource);

            convertView.setTag(holder);
        }else {
            holder= (ViewHolder) convertView.getTag();
        }

        VoteListBean bean=mData.get(position);

        //设置标题长度
        holder.title.setLayoutParams(new LinearLayout.LayoutParams((int) (CMOApplication.getMetrics().widthPixels * TITLE_WIDTH_SCALE),
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // The width set just above is the screen width times 0.7, truncated to an int; for
        // example, 1080 pixels gives 756. The params are LinearLayout ones, so the title sits
        // inside a LinearLayout.
        holder.title.setText(bean.getTitle());

        // Plain concatenation with a dash, so a begin of X and an end of Y shows as "X-Y".
        String dateText=bean.getBeginTime()+"-"+bean.getEndTime();
        holder.date.setText(dateText);

        holder.count.setText("投票人数："+bean.getAnswerCount());

        int state=bean.getEffectStatus();
        // effectStatus 1 shows 进行中 and 0 shows 已结束; other values leave the badge untouched.
        if (state==1){
            holder.status.setText("进行中");
            holder.status.setBackgroundResource(R.drawable.unanswered);
        }else if (state==0){
            holder.status.setText("已结束");
            holder.status.setBackgroundResource(R.drawable.complete);
        }

        holder.dataSource.setText(bean.getDataSource());

        return convertView;
    }

    private class ViewHolder{
        RelativeLayout layout;
        TextView title,date,count,status,dataSource;
    }
}
