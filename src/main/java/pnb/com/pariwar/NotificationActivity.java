/*
 * Shows the messages NotificationUtils stored, as title and body rows, once the process has
 * recorded an MPIN login. Otherwise it sets the CircularUtils flags and hands over to mpinLogin.
 */
package pnb.com.pariwar;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the pushed messages, newest first. Opened before the MPIN login of this process, it asks
 * for the MPIN first; mpinLogin then comes back here through NOTIFY_REVERT.
 */
public class NotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // IS_LOGGEDIN is compared with "true" without regard to case, so any other value,
        // including "false", sends the user to mpinLogin first.
        if (!CircularUtils.IS_LOGGEDIN.equalsIgnoreCase("true")) {
            CircularUtils.NOTIFY_REVERT = "true";
            CircularUtils.NOTIFY_MPIN = "true";
            startActivity(new Intent(this, mpinLogin.class));
            // finish and return keep this screen out of the back stack and skip building the list
            // until the login sends the user back here.
            finish();
            return;
        }
        // Cleared once the list actually opens, so the return flag does not linger.
        CircularUtils.NOTIFY_REVERT = "false";
        setContentView(R.layout.notification_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle(R.string.notifications_title);
        ListView listView = findViewById(R.id.notification_list);
        listView.setEmptyView(findViewById(R.id.notification_empty));

        List<Map<String, String>> rows = new ArrayList<>();
        try {
            JSONArray notifications = new NotificationUtils(this).getNotifications();
            for (int i = 0; i < notifications.length(); i++) {
                JSONObject notification = notifications.getJSONObject(i);
                Map<String, String> row = new HashMap<>();
                // optString gives an empty string for a missing title or body, so a partial entry
                // still shows as a row.
                row.put("title", notification.optString("title"));
                row.put("body", notification.optString("body"));
                rows.add(row);
            }
        } catch (JSONException e) {
            // Unreadable stored JSON is only logged. Rows parsed before the failure are still
            // shown, and if there are none the empty view appears.
            Log.e("NotificationActivity", "stored notifications: " + e.getMessage());
        }
        listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "body"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }
}
