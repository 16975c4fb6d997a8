/*
 * Reads and writes a paged Firestore collection "feed", where each post document has a JPEG in
 * Firebase Storage at "feed/<documentId>.jpg", and reports results through MyCallback. getFeed
 * asks for ten posts at a time, newest first, and every non-empty page goes through the shared
 * listener onSuccessGetFeed. That listener advances the lastDocument cursor so the next getFeed
 * call continues after it, then starts one image download per post. addPost writes the document
 * before uploading the image under the new id. like reads a post, toggles the current user's email
 * in its "lovers" string and writes the whole document back.
 */
package com.example.drawingmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Feed {

    /**
     * Size cap handed to getBytes; when an image is larger the download fails and the post gets a
     * null bitmap through the failure listener.
     */
    private final static long MAX_IMAGE_SIZE = 2 * 1024 * 1024; // 2 МБ
    /**
     * Values for the type argument of onLikeComplete: LIKED when the user's email was added to
     * "lovers", UNLIKED when it was removed.
     */
    public static final int UNLIKED = -1;
    public static final int LIKED = 1;

    private FirebaseFirestore firestore;
    /**
     * Read once in the constructor, so a sign-in or sign-out after construction is not seen; when
     * null, addPost and like do nothing and call no callback.
     */
    private FirebaseUser mUser;
    private StorageReference mStorage;
    private MyCallback myCallback;
    /**
     * Paging state: isFirstPart stays true until the first non-empty page arrives, and
     * lastDocument holds the last snapshot of the newest page, for startAfter.
     */
    private boolean isFirstPart = true;
    private DocumentSnapshot lastDocument;

    public Feed(MyCallback callback){
        firestore = FirebaseFirestore.getInstance();
        firestore.setFirestoreSettings(new FirebaseFirestoreSettings.Builder().setTimestampsInSnapshotsEnabled(true).build());
        mUser = FirebaseAuth.getInstance().getCurrentUser();
        mStorage = FirebaseStorage.getInstance().getReference("feed/");
        myCallback = callback;
    }

    public interface MyCallback{
        void onPostsDataGot(List<DocumentSnapshot> docs);
        void onPostImageGot(Bitmap image, String postId);
        void onPostComplete(boolean success);
        void onLikeComplete(boolean success, String postId, int likesCount, int type);
    }

    /**
     * Shared by both queries in getFeed. An empty page calls no callback and leaves the cursor
     * unchanged, so the next getFeed repeats the same query.
     */
    private OnSuccessListener onSuccessGetFeed = new OnSuccessListener<QuerySnapshot>() {
        @Override
        public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
            List<DocumentSnapshot> docs = queryDocumentSnapshots.getDocuments();
            if(docs != null && docs.size() != 0){
                // Post data is delivered before any image; images then arrive one call per post,
                // in whatever order downloads finish, keyed by document id.
                myCallback.onPostsDataGot(docs);
                // Only the last document of the page is needed, because getFeed orders by date
                // descending and resumes with startAfter.
                lastDocument = docs.get(docs.size()-1);
                isFirstPart = false;
                try{
                    for(DocumentSnapshot doc: docs){
                        mStorage.child(doc.getId()+".jpg").getBytes(MAX_IMAGE_SIZE).addOnSuccessListener(new OnSuccessListener<byte[]>(){
                            @Override
                            public void onSuccess(byte[] bytes) {
                                // decodeByteArray returns null for bytes it cannot decode, so
                                // onPostImageGot can get null on success too.
                                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                myCallback.onPostImageGot(bitmap, doc.getId());
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                myCallback.onPostImageGot(null, doc.getId());
                            }
                        });
                    }
                } catch (Exception e){
                    Log.e("ERROR", e.toString());
                }
            }
        }
    };

    /**
     * The first call fetches the ten newest posts; each later call fetches the next ten after
     * lastDocument. A failed query is reported through onPostComplete(false), the same callback
     * addPost uses.
     */
    public void getFeed(){
        if(isFirstPart){
            firestore.collection("feed").orderBy("date", Query.Direction.DESCENDING).limit(10).get().addOnSuccessListener(onSuccessGetFeed).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    myCallback.onPostComplete(false);
                }
            });
        }
        else{
            firestore.collection("feed").orderBy("date", Query.Direction.DESCENDING).startAfter(lastDocument).limit(10).get().addOnSuccessListener(onSuccessGetFeed).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    myCallback.onPostComplete(false);
                }
            });
        }
    }

    /**
     * The image is compressed as JPEG at quality 65 before the user check, so the bitmap must be
     * non-null even when no user is signed in.
     */
    public void addPost(String title, String authorUsername, String description, Bitmap image){
        Map<String, Object> post = new HashMap<>();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 65, bytes);

        post.put("authorUsername", authorUsername);
        post.put("name", title);
        // Client time at the moment of the call; getFeed sorts on this field.
        post.put("date", Timestamp.now());
        post.put("description", description);
        // Starts at 0 and is stored as a number that like reads back as a long.
        post.put("likesCount", 0);
        if(mUser != null){
            try{
                // The document is written first because its generated id names the image file.
                firestore.collection("feed").add(post).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentReference> addTask) {
                        if(addTask.isSuccessful()){
                            final String id = addTask.getResult().getId();
                            // The file name must be the document id plus ".jpg", because that is
                            // how getFeed finds the image.
                            mStorage.child(id+".jpg").putBytes(bytes.toByteArray())
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            // If the upload fails, the post document is deleted so
                                            // it does not appear without an image;
                                            // onPostComplete(false) is called whether or not the
                                            // delete succeeds.
                                            firestore.collection("feed").document(id).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    myCallback.onPostComplete(false);
                                                }
                                            });
                                        }
                                    }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                @Override
                                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                    myCallback.onPostComplete(true);
                                }
                            });
                        }
                        else
                            myCallback.onPostComplete(false);
                    }
                });

            } catch (Exception e){
                Log.e("ERROR", e.toString());
            }
        }
    }

    /**
     * Reads the post, changes likesCount and "lovers" in the read map, then set() replaces the
     * whole document with that map.
     */
    public void like(final String postId){
        if(mUser != null){
            firestore.collection("feed").document(postId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> readTask) {
                    if(readTask.isSuccessful()){
                        Map<String, Object> data = readTask.getResult().getData();
                        // A post nobody has liked yet has no lovers field.
                        String lovers = Objects.toString(data.get("lovers"), "");
                        // Firestore returns whole numbers as Long, so the value is unboxed as long
                        // before the cast to int.
                        int likesCount = (int)((long)data.get("likesCount"));
                        final int likes;
                        final int type;

                        if(!lovers.contains(" " + mUser.getEmail())){
                            likes = likesCount + 1;
                            data.put("likesCount", likes);
                            data.put("lovers", lovers+" "+mUser.getEmail());
                            type = LIKED;
                        } else {
                            likes = likesCount - 1;
                            data.put("likesCount", likes);
                            data.put("lovers", lovers.replace(" "+mUser.getEmail(),""));
                            type = UNLIKED;
                        }

                        firestore.collection("feed").document(postId).set(data).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> writeTask) {
                                // likes is the new count computed locally; it is reported even if
                                // the write failed, with success set to false.
                                myCallback.onLikeComplete(writeTask.isSuccessful(), postId, likes, type);
                            }
                        });
                    } else {
                        // A failed read reports 0 for both the count and the type, which matches
                        // neither LIKED nor UNLIKED.
                        myCallback.onLikeComplete(false, postId, 0, 0);
                    }
                }
            });
        }
    }
}
