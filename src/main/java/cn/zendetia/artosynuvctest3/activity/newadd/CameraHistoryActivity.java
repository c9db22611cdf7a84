/*
 * Lists stored face and temperature records in a seven-column grid and lets the user filter them
 * by a date range, export them or delete old ones. Picking dates only fills pendingStartDate and
 * pendingEndDate; the refresh button copies both into the active filter and calls refreshRecords,
 * which queries FaceInfoManager and redraws the grid and counters. Export and delete both act on
 * the list from the last query, so they follow the filter currently shown. The D-pad up and down
 * keys scroll the grid by whole rows through scrollIndex.
 */
package cn.zendetia.artosynuvctest3.activity.newadd;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendetia.artosynuvctest3.R;
import cn.zendetia.artosynuvctest3.activity.adapter.TemperatureAdapter;
import cn.zendetia.artosynuvctest3.activity.base.BaseActivity;
import cn.zendetia.artosynuvctest3.camerainfo.FaceInfo;
import cn.zendetia.artosynuvctest3.camerainfo.FaceInfoManager;
import cn.zendetia.artosynuvctest3.util.DataExporter;
import cn.zendetia.artosynuvctest3.util.InfoDeleter;

import com.test.log.FileLogger;

import java.util.Calendar;
import java.util.List;

