/*
 * Binds work-guide list rows. setData replaces the list, addNewData appends a further page, and
 * both refresh the view. getView reuses rows through a ViewHolder kept in the row's tag. It fills
 * the labelled text fields and turns the numeric status into a coloured badge, or hides the badge
 * for codes it does not know.
 */
package cn.com.torvivex.conghuamobileoffcing.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.beans.WorkGuideListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 村办直通车(导办)列表的adapter
 */
public class WorkGuideAdapter extends BaseAdapter {

    /**
     * Starts as an empty list, so getCount is 0 before any setData.
     */
    private List<WorkGuideListBean> mData = new ArrayList<>();

    public WorkGuideAdapter() {
    }

    public void setData(List<WorkGuideListBean> data) {
        // Keeps the caller's list object itself. A later addNewData appends into that same list.
        mData = data;
        notifyDataSetChanged();
    }

    public void addNewData(List<WorkGuideListBean> data) {
        // Appends rather than replaces, so rows already shown keep their positions when a further
        // page arrives.
        mData.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public WorkGuideListBean getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row looks up its six views once and stores them in the tag; a recycled row gets
        // them back from getTag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_guide_list_row, parent, false);
            holder = new ViewHolder();
            holder.number = (TextView) convertView.findViewById(R.id.tv_guideRow_number);
            holder.status = (TextView) convertView.findViewById(R.id.tv_guideRow_status);
            holder.title = (TextView) convertView.findViewById(R.id.tv_guideRow_title);
            holder.user = (TextView) convertView.findViewById(R.id.tv_guideRow_user);
            holder.dept = (TextView) convertView.findViewById(R.id.tv_guideRow_dept);
            holder.time = (TextView) convertView.findViewById(R.id.tv_guideRow_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        WorkGuideListBean bean = mData.get(position);
        holder.number.setText("预约号：" + bean.getReservationNumber());
        holder.title.setText(bean.getTitle());
        holder.user.setText("申请人：" + bean.getUserName());
        String dept = "业务类型：" + bean.getDeptName();
        // The community part is added after four spaces only when it is non-empty. For example, a
        // dept name "A" with no community gives just the business-type label plus "A".
        if (!TextUtils.isEmpty(bean.getCommunityName())) {
            dept = dept + "    所属社区：" + bean.getCommunityName();
        }
        holder.dept.setText(dept);
        holder.time.setText("提交时间：" + bean.getCreateTime());

        //导办状态:2待审核,4已通过,5未通过,6已办结
        int status = bean.getStatus();
        // Reset to visible on every bind, because a recycled row may have been set to GONE by an
        // earlier row with an unknown status.
        holder.status.setVisibility(View.VISIBLE);
        if (status == 2) {
            holder.status.setText("待审核");
            holder.status.setTextColor(Color.parseColor("#249CF2"));
            holder.status.setBackgroundResource(R.drawable.status_blue);
        } else if (status == 4) {
            holder.status.setText("已通过");
            holder.status.setTextColor(Color.parseColor("#E4B431"));
            holder.status.setBackgroundResource(R.drawable.status_yellow);
        } else if (status == 5) {
            holder.status.setText("未通过");
            holder.status.setTextColor(Color.parseColor("#F23030"));
            holder.status.setBackgroundResource(R.drawable.status_red);
        } else if (status == 6) {
            holder.status.setText("已办结");
            holder.status.setTextColor(Color.parseColor("#B2B2B2"));
            holder.status.setBackgroundResource(R.drawable.status_gray);
        } else {
            // Any status other than 2, 4, 5 or 6, such as 0 or 3, hides the badge.
            holder.status.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches the row's TextViews so binding avoids repeated findViewById calls.
     */
    private class ViewHolder {
        TextView number, status, title, user, dept, time;
    }
}
