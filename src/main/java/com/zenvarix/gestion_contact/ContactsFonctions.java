/*
 * Reads contact details from the Android contacts provider by contact ID: e-mail addresses, phone
 * and fax numbers, the work postal address and the company name. A name lookup yields the ID that
 * the other methods take. Each single-type query walks every row of the contact and keeps the
 * value of the last row whose type matches, returning an empty string when none does. The "best"
 * methods call those queries in a fixed order of types and stop at the first non-empty result, so
 * the order of the calls sets the preference. No state is kept between calls.
 */
package com.zenvarix.gestion_contact;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

public class ContactsFonctions {

	/**
	 * Logs every e-mail address of the contact with its numeric type under the tag LFRC and
	 * returns nothing; the two locals hold only the current row.
	 */
	public static void queryAllEmailAddressesForContact(int contactId, Context pContext) {
	    String contactEmail = "";
	    int contactType = 0;
	    final String[] projection = new String[]{
	            Email.DATA,
		        Email.TYPE
	   };

	   // The ID goes in as a bound selection argument, so the provider compares it against
	   // CONTACT_ID without building SQL text from the value.
	   Cursor email = pContext.getContentResolver().
	            query(Email.CONTENT_URI, 
	                  projection, 
	                  Email.CONTACT_ID + "=?", 
	                  new String[]{String.valueOf(contactId)},
	                  null);
	
	   // moveToFirst returns false on an empty result, so a contact with no e-mail rows skips the
	   // loop and only closes the cursor.
	   if (email.moveToFirst()) {
			final int contactEmailColumnIndex = email.getColumnIndex(Email.DATA);
	        final int contactTypeColumnIndex = email.getColumnIndex(Email.TYPE);
	
	        while (!email.isAfterLast()) {
	            contactEmail = email.getString(contactEmailColumnIndex);
	            contactType = email.getInt(contactTypeColumnIndex);
	            Log.d("LFRC", "Mail trouvé : " + contactEmail + "type : "+contactType);    
	            email.moveToNext();
	        }
	    }
	    
		email.close();
	}

	/**
	 * Tries work, home, custom, other, then mobile addresses, and each try is a full provider
	 * query. For example, a contact with only a home address returns it on the second query; one
	 * with nothing runs all five and gets an empty string.
	 */
	public static String queryBestEmailAddressForContact(int contactId, Context pActivity) {
	    String lRetMail = "";
	    lRetMail = queryEmailAddressForContact(contactId, Email.TYPE_WORK, pActivity);
		if ((lRetMail == null) || (lRetMail.isEmpty()))
			lRetMail = queryEmailAddressForContact(contactId, Email.TYPE_HOME, pActivity);
		if ((lRetMail == null) || (lRetMail.isEmpty()))
			lRetMail = queryEmailAddressForContact(contactId, Email.TYPE_CUSTOM, pActivity);
		if ((lRetMail == null) || (lRetMail.isEmpty()))
			lRetMail = queryEmailAddressForContact(contactId, Email.TYPE_OTHER, pActivity);
		if ((lRetMail == null) || (lRetMail.isEmpty()))
			lRetMail = queryEmailAddressForContact(contactId, Email.TYPE_MOBILE, pActivity);
		// A matching row whose address column is null can leave null after the last try, so it is
		// turned into an empty string and the method never returns null.
		if (lRetMail == null)
			lRetMail = "";
		return lRetMail;
	}
	
	/**
	 * Later matching rows overwrite earlier ones, so the last match wins. For example, rows (a,
	 * WORK), (b, HOME), (c, WORK) asked for WORK give c. An empty string means no row had that
	 * type.
	 */
	public static String queryEmailAddressForContact(int contactId, int pContactsContractCommonDataKindsEmailType, Context pContext) {
	    String contactEmail = "";
	    String lRetEmail = "";
	    final String[] projection = new String[]{
	            Email.DATA,
		        Email.TYPE
	   };

	   Cursor email = pContext.getContentResolver().
	            query(Email.CONTENT_URI, 
	                  projection, 
	                  Email.CONTACT_ID + "=?", 
	                  new String[]{String.valueOf(contactId)},
	                  null);
	
	   if (email.moveToFirst()) {
			final int contactEmailColumnIndex = email.getColumnIndex(Email.DATA);
	        final int contactTypeColumnIndex = email.getColumnIndex(Email.TYPE);
	
	        while (!email.isAfterLast()) {
	            contactEmail = email.getString(contactEmailColumnIndex);
	            int lType = email.getInt(contactTypeColumnIndex);
	            Log.d("LFRC", "Mail trouvé : " + contactEmail + "type : "+lType);    
	            // Only the numeric type is compared, so a TYPE_CUSTOM request matches every custom
	            // row whatever its label.
	            if (lType == pContactsContractCommonDataKindsEmailType)
	            	lRetEmail = contactEmail;
	            email.moveToNext();
	        }
	    }
	    
		email.close();
		return lRetEmail;
	}
	
