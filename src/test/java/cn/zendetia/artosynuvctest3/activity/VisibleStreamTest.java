/*
 * Drives MainActivity end to end: each test places faces into ARNativeHelper.Scene and
 * ThermalScene, then pushes frames until the drawn screen, CameraDataManager's custom data,
 * RecFaceCache, the capture history or the counters reach the expected state. Setup first resets
 * the shared static state, because scenes, caches, the CameraDataManager singleton and the
 * AppConfig flags outlive a single test. waitFor drives every check. It keeps pushing frames, each
 * followed by a real sleep and an equal main-looper advance, so both worker threads and posted UI
 * work make progress. It fails after fifteen seconds.
 */
package cn.zendetia.artosynuvctest3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import cn.zendetia.ardevice.FakeArDevice;
import cn.zendetia.display.ShadowScreenSurface;
import cn.zendetia.artosynuvctest3.R;
import cn.zendetia.artosynuvctest3.camerainfo.CameraDataManager;
import cn.zendetia.artosynuvctest3.camerainfo.FaceInfo;
import cn.zendetia.artosynuvctest3.camerainfo.FaceInfoManager;
import cn.zendetia.artosynuvctest3.config.AppConfig;
import cn.zendetia.artosynuvctest3.facecache.FaceDataUtil;
import cn.zendetia.artosynuvctest3.facecache.RecFaceCache;
import cn.zendetia.aruvclib.ARCommon;
import cn.zendetia.aruvclib.ARHidTransfer;
import cn.zendetia.aruvclib.ARNativeHelper;
import cn.zendetia.aruvclib.model.ARUserFace;

import com.jiangdg.usbcamera.ThermalScene;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The visible stream on the main screen: the stand-in AR camera (ARNativeHelper) sends JPEG
 * frames and face data, the stand-in thermal camera measures the faces, and the app draws,
 * recognises and records them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowScreenSurface.class)
public class VisibleStreamTest {
    /**
     * A face rectangle in visible-frame pixels, 160 wide and 180 tall; addFace maps it into the
     * thermal grid, and the crop test checks the saved image width against it.
     */
    private static final Rect BOX = new Rect(200, 120, 360, 300);

    private MainActivity main;
    /**
     * The SurfaceView's holder, cast so tests can read how many frames were posted and the bitmap
     * last drawn into it.
     */
    private ShadowScreenSurface.Screen screen;

    @Before
    public void startMain() {
        Application app = RuntimeEnvironment.getApplication();
        // Clears faces and settings left by an earlier test, and turns streaming off before the
        // activity starts so the tests push frames themselves.
        ARNativeHelper.Scene.reset();
        ARNativeHelper.Scene.streaming = false;
        ThermalScene.reset();
        RecFaceCache.clearRecFaces();
        // Drops the singleton so getInstance builds a fresh one whose custom data starts null,
        // which the wrong-size test depends on.
        CameraDataManager.instance = null;
        // QR decoding, UVC liveness and match mode 0 are the baseline; single tests change them
        // only after setup has finished.
        AppConfig.getInstance().enableArcode = false;
        AppConfig.getInstance().isUvcLiveness = false;
        AppConfig.getInstance().faceMatchMode = 0;
        // Permissions must be granted before the activity is built, since setup() runs its create
        // and resume steps right away.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_WIFI_STATE);
        // The device has to be attached before MainActivity is set up so that device
        // initialisation can find it.
        FakeArDevice.attach(app);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // DeviceInitTask finds the device and starts the preview
        waitFor(() -> ARNativeHelper.pushFrame() > 0);
        screen = (ShadowScreenSurface.Screen) ((SurfaceView) main.findViewById(R.id.camera_log)).getHolder();
        // No real surface exists, so the registered callbacks are fired by hand at the screen
        // size; without this nothing is drawn into screen.content.
        for (SurfaceHolder.Callback callback : screen.callbacks) {
            callback.surfaceCreated(screen);
            callback.surfaceChanged(screen, 0, ShadowScreenSurface.Screen.WIDTH, ShadowScreenSurface.Screen.HEIGHT);
        }
        // Gives the surface callbacks' follow-up work time to run before the first test step.
        idle(150);
    }

