/*
 * Runs the chat footer: text entry, the send or microphone button, a speech panel and an
 * attachment popup menu that leads to media pickers, the camera and a one-shot location fix.
 * onCreateView binds the views, then creates a FooterPresenter, sets this fragment as its view and
 * initializes it; the presenter then drives the screen through the FooterView methods implemented
 * here. Each attachment path checks a permission first and either acts at once or requests it, and
 * onRequestPermissionsResult resumes the same path by request code. Picked or captured Uris come
 * back through onActivityResult into FileLoadTask, which reads the bytes off the UI thread and
 * hands a FileWrapper to the presenter. Speech callbacks post their work to the UI thread.
 */
package oracle.cloud.bots.mobile.ui.fragment.footer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.TooltipCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import oracle.cloud.bots.mobile.core.payload.FileWrapper;
import oracle.cloud.bots.mobile.ui.R;
import oracle.cloud.bots.mobile.ui.base.PermissionFragment;
import oracle.cloud.bots.mobile.ui.util.ThemeUtils;

/**
 * The footer fragment that handles sending attachment and speech recognition.
 */
public class FooterFragment extends PermissionFragment implements FooterView {

    /**
     * Each error log first checks Log.isLoggable for this tag, so messages are written only when
     * the ERROR level is enabled for it.
     */
    private static final String LOG_TAG = "a";

    //request codes for permissions and activity results
    private static final int PERMISSION_REQUEST_LOCATION = 230;
    /**
     * Permission request codes come back through onRequestPermissionsResult and the two result
     * codes through onActivityResult, so every value here must stay distinct. The three picker
     * codes also tell launchPickerForRequest and onRequestPermissionsResult which picker to open.
     */
    private static final int PERMISSION_REQUEST_SPEECH_ACCESS = 378;
    private static final int PERMISSION_REQUEST_PHOTO_CAPTURE = 495;
    private static final int PERMISSION_REQUEST_FILE_ACCESS = 566;
    private static final int PERMISSION_REQUEST_AUDIO_ACCESS = 567;
    private static final int PERMISSION_REQUEST_MEDIA_ACCESS = 568;
    /**
     * The camera result carries no Uri to read; the photo is taken from pendingPhotoUri, because
     * EXTRA_OUTPUT told the camera to write to that file.
     */
    private static final int PERMISSION_REQUEST_PHOTO_CAPTURE_RESULT = 675;
    /**
     * Shared by the image, audio and document pickers; onActivityResult loads the returned data
     * Uri whichever picker produced it.
     */
    private static final int PERMISSION_REQUEST_RESULT = 685;

    /**
     * Also the anchor view for the attachment popup menu built in createAttachmentMenu.
     */
    private ImageButton attachButton;
    private ImageButton sendButton;
    private ImageButton cancelButton;
    /**
     * Sits at the end of the input field; while it is visible, showSpeechSendButton widens the
     * field's end padding to 36sdp so text does not run under it.
     */
    private ImageButton speechSendButton;

    private EditText inputField;
    private TextView userSpeechMessage;
    private ConstraintLayout footerLayout;
    private ConstraintLayout speechLayout;
    private ConstraintLayout speechVisualizerLayout;
    private VisualizerView visualizer;

    /**
     * Created anew in every onCreateView. The click listeners and the text watcher read this field
     * when they fire, not when they are attached.
     */
    private FooterPresenter<FooterView, BotsFooterPresenter> presenter;

    /**
     * Kept here until onStart hands it to the presenter, so it can be set before the presenter
     * exists.
     */
    private FooterPresenter.FooterCallback callback;

    /**
     * Null until createAttachmentMenu runs. showAttachmentMenu checks for that;
     * setAttachmentMenuListener, hideMenuItem and hideCameraItem expect the menu to exist already.
     */
    private PopupMenu attachmentMenu;

    //store this instance for capturing photos
    private Uri pendingPhotoUri;

    //holds the dialog view until file is uploaded
    private Dialog uploadDialog;

