/*
 * Tests the face registration screen, with FakeArDevice doing face detection over the HID channel.
 * A picture is chosen through a simulated picker. The device's result is either refused (too
 * small, or already registered) or registered under a typed name. A registered face then appears
 * in the in-memory cache, the database, the picture directory and the native feature store. Setup
 * opens the channel and empties the store. open waits for the screen's reload task, list lays out
 * the RecyclerView so its rows can be read, and storeFace and feature seed faces directly, as
 * after a restart.
 */
package cn.zendetia.artosynuvctest3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.zendetia.ardevice.FakeArDevice;
import cn.zendetia.artosynuvctest3.R;
import cn.zendetia.artosynuvctest3.activity.base.BaseActivity;
import cn.zendetia.artosynuvctest3.config.AppConfig;
import cn.zendetia.artosynuvctest3.facecache.FaceDataUtil;
import cn.zendetia.artosynuvctest3.facecache.FaceDbHelper;
import cn.zendetia.aruvclib.ARHidTransfer;
import cn.zendetia.aruvclib.ARNativeHelper;
import cn.zendetia.aruvclib.model.ARUserFace;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The face registration screen: register from a picture through the HID device's detection,
 * the refusals, list and reload, delete one, delete all.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceRegisterActivityTest {

    /**
     * Static so that the static helpers and the test methods share the one application set in
     * setup.
     */
    static Application app;

    /** Plugs the device in and opens its HID channel; starts from an empty face store. */
    @Before
    public void openDevice() {
        app = RuntimeEnvironment.getApplication();
        FakeArDevice.attach(app);
        ARHidTransfer.instance().init(app);
        ARHidTransfer.instance().register();
        // Open returns 1 when the channel opened, so a failure stops the test here rather than at
        // a later timeout.
        assertEquals(1, ARHidTransfer.instance().Open());
        BaseActivity.appContext = new WeakReference<>(app);
        AppConfig.ensureDirs();
        // Starting from an empty store keeps faces from earlier tests out of the counts checked
        // below.
        FaceDataUtil.getInstance().deleteAll();
    }

    @After
    public void closeDevice() {
        ARHidTransfer.instance().Close();
    }

    /** Runs the main looper until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        // At most 1000 rounds of idling plus a 10 ms sleep, roughly ten seconds. The final assert
        // reports a timeout if the condition still fails.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A JPEG picture of w x h whose content (and so its detected feature) depends on seed. */
    public static File picture(int w, int h, int seed) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(200, 170, 150));
        Paint paint = new Paint();
        // The red channel is seed * 40 mod 256 and the radius is h / 4 + seed. Seed 3 at 400 x 300
        // gives red 120 and radius 78, so the seeds used here give different images.
        paint.setColor(Color.rgb(seed * 40 % 256, 60, 90));
        canvas.drawCircle(w / 2f, h / 2f, h / 4f + seed, paint);
        // createTempFile gives each call its own file, so pictures from different tests never
        // collide.
        File file = File.createTempFile("face" + seed, ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A registered face stored as the app stores it, with its picture. */
    static ARUserFace storeFace(String name, float[] feature) throws Exception {
        ARUserFace face = new ARUserFace();
        face.name = name;
        face.gender = "F";
        face.age = 30;
        // insertFace returns the database row id, which becomes the face's id and its picture's
        // file name.
        face.id = FaceDataUtil.getInstance().insertFace(face, feature);
        // An empty file is enough where only the picture's presence matters. createNewFile must
        // return true, so no file with that id may already exist.
        assertTrue(new File(AppConfig.getPicDir() + face.id + ".jpg").createNewFile());
        return face;
    }

    static float[] feature(int hot) {
        // The vector has AppConfig.getFeatureSize() entries with a 1 at index hot. Vectors with
        // different hot values are therefore orthogonal, and each one matches itself exactly.
        float[] feature = new float[AppConfig.getFeatureSize()];
        feature[hot] = 1f;
        return feature;
    }

    static FaceRegisterActivity open() {
        FaceRegisterActivity activity = Robolectric.buildActivity(FaceRegisterActivity.class).setup().get();
        // The status text starts with "更新完成" once the screen's first reload has finished, so
        // callers see the loaded faces.
        waitFor(() -> text(activity, R.id.statusText).startsWith("更新完成"));
        return activity;
    }

    static String text(FaceRegisterActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The rows the list shows, laid out. */
    static RecyclerView list(FaceRegisterActivity activity) {
        RecyclerView list = activity.findViewById(R.id.faceList);
        // Laying the list out explicitly at 800 x 800 makes the RecyclerView bind a child view for
        // each row that fits, and the row checks read those views.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 800);
        return list;
    }

    static String row(RecyclerView list, int position, int id) {
        // The child index equals the adapter position only while the list is unscrolled and every
        // row fits, as with the two rows used here.
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    /** Chooses the picture through the register button, as the picker would answer. */
    static void choosePicture(FaceRegisterActivity activity, File file) {
        // Resetting first lets callers wait for the next toast as the sign that this attempt was
        // answered.
        ShadowToast.reset();
        activity.findViewById(R.id.registerButton).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        // The picker is answered with RESULT_OK and a file Uri, as a gallery app would return.
        shadowOf(activity).receiveResult(request, FaceRegisterActivity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Registers the picture under the name in the name dialog. */
    static void register(FaceRegisterActivity activity, File file, String name) {
        // The dialog shown before is remembered, so the wait can tell when the name dialog for
        // this picture has appeared.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        choosePicture(activity, file);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(1)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registersTheFaceOfAPictureUnderItsName() throws Exception {
        FaceRegisterActivity activity = open();
        register(activity, picture(400, 300, 1), "Alice");

        assertEquals("人脸注册成功:Alice", ShadowToast.getTextOfLatestToast());
        assertEquals(1, FaceDataUtil.cachedFaces.size());
        ARUserFace face = FaceDataUtil.cachedFaces.get(0);
        File photo = new File(AppConfig.getPicDir() + face.id + ".jpg");
        assertTrue(photo.length() > 0);
        // the device's feature is stored under the row id
        float[] score = new float[1];
        assertEquals(face.id, ARNativeHelper.searchFeatureF(feature(0), score));
        ArrayList<ARUserFace> rows = new FaceDbHelper(app).queryAllFaces();
        assertEquals(1, rows.size());
        assertEquals("Alice", rows.get(0).name);
        assertEquals(face.id, rows.get(0).id);
        // the screen shows the new face and the count at once
        assertEquals("更新完成:1", text(activity, R.id.statusText));
        RecyclerView list = list(activity);
        assertEquals(1, list.getChildCount());
        // A row shows the name followed by gender and age in brackets.
        assertEquals("Alice (" + face.gender + " " + face.age + ")", row(list, 0, R.id.nameText));
    }

    @Test
    public void refusesATooSmallFaceAndAFaceAlreadyRegistered() throws Exception {
        FaceRegisterActivity activity = open();
        // the device's box is 0.6 x the shorter side: 72 x 72
        choosePicture(activity, picture(120, 120, 2));
        waitFor(() -> "人脸尺寸太小 72x72".equals(ShadowToast.getTextOfLatestToast()));

        // For this 400 x 300 picture the box is 0.6 x 300 = 180 on each side, which the screen
        // accepts.
        File picture = picture(400, 300, 3);
        register(activity, picture, "Bob");
        long id = FaceDataUtil.cachedFaces.get(0).id;
        choosePicture(activity, picture);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The same picture is found again in the feature store at 100% similarity, so it is
        // refused and no second row is written.
        assertEquals("该用户(Bob " + id + ")已注册,相似度为100%", ShadowToast.getTextOfLatestToast());
        assertEquals(1, FaceDataUtil.cachedFaces.size());
        assertEquals(1, new FaceDbHelper(app).queryAllFaces().size());
    }

    @Test
    public void opensWithTheStoredFacesReloadedIntoListAndFeatureStore() throws Exception {
        ARUserFace anna = storeFace("Anna", feature(1));
        ARUserFace ben = storeFace("Ben", feature(2));
        // as after a restart: nothing cached, no features in the native store
        FaceDataUtil.cachedFaces.clear();
        ARNativeHelper.clearFeatures();

        FaceRegisterActivity activity = open();
        // Both faces come back from the database alone, in insertion order, with their count in
        // the status text.
        assertEquals("更新完成:2", text(activity, R.id.statusText));
        RecyclerView list = list(activity);
        assertEquals(2, list.getChildCount());
        assertEquals(String.valueOf(anna.id), row(list, 0, R.id.idText));
        assertEquals("Anna (F 30)", row(list, 0, R.id.nameText));
        assertEquals("Ben (F 30)", row(list, 1, R.id.nameText));
        float[] score = new float[1];
        // The reload also puts the features back into the native store: Ben's own vector finds him
        // with a score of 1.
        assertEquals(ben.id, ARNativeHelper.searchFeatureF(feature(2), score));
        assertEquals(1f, score[0], 1e-6);
    }

    @Test
    public void deletesOneFaceButNotWhileUpdating() throws Exception {
        ARUserFace anna = storeFace("Anna", feature(1));
        ARUserFace ben = storeFace("Ben", feature(2));
        FaceRegisterActivity activity = open();
        RecyclerView list = list(activity);

        // Disabled controls stand for an update in progress; during it a delete is refused and
        // nothing changes.
        activity.setControlsEnabled(false);
        list.getChildAt(0).findViewById(R.id.deleteButton).performClick();
        assertEquals("更新中无法删除", ShadowToast.getTextOfLatestToast());
        assertEquals(2, FaceDataUtil.cachedFaces.size());

        activity.setControlsEnabled(true);
        // Deleting the first row removes Anna from the cache, the database, the picture directory
        // and the native store.
        list.getChildAt(0).findViewById(R.id.deleteButton).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, FaceDataUtil.cachedFaces.size());
        assertEquals("Ben", FaceDataUtil.cachedFaces.get(0).name);
        assertEquals(Arrays.asList(ben.id), ids(new FaceDbHelper(app).queryAllFaces()));
        assertFalse(new File(AppConfig.getPicDir() + anna.id + ".jpg").exists());
        float[] score = new float[1];
        // Searching with Anna's vector now returns Ben, the only face left, even though the
        // vectors are orthogonal; an empty store gives -1 instead, as the next test's last check
        // shows.
        assertEquals(ben.id, ARNativeHelper.searchFeatureF(feature(1), score));
        // The list is laid out again so its children reflect the removal.
        list = list(activity);
        assertEquals(1, list.getChildCount());
        assertEquals("Ben (F 30)", row(list, 0, R.id.nameText));
    }

    static ArrayList<Long> ids(ArrayList<ARUserFace> faces) {
        ArrayList<Long> ids = new ArrayList<>();
        for (ARUserFace face : faces) {
            ids.add(face.id);
        }
        return ids;
    }

    @Test
    public void deletesAllFacesAfterConfirming() throws Exception {
        storeFace("Anna", feature(1));
        storeFace("Ben", feature(2));
        FaceRegisterActivity activity = open();
        assertEquals(2, list(activity).getChildCount());

        activity.findViewById(R.id.syncButton).performClick();
        // Delete all waits for confirmation. The positive button starts it, and the looper must
        // run for the task to finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> text(activity, R.id.statusText).equals("更新完成:0"));
        assertEquals(0, list(activity).getChildCount());
        assertEquals(0, new FaceDbHelper(app).queryAllFaces().size());
        // The picture directory is emptied too, and a search in the cleared feature store gives
        // -1.
        assertEquals(0, new File(AppConfig.getPicDir()).list().length);
        assertEquals(-1, ARNativeHelper.searchFeatureF(feature(1), new float[1]));
    }

    @Test
    public void reloadOrDeleteEndingAfterTheScreenWasCollectedLeavesIt() {
        FaceRegisterActivity activity = open();
        FaceUpdateTask reload = new FaceUpdateTask(activity);
        FaceDeleteTask delete = new FaceDeleteTask(activity);
        // what the garbage collector leaves of a screen destroyed while the task ran
        reload.activityRef.clear();
        delete.activityRef.clear();
        // With the references cleared, each task's onPostExecute must return without touching the
        // screen; the test passes if neither call throws.
        reload.onPostExecute(null);
        delete.onPostExecute(null);
    }
}
