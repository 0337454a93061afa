/*
 * Starts an asynchronous download of a lesson text file into the cache folder and returns its
 * local path at once, before the file is filled.
 */
package com.pelvano.libs.rooms;

import com.pelvano.libs.ucpaas.common.Constants;
import com.pelvano.libs.xutils.download.DownloadCallback;

import java.io.File;
import java.io.IOException;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class DowloadTxt {
	/**
	 * 下载课程文件
	 */
	public static String updateVersion(final String down_url, String path,
			String fileName) {

		String path_dowload = Constants.stuimgCache + "/yimi_lessons/"
				+ path + "/";
		final File url = new File(path_dowload + fileName + ".txt");
		try {
			// If the folder does not exist, createNewFile throws; the error is only printed and
			// the download still starts.
			url.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		RequestParams params = new RequestParams(down_url);
		params.setAutoResume(true);
		params.setAutoRename(true);
		params.setSaveFilePath(url.toString());
		x.http().get(params, new DownloadCallback());
		return url.toString();
	}
}
