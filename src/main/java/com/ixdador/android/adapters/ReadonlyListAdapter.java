package com.ixdador.android.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list the adapter does not change on its own. The list given to setData is
 * kept (not copied), so a caller that edits it and calls notifyDataSetChanged is shown the edit;
 * addData appends to it.
 */
public abstract class ReadonlyListAdapter<T> extends BaseAdapter {
    protected final Context context;
    private List<T> data = new ArrayList<>();
    private int registeredObservers;

    public ReadonlyListAdapter(Context context) {
        this.context = context;
    }

    /** Shows data (null: an empty list). */
    public void setData(List<T> data) {
        this.data = data != null ? data : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public void addData(List<T> more) {
        if (more != null)
            data.addAll(more);
        notifyDataSetChanged();
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public synchronized void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        registeredObservers++;
    }

    @Override
    public synchronized void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        registeredObservers--;
    }

    /** How many observers (list views) are registered now. */
    public synchronized int countOfRegisteredObservers() {
        return registeredObservers;
    }
}
