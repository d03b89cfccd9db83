/*
 * Feeds a ListView with green-channel articles. Each row shows a cover image loaded by Picasso,
 * the title, publish date, a column label derived from the info type, the read count and a content
 * preview. Rows use the view-holder pattern, inflating item_greench and caching its views in the
 * row tag. setData swaps the backing list, addData appends a page and addNewData pushes one item
 * to the front; only the first two notify the ListView themselves.
 */
package cn.com.torvivex.conghuamobileoffcing.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.beans.GreenChannelBean;
import cn.com.torvivex.conghuamobileoffcing.beans.InfoPublicBean;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class GreenChannelAdapter extends BaseAdapter {
    /**
     * Package-private and initially empty; after setData or the list constructor it is the
     * caller's list object itself, so later appends also change the caller's list.
     */
    List<GreenChannelBean> mList = new ArrayList<>();

    public GreenChannelAdapter() {
    }

    public GreenChannelAdapter(List<GreenChannelBean> mList) {
        this.mList = mList;
    }

    public void addData(List<GreenChannelBean> data) {
        mList.addAll(data);
        notifyDataSetChanged();
    }

    public void setData(List<GreenChannelBean> data) {
        mList = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public GreenChannelBean getItem(int position) {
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
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_greench, parent, false);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.ll_info_public);
            holder.title = (TextView) convertView.findViewById(R.id.tv_info_title);
            holder.infoType = (TextView) convertView.findViewById(R.id.tv_info_type);
            holder.preContent = (TextView) convertView.findViewById(R.id.tv_info_preContent);
            holder.date = (TextView) convertView.findViewById(R.id.tv_info_date);
            holder.img = (ImageView) convertView.findViewById(R.id.iv_info_img);
            holder.readRecord = (TextView) convertView.findViewById(R.id.tv_info_readRecordCount);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        GreenChannelBean greenChannelBean = mList.get(position);
        String coverPhotoUrl = greenChannelBean.getCoverPhotoUrl();
        // An empty or null URL cancels any Picasso load still pending for this recycled ImageView
        // and clears it, so a row without a cover never shows the image of the row that used the
        // view before.
        if (!TextUtils.isEmpty(coverPhotoUrl)) {
            Picasso.with(parent.getContext()).load(coverPhotoUrl).into(holder.img);
        } else {
            Picasso.with(parent.getContext()).cancelRequest(holder.img);
            holder.img.setImageDrawable(null);
        }
        holder.title.setText(greenChannelBean.getTitle());
        holder.date.setText(greenChannelBean.getPublishDate());
        String infoType = greenChannelBean.getInfoType();
        // Only four info types map to a column label (government affairs, party affairs, village
        // affairs, finance); for any other value, including null, a reused row keeps its earlier
        // label text.
        if ("DecisionInfo".equals(infoType)) {
            holder.infoType.setText("所属专栏：政务公开");
        } else if ("Society".equals(infoType)) {
            holder.infoType.setText("所属专栏：党务");
        } else if ("Village".equals(infoType)) {
            holder.infoType.setText("所属专栏：村务");
        } else if ("Wealth".equals(infoType)) {
            holder.infoType.setText("所属专栏：财务");
        }
        // Concatenating with an empty string turns the count into a String, so setText receives
        // text rather than a number that could be taken as a string resource ID.
        holder.readRecord.setText(greenChannelBean.getReadRecordCount() + "");
        holder.preContent.setText(greenChannelBean.getPreContent());
        return convertView;
    }

    public boolean contains(InfoPublicBean bean) {
        // Membership follows List.contains, so the result depends on how the element and argument
        // classes define equals.
        return mList.contains(bean);
    }

    public void addNewData(GreenChannelBean bean) {
        // Inserts at index 0 so the newest item is listed first; notifyDataSetChanged is not
        // called here, so the ListView shows the item only after the caller notifies it.
        mList.add(0, bean);
    }

    private class ViewHolder {
        LinearLayout layout;
        ImageView img;
        TextView title;
        TextView infoType;
        TextView readRecord;
        TextView preContent;
        TextView date;
    }

    /**
     * Maps an info type code to a bracketed label such as "[财务信息]" for Wealth; codes not listed,
     * including null, return the initial default.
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
