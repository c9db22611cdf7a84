/*
 * Plays short prompt clips from the app assets through one shared MediaPlayer. The stored language
 * setting picks the English or the _cn file. The playing flag and priority form a preemption
 * scheme: alarm clips are 9, mask clips 8 and normal clips 7. Each request is dropped while a clip
 * of equal or higher priority is playing. Completion and error listeners, plus the catch blocks,
 * return both fields to idle. Two separate sets record face ids for callers.
 */
package cn.zendetia.artosynuvctest3.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import cn.zendetia.artosynuvctest3.activity.base.ExApplication;
import cn.zendetia.artosynuvctest3.util.language.LanguageStore;

import com.test.log.FileLogger;

import java.util.HashSet;
import java.util.Set;

public class VoicePlayer {

    private static final String TAG = "VoicePlayer";
    static VoicePlayer instance;

    private VoicePlayer() {
    }

    /**
     * Set when a clip starts and cleared by the listeners or on failure. Together with priority it
     * decides whether a new request may interrupt.
     */
    boolean playing = false;
    int priority = 0;

    Set<Integer> ids = new HashSet<>();
    Set<Integer> excludedIds = new HashSet<>();
    int counter = 0;

    MediaPlayer mediaPlayer = new MediaPlayer();

    public static synchronized VoicePlayer getInstance() {
        if (instance == null) {
            instance = new VoicePlayer();
        }
        return instance;
    }

    /**
     * 播放温度报警提示
     */
    public final synchronized void playAlarmVoice(Context context) {

        FileLogger.logDebug(TAG, "playAlarmVoice: ------------playAlarmVoice------>" + playing + "--->" + priority);
        // Only another alarm at priority 9 blocks this one. For example, a normal clip at 7 fails
        // 7 > 8, so it is stopped and replaced.
        if (playing && priority > 8) {
            return;
        } else {
            priority = 9;
        }

        playing = true;
        try {
            AssetFileDescriptor afd;
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
            // The language defaults to en when none was stored, so the English clip plays until
            // another language is set.
            if (TextUtils.equals(LanguageStore.getLanguage(ExApplication.getInstance()), "en"))
                afd = context.getAssets().openFd("voice/temp_warning.mp3");
            else
                afd = context.getAssets().openFd("voice/temp_warning_cn.mp3");
            mediaPlayer.reset();
            mediaPlayer.setDataSource(afd);
            // The descriptor may be closed once setDataSource has returned; the player keeps its
            // own reference to the data.
            afd.close();
            mediaPlayer.prepare();
            mediaPlayer.start();
            FileLogger.logDebug(TAG, "playVoice: ------------playAlarmVoice------");
            // Listeners are registered again on every play and return the fields to idle when the
            // clip ends. The error listener returns false, so the player also calls the completion
            // listener.
            mediaPlayer.setOnCompletionListener(mp -> {
                playing = false;
                priority = 0;
            });
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                playing = false;
                priority = 0;
                return false;
            });
        } catch (Exception e) {
            Log.e(TAG, "playAlarmVoice: ", e);
            playing = false;
            priority = 0;
        }
    }

    /**
     * 普通提示音
     */
    public final synchronized void playNormalVoice(Context context) {
        FileLogger.logDebug(TAG, "playNormalVoice: ------------playNormalVoice------>" + playing + "--->" + priority);
        // A normal prompt never interrupts anything: any clip in progress, whatever its priority,
        // makes this call a no-op.
        if (playing) {
            return;
        }
        try {
            playing = true;
            priority = 7;
            AssetFileDescriptor afd;
            if (TextUtils.equals(LanguageStore.getLanguage(ExApplication.getInstance()), "en"))
                afd = context.getAssets().openFd("voice/temp_normal.mp3");
            else
                afd = context.getAssets().openFd("voice/temp_normal_cn.mp3");

            mediaPlayer.reset();
            mediaPlayer.setDataSource(afd);
            afd.close();
            mediaPlayer.prepare();
            mediaPlayer.start();
            FileLogger.logDebug(TAG, "playNormalVoice: ------------playNormalVoice------" + afd);


            mediaPlayer.setOnCompletionListener(mp -> {
                playing = false;
                priority = 0;
            });
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                playing = false;
                priority = 0;
                return false;
            });
        } catch (Exception e) {
            Log.e(TAG, "playNormalVoice: ", e);
            playing = false;
            priority = 0;
        }
    }

    /**
     * 戴口罩提示音
     */
    public final synchronized void playMaskVoice(Context context) {
        FileLogger.logDebug(TAG, "playMaskVoice: ------------playMaskVoice------》" + playing + "---->" + priority);
        // Mask prompts preempt only normal clips; an alarm or another mask clip in progress makes
        // this call return.
        if (playing && priority > 7) {
            return;
        }
        try {
            // A normal clip still playing is stopped before the player is reset for the mask clip.
            if (playing && mediaPlayer != null) {
                mediaPlayer.stop();
            }
            priority = 8;
            playing = true;
            AssetFileDescriptor afd;
            if (TextUtils.equals(LanguageStore.getLanguage(ExApplication.getInstance()), "en"))
                afd = context.getAssets().openFd("voice/mask_en.wav");
            else
                afd = context.getAssets().openFd("voice/mask_cn.mp3");
            mediaPlayer.reset();
            mediaPlayer.setDataSource(afd);
            afd.close();
            mediaPlayer.prepare();
            mediaPlayer.start();
            FileLogger.logDebug(TAG, "playMaskVoice: ------------playMaskVoice------");
            mediaPlayer.setOnCompletionListener(mp -> {
                playing = false;
                priority = 0;
            });
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                playing = false;
                priority = 0;
                return false;
            });
        } catch (Exception e) {
            Log.e(TAG, "playMaskVoice: ", e);
            playing = false;
            priority = 0;
        }

    }

    /**
     * Face ids are recorded in two independent sets, so an id may be in both, and adding a
     * duplicate has no effect.
     */
    public final boolean hasId(int faceId) {
        return ids.contains(faceId);
    }

    public final void addId(int faceId) {
        ids.add(faceId);
    }

    public final void addExcludedId(int faceId) {
        excludedIds.add(faceId);
    }

    public final boolean isExcluded(int faceId) {
        return excludedIds.contains(faceId);
    }
}
