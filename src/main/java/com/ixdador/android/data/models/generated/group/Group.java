/*
 * Holds one group as the API returns it, for lists such as AllGroups; Gson fills the fields from
 * JSON, and the setters let code change a group after it is read.
 */
package com.ixdador.android.data.models.generated.group;

import com.google.gson.annotations.Expose;
import com.ixdador.android.data.models.NetObject;

public class Group extends NetObject {

	@Expose
	private String type;
	@Expose
	private String name;
	@Expose
	private String description;
	@Expose
	private String access;
	@Expose
	private String cover_photo_url;
	@Expose
	private String web_url;
	/**
	 * A missing key leaves 0 here and false in member, not null.
	 */
	@Expose
	private int members_count;
	@Expose
	private boolean member;
	/**
	 * Kept as the raw date text; ISO8601Utils.parse turns it into a Date.
	 */
	@Expose
	private String updated_at;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * For example "public".
	 */
	public String getAccess() {
		return access;
	}

	public void setAccess(String access) {
		this.access = access;
	}

	public String getCover_photo_url() {
		return cover_photo_url;
	}

	public void setCover_photo_url(String cover_photo_url) {
		this.cover_photo_url = cover_photo_url;
	}

	public String getWeb_url() {
		return web_url;
	}

	public void setWeb_url(String web_url) {
		this.web_url = web_url;
	}

	public int getMembers_count() {
		return members_count;
	}

	public void setMembers_count(int members_count) {
		this.members_count = members_count;
	}

	/**
	 * Whether the user is a member of this group.
	 */
	public void setMember(boolean member) {
		this.member = member;
	}

	public String getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}
}
