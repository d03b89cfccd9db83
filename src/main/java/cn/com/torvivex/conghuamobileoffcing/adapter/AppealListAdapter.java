/*
 * Feeds a ListView with appeal records, one row per AppealInfosBean showing title, creation date,
 * a status badge and data source. Rows use the view-holder pattern: a new row is inflated and its
 * views are looked up once, the holder is kept in the row's tag, and recycled rows reuse it.
 * setData replaces the list outright and addNewData appends to it, and both call
 * notifyDataSetChanged so the ListView redraws.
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
import cn.com.torvivex.conghuamobileoffcing.beans.AppealInfosBean;
import cn.com.torvivex.conghuamobileoffcing.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询诉求列表的listview的Adapter
 *
 */

public class AppealListAdapter extends BaseAdapter {
    /**
     * Starts empty so getCount works before any data arrives; after setData this is the caller's
     * own list object, so addNewData appends to that same list.
     */
    private List<AppealInfosBean> mData = new ArrayList<>();

    public AppealListAdapter() {
    }

    public AppealListAdapter(List<AppealInfosBean> data) {
        mData = data;
    }

    public void setData(List<AppealInfosBean> data) {
        // data must not be null, because its toString is called for the log before it is stored.
        LogUtils.logi("setData执行了" + data.toString());
        mData = data;
        notifyDataSetChanged();
    }

    public void addNewData(List<AppealInfosBean> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public AppealInfosBean getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row IDs are just positions, so an item's ID changes whenever items before it are
        // inserted or removed.
        return position;
    }

    /**
     * Fraction of the screen width given to the title; on a screen 1080 pixels wide the title gets
     * (int)(1080 × 0.7) = 756 pixels.
     */
    private final double TITLE_WIDTH_SCALE = 0.7;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_appeal_list, parent, false);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.rl_appeal_list_layout);
            holder.title = (TextView) convertView.findViewById(R.id.tv_appeal_list_title);
            holder.date = (TextView) convertView.findViewById(R.id.tv_appeal_list_date);
            holder.status = (TextView) convertView.findViewById(R.id.tv_appeal_status);
            holder.dataSource = (TextView) convertView.findViewById(R.id.tv_appeal_list_dataSource);
            convertView.setTag(holder);
        }

        holder = (ViewHolder) convertView.getTag();
        AppealInfosBean bean = mData.get(position);
        // The width is reset on every bind, not only at inflation, using widthPixels from
        // CMOApplication.getMetrics().
        holder.title.setLayoutParams(new LinearLayout.LayoutParams((int) (CMOApplication.getMetrics().widthPixels * TITLE_WIDTH_SCALE), ViewGroup.LayoutParams.WRAP_CONTENT));
        holder.title.setText(bean.getTitle());
        holder.date.setText(bean.getDefCreateTime());
        int status = bean.getStatus();
        int replyStatus = bean.getReplyStatus();
        // Status 1 shows "not replied" and replyStatus (0 or 1) picks only its badge background;
        // status 3 shows "replied" and 4 "ended". Any other status, or a replyStatus other than 0
        // or 1, leaves the text or background the reused view already had.
        if (status == 1) {
            holder.status.setText("未答复");
            if (replyStatus == 0) {
                holder.status.setBackgroundResource(R.drawable.do_not_reply);
            } else if (replyStatus == 1) {
                holder.status.setBackgroundResource(R.drawable.unanswered);
            }
        } else if (status == 3) {
            holder.status.setText("已答复");
            holder.status.setBackgroundResource(R.drawable.answered);
        } else if (status == 4) {
            holder.status.setText("已结束");
            holder.status.setBackgroundResource(R.drawable.complete);
        }
        holder.dataSource.setText(bean.getDataSource());
        return convertView;
    }

    private class ViewHolder {
        TextView title;
        TextView date;
        TextView status;
        TextView dataSource;
        RelativeLayout layout;
    }
}
