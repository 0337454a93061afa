/*
 * Shows one homework image full screen, with a loading animation that stays until Glide has either
 * loaded the image or failed. The buttons on top are picked by the "style" extra. initViews reads
 * the intent extras, starts the image load and wires the click listeners, then setupButtons sets
 * which buttons are visible and what icons they show. The rotate button does different jobs by
 * style: in the rotate style it turns the image in 90-degree steps, and in the delete style it
 * returns result 4369 to the caller and closes. The save button downloads the fileInfo image into
 * a homework folder and reports progress in one reused dialog.
 */
package com.pelvano.student.activity.homework;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.mc.comp.image.DragZoomImageView;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.github.ybq.android.spinkit.Style;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.norlebex.R;
import com.pelvano.comp.dialog.LoadingDialog;
import com.pelvano.library.util.Logger;
import com.pelvano.student.bean.FileInfo;
import com.pelvano.student.mobile.BaseActivity;
import com.pelvano.student.mobile.utils.FileStorage;

import java.io.File;

/*
 * Save/rotate image for homework...
 */

public class SaveHWImageActivity extends BaseActivity implements View.OnClickListener {
	private DragZoomImageView imageView;
	private ImageView closeImage;
	private RelativeLayout saveLayout;
	private ImageView rotateImage;
	private ImageView loadingImage;

