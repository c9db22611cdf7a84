/*
 * Stand-in for Realm's RealmConfiguration and its Builder (obfuscated name "ap"; the two are one
 * type in the caller's code): names the file a stand-in Realm (ag) is kept in.
 */
package io.realm;

import io.realm.annotations.RealmModule;

import java.io.File;

public class ap {
    private String fileName = "default.realm";
    private File directory;
    private Object module;

    public ap() {
    }

    /**
     * The file name of the database.
     */
    public ap a(String name) {
        this.fileName = name;
        return this;
    }

    /**
     * The schema module; like Realm, only a class marked @RealmModule is taken.
     */
    public ap a(Object schemaModule) {
        if (schemaModule == null || !schemaModule.getClass().isAnnotationPresent(RealmModule.class)) {
            throw new IllegalArgumentException(schemaModule + " is not a @RealmModule");
        }
        this.module = schemaModule;
        return this;
    }

    /**
     * A builder option the caller gives without arguments; it changes nothing in this stand-in.
     */
    public ap a() {
        return this;
    }

    /**
     * A builder option the caller gives without arguments; it changes nothing in this stand-in.
     */
    public ap b() {
        return this;
    }

    /**
     * The directory the file lies in.
     */
    public ap a(File dir) {
        this.directory = dir;
        return this;
    }

    /**
     * Builds the configuration: a copy that later builder calls no longer change.
     */
    public ap c() {
        ap config = new ap();
        config.fileName = fileName;
        config.directory = directory;
        config.module = module;
        return config;
    }

    final File getFile(File defaultDirectory) {
        return new File(directory != null ? directory : defaultDirectory, fileName);
    }
}
