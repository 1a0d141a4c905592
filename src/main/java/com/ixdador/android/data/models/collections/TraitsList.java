/*
 * Wraps a list of trait strings for the JSON traits key; getTraits returns the stored list itself,
 * not a copy.
 */
package com.ixdador.android.data.models.collections;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TraitsList {

    @SerializedName("traits")
    private List<String> traits;

    public TraitsList(List<String> traits) {
        this.traits = traits;
    }

    public List<String> getTraits() {
        return traits;
    }
}
