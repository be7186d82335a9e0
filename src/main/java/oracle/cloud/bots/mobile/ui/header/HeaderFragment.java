package oracle.cloud.bots.mobile.ui.header;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.TooltipCompat;

import java.util.Objects;

import oracle.cloud.bots.mobile.ui.R;
import oracle.cloud.bots.mobile.ui.base.PermissionFragment;
import oracle.cloud.bots.mobile.ui.util.AppPreferences;

/**
 * Header toolbar as a passive view. HeaderPresenter decides which controls are visible and which
 * icon each shows; this fragment renders that state and forwards clicks.
 */
public class HeaderFragment extends PermissionFragment implements HeaderView {

    private TextView titleView;
    private TextView connectionStatusView;
    private ImageButton backButton;
    private ImageButton clearButton;
    private ImageButton notificationSoundButton;
    private ImageButton audioResponseButton;

    private HeaderPresenter<HeaderView, HeaderModel> presenter;
    private HeaderPresenter.HeaderListener listener;

    @Override
    public void hideAudioResponseButton() {
        audioResponseButton.setVisibility(View.GONE);
    }

    @Override
    public void showAudioResponseOn() {
        audioResponseButton.setImageResource(R.drawable.ic_odaas_bot_audio_response_on);
        setButtonDescription(audioResponseButton, R.string.odaas_content_desc_button_audio_response_on);
    }

    @Override
    public void showNotificationSoundOn() {
        notificationSoundButton.setImageResource(R.drawable.ic_odaas_notification_sound_on);
        setButtonDescription(notificationSoundButton, R.string.odaas_content_desc_button_notification_sound_on);
    }

    @Override
    public void hideClearButton() {
        clearButton.setVisibility(View.GONE);
    }

    /**
     * Displays a dialog with ok and cancel action buttons
     */
    @Override
    public void showClearMessagesDialog() {
        // create the listener for the dialog's buttons
        DialogInterface.OnClickListener listener = (dialog, buttonClicked) -> {
            // Both dialog buttons share this listener, so only the positive button clears
            // messages; the negative button just dismisses the dialog.
            if (buttonClicked == DialogInterface.BUTTON_POSITIVE) {
                presenter.clearMessagesConfirmed();
            }
        };

        // requireNonNull throws if the fragment is not attached, so the dialog can only be shown
        // while there is a context.
        new AlertDialog.Builder(Objects.requireNonNull(getContext()), R.style.OdaasDialogTheme)
                .setMessage(R.string.odaas_dialog_text_clear_messages)
                .setPositiveButton(R.string.odaas_clear_messages_dialog_button_yes, listener)
                .setNegativeButton(R.string.odaas_clear_messages_dialog_button_no, listener)
                .show();
    }

    /**
     * Set the title of the header
     * @param title The title to set
     */
    @Override
    public void setTitle(String title) {
        // A null or empty title falls back to the default chat title string.
        titleView.setText(TextUtils.isEmpty(title) ? getString(R.string.odaas_bot_chat_title) : title);
    }

    /**
     * Sets the connection status unless the subtitle is shown
     * @param statusTextResId The status text res id to set
     */
    public void setConnectionStatusIfIdle(int statusTextResId) {
        // A configured subtitle occupies the status line, so connection updates are dropped while
        // it is shown rather than overwriting it.
        if (!presenter.isSubtitleShown()){
            connectionStatusView.setText(statusTextResId);
        }
    }

    /**
     * Sets the connection status
     * @param statusText The status text to set
     */
    @Override
    public void setConnectionStatus(String statusText) {
        connectionStatusView.setText(statusText);
    }

    /**
     * Display error message. Not being used in the header.
     * @param errorMessage The error message to show.
     */
    @Override
    public void showError(String errorMessage) {
        // Not being used in the header
    }

    /**
     * Display the clear button
     */
    @Override
    public void showClearButton() {
        clearButton.setVisibility(View.VISIBLE);
        setButtonDescription(clearButton, R.string.odaas_content_desc_button_clear);
    }

