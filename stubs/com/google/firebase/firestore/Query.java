package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Cloud Firestore's query: documents of one collection, optionally ordered by one
 * field, started after a snapshot and limited in number. Each call returns a new query.
 */
public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final String collection;
    private final String orderField;
    private final Direction direction;
    private final long limit;
    private final DocumentSnapshot after;

    Query(String collection, String orderField, Direction direction, long limit, DocumentSnapshot after){
        this.collection = collection;
        this.orderField = orderField;
        this.direction = direction;
        this.limit = limit;
        this.after = after;
    }

    public Query orderBy(String field, Direction direction){
        return new Query(collection, field, direction, limit, after);
    }

    public Query limit(long limit){
        return new Query(collection, orderField, direction, limit, after);
    }

    public Query startAfter(DocumentSnapshot snapshot){
        return new Query(collection, orderField, direction, limit, snapshot);
    }

    public Task<QuerySnapshot> get(){
        List<DocumentSnapshot> docs = new ArrayList<>();
        synchronized (FirebaseFirestore.collections) {
            for(Map.Entry<String, Map<String, Object>> entry : FirebaseFirestore.documents(collection).entrySet()){
                // As in Firestore, ordering by a field leaves out documents without it.
                if(orderField == null || entry.getValue().get(orderField) != null)
                    docs.add(new DocumentSnapshot(entry.getKey(), entry.getValue()));
            }
        }
        docs.sort(this::compare);
        List<DocumentSnapshot> result = new ArrayList<>();
        for(DocumentSnapshot doc : docs){
            if(limit >= 0 && result.size() >= limit)
                break;
            if(after == null || compare(doc, after) > 0)
                result.add(doc);
        }
        return Tasks.forResult(new QuerySnapshot(result));
    }

    // By the ordered field, then by id to break ties, both turned round for DESCENDING.
    @SuppressWarnings("unchecked")
    private int compare(DocumentSnapshot a, DocumentSnapshot b){
        int result = 0;
        if(orderField != null)
            result = ((Comparable<Object>) a.data.get(orderField)).compareTo(b.data.get(orderField));
        if(result == 0)
            result = a.getId().compareTo(b.getId());
        return direction == Direction.DESCENDING ? -result : result;
    }
}
