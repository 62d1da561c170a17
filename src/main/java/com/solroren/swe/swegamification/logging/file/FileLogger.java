package com.solroren.swe.swegamification.logging.file;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.solroren.swe.swegamification.logging.LogNode;

import java.io.File;

public class FileLogger implements LogNode {
    private static final String LOG_DIR = "/gamification/logs";

    private Context mContext;

    public FileLogger(Context context) {
        mContext = context;
        init();
    }

    public void init() {
        // Prefers a shared directory on external storage so the logs sit outside the app's own
        // folder.
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), LOG_DIR);

        // fall back to the app-specific external directory if the shared one can't be created
        if (!dir.exists()) {
            // mkdirs returning false leaves the shared path unusable, so the app-specific
            // directory is used instead.
            if (!dir.mkdirs()) {
                dir = new File(mContext.getExternalFilesDir(null), LOG_DIR);
            }
        }
        // Keeps at most 45 files, counted by file number rather than total size.
        FL.init(new FLConfig.Builder(mContext)
                .logger(null)
                .logToFile(true)
                .dir(dir)
                .retentionPolicy(FLConst.RetentionPolicy.FILE_COUNT)
                .maxFileCount(45)
                .build());

        FL.setEnabled(true);
    }

    @Override
    public void println(int priority, String tag, String msg, Throwable tr) {
        // Entries with a throwable or at error level are logged as E, warnings as W and the rest
        // as D; only the message is passed on, not the throwable.
        if (tr != null || priority == Log.ERROR || priority == Log.ASSERT) {
            FL.e(tag, msg);
        } else if (priority == Log.WARN) {
            FL.w(tag, msg);
        } else {
            FL.d(tag, msg);
        }
    }
}
