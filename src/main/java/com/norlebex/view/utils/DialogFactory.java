package com.norlebex.view.utils;

import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The screens' progress dialog ("正在登录，请稍后...") and a two-button alert.
 */
public class DialogFactory {

	private final Context context;
	private ProgressDialog progressDialog;

	public DialogFactory(Context context) {
		this.context = context;
	}

	/** shows a spinner with msg; the back key does not close it */
	public void showProgressDialog(String msg) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.setMessage(msg);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/** an alert with title and msg: "取消" calls cancel, "确定" calls ok */
	public static android.app.AlertDialog AlertDialog(Context context, String title, String msg,
			DialogInterface.OnClickListener cancel, DialogInterface.OnClickListener ok) {
		return new Builder(context).setTitle(title).setMessage(msg)
				.setNegativeButton("取消", cancel)
				.setPositiveButton("确定", ok)
				.show();
	}
}
