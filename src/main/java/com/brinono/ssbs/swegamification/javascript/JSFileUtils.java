/*
 * Lets page scripts check, write and remove files under the app's files/gamification/html
 * directory. Every method first maps the script path through resolveReportFile, which returns null
 * for anything that canonicalizes outside that root. A null result makes the method return false
 * without touching the disk. Writes create missing parent directories before writing either text
 * or Base64-decoded bytes, and each method reports its outcome as a boolean.
 */
package com.brinono.ssbs.swegamification.javascript;

import android.util.Base64;
import android.webkit.JavascriptInterface;

import com.solroren.swe.swegamification.logging.Log;
import com.brinono.ssbs.swegamification.GMApplication;
import com.brinono.ssbs.swegamification.utils.FileUtils;
import com.brinono.ssbs.swegamification.utils.StringUtils;

import java.io.File;
import java.io.IOException;

/**
 * The JSFileUtils class provides methods that may be called by JavaScript code to
 * work with files.
 */
public class JSFileUtils {
    private static final String TAG = "JSFileUtils";

    private String getReportRootPath() {
        return GMApplication.getInstance().getFilesDir() + "/gamification/html";
    }

    /**
     * Unlike the database path check, this accepts the root directory itself as well as anything
     * beneath it. For example, "a/../b.html" canonicalizes to root/b.html and is allowed, while
     * "../x" lands beside the root and gives null. An IOException also gives null.
     */
    private File resolveReportFile(String path) {
        final String rootPath = getReportRootPath();
        final File file = new File(rootPath + StringUtils.addLeadingSlash(path));
        try {
            final String canonicalRoot = new File(rootPath).getCanonicalPath();
            final String canonicalFile = file.getCanonicalPath();
            if (canonicalFile.equals(canonicalRoot) || canonicalFile.startsWith(canonicalRoot + File.separator)) {
                return file;
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to resolve path " + path, e);
            return null;
        }
        Log.w(TAG, "Path is outside the report root directory: " + path);
        return null;
    }

    /**
     * Checks if a file exists.
     *
     * @param path The path to the file, relative to the report root directory.
     * @return True if the file exists, otherwise false.
     */
    @JavascriptInterface
    public boolean isFileExists(String path) {
        final File file = resolveReportFile(path);
        Log.d(TAG, "isFileExists " + file);

        return file != null && file.exists();
    }

    /**
     * Returns true only when the parent directory already existed or was created and the text was
     * written without an IOException.
     */
    @JavascriptInterface
    public boolean createFile(String path, String content) {
        final File file = resolveReportFile(path);
        Log.d(TAG, "createFile " + file);
        boolean result = false;
        if (file == null) {
            return result;
        }

        try {
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                FileUtils.createDir(parentFile);
            }

            FileUtils.writeToFile(file.toString(), content);
            result = true;
        } catch (IOException e) {
            Log.e(TAG, "Failed to write file" + file.toString(), e);
        }
        return result;
    }

    @JavascriptInterface
    public boolean createFileFromBase64(String path, String base64string) {
        final File file = resolveReportFile(path);
        Log.d(TAG, "createFileFromBase64 " + file);
        boolean result = false;
        if (file == null) {
            return result;
        }

        try {
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                FileUtils.createDir(parentFile);
            }

            // Base64.DEFAULT expects the standard alphabet and tolerates padding and line breaks
            // in the input.
            byte[] decodedBytes = Base64.decode(base64string, Base64.DEFAULT);

            FileUtils.writeToFile(file.toString(), decodedBytes);
            result = true;
        } catch (IOException e) {
            Log.e(TAG, "Failed to write file" + file.toString(), e);
        }

        return result;
    }

    /**
     * A rejected path returns false; otherwise the result is whatever FileUtils.deleteFile
     * reports.
     */
    @JavascriptInterface
    public boolean removeFile(String path) {
        final File file = resolveReportFile(path);
        if (file == null) {
            return false;
        }

        return FileUtils.deleteFile(file);
    }
}
