package cn.zendetia.artosynuvctest3.activity.newadd;

/**
 * Holds the owning HelpActivity and declares no methods of its own.
 */
final class HelpListener implements com.github.barteksc.pdfviewer.e.a_2 {
    final HelpActivity activity;

    HelpListener(HelpActivity activity) {
        this.activity = activity;
    }
}
