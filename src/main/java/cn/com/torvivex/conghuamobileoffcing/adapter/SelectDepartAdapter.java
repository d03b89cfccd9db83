/*
 * Lists departments one per row, showing each DepartBean's name. The helper getters give the name
 * or ID at a clicked position, so callers need not cast getItem.
 */
package cn.com.torvivex.conghuamobileoffcing.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.beans.DepartBean;

import java.util.List;

/**
 * 部门选择的adapter,每行一个部门
 */
public class SelectDepartAdapter extends BaseAdapter {

    /**
     * Kept as the reference passed in, so changes the caller makes to that list show after
     * notifyDataSetChanged.
     */
    private List<DepartBean> mData;

    public SelectDepartAdapter(List<DepartBean> data) {
        mData = data;
    }

    /**
     * @return 所选部门的名称
     */
    public String getSelectDepartTitle(int position) {
        // Positions index mData directly, so an out-of-range position throws
        // IndexOutOfBoundsException under the List contract.
        return mData.get(position).getDepartName();
    }

    /**
     * @return 所选部门的ID
     */
    public String getSelectDepartID(int position) {
        return mData.get(position).getID();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public DepartBean getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is offered; a reused row just gets its name text
        // replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_depart_list, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.tv_selectDepart_name);
        name.setText(mData.get(position).getDepartName());
        return convertView;
    }
}
