// Stand-in for the PDF viewer library (barteksc's PDFView): told of the page shown.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    /** The page shown (from 0) of pageCount pages. */
    void onPageChanged(int page, int pageCount);
}
