// Stand-in for Realm 3.x's RealmQuery: conditions on the model's fields by name. Conditions AND
// together; or() closes the AND-chain so far as one branch, and a row matches any branch. As in
// Realm, an or() with no condition after it makes the query invalid when it runs.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {

    static final class Term {
        private final Field field;
        private final Predicate<Object> condition;

        Term(Field field, Predicate<Object> condition) {
            this.field = field;
            this.condition = condition;
        }
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final List<List<Term>> branches = new ArrayList<>();
    private List<Term> chain = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    static boolean matches(List<List<Term>> filter, Object row) {
        for (List<Term> branch : filter) {
            if (branch.stream().allMatch(term -> term.condition.test(RealmStore.get(row, term.field)))) {
                return true;
            }
        }
        return filter.isEmpty();
    }

    private RealmQuery<E> add(String fieldName, Predicate<Object> condition) {
        chain.add(new Term(RealmStore.field(clazz, fieldName), condition));
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, final Object value) {
        return add(fieldName, v -> RealmStore.same(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, final Object value) {
        return add(fieldName, v -> !RealmStore.same(v, value));
    }

    public RealmQuery<E> in(String fieldName, final Object[] values) {
        // An empty values array matches no row here, while Realm throws IllegalArgumentException
        // for it.
        return add(fieldName, v -> {
            for (Object value : values) {
                if (RealmStore.same(v, value)) {
                    return true;
                }
            }
            return false;
        });
    }

    public RealmQuery<E> between(String fieldName, final Number from, final Number to) {
        return add(fieldName, v -> v != null && RealmStore.compare(v, from) >= 0 && RealmStore.compare(v, to) <= 0);
    }

    /**
     * The casing argument is ignored, so the prefix always matches without regard to case here,
     * while Realm matches case-sensitively unless Case.INSENSITIVE is given.
     */
    public RealmQuery<E> beginsWith(String fieldName, final String value, final Case casing) {
        return add(fieldName, v -> v != null && ((String) v).regionMatches(true, 0, value, 0, value.length()));
    }

    /**
     * The casing argument is ignored here too, so this always matches without regard to case,
     * unlike Realm's case-sensitive default.
     */
    public RealmQuery<E> contains(String fieldName, final String value, final Case casing) {
        return add(fieldName, v -> v != null && ((String) v).toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT)));
    }

    public RealmQuery<E> or() {
        if (!chain.isEmpty()) {
            branches.add(chain);
            chain = new ArrayList<>();
        }
        return this;
    }

    private List<List<Term>> filter() {
        // A closed branch with no condition after it is an or() with nothing on its right.
        if (!branches.isEmpty() && chain.isEmpty()) {
            throw new UnsupportedOperationException("Missing right-hand side of OR");
        }
        List<List<Term>> filter = new ArrayList<>(branches);
        if (!chain.isEmpty()) {
            filter.add(new ArrayList<>(chain));
        }
        return filter;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, clazz, filter(), null, null, Sort.ASCENDING);
    }

    public RealmResults<E> findAllSorted(String fieldName) {
        return findAllSorted(fieldName, Sort.ASCENDING);
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        RealmStore.field(clazz, fieldName);
        return new RealmResults<>(realm, clazz, filter(), null, fieldName, sortOrder);
    }

    /**
     * The results stay empty until the main looper runs the query; then the listeners hear them.
     */
    public RealmResults<E> findAllAsync() {
        RealmResults<E> results = findAll();
        results.loadLater();
        return results;
    }

    /**
     * Keeps the first row of each value of the field.
     */
    public RealmResults<E> distinct(String fieldName) {
        RealmStore.field(clazz, fieldName);
        return new RealmResults<>(realm, clazz, filter(), fieldName, null, Sort.ASCENDING);
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    /**
     * Long for integer fields, Double for floating ones, null when no row matches.
     */
    public Number min(String fieldName) {
        Field field = RealmStore.field(clazz, fieldName);
        Object min = null;
        for (E row : findAll()) {
            Object value = RealmStore.get(row, field);
            if (value != null && (min == null || RealmStore.compare(value, min) < 0)) {
                min = value;
            }
        }
        return (Number) RealmStore.normalize(min);
    }
}
