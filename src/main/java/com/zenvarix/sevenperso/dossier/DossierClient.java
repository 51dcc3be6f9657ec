/*
 * Lets the user edit and save a client dossier. A subclass's from() must call getViews(), assign
 * mDossier and then call remplitEditTextEtDelaiContractuel() to show the dossier, and onCreate
 * calls surveilleModifications() once from() returns. Every button goes through onClick. The date
 * actions write the DROC text, the contact pickers answer through onActivityResult, and saving
 * runs clickSauvegardeConfirmee, verifieValeursObligatoires, metAJourObjetMetierDossier, then
 * enregistrerXml on a worker thread that reports back through handler or runOnUiThread. mSaved is
 * shared by these paths: date and contact actions set it false, and a completed XML write sets it
 * true.
 */
package com.zenvarix.sevenperso.dossier;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.SparseArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.FichierXml;
import com.zenvarix.sevenperso.FixedDatePickerDialog;
import com.zenvarix.sevenperso.Fonctions;
import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.activite_enrichie.ActiviteAvecSauvegardeSurveilleAuto;
import com.zenvarix.sevenperso.objet_metier.Dossier.DossierBO;
import com.zenvarix.sevenperso.objet_metier.Dossier.DossierPourListeDossierBO;
import com.zenvarix.sevenperso.objet_metier.DureeTransition;
import com.zenvarix.sevenperso.objet_metier.ParametresFamilleGanttBO;
import com.zenvarix.sevenperso.pdf.PDFDossier;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The activity is its own click listener: getViews registers it on each button, and onClick tells
 * the sources apart by reference.
 */
public abstract class DossierClient extends ActiviteAvecSauvegardeSurveilleAuto implements View.OnClickListener {

	// Codes de requete du choix de contact
	private static final int BOUTON_ASSISTANTE = 1;
	/**
	 * Request codes for the two contact pickers; onActivityResult compares requestCode with them
	 * to choose which button receives the picked name.
	 */
	private static final int BOUTON_BE = 2;

	// Champs
	protected String chemin_dossier;
	/**
	 * Bound by getViews. remplitEditTextEtDelaiContractuel copies mDossier into them, and
	 * metAJourObjetMetierDossier copies their trimmed text back.
	 */
	protected EditText client_ref, client_nom, client_prenom, client_adr1,
			client_adr2, client_cp, client_ville, client_tel, client_tel1,
			client_tel2, client_tel3, client_mail, client_mail1,
			client_prix_de_la_maison;
	protected TextView enregistrer, titre;
	protected LinearLayout layout_client;
	/**
	 * The "pref_seven" file, the same one DossierMenu opens; enregistrerXml sets its
	 * "dossierExiste" flag after a write.
	 */
	protected SharedPreferences mPrefs;
	protected SharedPreferences mPrefParametre;
	protected SharedPreferences.Editor editor;
	protected PDFDossier pdf;
	/**
	 * Assigned by the subclass in from(); every fill, update and save reads or writes this object.
	 */
	protected DossierBO mDossier;

	protected Button mButtonChoisirDate, mButtonDateIndefinie,
			mButtonEnregistreContactSurTablette;
	/**
	 * Holds either a date in mFormater's day/month/year pattern or the literal "Indéfinie";
	 * metAJourObjetMetierDossier expects exactly one of these two shapes.
	 */
	protected EditText mDateDROCChoisie;
	/**
	 * Entries are display strings; the raw key for position i sits in mListeDesNbMoisPossibles[i],
	 * filled in the same loop so positions line up.
	 */
	private Spinner mClientDelaiContractuelSpinner;
	// Tableau contenant les delai possible reference par la clef et donnat
	// le nb de mois correspondant
	private int[] mListeDesNbMoisPossibles;
	/**
	 * Formats the DROC date for display and parses it back on save, so any text put in
	 * mDateDROCChoisie has to follow this pattern.
	 */
	SimpleDateFormat mFormater = new SimpleDateFormat("dd/MM/yyyy");

