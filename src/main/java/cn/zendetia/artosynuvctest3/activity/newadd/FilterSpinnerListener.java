/*
 * Maps the chosen spinner position to the history activity's status filter and reloads the records
 * right away.
 */
package cn.zendetia.artosynuvctest3.activity.newadd;

import android.view.View;
import android.widget.AdapterView;

/**
 * 记录筛选选择器监听器
 */
final class FilterSpinnerListener implements AdapterView.OnItemSelectedListener {
    final CameraHistoryActivity activity;

    FilterSpinnerListener(CameraHistoryActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 clears the filter to null, position 1 selects "0", and every other position
        // selects "1"; refreshRecords then applies the new value.
        if (position == 0) {
            activity.filterStatus = null;
        } else if (position == 1) {
            activity.filterStatus = "0";
        } else {
            activity.filterStatus = "1";
        }
        activity.refreshRecords();
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
