// Stand-in for Realm's RealmSchema: the classes of a store under migration, each a table of saved rows.
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RealmSchema {
    private final Map<String, List<Map<String, Object>>> tables;

    RealmSchema(Map<String, List<Map<String, Object>>> tables) {
        this.tables = tables;
    }

    /**
     * A class the saved file has no rows for yet reads as an empty table.
     */
    public RealmObjectSchema get(String className) {
        // An unknown class gives an empty table here, while Realm's get returns null.
        return create(className);
    }

    public RealmObjectSchema create(String className) {
        List<Map<String, Object>> rows = tables.get(className);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(className, rows);
        }
        return new RealmObjectSchema(rows);
    }
}
