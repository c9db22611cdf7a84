/*
 * Robolectric tests that start MainActivity the way the app launches it and check what it shows
 * and triggers: the device polling dialog, the camera preview and the ARHidTransfer link, ending
 * the process when permissions are refused, the clock in the chosen language, the screens opened
 * from its icons, relayout after settings return, and USB attach and detach broadcasts. setUp
 * clears the SharedPrefs singleton and both scenes and attaches a FakeArDevice; tearDown releases
 * the preview, closes the HID link and detaches the device, since the screen itself is never torn
 * down. Background work is awaited with waitFor, which advances the main looper and sleeps in real
 * time by turns.
 */
package cn.zendetia.artosynuvctest3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zendetia.ardevice.FakeArDevice;
import cn.zendetia.artosynuvctest3.ExitTrap;
import cn.zendetia.artosynuvctest3.R;
import cn.zendetia.artosynuvctest3.activity.newadd.CameraHistoryActivity;
import cn.zendetia.artosynuvctest3.activity.newadd.HelpActivity;
import cn.zendetia.artosynuvctest3.activity.newadd.SettingActivity;
import cn.zendetia.artosynuvctest3.util.SharedPrefs;
import cn.zendetia.artosynuvctest3.util.language.LanguageStore;
import cn.zendetia.aruvclib.ARHidTransfer;
import cn.zendetia.aruvclib.ARNativeHelper;

