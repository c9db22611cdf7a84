/*
 * Stand-in for Realm's RealmList: a plain list held by the model object.
 */
package io.realm;

import java.util.ArrayList;

/**
 * Always a plain in-memory list, never managed by a Realm.
 */
public class RealmList<E> extends ArrayList<E> {
}
