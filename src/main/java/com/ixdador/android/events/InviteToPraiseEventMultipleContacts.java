/*
 * Turns a list of selected contacts into a PraiseInvitation. getCSVEmails and getCSVNames each
 * walk the list in order and join one value per contact with commas, and getInvitation puts both
 * strings into a new invitation. The list is stored by reference, so the strings reflect its
 * contents at the moment they are built, and a null list throws NullPointerException when
 * iterated.
 */
package com.ixdador.android.events;

import com.ixdador.android.data.models.contacts.ContactInfo;
import com.ixdador.android.data.models.contacts.PraiseInvitation;

import java.util.List;

public class InviteToPraiseEventMultipleContacts {
    private List<ContactInfo> contactListSelected;

    public InviteToPraiseEventMultipleContacts (List<ContactInfo> selectedList){
        this.contactListSelected = selectedList;
    }

    public List<ContactInfo> getContactListSelected() {
        return contactListSelected;
    }

    public void setContactListSelected(List<ContactInfo> contactListSelected) {
        this.contactListSelected = contactListSelected;
    }

    public String getCSVEmails() {
        String names = "";
        for (ContactInfo contact : contactListSelected) {

            // A comma is added only once the string is non-empty. Contacts a and b give a,b, and
            // an empty list gives an empty string.
            if (names.length() > 0) {
                names += ',';
            }

            // only the first e-mail of each contact is used
            names += contact.getEmails().get(0);
        }

        return names;
    }

    public String getCSVNames() {
        String names = "";
        for (ContactInfo contact : contactListSelected) {

            if (names.length() > 0) {
                names += ',';
            }

            names += contact.getName();
        }

        return names;
    }

    public PraiseInvitation getInvitation() {
        PraiseInvitation pi = new PraiseInvitation();
        pi.setCsvEmail(getCSVEmails());
        pi.setCsvNames(getCSVNames());
        return pi;
    }
}
