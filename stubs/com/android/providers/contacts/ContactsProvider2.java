/*
 * Stand-in for Android's contacts provider (authority com.android.contacts), for the runs and the
 * tests under Robolectric, which register it. One in-memory table of data rows (name, kind,
 * data1..data10), answering the queries the app makes: contacts by id, e-mails, phones, postal
 * addresses, contactables and data rows, with the app's own selections and sort orders.
 * insert(Data.CONTENT_URI) adds a row; the contact id is given by the caller.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactsProvider2 extends ContentProvider {

    private static final String PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
    private static final String EMAIL = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
    private static final String POSTAL = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE;

    private SQLiteDatabase mBase;

    @Override
    public boolean onCreate() {
        // The table lives in an in-memory database, so every row is lost when the provider is
        // created again; the real contacts provider keeps its data on disk.
        mBase = SQLiteDatabase.create(null);
        StringBuilder lColonnes = new StringBuilder();
        for (int i = 1; i <= 10; i++) lColonnes.append(", data").append(i).append(" TEXT");
        mBase.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " raw_contact_id INTEGER, display_name TEXT, display_name_primary TEXT, lookup TEXT,"
                + " mimetype TEXT" + lColonnes + ")");
        return true;
    }

    /** The rows a URI stands for, as a sub-query: data rows of one kind, or one row per contact. */
    private String source(Uri pUri, List<String> pArguments) {
        pArguments.add(PHONE);
        String lDonnees = "SELECT d.*, EXISTS(SELECT 1 FROM data p WHERE p.contact_id = d.contact_id"
                + " AND p.mimetype = ?) AS has_phone_number FROM data d";
        List<String> lSegments = pUri.getPathSegments();
        if (lSegments.isEmpty()) throw new IllegalArgumentException("URI inconnue : " + pUri);
        if (lSegments.get(0).equals("contacts")) {
            String lContacts = "SELECT contact_id AS _id, display_name, display_name_primary, lookup,"
                    + " MAX(has_phone_number) AS has_phone_number FROM (" + lDonnees + ") GROUP BY contact_id";
            if (lSegments.size() > 1) {
                pArguments.add(lSegments.get(lSegments.size() - 1));
                lContacts = "SELECT * FROM (" + lContacts + ") WHERE _id = CAST(? AS INTEGER)";
            }
            return lContacts;
        }
        if (!lSegments.get(0).equals("data")) throw new IllegalArgumentException("URI inconnue : " + pUri);
        String lGenre = lSegments.size() > 1 ? lSegments.get(1) : "";
        switch (lGenre) {
            case "emails": pArguments.add(EMAIL); break;
            case "phones": pArguments.add(PHONE); break;
            case "postals": pArguments.add(POSTAL); break;
            case "contactables":
                pArguments.add(EMAIL);
                pArguments.add(PHONE);
                return lDonnees + " WHERE d.mimetype IN (?, ?)";
            case "": return lDonnees;
            default:
                pArguments.add(lGenre);
                return lDonnees + " WHERE d._id = CAST(? AS INTEGER)";
        }
        return lDonnees + " WHERE d.mimetype = ?";
    }

    @Override
    public Cursor query(Uri pUri, String[] pProjection, String pSelection, String[] pArguments, String pTri) {
        String lColonnes = pProjection == null ? "*" : String.join(", ", pProjection);
        List<String> lArguments = new ArrayList<>();
        String lRequete = "SELECT " + lColonnes + " FROM (" + source(pUri, lArguments) + ")"
                + (pSelection == null || pSelection.isEmpty() ? "" : " WHERE " + pSelection)
                + (pTri == null || pTri.isEmpty() ? "" : " ORDER BY " + pTri);
        if (pArguments != null) lArguments.addAll(Arrays.asList(pArguments));
        return mBase.rawQuery(lRequete, lArguments.toArray(new String[0]));
    }

    @Override
    public Uri insert(Uri pUri, ContentValues pValeurs) {
        // The URI is ignored: every insert lands in the one data table and a Data URI comes back,
        // whereas the real provider picks the table from the URI.
        ContentValues lValeurs = new ContentValues(pValeurs);
        lValeurs.put("raw_contact_id", lValeurs.getAsLong("contact_id"));
        lValeurs.put("display_name_primary", lValeurs.getAsString("display_name"));
        lValeurs.put("lookup", lValeurs.getAsString("contact_id"));
        return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, mBase.insert("data", null, lValeurs));
    }

    @Override
    public String getType(Uri pUri) {
        // Always null here; the real provider answers with the MIME type of the URI.
        return null;
    }

    @Override
    public int delete(Uri pUri, String pSelection, String[] pArguments) {
        // Deletes nothing and reports zero rows, unlike the real provider.
        return 0;
    }

    @Override
    public int update(Uri pUri, ContentValues pValeurs, String pSelection, String[] pArguments) {
        // Changes nothing and reports zero rows, unlike the real provider.
        return 0;
    }
}
