// Video stand-in: Agora renders video through native surfaces that cannot run here. This layout
// keeps the same places on screen (a small tile per user in the top right corner) and labels each
// tile with the user instead of showing a picture.
package com.pelvano.agoravoice;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Agora video tiles of the student classroom: the local camera and each remote user.
 */
public class AgoraVideoLayout {
	private final Activity activity;
	private final int tileWidth;
	private final int tileHeight;
	private final LinearLayout container;
	private final Map<Integer, TextView> remoteTiles = new LinkedHashMap<Integer, TextView>();
	private TextView localTile;
	private boolean attached;

	public AgoraVideoLayout(Activity activity, int screenWidth, int screenHeight) {
		this.activity = activity;
		// one tile is a fifth of the screen width, 4:3
		this.tileWidth = screenWidth / 5;
		this.tileHeight = tileWidth * 3 / 4;
		container = new LinearLayout(activity);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setVisibility(View.GONE);
	}

	private void attach() {
		if (attached)
			return;
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		if (content == null)
			return;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
		content.addView(container, lp);
		attached = true;
	}

	private TextView newTile(String label) {
		TextView tile = new TextView(activity);
		tile.setText(label);
		tile.setTextColor(Color.WHITE);
		tile.setBackgroundColor(Color.DKGRAY);
		tile.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(tileWidth, tileHeight);
		lp.setMargins(0, 0, 0, 4);
		tile.setLayoutParams(lp);
		return tile;
	}

	public void show() {
		attach();
		container.setVisibility(View.VISIBLE);
	}

	public void hide() {
		container.setVisibility(View.GONE);
	}

	public void showLocalVideo() {
		attach();
		if (localTile == null) {
			localTile = newTile("本地视频");
			container.addView(localTile, 0);
		}
		container.setVisibility(View.VISIBLE);
	}

	/** A remote user joined the channel: gets a tile. */
	public void addUser(int uid) {
		attach();
		if (!remoteTiles.containsKey(uid)) {
			TextView tile = newTile("用户 " + uid);
			remoteTiles.put(uid, tile);
			container.addView(tile);
		}
	}

	/** The first frame of a remote user arrived: its tile shows the video size. */
	public void setupRemoteVideo(int uid, int width, int height, int elapsed) {
		addUser(uid);
		remoteTiles.get(uid).setText("用户 " + uid + "\n" + width + "x" + height);
		container.setVisibility(View.VISIBLE);
	}

	public void removeUser(String userId) {
		TextView tile = remoteTiles.remove(Integer.valueOf(userId));
		if (tile != null)
			container.removeView(tile);
	}

	/** Lays the tiles out again (after a rotation). */
	public void relayout() {
		container.requestLayout();
	}

	/** Applies changed video settings: tiles are rebuilt for the users still known. */
	public void refreshSettings() {
		for (TextView tile : remoteTiles.values()) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(tileWidth, tileHeight);
			lp.setMargins(0, 0, 0, 4);
			tile.setLayoutParams(lp);
		}
		relayout();
	}
}
