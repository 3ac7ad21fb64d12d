// Stand-in for the app's cloud API. The real API is a server that commands the devices; it is not
// rebuilt here. This plain in-process HTTP server speaks the presenters' request format (a POST to /api
// or /api_old, form-urlencoded UTF-8 with method=<name> and the named arguments, or multipart/form-data
// for method=uploadImage; answered {"code":0,"msg":…,"data":…}, code != 0 on a refusal). It keeps its
// state in memory, loaded from data.json beside this class, and computes each answer from that state
// and the request (see ApiCalls). It also serves the pictures (/picture/<id>), the avatars
// (/avatar/<uid>), the certificate query page (/cert?code=X) and a post's share page (/bbs/post?id=N).
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ApiServer {

    private static ApiServer running;

    private ApiCalls calls = new ApiCalls(load());

    /** Starts the server on 127.0.0.1:port, or returns the one already running. */
    public static synchronized ApiServer start(int port) {
        if (running != null) {
            return running;
        }
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ApiServer server = new ApiServer();
            http.createContext("/", server::handle);
            http.start();
            running = server;
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Drops every change: the state is data.json again and the uploads are gone. */
    public synchronized void reset() {
        calls = new ApiCalls(load());
    }

    /** The current fields of a device (a copy), or null when there is no such did. */
    public synchronized JsonObject device(String did) {
        JsonObject d = calls.findOrNull("devices", "did", did);
        return d == null ? null : d.deepCopy();
    }

    /**
     * A copy of one list of the state: the lists of data.json (devices, cameras, clean_records, posts,
     * replies, goods, goods_comments, orders, stores, messages, playbacks, certificates, pictures, users)
     * and "uploads" (the uploaded pictures' records) and "requests" (each request's path and method).
     */
    public synchronized JsonArray list(String name) {
        JsonElement list = calls.state.get(name);
        return list != null && list.isJsonArray() ? list.getAsJsonArray().deepCopy() : new JsonArray();
    }

    /** Starts the server on port 8099 or args[0] and leaves it running. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        start(port);
        System.out.println("API stand-in at http://127.0.0.1:" + port + "/api");
    }

    private static JsonObject load() {
        InputStream in = ApiServer.class.getResourceAsStream("data.json");
        if (in == null) {
            throw new IllegalStateException("apistub/data.json not found");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            if (path.equals("/api") || path.equals("/api_old")) {
                api(ex, path);
            } else if (path.startsWith("/picture/")) {
                picture(ex, path.substring("/picture/".length()));
            } else if (path.startsWith("/avatar/")) {
                send(ex, 200, "image/png", png(48, 48, 0x4a90d9));
            } else if (path.equals("/cert")) {
                certPage(ex, query.get("code"));
            } else if (path.equals("/bbs/post")) {
                postPage(ex, query.get("id"));
            } else {
                sendHtml(ex, 404, "未找到", "<p>没有这个页面</p>");
            }
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, "text/plain; charset=utf-8", "只接受 POST".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> form;
        List<ApiCalls.Upload> files = new ArrayList<>();
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            form = parseMultipart(body, type, files);
        } else {
            form = parseForm(new String(body, StandardCharsets.UTF_8));
        }
        JsonObject answer;
        synchronized (this) {
            answer = calls.answer(path, form, files);
        }
        send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void picture(HttpExchange ex, String id) throws IOException {
        ApiCalls.Upload upload;
        JsonObject stored;
        synchronized (this) {
            upload = calls.uploaded.get(id);
            stored = calls.findOrNull("pictures", "id", id);
        }
        if (upload != null) {
            send(ex, 200, upload.contentType, upload.bytes);
        } else if (stored != null) {
            send(ex, 200, "image/png", png(64, 64, Integer.parseInt(ApiCalls.str(stored, "color").substring(1), 16)));
        } else {
            send(ex, 404, "text/plain; charset=utf-8", ("图片不存在：" + id).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void certPage(HttpExchange ex, String code) throws IOException {
        if (ApiCalls.blank(code)) {
            sendHtml(ex, 400, "证书查询", "<p>请输入证书编号</p>");
            return;
        }
        JsonObject cert;
        synchronized (this) {
            cert = calls.findOrNull("certificates", "code", code);
        }
        if (cert == null) {
            sendHtml(ex, 200, "证书查询", "<p>证书编号：" + esc(code.trim()) + "</p><p>未查询到该证书</p>");
        } else {
            sendHtml(ex, 200, "证书查询", "<p>证书编号：" + esc(ApiCalls.str(cert, "code")) + "</p><p>证书有效</p>"
                    + "<p>品种：" + esc(ApiCalls.str(cert, "name")) + "</p><p>持有人：" + esc(ApiCalls.str(cert, "owner"))
                    + "</p><p>颁发机构：" + esc(ApiCalls.str(cert, "issuer")) + "</p><p>颁发日期："
                    + esc(ApiCalls.str(cert, "date")) + "</p>");
        }
    }

    private void postPage(HttpExchange ex, String id) throws IOException {
        JsonObject post;
        synchronized (this) {
            JsonObject p = calls.findOrNull("posts", "id", id);
            post = p == null ? null : calls.postOut(p);
        }
        if (post == null) {
            sendHtml(ex, 404, "帖子不存在", "<p>帖子不存在或已删除</p>");
            return;
        }
        StringBuilder body = new StringBuilder();
        body.append("<h1>").append(esc(ApiCalls.str(post, "title"))).append("</h1><p>")
                .append(esc(ApiCalls.str(post, "uname"))).append(" · ")
                .append(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
                        .format(new Date(post.get("create_time").getAsLong() * 1000L)))
                .append("</p><p>").append(esc(ApiCalls.str(post, "content"))).append("</p>");
        for (JsonElement img : post.getAsJsonArray("img")) {
            body.append("<img src=\"/picture/").append(esc(img.getAsString())).append("\"/>");
        }
        sendHtml(ex, 200, ApiCalls.str(post, "title"), body.toString());
    }

    private static void sendHtml(HttpExchange ex, int status, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>"
                + body + "</body></html>";
        send(ex, status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Fields of a form-urlencoded text (UTF-8); a field given twice keeps its last value. */
    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return form;
        }
        try {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                form.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return form;
    }

    private static final Pattern PART_NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
    private static final Pattern PART_FILE = Pattern.compile(";\\s*filename=\"([^\"]*)\"");
    private static final Pattern PART_TYPE = Pattern.compile("(?im)^content-type:\\s*(\\S+)");

    /** Text fields of a multipart body; its file parts go to files. */
    private static Map<String, String> parseMultipart(byte[] body, String contentType, List<ApiCalls.Upload> files) {
        Map<String, String> form = new HashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!b.find()) {
            return form;
        }
        // ISO-8859-1 maps each byte to one char, so positions in the text are positions in the bytes.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + b.group(1);
        int pos = text.indexOf(delimiter);
        while (pos >= 0 && !text.startsWith("--", pos + delimiter.length())) {
            int start = text.indexOf("\r\n", pos) + 2;
            int end = text.indexOf("\r\n" + delimiter, start);
            if (start < 2 || end < 0) {
                break;
            }
            String part = text.substring(start, end);
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd >= 0) {
                String head = new String(part.substring(0, headEnd).getBytes(StandardCharsets.ISO_8859_1),
                        StandardCharsets.UTF_8);
                byte[] content = part.substring(headEnd + 4).getBytes(StandardCharsets.ISO_8859_1);
                Matcher name = PART_NAME.matcher(head);
                Matcher file = PART_FILE.matcher(head);
                if (file.find()) {
                    Matcher type = PART_TYPE.matcher(head);
                    files.add(new ApiCalls.Upload(file.group(1),
                            type.find() ? type.group(1) : "application/octet-stream", content));
                } else if (name.find()) {
                    form.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = end + 2;
        }
        return form;
    }

    /** A w x h PNG of one colour (0xRRGGBB). */
    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        z.write(rgb >> 16);
                        z.write(rgb >> 8);
                        z.write(rgb);
                    }
                }
            }
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            writeInt(header, w);
            writeInt(header, h);
            header.write(new byte[]{8, 2, 0, 0, 0});
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        writeInt(out, data.length);
        out.write(name);
        out.write(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
