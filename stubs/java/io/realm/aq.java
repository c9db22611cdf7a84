/*
 * Stand-in for Realm's RealmList (obfuscated name "aq"): a plain list held by the model object.
 */
package io.realm;

import java.util.ArrayList;

public class aq<E> extends ArrayList<E> {
}
