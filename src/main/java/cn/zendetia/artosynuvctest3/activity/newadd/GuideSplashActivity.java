/*
 * Shows a three-page swipe guide the first time and otherwise goes straight to MainActivity. The
 * "has_shown_guide" flag is read in onCreate and set to true in onDestroy, so the guide counts as
 * seen once this activity is destroyed by any route, including the back key. Only the last page's
 * enter button leads on to MainActivity.
 */
package cn.zendetia.artosynuvctest3.activity.newadd;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import cn.zendetia.artosynuvctest3.R;
import cn.zendetia.artosynuvctest3.activity.MainActivity;
import cn.zendetia.artosynuvctest3.activity.adapter.ViewListPagerAdapter;
import cn.zendetia.artosynuvctest3.activity.base.BaseActivity;
import cn.zendetia.artosynuvctest3.util.SharedPrefs;

import java.util.ArrayList;

public class GuideSplashActivity extends BaseActivity {
    /**
     * Page order in the pager; the last entry should contain splash_enter_btn, the only view given
     * a click handler.
     */
    private static final int[] pageLayouts = new int[]{
        R.layout.viewtpager_splash_1,
        R.layout.viewtpager_splash_2,
        R.layout.viewtpager_splash_3
    };
    private ViewPager pager;
    private ArrayList<View> pageViews;
    private ViewListPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPrefs.getInstance(this);
        boolean guideShown = SharedPrefs.getBoolean("has_shown_guide", false);
        if (!guideShown) {
            setContentView(R.layout.activity_guide_splash);
            pager = findViewById(R.id.splash_viewPager);
            pageViews = new ArrayList<>();
            for (int i = 0; i < pageLayouts.length; i++) {
                View pageView = LayoutInflater.from(this).inflate(pageLayouts[i], null);
                if (i == pageLayouts.length - 1) {
                    Button button = pageView.findViewById(R.id.splash_enter_btn);
                    // If the last layout has no such button, the page is still added, with no
                    // click handler.
                    if (button != null) {
                        button.setOnClickListener(v -> onGetStartedClicked(v));
                    }
                }
                pageViews.add(pageView);
            }
            pagerAdapter = new ViewListPagerAdapter(pageViews);
            pager.setAdapter(pagerAdapter);
        } else {
            enterMainActivity();
        }
    }

    private void onGetStartedClicked(View v) {
       enterMainActivity();
    }
    private void enterMainActivity(){
        Intent intent = new Intent();
        //开启MainActivity
        intent.setClass(this, MainActivity.class);
        // CLEAR_TOP closes any activities above an existing MainActivity in the task instead of
        // stacking another copy on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        // Called after finish so the transition applies to leaving this screen: no enter
        // animation, and activity_stay on exit.
        overridePendingTransition(0,R.anim.activity_stay);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedPrefs.getInstance(this);
        SharedPrefs.putBoolean("has_shown_guide", true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the guide without opening MainActivity; onDestroy still marks the guide as
        // shown.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
