/*
 * Tracks search query inputs as an array of trimmed strings, taken either directly or from
 * EditText widgets in the order given.
 */
package com.ixdador.android.data.models.changemanagers;

import android.widget.EditText;

public class SearchQueryChangeManager extends StringArrayChangeManager {
    public SearchQueryChangeManager(String... strings) {
        super(strings);
    }

    public SearchQueryChangeManager(EditText... fields) {
        this(stringsFromFields(fields));
    }

    private static String stringFromField(EditText f) {
        String text = "";

        // A null widget, null text or whitespace-only text yields an empty string, so "  " and a
        // missing field compare equal; "  cafe " becomes "cafe".
        if (f != null && f.getText() != null && f.getText().toString().trim().length() > 0) {
            text = f.getText().toString().trim();
        }

        return text;
    }

    private static String[] stringsFromFields(EditText[] fields) {
        final String[] strs = new String[fields.length];

        int i = 0;
        for (EditText f : fields) {
            strs[i] = stringFromField(f);
            ++i;
        }

        return strs;
    }

    public synchronized void updateValues(EditText... fields) {
        // Replaces the working values with fresh snapshots of the fields; the baseline stays
        // untouched.
        currentStringValues = stringsFromFields(fields);
    }

    @Override
    public synchronized ChangeManager generateManagerWithCurrentData() {
        return new SearchQueryChangeManager(currentStringValues.clone());
    }
}
