/*
 * Robolectric tests of the thermal camera side of MainActivity, driven through ThermalScene and a
 * FakeArDevice. Face data is put into CameraDataManager as the preview thread would, the
 * FrameDecoder's own thread is run to empty, and then the main looper is advanced so the results
 * reach the mask view, the history rows in FaceInfoManager and VoicePlayer. Legacy graphics mode
 * makes each Canvas a ShadowCanvas that records drawn text, which is how the mask labels are read
 * back. setUp rebuilds the CameraDataManager and VoicePlayer singletons and records every media
 * source the player is given, so voice prompts can be checked in order.
 */
package cn.zendetia.artosynuvctest3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.zendetia.ardevice.FakeArDevice;
import cn.zendetia.artosynuvctest3.R;
import cn.zendetia.artosynuvctest3.activity.base.ExApplication;
import cn.zendetia.artosynuvctest3.camerainfo.CameraDataManager;
import cn.zendetia.artosynuvctest3.camerainfo.FaceInfo;
import cn.zendetia.artosynuvctest3.camerainfo.FaceInfoManager;
import cn.zendetia.artosynuvctest3.camerainfo.FrameDecoder;
import cn.zendetia.artosynuvctest3.config.AppConfig;
import cn.zendetia.artosynuvctest3.util.SharedPrefs;
import cn.zendetia.artosynuvctest3.util.VoicePlayer;
import cn.zendetia.aruvclib.ARCommon;
import cn.zendetia.aruvclib.ARHidTransfer;
import cn.zendetia.aruvclib.ARNativeHelper;

