// Stand-in for Realm's io.realm.RealmQuery: equality filters on fields read by name, evaluated on the in-memory store.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<String> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return add(field, value);
    }

    public RealmQuery<E> equalTo(String field, long value) {
        return add(field, value);
    }

    public RealmQuery<E> equalTo(String field, boolean value) {
        return add(field, value);
    }

    private RealmQuery<E> add(String field, Object value) {
        field(field);
        fields.add(field);
        values.add(value);
        return this;
    }

    public E findFirst() {
        List<E> found = find();
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAllSorted(String field, Sort sort) {
        final Field f = field(field);
        // The results are a snapshot copied at query time; Realm's RealmResults update live as the
        // store changes, so later writes do not show here.
        RealmResults<E> results = new RealmResults<>(find());
        Comparator<E> order = new Comparator<E>() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public int compare(E a, E b) {
                Comparable x = (Comparable) get(f, a), y = (Comparable) get(f, b);
                return x == null ? (y == null ? 0 : -1) : y == null ? 1 : x.compareTo(y);
            }
        };
        Collections.sort(results, sort == Sort.DESCENDING ? Collections.reverseOrder(order) : order);
        return results;
    }

    private List<E> find() {
        List<E> found = new ArrayList<>();
        next:
        for (RealmObject o : realm.objects) {
            if (!clazz.isInstance(o)) continue;
            for (int i = 0; i < fields.size(); i++) {
                Object v = get(field(fields.get(i)), o), want = values.get(i);
                boolean same = v instanceof Number && want instanceof Number
                        ? ((Number) v).longValue() == ((Number) want).longValue() : Objects.equals(v, want);
                if (!same) continue next;
            }
            found.add(clazz.cast(o));
        }
        return found;
    }

    /**
     * Only a field declared on the class or a superclass is found; Realm also accepts dotted paths
     * through linked objects, which throw here.
     */
    private Field field(String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getSimpleName());
    }

    private static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
