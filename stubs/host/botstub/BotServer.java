/*
 * Stand-in for the chat-bot server of the chat-bot SDK (oracle.cloud.bots.mobile), which can't be
 * had. On bots.example (stubs/hosts) at a port of its own, over TLS with the certificate of
 * stubs/bot-server.p12 (trusted through stubs/truststore.p12), it serves:
 * - the chat socket /chat/v1/chats/sockets/androidsdk?channelId=…&userId=…: each user message is
 *   answered by a bot message that Bot computes from it;
 * - uploads, POST /chat/v1/attachments (multipart part "attachment"): kept in memory and answered
 *   with {type, url, fileName}; GET on that url gives the file back;
 * - speech, the socket /voice/stream/recognize/<locale>/generic: 16-bit little-endian PCM frames in,
 *   partial results while they come (none while all is silence) and, after {"event":"audioDone"},
 *   a result that Hearing computes from the audio.
 * Tests and the README example start it in-process with BotServer.start().
 */
package botstub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import hrstub.HrServer;

import okhttp3.HttpUrl;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.ByteString;

public final class BotServer {

    public static final String HOST = "bots.example";
    /** The largest upload the server takes (25 MB). */
    public static final int MAX_UPLOAD = 25 * 1024 * 1024;

    private static MockWebServer server;
    /** The server's request log, kept quiet (a logger only holds its level while referenced). */
    private static final Logger LOG = Logger.getLogger(MockWebServer.class.getName());
    /** Uploaded (and bot-made) files by id: content type, name and bytes. */
    static final Map<String, Object[]> files = new ConcurrentHashMap<>();
    private static final AtomicInteger ids = new AtomicInteger();

    private BotServer() {
    }

