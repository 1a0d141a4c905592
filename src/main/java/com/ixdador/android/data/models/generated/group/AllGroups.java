package com.ixdador.android.data.models.generated.group;

import com.google.gson.annotations.Expose;
import com.ixdador.android.data.models.Meta;
import com.ixdador.android.data.models.NetObject;

import java.util.List;

/**
 * A page of all groups, with its paging meta.
 */
public class AllGroups extends NetObject {

	@Expose
	private List<Group> groups;
	@Expose
	private Meta meta;

	public List<Group> getGroups() {
		return groups;
	}

	public Meta getMeta() {
		return meta;
	}
}
