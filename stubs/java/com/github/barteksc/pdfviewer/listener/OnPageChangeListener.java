/*
 * Stand-in for the page-change listener interface of AndroidPdfViewer
 * (com.github.barteksc.pdfviewer.listener). The library is served by no Maven registry and renders
 * through native pdfium; this stand-in holds only what the app calls.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    /**
     * The viewer now shows page (0-based) of pageCount pages.
     */
    void onPageChanged(int page, int pageCount);
}
