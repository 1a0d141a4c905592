/*
 * Shows a fixed list of strings as read-only tags in a pageable flow layout. Each position gets a
 * newly inflated text view, and the adapter supplies no next-page view and ignores position swaps.
 */
package com.ixdador.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.views.PageableFlowLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DisplayOnlyFlowLayoutAdapter extends IxdadorFlowLayoutAdapter {

    /**
     * Kept by reference, so later changes to the caller's list change the count and the texts on
     * the next layout.
     */
    private List<String> titles;
    private Iterator<String> iterator;

    public DisplayOnlyFlowLayoutAdapter(Context context, List<String> titles) {
        super(context);
        this.titles = titles;
    }

    /**
     * The tags are display-only, so any swapped positions are ignored.
     */
    @Override
    public void onViewPositionsSet(ArrayList<PageableFlowLayout.SwappedPositions> swappedPositions) {

    }

    @Override
    public int getViewCount() {
        return titles.size();
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        // Inflated fresh on every call with no recycling. Passing the parent without attaching
        // gives the view that parent's layout params.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView view = (TextView) inflater.inflate(R.layout.flow_layout_display_text, parent, false);
        String title = titles.get(position);
        view.setText(title);
        return view;
    }

    @Override
    public View getNextPageView(ViewGroup parent) {
        return null;

    }

}