	/**
	 * Returns the CONTACT_ID of the first row whose primary display name contains the given text
	 * anywhere, or 0 when nothing matches or the query throws SQLiteException.
	 */
	public static int queryContactIDFromName(String pSousTraitant, Context pContext) {

		// The text is wrapped in % wildcards and quoted by sqlEscapeString, which doubles any
		// single quote, so a name with an apostrophe stays one literal; a % or _ inside the name
		// still acts as a wildcard.
		String lSelection = RawContacts.DISPLAY_NAME_PRIMARY + " like"
				+ DatabaseUtils.sqlEscapeString("%" + pSousTraitant + "%");

		String[] lProjection = new String[] { RawContacts.DISPLAY_NAME_PRIMARY, RawContacts.CONTACT_ID };

		Cursor c = null;

		int lRetContactId = 0;
		try {
			// Contactables rows come from phone and e-mail data, so a contact with neither is not
			// found by name here.
			c = pContext.getContentResolver().query(
					ContactsContract.CommonDataKinds.Contactables.CONTENT_URI,
					lProjection, 
					lSelection, 
					null,
					null);

			// With no sort order given, which of several matching contacts comes first is left to
			// the provider.
			if (c.moveToFirst()) {
				int lIndex = c.getColumnIndex(RawContacts.CONTACT_ID);
				lRetContactId = c.getInt(lIndex);
				Log.d("LFRC", "RawContacts.CONTACT_ID : " + pSousTraitant + " " +lRetContactId);    
			} else 
				Log.d("LFRC", "Contact " + pSousTraitant + " non trouvé");    

			c.close();
		} catch (SQLiteException e) {
			// Reset so that the caller gets the same 0 as for a name that was not found.
			lRetContactId = 0;
			Log.d("LFRC", "Contact non trouvé, exception SQL");    
		}
		Log.d("LFRC", "Contact trouvé : " + lRetContactId);    
		return lRetContactId;
	}

