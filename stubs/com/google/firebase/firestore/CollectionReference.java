package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.Random;

/**
 * Stand-in for Cloud Firestore's collection: a query over all its documents, and the place to
 * make new ones.
 */
public class CollectionReference extends Query {
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final Random random = new Random();

    CollectionReference(String name){
        super(name, null, Direction.ASCENDING, -1, null);
    }

    public DocumentReference document(String id){
        return new DocumentReference(collection, id);
    }

    /** Stores the data as a new document under a new random 20-character id. */
    public Task<DocumentReference> add(Map<String, Object> data){
        synchronized (FirebaseFirestore.collections) {
            Map<String, Map<String, Object>> docs = FirebaseFirestore.documents(collection);
            String id;
            do {
                StringBuilder builder = new StringBuilder();
                for(int i = 0; i < 20; i++)
                    builder.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
                id = builder.toString();
            } while (docs.containsKey(id));
            docs.put(id, FirebaseFirestore.copyMap(data));
            return Tasks.forResult(new DocumentReference(collection, id));
        }
    }
}
