// Stand-in for the PDF viewer library (barteksc's PDFView, served as the mhiew fork, whose PDFium is native code
// built for Android devices only and does not load on this host). It reads the document with Apache PDFBox: each
// page's size and text, drawn plainly as a white sheet with its text, one under the other; no zoom, no scrolling,
// no annotations.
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

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.text.PDFTextStripper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PDFView extends View {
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
            // Loads synchronously on the calling thread, so onLoad and onPageChange run before
            // load() returns; the library decodes in the background and calls them later.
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
        try (PDDocument document = Loader.loadPDF(bytes)) {
            PDFTextStripper stripper = new PDFTextStripper();
            for (int i = 0; i < document.getNumberOfPages(); i++) {
                PDPage page = document.getPage(i);
                List<String> lines = new ArrayList<>();
                stripper.setStartPage(i + 1);
                stripper.setEndPage(i + 1);
                try {
                    lines.addAll(Arrays.asList(stripper.getText(document).trim().split("\\R")));
                } catch (IOException e) {
                    if (onPageError != null) onPageError.onPageError(i, e);
                }
                pages.add(new Page(page.getMediaBox().getWidth(), page.getMediaBox().getHeight(), lines));
            }
        }
        if (pages.isEmpty()) throw new IOException("No pages");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Pages are always drawn from the top. defaultPage only picks the number passed to
        // onPageChange and never scrolls the view, whereas the library opens at that page.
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
