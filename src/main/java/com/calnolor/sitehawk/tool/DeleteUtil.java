/*
 * Deletes the entries of one folder whose names start with prefix, optionally plain files only.
 */
package com.calnolor.sitehawk.tool;

import java.io.File;

/**
 * Deletes the files of a folder whose names start with a prefix.
 */
public class DeleteUtil {

	/**
	 * @param dir the folder, which is kept
	 * @param filesOnly true: sub-folders are left alone
	 * @param prefix the start of the names to delete
	 */
	public static void delete(String dir, boolean filesOnly, String prefix) {
		File[] files = new File(dir).listFiles();
		// listFiles gives null when dir is missing or is not a folder, and then nothing is
		// deleted.
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.getName().startsWith(prefix) && (!filesOnly || f.isFile())) {
				// An empty prefix matches every entry. A folder is removed only when it is empty,
				// and failures are ignored.
				f.delete();
			}
		}
	}
}
