/*
 * Builds a flow of toggle buttons, one per title, and keeps a shared LinkedHashSet of the titles
 * the user has checked. The select mode decides what a check does: SELECT_SOME caps the set at
 * maxSelection, SELECT_ONE replaces any earlier choice, and UNLIMITED just adds. A lock flag, set
 * once the set is full, makes unchecked buttons unclickable when views are next built. Reorders
 * reported by the layout are copied into the titles list, so later getView positions match.
 */
package com.ixdador.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.ui.FontChanger;
import com.ixdador.android.views.PageableFlowLayout;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class SelectableItemsLayoutAdapter extends IxdadorFlowLayoutAdapter {
    private ArrayList<String> titles;
    private LinkedHashSet<String> selectedTitles;
    private LayoutInflater inflater;
    /**
     * True when the selected set already holds maxSelection titles or more; it starts from the
     * passed-in set, so 5 preselected titles with the default cap of 5 give true.
     */
    private boolean lock;
    private SelectMode selectMode = SelectMode.SELECT_SOME;
    private int maxSelection;
    private int itemLayoutResId;

    public static enum SelectMode {
        UNLIMITED,
        SELECT_ONE,
        SELECT_SOME;
    }

    public SelectableItemsLayoutAdapter(Context context, ArrayList<String> titles, LinkedHashSet<String> selectedTitles) {
       this(context, titles, selectedTitles, SelectMode.SELECT_SOME, 5);
    }

    public SelectableItemsLayoutAdapter(Context context, ArrayList<String> titles, LinkedHashSet<String> selectedTitles, SelectMode selectMode) {
       this(context, titles, selectedTitles, selectMode, 5);
    }
    public SelectableItemsLayoutAdapter(Context context, ArrayList<String> titles, LinkedHashSet<String> selectedTitles, SelectMode selectMode, int maxSelection) {
        super(context);
        this.selectMode = selectMode;
        this.titles = titles;
        this.selectedTitles = selectedTitles;
        this.maxSelection = maxSelection;
        setItemLayoutResId(R.layout.flow_layout_button);
        lock = !(selectedTitles.size() < this.maxSelection);
        inflater = (LayoutInflater) getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getViewCount() {
        return titles.size();
    }

    @Override
    public View getView(int i, ViewGroup parent) {
        // Each call inflates a new button rather than reusing a view.
        ToggleButton button = (ToggleButton) inflater.inflate(getItemLayoutResId(), parent, false);
        FontChanger.changeTypeface(getContext(), button, "Roboto-Regular.ttf");
        final String title = titles.get(i);
        button.setText(title);

        if (selectedTitles.contains(title)) {
            button.setChecked(true);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToggleButton button = (ToggleButton) v;
                if (button.isChecked()) {
                    switch (selectMode) {
                        case SELECT_SOME:
                            // With maxSelection 5 and four titles already chosen, this check fills
                            // the set, so lock is set just before the fifth title is added.
                            if (selectedTitles.size() == maxSelection - 1) {
                                lock = true;
                            }
                            selectedTitles.add(button.getText().toString());
                            ((PageableFlowLayout) parent).updateLayout();
                            break;
                        case SELECT_ONE:
                            // Clearing first keeps the set at no more than one title, so the
                            // earlier choice is dropped from it.
                            if (selectedTitles.size() > 0) {
                                selectedTitles.clear();
                            }
                            selectedTitles.add(button.getText().toString());
                            ((PageableFlowLayout) parent).updateLayout();

                            break;
                        // This mode has no cap and does not ask for a layout update.
                        case UNLIMITED:
                            selectedTitles.add(button.getText().toString());
                    }
                } else {
                    // Unchecking while locked takes the set below the cap, so lock is cleared and
                    // the layout updated; buttons built after this are clickable again.
                    if (lock) {
                        lock = false;
                        ((PageableFlowLayout) parent).updateLayout();
                    }
                    selectedTitles.remove(button.getText().toString());
                }
                notifySelectionChanged(v);
            }
        });

        // Checked buttons are left clickable, so a full selection can still be reduced.
        if(!button.isChecked()) {
            button.setClickable(lock ? false : true);
        }

        return button;
    }

    @Override
    public View getNextPageView(ViewGroup parent) {
        return inflater.inflate(R.layout.flow_layout_more_button, parent, false);
    }

    @Override
    public void onViewPositionsSet(ArrayList<PageableFlowLayout.SwappedPositions> swappedPositions) {
        // Inserting at the new position shifts the old entry up by one, hence the removal at
        // originalPos + 1; for example, [A,B,C,D] with a move from 3 to 1 becomes [A,D,B,C,D] and
        // then [A,D,B,C].
        for (PageableFlowLayout.SwappedPositions swap : swappedPositions) {
            int originalPos = swap.getOriginalPosition();
            int newPos = swap.getNewPosition();
            String movedTitle = titles.get(originalPos);
            titles.add(newPos, movedTitle);
            titles.remove(originalPos + 1);
        }
    }

    public int getMaxSelection() {
        return maxSelection;
    }

    /**
     * lock is not recomputed here; it changes only on the next click.
     */
    public void setMaxSelection(int maxSelection) {
        this.maxSelection = maxSelection;
    }

    public LinkedHashSet<String> getSelectedTitles() {
        return selectedTitles;
    }

    public void setSelectedTitles(LinkedHashSet<String> selectedTitles) {
        this.selectedTitles = selectedTitles;
    }

    public int getItemLayoutResId() {
        return itemLayoutResId;
    }

    public void setItemLayoutResId(int itemLayoutResId) {
        this.itemLayoutResId = itemLayoutResId;
    }
}
