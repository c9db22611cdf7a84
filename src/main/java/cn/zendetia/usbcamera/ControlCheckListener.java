/*
 * Turns the switch state into a device control value for the activity's current USB device:
 * checked sends 1 and unchecked sends 0.
 */
package cn.zendetia.usbcamera;

import android.widget.CompoundButton;

final class ControlCheckListener implements CompoundButton.OnCheckedChangeListener {
    final USBCameraActivity activity;

    ControlCheckListener(USBCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Does nothing without a helper; before onConnectDev() stores a device, usbDevice is null.
        if (activity.cameraHelper != null) {
            if (isChecked)
                activity.cameraHelper.getDeviceControl().setControlDevice(activity.usbDevice, 1);
            else
                activity.cameraHelper.getDeviceControl().setControlDevice(activity.usbDevice, 0);
        }
    }
}