import com.jiangdg.usbcamera.ThermalScene;
import com.jiangdg.usbcamera.UVCCameraHelper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The thermal camera on the main screen, with the stand-in camera (ThermalScene) on the stand-in
 * USB device: opening, settings, temperatures on the mask and in the history, point measurement,
 * voice prompts and unplugging.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ThermalCameraTest {
    /**
     * Face region given to ThermalScene in its 256x192 grid; the tapped grid point (120,80) lies
     * inside it.
     */
    private static final Rect IR_BOX = new Rect(100, 60, 140, 110);

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every data source handed to a MediaPlayer, in the order the players asked for media info.
     */
    private final List<DataSource> played = new ArrayList<>();
    private UsbDevice device;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        ARNativeHelper.Scene.reset();
        ARNativeHelper.Scene.streaming = false;
        ThermalScene.reset();
        // Dropping the singleton makes the next getInstance build a new manager with its own
        // decoder thread.
        CameraDataManager.instance = null;
        Field voicePlayer = VoicePlayer.class.getDeclaredField("instance");
        voicePlayer.setAccessible(true);
        voicePlayer.set(null, null);
        // Builds the new player now, before any test code asks for it.
        VoicePlayer.getInstance();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // Each prompt reports 100 ms of media with no preparation delay, so it can finish
            // while the looper is idled.
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_WIFI_STATE);
        device = FakeArDevice.attach(app);
        // Creates the SharedPrefs instance before the tests' static put calls run.
        SharedPrefs.getInstance(app);
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.previewController.release();
        }
        ARHidTransfer.instance().Close();
        FakeArDevice.detach(app);
    }

    @Test
    public void attachedCameraIsOpenedAndPreviews() {
        startMain();
        assertTrue(UVCCameraHelper.getInstance().isCameraOpened());
        assertTrue(main.cameraStarted);
        assertTrue(main.isRequest);
        assertEquals(View.VISIBLE, main.maskView.getVisibility());
        assertEquals(View.GONE, main.noSignalText.getVisibility());
        // previewing: the camera answers the app's face boxes
        ThermalScene.putFace(4, IR_BOX, 365);
        sendFaces(face(4, 1));
        // The scene takes the temperature in tenths of a degree, so 365 reads back as 36.5.
        assertEquals("36.5", CameraDataManager.getInstance().getTemperature(4).getMaxTempText());
    }

    @Test
    public void storedSettingsArePushedOnOpen() throws Exception {
        SharedPrefs.putFloat("key_bjz", 37.5f);
        SharedPrefs.putFloat("key_jzz", -0.3f);
        SharedPrefs.getInstance(app).putInt("key_hwgwcs", 2);
        SharedPrefs.putBoolean("key_face_to_body", false);
        // Stored false here and read back below as mirror 1.
        SharedPrefs.putBoolean("key_kjgxjsz", false);
        startMain();
        assertEquals(37.5f, ThermalScene.alarmThreshold(), 0f);
        assertEquals(-0.3f, ThermalScene.calibrationOffset(), 0f);
        assertEquals(2, ThermalScene.colorMode());
        assertFalse(ThermalScene.faceToBody());
        // the stored flag is sent inverted: off -> mirror 1, to the thermal camera and over HID
        assertEquals(1, ThermalScene.mirror());
        // The HID write arrives from another thread, so this polls for up to 20 x 100 ms before
        // checking it.
        for (int i = 0; i < 20 && !FakeArDevice.current().camSrc.containsKey("0:enable_mirror"); i++) {
            Thread.sleep(100);
        }
        assertEquals("1", FakeArDevice.current().camSrc.get("0:enable_mirror"));
    }

    @Test
    public void recordsGiveMaskTemperaturesAndHistoryRows() {
        SharedPrefs.putFloat("key_bjz", 37.0f);
        insertRow("7");
        insertRow("8");
        startMain();
        ThermalScene.putFace(7, IR_BOX, 372);
        // This face gets its own region in the grid, apart from IR_BOX.
        ThermalScene.putFace(8, new Rect(10, 10, 40, 50), 364);
        sendFaces(face(7, 1), face(8, 1));
        // Labels are drawn in the order of the faces sent.
        assertEquals(Arrays.asList("37.2", "36.4"), maskTexts());
        assertEquals("37.2\u2103", row("7").getTemperature());
        // With the alarm value at 37.0, 37.2 marks its row abnormal ("1") and 36.4 leaves "0".
        assertEquals("1", row("7").getAbnormal());
        assertEquals("36.4\u2103", row("8").getTemperature());
        assertEquals("0", row("8").getAbnormal());

        ((ExApplication) app).setTemperatureType(1);
        // Fahrenheit is C x 9/5 + 32 rounded to one decimal: 37.2 gives 98.96, shown "99.0", and
        // 36.4 gives 97.52, shown "97.5".
        assertEquals(Arrays.asList("99.0", "97.5"), maskTexts());
        ThermalScene.putFace(8, new Rect(10, 10, 40, 50), 367);
        sendFaces(face(8, 1));
        // The new reading 36.7 becomes 98.06, so the row is rewritten as "98.1" with the
        // Fahrenheit sign.
        assertEquals("98.1\u2109", row("8").getTemperature());
        ((ExApplication) app).setTemperatureType(0);
        // a face the thermal camera doesn't see, first in the list, hides no later label
        sendFaces(face(9, 1), face(7, 1), face(8, 1));
        // Face 8 now shows its latest reading, 36.7, back in Celsius.
        assertEquals(Arrays.asList("37.2", "36.7"), maskTexts());
    }

    @Test
    public void tappedPointShowsItsTemperatureForTenSeconds() {
        startMain();
        ThermalScene.putFace(3, IR_BOX, 366);
        // Gives the mask view the 512x384 size that the tap is scaled from.
        main.maskView.layout(0, 0, 512, 384);
        tap(240, 160);
        // With point measurement off, a tap draws nothing.
        assertTrue(maskTexts().isEmpty());

        SharedPrefs.putBoolean("key_dcwkg", true);
        // (240,160) on 512x384 is (120,80) in the camera's 256x192 grid, inside the face
        tap(240, 160);
        assertEquals(Arrays.asList("36.6"), maskTexts());
        // After 9 s the point label is still drawn; one more second, 10 s in total, removes it.
        idle(9000);
        assertEquals(Arrays.asList("36.6"), maskTexts());
        idle(1000);
        assertTrue(maskTexts().isEmpty());
    }

    @Test
    public void voicePromptsAlarmNoMaskAndNormalEachFaceOnce() throws Exception {
        SharedPrefs.getInstance(app).putInt("key_voice_type", 2);
        // Alarm value 37.3: 36.5 and 36.6 are normal, 38.0 is over it.
        SharedPrefs.putFloat("key_bjz", 37.3f);
        startMain();
        ThermalScene.putFace(1, IR_BOX, 365);
        ThermalScene.putFace(2, new Rect(10, 10, 40, 50), 366);
        // the first reading of a face only starts tracking it; prompts follow its next readings
        sendFaces(face(1, 1));
        sendFaces(face(1, 1));
        sendFaces(face(1, 1));
        // Three readings of face 1 give a single normal prompt: the first only starts tracking and
        // the third adds nothing.
        assertEquals(Arrays.asList(voice("voice/temp_normal.mp3")), played);
        sendFaces(face(2, 0), face(1, 1));
        sendFaces(face(2, 0), face(1, 1));
        // Face 2 is sent with mask 0, so its second reading plays the mask prompt; face 1 stays
        // silent.
        assertEquals(Arrays.asList(voice("voice/temp_normal.mp3"), voice("voice/mask_en.wav")), played);
        ThermalScene.putFace(1, IR_BOX, 380);
        // The warning plays for face 1 even though it already had its normal prompt, once its
        // reading goes over the alarm value.
        sendFaces(face(2, 0), face(1, 1));
        assertEquals(Arrays.asList(voice("voice/temp_normal.mp3"), voice("voice/mask_en.wav"),
            voice("voice/temp_warning.mp3")), played);
    }

    @Test
    public void detachedCameraIsClosedAndNoSignalShown() {
        startMain();
        FakeArDevice.detach(app);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        // Runs the broadcast receiver, which is posted to the main looper.
        idle(0);
        assertFalse(UVCCameraHelper.getInstance().isCameraOpened());
        assertFalse(main.isRequest);
        assertEquals(View.INVISIBLE, main.maskView.getVisibility());
        TextView noSignal = main.noSignalText;
        assertEquals(View.VISIBLE, noSignal.getVisibility());
        assertEquals(app.getString(R.string.no_signal), noSignal.getText().toString());
    }

    @Test
    public void recordWithoutFacesIsIgnored() throws Exception {
        insertRow("5");
        startMain();
        ThermalScene.putFace(5, IR_BOX, 390);
        // the app sent no face boxes: the camera's record holds no face
        ThermalScene.tick();
        drainDecoder();
        assertNull(CameraDataManager.getInstance().getTemperature(5));
        // The row keeps the empty temperature it was inserted with.
        assertEquals("", row("5").getTemperature());
        assertTrue(played.isEmpty());
    }

    // ---- helpers ---------------------------------------------------------------------------

    private void startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks setup posted, so the camera is open before the test goes on.
        idle(0);
    }

    /** One frame's face data as the preview thread hands it on; the camera measures the faces. */
    private static void sendFaces(ARCommon.BoxFeatureData... faces) {
        ARCommon.CustomData data = new ARCommon.CustomData();
        // A 640x480 frame; every face below uses the same box in it.
        data.width = 640;
        data.height = 480;
        data.boxFeatureDataList.addAll(Arrays.asList(faces));
        CameraDataManager.getInstance().setCustomData(data);
        drainDecoder();
        // 200 ms of main-looper time lets the decoder's results and any voice prompt run.
        idle(200);
    }

    private static ARCommon.BoxFeatureData face(int faceId, int mask) {
        ARCommon.BoxFeatureData face = new ARCommon.BoxFeatureData();
        face.face_id = faceId;
        face.mask = mask;
        // All faces share this box, so they differ only by id and mask flag.
        face.boxRect = new Rect(250, 150, 350, 275);
        face.facePose = new ARCommon.FacePose();
        return face;
    }

    /** Waits until the decoder thread has handled every frame sent so far. */
    private static void drainDecoder() {
        try {
            Field field = CameraDataManager.class.getDeclaredField("decoder");
            field.setAccessible(true);
            // Reads the decoder from the current manager, so this must run after that manager
            // exists.
            FrameDecoder decoder = (FrameDecoder) field.get(CameraDataManager.getInstance());
            Field thread = FrameDecoder.class.getDeclaredField("decodeThread");
            thread.setAccessible(true);
            // Idling that thread's looper runs every message queued on it, which is each frame
            // sent so far.
            shadowOf(((HandlerThread) thread.get(decoder)).getLooper()).idle();
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field turns into a test failure here instead of a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    /** The texts the mask view draws (temperature labels and the point). */
    private List<String> maskTexts() {
        // A fresh canvas each time, so the text history holds only this draw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(512, 384, Bitmap.Config.ARGB_8888));
        main.maskView.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.add(shadow.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    private void tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent; no UP event follows.
        main.maskView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(0);
    }

    private DataSource voice(String asset) throws Exception {
        // Built from the same asset descriptor the player is given, so it can be compared with the
        // entries in played.
        return DataSource.toDataSource(app.getAssets().openFd(asset));
    }

    /** A history row of a face, inserted with time "2024-05-01 08:00:0<faceId>". */
    private static void insertRow(String faceId) {
        // The face id is appended as the create time's last digit, so each single-digit id gives a
        // distinct time that row can match on.
        FaceInfoManager.getInstance().insertFaceInfo(faceId, "", "2024-05-01 08:00:0" + faceId, "", "0", faceId);
    }

    private static FaceInfo row(String faceId) {
        for (FaceInfo info : FaceInfoManager.getInstance().queryFaceInfos(null, null, null)) {
            // Looks rows up by create time; a face id longer than one digit would not fit the
            // pattern set by insertRow.
            if (info.getCreateTime().equals("2024-05-01 08:00:0" + faceId)) {
                return info;
            }
        }
        throw new AssertionError("no row " + faceId);
    }

    private static void idle(long millis) {
        // With 0 this runs only tasks that are already due; larger values also move the
        // main-looper clock and run what falls due on the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
