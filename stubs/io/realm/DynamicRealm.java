// Stand-in for Realm's DynamicRealm: the saved rows of a store, by class name, while a migration runs.
package io.realm;

import java.util.List;
import java.util.Map;

public class DynamicRealm {
    private final RealmSchema schema;

    DynamicRealm(Map<String, List<Map<String, Object>>> tables) {
        this.schema = new RealmSchema(tables);
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
