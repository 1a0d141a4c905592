/*
 * Lists the ways to browse company locations, each with a title resource, a jobs-link flag and a
 * string id used as the tab tag.
 */
package com.ixdador.android.fragments.companies;

import com.ixdador.Ixdador1.R;

public enum BrowseLocationsSorting {

    /**
     * Declaration order is the tab index and is stored in fragment arguments by ordinal, so NEARBY
     * is tab 0.
     */
    NEARBY(R.string.browse_locations_nearby_title, true, "nearby_tab"),
    REVIEW(R.string.browse_locations_top_reviewed_title, false, "top_tab");

    private int titleResId;
    private boolean linksToJobs;
    private String id;

    BrowseLocationsSorting(int titleResId, boolean linksToJobs, String id) {
        this.titleResId = titleResId;
        this.linksToJobs = linksToJobs;
        this.id = id;
    }

    public static BrowseLocationsSorting getDefaultMode() {
        return NEARBY;
    }

    public static BrowseLocationsSorting fromId(String id) {
        for (BrowseLocationsSorting mode : BrowseLocationsSorting.values()) {
            if (mode.getId().equals(id)) {
                return mode;
            }
        }
        // No match, including a null id, gives null.
        return null;
    }

    public String getId() {
        return id;
    }

    public boolean isLinksToJobs() {
        return linksToJobs;
    }

    public int getTitleResId() {
        return titleResId;
    }
}
