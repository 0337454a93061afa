package com.norlebex.view.utils;

import android.view.View;

import com.norlebex.callbcak.IItemClickCallBack;
import com.norlebex.myenum.ItemClickState;
import com.pelvano.libs.business.models.BaseModel;

/**
 * Click listener of a list row's button: reports the row's position, model, the kind of click and
 * the row view it was built with (not the clicked button).
 */
public class MyOnClickListener implements View.OnClickListener {

	private final IItemClickCallBack callBack;
	private final int position;
	private final BaseModel model;
	private final ItemClickState state;
	private final View view;

	public MyOnClickListener(IItemClickCallBack callBack, int position, BaseModel model,
			ItemClickState state, View view) {
		this.callBack = callBack;
		this.position = position;
		this.model = model;
		this.state = state;
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		callBack.onClick(position, model, state, view);
	}
}
