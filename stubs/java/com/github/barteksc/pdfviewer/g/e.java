/*
 * Stand-in for AndroidPdfViewer's page fit policy (com.github.barteksc.pdfviewer.util.FitPolicy,
 * obfuscated here as g.e). Only the constant the app passes is declared.
 */
package com.github.barteksc.pdfviewer.g;

public enum e {
    /** Scale the page so that it fits the view in both width and height. */
    c
}
