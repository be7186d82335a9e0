/*
 * Checks whether bot messages carry usable content, and turns outgoing payloads, user profiles and
 * actions into JSON objects for the bot server. Dispatch goes by the payload's type string, and
 * each branch casts to the matching payload class, so the type value and the concrete class must
 * agree or a ClassCastException follows. The build methods return null rather than throwing when a
 * needed piece is absent, such as the bot configuration, a location or an attachment.
 * buildPayloadWithMetadata hands plain text to buildSpeechPayload, and buildMessageJson delegates
 * every action list to buildActionsJson.
 */
package app.bots.speech;

import android.text.TextUtils;

import java.util.List;

import oracle.cloud.bots.mobile.core.Bots;
import oracle.cloud.bots.mobile.core.User;
import oracle.cloud.bots.mobile.core.payload.Action;
import oracle.cloud.bots.mobile.core.payload.AttachmentMessagePayload;
import oracle.cloud.bots.mobile.core.payload.CallAction;
import oracle.cloud.bots.mobile.core.payload.Card;
import oracle.cloud.bots.mobile.core.payload.CardMessagePayload;
import oracle.cloud.bots.mobile.core.payload.LocationMessagePayload;
import oracle.cloud.bots.mobile.core.payload.Message;
import oracle.cloud.bots.mobile.core.payload.MessagePayload;
import oracle.cloud.bots.mobile.core.payload.PostBackAction;
import oracle.cloud.bots.mobile.core.payload.PostBackMessagePayload;
import oracle.cloud.bots.mobile.core.payload.RawMessagePayload;
import oracle.cloud.bots.mobile.core.payload.TextMessagePayload;
import oracle.cloud.bots.mobile.core.payload.UrlAction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageUtils
{
    /**
     * True only for null or zero length, so whitespace such as "  " counts as content here, unlike
     * in isInvalidMessage.
     */
    public static boolean isNullOrEmpty(String input)
    {
        return input == null || input.isEmpty();
    }

    /**
     * A received socket message with no text is invalid and is neither stored nor shown.
     */
    public static boolean isInvalidMessage(String message)
    {
        // The trim makes whitespace-only text invalid too, so "  " gives true.
        return message == null || message.trim().isEmpty();
    }

    /**
     * Uses the same checks as hasContent for text, postback, location and attachment. Card and raw
     * payloads reach the default branch and yield false, and so do a null message and a null
     * payload.
     */
    public static boolean hasPayloadContent(Message message)
    {
        boolean result = false;
        if (message != null && message.getPayload() != null)
        {
            switch (message.getPayload().getType().getValue())
            {
                case "text":
                    // Text counts when it is non-null and non-empty; a single space still counts.
                    TextMessagePayload textPayload = (TextMessagePayload) message.getPayload();
                    if (!isNullOrEmpty(textPayload.getText()))
                        result = true;
                    break;

                case "postback":
                    result = hasPostback(message.getPayload());
                    break;

                case "location":
                    result = hasGeoLocation(message.getPayload());
                    break;

                case "attachment":
                    result = hasAttachment(message.getPayload());
                    break;

                default:
            }
        }

        return result;
    }

    /**
     * True only when a layout is set, the card list is non-empty and every card has a non-empty
     * title. For example, two cards titled "A" and "" give false. The loop carries on after a
     * miss, but later cards cannot turn the result back to true.
     */
    public static boolean hasCardTitles(MessagePayload messagePayload)
    {
        CardMessagePayload payload = (CardMessagePayload) messagePayload;
        boolean result = true;

        if (payload.getLayout() != null && payload.getCards() != null && payload.getCards().size() > 0)
        {
            for (Card card : payload.getCards())
            {
                if (isNullOrEmpty(card.getTitle()))
                    result = false;
            }
        }
        else
            result = false;

        return result;
    }

    public static boolean hasGeoLocation(MessagePayload messagePayload)
    {
        // The cast assumes the caller has already matched the location type; the check is only
        // that a geo location is attached.
        LocationMessagePayload payload = (LocationMessagePayload) messagePayload;

        return payload.getGeoLocation() != null;
    }

    public static boolean hasPostback(MessagePayload messagePayload)
    {
        // The postback value may be of any kind; only its presence is checked.
        PostBackMessagePayload payload = (PostBackMessagePayload) messagePayload;

        return payload.getPostback() != null;
    }

    public static boolean hasRawPayload(MessagePayload messagePayload)
    {
        RawMessagePayload payload = (RawMessagePayload) messagePayload;

        return payload.getPayload() != null;
    }

    /**
     * Returns false whenever a is null, even when b is null as well, so two nulls do not count as
     * equal here. A null b with a non-null a is also false.
     */
    public static boolean equalsSafe(String a, String b)
    {
        return a != null && a.equals(b);
    }

    /**
     * Covers the same four types as hasPayloadContent and adds card payloads, checked through
     * hasCardTitles, and raw payloads, which need a non-null inner payload.
     */
    public static boolean hasContent(Message message)
    {
        boolean result = false;
        if (message != null && message.getPayload() != null)
        {
            switch (message.getPayload().getType().getValue())
            {
                case "text":
                    TextMessagePayload textPayload = (TextMessagePayload) message.getPayload();
                    if (!isNullOrEmpty(textPayload.getText()))
                        result = true;
                    break;

                case "postback":
                    result = hasPostback(message.getPayload());
                    break;

                case "location":
                    result = hasGeoLocation(message.getPayload());
                    break;

                case "attachment":
                    result = hasAttachment(message.getPayload());
                    break;

                case "card":
                    result = hasCardTitles(message.getPayload());
                    break;

                case "raw":
                    result = hasRawPayload(message.getPayload());
                    break;

                default:
            }
        }

        return result;
    }

    /**
     * Needs an attachment with both a non-empty type and a non-empty URL; if either is missing the
     * result is false.
     */
    public static boolean hasAttachment(MessagePayload messagePayload)
    {
        AttachmentMessagePayload payload = (AttachmentMessagePayload) messagePayload;

        return payload.getAttachment() != null &&
                !isNullOrEmpty(payload.getAttachment().getType()) &&
                !isNullOrEmpty(payload.getAttachment().getUrl());
    }

    /**
     * Returns null unless user is non-null and a current user with an id exists. The userId is
     * read from User.getCurrentUser() rather than from the argument, while every profile field
     * comes from the argument. Empty names or email, an age of zero or less and an empty
     * properties map are left out. So a user with age 0 and only a first name gives profile
     * {firstName}, and the profile key is written even when it ends up empty.
     */
    public static JSONObject buildUserJson(User user) throws JSONException
    {
        JSONObject result = null;

        if (user != null &&
                User.getCurrentUser() != null &&
                User.getCurrentUser().getUserId() != null)
        {
            result = new JSONObject();

            JSONObject profileJson = new JSONObject();

            result.put("userId", User.getCurrentUser().getUserId());

            if (!TextUtils.isEmpty(user.getFirstName()))
                profileJson.put("firstName", user.getFirstName());

            if (!TextUtils.isEmpty(user.getLastName()))
                profileJson.put("lastName", user.getLastName());
            if (!TextUtils.isEmpty(user.getEmail()))
                profileJson.put("email", user.getEmail());
            if (user.getAge() > 0)
                profileJson.put("age", user.getAge());
            if (user.getProperties() != null && user.getProperties().size() > 0)
                profileJson.put("properties", new JSONObject(user.getProperties()));

            result.put("profile", profileJson);
        }
        return result;
    }

    /**
     * Creates MessagePayload Json Object.
     *
     * @param message MessagePayload object to create the Json Object.
     * @param addSpeechId if true then creates SDKMetadata Json object.
     */
    public static JSONObject buildPayloadWithMetadata(MessagePayload message, JSONObject metadata, boolean addSpeechId) throws JSONException
    {
        // result stays null for any type other than text, location, attachment and postback. It
        // also stays null when the bot configuration is missing, or when a location or attachment
        // is absent.
        JSONObject result = null;

        // The message's type is read without a null check, so callers must pass a non-null
        // message.
        String type = message.getType().getValue();
        if (equalsSafe(type, MessagePayload.MessageType.TEXT.getValue()))
        {
            // With caller-supplied metadata, that object is used as is, and the message's own
            // metadata map and speech id are ignored. Without it, the text is built by
            // buildSpeechPayload, which can add the speech id.
            if (metadata != null)
            {
                if(Bots.getBotsConfiguration() != null)
                {
                    result = new JSONObject();
                    // The userId comes from the server connection configuration, not from the
                    // message.
                    result.put("userId", Bots.getBotsConfiguration().getServerConnectionConfig().userId);
                    result.put("metadata", metadata);
                    JSONObject messagePayloadJson = new JSONObject();
                    messagePayloadJson.put("text", ((TextMessagePayload) message).getText());
                    messagePayloadJson.put("type", "text");
                    result.put("messagePayload", messagePayloadJson);
                }
            }
            else
            {
                result = buildSpeechPayload(message, addSpeechId);
            }
        }
        else if (equalsSafe(type, MessagePayload.MessageType.LOCATION.getValue()))
        {
            LocationMessagePayload locationMessage = (LocationMessagePayload) message;

            if (locationMessage.getGeoLocation() != null)
            {
                if(Bots.getBotsConfiguration() != null)
                {
                    result = new JSONObject();
                    result.put("userId", Bots.getBotsConfiguration().getServerConnectionConfig().userId);

                    JSONObject messagePayloadJson = new JSONObject();
                    JSONObject locationMapJson = new JSONObject();
                    locationMapJson.put("latitude", locationMessage.getGeoLocation().getLatitude());
                    locationMapJson.put("longitude", locationMessage.getGeoLocation().getLongitude());
                    locationMapJson.put("title", locationMessage.getGeoLocation().getTitle());
                    locationMapJson.put("url", locationMessage.getGeoLocation().getUrl());
                    messagePayloadJson.put("location", locationMapJson);
                    messagePayloadJson.put("type", "location");
                    result.put("messagePayload", messagePayloadJson);

                    // The metadata key is added only when the message's map has entries.
                    if (message.getMetadata() != null && message.getMetadata().size() > 0)
                        result.put("metadata", new JSONObject(message.getMetadata()));
                }
            }
        }
        else if (equalsSafe(type, MessagePayload.MessageType.ATTACHMENT.getValue()))
        {
            AttachmentMessagePayload attachmentMessage = (AttachmentMessagePayload) message;

            if (attachmentMessage.getAttachment() != null)
            {
                if(Bots.getBotsConfiguration() != null)
                {
                    result = new JSONObject();
                    result.put("userId", Bots.getBotsConfiguration().getServerConnectionConfig().userId);

                    JSONObject attachmentJson = new JSONObject();
                    attachmentJson.put("url", attachmentMessage.getAttachment().getUrl());
                    attachmentJson.put("type", attachmentMessage.getAttachment().getType());

                    JSONObject messagePayloadJson = new JSONObject();
                    messagePayloadJson.put("attachment", attachmentJson);
                    messagePayloadJson.put("type", "attachment");
                    result.put("messagePayload", messagePayloadJson);

                    if (message.getMetadata() != null && message.getMetadata().size() > 0)
                        result.put("metadata", new JSONObject(message.getMetadata()));
                }
            }
        }
        else if (equalsSafe(type, MessagePayload.MessageType.POSTBACK.getValue()))
        {
            if(Bots.getBotsConfiguration() != null)
            {
                result = new JSONObject();
                result.put("userId", Bots.getBotsConfiguration().getServerConnectionConfig().userId);

                PostBackMessagePayload postback = (PostBackMessagePayload) message;

                JSONObject messagePayloadJson = new JSONObject();

                // A postback string that parses as a JSON object is nested as an object; any other
                // string is stored unchanged. For example, the text {"a":1} becomes a nested
                // object, while yes stays the string yes. The string is parsed twice, once to test
                // it and once to store it.
                boolean isValidJson = false;
                try {
                    new JSONObject((String)postback.getPostback());
                    isValidJson = true;
                } catch (JSONException e) {
                    isValidJson = false;
                }
                if(isValidJson) {
                    messagePayloadJson.put("postback", new JSONObject((String)postback.getPostback()));
                } else {
                    messagePayloadJson.put("postback", postback.getPostback());
                }

                // Display text is optional and is dropped when empty.
                if (!TextUtils.isEmpty(postback.getText()))
                    messagePayloadJson.put("text", postback.getText());

                messagePayloadJson.put("type", "postback");
                result.put("messagePayload", messagePayloadJson);

                if (message.getMetadata() != null && message.getMetadata().size() > 0)
                    result.put("metadata", new JSONObject(message.getMetadata()));
            }
        }
        return result;
    }

    /**
     * Builds the messagePayload shape with no userId or metadata, adding header text, footer text,
     * actions and global actions when present. Returns null for a null message or an unhandled
     * type. It also returns null when a location, attachment, card list or raw payload is missing.
     */
    public static JSONObject buildMessageJson(MessagePayload message) throws JSONException
    {
        JSONObject result = null;
        if (message != null)
        {
            String type = message.getType().getValue();

            if (equalsSafe(type, MessagePayload.MessageType.TEXT.getValue()))
            {
                result = new JSONObject();
                JSONObject messagePayloadJson = new JSONObject();
                messagePayloadJson.put("type", "text");
                // With a null text, org.json's put removes the key instead of storing null, so the
                // payload then holds only its type.
                messagePayloadJson.put("text", ((TextMessagePayload) message).getText());

                if (!isNullOrEmpty(message.getHeaderText()))
                    messagePayloadJson.put("headerText", message.getHeaderText());

                if (!isNullOrEmpty(message.getFooterText()))
                    messagePayloadJson.put("footerText", message.getFooterText());

                if (message.getActions() != null && message.getActions().size() > 0)
                    messagePayloadJson.put("actions", buildActionsJson(message.getActions()));

                if (message.getGlobalActions() != null && message.getGlobalActions().size() > 0)
                    messagePayloadJson.put("globalActions", buildActionsJson(message.getGlobalActions()));

                result.put("messagePayload", messagePayloadJson);
            }
            else if (equalsSafe(type, MessagePayload.MessageType.LOCATION.getValue()))
            {
                LocationMessagePayload locationMessage = (LocationMessagePayload) message;

                if (locationMessage.getGeoLocation() != null)
                {
                    result = new JSONObject();
                    JSONObject messagePayloadJson = new JSONObject();
                    messagePayloadJson.put("type", "location");

                    // A null title or url is left out of the location JSON, because put with a
                    // null value drops the key.
                    JSONObject locationMapJson = new JSONObject();
                    locationMapJson.put("latitude", locationMessage.getGeoLocation().getLatitude());
                    locationMapJson.put("longitude", locationMessage.getGeoLocation().getLongitude());
                    locationMapJson.put("title", locationMessage.getGeoLocation().getTitle());
                    locationMapJson.put("url", locationMessage.getGeoLocation().getUrl());
                    messagePayloadJson.put("location", locationMapJson);

                    if (!isNullOrEmpty(message.getHeaderText()))
                        messagePayloadJson.put("headerText", message.getHeaderText());

                    if (!isNullOrEmpty(message.getFooterText()))
                        messagePayloadJson.put("footerText", message.getFooterText());

                    if (message.getActions() != null && message.getActions().size() > 0)
                        messagePayloadJson.put("actions", buildActionsJson(message.getActions()));

                    if (message.getGlobalActions() != null && message.getGlobalActions().size() > 0)
                        messagePayloadJson.put("globalActions", buildActionsJson(message.getGlobalActions()));

                    result.put("messagePayload", messagePayloadJson);
                }
            }
            else if (equalsSafe(type, MessagePayload.MessageType.ATTACHMENT.getValue()))
            {
                AttachmentMessagePayload attachmentMessage = (AttachmentMessagePayload) message;

                if (attachmentMessage.getAttachment() != null)
                {
                    result = new JSONObject();
                    JSONObject attachmentJson = new JSONObject();
                    attachmentJson.put("url", attachmentMessage.getAttachment().getUrl());
                    attachmentJson.put("type", attachmentMessage.getAttachment().getType());

                    JSONObject messagePayloadJson = new JSONObject();
                    messagePayloadJson.put("attachment", attachmentJson);
                    messagePayloadJson.put("type", "attachment");

                    if (!isNullOrEmpty(message.getHeaderText()))
                        messagePayloadJson.put("headerText", message.getHeaderText());

                    if (!isNullOrEmpty(message.getFooterText()))
                        messagePayloadJson.put("footerText", message.getFooterText());

                    if (message.getActions() != null && message.getActions().size() > 0)
                        messagePayloadJson.put("actions", buildActionsJson(message.getActions()));

                    if (message.getGlobalActions() != null && message.getGlobalActions().size() > 0)
                        messagePayloadJson.put("globalActions", buildActionsJson(message.getGlobalActions()));

                    result.put("messagePayload", messagePayloadJson);
                }
            }
            else if (equalsSafe(type, MessagePayload.MessageType.CARD.getValue()))
            {
                CardMessagePayload cardMessage = (CardMessagePayload) message;

                // Only a non-null card list is needed here, and an empty list gives an empty cards
                // array, unlike hasCardTitles. The layout is read without a check, so a card
                // message must carry one.
                if (cardMessage.getCards() != null)
                {
                    result = new JSONObject();

                    JSONObject messagePayloadJson = new JSONObject();
                    messagePayloadJson.put("layout", cardMessage.getLayout().getValue());
                    messagePayloadJson.put("type", "card");

                    JSONArray cardsJsonArray = new JSONArray();

                    for (Card card : cardMessage.getCards())
                    {
                        // Null card fields are absent from the card JSON rather than written as
                        // null.
                        JSONObject cardJson = new JSONObject();
                        cardJson.put("title", card.getTitle());
                        cardJson.put("description", card.getDescription());
                        cardJson.put("url", card.getUrl());
                        cardJson.put("imageUrl", card.getImageUrl());

                        // Per-card actions are nested inside each card, separate from the
                        // message-level actions added below.
                        if (card.getActions() != null && card.getActions().size() > 0)
                            cardJson.put("actions", buildActionsJson(card.getActions()));

                        cardsJsonArray.put(cardJson);
                    }

                    messagePayloadJson.put("cards", cardsJsonArray);

                    if (!isNullOrEmpty(message.getHeaderText()))
                        messagePayloadJson.put("headerText", message.getHeaderText());

                    if (!isNullOrEmpty(message.getFooterText()))
                        messagePayloadJson.put("footerText", message.getFooterText());

                    if (message.getActions() != null && message.getActions().size() > 0)
                        messagePayloadJson.put("actions", buildActionsJson(message.getActions()));

                    if (message.getGlobalActions() != null && message.getGlobalActions().size() > 0)
                        messagePayloadJson.put("globalActions", buildActionsJson(message.getGlobalActions()));

                    result.put("messagePayload", messagePayloadJson);
                }
            }
            else if (equalsSafe(type, MessagePayload.MessageType.RAW.getValue()))
            {
                RawMessagePayload rawMessage = (RawMessagePayload) message;

                if (rawMessage.getPayload() != null)
                {
                    result = new JSONObject();

                    JSONObject messagePayloadJson = new JSONObject();
                    messagePayloadJson.put("type", "raw");
                    // The raw payload object is placed under payload without any conversion.
                    messagePayloadJson.put("payload", rawMessage.getPayload());

                    result.put("messagePayload", messagePayloadJson);
                }
            }
        }
        return result;
    }

    /**
     * Creates JsonObject that will be sent to the server,
     * and if addSpeechId is true and a speech ID is present then creates sdkMetadata Json Object.
     *
     * @param message MessagePayload object.
     * @param addSpeechId Add speech ID.
     * @return JsonObject.
     */
    public static JSONObject buildSpeechPayload(MessagePayload message, boolean addSpeechId) throws JSONException
    {
        // Returns null when there is no bot configuration. The message is cast to
        // TextMessagePayload, so only text payloads may be passed.
        JSONObject result = null;

        if(Bots.getBotsConfiguration() != null)
        {
            result = new JSONObject();
            result.put("userId", Bots.getBotsConfiguration().getServerConnectionConfig().userId);

            JSONObject messagePayloadJson = new JSONObject();
            TextMessagePayload textMessage = (TextMessagePayload) message;

            messagePayloadJson.put("text", textMessage.getText());
            messagePayloadJson.put("type", "text");
            result.put("messagePayload", messagePayloadJson);

            // The message's metadata map is copied into a new JSONObject only when it has entries.
            if (message.getMetadata() != null && message.getMetadata().size() > 0)
                result.put("metadata", new JSONObject(message.getMetadata()));

            // sdkMetadata is added only when the caller asks for it and the message carries a
            // non-empty speech id; otherwise the key is absent.
            if (addSpeechId && !isNullOrEmpty(textMessage.getSpeechId()))
            {
                JSONObject sdkMetadata = new JSONObject();
                sdkMetadata.put("speechId", textMessage.getSpeechId());

                result.put("sdkMetadata", sdkMetadata);
            }
        }
        return result;
    }

    /**
     * Writes each action's type, label and image URL, then one type-specific field: phoneNumber
     * for CALL, url for URL and postback for POSTBACK. Other action types get only the common
     * fields. Output order follows the list, and an empty list yields an empty array. The list
     * itself must not be null, which every caller here ensures by checking size first.
     */
    public static JSONArray buildActionsJson(List<Action> actions) throws JSONException
    {
        JSONArray result = new JSONArray();

        for (Action action : actions)
        {
            JSONObject actionJson = new JSONObject();
            actionJson.put("type", action.getActionType().getValue());
            actionJson.put("label", action.getLabel());
            actionJson.put("imageUrl", action.getImageUrl());

            // Each cast follows the action type, so the type must match the concrete action class.
            if (action.getActionType() == Action.ActionType.CALL)
                actionJson.put("phoneNumber", ((CallAction) action).getPhoneNumber());
            else if (action.getActionType() == Action.ActionType.URL)
                actionJson.put("url", ((UrlAction) action).getUrl());
            else if (action.getActionType() == Action.ActionType.POSTBACK)
                actionJson.put("postback", ((PostBackAction) action).getPostBack());

            result.put(actionJson);
        }

        return result;
    }
}