public class CameraHistoryActivity extends BaseActivity {
    TextView startDateView,endDateView;
    private RecyclerView recordList;
    private ImageView titleIcon;
    private LinearLayout backLayout;
    private TemperatureAdapter adapter;
    private Spinner filterSpinner;
    /**
     * Picker state uses 0-based months, as DatePickerDialog does; all six start at today and then
     * keep the last picked values, so the picker reopens there.
     */
    int startYear,startMonth,startDay,endYear,endMonth,endDay;
    /**
     * Set by onClick before showDatePicker, so the shared dateListener knows which end of the
     * range to fill.
     */
    boolean pickingStart;
    private String filterStart;
    private String filterEnd;
    String filterStatus;
    /**
     * Result of the last refreshRecords call; onExport and confirmClear pass this same list on.
     */
    List<FaceInfo> records;
    private TextView totalCountText;
    private TextView matchCountText;
    String pendingStartDate;
    String pendingEndDate;
    private static final String TAG =CameraHistoryActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_history_info);
        Calendar calendar=Calendar.getInstance();
        startYear=calendar.get(Calendar.YEAR);
        startMonth=calendar.get(Calendar.MONTH);
        startDay=calendar.get(Calendar.DAY_OF_MONTH);
        endYear=calendar.get(Calendar.YEAR);
        endMonth=calendar.get(Calendar.MONTH);
        endDay=calendar.get(Calendar.DAY_OF_MONTH);

        recordList = findViewById(R.id.all_recycleView);
        titleIcon = findViewById(R.id.titleIcon);
        backLayout = findViewById(R.id.back_layout);
        titleIcon.setVisibility(View.GONE);
        TextView title = findViewById(R.id.title);
        title.setText(R.string.history);
        startDateView = findViewById(R.id.start_time);
        endDateView = findViewById(R.id.end_time);
        filterSpinner = findViewById(R.id.spinner);
        totalCountText = findViewById(R.id.total_num);
        matchCountText = findViewById(R.id.match_num);
        // Seven columns per row; dispatchKeyEvent steps scrollIndex by 7 so each key press moves
        // one row, and the two values must change together.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 7);
        recordList.setLayoutManager(gridLayoutManager);
        adapter = new TemperatureAdapter(this);
        recordList.setAdapter(adapter);
        filterSpinner.setOnItemSelectedListener(new FilterSpinnerListener(this));
        // The first load runs with null bounds, so queryRecords widens them and every record
        // matching the status filter is shown.
        refreshRecords();
    }

    public void onExport(View view) {
        // The progress dialog goes up first; DataExporter then receives the current records and is
        // handed HistoryCallbackBridge for its result.
        showProgressDialog(getString(R.string.export_data_tip));
        DataExporter.exportData(this, records, new HistoryCallbackBridge(this));
    }

    private void onErrorConfirm(DialogInterface dialog, int which) {
        finish();
    }

    final void refreshRecords() {
        records = queryRecords(filterStart, filterEnd, filterStatus);
        FileLogger.logErrorIfNotEmpty(TAG,"updateDataInfo: ------>"+records.size());
        adapter.setItems(records);
        // Counts records whose abnormal flag is the string "1"; putting the constant first keeps a
        // null flag from throwing.
        int count = 0;
        for (int i = 0; i < records.size(); i++) {
            if ("1".equals(records.get(i).getAbnormal())) {
                ++count;
            }

        }
        matchCountText.setText(String.valueOf(count));
        totalCountText.setText("" + records.size());
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;

            case R.id.start_time:
                pickingStart = true;
                showDatePicker();
                break;
            case R.id.end_time:
                pickingStart = false;
                showDatePicker();
                break;
            case R.id.refresh:
                // Both dates must be picked; with only one set, the tap does nothing and the old
                // filter stays.
                if (!TextUtils.isEmpty(pendingStartDate) && !TextUtils.isEmpty(pendingEndDate)) {
                    this.filterStart = pendingStartDate;
                    this.filterEnd = pendingEndDate;

                    refreshRecords();
                    Toast.makeText(CameraHistoryActivity.this, "Refresh...", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    private static List<FaceInfo> queryRecords(String start, String end, String status) {
        // A missing bound becomes a far past or far future timestamp, so an unset side of the
        // range filters nothing out.
        if (null == start) {
            start = "1970-01-01 00:00:00";
        }
        if (null == end) {
            end = "2099-01-01 00:00:00";
        }
        return FaceInfoManager.getInstance().queryFaceInfos(start, end, status);
    }

    private void showDatePicker() {
        if (pickingStart) {
            new DatePickerDialog(this, dateListener, startYear, startMonth, startDay).show();
        } else {
            new DatePickerDialog(this, dateListener, endYear, endMonth, endDay).show();
        }
    }

    private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear is 0-based, so 1 is added and single digits are zero-padded: monthOfYear
            // 1 and dayOfMonth 5 give "02" and "05".
            String month;
            if ((monthOfYear + 1) < 10) {
                month = "0" + (monthOfYear + 1);
            } else {
                month = (monthOfYear + 1) + "";
            }
            String day;
            if (dayOfMonth < 10) {
                day = "0" + dayOfMonth;
            } else {
                day = dayOfMonth + "";
            }

            if (pickingStart){
                startYear = year;
                startMonth = monthOfYear;
                startDay = dayOfMonth;
                // The start is pinned to 00:00:00 and the end below to 23:59:59, so both picked
                // days are included in full.
                pendingStartDate = year + "-" + month + "-" + day+ " 00:00:00";
                startDateView.setText(year + "-" + month + "-" + day);
            }else {
                endYear = year;
                endMonth = monthOfYear;
                endDay = dayOfMonth;
                pendingEndDate = year + "-" + month + "-" + day + " 23:59:59";
                endDateView.setText(year + "-" + month + "-" + day);
            }
        }
    };


    /**
     * Only the key handler below moves it; scrolling by touch does not update it.
     */
    int scrollIndex = 0;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                // Move down one grid row, clamped to the last index (0 for an empty grid).
                scrollIndex += 7;
                // Example with 10 items: from 7, a press gives 14, which is past 9, so it stops at
                // 9.
                if (scrollIndex >= adapter.getItemCount() - 1) {
                    scrollIndex = Math.max(adapter.getItemCount() - 1, 0);
                }
                recordList.smoothScrollToPosition(scrollIndex);
                // The event is handled here and not passed to super, so default focus navigation
                // does not also act on the key.
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                // Never goes below 0, so pressing up at the top keeps scrolling to position 0.
                scrollIndex = Math.max(scrollIndex - 7, 0);
                recordList.smoothScrollToPosition(scrollIndex);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * How many records InfoDeleter keeps; it removes the rest of the shown list. The default 10000
     * must match the preselected choice 4 in onClear.
     */
    int keepCount = 10000;

    public void onClear(View view) {
        // Each tap on a choice updates keepCount right away; OK then starts the deletion with the
        // last choice, or with the default when nothing was tapped.
        new AlertDialog.Builder(this)
                .setTitle(R.string.delete_old_data)
                .setSingleChoiceItems(R.array.retention,
                        4,
                        (dialog, which) -> onRetentionSelected(dialog, which))
                .setNegativeButton("OK", (dialog, which) -> confirmClear(dialog, which))
                .create()
                .show();
    }

    private void onRetentionSelected(DialogInterface dialog, int which) {
        // Indexes follow the order of R.array.retention; an index outside 0 to 4 leaves keepCount
        // unchanged.
        switch (which) {
            case 0:
                keepCount = 0;
                break;
            case 1:
                keepCount = 200;
                break;
            case 2:
                keepCount = 500;
                break;
            case 3:
                keepCount = 1000;
                break;
            case 4:
                keepCount = 10000;
                break;
        }
    }

    private void confirmClear(DialogInterface dialog, int which) {
        // InfoDeleter receives the records from the last refresh together with keepCount, and
        // UiCallbackBridge is handed over for its result.
        showProgressDialog(getString(R.string.deleting));
        InfoDeleter.deleteFrom(records, keepCount, new UiCallbackBridge(this));
    }

    // Non-cancelable dialog; pressing OK closes the activity
    static void showErrorDialog(CameraHistoryActivity activity, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.error_title)
                .setMessage(activity.getString(R.string.error_message) + message)
                .setCancelable(false)
                .setNegativeButton("OK", (dialog, which) -> activity.onErrorConfirm(dialog, which))
                .show();
    }
}
