/*
 * Drives CameraConfigActivity against FakeArDevice through ARHidTransfer. Setup opens the HID
 * channel with the console's open button and waits for the device info. Each test then clicks
 * controls and pumps the main looper with waitFor until a log line or a device field changes, and
 * checks what FakeArDevice recorded: commands, settings, rotation, reboots, camera-source values
 * and uploaded files. Round trips reset a control after the set, so only the following get can
 * restore it. Uploads use storeFile to write seeded bytes to external storage and choose to pick
 * them in the file dialog.
 */
package cn.zendetia.artosynuvctest3.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import cn.zendetia.ardevice.FakeArDevice;
import cn.zendetia.artosynuvctest3.R;
import cn.zendetia.artosynuvctest3.config.AppConfig;
import cn.zendetia.aruvclib.ARHidTransfer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The device console (CameraConfigActivity) over ARHidTransfer and artranslib, talking to the
 * stand-in HID device at the USB boundary.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraConfigActivityTest {
    private FakeArDevice device;
    private CameraConfigActivity activity;

    @Before
    public void openConsole() {
        Application app = RuntimeEnvironment.getApplication();
        FakeArDevice.attach(app);
        device = FakeArDevice.current();
        // as MainActivity.onCreate does
        ARHidTransfer.instance().init(app);
        ARHidTransfer.instance().register();
        // Set before the activity is built, and again for every test, because
        // flipAndMirrorGoToOneOrBothSources turns it on and AppConfig is shared across tests.
        AppConfig.getInstance().isUvcLiveness = false;
        activity = Robolectric.buildActivity(CameraConfigActivity.class).setup().get();
        click(R.id.open_button);
        // Also waiting for the info reply means no test starts before sUVCDeviceInfo holds the
        // device's answer.
        waitFor(() -> log().contains("Open usb success")
                && ARHidTransfer.instance().sUVCDeviceInfo.contains("hidVer"));
    }

    @After
    public void closeDevice() {
        // Closing after every test lets the next setup open the channel again from a closed state.
        ARHidTransfer.instance().Close();
    }

    private String log() {
        return ((TextView) activity.findViewById(R.id.record_txt_result)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Polls for up to 10 seconds. Each round idles the main looper so results posted from the HID
     * threads reach the views, then sleeps 10 ms to let those threads run. fail throws, which ends
     * the loop.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The seed makes the content reproducible, and the returned bytes are what the tests compare
     * with the device's received file. mkdirs makes sure the storage directory exists before
     * writing.
     */
    private static byte[] storeFile(String name, int size, long seed) throws IOException {
        byte[] data = new byte[size];
        new Random(seed).nextBytes(data);
        Environment.getExternalStorageDirectory().mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), name))) {
            out.write(data);
        }
        return data;
    }

    /** Picks a file by name in the chooser that is showing. */
    private void choose(String name) {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("fileDialog") != null);
        DialogFragment chooser = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fileDialog");
        ListView list = ((AlertDialog) chooser.getDialog()).getListView();
        // Items are compared with equals, so the name must match an entry exactly. A missing entry
        // fails the test instead of picking nothing.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        fail(name + " not listed");
    }

    @Test
    public void openAsksForDeviceInfoWhichConfigScreenShows() {
        assertEquals(device.info, ARHidTransfer.instance().sUVCDeviceInfo);
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        String shown = ((TextView) config.findViewById(R.id.usb_info)).getText().toString();
        // The config screen shows the same info with each ';' turned into a line break.
        assertEquals(device.info.replace(';', '\n'), shown);
    }

    @Test
    public void typedCommandIsSentAndItsOutputLogged() {
        activity.commandInput.setText("ls /data");
        activity.commandInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> log().contains("sh: ls: not found"));
        // The log echoes the command with a "cmd:" prefix ahead of the device's output, and the
        // device recorded the exact text.
        assertTrue(log().contains("cmd:ls /data"));
        assertEquals("ls /data", device.commands.get(0));

        // a command longer than the 256-byte text field still goes whole
        String longCommand = "ls /data/" + "d".repeat(300);
        activity.commandInput.setText(longCommand);
        activity.commandInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> device.commands.size() == 2);
        assertEquals(longCommand, device.commands.get(1));
    }

    @Test
    public void faceServiceGetShowsWhatSetStored() throws Exception {
        click(R.id.send_config_button);
        // The wait only ends once the get reply has moved the spinner to the device's stored
        // service.
        waitFor(() -> activity.serviceSpinner.getSelectedItemPosition() == 1);   // "capture"

        activity.serviceSpinner.setSelection(2);   // "recognize"
        click(R.id.sendArithmeticButton);
        waitFor(() -> log().contains("config ok"));
        assertEquals("recognize", device.settings.getString("serviceSelect"));

        // Moving the spinner away before the get means only the device's stored value can bring it
        // back to position 2.
        activity.serviceSpinner.setSelection(0);
        click(R.id.send_config_button);
        waitFor(() -> activity.serviceSpinner.getSelectedItemPosition() == 2);
    }

    @Test
    public void captureFilterGetFillsInputsAndSetIsStored() throws Exception {
        click(R.id.config_button);
        // Blur reading 30 marks the arrival of the get reply, and the other capture-filter inputs
        // are filled by then.
        waitFor(() -> "30".equals(activity.blurInput.getText().toString()));
        assertEquals("-30", activity.yawMinInput.getText().toString());
        assertEquals("400", activity.widthMaxInput.getText().toString());

        activity.blurInput.setText("45");
        activity.yawMinInput.setText("-20");
        click(R.id.sendCaptureConfigButton);
        waitFor(() -> log().contains("config ok"));
        JSONObject filter = device.settings.getJSONObject("captureFilter");
        assertEquals(45, filter.getInt("blurThreshold"));
        assertEquals(-20, filter.getInt("yawMinValue"));

        // Clearing the input first shows that the 45 seen afterwards came from the device, not
        // from the earlier typing.
        activity.blurInput.setText("");
        click(R.id.config_button);
        waitFor(() -> "45".equals(activity.blurInput.getText().toString()));
    }

    @Test
    public void commonSettingsSetForRecognitionRebootsSevenSecondsLater() throws Exception {
        click(R.id.get_configBtn);
        waitFor(() -> "3".equals(activity.scoringIntervalInput.getText().toString()));
        assertTrue(activity.faceAESwitch.isChecked());
        assertFalse(activity.attributeRecogSwitch.isChecked());
        assertTrue(activity.respiratorSwitch.isEnabled());

        activity.attributeRecogSwitch.setChecked(true);
        activity.scoringIntervalInput.setText("7");
        click(R.id.commonSettingsSendRecogButton);
        // A set for recognition logs that it waits for a reboot but does not reboot at once, as
        // the zero count checks.
        waitFor(() -> log().contains("waiting for reboot..."));
        JSONObject settings = device.settings.getJSONObject("commonSettings");
        assertTrue(settings.getBoolean("attributeRecog"));
        assertEquals(7, settings.getInt("scoringInterval"));
        assertEquals(0, device.reboots);

        // idleFor advances the main looper's clock by seven seconds, which runs the delayed reboot
        // posted on it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
        assertEquals(1, device.reboots);
        assertTrue(log().contains("send reboot uvc command success"));

        // Unchecking locally before the get shows that the checked state came back from the
        // device's stored settings.
        activity.attributeRecogSwitch.setChecked(false);
        click(R.id.get_configBtn);
        waitFor(() -> activity.attributeRecogSwitch.isChecked());
    }

    @Test
    public void commonSettingsSetForCaptureDoesNotReboot() {
        click(R.id.get_configBtn);
        waitFor(() -> "3".equals(activity.scoringIntervalInput.getText().toString()));
        click(R.id.commonSettingsSendCaptureButton);
        waitFor(() -> log().contains("config ok"));
        // Eight seconds is past the recognition path's seven-second delay, so a reboot posted by
        // the capture path would have run by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8000));
        assertEquals(0, device.reboots);
    }

    @Test
    public void rotationSetOffersRebootAndGetShowsIt() {
        click(R.id.get_rotation_button);
        waitFor(() -> log().contains("get rotation mode ok"));
        // The spinner position is the rotation mode plus one, and position 0 stands for an unknown
        // mode: mode 0 shows at position 1, and position 2 sends mode 1.
        assertEquals(1, activity.rotationModeSpinner.getSelectedItemPosition());   // mode 0

        activity.rotationModeSpinner.setSelection(2);   // mode 1
        click(R.id.set_rotation_button);
        waitFor(() -> log().contains("set rotation mode ok"));
        assertEquals(1, device.rotation);
        // After a successful set the activity shows a dialog offering a reboot, and its positive
        // button sends it.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> device.reboots == 1);

        activity.rotationModeSpinner.setSelection(0);
        click(R.id.get_rotation_button);
        waitFor(() -> activity.rotationModeSpinner.getSelectedItemPosition() == 2);
    }

    @Test
    public void unknownRotationIsNotSent() {
        activity.rotationModeSpinner.setSelection(0);
        click(R.id.set_rotation_button);
        // This is checked right after the click with no wait: the refusal happens on the main
        // thread and nothing reaches the device.
        assertTrue(log().contains("can not set unkown rotation mode"));
        assertEquals(0, device.rotation);
    }

    @Test
    public void heartbeatStartsAndStops() {
        click(R.id.heart_start_button);
        // The log line is written while the click is handled, but the device's heartbeat flag
        // changes only once the command has gone through, so the test waits for it.
        assertTrue(log().contains("开启心跳 true"));
        waitFor(() -> device.heartbeat);
        click(R.id.heart_stop_button);
        assertTrue(log().contains("关闭心跳 true"));
        waitFor(() -> !device.heartbeat);
    }

    @Test
    public void flipAndMirrorGoToOneOrBothSources() {
        click(R.id.enableBinoFlipButton);
        click(R.id.disableBinoMirrorButton);
        assertTrue(log().contains("send enable flip command ok"));
        // Keys in camSrc are the source index, a colon and the setting name. With isUvcLiveness
        // off, only source 0 receives values.
        assertEquals("1", device.camSrc.get("0:enable_flip"));
        assertEquals("0", device.camSrc.get("0:enable_mirror"));

        // With isUvcLiveness on, each flip or mirror command goes to both sources, 0 and 1.
        AppConfig.getInstance().isUvcLiveness = true;
        click(R.id.enableBinoMirrorButton);
        click(R.id.disableBinoFlipButton);
        assertEquals("1", device.camSrc.get("0:enable_mirror"));
        assertEquals("1", device.camSrc.get("1:enable_mirror"));
        assertEquals("0", device.camSrc.get("1:enable_flip"));
        // The device values are already set when the clicks return, but the log line for source 1
        // may appear only after the looper runs.
        waitFor(() -> log().contains("src 1 enable_flip=0"));
    }

    @Test
    public void otaPrepareThenChosenFirmwareIsUploadedWithProgress() throws Exception {
        // header + file fill exactly three frames, so the last frame is a full one
        byte[] firmware = storeFile("fw.bin", 3 * (FakeArDevice.OUT_PACKET_SIZE - 36) - 12, 1);
        click(R.id.otaStartButton);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> log().contains("prepare:0"));

        choose("fw.bin");
        // The wait needs both: the device has reassembled the whole file, and the progress bar has
        // reached 100 percent.
        waitFor(() -> device.firmware != null && activity.progressBar.getProgress() == 100);
        assertArrayEquals(firmware, device.firmware);
        waitFor(() -> log().contains("Send file complete"));
    }

    @Test
    public void roiFilesAreUploadedOneAfterAnother() throws Exception {
        byte[] small = storeFile("roi.json", 300, 2);
        byte[] large = storeFile("roi2.json", 2500, 3);
        click(R.id.sendRoiButton);
        choose("roi.json");
        // Waiting for the first file to arrive before the second click keeps the uploads one after
        // the other. The sizes 300 and 2500 give a short file and a multi-frame one.
        waitFor(() -> device.files.containsKey("roi.json"));
        click(R.id.sendRoiButton);
        choose("roi2.json");
        waitFor(() -> device.files.containsKey("roi2.json"));
        assertArrayEquals(small, device.files.get("roi.json"));
        assertArrayEquals(large, device.files.get("roi2.json"));
    }

    @Test
    public void uploadTheDeviceStopsTakingIsReportedFailed() throws Exception {
        storeFile("roi3.json", 2500, 4);   // the header frame, then three data frames
        device.outPacketsLeft = 2;         // the header and the first data frame get through
        click(R.id.sendRoiButton);
        choose("roi3.json");
        // When the device stops taking packets, the upload is reported as failed and never as
        // complete, and the device keeps no partial file.
        waitFor(() -> log().contains("Send file failed"));
        assertFalse(log().contains("Send file complete"));
        assertFalse(device.files.containsKey("roi3.json"));
    }

    @Test
    public void replyWithWrongChecksumIsDropped() {
        byte[] bad = device.replyPackets(3, "corrupted reply".getBytes()).get(0);
        // XOR with 0x20 switches the case of that ASCII letter, 'c' to 'C'. The lowercased log
        // would therefore still contain "corrupted reply" if the packet were accepted, so only
        // dropping it passes.
        bad[48] ^= 0x20;   // first letter of the text
        device.sendRaw(bad);
        device.sendRaw(device.replyPackets(3, "intact reply".getBytes()).get(0));
        // The intact reply is sent after the bad one, so once it is logged the bad packet has
        // surely been handled.
        waitFor(() -> log().contains("intact reply"));
        assertFalse(log().toLowerCase().contains("corrupted reply"));
    }
}
