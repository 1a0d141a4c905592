package com.ixdador.android.data.models.review;

import com.ixdador.android.data.models.MetaForwardPagination;

/**
 * The Collection interface let us flag njf data models that
 * may have an associated collection to them
 *
 */
public interface NetCollection<T> {
	/**
	 * Returns the forward-pagination meta of the collection tied to this model.
	 */
	public MetaForwardPagination<T> getMetaTag();
}
