package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.util.Map;

/**
 * Stand-in for Cloud Firestore's document reference: reads and writes one document by id.
 */
public class DocumentReference {
    private final String collection;
    private final String id;

    DocumentReference(String collection, String id){
        this.collection = collection;
        this.id = id;
    }

    public String getId(){
        return id;
    }

    /** A missing document gives a snapshot whose exists() is false. */
    public Task<DocumentSnapshot> get(){
        synchronized (FirebaseFirestore.collections) {
            return Tasks.forResult(new DocumentSnapshot(id, FirebaseFirestore.documents(collection).get(id)));
        }
    }

    /** Replaces the whole document. */
    public Task<Void> set(Map<String, Object> data){
        synchronized (FirebaseFirestore.collections) {
            FirebaseFirestore.documents(collection).put(id, FirebaseFirestore.copyMap(data));
            return Tasks.forResult(null);
        }
    }

    /** Changes the given fields only; fails when the document does not exist. */
    public Task<Void> update(Map<String, Object> data){
        synchronized (FirebaseFirestore.collections) {
            Map<String, Object> stored = FirebaseFirestore.documents(collection).get(id);
            if(stored == null)
                return Tasks.forException(new FirebaseException("No document to update: " + collection + "/" + id));
            stored.putAll(FirebaseFirestore.copyMap(data));
            return Tasks.forResult(null);
        }
    }

    public Task<Void> delete(){
        synchronized (FirebaseFirestore.collections) {
            FirebaseFirestore.documents(collection).remove(id);
            return Tasks.forResult(null);
        }
    }
}
