/*
 * Shows saved drawings in a RecyclerView: each holder inflates drawing_preview_item, a bind fills
 * it with a DrawingPreview's thumbnail and name, and taps are passed to OnActionListener with that
 * preview's id. The adapter neither opens nor deletes anything itself; the listener does the work
 * and then hands back a new list through reloadData or empties the current one with clear.
 */
package com.example.drawingmap.RecyclerView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.drawingmap.R;

import java.util.ArrayList;

/**
 * Lists the saved drawings; a tap on a row opens it, its bin button deletes it.
 */
public class DrawingsPreviewAdapter extends RecyclerView.Adapter<DrawingsPreviewAdapter.ViewHolder> {

    /**
     * Both callbacks receive the id of the tapped row's DrawingPreview, not its list position.
     */
    public interface OnActionListener {
        void startMapsActivity(long id);
        void deleteDrawing(long id);
    }

    private ArrayList<DrawingPreview> previews;
    private OnActionListener listener;

    public DrawingsPreviewAdapter(ArrayList<DrawingPreview> previews, OnActionListener listener) {
        this.previews = previews;
        this.listener = listener;
    }

    /**
     * Swaps in a new list reference, so later changes to the old list no longer reach the screen;
     * every row is redrawn because no per-row change is known.
     */
    public void reloadData(ArrayList<DrawingPreview> newPreviews) {
        previews = newPreviews;
        notifyDataSetChanged();
    }

    /**
     * Empties the list object this adapter holds, which is the one given to the constructor or to
     * reloadData, so the caller's list is emptied as well.
     */
    public void clear() {
        previews.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.drawing_preview_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Captured as final so the listeners below act on the preview bound now; a recycled holder
        // gets fresh listeners on its next bind, replacing these.
        final DrawingPreview preview = previews.get(position);
        // A preview stored without a thumbnail has a null image, which leaves the ImageView empty.
        holder.image.setImageBitmap(preview.getImage());
        holder.name.setText(preview.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.startMapsActivity(preview.getId());
            }
        });
        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.deleteDrawing(preview.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return previews.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;
        ImageButton deleteBtn;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.preview_image);
            name = view.findViewById(R.id.preview_name);
            deleteBtn = view.findViewById(R.id.preview_delete_btn);
        }
    }
}
