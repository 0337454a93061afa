/*
 * Fills list rows from a list of ContractListInfo, inflating item_two_line once and reusing the
 * recycled view. Each row writes subject and grade, a trial marker, the contract number with its
 * lesson count, and the price with its creation date into four TextViews.
 */
package com.pelvano.student.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlebex.R;
import com.pelvano.student.bean.ContractListInfo;

import java.util.List;

/**
 * Rows of the contract lists: subject and grade, contract number, lessons, price and date, and
 * whether it is a trial.
 */
public class ContractAdapter extends BaseAdapter {
    private Context context;
    private List<ContractListInfo> contracts;

    public ContractAdapter(Context context, List<ContractListInfo> contracts) {
        this.context = context;
        this.contracts = contracts;
    }

    @Override
    public int getCount() {
        // A null list shows as empty, so the adapter can be built before the data arrives.
        return contracts == null ? 0 : contracts.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem reads the list directly and is only safe for positions below getCount.
        return contracts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused as it is, and every field is overwritten below, so no text
        // from an earlier row remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_two_line, parent, false);
        }
        // The right-hand label is "试听" only when isTry equals "1", and empty for any other value
        // including null; for the other texts, a null getter result is joined in as the word
        // "null", so subject "数学" with grade null shows "数学  null".
        ContractListInfo contract = contracts.get(position);
        ((TextView) convertView.findViewById(R.id.item_title)).setText(
                contract.getSubjectName() + "  " + contract.getGradeName());
        ((TextView) convertView.findViewById(R.id.item_right)).setText(
                "1".equals(contract.getIsTry()) ? "试听" : "");
        ((TextView) convertView.findViewById(R.id.item_text)).setText(
                "合同编号：" + contract.getContractNo() + "    " + contract.getLessonCount() + "课时");
        ((TextView) convertView.findViewById(R.id.item_note)).setText(
                "￥" + contract.getTotalPrice() + "    " + contract.getCreatedOn());
        return convertView;
    }
}