    @After
    public void stop() {
        // Releasing the preview and closing the HID transfer lets the next test's setup open the
        // device again from a closed state.
        main.previewController.release();
        ARHidTransfer.instance().Close();
        // while this test's application still holds the thermal camera's receiver
        ThermalScene.reset();
        FakeArDevice.detach(RuntimeEnvironment.getApplication());
    }

    @Test
    public void framesAreDrawnWithFaceBoxes() {
        addFace(1, BOX, 365, null);
        // Snapshot of the post count, so the wait below needs a frame drawn after the face was
        // added.
        int drawn = screen.posted;
        ARNativeHelper.pushFrame();
        waitFor(() -> screen.posted > drawn && CameraDataManager.getInstance().getCustomData() != null);
        // the green box outline around the face, the scene's background outside it
        int middle = (BOX.top + BOX.bottom) / 2;
        // The outline may land on the box's edge column or one pixel outside it; either one
        // counts.
        assertTrue(isGreen(screen.content.getPixel(BOX.left - 1, middle))
            || isGreen(screen.content.getPixel(BOX.left, middle)));
        // x = 180, twenty pixels left of the box, must show the background and not the outline.
        assertFalse(isGreen(screen.content.getPixel(BOX.left - 20, middle)));
        assertEquals(1, CameraDataManager.getInstance().getCustomData().boxFeatureDataList.get(0).face_id);
    }

    @Test
    public void frameOfTheWrongSizeIsDropped() {
        // A JPEG size other than the expected frame size makes every frame be dropped: nothing is
        // posted and no custom data is stored.
        ARNativeHelper.Scene.jpegWidth = 320;
        ARNativeHelper.Scene.jpegHeight = 240;
        int drawn = screen.posted;
        for (int i = 0; i < 5; i++) {
            ARNativeHelper.pushFrame();
            idle(60);
        }
        assertEquals(drawn, screen.posted);
        assertNull(CameraDataManager.getInstance().getCustomData());
        // Setting both sizes back to zero must let drawing resume, which the final wait checks.
        ARNativeHelper.Scene.jpegWidth = 0;
        ARNativeHelper.Scene.jpegHeight = 0;
        waitFor(() -> screen.posted > drawn);
    }

    @Test
    public void knownFaceIsNamedWithItsSimilarityAndShownInTheStrip() {
        float[] feature = feature(7);
        long id = register("Alice", feature);
        // A slightly noisy copy of the registered feature should still match Alice; face 4's
        // feature comes from another seed and should not match.
        addFace(3, BOX, 365, nudge(feature));
        addFace(4, new Rect(420, 100, 560, 260), 372, feature(99));
        waitFor(() -> RecFaceCache.userFaces.size() == 2);
        // The order of the two entries in userFaces is not fixed, so the entry with a non-empty
        // name is taken as Alice's.
        ARUserFace shown = RecFaceCache.userFaces.get(0).name.isEmpty()
            ? RecFaceCache.userFaces.get(1) : RecFaceCache.userFaces.get(0);
        assertEquals("Alice", shown.name);
        assertEquals(id, FaceDataUtil.cachedFaces.get(0).id);
        // The similarity is a score above 90 and at most 100, and the box's match_cosdis_max
        // carries the same value.
        assertTrue(shown.iSimilarity > 90 && shown.iSimilarity <= 100);
        waitFor(() -> "Alice".equals(box(3).name));
        assertEquals(shown.iSimilarity, box(3).match_cosdis_max);
        // both tiles show, each with its own current reading
        waitFor(() -> tileScore("Alice") != null && tileScore("") != null);
        // Raw readings are in tenths of °C: 365 shows as 36.5 and 372 as 37.2. The unknown face's
        // tile has an empty name.
        assertEquals("36.5", tileScore("Alice"));
        assertEquals("37.2", tileScore(""));
        // no capture record for a known face
        assertTrue(records("3").isEmpty());
    }

