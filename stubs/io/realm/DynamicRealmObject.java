// Stand-in for Realm's DynamicRealmObject: one saved row, read and written by field name in a migration.
package io.realm;

import java.util.Map;

public class DynamicRealmObject {
    private final Map<String, Object> row;

    DynamicRealmObject(Map<String, Object> row) {
        this.row = row;
    }

    public int getInt(String fieldName) {
        return ((Number) row.get(fieldName)).intValue();
    }

    public void setString(String fieldName, String value) {
        row.put(fieldName, value);
    }
}
