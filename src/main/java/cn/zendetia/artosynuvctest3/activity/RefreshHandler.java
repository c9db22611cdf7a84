/*
 * Handler owned by MainActivity that refreshes the date and time texts when a message with what
 * equal to 1 arrives; any other message gets only the base Handler handling.
 */
package cn.zendetia.artosynuvctest3.activity;

import android.os.Handler;
import android.os.Message;

final class RefreshHandler extends Handler {
    final MainActivity activity;

    RefreshHandler(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        if (message.what == 1) {
            activity.updateDateText();
        }
    }
}
