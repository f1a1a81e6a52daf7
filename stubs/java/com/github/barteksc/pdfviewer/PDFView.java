// Stand-in for the PDF viewer library (barteksc's PDFView, served as the mhiew fork, whose PDFium is native code
// built for Android devices only and does not load on this host). It reads the document itself: its pages are the
// page objects in the file (their size from /MediaBox, their text from the strings their content streams show,
// Flate streams inflated), each drawn plainly as a white sheet with its text, one under the other; no zoom, no
// scrolling, no annotations.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class PDFView extends View {
    private static final Pattern OBJECT = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b(.*?)\\bendobj", Pattern.DOTALL);
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");
    private static final Pattern CONTENTS = Pattern.compile("/Contents\\s*(\\[[^\\]]*\\]|\\d+\\s+\\d+\\s+R)");
    private static final Pattern REFERENCE = Pattern.compile("(\\d+)\\s+\\d+\\s+R");
    private static final Pattern SHOWN_TEXT = Pattern.compile("\\(((?:\\\\.|[^\\\\)])*)\\)\\s*(?:Tj|')");

    /** One page: its size in points and its lines of text. */
    private static final class Page {
        final float width, height;
        final List<String> lines;

        Page(float width, float height, List<String> lines) {
            this.width = width;
            this.height = height;
            this.lines = lines;
        }
    }

    private final List<Page> pages = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int spacing;
    private int currentPage;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The document at uri, read through the content resolver once load() is called. */
    public Configurator fromUri(Uri uri) {
        return new Configurator(uri);
    }

    /** The loaded document's pages; 0 before a load or after one that failed. */
    public int getPageCount() {
        return pages.size();
    }

    public class Configurator {
        private final Uri uri;
        private int defaultPage;
        private int spacing;
        private OnLoadCompleteListener onLoad;
        private OnPageChangeListener onPageChange;
        private OnPageErrorListener onPageError;

        private Configurator(Uri uri) {
            this.uri = uri;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChange = listener;
            return this;
        }

        /** Annotations are not drawn here. */
        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        public Configurator spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        public Configurator onPageError(OnPageErrorListener listener) {
            onPageError = listener;
            return this;
        }

        /** Reads the document; a file that is no PDF or holds no page loads nothing (logged, as the library does without an error listener). */
        public void load() {
            pages.clear();
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                if (in == null) throw new IOException("Cannot open " + uri);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
                read(out.toByteArray(), onPageError);
            } catch (IOException e) {
                Log.e("PDFView", "load pdf error", e);
            }
            PDFView.this.spacing = spacing;
            currentPage = Math.max(0, Math.min(defaultPage, pages.size() - 1));
            invalidate();
            if (pages.isEmpty()) return;
            if (onLoad != null) onLoad.loadComplete(pages.size());
            if (onPageChange != null) onPageChange.onPageChanged(currentPage, pages.size());
        }
    }

    private void read(byte[] bytes, OnPageErrorListener onPageError) throws IOException {
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) throw new IOException("Not a PDF document");
        Map<String, String> objects = new LinkedHashMap<>();
        Matcher m = OBJECT.matcher(text);
        while (m.find()) objects.put(m.group(1), m.group(2));
        for (String body : objects.values()) {
            String dict = body.contains("stream") ? body.substring(0, body.indexOf("stream")) : body;
            if (!PAGE.matcher(dict).find()) continue;
            float width = 595, height = 842;
            Matcher box = MEDIA_BOX.matcher(dict);
            if (box.find()) {
                width = Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1));
                height = Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2));
            }
            List<String> lines = new ArrayList<>();
            Matcher contents = CONTENTS.matcher(dict);
            if (contents.find()) {
                Matcher ref = REFERENCE.matcher(contents.group(1));
                while (ref.find()) {
                    try {
                        lines.addAll(shownText(stream(objects.get(ref.group(1)))));
                    } catch (DataFormatException e) {
                        if (onPageError != null) onPageError.onPageError(pages.size(), e);
                    }
                }
            }
            pages.add(new Page(width, height, lines));
        }
        if (pages.isEmpty()) throw new IOException("No pages");
    }

    /** The data of a stream object, inflated when it is Flate-encoded. */
    private static String stream(String body) throws DataFormatException {
        if (body == null || !body.contains("stream")) return "";
        int start = body.indexOf("stream") + 6;
        if (body.startsWith("\r\n", start)) start += 2;
        else if (body.startsWith("\n", start)) start += 1;
        int end = body.lastIndexOf("endstream");
        String data = body.substring(start, Math.max(start, end));
        if (!body.substring(0, start).contains("/FlateDecode")) return data;
        Inflater inflater = new Inflater();
        inflater.setInput(data.getBytes(StandardCharsets.ISO_8859_1));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!inflater.finished()) {
            int n = inflater.inflate(buffer);
            if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) break;
            out.write(buffer, 0, n);
        }
        inflater.end();
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /** The strings a content stream shows (Tj and '), one line each, escapes undone. */
    private static List<String> shownText(String content) {
        List<String> lines = new ArrayList<>();
        Matcher m = SHOWN_TEXT.matcher(content);
        while (m.find()) lines.add(m.group(1).replaceAll("\\\\(.)", "$1"));
        return lines;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = spacing;
        for (Page page : pages) {
            float scale = (getWidth() - 2f * spacing) / page.width;
            if (scale <= 0 || top > getHeight()) break;
            float bottom = top + page.height * scale;
            paint.setColor(Color.WHITE);
            canvas.drawRect(spacing, top, getWidth() - spacing, bottom, paint);
            paint.setColor(Color.BLACK);
            paint.setTextSize(12 * scale);
            float y = top + 62 * scale;
            for (String line : page.lines) {
                canvas.drawText(line, spacing + 56 * scale, y, paint);
                y += 14 * scale;
            }
            top = bottom + spacing;
        }
    }
}
