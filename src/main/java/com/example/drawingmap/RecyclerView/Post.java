/*
 * Holds one feed post as PostsAdapter shows it. The id, name, author and date are fixed at
 * construction. Description, image, likes count and liked flag have setters, so the adapter can
 * update a post in place once those values arrive. Description starts null and liked starts false
 * until they are set.
 */
package com.example.drawingmap.RecyclerView;

import android.graphics.Bitmap;

/**
 * One feed post as the list shows it; id is the feed document's id.
 */
public class Post {
    private String id;
    private String name;
    private String author;
    private String date;
    private String description;
    private Bitmap image;
    private int likesCount;
    /**
     * Whether the current user likes the post; drives the like button's selected state.
     */
    private boolean liked;

    public Post(String id, String name, String author, String date, Bitmap image, int likesCount) {
        this.id = id;
        this.name = name;
        this.author = author;
        this.date = date;
        this.image = image;
        this.likesCount = likesCount;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }
}
