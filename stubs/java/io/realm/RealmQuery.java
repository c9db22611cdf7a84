/*
 * Stand-in for Realm's RealmQuery (obfuscated name unknown; callers never name the type): the rows
 * of one model class in a stand-in Realm (ag).
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E> {
    private final ag realm;
    private final Class<E> modelClass;

    RealmQuery(ag realm, Class<E> modelClass) {
        this.realm = realm;
        this.modelClass = modelClass;
    }

    /**
     * findAll: every stored object of the class, still attached to the Realm.
     */
    public List<E> a() {
        return new ArrayList<>(realm.rows(modelClass));
    }
}