	// Polygone
	protected Button mButtonAssistante, mButtonBureauEtude;
	/**
	 * Only mRBEstCCMI is read on save; a false mEstCCMI is shown by checking
	 * mRBEstLocationAccession instead.
	 */
	private RadioButton mRBEstCCMI, mRBEstLocationAccession;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dossier_activity);

		mPrefs = getSharedPreferences("pref_seven", Context.MODE_PRIVATE);
		mPrefParametre = PreferenceManager.getDefaultSharedPreferences(this);
		
		// from() must come after setContentView, since the getViews() it calls looks views up in
		// dossier_activity.
		from();
		surveilleModifications();
	}

	/**
	 * Subclass hook run from onCreate; it must call getViews() and set mDossier before
	 * remplitEditTextEtDelaiContractuel(), which dereferences both.
	 */
	abstract public void from();

	/**
	 * Copies mDossier into the fields; getViews() must have run first. A null DROC date is shown
	 * as "Indéfinie". The spinner entries come from the keys of the first Gantt family's duration
	 * table; with duplicate family names the screen closes instead.
	 */
	public void remplitEditTextEtDelaiContractuel() {
		client_ref.setText(mDossier.mReferenceDossier);
		client_nom.setText(mDossier.mNomClient);
		client_prenom.setText(mDossier.mPrenom);
		client_adr1.setText(mDossier.mAdresse1);
		client_adr2.setText(mDossier.mAdresse2);
		client_cp.setText(mDossier.mCodePostal);
		client_ville.setText(mDossier.mVille);
		client_tel.setText(mDossier.mTelephone);
		client_tel1.setText(mDossier.mTelephone1);
		client_tel2.setText(mDossier.mTelephone2);
		client_tel3.setText(mDossier.mTelephone3);
		client_mail.setText(mDossier.mMail);
		client_mail1.setText(mDossier.mMail1);
		String lStringDateDROC;
		if (mDossier.mDateDROC != null) {
			lStringDateDROC = mFormater.format(mDossier.mDateDROC);
		} else {
			lStringDateDROC = "Indéfinie";
		}
		mDateDROCChoisie.setText(lStringDateDROC);
		client_prix_de_la_maison.setText(mDossier.mPrixDeLaMaison);

		// Charge les delais contractuel
		ArrayList<ParametresFamilleGanttBO> lAL = Fonctions
				.chargeTabParametreFamilleGantt(this);
		// A null list means a family reappears after another: no durations to offer, so the
		// screen closes, as FamilleGanttActivity does.
		if (lAL == null) {
			Toast.makeText(this, "Pour choisir le délai contractuel le nom des familles doit être unique !\n"
					+ "Utiliser le menu \"Point de Contrôle\" et renommez les familles doublons.",
					Toast.LENGTH_LONG).show();
			finish();
			// finish() does not stop this method, so the return is what keeps lAL.get(0) below
			// from running on null.
			return;
		}
		// on prend pour charger la liste des durees contractuelles possibles
		// depuis la premiere famille :
		SparseArray<DureeTransition> lTDT = lAL.get(0).mTableauDureeTransition;
		ArrayList<String> lListeDesNbMoisPossiblesAffiches = new ArrayList<String>();
		mListeDesNbMoisPossibles = new int[lTDT.size()];
		// With POLYGONE_BOOL the last digit of a key is an order number: key 123 is shown as "12
		// mois - 3". Otherwise key 12 is shown as "12 mois".
		for (int i = 0; i < lTDT.size(); i++) {
			mListeDesNbMoisPossibles[i] = lTDT.keyAt(i);
			if (Constantes.POLYGONE_BOOL) {
				lListeDesNbMoisPossiblesAffiches.add(Integer.toString(lTDT.keyAt(i)/10) + " mois - "
						+ Integer.toString(lTDT.keyAt(i)%10));
			} else {
				lListeDesNbMoisPossiblesAffiches.add(Integer.toString(lTDT.keyAt(i)) + " mois");
			}
		}

		// Creating adapter for spinner
		ArrayAdapter<String> lDataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				lListeDesNbMoisPossiblesAffiches);

		// Drop down layout style - list view with radio button
		lDataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		mClientDelaiContractuelSpinner.setAdapter(lDataAdapter);
		// The stored delay is matched by rebuilding the same display string;
		// ArrayAdapter.getPosition gives -1 when nothing matches, for example a delay missing from
		// the first family's table.
		int lSpinnerPosition;
		if (Constantes.POLYGONE_BOOL) {
			lSpinnerPosition = lDataAdapter.getPosition(mDossier
					.getDelaiContractuel() + " mois - " + mDossier.getNoOrdre());
		}else{
			lSpinnerPosition = lDataAdapter.getPosition(mDossier
					.getDelaiContractuel() + " mois");
		}
		
		mClientDelaiContractuelSpinner.setSelection(lSpinnerPosition);
		
		// These widgets are filled only under POLYGONE_BOOL, the same condition under which
		// getViews shows them and registers their listeners.
		if (Constantes.POLYGONE_BOOL) {
			mButtonAssistante.setText(mDossier.mAssistantePolygone);
			mButtonBureauEtude.setText(mDossier.mBureauDEtudePolygone);
			mRBEstCCMI.setChecked(mDossier.mEstCCMI);
			mRBEstLocationAccession.setChecked(!mDossier.mEstCCMI);
		}
	}

	/**
	 * Must run before remplitEditTextEtDelaiContractuel, and before any click can reach onClick.
	 * The Polygone widgets are always looked up, but they are made visible and get listeners only
	 * when POLYGONE_BOOL is set.
	 */
	public void getViews() {

		layout_client = (LinearLayout) findViewById(R.id.creation_dossier_layout_client);

		titre = (TextView) findViewById(R.id.new_dossier_ecran_creation_vue_titre);

		enregistrer = (TextView) findViewById(R.id.valider_dossier);
		enregistrer.setOnClickListener(this);

		client_ref = (EditText) findViewById(R.id.dossier_creation_client_ref);

		client_nom = (EditText) findViewById(R.id.dossier_creation_client_nom);
		client_prenom = (EditText) findViewById(R.id.dossier_creation_client_prenom);

		client_adr1 = (EditText) findViewById(R.id.dossier_creation_client_adr1);
		client_adr2 = (EditText) findViewById(R.id.dossier_creation_client_adr2);
		client_cp = (EditText) findViewById(R.id.dossier_creation_client_cp);
		client_ville = (EditText) findViewById(R.id.dossier_creation_client_ville);

		client_tel = (EditText) findViewById(R.id.dossier_creation_client_tel);
		client_tel1 = (EditText) findViewById(R.id.dossier_creation_client_tel1);
		client_tel2 = (EditText) findViewById(R.id.dossier_creation_client_tel2);
		client_tel3 = (EditText) findViewById(R.id.dossier_creation_client_tel3);

		client_mail = (EditText) findViewById(R.id.dossier_creation_client_mail);
		client_mail1 = (EditText) findViewById(R.id.dossier_creation_client_mail1);

		mButtonEnregistreContactSurTablette = (Button) findViewById(R.id.dossier_creation_btn_export_contact);
		mButtonEnregistreContactSurTablette.setOnClickListener(this);

		mButtonChoisirDate = (Button) findViewById(R.id.dossier_creation_btn_date);
		mButtonChoisirDate.setOnClickListener(this);

		mButtonDateIndefinie = (Button) findViewById(R.id.dossier_creation_btn_date_indefinie);
		mButtonDateIndefinie.setOnClickListener(this);

		mDateDROCChoisie = (EditText) findViewById(R.id.dossier_creation_date_choisie);

		mClientDelaiContractuelSpinner = (Spinner) findViewById(R.id.dossier_creation_client_delai_contractuel_spinner);

		client_prix_de_la_maison = (EditText) findViewById(R.id.dossier_creation_prix_de_la_maison);

		// Ajout des exigences polygone
		LinearLayout lLL = (LinearLayout) findViewById(R.id.dossier_creation_ll_polygone);
		mButtonAssistante = (Button) findViewById(R.id.dossier_creation_btn_assistante);
		mButtonBureauEtude = (Button) findViewById(R.id.dossier_creation_btn_bureau_etude);
		mRBEstCCMI = (RadioButton) findViewById(R.id.dossier_creation_btn_rb_CCMI);
		mRBEstLocationAccession = (RadioButton) findViewById(R.id.dossier_creation_btn_rb_location_accession);
		if (Constantes.POLYGONE_BOOL) {
			lLL.setVisibility(View.VISIBLE);
			mButtonAssistante.setOnClickListener(this);
			mButtonBureauEtude.setOnClickListener(this);
			mRBEstCCMI.setOnClickListener(this);
			mRBEstLocationAccession.setOnClickListener(this);
		}
	}

	/**
	 * Enregistrer les donnees dans un fichier XML.
	 * 
	 * @throws IOException
	 */
	public void enregistrerXml() throws IOException {
		// Runs on the worker thread started by clickSauvegardeConfirmee. The subclass name is
		// normalised once and then used both as the folder under REPERTOIRE_DOSSIER_CLIENT and as
		// the suffix of the file name; chemin_dossier is updated as a side effect.
		String lIdDossier = getNomDossier();
		lIdDossier = Constantes.normalisePourNomDeFichierOuRepertoire(lIdDossier);
		chemin_dossier = Constantes.REPERTOIRE_DOSSIER_CLIENT + lIdDossier + "/";
		String lNomFichierDossier = Constantes.PREFIX_NOM_FICHIER_DOSSIER
				+ lIdDossier;

		try {

			// creation des sous repertoires
			Constantes.creeDossierEtSousDossiers(chemin_dossier);

			// enregistrer donnees client dans xml
			FichierXml lFichierXml = new FichierXml(chemin_dossier,
					getApplicationContext(), lNomFichierDossier);

			lFichierXml.ecritDonnees(mDossier);

			// Set only after ecritDonnees returns; the worker posts message 100 only when this is
			// true.
			mSaved = true;

			// commit() writes synchronously, which stays off the main thread here because this
			// method runs on the worker.
			editor = mPrefs.edit();
			editor.putBoolean("dossierExiste", true);
			// Applying the changes
			editor.commit();

		} catch (FileNotFoundException e) {

			// Only FileNotFoundException is handled here, through message 101, which shows a Toast
			// and leaves the screen open; any other IOException propagates to the worker's catch.
			mSaved = false;
			handler.sendEmptyMessage(101);
		}
	}

	/**
	 * Uses the DROC text as shown, possibly "Indéfinie", and the delay already stored in mDossier,
	 * so the spinner value must have been copied into mDossier first.
	 */
	public String calculDateEstimee() {
		return DossierPourListeDossierBO.calculDateEstimee(mDateDROCChoisie
				.getText().toString(), mDossier.getDelaiContractuel());
	}

	/**
	 * Same inputs as calculDateEstimee, passed to the real-date calculation.
	 */
	public String calculDateReelle() {
		return DossierPourListeDossierBO.calculDateReelle(mDateDROCChoisie
				.getText().toString(), mDossier.getDelaiContractuel());
	}

	/**
	 * Gerer le retour des intents
	 * 
	 * 
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent pData) {
		// Both picker results follow the same steps: query the returned contact URI, read
		// DISPLAY_NAME from the first row, and put it on the matching button. An empty cursor
		// makes moveToFirst false, leaving name null so only a Toast appears.
		if (requestCode == BOUTON_ASSISTANTE) {

			// Make sure the request was successful
			if (resultCode == RESULT_OK) {
				// The screen counts as modified as soon as a contact comes back, even when the
				// name then turns out to be null.
				mSaved = false;
				// Get the URI that points to the selected contact
				Uri contactData = pData.getData();

				// Perform the query on the contact
				Cursor c = this.getContentResolver().query(contactData, null,
						null, null, null);
				String name = null;

				// If the cursor returned is valid, get the display name
				if (c.moveToFirst()) {

					// Try to get the displayed name of the contact
					int nameIdx = c
							.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME);
					name = c.getString(nameIdx);
				}

				c.close();

				// Set the value on the button
				if (name == null) {
					Toast.makeText(this,
							"Merci de sélectionner un contact non vide.",
							Toast.LENGTH_LONG).show();

				} else {
					mButtonAssistante.setText(name);
				}
			}
		}

		// Same handling as the block above, writing to mButtonBureauEtude.
		if (requestCode == BOUTON_BE) {

			// Make sure the request was successful
			if (resultCode == RESULT_OK) {
				mSaved = false;
				// Get the URI that points to the selected contact
				Uri contactData = pData.getData();

				// Perform the query on the contact
				Cursor c = this.getContentResolver().query(contactData, null,
						null, null, null);
				String name = null;

				// If the cursor returned is valid, get the display name
				if (c.moveToFirst()) {
					// Try to get the displayed name of the contact
					int nameIdx = c
							.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME);
					name = c.getString(nameIdx);
				}

				c.close();
				// Set the value on the button
				if (name == null) {
					Toast.makeText(this,
							"Merci de sélectionner un contact non vide.",
							Toast.LENGTH_LONG).show();

				} else {
					mButtonBureauEtude.setText(name);
				}
			}
		}

	}

	/**
	 * Created while the activity is constructed on the main thread, so messages are handled there.
	 * 100 sets RESULT_OK and closes the screen; 101 only shows a Toast, so the user can retry.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// enregistrement termine
			case 100:
				Toast.makeText(DossierClient.this.getApplicationContext(),
						"Enregistrement terminé.", Toast.LENGTH_LONG).show();
				setResult(RESULT_OK);
				finish();

				break;

			// erreur d'enregistrement
			case 101:
				Toast.makeText(DossierClient.this.getApplicationContext(),
						"Erreur dans l'enregistrement du fichier xml.",
						Toast.LENGTH_LONG).show();

				break;
			}
		}
	};

	/**
	 * The required fields are nom, prenom, adr1, cp, ville and tel, and text that is only
	 * whitespace counts as empty. Reference, second address line, other phones, mails and price
	 * may stay blank.
	 */
	public boolean verifieValeursObligatoires() {
		return !(client_nom.getText().toString().trim().equals("")
				|| client_prenom.getText().toString().trim().equals("")
				|| client_adr1.getText().toString().trim().equals("")
				|| client_cp.getText().toString().trim().equals("")
				|| client_ville.getText().toString().trim().equals("") || client_tel
				.getText().toString().trim().equals(""));
	}

	/**
	 * One-button warning; the empty listener only lets the dialog dismiss, leaving the form as it
	 * was.
	 */
	public void alerteChampObligatoireARenseigner() {

		AlertDialog.Builder lAlertDialog = new AlertDialog.Builder(this);

		lAlertDialog.setTitle("Attention...");

		// Setting Dialog Message
		lAlertDialog
				.setMessage("Tous les champs non facultatifs doivent être renseignés !");

		// Setting OK Button
		lAlertDialog.setPositiveButton("Valider",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		lAlertDialog.show();
	}

	@Override
	public void onClick(View v) {

		// mSaved is read right after clickSauvegardeConfirmee hands the write to a worker thread,
		// so this reflects its value before that write ends.
		if (v == enregistrer) {
			clickSauvegardeConfirmee();
			if (mSaved) {
				setResult(RESULT_OK);
			}
		}

		if (v == mButtonEnregistreContactSurTablette) {
			// Enrgistrement du contact sur le telephone

			Intent intent = new Intent(Intent.ACTION_INSERT);
			// Opens the system insert-contact screen, prefilled from the fields. The name goes
			// through the same normalisation used for folder names, while mails and phones are
			// passed as their raw editable text.
			intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
			intent.putExtra(ContactsContract.Intents.Insert.NAME,
					Constantes.normalisePourNomDeFichierOuRepertoire(client_nom.getText().toString()
							.trim()))
					.putExtra(ContactsContract.Intents.Insert.EMAIL, client_mail.getText())
					.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE,
							ContactsContract.CommonDataKinds.Email.TYPE_HOME)
					.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL,
							client_mail1.getText())
					.putExtra(ContactsContract.Intents.Insert.PHONE, client_tel.getText())
					.putExtra(
							ContactsContract.Intents.Insert.PHONE_TYPE,
							ContactsContract.CommonDataKinds.Phone.TYPE_MAIN)
					.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE,
							client_tel1.getText())
					.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE,
							client_tel2.getText());

			startActivity(intent);

		}

		// The picker always opens on today's date, not on the DROC already shown. The screen
		// counts as modified once the dialog opens, even if it is then cancelled.
		if (v == mButtonChoisirDate) {
			// Launch Date Picker Dialog

			FixedDatePickerDialog lDpd = new FixedDatePickerDialog(this,
					mDateSetListener, Calendar.getInstance().get(
							Calendar.YEAR), Calendar.getInstance().get(
							Calendar.MONTH), Calendar.getInstance().get(
							Calendar.DAY_OF_MONTH));

			lDpd.show();
			mSaved = false;
		}

		if (v == mButtonDateIndefinie) {
			// Writes the same sentinel that metAJourObjetMetierDossier turns into a null mDateDROC
			// and that remplitEditTextEtDelaiContractuel shows for one.
			mDateDROCChoisie.setText("Indéfinie");
			mSaved = false;
		}

		// Both Polygone buttons open the contacts picker; the request code decides in
		// onActivityResult which button receives the name.
		if (v == mButtonAssistante) {
			// Polygone avec ecran de choix de contacts
			Intent lContactPickerIntent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);

			startActivityForResult(lContactPickerIntent, BOUTON_ASSISTANTE);
		}

		if (v == mButtonBureauEtude) {
			// Polygone avec ecran de choix de contacts
			Intent lContactPickerIntent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);

			startActivityForResult(lContactPickerIntent, BOUTON_BE);
		}
	}

	// Listener
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// monthOfYear is zero-based, hence the +1: picking the third month passes 3 to
			// formatDate. The text must later parse with mFormater, or the save path catches a
			// ParseException.
			mDateDROCChoisie.setText(Fonctions.formatDate(dayOfMonth,
					monthOfYear + 1, year));
			mSaved = false;

		}
	};

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean clickSauvegardeConfirmee() {
		// Validation and the copy into mDossier run on the main thread; only enregistrerXml moves
		// to a new thread. Invalid input shows the alert and writes nothing.
		if (verifieValeursObligatoires()) {
			metAJourObjetMetierDossier();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						/*
						 * Enregistrer les donnees dans le XML.
						 */
						enregistrerXml();

						if (mSaved) {
							handler.sendEmptyMessage(100);
						}
					} catch (IOException e) {
						// Le Toast doit etre affiche depuis le thread UI
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(
										DossierClient.this.getApplicationContext(),
										"Problème - IOException - DossierBO Activity  : choixConducteur",
										Toast.LENGTH_LONG).show();
							}
						});
						e.printStackTrace();
					}

				}
			}).start();

		} else {
			alerteChampObligatoireARenseigner();
		}
		// Returns mSaved as it is now, while the worker may still be writing; the real outcome
		// arrives later through handler.
		return mSaved;
	}

	/**
	 * Supplies the folder name for enregistrerXml, which reads it on the worker thread after
	 * metAJourObjetMetierDossier has updated mDossier.
	 */
	abstract public String getNomDossier();

	/**
	 * Copies the screen into mDossier, trimming every text field. "Indéfinie" clears mDateDROC,
	 * and a date that fails to parse calls finish().
	 */
	private void metAJourObjetMetierDossier() {
		mDossier.mReferenceDossier = client_ref.getText().toString().trim();
		mDossier.mNomClient = client_nom.getText().toString().trim();
		mDossier.mPrenom = client_prenom.getText().toString().trim();
		mDossier.mAdresse1 = client_adr1.getText().toString().trim();
		mDossier.mAdresse2 = client_adr2.getText().toString().trim();
		mDossier.mCodePostal = client_cp.getText().toString().trim();
		mDossier.mVille = client_ville.getText().toString().trim();
		mDossier.mTelephone = client_tel.getText().toString().trim();
		mDossier.mTelephone1 = client_tel1.getText().toString().trim();
		mDossier.mTelephone2 = client_tel2.getText().toString().trim();
		mDossier.mTelephone3 = client_tel3.getText().toString().trim();
		mDossier.mMail = client_mail.getText().toString().trim();
		mDossier.mMail1 = client_mail1.getText().toString().trim();

		try {
			if (!mDateDROCChoisie.getText().toString().trim()
					.equals("Indéfinie")) {
				// On a ParseException mDateDROC keeps its previous value. finish() only schedules
				// the close, so the remaining fields are still copied and the caller still goes on
				// to save.
				mDossier.mDateDROC = mFormater.parse(mDateDROCChoisie.getText()
						.toString().trim());
			} else {
				mDossier.mDateDROC = null;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			finish();
		}

		// Position -1 means nothing is selected, for example with an empty list, and the stored
		// delay then stays unchanged. Otherwise the raw key is stored, such as 123 in Polygone
		// mode.
		if (mClientDelaiContractuelSpinner.getSelectedItemPosition() >= 0) {
			mDossier.setDelaiContractuelAvecNoOdreEventuellement(mListeDesNbMoisPossibles[mClientDelaiContractuelSpinner
					.getSelectedItemPosition()]);
		}

		mDossier.mPrixDeLaMaison = client_prix_de_la_maison.getText()
				.toString().trim();
		// Refreshed on every save that passes validation, whether or not the write later succeeds.
		mDossier.mDateModification = Fonctions.getDateComplete();
		mDossier.mHeureModification = Fonctions.getHeureComplete();

		// Calcul de Date Estimee
		mDossier.mDateEstimee = calculDateEstimee();
		// Compares the freshly estimated date with the stored mDateReel, which this method does
		// not change.
		mDossier.mAvertissement = DossierPourListeDossierBO
				.dateEstimeeAvantDateReelle(calculDateEstimee(),
						mDossier.mDateReel);

		// Code polygone
		if (Constantes.POLYGONE_BOOL) {
			// The stored value is whatever text each button shows at save time.
			mDossier.mAssistantePolygone = mButtonAssistante.getText()
					.toString();
			mDossier.mBureauDEtudePolygone = mButtonBureauEtude.getText()
					.toString();
			mDossier.mEstCCMI = mRBEstCCMI.isChecked();
		}
	}
}
