/*
 * Sends the app's server requests through Volley and handles the shared dialogs, rooted-device
 * check and runtime permissions for activities that extend it. callHttp checks connectivity and
 * builds a request whose getParams wraps the caller's values in a DataRequest JSON body,
 * optionally AES-encrypted with an RSA-wrapped key and salt. The request goes on a per-activity
 * RequestQueue. The response is decrypted with that request's key and parsed as an AppResponse;
 * only codes in dontProcessCodes reach the caller's listener, and the rest become error dialogs.
 * The session cookie is saved from response headers and sent back on each request.
 */
package pnb.com.pariwar;

import DataObjects.AES_Encryption;
import DataObjects.AppConstants;
import DataObjects.AppResponse;
import DataObjects.AppResponseCode;
import DataObjects.AppUtility;
import DataObjects.DataRequest;
import DataObjects.RSAEncryptorDecryptor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class BaseActivity extends Activity {
    /**
     * Holds the encrypter of the latest getParams call made with encryption on; onResponse falls
     * back to it when a request created no key of its own.
     */
    private AES_Encryption encrypter;
    /**
     * Both checkAndRequestPermissions and onRequestPermissionsResult loop over this list with no
     * null check, so a subclass must fill it before either runs.
     */
    protected ArrayList<String> permissionList;

    /**
     * onResponse reads this getter to decide whether to decrypt, while getParams reads the field
     * directly when it builds the body.
     */
    public boolean isEncryptionRequired() {
        return encryptionRequired;
    }

    public void setEncryptionRequired(boolean encryptionRequired) {
        this.encryptionRequired = encryptionRequired;
    }

    /**
     * Defaults to true. When true, every response body is decrypted with the key created by that
     * request's getParams call, before it is parsed.
     */
    private boolean encryptionRequired = true;

    public AES_Encryption getEncrypter() {
        return encrypter;
    }

    /**
     * getParams replaces this value on each encrypted request, so an encrypter set here serves
     * only until the next such request.
     */
    public void setEncrypter(AES_Encryption encrypter) {
        this.encrypter = encrypter;
    }

    /* Process only success code, all remaining through dialog.
     * If any activity wants to process other code than success then
     * add here that code to prevent by showing dialog and perform differently.
     */
    protected List<String> dontProcessCodes = new ArrayList<String>() {{
        // Codes listed here pass the decrypted response string to the caller's listener; any other
        // code shows an error dialog and the listener is not called. A subclass that handles
        // another code itself adds that code to this list.
        add(AppResponseCode.SUCCESS.getCode());
    }};

    /**
     * Builds a TLS context with null key and trust managers, which selects the platform defaults,
     * and installs its socket factory as the default for HttpsURLConnection. Any exception is
     * ignored, which leaves the previous default factory in place. It is called from onCreate only
     * when trustAllCertificates is set.
     */
    @SuppressLint("TrulyRandom")
    public static void handleSSLHandshake() {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new java.security.SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

        } catch (Exception ignored) {
        }
    }

    /**
     * Builds and shows the dialog at once; each listener receives the button id, which callers
     * compare with BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    public static void showDialog(Context ctx, String title, String message, String btnPositive,
                                  String btnNegative, DialogInterface.OnClickListener onYes,
                                  DialogInterface.OnClickListener onNo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(btnPositive, onYes)
                .setNegativeButton(btnNegative, onNo)
                .create().show();
    }

    /**
     * Single-button form with no negative button, so onYes is the only listener a caller can act
     * on.
     */
    public static void showDialog(Context ctx, String title, String message, String btnPositive,
                                  DialogInterface.OnClickListener onYes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(btnPositive, onYes)
                .create().show();
    }

    private boolean trustAllCertificates = false; // when true, the platform's default certificate checks are used

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs at creation, so the default socket factory is replaced before callHttp can build
        // its queue.
        if (trustAllCertificates)
            handleSSLHandshake();
    }

    /**
     * Set when the user is sent to the app settings screen after a permanent denial, so that
     * onResume re-checks permissions once on return.
     */
    private boolean awaitingPermissionSettings = false;

    @Override
    protected void onResume() {
        super.onResume();

        // With trustAllCertificates true, the short-circuit skips the rooted-device check
        // entirely. Otherwise the check runs on every resume, and a rooted device gets the exit
        // dialog and no permission re-check.
        if (trustAllCertificates || !handleRootedDevice()) {
            if (awaitingPermissionSettings) {// return only after setting the permissions
                // Cleared before the re-check so later resumes do not request again.
                awaitingPermissionSettings = false;
                checkAndRequestPermissions();
            }
        }

    }

    /**
     * Created by the first callHttp and reused for every later request of this activity.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatcher threads; the queue exists only if callHttp has run.
        if (requestQueue != null)
            requestQueue.stop();
        super.onDestroy();
    }

    protected void callHttp(final int requestType, final String url, final Map<String, Object> volleyParams,
                            final Response.Listener<String> responseListener,
                            final Response.ErrorListener errorListener) {
        // A null offlineListener makes the offline dialog's cancel button finish the activity.
        callHttp(requestType, url, volleyParams, responseListener, errorListener, null);
    }

    protected void callHttp(final int requestType, final String url, final Map<String, Object> volleyParams,
                            final Response.Listener<String> responseListener,
                            final Response.ErrorListener errorListener,
                            final DialogInterface.OnClickListener offlineListener) {
        // With no connection, nothing is queued and no progress dialog is shown. Try again calls
        // callHttp with the same arguments, which checks connectivity again and may show this
        // dialog again.
        if (!AppUtility.isOnline(this)) {
            DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        callHttp(requestType, url, volleyParams, responseListener, errorListener, offlineListener);
                    }
                }
            };
            // A caller-supplied offlineListener replaces the default cancel action, which finishes
            // the activity on the negative button.
            DialogInterface.OnClickListener cancelListener = offlineListener != null ? offlineListener
                    : new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_NEGATIVE) {
                                BaseActivity.this.finish();
                            }
                        }
                    };
            showDialog(this, getResources().getString(R.string.error), getResources().getString(R.string.error_no_internet),
                    getResources().getString(R.string.try_again), getResources().getString(R.string.cancel), click, cancelListener);
            return;
        }

        // A one-element array lets getParams and onResponse, both anonymous classes, share the
        // encrypter created for this request, because a captured local variable could not be
        // reassigned.
        final AES_Encryption[] requestEncrypter = new AES_Encryption[1];
        StringRequest request = new StringRequest(requestType,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // requestEncrypter[0] is still null when getParams has not run for this
                        // request, and the activity-wide encrypter is used in that case.
                        if (isEncryptionRequired())
                            response = (requestEncrypter[0] != null ? requestEncrypter[0] : getEncrypter()).decrypt(response);
                        Log.d("response", "response received");
                        Gson gson = new GsonBuilder().create();

                        final Type type = new TypeToken<AppResponse<Object>>() {
                        }.getType();

                        AppResponse item;
                        try {
                            // Gson returns null for an empty body, so that case is raised as the
                            // same syntax error. It shows the generic error dialog and calls
                            // neither caller listener.
                            item = gson.fromJson(response, type);
                            if (item == null)
                                throw new JsonSyntaxException("Empty response");
                        } catch (JsonSyntaxException e) {
                            Log.e("Error: ", e.getLocalizedMessage());
                            stopProgressDialog();
                            BaseActivity.showDialog(BaseActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.error_generic),
                                    getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                            return;
                        }
                        // The code string picks the path: listed codes go to the listener, the
                        // session-expired code gets its own message, and any other code shows the
                        // server's message.
                        final String code = ((AppResponse) item).getCode();
                        boolean dontProcess = dontProcessCodes.contains(code);
                        if (dontProcess) {
                            // The listener gets the decrypted JSON string rather than the parsed
                            // item, so it parses the body again for its own type; the progress
                            // dialog is cancelled only after it returns.
                            responseListener.onResponse(response);
                        } else {
                            // Compared ignoring case; OK on this dialog only closes it.
                            if (AppResponseCode.USER_NOT_LOGGED_IN.getCode().equalsIgnoreCase(((AppResponse<?>) item).getCode())) {
                                BaseActivity.showDialog(BaseActivity.this, getResources().getString(R.string.error),
                                        getResources().getString(R.string.error_session_expired),
                                        getResources().getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                            }
                                        });
                            } else {
                                BaseActivity.showDialog(BaseActivity.this, getResources().getString(R.string.error),
                                        ((AppResponse<?>) item).getMessage(), getResources().getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // Only code 210004 acts on OK: the stored mpin is
                                                // removed and LoginActivity starts in a fresh task
                                                // that clears the existing one.
                                                if (i == DialogInterface.BUTTON_POSITIVE && code.equalsIgnoreCase("210004")) {
                                                    Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                                    if (sharedPreferences.contains("mpin")) {
                                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                                        editor.remove("mpin");
                                                        // commit writes synchronously, so the mpin is gone
                                                        // before the login screen starts.
                                                        editor.commit();
                                                    }
                                                    BaseActivity.this.startActivity(intent);
                                                }
                                            }
                                        });
                            }
                        }
                        stopProgressDialog();
                    }


                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The progress dialog is closed first on every error path. errorListener
                        // is also called on every path, so it must not be null.
                        stopProgressDialog();
                        // An SSL handshake failure, recognised from the error message, gets its
                        // own dialog whose OK finishes the activity; the early return skips the
                        // handling below.
                        if (error instanceof NoConnectionError && error.getMessage().contains("SSLHandshakeException")) {
                            BaseActivity.showDialog(BaseActivity.this, getResources().getString(R.string.error),
                                    getResources().getString(R.string.error_ssl),
                                    getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            if (i == DialogInterface.BUTTON_POSITIVE) {
                                                BaseActivity.this.finish();
                                            }
                                        }
                                    });
                            errorListener.onErrorResponse(error);
                            return;
                        }
                        // With no HTTP response, only a timeout gets a dialog, so other connection
                        // errors reach errorListener with nothing shown. With a response, such as
                        // an error status, the generic dialog is shown.
                        if (error.networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {                                // Show timeout error message
                                BaseActivity.showDialog(BaseActivity.this, getResources().getString(R.string.error),
                                        getResources().getString(R.string.error_timeout),
                                        getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {

                                            }
                                        });
                            }
                        } else {
                            BaseActivity.showDialog(BaseActivity.this, getResources().getString(R.string.error),
                                    getResources().getString(R.string.error_generic),
                                    getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                        }
                                    });
                        }
                        errorListener.onErrorResponse(error);
                    }
                }) {
            @Override
            public Map<String, String> getParams() {

                // Each call creates a new encrypter and replaces the one in requestEncrypter, so
                // the response is decrypted with the key from the latest call.
                Map<String, String> paramsSend = new HashMap<String, String>();

                DataRequest requestData = new DataRequest();

                // requestFor and reqTimestamp are cast to String, so those map values must be
                // strings; the authentication and request parameters may be any object Gson can
                // serialize.
                requestData.setRequestFor((String) volleyParams.get("requestFor"));
                requestData.setAuthentication(volleyParams.get("authenticationRequestParams"));
                requestData.setRequestParams(volleyParams.get("requestParams"));
                requestData.setReqTimestamp((String) volleyParams.get("reqTimestamp"));
                // Device details are packed into one semicolon-separated KEY=value string built
                // from Build fields.
                requestData.setDeviceDetails("MODEL=" + Build.MODEL + ";Manufacture=" + Build.MANUFACTURER + ";SDK=" + Build.VERSION.SDK + ";Version Code=" + Build.VERSION.RELEASE + ";brand=" + Build.BRAND +
                        ";SERIAL=" + Build.SERIAL + ";ID=" + Build.ID);

                // With HTML escaping off, characters such as <, > and = stay literal in the JSON
                // instead of turning into unicode escapes before encryption.
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                Type type = new TypeToken<DataRequest>() {
                }.getType();
                String requestJson = gson.toJson(requestData, type);
                // With encryption on, the JSON is AES-encrypted and the AES key and salt are sent
                // RSA-encrypted in fieldX and fieldY, so the server can recover the key. With it
                // off, data carries the plain JSON and no key fields are sent.
                if (encryptionRequired) {
                    requestEncrypter[0] = new AES_Encryption();
                    // The activity field also gets this encrypter, which keeps the latest
                    // request's key for the fallback in onResponse.
                    encrypter = requestEncrypter[0];
                    RSAEncryptorDecryptor encDec = new RSAEncryptorDecryptor(BaseActivity.this);
                    String enKey = PNBUtils.rsaEncrypt(encDec, requestEncrypter[0].getKey());
                    String enSalt = PNBUtils.rsaEncrypt(encDec, requestEncrypter[0].getSalt());
                    requestJson = requestEncrypter[0].encrypt(requestJson);
                    paramsSend.put("fieldX", enKey);
                    paramsSend.put("fieldY", enSalt);
                }
                paramsSend.put("data", requestJson);

                return paramsSend;
            }

            @Override
            public Response<String> parseNetworkResponse(NetworkResponse response) {
                //Set Cookie Session Key here
                Map<String, String> responseHeaders = response.headers;
                // Runs on a Volley worker thread before delivery. Only the first name=value pair
                // is used, and its value becomes the session id whatever the cookie is named:
                // "JSESSIONID=ABC123; Path=/" gives "JSESSIONID=ABC123" and then stores "ABC123".
                String rawCookies = responseHeaders.get("Set-Cookie");

                if (rawCookies != null && rawCookies.length() > 0) {
                    String[] cookies = rawCookies.split(";");
                    String[] sessionId = cookies[0].split("=");
                    AppUtility.getSessionData().setjSessionId(sessionId[1]);
                }
                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Every request sends the stored id as JSESSIONID, including requests made before
                // any Set-Cookie has been seen.
                headers.put("Cookie", "JSESSIONID=" + AppUtility.getSessionData().getjSessionId());
                return headers;
            }
        };
        // The field tracks only the latest dialog, so any dialog left by an earlier call is
        // cancelled before a new one replaces it.
        stopProgressDialog();
        startProgressDialog();
        // CONNECTION_TIMEOUT sets the initial timeout; the retry count and backoff multiplier are
        // Volley's defaults.
        request.setRetryPolicy(new DefaultRetryPolicy(AppConstants.CONNECTION_TIMEOUT,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // One RequestQueue is created per activity and stopped in onDestroy. Without the flag, it
        // is pinned to the certificate in R.raw.hrms_new_uat.
        if (requestQueue == null) {
            BufferedInputStream certificateStream = new BufferedInputStream(getResources().openRawResource(R.raw.hrms_new_uat));
            if (trustAllCertificates)
                requestQueue = Volley.newRequestQueue(this);
            else
                requestQueue = Volley.newRequestQueue(this, AppUtility.certificateVerifier(certificateStream));
        }
        RequestQueue queue = requestQueue;
        Log.d("request", "request: " + request.toString());
        queue.add(request);
    }

    /**
     * When AppUtility reports a rooted device, this shows a dialog whose OK sends the user to the
     * home screen and returns true; onResume uses the result to skip the permission re-check.
     */
    private boolean handleRootedDevice() {
        if (AppUtility.isDeviceRooted(getApplicationContext())) {
            showDialog(this, getResources().getString(R.string.error), getResources().getString(R.string.error_rooted),
                    getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                exitApp();
                            }
                        }
                    });
            return true;
        } else
            return false;
    }

    /**
     * Brings up the home screen in a new task; this activity is not finished and stays in its own
     * task.
     */
    protected void exitApp() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    protected ProgressDialog progressDialog;

    /**
     * Each call creates a new non-cancelable dialog that back cannot dismiss, and it overwrites
     * the field; only stopProgressDialog closes it, which is why callHttp stops first.
     */
    protected void startProgressDialog() {
        progressDialog = new ProgressDialog(BaseActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Cancels the dialog held in the field; the field is not cleared, so a second call cancels the
     * same dialog again.
     */
    protected void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    /**
     * Requests only the permissions not yet granted, under request code 1, which
     * onRequestPermissionsResult handles; when all are granted, no request is made.
     */
    protected void checkAndRequestPermissions() {
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String perm : permissionList) {
            if (ContextCompat.checkSelfPermission(BaseActivity.this, perm) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(perm);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(BaseActivity.this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
        }
    }

    /**
     * Returns the current local time as 17 digits: a four-digit year; month, day, 24-hour hour,
     * minute and second with two digits each; then three digits of milliseconds. A new formatter
     * is built on each call.
     */
    public static String getDateFormat() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return dateFormat.format(new Date());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request code 1, the one checkAndRequestPermissions uses, is handled.
        switch (requestCode) {
            case 1: {

                // Empty grantResults, as when the request is interrupted, skips the whole block,
                // so nothing happens.
                Map<String, Integer> perms = new HashMap<>();
                // Initialize the map with all permissions marked as granted
                for (String perm : permissionList) {
                    // Permissions left out of this round were already granted, so marking every
                    // entry granted first lets the check cover the whole list. Example: the list
                    // is CAMERA and LOCATION, and only LOCATION was requested and denied; the map
                    // ends with CAMERA granted and LOCATION denied.
                    perms.put(perm, PackageManager.PERMISSION_GRANTED);
                }
                // Fill with actual results from user
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }
                    // Check whether every permission was granted
                    boolean havePermission = false;
                    // Each granted entry sets the flag and the first denied one clears it and
                    // breaks, so it ends true only when every listed permission is granted; an
                    // empty permissionList leaves it false.
                    for (String perm : permissionList) {
                        if (perms.get(perm) != PackageManager.PERMISSION_GRANTED) {
                            havePermission = false;
                            break;
                        }
                        havePermission = true;
                    }
                    if (havePermission || permissions.length <= 0) {
                        // all permissions granted, nothing more to do
                        return;
                    }
                    // Only the first requested permission decides between the two dialogs. When a
                    // rationale is due, the user may be asked again, so OK re-requests; otherwise
                    // the denial is permanent and OK opens the app settings screen.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                        showDialog(this, getResources().getString(R.string.error), getResources().getString(R.string.all_permission_needed),
                                getResources().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            checkAndRequestPermissions();
                                        }
                                    }
                                });
                    } else {
                        // Permission denied, offer the app settings screen
                        showDialog(this, getResources().getString(R.string.error), getResources().getString(R.string.error_permission),
                                getResources().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            // Set before leaving, so onResume re-runs the
                                            // permission check when the user returns from
                                            // settings.
                                            awaitingPermissionSettings = true;
                                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                    Uri.parse("package:" + getPackageName()));
                                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        }
                                    }
                                });

                    }
                }
            }
            break;
        }
    }

}
