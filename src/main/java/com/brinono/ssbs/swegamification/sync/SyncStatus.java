/*
 * Names three sync states: idle, a sync already running, and report download.
 */
package com.brinono.ssbs.swegamification.sync;

public enum SyncStatus {IDLE, ALREADY_IN_PROGRESS, REPORT_DOWNLOAD;}
