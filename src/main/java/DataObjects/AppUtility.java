/*
 * Static helpers shared across the app's screens: preference storage, dialogs, date parsing and
 * formatting, string resource lookups, network checks, TLS setup, root detection, random numbers
 * and masking. No fields are kept; the only shared state is two preference stores, a private file
 * named after the app_name string and the default preferences that hold the cookie. Resource
 * lookups all rely on getIdentifier returning 0 for unknown names, which makes getString throw and
 * sends each helper to its fallback.
 */
package DataObjects;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.toolbox.HurlStack;
import com.scottyab.rootbeer.RootBeer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;


import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import pnb.com.pariwar.R;

public class AppUtility {
    /**
     * Writes to a private file named after app_name; apply updates memory at once and writes to
     * disk in the background.
     */
    public static void saveToSharedPref(Activity activity, String key, String value)
    {
        SharedPreferences.Editor edit = activity.getSharedPreferences(activity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        edit.putString(key, value);
        edit.apply();
    }

    /**
     * Reads the same app_name file as saveToSharedPref and returns null for a key never saved;
     * this store is separate from the default preferences used for cookies.
     */
    public static String getFromSharedPref(Activity activity, String key)
    {
        SharedPreferences pref = activity.getSharedPreferences(activity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        return pref.getString(key,null);
    }

    /**
     * Both buttons share one listener, so it must tell them apart by its which argument,
     * BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    public static void showDialog(Context context, String title, String msg, DialogInterface.OnClickListener clickListener)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(context.getResources().getString(R.string.ok), clickListener)
                .setNegativeButton(context.getResources().getString(R.string.cancel), clickListener);

        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
    }

    public static void  showSingleButtonDialog(Context context, String title, String msg, DialogInterface.OnClickListener clickListener)
    {
        // A null context shows nothing; any failure while building or showing the dialog falls
        // back to a long toast with the generic error text.
        if(context != null){
            try{
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(msg)
                        .setPositiveButton(context.getResources().getString(R.string.ok), clickListener);

                AlertDialog dialog = alertDialogBuilder.create();
                dialog.show();
            }catch (Exception e) {
                Toast.makeText(context, R.string.error_generic, Toast.LENGTH_LONG).show();
            }

        }
    }

    public static boolean isEmptyOrBlankStr(String s)
    {
        // Whitespace-only strings count as blank, so "   " returns true.
        return (s == null || s.trim().isEmpty());

    }

    public static void closeKeyBoard(Activity activity,View v)
    {
        // A null view skips hiding the keyboard, since there is no window token to use.
        if (v != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Always prefixes the production base URL, so "/login" becomes that URL followed by "/login";
     * isTestEnv is only logged.
     */
    public static String getEndUrl(String s) {

        Log.i("ENIV2", ""+AppConstants.isTestEnv);

        StringBuilder url = new StringBuilder();
        url.append(AppConstants.SERVER_URL_PROD);
        url.append(s);
        return url.toString();

    }



    /**
     * The empty listener just lets the OK button dismiss the dialog.
     */
    public static void showGenericError(Activity activity) {
        showSingleButtonDialog(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.error_generic), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }
    public static void showGenericError(Context c,DialogInterface.OnClickListener click) {
        showSingleButtonDialog(c, c.getResources().getString(R.string.error), c.getResources().getString(R.string.error_generic), click);
    }


    /**
     * Formats the current moment with the default locale and time zone.
     */
    public static String getTimeAsString(String format)
    {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);

    }
    public static String getTimeAsString(Date date,String format)
    {
        Date date2 = date;
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date2);

    }

    //function to convert string to Date
    public static Date getDateFromString(String s,String format)
    {
        // Strict parsing rejects impossible dates such as 31/02; afterwards the untrimmed input
        // must be exactly as long as the pattern, so "05/03/2021" with "dd/MM/yyyy" parses but
        // "5/3/2021" returns null. A null s throws at trim.
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        formatter.setLenient(false);
        Date dt = null;
        try
        {
            dt= formatter.parse(s.trim());
           if(s.length()==format.length())
               return dt;
            else
               return null;
        }
        catch(ParseException e)
        {
            // Every parse failure ends in null.
            try{
                return null;
            } catch (Exception e1) {
                return dt;
            }

        }

    }

