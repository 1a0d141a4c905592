package com.ixdador.android.data.models.generated.group;

import com.google.gson.annotations.Expose;
import com.ixdador.android.data.models.NetObject;

public class GroupMember extends NetObject {

	@Expose
	private String type;
	@Expose
	private String profile_id;
	@Expose
	private boolean is_admin;
	@Expose
	private String updated_at;
	@Expose
	private String group;

	/**
	 *
	 * @return
	 * The type
	 */
	public String getType() {
		return type;
	}

	/**
	 *
	 * The type
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 *
	 * @return
	 * The profile_id
	 */
	public String getProfile_id() {
		return profile_id;
	}

	/**
	 *
	 * @param profile_id
	 * The profile_id
	 */
	public void setProfile_id(String profile_id) {
		this.profile_id = profile_id;
	}

	/**
	 *
	 * @return
	 * The is_admin
	 */
	public boolean is_admin() {
		// Named is_admin() rather than isIs_admin(), so bean-style lookup will not pair it with
		// setIs_admin.
		return is_admin;
	}

	/**
	 *
	 * The is_admin
	 */
	public void setIs_admin(boolean is_admin) {
		this.is_admin = is_admin;
	}

	/**
	 *
	 * @return
	 * The updated_at
	 */
	public String getUpdated_at() {
		return updated_at;
	}

	/**
	 *
	 * The updated_at
	 */
	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}

	/**
	 *
	 * @return
	 * The group
	 */
	public String getGroup() {
		// A group id, compared against GroupUtils.JOBCASER_ID_linkID when GroupMembership sorts
		// its members.
		return group;
	}

	/**
	 *
	 * The group
	 */
	public void setGroup(String group) {
		this.group = group;
	}

}
