// Stand-in for Realm's io.realm.RealmResults: the objects a query found, as a list.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This stub is a mutable ArrayList copy, while Realm's own results reject add and remove.
 */
public class RealmResults<E> extends ArrayList<E> implements OrderedRealmCollection<E> {

    RealmResults(Collection<E> found) {
        super(found);
    }
}