    @Test
    public void unknownFaceGivesOneCaptureRecordPerTrack() {
        register("Alice", feature(7));
        addFace(4, BOX, 365, feature(99));
        addFace(5, new Rect(420, 100, 560, 260), 366, null);
        // The record row can exist before its image file is written, so the wait also requires
        // both files to be non-empty.
        waitFor(() -> records("4").size() == 1 && records("5").size() == 1
            && new File(records("4").get(0).getImagePathFace()).length() > 0
            && new File(records("5").get(0).getImagePathFace()).length() > 0);
        // Eight more frames of the same tracks must not add a second record for either face.
        pushFrames(8);
        assertEquals(1, records("4").size());
        assertEquals(1, records("5").size());
        File snapshot = new File(records("4").get(0).getImagePathFace());
        Bitmap image = decode(snapshot);
        // The first snapshot has the full frame width of 640, not a crop.
        assertEquals(640, image.getWidth());
    }

    @Test
    public void bestFaceCropReplacesTheRecordImage() {
        addFace(6, BOX, 365, null);
        waitFor(() -> records("6").size() == 1);
        String first = records("6").get(0).getImagePathFace();
        // Taking the face out of the scene ends its track, and the record image is then replaced
        // by a crop whose name ends in -new.jpg.
        ARNativeHelper.Scene.faces.clear();
        waitFor(() -> records("6").get(0).getImagePathFace().endsWith("-new.jpg"));
        File crop = new File(records("6").get(0).getImagePathFace());
        Bitmap image = decode(crop);
        // the box widened by a quarter of its width each side and half its height above and below
        assertEquals(BOX.width() * 3 / 2, image.getWidth());
        // The first snapshot file is deleted once the crop takes its place.
        assertFalse(new File(first).exists());
    }

    @Test
    public void fakeFaceIsNotAnnounced() {
        AppConfig.getInstance().isUvcLiveness = true;
        // mode 1 matches until recognised: a face matched while not live is matched again
        AppConfig.getInstance().faceMatchMode = 1;
        float[] feature = feature(11);
        register("Bob", feature);
        ARNativeHelper.Face face = addFace(8, BOX, 365, feature);
        // With liveness 1 the box still gets Bob's name, but five more frames add nothing to
        // userFaces. Liveness 2 then lets him in.
        face.liveness = 1;
        waitFor(() -> "Bob".equals(box(8).name));
        pushFrames(5);
        assertTrue(RecFaceCache.userFaces.isEmpty());
        face.liveness = 2;
        waitFor(() -> !RecFaceCache.userFaces.isEmpty());
        assertEquals("Bob", RecFaceCache.userFaces.get(0).name);
    }

