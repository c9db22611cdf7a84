/*
 * Screen that sends settings and commands to a camera through the shared ARHidTransfer instance
 * and echoes each outcome into a scrolling log view. onCreate binds the views and registers the
 * activity as a status callback, and onDestroy removes it again. onClick dispatches on the pressed
 * button: most cases build a JSON payload from the form fields and pass it with a command number
 * to sendArstackConfig, while others send text shell commands, rotation or heartbeat requests.
 * File transfer takes two steps: a button sets transferMode and opens FileChooseDialog, and
 * onFileSelected later reads transferMode to choose firmware or plain file transfer. Device events
 * reach onStatusChange and are handed to HidMessageTask on the UI thread.
 */
package cn.zendetia.artosynuvctest3.activity;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Layout;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendetia.artosynuvctest3.R;
import cn.zendetia.artosynuvctest3.config.AppConfig;
import cn.zendetia.artosynuvctest3.dialog.FileChooseDialog;
import cn.zendetia.artosynuvctest3.dialog.FileSelectListener;
import cn.zendetia.artosynuvctest3.model.RecognizeModes;
import cn.zendetia.artranslib.DeviceEvent;
import cn.zendetia.aruvclib.ARHidTransfer;
import com.test.log.FileLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 摄像头配置
 */

public class CameraConfigActivity extends AppCompatActivity
        implements FileSelectListener, ARHidTransfer.StatusCallback {

  static final String TAG = "CameraConfigActivity";
  com.google.gson.Gson gson = new com.google.gson.Gson();
  ProgressBar progressBar;
  EditText blurInput;
  EditText frontInput;
  EditText scoreInput;
  EditText heightMaxInput;
  EditText heightMinInput;
  EditText widthMaxInput;
  EditText widthMinInput;
  EditText pitchMaxInput;
  EditText pitchMinInput;
  EditText rollMaxInput;
  EditText rollMinInput;
  EditText yawMaxInput;
  EditText yawMinInput;
  Switch faceAESwitch;
  Switch attributeRecogSwitch;
  Switch attributeTrackSwitch;
  Switch countAlgorithmSwitch;
  EditText scoringIntervalInput;
  EditText commandInput;
  Switch normalLivenessSwitch;
  Spinner rotationModeSpinner;
  Switch respiratorSwitch;
  ARHidTransfer hidTransfer;
  /**
   * Read only by onFileSelected: 0 sends the chosen file as firmware, any other value as a plain
   * file; the OTA button writes 0 and the ROI button writes 1 before opening the file dialog.
   */
  int transferMode;
  /**
   * Result of the latest sendArstackConfig, getRotationMode or setRotationMode call made from
   * onClick.
   */
  boolean lastSendOk;
  Spinner serviceSpinner;
  private TextView logView;
  /**
   * Command number of the last sendArstackConfig call that succeeded; stays -1 until one does, and
   * a failed send leaves the previous value in place.
   */
  int pendingCommand = -1;

  /**
   * True after the recognize common-settings button and false after the capture one; it is written
   * before the payload is built, so it changes even when the send fails.
   */
  boolean recogEnabled = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fragment_config);

    // Registering on the shared instance routes its events to onStatusChange until onDestroy
    // removes the callback.
    hidTransfer = ARHidTransfer.instance();
    hidTransfer.addCallback(this);

    commandInput = findViewById(R.id.camera_command_edit);
    logView = findViewById(R.id.record_txt_result);
    // The scrolling movement method lets appendLog move the view with scrollTo as new lines
    // arrive.
    logView.setMovementMethod(new ScrollingMovementMethod());
    progressBar = findViewById(R.id.progress_bar);
    blurInput = findViewById(R.id.blurValueInput);
    frontInput = findViewById(R.id.frontValueInput);
    scoreInput = findViewById(R.id.scoreValueInput);
    heightMaxInput = findViewById(R.id.heightMaxValueInput);
    heightMinInput = findViewById(R.id.heightMinValueInput);
    widthMaxInput = findViewById(R.id.widthMaxValueInput);
    widthMinInput = findViewById(R.id.widthMinValueInput);
    pitchMaxInput = findViewById(R.id.pitchMaxValueInput);
    pitchMinInput = findViewById(R.id.pitchMinValueInput);
    rollMaxInput = findViewById(R.id.rollMaxValueInput);
    rollMinInput = findViewById(R.id.rollMinValueInput);
    yawMaxInput = findViewById(R.id.yawMaxValueInput);
    yawMinInput = findViewById(R.id.yawMinValueInput);
    faceAESwitch = findViewById(R.id.faceAESwitch);
    attributeRecogSwitch = findViewById(R.id.attributeRecogSwitch);
    attributeTrackSwitch = findViewById(R.id.attributeTrackSwitch);
    countAlgorithmSwitch = findViewById(R.id.countAlgorithmSwitch);
    scoringIntervalInput = findViewById(R.id.scoringIntervalValueInput);
    normalLivenessSwitch = findViewById(R.id.normalLivenessSwitch);
    rotationModeSpinner = findViewById(R.id.rotate_mode_spinner);
    respiratorSwitch = findViewById(R.id.respiratorSwitch);
    commandInput.setOnEditorActionListener(new CmdEditorActionListener(this));
    serviceSpinner = findViewById(R.id.serviceSpinner);
    // The spinner shows RecognizeModes.MODES, so its selected text is one of "disable", "capture"
    // or "recognize", which the arithmetic button sends as serviceSelect.
    ArrayAdapter<String> modeAdapter =
            new ArrayAdapter<String>(
                    this, R.layout.simple_spinner_item, RecognizeModes.MODES);
    serviceSpinner.setAdapter(modeAdapter);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Pairs with addCallback in onCreate.
    hidTransfer.removeCallback();
  }

  public void onClick(View v) {
    // Dispatches on the clicked view's id; any id without a case reaches default and does nothing.
    switch (v.getId()) {
      case R.id.back_button:
        onBackPressed();
        break;
      case R.id.open_button:
        // The return code of Open is only logged, not shown in the log view.
        int ret = hidTransfer.Open();
        FileLogger.logWarn(TAG, "onClick: hid open return = " + ret);
        break;
      case R.id.config_button:
        // A null payload sends the command number with no body; only a successful send updates
        // pendingCommand, and a failure is reported in the log view.
        lastSendOk = hidTransfer.sendArstackConfig(117, null);
        if (lastSendOk) {
          pendingCommand = 117;
        } else {
          appendLog("send config failed");
        }
        break;
      case R.id.otaStartButton:
        transferMode = 0;
        // An empty device info string means the version is unknown, so only a toast is shown; if
        // it contains "hidVer" the user must confirm a dialog, whose OK handler is
        // OtaPrepareClickListener, before picking the file; otherwise the file dialog opens at
        // once.
        if (hidTransfer.sUVCDeviceInfo.isEmpty()) {
          Toast.makeText(this, "Unkown hid version", Toast.LENGTH_LONG)
                  .show();
        } else {
          if (hidTransfer.sUVCDeviceInfo.contains("hidVer")) {
            new AlertDialog.Builder(this)
                    .setTitle("该版本需要预先发送升级指令，发送后请选择升级文件。")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setPositiveButton("OK", new OtaPrepareClickListener(this))
                    .setNegativeButton("Cancle", null)
                    .show();
          } else {
            FileChooseDialog dialog = new FileChooseDialog();
            dialog.show(getSupportFragmentManager(), "fileDialog");
          }
        }
        break;
      case R.id.sendRoiButton:
        // Mode 1 makes onFileSelected use TransFile rather than TransFirmware.
        transferMode = 1;
        FileChooseDialog dialog = new FileChooseDialog();

        dialog.show(getSupportFragmentManager(), "fileDialog");
        break;
      case R.id.send_config_button:
        lastSendOk = hidTransfer.sendArstackConfig(101, null);
        if (lastSendOk) {
          pendingCommand = 101;
        } else {
          appendLog("send config failed");
        }
        break;
      case R.id.get_configBtn:
        lastSendOk = hidTransfer.sendArstackConfig(142, null);
        if (lastSendOk) {
          pendingCommand = 142;
        } else {
          appendLog("send config failed");
        }
        break;
      case R.id.sendArithmeticButton:
        try {
          JSONObject commonSettings = new JSONObject();
          // With "capture" selected the payload is {"serviceSelect":"capture"}.
          commonSettings.put("serviceSelect", serviceSpinner.getSelectedItem().toString());

          lastSendOk =
                  hidTransfer.sendArstackConfig(
                          100, commonSettings.toString().getBytes());
          if (lastSendOk) {
            pendingCommand = 100;
          } else {
            appendLog("send config failed");
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
        break;

      case R.id.sendCaptureConfigButton:
        // Builds {"captureFilter":{...}} from twelve integer fields; parsing happens before the
        // send, so an empty field, a non-number such as "abc" or a value beyond int range throws
        // NumberFormatException and nothing is sent.
        JSONObject captureConfig = new JSONObject();
        JSONObject captureObject = new JSONObject();
        try {
          captureObject.put("blurThreshold", Integer.parseInt(blurInput.getText().toString()));
          captureObject.put("frontThreshold", Integer.parseInt(frontInput.getText().toString()));
          captureObject.put("scoreThreshold", Integer.parseInt(scoreInput.getText().toString()));
          captureObject.put(
                  "heightMaxValue", Integer.parseInt(heightMaxInput.getText().toString()));
          captureObject.put(
                  "heightMinValue", Integer.parseInt(heightMinInput.getText().toString()));
          captureObject.put("widthMaxValue", Integer.parseInt(widthMaxInput.getText().toString()));
          captureObject.put("widthMinValue", Integer.parseInt(widthMinInput.getText().toString()));
          captureObject.put("pitchMaxValue", Integer.parseInt(pitchMaxInput.getText().toString()));
          captureObject.put("pitchMinValue", Integer.parseInt(pitchMinInput.getText().toString()));
          captureObject.put("rollMaxValue", Integer.parseInt(rollMaxInput.getText().toString()));
          captureObject.put("rollMinValue", Integer.parseInt(rollMinInput.getText().toString()));
          captureObject.put("yawMaxValue", Integer.parseInt(yawMaxInput.getText().toString()));
          captureObject.put("yawMinValue", Integer.parseInt(yawMinInput.getText().toString()));

          captureConfig.put("captureFilter", captureObject);

          lastSendOk = hidTransfer.sendArstackConfig(118, captureConfig.toString().getBytes());
          if (lastSendOk) {
            pendingCommand = 118;
          } else {
            appendLog("send config failed");
          }
        } catch (JSONException e) {
          e.printStackTrace();
          appendLog("json转换错误");
        } catch (NumberFormatException exception) {
          exception.printStackTrace();
          appendLog("参数格式错误");
        }
        break;
      case R.id.commonSettingsSendRecogButton:
      // Both buttons send the same payload with command 143; the button only decides recogEnabled.
      case R.id.commonSettingsSendCaptureButton:
        if (v.getId() == R.id.commonSettingsSendCaptureButton) {
          recogEnabled = false;
        } else {
          recogEnabled = true;
        }
        JSONObject commonSettings = new JSONObject();
        JSONObject commonSettingsObj = new JSONObject();
        try {
          // Switch states go out as the strings "true" or "false", while scoringInterval goes out
          // as a number, e.g. {"commonSettings":{"faceAEEnabled":"true",...,"scoringInterval":5}}.
          commonSettingsObj.put("faceAEEnabled", String.valueOf(faceAESwitch.isChecked()));
          commonSettingsObj.put("attributeRecog", String.valueOf(attributeRecogSwitch.isChecked()));
          commonSettingsObj.put("attributeTrack", String.valueOf(attributeTrackSwitch.isChecked()));
          commonSettingsObj.put("countAlgorithm", String.valueOf(countAlgorithmSwitch.isChecked()));
          commonSettingsObj.put(
                  "scoringInterval", Integer.parseInt(scoringIntervalInput.getText().toString()));
          commonSettingsObj.put("normalLiveness", String.valueOf(normalLivenessSwitch.isChecked()));
          // The check is on isEnabled, not isChecked: a disabled respirator switch leaves the
          // recogRespirator key out rather than sending "false".
          if (respiratorSwitch.isEnabled()) {
            commonSettingsObj.put(
                    "recogRespirator", String.valueOf(respiratorSwitch.isChecked()));
          }

          commonSettings.put("commonSettings", commonSettingsObj);
          lastSendOk =
                  hidTransfer.sendArstackConfig(
                          143, commonSettings.toString().getBytes());
          if (lastSendOk) {
            pendingCommand = 143;
            appendLog("send common setting config success");
          } else {
            appendLog("send config failed");
          }
        } catch (JSONException e) {
          e.printStackTrace();
          appendLog("json转换错误");
        } catch (NumberFormatException exception) {
          exception.printStackTrace();
          appendLog("参数格式错误");
        }
        break;
      case R.id.get_rotation_button:
        lastSendOk = hidTransfer.getRotationMode();
        if (lastSendOk) {
          appendLog("send config ok");
        } else {
          appendLog("send config failed");
        }
        break;
      case R.id.set_rotation_button:
        int selectedPosition = rotationModeSpinner.getSelectedItemPosition();
        // Spinner position 0 stands for an unknown mode and is rejected; later positions shift
        // down by one, so position 2 sends setRotationMode(1).
        if (selectedPosition == 0) {
          appendLog("can not set unkown rotation mode");
          break;
        }
        lastSendOk = hidTransfer.setRotationMode(selectedPosition - 1);
        if (lastSendOk) {
          appendLog("send config ok");
        } else {
          appendLog("send config failed");
        }
        break;
      case R.id.heart_start_button:
        // The value returned by startHeart is appended to the log text as it is.
        appendLog("开启心跳 " + hidTransfer.startHeart());
        break;
      case R.id.heart_stop_button:
        appendLog("关闭心跳 " + hidTransfer.stopHeart());
        break;
      case R.id.disableBinoFlipButton:

        String flipDisableCmd;

        // With isUvcLiveness set, one string carries two commands, for --name 0 and --name 1,
        // separated by CRLF; otherwise a single command without --name is sent; the flip and
        // mirror cases below repeat this pattern.
        if (AppConfig.getInstance().isUvcLiveness) {
          flipDisableCmd =
                  "test_cam_src --name 0 --enable_flip 0\r\n" + "test_cam_src --name 1 --enable_flip 0";
        } else {
          flipDisableCmd = "test_cam_src --enable_flip 0";
        }

        if (hidTransfer.SendUCmd(flipDisableCmd)) {

          appendLog("send disable flip command ok");
        } else {
          appendLog("send disable flip command fail");
        }
        break;
      case R.id.enableBinoFlipButton:
        String flipEnableCmd;

        if (AppConfig.getInstance().isUvcLiveness) {
          flipEnableCmd =
                  "test_cam_src --name 0 --enable_flip 1\r\n" + "test_cam_src --name 1 --enable_flip 1";
        } else {
          flipEnableCmd = "test_cam_src --enable_flip 1";
        }

        if (hidTransfer.SendUCmd(flipEnableCmd)) {
          appendLog("send enable flip command ok");
        } else {
          appendLog("send enable flip command fail");
        }
        break;

      case R.id.disableBinoMirrorButton:
        String mirrorDisableCmd;

        if (AppConfig.getInstance().isUvcLiveness) {
          mirrorDisableCmd =
                  "test_cam_src --name 0 --enable_mirror 0\r\n" + "test_cam_src --name 1 --enable_mirror 0";
        } else {
          mirrorDisableCmd = "test_cam_src --enable_mirror 0";
        }

        if (hidTransfer.SendUCmd(mirrorDisableCmd)) {
          appendLog("send disable mirror command ok");
        } else {
          appendLog("send disable mirror command fail");
        }
        break;
      case R.id.enableBinoMirrorButton:
        String mirrorEnableCmd;
        if (AppConfig.getInstance().isUvcLiveness) {
          mirrorEnableCmd =
                  "test_cam_src --name 0 --enable_mirror 1\r\n" + "test_cam_src --name 1 --enable_mirror 1";
        } else {
          mirrorEnableCmd = "test_cam_src --enable_mirror 1";
        }

        if (hidTransfer.SendUCmd(mirrorEnableCmd)) {
          appendLog("send enable mirror command ok");
        } else {
          appendLog("send enable mirror command fail");
        }
        break;
      default:
        break;
    }
  }

  /**
   * Views may only be changed on the UI thread, which onStatusChange ensures by posting its work
   * with runOnUiThread.
   */
  public final void appendLog(String text) {
    logView.append("-" + text + "\n");
    // Past 500 lines the whole log is cleared, including the entry just appended.
    if (logView.getLineCount() > 500) {
      logView.setText("");
    }

    // The layout is null before the first layout pass, so scrolling is skipped until then.
    Layout layout = this.logView.getLayout();
    if (layout != null) {
      // getLineTop at the line count gives the bottom of the last line; with 1200 px of text in a
      // 400 px view this scrolls to 800 so the newest line sits at the bottom, and text that fits
      // scrolls to 0.
      int scrollAmount = layout.getLineTop(this.logView.getLineCount()) - this.logView.getHeight();
      if (scrollAmount > 0) {
        this.logView.scrollTo(0, scrollAmount);
      } else {
        this.logView.scrollTo(0, 0);
      }
    }
  }

  @Override
  public void onStatusChange(DeviceEvent event, String msg, int value) {
    // runOnUiThread runs HidMessageTask on the UI thread, so the task may update views and call
    // appendLog.
    this.runOnUiThread(
            new HidMessageTask(this, event, msg, value));
  }

  @Override
  public final void onFileSelected(String fileName) {
    FileLogger.logInfo(TAG, String.format("File********%s", fileName));
    // A null file name is ignored, so no transfer starts.
    if (fileName != null) {
      // transferMode 0 传输固件，其他情况传输普通文件
      if (transferMode == 0) {
        hidTransfer.TransFirmware(fileName);
      } else {
        hidTransfer.TransFile(fileName);
      }
    }
  }
}
