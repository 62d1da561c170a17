/*
 * Runs one report sync session over a single HttpConnection, tagging each request with method,
 * report and client parameters. connect fetches the server config first, and that config's
 * compression flag then governs how sendGetData writes and reads DataHolder streams for getData
 * and sendData. Stored file hashes from DataOptimiser go out with each request; when the server
 * turns on data optimisation the reply is split into new hashes, whole files and diffs, otherwise
 * the stored hashes are discarded. A 426 reply or a direct getHtmlReport call downloads the report
 * zip, resuming after the bytes already on disk.
 */
package com.solroren.swe.swegamification.gametransportmodule.transport;

import com.solroren.swe.diffpatcher.contracts.FlattenException;
import com.solroren.swe.diffpatcher.contracts.InvalidDiffException;
import com.solroren.swe.swegamification.gametransportmodule.TextUtils;
import com.solroren.swe.swegamification.gametransportmodule.Version;
import com.solroren.swe.swegamification.gametransportmodule.data.BinaryReader;
import com.solroren.swe.swegamification.gametransportmodule.data.DataExportType;
import com.solroren.swe.swegamification.gametransportmodule.data.DataHolder;
import com.solroren.swe.swegamification.gametransportmodule.data.DataOptimisationException;
import com.solroren.swe.swegamification.gametransportmodule.data.DataOptimisationSupportException;
import com.solroren.swe.swegamification.gametransportmodule.data.DataOptimiser;
import com.solroren.swe.swegamification.gametransportmodule.data.TransferData;
import com.solroren.swe.swegamification.logging.Log;
import com.solroren.swe.swegamification.logging.LogWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HTTPSync extends GameSync {
    /**
     * Public because HTTPGameIdentity sends the same four parameters.
     */
    public static final String HEADER_AUTHORIZATION = "Authorization";
    public static final String HEADER_ID = "userId";
    public static final String HEADER_APK_VERSION = "apkVersion";
    public static final String HEADER_PROTOCOL_VERSION = "protocolVersion";

    /**
     * Names read back from replies: the server version comes from the config exchange, the
     * optimisation flag and its version from sync replies.
     */
    private static final String HEADER_SERVER_VERSION = "serverVersion";
    private static final String HEADER_USE_DATA_TRANSFER_OPTIMISATION = "useDataOptimisation";
    private static final String HEADER_DATA_TRANSFER_OPTIMISATION_VERSION = "dataOptimisationVersion";

    /**
     * reportId and reportVersion are also the field names getHtmlReport looks for in its input and
     * puts in its result; htmlFileLength is read from the reply.
     */
    private static final String HEADER_REPORT_ID = "reportId";
    private static final String HEADER_REPORT_VERSION = "reportVersion";
    private static final String HEADER_HTML_FILE_LENGTH = "htmlFileLength";
    private static final String HEADER_HTML_FILE_OFFSET = "htmlFileOffset";
    private static final String HEADER_USE_COMPRESS = "compressStream";
    private static final String HEADER_METHOD = "method";
    private static final String HEADER_DATA_EXPORT_TYPE = "data_export_type";

    /**
     * Values sent under the method parameter to pick the server operation.
     */
    private static final String METHOD_IMPORT_DATA = "import";
    private static final String METHOD_EXPORT_DATA = "export";
    private static final String METHOD_GET_HTML = "getHtml";
    private static final String METHOD_GET_SERVER_CONFIG = "getServerConfig";
    /**
     * Set to null by close, so later calls that use the connection throw NullPointerException.
     */
    private HttpConnection mConnection;
    /**
     * Null until connect runs; sendGetData reads its compression flag, so getData and sendData
     * need connect first.
     */
    private ServerConfig mServerConfig;

    private static String TAG = HTTPSync.class.getSimpleName();

    protected HTTPSync(SyncParams params, String reportId, String reportVersion) throws Exception {
        super(params, reportId, reportVersion);
        // A default log node is installed only when none exists, so an existing node is kept.
        if (Log.getLogNode() == null) {
            Log.setLogNode(new LogWrapper());
        }
        mConnection = new HttpConnection(getParams().getHost(), getParams().getSecurityProvider());
        Log.i(TAG, "connection to: " + getParams().getHost());
        Log.i(TAG, "protocol version: " + getParams().getProtocolVersion().toString());
    }

    /**
     * Must run before getData or sendData. If the server answers 404 to the config request, the
     * defaults are kept and the session goes on without compression.
     */
    public void connect() throws Exception {
        Log.i(TAG, "init connection");
        mServerConfig = getServerConfig();
    }

    @Override
    public DataHolder getData(DataExportType type, DataHolder params) throws Exception {
        // The export type id is the one parameter getData adds before the shared export path.
        mConnection.addParams(HEADER_DATA_EXPORT_TYPE, String.valueOf(type.getId()));
        Log.i(TAG, "receive data");
        return sendGetData(METHOD_EXPORT_DATA, params);
    }

    /**
     * Import adds no parameters of its own; its reply is processed the same way as an export.
     */
    @Override
    public DataHolder sendData(DataHolder dataHolder) throws Exception {
        Log.i(TAG, "send data");
        return sendGetData(METHOD_IMPORT_DATA, dataHolder);
    }

    /**
     * Expects dataHolder to carry reportId and reportVersion entries with String values; both are
     * removed before the rest is sent, and the returned holder carries them again with the report
     * file.
     */
    @Override
    public DataHolder getHtmlReport(DataHolder dataHolder) throws Exception {
        Log.i(TAG, "get new report");
        DataHolder response = new DataHolder(dataHolder.getContentDir());
        String reportId;
        String reportVersion;
        TransferData reportIdData = null;
        TransferData reportVersionData = null;
        // Stops once both entries are found; a repeated reportId seen before the first
        // reportVersion replaces the earlier one.
        for (TransferData transferData : dataHolder) {
            if (transferData.getFieldName().equals(HEADER_REPORT_ID)) {
                reportIdData = transferData;
            } else if (transferData.getFieldName().equals(HEADER_REPORT_VERSION)) {
                reportVersionData = transferData;
            }
            if (reportIdData != null && reportVersionData != null) {
                break;
            }
        }
        if (reportIdData == null || reportVersionData == null) {
            throw new RuntimeException("Need add to params reportId and reportVersion");
        }
        dataHolder.remove(reportIdData);
        dataHolder.remove(reportVersionData);
        reportId = (String) reportIdData.getValue();
        reportVersion = (String) reportVersionData.getValue();
        // The zip is named after the version, so a partly downloaded file from an earlier attempt
        // is found again and resumed.
        File reportFile = new File(dataHolder.getContentDir(), reportVersion + ".zip");
        // Rejects a version that would put the file outside the content directory, such as one
        // with ../ segments, before anything is sent.
        if (!isInsideDir(reportFile, new File(dataHolder.getContentDir(), ""))) {
            throw new IOException("Invalid report version: " + reportVersion);
        }

        mConnection.addParams(HEADER_METHOD, METHOD_GET_HTML);
        // The offset is the number of bytes already on disk, or 0 when the file does not exist
        // yet.
        mConnection.addParams(HEADER_HTML_FILE_OFFSET, String.valueOf(reportFile.length()));
        mConnection.addParams(HEADER_REPORT_ID, reportId);
        mConnection.addParams(HEADER_REPORT_VERSION, reportVersion);
        addParams();
        mConnection.setChunkedStreamingMode(0);
        dataHolder.writeData(mConnection.getOutputStream(), false);
        // The header gives the full length: with 400 bytes on disk and a header of 1000, 600 bytes
        // are read and appended. A missing header makes Long.parseLong throw
        // NumberFormatException.
        long htmlLength = Long.parseLong(mConnection.getHeaderField(HEADER_HTML_FILE_LENGTH)) - reportFile.length();
        // Zero or less means the local file is already complete, so the reply body is not read.
        if (htmlLength > 0) {
            readHtmlFile(reportFile, new BinaryReader(mConnection.getInputStream()), htmlLength);
        }
        // The report file is returned under the field name reportContent.
        response.addData(reportId, HEADER_REPORT_ID);
        response.addData(reportVersion, HEADER_REPORT_VERSION);
        response.addData(reportFile, "reportContent");
        Log.i(TAG, "new reportId: " + reportId);
        Log.i(TAG, "new report version: " + reportVersion);
        Log.i(TAG, "new report file: " + reportFile.getName() + " size: " + reportFile.length());
        return response;
    }

    @Override
    public int getConnectionTimeout() {
        return mConnection.getTimeout();
    }

    @Override
    public void setConnectionTimeout(int connectionTimeout) {
        mConnection.setTimeout(connectionTimeout);
    }

    /**
     * Closing twice does nothing the second time, because the field is already null.
     */
    @Override
    public void close() throws IOException {
        if (mConnection != null) {
            mConnection.close();
            mConnection = null;
        }
    }

    /**
     * Shared request path for export and import. Adds the method, the report id and version from
     * the constructor, the server's compression flag and the common parameters, appends the stored
     * file hashes to the outgoing holder, then writes it and reads the reply with the same
     * compression setting.
     */
    private DataHolder sendGetData(String methode, DataHolder dataHolder) throws Exception {
        mConnection.addParams(HEADER_METHOD, methode);
        mConnection.addParams(HEADER_REPORT_ID, getReportId());
        mConnection.addParams(HEADER_REPORT_VERSION, getReportVersion());
        mConnection.addParams(HEADER_USE_COMPRESS, String.valueOf(mServerConfig.useCompress));
        Log.i(TAG, "reportId: " + getReportId());
        Log.i(TAG, "report version: " + getReportVersion());
        Log.i(TAG, "use compression  " + String.valueOf(mServerConfig.useCompress));
        addParams();
        DataOptimiser optimiser = new DataOptimiser(dataHolder.getContentDir());
        String[] hashKeys = optimiser.getPrevHashes();
        // Each stored hash is added to the outgoing data under its own key.
        for (String key : hashKeys) {
            dataHolder.addData(optimiser.getPrevFileHash(key), key);
        }
        DataHolder result = new DataHolder(dataHolder.getContentDir());
        mConnection.setChunkedStreamingMode(0);
        Log.i(TAG, "data sending");
        dataHolder.writeData(mConnection.getOutputStream(), mServerConfig.useCompress);
        try {
            // The optimisation header is read before the body; a missing or empty value counts as
            // off.
            String useDataOptimisationStr = mConnection.getHeaderField(HEADER_USE_DATA_TRANSFER_OPTIMISATION);
            Log.i(TAG, "data reading");
            result.readData(mConnection.getInputStream(), mServerConfig.useCompress);
            // Boolean.valueOf is true only for a case-insensitive true, so any other value takes
            // the else branch and clears the stored hashes.
            if (!TextUtils.isEmpty(useDataOptimisationStr) && Boolean.valueOf(useDataOptimisationStr)) {
                String serverDataOptimisationVersionStr = mConnection.getHeaderField(HEADER_DATA_TRANSFER_OPTIMISATION_VERSION);
                Version serverDataOptimisationVersion;
                // A server that turns on optimisation without naming a version is treated as
                // version 1.0.
                if (TextUtils.isEmpty(serverDataOptimisationVersionStr)) {
                    serverDataOptimisationVersion = new Version(1, 0);
                } else {
                    serverDataOptimisationVersion = new Version(serverDataOptimisationVersionStr);
                }
                return optimisation(optimiser, result, serverDataOptimisationVersion);
            } else {
                Log.i(TAG, "clean optimisation data");
                // Clearing here keeps stale hashes out of the next request.
                optimiser.cleanHashes();
            }
        } catch (HttpException e) {
            // 426 Upgrade Required: the server asks for a new report
            if (e.getResponseCode() != 426) {
                // Any status other than 426 is logged and rethrown unchanged.
                Log.e(TAG, "sendGetData", e);
                throw e;
            }
            Log.i(TAG, "need new report");
            // On 426 the reply headers name the report to fetch; the stored hashes are dropped and
            // the report's entries from getHtmlReport are added to the result.
            String reportId = mConnection.getHeaderField(HEADER_REPORT_ID);
            String reportVersion = mConnection.getHeaderField(HEADER_REPORT_VERSION);
            optimiser.cleanHashes();
            DataHolder params = new DataHolder(dataHolder.getContentDir());
            params.addData(reportId, HEADER_REPORT_ID);
            params.addData(reportVersion, HEADER_REPORT_VERSION);
            result.addAll(getHtmlReport(params));
        }
        return result;
    }

    private ServerConfig getServerConfig() throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, IOException, HttpException {
        ServerConfig config = new ServerConfig();
        config.serverVersion = new Version(1, 2, 0, 0);
        config.useCompress = false;
        try {
            addParams();
            Log.i(TAG, "get server config");
            mConnection.addParams(HEADER_METHOD, METHOD_GET_SERVER_CONFIG);
            mConnection.setChunkedStreamingMode(0);
            config.useCompress = Boolean.valueOf(mConnection.getHeaderField(HEADER_USE_COMPRESS));
            config.serverVersion = new Version(mConnection.getHeaderField(HEADER_SERVER_VERSION));
        } catch (HttpException e) {
            if (e.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                Log.i(TAG, "server not support ServerConfig");
            } else {
                Log.e(TAG, "getServerConfig", e);
                throw e;
            }
        }
        return config;
    }

    /**
     * Adds the three parameters every request carries; no Authorization value is sent from this
     * class.
     */
    private void addParams() throws IOException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        mConnection.addParams(HEADER_PROTOCOL_VERSION, getParams().getProtocolVersion().toString());
        mConnection.addParams(HEADER_ID, getParams().getSecurityProvider().getId());
        mConnection.addParams(HEADER_APK_VERSION, getParams().getApkVersion().toString());
    }

    /**
     * Compares canonical paths, which resolve .. segments. The trailing separator stops a sibling
     * such as content2 from matching a directory named content.
     */
    private static boolean isInsideDir(File file, File dir) throws IOException {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * Appends exactly htmlFileLength bytes after the existing content. A failure while closing is
     * printed rather than thrown, so it cannot replace an exception from the copy.
     */
    private void readHtmlFile(File reportFile, InputStream stream, long htmlFileLength) throws IOException {
        FileOutputStream fos = null;
        try {
            long seek = reportFile.length();
            fos = new FileOutputStream(reportFile, true);
            // Places the write position at the old length, the same offset that was sent to the
            // server.
            fos.getChannel().position(seek);
            BinaryReader.copyStream(stream, fos, htmlFileLength);
        } finally {
            if (fos != null) try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Splits an optimised reply: ByteArray entries whose names start with HASH_ become the
     * optimiser's new hashes, files are either passed through or collected as diffs, and every
     * other entry goes straight to the response. The new hashes are saved at the end.
     */
    private DataHolder optimisation(DataOptimiser optimiser, DataHolder dataHolder, Version serverOptimiserVersion) throws IOException, NoSuchAlgorithmException, DataOptimisationException, FlattenException, InvalidDiffException {
        DataHolder response = new DataHolder(dataHolder.getContentDir());
        HashMap<String, TransferData> diffData = new HashMap<>();
        boolean applyDiffDataAsil;
        Log.i(TAG, "Server optimizer version: " + serverOptimiserVersion.toString());
        Log.i(TAG, "Device optimizer version: " + DataOptimiser.DATA_OPTIMISER_VERSION.toString());
        // Whole files are expected when the device optimiser version is higher than the server's,
        // for example device 2.0 against server 1.0; an equal or higher server version means files
        // arrive as diffs.
        if (DataOptimiser.DATA_OPTIMISER_VERSION.compareTo(serverOptimiserVersion) > 0) {
            applyDiffDataAsil = true;
        } else {
            applyDiffDataAsil = false;
        }
        // In diff mode, if the optimiser reports a stored file that does not support diffs, the
        // hashes are cleared and DataOptimisationSupportException tells the caller to download the
        // data again.
        if (!applyDiffDataAsil && optimiser.hasFileIsNotSupportDiff()) {
            optimiser.cleanHashes();
            Log.e(TAG, "Preliminary data were saved to work with the old server. Need to download new data.");
            throw new DataOptimisationSupportException("Preliminary data were saved to work with the old server. Need to download new data.");
        }
        for (TransferData data : dataHolder) {
            switch (data.getType()) {
                case ByteArray:
                    String fieldName = data.getFieldName();
                    // Hash entries stay with the optimiser and are not returned to the caller.
                    if (fieldName.startsWith("HASH_")) {
                        optimiser.addFileNewHash(fieldName, (byte[]) data.getValue());
                        Log.i(TAG, "add new hash " + data.getFieldName());
                    } else {
                        response.add(data);
                    }
                    break;
                case File:
                    if (applyDiffDataAsil) {
                        response.add(data);
                        Log.i(TAG, "new file " + data.getFieldName());
                    } else {
                        Log.i(TAG, "new diff file " + data.getFieldName());
                        // Diffs are keyed by field name, so a later file with the same name
                        // replaces an earlier one.
                        diffData.put(data.getFieldName(), data);
                    }
                    break;
                default:
                    response.add(data);
            }
        }
        if (!applyDiffDataAsil) {
            Log.i(TAG, "apply diff data to files and add new hashes");
            // applyData with the diffs returns the patched files, which join the response.
            response.addAll(optimiser.applyData(diffData));
        } else {
            Log.i(TAG, "add new hashes");
            optimiser.applyData();
        }
        Log.i(TAG, "save new hashes");
        // Saved only after the files have been patched or passed through.
        optimiser.saveDiffFileHashes();
        return response;
    }

    /**
     * Holds what the config exchange returned; serverVersion is stored, but this class reads only
     * useCompress.
     */
    private static class ServerConfig {
        boolean useCompress;
        Version serverVersion;
    }
}
