/*
 * Hosts the chat screen and connects it to a ChatPresenter. onCreate applies the static theme,
 * builds the presenter and an ActivityListener that registers itself as the presenter's ChatView,
 * starts location tracking and speech, then creates or restores the conversation, footer and
 * header fragments and wires each one to the presenter. The presenter drives the screen back
 * through ActivityListener, whose methods forward to the fragments and often post the work to the
 * UI thread. Static fields let static entry points such as close, setSDKTheme and
 * showTypingIndicator reach the live activity. Location access runs as a permission request with
 * code 326, then a settings check whose resolution comes back to onActivityResult with code 892.
 */
package oracle.cloud.bots.mobile.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;

import oracle.cloud.bots.mobile.core.ConnectionStatus;
import oracle.cloud.bots.mobile.core.payload.Message;
import oracle.cloud.bots.mobile.ui.base.PermissionActivity;
import oracle.cloud.bots.mobile.ui.activity.BotsInteractor;
import oracle.cloud.bots.mobile.ui.activity.ChatPresenter;
import oracle.cloud.bots.mobile.ui.activity.ChatView;
import oracle.cloud.bots.mobile.ui.location.LocationTracker;
import oracle.cloud.bots.mobile.ui.conversation.ConversationFragment;
import oracle.cloud.bots.mobile.ui.fragment.footer.FooterFragment;
import oracle.cloud.bots.mobile.ui.header.HeaderFragment;
import oracle.cloud.bots.mobile.ui.util.AppPreferences;

public class ConversationActivity extends PermissionActivity {

    /**
     * Either created fresh or restored from saved state in setupFragments, and possibly looked up
     * by tag later in findConversationFragment, so every use null-checks it.
     */
    private ConversationFragment conversationFragment;
    private FooterFragment footerFragment;
    private HeaderFragment headerFragment;
    private final static String TAG = ConversationActivity.class.getSimpleName();

    private static final Handler handler = new Handler();

    /**
     * Holds the view of the most recently created activity. onDestroy clears it only while it
     * still belongs to the activity being destroyed, so a newer activity's listener survives an
     * older activity's late onDestroy.
     */
    private static ActivityListener listener;
    /**
     * Read only in onCreate, before super.onCreate, so a new value takes effect only when the
     * activity is next created or recreated.
     */
    private static SDKUITheme theme;
    private ChatPresenter<ChatView, BotsInteractor> presenter;
    /**
     * Built in onCreate with this activity and the presenter; the location callbacks below start
     * and stop its updates.
     */
    private LocationTracker locationController;
    /**
     * Set by onPause so that onResume restarts speech only after a pause. The first onResume finds
     * it false because onCreate has already started speech.
     */
    private boolean speechStopped = false;
    /**
     * Written only by setActivityShown, which the presenter calls through the view; read by
     * isActivityShown.
     */
    private static boolean activityShown = false;
    /**
     * Set in onCreate and cleared in onDestroy and close; it is the only handle the static close
     * method has on the live screen.
     */
    private static ConversationActivity instance;

    /**
     * Method that closes the conversation activity
     */
    public static void close() {
        // Finishes and forgets the activity; a second call, or a call with no live activity, does
        // nothing.
        if (instance != null) {
            instance.finish();
            instance = null;
        }
    }

    /**
     * Method that returns if the conversation activity is shown on the screen
     */
    public static boolean isActivityShown() {
        return activityShown;
    }

    /**
     * Method that sets the theme for the activity
     */
    public static void setSDKTheme(SDKUITheme sdkTheme) {
        theme = sdkTheme;
        // With no live activity the theme is only stored for the next onCreate. Otherwise the
        // activity is recreated on the UI thread so that onCreate runs setTheme again.
        if (listener != null) {
            listener.recreateActivity();
        }
    }

    /**
     * Method that shows the conversation screen
     *
     * @param context the preferred context.
     */
    public static void show(Context context) {
        // Passes a null input, so show(Context, String) adds no DEFAULT_INPUT_TEXT extra and the
        // footer gets a null pending message.
        show(context, null);
    }

