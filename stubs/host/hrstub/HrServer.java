/*
 * Stand-in for the bank's HR services and portal hosts, which can't be had: the HR services at
 * R.string.base_url_uat (/HRServices, /HRServices1, /OTPService) and the portal handlers (.ashx)
 * on hrportal.example, portal.example, intranet.example, circulars.example and bank-portal.example.
 * It serves HTTPS on port 443 with the one certificate of stubs/hr-server.p12 (the one in
 * res/raw/hrms_new_uat.pem) and answers from its people in stubs/hr-people.json and what they submit.
 * Tests and the start command start it in-process; stubs/hosts points those names at this machine.
 */
package hrstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class HrServer {

    public static final int PORT = 443;
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static HttpsServer server;
    private static JsonObject data;
    /** The OTP last issued to each PF (what the SMS would carry), with its issue time. */
    private static final Map<String, long[]> otps = new ConcurrentHashMap<>();

    private HrServer() {
    }

    /** Starts the server once; later calls return at once. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        String dir = System.getProperty("hrstub.dir", "stubs");
        try (Reader reader = Files.newBufferedReader(Paths.get(dir, "hr-people.json"))) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        // A test of another Robolectric set-up (another graphics mode) runs in a sandbox of its own,
        // with its own copy of this class: the copy that serves the port stops first.
        Object serving = System.getProperties().get(HrServer.class.getName());
        if (serving instanceof Runnable) {
            ((Runnable) serving).run();
        }
        HttpsServer https = bind();
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(dir + "/hr-server.p12")));
        https.createContext("/", HrServer::handle);
        https.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "hr-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        https.start();
        server = https;
        System.getProperties().put(HrServer.class.getName(), (Runnable) HrServer::stop);
    }

    /** Binds port 443 at the address the hosts file gives hrms.example, waiting up to two minutes while another run holds it. */
    private static HttpsServer bind() throws IOException {
        for (long end = System.currentTimeMillis() + 120_000; ; ) {
            try {
                return HttpsServer.create(new InetSocketAddress(InetAddress.getByName("hrms.example"), PORT), 0);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException interrupted) {
                    throw new IOException(interrupted);
                }
            }
        }
    }

    /** Stops the server, so that calls to it fail to connect until the next start(). */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The OTP last issued to a PF, as the SMS to the employee's mobile would carry it. */
    public static String issuedOtp(String pf) {
        long[] otp = otps.get(pf);
        return otp == null ? null : String.format("%06d", otp[0]);
    }

    /** Sets a field of a PF's data (a test's scenario), and returns the value it replaced. */
    public static synchronized String keep(String pf, String name, String value) {
        JsonObject person = Services.person(pf);
        String old = Services.text(person, name);
        person.addProperty(name, value);
        return old;
    }

    /** Sets the rooms booked by day (yyyy-MM-dd) at a holiday home (a test's scenario), and returns the bookings it replaced. */
    public static synchronized JsonElement book(String home, JsonElement booked) {
        JsonObject holidayHome = data.getAsJsonObject("holidayHomes").getAsJsonObject(home);
        JsonElement old = holidayHome.get("Booked");
        holidayHome.add("Booked", booked);
        return old;
    }

    /** What the stand-in keeps for a PF under name (DeviceKey, LastMobileAccess...), or null. */
    public static synchronized String kept(String pf, String name) {
        JsonObject person = Services.person(pf);
        return person == null ? null : Services.text(person, name);
    }

    /** A TLS context serving the key pair of a PKCS12 key store (password changeit); the bot stand-in uses it too. */
    public static SSLContext sslContext(String keyStoreFile) throws IOException {
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, PASSWORD);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("key store " + keyStoreFile, e);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try (HttpExchange ex = exchange) {
            Map<String, String> params = new LinkedHashMap<>();
            parse(ex.getRequestURI().getRawQuery(), params);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            String path = ex.getRequestURI().getPath();
            Object answer;
            synchronized (HrServer.class) {
                try {
                    answer = Services.answer(path, params);
                } catch (RuntimeException e) {
                    answer = Services.fault("The request could not be read: " + e.getMessage()).toString();
                }
            }
            byte[] body = answer instanceof byte[] ? (byte[]) answer
                    : (answer == null ? "{\"status\":\"F\",\"response\":{\"FaultMessage\":\"No such service\"}}" : (String) answer)
                            .getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "application/pdf"
                    : answer instanceof String && ((String) answer).startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
            ex.sendResponseHeaders(answer == null ? 404 : 200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** Adds the name=value pairs of a query or form body; a pair without "=" is kept under "". */
    static void parse(String query, Map<String, String> params) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? "" : decode(pair.substring(0, eq));
            params.put(name, decode(eq < 0 ? pair : pair.substring(eq + 1)));
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    /** The people and holiday homes read from the data file; submissions are added to it. */
    static JsonObject data() {
        return data;
    }

    /** Makes and keeps a new six-digit OTP for a PF and prints it where the SMS would go. */
    static String issueOtp(String pf) {
        long otp = RANDOM.nextInt(1_000_000);
        otps.put(pf, new long[] {otp, System.currentTimeMillis()});
        System.out.println("HR stand-in: OTP for PF " + pf + " is " + issuedOtp(pf));
        return issuedOtp(pf);
    }

    /** "200" for the OTP issued to pf within its validity (used up then), "103" expired, "131" invalid. */
    static String checkOtp(String pf, String otp) {
        long[] issued = pf == null ? null : otps.get(pf);
        if (issued == null || otp == null || !otp.equals(String.format("%06d", issued[0]))) {
            return "131";
        }
        otps.remove(pf);
        long validMillis = data.get("otpValidityMinutes").getAsLong() * 60_000;
        return System.currentTimeMillis() - issued[1] > validMillis ? "103" : "200";
    }

    static final Gson GSON = new Gson();

    static JsonObject object(Object... namesAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            Object value = namesAndValues[i + 1];
            object.add((String) namesAndValues[i], value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        }
        return object;
    }

    static JsonArray array(JsonElement... elements) {
        JsonArray array = new JsonArray();
        for (JsonElement element : elements) {
            array.add(element);
        }
        return array;
    }
}
