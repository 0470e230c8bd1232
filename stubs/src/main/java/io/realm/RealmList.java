// Stand-in for Realm's io.realm.RealmList: a plain list usable as an OrderedRealmCollection.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> implements OrderedRealmCollection<E> {
}
