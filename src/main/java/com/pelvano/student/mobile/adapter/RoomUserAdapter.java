/*
 * Shows the classroom's users with an avatar, a display name and an online state whose colour
 * follows that state. The list starts empty, and setData replaces it and redraws. A null list
 * passed to setData shows as empty.
 */
package com.pelvano.student.mobile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norlebex.R;
import com.pelvano.libs.business.models.teacherModel.RoomUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The classroom's user list: avatar, name (the mobile number when there is no real name) and
 * whether the user is online.
 */
public class RoomUserAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts as an empty list, so getCount and getView work before setData is called.
     */
    private List<RoomUserInfo> users = new ArrayList<RoomUserInfo>();

    public RoomUserAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<RoomUserInfo> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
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
        RoomUserInfo user = users.get(position);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.item_icon);
        avatar.setVisibility(View.VISIBLE);
        Glide.with(context).load(user.getHeadPicture()).into(avatar);
        ((TextView) convertView.findViewById(R.id.item_title)).setText(
                TextUtils.isEmpty(user.getRealName()) ? user.getMobileNo() : user.getRealName());
        TextView state = (TextView) convertView.findViewById(R.id.item_right);
        // Text and colour both follow isOnline on every bind, so a recycled row does not keep
        // another user's state.
        state.setText(user.isOnline() ? "在线" : "离线");
        state.setTextColor(context.getResources().getColor(
                user.isOnline() ? R.color.roomuser_online : R.color.roomuser_offline));
        return convertView;
    }
}
