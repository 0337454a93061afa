package com.pelvano.libs.rooms;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取课堂录播文本：一行一条消息
 */
public class FileRead {

	/**
	 * The non-empty lines of the file; a missing or unreadable file gives what was read so far.
	 */
	public static List<String> getStrings(String path) {
		List<String> lines = new ArrayList<String>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() > 0) {
					lines.add(line);
				}
			}
		} catch (IOException e) {
			Log.e("yimi.libs", "读取文件失败：" + path + " " + e.getMessage());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return lines;
	}
}
