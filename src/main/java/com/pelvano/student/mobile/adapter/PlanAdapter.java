/*
 * Lists one plan's red packets, each with a "选择" or "已选" mark. Choices are toggled in the static
 * RedPacketPlanFragmentActivity.selectedIds list, which every PlanAdapter shares. select updates
 * that list, sets isChanged, sets currentStatus to "1" when anything is chosen or "0" when nothing
 * is, and redraws only this list. Another plan's adapter has to be refreshed separately to rebind
 * its marks. Row text comes from RedPacketAdapter.bindRedPacket, always in the usable style.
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
import com.pelvano.student.fragment.redPacketTag.RedPacketPlanFragmentActivity;

import java.util.List;

/**
 * Red packets of one plan on the choose-red-packet screen. The choice lives in
 * RedPacketPlanFragmentActivity.selectedIds: the non-stackable plan allows one red packet, the
 * stackable plan any number, and the two plans never mix (picking in one clears the other).
 */
public class PlanAdapter extends BaseAdapter {
    private Context context;
    private List<RedPacketInfo> coupons;
    /**
     * Compared with PLAN_ONE_ID to tell the single-choice plan from the stackable one.
     */
    private int planId;

    public PlanAdapter(Context context, List<RedPacketInfo> coupons, int planId) {
        this.context = context;
        this.coupons = coupons;
        this.planId = planId;
    }

    @Override
    public int getCount() {
        return coupons == null ? 0 : coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Toggles the red packet at position. */
    public void select(int position) {
        // Positions outside the list are ignored.
        if (position < 0 || position >= getCount()) {
            return;
        }
        List<Integer> selected = RedPacketPlanFragmentActivity.selectedIds;
        Integer id = coupons.get(position).getCouponId();
        if (selected.contains(id)) {
            // id is an Integer, so this calls remove(Object) and deletes that value, not the
            // element at index id.
            selected.remove(id);
        } else {
            // drop what belongs to the other plan, and in the single plan the earlier pick
            boolean fromThisPlan = true;
            // Any selected id missing from this adapter's coupons marks the selection as belonging
            // to the other plan. Example: selected holds 5 from the other plan and 7 is tapped
            // here, giving [7]. In the single plan, [7] then tapping 8 gives [8]. In the stackable
            // plan, [7] then tapping 8 gives [7, 8].
            for (Integer selectedId : selected) {
                if (!contains(selectedId)) {
                    fromThisPlan = false;
                }
            }
            if (!fromThisPlan || planId == RedPacketPlanFragmentActivity.PLAN_ONE_ID) {
                selected.clear();
            }
            selected.add(id);
        }
        RedPacketPlanFragmentActivity.isChanged = true;
        RedPacketPlanFragmentActivity.currentStatus = selected.isEmpty() ? "0" : "1";
        notifyDataSetChanged();
    }

    /**
     * Uses equals, so Integer ids are compared by value, not identity.
     */
    private boolean contains(Integer couponId) {
        for (RedPacketInfo info : coupons) {
            if (couponId.equals(info.getCouponId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebinds the rows so their marks follow selectedIds after another adapter has changed it.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_two_line, parent, false);
        }
        RedPacketInfo info = coupons.get(position);
        RedPacketAdapter.bindRedPacket(context, convertView, info, true);
        TextView mark = (TextView) convertView.findViewById(R.id.item_action);
        mark.setVisibility(View.VISIBLE);
        mark.setText(RedPacketPlanFragmentActivity.selectedIds.contains(info.getCouponId()) ? "已选" : "选择");
        return convertView;
    }
}
