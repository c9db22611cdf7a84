/*
 * Saves the selected spinner position under "key_hwgwcs" and hands the same index to the USB
 * camera's setColorMode. When the camera accepts it, a toast names the chosen entry from the
 * hjcsxz string array.
 */
package cn.zendetia.artosynuvctest3.activity.newadd;

import android.view.View;
import android.widget.AdapterView;
import cn.zendetia.artosynuvctest3.R;
import cn.zendetia.artosynuvctest3.util.SharedPrefs;
import com.jiangdg.usbcamera.UVCCameraHelper;

final class HwgwcsSelectListener implements AdapterView.OnItemSelectedListener {
    final SettingActivity activity;

    HwgwcsSelectListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Stored before the camera call, so the preference keeps the choice even when
            // setColorMode fails or throws.
            SharedPrefs.getInstance(this.activity).putInt("key_hwgwcs", position);

            // pass the selection to the camera; 0 means it was applied
            int ret = UVCCameraHelper.getInstance().setColorMode(position);

            String[] colourNames = this.activity.getResources().getStringArray(R.array.hjcsxz);

            // Only positions 0 to 2 produce a toast. Any other position, or a non-zero result, is
            // saved with no message.
            if (ret == 0) {
                switch (position) {
                    case 0:
                        this.activity.showToast(String.format("%s %s", this.activity.getString(2131624120), colourNames[0]));
                        break;
                    case 1:
                        this.activity.showToast(String.format("%s %s", this.activity.getString(2131624120), colourNames[1]));
                        break;
                    case 2:
                        this.activity.showToast(String.format("%s %s", this.activity.getString(2131624120), colourNames[2]));
                        break;
                }
            }
        }catch (Exception e){
            // Any exception, for example from an hjcsxz array with fewer than three entries, is
            // only printed, and the listener returns normally.
            e.printStackTrace();
        }

    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
