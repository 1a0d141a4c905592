/*
 * Cursor loader for locally stored praise rows; the public constructor selects rows whose id
 * equals the given user id, the protected one selects all rows.
 */
package com.ixdador.android.loaders;

import android.content.Context;

import com.ixdador.android.data.models.generated.Praise;

import java.util.List;

public class PraiseLoader extends AbstractResourceLoader<Praise> {

    private static final String SELECTION = "id = ?";
    private static final Praise PROTOTYPE = new Praise();

    protected PraiseLoader(Context context) {
        super(context, PROTOTYPE);
    }

    public PraiseLoader(Context context, String userId) {
        super(context, PROTOTYPE, null, SELECTION, new String[]{userId}, null);
    }

    /**
     * Returns the same list as getResources: null until delivery or after a reset.
     */
    public List<Praise> getProfiles() {
        return getResources();
    }

}