    /**
     * Starts the server once, on a free port; returns what the SDK takes as its chat server URL:
     * "bots.example:port".
     */
    public static synchronized String start() throws IOException {
        if (server == null) {
            LOG.setLevel(Level.WARNING);
            MockWebServer web = new MockWebServer();
            web.useHttps(HrServer.sslContext(System.getProperty("botstub.dir", "stubs") + "/bot-server.p12").getSocketFactory(), false);
            web.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return answer(request);
                }
            });
            web.start(InetAddress.getLoopbackAddress(), 0);
            server = web;
        }
        return HOST + ":" + server.getPort();
    }

    private static MockResponse answer(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        String userId = url.queryParameter("userId");
        String refused = refusal(request, userId);
        if (refused != null) {
            return new MockResponse().setResponseCode(401).setBody(refused);
        }
        if (path.equals("/chat/v1/chats/sockets/androidsdk") && userId != null) {
            return new MockResponse().withWebSocketUpgrade(new Chat(userId, url.queryParameter("channelId")));
        }
        if (path.startsWith("/voice/stream/recognize/") && path.endsWith("/generic")) {
            return new MockResponse().withWebSocketUpgrade(new Speech(path.split("/")[4]));
        }
        if (path.equals("/chat/v1/attachments") && "POST".equals(request.getMethod())) {
            return upload(request);
        }
        if (path.startsWith("/chat/v1/attachments/")) {
            Object[] file = files.get(url.pathSegments().get(3));
            if (file != null) {
                return new MockResponse().setHeader("Content-Type", file[0]).setBody(new Buffer().write((byte[]) file[2]));
            }
        }
        return new MockResponse().setResponseCode(404).setBody("No such resource: " + path);
    }

    /**
     * Why a request's bearer token is refused (its claims name another user or it has expired),
     * or null when it has none or it holds.
     */
    private static String refusal(RecordedRequest request, String userId) {
        String authorization = request.getHeader("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        try {
            String[] parts = authorization.substring(7).split("\\.");
            JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]
                    .replace('+', '-').replace('/', '_').replace("=", "")), StandardCharsets.UTF_8)).getAsJsonObject();
            if (userId != null && !userId.equals(claims.get("userId").getAsString())) {
                return "The token is for another user";
            }
            return claims.get("exp").getAsLong() * 1000 < System.currentTimeMillis() ? "The token has expired" : null;
        } catch (RuntimeException e) {
            return "The token can't be read";
        }
    }

    /** Keeps the multipart part "attachment" and answers with its type, URL and name. */
    private static MockResponse upload(RecordedRequest request) {
        if (request.getBodySize() > MAX_UPLOAD) {
            return new MockResponse().setResponseCode(413).setBody("The file is larger than 25 MB");
        }
        String contentType = request.getHeader("Content-Type");
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return new MockResponse().setResponseCode(400).setBody("Not a multipart form");
        }
        byte[] body = request.getBody().readByteArray();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + contentType.substring(at + 9).replace("\"", "");
        for (int start = text.indexOf(boundary); start >= 0; ) {
            int next = text.indexOf(boundary, start + boundary.length());
            if (next < 0) {
                break;
            }
            String part = text.substring(start + boundary.length(), next);
            int headersEnd = part.indexOf("\r\n\r\n");
            String headers = part.substring(0, headersEnd);
            if (headers.contains("name=\"attachment\"")) {
                String fileName = value(headers, "filename=\"", "\"");
                String type = value(headers, "Content-Type: ", "\r\n");
                if (type == null || type.isEmpty() || type.trim().equals("application/octet-stream")) {
                    return new MockResponse().setResponseCode(415).setBody("Unsupported file type");
                }
                int from = start + boundary.length() + headersEnd + 4;
                byte[] data = Arrays.copyOfRange(body, from, next - 2);
                JsonObject answer = new JsonObject();
                answer.addProperty("type", type.trim());
                answer.addProperty("url", store(type.trim(), fileName, data, HttpUrl.parse(base())));
                answer.addProperty("fileName", fileName);
                return new MockResponse().setHeader("Content-Type", "application/json").setBody(answer.toString());
            }
            start = next;
        }
        return new MockResponse().setResponseCode(400).setBody("No attachment part");
    }

    private static String value(String headers, String from, String to) {
        int at = headers.indexOf(from);
        if (at < 0) {
            return null;
        }
        int end = headers.indexOf(to, at + from.length());
        return headers.substring(at + from.length(), end < 0 ? headers.length() : end);
    }

    /** The server's own address (a request's URL names the machine as the loopback's first name). */
    static String base() {
        return "https://" + HOST + ":" + server.getPort();
    }

    /** Keeps a file and gives the URL it is served at. */
    static String store(String type, String fileName, byte[] data, HttpUrl base) {
        String id = String.valueOf(ids.incrementAndGet());
        files.put(id, new Object[] {type, fileName, data});
        return base.newBuilder().encodedPath("/chat/v1/attachments/" + id + "/").addPathSegment(fileName)
                .query(null).build().toString();
    }

    /** Bytes of a file served at url, or null. */
    static byte[] file(String url) {
        HttpUrl parsed = HttpUrl.parse(url);
        Object[] file = parsed == null || parsed.pathSize() < 4 ? null : files.get(parsed.pathSegments().get(3));
        return file == null ? null : (byte[]) file[2];
    }

    /** One chat socket: each text frame from the user is answered by the bot. */
    private static final class Chat extends WebSocketListener {
        final Bot bot;

        Chat(String userId, String channelId) {
            bot = new Bot(userId, channelId, base());
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            String answer = bot.answer(text);
            if (answer != null) {
                socket.send(answer);
            }
        }
    }

    /** One speech socket: audio frames in, partial results, then the result on "audioDone". */
    private static final class Speech extends WebSocketListener {
        final Hearing hearing;
        int sent;

        Speech(String locale) {
            hearing = new Hearing(locale);
        }

        @Override
        public void onMessage(WebSocket socket, ByteString bytes) {
            hearing.add(bytes.toByteArray());
            // A partial result after each half second of audio, but none of silence.
            if (hearing.seconds() >= (sent + 1) * 0.5) {
                sent++;
                if (!hearing.silent()) {
                    socket.send(hearing.partial());
                }
            }
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            if (text.contains("audioDone")) {
                socket.send(hearing.result());
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(1000, null);
        }
    }
}
