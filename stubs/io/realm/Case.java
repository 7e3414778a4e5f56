// Stand-in for Realm's Case: string matching with or without regard to case.
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
