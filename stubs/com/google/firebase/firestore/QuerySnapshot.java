package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Cloud Firestore's query result: the matching documents in query order.
 */
public class QuerySnapshot {
    private final List<DocumentSnapshot> documents;

    QuerySnapshot(List<DocumentSnapshot> documents){
        this.documents = documents;
    }

    public List<DocumentSnapshot> getDocuments(){
        return new ArrayList<>(documents);
    }
}
