/*
 * Shows a lesson's document names as a plain text list in a fixed-width drop-down. Taps go
 * straight to the caller's listener, which receives the row position.
 */
package com.pelvano.comp.dialog.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pelvano.libs.business.models.LessonDoc;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down list of a lesson's documents (by name); a tap goes to the given item listener.
 */
public class CoursewareListPopup extends PopupWindow {

    public CoursewareListPopup(Context context, List<LessonDoc> docs, AdapterView.OnItemClickListener listener) {
        super(context);
        List<String> names = new ArrayList<String>();
        // A null docs gives an empty list instead of failing. Names are added in order, so each
        // row position equals the document's index in docs.
        if (docs != null) {
            for (LessonDoc doc : docs) {
                names.add(doc.getDocName());
            }
        }
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(listener);
        setContentView(listView);
        // The popup is 240 dp wide, which is 720 px at density 3.0, and its height follows the
        // content.
        setWidth((int) (240 * context.getResources().getDisplayMetrics().density));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Focusable together with outside-touchable lets a tap outside the list close the popup.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }
}
