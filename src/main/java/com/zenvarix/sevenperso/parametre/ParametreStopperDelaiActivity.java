/*
 * Edits and stores the settings used to stop and resume delays: a contact name, a contact mail and
 * two mail bodies, kept in the default SharedPreferences under four "stopper_delai_" keys.
 * onCreate inflates the layout and calls init, which loads the preferences, binds the views and
 * listeners, fills the fields from stored values and then starts the parent class's change
 * monitoring. The save button checks that name and mail are filled before writing all four values.
 * The contact button opens the system contact picker, whose answer comes back through
 * onActivityResult into collectCoordonneesContact, which fills the name and mail fields from the
 * chosen contact.
 */
package com.zenvarix.sevenperso.parametre;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.activite_enrichie.ActiviteAvecSauvegardeSurveilleAuto;
import com.zenvarix.sevenperso.interfaces.Initialisation;

import java.util.ArrayList;

/**
 * Le choix d'un contact dans l'agenda se termine par l'exécution de onActivityResult()
 */
public class ParametreStopperDelaiActivity extends ActiviteAvecSauvegardeSurveilleAuto implements Initialisation,OnClickListener {

	private EditText parametre_stopper_delai_edittext_nom_contact;
	private EditText parametre_stopper_delai_edittext_mail_contact;
	private EditText parametre_stopper_delai_edittext_corps_contact_stopper;
	private EditText parametre_stopper_delai_edittext_corps_contact_reprendre;
	private ImageButton parametre_stopper_delai_btn_contact;
	private TextView enregistrer;
	private AlertDialog alerte;

	private SharedPreferences mPrefs;
	private Editor editor;
	
