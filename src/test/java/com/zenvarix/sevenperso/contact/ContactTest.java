/*
 * Follows the home screen's human resources button to the contacts activity, then checks the
 * intent behind each of its three buttons. Add starts an insert for the contacts content type, and
 * view starts a pick on the contacts URI. Modify starts a pick for a result; the returned lookup
 * URI must become an edit intent on the plain contact URI.
 */
package com.zenvarix.sevenperso.contact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.TabletteInstallee;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Home → "Ressources humaines": add, view and edit a contact through the contacts app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactTest {

    /**
     * The contacts activity is built from the intent the home screen actually started, so any
     * extras it carries are kept.
     */
    @Test
    public void ajouterVoirModifierUnContact() throws Exception {
        TabletteInstallee.prepare(true);
        Activity lAccueil = TabletteInstallee.demarreLanceur().get();
        lAccueil.findViewById(R.id.ressources_humaines).performClick();
        Intent lVersContacts = shadowOf(lAccueil).getNextStartedActivity();
        assertEquals(ContactFragment.class.getName(), lVersContacts.getComponent().getClassName());
        // Each later click starts one intent, which is read back at once so the next read sees
        // only the following one.
        Activity lContacts = Robolectric.buildActivity(ContactFragment.class, lVersContacts).setup().get();

        lContacts.findViewById(R.id.btn_contact_ajouter).performClick();
        Intent lAjout = shadowOf(lContacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, lAjout.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_TYPE, lAjout.getType());

        lContacts.findViewById(R.id.btn_contact_voir).performClick();
        Intent lVoir = shadowOf(lContacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, lVoir.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, lVoir.getData());

        lContacts.findViewById(R.id.btn_contact_modifier).performClick();
        // Modify is the only button that waits for a result, so its intent is read from the
        // for-result queue.
        Intent lChoix = shadowOf(lContacts).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, lChoix.getAction());
        // A picked contact is simulated with a lookup URI whose key is followed by id 7.
        shadowOf(lContacts).receiveResult(lChoix, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/contacts/lookup/abc/7")));
        ShadowLooper.idleMainLooper();
        Intent lEdition = shadowOf(lContacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, lEdition.getAction());
        // The edit intent keeps only the trailing id 7 and drops the lookup key.
        assertEquals("content://com.android.contacts/contacts/7", lEdition.getDataString());
    }
}
