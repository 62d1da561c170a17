/*
 * Base for a report sync session that keeps the sync parameters, a report id and a report version
 * for subclasses to read. The static factories are the entry points: getInstance always returns an
 * HTTPSync and getGameIdentityInstate always returns an HTTPGameIdentity. Callers open the session
 * with connect, then export, import or fetch HTML report data as DataHolder objects, and end it
 * through Closeable.
 */
package com.solroren.swe.swegamification.gametransportmodule.transport;

import com.solroren.swe.swegamification.gametransportmodule.data.DataExportType;
import com.solroren.swe.swegamification.gametransportmodule.data.DataHolder;

import java.io.Closeable;

public abstract class GameSync implements Closeable {
    private SyncParams mParams;
    private String mReportId;
    private String mReportVersion;

    public static GameIdentity getGameIdentityInstate(SyncParams params) throws Exception {
        return new HTTPGameIdentity(params);
    }

    public static GameSync getInstance(SyncParams params, String reportId, String reportVersion) throws Exception {
        return new HTTPSync(params, reportId, reportVersion);
    }

    public abstract void connect() throws Exception;

    public abstract DataHolder getData(DataExportType type, DataHolder params) throws Exception;

    public abstract DataHolder sendData(DataHolder dataHolder) throws Exception;

    public abstract DataHolder getHtmlReport(DataHolder dataHolder) throws Exception;

    public abstract int getConnectionTimeout();

    public abstract void setConnectionTimeout(int connectionTimeout);

    /**
     * The report id and version set here are the only source for getReportId and getReportVersion.
     */
    protected GameSync(SyncParams params, String reportId, String reportVersion) {
        mParams = params;
        mReportId = reportId;
        mReportVersion = reportVersion;
    }

    protected SyncParams getParams() {
        return mParams;
    }

    protected String getReportId() {
        return mReportId;
    }

    protected String getReportVersion() {
        return mReportVersion;
    }
}