	/**
	 * Decodes the PHOTO blob of the data row whose _ID equals photoId; returns null when no row
	 * matches or the bytes cannot be decoded.
	 */
	private Bitmap queryContactBitmap(String photoId, Context pContext) {
		Bitmap photoBitmap = null;
		Cursor photo = pContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, 
				new String[] {Photo.PHOTO}, 
				Data._ID + "=?", 
				new String[]{photoId}, 
				null);
		if (photo.moveToFirst()) {
			byte[] photoBlob = photo.getBlob(photo.getColumnIndex(Photo.PHOTO));
			photoBitmap = BitmapFactory.decodeByteArray(photoBlob, 0, photoBlob.length);
		}
		photo.close();
		return photoBitmap;
	}

	/**
	 * Walks every phone row of the contact and reads number and type, but keeps and returns
	 * nothing.
	 */
	public void queryAllPhoneNumbersForContact(int contactId, Context pContext) {
		final String[] projection = new String[] {
	            Phone.NUMBER,
                Phone.TYPE
	    };

	    Cursor phone = pContext.getContentResolver().
	            query(Phone.CONTENT_URI, 
	                  projection, 
	                  Phone.CONTACT_ID + "=?", 
	                  new String[]{String.valueOf(contactId)},
	                  null);

	    if (phone.moveToFirst()) {
	        final int contactNumberColumnIndex = phone.getColumnIndex(Phone.NUMBER);
	        final int contactTypeColumnIndex = phone.getColumnIndex(Phone.TYPE);

	        while (!phone.isAfterLast()) {
	            phone.getString(contactNumberColumnIndex);
	            phone.getInt(contactTypeColumnIndex);
	            phone.moveToNext();
	        }
	    }
	    phone.close();
	}

	/**
	 * Preference order is work, work mobile, main, company main, assistant, mobile, home, car,
	 * other, then custom, at up to ten provider queries. For example, a contact with only home and
	 * other numbers returns the home one after seven queries.
	 */
	public static String queryBestPhoneNumberForContact(int contactId, Context pActivity) {
		String lRetPhoneNumber = queryPhoneNumberForContact(contactId, Phone.TYPE_WORK, pActivity);
		if ((lRetPhoneNumber == null) || (lRetPhoneNumber.isEmpty()))
			lRetPhoneNumber = queryPhoneNumberForContact(contactId, Phone.TYPE_WORK_MOBILE, pActivity);
		if ((lRetPhoneNumber == null) || (lRetPhoneNumber.isEmpty()))
			lRetPhoneNumber = queryPhoneNumberForContact(contactId, Phone.TYPE_MAIN, pActivity);
		if ((lRetPhoneNumber == null) || (lRetPhoneNumber.isEmpty()))
			lRetPhoneNumber = queryPhoneNumberForContact(contactId, Phone.TYPE_COMPANY_MAIN, pActivity);
		if ((lRetPhoneNumber == null) || (lRetPhoneNumber.isEmpty()))
			lRetPhoneNumber = queryPhoneNumberForContact(contactId, Phone.TYPE_ASSISTANT, pActivity);
		if ((lRetPhoneNumber == null) || (lRetPhoneNumber.isEmpty()))
			lRetPhoneNumber = queryPhoneNumberForContact(contactId, Phone.TYPE_MOBILE, pActivity);
		if ((lRetPhoneNumber == null) || (lRetPhoneNumber.isEmpty()))
			lRetPhoneNumber = queryPhoneNumberForContact(contactId, Phone.TYPE_HOME, pActivity);
		if ((lRetPhoneNumber == null) || (lRetPhoneNumber.isEmpty()))
			lRetPhoneNumber = queryPhoneNumberForContact(contactId, Phone.TYPE_CAR, pActivity);
		if ((lRetPhoneNumber == null) || (lRetPhoneNumber.isEmpty()))
			lRetPhoneNumber = queryPhoneNumberForContact(contactId, Phone.TYPE_OTHER, pActivity);
		if ((lRetPhoneNumber == null) || (lRetPhoneNumber.isEmpty()))
			lRetPhoneNumber = queryPhoneNumberForContact(contactId, Phone.TYPE_CUSTOM, pActivity);
		if (lRetPhoneNumber == null)
			lRetPhoneNumber = "";
		return lRetPhoneNumber;
	}

	/**
	 * Same scan as the e-mail lookup: the last row whose type equals the argument wins, and the
	 * method returns an empty string when none matches.
	 */
	public static String queryPhoneNumberForContact(
			int contactId, 
			int pContactsContractCommonDataKindsPhone,
			Context pContext) {
	    String contactPhone = "";
		String lRetPhone = "";
		final String[] projection = new String[] {
	            Phone.NUMBER,
                Phone.TYPE
	    };

	    Cursor phone = pContext.getContentResolver().
	            query(Phone.CONTENT_URI, 
	                  projection, 
	                  Phone.CONTACT_ID + "=?", 
	                  new String[]{String.valueOf(contactId)},
	                  null);

	    if (phone.moveToFirst()) {
	        final int contactNumberColumnIndex = phone.getColumnIndex(Phone.NUMBER);
	        final int contactTypeColumnIndex = phone.getColumnIndex(Phone.TYPE);

	        while (!phone.isAfterLast()) {
	            contactPhone = phone.getString(contactNumberColumnIndex);
	            int contactType2 = phone.getInt(contactTypeColumnIndex);
	            if (contactType2 == pContactsContractCommonDataKindsPhone)
	            	lRetPhone = contactPhone;
	            phone.moveToNext();
	        }
	    }
	    phone.close();
	    return lRetPhone;
	}

	/**
	 * Fax order is work, home, then other fax; each step is a separate query over all of the
	 * contact's phone rows.
	 */
	public static String queryBestFaxForContact(int contactId, Context pActivity) {
		String lRetFax = queryFaxForContact(contactId, Phone.TYPE_FAX_WORK, pActivity);
		if ((lRetFax == null) || (lRetFax.isEmpty()))
			lRetFax = queryFaxForContact(contactId, Phone.TYPE_FAX_HOME, pActivity);
		if ((lRetFax == null) || (lRetFax.isEmpty()))
			lRetFax = queryFaxForContact(contactId, Phone.TYPE_OTHER_FAX, pActivity);
		if (lRetFax == null)
			lRetFax = "";
		return lRetFax;
	}

	/**
	 * The body matches queryPhoneNumberForContact, so any phone type passed in is looked up, not
	 * only the fax types.
	 */
	public static String queryFaxForContact(
			int contactId, 
			int pContactsContractCommonDataKindsPhoneType,
			Context pContext) {
	    String contactPhone = "";
		String lRetPhone = "";
		final String[] projection = new String[] {
	            Phone.NUMBER,
                Phone.TYPE
	    };

	    Cursor phone = pContext.getContentResolver().
	            query(Phone.CONTENT_URI, 
	                  projection, 
	                  Phone.CONTACT_ID + "=?", 
	                  new String[]{String.valueOf(contactId)},
	                  null);

	    if (phone.moveToFirst()) {
	        final int contactNumberColumnIndex = phone.getColumnIndex(Phone.NUMBER);
	        final int contactTypeColumnIndex = phone.getColumnIndex(Phone.TYPE);

	        while (!phone.isAfterLast()) {
	            contactPhone = phone.getString(contactNumberColumnIndex);
	            int contactType2 = phone.getInt(contactTypeColumnIndex);
	            if (contactType2 == pContactsContractCommonDataKindsPhoneType)
	            	lRetPhone = contactPhone;
	            phone.moveToNext();
	        }
	    }
	    phone.close();
	    return lRetPhone;
	}

	/**
	 * Builds "street postcode city" from the last work postal row, with single spaces between the
	 * parts.
	 */
	public static String queryWorkPostalAddressForContact(int contactId, Context pContext) {
	    String contactStreet = "";
	    String contactPostCode = "";
	    String contactCity = "";
		String lRetPostalAddress = "";
		final String[] projection = new String[] {
	            StructuredPostal.STREET,
                StructuredPostal.POSTCODE,
                StructuredPostal.CITY,
                StructuredPostal.FORMATTED_ADDRESS,
                StructuredPostal.TYPE
	    };

	   Cursor postalAdress = pContext.getContentResolver().
	            query(StructuredPostal.CONTENT_URI, 
	                  projection, 
	                  StructuredPostal.CONTACT_ID + "=?", 
	                  new String[]{String.valueOf(contactId)},
	                  null);
	
	   if (postalAdress.moveToFirst()) {
			final int contactStreetColumnIndex = postalAdress.getColumnIndex(StructuredPostal.STREET);
	        final int contactPostCodeColumnIndex = postalAdress.getColumnIndex(StructuredPostal.POSTCODE);
	        final int contactCityColumnIndex = postalAdress.getColumnIndex(StructuredPostal.CITY);
	        final int contactFormattedAddressColumnIndex = postalAdress.getColumnIndex(StructuredPostal.FORMATTED_ADDRESS);
			final int contactTypeColumnIndex = postalAdress.getColumnIndex(StructuredPostal.TYPE);
	
	        while (!postalAdress.isAfterLast()) {
	            contactStreet = postalAdress.getString(contactStreetColumnIndex);
	            contactPostCode = postalAdress.getString(contactPostCodeColumnIndex);
	            contactCity = postalAdress.getString(contactCityColumnIndex);
	            // The formatted address is read and discarded; the result is always assembled from
	            // the three separate parts.
	            postalAdress.getString(contactFormattedAddressColumnIndex);
	            int contactType2 = postalAdress.getInt(contactTypeColumnIndex);
	            // Only work addresses count, so a contact with only home addresses yields an empty
	            // string.
	            if (contactType2 == StructuredPostal.TYPE_WORK) {
	            	StringBuilder builder = new StringBuilder();
	            	// Null parts become empty, which keeps their separating spaces. For example,
	            	// street null, postcode 75001 and city Paris give " 75001 Paris".
	            	if (contactStreet == null)
	            		contactStreet = "";
	            	if (contactPostCode == null)
	            		contactPostCode = "";
	            	if (contactCity == null)
	            		contactCity = "";
	            	lRetPostalAddress = builder.append(contactStreet).append(" ").append(contactPostCode).append(" ").append(contactCity).toString();
	            }
	            postalAdress.moveToNext();
	        }
	    }
	    
		postalAdress.close();
	    return lRetPostalAddress;
	}

	public static String queryOrganizationForContact(int contactId, Context pContext) {
	    String lCompany = "";
		String lRetCompany = "";
		// A null projection fetches every Data column. The MIMETYPE condition restricts the rows
		// to organization entries, because the Data table holds every kind of detail.
		Cursor lCursorOrganisation = pContext.getContentResolver().query(
		        ContactsContract.Data.CONTENT_URI,
		        null,
		        ContactsContract.Data.CONTACT_ID + " = ?" + " AND " + ContactsContract.Data.MIMETYPE + " = ?",
		        new String[] {String.valueOf(contactId), ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE},
		        null);
		if (lCursorOrganisation.moveToFirst()) {
			final int contactCompanyColumnIndex = lCursorOrganisation.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY);
	        final int contactTypeColumnIndex = lCursorOrganisation.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TYPE);
	
	        while (!lCursorOrganisation.isAfterLast()) {
	            // The company of the last organization row wins whatever its type. A row with no
	            // company stored can make the result null rather than empty.
	            lCompany = lCursorOrganisation.getString(contactCompanyColumnIndex);
	            lCursorOrganisation.getInt(contactTypeColumnIndex);
	            lRetCompany = lCompany;
	            lCursorOrganisation.moveToNext();
	        }
	    }
	    
		// The cursor is closed before returning; on an empty result the loop is skipped and the
		// empty initial value is returned.
		lCursorOrganisation.close();
	    return lRetCompany;
	}
}