    @Test
    public void qrCodeIsDecodedWhenEnabled() {
        ARNativeHelper.Scene.qrText = "ticket-4711";
        // While decoding is disabled, eight frames carrying QR text raise no toast.
        pushFrames(8);
        assertNull(ShadowToast.getTextOfLatestToast());
        AppConfig.getInstance().enableArcode = true;
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("QR code: ticket-4711", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void todayCountersCountTheRecords() {
        addFace(9, BOX, 365, null);
        // Raw 385 is 38.5 against face 9's 36.5, and only one of the two faces counts toward the
        // second counter.
        addFace(10, new Rect(420, 100, 560, 260), 385, null);
        waitFor(() -> records("9").size() == 1 && records("10").size() == 1);
        pushFrames(2);
        // Views with these ids hold the counters: the width text holds the record total, 2, and
        // the height text the second count, 1.
        waitFor(() -> "2".equals(text(R.id.resolution_width_text)));
        assertEquals("1", text(R.id.resolution_height_text));
    }

    // ---- helpers ---------------------------------------------------------------------------

    /** A face both cameras see: box in the visible frame, irBox in the thermal grid. */
    private static ARNativeHelper.Face addFace(int faceId, Rect box, int rawTemperature, float[] feature) {
        ARNativeHelper.Face face = new ARNativeHelper.Face(faceId, box);
        face.feature = feature;
        ARNativeHelper.Scene.faces.add(face);
        // Scales 640×480 frame coordinates to the 256×192 thermal grid with truncating integer
        // division: BOX becomes (80, 48, 144, 120).
        Rect irBox = new Rect(box.left * 256 / 640, box.top * 192 / 480, box.right * 256 / 640,
            box.bottom * 192 / 480);
        ThermalScene.putFace(faceId, irBox, rawTemperature);
        return face;
    }

    /** Registers a face as the registration does: database row, native feature, face cache. */
    private static long register(String name, float[] feature) {
        ARUserFace face = new ARUserFace();
        face.name = name;
        face.gender = "F";
        // insertFace returns the new row id. Without reloadFaces the cache would not hold the new
        // face, and recognition could not match it.
        long id = FaceDataUtil.getInstance().insertFace(face, feature);
        FaceDataUtil.getInstance().reloadFaces();
        return id;
    }

    private static float[] feature(long seed) {
        // A fixed seed gives the same vector every time, so feature(7) in two places is the same
        // face. The length follows AppConfig.getFeatureSize().
        Random random = new Random(seed);
        float[] values = new float[AppConfig.getFeatureSize()];
        for (int i = 0; i < values.length; i++) {
            values[i] = (float) random.nextGaussian();
        }
        return values;
    }

    /** The same face seen again: a little noise on each value. */
    private static float[] nudge(float[] feature) {
        // Seed 1 makes the noise fixed: each value moves by a Gaussian step with a standard
        // deviation of 0.1.
        Random random = new Random(1);
        float[] values = feature.clone();
        for (int i = 0; i < values.length; i++) {
            values[i] += (float) random.nextGaussian() * 0.1f;
        }
        return values;
    }

    private static ARCommon.BoxFeatureData box(int faceId) {
        ARCommon.CustomData data = CameraDataManager.getInstance().getCustomData();
        if (data != null) {
            for (ARCommon.BoxFeatureData box : data.boxFeatureDataList) {
                if (box.face_id == faceId) {
                    return box;
                }
            }
        }
        // When there is no data or no matching id, an empty BoxFeatureData comes back so callers
        // can read its fields without a null check.
        return new ARCommon.BoxFeatureData();
    }

    /** History rows of one face (the image file is named index-faceId-millis). */
    private static List<FaceInfo> records(String faceId) {
        List<FaceInfo> rows = new ArrayList<>();
        for (FaceInfo info : FaceInfoManager.getInstance().queryFaceInfos(null, null, null)) {
            // Field 1 of the dash-split file name is the face id. A file name with no dash would
            // throw here.
            if (new File(info.getImagePathFace()).getName().split("-")[1].equals(faceId)) {
                rows.add(info);
            }
        }
        return rows;
    }

    /** The score of the strip's visible tile that shows this name, or null. */
    private String tileScore(String name) {
        RecyclerView strip = main.findViewById(R.id.recList);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View tile = strip.getChildAt(i);
            TextView nameText = tile.findViewById(R.id.wall_item_name);
            // A width above zero keeps only tiles that have been laid out, not detached or
            // unmeasured children.
            if (nameText != null && nameText.getText().toString().equals(name) && tile.getWidth() > 0) {
                return ((TextView) tile.findViewById(R.id.wall_item_score)).getText().toString();
            }
        }
        return null;
    }

    private static Bitmap decode(File file) {
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            // decodeByteArray returns null for bytes it cannot decode, so a broken file fails at
            // the caller's getWidth.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static boolean isGreen(int color) {
        // A pixel counts as green only when its green channel is more than 60 above both red and
        // blue.
        return Color.green(color) > Color.red(color) + 60 && Color.green(color) > Color.blue(color) + 60;
    }

    private static void idle(long millis) {
        try {
            // The real sleep lets worker threads run. The looper is then moved forward by the same
            // time so that delayed main-thread posts come due.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void pushFrames(int count) {
        for (int i = 0; i < count; i++) {
            ARNativeHelper.pushFrame();
            idle(60);
        }
    }

    /** Sends frames until condition holds (at most 15 s). */
    private static void waitFor(BooleanSupplier condition) {
        // Fifteen-second deadline checked before each frame. Each round pushes one frame and idles
        // 60 ms.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            pushFrames(1);
        }
    }
}
