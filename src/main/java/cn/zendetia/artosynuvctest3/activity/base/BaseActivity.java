/*
 * Gives the app's activities a shared base. onCreate puts the window in fullscreen with no title
 * bar, applies the immersive status bar, and switches the resource locale to the language read
 * from LanguageStore before subclasses inflate their layouts. It also sets languageIndex for
 * subclasses and refreshes a static weak reference to the application context on every create. The
 * other methods are toast and progress dialog helpers that subclasses call around long work,
 * holding at most one dialog at a time.
 */
package cn.zendetia.artosynuvctest3.activity.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.zendetia.artosynuvctest3.util.ImmersiveStatusBar;
import cn.zendetia.artosynuvctest3.util.language.LanguageStore;

import java.lang.ref.WeakReference;
import java.util.Locale;

public abstract class BaseActivity extends AppCompatActivity {
    private ProgressDialog progressDialog;
    /**
     * Weak, so the static field does not keep its target alive; it holds the application context
     * and is set again each time any subclass is created.
     */
    public static WeakReference<Context> appContext;

    /**
     * Position of the stored language: 0 for "zh_CN" and 1 for "en"; any other or empty stored
     * value leaves it at 0.
     */
    public int languageIndex = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initStatusBar();

        String language = LanguageStore.getLanguage(this);
        if (null != language && !"".equals(language)) {
            // Codes other than the two cases below are used as a plain language tag.
            Locale locale = new Locale(language);
            switch (language) {
                case "zh_CN":
                    locale = Locale.SIMPLIFIED_CHINESE;
                    languageIndex = 0;
                    break;
                case "en":
                    locale = Locale.ENGLISH;
                    languageIndex = 1;
                    break;
            }
            Resources resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            // Updating the shared Resources here, before subclasses call setContentView, makes
            // their layouts load strings for the chosen locale.
            config.locale = locale;
            resources.updateConfiguration(config, dm);
        }

       appContext = new WeakReference<>(getApplicationContext());

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public final void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public final void showProgressDialog(String message) {
        // The message is set only when the dialog is built; while one exists, later calls reuse it
        // unchanged, so use updateProgressMessage to change the text.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }

    public final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public final void updateProgressMessage(String message) {
        if (progressDialog != null) {
            progressDialog.setMessage(message);
        }
    }

    protected void initStatusBar() {
        ImmersiveStatusBar.applyImmersive(this, Color.parseColor("#ffffff"));
    }
}
