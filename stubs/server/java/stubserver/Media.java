// Stand-in for the app's server: the files it serves itself, so the app never calls an outside
// host. /static/q_<id>.png is the question's picture (its text and options from data.json), any other
// /static/<name>.png a small solid-colour PNG (colour from the name), /static/lecture/<id>.html
// a lecture's video page, /static/material_pdf/
// <topic>_<category>.pdf a one-page PDF made from the chapter's content, /uploads/<name> a file
// the app uploaded (profile photo), also under /app/profile_images/<name>; /app/avatars/<name> an
// avatar's picture by its name.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

final class Media {
    private Media() {}

    static StubServer.Reply serve(Store store, String path, String base) throws IOException {
        if (path.startsWith("/uploads/")) {
            Store.Upload u = store.upload(path.substring("/uploads/".length()));
            return u == null ? StubServer.Reply.status(404, "No such upload") : StubServer.Reply.file(u.bytes(), u.type());
        }
        if (path.startsWith("/app/profile_images/")) return serve(store, "/uploads/" + path.substring(20), base);
        if (path.startsWith("/app/avatars/")) {
            JsonObject avatar = store.find("avatars", "name", path.substring(13));
            return avatar == null ? StubServer.Reply.status(404, "No such avatar") : serve(store, Store.str(avatar, "image"), base);
        }
        String name = path.substring("/static/".length());
        if (name.startsWith("material_pdf/") && name.endsWith(".pdf")) {
            String[] ids = name.substring(13, name.length() - 4).split("_");
            JsonObject chapter = ids.length == 2 ? store.chapter(ids[0]) : null;
            JsonObject cat = ids.length == 2 ? store.find("material_categories", "category_id", ids[1]) : null;
            if (chapter == null || cat == null) return StubServer.Reply.status(404, "No such file");
            return StubServer.Reply.file(pdf(store, chapter, cat), "application/pdf");
        }
        if (name.startsWith("lecture/") && name.endsWith(".html"))
            return LectureApi.page(store, name.substring(8, name.length() - 5));
        if (name.startsWith("news/") && name.endsWith(".html"))
            return HomeApi.newsPage(store, name.substring(5, name.length() - 5), base);
        if (name.matches("q_[0-9]+\\.png")) {
            byte[] question = questionPng(store, name.substring(2, name.length() - 4));
            if (question != null) return StubServer.Reply.file(question, "image/png");
        }
        if (name.matches("[A-Za-z0-9_\\-]+\\.png")) return StubServer.Reply.file(png(name), "image/png");
        return StubServer.Reply.status(404, "No such file");
    }

    /** 96x96 PNG in one colour picked from the name. */
    static byte[] png(String name) throws IOException {
        float hue = (name.hashCode() & 0xffff) / 65535f;
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(hue, 0.55f, 0.85f);
        for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Question [id]'s picture: its text and options A-D from data.json, black on white, 720 px wide; null if no such question. */
    static byte[] questionPng(Store store, String id) throws IOException {
        JsonObject[] found = QuestionApi.question(store, id);
        return found == null ? null : textPng(List.of(QuestionApi.text(found[1]).split("\n")));
    }

    /** [paragraphs] drawn in black on a white 720 px wide picture, each wrapped at the width. */
    static byte[] textPng(List<String> paragraphs) throws IOException {
        int width = 720, pad = 24, lineHeight = 44;
        Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 30);
        FontMetrics fm = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics().getFontMetrics(font);
        List<String> lines = new ArrayList<>();
        for (String p : paragraphs) {
            String line = "";
            for (String word : p.split(" ")) {
                if (!line.isEmpty() && fm.stringWidth(line + " " + word) > width - 2 * pad) {
                    lines.add(line);
                    line = word;
                } else {
                    line = line.isEmpty() ? word : line + " " + word;
                }
            }
            lines.add(line);
        }
        BufferedImage img = new BufferedImage(width, 2 * pad + lines.size() * lineHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(Color.BLACK);
        g.setFont(font);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        for (int i = 0; i < lines.size(); i++) g.drawString(lines.get(i), pad, pad + i * lineHeight + fm.getAscent());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A one-page PDF: the chapter's questions with answers (notes) or with the answer only (sheet). */
    static byte[] pdf(Store store, JsonObject chapter, JsonObject cat) {
        List<String> lines = new ArrayList<>();
        lines.add(Store.str(chapter, "name") + " - " + Store.str(cat, "cat_name"));
        lines.add("");
        int n = 1;
        for (JsonElement q : chapter.getAsJsonArray("questions")) {
            String answer = Store.str(q, "answer");
            String text = q.getAsJsonObject().getAsJsonArray("options").get(answer.charAt(0) - 'A').getAsString();
            lines.add(n++ + ". " + Store.str(q, "text") + ": " + text);
        }
        StringBuilder content = new StringBuilder("BT /F1 12 Tf 14 TL 56 780 Td\n");
        for (String l : lines)
            content.append('(').append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        content.append("ET\n");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R"
                        + " /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "endstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) pdf.append(String.format("%010d 00000 n \n", off));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
