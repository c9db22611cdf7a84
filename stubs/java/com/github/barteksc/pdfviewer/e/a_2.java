/*
 * Stand-in for the page-change listener interface of AndroidPdfViewer
 * (com.github.barteksc.pdfviewer.listener, obfuscated here as e.a_2). The library is served by no
 * Maven registry and renders through native pdfium; this stand-in holds only what the app calls.
 */
package com.github.barteksc.pdfviewer.e;

public interface a_2 {
    /**
     * The viewer now shows page (0-based) of pageCount pages.
     */
    void a(int page, int pageCount);
}