	/**
	 * Request code passed to startActivityForResult for the contact picker; onActivityResult
	 * ignores results carrying any other code.
	 */
	private static final int CONTACT_RESULT = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parametre_stopper_delai_activity);
		// init must follow setContentView, since getViews looks up the widgets in the inflated
		// layout and findViewById would return null before it.
		init();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Constantes.FROM = true;
	}

	@Override
	protected boolean clickSauvegardeConfirmee() {
		if(verif()){
			mSaved = true;
			enregistrement();
		}else{
			Toast.makeText(getApplicationContext(), "Vous devez renseigner le mail de votre interlocuteur interne", Toast.LENGTH_LONG).show();
		}
		return mSaved;
	}


	@Override
	public void getViews() {
		parametre_stopper_delai_edittext_nom_contact = (EditText)findViewById(R.id.parametre_stopper_delai_edittext_nom_contact);
		parametre_stopper_delai_edittext_mail_contact = (EditText)findViewById(R.id.parametre_stopper_delai_edittext_mail_contact);
		parametre_stopper_delai_edittext_corps_contact_stopper = (EditText)findViewById(R.id.parametre_stopper_delai_edittext_corps_contact_stopper);
		parametre_stopper_delai_edittext_corps_contact_reprendre = (EditText)findViewById(R.id.parametre_stopper_delai_edittext_corps_contact_reprendre);
		parametre_stopper_delai_btn_contact = (ImageButton)findViewById(R.id.parametre_stopper_delai_btn_contact);
		enregistrer = (TextView)findViewById(R.id.parametre_stopper_delai_enregistrer);
	}

	@Override
	public void setListener() {
		parametre_stopper_delai_btn_contact.setOnClickListener(this);
		enregistrer.setOnClickListener(this);
	}

	/**
	 * Initialise SharedPreferences permettant la sauvegarde des mails informés
	 */
	@Override
	public void init() {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A single editor is created here and reused by every later enregistrement call, so init
		// must have run before any save click.
		editor = mPrefs.edit();
		// getViews has to come before setListener and metAJourDonneesSuivantPref, which both use
		// the fields it assigns.
		getViews();
		setListener();
		metAJourDonneesSuivantPref();
		surveilleModifications();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.parametre_stopper_delai_enregistrer:
			clickSauvegardeConfirmee();
			// RESULT_OK is set only when the save went through; the activity stays open either
			// way, and the caller receives the result once the user leaves.
			if(mSaved){
				setResult(RESULT_OK);
			}
			break;

		case R.id.parametre_stopper_delai_btn_contact:

			// ACTION_PICK on the contacts URI lets the user choose one contact; the URI of the
			// chosen contact comes back in onActivityResult.
			Intent contactPickerIntent =  new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(contactPickerIntent, CONTACT_RESULT);
			
			break;
		default:
			break;
		}
	}

	public void enregistrement(){
		mSaved = true;
		// Each value is trimmed before storing, so text typed with leading or trailing spaces is
		// saved without them.
		editor.putString("stopper_delai_nom_contact", parametre_stopper_delai_edittext_nom_contact.getText().toString().trim());
		editor.putString("stopper_delai_mail_contact", parametre_stopper_delai_edittext_mail_contact.getText().toString().trim());
		editor.putString("stopper_delai_corps_stopper", parametre_stopper_delai_edittext_corps_contact_stopper.getText().toString().trim());
		editor.putString("stopper_delai_corps_reprendre", parametre_stopper_delai_edittext_corps_contact_reprendre.getText().toString().trim());
		// commit writes synchronously on the calling thread, so the values are stored before the
		// confirmation toast appears.
		editor.commit();
		Toast.makeText(getApplicationContext(), "Paramètre Stopper/reprendre Delais enregistrés !", Toast.LENGTH_LONG).show();
	}

	public boolean verif(){
		// Both the name and the mail must contain a non-space character; a name made only of
		// spaces trims to empty and fails even when a mail is present.
		return !parametre_stopper_delai_edittext_nom_contact.getText().toString().trim().isEmpty() && 
				!parametre_stopper_delai_edittext_mail_contact.getText().toString().trim().isEmpty();
	}

	/**
	 * Remplit les champs à partir des préférences enregistrées ; les corps de mail vides ne remplacent pas le texte actuel
	 */
	public void metAJourDonneesSuivantPref(){
		// Name and mail are always overwritten and fall back to an empty string when nothing is
		// stored, so a field left empty here means no saved value.
		parametre_stopper_delai_edittext_nom_contact.setText(mPrefs.getString("stopper_delai_nom_contact", ""));
		parametre_stopper_delai_edittext_mail_contact.setText (mPrefs.getString("stopper_delai_mail_contact", ""));
		String lCorpsMail = mPrefs.getString("stopper_delai_corps_stopper", "");
		if(!lCorpsMail.isEmpty()){
		parametre_stopper_delai_edittext_corps_contact_stopper.setText(lCorpsMail);
		}
		lCorpsMail = mPrefs.getString("stopper_delai_corps_reprendre", "");
		if(!lCorpsMail.isEmpty()){
		parametre_stopper_delai_edittext_corps_contact_reprendre.setText(lCorpsMail);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// check whether the result is ok
		if (requestCode == CONTACT_RESULT) {
			// A cancelled pick returns a code other than RESULT_OK and leaves every field
			// untouched.
			if (resultCode == RESULT_OK) {
				// Get the URI that points to the selected contact
				Uri result = data.getData();

				// The last segment of the picked contact URI is taken as the contact id and
				// becomes the argument of the CONTACT_ID=? selection.
				String id = result.getLastPathSegment();

				// Only the email lookup uses the helper here; given a data URI, a contact-id
				// column and a value column, the same method can fill any field.
				collectCoordonneesContact(id,
						ContactsContract.CommonDataKinds.Email.CONTENT_URI,
						ContactsContract.CommonDataKinds.Email.CONTACT_ID,
						ContactsContract.CommonDataKinds.Email.DATA,
						"Ce contact n'a pas d'e-mail défini !",
						"Choisissez l'adresse mail.",
						parametre_stopper_delai_edittext_mail_contact);
			}
		}
	}

	/**
	 * Queries the rows of uri whose contactID column equals id, copies the display name of the
	 * first row into the name field and collects the values of columnName into editText. Any
	 * exception, including one from a null cursor, ends in a generic toast.
	 */
	public void collectCoordonneesContact(String id, Uri uri, String contactID, String columnName, 
			  							  String messageCoordonneeManque, String messageChoisirCoordonnee, final EditText editText) {

		Cursor cursor = null;
		try {
			// a list with the various emails or numbers of an given contact
			final ArrayList<String> listeDeCoordonnees = new ArrayList<String>();

			// query for everything
			cursor = getContentResolver().query(uri, null,
											   contactID + "=?", new String[] { id }, null);

			// set pointer to the index of the property
			int nameId = cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
			// The value column is looked up by the name the caller passes, so the same loop reads
			// whichever kind of contact data the URI points to.
			int coordonneesIdx = cursor.getColumnIndex(columnName);

			// check if the cursor has something
			if (cursor.getCount() > 0) {
				// let's start
				cursor.moveToFirst();

				// add the first mail to the current list
				String coordonnee = cursor.getString(coordonneesIdx);
				listeDeCoordonnees.add(coordonnee);
				String name = cursor.getString(nameId);
				// The name comes from the first row only, because every row returned by the id
				// filter belongs to the same contact.
				parametre_stopper_delai_edittext_nom_contact.setText(name);
				// add then remaining coordonnee to the list
				while (cursor.moveToNext()) {
					coordonnee = cursor.getString(coordonneesIdx);
					if(!coordonnee.isEmpty()){
						listeDeCoordonnees.add(coordonnee);
					}
				}
			}
			// Choice by count: zero values shows messageCoordonneeManque and clears editText, one
			// value goes straight into editText, and two or more open a list dialog titled
			// messageChoisirCoordonnee.
			if (listeDeCoordonnees.size() == 0) {
				Toast.makeText(getApplicationContext(),
						messageCoordonneeManque, Toast.LENGTH_LONG).show();
				editText.setText("");

			} else if (listeDeCoordonnees.size() == 1) {
				// no dialog needed since there is only one email
				editText.setText(listeDeCoordonnees.get(0));
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						this);
				builder.setTitle(messageChoisirCoordonnee);
				ListView lv = new ListView(this);
				lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
						listeDeCoordonnees));
				builder.setView(lv);
				// The dialog is created before the listener is attached so the anonymous listener
				// can capture it as a final local and dismiss it after writing the tapped value.
				final AlertDialog alert = builder.create();

				lv.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
											int position, long arg3) {

						editText.setText(listeDeCoordonnees.get(position));
						alert.dismiss();
					}
				});
				alert.show();
			}
		} catch (Exception e) {
			Toast.makeText(
					getApplicationContext(),
					"Problème pour trouver les coordonnées du contact",
					Toast.LENGTH_LONG).show();
		} finally {
			// Closed in finally so the cursor is released even when reading throws; the null check
			// covers a failure before the query returned a cursor.
			if(cursor != null){cursor.close();}
		}
	}

}
