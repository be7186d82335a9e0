/*
 * The chat-bot server stand-in's bot (see BotServer): it answers each message of one user's chat
 * socket with a bot message computed from it.
 * - text "cards A, B…" (or "horizontal cards …"): a card per item, each with a "Pick" postback and
 *   an "Open" link; "choose A, B…": a text with a postback button per item; "file NAME": an
 *   attachment, a text file made from the words; "location LAT LON": a location at those
 *   coordinates (an error where they aren't numbers); any other text: the text back, after the
 *   user's first name once the profile has one, with the metadata sent beside it;
 * - postback: what was picked; location: the coordinates back; attachment: its type, name and size;
 * - a profile update ({"userId","profile"}): kept, no answer; anything else: an error message.
 */
package botstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

import okhttp3.HttpUrl;

final class Bot {

    final String userId;
    final String channelId;
    final String base;
    JsonObject profile = new JsonObject();

    Bot(String userId, String channelId, String base) {
        this.userId = userId;
        this.channelId = channelId;
        this.base = base;
    }

    /** The bot's answer to one frame from the user, or null where none is due. */
    String answer(String frame) {
        JsonObject message;
        try {
            message = JsonParser.parseString(frame).getAsJsonObject();
        } catch (RuntimeException e) {
            return error("Can't read the message: " + frame);
        }
        if (message.has("profile") && !message.has("messagePayload")) {
            JsonObject update = message.getAsJsonObject("profile");
            for (Map.Entry<String, JsonElement> field : update.entrySet()) {
                profile.add(field.getKey(), field.getValue());
            }
            return null;
        }
        JsonObject payload = message.getAsJsonObject("messagePayload");
        String type = payload == null || !payload.has("type") ? "" : payload.get("type").getAsString();
        switch (type) {
            case "text":
                return text(payload.get("text").getAsString().trim(), message.getAsJsonObject("metadata"));
            case "postback":
                JsonElement postback = payload.get("postback");
                String picked = postback.isJsonObject() ? join(postback.getAsJsonObject()) : postback.getAsString();
                return bot(text("You picked " + picked + (payload.has("text") ? " (" + payload.get("text").getAsString() + ")" : "")));
            case "location":
                JsonObject location = payload.getAsJsonObject("location");
                return bot(text(String.format(Locale.ROOT, "Your location: %.4f, %.4f",
                        location.get("latitude").getAsDouble(), location.get("longitude").getAsDouble())));
            case "attachment":
                JsonObject attachment = payload.getAsJsonObject("attachment");
                String url = attachment.get("url").getAsString();
                byte[] data = BotServer.file(url);
                if (data == null) {
                    return error("No such upload: " + url);
                }
                return bot(text("Received " + attachment.get("type").getAsString() + " "
                        + HttpUrl.parse(url).pathSegments().get(4) + " of " + data.length + " bytes"));
            default:
                return error("Can't answer a message of type '" + type + "'");
        }
    }

    private String text(String text, JsonObject metadata) {
        String lower = text.toLowerCase(Locale.ROOT);
        String rest = text.contains(" ") ? text.substring(text.indexOf(' ') + 1).trim() : "";
        if (lower.startsWith("cards ") || lower.startsWith("horizontal cards ")) {
            return bot(cards(lower.startsWith("horizontal") ? rest.substring(rest.indexOf(' ') + 1) : rest,
                    lower.startsWith("horizontal")));
        }
        if (lower.startsWith("choose ")) {
            JsonObject answer = text("Choose one of " + rest);
            JsonArray actions = new JsonArray();
            for (String item : rest.split("\\s*,\\s*")) {
                actions.add(postback(item));
            }
            answer.add("actions", actions);
            return bot(answer);
        }
        if (lower.startsWith("file ") && !rest.isEmpty()) {
            String name = rest.split("\\s+")[0] + ".txt";
            byte[] content = ("Made for " + userId + " from: " + text + "\n").getBytes(StandardCharsets.UTF_8);
            JsonObject attachment = new JsonObject();
            attachment.addProperty("type", "file");
            attachment.addProperty("url", BotServer.store("text/plain", name, content, HttpUrl.parse(base)));
            attachment.addProperty("fileName", name);
            JsonObject answer = new JsonObject();
            answer.addProperty("type", "attachment");
            answer.add("attachment", attachment);
            return bot(answer);
        }
        if (lower.startsWith("location ")) {
            String[] numbers = rest.split("[\\s,]+");
            try {
                double latitude = Double.parseDouble(numbers[0]);
                double longitude = Double.parseDouble(numbers[1]);
                JsonObject location = new JsonObject();
                location.addProperty("latitude", latitude);
                location.addProperty("longitude", longitude);
                location.addProperty("title", String.format(Locale.ROOT, "%.2f, %.2f", latitude, longitude));
                JsonObject answer = new JsonObject();
                answer.addProperty("type", "location");
                answer.add("location", location);
                return bot(answer);
            } catch (RuntimeException e) {
                return error("No coordinates in '" + rest + "'");
            }
        }
        if (text.isEmpty()) {
            return error("The message has no text");
        }
        String name = profile.has("firstName") ? profile.get("firstName").getAsString() + ", you" : "You";
        return bot(text(name + " said: " + text + (metadata == null ? "" : " " + metadata)));
    }

    private JsonObject cards(String items, boolean horizontal) {
        JsonArray cards = new JsonArray();
        String[] names = items.split("\\s*,\\s*");
        for (int i = 0; i < names.length; i++) {
            JsonObject card = new JsonObject();
            card.addProperty("title", names[i]);
            card.addProperty("description", "Card " + (i + 1) + " of " + names.length);
            card.addProperty("url", base + "/items/" + names[i].replace(' ', '-'));
            JsonArray actions = new JsonArray();
            actions.add(postback(names[i]));
            JsonObject open = new JsonObject();
            open.addProperty("type", "url");
            open.addProperty("label", "Open");
            open.addProperty("url", base + "/items/" + names[i].replace(' ', '-'));
            actions.add(open);
            card.add("actions", actions);
            cards.add(card);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("type", "card");
        answer.addProperty("layout", horizontal ? "horizontal" : "vertical");
        answer.add("cards", cards);
        return answer;
    }

    private static JsonObject postback(String item) {
        JsonObject action = new JsonObject();
        action.addProperty("type", "postback");
        action.addProperty("label", "Pick " + item);
        JsonObject value = new JsonObject();
        value.addProperty("item", item);
        action.addProperty("postback", value.toString());
        return action;
    }

    private static String join(JsonObject object) {
        StringBuilder values = new StringBuilder();
        for (Map.Entry<String, JsonElement> field : object.entrySet()) {
            values.append(values.length() == 0 ? "" : ", ").append(field.getValue().isJsonPrimitive()
                    ? field.getValue().getAsString() : field.getValue().toString());
        }
        return values.toString();
    }

    private static JsonObject text(String text) {
        JsonObject payload = new JsonObject();
        payload.addProperty("type", "text");
        payload.addProperty("text", text);
        return payload;
    }

    private static String bot(JsonObject payload) {
        JsonObject message = new JsonObject();
        message.addProperty("source", "BOT");
        message.add("messagePayload", payload);
        return message.toString();
    }

    private static String error(String text) {
        JsonObject message = new JsonObject();
        message.addProperty("type", "error");
        message.addProperty("text", text);
        return message.toString();
    }
}
