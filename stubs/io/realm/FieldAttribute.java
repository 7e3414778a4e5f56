// Stand-in for Realm's FieldAttribute, given to RealmObjectSchema.addField in migrations.
package io.realm;

public enum FieldAttribute {
    INDEXED,
    /**
     * Realm also has REQUIRED.
     */
    PRIMARY_KEY
}
