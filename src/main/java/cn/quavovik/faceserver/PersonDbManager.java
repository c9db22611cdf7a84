package cn.quavovik.faceserver;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import cn.quavovik.faceserver.orm.MyLibraryModule;

import io.realm.ag;
import io.realm.ap;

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
    private ConcurrentHashMap<String, Person> cache = new ConcurrentHashMap();

    PersonDbManager(Context context) {
        ag.a(context);
        this.reload();
    }

    private void reload() {
        if (this.cache != null && this.cache.size() > 0) {
            this.cache.clear();
        }

        long started = System.currentTimeMillis();
        ag realmInstance = openRealm();
        try {
            List images = realmInstance.a(Person.class).a();
            Log.d("DBManager", "DBManager: findall cost: " + (System.currentTimeMillis() - started));
            started = System.currentTimeMillis();
            int size = images.size();

            for(int i = 0; i < size; ++i) {
                Person image = (Person) images.get(i);
                if (image != null) {
                    Person copy = realmInstance.a(image);
                    char[] buffer = bytesToChars(copy.q());
                    float[] floats = FaceServer.halfToFloats(buffer);
                    copy.setFeature(floats);
                    // keyed by the person's uuid: a photo path may be missing or shared
                    this.cache.put(copy.c(), copy);
                }
            }

            Log.d("DBManager", "DBManager: getall person count:" + size + " cost:" + (System.currentTimeMillis() - started));
        } finally {
            realmInstance.close();
        }
    }

    public static int countPersons() {
        ag realm = openRealm();
        int count = realm.a(Person.class).a().size();
        realm.close();
        return count;
    }

    public static List<Person> listPersons() {
        ag realm = openRealm();
        List<Person> items = realm.a(realm.a(Person.class).a());
        realm.close();
        return items;
    }

    /**
     * 按大端序把每两个字节拼成一个 char
     */
    private static char[] bytesToChars(byte[] bytes) {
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
        String person = "";
        float mostPerson = -1.0F;
        long started = System.currentTimeMillis();
        Iterator iterator = this.cache.entrySet().iterator();

        while(true) {
            Map.Entry entry;
            float posteriorProbability;
            do {
                do {
                    if (!iterator.hasNext()) {
                        Log.d("DBManager", "identify end - cost: " + (System.currentTimeMillis() - started));
                        if (person != null && person.length() != 0 && !person.equals("null")) {
                            Person bestMatch = this.cache.get(person);
                            bestMatch.setScore(mostPerson);
                            return bestMatch;
                        }

                        return null;
                    }

                    entry = (Map.Entry)iterator.next();
                } while(((Person)entry.getValue()).getFeature() == null);

                posteriorProbability = FaceServer.compareFaceFeature(((Person)entry.getValue()).getFeature(), features);
                if (mostPerson < posteriorProbability) {
                    person = (String)entry.getKey();
                    mostPerson = posteriorProbability;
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

    private static ag openRealm() {
        ap realmConfig = new ap().a(DB_NAME).a(new MyLibraryModule()).a().b();
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        ap config = realmConfig.a(file).c();
        return ag.b(config);
    }
}
