/*
 * Loads every stored Person from the Realm database into a uuid-keyed memory cache, decoding each
 * stored feature, and matches an input feature against that cache. The constructor calls
 * Realm.init before reload because openRealm needs it; reload runs only from the constructor, so
 * identify sees a snapshot taken when the manager was built. countPersons and listPersons open the
 * database on each call instead.
 */
package cn.quavovik.faceserver;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import cn.quavovik.faceserver.orm.MyLibraryModule;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @desc 负责数据库和引擎底层比较。
 */
final class PersonDbManager {
    private static final String DB_NAME = "orion_face.realm";
    /**
     * Thread-safe map from personUuid to a detached Person copy; clear empties it, and identify
     * then returns null.
     */
    private ConcurrentHashMap<String, Person> cache = new ConcurrentHashMap<>();

    PersonDbManager(Context context) {
        Realm.init(context);
        this.reload();
    }

    private void reload() {
        if (this.cache != null && this.cache.size() > 0) {
            this.cache.clear();
        }

        long started = System.currentTimeMillis();
        Realm realmInstance = openRealm();
        try {
            List<Person> persons = realmInstance.where(Person.class).findAll();
            Log.d("DBManager", "DBManager: findall cost: " + (System.currentTimeMillis() - started));
            started = System.currentTimeMillis();
            int size = persons.size();

            for(int i = 0; i < size; ++i) {
                Person person = persons.get(i);
                if (person != null) {
                    // The detached copy stays usable after the Realm closes in the finally block.
                    Person copy = realmInstance.copyFromRealm(person);
                    char[] buffer = bytesToChars(copy.getFeatureBytes());
                    // A failed conversion stores null, which identify later skips.
                    float[] floats = FaceServer.halfToFloats(buffer);
                    copy.setFeature(floats);
                    // keyed by the person's uuid: a photo path may be missing or shared
                    this.cache.put(copy.getPersonUuid(), copy);
                }
            }

            Log.d("DBManager", "DBManager: getall person count:" + size + " cost:" + (System.currentTimeMillis() - started));
        } finally {
            realmInstance.close();
        }
    }

    public static int countPersons() {
        Realm realm = openRealm();
        int count = realm.where(Person.class).findAll().size();
        realm.close();
        return count;
    }

    public static List<Person> listPersons() {
        Realm realm = openRealm();
        // copyFromRealm detaches the results so the list remains readable after close.
        List<Person> items = realm.copyFromRealm(realm.where(Person.class).findAll());
        realm.close();
        return items;
    }

    /**
     * 按大端序把每两个字节拼成一个 char
     */
    private static char[] bytesToChars(byte[] bytes) {
        // Odd lengths drop the last byte: 5 bytes give 2 chars. For example, bytes 0x12 and 0x34
        // become char 0x1234.
        char[] chars = new char[bytes.length / 2];

        for(int index = 0; index < chars.length; ++index) {
            chars[index] = (char)((bytes[2 * index] & 255) << 8 | bytes[2 * index + 1] & 255);
        }

        return chars;
    }

    /**
     * @brief 人脸特征比对,最相似的人脸
     */
    final Person identify(float[] features) {
        if (features == null) {
            return null;
        }

        Log.d("DBManager", "identify start");
        String bestUuid = "";
        // Any similarity above -1 replaces this start, and the strict comparison keeps the first
        // of equal scores in the map's iteration order.
        float bestScore = -1.0F;
        long started = System.currentTimeMillis();
        Iterator<Map.Entry<String, Person>> iterator = this.cache.entrySet().iterator();

        while(true) {
            Map.Entry<String, Person> entry;
            float similarity;
            do {
                do {
                    if (!iterator.hasNext()) {
                        Log.d("DBManager", "identify end - cost: " + (System.currentTimeMillis() - started));
                        // No usable match leaves bestUuid at its start value, so null is returned;
                        // with scores 0.3, 0.8 and 0.5 the 0.8 person is returned carrying score
                        // 0.8.
                        if (bestUuid != null && bestUuid.length() != 0 && !bestUuid.equals("null")) {
                            Person bestMatch = this.cache.get(bestUuid);
                            bestMatch.setScore(bestScore);
                            return bestMatch;
                        }

                        return null;
                    }

                    entry = iterator.next();
                } while(entry.getValue().getFeature() == null);

                similarity = FaceServer.compareFaceFeature(entry.getValue().getFeature(), features);
                if (bestScore < similarity) {
                    bestUuid = entry.getKey();
                    bestScore = similarity;
                }
            } while(true);
        }
    }

    /**
     * @brief 清空内存中缓存的人员数据
     */
    final void clear() {
        if (this.cache != null) {
            this.cache.clear();
        }

    }

    private static Realm openRealm() {
        // Each call builds a new configuration naming the file in the external storage root, with
        // the schema taken from MyLibraryModule.
        RealmConfiguration.Builder builder = new RealmConfiguration.Builder().name(DB_NAME).modules(new MyLibraryModule());
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        RealmConfiguration config = builder.directory(file).build();
        return Realm.getInstance(config);
    }
}
