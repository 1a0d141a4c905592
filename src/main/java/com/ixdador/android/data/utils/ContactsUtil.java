/*
 * Reads the device address book through the Android Contacts provider. fetchAllContacts walks
 * every email row sorted by display name and builds one ContactInfo per row from that row's
 * contact id, name and address. It keeps entries that report at least one email and drives a
 * ProgressCallback along the way. Private helpers query the phone numbers, emails or photo for a
 * single contact id, and toTitleCase recases names on its own.
 */
package com.ixdador.android.data.utils;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;

import com.ixdador.android.callbacks.ProgressCallback;
import com.ixdador.android.data.models.contacts.ContactInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ContactsUtil {


    private static final boolean IGNORE_PHONE_NUMBERS = true;
    private static final boolean IGNORE_EMAIL = true;
    private static final boolean IGNORE_PHOTO = true;
    private static final boolean LIMIT_SINGLE_EMAIL = true;
    /**
     * Progress is pushed only when the kept-entry count is a multiple of this value, e.g. 500,
     * 1000 or 1500.
     */
    private static final int    LIMIT_UPDATE_FREQUENCY = 500;

    @Deprecated
    private static final Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
    private static final Uri PhoneCONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
    private static final Uri EmailCONTENT_URI = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
    private static final String _ID = ContactsContract.Contacts._ID;
    private static final String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;
    private static final String DATA = ContactsContract.CommonDataKinds.Email.DATA;
    private static final String NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;
    private static final String HAS_PHONE_NUMBER = ContactsContract.Contacts.HAS_PHONE_NUMBER;
    /**
     * Sorting on the uppercased name makes the order ignore case, so "adam" and "Adam" both come
     * before "Bob".
     */
    private static final String CONTACT_SORT_ORDER = "upper(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC";

    private static final String Phone_CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
    private static final String EmailCONTACT_ID = ContactsContract.CommonDataKinds.Email.CONTACT_ID;

    @Deprecated
    private static final String[] PROJECTION = new String[]{
            _ID,
            DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
    };

    private static final String[] EMAIL_PROJECTION = new String[]{
            EmailCONTACT_ID,
            DISPLAY_NAME,
            DATA,
    };


    /**
     * Queries the given table for rows whose CONTACT_ID column equals contactId and collects the
     * PHONE_NUMBER column of each, in provider order. A contact with no rows yields an empty list.
     * Because the column names are passed in, they must exist in that table.
     */
    private static List<String> getPhoneNumberList(Uri phoneUri, String CONTACT_ID, String PHONE_NUMBER, ContentResolver contactProvider, String contactId)
    {

        Cursor phoneCursor = contactProvider.query(phoneUri, null, CONTACT_ID + " = ?", new String[]{contactId}, null);
        List<String> phoneListStr = new ArrayList<>();

        while (phoneCursor.moveToNext()) {
            String phoneNumberStr = phoneCursor.getString(phoneCursor.getColumnIndex(PHONE_NUMBER));
            phoneListStr.add(phoneNumberStr);
        }
        phoneCursor.close();

        return phoneListStr;
    }


    /**
     * Follows the same pattern as getPhoneNumberList, collecting the column named by email from
     * each matching row and closing the cursor before returning.
     */
    private static List<String> getEmailList(Uri emailUri, String CONTACT_ID, String email, ContentResolver contactProvider, String contactId)
    {
        Cursor emailCursor = contactProvider.query(emailUri, null, CONTACT_ID + " = ?", new String[]{contactId}, null);

        List<String> emailListStr = new ArrayList<>();
        if (emailCursor.getCount() > 0) {

            while (emailCursor.moveToNext()) {
                String emailstr = emailCursor.getString(emailCursor.getColumnIndex(email));
                emailListStr.add(emailstr);
            }
        }
        emailCursor.close();

        return emailListStr;
    }


    /**
     * Looks up the photo stream by numeric id. A non-numeric contactId makes Long.parseLong throw
     * NumberFormatException.
     */
    private static Bitmap getPhoto(ContentResolver contactProvider, String contactId) {

        Long cid = Long.parseLong(contactId);
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cid);

        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(contactProvider, uri);
        // With no stored photo the stream is null, and null is returned without a decode attempt.
        return input == null ? null : BitmapFactory.decodeStream(input);

    }



    /**
     * Returns the gathered list even on failure: any exception is printed, and the entries added
     * so far, possibly none, are returned.
     */
    public static List<ContactInfo> fetchAllContacts(Context context, ProgressCallback thread) {

        List<ContactInfo>  contacts = new ArrayList<ContactInfo>();
        ContentProviderClient mCProviderClient = null;
        Cursor contactCursor = null;
        try {

            ContentResolver contactProvider = context.getContentResolver();
            mCProviderClient = contactProvider.acquireContentProviderClient(ContactsContract.Contacts.CONTENT_URI);

            // There is no selection, so every email row of every contact comes back. A contact
            // with two addresses appears as two rows and so as two ContactInfo entries.
            contactCursor = mCProviderClient.query(EmailCONTENT_URI, EMAIL_PROJECTION, null, null , CONTACT_SORT_ORDER);


            if(contactCursor.getCount()> 0){
                contacts.clear();
                System.out.println("Contacts: + " + contactCursor.getCount());
                // The maximum is the number of email rows, not distinct contacts, while the
                // updates report the kept-entry count.
                thread.setMaxProgress(contactCursor.getCount());

                while ( contactCursor.moveToNext()) {

                    // The row's zero-based cursor position is handed to the ContactInfo
                    // constructor.
                    ContactInfo contactInfo = new ContactInfo(contactCursor.getPosition());
                    contactInfo.setContact_id(contactCursor.getString(contactCursor.getColumnIndex(EmailCONTACT_ID)));
                    contactInfo.setName(contactCursor.getString(contactCursor.getColumnIndex(DISPLAY_NAME)));
                    contactInfo.addEmail(contactCursor.getString(contactCursor.getColumnIndex(DATA)));

                    ExtractContactInfo(contactProvider, contactCursor, contactInfo);
                    if (contactInfo.getEmails() != null && contactInfo.getEmails().size() > 0)
                        contacts.add(contactInfo);

                    // This is also true at size 0 and on later rows that leave the size unchanged,
                    // so the same count can be reported more than once.
                    if (contacts.size() % LIMIT_UPDATE_FREQUENCY==0) {
                        thread.updateProgressCount(contacts.size());
                    }
                }

            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed and the provider client released on every exit path, each only
            // if it was obtained.
            if (contactCursor != null) {
                contactCursor.close();
            }
            if (mCProviderClient != null) {
                mCProviderClient.release();
            }
        }
        return  contacts;
    }


    public static void ExtractContactInfo(ContentResolver contactProvider, Cursor contactCursor, ContactInfo contactInfo) {
    }

    /* Reformats the name column in the form of Title Case */
    public static String toTitleCase(String arg) {
        if (arg == null) {
            return null;
        } else {
            // space starts true, so the first non-whitespace character of each word is title-cased
            // and the rest of that word is lowercased. For example, "hELLO wORLD" becomes "Hello
            // World", and an empty string comes back empty.
            boolean space = true;
            StringBuilder builder = new StringBuilder(arg);
            final int len = builder.length();

            for (int i = 0; i < len; ++i) {
                char c = builder.charAt(i);
                if (space) {
                    if (!Character.isWhitespace(c)) {
                        // Convert to title case and switch out of whitespace mode.
                        builder.setCharAt(i, Character.toTitleCase(c));
                        space = false;
                    }
                } else if (Character.isWhitespace(c)) {
                    space = true;
                } else {
                    builder.setCharAt(i, Character.toLowerCase(c));
                }
            }
            return builder.toString();
        }
    }
}
