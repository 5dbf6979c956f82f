/*
 * Reads the device contacts provider for several lookups: phone number to display name, display
 * name to photo thumbnail, and flat lists of contact-and-number entries, either for every contact
 * or filtered by a substring. Every public method first checks READ_CONTACTS through
 * PermissionHelper. When that permission is missing, each returns an empty result: null, "", or an
 * empty list. Query exceptions are caught and printed, so callers receive that same kind of empty
 * result instead of an exception. searchContacts relies on queryPhoneCursor to build the filtered
 * query over the phone-number table.
 */
package call.recorder.callrecorder.dao.song;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import call.recorder.callrecorder.dao.entity.ContactObject;
import call.recorder.callrecorder.dao.entity.ExcludedContact;
import call.recorder.callrecorder.util.PermissionHelper;

import java.util.ArrayList;

/**
 * 联系人查询：姓名、头像、所有联系人、按关键字搜索
 */
public class ContactLookup {

    /**
     * Uses the PhoneLookup filter URI, so the provider applies its own phone-number matching
     * rather than an exact text comparison. Returns the first match's display name, or null when
     * nothing matches.
     */
    public static String findContactName(Context context, String phone) {
        if (!PermissionHelper.hasPermissions(context, Manifest.permission.READ_CONTACTS)) {
            return null;
        }
        Cursor cursor = null;
        String name = null;
        try {
            String[] projection = {ContactsContract.PhoneLookup.DISPLAY_NAME};
            // Uri.encode escapes characters such as '+' and '#' so the number stays a single path
            // segment.
            cursor = context.getContentResolver().query(
                    Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone)),
                    projection, null, null, null);
            if (cursor != null && !cursor.isClosed() && cursor.moveToNext()) {
                name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return name;
    }

    /**
     * Matches the exact display name, so when two contacts share a name the first row's thumbnail
     * wins. Returns null when the name is absent, the contact has no thumbnail, or the permission
     * is missing.
     */
    public static String findContactPhotoUri(Context context, String contactName) {
        if (!PermissionHelper.hasPermissions(context, Manifest.permission.READ_CONTACTS)) {
            return null;
        }
        String photoUri = null;
        try {
            String[] projection = {ContactsContract.Contacts.PHOTO_THUMBNAIL_URI};
            String selection = ContactsContract.Contacts.DISPLAY_NAME + " = ?";
            Cursor cursor = context.getContentResolver().query(
                    ContactsContract.Contacts.CONTENT_URI, projection, selection, new String[]{contactName}, null);
            if (cursor == null) return null;
            if (cursor.moveToFirst()) {
                photoUri = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return photoUri;
    }

    /**
     * Builds one ExcludedContact per non-empty phone number, so a contact with two numbers yields
     * two entries that share ID, name and photo. It runs a separate phone query for each contact
     * while the outer contact cursor stays open.
     */
    public static ArrayList<ExcludedContact> listExcludedContacts(Context context) {
        ArrayList<ExcludedContact> contacts = new ArrayList<>();
        Cursor cursor = null;
        Cursor phones = null;
        try {
            if (!PermissionHelper.hasPermissions(context, Manifest.permission.READ_CONTACTS)) {
                return contacts;
            }
            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                    String photoId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
                    phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
                    if (phones != null) {
                        while (phones.moveToNext()) {
                            String phone = phones.getString(phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            if (!TextUtils.isEmpty(phone)) {
                                ExcludedContact contact = new ExcludedContact();
                                contact.contactName = name;
                                // Removes every whitespace character, so "555 01 23" becomes
                                // "5550123"; dashes and other punctuation are kept.
                                contact.contactPhone = phone.replaceAll("\\s*", "");
                                contact.photoId = photoId;
                                contact.ID = contactId;
                                contacts.add(contact);
                            }
                        }
                        // Each per-contact phone cursor is closed before the next query reassigns
                        // the variable. The finally block below only has to close one that an
                        // exception left open.
                        phones.close();
                    }
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The isClosed checks keep the normal path, which has already closed both cursors,
            // from closing them a second time.
            if (phones != null && !phones.isClosed()) phones.close();
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return contacts;
    }

    /**
     * Returns one ContactObject per matching phone row, in the provider's primary sort-key order.
     * A null or empty query lists every phone number. Rows with an empty number are skipped, and
     * numbers lose their whitespace as in listExcludedContacts.
     */
    public static ArrayList<ContactObject> searchContacts(Context context, String query) {
        ArrayList<ContactObject> results = new ArrayList<>();
        if (!PermissionHelper.hasPermissions(context, Manifest.permission.READ_CONTACTS)) {
            return results;
        }
        Cursor cursor = queryPhoneCursor(context, query);
        if (cursor == null) return results;
        // An empty result closes the cursor here, because the do-while below reads a row before
        // checking for another.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return results;
        }
        try {
            do {
                String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String phone = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                if (!TextUtils.isEmpty(phone)) {
                    ContactObject contact = new ContactObject();
                    contact.contactName = name;
                    contact.contactPhone = phone.replaceAll("\\s*", "");
                    contact.ID = id;
                    results.add(contact);
                }
            } while (cursor.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return results;
    }

    /**
     * With a non-empty filter, matches rows whose display name or number contains it: "ann"
     * becomes "%ann%" bound to both placeholders. A '%' or '_' inside the filter acts as a LIKE
     * wildcard. Returns null when the query throws.
     */
    private static Cursor queryPhoneCursor(Context context, String filter) {
        try {
            String selection = null;
            String[] args = null;
            if (filter != null && filter.length() > 0) {
                selection = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " like ? or "
                        + ContactsContract.CommonDataKinds.Phone.NUMBER + " like ?";
                args = new String[]{"%" + filter + "%", "%" + filter + "%"};
            }
            return context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI,
                            ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE
                    },
                    selection, args,
                    ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike findContactName, this compares the stored NUMBER text exactly, so "555 0123" does not
     * match a stored "5550123". Returns "" rather than null when there is no match or no
     * permission.
     */
    public static String findContactNameByPhone(Context context, String phone) {
        if (!PermissionHelper.hasPermissions(context, Manifest.permission.READ_CONTACTS)) {
            return "";
        }
        Cursor cursor = null;
        String name = "";
        try {
            String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
            String selection = ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?";
            cursor = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, selection, new String[]{phone}, null);
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return name;
    }
}
