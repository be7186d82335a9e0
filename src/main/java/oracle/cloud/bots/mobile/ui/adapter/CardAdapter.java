/*
 * Renders a list of Card payloads in a RecyclerView, either stacked vertically or as a horizontal
 * strip, as set by the CardLayout given at construction. Each bind resets a recycled
 * CardViewHolder, then fills in the image, title, description and one button per labeled action.
 * Image and action taps go to the CardActionListener, and taps on a card with a URL open it
 * through an ACTION_VIEW intent. For horizontal strips, the first bind measures every card using
 * the holder's own views as scratch and stores the tallest height in maxCardHeight, which later
 * binds reuse. Whether action buttons are enabled depends on the pastActions policy string and the
 * connected and current-message flags.
 */
package oracle.cloud.bots.mobile.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import oracle.cloud.bots.mobile.core.internals.PastActions;
import oracle.cloud.bots.mobile.core.payload.Action;
import oracle.cloud.bots.mobile.core.payload.Card;
import oracle.cloud.bots.mobile.core.payload.CardLayout;
import oracle.cloud.bots.mobile.ui.R;
import oracle.cloud.bots.mobile.ui.util.ThemeUtils;

public class CardAdapter extends RecyclerView.Adapter {
    private static final String TAG = "a";
    /**
     * Tallest card height in pixels across all cards, or -1 until the first horizontal bind
     * measures it; after that it is shared by every horizontal holder and is not recalculated.
     */
    private int maxCardHeight = -1;
    private List<Card> cards;
    private Context context;
    private CardActionListener listener;
    /**
     * Past-actions policy value compared against PastActions values; null means no policy, so
     * every action stays enabled.
     */
    private String pastActions;
    /**
     * When this and isConnected are both true, every action is enabled whatever the past-actions
     * policy says.
     */
    private boolean isCurrentMessage;
    private boolean isConnected;
    private CardLayout layout;

