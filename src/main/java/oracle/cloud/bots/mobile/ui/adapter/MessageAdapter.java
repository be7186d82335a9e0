/*
 * Renders a chat conversation as a list. getItemViewType sorts messages into user rows (type 1,
 * creator USER) and bot rows (type 2, any other creator), onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder passes each message to that holder's bind. BotMessageViewHolder
 * rebuilds its body on every bind: it hides and clears all views, then adds text, attachments,
 * card lists, location previews and action buttons according to the payload class. Each bound bot
 * holder is recorded in viewHolders, and the adapter's public media methods loop over that list to
 * pause, stop, query or set audio and video state in all holders at once. Clicks go to the
 * CardActionListener. The presenter's connected state and the configuration's past-actions value
 * decide which action buttons stay enabled.
 */
package oracle.cloud.bots.mobile.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.TooltipCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.cloud.bots.mobile.core.Bots;
import oracle.cloud.bots.mobile.core.BotsConfiguration;
import oracle.cloud.bots.mobile.core.internals.PastActions;
import oracle.cloud.bots.mobile.core.payload.Action;
import oracle.cloud.bots.mobile.core.payload.Attachment;
import oracle.cloud.bots.mobile.core.payload.AttachmentMessagePayload;
import oracle.cloud.bots.mobile.core.payload.CardLayout;
import oracle.cloud.bots.mobile.core.payload.CardMessagePayload;
import oracle.cloud.bots.mobile.core.payload.ErrorMessagePayload;
import oracle.cloud.bots.mobile.core.payload.Geolocation;
import oracle.cloud.bots.mobile.core.payload.LocationMessagePayload;
import oracle.cloud.bots.mobile.core.payload.Message;
import oracle.cloud.bots.mobile.core.payload.MessagePayload;
import oracle.cloud.bots.mobile.core.payload.PostBackMessagePayload;
import oracle.cloud.bots.mobile.core.payload.RawMessagePayload;
import oracle.cloud.bots.mobile.core.payload.TextMessagePayload;
import oracle.cloud.bots.mobile.core.util.DateTimeUtils;
import oracle.cloud.bots.mobile.ui.R;
import oracle.cloud.bots.mobile.ui.conversation.ConversationPresenter;
import oracle.cloud.bots.mobile.ui.util.MediaExtensions;
import oracle.cloud.bots.mobile.ui.util.ThemeUtils;

/**
 * MessageAdapter is responsible for populating data onto the
 * RecyclerView items based the message payload.
 * <p>
 * This class extends RecyclerView.Adapter.
 * ViewHolder pattern is used to identify the views to be used such as
 * for user message or bot message.
 */
public class MessageAdapter extends RecyclerView.Adapter {
    /**
     * String TAG for logging.
     */
    private static final String TAG = MessageAdapter.class.getSimpleName();

    /**
     * holds the user's last message index to handle card actions.
     */
    private int lastUserMessageIndex = -1;

    /**
     * BotsConfiguration instance used to access the configurations set by the developer.
     */
    private BotsConfiguration configuration;

    /**
     * The hosting host activity.
     */
    final Activity activity;

    /**
     * Used for the connected state that decides whether action buttons are enabled.
     */
    private final ConversationPresenter presenter;

    /**
     * Listener for button and media link click events.
     */
    final CardActionListener listener;

    /**
     * List of messages that will be populated in the views.
     */
    private final List<Message> messages;

    /**
     * List of open view holders in the recycler view.
     */
    private List<BotMessageViewHolder> viewHolders;

    /**
     * MessageAdapter is responsible for populating data onto the
     * RecyclerView items based the message payload.
     * <p>
     * This class extends RecyclerView.Adapter.
     * ViewHolder pattern is used to identify the views to be used such as
     * for user message or bot message.
     *
     * @param activity the hosting activity.
     * @param messages the list of messages.
     * @param listener the click listener.
     */
    public MessageAdapter(Activity activity, List<Message> messages, ConversationPresenter presenter,
                          CardActionListener listener) {
        this.activity = activity;
        this.messages = messages;
        this.listener = listener;
        this.presenter = presenter;
        // onBindViewHolder appends bot holders here on each bind, and this class never removes
        // them. A holder that is rebound several times is therefore listed several times. The
        // loops below only pause, stop, read or assign values, so repeated entries just repeat the
        // same step on the same holder.
        viewHolders = new ArrayList<>();
        // The configuration is read once, so changes made through Bots after the adapter is built
        // are not seen here. Most reads below check it for null before use.
        configuration = Bots.getBotsConfiguration();
    }

    /**
     * Pauses the audio playback.
     */
    public void pauseAudio() {
        // Only holders whose player is currently playing are touched, and their play icon is
        // restored. No position is saved here, so a later tap on that control resumes from the
        // position audioProgressTask last sampled, which is refreshed once a second while playing.
        for (BotMessageViewHolder holder : viewHolders) {
            if (holder.getAudioPlayer() != null && holder.getAudioPlayer().isPlaying()) {
                holder.getAudioPlayer().pause();
                holder.audioControl.setImageDrawable(activity.getDrawable(R.drawable.ic_odaas_play));
            }
        }
    }

    /**
     * gets the number of items in the list.
     *
     * @return the size of the list.
     */
    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Identifies the message type and returns the <code>int</code> item view
     * type used to populate the message.
     */
    @Override
    public int getItemViewType(int position) {
        // Any creator other than USER, AGENT included, gives type 2 and is drawn by
        // BotMessageViewHolder. onCreateViewHolder and onBindViewHolder branch on these same two
        // numbers.
        boolean fromUser = "USER".equals(messages.get(position).getCreator());
        return fromUser ? 1 : 2;
    }

    /**
     * Pauses the video playback.
     */
    public void pauseVideo() {
        // As in pauseAudio, the current position is not recorded. Resuming through the holder's
        // control uses the value videoProgressTask last stored, which can be up to about a second
        // behind the point where playback paused.
        for (BotMessageViewHolder holder : viewHolders) {
            if (holder.getVideoView() != null && holder.getVideoView().isPlaying()) {
                holder.getVideoView().pause();
                holder.videoControl.setImageDrawable(activity.getDrawable(R.drawable.ic_odaas_play));
            }
        }
    }

    /**
     * Releases the audio players.
     */
    public void releaseAudio() {
        // Each holder's player is released, but the reference stays in the holder, so the null
        // checks in the other loops still pass for it. A released MediaPlayer cannot be prepared
        // or started again.
        for (BotMessageViewHolder holder : viewHolders) {
            if (holder.getAudioPlayer() != null) {
                holder.getAudioPlayer().release();
            }
        }
    }

    /**
     * Stops the audio playback.
     */
    public void stopAudio() {
        for (BotMessageViewHolder holder : viewHolders) {
            if (holder.getAudioPlayer() != null && holder.getAudioPlayer().isPlaying()) {
                // The position is set to 0 below so that the next tap on that holder's control
                // takes the start branch rather than the seek-and-resume branch.
                holder.getAudioPlayer().stop();
                holder.audioControl.setImageDrawable(activity.getDrawable(R.drawable.ic_odaas_play));
                holder.setAudioPosition(0);
            }
        }
    }

    /**
     * Stops the video playback.
     */
    public void stopVideo() {
        for (BotMessageViewHolder holder : viewHolders) {
            if (holder.getVideoView() != null && holder.getVideoView().isPlaying()) {
                // After stopPlayback the zeroed position sends the next control tap to the branch
                // that starts without seeking.
                holder.getVideoView().stopPlayback();
                holder.videoControl.setImageDrawable(activity.getDrawable(R.drawable.ic_odaas_play));
                holder.setVideoPosition(0);
            }
        }
    }

