// Stand-in for Realm's RealmObjectSchema: changes the saved rows of one class during a migration.
package io.realm;

import java.util.List;
import java.util.Map;

public class RealmObjectSchema {

    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    private final List<Map<String, Object>> rows;

    RealmObjectSchema(List<Map<String, Object>> rows) {
        this.rows = rows;
    }

    /**
     * The attributes are ignored here.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        Object value = fieldType.isPrimitive() ? 0 : null;
        for (Map<String, Object> row : rows) {
            row.put(fieldName, value);
        }
        return this;
    }

    /**
     * The stand-in store scans its rows and takes the primary key from the model's @PrimaryKey,
     * so an index or a key leaves the rows as they are.
     */
    public RealmObjectSchema addIndex(String fieldName) {
        return this;
    }

    public RealmObjectSchema addPrimaryKey(String fieldName) {
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        for (Map<String, Object> row : rows) {
            row.remove(fieldName);
        }
        return this;
    }

    /**
     * A missing field is skipped here; Realm throws IllegalArgumentException.
     */
    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) {
        for (Map<String, Object> row : rows) {
            if (row.containsKey(currentFieldName)) {
                row.put(newFieldName, row.remove(currentFieldName));
            }
        }
        return this;
    }

    public RealmObjectSchema transform(Function function) {
        for (Map<String, Object> row : rows) {
            function.apply(new DynamicRealmObject(row));
        }
        return this;
    }
}
