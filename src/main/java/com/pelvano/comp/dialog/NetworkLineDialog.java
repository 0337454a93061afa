/*
 * Builds the box in code: a title, a network-level line, a single-choice list of server addresses
 * and a confirm button. The list comes from a JSON array string in the PingNetInfo preferences.
 * The preselected row comes from the socketIP value read through PreferenceHelper. Confirm writes
 * the choice back through PreferenceHelper, closes the dialog and only then calls the listener, so
 * the listener already sees the new line.
 */
package com.pelvano.comp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvano.library.util.AppContextHolder;
import com.pelvano.libs.ucpaas.storage.PreferenceHelper;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Choosing the server line. It shows the measured network level and the servers saved under
 * "pingUrl" in the "PingNetInfo" preferences; confirming stores the chosen one as "socketIP"
 * (with "selectIp" true) and tells the listener.
 */
public class NetworkLineDialog extends Dialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    /**
     * Texts indexed by setNetworkLevel: 0 while measuring, then 1 to 3 from best to worst.
     */
    private static final String[] LEVELS = {"网络检测中", "网络优秀", "网络良好", "网络较差"};

    private final TextView levelView;
    private final ListView listView;
    /**
     * Backs the list adapter. It is filled once in the constructor and read again at confirm to
     * map the checked row to its address.
     */
    private final List<String> servers = new ArrayList<String>();
    private OnConfirmListener listener;

    public NetworkLineDialog(final Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setMinimumWidth((int) (280 * density));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * density);
        root.setBackgroundDrawable(bg);

        TextView title = new TextView(context);
        title.setText("选择线路");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        levelView = new TextView(context);
        levelView.setGravity(Gravity.CENTER);
        levelView.setTextColor(Color.GRAY);
        levelView.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(levelView);
        // levelView must exist before this call. The dialog opens showing the measuring text.
        setNetworkLevel(0);

        // Mode 0 is MODE_PRIVATE. A missing key yields the empty string, which JSONArray rejects,
        // so the list stays empty.
        String saved = context.getSharedPreferences("PingNetInfo", 0).getString("pingUrl", "");
        try {
            JSONArray array = new JSONArray(saved);
            for (int i = 0; i < array.length(); i++) {
                // String.valueOf accepts any element type; a number 5, for example, becomes "5".
                servers.add(String.valueOf(array.get(i)));
            }
        } catch (JSONException e) {
            // no server list saved
        }
        listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_single_choice, servers));
        String current = PreferenceHelper.getInstance(AppContextHolder.context, null).getString("socketIP", "");
        // A row is checked only when the saved address equals an entry exactly. Otherwise nothing
        // is checked, and confirm does nothing until the user taps a row.
        int index = servers.indexOf(current);
        if (index >= 0) {
            listView.setItemChecked(index, true);
        }
        root.addView(listView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (200 * density)));

        TextView confirm = new TextView(context);
        confirm.setText("确定");
        confirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        confirm.setTextColor(0xFFFF6700);
        confirm.setGravity(Gravity.CENTER);
        confirm.setPadding(pad, pad / 2, pad, pad / 2);
        root.addView(confirm, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int checked = listView.getCheckedItemPosition();
                // With no checked row (-1), the dialog stays open and nothing is saved.
                if (checked < 0 || checked >= servers.size()) {
                    return;
                }
                PreferenceHelper prefs = PreferenceHelper.getInstance(AppContextHolder.context, null);
                prefs.putString("socketIP", servers.get(checked));
                prefs.putBoolean("selectIp", true);
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(root);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /** 1 good, 2 fine, 3 bad, 0 not measured yet. */
    public void setNetworkLevel(int level) {
        // Levels out of range fall back to the first text. 2 shows LEVELS[2], while -1 or 4 shows
        // the measuring text.
        levelView.setText(level >= 0 && level < LEVELS.length ? LEVELS[level] : LEVELS[0]);
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        // Read at confirm time, so it may be set after the dialog is shown.
        this.listener = listener;
    }
}
