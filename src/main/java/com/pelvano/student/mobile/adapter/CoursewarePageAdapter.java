/*
 * Shows one thumbnail per page id of a courseware document and frames the selected one. Each row's
 * image URL is built at bind time from the server base URL, the current user's id and the page id,
 * and Glide loads that URL into the row. setData swaps the list and resets the selection to the
 * first page. Neither setData nor setSelectedPosition redraws anything, so the caller must call
 * notifyDataSetChanged afterwards.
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
import com.pelvano.api.ServerConfig;
import com.pelvano.libs.business.models.teacherModel.UserInfo;
import com.pelvano.libs.ucpaas.common.AppFlags;

import java.util.List;

/**
 * Page thumbnails of one courseware document (its child doc ids), from the same
 * "/lesson/viewStuLessonDoc" images the viewer shows; the selected page is framed.
 */
public class CoursewarePageAdapter extends BaseAdapter {
    private Context context;
    private List<String> pages;
    /**
     * Index into pages of the framed thumbnail. It is 0 after construction and after every
     * setData.
     */
    private int selectedPosition;

    public CoursewarePageAdapter(Context context, List<String> pages) {
        this.context = context;
        this.pages = pages;
    }

    public void setData(List<String> pages) {
        this.pages = pages;
        selectedPosition = 0;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty grid instead of throwing.
        return pages == null ? 0 : pages.size();
    }

    @Override
    public Object getItem(int position) {
        return pages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_image, parent, false);
            // The delete mark of the shared image layout is hidden once, at inflation. A recycled
            // row therefore already has it hidden.
            convertView.findViewById(R.id.item_delete).setVisibility(View.GONE);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.item_image);
        // For page id "p7" with emMode off, the URL is the base URL +
        // "/lesson/viewStuLessonDoc?userId=<user id>&docId=p7". With emMode on, "&type=EM" is
        // appended.
        String url = ServerConfig.getBaseUrl() + "/lesson/viewStuLessonDoc?userId="
                + UserInfo.getUser().getId() + "&docId=" + pages.get(position)
                + (AppFlags.emMode ? "&type=EM" : "");
        Glide.with(context).load(url).into(image);
        // Both colours are set on every bind, so a recycled row that was framed loses its frame
        // when it shows another page.
        convertView.setBackgroundColor(context.getResources().getColor(
                position == selectedPosition ? R.color.main_orange : R.color.transparent));
        return convertView;
    }
}
