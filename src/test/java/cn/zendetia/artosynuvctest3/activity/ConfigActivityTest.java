/*
 * Checks app configuration end to end. ConfigActivity's fields are written through AppConfig into
 * the preferences and read back after a simulated restart. Version 1 of the face algorithm forces
 * and locks its dependent controls. The screen shows the device info and network addresses.
 * MainActivity offers a restart after a save that changed settings, and a refused cloud licence
 * leaves it in local mode. Each test starts from a fresh AppConfig, made by resetting its
 * singleton through reflection. Tests that start MainActivity also attach FakeArDevice and release
 * the preview and HID channel afterwards.
 */
package cn.zendetia.artosynuvctest3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import cn.quavovik.faceserver.ShadowFaceServer;
import cn.zendetia.ardevice.FakeArDevice;
import cn.zendetia.artosynuvctest3.R;
import cn.zendetia.artosynuvctest3.config.AppConfig;
import cn.zendetia.aruvclib.ARHidTransfer;
import cn.zendetia.aruvclib.ARUtil;

import java.lang.reflect.Field;
import java.time.Duration;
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
import org.robolectric.shadows.ShadowToast;

/**
 * App config (ConfigActivity over AppConfig) and cloud mode, through ConfigActivity and MainActivity.
 * MainActivity is never destroyed: its onDestroy ends the process.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {
    private MainActivity main;

    @Before
    public void freshConfig() throws Exception {
        // AppConfig and the restart flag are process-wide; each test starts from the defaults.
        Field instance = AppConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static field makes the next getInstance build a new instance with default
        // values, dropping whatever earlier tests set.
        instance.set(null, null);
        AppConfig.getInstance();
        // The flag is static as well, so a save in an earlier test would otherwise leave it set.
        ConfigActivity.settingsChanged = false;
    }

    private static void idle() {
        // Advances the main looper's clock by 200 ms, which runs work posted with short delays as
        // well as work already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static ConfigActivity openConfig() {
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        idle();
        return config;
    }

    private MainActivity startMain() {
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted before the activity is built, so they already hold when
        // MainActivity starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_WIFI_STATE);
        FakeArDevice.attach(app);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    @After
    public void stopMain() {
        // Only tests that ran startMain have a device and channel to tear down; the activity
        // itself is left alive.
        if (main != null) {
            main.previewController.release();
            ARHidTransfer.instance().Close();
            FakeArDevice.detach(RuntimeEnvironment.getApplication());
        }
    }

    /**
     * The condition is checked before the looper is idled, and the deadline is enforced with
     * assertTrue on every round.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static boolean checked(Activity a, int id) {
        return ((Switch) a.findViewById(id)).isChecked();
    }

    private static void check(Activity a, int id, boolean value) {
        ((Switch) a.findViewById(id)).setChecked(value);
    }

    private static Spinner spinner(Activity a, int id) {
        return (Spinner) a.findViewById(id);
    }

    @Test
    public void editedFieldsAreSavedAndShownOnReopen() throws Exception {
        ConfigActivity config = openConfig();
        // By default the cloud key fields are hidden while cloud mode is off, and the resolution
        // spinner starts at position 4.
        assertEquals(View.GONE, config.findViewById(R.id.cloud_key_layout).getVisibility());
        assertEquals(4, spinner(config, R.id.config_camera_resolution).getSelectedItemPosition());
        type(config, R.id.config_feature_threshold, "0.55");
        type(config, R.id.config_uuid, "dev-7");
        type(config, R.id.config_position, "Gate 2");
        check(config, R.id.config_isportrait_switch, true);
        check(config, R.id.config_capture_face_switch, false);
        spinner(config, R.id.match_mode_spinner).setSelection(2);
        check(config, R.id.live_detection_switch, true);
        // performClick toggles the switch and also runs its click listener, which the visibility
        // check just after relies on. The other switches only need their checked state.
        config.findViewById(R.id.config_upload_face_switch).performClick();
        assertEquals(View.VISIBLE, config.findViewById(R.id.config_upload_face_coverage_layout).getVisibility());
        type(config, R.id.config_upload_face_address, "http://192.0.2.5/upload");
        config.findViewById(R.id.config_cloud_mode_switch).performClick();
        assertEquals(View.VISIBLE, config.findViewById(R.id.cloud_key_layout).getVisibility());
        type(config, R.id.config_cloud_key, "key-1");
        type(config, R.id.config_cloud_secret, "secret-1");
        type(config, R.id.config_cloud_uid, "uid-1");
        check(config, R.id.show_face_info_switch, false);
        spinner(config, R.id.use_pad_detection_spinner).setSelection(0);
        spinner(config, R.id.server_address_spinner).setSelection(1);
        type(config, R.id.server_port_input, "12005");
        check(config, R.id.is_check_jpeg, true);
        check(config, R.id.enable_arcode_switch, true);
        config.findViewById(R.id.enable_uvc).performClick();
        spinner(config, R.id.config_camera_resolution).setSelection(2);
        check(config, R.id.auto_open_hid, false);
        config.findViewById(R.id.config_save_btn).performClick();
        assertEquals("保存完成", ShadowToast.getTextOfLatestToast());
        assertTrue("orientation and cloud mode changed", ConfigActivity.settingsChanged);

        // A new process: AppConfig comes back from the preferences only.
        freshConfig();
        AppConfig.load(RuntimeEnvironment.getApplication());
        ConfigActivity reopened = openConfig();
        assertEquals("0.55", text(reopened, R.id.config_feature_threshold));
        assertEquals("dev-7", text(reopened, R.id.config_uuid));
        assertEquals("Gate 2", text(reopened, R.id.config_position));
        assertTrue(checked(reopened, R.id.config_isportrait_switch));
        assertFalse(checked(reopened, R.id.config_capture_face_switch));
        assertEquals(2, spinner(reopened, R.id.match_mode_spinner).getSelectedItemPosition());
        assertTrue(checked(reopened, R.id.live_detection_switch));
        assertTrue(checked(reopened, R.id.config_upload_face_switch));
        assertEquals("http://192.0.2.5/upload", text(reopened, R.id.config_upload_face_address));
        assertTrue(checked(reopened, R.id.config_cloud_mode_switch));
        // With cloud mode back on, the uid row shows along with the key fields.
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.cloud_uid_layout).getVisibility());
        assertEquals("key-1", text(reopened, R.id.config_cloud_key));
        assertEquals("secret-1", text(reopened, R.id.config_cloud_secret));
        assertEquals("uid-1", text(reopened, R.id.config_cloud_uid));
        assertFalse(checked(reopened, R.id.show_face_info_switch));
        assertEquals(0, spinner(reopened, R.id.use_pad_detection_spinner).getSelectedItemPosition());
        assertEquals("203.0.113.20", spinner(reopened, R.id.server_address_spinner).getSelectedItem());
        assertEquals("12005", text(reopened, R.id.server_port_input));
        assertEquals(2, spinner(reopened, R.id.config_camera_resolution).getSelectedItemPosition());
        assertTrue(checked(reopened, R.id.is_check_jpeg));
        assertTrue(checked(reopened, R.id.enable_arcode_switch));
        assertTrue(checked(reopened, R.id.enable_uvc));
        assertFalse(checked(reopened, R.id.auto_open_hid));

        // an empty threshold or a port that is no number is refused, and nothing is changed
        type(reopened, R.id.config_uuid, "dev-8");
        type(reopened, R.id.config_feature_threshold, "");
        // Both saves must fail: the first because the threshold is empty, the second because the
        // port is not a number. Neither stores the uuid typed before them.
        reopened.findViewById(R.id.config_save_btn).performClick();
        type(reopened, R.id.config_feature_threshold, "0.6");
        type(reopened, R.id.server_port_input, "port");
        reopened.findViewById(R.id.config_save_btn).performClick();
        // Only the latest toast can be checked here, the one from the port refusal.
        assertEquals("请输入有效数字", ShadowToast.getTextOfLatestToast());
        // dev-7 and 0.55 still being in AppConfig show that a refused save changes no field, not
        // even the valid ones.
        assertEquals("dev-7", AppConfig.getInstance().devUuid);
        assertEquals(0.55f, AppConfig.getInstance().featureThreshold, 0);
    }

    @Test
    public void algorithmVersionOneForcesItsRestrictions() {
        // These values are set beforehand so the test can see version 1 override each of them.
        AppConfig.getInstance().cloudMode = true;
        AppConfig.getInstance().liveDetect = true;
        AppConfig.getInstance().useCamDetectFace = 0;
        ConfigActivity config = openConfig();
        // Selecting version 1 stores it in AppConfig at once, without a save, and its rules are
        // applied once the looper runs.
        spinner(config, R.id.config_faceAlg_version).setSelection(1);
        idle();
        assertEquals(1, AppConfig.getInstance().faceAlgVersion);
        // Version 1 puts 0.9 in the threshold field, forces position 1 of the pad-detection
        // spinner, and turns off and locks both cloud mode and live detection.
        assertEquals("0.9", text(config, R.id.config_feature_threshold));
        assertEquals(1, spinner(config, R.id.use_pad_detection_spinner).getSelectedItemPosition());
        assertFalse(spinner(config, R.id.use_pad_detection_spinner).isEnabled());
        assertFalse(checked(config, R.id.config_cloud_mode_switch));
        assertFalse(config.findViewById(R.id.config_cloud_mode_switch).isEnabled());
        assertEquals(View.GONE, config.findViewById(R.id.cloud_key_layout).getVisibility());
        assertFalse(checked(config, R.id.live_detection_switch));
        assertFalse(config.findViewById(R.id.live_detection_switch).isEnabled());
        assertFalse(config.findViewById(R.id.authorization_management).isEnabled());

        // Back to version 0: the controls are free again and its own default threshold is put in.
        spinner(config, R.id.config_faceAlg_version).setSelection(0);
        idle();
        // Version 0 puts its own 0.4 in the threshold field in place of version 1's 0.9.
        assertEquals("0.4", text(config, R.id.config_feature_threshold));
        assertTrue(spinner(config, R.id.use_pad_detection_spinner).isEnabled());
        assertTrue(config.findViewById(R.id.config_cloud_mode_switch).isEnabled());
        assertTrue(config.findViewById(R.id.live_detection_switch).isEnabled());
        assertTrue(config.findViewById(R.id.authorization_management).isEnabled());
    }

    @Test
    public void showsDeviceInfoIpAndMac() throws Exception {
        // Main opens the HID on start; the device answers with its ';'-separated info.
        startMain();
        // sUVCDeviceInfo is filled asynchronously, so the test waits for the device's reply before
        // the config screen reads it.
        waitFor(() -> ARHidTransfer.instance().sUVCDeviceInfo.contains("hidVer"));
        ConfigActivity config = openConfig();
        assertEquals(FakeArDevice.current().info.replace(';', '\n'), text(config, R.id.usb_info));
        // The expected text is built from ARUtil at test time, so the check does not depend on the
        // machine's network addresses.
        assertEquals("ip :\t" + ARUtil.getIPAddress(true) + "\nmac:\t" + ARUtil.getMacAddr(),
                text(config, R.id.device_ip));
    }

    @Test
    public void changeNeedingRestartPromptsOnMainAndNotNowKeepsRunning() {
        startMain();
        main.findViewById(R.id.tool_config).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        Intent request = started.intent;
        assertEquals(ConfigActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(1, started.requestCode);

        // The intent that the config button started is reused to build ConfigActivity, just as the
        // system would start it.
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class, request).setup().get();
        idle();
        check(config, R.id.config_isportrait_switch, true);
        config.findViewById(R.id.config_save_btn).performClick();
        config.findViewById(R.id.config_back_btn).performClick();
        assertTrue(config.isFinishing());
        // The result arrives as RESULT_CANCELED and the restart prompt still appears, so the
        // prompt follows ConfigActivity.settingsChanged, which the save set, rather than the
        // result code.
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        idle();

        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("重启APP", prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Declining clears the flag, closes the dialog and leaves MainActivity running.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(prompt.isShowing());
        assertFalse(ConfigActivity.settingsChanged);
        assertFalse(main.isFinishing());
    }

    @Test
    public void cloudModeIsRefusedByTheLicenceCheckAndMainStaysLocal() {
        // commit writes synchronously, so the saved cloud mode is already in the preferences when
        // MainActivity reads them at start.
        RuntimeEnvironment.getApplication().getSharedPreferences("DemoPrefsFile", 0).edit()
                .putBoolean("cloud_mode", true).commit();
        startMain();
        // Either licence error is accepted, because ShadowFaceServer may answer with no licence or
        // with a refused licence, and both show the same cloud_connect_failed message.
        assertTrue(ShadowToast.showedToast(main.getString(R.string.cloud_connect_failed, ShadowFaceServer.ERROR_LICENCE_REFUSED))
                || ShadowToast.showedToast(main.getString(R.string.cloud_connect_failed, ShadowFaceServer.ERROR_NO_LICENCE)));
        // After the refusal the app drops cloud mode and starts the local face service;
        // serverLauncher being set shows the service started.
        assertFalse(AppConfig.getInstance().cloudMode);
        assertNotNull("local face service started", main.serverLauncher);
    }
}
