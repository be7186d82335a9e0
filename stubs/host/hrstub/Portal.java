/*
 * The e-circulars portal handlers (.ashx) of the HR services stand-in (HrServer): circular lists,
 * divisions, Saransh summaries and the documents themselves, answered from the circulars,
 * divisions and Saransh menu in stubs/hr-people.json.
 */
package hrstub;

import static hrstub.HrServer.object;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Portal {

    private Portal() {
    }

    /** The answer of a portal handler (JSON text or a PDF's bytes), or null when there is none. */
    static Object answer(String path, Map<String, String> params) {
        switch (path) {
            case "/RetriveCircularDataDatewise.ashx":
                return circulars(params).toString();
            case "/RetriveDevisions.ashx":
                return divisions(params.get("d")).toString();
            case "/ManageSaransh.ashx":
                return object("PrimeryMenuListArr", HrServer.data().get("saransh")).toString();
            case "/RenderResource.ashx":
                JsonObject circular = circular(params.get("id"));
                return circular == null ? null : pdf(Services.text(circular, "cno"), Services.text(circular, "title"),
                        Services.text(circular, "ctype") + ", " + Services.text(circular, "div"), "Issued on " + Services.text(circular, "date"));
            case "/RenderSResource.ashx":
                String label = saranshFile(params.get("file"));
                return label == null ? null : pdf("Saransh", label, params.get("file"));
            default:
                return Pages.answer(path, params);
        }
    }

    /**
     * The circulars that q asks for: d today's, cd those of cdate, m those of yearChoice (months
     * m to m2 when given), y those of y (this year when not given), i, c, p, g, gr and z the
     * internal, consolidated, policy, gist, RBI gist and magazine kinds, and a number the circulars
     * of that sub-division; y, m, m2, div and t narrow each further.
     */
    private static JsonArray circulars(Map<String, String> params) {
        String q = params.getOrDefault("q", "");
        LocalDate today = today();
        String kind = q.matches("[0-9]+") || q.matches("d|cd|m|y") ? "circular"
                : Map.of("i", "internal", "c", "consolidated", "p", "policy", "g", "gist", "gr", "gistrbi", "z", "magazine").get(q);
        String year = "m".equals(q) ? params.get("yearChoice") : "y".equals(q) ? params.getOrDefault("y", String.valueOf(today.getYear())) : params.get("y");
        JsonArray found = new JsonArray();
        for (JsonElement element : HrServer.data().getAsJsonArray("circulars")) {
            JsonObject circular = element.getAsJsonObject();
            LocalDate date = LocalDate.parse(Services.text(circular, "date"));
            boolean matches = Services.text(circular, "kind").equals(kind)
                    && (!"d".equals(q) || date.equals(today))
                    && (!"cd".equals(q) || date.toString().equals(params.get("cdate")))
                    && (!q.matches("[0-9]+") || q.equals(Services.text(circular, "sub")))
                    && (empty(params.get("div")) || "0".equals(params.get("div")) || params.get("div").equals(Services.text(circular, "sub"))
                            || params.get("div").equals(Services.text(circular, "divId")))
                    && (empty(year) || year.equals(String.valueOf(date.getYear())))
                    && (empty(params.get("m")) || date.getMonthValue() >= Integer.parseInt(params.get("m")))
                    && (empty(params.get("m2")) || date.getMonthValue() <= Integer.parseInt(params.get("m2")))
                    && (empty(params.get("t")) || params.get("t").equals(Services.text(circular, "magazine")));
            if (matches) {
                found.add(object("title", Services.text(circular, "title"), "cno", Services.text(circular, "cno"),
                        "ctype", Services.text(circular, "ctype"), "div", Services.text(circular, "div"),
                        "resourceid", Services.text(circular, "resourceid")));
            }
        }
        return found;
    }

    /** The portal's day: the hrstub.today setting (yyyy-MM-dd) when given, as on a test's fixed day, or the clock's. */
    static LocalDate today() {
        String day = System.getProperty("hrstub.today");
        return day == null ? LocalDate.now() : LocalDate.parse(day);
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }

    /** d "All" or a division type: its divisions; d a division's name: its sub-divisions. */
    private static JsonArray divisions(String d) {
        JsonArray found = new JsonArray();
        for (JsonElement element : HrServer.data().getAsJsonArray("divisions")) {
            JsonObject division = element.getAsJsonObject();
            if ("All".equals(d) || Services.text(division, "Type").equals(d)) {
                found.add(object("Id", division.get("Id"), "SolId", division.get("SolId"), "Name", division.get("Name")));
            } else if (Services.text(division, "Name").equals(d)) {
                found.addAll(division.getAsJsonArray("Sub"));
            }
        }
        return found;
    }

    private static JsonObject circular(String resourceId) {
        for (JsonElement element : HrServer.data().getAsJsonArray("circulars")) {
            if (element.getAsJsonObject().get("resourceid").getAsString().equals(resourceId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The label of a Saransh file, found anywhere in the menu. */
    private static String saranshFile(String fileName) {
        List<JsonElement> pending = new ArrayList<>();
        pending.add(HrServer.data().get("saransh"));
        while (!pending.isEmpty()) {
            JsonElement element = pending.remove(0);
            if (element.isJsonArray()) {
                element.getAsJsonArray().forEach(pending::add);
            } else if (element.isJsonObject()) {
                JsonObject object = element.getAsJsonObject();
                if (object.has("FileName") && object.get("FileName").getAsString().equals(fileName)) {
                    return object.get("FileLabel").getAsString();
                }
                object.entrySet().forEach(entry -> pending.add(entry.getValue()));
            }
        }
        return null;
    }

    /** A one-page PDF showing the lines of text. */
    static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 50 780 Td 20 TL");
        for (String line : lines) {
            text.append(" (").append(line == null ? "" : line.replaceAll("([()\\\\])", "\\\\$1")).append(") Tj T*");
        }
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.toString().getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + text + "\nendstream"};
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        write(pdf, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.size()));
            write(pdf, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int start = pdf.size();
        write(pdf, xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return pdf.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        out.writeBytes(text.getBytes(StandardCharsets.ISO_8859_1));
    }
}
