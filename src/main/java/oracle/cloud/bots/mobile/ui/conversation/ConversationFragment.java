/*
 * Runs the bot conversation screen as a fragment. onCreateView binds the RecyclerView, creates a
 * ConversationPresenter tied to this view and attaches it; if messages already exist, the
 * presenter calls setupMessageList back to build the list over Bots.getAllConversations(). Card
 * clicks reach the inner ActionHandler, which either forwards to the presenter (postbacks,
 * resends, location) or starts Android intents (dialer, browser, maps, share chooser, image and
 * document viewers). A download needs storage permission first, so the URL is kept in a field and
 * the download resumes in onRequestPermissionsResult. The media helpers pause or reset the audio
 * and video state held by the adapter.
 */
package oracle.cloud.bots.mobile.ui.conversation;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import oracle.cloud.bots.mobile.core.Bots;
import oracle.cloud.bots.mobile.core.payload.Action;
import oracle.cloud.bots.mobile.core.payload.CallAction;
import oracle.cloud.bots.mobile.core.payload.PostBackAction;
import oracle.cloud.bots.mobile.core.payload.ShareAction;
import oracle.cloud.bots.mobile.core.payload.UrlAction;
import oracle.cloud.bots.mobile.ui.R;
import oracle.cloud.bots.mobile.ui.activity.WebViewActivity;
import oracle.cloud.bots.mobile.ui.adapter.CardActionListener;
import oracle.cloud.bots.mobile.ui.adapter.ImageActivity;
import oracle.cloud.bots.mobile.ui.adapter.MessageAdapter;
import oracle.cloud.bots.mobile.ui.base.PermissionFragment;
import oracle.cloud.bots.mobile.ui.util.AppPreferences;

public class ConversationFragment extends PermissionFragment implements ConversationView {
  private final String tag = ConversationFragment.class.getSimpleName();
  private RecyclerView recyclerView;
  private MessageAdapter adapter;
  private ConversationPresenter<ConversationView, ConversationInteractor> presenter;
  /**
   * Held here until onStart hands it to the presenter, so a listener set after onStart is not
   * forwarded until the next start.
   */
  private ConversationPresenter.Listener listener;
  private LinearLayoutManager layoutManager;
  /**
   * Written by onDownloadRequested and read by startDownload, possibly only after the permission
   * dialog returns; a second request before that result replaces it.
   */
  private String downloadUrl;
  /**
   * Scroll state captured just before a data refresh and restored on the next frame, so a refresh
   * does not move the list.
   */
  private Parcelable savedScrollState;

  public ConversationFragment() {
  }

  @Override
  public void showError(final String message) {
    // Don't notify user about such errors from here
  }

  @Override
  public void setupMessageList() {
    // Before onCreateView has bound the views, recyclerView is null; nothing is built and adapter
    // stays null.
    if (recyclerView != null) {
      recyclerView.setHasFixedSize(true);
      // Predictive item animations are turned off, and stackFromEnd anchors the content to the
      // bottom, so a short chat sits at the bottom and the newest messages stay in view.
      layoutManager = new NoPredictiveLayoutManager(getActivity());
      layoutManager.setStackFromEnd(true);
      layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
      recyclerView.setLayoutManager(layoutManager);
      // The adapter is given the live list from Bots, which is why notifyDataSetChanged alone is
      // enough to show new messages; clicks go to the presenter and to ActionHandler.
      adapter = new MessageAdapter(getActivity(), Bots.getAllConversations(),
          presenter, new ActionHandler());
      recyclerView.setAdapter(adapter);
    }
  }

  public void stopMedia() {
    // With no adapter there is no media to stop; otherwise playback is reset before the adapter is
    // cleared.
    if (adapter != null) {
      stopAudio();
      stopVideo();
      adapter.clear();
    }
  }

  /**
   * Update the list of messages
   */
  public void updateMessages() {

    if (adapter != null) {
      adapter.notifyDataSetChanged();
    } else {
      // If the list was never built, for example because there were no messages when the view
      // attached, the first update builds it.
      setupMessageList();
    }
  }

  public void playNotification() {
    // Do Not Disturb is checked here; the presenter then decides from configuration and
    // preferences whether to actually play.
    if (isSoundAllowed()) {
      presenter.playNotificationSound();
    }
  }

  public void pauseAudio() {
    // Pausing only happens while audio is actually playing.
    if (adapter != null && adapter.getAudioPlayers() != null && adapter.isAudioPlaying()) {
      adapter.pauseAudio();
    }
  }

  public void pauseVideo() {
    if (adapter != null && adapter.getVideoViews() != null && adapter.isVideoPlaying()) {
      adapter.pauseVideo();
    }
  }

