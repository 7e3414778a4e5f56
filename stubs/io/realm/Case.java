// Stand-in for Realm's Case: string matching without regard to case.
package io.realm;

public enum Case {
    /**
     * Realm also has SENSITIVE.
     */
    INSENSITIVE
}
