// Stand-in for the game's sync server (GameMobileSync): HTTPS on this machine, answering the app's
// identity calls (<url>/auth) and sync calls (getServerConfig, export, import, getHtml) from the
// users, SQL script and report folder in its data folder (stubs/syncserver).
package stubs.syncserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.solroren.swe.swegamification.gametransportmodule.data.BinaryReader;
import com.solroren.swe.swegamification.gametransportmodule.data.BinaryWriter;
import com.solroren.swe.swegamification.gametransportmodule.data.DataHolder;
import com.solroren.swe.swegamification.gametransportmodule.data.TransferData;
import com.solroren.swe.swegamification.gametransportmodule.data.Utils;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Settings (system properties, used by the no-argument constructor and main): syncserver.data
 * (data folder, default stubs/syncserver), syncserver.host (default 127.0.0.1), syncserver.port
 * (default 0, any free port), syncserver.keyStore and syncserver.keyStorePassword (the PKCS12 key
 * pair the build makes, default target/syncserver.p12 and changeit).
 */
public class SyncServer {
    public static final String PATH = "/GameMobileSync";

    private static final String SERVER_VERSION = "3.0.0.0";
    private static final String DATA_OPTIMISATION_VERSION = "2.1.0.0";
    private static final String DB_NAME = "gamedata.db";
    private static final String HASH_FIELD = TransferData.DATA_FIELD_HASH + TransferData.DATA_FIELD_SQLITE;
    private static final int UPGRADE_REQUIRED = 426;
    // diff markers: a label byte and a little-endian int64 count each
    private static final byte MARKER_SKIP = 0;
    private static final byte MARKER_ADD = 1;
    private static final byte MARKER_REMOVE = 2;

    private final File mDataDir;
    private final File mWorkDir;
    private final Properties mUsers;
    private final Properties mSettings;
    private final byte[] mReportZip;
    private final Map<String, File> mServedDatabases = new HashMap<>();
    private final Map<String, Map<String, Object>> mImported = new HashMap<>();
    private final HttpsServer mServer;
    private int mFileCount;

    public SyncServer() throws Exception {
        this(new File(System.getProperty("syncserver.data", "stubs/syncserver")),
                System.getProperty("syncserver.host", "127.0.0.1"), Integer.getInteger("syncserver.port", 0));
    }

