package com.ixdador.android.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * String spinner adapter whose position 0 is a blank entry ("  -  ") meaning "not set"; the given
 * items follow from position 1. The caller's list is copied, so one list can back several
 * adapters.
 */
public class CustomSpinnerAdapter extends ArrayAdapter<String> {

    public static final String BLANK_ENTRY = "  -  ";

    public CustomSpinnerAdapter(Context context, int resource, List<String> items) {
        super(context, resource, withBlankEntry(items));
    }

    private static List<String> withBlankEntry(List<String> items) {
        List<String> entries = new ArrayList<>(items.size() + 1);
        entries.add(BLANK_ENTRY);
        entries.addAll(items);
        return entries;
    }
}
