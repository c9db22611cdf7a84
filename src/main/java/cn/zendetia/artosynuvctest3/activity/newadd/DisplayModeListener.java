package cn.zendetia.artosynuvctest3.activity.newadd;

import android.view.View;
import android.widget.AdapterView;
import cn.zendetia.artosynuvctest3.util.SharedPrefs;

final class DisplayModeListener implements AdapterView.OnItemSelectedListener {
    final SettingActivity activity;

    DisplayModeListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // The raw spinner position is stored first; the marked result makes Main refresh the IR display.
        SharedPrefs.getInstance(this.activity).putInt("ir_display_mode", position);
        SettingActivity.markResultChanged(this.activity);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
