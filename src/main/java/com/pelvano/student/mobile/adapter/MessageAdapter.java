/*
 * Binds each message category to a row showing its title, latest time, latest text and an
 * unread-count badge. A touch listener on every row tells the registered OnItemStateListener which
 * position the finger went down on. This happens as the touch starts, before the list handles any
 * click.
 */
package com.pelvano.student.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlebex.R;
import com.pelvano.student.bean.MessageDetails;

import java.util.List;

/**
 * The message centre's kinds of message (assistant, notices): title, latest message, time and
 * the unread count. The listener hears which row the user is pressing.
 */
public class MessageAdapter extends BaseAdapter {

    /**
     * Callbacks for the screen that hosts the list. onPositionChanged reports the row under a new
     * touch.
     */
    public interface OnItemStateListener {
        void onPositionChanged(int index);

        void onPageChanged(int index);
    }

    private Context context;
    private List<MessageDetails> messages;
    private OnItemStateListener listener;

    public MessageAdapter(Context context, List<MessageDetails> messages) {
        this.context = context;
        this.messages = messages;
    }

    public void setOnItemStateListener(OnItemStateListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_two_line, parent, false);
        }
        // An empty or null latest message is replaced by "暂无消息", so the line is never blank.
        MessageDetails message = messages.get(position);
        ((TextView) convertView.findViewById(R.id.item_title)).setText(message.getTitle());
        ((TextView) convertView.findViewById(R.id.item_right)).setText(message.getCreateTime());
        ((TextView) convertView.findViewById(R.id.item_text)).setText(
                message.getMessage() == null || message.getMessage().equals("") ? "暂无消息" : message.getMessage());
        TextView badge = (TextView) convertView.findViewById(R.id.item_badge);
        String unread = message.getUnReadNum();
        // The badge shows only for a real count. null, "" and "0" all hide it, while "3" shows
        // "3".
        boolean hasUnread = unread != null && !unread.equals("") && !unread.equals("0");
        badge.setVisibility(hasUnread ? View.VISIBLE : View.GONE);
        badge.setText(unread);
        // The listener is replaced on each bind, so a recycled row reports its current position.
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
                    listener.onPositionChanged(position);
                }
                // Returning false leaves the event unconsumed, so the list still scrolls and fires
                // its item clicks.
                return false;
            }
        });
        return convertView;
    }
}
