package com.pelvano.libs.im.command;

import android.util.Log;

import com.pelvano.api.ApiConfig;
import com.pelvano.libs.android.ICallback;
import com.pelvano.libs.business.WebQuery;
import com.pelvano.libs.business.WebQueryError;
import com.pelvano.libs.business.models.UploadCourseWare;
import com.pelvano.libs.im.ImManager;
import com.pelvano.libs.im.model.domain.AuthEntity;
import com.pelvano.libs.im.model.domain.EraserEntity;
import com.pelvano.libs.im.model.enums.DomainCommand;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the student's board sends to the room. Page commands wait in a batch until commit();
 * the others go at once.
 */
public class ImSender {
	private static final String TAG = "ImSender";
	/** where a picked image is uploaded before its url goes to the room */
	public static final String UPLOAD_IMAGE_PATH = "/lesson/uploadImage";

	private static final List<Object[]> pendingPages = new ArrayList<Object[]>();

	/**
	 * args: the user id, then optionally the auth value ("1"/"0").
	 */
	public static void sendAuth(String command, String... args) {
		AuthEntity auth = new AuthEntity();
		auth.setUserId(args.length > 0 ? args[0] : null);
		auth.setAuth(args.length > 1 ? args[1] : null);
		send(DomainCommand.auth.name(), command, auth);
	}

	public static void sendPage(String command, int page) {
		synchronized (pendingPages) {
			pendingPages.add(new Object[] { command, page });
		}
	}

	/** Sends the batched page commands in order. */
	public static void commit() {
		List<Object[]> pages;
		synchronized (pendingPages) {
			pages = new ArrayList<Object[]>(pendingPages);
			pendingPages.clear();
		}
		for (Object[] p : pages) {
			send(DomainCommand.page.name(), (String) p[0], p[1]);
		}
	}

	public static void setPen(String color) {
		send(DomainCommand.draw.name(), "color", color);
	}

	public static void sendEraser(EraserEntity eraser) {
		Map<String, Object> content = new HashMap<String, Object>();
		content.put("type", eraser.getType());
		content.put("size", eraser.getSize());
		send(DomainCommand.draw.name(), "eraser", content);
	}

	/** Removes the current file (image page) from the board on both sides. */
	public static void deleteCurrentFile() {
		send(DomainCommand.draw.name(), "deleteFile", "");
	}

	/**
	 * Uploads the local image, then sends its url as a picture of the board.
	 */
	public static void sendImage(final String path, final int userId) {
		File file = new File(path);
		UploadCourseWare ware = new UploadCourseWare(String.valueOf(userId), file.getName(), "jpg", path,
				ApiConfig.getBaseUrl() + UPLOAD_IMAGE_PATH);
		WebQuery.uploadImage(new ICallback<String>() {
			@Override
			public void callback(String url) {
				Map<String, Object> content = new HashMap<String, Object>();
				content.put("url", url);
				content.put("userId", String.valueOf(userId));
				send(DomainCommand.draw.name(), "picture", content);
			}
		}, new ICallback<WebQueryError>() {
			@Override
			public void callback(WebQueryError error) {
				Log.e(TAG, "图片上传失败：" + error.message);
			}
		}, ware);
	}

	static boolean send(String domain, String command, Object content) {
		return ImManager.getInstance().getClient().send(domain, command, content);
	}
}
