/*
 * Saves the selected spinner position under "key_voice_type". Nothing else is changed or signalled
 * here, so code using that key sees the new value only when it next reads the key.
 */
package cn.zendetia.artosynuvctest3.activity.newadd;

import android.view.View;
import android.widget.AdapterView;
import cn.zendetia.artosynuvctest3.util.SharedPrefs;

final class VoiceTypeSelectListener implements AdapterView.OnItemSelectedListener {
    final SettingActivity activity;

    VoiceTypeSelectListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        SharedPrefs.getInstance(this.activity).putInt("key_voice_type", position);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
