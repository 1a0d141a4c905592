/*
 * Holds one praise entry: the praising user's id, names and avatar, plus that user's point, review
 * and conversation counts. Gson annotations map the four user fields to JSON keys, and each of
 * those four has a getter, a setter and a chaining with* variant. getAuthorId exposes userId to
 * AuthoredItem code. Equality and hashing cover all seven fields and then defer to NetObject for
 * the rest.
 */
package com.ixdador.android.data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class Praise extends NetObject implements AuthoredItem {

    @Expose
    @SerializedName("user_id")
    private String userId;

    @Expose
    @SerializedName("user_firstname")
    private String userFirstname;

    @Expose
    @SerializedName("user_lastname")
    private String userLastname;

    @Expose
    @SerializedName("user_avatar")
    private String userAvatar;

    private Integer userPointCount;
    private Integer userReviewCount;
    private Integer userConvoCount;

    /**
     *
     * @return
     * The userId
     */
    public String getUserId() {
        return userId;
    }

    /**
     *
     * @param userId
     * The user_id
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Sets the field and returns this so calls can be chained, e.g. new
     * Praise().withUserId(id).withUserFirstname(name).
     */
    public Praise withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    /**
     *
     * @return
     * The userFirstname
     */
    public String getUserFirstname() {
        return userFirstname;
    }

    /**
     *
     * @param userFirstname
     * The user_firstname
     */
    public void setUserFirstname(String userFirstname) {
        this.userFirstname = userFirstname;
    }

    public Praise withUserFirstname(String userFirstname) {
        this.userFirstname = userFirstname;
        return this;
    }

    /**
     *
     * @return
     * The userLastname
     */
    public String getUserLastname() {
        return userLastname;
    }

    /**
     *
     * @param userLastname
     * The user_lastname
     */
    public void setUserLastname(String userLastname) {
        this.userLastname = userLastname;
    }

    public Praise withUserLastname(String userLastname) {
        this.userLastname = userLastname;
        return this;
    }

    /**
     *
     * @return
     * The userAvatar
     */
    public String getUserAvatar() {
        return userAvatar;
    }

    /**
     *
     * @param userAvatar
     * The user_avatar
     */
    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public Praise withUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
        return this;
    }

    @Override
    public String toString() {
        // Builds the text by reflection over this object's fields.
        return ToStringBuilder.reflectionToString(this);
    }

    @Override
    public int hashCode() {
        // Appends the same seven fields in the same order as equals, then the superclass hash, so
        // equal objects hash alike.
        return new HashCodeBuilder().append(userId).append(userFirstname).append(userLastname).append(userAvatar).append(userPointCount).append(userReviewCount).append(userConvoCount).appendSuper(super.hashCode()).toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // Accepts any Praise, subclasses included, then compares field by field and finally with
        // the superclass's equals.
        if ((other instanceof Praise) == false) {
            return false;
        }
        Praise rhs = ((Praise) other);
        return new EqualsBuilder().append(userId, rhs.userId).append(userFirstname, rhs.userFirstname).append(userLastname, rhs.userLastname).append(userAvatar, rhs.userAvatar).append(userPointCount, rhs.userPointCount).append(userReviewCount, rhs.userReviewCount).append(userConvoCount, rhs.userConvoCount).appendSuper(super.equals(other)).isEquals();
    }

    public Integer getUserPointCount() {
        return userPointCount;
    }

    public void setUserPointCount(Integer pointCount) {
        this.userPointCount = pointCount;
    }

    public Integer getUserReviewCount() {
        return userReviewCount;
    }

    public void setUserReviewCount(Integer reviewCount) {
        this.userReviewCount = reviewCount;
    }

    public Integer getUserConvoCount() {
        return userConvoCount;
    }

    public void setUserConvoCount(Integer convoCount) {
        this.userConvoCount = convoCount;
    }

    @Override
    public String getAuthorId() {
        return userId;
    }
}
