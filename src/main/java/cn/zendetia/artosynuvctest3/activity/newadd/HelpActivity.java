/*
 * Shows the bundled help PDF in a PDFView, with a back link in the title bar. The D-pad up and
 * down keys page through it one page at a time via changePage, which tracks the position in
 * currentPage. A HelpListener is registered for page changes reported by the view.
 */
package cn.zendetia.artosynuvctest3.activity.newadd;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zendetia.artosynuvctest3.R;
import cn.zendetia.artosynuvctest3.activity.base.BaseActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.util.FitPolicy;

public class HelpActivity extends BaseActivity {
    PDFView pdfView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        LinearLayout backLayout = findViewById(R.id.back_layout);
        ImageView titleIcon = findViewById(R.id.titleIcon);
        TextView title = findViewById(R.id.title);
        title.setText(R.string.help);
        titleIcon.setVisibility(View.GONE);
        backLayout.setOnClickListener(v -> onCloseClicked(v));
        pdfView= findViewById(R.id.pdfView);
        // Loaded from the app's assets; FitPolicy.BOTH fits each page within both the width and
        // the height of the view.
        pdfView.fromAsset("app_help.pdf")
                .onPageChange(new HelpListener(this))
                .pageFitPolicy(FitPolicy.BOTH)
                .load();
    }

    private void onCloseClicked(View v) {
        finish();
    }


    /**
     * Starts at 0, the first page the view opens on, and within this class only changePage moves
     * it.
     */
    int currentPage = 0;
    /**
     * currentPage runs from 0 to pdfView.getPageCount() - 1. Each press moves it one page and then jumps to
     * it; at the first or last page the press does nothing.
     */
    private void changePage(boolean next) {
        if (next) {
            if (currentPage < pdfView.getPageCount() - 1) {
                currentPage = currentPage + 1;
                pdfView.jumpTo(currentPage);
            }
        } else {
            if (currentPage > 0) {
                currentPage = currentPage - 1;
                pdfView.jumpTo(currentPage);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                changePage(true);
                // The key is handled here and not passed to super, so only the page jump acts on it.
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                changePage(false);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
