/*
 * Negative-button handler of a restart prompt on MainActivity: it clears the settings-changed
 * flag, refreshes the UI and runs device init again when needed.
 */
package cn.zendetia.artosynuvctest3.activity;

import android.content.DialogInterface;

import cn.zendetia.artosynuvctest3.config.AppConfig;

final class RestartDeclinedListener implements DialogInterface.OnClickListener {
    /**
     * The activity whose ready flag, UI and init task this listener uses.
     */
    final MainActivity activity;

    RestartDeclinedListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        ConfigActivity.settingsChanged = false;
        this.activity.refreshUi();
        // XOR means init runs only when ready and cloudMode differ, for example ready true with
        // cloudMode false. Equal values skip it.
        if (this.activity.ready ^ AppConfig.getInstance().cloudMode) {
            new DeviceInitTask(this.activity, this.activity).execute(new Void[0]);
        }
    }
}
