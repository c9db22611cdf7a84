/*
 * Screen that previews a USB UVC camera. onCreate() binds the views to small listener classes,
 * sets up the shared UVCCameraHelper with the texture view and a UsbDeviceListener, and registers
 * a per-frame listener that draws into previewImage. onStart() registers USB monitoring, and
 * onDestroy() unregisters it and releases the helper. The flags deviceAttached, previewStarted and
 * backPressed are shared with those listener classes and with the surface callbacks. They read the
 * flags to decide when to request permission and when to start or stop the preview.
 */
package cn.zendetia.usbcamera;

import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendetia.artosynuvctest3.R;
import cn.zendetia.artosynuvctest3.activity.base.BaseActivity;

import com.jiangdg.usbcamera.UVCCameraHelper;
import com.serenegiant.usb.widget.CameraViewInterface;
import com.serenegiant.usb.widget.UVCCameraTextureView;

public class USBCameraActivity extends BaseActivity implements CameraViewInterface.Callback{
    /**
     * These package-private fields are read and written directly by the listener and runnable
     * classes in this package.
     */
    TextView tipText;
    private UVCCameraTextureView cameraView;
    private ImageView backButton;
    ImageView previewImage;
    UVCCameraHelper cameraHelper;
    UsbDevice usbDevice;
    boolean deviceAttached;
    boolean previewStarted;
    boolean backPressed;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usb_camera);

        cameraView = findViewById(R.id.camera_view);
        previewImage = findViewById(R.id.preview_image);
        tipText = findViewById(R.id.message_text);
        backButton =  findViewById(R.id.back_button);
        ImageButton temperatureButton = findViewById(R.id.temperature);
        Switch controlSwitch = findViewById(R.id.open_control);
        backButton.setOnClickListener(new BackClickListener(this));
        temperatureButton.setOnClickListener(new TemperatureClickListener(this));
        controlSwitch.setOnCheckedChangeListener(new ControlCheckListener(this));
        cameraHelper = UVCCameraHelper.getInstance();
        cameraHelper.initUSBMonitor(this, cameraView, deviceListener);
        cameraHelper.setOnPreviewFrameListener(new PreviewResultListener(this));
        // Registered after cameraHelper is assigned, so the surface callbacks can use it without a
        // null check.
        cameraView.setCallback(this);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held key sets the flag, and it is set before super handles the
        // key, so the surface teardown that follows leaves the preview alone.
        if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
            Log.e("USBCameraActivity", "返回键");
            backPressed=true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Cleared on each start so the surface callbacks act again.
        backPressed=false;
        if(null!=cameraHelper){
            cameraHelper.registerUSB();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(null!=cameraHelper){
            // unregisterUSB() runs before release(). Each call is guarded separately.
            cameraHelper.unregisterUSB();
        }
        if(null!=cameraHelper){
            cameraHelper.release();
        }
    }
    @Override
    public void onSurfaceCreated(CameraViewInterface cameraViewInterface, Surface surface) {
        // Skipped if preview already started, including when the device listener's onConnectDev() has already
        // set previewStarted.
        if(!previewStarted&&cameraHelper.isCameraOpened()&&!backPressed){
            Toast.makeText(this, "开始预览", Toast.LENGTH_SHORT).show();
            Log.e("USBCameraActivity", "开始预览");
            cameraHelper.startPreview(cameraView);
            previewStarted=true;
        }
    }
    @Override
    public void onSurfaceChanged(CameraViewInterface cameraViewInterface, Surface surface, int width, int height) {

    }
    @Override
    public void onSurfaceDestroy(CameraViewInterface cameraViewInterface, Surface surface) {
        Log.e("USBCameraActivity", "结束预览");
        // Stops only a running preview on an open camera, and not when leaving by back; clearing
        // previewStarted lets the next onSurfaceCreated() start it again.
        if(previewStarted&&cameraHelper.isCameraOpened()&&!backPressed){
            cameraHelper.stopPreview();
            previewStarted=false;
        }
    }
    /**
     * usbDevice stays null until the device listener's onConnectDev() stores it.
     */
    public void getTest2(View view) {
        if(null!=cameraHelper){
            // The toast puts a fixed label in front of the getTep2() result.
            Toast.makeText(this, "018a返回数据==" + cameraHelper.getDeviceControl().getTep2(usbDevice), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Field initializers run before onCreate(), so this listener already exists when
     * initUSBMonitor() receives it.
     */
    private UVCCameraHelper.OnMyDevConnectListener deviceListener = new UsbDeviceListener(this); //USB设备回调
}