  public void stopAudio() {
    // Besides stopping, the player is released and position and duration are zeroed, so the next
    // playback starts from the beginning.
    if (adapter != null && adapter.getAudioPlayers() != null) {
      adapter.stopAudio();
      adapter.releaseAudio();
      adapter.setAudioPosition(0);
      adapter.setAudioDuration(0);
      adapter.setAudioPlayer(null);
    }
  }

  public void stopVideo() {
    if (adapter != null && adapter.getVideoViews() != null) {
      adapter.stopVideo();
      adapter.setVideoPosition(0);
      adapter.setVideoDuration(0);
      adapter.setVideoView(null);
    }
  }

  /**
   * Causes the list of messages to scroll to the bottom.
   */
  public void scrollToBottom() {
    if (recyclerView != null && adapter != null && adapter.getItemCount() > 0) {
      // Posting defers the scroll until after pending layout work, so the new item count is
      // already in place.
      recyclerView.post(new Runnable() {
        @Override
        public void run() {
          recyclerView.smoothScrollToPosition(adapter.getItemCount());
        }
      });
    }
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater,
                           ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_conversation, container, false);
    bindViews(v);
    // The instance survives configuration changes, but onCreateView still runs each time, so a new
    // presenter is created and attached with every view.
    setRetainInstance(true);
    presenter = new ConversationPresenter<>(AppPreferences
        .getInstance(Objects.requireNonNull(getActivity()).getApplicationContext()));
    presenter.setView(this);
    // Order matters: onViewAttached may call setupMessageList right away, which needs recyclerView
    // already bound and presenter already assigned, since the presenter is passed to the adapter.
    presenter.onViewAttached();

