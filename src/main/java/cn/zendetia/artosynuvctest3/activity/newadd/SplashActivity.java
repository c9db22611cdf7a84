/*
 * Shows the logo splash screen, stamps saved face ids, then posts a privacy check after 500 ms.
 * checkPrivacy goes straight on toward the guide screen when the stored flag is 1; otherwise it
 * shows a dialog whose cancel finishes this activity and whose confirm continues and stores the
 * flag. Reaching the guide always waits a further second, then replaces this screen with a fade.
 */
package cn.zendetia.artosynuvctest3.activity.newadd;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;

import cn.zendetia.artosynuvctest3.R;
import cn.zendetia.artosynuvctest3.activity.base.BaseActivity;
import cn.zendetia.artosynuvctest3.camerainfo.FaceInfoManager;
import cn.zendetia.artosynuvctest3.dialog.PrivacyCheckDialogBuilder;
import cn.zendetia.artosynuvctest3.util.SharedPrefs;

import com.test.log.FileLogger;

public class SplashActivity extends BaseActivity {
    private static final String TAG = SplashActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ConstraintLayout splashLayout = findViewById(R.id.splash_main);
        FileLogger.logDebug(TAG, "splash init ");
        splashLayout.setBackgroundResource(R.drawable.logo_bg);
        try {
            // Failures here are caught so the splash still goes on to the privacy check.
            FaceInfoManager.getInstance().appendTimestampToFaceIds();
        } catch (Exception e) {
            e.printStackTrace();
        }
        new Handler().postDelayed(new PrivacyCheckRunnable(this), 500);
    }

    private void finishActivity() {
        finish();
    }

    private void savePrivacyAccepted() {
        // 直接进入主程序界面
        scheduleGuide();
        // 写入配置
        SharedPrefs.getInstance(this).putValue("pref_is_privacy", 1);
    }

    final void scheduleGuide() {
        new Handler().postDelayed(() -> openGuideActivity(), 1000);
    }

    private void openGuideActivity() {
        Intent intent = new Intent(this, GuideSplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // finish removes the splash, so pressing back on the guide screen does not return to it.
        finish();
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
    }

    // 已同意隐私政策则直接进入引导页，否则弹出隐私政策对话框
    static void checkPrivacy(SplashActivity activity) {
        if (SharedPrefs.getInstance(activity).getInt("pref_is_privacy", 0) == 1) {
            activity.scheduleGuide();
            return;
        }
        new PrivacyCheckDialogBuilder()
                .setCancelListener(() -> activity.finishActivity())
                .setConfirmListener(() -> activity.savePrivacyAccepted())
                .build()
                .showDialog(activity.getSupportFragmentManager());
    }

    @Override
    protected final void initStatusBar() {
    }
}
