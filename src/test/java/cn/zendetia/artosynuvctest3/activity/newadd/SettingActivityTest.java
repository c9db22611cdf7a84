/*
 * Exercises the settings screen with the camera and the HID channel already open. The setup
 * rebinds the static preference singleton to the test application, resets ThermalScene, plugs in
 * FakeArDevice, opens ARHidTransfer and the USB camera helper, and drains the main looper. Each
 * test builds a fresh SettingActivity with open() and drives its widgets with click, select or
 * direct text edits; each of these helpers idles afterwards so posted work finishes. The checks
 * then fall in three places: SharedPrefs, ThermalScene, and what FakeArDevice recorded.
 */
package cn.zendetia.artosynuvctest3.activity.newadd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;


import cn.zendetia.ardevice.FakeArDevice;
import cn.zendetia.artosynuvctest3.ExitTrap;
import cn.zendetia.artosynuvctest3.R;
import cn.zendetia.artosynuvctest3.activity.base.ExApplication;
import cn.zendetia.artosynuvctest3.camerainfo.FaceInfoManager;
import cn.zendetia.artosynuvctest3.config.AppConfig;
import cn.zendetia.artosynuvctest3.util.SharedPrefs;
import cn.zendetia.artosynuvctest3.util.language.LanguageStore;
import cn.zendetia.aruvclib.ARHidTransfer;