    /**
     * finds the message based on its position and binds the data
     * onto the view holder based on the message type.
     *
     * @param holder   the view holder.
     * @param position the view holder's position.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // msg stays null when the list is null or empty, and the holder's bind then receives null.
        Message msg = null;
        if (messages != null && !messages.isEmpty()) {
            msg = messages.get(position);
            // The scan runs from the end on every bind, so lastUserMessageIndex follows the newest
            // USER message even after messages are appended. Example: creators BOT, USER, BOT, BOT
            // give index 1, and positions 2 and 3 count as latest in bind. With no USER message
            // the field keeps its previous value, which stays -1 until one has been found, so
            // every bot message is then latest.
            for (int i = messages.size() - 1; i >= 0; i--) {
                if ("USER".equals(messages.get(i).getCreator())) {
                    lastUserMessageIndex = i;
                    break;
                }
            }
        }
        switch (holder.getItemViewType()) {
            case 1:
                ((UserMessageViewHolder) holder).bind(msg);
                break;
            case 2:
                BotMessageViewHolder botHolder = (BotMessageViewHolder) holder;
                botHolder.bind(msg, position);
                // The holder is registered after its bind. On a first bind it is not yet in the
                // list, so the stopAudio call made while an audio attachment is added does not
                // reach it.
                viewHolders.add(botHolder);
                break;
        }
    }

    /**
     * Inflates one of the two message xml layouts into the view when the view
     * holer is visible.
     *
     * @param parent   the hosting parent.
     * @param viewType <code>int</code> item type that indicates
     *                 whether the view is for user or bot message.
     * @return the view holder for the corresponding message type.
     */
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 2 inflates the bot layout. Every other value, including 1, inflates the user
        // layout. attachToRoot is false because RecyclerView attaches the item view itself.
        switch (viewType) {
            case 2: {
                LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
                View listItem = layoutInflater.inflate(R.layout.bot_message, parent, false);
                return new BotMessageViewHolder(listItem);
            }
            default: {
                LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
                View bubble = layoutInflater.inflate(R.layout.user_message, parent, false);
                return new UserMessageViewHolder(bubble);
            }
        }
    }

    /**
     * Clears all loaded messages.
     */
    public void clear() {
        // messages is the same list object passed to the constructor, so the caller's list is
        // emptied too. notifyDataSetChanged makes RecyclerView drop and rebind all rows.
        // viewHolders is left as it is.
        messages.clear();
        notifyDataSetChanged();
    }

    /**
     * gets the list of MediaPlayer objects for audio attachments that
     * are attached to a message payload.
     *
     * @return list of MediaPlayer objects.
     */
    public ArrayList<MediaPlayer> getAudioPlayers() {
        ArrayList<MediaPlayer> mediaPlayers = new ArrayList<>();
        for (BotMessageViewHolder holder : viewHolders) {
            if (holder.getAudioPlayer() != null) {
                mediaPlayers.add(holder.getAudioPlayer());
            }
        }
        // Callers get null instead of an empty list. Each bot holder creates a MediaPlayer in its
        // constructor, so the result is non-null once any bot holder has been bound, unless
        // setAudioPlayer(null) replaced the players.
        return mediaPlayers.isEmpty() ? null : mediaPlayers;
    }

    /**
     * Sets the video duration.
     *
     * @param duration the video duration.
     */
    public void setVideoDuration(int duration) {
        for (BotMessageViewHolder holder : viewHolders) {
            // Every registered holder gets the same duration, not only the one showing the video
            // it came from.
            holder.setVideoDuration(duration);
        }
    }

    /**
     * Checks if an audio track is playing.
     *
     * @return a <code>boolean</code> value indicating the availability of playback.
     */
    public boolean isAudioPlaying() {
        for (BotMessageViewHolder holder : viewHolders) {
            // Returns on the first playing player found. Because setAudioPlayer can make holders
            // share one player, several holders may report the same playback.
            if (holder.getAudioPlayer() != null && holder.getAudioPlayer().isPlaying()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if a video is playing.
     *
     * @return a <code>boolean</code> value indicating the availability of playback.
     */
    public boolean isVideoPlaying() {
        for (BotMessageViewHolder holder : viewHolders) {
            if (holder.getVideoView() != null && holder.getVideoView().isPlaying()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the video position.
     *
     * @param pos the video position.
     */
    public void setVideoPosition(int pos) {
        for (BotMessageViewHolder holder : viewHolders) {
            // The same value goes to every holder. A later tap on any paused video control with a
            // non-zero value seeks to this position.
            holder.setVideoPosition(pos);
        }
    }

    /**
     * gets the list of VideoView objects for video attachments that
     * are attached to a message payload.
     *
     * @return list of VideoView objects.
     */
    public ArrayList<VideoView> getVideoViews() {
        ArrayList<VideoView> videoViews = new ArrayList<>();
        for (BotMessageViewHolder holder : viewHolders) {
            if (holder.getVideoView() != null) {
                videoViews.add(holder.getVideoView());
            }
        }
        // videoPlayer is the VideoView found in the bot layout, so entries are non-null for bound
        // holders unless setVideoView(null) replaced them. As with audio, an empty result is
        // returned as null.
        return videoViews.isEmpty() ? null : videoViews;
    }

    /**
     * Gets the TAG.
     *
     * @return the TAG.
     */
    static String getTag() {
        return TAG;
    }

    /**
     * Sets the audio player object.
     *
     * @param mediaPlayer MediaPlayer instance.
     */
    public void setAudioPlayer(MediaPlayer mediaPlayer) {
        for (BotMessageViewHolder holder : viewHolders) {
            // Every registered holder then shares this one player. Their progress tasks, control
            // taps and the adapter's pause and stop loops all act on the same MediaPlayer instead
            // of the one each holder created in its constructor.
            holder.setAudioPlayer(mediaPlayer);
        }
    }

    /**
     * Sets the audio playback position.
     *
     * @param pos the audio position.
     */
    public void setAudioPosition(int pos) {
        for (BotMessageViewHolder holder : viewHolders) {
            // A holder whose control is not playing seeks to this value on its next tap when it is
            // non-zero. Zero sends each holder to the start branch.
            holder.setAudioPosition(pos);
        }
    }

    /**
     * Sets the audio duration.
     *
     * @param duration the audio duration.
     */
    public void setAudioDuration(int duration) {
        for (BotMessageViewHolder holder : viewHolders) {
            // updateTimeLabels shows a label only when both the position and this duration are
            // non-zero, so passing 0 suppresses the restore on the next bind.
            holder.setAudioDuration(duration);
        }
    }

    /**
     * Sets the VideoView object.
     *
     * @param videoView VideoView instance.
     */
    public void setVideoView(VideoView videoView) {
        for (BotMessageViewHolder holder : viewHolders) {
            // getVideoView, the video control, the seek bar listener and videoProgressTask all
            // read this field, so they then drive the given view.
            holder.setVideoView(videoView);
        }
    }

    /**
     * Builds the text shown when no maps key is configured. It has the prefix string, then the
     * title or "latitude, longitude", then the location URL or a maps search link built from the
     * coordinates. Example: with an empty title and URL, latitude 37.5 and longitude -122.1 give
     * the prefix, a line "37.5, -122.1" and a link whose q parameter is 37.5,-122.1. The " \n "
     * separators leave a leading space on each new line.
     */
    private String buildLocationText(Geolocation location) {
        String locationString = activity.getString(R.string.odaas_user_location_message_prefix);

        if (!TextUtils.isEmpty(location.getTitle())) {
            locationString += " \n " + location.getTitle();
        } else {
            locationString += " \n "
                + location.getLatitude() + ", " + location.getLongitude();
        }

        if (!TextUtils.isEmpty(location.getUrl())) {
            locationString += " \n " + location.getUrl();
        } else {
            locationString += " \n https://maps.google.com/maps?q="
                + location.getLatitude() + ',' + location.getLongitude();
        }

        return locationString;
    }

    /**
     * Builds the Google Static Maps URL for the location preview.
     */
    private String buildStaticMapUrl(int width, int height, Geolocation location) {
        // Appends the parameters size=WxH, the roadmap map type, one red marker and the key, in
        // that order. Example: width 600 and height 360 give size=600x360. %7C is the URL-encoded
        // '|' that separates the marker style from its coordinates.
        String URL_STATICMAP = "https://maps.googleapis.com/maps/api/staticmap?";
        String GOOGLE_MAPS_ROADMAP = "&maptype=roadmap";
        String markers = "&markers=color:red%7C"
            + location.getLatitude() + "," + location.getLongitude();
        // configuration is not null-checked here. Both callers reach this only after confirming
        // that the configuration has a non-empty maps key.
        String locationApi = "&key=" + configuration.getGoogleMapsApiKey();
        return new StringBuilder()
            .append(URL_STATICMAP)
            .append("size=").append(width).append("x").append(height)
            .append(GOOGLE_MAPS_ROADMAP)
            .append(markers)
            .append(locationApi)
            .toString();
    }

    /**
     * Loads the map preview into the view; after a failed load, a tap on the view retries it.
     */
    private void loadLocationPreview(final Geolocation location,
                                     final String url,
                                     final ImageView view) {
        // The content description follows the load state: loading here, then loaded or error from
        // the callback, so screen readers can report progress.
        view.setContentDescription(
            activity.getResources().getString(R.string.odaas_content_desc_location_loading));
        // API 23 (M) and newer get the v23 reload and spinner drawables, and older devices get the
        // v21 ones.
        loadImage(view, url,
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                ? R.drawable.odaas_location_reload_v23
                : R.drawable.odaas_location_reload_v21,
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                ? R.drawable.odaas_location_spinner_v23
                : R.drawable.odaas_location_spinner_v21,
            new Callback() {
                @Override
                public void onSuccess() {
                    view.setContentDescription(activity.getResources().getString(
                        R.string.odaas_content_desc_location_loaded));
                    // A successful load replaces any retry listener left by an earlier failure
                    // with one that reports the coordinates to the listener.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onLocationSelected(
                                location.getLatitude(), location.getLongitude());
                        }
                    });
                }

                @Override
                public void onError() {
                    if (Log.isLoggable(getTag(), Log.ERROR)) {
                        Log.e(getTag(), "Error in loading location preview: " + url);
                    }
                    view.setContentDescription(activity.getResources().getString(
                        R.string.odaas_content_desc_location_loading_error));
                    // Tapping a failed preview calls this method again with the same location, URL
                    // and view. That starts a new Picasso request with fresh callbacks, so a user
                    // can retry any number of times.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View clicked) {
                            loadLocationPreview(location, url, view);
                        }
                    });
                }
            });
        // The view is made visible at once so the placeholder spinner shows while the request
        // runs. For user rows this reveals userLocationMessage, which resetViews hid.
        view.setVisibility(View.VISIBLE);
    }

    private void loadImage(ImageView target,
                           String url,
                           int errorImage,
                           int placeHolder,
                           Callback callback) {
        // fit() sizes the image to the target's measured bounds and waits for layout when needed,
        // and centerCrop fills those bounds. Tagging by activity lets Picasso pause or cancel all
        // of this screen's requests together. The callback arrives on the main thread.
        Picasso.with(activity)
            .load(url)
            .placeholder(placeHolder)
            .error(errorImage)
            .fit()
            .centerCrop()
            .tag(activity)
            .into(target, callback);
    }

    /**
     * gets the list item position.
     *
     * @param position the view holder's position in the list.
     * @return the position.
     */
    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes whenever messages before it are
        // inserted or removed.
        return position;
    }

    /**
     * BotMessageViewHolder is responsible for holding the view object for
     * styling and binding the data to the list item views.
     * This class extends RecyclerView.ViewHolder.
     * <p>
     * This class declares and initializes the views as member variables.
     */
    class BotMessageViewHolder extends RecyclerView.ViewHolder {

        private final ConstraintLayout headerContent;
        private final LinearLayout messageLayout;
        private final LinearLayout dynamicMessageLayout;
        private final TextView headerMessage;
        private final TextView footerMessage;
        private final ConstraintLayout footerGlobalActions;
        private final RecyclerView horizontalCardsView;
        private final RecyclerView verticalCardsView;
        private final LinearLayout cardActionsLayout;
        private final LinearLayout globalActionsLayout;
        private final YouTubeThumbnailView youtubeThumbnail;
        private final ConstraintLayout youtubeLayout;
        private final ImageButton youtubePlayButton;
        private final TextView timestamp;
        private final LinearLayout botDetails;
        private final ImageView readReceipt;
        private final ImageView botAvatar;
        private final TextView roleMessage;
        /**
         * The constructor creates this player for every bot holder. addAudioAttachment resets and
         * reuses it across binds, and setAudioPlayer can replace it with a shared instance.
         */
        private MediaPlayer audioPlayer;
        private final ConstraintLayout audioView;
        private final ImageButton audioControl;
        private final TextView audioTimeCurrent;
        private final SeekBar audioSeekBar;
        /**
         * videoPlayer is the VideoView that plays. videoView below is the surrounding container,
         * whose visibility alone is toggled.
         */
        private VideoView videoPlayer;
        private final ConstraintLayout videoView;
        private final ImageButton videoControl;
        private final TextView videoTimeCurrent;
        private final SeekBar videoSeekBar;

        /**
         * The no-argument Handler binds to the looper of the constructing thread. That is the UI
         * thread when RecyclerView creates holders, so the progress tasks update views on that
         * thread.
         */
        private final Handler handler = new Handler();
        /**
         * Durations and positions are in milliseconds, as MediaPlayer and VideoView return them.
         * bind does not reset them, so they carry over when a holder is rebound.
         */
        private int videoDuration;
        private int audioDuration;
        private int videoPosition;
        private int audioPosition;

        /**
         * While a player reference is set, the task re-posts itself every second, even when
         * paused. Only a playing player refreshes the seek bar and the label. Each control tap
         * calls run() once more, and any pending post is removed first, so one chain remains.
         */
        private final Runnable videoProgressTask = new Runnable() {
            @Override
            public void run() {
                if (videoPlayer != null) {
                    if (videoPlayer.isPlaying()) {
                        setVideoDuration(videoPlayer.getDuration());
                        videoSeekBar.setMax(getVideoDuration());
                        setVideoPosition(videoPlayer.getCurrentPosition());
                        videoSeekBar.setProgress(getVideoPosition());
                        videoTimeCurrent.setText(formatTime(getVideoPosition()));
                    }
                    handler.removeCallbacks(this);
                    handler.postDelayed(this, 1000);
                }
            }
        };

        /**
         * Works like videoProgressTask but for audioPlayer. After onCompletion zeroes the position
         * and duration, the task keeps re-posting but changes nothing, because isPlaying is false.
         */
        private final Runnable audioProgressTask = new Runnable() {
            @Override
            public void run() {
                if (audioPlayer != null) {
                    if (audioPlayer.isPlaying()) {
                        // The duration is read again on each tick because setMax needs it, and
                        // prepareAsync may still be running when the first tap arrives.
                        setAudioDuration(audioPlayer.getDuration());
                        audioSeekBar.setMax(getAudioDuration());
                        setAudioPosition(audioPlayer.getCurrentPosition());
                        audioSeekBar.setProgress(getAudioPosition());
                        audioTimeCurrent.setText(formatTime(getAudioPosition()));
                    }
                    handler.removeCallbacks(this);
                    handler.postDelayed(this, 1000);
                }
            }
        };

        private int getVideoDuration() {
            return videoDuration;
        }

        private void updateAudioTime() {
            audioTimeCurrent.setText(formatTime(getAudioPosition()));
        }

        private void updateVideoTime() {
            videoTimeCurrent.setText(formatTime(getVideoPosition()));
        }

        /**
         * Restores the labels on rebind from values kept in the holder. A zero position or
         * duration leaves the label unchanged, as "00:00" from the constructor or whatever was
         * shown before.
         */
        private void updateTimeLabels() {
            if (getAudioPosition() != 0 && getAudioDuration() != 0) {
                updateAudioTime();
            }
            if (getVideoPosition() != 0 && getVideoDuration() != 0) {
                updateVideoTime();
            }
        }

        private int getAudioDuration() {
            return audioDuration;
        }

        /**
         * Instantiates all the views. This method initializes all the views and declares them
         * as member variables.
         *
         * @param view the view object.
         */
        BotMessageViewHolder(View view) {
            super(view);

            headerContent = view.findViewById(R.id.odaas_bot_header_main_content);
            messageLayout = view.findViewById(R.id.odaas_bot_message_layout);
            dynamicMessageLayout = view.findViewById(R.id.odaas_bot_dynamic_message_layout);
            headerMessage = view.findViewById(R.id.odaas_bot_header_message);
            footerMessage = view.findViewById(R.id.odaas_bot_footer_message);
            footerGlobalActions = view.findViewById(R.id.odaas_bot_footer_message_global_actions);
            horizontalCardsView = view.findViewById(R.id.odaas_horizontal_cards_view);
            verticalCardsView = view.findViewById(R.id.odaas_vertical_cards_view);
            cardActionsLayout = view.findViewById(R.id.odaas_message_card_actions_layout);
            globalActionsLayout = view.findViewById(R.id.odaas_message_global_actions_layout);
            youtubeThumbnail = view.findViewById(R.id.odaas_youtube_video_thumbnail);
            youtubeLayout = view.findViewById(R.id.odaas_youtube_layout);
            youtubePlayButton = view.findViewById(R.id.odaas_button_youtube_play);
            // The play icon is set once here. The media controls swap between play and pause icons
            // themselves.
            youtubePlayButton.setImageDrawable(activity.getDrawable(R.drawable.ic_odaas_play));

            timestamp = view.findViewById(R.id.odaas_bot_message_timestamp);
            botDetails = view.findViewById(R.id.odaas_bot_message_details);
            readReceipt = view.findViewById(R.id.odaas_read_receipt);
            botAvatar = view.findViewById(R.id.odaas_bot_avatar);
            roleMessage = view.findViewById(R.id.odaas_role_bot_message);

            // Every bot holder gets its own MediaPlayer, even when its message never has audio.
            // getAudioPlayers therefore counts every registered holder.
            audioPlayer = new MediaPlayer();
            audioView = view.findViewById(R.id.odaas_bot_audio_view);
            audioControl = view.findViewById(R.id.odaas_bot_audio_control);
            audioTimeCurrent = view.findViewById(R.id.odaas_bot_audio_time_current);
            audioSeekBar = view.findViewById(R.id.odaas_bot_audio_seek_bar);
            // Both time labels start at "00:00" so a player shows a time before the first tick of
            // its progress task.
            audioTimeCurrent.setText("00:00");

            videoPlayer = view.findViewById(R.id.odaas_bot_video_player);
            videoView = view.findViewById(R.id.odaas_bot_video_view);
            videoControl = view.findViewById(R.id.odaas_bot_video_control);
            videoTimeCurrent = view.findViewById(R.id.odaas_bot_video_time_current);
            videoSeekBar = view.findViewById(R.id.odaas_bot_video_seek_bar);
            videoTimeCurrent.setText("00:00");
        }

        /**
         * Remove all the views from the list item.
         */
        void clearViews() {
            dynamicMessageLayout.removeAllViews();
            // Drops the resend listener set for error messages, so a recycled holder showing
            // another message cannot trigger a resend.
            messageLayout.setOnClickListener(null);
            cardActionsLayout.removeAllViews();
            globalActionsLayout.removeAllViews();
            timestamp.setText(null);
            headerMessage.setText(null);
            footerMessage.setText(null);
            readReceipt.setImageDrawable(null);

            // Card lists lose both their child views and their adapter, so a recycled holder shows
            // no cards from the previous message until bind sets a new CardAdapter.
            horizontalCardsView.removeAllViewsInLayout();
            horizontalCardsView.setAdapter(null);
            verticalCardsView.removeAllViewsInLayout();
            verticalCardsView.setAdapter(null);
        }

        /**
         * Hide all the views from the list item.
         */
        void hideAll() {
            headerContent.setVisibility(View.GONE);
            messageLayout.setVisibility(View.GONE);
            dynamicMessageLayout.setVisibility(View.GONE);
            headerMessage.setVisibility(View.GONE);
            footerGlobalActions.setVisibility(View.GONE);
            footerMessage.setVisibility(View.GONE);
            horizontalCardsView.setVisibility(View.GONE);
            verticalCardsView.setVisibility(View.GONE);
            cardActionsLayout.setVisibility(View.GONE);
            globalActionsLayout.setVisibility(View.GONE);
            youtubeLayout.setVisibility(View.GONE);
            readReceipt.setVisibility(View.GONE);
            botAvatar.setVisibility(View.GONE);
            audioView.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            // This is the only view whose visibility comes from configuration. Everything else
            // starts hidden, and each payload branch of bind reveals what it uses.
            botDetails.setVisibility(configuration != null
                && configuration.isEnableTimestamp()
                ? View.VISIBLE : View.GONE);
        }

        /**
         * Displays the message footer under the actions.
         *
         * @param footerText the message footer.
         */
        private void showFooter(String footerText) {
            // A null or empty footer leaves the footer hidden. When one is shown, the shared
            // footer container also becomes visible, and global and card actions use that
            // container too.
            if (!TextUtils.isEmpty(footerText)) {
                footerMessage.setText(footerText);
                footerMessage.setVisibility(View.VISIBLE);
                footerGlobalActions.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Sets the audio duration.
         *
         * @param time the audio duration.
         */
        private void setAudioDuration(int time) {
            audioDuration = time;
        }

        /**
         * Sets the video duration.
         *
         * @param time the video duration.
         */
        private void setVideoDuration(int time) {
            videoDuration = time;
        }

        /**
         * Gets the audio position.
         *
         * @return the audio position.
         */
        private int getAudioPosition() {
            return audioPosition;
        }

        /**
         * Gets the video position.
         *
         * @return the video position.
         */
        private int getVideoPosition() {
            return videoPosition;
        }

        private void addYoutubeView(final String videoUrl, LinearLayout parent) {
            youtubeLayout.setVisibility(View.VISIBLE);
            // Group 1 captures the id after youtu.be/, watch?v=, v/, embed/ or user/.../, stopping
            // at '&', '#', '?' or a newline. Example: a youtu.be link ending in /abc123?t=5 gives
            // abc123. If a URL accepted by isYoutubeUrl does not match here, videoId stays null,
            // and the loader and play intent receive null.
            Pattern pattern = Pattern.compile("http(?:s)?:\\/\\/(?:m.)?(?:www\\.)?youtu(?:\\.be\\/|be\\.com\\/(?:watch\\?(?:feature=youtu.be\\&)?v=|v\\/|embed\\/|user\\/(?:[\\w#]+\\/)+))([^&#?\\n]+)",
                Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(videoUrl);
            String videoId = null;
            if (matcher.find()) {
                videoId = matcher.group(1);
            }

            // configuration is not null-checked here. addAttachment calls this method only after
            // confirming a non-empty YouTube key.
            final String youTubeApiKey = configuration.getYouTubeApiKey();
            if (youtubeThumbnail != null) {
                final String finalVideoId = videoId;
                youtubeThumbnail.initialize(
                    youTubeApiKey,
                    new YouTubeThumbnailView.OnInitializedListener() {

                        @Override
                        public void onInitializationSuccess(YouTubeThumbnailView thumbnailView,
                                      final YouTubeThumbnailLoader loader) {
                            // The loader is released after the thumbnail loads or fails, so each
                            // bind gets a fresh loader from initialize rather than holding one
                            // open.
                            loader.setVideo(finalVideoId);
                            loader.setOnThumbnailLoadedListener(new YouTubeThumbnailLoader.OnThumbnailLoadedListener() {
                                @Override
                                public void onThumbnailLoaded(YouTubeThumbnailView thumbView,
                                                               String s) {
                                    loader.release();
                                }

                                @Override
                                public void onThumbnailError(YouTubeThumbnailView thumbView,
                                                               YouTubeThumbnailLoader.ErrorReason event) {
                                    loader.release();
                                }
                            });
                        }

                        @Override
                        public void onInitializationFailure(
                            YouTubeThumbnailView thumbView, YouTubeInitializationResult initialResult) {
                            if (Log.isLoggable(getTag(), Log.ERROR)) {
                                Log.e(getTag(), "Youtube Initialization Failure: " + initialResult);
                            }
                            // If initialization fails, the YouTube layout is hidden and the link
                            // is added as a plain file entry without a download button.
                            youtubeLayout.setVisibility(View.GONE);
                            addFileAttachment(videoUrl, parent, false);
                        }
                    });
            }

            final String playVideoId = videoId;
            // The play button opens the standalone YouTube player as a separate activity with
            // request code 2, so the host activity's result handling receives that code.
            youtubePlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = YouTubeStandalonePlayer.createVideoIntent(activity,
                        youTubeApiKey, playVideoId);
                    activity.startActivityForResult(intent, 2);
                }
            });
        }

        private void addVideoView(final String videoUrl, LinearLayout parent) {
            Uri uri = Uri.parse(videoUrl);
            // Only the URI is set here. Playback waits for the first tap on the control.
            videoPlayer.setVideoURI(uri);
            parent.addView(createDownloadButton(videoUrl));
            videoView.setVisibility(View.VISIBLE);

            videoControl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pausing stores the duration and the current position first so the resume
                    // branch can seek back. The label then shows the total duration, not the
                    // paused position.
                    if (videoPlayer.isPlaying()) {
                        setVideoDuration(videoPlayer.getDuration());
                        setVideoPosition(videoPlayer.getCurrentPosition());
                        videoPlayer.pause();
                        videoTimeCurrent.setText(formatTime(getVideoDuration()));
                        videoControl.setImageDrawable(activity.getDrawable(R.drawable.ic_odaas_play));
                        videoControl.setContentDescription(activity.getResources().getString(
                            R.string.odaas_content_desc_video_play));
                    } else if (getVideoPosition() != 0) {
                        pauseAudio();
                        pauseVideo();
                        videoPlayer.seekTo(getVideoPosition());
                        videoPlayer.start();
                        videoTimeCurrent.setText(formatTime(getVideoPosition()));
                        videoControl.setImageDrawable(activity.getDrawable(R.drawable.ic_odaas_pause));
                        videoControl.setContentDescription(activity.getResources().getString(
                            R.string.odaas_content_desc_video_pause));
                    } else {
                        // With position 0 (never played, completed or stopped), other media is
                        // paused and this video starts without a seek.
                        pauseAudio();
                        pauseVideo();
                        videoTimeCurrent.setText("00:00");
                        videoPlayer.start();
                        videoControl.setImageDrawable(activity.getDrawable(R.drawable.ic_odaas_pause));
                        videoControl.setContentDescription(activity.getResources().getString(
                            R.string.odaas_content_desc_video_pause));
                    }
                    // Running the task here updates the bar at once. Its removeCallbacks step
                    // replaces any pending tick, so repeated taps keep a single one-second chain.
                    videoProgressTask.run();
                }
            });

            videoSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean isFromUser) {
                        // Only user drags seek the video. setProgress calls from videoProgressTask
                        // report isFromUser false, so they do not feed back into seekTo.
                        if (isFromUser) {
                            videoPlayer.seekTo(i);
                            setVideoPosition(i);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

            videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // The zero position sends the next tap to the start branch. The seek bar and
                    // label keep their last values until the next tick.
                    setVideoPosition(0);
                    videoControl.setImageDrawable(activity.getDrawable(R.drawable.ic_odaas_play));
                    videoControl.setContentDescription(activity.getResources().getString(
                        R.string.odaas_content_desc_video_play));
                }
            });
        }

        /**
         * Sets the video position.
         *
         * @param time the video position.
         */
        private void setVideoPosition(int time) {
            videoPosition = time;
        }

        /**
         * Binds the message payload data to the list item views.
         *
         * @param message the message to be shown.
         * @param index   the data position.
         */
        void bind(final Message message, int index) {
            try {
                // Hiding everything, then clearing the dynamic content, gives each payload branch
                // an empty, invisible layout. A recycled holder still carries views and listeners
                // from its previous message.
                hideAll();
                clearViews();

                MessagePayload payload = message.getPayload();
                // With the bot avatar shown, the header is narrowed to 75% of the row width to
                // make room. AGENT messages get the agent avatar, and every other creator gets the
                // bot avatar.
                if (configuration != null && configuration.showBotAvatar()) {
                    ConstraintLayout.LayoutParams headerLayoutParams =
                        (ConstraintLayout.LayoutParams) headerContent.getLayoutParams();
                    headerLayoutParams.matchConstraintPercentWidth = 0.75f;
                    headerContent.requestLayout();
                    RoundedBitmapDrawable roundedBitmapDrawable =
                        "AGENT".equals(message.getCreator())
                            ? ThemeUtils.getRoundedDrawable(activity,
                                R.drawable.ic_odaas_agent_avatar)
                            : ThemeUtils.getRoundedDrawable(activity,
                                R.drawable.ic_odaas_bot_avatar);
                    botAvatar.setImageDrawable(roundedBitmapDrawable);
                    botAvatar.setVisibility(View.VISIBLE);
                }

                // disablePastActions is null when the configuration or its value is missing, and
                // isActionEnabled then returns true for every action.
                String disablePastActions =
                    null != configuration && null != configuration.getDisablePastActions()
                        ? configuration.getDisablePastActions()
                        : null;
                // Example: if the newest USER message is at position 4, bot messages at 5 and 6
                // are latest and earlier ones are past. Past messages, and any message while the
                // presenter is disconnected, have their buttons decided by isActionEnabled.
                boolean isLastMessage = (index > lastUserMessageIndex);

                if (payload instanceof TextMessagePayload) {
                    TextMessagePayload tmPayload = (TextMessagePayload) payload;
                    // true adds the top margin between the header and the message bubble, which
                    // holds the text and message actions.
                    setHeaderText(tmPayload.getHeaderText(), true);

                    // add TextView for the message
                    if (!TextUtils.isEmpty(tmPayload.getText())) {
                        addTextView(tmPayload.getText(), dynamicMessageLayout,
                            ThemeUtils.getThemeColor(activity, R.attr.odaas_attr_on_primary), -1);
                    }

                    // add actions for the message
                    if (tmPayload.getActions() != null) {
                        addActions(tmPayload.getActions(),
                            disablePastActions, isLastMessage, false, false);
                    }

                    // The layouts are shown even when the text was empty, so a payload with only
                    // actions still shows its buttons.
                    dynamicMessageLayout.setVisibility(View.VISIBLE);
                    messageLayout.setVisibility(View.VISIBLE);
                    headerContent.setVisibility(View.VISIBLE);

                    showFooter(tmPayload.getFooterText());

                    if (tmPayload.getGlobalActions() != null) {
                        addActions(tmPayload.getGlobalActions(),
                            disablePastActions, isLastMessage, true, false);
                        globalActionsLayout.setVisibility(View.VISIBLE);
                        footerGlobalActions.setVisibility(View.VISIBLE);
                    }

                    // Restores media time labels that the holder may hold from an earlier bind.
                    updateTimeLabels();
                } else if (payload instanceof AttachmentMessagePayload) {

                    AttachmentMessagePayload amPayload = (AttachmentMessagePayload) payload;
                    // The header is set first so that the margin it adds applies above the
                    // attachment views placed in the message layout.
                    setHeaderText(amPayload.getHeaderText(), true);

                    // add the attachment view
                    addAttachment(amPayload, dynamicMessageLayout);

                    // add actions after the media view for the attachment message
                    if (amPayload.getActions() != null) {
                        addActions(amPayload.getActions(),
                            disablePastActions, isLastMessage, false, false);
                    }

                    // These lines run only if addAttachment and the actions did not throw. An
                    // exception, such as an IOException from the audio setup, jumps to the catch
                    // below and leaves these layouts hidden.
                    dynamicMessageLayout.setVisibility(View.VISIBLE);
                    messageLayout.setVisibility(View.VISIBLE);
                    headerContent.setVisibility(View.VISIBLE);

                    showFooter(amPayload.getFooterText());

                    if (amPayload.getGlobalActions() != null) {
                        addActions(amPayload.getGlobalActions(),
                            disablePastActions, isLastMessage, true, false);
                        globalActionsLayout.setVisibility(View.VISIBLE);
                        footerGlobalActions.setVisibility(View.VISIBLE);
                    }

                    updateTimeLabels();
                } else if (payload instanceof CardMessagePayload) {
                    // false skips the top margin because card messages do not show the message
                    // layout; their cards sit in separate RecyclerViews.
                    CardMessagePayload tcPayload = (CardMessagePayload) payload;
                    setHeaderText(tcPayload.getHeaderText(), false);

                    // initialise the CardAdapter to set the list of cards.
                    if (tcPayload.getCards() != null) {
                        // The card adapter receives the connected state at bind time. A change in
                        // connected state shows only after the next bind.
                        CardAdapter adapter = new CardAdapter(tcPayload.getCards(),
                            activity, listener, tcPayload.getLayout(),
                            disablePastActions, isLastMessage, presenter.isConnected());

                        // Any layout other than VERTICAL, null included, produces the horizontal
                        // carousel.
                        if (tcPayload.getLayout() == CardLayout.VERTICAL) {
                            LinearLayoutManager verticalLayout =
                                new LinearLayoutManager(activity);
                            // stackFromEnd fills the vertical card list from the bottom, so the
                            // last card stays at the bottom edge.
                            verticalLayout.setStackFromEnd(true);
                            verticalCardsView.setLayoutManager(verticalLayout);
                            verticalCardsView.setAdapter(adapter);
                            verticalCardsView.setVisibility(View.VISIBLE);
                        } else {
                            LinearLayoutManager horizontalLayout = new LinearLayoutManager(activity,
                                LinearLayoutManager.HORIZONTAL, false);
                            horizontalCardsView.setLayoutManager(horizontalLayout);
                            horizontalCardsView.setAdapter(adapter);

                            // Use an RTL-aware end margin
                            if (configuration != null && !configuration.showPersonAvatar()) {
                                // The end margin applies only when the user avatar is hidden. When
                                // it is shown, the layout keeps the margins from its XML.
                                ConstraintLayout.LayoutParams layoutParams =
                                    (ConstraintLayout.LayoutParams)
                                        horizontalCardsView.getLayoutParams();
                                int endMargin = (int) Math.floor(activity
                                    .getResources().getDimension(R.dimen._4sdp));
                                layoutParams.setMarginEnd(endMargin);
                                horizontalCardsView.setLayoutParams(layoutParams);
                            }
                            horizontalCardsView.setVisibility(View.VISIBLE);
                        }
                    }
                    // add the actions if present.
                    if (tcPayload.getActions() != null) {
                        addActions(tcPayload.getActions(),
                            disablePastActions, isLastMessage, false, true);
                        // Card-level actions go into cardActionsLayout below the cards. They also
                        // reveal the footer container that holds it.
                        cardActionsLayout.setVisibility(View.VISIBLE);
                        footerGlobalActions.setVisibility(View.VISIBLE);
                    }

                    showFooter(tcPayload.getFooterText());

                    if (tcPayload.getGlobalActions() != null) {
                        addActions(tcPayload.getGlobalActions(),
                            disablePastActions, isLastMessage, true, false);
                        globalActionsLayout.setVisibility(View.VISIBLE);
                        footerGlobalActions.setVisibility(View.VISIBLE);
                    }
                } else if (payload instanceof RawMessagePayload) {
                    RawMessagePayload rawPayload = (RawMessagePayload) payload;

                    // add the message text view
                    addTextView(rawPayload.getPayload().toString(), dynamicMessageLayout,
                        ThemeUtils.getThemeColor(activity, R.attr.odaas_attr_on_primary), -1);

                    // add the actions if present.
                    if (rawPayload.getActions() != null) {
                        // The raw payload's own actions are passed as global actions. They land in
                        // globalActionsLayout with the global styling, just like its global
                        // actions.
                        addActions(rawPayload.getActions(),
                            disablePastActions, isLastMessage, true, false);
                        globalActionsLayout.setVisibility(View.VISIBLE);
                        footerGlobalActions.setVisibility(View.VISIBLE);
                    }

                    if (rawPayload.getGlobalActions() != null) {
                        addActions(rawPayload.getGlobalActions(),
                            disablePastActions, isLastMessage, true, false);
                        globalActionsLayout.setVisibility(View.VISIBLE);
                        footerGlobalActions.setVisibility(View.VISIBLE);
                    }

                    dynamicMessageLayout.setVisibility(View.VISIBLE);
                    messageLayout.setVisibility(View.VISIBLE);
                    headerContent.setVisibility(View.VISIBLE);

                    updateTimeLabels();
                } else if (payload instanceof ErrorMessagePayload) {
                    ErrorMessagePayload epPayload = (ErrorMessagePayload) payload;
                    String messageText = epPayload.getMessage();

                    // An empty message adds nothing and leaves the body hidden, so only the
                    // timestamp row and read receipt may appear.
                    if (!TextUtils.isEmpty(messageText)) {
                        // Upload errors show the server's message with an error icon. Any other
                        // error shows the fixed resend prompt instead of the message text, and
                        // messageText only decides whether anything is shown.
                        if (epPayload.isFileUploadErrorMessage()) {
                            addTextView(messageText, dynamicMessageLayout,
                                ThemeUtils.getThemeColor(activity, R.attr.odaas_attr_error),
                                R.drawable.ic_odaas_upload_error);
                        } else {
                            addTextView(activity.getResources()
                                .getString(R.string.odaas_message_resend),
                                dynamicMessageLayout,
                                ThemeUtils.getThemeColor(activity, R.attr.odaas_attr_error), -1);
                            // The whole message layout becomes the resend target. clearViews
                            // removes this listener.
                            messageLayout.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    // Resending reads the message two places before the end of the
                                    // list and treats its payload as a TextMessagePayload. Its
                                    // text is passed to onResendText. The list must hold at least
                                    // two messages, and that one must be text.
                                    TextMessagePayload tmPayload =
                                        (TextMessagePayload) messages
                                            .get(messages.size() - 2).getPayload();
                                    listener.onResendText(
                                        tmPayload.getText());
                                }
                            });
                        }

                        dynamicMessageLayout.setVisibility(View.VISIBLE);
                        messageLayout.setVisibility(View.VISIBLE);
                        headerContent.setVisibility(View.VISIBLE);
                    }
                } else if (payload instanceof LocationMessagePayload) {
                    LocationMessagePayload lmPayload = (LocationMessagePayload) payload;
                    final Geolocation location = lmPayload.getGeoLocation();

                    if (location != null) {
                        if (configuration != null
                            && !TextUtils.isEmpty(configuration.getGoogleMapsApiKey())) {
                            // The role label is hidden only when a map preview replaces the text.
                            roleMessage.setVisibility(View.GONE);
                            ImageView locationPreview = new ImageView(activity);
                            locationPreview.setLayoutParams(
                                new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                            // The preview size comes from dimension resources floored to whole
                            // pixels. The same numbers go into the static map URL, so the
                            // requested image matches the view.
                            int width = (int) Math.floor(activity
                                .getResources().getDimension(R.dimen._200sdp));
                            int height = (int) Math.floor(activity
                                .getResources().getDimension(R.dimen._120sdp));
                            String locationUrl = buildStaticMapUrl(width, height, location);
                            loadLocationPreview(location, locationUrl, locationPreview);
                            dynamicMessageLayout.addView(locationPreview);
                        } else {
                            // Without a maps key, the location is shown as text built from the
                            // title or coordinates and a link.
                            String geoLocationString = buildLocationText(location);
                            addTextView(geoLocationString, dynamicMessageLayout,
                                ContextCompat.getColor(activity, R.color.odaas_on_primary), -1);
                        }
                        dynamicMessageLayout.setVisibility(View.VISIBLE);
                        messageLayout.setVisibility(View.VISIBLE);
                        headerContent.setVisibility(View.VISIBLE);
                        // Message actions are added to dynamicMessageLayout after the preview or
                        // text view, so they appear below it.
                        if (lmPayload.getActions() != null) {
                            addActions(lmPayload.getActions(),
                                disablePastActions, isLastMessage, false, false);
                        }

                        if (lmPayload.getGlobalActions() != null) {
                            addActions(lmPayload.getGlobalActions(),
                                disablePastActions, isLastMessage, true, false);
                            globalActionsLayout.setVisibility(View.VISIBLE);
                            footerGlobalActions.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // With no geolocation, nothing is shown but the timestamp row, and the
                        // error is logged when logging allows it.
                        if (Log.isLoggable(getTag(), Log.ERROR)) {
                            Log.e(getTag(), "Invalid location coordinates");
                        }
                    }
                }

                // get the date and time when the message was received.
                timestamp.setText(
                    DateTimeUtils.getFormattedDateTime(message.getCreatedDate()));
                // hideAll hid the receipt, so unread messages keep it hidden and only read ones
                // show it.
                if (message.isRead()) {
                    readReceipt.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                // Any exception from the branches above lands here. That includes IOException from
                // audio setup, a null payload field or a failed cast. Logging and the stack trace
                // depend on the tag's ERROR level, and the holder keeps whatever was built before
                // the failure.
                if (Log.isLoggable(getTag(), Log.ERROR)) {
                    Log.e(getTag(), "Error in binding data.");
                    ex.printStackTrace();
                }
            }
        }

        /**
         * gets the VideoView object which is set on each data.
         *
         * @return VideoView instance.
         */
        private VideoView getVideoView() {
            return videoPlayer;
        }

        /**
         * Loads the image that is attached to the message payload using
         * Picasso library.
         *
         * @param fileUrl the url to be loaded from.
         * @param parent  the hosting parent.
         */
        private void addImageAttachment(final String fileUrl, LinearLayout parent) {
            // Each bind creates a new ImageView, so no click listener from an earlier image can
            // carry over.
            final ImageView image = new ImageView(activity);
            image.setContentDescription(
                activity.getResources().getString(R.string.odaas_content_desc_attachment_loading));
            image.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
            // The v23 error and spinner drawables are used only above M, so API 23 itself gets the
            // v21 variants. The location and user image loads include API 23 in their v23 check.
            loadImage(image,
                fileUrl,
                (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                    ? R.drawable.odaas_attachment_error_v23
                    : R.drawable.odaas_attachment_error_v21,
                (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                    ? R.drawable.odaas_attachment_spinner_v23
                    : R.drawable.odaas_attachment_spinner_v21,
                new Callback() {
                    @Override
                    public void onSuccess() {
                        image.setContentDescription(activity.getResources()
                            .getString(R.string.odaas_content_desc_attachment_loaded));
                        // The image becomes clickable only after a successful load, and the
                        // listener then passes the original URL to onImageClicked.
                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                listener.onImageClicked(fileUrl);
                            }
                        });
                    }

                    @Override
                    public void onError() {
                        if (Log.isLoggable(getTag(), Log.ERROR)) {
                            Log.e(getTag(), "Error in loading the image: " + fileUrl);
                        }
                        image.setContentDescription(activity.getResources().getString(
                            R.string.odaas_content_desc_attachment_loading_error));
                    }
                });
            // The image and then its download button are appended in that order, so the button
            // sits below the picture.
            parent.addView(image);
            parent.addView(createDownloadButton(fileUrl));
        }

        private boolean isYoutubeUrl(String videoUrl) {
            return URLUtil.isValidUrl(videoUrl)
                && videoUrl.matches("^(https?\\:\\/\\/)?(www\\.youtube\\.com|youtu\\.?be)\\/.+$");
        }

        /**
         * sets the header text on top of the message view.
         *
         * @param header        the message header text.
         * @param hasAttachment whether to set the top margin of the message view.
         */
        private void setHeaderText(String header, boolean hasAttachment) {
            if (!TextUtils.isEmpty(header)) {
                headerMessage.setText(header);
                headerMessage.setVisibility(View.VISIBLE);
                // The top margin is 8sdp. Start and end margins are kept and the bottom margin is
                // set to 0.
                if (hasAttachment) {
                    ConstraintLayout.LayoutParams messageLayoutParams =
                        (ConstraintLayout.LayoutParams) messageLayout.getLayoutParams();
                    int marginTop = (int) Math.floor(activity
                        .getResources().getDimension(R.dimen._8sdp));
                    messageLayoutParams.setMargins(messageLayoutParams.getMarginStart(),
                        marginTop,
                        messageLayoutParams.getMarginEnd(), 0);
                    messageLayout.setLayoutParams(messageLayoutParams);
                }
                headerContent.setVisibility(View.VISIBLE);
            }
        }

        /**
         * gets the MediaPlayer instance that is set on each data.
         *
         * @return MediaPlayer instance.
         */
        private MediaPlayer getAudioPlayer() {
            return audioPlayer;
        }

        /**
         * Sets the MediaPlayer instance.
         *
         * @param mediaPlayer MediaPlayer instance.
         */
        private void setAudioPlayer(MediaPlayer mediaPlayer) {
            audioPlayer = mediaPlayer;
        }

        /**
         * Sets the audio position.
         *
         * @param time the audio position.
         */
        private void setAudioPosition(int time) {
            audioPosition = time;
        }

        /**
         * Sets the VideoView object.
         *
         * @param videoView VideoView instance.
         */
        private void setVideoView(VideoView videoView) {
            videoPlayer = videoView;
        }

        /**
         * Creates a new TextView to display the message text.
         *
         * @param messageText the message.
         * @param parent      the hosting parent view.
         */
        private void addTextView(String messageText, LinearLayout parent, int color,
                                 int drawable) {
            TextView text = new TextView(activity);
            // Linkify.ALL makes web addresses, email addresses and phone numbers in the text
            // clickable, coloured with the theme's bot link colour.
            text.setAutoLinkMask(Linkify.ALL);
            text.setLinkTextColor(ThemeUtils.getThemeColor(activity, R.attr.odaas_attr_bot_link_text));
            text.setTextColor(color);
            text.setTextSize(16f);
            text.setText(messageText);
            text.setLineSpacing(0, 1.25f);
            // -1 means no icon. Any other value is drawn on the left of the text with 4sdp
            // padding.
            if (drawable != -1) {
                text.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
                text.setCompoundDrawablePadding((int) activity.getResources().getDimension(R.dimen._4sdp));
            }
            parent.addView(text);
        }

        /**
         * Adds a message actions view to the message view.
         * Each action with a label gets its own button.
         *
         * @param actions           the List of Action objects.
         * @param disablePastAction set the UI state according to past actions.
         * @param isLatestMessage   to identify if the last message to handle enabled state.
         * @param isGlobalAction    to differentiate global actions from message actions.
         * @param isCardAction      to differentiate card actions from message actions.
         */
        void addActions(List<Action> actions, String disablePastAction, boolean isLatestMessage,
                        boolean isGlobalAction, boolean isCardAction) {
            // index counts only actions that have a label, so unlabeled actions add no button and
            // do not shift the first or last flags.
            int index = 0;
            for (Action action : actions) {
                if (!(TextUtils.isEmpty(action.getLabel()))) {
                    // isLast compares the labeled count with the full list size. Example: for
                    // actions A, B and an unlabeled one, B gets index 1 while size - 1 is 2, so no
                    // button is marked last.
                    addActionButton(action, disablePastAction, isLatestMessage, isGlobalAction, index == 0, isCardAction, index == (actions.size() - 1));
                    index++;
                }
            }
        }

        /**
         * Creates a new button for the action and adds it to the matching layout.
         * An action is selected by adding an OnClickListener for it.
         *
         * @param action                the Action object.
         * @param actionDisableProperty the disable property to saved UI state.
         * @param isLatestMessage       to identify if the last message to handle enabled state.
         * @param isGlobalAction        to differentiate global actions from message actions.
         * @param isFirst               to handle adding top margin to the first action
         * @param isCardAction          to differentiate card actions from message actions.
         * @param isLast                to handle adding bottom margin to the last action.
         */
        void addActionButton(final Action action, String actionDisableProperty, boolean isLatestMessage, boolean isGlobalAction,
                             boolean isFirst, boolean isCardAction, boolean isLast) {

            final LinearLayout actionLayout = new LinearLayout(activity);
            actionLayout.setOrientation(LinearLayout.HORIZONTAL);
            actionLayout.setClickable(true);
            actionLayout.setElevation(1);
            // The ternary has the lowest precedence, so the condition is ((presenter != null &&
            // !connected) || !isLatestMessage). A message that is the latest one always gets an
            // enabled button while the presenter is connected or is absent. In every other case
            // isActionEnabled decides.
            boolean isEnabled = (presenter != null && !presenter.isConnected()) || !isLatestMessage
                ? isActionEnabled(actionDisableProperty, action) : true;
            actionLayout.setEnabled(isEnabled);
            // Global and card actions share one background selector, and message actions use
            // another.
            actionLayout.setBackground(isGlobalAction || isCardAction
                ? AppCompatResources.getDrawable(activity,
                    R.drawable.odaas_global_action_buttons_selector)
                : AppCompatResources.getDrawable(activity,
                    R.drawable.odaas_action_buttons_selector));
            // An image URL adds an icon before the label. Picasso shows a spinner while loading
            // and an error icon if the load fails.
            if (!TextUtils.isEmpty(action.getImageUrl())) {
                ImageView actionIcon = new ImageView(activity);
                actionIcon.setContentDescription(null); // let the text be read
                Picasso.with(activity)
                    .load(action.getImageUrl())
                    .placeholder(R.drawable.odaas_action_spinner)
                    .error(R.drawable.ic_odaas_action_error)
                    .tag(activity)
                    .fit()
                    .centerInside()
                    .into(actionIcon);
                actionLayout.addView(actionIcon);
            }

            TextView textView = new TextView(activity);
            // Disabled buttons get black label text instead of the theme's action text colour.
            textView.setTextColor(isEnabled ? ThemeUtils.getThemeColor(activity, R.attr.odaas_attr_on_actions) : Color.BLACK);
            textView.setText(action.getLabel());
            textView.setTextSize(16f);
            textView.setGravity(Gravity.CENTER);
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
            textView.setLineSpacing(0, 1.25f);

            // setPadding takes left, top, right, bottom, so the 10sdp padding falls on the right
            // in RTL and on the left otherwise. Either way it is the start side where an icon
            // sits, and the other sides get 2sdp.
            if (ThemeUtils.isRtl(activity)) {
                textView.setPadding((int) Math.floor(activity.getResources()
                        .getDimension(R.dimen._2sdp)),
                    (int) Math.floor(activity.getResources()
                        .getDimension(R.dimen._2sdp)),
                    (int) Math.floor(activity.getResources()
                        .getDimension(R.dimen._10sdp)),
                    (int) Math.floor(activity.getResources()
                        .getDimension(R.dimen._2sdp)));
            } else {
                textView.setPadding((int) Math.floor(activity.getResources()
                        .getDimension(R.dimen._10sdp)),
                    (int) Math.floor(activity.getResources()
                        .getDimension(R.dimen._2sdp)),
                    (int) Math.floor(activity.getResources()
                        .getDimension(R.dimen._2sdp)),
                    (int) Math.floor(activity.getResources()
                        .getDimension(R.dimen._2sdp)));
            }
            actionLayout.setGravity(Gravity.CENTER);
            actionLayout.addView(textView);
            actionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener receives the Action itself. The effect of a tap, such as
                    // sending a postback, depends on the CardActionListener implementation.
                    listener.onActionClicked(action);
                }
            });
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

            // Every button but the last gets an 8sdp bottom margin to separate the stacked
            // buttons.
            layoutParams.setMargins(0, 0, 0,
                !isLast ? (int) Math.floor(activity.getResources()
                    .getDimension(R.dimen._8sdp)) : 0);
            if (isGlobalAction) {
                globalActionsLayout.addView(actionLayout, layoutParams);
            } else if (isCardAction) {
                cardActionsLayout.addView(actionLayout, layoutParams);
            } else {
                // Message actions replace those margins with 4sdp on the sides and bottom and a
                // top margin of 8sdp for the first button or 4sdp for the rest. The isLast margin
                // therefore shapes only global and card actions.
                layoutParams.setMargins(
                    (int) Math.floor(activity.getResources()
                        .getDimension(R.dimen._4sdp)),
                    isFirst ? (int) Math.floor(activity.getResources()
                            .getDimension(R.dimen._8sdp)) :
                        (int) Math.floor(activity.getResources()
                            .getDimension(R.dimen._4sdp)),
                    (int) Math.floor(activity.getResources()
                        .getDimension(R.dimen._4sdp)),
                    (int) Math.floor(activity.getResources()
                        .getDimension(R.dimen._4sdp)));
                dynamicMessageLayout.addView(actionLayout, layoutParams);
            }
        }

        private boolean isActionEnabled(String actionDisableProperty,
                                        Action action) {
            // The result is used directly as the enabled state. It is true when no disable
            // property is set. It is also true when the property equals NONE and the presenter is
            // not connected. Otherwise ALL gives false, and any value other than POSTBACK gives true.
            // POSTBACK gives true except for postback and location actions. presenter is
            // dereferenced here whenever the property is non-null.
            if (actionDisableProperty != null
                && (presenter.isConnected()
                || !PastActions.NONE.getValue().equals(
                actionDisableProperty))) {
                if (PastActions.ALL.getValue().equals(
                    actionDisableProperty)) {
                    return false;
                } else if (!PastActions.POSTBACK.getValue().equals(
                    actionDisableProperty)) {
                    return true;
                }
                return action.getActionType() != Action.ActionType.POSTBACK
                    && action.getActionType() != Action.ActionType.LOCATION;
            }
            return true;
        }

        /**
         * Adds the attachment view for the attachment type: an image view for images,
         * players for supported audio and video, and a file view for any other files.
         *
         * @param payload the attachment message payload.
         * @param parent  the hosting parent layout.
         * @throws IOException if the audio data source cannot be set.
         */
        private void addAttachment(MessagePayload payload, LinearLayout parent) throws IOException {
            // Hiding the role label here covers every attachment type, including types that add no
            // view.
            roleMessage.setVisibility(View.GONE);
            AttachmentMessagePayload attachmentMessagePayload = (AttachmentMessagePayload) payload;
            String fileUrl = attachmentMessagePayload.getAttachment().getUrl();
            if (!TextUtils.isEmpty(fileUrl)) {
                String contentType = attachmentMessagePayload.getAttachment().getType();
                // The extension is everything after the last '.'. Example: ".../song.mp3" gives
                // "mp3". A URL with no dot gives the whole URL, and ".../a.mp3?x=1" gives
                // "mp3?x=1", so neither matches. The equals check below is case-sensitive.
                final String extension = fileUrl.substring(fileUrl.lastIndexOf('.') + 1);
                boolean isMediaSupported;
                // A switch on a null String throws NullPointerException, which bind's catch
                // handles. Types other than the four cases add nothing.
                switch (contentType) {
                    case "audio":
                        isMediaSupported = false;
                        for (String type : MediaExtensions.audioExtensions) {
                            if (type.equals(extension)) {
                                isMediaSupported = true;
                                break;
                            }
                        }
                        if (isMediaSupported) {
                            // Audio with a listed extension gets a player. Other audio falls back
                            // to a file entry with a download button.
                            addAudioAttachment(fileUrl, parent);
                        } else {
                            addFileAttachment(fileUrl, parent, true);
                        }
                        break;

                    case "image":
                        addImageAttachment(fileUrl, parent);
                        break;

                    case "video":
                        // Videos not hosted on YouTube play in the embedded VideoView only when
                        // the extension is listed. Otherwise they appear as a downloadable file
                        // entry.
                        if (!isYoutubeUrl(fileUrl)) {
                            isMediaSupported = false;
                            for (String type : MediaExtensions.videoExtensions) {
                                if (type.equals(extension)) {
                                    isMediaSupported = true;
                                    break;
                                }
                            }
                            if (isMediaSupported) {
                                addVideoView(fileUrl, parent);
                            } else {
                                addFileAttachment(fileUrl, parent, true);
                            }
                        } else if (configuration != null
                            && !TextUtils.isEmpty(configuration.getYouTubeApiKey())) {
                            addYoutubeView(fileUrl, parent);
                        } else {
                            // A YouTube link with no YouTube key configured is shown as a file
                            // entry without a download button.
                            addFileAttachment(fileUrl, parent, false);
                        }
                        break;

                    case "file":
                        addFileAttachment(fileUrl, parent, true);
                        break;
                }
            }
        }

        /**
         * title is the attachment URL, shown as the file name. Tapping the icon area passes it to
         * onDocumentSelected. The download button, shown only when showDownload is true, passes it
         * to onDownloadRequested.
         */
        private void addFileAttachment(final String title, LinearLayout parent,
                                       boolean showDownload) {
            ImageView fileIcon = new ImageView(activity);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                (int) Math.floor(activity.getResources().getDimension(R.dimen._64sdp)),
                (int) Math.floor(activity.getResources().getDimension(R.dimen._64sdp)));
            iconParams.gravity = Gravity.CENTER;
            fileIcon.setPadding((int) Math.floor(activity.getResources()
                    .getDimension(R.dimen._4sdp)),
                (int) Math.floor(activity.getResources()
                    .getDimension(R.dimen._4sdp)),
                (int) Math.floor(activity.getResources()
                    .getDimension(R.dimen._4sdp)),
                (int) Math.floor(activity.getResources()
                    .getDimension(R.dimen._4sdp)));
            fileIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            fileIcon.setColorFilter(ThemeUtils.getThemeColor(activity, R.attr.odaas_attr_primary_variant_dark));
            fileIcon.setImageResource(R.drawable.ic_odaas_file);

            LinearLayout imageLayout = new LinearLayout(activity);
            imageLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            imageLayout.setBackgroundColor(ThemeUtils.getThemeColor(activity, R.attr.odaas_attr_primary_variant_light));
            // Tapping the grey icon box passes the attachment URL to onDocumentSelected.
            imageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onDocumentSelected(title);
                }
            });
            imageLayout.addView(fileIcon, iconParams);
            imageLayout.setContentDescription(activity.getResources().getString(
                R.string.odaas_content_desc_attachment_loaded));
            parent.addView(imageLayout, layoutParams);
            LinearLayout descLayout = new LinearLayout(activity);
            descLayout.setOrientation(LinearLayout.HORIZONTAL);
            // With a weight sum of 3, the name text takes weight 2 and the download button weight
            // 1, so the row is split between them.
            descLayout.setWeightSum(3);
            TextView attachmentDesc = new TextView(activity);
            LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
            descParams.weight = 2;
            descParams.gravity = Gravity.CENTER;
            attachmentDesc.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.odaas_attr_on_primary));
            attachmentDesc.setText(title);
            attachmentDesc.setTextSize(16f);
            attachmentDesc.setLineSpacing(0, 1.25f);
            descLayout.addView(attachmentDesc, descParams);


            if (showDownload) {
                ImageButton downloadBtn = new ImageButton(activity);
                LinearLayout.LayoutParams downloadBtnLayout = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
                downloadBtnLayout.gravity = Gravity.END;
                downloadBtnLayout.weight = 1;
                downloadBtn.setContentDescription(activity.getResources()
                    .getString(R.string.odaas_content_desc_button_download));
                // Android O (26) and newer set the tooltip natively, and older versions go through
                // TooltipCompat. Both use the download content description.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    downloadBtn.setTooltipText(activity.getResources()
                        .getString(R.string.odaas_content_desc_button_download));
                } else {
                    TooltipCompat.setTooltipText(downloadBtn, activity.getResources()
                        .getString(R.string.odaas_content_desc_button_download));
                }
                downloadBtn.setImageResource(R.drawable.ic_odaas_download);
                downloadBtn.setPadding((int) Math.floor(activity.getResources()
                        .getDimension(R.dimen._4sdp)),
                    (int) Math.floor(activity.getResources()
                        .getDimension(R.dimen._4sdp)),
                    (int) Math.floor(activity.getResources()
                        .getDimension(R.dimen._4sdp)),
                    (int) Math.floor(activity.getResources()
                        .getDimension(R.dimen._4sdp)));
                downloadBtn.setBackgroundResource(
                    ThemeUtils.getThemeResourceId(activity, android.R.attr.selectableItemBackgroundBorderless)
                );
                downloadBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onDownloadRequested(title);
                    }
                });
                descLayout.addView(downloadBtn, downloadBtnLayout);
            }
            parent.addView(descLayout);
        }

        /**
         * Creates a new button on every call. A tap passes the attachment URL to onDownloadRequested.
         */
        private ImageButton createDownloadButton(final String attachmentUrl) {
            ImageButton downloadButton = new ImageButton(activity);
            LinearLayout.LayoutParams downloadBtnLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
            // Gravity END places the button at the end edge of the vertical parent, the right side
            // in LTR and the left in RTL.
            downloadBtnLayout.gravity = Gravity.END;
            downloadButton.setContentDescription(activity.getResources()
                .getString(R.string.odaas_content_desc_button_download));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                downloadButton.setTooltipText(activity.getResources()
                    .getString(R.string.odaas_content_desc_button_download));
            } else {
                TooltipCompat
                    .setTooltipText(downloadButton, activity
                        .getResources()
                        .getString(R.string.odaas_content_desc_button_download));
            }
            downloadButton.setImageResource(R.drawable.ic_odaas_download);
            downloadButton.setBackgroundResource(
                ThemeUtils.getThemeResourceId(activity, android.R.attr.selectableItemBackgroundBorderless)
            );
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onDownloadRequested(attachmentUrl);
                }
            });
            downloadButton.setLayoutParams(downloadBtnLayout);
            return downloadButton;
        }

        /**
         * Prepares the audio playback with basic audio controls and displays it on the chat log.
         *
         * @param audioUrl the audio uri.
         * @param parent   the hosting parent layout.
         * @throws IOException if the data source cannot be set.
         */
        private void addAudioAttachment(final String audioUrl, LinearLayout parent)
            throws IOException {
            // stopAudio halts every playing player in registered holders and zeroes their
            // positions, including this holder's own player on a rebind, before it is reset below.
            stopAudio();

            parent.addView(createDownloadButton(audioUrl));

            // The attributes mark this as media playback on the music stream and must be set
            // before preparation.
            AudioAttributes attributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                .build();

            // reset returns the reused player to the idle state, which MediaPlayer requires before
            // setDataSource can accept a new source.
            audioPlayer.reset();
            audioPlayer.setAudioAttributes(attributes);
            audioPlayer.setDataSource(audioUrl);
            // prepareAsync returns at once and prepares in the background. No prepared listener is
            // set here, and the control becomes usable immediately.
            audioPlayer.prepareAsync();
            audioView.setVisibility(View.VISIBLE);

            audioControl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // As with video, pausing stores the duration and position first, and the label
                    // then shows the total duration.
                    if (audioPlayer.isPlaying()) {
                        setAudioDuration(audioPlayer.getDuration());
                        setAudioPosition(audioPlayer.getCurrentPosition());
                        audioPlayer.pause();
                        audioTimeCurrent.setText(formatTime(getAudioDuration()));
                        audioControl.setImageDrawable(activity.getDrawable(R.drawable.ic_odaas_play));
                        audioControl.setContentDescription(activity.getResources().getString(
                            R.string.odaas_content_desc_audio_play));
                    } else if (getAudioPosition() != 0) {
                        // A saved non-zero position resumes. All other registered audio and video
                        // players are paused first so only one item plays.
                        pauseAudio();
                        pauseVideo();
                        audioPlayer.seekTo(getAudioPosition());
                        audioPlayer.start();
                        audioTimeCurrent.setText(formatTime(getAudioPosition()));
                        audioControl.setImageDrawable(activity.getDrawable(R.drawable.ic_odaas_pause));
                        audioControl.setContentDescription(activity.getResources().getString(
                            R.string.odaas_content_desc_audio_pause));
                    } else {
                        // start playing the audio file.
                        pauseAudio();
                        pauseVideo();
                        audioTimeCurrent.setText("00:00");
                        audioPlayer.start();
                        audioControl.setImageDrawable(activity.getDrawable(R.drawable.ic_odaas_pause));
                        audioControl.setContentDescription(activity.getResources().getString(
                            R.string.odaas_content_desc_audio_pause));
                    }
                    // Starts or restarts the one-second progress loop; any tick already pending is
                    // removed inside the task.
                    audioProgressTask.run();
                }
            });

            audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    audioControl.setImageDrawable(activity.getDrawable(R.drawable.ic_odaas_play));
                    audioControl.setContentDescription(activity.getResources().getString(
                        R.string.odaas_content_desc_audio_play));
                    // Zeroing both the position and duration sends the next tap to the start
                    // branch and stops updateTimeLabels from showing a stale time on rebind.
                    setAudioPosition(0);
                    setAudioDuration(0);
                }
            });

            audioSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(
                        SeekBar seekBar, int i, boolean isFromUser) {
                        // Only user drags seek the player. Progress set by audioProgressTask
                        // reports isFromUser false.
                        if (isFromUser) {
                            audioPlayer.seekTo(i);
                            setAudioPosition(i);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
        }

        /**
         * Formats the media player duration into a text used as a a media player
         * time label.
         *
         * @param millis the duration time in milliseconds.
         * @return the duration label.
         */
        private String formatTime(long millis) {
            // Minutes and seconds are reduced by the larger units. Example: 3,725,000 ms gives 1
            // hour, 62 - 60 = 2 minutes and 3725 - 3600 - 120 = 5 seconds, shown as " 1:02:05".
            // 65,000 ms gives "01:05".
            long hours = TimeUnit.MILLISECONDS.toHours(millis);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
            long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
            minutes = minutes - (hours * 60);
            seconds = seconds - (hours * 60 * 60) - (minutes * 60);
            // %2d pads single-digit hours with a space rather than a zero. Below one hour only
            // minutes and seconds are shown.
            if (hours >= 1) {
                return String.format(Locale.getDefault(),
                    "%2d:%02d:%02d", hours, minutes, seconds);
            } else {
                return String.format(Locale.getDefault(),
                    "%02d:%02d", minutes, seconds);
            }
        }
    }

    /**
     * UserMessageViewHolder is responsible for holding the view object for styling and
     * binding the data to the list item views.
     * This class extends RecyclerView.ViewHolder.
     * <p>
     * This class declares and initializes the views as member variables.
     */
    class UserMessageViewHolder extends RecyclerView.ViewHolder {

        private final TextView roleUserMessage;
        private final TextView userTextMessage;
        private final TextView userTimestamp;
        private final TextView userFileMessage;
        private final ImageView userImageMessage;
        private final ImageView userLocationMessage;
        private final LinearLayout userFileIconLayout;
        private final ImageView deliveredReceipt;
        private final ImageView userAvatar;
        /**
         * userMessageLayout is the bubble container whose width is limited when the person avatar
         * is shown.
         */
        private ConstraintLayout userMessageLayout;

        /**
         * Instantiates all the views. This method initializes all the views and declares them
         * as member variables.
         *
         * @param view the view object.
         */
        UserMessageViewHolder(View view) {
            super(view);
            roleUserMessage = view.findViewById(R.id.odaas_role_user_message);
            userTextMessage = view.findViewById(R.id.odaas_user_text_message);
            userTimestamp = view.findViewById(R.id.odaas_user_message_timestamp);
            userFileMessage = view.findViewById(R.id.odaas_user_file_message);
            userImageMessage = view.findViewById(R.id.odaas_user_image_message);
            userLocationMessage = view.findViewById(R.id.odaas_user_location_message);
            userFileIconLayout = view.findViewById(R.id.odaas_user_file_icon_layout);
            deliveredReceipt = view.findViewById(R.id.odaas_delivered_receipt);
            userMessageLayout = view.findViewById(R.id.odaas_user_message_layout);
            userAvatar = view.findViewById(R.id.odaas_user_avatar);
        }

        /**
         * Reset the gone visibility style for retained view states
         * from previous view holder history.
         */
        void resetViews() {
            // The role label starts visible, and the attachment and map-preview branches hide it.
            // The other views start hidden, and only the branch that uses one reveals it.
            roleUserMessage.setVisibility(View.VISIBLE);
            userAvatar.setVisibility(View.GONE);
            userTextMessage.setVisibility(View.GONE);
            userFileMessage.setVisibility(View.GONE);
            userImageMessage.setVisibility(View.GONE);
            userLocationMessage.setVisibility(View.GONE);
            userFileIconLayout.setVisibility(View.GONE);
            userTimestamp.setVisibility(configuration != null
                && configuration.isEnableTimestamp() ? View.VISIBLE : View.GONE);
            deliveredReceipt.setVisibility(View.GONE);
        }

        void clearImages() {
            userImageMessage.setImageDrawable(null);
            userLocationMessage.setImageDrawable(null);
            // One LayoutParams object is assigned to both image views, resetting them to
            // wrap_content before each bind.
            ConstraintLayout.LayoutParams layoutParams =
                new ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            userImageMessage.setLayoutParams(layoutParams);
            userLocationMessage.setLayoutParams(layoutParams);
            userTextMessage.setText(null);
        }

        /**
         * Binds the message payload data to the list item views.
         *
         * @param message the message to be shown.
         */
        void bind(Message message) {
            // Resetting visibility and clearing images first matters because recycled holders keep
            // the previous message's state.
            resetViews();
            clearImages();
            MessagePayload messagePayload = message.getPayload();

            // With the person avatar shown, the bubble is narrowed to 75% of the row width and the
            // avatar is revealed. Without it, the layout's width fraction is left as it was.
            if (configuration != null && configuration.showPersonAvatar()) {
                ConstraintLayout.LayoutParams headerLayoutParams =
                    (ConstraintLayout.LayoutParams) userMessageLayout.getLayoutParams();
                headerLayoutParams.matchConstraintPercentWidth = 0.75f;
                userMessageLayout.requestLayout();
                RoundedBitmapDrawable roundedBitmapDrawable =
                    ThemeUtils.getRoundedDrawable(activity, R.drawable.ic_odaas_person_avatar);
                userAvatar.setImageDrawable(roundedBitmapDrawable);
                userAvatar.setVisibility(View.VISIBLE);
            }

            // check the payload type for user message.
            if (messagePayload instanceof TextMessagePayload) {
                TextMessagePayload textPayload =
                    (TextMessagePayload) messagePayload;
                userTextMessage.setText(textPayload.getText());
                userTextMessage.setVisibility(View.VISIBLE);
            } else if (messagePayload instanceof AttachmentMessagePayload) {
                bindAttachment((AttachmentMessagePayload) messagePayload);
            } else if (messagePayload instanceof LocationMessagePayload) {
                LocationMessagePayload lmp = (LocationMessagePayload) messagePayload;
                final Geolocation location = lmp.getGeoLocation();

                if (location != null) {
                    if (configuration != null
                        && !TextUtils.isEmpty(configuration.getGoogleMapsApiKey())) {
                        // Only the map preview hides the role label. The text fallback below keeps
                        // it.
                        roleUserMessage.setVisibility(View.GONE);
                        int width = (int) Math.floor(activity
                            .getResources().getDimension(R.dimen._200sdp));
                        int height = (int) Math.floor(activity
                            .getResources().getDimension(R.dimen._120sdp));
                        String locationUrl = buildStaticMapUrl(width, height, location);
                        // loadLocationPreview loads into the layout's own view and makes it
                        // visible; a tap on a loaded map reports the coordinates.
                        loadLocationPreview(location, locationUrl, userLocationMessage);
                    } else {
                        String locationText = buildLocationText(location);
                        userTextMessage.setText(locationText);
                        userTextMessage.setVisibility(View.VISIBLE);
                    }
                } else if (Log.isLoggable(getTag(), Log.ERROR)) {
                    Log.e(getTag(), "Invalid location coordinates");
                }
            } else if (messagePayload instanceof PostBackMessagePayload) {
                PostBackMessagePayload postBackPayload = (PostBackMessagePayload) messagePayload;
                // Postback messages show only their text, just like plain text messages.
                userTextMessage.setText(postBackPayload.getText());
                userTextMessage.setVisibility(View.VISIBLE);
            }
            // The timestamp text is always set, but resetViews has already decided from the
            // configuration whether it is visible.
            userTimestamp.setText(
                DateTimeUtils.getFormattedDateTime(message.getCreatedDate()));
        }

        /**
         * Loads the user's attachment file either an image or a file name and sets it in the view.
         *
         * @param attachmentMessagePayload the attachment message payload.
         */
        private void bindAttachment(AttachmentMessagePayload attachmentMessagePayload) {
            roleUserMessage.setVisibility(View.GONE);
            Attachment attachment = attachmentMessagePayload.getAttachment();
            final String fileUrl = attachment.getUrl();
            String fileName = attachment.getFileName();
            String contentType = attachment.getType();
            // Content is shown if the attachment is a file with a name or has any URL. Example:
            // type "file" with name "a.pdf" and an empty URL shows the name, while an image with
            // an empty URL shows nothing.
            if (("file".equals(contentType)
                && !TextUtils.isEmpty(fileName)) || (
                !TextUtils.isEmpty(fileUrl))) {
                // A null type inside this block throws NullPointerException, which this bind does
                // not catch.
                switch (contentType) {
                    case "audio":
                    case "file":
                    case "video":
                        // Audio, file and video attachments sent by the user appear as a name with
                        // a file icon, not as players.
                        showFileMessage(fileName, fileUrl);
                        break;

                    case "image":
                        loadUserImage(fileUrl);
                        break;
                }
            }
        }

        /**
         * Loads the user's image in the view using Picasso.
         *
         * @param url the url to be loaded.
         */
        private void loadUserImage(final String url) {
            // API 23 (M) and newer get the v23 drawables here.
            loadImage(userImageMessage, url,
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    ? R.drawable.odaas_attachment_error_v23
                    : R.drawable.odaas_attachment_error_v21,
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    ? R.drawable.odaas_attachment_spinner_v23
                    : R.drawable.odaas_attachment_spinner_v21,
                new Callback() {
                    @Override
                    public void onSuccess() {
                        userImageMessage.setContentDescription(activity.getResources()
                            .getString(R.string.odaas_content_desc_attachment_loaded));
                        // The image becomes clickable only after a successful load, and the
                        // listener passes the URL to onImageClicked.
                        userImageMessage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                listener.onImageClicked(url);
                            }
                        });
                    }

                    @Override
                    public void onError() {
                        if (Log.isLoggable(getTag(), Log.ERROR)) {
                            Log.e(getTag(), "Error in loading the image: " + url);
                        }
                        userImageMessage.setContentDescription(activity.getResources().getString(
                            R.string.odaas_content_desc_attachment_loading_error));
                    }
                });
            userImageMessage.setVisibility(View.VISIBLE);
        }

        /**
         * Displays the user's attachment file name such as (audio, file, or video)
         * into a text view instead of the actual file.
         *
         * @param name the attachment name.
         * @param url  the attachment url.
         */
        private void showFileMessage(String name, String url) {
            // The name may be null for audio or video attachments, which leaves the text empty
            // while the icon still shows.
            userFileMessage.setText(name);
            userFileMessage.setVisibility(View.VISIBLE);
            userFileIconLayout.setVisibility(View.VISIBLE);
        }
    }
}
