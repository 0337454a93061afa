package com.norlebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvano.libs.ucpaas.common.JsonMap;

import org.xutils.image.ImageOptions;
import org.xutils.x;

import java.util.List;

/**
 * Banner adapter in the manner of SimpleAdapter: each item inflates resource and puts the value
 * of from[i] into the view to[i] (an ImageView loads it as a picture URL, a TextView shows it).
 * With size -1 the banner is endless (Integer.MAX_VALUE positions, wrapped onto the data);
 * otherwise it has data.size() positions. defaultImage (0 for none) shows while loading and on
 * failure.
 */
public class AdvertisingAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<JsonMap<String, Object>> data;
	private final int resource;
	private final String[] from;
	private final int[] to;
	private final int size;
	private final ImageOptions options;

	public AdvertisingAdapter(Context context, List<JsonMap<String, Object>> data, int resource,
			String[] from, int[] to, int defaultImage, int size) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		this.resource = resource;
		this.from = from;
		this.to = to;
		this.size = size;
		ImageOptions.Builder builder = new ImageOptions.Builder()
				.setImageScaleType(ImageView.ScaleType.FIT_XY);
		if (defaultImage != 0) {
			builder.setLoadingDrawableId(defaultImage).setFailureDrawableId(defaultImage);
		}
		this.options = builder.build();
	}

	@Override
	public int getCount() {
		if (data.isEmpty()) {
			return 0;
		}
		return size == -1 ? Integer.MAX_VALUE : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position % data.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(resource, parent, false);
		}
		JsonMap<String, Object> item = data.get(position % data.size());
		for (int i = 0; i < from.length && i < to.length; i++) {
			View v = view.findViewById(to[i]);
			String value = item.getStringNoNull(from[i]);
			if (v instanceof ImageView) {
				x.image().bind((ImageView) v, value, options);
			} else if (v instanceof TextView) {
				((TextView) v).setText(value);
			}
		}
		return view;
	}
}
