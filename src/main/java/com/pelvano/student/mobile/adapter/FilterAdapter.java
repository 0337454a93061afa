/*
 * Lists search choices by name and colours the chosen one orange and all others black. The screen
 * reports the choice through setSelectedPosition, which redraws the list at once.
 */
package com.pelvano.student.mobile.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlebex.R;
import com.pelvano.student.bean.SearchDetails;

import java.util.List;

/**
 * The lesson filter screen's choices; the selected one is shown in orange.
 */
public class FilterAdapter extends BaseAdapter {
    private Context context;
    private List<SearchDetails> items;
    /**
     * -1 matches no row, so nothing is highlighted until a choice is set.
     */
    private int selectedPosition = -1;

    public FilterAdapter(Context context, List<SearchDetails> items) {
        this.context = context;
        this.items = items;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows as empty instead of throwing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_two_line, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.item_title);
        name.setText(items.get(position).getName());
        // Black is set explicitly for unselected rows. Otherwise a recycled row that was orange
        // would keep that colour.
        name.setTextColor(position == selectedPosition
                ? context.getResources().getColor(R.color.main_orange) : Color.BLACK);
        return convertView;
    }
}