import com.jiangdg.usbcamera.ThermalScene;
import com.jiangdg.usbcamera.UVCCameraHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings with the AR device attached: the thermal camera open (stand-in com.jiangdg.usbcamera) and the
 * HID channel open (FakeArDevice), as Main leaves them when it starts Settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * The device attached in setup. Tests read what it received, such as camSrc and settings.
     */
    private FakeArDevice device;

    @Before
    public void openDevice() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // SharedPrefs keeps, statically, the preferences of the first application it was given.
        Field prefs = SharedPrefs.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        // After the clear, getInstance(app) makes this test's application the one SharedPrefs
        // keeps, before any test writes a preference.
        prefs.set(null, null);
        SharedPrefs.getInstance(app);
        // Every test starts with temperature type 0. The spinner test expects 1 after choosing
        // position 1.
        ExApplication.getInstance().setTemperatureType(0);
        ThermalScene.reset();
        // The device is registered with the UsbManager, permission granted, before ARHidTransfer
        // is initialised and opened against it.
        FakeArDevice.attach(app);
        device = FakeArDevice.current();
        ARHidTransfer.instance().init(app);
        ARHidTransfer.instance().Open();
        // The listener ignores every event, because the tests read camera state from ThermalScene,
        // not from these callbacks.
        UVCCameraHelper.getInstance().initUSBMonitor(Robolectric.buildActivity(Activity.class).get(), null, new UVCCameraHelper.OnMyDevConnectListener() {
            public void onAttachDev() {
            }

            public void onDettachDev(UsbDevice usbDevice) {
            }

            public void onConnectDev(UsbDevice usbDevice) {
            }

            public void onConnectFailed(UsbDevice usbDevice) {
            }
        });
        UVCCameraHelper.getInstance().requestPermission(0);
        // Runs whatever the permission request posted, before any test begins.
        idle();
    }

    private static void idle() {
        // idle() runs every task already due without moving the clock, so delayed posts stay
        // pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SettingActivity open() {
        // setup() takes the activity through create, start, postCreate, resume and visible; the
        // idle then runs what those posted.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        idle();
        return settings;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The selection is made with animate set to true. The idle afterwards lets anything the
     * selection posted run before the test asserts.
     */
    private static void select(Activity activity, int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position, true);
        idle();
    }

    @Test
    public void offsetAndAlarmSteppersMoveByTenthsWithinBoundsAndReachTheCamera() {
        SharedPrefs.putFloat("key_jzz", 4.9f);
        SharedPrefs.putFloat("key_bjz", 30.1f);
        SettingActivity settings = open();

        // Both values are stored before open(), so the screen starts from them. Two adds from 4.9:
        // the first reaches 5.0 and the second is held there, so the test expects 5.0 as the upper
        // bound for key_jzz and a step of one tenth.
        click(settings, R.id.jzz_add_btn);
        click(settings, R.id.jzz_add_btn);
        assertEquals("5.0", text(settings, R.id.jzz_text_view2));
        assertEquals(5.0f, SharedPrefs.getFloat("key_jzz", 0), 0);
        assertEquals(5.0f, ThermalScene.calibrationOffset(), 0);
        click(settings, R.id.jzz_sub_btn);
        assertEquals(4.9f, SharedPrefs.getFloat("key_jzz", 0), 0);
        assertEquals(4.9f, ThermalScene.calibrationOffset(), 0);

        // Two subs from 30.1: the first gives 30.0 and the second stays there, so 30.0 is the
        // lower bound expected for key_bjz.
        click(settings, R.id.bjz_sub_btn);
        click(settings, R.id.bjz_sub_btn);
        assertEquals("30.0", text(settings, R.id.bjz_text_view2));
        assertEquals(30.0f, SharedPrefs.getFloat("key_bjz", 0), 0);
        assertEquals(30.0f, ThermalScene.alarmThreshold(), 0);
        click(settings, R.id.bjz_add_btn);
        assertEquals(30.1f, ThermalScene.alarmThreshold(), 0);
    }

    @Test
    public void spinnersStoreTheirChoice_colourReachesTheCamera_unitAndDisplayModeApply() {
        SettingActivity settings = open();

        select(settings, R.id.hwgwcs, 2);
        assertEquals(2, SharedPrefs.getInt("key_hwgwcs", -1));
        assertEquals(2, ThermalScene.colorMode());
        assertEquals("Pseudo colour: Iron red", ShadowToast.getTextOfLatestToast());

        select(settings, R.id.voice_type, 2);
        assertEquals(2, SharedPrefs.getInt("key_voice_type", -1));

        select(settings, R.id.tl_temperature_type_value, 1);
        assertEquals(1, SharedPrefs.getInt("temperature_type", -1));
        assertEquals(1, ExApplication.getInstance().getTemperatureType());
        assertEquals("Temperature shown in Fahrenheit (°F)", ShadowToast.getTextOfLatestToast());
        // In Fahrenheit, one add from the default 36.8 stores 36.9 in Celsius but shows 36.9 × 9/5
        // + 32 = 98.42, cut to one decimal as 98.4.
        click(settings, R.id.bjz_add_btn);
        assertEquals("98.4", text(settings, R.id.bjz_text_view2));
        assertEquals(36.9f, SharedPrefs.getFloat("key_bjz", 0), 0);

        select(settings, R.id.display_mode_value, 1);
        assertEquals(1, SharedPrefs.getInt("ir_display_mode", -1));
        // Leaving with back is expected to set RESULT_OK for the caller.
        settings.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }

    @Test
    public void switchesStoreTheirState_mirrorAndMaskReachTheDevice() throws Exception {
        SettingActivity settings = open();

        // Each getBoolean default below is the opposite of what is then asserted, so a pass shows
        // a value was written rather than the default read back.
        click(settings, R.id.cache_mode_switch);
        assertFalse(SharedPrefs.getBoolean("key_camera_cache", true));
        click(settings, R.id.kl_switch);
        assertTrue(SharedPrefs.getBoolean("key_dcwkg"));
        click(settings, R.id.kssyzdkggxjsz);
        assertTrue(SharedPrefs.getBoolean("key_faceae"));
        click(settings, R.id.face2body_switch);
        assertFalse(SharedPrefs.getBoolean("key_face_to_body", true));
        assertFalse(ThermalScene.faceToBody());

        // stored on: the device gets the stored value, the switch and the key turn off
        click(settings, R.id.mirror_show_mode_switch);
        // FakeArDevice keys camSrc as name:option and uses name 0 when the command line has no
        // --name. The "1" is the stored on state sent before the switch turned off.
        assertEquals("1", device.camSrc.get("0:enable_mirror"));
        assertEquals(1, ThermalScene.mirror());
        assertFalse(SharedPrefs.getBoolean("key_kjgxjsz", true));
        assertEquals("Mirror off", ShadowToast.getTextOfLatestToast());

        click(settings, R.id.maskai_switch);
        // The device starts with recogRespirator false, so the first click proves the key turned
        // off. The second click is what shows a set reaching the device.
        JSONObject common = device.settings.getJSONObject("commonSettings");
        assertFalse(common.getBoolean("recogRespirator"));
        assertFalse(SharedPrefs.getBoolean("ar_mask_ae", true));
        assertEquals("Mask detection off", ShadowToast.getTextOfLatestToast());
        click(settings, R.id.maskai_switch);
        // On a set the device turns "true"/"false" strings into booleans, so getBoolean works
        // whichever form the screen sends.
        assertTrue(device.settings.getJSONObject("commonSettings").getBoolean("recogRespirator"));
        assertTrue(SharedPrefs.getBoolean("ar_mask_ae", false));
    }

    @Test
    public void burstCountAndIntervalKeepToTheirRange() {
        SettingActivity settings = open();
        // Editing the Editable directly runs the field's input filters and text watchers, as
        // typing would.
        Editable count = ((EditText) settings.findViewById(R.id.lpzs)).getText();
        Editable interval = ((EditText) settings.findViewById(R.id.sjjg)).getText();

        count.replace(0, count.length(), "120");
        assertEquals(120, SharedPrefs.getInt("key_lpzs", -1));
        // The append would read 1200, above 120, so the filter refuses it and the stored count
        // stays 120.
        count.append("0");
        assertEquals("120", count.toString());
        assertEquals(120, SharedPrefs.getInt("key_lpzs", -1));

        interval.replace(0, interval.length(), "5");
        // "51" is refused while "50" is taken and stored, so the test expects 50 as the interval's
        // upper limit.
        interval.append("1");
        assertEquals("5", interval.toString());
        interval.append("0");
        assertEquals(50, SharedPrefs.getInt("key_sjjg", -1));
    }

    @Test
    public void resetRestoresDefaultsAndPushesThemToTheCamera() {
        // Every value is stored away from its default before open(), so the reset visibly changes
        // each one.
        SharedPrefs.putFloat("key_jzz", 2.0f);
        SharedPrefs.putFloat("key_bjz", 37.5f);
        SharedPrefs.getInstance(RuntimeEnvironment.getApplication()).putInt("key_hwgwcs", 2);
        SharedPrefs.getInstance(RuntimeEnvironment.getApplication()).putInt("key_lpzs", 50);
        SettingActivity settings = open();

        // The reset asks for confirmation, and the test confirms with the dialog's negative
        // button. The idle then lets the pushed values land.
        click(settings, R.id.id_new_reset);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        // Defaults the test expects after reset: offset 0.0, alarm 36.8, colour 1, burst count 1.
        assertEquals(0.0f, SharedPrefs.getFloat("key_jzz", -1), 0);
        assertEquals(36.8f, SharedPrefs.getFloat("key_bjz", -1), 0);
        assertEquals(1, SharedPrefs.getInt("key_hwgwcs", -1));
        assertEquals(1, SharedPrefs.getInt("key_lpzs", -1));
        assertEquals("0.0", text(settings, R.id.jzz_text_view2));
        assertEquals("36.8", text(settings, R.id.bjz_text_view2));
        assertEquals("1", text(settings, R.id.lpzs));
        assertEquals(0.0f, ThermalScene.calibrationOffset(), 0);
        assertEquals(36.8f, ThermalScene.alarmThreshold(), 0);
        assertEquals(1, ThermalScene.colorMode());
    }

    @Test
    public void fiveQuickTapsOnTheVersionOpenDeveloperSettings() {
        SettingActivity settings = open();
        assertEquals("1.0.0_1.0.3", text(settings, R.id.setting_version_text));
        View developer = settings.findViewById(R.id.setting_dev_mode_layout);
        // a device has been up for more than the one second the taps are timed against
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Four taps leave the developer section hidden. The fifth shows it and stores
        // dev_mode_enable.
        for (int i = 0; i < 4; i++) {
            click(settings, R.id.setting_version_layout);
        }
        assertEquals(View.GONE, developer.getVisibility());
        click(settings, R.id.setting_version_layout);
        assertEquals(View.VISIBLE, developer.getVisibility());
        assertTrue(SharedPrefs.getBoolean("dev_mode_enable", false));
        // A second screen is built to check that the flag is read back from preferences when the
        // screen is created.
        assertEquals(View.VISIBLE, open().findViewById(R.id.setting_dev_mode_layout).getVisibility());
    }

    @Test
    public void clearCacheWipesCapturesAndRecords() throws Exception {
        // A capture file and a face record that points at it; the clear must remove both.
        File capture = new File(AppConfig.captureDir, "face.jpg");
        capture.getParentFile().mkdirs();
        assertTrue(capture.createNewFile());
        FaceInfoManager.getInstance().insertFaceInfo("f1", capture.getPath(), "2024-01-01 10:00:00", "36.5", "0", "0");
        SettingActivity settings = open();

        ArrayList<View> found = new ArrayList<>();
        // The entry is found by its label text, and the click goes to the label's parent row.
        settings.getWindow().getDecorView().findViewsWithText(found,
                settings.getString(R.string.setting_clear_cache), View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
        // The clearing completes asynchronously, so the loop sleeps in real time and drains the
        // looper until the success toast appears. It gives up after 500 × 10 ms = 5 s.
        for (int i = 0; i < 500 && !"Clear Cache Success".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals("Clear Cache Success", ShadowToast.getTextOfLatestToast());
        assertFalse(capture.exists());
        // The capture folder itself must survive; only its content goes.
        assertTrue(new File(AppConfig.captureDir).isDirectory());
        assertTrue(FaceInfoManager.getInstance().queryFaceInfos(null, null, null).isEmpty());
    }

    @Test
    public void languageSpinnerStoresTheLanguageAndRestartsAtSplashInIt() {
        SettingActivity settings = open();
        // Position 1 is the language in use when the screen opens.
        assertEquals(1, ((Spinner) settings.findViewById(R.id.preset_value)).getSelectedItemPosition());

        // The test requires ExitTrap.exits to report true for this selection, so choosing a
        // language is expected to end in an exit call that the trap intercepts.
        assertTrue(ExitTrap.exits(() -> select(settings, R.id.preset_value, 0)));

        assertEquals("zh_CN", LanguageStore.getLanguage(settings));
        assertTrue(settings.isFinishing());
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // NEW_TASK with CLEAR_TASK starts the splash in a fresh task with no earlier activity
        // beneath it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        // create() alone is enough to check the locale the splash applies from the stored
        // language.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, restart).create().get();
        assertEquals(Locale.SIMPLIFIED_CHINESE, splash.getResources().getConfiguration().locale);
        assertEquals("系统设置", splash.getString(R.string.string_30));
    }
}
