package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Storage: file bytes by path, kept in memory for the whole process.
 * Tasks come back already completed.
 */
public class FirebaseStorage {
    private static final FirebaseStorage instance = new FirebaseStorage();

    // Stored bytes by path without leading or trailing '/'. Every access holds this map's lock.
    static final Map<String, byte[]> objects = new HashMap<>();

    private FirebaseStorage(){
    }

    public static FirebaseStorage getInstance(){
        return instance;
    }

    public StorageReference getReference(String path){
        return new StorageReference(path);
    }
}
