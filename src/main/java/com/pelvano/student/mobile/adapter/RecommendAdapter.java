/*
 * Shows each recommended activity as a row with a picture loaded by Glide and its title, in the
 * shared two-line layout. A null list shows as empty.
 */
package com.pelvano.student.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norlebex.R;
import com.pelvano.student.bean.Recommend;

import java.util.List;

/**
 * Rows of the activity list: picture and title.
 */
public class RecommendAdapter extends BaseAdapter {
    private Context context;
    private List<Recommend> recommends;

    public RecommendAdapter(Context context, List<Recommend> recommends) {
        this.context = context;
        this.recommends = recommends;
    }

    @Override
    public int getCount() {
        return recommends == null ? 0 : recommends.size();
    }

    @Override
    public Object getItem(int position) {
        return recommends.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_two_line, parent, false);
        }
        Recommend recommend = recommends.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.item_icon);
        // The icon is set visible and its picture is reloaded on every bind, so a recycled row
        // takes this activity's picture.
        icon.setVisibility(View.VISIBLE);
        Glide.with(context).load(recommend.getImageUrl()).into(icon);
        ((TextView) convertView.findViewById(R.id.item_title)).setText(recommend.getTitle());
        return convertView;
    }
}