    /**
     * Method that shows the typing indicator.
     */
    public static void showTypingIndicator() {
        // Does nothing while no activity is alive, because listener is null then.
        if (listener != null) {
            listener.showTypingIndicator();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 892 is the request code that checkLocationSettings passes to startResolutionForResult.
        // RESULT_OK runs the whole access check again, which now finds the settings met and starts
        // updates; RESULT_CANCELED shows the location-required snackbar. Any other request code is
        // left to super.
        switch (requestCode) {
            // Result of the location settings resolution
            case 892:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        listener.requestLocationAccess();
                        break;
                    case Activity.RESULT_CANCELED:
                        listener.showSnackbar(R.string.odaas_require_location_permission);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Media is stopped after the default back handling. Because every fragment was added with
        // addToBackStack, the default handling may only pop one of those transactions, so finish
        // is called to close the screen either way.
        super.onBackPressed();
        if (conversationFragment != null) {
            conversationFragment.stopAudio();
            conversationFragment.stopVideo();
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme has to be set before super.onCreate and setContentView so that the layout
        // inflates with it. Any value other than REDWOOD_DARK, including null when setSDKTheme was
        // never called, picks the default style.
        if (theme == SDKUITheme.REDWOOD_DARK) {
            setTheme(R.style.OdaasRedwood);
        } else {
            setTheme(R.style.OdaasDefault);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        instance = this;

        presenter = new ChatPresenter<ChatView, BotsInteractor>(AppPreferences.getInstance(this));
        // Has to follow presenter creation because the listener's constructor calls
        // presenter.setView; it replaces any listener left by an earlier activity.
        listener = new ActivityListener();

        locationController = new LocationTracker(this, presenter);
        locationController.requestLocation();

        // First start of speech. onResume starts it again only after onPause has stopped it.
        presenter.startSpeech();

        // Runs last because each fragment is handed the presenter built above.
        setupFragments(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listener != null && listener.owner() == this) {
            listener = null;
        }
        if (presenter != null) {
            // Speech is paused and the presenter detached from the view so it stops calling into a
            // destroyed screen.
            presenter.pauseSpeech();
            presenter.detach();
        }
        instance = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Speech stops whenever the activity leaves the foreground. It is started in onCreate
        // and again in onResume after a pause.
        presenter.stopSpeech();
        speechStopped = true;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Result of the location permission request
        if (326 == requestCode) {
            // If request is cancelled, result arrays are empty.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (manager != null && !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkLocationSettings();
                        }
                    });
                } else {
                    locationController.startLocationUpdates();
                }
            } else {
                Snackbar.make(findViewById(android.R.id.content), R.string.odaas_require_location_permission,
                        Snackbar.LENGTH_SHORT).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume and is paired with endConversation in onStop, so the conversation
        // is open only while the screen is visible.
        presenter.startConversation();
        if (speechStopped) {
            speechStopped = false;
            presenter.startSpeech();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        FragmentManager fm = getSupportFragmentManager();
        // Put each fragment.
        fm.putFragment(outState, "ConversationFragment", conversationFragment);
        fm.putFragment(outState, "HeaderFragment", headerFragment);
        fm.putFragment(outState, "FooterFragment", footerFragment);
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.endConversation();
    }

    /**
     * Get the tag for the activity
     *
     * @return the string tag
     */
    static String getTag() {
        // Lets ActivityListener.showNotification log under this activity's tag.
        return TAG;
    }

    /**
     * Method that checks location settings and listens for callback if
     * settings need to be adjusted or updated in order to request
     * reliable LocationServices.
     */
    private void checkLocationSettings() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        // The settings request is built from the tracker's own location request, so the check
        // matches what startLocationUpdates will ask for. setAlwaysShow(true) asks for the
        // resolution dialog to be shown whenever one is needed.
        builder.addLocationRequest(locationController.getLocationRequest());
        builder.setAlwaysShow(true);
        LocationSettingsRequest locationSettingsRequest = builder.build();
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(locationSettingsRequest);


        // Both listeners are registered with this activity, so the Task API removes them when the
        // activity stops.
        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @SuppressLint("MissingPermission")
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "All location settings are satisfied.");
                }

