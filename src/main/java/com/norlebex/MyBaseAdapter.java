package com.norlebex;

import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelvano.libs.business.models.BaseModel;

import org.xutils.image.ImageOptions;
import org.xutils.x;

import java.util.List;

/**
 * Base of the list adapters over models; binds round avatars with xUtils3.
 */
public abstract class MyBaseAdapter extends BaseAdapter {

	protected List<? extends BaseModel> list;

	private static final ImageOptions avatarOptions = new ImageOptions.Builder()
			.setCircular(true)
			.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
			.setLoadingDrawableId(R.drawable.iv_default_head16)
			.setFailureDrawableId(R.drawable.iv_default_head16)
			.build();

	public MyBaseAdapter(List<? extends BaseModel> list) {
		this.list = list;
	}

	/** loads url into the image view as a round avatar (default head while loading or on failure) */
	protected void xUtils3imageBind(ImageView imageView, String url) {
		x.image().bind(imageView, url, avatarOptions);
	}
}
