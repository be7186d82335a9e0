/*
 * The web pages of the HR services stand-in (HrServer) that the app opens in a WebView: the ideas
 * portal, which greets the person its mobiledata token names (the token is decrypted with the
 * app's own EncryptionUtil, the key the portal shares with the app), and the amalgamation pages,
 * from the "amalgamation" entry of stubs/hr-people.json.
 */
package hrstub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import encryption.EncryptionUtil;

final class Pages {

    private Pages() {
    }

    /** The HTML page of path, or null when there is none. */
    static String answer(String path, Map<String, String> params) {
        switch (path) {
            case "/ideas/users/home.aspx":
                return ideas(params.get("mobiledata"));
            case "/amalgamation/home.aspx":
                return amalgamation(params.get("page"));
            default:
                return null;
        }
    }

    /**
     * The ideas portal's home for the token "yyyyMMddHHmmss~PF~Notretired|Retired". The app puts
     * standard Base64 into the query unencoded, so its '+' arrive as spaces.
     */
    private static String ideas(String token) {
        String[] parts;
        try {
            parts = EncryptionUtil.decrypt(token.replace(' ', '+').replace('+', '-').replace('/', '_')).split("~");
        } catch (Exception e) {
            return page("Ideas portal", "The request could not be read");
        }
        JsonObject person = parts.length == 3 ? Services.person(parts[1]) : null;
        if (person == null) {
            return page("Ideas portal", "No employee with PF " + (parts.length > 1 ? parts[1] : ""));
        }
        LocalDateTime at = LocalDateTime.parse(parts[0], DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        return page("Ideas portal", "Welcome " + Services.text(person, "Name") + " (PF " + parts[1] + ", "
                + ("Retired".equals(parts[2]) ? "retired" : "serving") + "), signed in at " + at);
    }

    private static String amalgamation(String name) {
        JsonObject page = name == null ? null : HrServer.data().getAsJsonObject("amalgamation").getAsJsonObject(name);
        if (page == null) {
            return null;
        }
        StringBuilder items = new StringBuilder();
        for (JsonElement item : page.getAsJsonArray("Items")) {
            items.append("<li>").append(item.getAsString()).append("</li>");
        }
        return page(Services.text(page, "Title"), "<ul>" + items + "</ul>");
    }

    private static String page(String title, String body) {
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + body + "</p></body></html>";
    }
}
