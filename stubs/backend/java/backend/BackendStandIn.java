// A plain stand-in for the bot's backend, for the tests and the start command: a small HTTP server on
// 127.0.0.1 (a free port) that answers the back-end protocol and stores what it receives.
// Routes (POST only, with or without the trailing "/"; anything else is 404):
//   chat/                 JSON {"text": ...}; the reply is the first entry of backend_replies.json (on the
//                         class path) with a keyword contained in "text", else the entry with no keywords.
//   operation/feedback/   multipart; "success" when a param1 field is present, else "fail".
//   operation/userclick/  JSON with "click_info".
//   upload/contact/, upload/app/  JSON with the "contacts" / "apps" array.
//   upload/log/           multipart with a file part.
// Store layout under storeDir:
//   chat.log                    one line per chat request body
//   feedback/<n>/fields.json    text parts (name -> value), n = 1, 2, ...
//   feedback/<n>/<part><.ext>   each file part, byte-exact, e.g. file1.png
//   userclick/<n>.json          each userclick body, n = 1, 2, ...
//   upload/contact.json, upload/app.json   the last upload body (overwritten)
//   upload/log.txt              the last uploaded log file
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendStandIn {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String SUCCESS = "{\"result\":\"success\"}";
    private static final String FAIL = "{\"result\":\"fail\"}";

    private final File mStoreDir;
    private final JSONArray mReplies;
    private final HttpServer mServer;
    private final ExecutorService mExecutor;

    private BackendStandIn(File storeDir) throws IOException {
        mStoreDir = storeDir;
        mReplies = loadReplies();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        mExecutor = Executors.newCachedThreadPool();
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } catch (Exception e) {
                    try {
                        respond(exchange, 500, "{\"result_code\":0,\"details\":" + JSONObject.quote(String.valueOf(e)) + "}");
                    } catch (IOException ignored) {
                        // the answer had already begun
                    }
                } finally {
                    exchange.close();
                }
            }
        });
    }

    public static BackendStandIn start(File storeDir) throws IOException {
        if (!storeDir.isDirectory() && !storeDir.mkdirs()) {
            throw new IOException("cannot create " + storeDir);
        }
        BackendStandIn _backend = new BackendStandIn(storeDir);
        _backend.mServer.start();
        return _backend;
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    public File storeDir() {
        return mStoreDir;
    }

    // ---------- routing ----------

    private void route(HttpExchange exchange) throws IOException {
        String _path = exchange.getRequestURI().getPath();
        if (!_path.endsWith("/")) {
            _path += "/";
        }
        if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            respond(exchange, 404, "{\"details\":\"not found\"}");
            return;
        }
        byte[] _body = readAll(exchange.getRequestBody());
        String _contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if ("/chat/".equals(_path)) {
            respond(exchange, 200, chat(_body));
        } else if ("/operation/feedback/".equals(_path)) {
            respond(exchange, 200, feedback(_contentType, _body));
        } else if ("/operation/userclick/".equals(_path)) {
            respond(exchange, 200, userClick(_body));
        } else if ("/upload/contact/".equals(_path)) {
            respond(exchange, 200, uploadJson(_body, "contact", "contacts"));
        } else if ("/upload/app/".equals(_path)) {
            respond(exchange, 200, uploadJson(_body, "app", "apps"));
        } else if ("/upload/log/".equals(_path)) {
            respond(exchange, 200, uploadLog(_contentType, _body));
        } else {
            respond(exchange, 404, "{\"details\":\"not found\"}");
        }
    }

    private String chat(byte[] body) throws IOException {
        String _body = new String(body, UTF8);
        appendLine(new File(mStoreDir, "chat.log"), _body.replace("\r", " ").replace("\n", " "));
        String _text;
        try {
            _text = new JSONObject(_body).optString("text", null);
        } catch (JSONException e) {
            return "{\"result_code\":0,\"details\":\"bad json\"}";
        }
        if (_text == null) {
            return "{\"result_code\":0,\"details\":\"no text\"}";
        }
        try {
            JSONObject _entry = pickReply(_text);
            JSONObject _answer = new JSONObject();
            _answer.put("result_code", 1);
            _answer.put("service", _entry.optString("service"));
            _answer.put("operation", _entry.optString("operation"));
            _answer.put("type", _entry.optInt("type", 1));
            _answer.put("text", _entry.optString("text"));
            if (_entry.optInt("type", 1) != 1 && _entry.has("data")) {
                _answer.put("data", _entry.get("data"));
            }
            return _answer.toString();
        } catch (JSONException e) {
            throw new IOException(e.toString());
        }
    }

    private JSONObject pickReply(String text) throws JSONException {
        JSONObject _default = null;
        for (int i = 0; i < mReplies.length(); i++) {
            JSONObject _entry = mReplies.getJSONObject(i);
            JSONArray _keywords = _entry.optJSONArray("keywords");
            if (_keywords == null || _keywords.length() == 0) {
                if (_default == null) {
                    _default = _entry;
                }
                continue;
            }
            for (int j = 0; j < _keywords.length(); j++) {
                if (text.contains(_keywords.getString(j))) {
                    return _entry;
                }
            }
        }
        if (_default == null) {
            throw new JSONException("backend_replies.json has no default entry");
        }
        return _default;
    }

    private String feedback(String contentType, byte[] body) throws IOException {
        List<Part> _parts = parseMultipart(contentType, body);
        File _dir = nextDir(new File(mStoreDir, "feedback"));
        JSONObject _fields = new JSONObject();
        boolean _hasParam1 = false;
        try {
            for (Part _part : _parts) {
                if (_part.filename == null) {
                    _fields.put(_part.name, new String(_part.data, UTF8));
                    _hasParam1 |= "param1".equals(_part.name);
                } else {
                    writeFile(new File(_dir, safeName(_part.name) + extension(_part.filename)), _part.data);
                }
            }
        } catch (JSONException e) {
            throw new IOException(e.toString());
        }
        writeFile(new File(_dir, "fields.json"), _fields.toString().getBytes(UTF8));
        return _hasParam1 ? SUCCESS : FAIL;
    }

    private String userClick(byte[] body) throws IOException {
        File _dir = new File(mStoreDir, "userclick");
        File _file;
        synchronized (this) {
            _dir.mkdirs();
            int _n = 1;
            while (new File(_dir, _n + ".json").exists()) {
                _n++;
            }
            _file = new File(_dir, _n + ".json");
            writeFile(_file, body);
        }
        JSONObject _json = parseObject(body);
        return _json != null && _json.has("click_info") ? SUCCESS : FAIL;
    }

    private String uploadJson(byte[] body, String type, String arrayKey) throws IOException {
        synchronized (this) {
            writeFile(new File(new File(mStoreDir, "upload"), type + ".json"), body);
        }
        JSONObject _json = parseObject(body);
        if (_json == null) {
            return uploadFailed(type, "bad json");
        }
        if (_json.optJSONArray(arrayKey) == null) {
            return uploadFailed(type, "no " + arrayKey + " array");
        }
        return "{\"result_code\":1,\"type\":\"" + type + "\"}";
    }

    private String uploadLog(String contentType, byte[] body) throws IOException {
        for (Part _part : parseMultipart(contentType, body)) {
            if (_part.filename != null) {
                synchronized (this) {
                    writeFile(new File(new File(mStoreDir, "upload"), "log.txt"), _part.data);
                }
                return "{\"result_code\":1,\"type\":\"log\"}";
            }
        }
        return uploadFailed("log", "no file part");
    }

    private static String uploadFailed(String type, String details) {
        return "{\"result_code\":0,\"type\":\"" + type + "\",\"details\":" + JSONObject.quote(details) + "}";
    }

    // ---------- multipart/form-data ----------

    private static final class Part {
        String name;
        String filename;
        byte[] data;
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=(?:\"([^\"]+)\"|([^;\\s]+))", Pattern.CASE_INSENSITIVE);
    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    /** The parts of a multipart/form-data body; empty when the body or its Content-Type is not one. */
    private static List<Part> parseMultipart(String contentType, byte[] body) {
        List<Part> _parts = new ArrayList<Part>();
        if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            return _parts;
        }
        Matcher _m = BOUNDARY.matcher(contentType);
        if (!_m.find()) {
            return _parts;
        }
        byte[] _delimiter = ("--" + (_m.group(1) != null ? _m.group(1) : _m.group(2))).getBytes(UTF8);
        byte[] _nextDelimiter = concat("\r\n".getBytes(UTF8), _delimiter);
        int _pos = indexOf(body, _delimiter, 0);
        while (_pos >= 0) {
            _pos += _delimiter.length;
            // "--" after a delimiter closes the body
            if (_pos + 1 < body.length && body[_pos] == '-' && body[_pos + 1] == '-') {
                break;
            }
            // the delimiter line ends with CRLF, then come the headers and a blank line
            int _headersEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), _pos);
            if (_headersEnd < 0) {
                break;
            }
            int _dataStart = _headersEnd + 4;
            int _dataEnd = indexOf(body, _nextDelimiter, _dataStart);
            if (_dataEnd < 0) {
                break;
            }
            String _headers = _headersEnd > _pos + 2 ? new String(body, _pos + 2, _headersEnd - _pos - 2, UTF8) : "";
            Part _part = new Part();
            for (String _line : _headers.split("\r\n")) {
                int _colon = _line.indexOf(':');
                if (_colon > 0 && _line.substring(0, _colon).trim().equalsIgnoreCase("Content-Disposition")) {
                    String _value = _line.substring(_colon + 1);
                    Matcher _name = NAME.matcher(_value);
                    if (_name.find()) {
                        _part.name = _name.group(1);
                    }
                    Matcher _filename = FILENAME.matcher(_value);
                    if (_filename.find()) {
                        _part.filename = _filename.group(1);
                    }
                }
            }
            _part.data = new byte[_dataEnd - _dataStart];
            System.arraycopy(body, _dataStart, _part.data, 0, _part.data.length);
            if (_part.name != null) {
                _parts.add(_part);
            }
            _pos = _dataEnd + 2;
        }
        return _parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] _result = new byte[a.length + b.length];
        System.arraycopy(a, 0, _result, 0, a.length);
        System.arraycopy(b, 0, _result, a.length, b.length);
        return _result;
    }

    // ---------- helpers ----------

    private static JSONArray loadReplies() throws IOException {
        InputStream _in = BackendStandIn.class.getClassLoader().getResourceAsStream("backend_replies.json");
        if (_in == null) {
            throw new IOException("backend_replies.json is not on the class path");
        }
        try {
            return new JSONArray(new String(readAll(_in), UTF8));
        } catch (JSONException e) {
            throw new IOException("backend_replies.json: " + e);
        } finally {
            _in.close();
        }
    }

    private static JSONObject parseObject(byte[] body) {
        try {
            return new JSONObject(new String(body, UTF8));
        } catch (JSONException e) {
            return null;
        }
    }

    /** Creates and returns parent/<n> for the first n = 1, 2, ... not taken yet. */
    private synchronized File nextDir(File parent) throws IOException {
        parent.mkdirs();
        int _n = 1;
        while (new File(parent, String.valueOf(_n)).exists()) {
            _n++;
        }
        File _dir = new File(parent, String.valueOf(_n));
        if (!_dir.mkdirs()) {
            throw new IOException("cannot create " + _dir);
        }
        return _dir;
    }

    private static String safeName(String name) {
        String _safe = name.replaceAll("[^A-Za-z0-9_-]", "");
        return _safe.isEmpty() ? "file" : _safe;
    }

    /** ".png" for "a.b.png"; "" when the name has no usable extension. */
    private static String extension(String filename) {
        int _dot = filename.lastIndexOf('.');
        if (_dot < 0) {
            return "";
        }
        String _ext = filename.substring(_dot + 1);
        return _ext.matches("[A-Za-z0-9]{1,10}") ? "." + _ext : "";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream _out = new ByteArrayOutputStream();
        byte[] _buffer = new byte[8192];
        int _n;
        while ((_n = in.read(_buffer)) > 0) {
            _out.write(_buffer, 0, _n);
        }
        return _out.toByteArray();
    }

    private static void writeFile(File file, byte[] data) throws IOException {
        file.getParentFile().mkdirs();
        OutputStream _out = new FileOutputStream(file);
        try {
            _out.write(data);
        } finally {
            _out.close();
        }
    }

    private synchronized void appendLine(File file, String line) throws IOException {
        OutputStream _out = new FileOutputStream(file, true);
        try {
            _out.write((line + "\n").getBytes(UTF8));
        } finally {
            _out.close();
        }
    }

    private static void respond(HttpExchange exchange, int status, String json) throws IOException {
        byte[] _bytes = json.getBytes(UTF8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, _bytes.length);
        OutputStream _out = exchange.getResponseBody();
        _out.write(_bytes);
        _out.close();
    }
}
