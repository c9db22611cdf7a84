/*
 * Drives the launch sequence under Robolectric. Each activity is built by hand from the Intent the
 * one before it started, and the main looper's clock is moved forward so the timed steps run. The
 * first test accepts the privacy dialog, pages the guide to its end and enters Main, then starts
 * again to check that the stored consent skips both the dialog and the guide. The second test
 * declines and checks that the splash finishes with nothing started and no consent stored.
 */
package cn.zendetia.artosynuvctest3.activity.newadd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import cn.zendetia.artosynuvctest3.R;
import cn.zendetia.artosynuvctest3.activity.MainActivity;
import cn.zendetia.artosynuvctest3.dialog.PrivacyCheckDialog;
import cn.zendetia.artosynuvctest3.util.SharedPrefs;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Splash -> privacy dialog (first run only) -> three-page guide (once) -> Main. */
@RunWith(RobolectricTestRunner.class)
public class LaunchChainTest {

    @Before
    public void freshPreferences() throws Exception {
        // SharedPrefs keeps the first application's preferences in a static; each test has its own
        java.lang.reflect.Field instance = SharedPrefs.class.getDeclaredField("instance");
        // setAccessible lets the reflective write go through whatever access the field declares.
        // Nulling it means SharedPrefs binds to this test's application rather than to the one an
        // earlier test gave it.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static void idle(long millis) {
        // Robolectric's main looper does not run delayed posts by itself. idleFor moves its clock
        // forward by millis and runs every task that falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static PrivacyCheckDialog privacyDialog(SplashActivity splash) {
        return (PrivacyCheckDialog) splash.getSupportFragmentManager().findFragmentByTag("PrivacyCheckDialog");
    }

    @Test
    public void firstRunAsksPrivacyThenGuideThenMain_secondRunGoesStraightOn() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The dialog is expected within 500 ms of setup; otherwise privacyDialog returns null and
        // the next line throws.
        idle(500);
        privacyDialog(splash).getView().findViewById(R.id.confirmButton).performClick();
        assertEquals(1, SharedPrefs.getInstance(splash).getInt("pref_is_privacy", 0));
        // One more second (1500 ms from start in all) for the splash's delayed start of the next
        // activity.
        idle(1000);
        Intent toGuide = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideSplashActivity.class.getName(), toGuide.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        ActivityController<GuideSplashActivity> guide = Robolectric.buildActivity(GuideSplashActivity.class, toGuide).setup();
        ViewPager pager = guide.get().findViewById(R.id.splash_viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // Index 2 is the last of the three pages. idle(0) runs only tasks already due, such as
        // those the page change posted, before the button is looked up.
        pager.setCurrentItem(2);
        idle(0);
        pager.findViewById(R.id.splash_enter_btn).performClick();
        Intent toMain = shadowOf(guide.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // The guide is torn down so that no guide activity is still alive when the second run
        // starts.
        guide.pause().stop().destroy();

        // second start: no dialog, and the guide passes straight on to Main
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(1500);
        // pref_is_privacy is already 1 from the first run, so no dialog fragment is expected this
        // time.
        assertNull(privacyDialog(again));
        Intent guideAgain = shadowOf(again).getNextStartedActivity();
        // With consent stored, the guide is expected to start Main during setup, without any
        // paging.
        GuideSplashActivity skipped = Robolectric.buildActivity(GuideSplashActivity.class, guideAgain).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(skipped).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disagreeClosesTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(500);
        privacyDialog(splash).getView().findViewById(R.id.cancelButton).performClick();
        idle(1500);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The key still reads as its default 0, so declining stores nothing.
        assertEquals(0, SharedPrefs.getInstance(splash).getInt("pref_is_privacy", 0));
    }
}
