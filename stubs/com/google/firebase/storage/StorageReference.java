package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

/**
 * Stand-in for Firebase Storage's reference: one path, to upload bytes to or download them from.
 */
public class StorageReference {
    private final String path;

    StorageReference(String path){
        this.path = trim(path);
    }

    /** The path below this one, joined with a single '/'. */
    public StorageReference child(String name){
        return new StorageReference(path.isEmpty() ? name : path + "/" + trim(name));
    }

    public Task<UploadTask.TaskSnapshot> putBytes(byte[] bytes){
        synchronized (FirebaseStorage.objects) {
            FirebaseStorage.objects.put(path, bytes.clone());
        }
        return Tasks.forResult(new UploadTask.TaskSnapshot());
    }

    /** Fails when nothing is stored at this path or it is larger than maxDownloadSizeBytes. */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes){
        byte[] bytes;
        synchronized (FirebaseStorage.objects) {
            bytes = FirebaseStorage.objects.get(path);
        }
        if(bytes == null)
            return Tasks.forException(new FirebaseException("Object does not exist at location: " + path));
        if(bytes.length > maxDownloadSizeBytes)
            return Tasks.forException(new FirebaseException("The maximum allowed buffer size was exceeded: " + path));
        return Tasks.forResult(bytes.clone());
    }

    private static String trim(String path){
        int start = 0;
        int end = path.length();
        while (start < end && path.charAt(start) == '/')
            start++;
        while (end > start && path.charAt(end - 1) == '/')
            end--;
        return path.substring(start, end);
    }
}
