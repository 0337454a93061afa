/*
 * Lists the messages of one category. A message counts as unread only when isRead is "0": its
 * title is bold and an "未读" mark shows. Any other value, null included, renders as read. Every row
 * shows a "删除" action whose tap passes the row's position to MessageAdapterListener. Removing the
 * item and refreshing the list is up to that listener.
 */
package com.pelvano.student.mobile.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlebex.R;
import com.pelvano.student.bean.MessageDetails;

import java.util.List;

/**
 * The messages of one kind (type): unread ones (isRead "0") in bold with a mark, each with a
 * delete action that goes to the listener.
 */
public class MessageAdapter2 extends BaseAdapter {

    public interface MessageAdapterListener {
        void deleteMessage(int position);
    }

    private Context context;
    private List<MessageDetails> messages;
    private String type;
    private MessageAdapterListener listener;

    public MessageAdapter2(Context context, List<MessageDetails> messages, String type) {
        this.context = context;
        this.messages = messages;
        this.type = type;
    }

    public void setListener(MessageAdapterListener listener) {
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
        MessageDetails message = messages.get(position);
        boolean unread = "0".equals(message.getIsRead());
        TextView title = (TextView) convertView.findViewById(R.id.item_title);
        title.setText(message.getTitle());
        // Both weights are set on each bind, so a recycled row that was bold goes back to normal.
        title.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
        ((TextView) convertView.findViewById(R.id.item_right)).setText(message.getCreateTime());
        ((TextView) convertView.findViewById(R.id.item_text)).setText(message.getMessage());
        TextView badge = (TextView) convertView.findViewById(R.id.item_badge);
        badge.setText("未读");
        badge.setVisibility(unread ? View.VISIBLE : View.GONE);
        TextView delete = (TextView) convertView.findViewById(R.id.item_action);
        // The action is made visible and labelled on each bind. Its click listener is also
        // replaced each bind, so the position it reports matches the message this row now shows.
        delete.setVisibility(View.VISIBLE);
        delete.setText("删除");
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap does nothing.
                if (listener != null) {
                    listener.deleteMessage(position);
                }
            }
        });
        return convertView;
    }
}
