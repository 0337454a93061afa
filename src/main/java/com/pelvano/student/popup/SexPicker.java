/*
 * Offers two fixed labels in a single-choice list and reports the tapped label, not a code,
 * through OnSexSelectedListener. setSelectedSex accepts either the code "0"/"1" or the label and
 * checks the matching row. A row tap does not dismiss the window, unlike the cancel button, so
 * closing after a pick is left to the listener or to cancel.
 */
package com.pelvano.student.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norlebex.R;

/**
 * Bottom picker of the profile's sex: "男" or "女" (server codes "0" / "1").
 */
public class SexPicker extends PopupWindow {

    public interface OnSexSelectedListener {
        void onSexSelected(String sex);
    }

    /**
     * Index 0 pairs with code "0" and index 1 with code "1" in setSelectedSex.
     */
    private static final String[] SEXES = {"男", "女"};
    private ListView listView;
    private OnSexSelectedListener listener;

    public SexPicker(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.picker_popup, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = getContentView();
        ((TextView) view.findViewById(R.id.picker_title)).setText("性别");
        listView = (ListView) view.findViewById(R.id.picker_list);
        listView.setAdapter(new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_single_choice, SEXES));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (listener != null) {
                    // The listener receives the label, not the code.
                    listener.onSexSelected(SEXES[position]);
                }
            }
        });
        view.findViewById(R.id.picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setOnSexSelectedListener(OnSexSelectedListener listener) {
        this.listener = listener;
    }

    /** Checks the current sex, given as the server code or the label. */
    public void setSelectedSex(String sex) {
        // Choices are cleared first, so null or any unknown value leaves no row checked.
        listView.clearChoices();
        if ("0".equals(sex) || SEXES[0].equals(sex)) {
            listView.setItemChecked(0, true);
        } else if ("1".equals(sex) || SEXES[1].equals(sex)) {
            listView.setItemChecked(1, true);
        }
    }
}