    public SyncServer(File dataDir, String host, int port) throws Exception {
        mDataDir = dataDir;
        mUsers = load(new File(dataDir, "users.properties"));
        mSettings = load(new File(dataDir, "server.properties"));
        mReportZip = zip(new File(dataDir, "report"));
        mWorkDir = Files.createTempDirectory("syncserver").toFile();
        mServer = HttpsServer.create(new InetSocketAddress(host, port), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        mServer.createContext(PATH, new Handler() {
            @Override
            void answer(HttpExchange exchange) throws Exception {
                sync(exchange);
            }
        });
        mServer.createContext(PATH + "/auth", new Handler() {
            @Override
            void answer(HttpExchange exchange) throws Exception {
                identity(exchange);
            }
        });
    }

    public static void main(String[] args) throws Exception {
        SyncServer server = new SyncServer();
        server.start();
        System.out.println("Sync server stand-in at https://" + server.getAddress() + PATH
                + "; the app's server field takes " + server.getAddress());
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
        delete(mWorkDir);
    }

    /**
     * What the app's server field takes: localhost:PORT.
     */
    public String getAddress() {
        return "localhost:" + mServer.getAddress().getPort();
    }

    /**
     * The fields kept from a user's uploads by name, with the values DataHolder read (String,
     * Integer, File, ...); a later upload replaces a field of the same name.
     */
    public synchronized Map<String, Object> getImported(String userId) {
        Map<String, Object> fields = mImported.get(userId);
        return fields == null ? new LinkedHashMap<String, Object>() : new LinkedHashMap<>(fields);
    }

    private void identity(HttpExchange exchange) throws IOException {
        BinaryReader reader = new BinaryReader(exchange.getRequestBody(), true);
        String call = reader.readString();
        String answer = "";
        if ("getUseridByPassword".equals(call)) {
            String login = reader.readString();
            String password = reader.readString();
            String[] user = user(mUsers.getProperty(login));
            if (user != null && user[0].equals(password)) {
                answer = user[1];
            }
        } else if ("getUseridByEmail".equals(call)) {
            String upn = reader.readString();
            String tokenUpn = upnOf(exchange.getRequestHeaders().getFirst("Authorization"));
            for (String login : mUsers.stringPropertyNames()) {
                String[] user = user(mUsers.getProperty(login));
                if (user[2].equalsIgnoreCase(upn) && user[2].equalsIgnoreCase(tokenUpn)) {
                    answer = user[1];
                }
            }
        } else if ("getSsoAddress".equals(call)) {
            answer = mSettings.getProperty("ssoAddress");
        } else {
            sendText(exchange, 400, "Unknown call: " + call);
            return;
        }
        exchange.sendResponseHeaders(200, 0);
        BinaryWriter writer = new BinaryWriter(exchange.getResponseBody(), true);
        writer.writeString(answer);
        writer.close();
    }

    private void sync(HttpExchange exchange) throws Exception {
        Headers request = exchange.getRequestHeaders();
        String method = request.getFirst("method");
        if ("getServerConfig".equals(method)) {
            exchange.getResponseHeaders().add("compressStream", "true");
            exchange.getResponseHeaders().add("serverVersion", SERVER_VERSION);
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        boolean getHtml = "getHtml".equals(method);
        // getHtml bodies are never compressed, whatever compressStream is left from the request before
        boolean compress = !getHtml && Boolean.parseBoolean(request.getFirst("compressStream"));
        DataHolder received = new DataHolder(newDir());
        received.readData(exchange.getRequestBody(), compress);
        if (getHtml) {
            sendReport(exchange, request.getFirst("htmlFileOffset"));
            return;
        }
        String reportId = mSettings.getProperty("reportId");
        String reportVersion = mSettings.getProperty("reportVersion");
        if (!reportId.equals(request.getFirst("reportId")) || !reportVersion.equals(request.getFirst("reportVersion"))) {
            exchange.getResponseHeaders().add("reportId", reportId);
            exchange.getResponseHeaders().add("reportVersion", reportVersion);
            exchange.sendResponseHeaders(UPGRADE_REQUIRED, -1);
            return;
        }
        String userId = request.getFirst("userId");
        if (!isUser(userId)) {
            sendText(exchange, 403, "Unknown user: " + userId);
            return;
        }
        DataHolder answer = new DataHolder(newDir());
        if ("export".equals(method)) {
            export(userId, received, answer);
            exchange.getResponseHeaders().add("useDataOptimisation", "true");
            exchange.getResponseHeaders().add("dataOptimisationVersion", DATA_OPTIMISATION_VERSION);
        } else if ("import".equals(method)) {
            answer.addData(keep(userId, received), TransferData.DATA_FIELD_ROWS_AFFECTED);
        } else {
            sendText(exchange, 400, "Unknown method: " + method);
            return;
        }
        exchange.sendResponseHeaders(200, 0);
        answer.writeData(exchange.getResponseBody(), compress);
    }

    /**
     * The user's data database, as a diff from the one the client's hash names when the server
     * served that one, else whole; always with the new hash.
     */
    private void export(String userId, DataHolder received, DataHolder answer) throws Exception {
        byte[] hash = null;
        for (TransferData data : received) {
            if (HASH_FIELD.equals(data.getFieldName())) {
                hash = (byte[]) data.getValue();
            }
        }
        File previous = hash == null ? null : servedDatabase(hash);
        File database = makeDatabase(userId);
        if (previous == null) {
            answer.addData(database, TransferData.DATA_FIELD_SQLITE);
        } else {
            File dir = newDir();
            File markers = new File(dir, DB_NAME + ".fdm");
            File values = new File(dir, DB_NAME + ".fdv");
            diff(Files.readAllBytes(previous.toPath()), Files.readAllBytes(database.toPath()), markers, values);
            answer.addData(markers, TransferData.DATA_FIELD_SQLITE + ".fdm");
            answer.addData(values, TransferData.DATA_FIELD_SQLITE + ".fdv");
        }
        answer.addData(Utils.getMD5CheckSum(database), HASH_FIELD);
    }

    /**
     * Runs makedb.py (Python's sqlite3) on the SQL script, with the user and the fields kept from
     * the user's uploads; the file is kept by its hash for later diffs.
     */
    private File makeDatabase(String userId) throws Exception {
        File database = new File(newDir(), DB_NAME);
        List<String> command = new ArrayList<>(Arrays.asList("python3", new File(mDataDir, "makedb.py").getPath(),
                database.getPath(), new File(mDataDir, "data.sql").getPath(), userId));
        for (Map.Entry<String, Object> field : getImported(userId).entrySet()) {
            Object value = field.getValue();
            command.add(field.getKey());
            command.add(value instanceof File ? ((File) value).getName() : String.valueOf(value));
        }
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(readAll(process.getInputStream()), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("makedb.py failed: " + output);
        }
        String hash = new BigInteger(1, Utils.getMD5CheckSum(database)).toString(16);
        synchronized (this) {
            if (!mServedDatabases.containsKey(hash)) {
                mServedDatabases.put(hash, database);
            }
        }
        return database;
    }

    private synchronized File servedDatabase(byte[] hash) {
        return mServedDatabases.get(new BigInteger(1, hash).toString(16));
    }

    /**
     * A diff the app's JPatcher applies: skip the common start, remove the old middle, add the new
     * middle; the common end is copied.
     */
    private static void diff(byte[] from, byte[] to, File markers, File values) throws IOException {
        int common = Math.min(from.length, to.length);
        int start = 0;
        while (start < common && from[start] == to[start]) {
            start++;
        }
        int end = 0;
        while (end < common - start && from[from.length - 1 - end] == to[to.length - 1 - end]) {
            end++;
        }
        ByteBuffer buffer = ByteBuffer.allocate(3 * 9).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(MARKER_SKIP).putLong(start);
        buffer.put(MARKER_REMOVE).putLong(from.length - start - end);
        buffer.put(MARKER_ADD).putLong(to.length - start - end);
        Files.write(markers.toPath(), buffer.array());
        Files.write(values.toPath(), Arrays.copyOfRange(to, start, to.length - end));
    }

    private synchronized int keep(String userId, DataHolder received) {
        Map<String, Object> fields = mImported.get(userId);
        if (fields == null) {
            fields = new LinkedHashMap<>();
            mImported.put(userId, fields);
        }
        int count = 0;
        for (TransferData data : received) {
            if (!data.getFieldName().startsWith(TransferData.DATA_FIELD_HASH)) {
                fields.put(data.getFieldName(), data.getValue());
                count++;
            }
        }
        return count;
    }

    private void sendReport(HttpExchange exchange, String offsetHeader) throws IOException {
        long offset = offsetHeader == null || offsetHeader.isEmpty() ? 0 : Long.parseLong(offsetHeader);
        int from = (int) Math.max(0, Math.min(offset, mReportZip.length));
        int length = mReportZip.length - from;
        exchange.getResponseHeaders().add("htmlFileLength", String.valueOf(mReportZip.length));
        exchange.sendResponseHeaders(200, length > 0 ? length : -1);
        if (length > 0) {
            exchange.getResponseBody().write(mReportZip, from, length);
        }
    }

    private boolean isUser(String userId) {
        for (String login : mUsers.stringPropertyNames()) {
            if (user(mUsers.getProperty(login))[1].equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A users.properties value: password, user id, UPN.
     */
    private static String[] user(String entry) {
        if (entry == null) {
            return null;
        }
        String[] user = entry.split(",");
        for (int i = 0; i < user.length; i++) {
            user[i] = user[i].trim();
        }
        return user;
    }

    /**
     * The "upn" claim of a bearer JWT, or "" without one.
     */
    private static String upnOf(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return "";
        }
        String[] parts = authorization.substring("Bearer ".length()).split("\\.");
        if (parts.length < 2) {
            return "";
        }
        String payload = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
        JsonElement upn = new JsonParser().parse(payload).getAsJsonObject().get("upn");
        return upn == null ? "" : upn.getAsString();
    }

    private static void sendText(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private synchronized File newDir() {
        File dir = new File(mWorkDir, String.valueOf(++mFileCount));
        dir.mkdirs();
        return dir;
    }

    private static Properties load(File file) throws IOException {
        Properties properties = new Properties();
        Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
        try {
            properties.load(reader);
        } finally {
            reader.close();
        }
        return properties;
    }

    /**
     * The report folder as a zip, entries in name order, each folder before its files.
     */
    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        try {
            addToZip(zip, folder, "");
        } finally {
            zip.close();
        }
        return bytes.toByteArray();
    }

    private static void addToZip(ZipOutputStream zip, File folder, String prefix) throws IOException {
        File[] files = folder.listFiles();
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                zip.putNextEntry(new ZipEntry(prefix + file.getName() + "/"));
                zip.closeEntry();
                addToZip(zip, file, prefix + file.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("syncserver.keyStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(System.getProperty("syncserver.keyStore", "target/syncserver.p12"));
        try {
            keyStore.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        return bytes.toByteArray();
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Answers one exchange; a failure becomes a 500 whose body is the error text.
     */
    private abstract static class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                answer(exchange);
            } catch (Exception e) {
                sendText(exchange, 500, String.valueOf(e));
            } finally {
                exchange.close();
            }
        }

        abstract void answer(HttpExchange exchange) throws Exception;
    }
}
