/*
 * Base for praise collections parsed from JSON, in three shapes: SinglePraisee for a praisees key
 * holding one object, Praisees for one holding an array, and Praisers for a praisers array, which
 * can also fetch itself page by page. Each shape returns its entries as a List from getPraises.
 * All share the meta paging tag and an owner id that is transient and never serialized.
 */
package com.ixdador.android.data.models.collections;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ixdador.android.data.models.Meta;
import com.ixdador.android.data.models.NetAccess;
import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.data.models.generated.Praise;
import com.ixdador.android.data.models.review.NetCollection;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.service.Callback;
import com.ixdador.android.utils.NotYetImplementedUtilities;

import java.util.ArrayList;
import java.util.List;

public abstract class PraiseList extends NetObject implements NetCollection<Integer>
{
	@SerializedName("meta")
	protected Meta metaTag;

	/**
	 * Id of the user the praises belong to; null or empty makes Praisers.httpGet request the
	 * logged-in user's praises instead.
	 */
	protected transient String ownerId;

	public Meta getMetaTag()
	{
		return metaTag;
	}

	public abstract List<Praise> getPraises();

	public String getOwnerId()
	{
		return ownerId;
	}

	public void setOwnerId(String ownerId)
	{
		this.ownerId = ownerId;
	}

	public static class SinglePraisee extends PraiseList
	{
		@SerializedName("praisees")
		Praise praisee;

		@Override
		public List<Praise> getPraises()
		{
			// Builds a new list on each call: it is empty when the praisees key was absent or null
			// and otherwise holds the single entry, so callers never get null.
			List<Praise> listOfOne = new ArrayList<Praise>();
			if(praisee != null)
			{
				listOfOne.add(praisee);
			}
			return listOfOne;
		}
	}

	public static class Praisees extends PraiseList
	{
		@SerializedName("praisees")
		private List<Praise> praises;

		public Praisees(List<Praise> praises, String ownderId)
		{
			this.praises = praises;
			this.ownerId = ownderId;
		}

		public List<Praise> getPraises()
		{
			// May return null if the array was absent from the JSON and no list was set.
			return praises;
		}

		public void setPraises(List<Praise> praises)
		{
			this.praises = praises;
		}
	}

	public static class Praisers extends PraiseList implements NetAccess<PraiseList.Praisers, Void>
	{
		@SerializedName("praisers")
		private List<Praise> praises;

		private transient int pageSize;

		public Praisers()
		{
			// Creates the Meta that setPage writes the page into and httpGet reads it back from.
			metaTag = new Meta();
		}

		public Praisers(List<Praise> praises, String ownerId)
		{
			this.praises = praises;
			this.ownerId = ownerId;
		}

		public void setPage(int page)
		{
			// Stored in metaTag's pages field, which httpGet sends as the page argument.
			metaTag.setPages(page);
		}

		public void setPageSize(int pageSize)
		{
			this.pageSize = pageSize;
		}

		public List<Praise> getPraises()
		{
			return praises;
		}

		public void setPraises(List<Praise> praises)
		{
			this.praises = praises;
		}

		@Override
		public void httpGet(Callback<Praisers> callback)
		{
			// TextUtils.isEmpty treats null and "" alike, so both go to the logged-in user's
			// endpoint; pageSize is sent as it is and stays 0 until setPageSize is called.
			if(TextUtils.isEmpty(ownerId))
			{
				IxdadorServiceManager.secureServiceInstance.getPraisesForLoggedInUser(metaTag.getPages(), pageSize, callback);
			}
			else
			{
				IxdadorServiceManager.secureServiceInstance.getPraisesForUserById(ownerId, metaTag.getPages(), pageSize, callback);
			}
		}

		@Override
		public void httpPost(Callback<Void> callback)
		{
			throw new NotYetImplementedUtilities.NotYetImplementedException("httpPost");
		}

		@Override
		public void httpPut(Callback<Void> callback)
		{
			throw new NotYetImplementedUtilities.NotYetImplementedException("httpPut");
		}

		@Override
		public void httpDelete(Callback<Object> callback)
		{
			throw new NotYetImplementedUtilities.NotYetImplementedException("httpDelete");
		}
	}
}
