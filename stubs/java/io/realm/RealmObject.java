/*
 * Stand-in for Realm's RealmObject (io.realm): the Realm AAR carries a native core and a bytecode
 * transformer that a Maven build cannot use. The base class of the stored models.
 */
package io.realm;

/**
 * Empty here; Realm's class has isValid and deleteFromRealm.
 */
public abstract class RealmObject {
}
