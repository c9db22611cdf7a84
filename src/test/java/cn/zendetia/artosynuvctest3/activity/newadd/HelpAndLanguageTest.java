/*
 * Opens HelpActivity and ChangeLanguageActivity under Robolectric. The help test finds which PDF
 * page is shown by drawing the viewer into an offscreen canvas and reading the text the shadow
 * canvas recorded. That is why the help test runs in legacy graphics mode. The language tests tick
 * list rows, then check the stored language, the process kill and the restart intent aimed at
 * SplashActivity.
 */
package cn.zendetia.artosynuvctest3.activity.newadd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;


import cn.zendetia.artosynuvctest3.ExitTrap;
import cn.zendetia.artosynuvctest3.R;
import cn.zendetia.artosynuvctest3.util.language.LanguageStore;

import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadow.api.Shadow;

/** The help PDF with its page keys, and the language list screen. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndLanguageTest {

    /** The text the viewer draws for the page it shows. */
    private static String shownPage(PDFView pdfView) {
        // The 300×400 bitmap is only a drawing target. Each text draw call in the recorded history
        // is joined with newlines, so a page label can be found with contains.
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888));
        pdfView.draw(canvas);
        ShadowCanvas drawn = Shadow.extract(canvas);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            text.append(drawn.getDrawnTextEvent(i).text).append('\n');
        }
        return text.toString();
    }

    private static void press(HelpActivity help, int keyCode) {
        // Both the down and the up event are sent, as a real key press would send them.
        help.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        help.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void helpShowsTheManualAndTheKeysTurnItsPages() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        PDFView pdfView = help.findViewById(R.id.pdfView);
        assertEquals("Help", ((TextView) help.findViewById(R.id.title)).getText().toString());
        assertEquals(4, pdfView.getPageCount());
        assertTrue(shownPage(pdfView).contains("Page 1 / 4"));

        press(help, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(shownPage(pdfView).contains("Page 2 / 4"));
        // Four more presses from page 2 must stop at the last page, 4 of 4, and not go past it.
        for (int i = 0; i < 4; i++) {
            press(help, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        assertTrue(shownPage(pdfView).contains("Page 4 / 4"));
        press(help, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(shownPage(pdfView).contains("Page 3 / 4"));

        help.findViewById(R.id.back_layout).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void changeLanguageStoresTheTickedLanguageAndRestartsAtSplash() {
        // Starting from zh_CN makes picking English a real change. Row 0 shows 简体中文.
        LanguageStore.setLanguage(RuntimeEnvironment.getApplication(), "zh_CN");
        ChangeLanguageActivity screen = Robolectric.buildActivity(ChangeLanguageActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        assertEquals("简体中文", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.tv_language_title_info)).getText().toString());

        View english = list.getAdapter().getView(1, null, list);
        list.performItemClick(english, 1, 1);
        // Only one box is ticked at a time: ticking row 1 clears row 0.
        assertTrue(((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.cb_language)).isChecked());
        assertFalse(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.cb_language)).isChecked());

        // The OK click ends the process, so it runs inside ExitTrap.exits, which must report the
        // exit.
        assertTrue(ExitTrap.exits(() -> screen.findViewById(R.id.ok_textview).performClick()));
        assertEquals("en", LanguageStore.getLanguage(screen));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // NEW_TASK together with CLEAR_TASK starts SplashActivity in a fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        // A splash built from the restart intent resolves strings in the new language, English
        // here.
        assertEquals("Settings", Robolectric.buildActivity(SplashActivity.class, restart).create().get()
                .getString(R.string.string_30));
    }

    @Test
    public void backLeavesTheLanguageAsItWas() {
        ChangeLanguageActivity screen = Robolectric.buildActivity(ChangeLanguageActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        // Ticking row 0 and then pressing back stores nothing and starts no activity, so the
        // stored language is still en.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        screen.findViewById(R.id.back_textview).performClick();
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("en", LanguageStore.getLanguage(screen));
    }
}
