package com.norlebex.view.utils;

import android.os.Environment;

import java.io.File;

/**
 * Folders of the classroom app on the external storage (made by LoadingActivity).
 */
public class PathUtils {

	/** root of the external storage; the local courseware browser starts here */
	public static final String base_path = Environment.getExternalStorageDirectory().getPath();
	/** the app's own folder */
	public static final String uucproductPath = base_path + File.separator + "UURoom" + File.separator;
	/** image cache (photos, album pictures to upload); ends with a separator */
	public static final String uucimgCache = uucproductPath + "imgCache" + File.separator;
	/** where the camera writes the avatar photo */
	public static final String uucimgName = uucimgCache + "uuc_head.jpg";
}
