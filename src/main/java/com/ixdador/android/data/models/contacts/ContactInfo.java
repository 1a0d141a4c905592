/*
 * Holds one device contact's name, emails, phone numbers and list index, and answers whether typed
 * search text matches any of them. setName also derives the badge letter shown with an optional
 * badge bitmap. Matching is plain substring containment, and the search text itself is never
 * case-folded.
 */
package com.ixdador.android.data.models.contacts;

import android.graphics.Bitmap;

import com.ixdador.android.data.utils.ContactsUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactInfo {
	private String name;
	private String contact_id;

    public ContactInfo(int index){
        setIndex(index);
    }
	private List<String> phoneNumbers;
	private List<String> emails;
	private int index;
	
	/**
	 * Substring match over the stored emails; a null list means no match rather than an error.
	 */
	public boolean isUserEmail(String usertext){
		if(emails != null)
		for(String email: emails){
			if(email.contains(usertext)) return true;
		}
		return false;
	}
	public boolean isUserName(String usertext){
		// The name is lowered but usertext is not, so callers must pass lowercase text for a name
		// match. The name must be set before this runs, or toLowerCase is called on null.
		String nameLowerCase = name.toLowerCase();
		if(nameLowerCase.contains(usertext)) return true;
		
		return false;
	}
	
	public boolean isUserPhoneNUmber(String usertext){
		if(phoneNumbers != null)
		for(String phone: phoneNumbers){
			if(phone.contains(usertext)) return true;
		}
		return false;
	}
	
	public void addEmail(String email){
		if(emails==null) emails = new ArrayList<>();
		// Emails added here are stored lowercase, so a lowercase query matches them; lists given
		// to setEmails are kept exactly as passed.
		emails.add(email.toLowerCase());
	}
	
	public boolean isUserMatching(String usertext){
		// Checks run email, then name, then phone, and stop at the first hit, so the name check is
		// reached only when no email matched.
		if(isUserEmail(usertext) || isUserName(usertext) || isUserPhoneNUmber(usertext))return true;
		
		return false;
	}
	
	private char badgeLetter;
	private Bitmap badge;
    public char getBadgeLetter() {
        return badgeLetter;
    }

    public void setBadgeLetter(char badgeLetter) {
        this.badgeLetter = badgeLetter;
    }
    public Bitmap getBadge() {
        return badge;
    }

    public void setBadge(Bitmap badge) {
        this.badge = badge;
    }

	public String getName() {
		// Returns the form produced by ContactsUtil.toTitleCase, not the raw stored text that
		// isUserName searches.
		return ContactsUtil.toTitleCase(name);
	}

	public void setName(String name) {
		this.name = name;
        // For "xyz" the badge letter becomes 'X'. A null or empty name leaves the previous badge
        // letter unchanged.
        if(name != null && !name.isEmpty()) {
            char firstLetter = name.charAt(0);
            firstLetter = Character.toUpperCase(firstLetter);
            setBadgeLetter(firstLetter);
        }
	}

	public List<String> getPhoneNumbers() {
		return phoneNumbers;
	}

	public void setPhoneNumbers(List<String> phoneNumbers) {
		this.phoneNumbers = phoneNumbers;
	}

	public List<String> getEmails() {
		return emails;
	}

	public void setEmails(List<String> emails) {
		this.emails = emails;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
	public String getContact_id() {
		return contact_id;
	}

	public void setContact_id(String contact_id) {
		this.contact_id = contact_id;
	}
}
