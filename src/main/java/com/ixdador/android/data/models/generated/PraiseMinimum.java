package com.ixdador.android.data.models.generated;

import com.google.gson.annotations.SerializedName;

/**
 * A praise in the list of praises the user gave and received. "type" tells the user's side:
 * "praiser" when the user gave it, "praisee" when the user received it; profile is the other side.
 */
public class PraiseMinimum extends Praise {

    public static final String PRAISER = "praiser";
    public static final String PRAISEE = "praisee";

    @SerializedName("type")
    protected String type;

    public boolean isPraiser() {
        return PRAISER.equals(type);
    }

    public boolean isPraisee() {
        return PRAISEE.equals(type);
    }
}
