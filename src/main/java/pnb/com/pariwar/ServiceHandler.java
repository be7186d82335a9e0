/*
 * Sends one HTTP request synchronously and returns its body as UTF-8 text. makeServiceCall picks
 * the method and form body from its arguments, opens the connection and installs the socket
 * factory from pinnedSocketFactory on HTTPS connections. It then writes any body and reads the
 * success or error stream. The Context kept by the constructor is used only to read the raw
 * certificate resource.
 */
package pnb.com.pariwar;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import DataObjects.AppConstants;

/**
 * Synchronous calls to the HR services, made from background tasks. HTTPS connections trust
 * only the certificate in R.raw.hrms_new_uat.
 */
public class ServiceHandler {

    private final Context context;

    public ServiceHandler(Context context) {
        this.context = context;
    }

    /**
     * Calls url with method "GET" or "POST" and returns the response body, or null when there is
     * none. A POST sends the query of url as its form body, to the url without the query. Any
     * other second argument is an encoded query, posted as the form body to url.
     */
    public String makeServiceCall(String url, String method) throws CertificateException,
            NoSuchAlgorithmException, KeyStoreException, IOException, KeyManagementException {
        // body stays null for a plain GET, and for a POST whose url has no query, so such a POST
        // sends no body at all.
        String body = null;
        if (!"GET".equals(method) && !"POST".equals(method)) {
            body = method;
            method = "POST";
        } else if ("POST".equals(method) && url.contains("?")) {
            body = url.substring(url.indexOf('?') + 1);
            url = url.substring(0, url.indexOf('?'));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Only HTTPS connections get the factory, and it is built anew from the resource on every
        // call; a plain http url keeps the default behaviour.
        if (connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(pinnedSocketFactory(context));
        }
        connection.setConnectTimeout(AppConstants.CONNECTION_TIMEOUT);
        connection.setReadTimeout(AppConstants.CONNECTION_TIMEOUT);
        connection.setRequestMethod(method);
        try {
            if (body != null) {
                // setDoOutput has to be set before getOutputStream, and the stream is closed
                // before the response code is asked for, which completes the upload.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Status 400 and above is read from the error stream, so an error page comes back as
            // text instead of an IOException from getInputStream. getErrorStream gives null when
            // there is no body, and that becomes a null result.
            InputStream in = connection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                return null;
            }
            try (InputStream stream = in) {
                ByteArrayOutputStream response = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int read; (read = stream.read(buffer)) != -1; ) {
                    response.write(buffer, 0, read);
                }
                return response.toString("UTF-8");
            }
        } finally {
            // Runs on every exit, a thrown IOException included.
            connection.disconnect();
        }
    }

    /**
     * A socket factory whose TLS trusts only the certificate in R.raw.hrms_new_uat.
     */
    public static SSLSocketFactory pinnedSocketFactory(Context context) throws CertificateException,
            NoSuchAlgorithmException, KeyStoreException, IOException, KeyManagementException {
        Certificate certificate;
        try (InputStream cert = context.getResources().openRawResource(R.raw.hrms_new_uat)) {
            certificate = CertificateFactory.getInstance("X.509").generateCertificate(cert);
        }
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null, null) initialises an empty store, which must happen before
        // setCertificateEntry; the store then holds this single entry.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", certificate);
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered; the null SecureRandom takes the
        // default source.
        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
        return sslContext.getSocketFactory();
    }
}
