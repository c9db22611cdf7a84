/*
 * On click, reads a temperature string for the current USB device, shows it in a toast and logs
 * the helper's device list; without a helper it does nothing.
 */
package cn.zendetia.usbcamera;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

final class TemperatureClickListener implements View.OnClickListener {
    final USBCameraActivity activity;

    TemperatureClickListener(USBCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.cameraHelper != null) {
            // usbDevice is null until onConnectDev() stores a device.
            String temperature = activity.cameraHelper.getDeviceControl().getTep(activity.usbDevice);
            Toast.makeText(activity, "温度:" + temperature, Toast.LENGTH_SHORT).show();
            Log.e("USBCameraActivity", "onClick: ----->" + activity.cameraHelper.getUsbDeviceList().toString());
        }
    }
}
