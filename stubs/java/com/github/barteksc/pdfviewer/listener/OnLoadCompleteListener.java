// Stand-in for the PDF viewer library (barteksc's PDFView): told when a document is loaded.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    /** The document is loaded with nbPages pages. */
    void loadComplete(int nbPages);
}
