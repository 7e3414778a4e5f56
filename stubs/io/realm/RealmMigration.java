// Stand-in for Realm's RealmMigration: run over the saved rows when a store's saved version is lower.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
