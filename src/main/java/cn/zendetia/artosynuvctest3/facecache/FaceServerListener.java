/*
 * One shared instance connects the app to the FaceServerManager SDK. connect turns the cloud
 * settings of AppConfig into one JSON string, starts the server, and on success loads its database
 * and sets connected. disconnect releases the server only after such a success. loadAllFaces turns
 * the SDK's persons into ARUserFace objects, and returns an empty list until connect has
 * succeeded. connected is a plain field with no lock.
 */
package cn.zendetia.artosynuvctest3.facecache;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import cn.quavovik.faceserver.FaceServerManager;
import cn.quavovik.faceserver.Person;
import cn.zendetia.artosynuvctest3.R;
import cn.zendetia.artosynuvctest3.config.AppConfig;
import cn.zendetia.aruvclib.model.ARUserFace;
import com.google.gson.JsonObject;
import com.test.log.FileLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Cloud mode: starts the face server SDK (FaceServerManager) with the cloud settings of AppConfig
 * and hands the persons of its database to the face cache. The SDK checks its licence when it
 * starts; connect returns its error code and nothing else is done when it refuses.
 */
public final class FaceServerListener {
    private static final String TAG = "FaceServerListener";
    private static FaceServerListener instance;
    /**
     * Starts as a reference to null, so callers can always call get() without checking the
     * reference itself.
     */
    private WeakReference<Activity> activityRef = new WeakReference<>(null);
    /**
     * Set only after startServer returned 0 and initDb ran; disconnect and loadAllFaces depend on
     * it.
     */
    private boolean connected = false;

    private FaceServerListener() {
    }

    /**
     * synchronized so two threads cannot each create an instance.
     */
    public static synchronized FaceServerListener getInstance() {
        if (instance == null) {
            instance = new FaceServerListener();
        }
        return instance;
    }

    /**
     * Remembers the activity the face server works for; only a weak reference is kept.
     */
    public void attach(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Starts the face server. Its licence and model files are looked for in AppConfig.dataDir and
     * its database lies in the external storage root (PersonDbManager). Returns 0 when the server
     * started and its database is loaded, else the server's error code.
     */
    public int connect(Context context) {
        AppConfig config = AppConfig.getInstance();
        // Gson's addProperty stores a null value as JSON null, so an unset AppConfig field is
        // still sent as a key.
        JsonObject cloudSettings = new JsonObject();
        cloudSettings.addProperty("appKey", config.appKey);
        cloudSettings.addProperty("appSecret", config.appSecret);
        cloudSettings.addProperty("cusUid", config.cusUid);
        cloudSettings.addProperty("serverAddr", config.cloudServerAddr);
        cloudSettings.addProperty("serverPort", config.cloudServerPort);
        // The external storage root is passed to the SDK as its database location.
        String dbPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // FaceServerAdapter(this) receives the SDK's callbacks on behalf of this listener.
        int code = FaceServerManager.getInstance().startServer(AppConfig.dataDir, config.faceAlgVersion,
                new FaceServerAdapter(this), context.getString(R.string.version_name), "",
                cloudSettings.toString(), dbPath, config.devUuid);
        // Any nonzero code is logged with the SDK's own message and returned; initDb is not called
        // then.
        if (code != 0) {
            FileLogger.logWarn(TAG, "connect: face server refused, code " + code + ": "
                    + FaceServerManager.getErrorMessage(code));
            return code;
        }
        // The database is loaded only after a successful start.
        FaceServerManager.getInstance().initDb(context);
        connected = true;
        FileLogger.logInfo(TAG, "connect: face server started, persons: "
                + FaceServerManager.getInstance().getPersonCount());
        return 0;
    }

    /**
     * Releases the face server if connect started it.
     */
    public void disconnect() {
        // Calling disconnect twice, or without a successful connect, does nothing.
        if (connected) {
            FaceServerManager.getInstance().release();
            connected = false;
        }
    }

    /**
     * The persons of the face server's database as faces: name, photo path as imageUrl, person
     * uuid as rsid, gender; ids are numbered from 1 in database order. Empty (never null) when the
     * server is not connected.
     */
    public ArrayList<ARUserFace> loadAllFaces() {
        ArrayList<ARUserFace> faces = new ArrayList<>();
        // When not connected there is no SDK call, and the empty list goes back.
        List<Person> persons = connected ? FaceServerManager.getInstance().getAllPersons() : null;
        if (persons == null) {
            return faces;
        }
        for (Person person : persons) {
            ARUserFace face = new ARUserFace();
            // Ids are positions in the SDK's list, e.g. the third person gets 3, so they shift
            // when earlier persons are removed.
            face.id = faces.size() + 1;
            // Each null field from the SDK becomes an empty string, so these faces never carry a
            // null name, imageUrl, rsid or gender.
            face.name = person.getName() != null ? person.getName() : "";
            face.imageUrl = person.getPhotoPath() != null ? person.getPhotoPath() : "";
            face.rsid = person.getPersonUuid() != null ? person.getPersonUuid() : "";
            face.gender = person.getGender() != null ? person.getGender() : "";
            faces.add(face);
        }
        return faces;
    }
}
