/*
 * Carries the server URL, user id, report id and report version for a sync. There are no setters,
 * so values stay as passed to the constructor. toString prints all four for logging.
 */
package com.brinono.ssbs.swegamification.sync;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Holds sync related configuration settings.
 */
public final class SyncConfig
{
  private String serverUrl;
  private String userId;
  private String reportId;
  private String reportVersion;


  /**
   * Annotations mark the URL and user id as required and both report fields as optional.
   */
  public SyncConfig(@NonNull String serverUrl, @NonNull String userId, 
                    @Nullable String reportId, @Nullable String reportVersion) {
    this.serverUrl = serverUrl;
    this.userId = userId;
    this.reportId = reportId;
    this.reportVersion = reportVersion;
  }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getUserId() {
      return userId;
    }

    @Nullable
    public String getReportId() {
      return reportId;
  }

  @NonNull
  public String getReportVersion() {
    return reportVersion;
  }

  @Override
  public String toString() {
    return "SyncConfig{" +
            "serverUrl='" + serverUrl + '\'' +
            ", userId='" + userId + '\'' +
            ", reportId='" + reportId + '\'' +
            ", reportVersion='" + reportVersion + '\'' +
            '}';
  }
}
