/*
 * Shows the feed and loads it page by page. The adapter owns the list and changes it in place:
 * addItems appends a page, and setImage and setLikes update a post found by id. Each change
 * notifies only the rows it touched. Like taps are passed to MyCallback with the post id, and the
 * new count comes back later through setLikes. Binding the last row raises onScrolledToTheEnd
 * once; the isLoading flag then blocks further requests until the caller resets it with
 * setIsLoading(false).
 */
package com.example.drawingmap.RecyclerView;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.drawingmap.R;

import java.util.List;

/**
 * Feed list. Binding the last post asks for the next page once; the flag stays set until the
 * caller clears it when the page arrives.
 */
public class PostsAdapter extends RecyclerView.Adapter<PostsAdapter.ViewHolder> {

    public interface MyCallback {
        void onLikeClicked(String postId);
        void onScrolledToTheEnd();
    }

    private MyCallback callback;
    private List<Post> posts;
    /**
     * Starts false so the first time the last row is bound a page is requested; while true,
     * rebinding the last row asks for nothing.
     */
    private boolean isLoading = false;

    public PostsAdapter(MyCallback callback, List<Post> posts) {
        this.callback = callback;
        this.posts = posts;
    }

    public void setIsLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    /**
     * start is the old size, so for 10 posts plus a page of 5, rows 10 to 14 are reported
     * inserted; an empty page reports nothing. The isLoading flag is not cleared here.
     */
    public void addItems(List<Post> items) {
        int start = posts.size();
        posts.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    /**
     * If no post has this id, the image is dropped and no row is refreshed.
     */
    public void setImage(String postId, Bitmap image) {
        int position = indexOf(postId);
        if (position != -1) {
            posts.get(position).setImage(image);
            notifyItemChanged(position);
        }
    }

    /**
     * Same lookup as setImage; both values are written before the single refresh of that row.
     */
    public void setLikes(int likesCount, boolean liked, String postId) {
        int position = indexOf(postId);
        if (position != -1) {
            posts.get(position).setLikesCount(likesCount);
            posts.get(position).setLiked(liked);
            notifyItemChanged(position);
        }
    }

    /**
     * Linear scan in list order that returns the first post whose id equals postId, or -1 when
     * none matches.
     */
    private int indexOf(String postId) {
        for (int i = 0; i < posts.size(); i++) {
            if (posts.get(i).getId().equals(postId)) return i;
        }
        return -1;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.post_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Post post = posts.get(position);
        holder.name.setText(post.getName());
        holder.author.setText(post.getAuthor());
        holder.date.setText(post.getDate());
        // Description is null until set, which shows an empty text.
        holder.description.setText(post.getDescription());
        holder.image.setImageBitmap(post.getImage());
        holder.likesCount.setText(String.valueOf(post.getLikesCount()));
        holder.likeBtn.setSelected(post.isLiked());
        holder.likeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reports the tap; the count and liked state change on screen when setLikes
                // is called.
                callback.onLikeClicked(post.getId());
            }
        });

        // Only the final position triggers this. With 20 posts, binding position 19 while not
        // loading sets the flag and requests the next page. An empty list binds nothing, so it
        // never asks.
        if (position == posts.size() - 1 && !isLoading) {
            isLoading = true;
            callback.onScrolledToTheEnd();
        }
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView author;
        TextView date;
        TextView description;
        TextView likesCount;
        ImageView image;
        ImageButton likeBtn;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.post_name);
            author = view.findViewById(R.id.post_author);
            date = view.findViewById(R.id.post_date);
            description = view.findViewById(R.id.post_description);
            likesCount = view.findViewById(R.id.post_likes_count);
            image = view.findViewById(R.id.post_image);
            likeBtn = view.findViewById(R.id.post_like_btn);
        }
    }
}
