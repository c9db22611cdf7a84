package cn.zendetia.artosynuvctest3.activity.newadd;

/**
 * Holds the owning HelpActivity and keeps its current page in step with the page the viewer shows.
 */
final class HelpListener implements com.github.barteksc.pdfviewer.listener.OnPageChangeListener {
    final HelpActivity activity;

    HelpListener(HelpActivity activity) {
        this.activity = activity;
    }

    /**
     * Called by the viewer whenever it shows another page (page is 0-based).
     */
    @Override
    public final void onPageChanged(int page, int pageCount) {
        this.activity.currentPage = page;
    }
}
