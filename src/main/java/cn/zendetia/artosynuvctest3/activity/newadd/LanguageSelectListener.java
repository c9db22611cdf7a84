/*
 * Saves the chosen interface language, then restarts the app from SplashActivity so every screen
 * is built again with that language.
 */
package cn.zendetia.artosynuvctest3.activity.newadd;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import cn.zendetia.artosynuvctest3.R;
import cn.zendetia.artosynuvctest3.util.language.LanguageStore;

final class LanguageSelectListener implements AdapterView.OnItemSelectedListener {
    final SettingActivity activity;

    LanguageSelectListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Position 0 maps to "zh_CN"; any other position maps to "en".
        if (position == 0) {
            LanguageStore.setLanguage(this.activity, "zh_CN");
        } else {
            LanguageStore.setLanguage(this.activity, "en");
        }
        // restart from the splash screen in a fresh task so the new language applies
        Intent intent = new Intent(this.activity, SplashActivity.class);
        // CLEAR_TASK together with NEW_TASK drops the existing back stack, so no earlier screen is
        // resumed in the old language.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.activity.startActivity(intent);
        this.activity.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        this.activity.finish();
        // Ends the process right after the new task is queued, so no in-memory state from this run
        // carries into the restart.
        System.exit(0);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
