/*
 * Stand-in for Realm's RealmConfiguration and its Builder: names the file a stand-in Realm is kept
 * in.
 */
package io.realm;

import io.realm.annotations.RealmModule;

import java.io.File;

public class RealmConfiguration {
    private String fileName = "default.realm";
    private File directory;
    private Object module;

    private RealmConfiguration() {
    }

    final File getFile(File defaultDirectory) {
        return new File(directory != null ? directory : defaultDirectory, fileName);
    }

    public static class Builder {
        private final RealmConfiguration config = new RealmConfiguration();

        /**
         * This constructor needs no prior Realm.init, unlike Realm, whose Builder throws
         * IllegalStateException until Realm.init(Context) has run.
         */
        public Builder() {
        }

        /**
         * The file name of the database.
         */
        public Builder name(String name) {
            config.fileName = name;
            return this;
        }

        /**
         * The schema module; like Realm, only a class marked @RealmModule is taken.
         */
        public Builder modules(Object schemaModule) {
            if (schemaModule == null || !schemaModule.getClass().isAnnotationPresent(RealmModule.class)) {
                throw new IllegalArgumentException(schemaModule + " is not a @RealmModule");
            }
            config.module = schemaModule;
            return this;
        }

        /**
         * The directory the file lies in.
         */
        public Builder directory(File dir) {
            config.directory = dir;
            return this;
        }

        /**
         * Builds the configuration: a copy that later builder calls no longer change.
         */
        public RealmConfiguration build() {
            RealmConfiguration built = new RealmConfiguration();
            built.fileName = config.fileName;
            built.directory = config.directory;
            built.module = config.module;
            return built;
        }
    }
}
