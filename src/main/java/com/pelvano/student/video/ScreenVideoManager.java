package com.pelvano.student.video;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlebex.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The video tiles of the Tencent channel, laid over the classroom in the top right corner: one
 * per stream, labelled with its user (the local one first). The layer (R.id.tc_video_layer_ui) is
 * handed to TencentVideoManager.
 */
public class ScreenVideoManager {
    private Activity activity;
    private int tileWidth;
    private int tileHeight;
    private FrameLayout rootView;
    private LinearLayout tiles;
    private Map<String, TextView> tileByUser = new LinkedHashMap<String, TextView>();
    private boolean attached;

    public ScreenVideoManager(Activity activity, int screenWidth, int screenHeight) {
        this.activity = activity;
        tileWidth = Math.min(screenWidth, screenHeight) / 4;
        tileHeight = tileWidth * 3 / 4;
        rootView = new FrameLayout(activity);
        tiles = new LinearLayout(activity);
        tiles.setId(R.id.tc_video_layer_ui);
        tiles.setOrientation(LinearLayout.VERTICAL);
        rootView.addView(tiles, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        rootView.setVisibility(View.GONE);
    }

    public View getRootView() {
        return rootView;
    }

    private void attach() {
        if (attached) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        content.addView(rootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        attached = true;
    }

    public void show() {
        attach();
        rootView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    /** Lays the tiles out again (after a rotation or a size change). */
    public void relayout() {
        rootView.requestLayout();
    }

    /** A stream appeared or changed: its user gets a tile (local first). */
    public void updateVideo(boolean isLocal, String userId) {
        attach();
        String uid = userId.split("\\|")[0];
        TextView tile = tileByUser.get(uid);
        if (tile == null) {
            tile = new TextView(activity);
            tile.setTextColor(Color.WHITE);
            tile.setBackgroundColor(Color.DKGRAY);
            tile.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(tileWidth, tileHeight);
            lp.setMargins(0, 0, 0, 4);
            tiles.addView(tile, isLocal ? 0 : tiles.getChildCount(), lp);
            tileByUser.put(uid, tile);
        }
        tile.setText(isLocal ? "我" : "用户 " + uid);
    }
}
