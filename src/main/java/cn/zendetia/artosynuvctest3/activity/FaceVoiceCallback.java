/*
 * Chooses which voice prompt to play after temperatures update, using the faces in
 * CameraDataManager's current custom data. It scans the face boxes up to three times: once for a
 * temperature warning flag, once for new faces with a reading (voice type 2 only), and once for
 * faces with a mask result when ar_mask_ae is on. VoicePlayer keeps the ids already handled, so
 * each face counts toward the normal and mask decisions only once. The alarm is checked before the
 * mask prompt in both branches. A normal prompt plays only in voice type 2.
 */
package cn.zendetia.artosynuvctest3.activity;

import android.util.Log;

import cn.zendetia.artosynuvctest3.camerainfo.CameraDataManager;
import cn.zendetia.artosynuvctest3.camerainfo.TemperatureListener;
import cn.zendetia.artosynuvctest3.camerainfo.ThermalData;
import cn.zendetia.artosynuvctest3.util.SharedPrefs;
import cn.zendetia.artosynuvctest3.util.VoicePlayer;
import cn.zendetia.aruvclib.ARCommon;
import com.test.log.FileLogger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

final class FaceVoiceCallback implements TemperatureListener {
    final MainActivity activity;
    Set<Integer> faceIds;

    FaceVoiceCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
        this.faceIds = new HashSet<>();
    }

    @Override
    public final void onTemperatureReceived(ThermalData thermalData) {
        FileLogger.logErrorIfNotEmpty(MainActivity.TAG, "initCamera: ------>" + thermalData.toString() + "---->" + thermalData.getFlags());
    }

    @Override
    public final void onTemperatureUpdated() {
        SharedPrefs.getInstance(this.activity);
        // Voice type 2 adds the normal prompt. Any other value, including the default 1, can play
        // only the alarm and mask prompts.
        int voiceType = SharedPrefs.getInt("key_voice_type", 1);
        ARCommon.CustomData customData = CameraDataManager.getInstance().getCustomData();
        SharedPrefs.getInstance(this.activity);
        boolean maskEnabled = SharedPrefs.getBoolean("ar_mask_ae", true);
        boolean maskWarning = false;
        boolean isWarning = false;
        boolean isNormal = false;
        try {
            List list;
            if (customData != null) {
                list = customData.boxFeatureDataList;
            } else {
                list = null;
            }
            // With no custom data or no face list, the method returns before the playback step, so
            // nothing plays.
            if (list == null) {
                return;
            }
            Iterator it = list.iterator();
            while (it.hasNext()) {
                ARCommon.BoxFeatureData boxFeatureData = (ARCommon.BoxFeatureData) it.next();
                Log.d(MainActivity.TAG, "playVoice: warning------> faceId == " + boxFeatureData.face_id);
                ThermalData thermalData = CameraDataManager.getInstance().getTemperature(boxFeatureData.face_id);
                Log.d(MainActivity.TAG, "playVoice: warning------> flag == " + thermalData.getFlags() + " ---- temp == " + thermalData.getMaxTempCelsius());
                // isWarning ends true only if some face has flag 1, and the loop stops at that
                // face. Example: for flags 0, 1, 2 the loop stops at the second face with
                // isWarning true.
                if (thermalData.getFlags() != 1) {
                    isWarning = false;
                } else {
                    isWarning = true;
                }
                if (isWarning) {
                    break;
                }
            }
            Log.d(MainActivity.TAG, "playVoice: warning------>  isWarning ==  " + isWarning);
            if (!isWarning && voiceType == 2) {
                it = list.iterator();
                while (it.hasNext()) {
                    ARCommon.BoxFeatureData boxFeatureData = (ARCommon.BoxFeatureData) it.next();
                    ThermalData thermalData = CameraDataManager.getInstance().getTemperature(boxFeatureData.face_id);
                    Log.d(MainActivity.TAG, "playVoice: ------> flag == " + thermalData.getFlags() + " ---- temp == " + thermalData.getMaxTempCelsius());
                    // A face counts here only once, so its id must not already be in VoicePlayer.
                    // A max temperature below 30.0 is skipped without recording the id, so that
                    // face can count on a later update. isNormal takes the flag of the last face
                    // added in this loop and is true only for flag 0.
                    if (!VoicePlayer.getInstance().hasId(boxFeatureData.face_id) && !(thermalData.getMaxTempCelsius() < 30.0d)) {
                        VoicePlayer.getInstance().addId(boxFeatureData.face_id);
                        if (thermalData.getFlags() != 0) {
                            isNormal = false;
                        } else {
                            isNormal = true;
                        }
                    }
                }
            }
            if (maskEnabled) {
                Iterator maskIterator = list.iterator();
                while (maskIterator.hasNext()) {
                    ARCommon.BoxFeatureData boxFeatureData = (ARCommon.BoxFeatureData) maskIterator.next();
                    ThermalData thermalData = CameraDataManager.getInstance().getTemperature(boxFeatureData.face_id);
                    Log.d(MainActivity.TAG, "playVoice: ------> flag == " + thermalData.getFlags() + "----mask>" + boxFeatureData.mask + " ---- temp == " + thermalData.getMaxTempCelsius());
                    // A mask value below 0 is skipped and the id is not excluded. Once an id is
                    // excluded, later updates ignore it, so only the first mask result of a face
                    // matters. Any value other than 1 sets maskWarning.
                    if (!VoicePlayer.getInstance().isExcluded(boxFeatureData.face_id) && boxFeatureData.mask >= 0) {
                        VoicePlayer.getInstance().addExcludedId(boxFeatureData.face_id);
                        Log.d(MainActivity.TAG, "onRecFaceFirst: mask == " + boxFeatureData.mask + "--->" + maskEnabled);
                        Log.d(MainActivity.TAG, "onRecFaceFirst:23 " + maskWarning);
                        if (!maskWarning) {
                            if (boxFeatureData.mask != 1) {
                                maskWarning = true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // If a scan throws, the exception is printed and the flags gathered so far still
            // choose the prompt below.
            e.printStackTrace();
        }
        Log.d(MainActivity.TAG, "playVoice: ------> type == " + voiceType + "---maskWarning->" + maskWarning + "===>" + isWarning + " ---- isNormal == " + isNormal);
        // Each branch plays at most one prompt per update.
        if (voiceType == 2) {
            if (isWarning) {
                VoicePlayer.getInstance().playAlarmVoice(this.activity);
                return;
            } else if (maskWarning && maskEnabled) {
                VoicePlayer.getInstance().playMaskVoice(this.activity);
                return;
            } else if (isNormal) {
                VoicePlayer.getInstance().playNormalVoice(this.activity);
                return;
            }
        } else {
            if (isWarning) {
                VoicePlayer.getInstance().playAlarmVoice(this.activity);
                return;
            } else if (maskWarning && maskEnabled) {
                VoicePlayer.getInstance().playMaskVoice(this.activity);
            }
        }
        Log.d(MainActivity.TAG, "playVoice: ------> maskWarning == " + maskWarning);
    }
}
