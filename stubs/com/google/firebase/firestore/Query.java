// Replacement for Cloud Firestore's Query (firebase-firestore, not served here): runs on the
// in-memory store. Equality filters, ordering (documents without an ordered field are left out, as
// in Firestore; ties go by document id), startAfter a snapshot and limit all work. Values compare
// in Firestore's type order: null < booleans < numbers and dates (by value, a date as its epoch
// milliseconds) < strings < anything else (by its text).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    final FirebaseFirestore firestore;
    final String collectionPath;
    private final List<Object[]> filters;
    private final List<Object[]> orders;
    private final long limit;
    private final DocumentSnapshot startAfter;

    Query(FirebaseFirestore firestore, String collectionPath) {
        this(firestore, collectionPath, new ArrayList<>(), new ArrayList<>(), -1, null);
    }

    private Query(FirebaseFirestore firestore, String collectionPath, List<Object[]> filters,
                  List<Object[]> orders, long limit, DocumentSnapshot startAfter) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.filters = filters;
        this.orders = orders;
        this.limit = limit;
        this.startAfter = startAfter;
    }

    public Query whereEqualTo(String field, Object value) {
        List<Object[]> newFilters = new ArrayList<>(filters);
        newFilters.add(new Object[]{field, value});
        return new Query(firestore, collectionPath, newFilters, orders, limit, startAfter);
    }

    public Query orderBy(String field, Direction direction) {
        List<Object[]> newOrders = new ArrayList<>(orders);
        newOrders.add(new Object[]{field, direction});
        return new Query(firestore, collectionPath, filters, newOrders, limit, startAfter);
    }

    public Query limit(long limit) {
        // Any limit is accepted: a negative one means no limit and zero gives no documents, while
        // Firestore's limit throws IllegalArgumentException unless positive.
        return new Query(firestore, collectionPath, filters, orders, limit, startAfter);
    }

    /**
     * Starts after the given document's place in this query's order.
     */
    public Query startAfter(DocumentSnapshot snapshot) {
        return new Query(firestore, collectionPath, filters, orders, limit, snapshot);
    }

    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> matches = new ArrayList<>();
        for (DocumentSnapshot document : firestore.list(collectionPath)) {
            if (matches(document)) {
                matches.add(document);
            }
        }
        matches.sort(this::compare);
        List<DocumentSnapshot> result = new ArrayList<>();
        for (DocumentSnapshot document : matches) {
            if (limit >= 0 && result.size() >= limit) {
                break;
            }
            if (startAfter == null || compare(document, startAfter) > 0) {
                result.add(document);
            }
        }
        return Tasks.forResult(new QuerySnapshot(result));
    }

    private boolean matches(DocumentSnapshot document) {
        Map<String, Object> data = document.getData();
        for (Object[] filter : filters) {
            if (!data.containsKey((String) filter[0]) || compareValues(data.get((String) filter[0]), filter[1]) != 0) {
                return false;
            }
        }
        for (Object[] order : orders) {
            if (!data.containsKey((String) order[0])) {
                return false;
            }
        }
        return true;
    }

    private int compare(DocumentSnapshot a, DocumentSnapshot b) {
        Direction last = Direction.ASCENDING;
        for (Object[] order : orders) {
            last = (Direction) order[1];
            int c = compareValues(a.get((String) order[0]), b.get((String) order[0]));
            if (c != 0) {
                return last == Direction.ASCENDING ? c : -c;
            }
        }
        int c = a.getId().compareTo(b.getId());
        return last == Direction.ASCENDING ? c : -c;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return 1;
        }
        // Dates share the numbers' rank here, so a date and a number compare by value; Firestore
        // orders every timestamp after every number.
        if (value instanceof Number || value instanceof Date) {
            return 2;
        }
        if (value instanceof String) {
            return 3;
        }
        return 4;
    }

    private static int compareValues(Object a, Object b) {
        int rank = rank(a);
        if (rank != rank(b)) {
            return Integer.compare(rank, rank(b));
        }
        switch (rank) {
            case 0:
                return 0;
            case 1:
                return Boolean.compare((Boolean) a, (Boolean) b);
            case 2:
                // Double.compare puts NaN above all numbers, while Firestore sorts NaN before
                // them.
                return Double.compare(number(a), number(b));
            case 3:
                return ((String) a).compareTo((String) b);
            default:
                // Lists and maps compare by their text here; Firestore compares arrays element by
                // element and maps by their entries.
                return Objects.equals(a, b) ? 0 : a.toString().compareTo(b.toString());
        }
    }

    private static double number(Object value) {
        return value instanceof Date ? ((Date) value).getTime() : ((Number) value).doubleValue();
    }
}
