/*
 * Reads, writes, copies, deletes and unzips files with plain java.io streams, as static helpers
 * that share no state. Every byte copy ends in the private copy loop, which moves data through an
 * 8 KB buffer until the input reports end of stream. The recursive helpers walk directory trees
 * depth first: deletion removes children before their parent, and copying creates each target
 * directory before filling it. A stream a method opens itself is closed in a finally block, while
 * copyToFile and copy leave the streams they are handed open for the caller.
 */
package com.brinono.ssbs.swegamification.utils;

import android.content.Context;
import android.net.Uri;

import com.solroren.swe.swegamification.logging.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers of the app. Text is read and written as UTF-8.
 */
public class FileUtils {

    /**
     * Used only by saveFileFromUri, whose failures go to the app log instead of being thrown.
     */
    private static final String TAG = "FileUtils";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * @return the file's text, or null when there is no such file
     */
    public static String readFile(String path) throws IOException {
        File file = new File(path);
        // Only a missing path gives null; a path that exists but is a directory or cannot be read
        // still reaches FileInputStream and throws.
        if (!file.exists()) {
            return null;
        }
        InputStream in = new FileInputStream(file);
        try {
            // The whole file is buffered before decoding, so a multi-byte UTF-8 character split
            // across two 8 KB reads still decodes as one character.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), UTF_8);
        } finally {
            in.close();
        }
    }

    public static void writeToFile(String path, String content) throws IOException {
        writeToFile(path, content.getBytes(UTF_8));
    }

    public static void writeToFile(String path, byte[] data) throws IOException {
        // FileOutputStream truncates an existing file and creates a missing one, but it does not
        // create missing parent directories.
        OutputStream out = new FileOutputStream(path);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    public static void createDir(File dir) {
        dir.mkdirs();
    }

    public static boolean deleteFile(File file) {
        return file.delete();
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static void deleteRecursive(File file) {
        // listFiles gives null for a plain file or a missing path, so the recursion stops there.
        // Children go first because File.delete fails on a directory that is not empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    public static void copyFile(String from, String to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            copyToFile(in, new File(to));
        } finally {
            in.close();
        }
    }

    /**
     * Copies a file, or a directory with everything in it.
     */
    public static void copyDirOrFileFromSDCard(String from, String to) throws IOException {
        File fromFile = new File(from);
        if (fromFile.isDirectory()) {
            // The target directory must exist before any child is copied into it, since copyFile
            // does not create parents.
            new File(to).mkdirs();
            String[] children = fromFile.list();
            for (String child : children) {
                copyDirOrFileFromSDCard(new File(fromFile, child).getPath(), new File(to, child).getPath());
            }
        } else {
            copyFile(from, to);
        }
    }

    /**
     * Unzips the archive into destDir. Whatever destDir held before is removed first, so it then
     * holds the archive's files only.
     */
    public static void extract(File zip, File destDir) throws IOException {
        // Clearing destDir first means a file from an earlier extraction that is not in this
        // archive is not left behind.
        deleteRecursive(destDir);
        destDir.mkdirs();
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            ZipEntry entry;
            // Canonical paths resolve ".." and symlinks. For example, with destDir /data/d the
            // entry "../x" resolves to /data/x and fails the check below. The separator is
            // appended so that /data/dx is not taken as lying under /data/d.
            String destPath = destDir.getCanonicalPath();
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(destDir, entry.getName());
                String filePath = file.getCanonicalPath();
                if (!filePath.equals(destPath) && !filePath.startsWith(destPath + File.separator)) {
                    throw new IOException("Zip entry outside target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // An archive may list a file before its directory entry, or have no directory
                    // entry at all, so the parents are created here.
                    file.getParentFile().mkdirs();
                    // copyToFile reads until -1, which a ZipInputStream returns at the end of the
                    // current entry, and it leaves the stream open so the loop can move to the
                    // next entry.
                    copyToFile(in, file);
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * Saves what the uri points to (a picked or cropped image) into the file at path. A failure is
     * logged only.
     */
    public static void saveFileFromUri(Context context, Uri uri, String path) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                copyToFile(in, new File(path));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // FileNotFoundException from openInputStream is an IOException too, so a uri that
            // cannot be opened ends here and the caller gets no signal.
            Log.e(TAG, "Failed to save " + uri + " into " + path, e);
        }
    }

    /**
     * Closes only the file it opened; the input stream stays with the caller, which lets extract
     * keep reading the same zip stream.
     */
    private static void copyToFile(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            copy(in, out);
        } finally {
            out.close();
        }
    }

    /**
     * Stops only at -1, so it blocks while a stream has no data yet, and it neither flushes nor
     * closes either stream.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
