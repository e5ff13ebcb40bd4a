/*
 * Static helpers that delete or rename a file given by full path; both swallow any exception
 * instead of reporting it.
 */
package com.pelsazo.ssx.util;

import java.io.File;

public class FileUtil {
    public static final String TAG = "FileService";

    /**
     * Deletes the given file if it exists and is not a directory.
     */
    public static void deleteSDFile(String fileName) {
        File file = new File(fileName);

        if (file == null)
            return;

        try {
            if (file.exists()) {
                if (!file.isDirectory()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns renameTo's result, so false means either the rename did not happen or an exception
     * was caught.
     */
    public static boolean rename(String oldName, String newName) {
        boolean updateName = false;
        try {
            File oldFile = new File(oldName);
            File newFile = new File(newName);
            updateName = oldFile.renameTo(newFile);
        } catch (Exception e) {

        }
        return updateName;
    }

    public static long getFileSize(String size) {
        return -1;
    }
}
