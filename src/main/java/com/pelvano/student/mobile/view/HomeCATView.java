/*
 * Composite Home-page block that inflates a fixed layout into itself and keeps references to its
 * icon, title, content text and two right-side label images. It exposes setters for their text,
 * style, images and visibility. The constructor inflates and binds in one step, so each setter
 * relies on the layout holding every looked-up id. adjustTitleImageSize reads the current heights
 * of both texts, so it belongs after their text and styles are set.
 */
package com.pelvano.student.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvano.student.mobile.R;
import com.pelvano.student.mobile.utils.ViewUtils;

/**
 * 提供给Home页面的使用的CAT模块 依次包含图标，标题，内容，和两个图片
 */
public class HomeCATView extends FrameLayout {
	// 父布局
	private LinearLayout fatherLayout;
	// 标题图片
	private ImageView titleImage;
	// 标题文字
	private TextView titleText;
	// 描述文字
	private TextView contentText;
	// 右边的标签
	private ImageView labelImage;
	// 预留的另一个右边的标签
	private ImageView rightLabelImage;

	/**
	 * Inflating with this as the root attaches the layout's views as children and returns this
	 * view, so the lookups in bindViews search those new children.
	 */
	public HomeCATView(Context context, AttributeSet attrs) {
		super(context, attrs);
		bindViews(LayoutInflater.from(context).inflate(R.layout.home_cat_view,
				this));
	}

	private void bindViews(View parent) {
		fatherLayout = (LinearLayout) parent.findViewById(R.id.linear_father);
		titleImage = (ImageView) parent.findViewById(R.id.id_title_image);
		titleText = (TextView) parent.findViewById(R.id.id_title_text);
		contentText = (TextView) parent.findViewById(R.id.id_content_text);
		labelImage = (ImageView) parent.findViewById(R.id.id_label);
		rightLabelImage = (ImageView) parent.findViewById(R.id.id_right_label);
	}

	/**
	 * 调整TitleImage的大小 根据contentText和titleText的高度进行图标的调整
	 * */
	public void adjustTitleImageSize() {
		// The icon side equals both text heights plus 5. For example, heights of 40 and 30 give a
		// 75 by 75 square.
		int len = ViewUtils.getInstance().measureHeight(titleText)
				+ ViewUtils.getInstance().measureHeight(contentText) + 5;
		ViewUtils.getInstance().setViewSize(titleImage,len, len);
	}
	public void setTitleImage(int src){
		// The resource is set as a background rather than an image, so the drawable fills whatever
		// size adjustTitleImageSize gives the view.
		titleImage.setBackgroundResource(src);
	}
	/** 设置标题 */
	public void setTitleText(String text){
		titleText.setText(text);
	}

	/** 设置标题的颜色和大小 */
	public void setTitleTextStyle(int color, int textSize) {
		titleText.setTextColor(color);
		titleText.setTextSize(textSize);
	}

	/** 设置Content的文字 */
	public void setContentText(String text) {
		contentText.setText(text);
	}
	/** 设置Content的颜色和大小 */
	public void setContentTextStyle(int color,int textSize){
		contentText.setTextColor(color);
		contentText.setTextSize(textSize);
	}
	/** 设置右边的标签1 */
	public void setLabelImage(int resorceId) {
		labelImage.setImageResource(resorceId);
	}

	/** 设置右边的标签2 */
	public void setRightLabelImage(int resorceId) {
		rightLabelImage.setImageResource(resorceId);
	}

	public void setLabelVisible(boolean visible) {
		if(visible){
			labelImage.setVisibility(View.VISIBLE);	
		}else{
			// GONE rather than INVISIBLE, so the hidden label also gives up its space in the row.
			labelImage.setVisibility(View.GONE);
		}
	}
	public void setRightLabelVisible(boolean visible){
		if(visible){
			rightLabelImage.setVisibility(View.VISIBLE);	
		}else{
			rightLabelImage.setVisibility(View.GONE);
		}
	}
}
