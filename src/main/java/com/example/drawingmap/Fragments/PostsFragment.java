/*
 * Shows a scrolling list of posts and relays user actions to a Feed. In onViewCreated it builds
 * the Feed, asks for the first page and attaches an initially empty adapter that shows its loading
 * state. Feed answers through the Feed.MyCallback methods: each page of Firestore documents
 * becomes Post items appended to the adapter, and images and like results are later matched to
 * posts by id. The adapter answers through PostsAdapter.MyCallback, so like clicks and reaching
 * the end of the list go back to the Feed. Both fields are set only in onViewCreated, so every
 * callback relies on it having run.
 */
package com.example.drawingmap.Fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.drawingmap.Feed;
import com.example.drawingmap.R;
import com.example.drawingmap.RecyclerView.Post;
import com.example.drawingmap.RecyclerView.PostsAdapter;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;

import java.util.ArrayList;
import java.util.List;

public class PostsFragment extends Fragment implements Feed.MyCallback, PostsAdapter.MyCallback{
    private PostsAdapter adapter;
    private Feed feed;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.posts_fragment, container, false);
    }
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState){
        super.onViewCreated(v, savedInstanceState);

        // Keeps this instance, and so the feed and adapter, across configuration changes instead
        // of recreating them.
        setRetainInstance(true);

        RecyclerView postsView = v.findViewById(R.id.posts_view);

        // Passing this fragment makes it the target of every Feed result callback.
        feed = new Feed(this);
        feed.getFeed();
        adapter = new PostsAdapter(this, new ArrayList<Post>());
        // The loading state stays on until the first page arrives and onPostsDataGot clears it.
        adapter.setIsLoading(true);
        postsView.setLayoutManager(new LinearLayoutManager(v.getContext()));

        postsView.setAdapter(adapter);
    }

    //Callback from Feed
    @Override
    public void onPostComplete(boolean success) {

    }
    /**
     * LIKED marks the post as liked and UNLIKED as not liked; any other value changes nothing.
     */
    @Override
    public void onLikeComplete(boolean success, String postId, int likesCount, int type) {
        if(success){
            switch(type){
                case Feed.UNLIKED:
                    adapter.setLikes(likesCount, false, postId);
                    break;
                case Feed.LIKED:
                    adapter.setLikes(likesCount, true, postId);
                    break;
            }
        }else{
            // On failure the adapter is left unchanged and the user only sees a short error
            // message.
            Toast.makeText(getContext(), getString(R.string.error_message), Toast.LENGTH_SHORT).show();
        }
    }
    //Callback from Feed
    @Override
    public void onPostsDataGot(List<DocumentSnapshot> posts) {
        List<Post> items = new ArrayList<>();
        String uName;
        String email;
        Timestamp date;
        String description;
        String name;
        int likesCount;
        adapter.setIsLoading(false);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in user the email used for the liked check falls back to the literal
        // "&&&".
        email = "&&&";
        if(user != null){
            email = user.getEmail();
        }

        for(DocumentSnapshot doc : posts){
            date = doc.getTimestamp("date");
            uName = doc.getString("authorUsername");
            description = doc.getString("description");
            name = doc.getString("name");
            // Firestore returns whole numbers as Long, so the value is unboxed and then narrowed
            // to int.
            likesCount = (int)((long)doc.get("likesCount"));

            // The date is shown with Date.toString; the image starts as null and is filled in
            // later by onPostImageGot using the same document id.
            Post post = new Post(doc.getId(), name, uName, date.toDate().toString(), null, likesCount);
            // The lovers field is turned into text, and the post counts as liked when that text
            // contains a space followed by the user's email.
            post.setLiked(String.valueOf(doc.get("lovers")).contains(" " + email));
            post.setDescription(description);
            items.add(post);

        }
        // Items are added to those already present, so pages requested from onScrolledToTheEnd
        // build up one list.
        adapter.addItems(items);
    }
    //Callback from Feed
    @Override
    public void onPostImageGot(Bitmap image, String postId) {
        adapter.setImage(postId, image);
    }
    //Callback from PostsAdapter
    @Override
    public void onLikeClicked(String postId) {
        // The new like count and state come back through onLikeComplete.
        feed.like(postId);
    }
    //Callback from PostsAdapter
    @Override
    public void onScrolledToTheEnd() {
        // Requests the next page, which arrives through onPostsDataGot and is appended.
        feed.getFeed();
    }


}
