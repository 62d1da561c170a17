package com.solroren.swe.swegamification.gametransportmodule.transport;

import com.solroren.swe.swegamification.gametransportmodule.Version;
import com.solroren.swe.swegamification.gametransportmodule.data.DataExportType;
import com.solroren.swe.swegamification.gametransportmodule.data.DataHolder;
import com.solroren.swe.swegamification.gametransportmodule.data.TransferData;
import com.solroren.swe.swegamification.gametransportmodule.security.ISecurityProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.zip.ZipFile;

import stubs.syncserver.SyncServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the app class is not in the build yet
public class GameSyncTest {
    private static final String USER_ID = "{3F2504E0-4F89-11D3-9A0C-0305E82C3301}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SyncServer server;

    @Before
    public void startServer() throws Exception {
        server = new SyncServer();
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void logsInThenGetsReportDataAndPatchedData() throws Exception {
        assertEquals(USER_ID, GameSync.getGameIdentityInstate(params(null)).getIdentity("anna", "anna-pass"));
        assertEquals("", GameSync.getGameIdentityInstate(params(null)).getIdentity("anna", "boris-pass"));

        File temp = tmp.newFolder("temp");
        DataHolder report = download(null, null, temp);
        String reportId = (String) value(report, TransferData.DATA_FIELD_REPORT_ID);
        String reportVersion = (String) value(report, TransferData.DATA_FIELD_REPORT_VERSION);
        ZipFile zip = new ZipFile((File) value(report, TransferData.DATA_FIELD_REPORT_CONTENT));
        assertNotNull(zip.getEntry("index.js"));
        zip.close();
        File database = (File) value(download(reportId, reportVersion, temp), TransferData.DATA_FIELD_SQLITE);
        assertTrue(new String(Files.readAllBytes(database.toPath()), StandardCharsets.UTF_8).startsWith("SQLite format 3"));

        GameSync upload = GameSync.getInstance(params(USER_ID), reportId, reportVersion);
        upload.connect();
        DataHolder fields = new DataHolder(tmp.newFolder("gamification"));
        fields.addData("Neo-2049", "@PlayerNickName");
        assertEquals(1, value(upload.sendData(fields), TransferData.DATA_FIELD_ROWS_AFFECTED));
        upload.close();

        // the hash of the last database goes up, a diff comes back and is patched onto the kept copy
        File patched = (File) value(download(reportId, reportVersion, temp), TransferData.DATA_FIELD_SQLITE);
        assertNotEquals(database, patched);
        assertTrue(new String(Files.readAllBytes(patched.toPath()), StandardCharsets.UTF_8).contains("Neo-2049"));
    }

    private DataHolder download(String reportId, String reportVersion, File dir) throws Exception {
        GameSync sync = GameSync.getInstance(params(USER_ID), reportId, reportVersion);
        try {
            sync.connect();
            return sync.getData(DataExportType.SQLite, new DataHolder(dir));
        } finally {
            sync.close();
        }
    }

    private SyncParams params(final String userId) {
        ISecurityProvider provider = new ISecurityProvider() {
            @Override
            public KeyStore getTrustedCertificates() {
                return null;
            }

            @Override
            public boolean skipCertificateValidation() {
                return false;
            }

            @Override
            public boolean allowSelfSignetCertificates() {
                return false;
            }

            @Override
            public void addUnconfirmedCertificate(String host, Certificate certificate) {
            }

            @Override
            public String getId() {
                return userId;
            }
        };
        return new SyncParams("https://" + server.getAddress() + SyncServer.PATH, provider, Version.CURRENT_VERSION, new Version("4.7.1.01"));
    }

    private static Object value(DataHolder holder, String field) {
        for (TransferData data : holder) {
            if (data.getFieldName().equals(field)) {
                return data.getValue();
            }
        }
        return null;
    }
}
