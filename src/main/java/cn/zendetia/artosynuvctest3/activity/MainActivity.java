/*
 * Main camera screen. onCreate sizes the bottom bar and icons to the screen width, sets up the
 * horizontal face list, the UVC camera helper, the preview controller on a SurfaceView, HID
 * transfer and a broadcast receiver, then requests runtime permissions. A grant leads to
 * onPermissionResult, which connects the face server or creates a local ServerLauncher, adds the
 * HID callback, optionally opens HID and runs DeviceInitTask, which starts the preview. onResume
 * and onPause toggle the preview controller and the HID callback, and onDestroy releases
 * everything and ends the process. onActivityResult reacts to the request codes that onClick uses
 * when opening other screens.
 */
package cn.zendetia.artosynuvctest3.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Typeface;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zendetia.artosynuvctest3.R;
import cn.zendetia.artosynuvctest3.activity.adapter.ArLinearLayoutManager;
import cn.zendetia.artosynuvctest3.activity.base.BaseActivity;
import cn.zendetia.artosynuvctest3.activity.base.ExApplication;
import cn.zendetia.artosynuvctest3.activity.newadd.HelpActivity;
import cn.zendetia.artosynuvctest3.activity.newadd.SettingActivity;
import cn.zendetia.artosynuvctest3.camerainfo.CameraMaskView;
import cn.zendetia.artosynuvctest3.camerainfo.FaceInfoManager;
import cn.zendetia.artosynuvctest3.camerainfo.HomeStats;
import cn.zendetia.artosynuvctest3.config.AppConfig;
import cn.zendetia.artosynuvctest3.facecache.FaceServerListener;
import cn.zendetia.artosynuvctest3.facecache.RecFaceCache;
import cn.zendetia.artosynuvctest3.util.DisplayUtil;
import cn.zendetia.artosynuvctest3.util.SharedPrefs;
import cn.zendetia.artosynuvctest3.util.language.LanguageStore;
import cn.zendetia.aruvclib.ARHidTransfer;
import cn.zendetia.aruvclib.ARNativeHelper;

import com.serenegiant.usb.widget.CameraViewInterface;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.test.log.FileLogger;

