/*
 * Feeds the information-disclosure ListView with one row per InfoPublicBean, showing title,
 * publish date, read count and data source. Rows follow the view-holder pattern, inflating
 * item_infolist once per new row and reusing the cached views from the row's tag. setData replaces
 * the backing list and addData appends a page, each notifying the ListView; addNewData puts a
 * single item at the top without notifying.
 */
package cn.com.torvivex.conghuamobileoffcing.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.beans.InfoPublicBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息公开的listview的Adapter
 *
 */

public class InfoPublicListAdapter extends BaseAdapter {
    /**
     * Package-private and starts empty; setData and the list constructor keep the given list
     * object, so later appends also show up in the caller's list.
     */
    List<InfoPublicBean> mList = new ArrayList<>();

    public InfoPublicListAdapter() {
    }

    public InfoPublicListAdapter(List<InfoPublicBean> mList) {
        this.mList = mList;
    }

    public void addData(List<InfoPublicBean> data) {
        mList.addAll(data);
        notifyDataSetChanged();
    }

    public void setData(List<InfoPublicBean> data) {
        // The list is replaced rather than appended to, so it suits a first load or refresh, while
        // addData suits the following pages.
        mList = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public InfoPublicBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private final double TITLE_WIDTH_SCALE = 0.85;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_infolist, parent, false);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.ll_info_public);
            holder.title = (TextView) convertView.findViewById(R.id.tv_info_title);
            holder.infoType = (TextView) convertView.findViewById(R.id.tv_info_type);
            holder.date = (TextView) convertView.findViewById(R.id.tv_info_date);
            holder.readCount = (TextView) convertView.findViewById(R.id.tv_info_read_count);
            holder.creator = (TextView) convertView.findViewById(R.id.tv_info_creator);
            convertView.setTag(holder);
        }
        // Each of the four bound fields is set on every call, so a reused row shows no stale
        // title, date, count or source.
        holder = (ViewHolder) convertView.getTag();
        InfoPublicBean infoPublicBean = mList.get(position);
        holder.title.setText(infoPublicBean.getTitle());
        holder.date.setText(infoPublicBean.getPublishDate());
        // The count follows a fixed label; a read count of 25 gives "阅读量:25".
        holder.readCount.setText("阅读量:"+infoPublicBean.getReadRecordCount());
        holder.creator.setText(infoPublicBean.getDataSource());
        return convertView;
    }

    public boolean contains(InfoPublicBean bean) {
        // Relies on List.contains, so a match is decided by the bean's equals.
        return mList.contains(bean);
    }

    public void addNewData(InfoPublicBean bean) {
        // Front insertion lists the newest item first; the caller must call notifyDataSetChanged
        // before the ListView shows it.
        mList.add(0, bean);
    }

    private class ViewHolder {
        LinearLayout layout;
        TextView title;
        TextView infoType;
        TextView readCount;
        TextView date;
        TextView creator;
    }

    /**
     * Turns an info type code into a bracketed label such as "[村务信息]" for Village; any code not
     * listed, including null, returns the initial default.
     */
    private String selectInfoType(String info_type) {
        String type = "";
        if ("Consult".equals(info_type)) {
            type = "[民情征询]";
        } else if ("VotingDecision".equals(info_type)) {
            type = "[投票表决]";
        } else if ("DecisionInfo".equals(info_type)) {
            type = "[决策信息]";
        } else if ("Wealth".equals(info_type)) {
            type = "[财务信息]";
        } else if ("Village".equals(info_type)) {
            type = "[村务信息]";
        } else if ("Society".equals(info_type)) {
            type = "[党务信息]";
        } else if ("".equals(info_type)) {
            type = "";
        }
        return type;
    }
}
