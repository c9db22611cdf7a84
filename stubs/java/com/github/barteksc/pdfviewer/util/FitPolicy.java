/*
 * Stand-in for AndroidPdfViewer's page fit policy (com.github.barteksc.pdfviewer.util.FitPolicy).
 * Only the constant the app passes is declared.
 */
package com.github.barteksc.pdfviewer.util;

/**
 * Only BOTH is declared here; the library's enum also has WIDTH and HEIGHT.
 */
public enum FitPolicy {
    /** Scale the page so that it fits the view in both width and height. */
    BOTH
}
