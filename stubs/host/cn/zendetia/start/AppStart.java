/*
 * The start (README): runs the app under Robolectric, which stands in for the Android host, with
 * the stand-in device attached. It does the host's part only: it starts SplashActivity as the
 * launcher would, answers the privacy dialog and the guide as a user would, grants the permissions
 * the app asks for, follows each activity that gets started, prints the texts each screen shows and
 * saves a PNG of each screen under target/screens/. Not a test: surefire runs it only when asked
 * (mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false).
 */
package cn.zendetia.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.zendetia.ardevice.FakeArDevice;
import cn.zendetia.display.ShadowScreenSurface;
import cn.zendetia.artosynuvctest3.R;
import cn.zendetia.artosynuvctest3.activity.MainActivity;
import cn.zendetia.artosynuvctest3.activity.newadd.GuideSplashActivity;
import cn.zendetia.artosynuvctest3.activity.newadd.SplashActivity;
import cn.zendetia.aruvclib.ARNativeHelper;

import com.jiangdg.usbcamera.ThermalScene;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi", shadows = ShadowScreenSurface.class)
public class AppStart {
    private final File screens = new File("target/screens");

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        screens.mkdirs();
        // what the cameras see: one person at 36.5 °C
        FakeArDevice.attach(app);
        ARNativeHelper.Face face = new ARNativeHelper.Face(1, new Rect(200, 120, 360, 300));
        face.liveness = 2;
        face.mask = 1;
        face.feature = new float[512];
        java.util.Random random = new java.util.Random(1);
        for (int i = 0; i < face.feature.length; i++) {
            face.feature[i] = random.nextFloat() - 0.5f;
        }
        ARNativeHelper.Scene.faces.add(face);
        ThermalScene.putFace(1, new Rect(80, 48, 140, 120), 365);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        run(600);
        show("splash", splash);
        DialogFragment privacy = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("PrivacyCheckDialog");
        if (privacy != null) {
            show("privacy dialog", privacy.getDialog().getWindow().getDecorView());
            privacy.getView().findViewById(R.id.confirmButton).performClick();
            run(1200);
        }

        Intent next = shadowOf(splash).getNextStartedActivity();
        GuideSplashActivity guide = Robolectric.buildActivity(GuideSplashActivity.class, next).setup().get();
        run(100);
        ViewPager pager = guide.findViewById(R.id.splash_viewPager);
        if (pager != null) {
            for (int page = 0; page < pager.getAdapter().getCount(); page++) {
                pager.setCurrentItem(page, false);
                run(100);
                show("guide page " + (page + 1), guide);
            }
            pager.findViewById(R.id.splash_enter_btn).performClick();
        }

        next = shadowOf(guide).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        if (request != null) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            // Only the most recent permission request is answered, by a direct call with every
            // permission granted; on a device the framework delivers a result for each request,
            // with the user's choices.
            main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        // the display gives the preview its surface
        ShadowScreenSurface.Screen screen = (ShadowScreenSurface.Screen) ((SurfaceView) main.findViewById(R.id.camera_log)).getHolder();
        for (SurfaceHolder.Callback callback : screen.callbacks) {
            callback.surfaceCreated(screen);
            // Each callback registered so far is created and changed exactly once, with format 0
            // and a fixed 640x480 size whatever the view's laid-out size; a real display also
            // reports later changes and destruction.
            callback.surfaceChanged(screen, 0, ShadowScreenSurface.Screen.WIDTH, ShadowScreenSurface.Screen.HEIGHT);
        }
        // device polling, the preview start and a few seconds of both cameras
        for (int i = 0; i < 60; i++) {
            ThermalScene.tick();
            run(100);
        }
        show("main", main);
        System.out.println("The app runs; " + screens.getAbsolutePath() + " holds the screens.");
    }

    /** Lets the main looper and the app's own threads run for about this long. */
    private static void run(long millis) throws InterruptedException {
        for (long t = 0; t <= millis; t += 50) {
            // The looper's clock moves 50 ms per step while the app's own threads get 50 ms of
            // wall time, so the two only roughly agree; the loop runs millis/50 + 1 steps, for
            // example 13 for 600.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private void show(String name, Activity activity) throws IOException {
        show(name + " (" + activity.getClass().getSimpleName() + ")", activity.getWindow().getDecorView());
    }

    private void show(String name, View root) throws IOException {
        System.out.println("== " + name);
        print(root);
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLACK);
            Canvas canvas = new Canvas(bitmap);
            root.draw(canvas);
            // Surface content is painted over the finished view tree, scaled into each
            // SurfaceView's bounds, whereas a real screen composes such a surface beneath the
            // window by default.
            drawSurfaces(canvas, root);
            File png = new File(screens, name.replaceAll("[^A-Za-z0-9]+", "_") + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   -> " + png.getPath());
        }
    }

    /** What the app drew on a SurfaceView's surface, where the display shows it. */
    private static void drawSurfaces(Canvas canvas, View view) {
        if (view instanceof SurfaceView && ((SurfaceView) view).getHolder() instanceof ShadowScreenSurface.Screen) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            canvas.drawBitmap(((ShadowScreenSurface.Screen) ((SurfaceView) view).getHolder()).content, null,
                    new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight()), null);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                drawSurfaces(canvas, ((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && view.getGlobalVisibleRect(new Rect())) {
            System.out.println("   " + ((TextView) view).getText());
        } else if (view instanceof WebView && ((WebView) view).getUrl() != null) {
            System.out.println("   [page " + ((WebView) view).getUrl() + "]");
        }
        if (view instanceof ViewGroup && view.getGlobalVisibleRect(new Rect())) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
