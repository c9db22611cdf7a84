/*
 * Applies one HID event from the camera to CameraConfigActivity. The event type picks the branch,
 * message carries the device's text reply, and value carries a number that is used only for
 * transfer progress. Status replies are appended to the log. Configuration replies are parsed as
 * JSON according to the activity's pendingCommand and copied into its spinners, switches and text
 * fields. Factory-set replies drive the rotation mode spinner and a reboot prompt. Because it
 * updates views, it must run on the UI thread. Follow-up steps go to ShowFileDialogTask,
 * RebootUvcTask and RebootConfirmListener, which reach the activity through this task.
 */
package cn.zendetia.artosynuvctest3.activity;

import android.os.Handler;
import android.support.v7.app.AlertDialog;

import cn.zendetia.artosynuvctest3.model.Attribute;
import cn.zendetia.artosynuvctest3.model.RecognizeModes;
import cn.zendetia.artranslib.DeviceEvent;

import com.test.log.FileLogger;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class HidMessageTask implements Runnable {
        final CameraConfigActivity activity;
        final int value;
        final DeviceEvent type;
        final String message;

        HidMessageTask(CameraConfigActivity activity, DeviceEvent type, String message, int value) {
            this.activity = activity;
            this.type = type;
            this.message = message;
            this.value = value;
        }

        @Override
        public final void run() {
            // Loop index that only the command 113 branch uses.
            int i = 0;
            switch (this.type) {
                case HID_OPEN_STATUS:
                case HID_TRANS_STATUS:
                    this.activity.appendLog(this.message);
                    return;
                case HID_TRANS_PROGRESS:
                    // Only this branch reads value; the message text is ignored here.
                    this.activity.progressBar.setProgress(this.value);
                    return;
                case HID_UPGRADE_STATUS:
                    this.activity.appendLog(this.message);
                    // Only the exact text prepare:0 opens the file chooser; prepare:1 or any other
                    // text is only logged. runOnUiThread runs the dialog task at once when already
                    // on the UI thread and posts it otherwise.
                    if (this.message.equals("prepare:0")) {
                        this.activity.runOnUiThread(new ShowFileDialogTask(this));
                        return;
                    }
                    return;
                case HID_UCMD_RET:
                    this.activity.appendLog(this.message);
                    return;
                case HID_CONF_RET:
                    Attribute retData;
                    // A reply whose first six characters are exactly config is a plain status
                    // line, such as config set ok. A JSON reply starts with a brace, so it fails
                    // this test and falls through to the per-command parsing below. The message
                    // needs at least six characters for this substring.
                    if (this.message.substring(0, 6).contains("config")) {
                        this.activity.appendLog(this.message);
                        // When the reply to command 143 contains ok and recognition is enabled,
                        // the camera is rebooted later through RebootUvcTask. Any other config
                        // reply is only logged.
                        if (this.activity.pendingCommand == 143 && this.message.contains("ok") && this.activity.recogEnabled) {
                            this.activity.appendLog("waiting for reboot...");
                            // new Handler() binds to the current thread's looper, so the reboot
                            // runs on this thread after a fixed 7000 ms.
                            new Handler().postDelayed(new RebootUvcTask(this), 7000);
                            return;
                        }
                        return;
                    }
                    // the reply is parsed according to the command that was sent
                    switch (this.activity.pendingCommand) {
                        case 101:
                            // Each branch parses the reply with Gson into Attribute and then
                            // parses value.toString() again as a JSON object, so value must print
                            // as the text of a JSON object.
                            retData = this.activity.gson.fromJson(this.message, Attribute.class);
                            try {
                                FileLogger.logDebug(CameraConfigActivity.TAG, "retData.data: " + retData.value.toString());
                                // The serviceSelect string is looked up in RecognizeModes.MODES; a
                                // string that is not in that array gives index -1.
                                this.activity.serviceSpinner.setSelection(Arrays.asList(RecognizeModes.MODES).indexOf(new JSONObject(retData.value.toString()).getString("serviceSelect")));
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }
                        case 113:
                            FileLogger.logWarn(CameraConfigActivity.TAG, "run: get roi message");
                            retData = this.activity.gson.fromJson(this.message, Attribute.class);
                            try {
                                FileLogger.logDebug(CameraConfigActivity.TAG, "retData.data: " + retData.value.toString());
                                // For this command nothing on screen changes: the enabled flag and
                                // every entry of regionList are only written to the log.
                                JSONObject interestRegion = new JSONObject(retData.value.toString()).getJSONObject("interestRegion0");
                                boolean enabled = interestRegion.getBoolean("enabled");
                                FileLogger.logWarn(CameraConfigActivity.TAG, "run: enabled = " + enabled);
                                JSONArray regionList = interestRegion.getJSONArray("regionList");
                                while (i < regionList.length()) {
                                    JSONObject region = regionList.optJSONObject(i);
                                    FileLogger.logWarn(CameraConfigActivity.TAG, "run: roi = " + region.toString());
                                    i++;
                                }
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }
                        case 117:
                            retData = this.activity.gson.fromJson(this.message, Attribute.class);
                            try {
                                FileLogger.logDebug(CameraConfigActivity.TAG, "retData.data: " + retData.value.toString());
                                JSONObject captureFilter = new JSONObject(retData.value.toString()).getJSONObject("captureFilter");
                                // The thirteen integer thresholds in captureFilter fill the text
                                // fields one at a time. A missing or non-integer key throws
                                // JSONException, which leaves the fields before it updated and the
                                // rest unchanged.
                                this.activity.blurInput.setText(String.valueOf(captureFilter.getInt("blurThreshold")));
                                this.activity.frontInput.setText(String.valueOf(captureFilter.getInt("frontThreshold")));
                                this.activity.scoreInput.setText(String.valueOf(captureFilter.getInt("scoreThreshold")));
                                this.activity.heightMaxInput.setText(String.valueOf(captureFilter.getInt("heightMaxValue")));
                                this.activity.heightMinInput.setText(String.valueOf(captureFilter.getInt("heightMinValue")));
                                this.activity.widthMaxInput.setText(String.valueOf(captureFilter.getInt("widthMaxValue")));
                                this.activity.widthMinInput.setText(String.valueOf(captureFilter.getInt("widthMinValue")));
                                this.activity.pitchMaxInput.setText(String.valueOf(captureFilter.getInt("pitchMaxValue")));
                                this.activity.pitchMinInput.setText(String.valueOf(captureFilter.getInt("pitchMinValue")));
                                this.activity.rollMaxInput.setText(String.valueOf(captureFilter.getInt("rollMaxValue")));
                                this.activity.rollMinInput.setText(String.valueOf(captureFilter.getInt("rollMinValue")));
                                this.activity.yawMaxInput.setText(String.valueOf(captureFilter.getInt("yawMaxValue")));
                                this.activity.yawMinInput.setText(String.valueOf(captureFilter.getInt("yawMinValue")));
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }
                        case 142:
                            retData = this.activity.gson.fromJson(this.message, Attribute.class);
                            try {
                                FileLogger.logDebug(CameraConfigActivity.TAG, "retData.data: " + retData.value.toString());
                                JSONObject commonSettings = new JSONObject(retData.value.toString()).getJSONObject("commonSettings");
                                // Fields are filled one by one, as for command 117, so a missing
                                // key stops the fill with the earlier switches already set.
                                this.activity.faceAESwitch.setChecked(commonSettings.getBoolean("faceAEEnabled"));
                                this.activity.attributeRecogSwitch.setChecked(commonSettings.getBoolean("attributeRecog"));
                                this.activity.attributeTrackSwitch.setChecked(commonSettings.getBoolean("attributeTrack"));
                                this.activity.countAlgorithmSwitch.setChecked(commonSettings.getBoolean("countAlgorithm"));
                                this.activity.scoringIntervalInput.setText(String.valueOf(commonSettings.getInt("scoringInterval")));
                                this.activity.normalLivenessSwitch.setChecked(commonSettings.getBoolean("normalLiveness"));
                                // recogRespirator is optional. When it is absent, the switch is
                                // disabled and keeps its previous checked state.
                                if (commonSettings.has("recogRespirator")) {
                                    this.activity.respiratorSwitch.setEnabled(true);
                                    this.activity.respiratorSwitch.setChecked(commonSettings.getBoolean("recogRespirator"));
                                    return;
                                } else {
                                    this.activity.respiratorSwitch.setEnabled(false);
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }
                        // Replies to any other pendingCommand are dropped.
                        default:
                            return;
                    }
                case HID_FACTORYSET_RET:
                    FileLogger.logErrorIfNotEmpty(CameraConfigActivity.TAG, "run: get factory set return " + this.message);
                    // The reply text is turned into bytes with the default charset, and byte 1
                    // must equal 3 or nothing happens. When byte 0 is 0, the reply is handled as
                    // the result of reading the rotation mode; any other value is handled as the
                    // result of setting it.
                    byte[] bytes = this.message.getBytes();
                    if (bytes[1] == 3) {
                        if (bytes[0] == 0) {
                            this.activity.appendLog("get rotation mode ok");
                            // "rotation=" must appear after position 0. The one character at
                            // rotationIndex + 9 (the length of "rotation=") is taken as the mode digit.
                            int rotationIndex = this.message.indexOf("rotation=");
                            if (rotationIndex > 0) {
                                try {
                                    int rotationMode = Integer.parseInt(String.valueOf(this.message.charAt(rotationIndex + 9)));
                                    // Only modes 0 and 1 are applied, shifted by one into spinner
                                    // positions 1 and 2, so rotation=1 selects position 2. Any
                                    // other digit, such as 2, leaves the spinner as it was.
                                    if (rotationMode == 0 || rotationMode == 1) {
                                        this.activity.rotationModeSpinner.setEnabled(true);
                                        this.activity.rotationModeSpinner.setSelection(rotationMode + 1);
                                        return;
                                    }
                                    return;
                                } catch (Exception e) {
                                    this.activity.rotationModeSpinner.setEnabled(false);
                                    return;
                                }
                            }
                            return;
                        }
                        this.activity.appendLog("set rotation mode ok");
                        // After the mode is set, the user is asked whether to reboot now. Only the
                        // positive button reboots, through RebootConfirmListener; the negative
                        // button just closes the dialog.
                        new AlertDialog.Builder(this.activity).setTitle("请设置对应分辨率。\n旋转模式设置后需要重启UVC才能生效，是否现在重启？").setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("重启", new RebootConfirmListener(this)).setNegativeButton("取消", null).show();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
}