    @Override
    public void showNotificationSoundButton() {
        notificationSoundButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNotificationSoundOff() {
        notificationSoundButton.setImageResource(R.drawable.ic_odaas_notification_sound_off);
        setButtonDescription(notificationSoundButton, R.string.odaas_content_desc_button_notification_sound_off);
    }

    /**
     * Hides the connection status
     */
    @Override
    public void hideConnectionStatus() {
        connectionStatusView.setVisibility(View.GONE);
    }

    /**
     * Loads the header layout and
     * Inflates the header view hierarchy specified in xml
     *
     * @param inflater The LayoutInflater object that can be used to inflate
     *                 any views in the fragment
     * @param parent If not null, this is the parent view that the fragment's
     *                  UI should be attached to.  The fragment should not add the view itself,
     *                  but this can be used to generate the LayoutParams of the view
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here
     * @return the header View
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        View header = inflater.inflate(R.layout.fragment_header, parent, false);

        bindViews(header);

        // We don't have to reload/reinstantiate this presenter when the view changes.
        setRetainInstance(true);

        // A new presenter is built on every view creation, replacing any earlier one. It uses the
        // application context so the preferences do not hold on to the activity.
        presenter = new HeaderPresenter<>(AppPreferences.getInstance(Objects.requireNonNull(getActivity()).getApplicationContext()));

        // View has been created; attach it to the presenter.
        presenter.setView(this);

        // Must come after setView, because refreshHeader does nothing while no view is attached.
        presenter.refreshHeader();

        return header;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // presenter is only assigned in onCreateView. Each teardown detaches it, and the next
        // onCreateView creates and attaches a fresh one.
        if (presenter != null) {
            presenter.detach();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener reaches the presenter only here, so a setListener call made after onStart
        // takes effect at the next onStart. onCreateView must have run first, or presenter is
        // null.
        presenter.setListener(listener);
    }

    @Override
    public void showAudioResponseOff() {
        audioResponseButton.setImageResource(R.drawable.ic_odaas_bot_audio_response_off);
        setButtonDescription(audioResponseButton, R.string.odaas_content_desc_button_audio_response_off);
    }

    @Override
    public void showAudioResponseButton() {
        audioResponseButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideNotificationSoundButton() {
        notificationSoundButton.setVisibility(View.GONE);
    }

    /**
     * Sets the listener for header events
     * @param listener The listener to notify of header events
     */
    public void setListener(HeaderPresenter.HeaderListener listener) {
        // Only stored here; it is handed to the presenter in onStart.
        this.listener = listener;
    }

    /**
     * Show the connection status
     */
    @Override
    public void showConnectionStatus() {
        connectionStatusView.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the view elements and handles their click events
     *
     * @param header The header view
     */
    private void bindViews(View header) {
        // Every id must exist in fragment_header. A missing button makes findViewById return null,
        // and the setOnClickListener that follows throws.
        titleView = header.findViewById(R.id.odaas_toolbar_title);
        connectionStatusView = header.findViewById(R.id.odaas_toolbar_connection_status);

        // backButton is assigned inside the argument, so it is set before its description and
        // click listener are applied.
        setButtonDescription(backButton = header.findViewById(R.id.odaas_toolbar_button_back),
                R.string.odaas_content_desc_button_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onBackClicked();
            }
        });

        clearButton = header.findViewById(R.id.odaas_toolbar_button_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onClearClicked();
            }
        });

        notificationSoundButton = header.findViewById(R.id.odaas_toolbar_button_notification_sound);
        notificationSoundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onNotificationSoundToggled();
            }
        });

        audioResponseButton = header.findViewById(R.id.odaas_toolbar_button_audio_response);
        audioResponseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onAudioResponseToggled();
            }
        });
    }

    /**
     * Show a toast notification
     * @param message The message to show
     */
    @Override
    public void showToast(int message) {
        // message is a string resource id, not text.
        Toast.makeText(Objects.requireNonNull(getContext()), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Customizes button descriptions as accessibility features
     * @param view The view to customize
     * @param stringId The id of the string containing the description to show
     */
    private void setButtonDescription(View view, int stringId) {
        // View.setTooltipText exists only from API 26 (O); older versions go through
        // TooltipCompat.
        boolean tooltipSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

        if (tooltipSupported) {
            view.setTooltipText(getString(stringId));
        } else {
            TooltipCompat.setTooltipText(view, getString(stringId));
        }
        // The content description is set on both paths so screen readers announce the button
        // whatever the API level.
        view.setContentDescription(getString(stringId));
    }
}
