/*
 * Stand-in for Realm (io.realm.Realm, obfuscated name "ag"), whose AAR holds a native core a Maven
 * build cannot load. A Realm here is the file its configuration (ap) names, read as JSON: an object
 * whose keys are model class names and whose values are arrays of those objects' fields, e.g.
 * {"cn.quavovik.faceserver.Person":[{"personUuid":"..","name":"..","featureBytes":[..]}]}.
 * A missing file is an empty Realm. Objects read from the file stay attached to the Realm;
 * copyFromRealm (a) gives detached deep copies.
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

public class ag {
    private static File defaultDirectory;
    private static final Gson gson = new Gson();

    private final File file;
    private final Map<Class<?>, List<Object>> tables = new HashMap<>();
    private JsonObject content;
    private boolean closed;

    private ag(File file) {
        this.file = file;
    }

    /**
     * init: must run before the first Realm is opened; files without a directory go to the app's
     * files directory.
     */
    public static synchronized void a(Context context) {
        defaultDirectory = context.getApplicationContext().getFilesDir();
    }

    /**
     * getInstance: opens the Realm of the configuration.
     */
    public static synchronized ag b(ap config) {
        if (defaultDirectory == null) {
            throw new IllegalStateException("Call Realm.init(Context) before opening a Realm");
        }
        return new ag(config.getFile(defaultDirectory));
    }

    /**
     * where: a query over the stored objects of the model class.
     */
    public <E> RealmQuery<E> a(Class<E> modelClass) {
        checkOpen();
        return new RealmQuery<>(this, modelClass);
    }

    /**
     * copyFromRealm: a detached deep copy of one object.
     */
    @SuppressWarnings("unchecked")
    public <E extends aw> E a(E realmObject) {
        checkOpen();
        return (E) gson.fromJson(gson.toJsonTree(realmObject), realmObject.getClass());
    }

    /**
     * copyFromRealm: detached deep copies of the objects, in the same order.
     */
    public <E extends aw> List<E> a(Iterable<E> realmObjects) {
        List<E> copies = new ArrayList<>();
        for (E realmObject : realmObjects) {
            copies.add(a(realmObject));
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
