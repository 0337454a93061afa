/*
 * Receives the xUtils progress events of a file download and only writes them to the log under one
 * tag; waiting and finishing are ignored, and a success logs the downloaded File.
 */
package com.pelvano.libs.xutils.download;

import android.util.Log;

import org.xutils.common.Callback;

import java.io.File;

/**
 * Logs the progress and outcome of an xUtils file download (DowloadTxt).
 */
public class DownloadCallback implements Callback.ProgressCallback<File> {
	private static final String TAG = "yimi.download";

	@Override
	public void onWaiting() {
	}

	@Override
	public void onStarted() {
		Log.i(TAG, "开始下载");
	}

	@Override
	public void onLoading(long total, long current, boolean isDownloading) {
		// Logs the bytes received so far against the total, as xUtils reports them.
		Log.i(TAG, "下载中 " + current + "/" + total);
	}

	@Override
	public void onSuccess(File result) {
		Log.i(TAG, "下载完成：" + result);
	}

	@Override
	public void onError(Throwable ex, boolean isOnCallback) {
		Log.e(TAG, "下载失败：" + ex.getMessage());
	}

	@Override
	public void onCancelled(CancelledException cex) {
		Log.i(TAG, "下载取消");
	}

	@Override
	public void onFinished() {
	}
}