   /**
    * Returns null when dateStr fails getDateFromString's checks; otherwise "2021-03-05" read as
    * yyyy-MM-dd and written as dd/MM/yyyy gives "05/03/2021".
    */
   public static String changeDateFromat(String dateStr, String formatIn, String formatNeeded)
    {
        Date date = getDateFromString(dateStr,formatIn);
        if (date == null)
            return null;
        return getTimeAsString(date, formatNeeded);
    }

    public static int daysBetween(Date d1, Date d2){
        // Divides the millisecond gap by 86,400,000 and truncates toward zero, so a 36-hour gap
        // gives 1 and d2 earlier than d1 gives a negative count.
        return (int)( (d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24));
    }



    public static String getStringValue(Context context, String name)
    {
        try {
            // An unknown name gives id 0, getString(0) throws, and the catch returns "Not Found".
            int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
            return context.getResources().getString(id);
        }
        catch (Exception e)
        {
            return "Not Found";
        }
    }


    public static String getFirstWordOf(String inputString) {
        // A limit of 2 splits at the first space only; a leading space makes the first word empty.
        String[] words=inputString.split(" ",2);
        String fistName=words[0];
        return  fistName;
    }

    public static String formattedString(String inputString, ArrayList<String> params)
    {
        // Placeholders {0}, {1} take list items in order, so "{0} of {1}" with ["3", "5"] gives "3
        // of 5".
        return MessageFormat.format(inputString, params.toArray());
    }

    public static boolean isOnline(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
         // No active network gives null info and so false.
         return netInfo != null && netInfo.isConnectedOrConnecting();
    }


    //HostnameVerifier that checks the session against the expected certificate host instead of the requested one
    public static HostnameVerifier getHostnameVerifier() {
        HostnameVerifier hostnameVerifier = new HostnameVerifier() {
             @Override
            public boolean verify(String hostname, SSLSession session) {
                HostnameVerifier hv =
                        HttpsURLConnection.getDefaultHostnameVerifier();
                return hv.verify(AppConstants.CERT_ISSUED_TO, session);
            }
        };
        return hostnameVerifier;
    }

    /**
     * Builds a Volley HurlStack whose HTTPS connections trust only the single X.509 certificate
     * read from cert and check host names against CERT_ISSUED_TO. The stream is closed here; any
     * setup failure is logged and null is returned, so callers must handle a null stack.
     */
    public static HurlStack certificateVerifier(final InputStream cert)
    {
        HurlStack hurlStack = null;
        try
        {
            /*Load CAs from an InputStream*/
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate ca = cf.generateCertificate(cert);
            cert.close();

            /*Create a KeyStore containing our trusted CAs*/
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with nulls creates an empty in-memory keystore, so the certificate added
            // next is its only trust anchor.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            /*Create a TrustManager that trusts the CAs in our KeyStore*/
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            /*Create an SSLContext that uses our TrustManager*/
            final SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
            final SSLSocketFactory socketFactor = context.getSocketFactory();
            hurlStack = new HurlStack() {
                @Override
                public HttpURLConnection createConnection(URL url) throws IOException
                {
                    // The cast means this stack expects https URLs; a plain http URL would throw
                    // ClassCastException outside the try.
                    HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.createConnection(url);

                    try
                    {
                        httpsURLConnection.setSSLSocketFactory(socketFactor);
                        httpsURLConnection.setHostnameVerifier(getHostnameVerifier());
                    }
                    catch (Exception e)
                    {
                        Log.d("Hurl Exception", e.getMessage());
                    }
                    return httpsURLConnection;
                }
            };
        }
        catch (Exception e)
        {
            Log.d("Error:", e.getMessage());
        }
        return hurlStack;
    }

