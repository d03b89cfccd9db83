/*
 * Placeholder adapter that always reports exactly one row, inflated from item_no_data_list, so a
 * list can show a "no data" line in place of real items.
 */
package cn.com.torvivex.conghuamobileoffcing.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.torvivex.conghuamobileoffcing.R;

/**
 * 没有数据时显示的adapter,只有一行"暂无数据"
 */
public class NoDataAdapter extends BaseAdapter {

    public NoDataAdapter() {
    }

    @Override
    public int getCount() {
        // Fixed at one row, so the placeholder appears whatever the caller's data holds.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // There is no backing item, so this returns null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_no_data_list, parent, false);
        }
        return convertView;
    }
}