    /**
     * Draft text stored by setPendingMessage and returned to the presenter by getDraftText.
     */
    private String pendingMessage;
    /**
     * Created on the first fetchLocation and reused after that.
     */
    private LocationManager locationManager;
    /**
     * Holds the single outstanding location request, if any; it is set to null once a fix arrives
     * or the view is destroyed.
     */
    private LocationListener locationListener;

    /**
     * Hides the soft keyboard of whichever view currently has focus; if no view has focus nothing
     * is done.
     */
    private void hideKeyboard() {
        View v = getActivity().getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    //create a callback for handling menu item clicks
    private PopupMenu.OnMenuItemClickListener createMenuItemClickListener() {
        // Sends each attachment item to its flow. The three storage pickers go through
        // launchPickerForRequest with their own code, while location and camera run their own
        // permission checks.
        return new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.odaas_menuitem_share_visual) {
                    launchPickerForRequest(PERMISSION_REQUEST_MEDIA_ACCESS);
                } else if (itemId == R.id.odaas_menuitem_share_audio) {
                    launchPickerForRequest(PERMISSION_REQUEST_AUDIO_ACCESS);
                } else if (itemId == R.id.odaas_menuitem_share_file) {
                    launchPickerForRequest(PERMISSION_REQUEST_FILE_ACCESS);
                } else if (itemId == R.id.odaas_menuitem_share_location) {
                    requestLocation();
                } else if (itemId == R.id.odaas_menuitem_capture_photo) {
                    requestCameraCapture();
                } else
                    return false;
                // Every id above counts as handled; an unknown id returned false before this line,
                // so the event is not consumed.
                return true;
            }
        };
    }

    //first request for necessary permissions and then launch camera
    private void requestCameraCapture() {
        // Both permissions are requested in one call; the answer returns under
        // PERMISSION_REQUEST_PHOTO_CAPTURE, which calls capturePhoto again on a grant.
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (hasPermissions(permissions)) {
            capturePhoto();
        } else {
            requestFragmentPermissions(permissions, PERMISSION_REQUEST_PHOTO_CAPTURE);
        }
    }

    /**
     * Runs on the UI thread via showPartialResult; the presenter decides what prefix goes in front
     * of the recognized words.
     */
    private void showRecognizedText(final String text) {
        final String message = presenter.withPrefix(text);
        userSpeechMessage.setText(message);
        // Restores full opacity after showSpeechView dimmed an empty message to 0.5.
        userSpeechMessage.setAlpha(1.0f);
    }

    private void capturePhoto() {

        // Nothing happens, with no message, when no installed activity can resolve this intent.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        //ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(Objects.requireNonNull(getActivity()).getPackageManager()) != null) {
            //create the File where the photo should go
            File photoFile = null;
            // If the file cannot be created, photoFile stays null, a snackbar is shown and the
            // camera is not launched.
            try {
                photoFile = createImageFile();
            } catch (IOException e) {
                if (Log.isLoggable(LOG_TAG, Log.ERROR)) {
                    Log.e(LOG_TAG, "Error in saving the file: " + e.getMessage());
                }
                showSnackbar(R.string.odaas_error_in_capturing_photo);
            }
            //continue only if the File was successfully created
            if (photoFile != null) {
                try {
                    // The authority is the app's package name plus ".ODAAS_FILE_PROVIDER" and must
                    // match a FileProvider declared under that authority. The content Uri lets the
                    // camera app write into the app's private file, and it is kept in the field
                    // because onActivityResult reads it after the camera returns.
                    pendingPhotoUri = FileProvider.getUriForFile(Objects.requireNonNull(getActivity()),
                            Objects.requireNonNull(getContext()).getPackageName() + ".ODAAS_FILE_PROVIDER",
                            photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, pendingPhotoUri);
                    startActivityForResult(takePictureIntent, PERMISSION_REQUEST_PHOTO_CAPTURE_RESULT);
                } catch (Exception e) {
                    if (Log.isLoggable(LOG_TAG, Log.ERROR)) {
                        Log.e(LOG_TAG, "Error in accessing the file: " + e.getMessage());
                    }
                    showSnackbar(R.string.odaas_error_in_capturing_photo);
                }
            }
        }
    }

    /**
     * Names look like ODAAS_IMG_<yyyyMMdd_HHmmss>_<digits>.jpg in the app's external Pictures
     * folder. The timestamp only goes down to the second, and createTempFile adds its own digits
     * between prefix and suffix, so two captures in the same second still get different files.
     */
    private File createImageFile() throws IOException {
        //ensure a unique file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "ODAAS_IMG_" + timeStamp + "_";
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(
                imageFileName,                 //prefix
                ".jpg",                    //suffix
                storageDir                    //directory
        );
    }

    /**
     * setType narrows to images, while EXTRA_MIME_TYPES lets pickers that honour it offer videos
     * too. CATEGORY_OPENABLE limits results to Uris that openInputStream can read in FileLoadTask.
     */
    private void pickImage() {

        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);

        //allow only images or videos to be shared
        pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
        pickIntent.setType("image/*");
        pickIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});

        if (pickIntent.resolveActivity(Objects.requireNonNull(getActivity()).getPackageManager()) != null) {
            startActivityForResult(pickIntent, PERMISSION_REQUEST_RESULT);
        }
    }

    /**
     * Picks a track from the shared audio media store; the returned Uri uses the content scheme,
     * so resolveFileName reads its DISPLAY_NAME.
     */
    private void pickAudio() {

        Intent pickIntent = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);

        if (pickIntent.resolveActivity(Objects.requireNonNull(getActivity()).getPackageManager()) != null) {
            startActivityForResult(pickIntent, PERMISSION_REQUEST_RESULT);
        }
    }

    /**
     * Accepts any type; FileLoadTask later reads content only when the resolved file name maps to
     * a known content type.
     */
    private void pickDocument() {
        Intent pickIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
        pickIntent.setType("*/*");

        if (pickIntent.resolveActivity(Objects.requireNonNull(getActivity()).getPackageManager()) != null) {
            startActivityForResult(pickIntent, PERMISSION_REQUEST_RESULT);
        }
    }

    /**
     * Not cancelable, so it stays up until hideUploadProgress dismisses it. Each call creates a new
     * dialog, and the field keeps only the latest.
     */
    private void showUploadProgress() {
        uploadDialog = new Dialog(Objects.requireNonNull(getContext()));

        LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(getActivity())
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because setContentView attaches the view to the dialog window.
        View rootView = inflater.inflate(R.layout.file_upload_progress_dialog, null);

        uploadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        uploadDialog.setContentView(rootView);
        uploadDialog.setCancelable(false);
        uploadDialog.create();
        uploadDialog.show();
    }

    /**
     * Only fine location is asked for; a denial returns under PERMISSION_REQUEST_LOCATION and
     * shows a snackbar.
     */
    private void requestLocation() {
        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        if (hasPermissions(permissions)) {
            fetchLocation();
        } else {
            requestFragmentPermissions(permissions, PERMISSION_REQUEST_LOCATION);
        }
    }

    /**
     * Reached only after hasPermissions or a granted request for ACCESS_FINE_LOCATION, which is
     * what the lint suppression relies on.
     */
    @SuppressLint("MissingPermission")
    private void fetchLocation() {
        if (locationManager == null) {
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        }

        // Uses GPS when it is enabled and falls back to the network provider when it is not.
        String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ?
                LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        //do a single location update and get the location
        //without requesting for periodic updates
        if (locationListener != null) {
            // Dropping an earlier listener keeps at most one request live when the user picks the
            // location item twice before a fix arrives.
            locationManager.removeUpdates(locationListener);
        }
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                //we only need one location update
                //i.e., stop the updates as soon as we get the location
                locationManager.removeUpdates(this);
                // Set to null so onDestroyView does not try to remove a listener that is already
                // gone.
                locationListener = null;
                presenter.sendLocation(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // A zero minimum time and distance deliver the first fix as soon as it is available; the
        // listener unregisters itself on that fix, so only one location is sent. Callbacks arrive
        // on the calling thread's looper, here the UI thread.
        locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
    }

    @Override
    public void describeSendButton() {
        setViewDescription(sendButton, R.string.odaas_content_desc_button_send);
    }

    @Override
    public void setAttachmentMenuListener() {
        // Acts on the current menu, so it must run after createAttachmentMenu.
        attachmentMenu.setOnMenuItemClickListener(createMenuItemClickListener());
    }

    @Override
    public void describeAttachButton() {
        setViewDescription(attachButton, R.string.odaas_content_desc_button_attach);
    }

    @Override
    public void hideAttachmentButton() {
        attachButton.setVisibility(View.GONE);
    }

    @Override
    public void setFooterStartPadding() {
        // Changes only the start-side (left) padding to 4sdp and keeps the other three sides as
        // they are.
        footerLayout.setPadding((int) Objects.requireNonNull(getContext()).getResources().getDimension(R.dimen._4sdp),
                footerLayout.getPaddingTop(),
                footerLayout.getPaddingRight(),
                footerLayout.getPaddingBottom());
    }

    @Override
    public int getSendButtonTag() {
        // The tag holds a string resource id, set in bindViews and setMicButton; the presenter
        // compares it with those ids to tell send mode from microphone mode.
        return (Integer) sendButton.getTag();
    }

    @Override
    @NonNull
    public String getInputText() {
        return inputField.getText().toString();
    }

    @Override
    public void showAttachmentMenu() {
        // Shows the attachment menu once createAttachmentMenu has created it; before that it does
        // nothing.
        if (attachmentMenu != null) {
            attachmentMenu.show();
        }
    }

    @Override
    public void showPartialResult(final String partialResult) {
        // Speech results may arrive on another thread, so the update is posted to the UI thread. A
        // null partial result is ignored and others are trimmed first.
        Activity activity = getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (partialResult != null) {
                    showRecognizedText(partialResult.trim());
                }
            }
        });
    }

    public void setPendingMessage(String message) {
        pendingMessage = message;
    }

    @Override
    public void hideCameraItem() {
        // Hides the capture item when no package manager is available or the device reports no
        // camera feature.
        if (Objects.requireNonNull(getActivity()).getPackageManager() == null ||
                !getActivity().getPackageManager().hasSystemFeature(
                        PackageManager.FEATURE_CAMERA)) {
            hideMenuItem(R.id.odaas_menuitem_capture_photo);
        }
    }

    @Override
    public void clearInputField() {
        // Setting null empties the field, and the TextWatcher then reports an empty string to
        // presenter.updateSendButton.
        inputField.setText(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The camera result is read from pendingPhotoUri and a picker result from data.getData().
        // Cancelled results, and a picker result with no data, start nothing. The dialog is shown
        // before the task starts so it covers the whole load until the presenter calls
        // hideUploadProgress.
        if (requestCode == PERMISSION_REQUEST_PHOTO_CAPTURE_RESULT) {
            if (resultCode == Activity.RESULT_OK) {
                showUploadProgress();
                new FileLoadTask().execute(pendingPhotoUri);
            }
        } else if (requestCode == PERMISSION_REQUEST_RESULT) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Uri uri = data.getData();
                    showUploadProgress();
                    new FileLoadTask().execute(uri);
                }
            }
        }
        // Passes every result on to the superclass, including codes handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Views are bound and default states set before the presenter exists; initialize runs only
        // after setView, so any view calls it makes reach this fragment.
        View root = inflater.inflate(R.layout.fragment_footer, container, false);
        bindViews(root);

        // Keeps this fragment instance across configuration changes, so fields such as
        // pendingPhotoUri and callback survive; onCreateView still runs again and builds a new
        // presenter.
        setRetainInstance(true);

        presenter = new FooterPresenter<>();
        presenter.setView(this);

        presenter.initialize();

        return root;
    }

    @Override
    public void onDestroyView() {
        // Cancels any outstanding location request so no fix is sent after the view is gone, then
        // detaches the presenter.
        super.onDestroyView();
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
            locationListener = null;
        }
        if (presenter != null) {
            presenter.detach();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only the first grant result is read. The three picker codes share the storage permission
        // answer, and the inner switch reopens the picker that asked for it.
        switch (requestCode) {

            case PERMISSION_REQUEST_AUDIO_ACCESS:
            case PERMISSION_REQUEST_FILE_ACCESS:
            case PERMISSION_REQUEST_MEDIA_ACCESS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    switch (requestCode) {
                        case PERMISSION_REQUEST_MEDIA_ACCESS:
                            pickImage();
                            break;
                        case PERMISSION_REQUEST_AUDIO_ACCESS:
                            pickAudio();
                            break;
                        case PERMISSION_REQUEST_FILE_ACCESS:
                            pickDocument();
                            break;
                    }
                } else {
                    showSnackbar(R.string.odaas_require_storage_access_permission);
                }
                break;
            // A grant resumes the speech start that startSpeech put off.
            case PERMISSION_REQUEST_SPEECH_ACCESS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    presenter.startListening();
                } else {
                    showSnackbar(R.string.odaas_require_audio_recording_permission);
                }
                break;
            // A grant restarts capture, which checks for a camera app again and creates the image
            // file.
            case PERMISSION_REQUEST_PHOTO_CAPTURE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    capturePhoto();
                } else {
                    showSnackbar(R.string.odaas_require_camera_permission);
                }
                break;
            // A grant runs the same fetch that requestLocation would have run.
            case PERMISSION_REQUEST_LOCATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fetchLocation();
                } else {
                    showSnackbar(R.string.odaas_require_location_permission);
                }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // callback must be set through setCallback before the fragment starts, or null
        // is handed to the presenter.
        presenter.setCallback(callback);
    }

    @Override
    public void createAttachmentMenu() {
        // Replaces the whole menu, dropping the previous items and click listener.
        // setAttachmentMenuListener must follow for the items to respond.
        attachmentMenu = new PopupMenu(getContext(), attachButton);
        // Items are then shown or hidden through hideMenuItem and hideCameraItem.
        attachmentMenu.inflate(R.menu.odaas_menu_attachment);
    }

    @Override
    @Nullable
    public String getDraftText() {
        return pendingMessage;
    }

    @Override
    public void startSpeech() {

        // The keyboard is hidden first. Recording starts only with RECORD_AUDIO held; otherwise
        // PERMISSION_REQUEST_SPEECH_ACCESS retries startListening after a grant.
        hideKeyboard();
        //ensure that audio permissions are granted
        String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};
        if (hasPermissions(permissions)) {
            presenter.startListening();
        } else {
            requestFragmentPermissions(permissions,
                    PERMISSION_REQUEST_SPEECH_ACCESS);
        }
    }

    /**
     * Asks for READ_EXTERNAL_STORAGE under the picker's own code, so after a grant
     * onRequestPermissionsResult opens the same picker. A code other than the three picker codes
     * opens nothing even with the permission held.
     */
    private void launchPickerForRequest(int requestCode) {
        //ensure that the necessary user permissions are granted
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        if (hasPermissions(permissions)) {
            switch (requestCode) {
                case PERMISSION_REQUEST_AUDIO_ACCESS:
                    pickAudio();
                    break;
                case PERMISSION_REQUEST_FILE_ACCESS:
                    pickDocument();
                    break;
                case PERMISSION_REQUEST_MEDIA_ACCESS:
                    pickImage();
                    break;
            }
        } else {
            requestFragmentPermissions(permissions, requestCode);
        }
    }

    @Override
    public void hideUploadProgress() {
        // Does nothing if no dialog has been shown; otherwise it dismisses the one shown most
        // recently.
        if (uploadDialog != null) {
            uploadDialog.dismiss();
        }
    }

    /**
     * Anchored on the activity's content root and shown for a short time.
     */
    public void showSnackbar(int messageId) {
        Snackbar snackbar = Snackbar.make(Objects.requireNonNull(getActivity())
                        .findViewById(android.R.id.content), messageId,
                BaseTransientBottomBar.LENGTH_SHORT);
        snackbar.show();
    }

    /**
     * Must be called before onStart for the presenter to receive it.
     */
    public void setCallback(FooterPresenter.FooterCallback callback) {
        this.callback = callback;
    }

    @Override
    public void showSpeechSendButton(boolean enabled) {
        // The widened padding goes on the side where the button sits. Enabled in left-to-right
        // layout gives left 12sdp and right 36sdp, right-to-left gives left 36sdp and right 12sdp;
        // disabled gives 12sdp on both sides.
        if (ThemeUtils.isRtl(getContext())) {
            inputField.setPadding((int) Objects.requireNonNull(getContext()).getResources().getDimension(
                    enabled ?
                            R.dimen._36sdp :
                            R.dimen._12sdp),
                    inputField.getPaddingTop(),
                    (int) Objects.requireNonNull(getContext()).getResources().getDimension(R.dimen._12sdp),
                    inputField.getPaddingBottom());
        } else {
            inputField.setPadding((int) Objects.requireNonNull(getContext()).getResources().getDimension(R.dimen._12sdp),
                    inputField.getPaddingTop(),
                    (int) Objects.requireNonNull(getContext()).getResources().getDimension(
                            enabled ?
                                    R.dimen._36sdp :
                                    R.dimen._12sdp),
                    inputField.getPaddingBottom());
        }

        speechSendButton.setVisibility(enabled ? View.VISIBLE : View.GONE);

        //set tooltip and content description for accessibility
        if (enabled) {
            // When shown, it starts dimmed and not clickable until setSendButtonState turns it on.
            setViewDescription(speechSendButton, R.string.odaas_content_desc_button_send);
            setButtonEnabled(speechSendButton, false);
        }
    }

    /**
     * Tooltips use the platform method on Android O and later and TooltipCompat before that; the
     * same string serves as the content description for accessibility.
     */
    private void setViewDescription(View itemView,int description){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            itemView.setTooltipText(getString(description));
        } else {
            TooltipCompat.setTooltipText(itemView, getString(description));
        }
        itemView.setContentDescription(getString(description));
    }

    @Override
    public void showAudioLevels(final Float[] amplitudes) {
        Activity activity = getActivity();
        // Audio levels may come off the UI thread; invalidate makes the visualizer redraw with the
        // new amplitudes.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                visualizer.setAmplitudeList(amplitudes);
                visualizer.invalidate();
            }
        });
    }

    private void bindViews(View rootView) {

        footerLayout = rootView.findViewById(R.id.odaas_fragment_footer);

        speechLayout = rootView.findViewById(R.id.odaas_speech_view);
        // The speech panel and visualizer start hidden and appear only through showSpeechView.
        speechLayout.setVisibility(View.GONE);

        speechVisualizerLayout = rootView.findViewById(R.id.odaas_speech_visualizer_layout);
        speechVisualizerLayout.setVisibility(View.GONE);
        visualizer = rootView.findViewById(R.id.odaas_speech_visualizer);

        inputField = rootView.findViewById(R.id.odaas_footer_input);
        inputField.setBackground(AppCompatResources.getDrawable(getContext(), R.drawable.odaas_footer_edittext_selector));

        userSpeechMessage = rootView.findViewById(R.id.odaas_user_speech_message);
        //enable scrolling with overflowing text
        userSpeechMessage.setMovementMethod(new ScrollingMovementMethod());

        speechSendButton = rootView.findViewById(R.id.odaas_button_speech_send);
        speechSendButton.setImageTintList(AppCompatResources.getColorStateList(Objects.requireNonNull(getContext()),
                R.color.odaas_footer_inline_buttons_selector));
        //disable by default
        showSpeechSendButton(false);

        attachButton = rootView.findViewById(R.id.odaas_button_attach);
        attachButton.setImageTintList(AppCompatResources.getColorStateList(Objects.requireNonNull(getContext()),
                R.color.odaas_footer_buttons_selector));

        sendButton = rootView.findViewById(R.id.odaas_button_send);
        sendButton.setImageTintList(AppCompatResources.getColorStateList(Objects.requireNonNull(getContext()),
                R.color.odaas_footer_buttons_selector));
        // Starts in send mode; setMicButton replaces this tag when the presenter switches to the
        // microphone.
        sendButton.setTag(R.string.odaas_button_tag_send);

        cancelButton = rootView.findViewById(R.id.odaas_button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onCancelClicked();
            }
        });

        speechSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whatever is in the input field, which is where hideSpeechView puts
                // recognized text when it moves it.
                presenter.sendSpeechText(getInputText());
            }
        });

        attachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onAttachClicked();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter chooses between sending the text and starting speech, using the
                // current button state.
                presenter.onSendButtonClicked(getInputText());
            }
        });

        //update when the user enters something
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, including setText from setInputText and clearInputField,
                // so the presenter can update the send button state.
                presenter.updateSendButton(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void showSpeechView(String text) {
        //update the view layout
        footerLayout.setVisibility(View.GONE);
        // The speech panel replaces the footer. An empty text keeps whatever the message view
        // already held and dims it to half opacity.
        speechLayout.setVisibility(View.VISIBLE);
        speechVisualizerLayout.setVisibility(View.VISIBLE);
        //update the text
        if (!TextUtils.isEmpty(text)) {
            userSpeechMessage.setText(text);
        } else {
            userSpeechMessage.setAlpha(0.5f);
        }
    }

    public void setInputEnabled(boolean enabled) {
        // Focus is requested only when enabling, so the field is ready for typing.
        inputField.setEnabled(enabled);
        if (enabled) {
            inputField.requestFocus();
        }

        //update the button states
        if (!enabled) {
            // Disabling sets both buttons back to full opacity and leaves them greyed out only
            // through setEnabled. Enabling with an empty field dims the button in use: the send
            // button when speech is off, the speech send button when speech is on without
            // auto-send. Other cases leave opacity as it was.
            sendButton.setAlpha(1.0f);
            speechSendButton.setAlpha(1.0f);
        } else if (!presenter.isSpeechRecognitionEnabled() &&
                Objects.requireNonNull(inputField).getText().length() == 0) {
            sendButton.setAlpha(0.75f);
        } else if (presenter.isSpeechRecognitionEnabled() && !presenter.isAutoSendEnabled()
                && Objects.requireNonNull(inputField).getText().length() == 0) {
            speechSendButton.setAlpha(0.75f);
        }
        sendButton.setEnabled(enabled);
        speechSendButton.setEnabled(enabled);
        attachButton.setEnabled(enabled);

        //reset the speech state
        if (!enabled) {
            // Disabling also closes the speech panel, dropping its text and leaving the input
            // field as it is.
            hideSpeechView(false, false);
        }
    }

    @Override
    public void setSendButtonState(boolean isSpeechSend, boolean enabled) {
        // Only the chosen button changes; the other keeps its state.
        if (isSpeechSend) {
            setButtonEnabled(speechSendButton, enabled);
        } else {
            setButtonEnabled(sendButton, enabled);
        }
    }

    @Override
    public void setInputText(String text) {
        // Focus moves to the field. For non-null text the cursor is put after the last character,
        // so for "hello" the selection is at index 5.
        inputField.setText(text);
        inputField.requestFocus();
        if (text != null) {
            inputField.setSelection(inputField.getText().length());
        }

    }

    @Override
    public void setMicButton(int drawable, int contentDescription, int tag) {
        // Icon, tag and description change together, so getSendButtonTag and accessibility stay in
        // line with the icon.
        sendButton.setImageResource(drawable);
        sendButton.setTag(tag);
        setViewDescription(sendButton, contentDescription);
    }

    @Override
    public void hideMenuItem(int id) {
        //hide the given item of the attachment menu
        MenuItem item = attachmentMenu.getMenu().findItem(id);
        // findItem returns the item from the current menu; a new menu from createAttachmentMenu
        // shows its items again until they are hidden again.
        item.setVisible(false);
    }

    @Override
    public void showSpeechError(final String errorMessage) {
        Activity activity = getActivity();
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Both timeout codes show the recognition error, the unsupported locale
                        // code shows the locale message, and every other code, null included,
                        // shows the recording error. The panel then closes without moving text and
                        // the button returns to microphone mode.
                        showSnackbar(
                                "too_much_speech_timeout".equals(errorMessage) || "no_speech_timeout".equals(errorMessage) ?
                                        R.string.odaas_error_in_speech_recognition :
                                        "unsupported_speech_locale".equals(errorMessage) ?
                                                R.string.odaas_error_speech_unsupported_locale :
                                                R.string.odaas_error_in_recording_audio);
                        hideSpeechView(false, false);
                        setMicButton(R.drawable.ic_odaas_mic, R.string.odaas_content_desc_button_speak, R.string.odaas_button_tag_speak);
                    }
                }
        );
    }

    private void setButtonEnabled(View view, boolean enabled) {
        // The disabled look is 0.75 opacity and no clicks; setEnabled is left alone, which
        // setInputEnabled handles on its own.
        float alpha = enabled ? 1.0f : 0.75f;
        view.setAlpha(alpha);
        view.setClickable(enabled);
    }

    @Override
    public void hideSpeechView(boolean moveTextToInput, boolean clearInput) {
        //hide the speech view and reset the values
        speechVisualizerLayout.setVisibility(View.GONE);
        // The text is read before it is cleared. moveTextToInput moves it into the input field,
        // clearInput empties the field, and with both false the field keeps its text and the speech
        // text is dropped.
        String draftMessage = userSpeechMessage.getText().toString();
        // Read before it is cleared, so setInputText below still gets the recognized text.
        userSpeechMessage.setText(null);
        speechLayout.setVisibility(View.GONE);
        footerLayout.setVisibility(View.VISIBLE);

        //either move the recognized speech text into the input area or clear it
        if (moveTextToInput) {
            setInputText(draftMessage);
        } else if (clearInput) {
            setInputText(null);
        }
    }

    @Override
    public void showError(final String message) {

    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the UI thread, which hands the
     * result to the presenter. Only the first Uri passed to execute is used.
     */
    class FileLoadTask extends AsyncTask<Uri, Void, FileWrapper> {

        @Override
        protected FileWrapper doInBackground(Uri... uri) {
            return loadFileInBackground(uri);
        }

        protected FileWrapper loadFileInBackground(Uri... uri) {
            byte[] content;

            byte[] bytes = new byte[0];

            // The name is resolved first. If URLConnection's file name map has no content type for
            // it, a wrapper with null content is returned and nothing is read; a read failure
            // gives a zero-length array instead.
            String fileName = resolveFileName(uri[0]);
            FileNameMap fileNameMap = URLConnection.getFileNameMap();
            if (fileNameMap.getContentTypeFor(fileName) == null) {
                return new FileWrapper(null, fileName);
            }

            // Both streams are closed by try-with-resources. A null stream from openInputStream
            // falls through to the empty result below.
            try (InputStream inputStream = getActivity().getContentResolver().openInputStream(uri[0])) {
                if (inputStream != null) {
                    try (ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream()) {
                        //a non-empty buffer is needed, available() may report 0
                        byte[] buffer = new byte[Math.max(inputStream.available(), 8192)];
                        int len;
                        // read returns -1 only at end of stream, and each pass appends however
                        // many bytes it got. With an 8192-byte buffer, a 20000-byte file could
                        // take reads of 8192, 8192 and 3616 bytes before -1.
                        while ((len = inputStream.read(buffer)) >= 0) {
                            byteBuffer.write(buffer, 0, len);
                        }
                        byteBuffer.flush();
                        content = byteBuffer.toByteArray();
                        return new FileWrapper(content, fileName);
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached after an exception or a null stream; the content is a zero-length array, not
            // null.
            return new FileWrapper(bytes, fileName);
        }

        @Override
        protected void onPostExecute(FileWrapper fileWrapper) {
            deliverFile(fileWrapper);
        }

        protected void deliverFile(FileWrapper fileWrapper) {
            presenter.sendFile(fileWrapper);
        }

        /**
         * Content Uris give the first row's DISPLAY_NAME, file Uris their last path segment. Other
         * schemes, a Uri with no scheme or a query with no row give an empty name.
         */
        private String resolveFileName(Uri uri) {
            String fileName = "";
            String uriScheme = uri.getScheme();
            if (uriScheme == null) {
                return fileName;
            }

            if (Objects.equals(uriScheme, "content")) {
                String[] projection = new String[]{MediaStore.Images.ImageColumns.DISPLAY_NAME};
                // The cursor is closed by try-with-resources; a null cursor or an empty result
                // leaves the name empty.
                try (Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);
                        fileName = cursor.getString(index);
                    }
                }
            } else if (Objects.equals(uriScheme, "file")) {
                fileName = uri.getLastPathSegment();
            }

            return fileName;
        }
    }
}