    CardAdapter(List<Card> cards, Context context, CardActionListener listener, CardLayout layout,
                String pastActions, boolean isCurrentMessage, boolean isConnected) {
        this.cards = cards;
        this.context = context;
        this.listener = listener;
        this.pastActions = pastActions;
        this.isCurrentMessage = isCurrentMessage;
        this.isConnected = isConnected;
        this.layout = layout;
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any layout other than VERTICAL, including null, yields type 2, the horizontal row;
        // createCardViewHolder inflates the row layout that matches this number.
        return layout != null && layout.equals(CardLayout.VERTICAL) ? 1 : 2;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createCardViewHolder is the only source of holders and always
        // returns a CardViewHolder.
        bindCardViewHolder((CardViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createCardViewHolder(parent, viewType);
    }

    /**
     * Exposes the log tag used by the image error callback.
     */
    static String getTag() {
        return TAG;
    }

    /**
     * Builds the full-width separator line placed before each action button, one density unit
     * tall.
     */
    private View createDivider() {
        View view = new View(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        view.setBackgroundColor(ContextCompat.getColor(context, R.color.odaas_light_gray));
        // The display density is truncated to an int, so a density of 2.75 gives a 2-pixel line.
        int pixel = (int) context.getResources().getDisplayMetrics().density;
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pixel));
        return view;
    }

    /**
     * Inflates vertical_single_row for type 1 and horizontal_single_row for type 2; both layouts
     * must contain every view id that CardViewHolder looks up.
     */
    @NonNull
    public CardViewHolder createCardViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vertical_single_row, parent, false);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_single_row, parent, false);
                break;
            default:
                view = null;
        }
        return new CardViewHolder(view);
    }

    public void bindCardViewHolder(@NonNull CardViewHolder holder, int position) {
        // Recycled holders keep the previous card's visibility, text and action buttons, so
        // everything is hidden and cleared first and only the parts this card has are shown again
        // below.
        holder.hideViews();
        holder.clearViews();

        Card card = cards.get(position);
        // Every card except the last gets an 8sdp gap: below it in the vertical list, at its end
        // in the horizontal strip.
        if (position != getItemCount() - 1) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.cardLayout.getLayoutParams();
            if (getItemViewType(position) == 1) {
                params.setMargins(0, 0, 0, (int) Math.floor(context.getResources().getDimension(R.dimen._8sdp)));
            } else {
                params.setMarginEnd((int) Math.floor(context.getResources().getDimension(R.dimen._8sdp)));
            }
            holder.cardLayout.setLayoutParams(params);
        }
        if (getItemViewType(position) == 2) {
            // Measuring happens here, before this card's buttons are added, because
            // measureCardHeights borrows the holder's actionsLayout, title and description and
            // ends by emptying them.
            if (maxCardHeight == -1) {
                measureCardHeights(holder);
            }
            // Gives every horizontal card the same height, the tallest one measured, so the cards
            // in the strip line up.
            ViewGroup.LayoutParams layoutParams = holder.innerLayout.getLayoutParams();
            layoutParams.height = maxCardHeight;
        }

        holder.innerLayout.setBackgroundColor(ThemeUtils.getThemeColor(context, R.attr.odaas_attr_card_background));

        // A card with no actions, or only unlabeled ones, leaves actionsLayout hidden.
        if (card.getActions() != null) {
            for (Action action : card.getActions()) {
                if (!TextUtils.isEmpty(action.getLabel())) {
                    addActionButton(action, holder, pastActions, isCurrentMessage);
                }
            }
        }

        final String imageUrl = card.getImageUrl();
        // The spinner shows until Picasso reports success or failure; tagging the request with the
        // context groups it with the other loads made from the same context.
        if (!TextUtils.isEmpty(imageUrl)) {
            holder.imageSpinner.setVisibility(View.VISIBLE);
            holder.imageLayout.setVisibility(View.VISIBLE);
            Picasso.with(context)
                    .load(imageUrl)
                    .tag(context)
                    .into(holder.cardImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.imageSpinner.setVisibility(View.GONE);
                            // The image becomes tappable only after a successful load and reports
                            // its URL through onImageClicked.
                            holder.cardImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    listener.onImageClicked(imageUrl);
                                }
                            });
                        }

                        @Override
                        public void onError() {
                            // Logging is gated by isLoggable for this tag; on failure the spinner
                            // is replaced by the error view.
                            if (Log.isLoggable(TAG, Log.ERROR)) {
                                Log.e(CardAdapter.getTag(), "Error in loading the image: " + imageUrl);
                            }
                            holder.imageSpinner.setVisibility(View.GONE);
                            holder.imageErrorView.setVisibility(View.VISIBLE);
                        }
                    });
        }

        if (!TextUtils.isEmpty(card.getTitle())) {
            // Without an image, the title's margins are zeroed so it sits at the top of the card;
            // measureCardHeights likewise drops the 8sdp title gap when there is no image.
            if (TextUtils.isEmpty(card.getImageUrl())) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.titleView.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                holder.titleView.setLayoutParams(params);
            }
            holder.titleView.setText(card.getTitle());
            holder.titleView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(card.getDescription())) {
            holder.descriptionView.setText(card.getDescription());
            holder.descriptionView.setVisibility(View.VISIBLE);
        }
        // Cleared on every bind so a recycled holder does not keep the previous card's link.
        holder.innerLayout.setOnClickListener(null);
        if (!TextUtils.isEmpty(card.getUrl())) {
            holder.innerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(card.getUrl())) {
                        Uri uriUrl = Uri.parse(card.getUrl());
                        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                        // NEW_TASK is needed because the stored context may not be an Activity,
                        // and starting an activity from a non-Activity context requires this flag.
                        launchBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(launchBrowser);
                    }
                }
            });
        }
    }

    /**
     * Computes maxCardHeight by laying out each card's content in the given holder's views at a
     * fixed width of 224sdp with unbounded height, then summing the parts and keeping the largest.
     * Example with 8sdp = 16 px: a card with an image, a 40 px title, a 60 px description and 100
     * px of actions gives 56 + 76 + 116 + 32 + 120sdp.
     */
    private void measureCardHeights(CardViewHolder holder) {
        for (Card card : cards) {
            int actionsLayoutHeight = 0;
            int titleHeight = 0;
            int descriptionHeight = 0;
            if (card.getActions() != null) {
                for (Action action : card.getActions()) {
                    if (!TextUtils.isEmpty(action.getLabel())) {

                        // The label is styled exactly as in addActionButton, so the measured stack
                        // height matches the buttons that are later rendered.
                        LinearLayout actionLayout = new LinearLayout(context);

                        TextView textView = new TextView(context);
                        textView.setText(action.getLabel());
                        textView.setTextSize(16);
                        textView.setGravity(Gravity.CENTER);
                        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                        textView.setLineSpacing(0, 1.25f);
                        textView.setPadding(
                                (int) Math.floor(context.getResources().getDimension(R.dimen._10sdp)),
                                (int) Math.floor(context.getResources().getDimension(R.dimen._10sdp)),
                                (int) Math.floor(context.getResources().getDimension(R.dimen._10sdp)),
                                (int) Math.floor(context.getResources().getDimension(R.dimen._10sdp))
                        );

                        actionLayout.setGravity(Gravity.CENTER);
                        actionLayout.addView(textView);

                        holder.actionsLayout.addView(createDivider());
                        holder.actionsLayout.addView(actionLayout);
                    }
                }
                holder.actionsLayout.measure(View.MeasureSpec.makeMeasureSpec((int) Math.ceil(context.getResources().getDimension(R.dimen._224sdp)), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                // Adds 8sdp of spacing to the measured height of the divider-and-button stack.
                actionsLayoutHeight = holder.actionsLayout.getMeasuredHeight() + (int) Math.ceil(context.getResources().getDimension(R.dimen._8sdp));
            }

            if (!TextUtils.isEmpty(card.getTitle())) {
                holder.titleView.setText(card.getTitle());
                holder.titleView.measure(View.MeasureSpec.makeMeasureSpec((int) Math.ceil(context.getResources().getDimension(R.dimen._224sdp)), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                titleHeight = holder.titleView.getMeasuredHeight() + (TextUtils.isEmpty(card.getImageUrl()) ? 0 : (int) Math.ceil(context.getResources().getDimension(R.dimen._8sdp)));
            }

            if (!TextUtils.isEmpty(card.getDescription())) {
                String description = card.getDescription();

                holder.descriptionView.setText(description);
                holder.descriptionView.measure(View.MeasureSpec.makeMeasureSpec((int) Math.ceil(context.getResources().getDimension(R.dimen._224sdp)), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                descriptionHeight = holder.descriptionView.getMeasuredHeight() + (int) Math.ceil(context.getResources().getDimension(R.dimen._8sdp));
            }

            int newCardHeight = titleHeight + descriptionHeight + actionsLayoutHeight + (int) Math.ceil(2 * context.getResources().getDimension(R.dimen._8sdp));
            if (!TextUtils.isEmpty(card.getImageUrl())) {
                // The image area adds a fixed 120sdp; the compound += truncates the float
                // dimension to fit the int sum.
                newCardHeight += context.getResources().getDimension(R.dimen._120sdp);
            }
            if (maxCardHeight < newCardHeight) {
                maxCardHeight = newCardHeight;
            }

            // Empties the borrowed views so the next card in the loop, and the real bind that
            // follows, start from blank views.
            holder.actionsLayout.removeAllViews();
            holder.titleView.setText(null);
            holder.descriptionView.setText(null);
        }
    }

    /**
     * Appends one divider and one button for the action to the holder's actionsLayout and makes
     * that layout visible; a tap on the button goes to onActionClicked.
     */
    private void addActionButton(final Action action, final CardViewHolder holder, String pastActions, boolean isCurrentMessage) {
        if (holder != null) {
            LinearLayout actionLayout = new LinearLayout(context);

            actionLayout.setOrientation(LinearLayout.HORIZONTAL);
            actionLayout.setClickable(true);
            actionLayout.setElevation(1.00f);

            // Enabled when there is no past-actions policy, when connected on the current
            // message, or when isActionAllowed permits it.
            boolean enable = pastActions == null || (isConnected && isCurrentMessage) || isActionAllowed(pastActions, action);

            // A disabled layout does not fire its click listener on touch, and its label is drawn
            // in the secondary-variant colour below.
            actionLayout.setEnabled(enable);
            actionLayout.setBackgroundResource(ThemeUtils.getThemeResourceId(context, android.R.attr.selectableItemBackground));
            // Removing the state list animator keeps the button at its fixed elevation of 1
            // instead of animating when pressed.
            actionLayout.setStateListAnimator(null);
            // An action with an image URL gets an icon before its label, showing a spinner while
            // it loads and an error drawable on failure, scaled to fit inside its bounds.
            if (!TextUtils.isEmpty(action.getImageUrl())) {
                ImageView actionImageView = new ImageView(context);
                actionImageView.setContentDescription(null);
                actionLayout.addView(actionImageView);
                Picasso.with(context)
                        .load(action.getImageUrl())
                        .tag(context)
                        .placeholder(R.drawable.odaas_action_spinner)
                        .error(R.drawable.ic_odaas_action_error)
                        .fit()
                        .centerInside()
                        .into(actionImageView);
            }

            TextView textView = new TextView(context);
            textView.setTextColor(ThemeUtils.getThemeColor(context, enable ? R.attr.odaas_attr_on_card_action_text : R.attr.odaas_attr_secondary_variant_light));
            textView.setText(action.getLabel());
            textView.setTextSize(16);
            textView.setGravity(Gravity.CENTER);
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
            textView.setLineSpacing(0, 1.25f);
            textView.setPadding(
                    (int) Math.floor(context.getResources().getDimension(R.dimen._10sdp)),
                    (int) Math.floor(context.getResources().getDimension(R.dimen._10sdp)),
                    (int) Math.floor(context.getResources().getDimension(R.dimen._10sdp)),
                    (int) Math.floor(context.getResources().getDimension(R.dimen._10sdp))
            );

            actionLayout.setGravity(Gravity.CENTER);
            actionLayout.addView(textView);
            actionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onActionClicked(action);
                }
            });
            holder.actionsLayout.addView(createDivider());
            holder.actionsLayout.addView(actionLayout);
            holder.actionsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns false for a null policy and for ALL. Under POSTBACK, only postback and location
     * actions are blocked.
     */
    private boolean isActionAllowed(String previousActions, Action action) {
        // Example: under the POSTBACK policy, a POSTBACK or LOCATION action returns false and any
        // other type returns true; any policy value other than ALL or POSTBACK allows every
        // action.
        return previousActions != null && !PastActions.ALL.getValue().equals(previousActions) && (!PastActions.POSTBACK.getValue().equals(
                previousActions) || action.getActionType() != Action.ActionType.POSTBACK && action.getActionType() != Action.ActionType.LOCATION);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the views found by id in either row layout; bindCardViewHolder and measureCardHeights
     * write into them directly.
     */
    public class CardViewHolder extends RecyclerView.ViewHolder {
        ImageView cardImage;
        ImageView imageErrorView;
        ProgressBar imageSpinner;
        TextView titleView;
        TextView descriptionView;
        ConstraintLayout innerLayout;
        ConstraintLayout imageLayout;
        LinearLayout actionsLayout;
        CardView cardLayout;

        CardViewHolder(View itemView) {
            super(itemView);
            cardImage = itemView.findViewById(R.id.odaas_card_image);
            imageErrorView = itemView.findViewById(R.id.odaas_card_image_error);
            imageSpinner = itemView.findViewById(R.id.odaas_card_image_spinner);
            titleView = itemView.findViewById(R.id.odaas_card_title);
            descriptionView = itemView.findViewById(R.id.odaas_card_description);
            innerLayout = itemView.findViewById(R.id.odaas_card_inner_layout);
            imageLayout = itemView.findViewById(R.id.odaas_card_image_layout);
            actionsLayout = itemView.findViewById(R.id.odaas_card_actions_layout);
            cardLayout = itemView.findViewById(R.id.odaas_card_layout);
        }

        private void hideViews() {
            imageErrorView.setVisibility(View.GONE);
            imageSpinner.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            descriptionView.setVisibility(View.GONE);
            imageLayout.setVisibility(View.GONE);
            actionsLayout.setVisibility(View.GONE);
        }

        /**
         * Removes the previous card's image, texts and action buttons so a rebind starts from
         * empty views.
         */
        private void clearViews() {
            cardImage.setImageDrawable(null);
            titleView.setText(null);
            descriptionView.setText(null);
            actionsLayout.removeAllViews();
        }
    }
}
