/*
 * Queues later download and upload syncs; DataSyncImpl delegates scheduling here.
 */
package com.brinono.ssbs.swegamification.sync;

public interface DataSyncScheduler {
    void scheduleDownloadContent();
    void scheduleUploadContent();
}
