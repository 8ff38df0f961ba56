/*
 * Creates the given directory, together with any missing parents, when constructed.
 */
package com.torbeno.android.util;

import java.io.File;

/**
 * 建立所給的資料夾 (含上層)
 */
public class FileUtil {
	public FileUtil(File dir) {
		dir.mkdirs();
	}
}
