// Stand-in for Realm's RealmConfiguration: the store's file (default.realm in the folder given to
// Realm.init), its schema version and its migration.
package io.realm;

import java.io.File;

public class RealmConfiguration {
    private static final String DEFAULT_REALM_NAME = "default.realm";

    final File file;
    final long schemaVersion;
    final RealmMigration migration;

    private RealmConfiguration(Builder builder) {
        this.file = new File(builder.folder, DEFAULT_REALM_NAME);
        this.schemaVersion = builder.schemaVersion;
        this.migration = builder.migration;
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    public static class Builder {
        private final File folder;
        private long schemaVersion = 0;
        private RealmMigration migration;

        public Builder() {
            this.folder = Realm.filesDir();
        }

        /**
         * Accepts a negative version, which Realm rejects with IllegalArgumentException.
         */
        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        /**
         * Accepts null, which Realm rejects.
         */
        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
