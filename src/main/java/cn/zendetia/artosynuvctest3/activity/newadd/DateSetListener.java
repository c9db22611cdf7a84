/*
 * Receives the date picked in a DatePickerDialog and writes it into the shared
 * CameraHistoryActivity, as either the start or the end of a range depending on the activity's
 * pickingStart flag. Each branch stores the raw year, month and day, builds a zero-padded
 * yyyy-MM-dd text for the matching label, and sets a pending date-time string with a time of day
 * appended so the range covers whole days.
 */
package cn.zendetia.artosynuvctest3.activity.newadd;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * 日期选择器选中结果处理
 */
final class DateSetListener implements DatePickerDialog.OnDateSetListener {
    /**
     * The one activity whose fields this listener reads and overwrites; the same instance serves
     * both start and end picks.
     */
    final CameraHistoryActivity activity;

    DateSetListener(CameraHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // pickingStart must be set by the activity before the dialog is shown, because it alone
        // decides which end of the range the picked date replaces.
        if (activity.pickingStart) {
            activity.startYear = year;
            activity.startMonth = month;
            activity.startDay = dayOfMonth;
            // 设置开始时间
            StringBuffer timeBuffer = null;
            // The picker's month is zero-based, so one is added before display, and a month or day
            // below ten gets a leading zero; for example month index 2 and day 5 give "-03-05".
            if (activity.startMonth + 1 < 10) {
                if (activity.startDay < 10) {
                    timeBuffer = new StringBuffer().append(activity.startYear).append("-0").append(activity.startMonth + 1)
                            .append("-0").append(activity.startDay);
                } else {
                    timeBuffer = new StringBuffer().append(activity.startYear).append("-0").append(activity.startMonth + 1)
                            .append("-").append(activity.startDay);
                }
            } else {
                if (activity.startDay < 10) {
                    timeBuffer = new StringBuffer().append(activity.startYear).append("-").append(activity.startMonth + 1)
                            .append("-0").append(activity.startDay);
                } else {
                    timeBuffer = new StringBuffer().append(activity.startYear).append("-").append(activity.startMonth + 1)
                            .append("-").append(activity.startDay);
                }
            }
            activity.startDateView.setText(timeBuffer);
            // The start gets 00:00:00 so the range includes all of its first day.
            activity.pendingStartDate = timeBuffer.toString() + " 00:00:00";
        } else {
            // 设置结束日期
            activity.endYear = year;
            activity.endMonth = month;
            activity.endDay = dayOfMonth;
            StringBuffer timeBuffer = null;
            if (activity.endMonth + 1 < 10) {
                if (activity.endDay < 10) {
                    timeBuffer = new StringBuffer().append(activity.endYear).append("-0").append(activity.endMonth + 1)
                            .append("-0").append(activity.endDay);
                } else {
                    timeBuffer = new StringBuffer().append(activity.endYear).append("-0").append(activity.endMonth + 1)
                            .append("-").append(activity.endDay);
                }
            } else {
                if (activity.endDay < 10) {
                    timeBuffer = new StringBuffer().append(activity.endYear).append("-").append(activity.endMonth + 1)
                            .append("-0").append(activity.endDay);
                } else {
                    timeBuffer = new StringBuffer().append(activity.endYear).append("-").append(activity.endMonth + 1)
                            .append("-").append(activity.endDay);
                }
            }
            activity.endDateView.setText(timeBuffer);
            // The end gets 23:59:59 so records from any time on the last day still fall inside the
            // range.
            activity.pendingEndDate = timeBuffer.toString() + " 23:59:59";
        }
    }
}
