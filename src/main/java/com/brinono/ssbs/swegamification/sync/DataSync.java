package com.brinono.ssbs.swegamification.sync;

import android.support.v4.util.Pair;

import java.util.List;

/**
 * Interface for content synchronization.
 * <p>
 * The task includes
 * maintaining and scheduling periodic synchronization,
 * downloading a new report from the Server,
 * uploading game data to the Server, e.t.c.
 * Download or upload actions can be performed either synchronously
 * or asynchronously.
 */
public interface DataSync {
    /**
     * Returns the current phase of a download; it is IDLE when no download is running, and a new
     * download may start only from IDLE. Callers are told of every change through a status
     * broadcast.
     */
    SyncStatus getSyncStatus();

    /**
     * Schedules download of content from the server.
     */
    void scheduleDownloadContent();

    /**
     * Schedules upload of data to the server.
     */
    void scheduleUploadContent();

    /**
     * Re-Downloads content from the server asynchronously.
     * <p>
     * Re-downloads new version of report content and data from the server asynchronously.
     * If previous download operation is not complete, the re-download is performed after it finishes.
     */
    void reDownloadAsync();

    /**
     * Download content that has changed since last time.
     * <p>
     * Downloads new version of report content and data from the server asynchronously.
     */
    void doDownloadAsync();

    /**
     * Download content that has changed since last time.
     * <p>
     * Downloads new version of report content and data from the server asynchronously.
     *
     * @param params some parameters to send with request, if any exists.
     */
    void doDownloadAsync(List<Pair<String, Object>> params);

    /**
     * Download content that has changed since last time.
     * <p>
     * Downloads new version of report content and data from the server synchronously.
     *
     * @param params some parameters to send with request, if any exists.
     */
    void doDownload(List<Pair<String, Object>> params);

    /**
     * Sends all accumulated data asynchronously.
     *
     * @param params some parameters to send with request, if any exists.
     */
    void doUploadAsync(List<Pair<String, Object>> params);

    /**
     * Sends all accumulated data synchronously.
     *
     * @param params some parameters to send with request, if any exists.
     * @return true if upload has been completed successfully, false otherwise.
     */
    boolean doUpload(List<Pair<String, Object>> params);
}