import io.reactivex.Observable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class MainActivity extends BaseActivity implements com.serenegiant.usb.widget.CameraViewInterface.Callback {
   
    private TextView timeText;
   
    private LinearLayout bottomBar;
    private ImageView settingsIcon;
    private ImageView helpIcon;
    private ImageView wifiIcon;
    private ImageView usbIcon;
    private ImageView batteryIcon;
    private ImageView signalIcon;
    private TextView totalCountText;
    private TextView abnormalCountText;
    /**
     * Also used by DeviceInitTask as its log tag.
     */
    static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Static, so it reflects the last instance: true between onResume and onPause.
     */
    static boolean resumed = false;

    /**
     * Click handler for noSignalText; its body is empty, so those clicks do nothing.
     */
    private static void onStartClick(View v) {
    }

  
    TextView dayText;
    
    TextView weekText;
    TextView noSignalText;
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5", Locale.getDefault());
    private final SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * 12-hour time with an English AM/PM marker and no space, e.g. 02:05PM.
     */
    private final SimpleDateFormat time12Format = new SimpleDateFormat("hh:mmaa", Locale.ENGLISH);
    private TextView dateText;
    UsbDevice usbDevice;
    ImageView logoView;
    com.serenegiant.usb.widget.CameraViewInterface cameraView;
    SurfaceView surfaceView;
    /**
     * Set by markCameraStarted and cleared in onSurfaceDestroy after the preview is stopped;
     * surface destruction stops the preview only while it is true.
     */
    boolean cameraStarted;
    Handler handler;
    boolean ready;
    boolean initialized;

    com.jiangdg.usbcamera.UVCCameraHelper cameraManager;
    /** Set while the camera's USB permission has been asked for and the device is not detached. */
    boolean isRequest;
    /**
     * As a field initializer it exists before onCreate passes it to initUSBMonitor.
     */
    private com.jiangdg.usbcamera.UVCCameraHelper.OnMyDevConnectListener deviceListener=new UsbDeviceListener(this);

    /**
     * Loaded from the ir_display_mode preference. At 0 the preview container keeps its weighted
     * width and CameraDataManager gets the mask view, while any positive value shrinks the
     * container to 1x1 pixel.
     */
    private int irDisplayMode=0;
    private RelativeLayout previewContainer;
    
    cn.zendetia.artosynuvctest3.view.FrameListener previewController;

    Set<String> keySet = new HashSet<>();
    cn.zendetia.artosynuvctest3.activity.adapter.FaceAdapter adapter;

    CameraMaskView maskView;

    @Override
    @SuppressLint("CheckResult")
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.zendetia2_activity_main);
        SharedPrefs.getInstance(this);
        irDisplayMode= SharedPrefs.getInt("ir_display_mode",0);
        cameraView = (com.serenegiant.usb.widget.CameraViewInterface) findViewById(R.id.camera_view);
        surfaceView=findViewById(R.id.camera_log);
        noSignalText=findViewById(R.id.signup);
        previewContainer=findViewById(R.id.id_content_layout);
        maskView = findViewById(R.id.camera_mask);

        // Bottom bar scaled to the screen width
        bottomBar = findViewById(R.id.bottom_bar);
        // Example: on a 1920-pixel-wide screen the bar is 1920 wide and 1920*120/1920 = 120 high;
        // on 1280 it is 80 high, keeping a 16:1 ratio.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(bottomBar.getLayoutParams());
        layoutParams.width = DisplayUtil.getScreenWidth(this);
        layoutParams.height = layoutParams.width * 120 / 1920;
        bottomBar.setLayoutParams(layoutParams);
        dateText = findViewById(R.id.date_text);
        timeText = findViewById(R.id.time_text);
        settingsIcon = findViewById(R.id.settings_icon);
        helpIcon = findViewById(R.id.help_icon);
        wifiIcon = findViewById(R.id.wifi_icon);
        usbIcon = findViewById(R.id.usb_icon);
        batteryIcon = findViewById(R.id.battery_icon);
        signalIcon = findViewById(R.id.signal_icon);
        totalCountText = findViewById(R.id.resolution_width_text);
        abnormalCountText = findViewById(R.id.resolution_height_text);
        // Only the two counter texts use the bundled digital font.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/DS_Digital_Bold.ttf");
        totalCountText.setTypeface(typeface);
        abnormalCountText.setTypeface(typeface);

        LinearLayout.LayoutParams lp;
        lp = new LinearLayout.LayoutParams(settingsIcon.getLayoutParams());
        // Icon sizes are fractions of the screen width on a 480 base; for 1920 pixels this one is
        // 1920*8/480 = 32 wide and 1920*19/480 = 76 high.
        lp.width = DisplayUtil.getScreenWidth(this) * 8 / 480;
        lp.height = DisplayUtil.getScreenWidth(this) * 19 / 480;
        settingsIcon.setLayoutParams(lp);

        lp = new LinearLayout.LayoutParams(helpIcon.getLayoutParams());
        lp.width = DisplayUtil.getScreenWidth(this) * 8 / 480;
        lp.height = DisplayUtil.getScreenWidth(this) * 19 / 480;
        helpIcon.setLayoutParams(lp);

        lp = new LinearLayout.LayoutParams(wifiIcon.getLayoutParams());
        lp.width = DisplayUtil.getScreenWidth(this) * 8 / 480;
        // Only the width is scaled here; the height comes from the copied XML params, plus a 3 dp
        // top margin.
        lp.setMargins(0, DisplayUtil.dp2px(this, 3.0F), 0, 0);
        wifiIcon.setLayoutParams(lp);

        lp = new LinearLayout.LayoutParams(usbIcon.getLayoutParams());
        lp.width = DisplayUtil.getScreenWidth(this) * 9 / 480;
        lp.height = DisplayUtil.getScreenWidth(this) * 7 / 480;
        usbIcon.setLayoutParams(lp);

        lp = new LinearLayout.LayoutParams(batteryIcon.getLayoutParams());
        lp.width = DisplayUtil.getScreenWidth(this) * 8 / 480;
        lp.height = DisplayUtil.getScreenWidth(this) * 8 / 480;
        batteryIcon.setLayoutParams(lp);

        lp = new LinearLayout.LayoutParams(signalIcon.getLayoutParams());
        lp.width = DisplayUtil.getScreenWidth(this) * 6 / 480;
        lp.height = DisplayUtil.getScreenWidth(this) * 5 / 480;
        signalIcon.setLayoutParams(lp);

        dayText = findViewById(R.id.day_text);
        weekText = findViewById(R.id.week_text);

        logoView = findViewById(R.id.logo_icon);
        RecyclerView recListContainer = findViewById(R.id.recList);
        ArLinearLayoutManager layoutManager = new ArLinearLayoutManager(MainActivity.this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        layoutManager.disableVerticalScroll();
        recListContainer.setLayoutManager(layoutManager);
        adapter = new cn.zendetia.artosynuvctest3.activity.adapter.FaceAdapter(this);
        ((SimpleItemAnimator) recListContainer.getItemAnimator()).setSupportsChangeAnimations(false);
        recListContainer.setAdapter(adapter);
        recListContainer.setHasFixedSize(true);
        // Touches on the mask view go to onPointSelected, which measures a point only when the
        // key_dcwkg preference is on.
        maskView.setTouchListener(this::onPointSelected);
        new HeartbeatThread(this).start();
        updateDateText();
        handler = new Handler();

        try
        {
            // The installed version name becomes AppConfig's remark; if the package lookup fails
            // the version_name string resource is used.
            String versionName = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            cn.zendetia.artosynuvctest3.config.AppConfig.getInstance().remark = versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            cn.zendetia.artosynuvctest3.config.AppConfig.getInstance().remark = getResources().getString(R.string.version_name);
        }

        // Runs before previewController exists; the false argument keeps initIrType from calling
        // setCenterX on it.
        initIrType(false);


        // In mode 0 the mask view is handed to CameraDataManager here; other modes attach it only
        // when initIrType later switches back to 0.
        if(irDisplayMode==0){
            cn.zendetia.artosynuvctest3.camerainfo.CameraDataManager.getInstance().setMaskView(maskView);
        }
        cn.zendetia.artosynuvctest3.camerainfo.CameraDataManager.getInstance().setTemperatureListener(new FaceVoiceCallback(this));

        cameraManager= com.jiangdg.usbcamera.UVCCameraHelper.getInstance();
        cameraManager.initUSBMonitor(this,cameraView,deviceListener);
        cameraManager.setCameraCallback(new CameraOpenCallback(this));
        // cameraView reports surface creation and destruction to this activity, which schedules
        // StartPreviewTask or stops the preview.
        cameraView.setCallback(this);
        cameraManager.setOnFaceFrameListener(new FaceFrameListener(this));
        previewController=new cn.zendetia.artosynuvctest3.view.FrameListener(this, surfaceView);
        // Replaces the frame listener set above with the preview controller
        cn.zendetia.artosynuvctest3.camerainfo.CameraDataManager.getInstance().setFrameListener(previewController);
        cn.zendetia.artosynuvctest3.camerainfo.CameraDataManager.getInstance().init(this);

        // Directories are ensured and the config is loaded before the permission request below, so
        // onPermissionResult reads loaded cloudMode and autoOpenHid values.
        AppConfig.getInstance().ensureDirs();
        AppConfig.getInstance().load(this);

        // HID transfer is registered here, but statusCallback is added only once permissions are
        // granted and again on each onResume.
        ARHidTransfer.instance().init(this);
        ARHidTransfer.instance().register();
        noSignalText.setOnClickListener(MainActivity::onStartClick);

        if(cameraManager!=null){
            cameraManager.registerUSB();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver gets USB attach and detach, the per-minute time tick and connectivity
        // changes; onDestroy unregisters it.
        receiver = new UsbReceiver(this);
        this.registerReceiver(receiver, intentFilter);

        // Request runtime permissions; the result decides whether start-up continues
        Observable<Boolean> permissionRequest = new RxPermissions(this)
                .request(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.INTERNET,
                        Manifest.permission.ACCESS_WIFI_STATE
                );
        // onPermissionResult gets one Boolean for the whole requested permission set.
        permissionRequest.subscribe(this::onPermissionResult);

        SharedPrefs.getInstance(this);
        SharedPrefs.getBoolean("key_face_to_body",true);

    }

    /**
     * Added to ARHidTransfer on grant and on every onResume, and dropped on onPause through
     * removeCallback.
     */
    ARHidTransfer.StatusCallback statusCallback = new HidStatusListener(this);
    UsbReceiver receiver;
    /**
     * Created only when cloud mode is off or the cloud connection is refused.
     */
    cn.zendetia.artosynuvctest3.register.ServerLauncher serverLauncher;

    int centerY=0;
    int index=0;

    /**
     * Continues start-up once permissions are granted, otherwise shuts the activity down.
     */
    private void onPermissionResult(Boolean result) {
        // Face server, HID and DeviceInitTask start only after this grant. A refusal calls
        // onDestroy, which releases resources and exits the process.
        if(result){
            FaceServerListener.getInstance().attach(this);
            // Cloud mode connects to the face server. Otherwise a local ServerLauncher is kept in
            // serverLauncher.
            if (AppConfig.getInstance().cloudMode) {
                // connect returns a status code; onServerConnected treats 0 as success and any
                // other value as a fall-back to local mode.
                onServerConnected(FaceServerListener.getInstance().connect(this));
            } else {
                serverLauncher = new cn.zendetia.artosynuvctest3.register.ServerLauncher();
            }
            ARHidTransfer.instance().addCallback(statusCallback);
            if (AppConfig.getInstance().autoOpenHid) {
                ARHidTransfer.instance().Open();
            }

            // The activity is passed twice: once as the strong reference used for strings and once
            // for the weak reference used by the UI callbacks.
            new DeviceInitTask(this, this).execute();
        }else{
            onDestroy();
        }
    }

    private void onPointSelected(Point point){

        SharedPrefs.getInstance(this);
        // Read on every touch, so a settings change takes effect without a restart.
        boolean pointTempEnabled= SharedPrefs.getBoolean("key_dcwkg");
        if(pointTempEnabled){
            com.jiangdg.usbcamera.UVCCameraHelper.getInstance().measurePoint(point);
        }
    }

    /**
     * @param afterSettingsChange true when triggered after the settings were changed
     */
    private void initIrType(boolean afterSettingsChange){
        FileLogger.logVerbose(TAG,"initIrType--mode--->"+afterSettingsChange+"---->"+irDisplayMode);
        // Any positive mode collapses the container to 1x1 pixel so it takes no visible space;
        // after a settings change the preview controller's centre X is reset to 0.
        if(irDisplayMode>0){
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(1, 1);
            previewContainer.setLayoutParams(layoutParams);
            if(afterSettingsChange){
                previewController.setCenterX(0);
            }
        }else if(irDisplayMode==0){
            // At start-up (afterSettingsChange false) mode 0 keeps the XML layout. Only a switch back from
            // another mode restores it.
            if(afterSettingsChange){
                // Width 0 with weight 1 lets the container take the row's remaining width beside
                // its siblings.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.weight=1;
                previewContainer.setLayoutParams(layoutParams);
                previewController.setCenterX(0);
                FileLogger.logWarn(TAG,"setViewSize: centerX= 0 ");
                cn.zendetia.artosynuvctest3.camerainfo.CameraDataManager.getInstance().setMaskView(maskView);
            }
        }
        // The mask view is told the mode in every case, including start-up.
        maskView.setDisplayMode(irDisplayMode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FileLogger.logWarn(TAG,"*********************************************************************"+"onResume");
        resumed = true;
        // The preview controller is active only between onResume and onPause.
        previewController.setActive(true);
        ARHidTransfer.instance().addCallback(statusCallback);
        // Counters and the face list are refreshed on each return to this screen.
        refreshUi();
    }

    @Override
    protected void onPause() {
        super.onPause();
        FileLogger.logWarn(TAG,"*********************************************************************"+"onPause");
        previewController.setActive(false);
        resumed = false;
        ARHidTransfer.instance().removeCallback();
    }

    @Override
    protected void onDestroy() {
        FileLogger.logWarn(TAG,"*********************************************************************"+"onDestroy");
        previewController.release();
        ARHidTransfer.instance().unregister();
        if (cn.zendetia.artosynuvctest3.config.AppConfig.getInstance().cloudMode) {
            cn.zendetia.artosynuvctest3.facecache.FaceServerListener.getInstance().disconnect();
        }
        // onDestroy can also be reached from onPermissionResult; the receiver was already
        // registered in onCreate before the permission request, so there is a registration to
        // remove.
        this.unregisterReceiver(receiver);
        ARNativeHelper.clearFeatures();
        super.onDestroy();
        if(cameraManager!=null){
            cameraManager.unregisterUSB();
        }
        if(cameraManager!=null){
            cameraManager.release();
        }
        finish();
        // Ends the whole process, so the next launch builds singletons such as AppConfig and
        // CameraDataManager anew.
        System.exit(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        FileLogger.logErrorIfNotEmpty(TAG,"onKeyDown------->"+keyCode);
        // The back key is logged only on its first press; returning super's result keeps the
        // default back behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            FileLogger.logErrorIfNotEmpty(TAG,"\u8fd4\u56de\u952e");
        }
        return super.onKeyDown(keyCode, event);

    }


    @Override
    public void onSurfaceCreated(com.serenegiant.usb.widget.CameraViewInterface view, Surface surface) {

        FileLogger.logErrorIfNotEmpty(TAG,"onSurfaceCreated----------->\u5f00\u59cb\u9884\u89c8");
        try {
            // StartPreviewTask runs 3000 ms after the surface is created. It is posted as a
            // Runnable, so RefreshHandler.handleMessage is not involved.
            refreshHandler.postDelayed(new StartPreviewTask(this), 3000);
        }catch (Exception ex){
            FileLogger.logErrorIfNotEmpty(TAG,ex.getMessage());
        }
    }

    @Override
    public void onSurfaceChanged(com.serenegiant.usb.widget.CameraViewInterface view, Surface surface, int width, int height) {

    }

    @Override
    public void onSurfaceDestroy(com.serenegiant.usb.widget.CameraViewInterface view, Surface surface) {

        FileLogger.logErrorIfNotEmpty(TAG,"\u7ed3\u675f\u9884\u89c8");
        // The preview stops only if markCameraStarted was called and the camera is still open;
        // otherwise cameraStarted keeps its value.
        if(cameraStarted){
            if(cameraManager.isCameraOpened()){
                cameraManager.stopPreview();
                cameraStarted=false;
            }

        }

    }

    /**
     * Declared after onCreate but initialised with the other fields at construction, so
     * onSurfaceCreated can post to it.
     */
    Handler refreshHandler=new RefreshHandler(this);

    /**
     * Setter for cameraStarted, the flag onSurfaceDestroy checks before stopping the preview.
     */
    final void markCameraStarted() {
        cameraStarted = true;
    }

    /**
     * A refused connection (e.g. the face server's licence check) is reported and the app goes on
     * with the local face store.
     */
    private void onServerConnected(int code) {
        // A non-zero code is shown in the toast and switches the session to local mode. cloudMode
        // is cleared in the shared AppConfig, so onDestroy also skips disconnect, and a local
        // ServerLauncher is created.
        if (code != 0) {
            showToast(getString(R.string.cloud_connect_failed, code));
            AppConfig.getInstance().cloudMode = false;
            serverLauncher = new cn.zendetia.artosynuvctest3.register.ServerLauncher();
        }
    }


    /**
     * Request codes 1, 2 and 1001 select the branches in onActivityResult; the help and face
     * registration screens are opened without a result.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.help_icon:
                startActivity(new Intent(MainActivity.this, HelpActivity.class));
                break;
            case R.id.tool_config:
                startActivityForResult(new Intent(MainActivity.this, ConfigActivity.class), 1);
                break;
            case R.id.tool_camconfig:
                startActivityForResult(new Intent(MainActivity.this, CameraConfigActivity.class), 2);
                break;
            case R.id.tool_camreg:
                startActivity(new Intent(MainActivity.this, FaceRegisterActivity.class));
                break;
            case R.id.settings_icon:
                startActivityForResult(new Intent(MainActivity.this, SettingActivity.class), 1001);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 (ConfigActivity): only when its static settingsChanged flag is set, the preview
        // is released and a dialog offers a restart through RestartAppListener or
        // RestartDeclinedListener.
        if(requestCode==1){
           if(ConfigActivity.settingsChanged){
                previewController.release();
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("\u9700\u8981\u91cd\u542f")
                        .setMessage("\u67d0\u4e9b\u914d\u7f6e\u7684\u66f4\u6539\u9700\u8981\u91cd\u542fAPP\uff0c\u662f\u5426\u91cd\u542f\uff1f")
                        .setPositiveButton("\u91cd\u542fAPP", new RestartAppListener(this))
                        .setNegativeButton("\u4e0d\u7528", new RestartDeclinedListener(this));
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }else if(requestCode==2){
            // Code 2 (CameraConfigActivity) restarts the preview whatever the result code.
            previewController.startPreview();
        }else if(requestCode==1001){
            FileLogger.logVerbose(TAG,"onActivityResult----->");
            // Code 1001 (SettingActivity) re-reads ir_display_mode and reapplies the layout only
            // on a change; switching from 1 back to 0 restores the weighted container and
            // reattaches the mask view.
            if (ExApplication.getInstance().isCameraCacheEnabled()) {
                adapter.notifyDataSetChanged();
            }
            SharedPrefs.getInstance(this);
            int mode= SharedPrefs.getInt("ir_display_mode",0);
            FileLogger.logVerbose(TAG,"onActivityResult--mode--->"+mode+"---->"+irDisplayMode);
            if(mode!=irDisplayMode){
                irDisplayMode=mode;
                initIrType(true);
            }
        }
    }

    public final void refreshUi(){
        // updateFaceListAndStats touches views, so it is posted to the UI thread. Callers can
        // therefore be on any thread.
        runOnUiThread(this::updateFaceListAndStats);
    }

    /**
     * Refreshes the face list and the statistics counters.
     */
    private void updateFaceListAndStats() {
        // With the camera cache disabled, neither the list nor the counters change and they keep
        // their previous text.
        if (ExApplication.getInstance().isCameraCacheEnabled()) {
            adapter.notifyDataSetChanged();
            HomeStats stats = FaceInfoManager.getInstance().queryHomeStats();
            // Both counters come from one queryHomeStats result, so they show the same snapshot.
            totalCountText.setText(String.valueOf(stats.total));
            abnormalCountText.setText(String.valueOf(stats.abnormalCount));
        }
    }

    /**
     * Updates the date and time texts according to the app language.
     */
    final void updateDateText() {
        // Only zh_CN and en are handled. Any other non-empty language leaves both texts unchanged,
        // while a null or empty language uses timeFormat and dateFormat.
        String currentLanguage = LanguageStore.getLanguage(this);
        if (currentLanguage != null && !"".equals(currentLanguage)){
            switch (currentLanguage) {
                case "zh_CN":
                    timeText.setText(timeFormat.format(new Date()));
                    dateText.setText(dateFormat.format(new Date()));
                    break;
                case "en":
                    Date now=new Date();
                    // The English date pattern has no space after the comma and no leading zero on
                    // the day.
                    SimpleDateFormat englishDateFormat = new SimpleDateFormat("MMM d,yyyy", Locale.ENGLISH);
                    timeText.setText(time12Format.format(now));
                    dateText.setText(englishDateFormat.format(now));
                    break;
            }
        }else {
            timeText.setText(timeFormat.format(new Date()));
            dateText.setText(dateFormat.format(new Date()));
        }

        // Re-binds items 0 to the size of RecFaceCache.userFaces on each date refresh; an empty
        // list or a disabled cache skips it.
        if (RecFaceCache.userFaces.size() > 0 && ExApplication.getInstance().isCameraCacheEnabled()) {
            adapter.notifyItemRangeChanged(0, RecFaceCache.userFaces.size());
        }
    }
}
