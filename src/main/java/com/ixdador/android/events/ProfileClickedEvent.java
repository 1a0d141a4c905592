/*
 * Carries a profile click as either a praisers list or a single praise id; each constructor fills
 * one of the two and sets the ClickType that names it, leaving the other null.
 */
package com.ixdador.android.events;

import com.ixdador.android.data.models.collections.PraiseList;

public class ProfileClickedEvent {

    private String praiseId;
    private PraiseList.Praisers praiseList;

    public static enum ClickType {
        LIST, SINGLE_PRAISE
    };

    private ClickType clickType;

    public ProfileClickedEvent(PraiseList.Praisers p) {
        this.praiseList = p;
        this.clickType = ClickType.LIST;
    }

    public ProfileClickedEvent(String praiseId) {
        this.praiseId = praiseId;
        this.clickType = ClickType.SINGLE_PRAISE;
    }

    /**
     * Read this first to know which of the two getters was set.
     */
    public ClickType getClickType() {
        return clickType;
    }

    public String getPraiseId() {
        return praiseId;
    }

    public PraiseList.Praisers getPraiseList() {
        return praiseList;
    }

}