import com.jiangdg.usbcamera.ThermalScene;
import com.jiangdg.usbcamera.UVCCameraHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The main screen as the app starts it. Main is never destroyed: its onDestroy ends the process. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The attached FakeArDevice, put in USB broadcasts as EXTRA_DEVICE; the USB test swaps it for
     * a fresh one when it reattaches.
     */
    private UsbDevice device;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Clearing the static instance by reflection makes the next SharedPrefs.getInstance build
        // a new one, so nothing stored by an earlier test leaks in.
        java.lang.reflect.Field prefs = SharedPrefs.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
        ARNativeHelper.Scene.reset();
        ThermalScene.reset();
        device = FakeArDevice.attach(app);
    }

    @After
    public void tearDown() {
        if (main != null) {
            // Only set once start has run; the permission test clears it so this release is
            // skipped after the process-ending path.
            main.previewController.release();
        }
        ARHidTransfer.instance().Close();
        FakeArDevice.detach(app);
    }

    /**
     * With grant false, nothing is granted, so the activity asks for its permissions and the test
     * answers that request itself.
     */
    private void start(boolean grant) {
        if (grant) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_WIFI_STATE);
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Checks the condition before each round, so a condition already true returns at once without
     * advancing the looper. Each round runs 20 ms of main-looper tasks and then sleeps 20 ms so
     * background threads can move too; once the deadline passes, the assertion fails with "timed
     * out".
     */
    private static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** The texts the polling dialog shows, in order, until it closes. */
    private static List<String> pollingTexts() throws InterruptedException {
        // Must be called after the dialog is shown, as it takes the latest dialog at entry and
        // never looks again.
        List<String> texts = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> {
            CharSequence text = ((TextView) dialog.findViewById(android.R.id.message)).getText();
            // Adds a text only when it differs from the last one kept, so a message shown across
            // many polls appears once and the list holds each change in order.
            if (texts.isEmpty() || !texts.get(texts.size() - 1).contentEquals(text)) {
                texts.add(text.toString());
            }
            return !dialog.isShowing();
        }, 40000);
        return texts;
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void grantedStartUpPollsTheDeviceAndStartsThePreview() throws Exception {
        start(true);
        List<String> texts = pollingTexts();
        assertEquals(main.getString(R.string.device_connected), texts.get(texts.size() - 1));
        assertTrue(ARNativeHelper.pushFrame() > 0);
        assertNotNull(main.serverLauncher);
        // The info string the HID link read must be the one the attached device reports.
        assertEquals(FakeArDevice.current().info, ARHidTransfer.instance().sUVCDeviceInfo);
    }

    @Test
    public void withoutTheDeviceThePollingSaysSoAndNoPreviewStarts() throws Exception {
        // Detaches before start, so the polling finds no device from its first search.
        FakeArDevice.detach(app);
        start(true);
        List<String> texts = pollingTexts();
        assertTrue(texts.contains(main.getString(R.string.device_searching)));
        assertEquals(main.getString(R.string.device_not_found), texts.get(texts.size() - 1));
        assertEquals(-1, ARNativeHelper.pushFrame());
    }

    @Test
    public void refusedPermissionsEndTheApp() {
        start(false);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // One result per requested permission, all denied, so the callback sees a full refusal.
        int[] denied = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        assertTrue(ExitTrap.exits(() ->
            main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied)));
        // No server launcher is made when the app ends at the permission step.
        assertNull(main.serverLauncher);
        // Cleared so tearDown does not release a preview that was never started.
        main = null;
    }

    @Test
    public void clockShowsTimeAndDateInTheChosenLanguageEachSecond() throws Exception {
        LanguageStore.setLanguage(app, "en");
        start(true);
        // With English the time uses two-digit hours and minutes followed by AM or PM, and the
        // date starts with a three-letter month.
        assertTrue(text(R.id.time_text), text(R.id.time_text).matches("\\d\\d:\\d\\d[AP]M"));
        assertTrue(text(R.id.date_text), text(R.id.date_text).matches("[A-Z][a-z]{2} \\d{1,2},\\d{4}"));
        LanguageStore.setLanguage(app, "zh_CN");
        // The screen is not restarted, so the new pattern can only come from the clock's next tick
        // reading the stored language; 3 s leaves room for more than one tick.
        waitFor(() -> text(R.id.date_text).matches("\\d{4}\u5e74\\d\\d\u6708\\d\\d\u65e5"), 3000);
        assertTrue(text(R.id.time_text), text(R.id.time_text).matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void entriesOpenTheirScreens() throws Exception {
        start(true);
        // Each row is the clicked view id, the screen it must start and the request code. -1 is
        // the code Android's startActivity passes on, so those entries are started without asking
        // for a result.
        Object[][] entries = {
            {R.id.settings_icon, SettingActivity.class, 1001},
            {R.id.help_icon, HelpActivity.class, -1},
            {R.id.tool_config, ConfigActivity.class, 1},
            {R.id.tool_camconfig, CameraConfigActivity.class, 2},
            {R.id.tool_camreg, FaceRegisterActivity.class, -1},
        };
        for (Object[] entry : entries) {
            main.findViewById((Integer) entry[0]).performClick();
            ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(((Class<?>) entry[1]).getName(), started.intent.getComponent().getClassName());
            // Both values are Integer objects here, so assertEquals compares them with equals.
            assertEquals(entry[2], started.requestCode);
        }
        // the strip of recognised faces ends with the history button
        RecyclerView strip = main.findViewById(R.id.recList);
        // The strip's items are added after start, so the test waits for them before taking the
        // last child.
        waitFor(() -> strip.getChildCount() > 0, 3000);
        strip.getChildAt(strip.getChildCount() - 1).findViewById(R.id.button_item).performClick();
        assertEquals(CameraHistoryActivity.class.getName(),
            shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void displayModeChangedInSettingsRelayoutsThePreview() throws Exception {
        start(true);
        View preview = main.findViewById(R.id.id_content_layout);
        main.findViewById(R.id.settings_icon).performClick();
        // The same settings intent is reused below, so both results arrive under the request code
        // it was started with.
        Intent settings = shadowOf(main).getNextStartedActivity();
        SharedPrefs.getInstance(app).putInt("ir_display_mode", 1);
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        // Display mode 1 leaves the preview with width and height of 1 each.
        assertEquals(1, preview.getLayoutParams().width);
        assertEquals(1, preview.getLayoutParams().height);

        SharedPrefs.getInstance(app).putInt("ir_display_mode", 0);
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        // Back in mode 0 the preview is sized by a layout weight of 1 in its LinearLayout.
        assertEquals(1f, ((LinearLayout.LayoutParams) preview.getLayoutParams()).weight, 0f);
    }

    @Test
    public void usbBroadcastsReachThePreviewTheCameraAndTheHid() throws Exception {
        // a camera attaching before the screen has made its camera helper is passed over
        new UsbDeviceListener(Robolectric.buildActivity(MainActivity.class).get()).onAttachDev();
        start(true);
        pollingTexts();
        waitFor(() -> UVCCameraHelper.getInstance().isCameraOpened(), 3000);
        assertTrue(ARHidTransfer.instance().SendUCmd("echo"));
        // Broadcast with the same device object the camera was opened on.
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        waitFor(() -> !UVCCameraHelper.getInstance().isCameraOpened(), 3000);
        assertEquals(-1, ARNativeHelper.pushFrame());
        assertFalse(ARHidTransfer.instance().SendUCmd("echo"));
        // The broadcast alone does not remove the device from FakeArDevice, so it is detached here
        // before a new one is attached.
        FakeArDevice.detach(app);

        // Blanking the stored info means the final wait passes only if the reattach reads it
        // again.
        ARHidTransfer.instance().sUVCDeviceInfo = "";
        device = FakeArDevice.attach(app);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        waitFor(() -> ARNativeHelper.pushFrame() > 0, 3000);
        waitFor(() -> FakeArDevice.current().info.equals(ARHidTransfer.instance().sUVCDeviceInfo), 3000);
    }
}
