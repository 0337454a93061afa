/*
 * Shows the photos chosen for a homework followed by one extra cell with an add icon. The count is
 * one more than the photo list: with 3 photos, positions 0–2 are photos and position 3 is the add
 * cell, whose getItem is null. The adapter only reports which delete mark was tapped. The
 * listener's owner has to change the list and refresh it.
 */
package com.pelvano.student.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norlebex.R;

import java.util.List;

/**
 * The photos picked for a homework, plus a last "add" cell (position == size) that the screen
 * uses to pick more. Each photo has a delete mark that reports its position.
 */
public class HomeworkImageAdapter extends BaseAdapter {

    public interface OnDeleteListener {
        void onDelete(int position);
    }

    private Context context;
    private List<String> imageUrls;
    private OnDeleteListener onDeleteListener;

    public HomeworkImageAdapter(Context context, List<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.onDeleteListener = listener;
    }

    @Override
    public int getCount() {
        // imageUrls is read without a null check here and in getView, so it must not be null.
        return imageUrls.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position < imageUrls.size() ? imageUrls.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_image, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.item_image);
        View delete = convertView.findViewById(R.id.item_delete);
        if (position == imageUrls.size()) {
            // Cancels any Glide load still pending on this recycled view. Without this, a late
            // photo could replace the add icon.
            Glide.clear(image);
            // The scale type is set in both branches because a recycled view may come from the
            // other kind of cell.
            image.setScaleType(ImageView.ScaleType.CENTER);
            image.setImageResource(android.R.drawable.ic_input_add);
            delete.setVisibility(View.GONE);
        } else {
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(context).load(imageUrls.get(position)).into(image);
            delete.setVisibility(View.VISIBLE);
            // A new listener is attached on each bind, so the position it reports is the one this
            // row now shows.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onDeleteListener != null) {
                        onDeleteListener.onDelete(position);
                    }
                }
            });
        }
        return convertView;
    }
}