	/**
	 * Values compared against the "style" extra, which SubmitHomeWorkActivity sets to 2 (delete);
	 * the confirm style only changes icons in setupButtons and has no branch in onClick.
	 */
	private static final int STYLE_ROTATE = 1;
	private static final int STYLE_DELETE = 2;
	private static final int STYLE_CONFIRM = 3;
	private FileInfo fileInfo;
	private String showUrl;
	LoadingDialog progressDialog4;
	private int style;
	/**
	 * Counts rotate taps for the life of the activity; only its value modulo 4 is used to pick the
	 * angle.
	 */
	private int rotationCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.save_hw_image_activity);

		initViews();
	}

	private void initViews() {
		fileInfo = (FileInfo) getIntent().getSerializableExtra("fileInfo");
		showUrl = getIntent().getStringExtra("showUrl");
		// The default -1 matches no style, so setupButtons leaves visibility as laid out and a
		// rotate tap does nothing.
		style = getIntent().getIntExtra("style", -1);
		imageView = (DragZoomImageView) findViewById(R.id.id_show_image);
		closeImage = (ImageView) findViewById(R.id.id_close_image);
		saveLayout = (RelativeLayout) findViewById(R.id.id_save_relative);
		rotateImage = (ImageView) findViewById(R.id.id_rotate_image);
		loadingImage = (ImageView) findViewById(R.id.gif_img);

		loadingImage.setVisibility(View.VISIBLE);
		Glide.with(context).load(com.norlebex.R.drawable.loading_gif).into(loadingImage);

		// A fileInfo extra takes priority and its show URL is loaded; without it the plain showUrl
		// string is used, which is how SubmitHomeWorkActivity opens this screen.
		if (fileInfo != null) {
			Glide.with(this).load(fileInfo.getShowImageUrl()).placeholder(com.norlebex.R.drawable.pic)
					.listener(new RequestListener<String, GlideDrawable>() {

						@Override
						public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
								boolean isFromMemoryCache, boolean isFirstResource) {
							loadingImage.setVisibility(View.GONE);
							// Returning false lets Glide still put the image into the target; the
							// listener only hides the loading gif.
							return false;
						}

						@Override
						public boolean onException(Exception e, String model,
								Target<GlideDrawable> target, boolean isFirstResource) {
							loadingImage.setVisibility(View.GONE);
							return false;
						}
					}).into(imageView);

		} else {
			Glide.with(this).load(showUrl).placeholder(com.norlebex.R.drawable.pic).listener(new RequestListener<String, GlideDrawable>() {
				@Override
				public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache,
						boolean isFirstResource) {
					loadingImage.setVisibility(View.GONE);
					return false;
				}

				@Override
				public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
					// Hiding the gif on failure as well keeps the animation from spinning forever
					// when the URL cannot be loaded.
					loadingImage.setVisibility(View.GONE);
					return false;
				}

			}).into(imageView);

		}

		closeImage.setOnClickListener(this);
		saveLayout.setOnClickListener(this);
		rotateImage.setOnClickListener(this);
		setupButtons();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_close_image:
			finish();
			break;
		case R.id.id_save_relative:
			saveImage();
			break;
		case R.id.id_rotate_image:
			// The count is increased before taking the modulus, so the first tap gives 1 and 90
			// degrees, and the fourth tap gives 0 and brings the image back upright.
			if (style == STYLE_ROTATE) {
				rotationCount++;
				switch (rotationCount % 4) {
				case 0:
					imageView.setRotation(0);
					break;
				case 1:
					imageView.setRotation(90);
					break;
				case 2:
					imageView.setRotation(180);
					break;
				case 3:
					imageView.setRotation(270);
					break;
				}

			} else if (style == STYLE_DELETE) {
				// 4369 is not RESULT_OK, and SubmitHomeWorkActivity.onActivityResult treats this
				// code as a request to remove the image it opened.
				setResult(4369, new Intent(this, SubmitHomeWorkActivity.class));
				finish();
			}
			break;
		}
	}

	private void setupButtons() {
		// Every known style makes the close and rotate buttons visible and only swaps the rotate
		// icon; save stays visible only in the rotate style.
		switch (style) {
		case STYLE_ROTATE:
			closeImage.setVisibility(View.VISIBLE);
			saveLayout.setVisibility(View.VISIBLE);
			rotateImage.setVisibility(View.VISIBLE);

			closeImage.setImageResource(R.drawable.closeimage_icon);
			rotateImage.setImageResource(R.drawable.rotating_icon);

			break;
		case STYLE_DELETE:
			closeImage.setVisibility(View.VISIBLE);
			saveLayout.setVisibility(View.INVISIBLE);
			rotateImage.setVisibility(View.VISIBLE);

			closeImage.setImageResource(R.drawable.closeimage_icon);
			rotateImage.setImageResource(R.drawable.delete_image_icon);
			break;
		case STYLE_CONFIRM:
			closeImage.setVisibility(View.VISIBLE);
			saveLayout.setVisibility(View.INVISIBLE);
			rotateImage.setVisibility(View.VISIBLE);

			closeImage.setImageResource(R.drawable.closeimage_icon);
			rotateImage.setImageResource(R.drawable.icon_photo_confirm);
			break;
		}

	}

	private void saveImage() {

		// Saves fileInfo's image under /yimi/homework by its file name, so fileInfo must be
		// non-null. setupButtons shows the save button only for STYLE_ROTATE. If the file
		// already exists, the activity just closes.
		FileStorage fs = FileStorage.getInstance();
		String sdPath = fs.getDirPath("/yimi/homework");
		Logger.log("SSSS", "下载路径==" + sdPath + "/" + fileInfo.getFileName());
		final File file = new File(sdPath + "/" + fileInfo.getFileName());
		if (!file.exists()) {
			HttpUtils http =new HttpUtils();
			// HttpUtils.download writes straight to the target path, with resume and auto-rename
			// both turned off; the callbacks below run as the download progresses.
			http.download(fileInfo.getShowImageUrl(), file.toString(), false, false, new RequestCallBack<File>() {
    	        @Override
    	        public void onStart() {
    	        	Logger.log("SSSS","onStart");
    	        }

    	        @Override
    	        public void onLoading(long total, long current, boolean isUploading) {
    	        	Logger.log("SSSS","aa=="+current);
    	        	// Percent is current over total, scaled and truncated, so 512 of 2048 bytes
    	        	// gives 25 and the text ends in "25/100".
    	        	showProgress("正在下载作业" + ((int) ((current*1.0 / total) * 100))+ "/100");
    	            
    	        }

    	        @Override
    	        public void onSuccess(ResponseInfo<File> responseInfo) {
    	        	Toast.makeText(SaveHWImageActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
					dismissProgress2();
    	            
    	        }


    	        @Override
    	        public void onFailure(HttpException error, String msg) {
    	        	// The partial file is removed because saveImage closes the screen whenever the
    	        	// file already exists, so a broken file left behind would block any later
    	        	// retry.
    	        	file.delete();
    	        	Toast.makeText(SaveHWImageActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
    	        	dismissProgress2();
    	        }
    	    });
		} else {
			finish();
		}

	}

	/**
	 * The first call creates and shows the dialog, and later calls only change its message, so the
	 * many onLoading updates share one dialog.
	 */
	private void showProgress(String msg) {
		if (progressDialog4 == null) {
			progressDialog4 = new LoadingDialog(context, msg);
			progressDialog4.setCanceledOnTouchOutside(false);
			progressDialog4.setBackground(context.getResources().getDrawable(R.drawable.customizable_translucent_share_white));
			progressDialog4.setTextColor(Color.BLACK);
			progressDialog4.setTextSize(16);
			progressDialog4.setSpinStyle(Style.WAVE);
			progressDialog4.show();
		} else {
			progressDialog4.setMessage(msg);
		}

	}

	/**
	 * Exceptions thrown by dismiss are swallowed, and progressDialog4 is left set after
	 * dismissing.
	 */
	private void dismissProgress2() {
		if (progressDialog4 != null) {
			try {
				progressDialog4.dismiss();
			} catch (Exception e) {

			}
		}
	}
}
