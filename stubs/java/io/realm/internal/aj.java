/*
 * Stand-in for Realm's RealmObjectProxy (io.realm.internal, obfuscated name "aj"). The stand-in
 * makes no proxies, so no model implements it and d_() (injecting the object context) is never run.
 */
package io.realm.internal;

public interface aj {
    void d_();
}
