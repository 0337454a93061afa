/*
 * Shows three state rows whose index 0, 1 or 2 maps to one listener method each, and tints the
 * chosen row. The constructor finds the rows, wires them and the shade to onClick, and applies the
 * initial index through setSelectedIndex, which recolours every row. A row click recolours the
 * rows, dismisses the window and then calls onAllClick, onWalkthroughClick or onCompleteClick with
 * the index. A shade click keeps the selection and only calls onDismissClick.
 */
package com.pelvano.student.popup;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norlebex.R;

/**
 * Drop-down of the schedule's course state filter: all (0), not yet taught (1), taught (2).
 * The chosen row is shown in orange; the shade below the list closes it.
 */
public class CourseStatePopupWindow extends PopupWindow implements View.OnClickListener {

    public interface CourseStateListener {
        void onAllClick(int iSelect);

        void onWalkthroughClick(int iSelect);

        void onCompleteClick(int iSelect);

        void onDismissClick();
    }

    private CourseStateListener listener;
    /**
     * The array order is the index order that setSelectedIndex and onClick rely on.
     */
    private TextView[] rows;
    private int selectedIndex;
    private int selectedColor;

    public CourseStatePopupWindow(Context context, int selectedIndex) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_course_state, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View view = getContentView();
        rows = new TextView[]{(TextView) view.findViewById(R.id.state_all),
                (TextView) view.findViewById(R.id.state_walkthrough),
                (TextView) view.findViewById(R.id.state_complete)};
        for (TextView row : rows) {
            row.setOnClickListener(this);
        }
        view.findViewById(R.id.popup_shade).setOnClickListener(this);
        selectedColor = context.getResources().getColor(R.color.screen_sure_button);
        setSelectedIndex(selectedIndex);
    }

    public void setListener(CourseStateListener listener) {
        this.listener = listener;
    }

    /**
     * An index outside 0 to 2 leaves every row black.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        for (int i = 0; i < rows.length; i++) {
            rows[i].setTextColor(i == selectedIndex ? selectedColor : Color.BLACK);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.popup_shade) {
            if (listener != null) {
                listener.onDismissClick();
            }
            return;
        }
        // Any id other than the shade, all or walkthrough counts as index 2. Only the three rows
        // and the shade have this listener.
        int index = id == R.id.state_all ? 0 : id == R.id.state_walkthrough ? 1 : 2;
        setSelectedIndex(index);
        // The window closes and the selection changes even when no listener is set.
        dismiss();
        if (listener == null) {
            return;
        }
        if (index == 0) {
            listener.onAllClick(index);
        } else if (index == 1) {
            listener.onWalkthroughClick(index);
        } else {
            listener.onCompleteClick(index);
        }
    }
}
