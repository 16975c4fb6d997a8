package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Cloud Firestore: collections of documents kept in memory for the whole process.
 * Tasks come back already completed.
 */
public class FirebaseFirestore {
    private static final FirebaseFirestore instance = new FirebaseFirestore();

    // Documents by collection name, then by id. Every access holds this map's lock.
    static final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();

    private FirebaseFirestore(){
    }

    public static FirebaseFirestore getInstance(){
        return instance;
    }

    public void setFirestoreSettings(FirebaseFirestoreSettings settings){
        // Nothing here depends on the settings: dates are always kept as Timestamp values.
    }

    public CollectionReference collection(String name){
        return new CollectionReference(name);
    }

    // The documents of one collection, kept in id order. Call it holding the lock.
    static Map<String, Map<String, Object>> documents(String collection){
        return collections.computeIfAbsent(collection, name -> new TreeMap<>());
    }

    // Values are copied in and out; whole numbers are kept as Long, as Firestore does.
    static Object copy(Object value){
        if(value instanceof Integer || value instanceof Short || value instanceof Byte)
            return ((Number) value).longValue();
        if(value instanceof Map)
            return copyMap((Map<?, ?>) value);
        if(value instanceof List){
            List<Object> list = new ArrayList<>();
            for(Object item : (List<?>) value)
                list.add(copy(item));
            return list;
        }
        return value;
    }

    static Map<String, Object> copyMap(Map<?, ?> map){
        Map<String, Object> result = new HashMap<>();
        for(Map.Entry<?, ?> entry : map.entrySet())
            result.put((String) entry.getKey(), copy(entry.getValue()));
        return result;
    }
}
