/*
 * Turns bot JSON messages into MessagePayload objects. Incoming messages go from parse (raw
 * string) to parseMessage, which either hands the inner messagePayload object to parsePayload or
 * builds an ErrorMessagePayload. User messages go from parseUserMessage to parseUserPayload, which
 * receives the whole message because it also reads metadata and sdkMetadata beside the payload.
 * Both type dispatchers call parseActions for any action lists, passing the text that share
 * actions should carry. A JSONException raised anywhere below is caught and logged by the entry
 * method that started the call, which then returns null; an unknown type also yields null.
 */
package app.speech.message;

import app.bots.speech.MessageUtils;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import oracle.cloud.bots.mobile.core.payload.Action;
import oracle.cloud.bots.mobile.core.payload.Attachment;
import oracle.cloud.bots.mobile.core.payload.AttachmentMessagePayload;
import oracle.cloud.bots.mobile.core.payload.CallAction;
import oracle.cloud.bots.mobile.core.payload.Card;
import oracle.cloud.bots.mobile.core.payload.CardLayout;
import oracle.cloud.bots.mobile.core.payload.CardMessagePayload;
import oracle.cloud.bots.mobile.core.payload.ErrorMessagePayload;
import oracle.cloud.bots.mobile.core.payload.Geolocation;
import oracle.cloud.bots.mobile.core.payload.LocationAction;
import oracle.cloud.bots.mobile.core.payload.LocationMessagePayload;
import oracle.cloud.bots.mobile.core.payload.MessagePayload;
import oracle.cloud.bots.mobile.core.payload.PostBackAction;
import oracle.cloud.bots.mobile.core.payload.PostBackMessagePayload;
import oracle.cloud.bots.mobile.core.payload.RawMessagePayload;
import oracle.cloud.bots.mobile.core.payload.ShareAction;
import oracle.cloud.bots.mobile.core.payload.TextMessagePayload;
import oracle.cloud.bots.mobile.core.payload.UrlAction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayloadConverter {

    /**
     * Parses message from json string.
     *
     * @param json Json representation of a message.
     * @return MessagePayload.
     */
    public static MessagePayload parse(String json) {
        // parseMessage catches its own JSONException, so this catch only sees a malformed string
        // rejected by the JSONObject constructor; a null string returns null without logging.
        try {
            if (json != null) {
                return parseMessage(new JSONObject(json));
            }
        } catch (JSONException e) {
            // The log is written only when the "c" tag allows ERROR level; null is returned either
            // way.
            if(Log.isLoggable("c", Log.ERROR))
                Log.e("c", "Invalid JSON format: " + json, e);
        }
        return null;
    }

    /**
     * Parses user's message from Json.
     * @param message Json representation of User's message
     * @return MessagePayload
     */
    public static MessagePayload parseUserMessage(JSONObject message) {
        try {
            // A message with no messagePayload returns null. A payload without a type gets the
            // empty string, which matches no branch of parseUserPayload and so also gives null.
            if (message.has("messagePayload")) {
                final JSONObject payloadJson = message.getJSONObject("messagePayload");
                final String type = payloadJson.optString("type", "");
                return parseUserPayload(type, message);
            }
        } catch (JSONException e) {
            if(Log.isLoggable("c", Log.ERROR))
                Log.e("c", "Invalid user message: " + message.toString());
        }
        return null;
    }

    /**
     * Parses message from json.
     *
     * @param message Json representation of a message.
     * @return MessagePayload.
     */
    public static MessagePayload parseMessage(JSONObject message) {
        try {
            // The messagePayload check comes first, so a message carrying both a payload and a
            // top-level "error" type is parsed as a normal payload.
            if (message.has("messagePayload")) {
                final JSONObject payloadJson = message.getJSONObject("messagePayload");
                final String type = payloadJson.optString("type", "");
                return parsePayload(type, payloadJson);
            }else if("error".equals(message.optString("type"))) {
                final String text = message.optString("text");
                return new ErrorMessagePayload(text, false);
            }
        } catch (JSONException e) {
            if(Log.isLoggable("c", Log.ERROR))
                Log.e("c", "Invalid JSON format: " + message.toString());
        }
        return null;
    }

    /**
     * Parses user's message from Json.
     *
     * @param type           message payload type
     * @param message        Json representation of a message.
     * @return MessagePayload
     */
    public static MessagePayload parseUserPayload(String type, JSONObject message) throws JSONException {
        // Each branch reads its fields from message.messagePayload and copies message.metadata
        // into the payload. Types other than text, attachment, postback and location return null.
        if (MessageUtils.equalsSafe(type, "text")) {
            final String text = message.optJSONObject("messagePayload").optString("text");
            final JSONObject sdkMetadata = message.optJSONObject("sdkMetadata");
            String speechId = null;
            // optString returns "" for a missing key, so the emptiness check means a speechId is
            // kept only when sdkMetadata holds a non-empty one; otherwise the text-only
            // constructor below is used.
            if(sdkMetadata != null && !MessageUtils.isNullOrEmpty(sdkMetadata.optString("speechId")))
                    speechId = sdkMetadata.optString("speechId");
            final TextMessagePayload messagePayload;
            if (!MessageUtils.isNullOrEmpty(speechId)) {
                messagePayload = new TextMessagePayload(text, speechId);
            } else {
                messagePayload = new TextMessagePayload(text);
            }
            final JSONObject metadata = message.optJSONObject("metadata");
            // An absent or empty metadata object leaves setMetadata uncalled. Values are copied as
            // the raw JSON values, so a nested object stays a JSONObject inside the map.
            if (metadata != null && metadata.length() > 0) {
                final HashMap<String, Object> meta = new HashMap<String, Object>();
                Iterator<?> keys = metadata.keys();
                while (keys.hasNext()) {
                    final String key = (String) keys.next();
                    meta.put(key, metadata.get(key));
                }
                messagePayload.setMetadata(meta);
            }
            return messagePayload;

        } else if (MessageUtils.equalsSafe(type, "attachment")) {
            // getJSONObject throws when "attachment" is missing, and parseUserMessage catches and
            // logs that failure as an invalid user message.
            final JSONObject attachment = message.optJSONObject("messagePayload").getJSONObject("attachment");
            final Attachment a = new Attachment(attachment.optString("type"),
                    attachment.optString("url"));
            final AttachmentMessagePayload attachmentMessagePayload = new AttachmentMessagePayload(a);
            final JSONObject metadata = message.optJSONObject("metadata");
            if (metadata != null && metadata.length() > 0) {
                final HashMap<String, Object> meta = new HashMap<String, Object>();
                Iterator<?> keys = metadata.keys();
                while (keys.hasNext()) {
                    final String key = (String) keys.next();
                    meta.put(key, metadata.get(key));
                }
                attachmentMessagePayload.setMetadata(meta);
            }
            return attachmentMessagePayload;
        } else if (MessageUtils.equalsSafe(type, "postback")) {
            final JSONObject postBackJSON = message.optJSONObject("messagePayload");
            final PostBackMessagePayload postBackMessagePayload =
                    new PostBackMessagePayload(postBackJSON.optString("text"),
                            postBackJSON.optString("postback"));
            final JSONObject metadata = message.optJSONObject("metadata");
            if (metadata != null && metadata.length() > 0) {
                final HashMap<String, Object> meta = new HashMap<String, Object>();
                Iterator<?> keys = metadata.keys();
                while (keys.hasNext()) {
                    final String key = (String) keys.next();
                    meta.put(key, metadata.get(key));
                }
                postBackMessagePayload.setMetadata(meta);
            }
            return postBackMessagePayload;
        } else if (MessageUtils.equalsSafe(type, "location")) {
            final JSONObject geolocationObj = message.optJSONObject("messagePayload").getJSONObject("location");
            // Coordinates are read through their string form, so a JSON number 37.5 becomes "37.5"
            // and then the double 37.5.
            final double latitude = Double.valueOf(geolocationObj.optString("latitude"));
            final double longitude = Double.valueOf(geolocationObj.optString("longitude"));
            final String title = geolocationObj.optString("title");
            final String url = geolocationObj.optString("url");
            final LocationMessagePayload locationMessagePayload = new LocationMessagePayload(
                    new Geolocation(latitude, longitude, url, title));

            final JSONObject metadata = message.optJSONObject("metadata");
            if (metadata != null && metadata.length() > 0) {
                final HashMap<String, Object> meta = new HashMap<String, Object>();
                Iterator<?> keys = metadata.keys();
                while (keys.hasNext()) {
                    final String key = (String) keys.next();
                    meta.put(key, metadata.get(key));
                }
                locationMessagePayload.setMetadata(meta);
            }
            return locationMessagePayload;
        }
        return null;
    }

    /**
     * Parses the payload from json.
     *
     * @param type           message payload type
     * @param payloadJson    Json representation of a message.
     * @return MessagePayload.
     */
    public static MessagePayload parsePayload(String type, JSONObject payloadJson) throws JSONException {
        // Missing required sub-objects ("cards", "attachment", "payload", "location") throw
        // JSONException through getJSONObject or getJSONArray, which the caller catches and logs.
        if (MessageUtils.equalsSafe(type, "text")) {
            final String text = payloadJson.optString("text");
            final String headerText = payloadJson.optString("headerText");
            final String footerText = payloadJson.optString("footerText");
            // Action lists are null when the key is absent and empty when the array is empty. The
            // message text is passed so that any share action shares it.
            final List<Action> actions = payloadJson.has("actions") ? parseActions(payloadJson.getJSONArray("actions"), text) : null;
            final List<Action> globalActions = payloadJson.has("globalActions") ? parseActions(payloadJson.getJSONArray("globalActions"), text) : null;
            return new TextMessagePayload(text, headerText, footerText, actions, globalActions);
        } else if (MessageUtils.equalsSafe(type, "card")) {

            String headerText = payloadJson.optString("headerText");
            String footerText = payloadJson.optString("footerText");
            List<Card> cards = new ArrayList<>();
            // HORIZONTAL is chosen only when "layout" equals its value exactly; any other value,
            // or no value, gives VERTICAL.
            CardLayout layout = CardLayout.HORIZONTAL.getValue().equals(payloadJson.optString("layout")) ? CardLayout.HORIZONTAL : CardLayout.VERTICAL;
            JSONArray cardsArray = payloadJson.getJSONArray("cards");
            List<Action> actions;
            // Collects every card's text, one per line, so that message-level share actions share
            // the whole set of cards.
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < cardsArray.length(); i++) {
                if (i > 0) {
                    builder.append("\n");
                }
                final String cardTitle = cardsArray.getJSONObject(i).optString("title");
                final String description = cardsArray.getJSONObject(i).optString("description");
                final String imgUrl = cardsArray.getJSONObject(i).optString("imageUrl");
                final String url = cardsArray.getJSONObject(i).optString("url");
                String cardText = "";
                // Only a non-empty title or description adds itself plus a dash, and the url is
                // always appended. For example, title "Tea", description "Hot" and url "u" give
                // "Tea-Hot-u", while an empty title gives "Hot-u".
                cardText = cardText.concat(TextUtils.isEmpty(cardTitle) ? "" : cardTitle + "-");
                cardText = cardText.concat(TextUtils.isEmpty(description) ? "" : description + "-");
                cardText = cardText.concat(url);
                builder.append(cardText);
                // A card's own share actions carry only that card's text, and a card without
                // "actions" gets null.
                actions = cardsArray.getJSONObject(i).has("actions") ? parseActions(cardsArray.getJSONObject(i).getJSONArray("actions"), cardText) : null;
                cards.add(new Card(cardTitle, description, imgUrl, url, actions));
            }
            // Message-level actions share the joined text of all cards; two cards "A-x" and "B-y"
            // give "A-x\nB-y".
            actions = payloadJson.has("actions") ? parseActions(payloadJson.getJSONArray("actions"), builder.toString()) : null;
            final List<Action> globalActions = payloadJson.has("globalActions") ? parseActions(payloadJson.getJSONArray("globalActions"), builder.toString()) : null;
            return new CardMessagePayload(layout, headerText, footerText, cards, actions, globalActions);

        } else if (MessageUtils.equalsSafe(type, "attachment")) {
            final String headerText = payloadJson.optString("headerText");
            final String footerText = payloadJson.optString("footerText");
            final JSONObject attachmentJson = payloadJson.getJSONObject("attachment");
            final String url = attachmentJson.optString("url");
            final Attachment attachment = new Attachment(attachmentJson.optString("type"), url,
                    attachmentJson.optString("fileName"));
            // For attachments, share actions carry the attachment url.
            final List<Action> actions = payloadJson.has("actions") ? parseActions(payloadJson.getJSONArray("actions"), url) : null;
            final List<Action> globalActions = payloadJson.has("globalActions") ? parseActions(payloadJson.getJSONArray("globalActions"), url) : null;
            return new AttachmentMessagePayload(attachment, headerText, footerText, actions, globalActions);

        } else if (MessageUtils.equalsSafe(type, "raw")) {
            final JSONObject rawPayload = payloadJson.getJSONObject("payload");
            // Raw payloads have no text to share, so share actions here carry null.
            final List<Action> actions = payloadJson.has("actions") ? parseActions(payloadJson.getJSONArray("actions"), null) : null;
            final List<Action> globalActions = payloadJson.has("globalActions") ? parseActions(payloadJson.getJSONArray("globalActions"), null) : null;
            return new RawMessagePayload(rawPayload, actions, globalActions);

        } else if (MessageUtils.equalsSafe(type, "postback")) {
            // Postback payloads take no actions or global actions.
            final String text = payloadJson.optString("text");
            final String postback = payloadJson.optString("postback");
            return new PostBackMessagePayload(text, postback);

        } else if (MessageUtils.equalsSafe(type, "location")) {
            final JSONObject geolocationObj = payloadJson.getJSONObject("location");
            final double latitude;
            final double longitude;
            // Turning NumberFormatException into JSONException lets parseMessage catch and log a
            // bad coordinate and return null instead of letting it escape.
            try {
                latitude = Double.valueOf(geolocationObj.optString("latitude"));
                longitude = Double.valueOf(geolocationObj.optString("longitude"));
            } catch (NumberFormatException e) {
                throw new JSONException("Invalid location: " + geolocationObj.toString());
            }
            final String title = geolocationObj.optString("title");
            final String url = geolocationObj.optString("url");
            String locationText = "";
            // Title "Park", latitude 1.5, longitude 2.0 and url "u" give "Park - 1.5, 2.0\nu";
            // with no title and no url the text is "1.5, 2.0\n".
            locationText = locationText.concat(TextUtils.isEmpty(title) ? "" : title + " - ").concat(String.valueOf(latitude)).concat(", ")
                    .concat(String.valueOf(longitude)).concat("\n").concat(TextUtils.isEmpty(url) ? "" : url);
            final List<Action> actions = payloadJson.has("actions") ? parseActions(payloadJson.getJSONArray("actions"), locationText) : null;
            final List<Action> globalActions = payloadJson.has("globalActions") ? parseActions(payloadJson.getJSONArray("globalActions"), locationText) : null;
            return new LocationMessagePayload(new Geolocation(latitude, longitude, url, title), actions, globalActions);
        }
        return null;
    }

    /**
     * Parses a JSONArray of actions, associated with the item.
     *
     * @param actionsArray Json array of actions
     * @param value text shared by share actions
     * @return the parsed actions
     * @throws org.json.JSONException
     */
    public static List<Action> parseActions(final JSONArray actionsArray, final String value) throws JSONException {
        // Elements whose type matches none of the five handled types are skipped, so the result
        // can be shorter than the array or empty. An element that is not an object throws
        // JSONException.
        final List<Action> actions = new ArrayList<>();
        for (int actionIndex = 0; actionIndex < actionsArray.length(); actionIndex++) {
            final JSONObject actionObj = actionsArray.getJSONObject(actionIndex);
            if (MessageUtils.equalsSafe(actionObj.optString("type", ""), "postback")) {
                final String actionText = actionObj.optString("label");
                final String actionUrl = actionObj.optString("imageUrl");
                final String postback = actionObj.optString("postback");
                actions.add(new PostBackAction(actionText, actionUrl, postback));
            } else if (MessageUtils.equalsSafe(actionObj.optString("type", ""), "location")) {
                final String actionText = actionObj.optString("label");
                final String actionUrl = actionObj.optString("imageUrl");
                actions.add(new LocationAction(actionText, actionUrl));

            } else if (MessageUtils.equalsSafe(actionObj.optString("type", ""), "url")) {
                final String actionText = actionObj.optString("label");
                final String actionUrl = actionObj.optString("imageUrl");
                // A url action with no "url" key is dropped instead of being added with an empty
                // target.
                if (actionObj.has("url")) {
                    actions.add(new UrlAction(actionText, actionUrl, actionObj.optString("url")));
                }
            } else if (MessageUtils.equalsSafe(actionObj.optString("type", ""), "call")) {
                final String actionText = actionObj.optString("label");
                final String actionUrl = actionObj.optString("imageUrl");
                final String phoneNumber = actionObj.optString("phoneNumber");
                actions.add(new CallAction(actionText, actionUrl, phoneNumber));
            } else if (MessageUtils.equalsSafe(actionObj.optString("type", ""), "share")) {
                final String actionText = actionObj.optString("label");
                final String actionUrl = actionObj.optString("imageUrl");
                // Share actions take their content from the caller's value, not from the action
                // JSON.
                actions.add(new ShareAction(actionText, actionUrl, value));
            }
        }
        return actions;
    }
}
