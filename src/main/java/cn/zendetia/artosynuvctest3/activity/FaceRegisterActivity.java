/*
 * onCreate wires the views and list adapter, hooks this screen into the shared RegisterHelper (a
 * context reference and a listener run after a face is stored), and starts FaceUpdateTask to
 * reload the list. The register button opens a picture picker. onActivityResult decodes the chosen
 * picture and posts it to FaceMessageHandler, which carries on the registration. The delete-all
 * button asks for confirmation first, and its listener runs FaceDeleteTask and clears the
 * thumbnail cache. onDestroy unhooks the helper only when it still points at this screen.
 */
package cn.zendetia.artosynuvctest3.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.zendetia.artosynuvctest3.R;
import cn.zendetia.artosynuvctest3.activity.base.BaseActivity;
import cn.zendetia.artosynuvctest3.facecache.FaceDataUtil;
import cn.zendetia.artosynuvctest3.register.RegisterHelper;
import com.test.log.FileLogger;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Registered faces: the list (reloaded on opening), delete one, delete all, and register the face
 * in a chosen picture; the device detects the face and a dialog asks for its name.
 */
public class FaceRegisterActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "FaceRegisterActivity";
    /**
     * Request code of the picture picker; onActivityResult ignores results that come back under
     * any other code.
     */
    static final int REQUEST_PICTURE = 1;

    /**
     * The face id a registration is pending for; -1 means a new face.
     */
    static final AtomicLong pendingFaceId = new AtomicLong(-1);

    RegisterHelper faceRegistrar;
    FaceListAdapter adapter;
    /**
     * Delete-all button; it is disabled while the list is being reloaded.
     */
    View deleteAllButton;
    private View registerButton;
    private TextView statusText;
    private FaceMessageHandler messageHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_register);
        // The delete-all button is the layout's syncButton id.
        deleteAllButton = findViewById(R.id.syncButton);
        registerButton = findViewById(R.id.registerButton);
        statusText = findViewById(R.id.statusText);
        deleteAllButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        findViewById(R.id.backButton).setOnClickListener(this);
        RecyclerView faceList = findViewById(R.id.faceList);
        faceList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FaceListAdapter(this, this);
        faceList.setAdapter(adapter);
        faceRegistrar = RegisterHelper.getInstance();
        // RegisterHelper is one shared instance, and it is given only a weak reference, so it can
        // reach this screen for dialogs and toasts without keeping the activity alive.
        faceRegistrar.contextRef = new WeakReference<Context>(this);
        // Runs after the name dialog has stored a face: it shows the new count of cached faces and
        // redraws the whole list.
        faceRegistrar.registeredListener = () -> {
            showStatus("更新完成:" + FaceDataUtil.cachedFaces.size());
            adapter.notifyDataSetChanged();
        };
        // Handler on the main looper; onActivityResult sends it the decoded bitmap as message 0.
        messageHandler = new FaceMessageHandler(this, getMainLooper());
        // Reloads the registered faces each time the screen is created.
        new FaceUpdateTask(this).execute();
    }

    @Override
    protected void onDestroy() {
        // Another screen may have set its own context since then; unhooking only when the
        // reference is still this activity leaves that screen's hooks in place.
        if (faceRegistrar.contextRef != null && faceRegistrar.contextRef.get() == this) {
            faceRegistrar.contextRef = null;
            faceRegistrar.registeredListener = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backButton:
                finish();
                break;
            case R.id.registerButton:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PICTURE);
                break;
            case R.id.syncButton:
                // Cancel has a null listener, so it only closes the dialog.
                new AlertDialog.Builder(this).setMessage(R.string.facereg_delete_all_confirm)
                        .setPositiveButton(android.R.string.ok, new DeleteAllConfirmListener(this))
                        .setNegativeButton(android.R.string.cancel, null).show();
                break;
            default:
                break;
        }
    }

    /**
     * The chosen picture goes to the registration as a bitmap through messageHandler.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a missing URI ends here, with no message to
        // the user.
        if (requestCode != REQUEST_PICTURE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Bitmap bitmap = null;
        // try-with-resources closes the stream; a failure to open or read it is logged and leaves
        // bitmap null, and BitmapFactory also returns null for data it cannot decode.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            FileLogger.logWarn(TAG, "onActivityResult: " + e);
        }
        // Null here covers both a picture that could not be opened and one that could not be
        // decoded.
        if (bitmap == null) {
            showToast(getString(R.string.facereg_no_picture));
            return;
        }
        messageHandler.obtainMessage(0, bitmap).sendToTarget();
    }

    final void showStatus(String text) {
        statusText.setText(text);
    }

    /**
     * Both action buttons are switched together.
     */
    final void setControlsEnabled(boolean enabled) {
        deleteAllButton.setEnabled(enabled);
        registerButton.setEnabled(enabled);
    }

    /**
     * Clears Glide's disk cache off the UI thread, so the thumbnail of a deleted face is not shown
     * again for a new face under the same file name.
     */
    final void clearImageCache() {
        new Thread(new ClearFaceGlideCacheTask(this)).start();
    }
}
