// Stand-in for Realm's io.realm.RealmObject: base class of stored models; managed once made by Realm.createObject.
package io.realm;

public abstract class RealmObject {

    /**
     * Field writes are not checked for a transaction here; Realm throws outside one.
     */
    transient Realm realm;

    /** Removes this managed object from its Realm; needs a transaction. */
    public void deleteFromRealm() {
        if (realm == null) throw new IllegalStateException("Object not managed by Realm");
        realm.checkInTransaction();
        realm.objects.remove(this);
        realm = null;
    }
}