    public static boolean isDeviceRooted(Context context) {
        // Reports rooted if RootBeer or any of the four extra checks hits; emulator signatures
        // from checkRootMethod5 also count as rooted.
        boolean temp= new RootBeer(context).isRootedWithoutBusyBoxCheck();
        if(temp||checkRootMethod1()||checkRootMethod2()||checkRootMethod3()||checkRootMethod5()){
            return true;
        }
        else
        {
            return false;
        }
    }

    private static boolean checkRootMethod1(){
        String buildTags = Build.TAGS;
        // Firmware signed with test keys is treated as a sign of a non-release build.
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }
        return false;
    }

    private static boolean checkRootMethod2(){
        // Any one of these su binaries or the Superuser app existing counts as root.
        String[] paths = { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    private static boolean checkRootMethod3(){
        Process process = null;
        boolean rootedFlag;
        try {
            // Any line printed by which su means an su binary was found; any error, including
            // which itself being absent, counts as not rooted, and the process is destroyed in
            // every case.
            process = Runtime.getRuntime().exec(new String[] { "/system/xbin/which", "su" });
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            if (in.readLine() != null)
                rootedFlag = true;
            else
                rootedFlag = false;
        } catch (Throwable t) {
            rootedFlag = false;
        } finally {
            if (process != null) process.destroy();
        }
        return rootedFlag;
    }

    private static boolean checkRootMethod5(){
        // Matches fingerprints, models, brands and products typical of emulators.
        return  Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    public static String generateRandomNum(int n)
    {
        SecureRandom rand = new SecureRandom();
        // For n digits x is 10^(n-1) and the result lies in [x, 10x-1], so n=4 gives 1000 to 9999;
        // n=0 makes x 0 and nextInt throws, and from n=10 upward the int arithmetic overflows.
        int x           = (int) Math.pow(10,n-1);
        int randomInt   = x + rand.nextInt( 9*x);

        return Integer.toString(randomInt);
    }

    public static String getMaskedString(String str,int n,char c)
    {
        String mStr = "";
        int len = str.length();

        // Replaces all but the last n characters with c, so ("123456", 2, '*') gives "****56"; n
        // larger than the length makes substring throw.
        for(int i = 0; i<len-n;i++)
            mStr = mStr.concat(Character.toString(c));

        mStr = mStr.concat(str.substring(len-n,len));

        return mStr;

    }

    public  static  SessionData getSessionData()
    {
        return SessionData.getInstance();
    }

    public static String getErrorMessage(Activity activity, String responseCode)
    {
        String responseMsg;
        try
        {
            // Response codes map to string resources named with a leading underscore, so "210008"
            // looks up _210008; an unknown code falls back to _500.
            int id = activity.getResources().getIdentifier("_"+responseCode, "string", activity.getPackageName());
            responseMsg = activity.getResources().getString(id);
        }
        catch(Exception e)
        {
            int id = activity.getResources().getIdentifier("_500", "string", activity.getPackageName());
            responseMsg = activity.getResources().getString(id);
        }
        return responseMsg;
    }

    public static String getStringFromXML(Context context,String nameStr)
    {
        try
        {
            // When no such string resource exists the name itself is returned as the text.
            int id = context.getResources().getIdentifier(nameStr, "string", context.getPackageName());
            return context.getResources().getString(id);
        }
        catch (Exception e)
        {
            return nameStr;
        }
    }

    /**
     * Uses the default preferences with a synchronous commit, unlike saveToSharedPref; a null
     * cookie leaves the stored one unchanged.
     */
    public static void saveCookie(Context context, String cookie) {
        if(cookie==null)
            return;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        if(prefs==null)
            return;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("cookie", cookie);
        editor.commit();
    }

    public static String getCookie(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // A missing cookie, or one whose text contains expires, yields an empty string.
        String cookie = prefs.getString("cookie", "");
        if(cookie.contains("expires")){
            return "";
        }else
            return cookie;
    }
}
