package com.norlebex;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norlebex.callbcak.IDialogCallBack;
import com.pelvano.libs.business.models.BaseModel;

/**
 * Base of the app's small confirm dialogs: no title bar, transparent window background (the
 * layouts draw their own card).
 */
public class BaseDialog extends Dialog {

	public BaseDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}

	/**
	 * The view id reports isSure with position and model (content "") to callBack, then closes the
	 * dialog.
	 */
	protected void setOnClick(final int position, final BaseModel model, final boolean isSure,
			int id, final IDialogCallBack callBack) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack.onClick(isSure, position, model, "");
				cancel();
			}
		});
	}

	/** sets the text of the TextView id */
	protected void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}
}