    return v;
  }

  private boolean isSoundAllowed() {

    // Below API 26 sound is always allowed. From API 26 the global "zen_mode" setting is read:
    // only 0 allows sound, and any other value or a missing setting blocks it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      try {
        final Integer notifConfig = Settings.Global.getInt(Objects.requireNonNull(getActivity()).getContentResolver(),
            "zen_mode");
        return notifConfig == 0;
      } catch (Settings.SettingNotFoundException e) {
        if (Log.isLoggable(tag, Log.ERROR)) {
          Log.e(tag, "DND Settings Unavailable", e);
        }
        return false;
      }
    } else {
      return true;
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    if (presenter != null) {
      // Detaching stops the presenter from calling into a view that has been destroyed.
      presenter.detach();
    }
  }

  private void startDownload() {
    final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
    // The MIME type comes from the URL's file extension. Example: ".../photo.jpg" gives
    // "image/jpeg", so type is "image", extension becomes ".jpeg" and the file is named
    // ODAAS_IMG_<timestamp>.jpeg. With an unknown extension, mime is null and the name is
    // ODAAS_<timestamp> with no extension.
    final String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(downloadUrl));
    String prefix = "ODAAS_";
    String extension = "";
    String type = null;
    if (mime != null) {
      final String[] mimeParts = mime.split("/");
      if (mimeParts.length > 0) {
        type = mimeParts[0];
        if (mimeParts.length > 1) {
          extension = "." + mimeParts[1];
        }
      }
    }

    if ("image".equals(type)) {
      prefix = prefix + "IMG_";
    }

    final String timeStamp = new SimpleDateFormat(
        "yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, prefix + timeStamp + extension);
    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
    request.allowScanningByMediaScanner();
    // Throws if the fragment is no longer attached to a context.
    DownloadManager dm = (DownloadManager) Objects.requireNonNull(getContext()).getSystemService(Context.DOWNLOAD_SERVICE);
    Objects.requireNonNull(dm).enqueue(request);
  }

  @Override
  public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
    // 683 must match the code passed by onDownloadRequested. Only the first grant result is checked.
    if (683 == requestCode) {
      // An empty result array, as with a cancelled request, counts as a denial and shows the
      // snackbar.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        startDownload();
      } else {
        showSnackbar(R.string.odaas_require_download_to_storage_access_permission);
      }
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    // The presenter gets the stored listener on every start.
    presenter.setListener(listener);
  }

  @Override
  public void playNotificationSound() {
    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    Ringtone r = RingtoneManager.getRingtone(getActivity(), defaultSoundUri);
    r.play();
  }

  /**
   * Interested class can set this listener to get events when a location action is selected.
   *
   * @param listener - Listener implementation.
   */
  public void setListener(ConversationPresenter.Listener listener) {
    this.listener = listener;
  }

  /**
   * Binds Views for the Fragment
   *
   * @param view
   */
  private void bindViews(View view) {
    recyclerView = view.findViewById(R.id.odaas_recycler_view_messages_list);
  }

  /**
   * Updates the display of the messages.
   */
  @Override
  public void refreshMessages() {
    if (recyclerView != null && layoutManager != null && adapter != null) {
      // The position is captured before notifyDataSetChanged, which would otherwise reset the
      // visible layout.
      savedScrollState = layoutManager.onSaveInstanceState();
      adapter.notifyDataSetChanged();
      recyclerView.post(new Runnable() {

        @Override
        public void run() {
          if (savedScrollState != null && layoutManager != null) {
            layoutManager.onRestoreInstanceState(savedScrollState);
          } else {
            // Fallback when no state was captured: jump to the end of the list.
            recyclerView.smoothScrollToPosition(adapter.getItemCount());
          }
        }
      });
    }
  }

  /**
   * Show the snackbar with appropriate content.
   *
   * @param resourceId - The id of the resource that has the message content.
   */
  public void showSnackbar(int resourceId) {
    // Throws if the fragment is not attached to an activity.
    Snackbar.make(Objects.requireNonNull(getActivity()).findViewById(android.R.id.content),
        resourceId, Snackbar.LENGTH_SHORT).show();
  }

  /**
   * Allows the Model to set connected state.
   *
   * @param flag
   */
  public void setConnected(boolean flag) {
    // The presenter refreshes the message list only when this flag differs from its current value.
    presenter.setConnected(flag);
  }

  /**
   * Linear layout manager with predictive item animations disabled.
   */
  class NoPredictiveLayoutManager extends LinearLayoutManager {
    public NoPredictiveLayoutManager(Context context) {
      super(context);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
      return false;
    }
  }

  /**
   * Dispatches card actions by their type tag; each cast assumes the tag matches the subclass, and
   * any other type is silently ignored.
   */
  class ActionHandler implements CardActionListener {

    private ActionHandler() {
    }

    @Override
    public void onActionClicked(Action action) {
      if (action.getActionType() == Action.ActionType.POSTBACK) {
        handlePostBack(action);
      } else if (action.getActionType() == Action.ActionType.URL) {
        openUrl(action);
      } else if (action.getActionType() == Action.ActionType.CALL) {
        dialNumber(action);
      } else if (action.getActionType() == Action.ActionType.LOCATION) {
        requestLocation();
      } else if (action.getActionType() == Action.ActionType.SHARE) {
        shareText(((ShareAction)action).getShareText());
      }
    }

    @Override
    public void onImageClicked(final String url) {
      final Intent imageIntent = new Intent(getActivity(), ImageActivity.class);
      imageIntent.putExtra("IMAGE_URL", url);
      // The URL reaches ImageActivity through the "IMAGE_URL" extra.
      ConversationFragment.this.startActivity(imageIntent);
    }

    @Override
    public void onResendText(final String text) {
      presenter.sendMessage(text);
    }

    @Override
    public void onDownloadRequested(final String url) {
      downloadUrl = url;
      // Without permission, the request code 683 is sent; the download then resumes or fails in
      // onRequestPermissionsResult.
      if (hasPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
        startDownload();
      } else {
        requestFragmentPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 683);
      }
    }

    private void handlePostBack(Action action) {
      presenter.sendPostBack((PostBackAction) action);
    }

    private void dialNumber(Action action) {
      // Launches number dialer.
      CallAction callInfo = (CallAction) action;
      // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
      Uri number = Uri.parse("tel:" + callInfo.getPhoneNumber());
      Intent dial = new Intent(Intent.ACTION_DIAL, number);
      dial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(dial);
    }

    private void openUrl(Action action) {
      // Opens the URL with an external viewer.
      UrlAction urlAction = (UrlAction) action;
      Uri uri = Uri.parse(urlAction.getUrl());
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      startActivity(intent);
    }

    @Override
    public void onDocumentSelected(final String url) {
      Intent intent = new Intent(getActivity(), WebViewActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // WebViewActivity reads the document address from the "doc_url" extra.
      intent.putExtra("doc_url", url);
      startActivity(intent);
    }

    @Override
    public void onLocationSelected(final double latitude, final double longitude) {
      // Coordinates use Java's default double formatting, e.g. 37.5 and -122.25 give
      // "q=37.5,-122.25".
      Uri gmmIntentUri = Uri.parse("https://maps.google.com/maps?q=" + latitude + "," + longitude);
      Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
      startActivity(mapIntent);
    }

    private void requestLocation() {
      // The presenter stops speech when the configuration enables it, then notifies the listener.
      presenter.onLocationAction();
    }

    private void shareText(final String shareText) {
      Intent sendIntent = new Intent();
      sendIntent.setAction(Intent.ACTION_SEND);
      sendIntent.setType("text/plain");
      sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);

      // A chooser is shown, so the user picks the target app each time.
      startActivity(Intent.createChooser(sendIntent, Objects.requireNonNull(getContext()).getResources().getString(R.string.odaas_share_message_chooser_title)));
    }
  }
}
