/*
 * Developer screen with three buttons. One copies the app's whole data directory to external
 * storage. One replaces the app's HTML content with files from the Downloads folder, then marks
 * web content for reload and broadcasts a bubble refresh. The third clears report data. The two
 * file actions show "Done", or the first error message, in a toast. onCreate injects the
 * dependencies through the application component before any click can use them.
 */
package com.brinono.ssbs.swegamification.develop_utils;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brinono.ssbs.swegamification.GMApplication;
import com.brinono.ssbs.swegamification.R;
import com.brinono.ssbs.swegamification.WebViewAssistant;
import com.brinono.ssbs.swegamification.broadcast.GMBroadcast;
import com.brinono.ssbs.swegamification.report.ReportConfig;
import com.brinono.ssbs.swegamification.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.inject.Inject;

public class DevelopActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Computed once when the class loads and only displayed on screen; importFiles reads from the
     * Downloads folder instead.
     */
    private static final String FROM_IMPORT_DIR_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "game_app_import_files";

    @Inject
    WebViewAssistant mWebViewAssistant;
    @Inject
    GMBroadcast mGmBroadcast;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills mWebViewAssistant and mGmBroadcast, which the upload-files click handler uses.
        GMApplication.getInstance().getAppComponent().inject(this);
        setContentView(R.layout.act_develop);
        findViewById(R.id.act_develop_copy_all_app_files).setOnClickListener(this);
        findViewById(R.id.act_develop_upload_files).setOnClickListener(this);
        findViewById(R.id.act_develop_clear_report_info).setOnClickListener(this);
        ((TextView)findViewById(R.id.act_develop_from_import_path)).setText(FROM_IMPORT_DIR_PATH);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_develop_copy_all_app_files:
                uploadAppFiles(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "game_app");
                break;
            case R.id.act_develop_upload_files:
                // The reload flag and the broadcast are sent even when the import failed, because
                // importFiles reports errors only through its toast.
                importFiles(new File(getFilesDir() + "/gamification/html").toString());
                mWebViewAssistant.setContentReloadRequired(true);
                mGmBroadcast.sendRefreshBubbleBroadcast();
                break;
            case R.id.act_develop_clear_report_info:
                ReportConfig.cleanData();
                Toast.makeText(this, "Cleaned", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Deletes the target tree first so the result is a fresh snapshot, then copies the parent of
     * getFilesDir, which is the app's data directory. The first exception stops the work partway,
     * and its message becomes the toast.
     */
    private void uploadAppFiles(String checkPath) {
        String result = null;
        File fromDirectory = new File(getFilesDir().getParent());
        File checkDirectory = new File(checkPath);
        try {
            deleteFile(checkDirectory);
            copyFile(fromDirectory, checkDirectory);
        } catch (Exception e) {
            result = "ERROR:" + e.getMessage();
        }
        Toast.makeText(this, result == null || result.length() == 0 ? "Done" : result, Toast.LENGTH_SHORT).show();
    }

    /**
     * The existing target tree is removed before the copy starts, so a copy that fails leaves
     * toPath without its old content.
     */
    public void importFiles(String toPath) {
        String result = null;
        try {
            File toFile = new File(toPath);
            if (toFile.exists()) {
                FileUtils.deleteRecursive(toFile);
            }

            String filePath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).toString();

            FileUtils.copyDirOrFileFromSDCard(filePath + "/dist/dist", toFile.toString());
        } catch (Exception e) {
            result = "ERROR:" + e.getMessage();
        }
        Toast.makeText(this, result == null || result.length() == 0 ? "Done" : result, Toast.LENGTH_SHORT).show();
    }

    /**
     * Deletes depth-first, children before their directory, because File.delete fails on a
     * non-empty directory. A missing file counts as success. A directory that cannot be deleted
     * throws. A plain file that cannot be deleted returns false, and the caller's loop turns that
     * into an exception naming the file.
     */
    private boolean deleteFile(File f) throws Exception {
        boolean result = true;

        if (f.exists()) {
            if (f.isDirectory()) {
                // listFiles returns null on an I/O error, and this check guards against that
                // before the loop.
                if (f.listFiles() != null && f.listFiles().length > 0) {
                    for (File dirFile : f.listFiles()) {
                        if (!deleteFile(dirFile))
                            throw new Exception("can't delete file: " + dirFile.getName());
                    }
                }
                result = f.delete();
                if (!result) {
                    throw new Exception("can't delete dir: " + f.getName());
                }
            } else {
                result = f.delete();
            }
        }
        return result;
    }

    /**
     * Recursively mirrors fromFile into toFile, creating target directories when they are missing
     * and replacing files that already exist.
     */
    private void copyFile(File fromFile, File toFile) throws Exception {

        if (fromFile.isDirectory()) {
            if (!toFile.exists() && !toFile.mkdirs()) {
                throw new Exception("CAN NOT CREATE TO DIR");
            }

            for (File f : fromFile.listFiles()) {
                File ff = new File (toFile.getAbsolutePath() + "/" + f.getName());
                copyFile(f, ff);
            }

        } else {
            // An existing target is deleted and recreated empty, so the copy never appends to old
            // content.
            if (toFile.exists()) {
                toFile.delete();
            }
            toFile.createNewFile();

            InputStream in = null;
            OutputStream out = null;
            try {

                // Copies in 1024-byte chunks and writes only the bytes actually read. A 2500-byte
                // file goes out as 1024, 1024 and 452 bytes, and read returns -1 after the last
                // chunk.
                byte[] buffer = new byte[1024];
                int read;
                in = new FileInputStream(fromFile);
                out = new FileOutputStream(new File(toFile.getAbsolutePath()));

                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }

            } finally {
                // Runs even when a read or write throws, so both streams are released; the output
                // is flushed before it is closed.
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.flush();
                    out.close();
                }
            }
        }
    }
}
