/*
 * Lists the user's red packets for one tab, fixed by the status given at construction. Status 1
 * draws rows in the usable orange style with no state label. Status 2 draws them grey and labelled
 * "已使用", and any other value draws them grey and labelled "已过期". bindRedPacket fills the shared
 * row text and is also called by PlanAdapter, so a change there affects both screens.
 */
package com.pelvano.student.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlebex.R;
import com.pelvano.student.bean.RedPacketInfo;

import java.util.List;

/**
 * Rows of "my red packets". status is the tab: 1 unused, 2 used, 3 expired; used and expired
 * ones are shown greyed out.
 */
public class RedPacketAdapter extends BaseAdapter {
    private Context context;
    private List<RedPacketInfo> redPackets;
    private int status;

    public RedPacketAdapter(Context context, List<RedPacketInfo> redPackets, int status) {
        this.context = context;
        this.redPackets = redPackets;
        this.status = status;
    }

    @Override
    public int getCount() {
        return redPackets == null ? 0 : redPackets.size();
    }

    @Override
    public Object getItem(int position) {
        return redPackets.get(position);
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
        RedPacketInfo info = redPackets.get(position);
        bindRedPacket(context, convertView, info, status == 1);
        TextView state = (TextView) convertView.findViewById(R.id.item_action);
        state.setVisibility(status == 1 ? View.GONE : View.VISIBLE);
        // The text is set even when the label is hidden. Every status other than 2 gets "已过期".
        state.setText(status == 2 ? "已使用" : "已过期");
        return convertView;
    }

    /** Fills a two-line row with one red packet; shared with PlanAdapter. */
    static void bindRedPacket(Context context, View row, RedPacketInfo info, boolean usable) {
        TextView title = (TextView) row.findViewById(R.id.item_title);
        // Amount 10 with group "New" gives "￥10  New". The title is grey when the packet is not
        // usable.
        title.setText("￥" + info.getAmount() + "  " + info.getCouponGroupName());
        title.setTextColor(context.getResources().getColor(usable ? R.color.main_orange : R.color.back_999999));
        ((TextView) row.findViewById(R.id.item_right)).setText(
                info.getGradeName() == null ? "" : info.getGradeName());
        // Conditions are appended only when non-empty. minMoney 100 with condition1 "A" and an
        // empty condition2 gives "满100元可用  A".
        String condition = "满" + info.getMinMoney() + "元可用";
        if (info.getCondition1() != null && !info.getCondition1().equals("")) {
            condition += "  " + info.getCondition1();
        }
        if (info.getCondition2() != null && !info.getCondition2().equals("")) {
            condition += "  " + info.getCondition2();
        }
        ((TextView) row.findViewById(R.id.item_text)).setText(condition);
        ((TextView) row.findViewById(R.id.item_note)).setText("有效期至 " + info.getValidEnd());
    }
}
