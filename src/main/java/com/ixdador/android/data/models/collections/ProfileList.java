/*
 * Holds one page of profiles plus Meta and fetches it in one of two modes chosen by the transient
 * type: a keyword and location search, or the people landing feed. Batch extends it to collect
 * profile ids from any thread and fetch them together in one getProfilesByIds request. The search
 * inputs are transient and never serialized, and only GET is supported.
 */
package com.ixdador.android.data.models.collections;

import com.google.gson.annotations.Expose;
import com.ixdador.android.data.models.Meta;
import com.ixdador.android.data.models.NetAccess;
import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.data.models.PathIdList;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.service.Callback;
import com.ixdador.android.utils.NotYetImplementedUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ProfileList extends NetObject implements NetAccess<ProfileList, Void>
{
	public enum Type
	{
		DEFAULT, PEOPLE_LANDING_FEED
	}

	@Expose
	private List<Profile> profiles = new ArrayList<Profile>();
	@Expose
	private Meta meta;

	private transient String keywords;
	private transient String location;
	private transient int page;
	/**
	 * Defaults to DEFAULT, so a list whose type is never set runs a search.
	 */
	private transient Type type = Type.DEFAULT;

	public List<Profile> getProfiles()
	{
		return profiles;
	}
	public void setProfiles(List<Profile> profiles)
	{
		this.profiles = profiles;
	}
	public Meta getMeta()
	{
		return meta;
	}
	public void setMeta(Meta meta)
	{
		this.meta = meta;
	}

	public String getKeywords()
	{
		return keywords;
	}
	public void setKeywords(String keywords)
	{
		this.keywords = keywords;
	}
	public String getLocation()
	{
		return location;
	}
	public void setLocation(String location)
	{
		this.location = location;
	}
	public int getPage()
	{
		return page;
	}
	public void setPage(int page)
	{
		this.page = page;
	}
	public Type getType()
	{
		return type;
	}
	public void setType(Type type)
	{
		this.type = type;
	}

	@Override
	public void httpGet(Callback<ProfileList> callback)
	{
		switch(type)
		{
			case PEOPLE_LANDING_FEED:
				// The feed request sends only the page; keywords and location are ignored.
				IxdadorServiceManager.secureServiceInstance.getPeopleFeed(getPage(), callback);
				break;
			case DEFAULT:
			default:
				IxdadorServiceManager.secureServiceInstance.searchProfiles(getKeywords(), getLocation(), getPage(), callback);
				break;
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

	public static class Batch extends ProfileList
	{
		/**
		 * Ids waiting for the next httpGet; add, remove and drainInto all hold this object's lock
		 * while touching it.
		 */
		final PathIdList pathIdList = new PathIdList();
	
		/**
		 * Skips duplicates both among pending ids and within one call, e.g. add("a","b","a") with
		 * "a" already pending adds only "b" and returns true; returns false when nothing new was
		 * added.
		 */
		public synchronized boolean add(String... ids)
		{
			boolean added = false;
			for(String id : ids)
			{
				if(!pathIdList.contains(id))
				{
					pathIdList.add(id);
					added = true;
				}
			}
			return added;
		}
		public synchronized boolean remove(Collection<String> ids)
		{
			return pathIdList.removeAll(ids);
		}
		@Override
		public void httpGet(Callback<ProfileList> callback)
		{
			PathIdList list = new PathIdList();
			// The ids are copied and cleared under one lock, so each id goes out in only one
			// request; ids added after this point wait for the next httpGet.
			drainInto(list);
			if(!list.isEmpty())
			{
				IxdadorServiceManager.secureServiceInstance.getProfilesByIds(list, callback);
			}
			else
			{
				// With nothing pending no request is made, and success runs at once with an empty
				// ProfileList and a null Response.
				callback.success(new ProfileList(), null);
			}
		}
	
		private synchronized void drainInto(PathIdList listOut)
		{
			listOut.addAll(pathIdList);
			pathIdList.clear();
		}
	}

}