                locationController.startLocationUpdates();
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // RESOLUTION_REQUIRED opens the system dialog, whose result returns to
                // onActivityResult with code 892. SETTINGS_CHANGE_UNAVAILABLE logs the problem and
                // shows a toast. Any other status code is ignored.
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                        if (Log.isLoggable(TAG, Log.DEBUG)) {
                            Log.d(TAG, "Location settings are not satisfied. Attempting to upgrade " +
                                    "location settings ");
                        }
                        try {
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            resolvable.startResolutionForResult(ConversationActivity.this, 892);
                        } catch (IntentSender.SendIntentException sendEx) {
                            if (Log.isLoggable(TAG, Log.ERROR)) {
                                Log.e(TAG, "PendingIntent unable to execute request.", e);
                            }
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        String errorMessage = "Location settings are inadequate, and cannot be " +
                                "fixed here. Fix in Settings.";
                        if (Log.isLoggable(TAG, Log.ERROR)) {
                            Log.e(TAG, errorMessage);
                        }
                        Toast.makeText(ConversationActivity.this, errorMessage,
                                Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });
    }

    /**
     * Method that shows the conversation actvity
     *
     * @param context    the preferred context.
     * @param inputValue the default value for the input
     */
    public static void show(Context context, String inputValue) {
        // Starts the screen with an optional DEFAULT_INPUT_TEXT extra, which setupFragments hands
        // to the footer. FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as the
        // application context, start it.
        Intent intent = new Intent(context, ConversationActivity.class);
        if (inputValue != null) {
            intent.putExtra("DEFAULT_INPUT_TEXT", inputValue);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Method that sets up the fragments
     *
     * @param savedInstanceState the saved bundle state
     */
    private void setupFragments(Bundle savedInstanceState) {
        // A null bundle means a fresh start, so all three fragments are created. Otherwise the
        // fragments the system restored are fetched by the keys written in onSaveInstanceState.
        if (savedInstanceState == null) {

            // Create the Conversation Fragment
            conversationFragment = new ConversationFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();

            // Each fragment goes into its own container in its own transaction, under the tag that
            // findFragmentByTag and the saved-state keys use later.
            fragmentManager.beginTransaction()
                    .addToBackStack("fragmentConversation")
                    .add(R.id.odaas_fragment_conversation, conversationFragment,
                            "ConversationFragment")
                    .commit();

            // Create the Footer Fragment
            footerFragment = new FooterFragment();
            fragmentManager.beginTransaction()
                    .addToBackStack("fragmentFooter")
                    .add(R.id.odaas_fragment_footer, footerFragment,
                            "FooterFragment")
                    .commit();
            // Get extras
            Intent intent = getIntent();
            // Null when show was called without input; it is passed on to the footer unchanged.
            String intentValue = intent.getStringExtra("DEFAULT_INPUT_TEXT");
            footerFragment.setPendingMessage(intentValue);

            // Create the Header Fragment
            headerFragment = new HeaderFragment();
            fragmentManager.beginTransaction()
                    .addToBackStack("fragmentHeader")
                    .add(R.id.odaas_fragment_header, headerFragment,
                            "HeaderFragment")
                    .commit();
        } else {
            conversationFragment = (ConversationFragment) getSupportFragmentManager()
                    .getFragment(savedInstanceState, "ConversationFragment");
            headerFragment = (HeaderFragment) getSupportFragmentManager()
                    .getFragment(savedInstanceState, "HeaderFragment");
            footerFragment = (FooterFragment) getSupportFragmentManager().getFragment(savedInstanceState,
                    "FooterFragment");
        }
        // Wiring runs in both branches, so restored fragments also get this activity's new
        // presenter.
        if (footerFragment != null) {
            footerFragment.setCallback(presenter);
        }
        if (headerFragment != null) {
            headerFragment.setListener(presenter);
        }
        if (conversationFragment != null) {
            conversationFragment.setListener(presenter);
        }
    }

    /**
     * View callbacks of the conversation activity
     */
    class ActivityListener implements ChatView {

        ActivityListener() {
            presenter.setView(this);
        }

        /**
         * Lets onDestroy tell whether the static listener still belongs to the activity being
         * destroyed.
         */
        private ConversationActivity owner() {
            return ConversationActivity.this;
        }

        /**
         * setSDKTheme can be called from any thread, so recreate is posted to the UI thread.
         */
        private void recreateActivity() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recreate();
                }
            });
        }

        public void showSnackbar(int message) {
            Snackbar.make(findViewById(android.R.id.content), message,
                    Snackbar.LENGTH_SHORT).show();
        }

        @Override
        public void hideProgress() {
            if (footerFragment != null) {
                footerFragment.hideUploadProgress();
            }
        }

        @Override
        public void showConnectionStatus() {
            if (headerFragment != null) {
                headerFragment.showConnectionStatus();
            }
        }

        @Override
        public void requestLocation() {
            if (locationController != null) {
                // Marks location as requested on the tracker before running the permission and
                // settings checks.
                locationController.setLocationRequested(true);
                requestLocationAccess();
            }
        }

        @Override
        public void clearMessages() {
            if (conversationFragment != null) {
                conversationFragment.stopMedia();
            }
        }

        @Override
        public void close() {
            // Goes through onBackPressed so that audio and video stop before the activity
            // finishes.
            onBackPressed();
        }

        public void showTypingIndicator() {
            if (presenter != null) {
                presenter.onLocationSent();
            }
        }

        @Override
        public void refreshMessages() {
            if (conversationFragment != null) {
                // The list is updated and then scrolled on the UI thread, so the scroll sees the
                // new items.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        conversationFragment.updateMessages();
                        conversationFragment.scrollToBottom();
                    }
                });
            }
        }

        /**
         * Requests the location permission if missing, otherwise checks the
         * location settings or starts location updates.
         */
        @Override
        public void requestLocationAccess() {
            // Runs in order: request the permission with code 326 if it is missing; otherwise,
            // with GPS off, check the settings on the UI thread; otherwise start updates at once.
            if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, 326);
            } else {
                if (!locationController.isGpsEnabled()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkLocationSettings();
                        }
                    });
                } else {
                    locationController.startLocationUpdates();
                }
            }
        }

        @Override
        public void onStatusChange(final ConnectionStatus status) {
            // A null status is dropped inside the posted runnable, so nothing is passed to the
            // presenter for it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (status != null) {
                        presenter.updateConnectionStatus(status);
                    }
                }
            });
        }

        @Override
        public void findConversationFragment() {
            // Looks the fragment up by its tag only while the field is still null.
            if (conversationFragment == null) {
                conversationFragment = (ConversationFragment) getSupportFragmentManager()
                        .findFragmentByTag("ConversationFragment");
            }
        }

        @Override
        public void pauseMedia() {
            if (conversationFragment != null) {
                conversationFragment.pauseAudio();
                conversationFragment.pauseVideo();
            }
        }

        @Override
        public void hideConnectionStatus() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (headerFragment != null) {
                        headerFragment.hideConnectionStatus();
                    }
                }
            });
        }

        @Override
        public void cancelNotifications() {
            NotificationManager manager = (NotificationManager)
                    ConversationActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                // Cancels every notification this app has shown, including those posted by
                // NotificationController.
                manager.cancelAll();
            }
        }


        @Override
        public void stopLocationUpdates() {
            if (locationController != null) {
                locationController.stopLocationUpdates();
            }
        }

        @Override
        public void setActivityShown(boolean shown) {
            // The only writer of the static flag that isActivityShown reports.
            activityShown = shown;
        }

        @Override
        public void playNotification() {
            if (conversationFragment != null) {
                conversationFragment.playNotification();
            }
        }

        /**
         * Shows the given message in a snackbar.
         *
         * @param message the message to show
         */
        @Override
        public void showError(String message) {
            Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show();
        }

        @Override
        public void updateMessages() {
            if (conversationFragment != null && conversationFragment.isAdded()) {
                conversationFragment.updateMessages();
            }
        }

        @Override
        public void showStatus(final int status) {
            // The header is looked up by tag again on each call. The runnable reads the field when
            // it runs, so a later lookup can replace the fragment it uses.
            headerFragment = (HeaderFragment) getSupportFragmentManager()
                    .findFragmentByTag("HeaderFragment");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (headerFragment != null) {
                        headerFragment.setConnectionStatusIfIdle(status);
                    }
                }
            });
        }

        @Override
        public void setConnectionIndicator(boolean b) {
            // Resolves the conversation fragment first so that setConnected can reach it.
            findConversationFragment();
            if (conversationFragment != null) {
                conversationFragment.setConnected(b);
            }
        }

        @Override
        public void showNotification(Message m) {
            // Hands the message to NotificationController with the application context. A false
            // result, for example when no configuration exists, is only logged.
            if (!NotificationController.triggerNotification(getApplicationContext(), m)) {
                if (Log.isLoggable(getTag(), Log.ERROR)) {
                    Log.e(getTag(), "Unable to trigger Notification!");
                }
            }
        }

        @Override
        public void setStatusText(boolean b, int status) {
            // The footer is refreshed by tag, input is enabled or disabled through b, and then
            // showStatus updates the header.
            footerFragment = (FooterFragment) getSupportFragmentManager()
                    .findFragmentByTag("FooterFragment");
            if (footerFragment != null) {
                footerFragment.setInputEnabled(b);
            }
            showStatus(status);
        }
    }


}
