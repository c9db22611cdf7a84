/*
 * Realm module given to every configuration PersonDbManager opens, defining the database schema.
 */
package cn.quavovik.faceserver.orm;

import io.realm.annotations.RealmModule;

@RealmModule
public class MyLibraryModule {
}
