/*
 * Holds one contact's id, name, phone numbers and email list, and writes them as columns of the
 * "contacts" store through the NetObject and DBAccess hooks. The emails are kept as a list in
 * memory and flattened to one comma-joined string for both logging and storage. isGoodToAdd
 * decides acceptance from that list alone.
 */
package com.ixdador.android.data.models.service;

import android.content.ContentValues;
import android.text.TextUtils;

import com.ixdador.android.data.models.DBAccess;
import com.ixdador.android.data.models.NetObject;

import java.util.ArrayList;
import java.util.List;

public class ContactItem extends NetObject implements DBAccess {


    private String contactID;
    private String contactName;
    private String contactEmailType;
    /**
     * Phone starts as an empty string and the email list as an empty list, so a fresh item logs
     * and stores these two without nulls.
     */
    private String contactPhone = "";
    private List<String> contactEmail = new ArrayList<String>();
    private String contactWNumber;


    public String getContactID() {
        return contactID;
    }

    public void setContactID(String contactID) {
        this.contactID = contactID;
    }


    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getContactWNumber() {
        return contactWNumber;
    }

    public void setContactWNumber(String contactWNumber) {
        this.contactWNumber = contactWNumber;
    }

    public List<String> getContactEmail() {
        return contactEmail;
    }

    public void setContactEmail(List<String> contactEmails) {
        this.contactEmail = contactEmails;
    }

    public String getContactEmailType() {
        return contactEmailType;
    }

    public void setContactEmailType(String contactEmailType) {
        this.contactEmailType = contactEmailType;
    }


    /**
     * Example: name "Ann", phone "555" and emails ["a@x","b@y"] give "Ann : 555 - a@x,b@y - ".
     */
    public String toLogString() {
        return contactName + " : " + contactPhone + " - " + TextUtils.join(",",this.getContactEmail()) + " - ";
    }

    /**
     * True only when at least one email is held, whatever the phone fields contain.
     */
    public boolean isGoodToAdd() {

        if (this.contactEmail.size() > 0)
            return true;

        return false;
    }


    @Override
    protected void copyIntoContentValues(ContentValues values) {
        // The parent class puts its own columns first, and the puts below add the contact columns.
        super.copyIntoContentValues(values);

        values.put("contact_id", this.getContactID());
        values.put("contact_name", this.getContactName());
        values.put("contact_phone", this.getContactPhone());
        values.put("contact_email", TextUtils.join(",",this.getContactEmail()));
        values.put("contact_wphone", this.getContactWNumber());
        // Always stored as an empty string, independent of any field.
        values.put("contact_wemail", "");
    }

    @Override
    public String getDBPath() {

        return "contacts";
    }
}
