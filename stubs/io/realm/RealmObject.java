// Stand-in for Realm's RealmObject: the base class of the models that the stand-in store holds.
package io.realm;

/**
 * Empty, unlike Realm's, which has isValid and deleteFromRealm.
 */
public abstract class RealmObject {
}
