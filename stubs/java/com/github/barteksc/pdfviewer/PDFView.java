/*
 * Stand-in for AndroidPdfViewer's PDFView (com.github.barteksc.pdfviewer), which no Maven registry
 * serves and which renders through the native pdfium library. The renderer is not rebuilt: this
 * plain view reads the PDF asset, counts its pages (the /Type /Page objects), keeps the current
 * page, tells the listener of each page shown and draws "Page n / count" in place of the page.
 * Only the members the app calls are here.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private static final String TAG = "PDFView";
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pageCount = 0;
    private int currentPage = 0;
    private OnPageChangeListener pageListener;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(32);
    }

    /**
     * Starts configuring the document read from the named asset.
     */
    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    /**
     * The number of pages of the loaded document.
     */
    public int getPageCount() {
        return pageCount;
    }

    /**
     * Shows the given page (0-based); a page outside the document is ignored.
     */
    public void jumpTo(int page) {
        // A page outside 0..pageCount-1 is dropped here; the library's jumpTo clamps it to the
        // first or last page instead.
        if (page < 0 || page >= pageCount) {
            return;
        }
        currentPage = page;
        if (pageListener != null) {
            pageListener.onPageChanged(currentPage, pageCount);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageCount > 0) {
            canvas.drawText("Page " + (currentPage + 1) + " / " + pageCount, 16, 48, paint);
        }
    }

    private void loadAsset(String assetName) {
        try (InputStream in = getContext().getAssets().open(assetName)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, count);
            }
            Matcher page = PAGE.matcher(new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1));
            pageCount = 0;
            while (page.find()) {
                pageCount++;
            }
        } catch (IOException e) {
            Log.w(TAG, "cannot read " + assetName, e);
            pageCount = 0;
        }
        currentPage = 0;
        if (pageListener != null && pageCount > 0) {
            pageListener.onPageChanged(currentPage, pageCount);
        }
        invalidate();
    }

    /**
     * The library's builder, with the options the app sets.
     */
    public final class Configurator {
        private final String assetName;

        Configurator(String assetName) {
            this.assetName = assetName;
        }

        /**
         * The listener told of each page shown.
         */
        public Configurator onPageChange(OnPageChangeListener listener) {
            pageListener = listener;
            return this;
        }

        /**
         * The fit policy; nothing is scaled here.
         */
        public Configurator pageFitPolicy(FitPolicy policy) {
            return this;
        }

        /**
         * Reads the document and shows its first page.
         */
        public void load() {
            // This reads and counts on the calling thread, so the listener hears of page 0 before
            // load returns; the library decodes the document in a background task and calls back
            // later.
            loadAsset(assetName);
        }
    }
}
