/*
 * ListView adapter for registered users. getView inflates item_regis_list only when there is no
 * row to recycle, caches its views in a ViewHolder stored as the view tag, and fills them from the
 * RegisUserBean at that position. Each row shows the name, an ID number masked in the middle, a
 * sex icon, a coloured status badge, and a department label whose form depends on
 * MyConfig.userDeptLevel. setData replaces the list and addNewData appends to it, and both redraw.
 */
package cn.com.torvivex.conghuamobileoffcing.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.app.MyConfig;
import cn.com.torvivex.conghuamobileoffcing.beans.RegisUserBean;
import cn.com.torvivex.conghuamobileoffcing.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/** 登记用户的adapter
 *
 */
public class RegisterUserAdapter extends BaseAdapter {
    private final double TITLE_WIDTH_SCALE = 0.7;
    /**
     * Starts as an empty list, so the no-argument constructor gives a count of zero before setData
     * is called.
     */
    private List<RegisUserBean> mData=new ArrayList<>();

    public RegisterUserAdapter(List<RegisUserBean> data) {
        mData=data;
    }

    public RegisterUserAdapter() {
    }

    public void setData(List<RegisUserBean> data) {
        LogUtils.logi("setData执行了"+data.toString());
        mData = data;
        notifyDataSetChanged();
    }

    public void addNewData(List<RegisUserBean> data){
        // Appends into the list object currently held. When that list came from the constructor or
        // setData, it is the caller's own list, so the caller's list grows too.
        mData.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public RegisUserBean getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so an ID follows the row's place in the list rather than
        // the user.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // views are looked up once; otherwise the cached holder is read back from the tag.
        if (convertView==null){
            holder=new ViewHolder();
            LayoutInflater inflater=LayoutInflater.from(parent.getContext());
            convertView=inflater.inflate(R.layout.item_regis_list, parent, false);

            holder.img = (ImageView) convertView.findViewById(R.id.iv_regis_img);
            holder.title= (TextView) convertView.findViewById(R.id.tv_regis_title);
            holder.status= (TextView) convertView.findViewById(R.id.tv_regis_status);
            holder.IDnum= (TextView) convertView.findViewById(R.id.tv_regis_IDnum);
            holder.dept = (TextView) convertView.findViewById(R.id.tv_regis_dept);

            convertView.setTag(holder);
        }else {
            holder= (ViewHolder) convertView.getTag();
        }

        RegisUserBean bean=mData.get(position);

        //置换身份证号码中间几位为*
        String orignIDNumber=bean.getIDNum();
        // A missing ID number is treated as empty so the StringBuilder below can be built from it.
        if (orignIDNumber==null){
            orignIDNumber="";
        }
        StringBuilder replaceIDnum=new StringBuilder(orignIDNumber);
        int idNumCount=replaceIDnum.length();
        // Keeps the first three and last three characters. For an 18-character number, indexes 3
        // to 14 are replaced, giving 3 characters, 12 stars and 3 characters. A number of six
        // characters or fewer stays unchanged.
        for (int i = 3; i < idNumCount - 3; i++) {
            replaceIDnum.replace(i, i + 1, "*");
        }

        holder.title.setText(bean.getName());
        holder.IDnum.setText("身份证号:"+replaceIDnum.toString());

        int sex=bean.getSex();
        if (sex==0){
            holder.img.setImageResource(R.mipmap.male_icon);
        }else if (sex==1){
            holder.img.setImageResource(R.mipmap.female_icon);
        }

        int state=bean.getStatus();
        // Status codes map to badges: 0 is 待审核 in blue, 1 is 未通过 in yellow, 2 is 已验证 in gray and 3
        // is 已停用 in red.
        if (state ==0){
            holder.status.setText("待审核");
            holder.status.setTextColor(Color.parseColor("#249CF2"));
            holder.status.setBackgroundResource(R.drawable.status_blue);
        } else if (state ==2){
            holder.status.setText("已验证");
            holder.status.setTextColor(Color.parseColor("#B2B2B2"));
            holder.status.setBackgroundResource(R.drawable.status_gray);
        }else if (state==1){
            holder.status.setText("未通过");
            holder.status.setTextColor(Color.parseColor("#E4B431"));
            holder.status.setBackgroundResource(R.drawable.status_yellow);
        }else if (state==3){
            holder.status.setText("已停用");
            holder.status.setTextColor(Color.parseColor("#F23030"));
            holder.status.setBackgroundResource(R.drawable.status_red);
        }

        //设置dept的逻辑
        String t_deptTitle="";
        // Users with a dept level below 2 see only the department name. Others see department and
        // community joined by a dash, such as "A-B", or the department alone when the community is
        // empty.
        if (MyConfig.userDeptLevel < 2){
            t_deptTitle=bean.getDeptName();
        }else{
            String t_communityName = bean.getCommunityName();
            if (!TextUtils.isEmpty(t_communityName)){
                t_deptTitle=bean.getDeptName()+"-"+t_communityName;
            }else{
                t_deptTitle=bean.getDeptName();
            }
        }
        holder.dept.setText(t_deptTitle);

        return convertView;
    }

    private class ViewHolder{
        LinearLayout titleLayout;
        RelativeLayout layout;
        ImageView  img;
        TextView title,status,IDnum,dept;
    }
}
