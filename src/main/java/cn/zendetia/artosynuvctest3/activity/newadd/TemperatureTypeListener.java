/*
 * Applies a temperature-unit choice from a spinner. The position is saved under
 * "temperature_type", passed to the ExApplication singleton, and confirmed with a toast naming the
 * unit.
 */
package cn.zendetia.artosynuvctest3.activity.newadd;

import android.view.View;
import android.widget.AdapterView;
import cn.zendetia.artosynuvctest3.R;
import cn.zendetia.artosynuvctest3.activity.base.ExApplication;
import cn.zendetia.artosynuvctest3.util.SharedPrefs;

final class TemperatureTypeListener implements AdapterView.OnItemSelectedListener {
    final SettingActivity activity;

    TemperatureTypeListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Saving to preferences keeps the choice across restarts. setTemperatureType hands the
        // same position to the running application object as well.
        SharedPrefs.getInstance(this.activity).putInt("temperature_type", position);
        ExApplication.getInstance().setTemperatureType(position);
        // The toast names the unit chosen: position 0 is Celsius, any other Fahrenheit.
        this.activity.showToast(String.format("%s %s", this.activity.getString(R.string.heat_display), this.activity.getString(position == 0 ? R.string.celsius : R.string.fahrenheit)));
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
