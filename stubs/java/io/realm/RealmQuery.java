/*
 * Stand-in for Realm's RealmQuery: the rows of one model class in a stand-in Realm.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E> {
    private final Realm realm;
    private final Class<E> modelClass;

    RealmQuery(Realm realm, Class<E> modelClass) {
        this.realm = realm;
        this.modelClass = modelClass;
    }

    /**
     * Every stored object of the class, still attached to the Realm.
     */
    public List<E> findAll() {
        // Returns a copied snapshot; Realm gives live RealmResults.
        return new ArrayList<>(realm.rows(modelClass));
    }
}
