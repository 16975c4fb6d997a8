package com.google.firebase.storage;

/**
 * Stand-in for Firebase Storage's upload: here only the holder of the snapshot a finished upload
 * gives (the app reads nothing from it).
 */
public class UploadTask {
    private UploadTask(){
    }

    public static class TaskSnapshot {
        TaskSnapshot(){
        }
    }
}
