/*
 * Lists saved drawings as previews in a RecyclerView and opens MapsActivity with a drawing id. The
 * new-drawing button sends -1; otherwise the id comes through the adapter's callbacks. The list is
 * fed by a LiveData observed from onActivityCreated. onResume asks the repository to reload, so
 * the list refreshes when the user returns. viewModel is assigned in onActivityCreated, before
 * onResume and before the adapter can call deleteDrawing.
 */
package com.example.drawingmap.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.example.drawingmap.Activities.MapsActivity;
import com.example.drawingmap.R;
import com.example.drawingmap.RecyclerView.DrawingPreview;
import com.example.drawingmap.RecyclerView.DrawingsPreviewAdapter;
import com.example.drawingmap.Room.Models.Drawing;
import com.example.drawingmap.Room.MyViewModel;
import com.example.drawingmap.ShareManager;

import java.util.ArrayList;
import java.util.List;

public class PaintingFragment extends Fragment implements DrawingsPreviewAdapter.OnActionListener {
    private RecyclerView recyclerView;
    private DrawingsPreviewAdapter adapter;
    private MyViewModel viewModel;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.painting_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.drawings_view);
        Button newDraw = view.findViewById(R.id.draw_new_btn);
        newDraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends id -1 instead of the id of a stored drawing.
                startMapsActivity(-1);
            }
        });
    }

    @Override
    public void startMapsActivity(long id) {
        Intent intent = new Intent(getContext(), MapsActivity.class);
        // Stored as a long extra under "drawing_id", so the receiving side must read it as a long
        // with the same key.
        intent.putExtra("drawing_id", id);
        Log.i("PUT_EXTRA_ID", String.valueOf(id));
        startActivity(intent);
    }

    @Override
    public void deleteDrawing(long id) {
        // The list is not changed here; the removal reaches the screen through the LiveData
        // observer.
        viewModel.getDrawingRep().delete(id);
        Toast.makeText(getContext(),
                R.string.drawing_delete, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to this fragment, so the repository lives as long as the fragment does.
        viewModel = ViewModelProviders.of(this).get(MyViewModel.class);
        final LiveData<List<Drawing>> drawings = viewModel.getDrawingRep().getAllDrawings();

        drawings.observe(getViewLifecycleOwner(), new Observer<List<Drawing>>() {
            @Override
            public void onChanged(List<Drawing> fetchedDrawings) {
                Log.i("GET_ALL_DRAWINGS", "STARTED");
                // The first emission on each view creates the adapter; later ones reload its data,
                // so the RecyclerView keeps a single adapter.
                if(recyclerView.getAdapter() == null) fillView(fetchedDrawings);
                else {
                    adapter.reloadData(createPreviewSet(fetchedDrawings));
                    Log.i("GET_ALL_DRAWINGS", "UPDATED");
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // No adapter yet when the fragment goes before the first list arrives.
        if(adapter != null) adapter.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("PAINTING_FRAGMENT", "RESUMED");
        // Triggers a fresh emission on each return, so edits made in MapsActivity show up in the
        // list.
        viewModel.getDrawingRep().reloadAllDrawings();
    }

    private ArrayList<DrawingPreview> createPreviewSet(List<Drawing> drawings) {
        ArrayList<DrawingPreview> tempList = new ArrayList<>();
        for(Drawing drawing : drawings) {
            // Each preview loads its stored image by drawing id, along with the id and name the
            // adapter callbacks use.
            ShareManager manager = new ShareManager(getContext());
            tempList.add(new DrawingPreview(manager
                    .loadImageInternal(drawing.getId()),
                    drawing.getId(), drawing.getName()));
        }
        return tempList;
    }

    private void fillView(List<Drawing> drawings) {
        // This fragment is the adapter's OnActionListener, so preview actions come back to
        // startMapsActivity and deleteDrawing.
        adapter = new DrawingsPreviewAdapter(createPreviewSet(drawings), this);
        recyclerView.setAdapter(adapter);
    }
}
