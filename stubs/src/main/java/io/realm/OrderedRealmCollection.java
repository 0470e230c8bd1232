// Stand-in for Realm's io.realm.OrderedRealmCollection: an ordered collection of Realm objects.
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {
}
