/*
 * Static file helpers used across the package for joining paths, creating directories, testing for
 * regular files and copying a file with a bounded stream copy.
 */
package com.solroren.swe.diffpatcher.implementation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FilesUtils {
    public static String getFilePath(String folder, String name) {
        return new File(folder, name).toString();
    }

    /**
     * Returns false both when creation fails and when the folder already exists, so the result
     * alone cannot tell these cases apart.
     */
    public static boolean createdDirs(String folderPath) {
        return new File(folderPath).mkdirs();
    }

    /**
     * Any exception thrown by the checks, such as a security exception, gives false.
     */
    public static boolean isRegularFile(String path) {
        boolean result = false;
        try {
            File f = new File(path);
            if (f.exists() && f.isFile()) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static void copyFiles(String src, String dest) throws IOException {
        File srcFile = new File(src);
        File destFile = new File(dest);
        // A failed delete is not reported; the output stream opened next overwrites the file
        // anyway.
        if (destFile.exists()) {
            destFile.delete();
        }
        FileOutputStream fos = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(destFile);
            // The copy stops at the source length measured at this point, so bytes appended during
            // the copy are not copied.
            copyStream(fis, fos, srcFile.length());
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static long copyStream(InputStream is, OutputStream os, long size) throws IOException {
        int BUF_SIZE = 8 * 1024;
        byte[] buffer = new byte[BUF_SIZE];
        long totalCount = 0;
        // count starts at 1 so the loop runs when size is positive; e.g. a size of 20000 reads
        // 8192, 8192 and then 3616 bytes.
        int count = 1;
        while (totalCount < size && count > 0) {
            // The remaining count is clamped to the buffer length before the cast to int.
            int sizeToRead = (int) Math.min(size - totalCount, buffer.length);
            count = is.read(buffer, 0, sizeToRead);
            if (count <= 0) {
                break;
            }
            os.write(buffer, 0, count);
            totalCount += count;
        }
        return totalCount;
    }
}
