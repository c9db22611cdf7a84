/*
 * Checks CameraHistoryActivity against rows inserted straight through FaceInfoManager, each with a
 * small image file under AppConfig.captureDir, so deletions and exports can be seen on disk. Each
 * test inserts first and only then builds the activity. It drives the screen with clicks, the date
 * dialogs and the filter spinner, and idles the main looper so posted work lands before asserting.
 * Work the app runs off the main thread, such as export and delete, is awaited with waitFor, which
 * polls and idles the looper for about ten seconds.
 */
package cn.zendetia.artosynuvctest3.activity.newadd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import cn.zendetia.artosynuvctest3.R;
import cn.zendetia.artosynuvctest3.activity.base.ExApplication;
import cn.zendetia.artosynuvctest3.camerainfo.FaceInfo;
import cn.zendetia.artosynuvctest3.camerainfo.FaceInfoManager;
import cn.zendetia.artosynuvctest3.camerainfo.ThermalData;
import cn.zendetia.artosynuvctest3.config.AppConfig;
import cn.zendetia.artosynuvctest3.util.InfoDeleter;
import cn.zendetia.artosynuvctest3.util.OperationCallback;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The history screen on records inserted with FaceInfoManager: grid and counters, date range,
 * abnormal filter, export, delete of old records, and the clear-all that Settings runs.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraHistoryActivityTest {

    /** Inserts one record whose image file exists under the capture dir; returns the image. */
    private static File insert(String faceId, String time, String temperature, String abnormal) throws Exception {
        // The file is named after the face id. Its content, "image " plus the id, lets the export
        // test recognise a copied file.
        File image = new File(AppConfig.captureDir, faceId + ".jpg");
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), ("image " + faceId).getBytes(StandardCharsets.UTF_8));
        // The last argument is always "0" in these tests.
        FaceInfoManager.getInstance().insertFaceInfo(faceId, image.getPath(), time, temperature, abnormal, "0");
        return image;
    }

    /** The text the app stores for a reading of the thermal camera (raw in tenths of °C). */
    private static String measured(int raw) {
        // A 100-byte record, all zero except the raw value stored little-endian at bytes 92 and
        // 93. For 382 that is 126 and 1, since 382 = 256 + 126.
        byte[] record = new byte[100];
        record[92] = (byte) raw;
        record[93] = (byte) (raw >> 8);
        // The text follows the application's current temperature type: with type 0, 382 gives
        // "38.2℃"; with type 1, 365 gives "97.7℉".
        return new ThermalData(record, 0).getMaxTempTextWithUnit();
    }

    private static CameraHistoryActivity open() {
        CameraHistoryActivity activity = Robolectric.buildActivity(CameraHistoryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(CameraHistoryActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds (work posted from the app's worker threads). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds of 10 ms is about ten seconds. The last assertion checks the condition once
        // more, so a late success still passes.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static void pickDate(CameraHistoryActivity activity, int viewId, int year, int month, int day) {
        activity.findViewById(viewId).performClick();
        // The click opens a date picker as the latest dialog. Months are zero-based, so (2023, 0,
        // 5) shows as 2023-01-05.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view showing the given text (the XML onClick buttons have no id). */
    private static void clickText(CameraHistoryActivity activity, int textId) {
        ArrayList<View> views = new ArrayList<>();
        // These buttons are found by their label. Exactly one match is required, and performClick
        // returns true only if a click listener ran.
        activity.getWindow().getDecorView().findViewsWithText(views, activity.getString(textId),
                View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, views.size());
        assertTrue(views.get(0).performClick());
    }

    private static void selectFilter(CameraHistoryActivity activity, int position) {
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gridShowsRecordsWithTotalAndAbnormalCount() throws Exception {
        insert("1", "2023-01-05 10:00:00", "36.5", "0");
        insert("2", "2023-01-05 10:01:00", measured(382), "1");
        ((ExApplication) RuntimeEnvironment.getApplication()).setTemperatureType(1);
        insert("3", "2023-01-05 10:02:00", measured(365), "0");
        ((ExApplication) RuntimeEnvironment.getApplication()).setTemperatureType(0);

        CameraHistoryActivity activity = open();

        assertEquals("3", text(activity, R.id.total_num));
        // match_num counts abnormal rows: just record 2 of the three.
        assertEquals("1", text(activity, R.id.match_num));
        RecyclerView grid = activity.findViewById(R.id.all_recycleView);
        assertEquals(3, grid.getAdapter().getItemCount());
        // newest first: the abnormal record is the second cell, red, its unit kept
        TextView temperature = grid.getChildAt(1).findViewById(R.id.record_item_temperature);
        assertEquals("38.2℃", temperature.getText().toString());
        assertEquals(0xFFFF4444, ((ColorDrawable) grid.getChildAt(1).getBackground()).getColor());
        TextView first = grid.getChildAt(0).findViewById(R.id.record_item_temperature);
        assertEquals("97.7℉", first.getText().toString());
        assertEquals("2023-01-05 10:02:00",
                ((TextView) grid.getChildAt(0).findViewById(R.id.record_item_name)).getText().toString());
        assertEquals(0xFF44DD55, ((ColorDrawable) grid.getChildAt(0).getBackground()).getColor());
    }

    @Test
    public void dateRangeAppliesOnRefreshOnlyWhenBothDatesPicked() throws Exception {
        insert("1", "2023-01-04 23:59:59", "36.5", "0");
        insert("2", "2023-01-05 00:00:01", "36.5", "0");
        insert("3", "2023-01-10 23:59:58", "36.5", "1");
        insert("4", "2023-01-11 00:00:01", "36.5", "0");
        CameraHistoryActivity activity = open();

        // A start date alone filters nothing: refresh still shows all 4 rows and no toast.
        pickDate(activity, R.id.start_time, 2023, 0, 5);
        assertEquals("2023-01-05", text(activity, R.id.start_time));
        activity.findViewById(R.id.refresh).performClick();
        assertEquals("4", text(activity, R.id.total_num));
        assertNull(ShadowToast.getTextOfLatestToast());

        pickDate(activity, R.id.end_time, 2023, 0, 10);
        assertEquals("2023-01-10", text(activity, R.id.end_time));
        activity.findViewById(R.id.refresh).performClick();
        // With both dates set, only records 2 and 3 remain. The range starts at midnight of the
        // start day and includes the end day up to 23:59:58. Record 3 is the abnormal one.
        assertEquals("2", text(activity, R.id.total_num));
        assertEquals("1", text(activity, R.id.match_num));
        assertEquals("Refresh...", ShadowToast.getTextOfLatestToast());

        // a range without records: the D-pad keys have nothing to scroll to
        pickDate(activity, R.id.start_time, 2024, 0, 1);
        pickDate(activity, R.id.end_time, 2024, 0, 2);
        activity.findViewById(R.id.refresh).performClick();
        assertEquals("0", text(activity, R.id.total_num));
        // Key presses on an empty grid must pass without an error.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void abnormalFilterShowsOnlyTheChosenKind() throws Exception {
        insert("1", "2023-01-05 10:00:00", "36.5", "0");
        insert("2", "2023-01-05 10:01:00", "38.5", "1");
        insert("3", "2023-01-05 10:02:00", "38.9", "1");
        CameraHistoryActivity activity = open();

        // Abnormal only: records 2 and 3, both counted as abnormal.
        selectFilter(activity, 2);
        assertEquals("2", text(activity, R.id.total_num));
        assertEquals("2", text(activity, R.id.match_num));

        // Normal only: record 1, so the abnormal count drops to 0.
        selectFilter(activity, 1);
        assertEquals("1", text(activity, R.id.total_num));
        assertEquals("0", text(activity, R.id.match_num));

        selectFilter(activity, 0);
        assertEquals("3", text(activity, R.id.total_num));
    }

    @Test
    public void exportWritesShownRecordsImagesAndViewerToNewFolder() throws Exception {
        File normalImage = insert("1", "2023-01-05 10:00:00", "36.5", "0");
        File abnormalImage = insert("2", "2023-01-05 10:01:00", "38.5", "1");
        CameraHistoryActivity activity = open();
        // Only the shown rows are exported, so with the abnormal filter record 1 must stay out.
        selectFilter(activity, 2);

        clickText(activity, R.string.history_export);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        // The toast text is the path of the new export folder, which sits directly in exportDir.
        File folder = new File(ShadowToast.getTextOfLatestToast());
        assertEquals(new File(AppConfig.exportDir).getCanonicalPath(), folder.getParentFile().getCanonicalPath());
        String dataJs = new String(Files.readAllBytes(new File(folder, "data/data.js").toPath()), StandardCharsets.UTF_8);
        // data.js wraps the rows in a loadData([...]) call, which index.html defines and loads.
        assertTrue(dataJs, dataJs.startsWith("loadData([") && dataJs.endsWith("])"));
        assertTrue(dataJs, dataJs.contains("\"faceid\":\"2\"") && dataJs.contains("\"isabnormal\":\"1\""));
        assertFalse(dataJs, dataJs.contains("\"faceid\":\"1\""));
        // Images of exported rows are copied into source/ under their own names. Rows not shown
        // are not copied.
        assertEquals("image 2", new String(Files.readAllBytes(
                new File(folder, "source/" + abnormalImage.getName()).toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(folder, "source/" + normalImage.getName()).exists());
        String viewer = new String(Files.readAllBytes(new File(folder, "index.html").toPath()), StandardCharsets.UTF_8);
        assertTrue(viewer.contains("data/data.js") && viewer.contains("function loadData"));
        // The progress dialog shown during export has been dismissed by the time the toast
        // appears.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void exportWithNoRecordsLeavesNoFolderAndNoToast() throws Exception {
        CameraHistoryActivity activity = open();
        // listFiles is null when the folder does not exist, so both counts treat null as zero.
        File[] before = new File(AppConfig.exportDir).listFiles();

        clickText(activity, R.string.history_export);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The progress dialog is shown at once and then closed by the export work, with no toast
        // and no new folder.
        waitFor(() -> !progress.isShowing());

        assertNull(ShadowToast.getTextOfLatestToast());
        File[] after = new File(AppConfig.exportDir).listFiles();
        assertEquals(before == null ? 0 : before.length, after == null ? 0 : after.length);
    }

    @Test
    public void deleteOldKeepsChosenCountOfShownListWithImages() throws Exception {
        // one normal record older than all the others; the abnormal filter hides it
        File normalImage = insert("0", "2023-01-05 09:00:00", "36.5", "0");
        File[] oldest = new File[3];
        // 202 abnormal rows share one timestamp. The first three images are kept to check which
        // rows are deleted.
        for (int i = 1; i <= 202; i++) {
            File image = insert(String.valueOf(i), "2023-01-05 10:00:00", "38.5", "1");
            if (i <= 3) {
                oldest[i - 1] = image;
            }
        }
        CameraHistoryActivity activity = open();
        selectFilter(activity, 2);
        assertEquals("202", text(activity, R.id.total_num));

        clickText(activity, R.string.history_clear);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking item 1 and pressing the negative button keeps 200 of the 202 shown rows.
        shadowOf(choice).clickOnItem(1);
        choice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> "200".equals(text(activity, R.id.total_num)));

        // the two oldest shown records are gone with their images; the rest stay
        assertFalse(oldest[0].exists());
        assertFalse(oldest[1].exists());
        // With equal times, rows 1 and 2 are removed and row 3 stays, so ties are deleted in
        // insertion order.
        assertTrue(oldest[2].exists());
        assertTrue(normalImage.exists());
        List<FaceInfo> all = FaceInfoManager.getInstance().queryFaceInfos(null, null, null);
        // 203 rows minus 2 leaves 201. The last one, index 200, is the hidden normal row, so the
        // unshown row was untouched and the list is newest first.
        assertEquals(201, all.size());
        assertEquals("2023-01-05 09:00:00", all.get(200).getCreateTime());
    }

    @Test
    public void clearAllFromSettingsEmptiesHistory() throws Exception {
        File image = insert("1", "2023-01-05 10:00:00", "38.5", "1");
        insert("2", "2023-01-05 10:01:00", "36.5", "0");
        CountDownLatch done = new CountDownLatch(1);

        // clearAll reports on its own thread. onFailure does nothing, so a failure shows up as the
        // latch timing out.
        InfoDeleter.clearAll(new OperationCallback() {
            @Override
            public void onSuccess() {
                done.countDown();
            }

            @Override
            public void onFailure() {
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));

        CameraHistoryActivity activity = open();
        assertEquals("0", text(activity, R.id.total_num));
        assertEquals("0", text(activity, R.id.match_num));
        assertFalse(image.exists());
        // Clearing removes the images but leaves the capture directory in place.
        assertTrue(new File(AppConfig.captureDir).isDirectory());
    }
}
