/*
 * Lists media items in a drop-down and tracks the playing one through each item's own select flag.
 * The constructor marks the starting item, and the adapter paints the marked item in the accent
 * colour. A tap marks that item, passes its data to the listener and dismisses the popup.
 * resetSelection clears every mark. The flags live on the MediaList objects of the caller's list,
 * which is kept by reference, so they stay set after the popup closes.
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
import android.widget.TextView;

import com.pelvano.library.model.domain.MediaList;

import java.util.List;

/**
 * The media of the current page. The item played last is highlighted; a tap plays the item
 * (the listener gets its url, name, type and index) and closes the popup.
 */
public class MediaListPopup extends PopupWindow {

    public interface OnMediaSelectedListener {
        void onMediaSelected(String url, String mediaTitle, String mediaType, int index);
    }

    private final List<MediaList> medias;
    private final ArrayAdapter<MediaList> adapter;
    private OnMediaSelectedListener listener;

    public MediaListPopup(Context context, List<MediaList> list, int selected) {
        super(context);
        this.medias = list;
        // list must not be null. A selected index outside 0..size-1, such as -1, leaves every item
        // unmarked.
        for (int i = 0; i < medias.size(); i++) {
            medias.get(i).setSelect(i == selected);
        }
        adapter = new ArrayAdapter<MediaList>(context, android.R.layout.simple_list_item_1, medias) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Text and colour are set on every bind because rows are recycled, and a reused
                // row would otherwise keep its previous colour.
                TextView view = (TextView) super.getView(position, convertView, parent);
                MediaList media = getItem(position);
                view.setText(media.getDocName());
                view.setTextColor(media.isSelect() ? 0xFFFF6700 : Color.BLACK);
                return view;
            }
        };
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The new item is marked before the callback runs, so the list already shows it if
                // the popup is shown again.
                select(position);
                MediaList media = medias.get(position);
                if (listener != null) {
                    // index is the row position, which is also the item's index in the list.
                    listener.onMediaSelected(media.getFileUrl(), media.getDocName(), media.getMediaType(), position);
                }
                dismiss();
            }
        });
        setContentView(listView);
        setWidth((int) (240 * context.getResources().getDisplayMetrics().density));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setOnMediaSelectedListener(OnMediaSelectedListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }

    private void select(int index) {
        // When index is in range exactly one item ends up marked. notifyDataSetChanged then
        // redraws the visible rows with their new colours.
        for (int i = 0; i < medias.size(); i++) {
            medias.get(i).setSelect(i == index);
        }
        adapter.notifyDataSetChanged();
    }

    /** No item is highlighted any more (playback stopped). */
    public void resetSelection() {
        // -1 matches no index, so every flag becomes false.
        select(-1);
    }
}
