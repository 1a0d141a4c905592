/*
 * Shows each title of a shared LinkedHashSet as a checked toggle button; clicking one removes its
 * title from that same set and reports the change. Views come from a single iterator over the set,
 * in insertion order. So getView must be called with positions 0, 1, 2 and so on, starting again
 * from 0 after the set changes.
 */
package com.ixdador.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.logging.Log;
import com.ixdador.android.views.PageableFlowLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * This adapter is used when clicking a button should result in unselecting the button.
 * On click it removes the button's title from the selected titles.
 */
public class SelectedItemsLayoutAdapter extends IxdadorFlowLayoutAdapter {

    private LinkedHashSet<String> selectedTitles;
    /**
     * Created anew when position 0 is requested and advanced once per getView call.
     */
    private Iterator<String> iterator;

    public SelectedItemsLayoutAdapter(Context context, LinkedHashSet<String> titles) {
        super(context);
        this.selectedTitles = titles;
    }

    @Override
    public int getViewCount() {
        return selectedTitles.size();
    }

    @Override
    public View getView(int i, ViewGroup parent) {
        if (i == 0) {
            iterator = selectedTitles.iterator();
        }
        LayoutInflater inflater = (LayoutInflater) getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ToggleButton button = (ToggleButton) inflater.inflate(R.layout.flow_layout_button, parent, false);
        // Asking for more positions than the set has left makes next() throw
        // NoSuchElementException.
        String title = iterator.next();
        button.setText(title);
        button.setChecked(true);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToggleButton button = (ToggleButton) v;
                selectedTitles.remove(button.getText().toString());
                notifySelectionChanged(v);
            }
        });
        return button;
    }

    @Override
    public View getNextPageView(ViewGroup parent) {
        return null;
    }

    @Override
    public void onViewPositionsSet(ArrayList<PageableFlowLayout.SwappedPositions> swappedPositions) {
        // irrelevant here
    }

    /**
     * Logs the set's contents, then returns the live set rather than a copy.
     */
    public LinkedHashSet<String> getSelectedTitles() {
        Log.d("get selected", selectedTitles.toString());
        return selectedTitles;
    }

}
