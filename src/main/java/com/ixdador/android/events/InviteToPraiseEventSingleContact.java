/*
 * Holds a list of selected contacts. It has only the default constructor, so
 * getContactListSelected returns null until setContactListSelected is called.
 */
package com.ixdador.android.events;

import com.ixdador.android.data.models.contacts.ContactInfo;

import java.util.List;

public class InviteToPraiseEventSingleContact {
    private List<ContactInfo> contactListSelected;

    public List<ContactInfo> getContactListSelected() {
        return contactListSelected;
    }

    public void setContactListSelected(List<ContactInfo> contactListSelected) {
        this.contactListSelected = contactListSelected;
    }
}
