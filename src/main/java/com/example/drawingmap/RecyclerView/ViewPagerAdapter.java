/*
 * Shows a fixed set of static layouts as ViewPager2 pages, one per array entry. Each page gets its
 * own view type so the right layout is inflated for it. Nothing is bound afterwards.
 */
package com.example.drawingmap.RecyclerView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Pages for ViewPager2: one page a layout, shown as it is.
 */
public class ViewPagerAdapter extends RecyclerView.Adapter<ViewPagerAdapter.PageHolder> {
    private int[] layouts;

    public ViewPagerAdapter(int[] layouts) {
        this.layouts = layouts;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type equals the position, so onCreateViewHolder can use it as the index into
        // layouts, and a holder is only reused for the same page.
        return position;
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PageHolder(LayoutInflater.from(parent.getContext())
                .inflate(layouts[viewType], parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return layouts.length;
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        PageHolder(View view) {
            super(view);
        }
    }
}
