/*
 * Deletes a file, or a directory with everything under it, depth first.
 */
package com.up72.grainsinsurance.util;

import java.io.File;

public class FileUtil {

    /**
     * 删除文件或整个目录
     */
    public static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // Children go first, as a directory can only be deleted once empty; a failed delete is not
        // reported.
        file.delete();
    }
}
