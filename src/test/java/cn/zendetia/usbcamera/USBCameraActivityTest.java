/*
 * Checks the USB camera screen under Robolectric, with native graphics and a YuvImage shadow. The
 * test finds the activity's own launcher entry and starts it from that Intent. It then feeds one
 * frame containing a warm face from ThermalScene and inspects the shown bitmap, checks the
 * temperature toast, and checks that the control switch sets ThermalScene's control mode. Before
 * each test the scene is reset and the fake device plugged in; after each test the device is
 * removed again.
 */
package cn.zendetia.usbcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;

import cn.zendetia.ardevice.FakeArDevice;
import cn.zendetia.artosynuvctest3.R;
import cn.zendetia.artosynuvctest3.activity.newadd.SplashActivity;
import cn.zendetia.thermal.ShadowYuvImage;

import com.jiangdg.usbcamera.ThermalScene;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The thermal camera test screen with the stand-in camera: preview, temperature, control. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowYuvImage.class)
public class USBCameraActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void attach() {
        ThermalScene.reset();
        FakeArDevice.attach(app);
    }

    @After
    public void detach() {
        FakeArDevice.detach(app);
    }

    @Test
    public void previewFramesTemperatureAndControl() {
        // its own launcher entry beside the app's, under its own label
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<String> entries = new ArrayList<>();
        // The loop collects every launcher entry of the package and aims the Intent at the camera
        // screen's own entry.
        for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            entries.add(entry.activityInfo.name);
            if (entry.activityInfo.name.equals(USBCameraActivity.class.getName())) {
                assertEquals(app.getString(R.string.thermal_label), entry.loadLabel(app.getPackageManager()).toString());
                launcher.setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
            }
        }
        // Exactly two launcher activities are expected, in this order.
        assertEquals(Arrays.asList(SplashActivity.class.getName(), USBCameraActivity.class.getName()), entries);
        USBCameraActivity activity = Robolectric.buildActivity(USBCameraActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // connected: the no-signal tip goes
        assertEquals(View.GONE, activity.tipText.getVisibility());

        // Face id 1 in the box (100, 60)-(140, 110) with the value 371, which the temperature
        // toast later shows as 37.1. tick then produces one frame.
        ThermalScene.putFace(1, new Rect(100, 60, 140, 110), 371);
        ThermalScene.tick();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap shown = ((BitmapDrawable) activity.previewImage.getDrawable()).getBitmap();
        assertEquals(256, shown.getWidth());
        // The pixel compared next, (120, 85), is the centre of the face box: (100 + 140) / 2 and
        // (60 + 110) / 2. It must be more than 100 greener than (20, 150).
        assertEquals(384, shown.getHeight());
        // the thermal image above: the warm face is brighter than the background
        assertTrue(Color.green(shown.getPixel(120, 85)) > Color.green(shown.getPixel(20, 150)) + 100);

        activity.findViewById(R.id.temperature).performClick();
        assertEquals("\u6e29\u5ea6:37.1", ShadowToast.getTextOfLatestToast());

        Switch control = activity.findViewById(R.id.open_control);
        // setChecked calls the change listener at once, so no idle is needed before the assertion.
        control.setChecked(true);
        assertEquals(1, ThermalScene.controlMode());
        control.setChecked(false);
        assertEquals(0, ThermalScene.controlMode());
    }
}
