package com.elmera.app.realm;

import android.content.Context;

import com.elmera.app.services.NewMediaReceiver;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

/**
 * Each block upgrades by exactly one version and bumps oldVersion, so an old database falls
 * through every later block in order. SCHEMA_VERSION must equal the version the last block
 * produces.
 */
public class DbMigration implements RealmMigration {

    private Context context;
    private TableMigrationManager tableMigrationManager;

    public static int SCHEMA_VERSION = 8;

    public DbMigration(Context context){
        this.context = context;
        this.tableMigrationManager = TableMigrationManager.getInstance(this.context);
    }

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

        // DynamicRealm exposes an editable schema
        RealmSchema schema = realm.getSchema();

        // Migrate to version 1: index location_id in Content
        if (oldVersion == 0) {
            // Version 0 to 1. Blocks must stay in ascending order because each one tests the value
            // the previous block left behind.
            schema.get("Content").addIndex("location_id");
            oldVersion++;
        }


        // Migrate to version 2: add Album Share Entity
        if (oldVersion == 1) {
            schema.create("AlbumShare")
                    .addField("id", long.class, FieldAttribute.PRIMARY_KEY)
                    .addField("album_id", long.class)
                    .addField("user_id", int.class);

            oldVersion++;
        }

        // Migrate to version 3: add User Share Entity
        if (oldVersion == 2) {
            schema.create("UserShare")
                    .addField("id", long.class, FieldAttribute.PRIMARY_KEY)
                    .addField("owner_id", int.class)
                    .addField("user_id", int.class);

            oldVersion++;
        }

        // Migrate to version 4 : add new field (type) to MediaStoreContent and index taken_at in Content
        if (oldVersion == 3) {
            schema.get("MediaStoreContent").addField("type", int.class);
            schema.get("Content").addIndex("taken_at");
            oldVersion++;
        }
        // Migrate to version 5 : indexed bucket column in MediaStoreContent, media store scan restarts from id 0
        if (oldVersion == 4) {
            // The index is added right after the field, because addIndex works only on a field
            // that already exists in the schema.
            schema.get("MediaStoreContent").addField("bucket", String.class).addIndex("bucket");
            oldVersion++;
            // Resetting the last seen MediaStore id to 0 makes the next scan revisit every item,
            // so existing rows get the new bucket and type values.
            NewMediaReceiver.writeLastMediaStoreId(context, 0L);
        }

        // Migrate to version 6 : user_id for Album, uuid for Volume; values are fetched later by TableMigrationManager
        if (oldVersion == 5) {
            schema.get("Album").addField("user_id", int.class);
            schema.get("Volume").addField("uuid", String.class);


            // Existing rows get default values for these new columns. The real values are queued
            // here and fetched from the server later through TableMigrationManager.
            tableMigrationManager.addFields("Album", "user_id");
            tableMigrationManager.addFields("Volume", "uuid");

            tableMigrationManager.addFields("Content", "filename");

            // The queued rules are only persisted here. The server fetch does not run inside the
            // migration; it starts separately through startMigration.
            tableMigrationManager.apply();

            oldVersion++;

        }
        // Migrate to version 7 : DateIndexedContent and CommemorativeDate
        if (oldVersion == 6)
        {
            schema.create("DateIndexedContent")
                    .addField("id",long.class,FieldAttribute.PRIMARY_KEY)
                    .addField("user_id",int.class,FieldAttribute.INDEXED)
                    .addField("type",int.class,FieldAttribute.INDEXED)
                    .addField("day",int.class,FieldAttribute.INDEXED)
                    .addField("dayOfWeek",int.class,FieldAttribute.INDEXED)
                    .addField("month",int.class,FieldAttribute.INDEXED)
                    .addField("year",int.class,FieldAttribute.INDEXED);

            schema.create("CommemorativeDate")
                    .addField("name",String.class,FieldAttribute.INDEXED)
                    .addField("day",int.class,FieldAttribute.INDEXED)
                    .addField("month",int.class,FieldAttribute.INDEXED)
                    .addField("year",int.class,FieldAttribute.INDEXED);



            oldVersion++;
        }

        // Migrate to version 8 : TagContent id becomes a String primary key
        if (oldVersion == 7)
        {
            // The order matters. Old int ids are copied into a String column first (id 42 becomes
            // "42"). The old id is dropped before the new column becomes the primary key, and only
            // then can it take the name "id".
            schema.get("TagContent").addField("new_id", String.class)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            obj.setString("new_id", String.valueOf(obj.getInt("id")));
                        }
                    })
                    .removeField("id")
                    .addPrimaryKey("new_id")
                    .renameField("new_id", "id");
        }



    }
}
