/*
 * Holds one page of followed profiles, parsed from the profiles key, together with its Meta block.
 */
package com.ixdador.android.data.models.collections;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixdador.android.data.models.Meta;
import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.data.models.generated.ProfileFollow;

import java.util.ArrayList;
import java.util.List;

public class ProfileFollowList extends NetObject
{
	@Expose
	private Meta meta;
	@SerializedName("profiles")
	private List<ProfileFollow> profile_follows = new ArrayList<ProfileFollow>();

	/**
	 * Returns the same list object through an unchecked cast to List<Profile>; no elements are
	 * copied or converted, so they remain ProfileFollow instances.
	 */
	public List<Profile> getProfileList() {
		return (List<Profile>)(List<?>)profile_follows;
	}
	public List<ProfileFollow> getProfiles()
	{
		return profile_follows;
	}
	public void setProfiles(List<ProfileFollow> profiles)
	{
		this.profile_follows = profiles;
	}
	public Meta getMeta()
	{
		return meta;
	}
	public void setMeta(Meta meta)
	{
		this.meta = meta;
	}

}
