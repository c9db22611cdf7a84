/*
 * Stand-in for Realm (io.realm.Realm), whose AAR holds a native core a Maven build cannot load. A
 * Realm here is the file its RealmConfiguration names, read as JSON: an object
 * whose keys are model class names and whose values are arrays of those objects' fields, e.g.
 * {"cn.quavovik.faceserver.Person":[{"personUuid":"..","name":"..","featureBytes":[..]}]}.
 * A missing file is an empty Realm. Objects read from the file stay attached to the Realm;
 * copyFromRealm gives detached deep copies.
 */
package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    private static File defaultDirectory;
    private static final Gson gson = new Gson();

    private final File file;
    private final Map<Class<?>, List<Object>> tables = new HashMap<>();
    private JsonObject content;
    private boolean closed;

    private Realm(File file) {
        this.file = file;
    }

    /**
     * Must run before the first Realm is opened; files without a directory go to the app's files
     * directory.
     */
    public static synchronized void init(Context context) {
        defaultDirectory = context.getApplicationContext().getFilesDir();
    }

    /**
     * Opens the Realm of the configuration.
     */
    public static synchronized Realm getInstance(RealmConfiguration config) {
        if (defaultDirectory == null) {
            throw new IllegalStateException("Call Realm.init(Context) before opening a Realm");
        }
        // Each call opens a new instance that rereads the file, whereas Realm hands out a cached,
        // reference-counted instance per thread and configuration.
        return new Realm(config.getFile(defaultDirectory));
    }

    /**
     * A query over the stored objects of the model class.
     */
    public <E> RealmQuery<E> where(Class<E> modelClass) {
        checkOpen();
        return new RealmQuery<>(this, modelClass);
    }

    /**
     * A detached deep copy of one object.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyFromRealm(E realmObject) {
        checkOpen();
        // Any object is copied through Gson here, while Realm throws IllegalArgumentException for
        // an object that is unmanaged or no longer valid.
        return (E) gson.fromJson(gson.toJsonTree(realmObject), realmObject.getClass());
    }

    /**
     * Detached deep copies of the objects, in the same order.
     */
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> realmObjects) {
        List<E> copies = new ArrayList<>();
        for (E realmObject : realmObjects) {
            copies.add(copyFromRealm(realmObject));
        }
        return copies;
    }

    public void close() {
        closed = true;
        tables.clear();
    }

    @SuppressWarnings("unchecked")
    final synchronized <E> List<E> rows(Class<E> modelClass) {
        checkOpen();
        List<Object> rows = tables.get(modelClass);
        if (rows == null) {
            rows = new ArrayList<>();
            JsonElement stored = readContent().get(modelClass.getName());
            if (stored != null && stored.isJsonArray()) {
                for (JsonElement row : (JsonArray) stored) {
                    rows.add(gson.fromJson(row, modelClass));
                }
            }
            tables.put(modelClass, rows);
        }
        return (List<E>) rows;
    }

    private JsonObject readContent() {
        if (content == null) {
            content = new JsonObject();
            if (file.isFile()) {
                try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                    JsonElement root = JsonParser.parseReader(reader);
                    if (root.isJsonObject()) {
                        content = root.getAsJsonObject();
                    }
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot read Realm file " + file, e);
                }
            }
        }
        return content;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
    }
}
