/*
 * Row view for the Mine page that inflates a fixed layout into itself and binds a description
 * label, an optional left icon, a middle text and a right icon. The show methods switch the three
 * optional parts between VISIBLE and GONE in fixed combinations, and none of them hides the
 * description label. The left icon starts out GONE, so a left image set on it only appears after
 * showAll, showImagesOnly or showLeftImageOnly.
 */
package com.pelvano.student.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvano.student.mobile.R;

/**
 * 我的页面中的条目项
 * 
 * */
public class MineItemView extends LinearLayout {
	// 描述文本
	private TextView describeText;
	// 左边的图片
	private ImageView leftImage;
	// 中间内容
	private TextView contentText;
	// 右边的图片
	private ImageView rightImage;

	public MineItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Passing this as the root attaches the inflated views as children, so bindViews searches
		// them.
		bindViews(LayoutInflater.from(context).inflate(R.layout.mine_item_view,
				this));
	}

	private void bindViews(View parent) {
		describeText = (TextView) parent
				.findViewById(R.id.id_item_describe_text);
		leftImage = (ImageView) parent.findViewById(R.id.id_left_image);
		contentText = (TextView) parent.findViewById(R.id.id_item_content_text);
		rightImage = (ImageView) parent.findViewById(R.id.id_right_image);
		// 默认隐藏左边的图片
		leftImage.setVisibility(View.GONE);
	}

	/** 显示所有 */
	public void showAll() {
		leftImage.setVisibility(View.VISIBLE);
		contentText.setVisibility(View.VISIBLE);
		rightImage.setVisibility(View.VISIBLE);
	}

	/** 显示两个ImageView */
	public void showImagesOnly() {
		leftImage.setVisibility(View.VISIBLE);
		contentText.setVisibility(View.GONE);
		rightImage.setVisibility(View.VISIBLE);
	}

	/** 显示contentText */
	public void showContentOnly() {
		leftImage.setVisibility(View.GONE);
		contentText.setVisibility(View.VISIBLE);
		rightImage.setVisibility(View.GONE);
	}
	/** 仅显示rightimage */
	public void showRightImageOnly(){
		leftImage.setVisibility(View.GONE);
		contentText.setVisibility(View.GONE);
		rightImage.setVisibility(View.VISIBLE);
	}
	/** 仅显示leftimage */
	public void showLeftImageOnly(){
		leftImage.setVisibility(View.VISIBLE);
		contentText.setVisibility(View.GONE);
		rightImage.setVisibility(View.GONE);
	}
	/** 修改左边文字 */
	public void setDescribeText(String text) {
		describeText.setText(text);
	}
	/** 设置中间文字框的提示文字 */
	public void setContextHintText(String hintText){
		contentText.setHint(hintText);
	}
	/** 设置中间文字 */
	public void setContextText(String text){
		contentText.setText(text);
	}
	/** 获取文字  */
	public String getContextText(){
		// Concatenating with an empty string turns the CharSequence returned by getText into a
		// String.
		return ""+contentText.getText();
	}
	/** 设置左边的图标 */
	public void setLeftImage(int res){
		leftImage.setImageResource(res);
	}
	/** 设置右边图片的可见性 */
	public void setRightImageVisibitliy(int v){
		// Takes a View visibility constant such as View.VISIBLE or View.GONE directly, unlike the
		// fixed combinations above.
		rightImage.setVisibility(v);
	}
    public ImageView getmLeftImage() {
        // Gives callers the left icon itself, for changes that no setter here covers.
        return leftImage;
    }

    /** 设置右边的图片 */
	public void setRightImage(int res){
		rightImage.setImageResource(res);
	}


}
