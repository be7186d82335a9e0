package app.auth;

import app.chat.core.ServerConfig;

import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.time.Instant;
import java.util.Date;
import java.util.StringTokenizer;

import oracle.cloud.bots.mobile.core.AuthenticationTokenProvider;
import oracle.cloud.bots.mobile.core.Bots;

import org.json.JSONException;
import org.json.JSONObject;

public class JwtUtils
{
    // Decodes the payload (second part) of a JWT into JSON
    public static JSONObject decodePayload(String jwtToken) throws JSONException
    {
        StringTokenizer tokenizer = new StringTokenizer(jwtToken,".");
        String encodedPayload = "";
        // StringTokenizer skips empty parts, so only tokens with three non-empty parts yield a
        // payload. Otherwise the empty payload goes on to decoding.
        if (tokenizer.countTokens() == 3)
        {
            tokenizer.nextToken();
            encodedPayload = tokenizer.nextToken();
        }

        String json_string = new String(Base64.decode(encodedPayload, Base64.URL_SAFE));
        return new JSONObject(json_string);
    }

    /**
     * Checks whether the current token expires within the next 20 seconds.
     *
     * @return
     *      true - if the token expires within 20 seconds or the configuration is not set
     *      false - if the token has at least 20 seconds of remaining time
     */
    public static boolean isTokenValid(){

        if(Bots.getBotsConfiguration() != null) {
            // Adds a 20000 ms (20 s) margin. For example, an expiry at now plus 15 s sorts before
            // this date, so the method returns true.
            long expectedCompletionTime = System.currentTimeMillis() + 20000;
            // Date.compareTo throws NullPointerException if expiryDate has never been set.
            return new Date(expectedCompletionTime).compareTo(Bots.getBotsConfiguration().getServerConnectionConfig().expiryDate) > 0;
        } else if (Log.isLoggable("a", Log.ERROR)){
            Log.e("a", "Unable to check authentication token's validity. Make sure configuration is set properly!");
            return true;
        }

        return true;
    }

    /**
     * Method fetches additional authentication token from application and updates current
     * configuration.
     */
    public static void refreshAuthToken(){
        String token;

        // Get token from application
        if(Bots.getBotsConfiguration() != null) {
            AuthenticationTokenProvider tokenProvider = Bots.getBotsConfiguration().getServerConnectionConfig()
                    .tokenProvider;
            if (tokenProvider == null) {
                return;
            }
            // The provider is only reached when a configuration exists and has a tokenProvider.
            token = tokenProvider.getAuthToken();
        } else if (Log.isLoggable("a", Log.ERROR)){
            Log.e("a", "Unable to get authentication token. Make sure configuration is set properly!");
            return;
        } else {
            return;
        }

        // Decode token information and update configuration accordingly
        if(Bots.getBotsConfiguration() != null) {
            ServerConfig serverConfiguration = Bots.getBotsConfiguration().getServerConnectionConfig();
            // Set before decoding, so the new token is kept even when its payload fails to parse.
            serverConfiguration.accessToken = token;
            try {
                JSONObject obj = decodePayload(token);
                // Claims are copied in order. If a claim is missing, the fields after it keep
                // their old values, for example a missing userId leaves userId and expiryDate
                // unchanged.
                serverConfiguration.channelId = obj.getString("channelId");
                serverConfiguration.userId = obj.getString("userId");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // exp is in seconds. Both branches give the same Date, for example 1700000000
                    // s becomes 1700000000000 ms.
                    serverConfiguration.expiryDate = Date.from(Instant.ofEpochSecond(obj.getLong("exp")));
                } else {
                    serverConfiguration.expiryDate = new Date(obj.getLong("exp") * 1000L);
                }
            } catch (Exception e) {
                if (Log.isLoggable("a", Log.ERROR)) {
                    Log.e("a", "Invalid JWT Token");
                }
            }
        } else if (Log.isLoggable("a", Log.ERROR)){
            Log.e("a", "Unable to update authentication token. Make sure configuration is set properly!");
        }
    }
}
