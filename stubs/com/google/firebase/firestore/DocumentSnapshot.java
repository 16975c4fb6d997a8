package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.util.Map;

/**
 * Stand-in for Cloud Firestore's document snapshot: a copy of one document as it was when read.
 */
public class DocumentSnapshot {
    private final String id;
    // null when the document does not exist.
    final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data){
        this.id = id;
        this.data = data == null ? null : FirebaseFirestore.copyMap(data);
    }

    public String getId(){
        return id;
    }

    public boolean exists(){
        return data != null;
    }

    public Map<String, Object> getData(){
        return data == null ? null : FirebaseFirestore.copyMap(data);
    }

    public Object get(String field){
        return data == null ? null : FirebaseFirestore.copy(data.get(field));
    }

    public String getString(String field){
        return (String) get(field);
    }

    public Timestamp getTimestamp(String field){
        return (Timestamp) get(field);
    }
}
