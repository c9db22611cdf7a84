/*
 * Restarts the app from a dialog button. It schedules MainActivity to launch again through
 * AlarmManager 1.5 seconds later, then calls the activity's onDestroy.
 */
package cn.zendetia.artosynuvctest3.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;

final class RestartAppListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    RestartAppListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Intent intent = new Intent(this.activity, MainActivity.class);
        // FLAG_CANCEL_CURRENT cancels any existing pending intent with request code 123456 before
        // this one is created.
        PendingIntent pendingIntent = PendingIntent.getActivity(this.activity, 123456, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        ((AlarmManager) this.activity.getSystemService("alarm")).set(AlarmManager.RTC, System.currentTimeMillis() + 1500L, pendingIntent);
        this.activity.onDestroy();
    }
}
