/*
 * Pairs one location with the organizations tied to it, as read from JSON under the keys
 * "locations" and "organizations". The id, equality and hash code all come from the wrapped
 * location, so two instances with the same location are equal whatever their organizations are.
 * getName builds a display name and caches it. copyIntoContentValues writes that name to a "name"
 * column, and assignFields reads it back into the cache. httpGet fetches the location through the
 * secure service, and the other HTTP verbs throw.
 */
package com.ixdador.android.data.models.generated;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ixdador.android.data.models.DBAccess;
import com.ixdador.android.data.models.NetAccess;
import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.service.Callback;
import com.ixdador.android.utils.NotYetImplementedUtilities;
import com.ixdador.android.utils.Objects;

import java.util.ArrayList;

public class LocationOrganization extends NetObject
        implements DBAccess, NetAccess<LocationOrganization, Void> {

    @SerializedName("locations") public Location location;
    @SerializedName("organizations") public ArrayList<Organization> organizations;

    /**
     * The id is the id of the wrapped location.
     */
    @Override
    public String getId() {
        return location != null ? location.getId() : null;
    }

    @Override
    public void setId(String id) {
        // A fresh instance has no location, so one is created here; before that, getId returns
        // null.
        if (location == null) location = new Location();
        location.setId(id);
    }

    @Override
    public String getDBPath() {
        return "locations";
    }

    /**
     * Cache for getName. It is transient, so Gson skips it. Once it is set, whether computed or
     * loaded from a cursor, later changes to organizations are not reflected.
     */
    private transient String name;
    public String getName() {
        if (name != null) return name;
        // Joins common names with '/'. A separator is added only before a non-empty name that
        // follows existing text, so empty names are skipped: ["A", "", "B"] gives
        // "A/B", ["", "B"] gives "B".
        if (organizations != null && !organizations.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Organization o : organizations) {
                // A null organization element would throw here, since the loop calls getCommonName
                // on each element.
                if (!TextUtils.isEmpty(o.getCommonName())) {
                    if (sb.length() != 0) sb.append('/');
                    sb.append(o.getCommonName());
                }
            }
            // The result is cached even when it is empty, for example when every common name is
            // null or empty.
            name = sb.toString();
        } else {
            name = "";
        }
        return name;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * Prefers the first organization's logo. A null logo, or an empty or null list, falls back to
     * the location's primary photo. The result is null if the location is also null. An
     * empty-string logo is not null, so it is returned as is.
     */
    public String getLogoUrl() {
        String logo = null;
        if (organizations != null && !organizations.isEmpty())
            logo = organizations.get(0).getLogoUrl();
        return logo == null && location != null ? location.getPrimaryPhotoUrl() : logo;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof LocationOrganization)) return false;
        LocationOrganization rhs = (LocationOrganization) obj;
        return Objects.equals(location, rhs.location);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(location);
    }

    @Override
    protected void copyIntoContentValues(ContentValues cvs) {
        super.copyIntoContentValues(cvs);
        String name = getName();
        // The column is written only for a non-empty name, so a row built from organizations
        // without common names has no "name" value.
        if (!TextUtils.isEmpty(name))
            cvs.put("name", name);
    }

    @Override
    protected void assignFields(Cursor cursor) {
        super.assignFields(cursor);
        int idx = cursor.getColumnIndex("name");
        // getColumnIndex returns -1 when the column is absent, and the cache is then left alone so
        // getName computes the name later.
        if (idx >= 0) name = cursor.getString(idx);
    }

    @Override
    public void httpGet(Callback<LocationOrganization> callback) {
        // Passes this object's id, which is null if no location is set, together with the string
        // "organizations".
        IxdadorServiceManager.secureServiceInstance.getLocation(
                getId(), "organizations", callback);
    }

    @Override
    public void httpPost(Callback<Void> notUsed) {
        throw new NotYetImplementedUtilities.NotYetImplementedException("httpPost");
    }

    @Override
    public void httpPut(Callback<Void> notUsed) {
        throw new NotYetImplementedUtilities.NotYetImplementedException("httpPut");
    }

    @Override
    public void httpDelete(Callback<Object> callback) {
        throw new NotYetImplementedUtilities.NotYetImplementedException("httpDelete");
    }
}
