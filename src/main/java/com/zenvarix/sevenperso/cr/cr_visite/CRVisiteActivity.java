/*
 * Builds a visit report (CR Visite) for the dossier named by "nom_dossier". Without "id_CR" it
 * takes the next integer number. With "id_CR" it takes the next dotted version of that report,
 * prefilled from the report's XML. The two client-address boxes, an open list of AjouteLigneMail
 * rows and the photo lists feed enregistrer, which moves the photos out of the temporary folder,
 * writes the XML, then rebuilds the PDF. After a save the user is asked whether to mail the PDF,
 * and the recipients are read from the screen at that moment. A contact picked from the address
 * book fills the row whose index AjouteLigneMail.mCurrentId holds.
 */
package com.zenvarix.sevenperso.cr.cr_visite;

import static com.zenvarix.sevenperso.Constantes.NOM_REPERTOIRE_CR_VISITE;
import static com.zenvarix.sevenperso.Constantes.PREFIX_NOM_FICHIER_CR;
import static com.zenvarix.sevenperso.Constantes.RACINE_NOM_REPERTOIRE_CR_VISITE;
import static com.zenvarix.sevenperso.Constantes.REPERTOIRE_DOSSIER_CLIENT;
import static com.zenvarix.sevenperso.Constantes.REPERTOIRE_TEMPORAIRE_APPLICATION;
import static com.zenvarix.sevenperso.Constantes.TAG_CR;
import static com.zenvarix.sevenperso.Constantes.UTILISER_FONCTION_PHOTO_PAR_DATE_BOOL;
import static com.zenvarix.sevenperso.Fonctions.getDateCompleteVide;
import static com.zenvarix.sevenperso.Fonctions.getDateCompleteVidePourTri;
import static com.zenvarix.sevenperso.Fonctions.getHeureCompleteVide;
import static com.zenvarix.sevenperso.Partage.GALLERIE;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarix.sevenperso.FichierXml;
import com.zenvarix.sevenperso.Fonctions;
import com.zenvarix.sevenperso.ImageAdapter;
import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.fac.fac.FacVue;
import com.zenvarix.sevenperso.activite_enrichie.ActiviteAvecSauvegardeSurveilleAuto;
import com.zenvarix.sevenperso.filtre_list_file.FiltreParExtention;
import com.zenvarix.sevenperso.interfaces.Initialisation;
import com.zenvarix.sevenperso.objet_metier.ContactMailBO;
import com.zenvarix.sevenperso.objet_metier.Dossier.DossierBO;
import com.zenvarix.sevenperso.pdf.cr.PDFCrVisite;
import com.zenvarix.sevenperso.preReception.ModifierPhotoActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Creates a CR Visite (extra "nom_dossier"), or a new version of one (extra "id_CR" too), in
 * CR_Visite/CR_Visite_<id>/: the XML read back by CRVisiteGridViewFragment, the PDF, and Photos/.
 */
public class CRVisiteActivity extends ActiviteAvecSauvegardeSurveilleAuto implements Initialisation, OnClickListener, OnItemClickListener {

	/**
	 * The two request codes let onActivityResult tell camera returns from contact picks.
	 */
	private static final int PHOTO_RESULT = 1;
	private static final int CONTACT_RESULT = 2;

	private TextView cr_visite_titre;
	private TextView cr_visite_enregistrer;
	private CheckBox cr_visite_cb_mail_client;
	private CheckBox cr_visite_cb_mail1_client;
	private LinearLayout cr_visite_layout_mail_autre;
	private EditText cr_visite_avancement;
	private EditText cr_visite_notes;
	private Button cr_visite_btn_ajoute_mail;
	private Button cr_visite_btn_photo;
	private Gallery cr_visite_gallerie;

	private String mNomDossier;
	/**
	 * Fixed in init. A new version always gets its own folder, and the report it starts from is
	 * left as it is.
	 */
	public String mIdCR;
	private DossierBO mDossier;
	/**
	 * Row i is created with index i, and onActivityResult uses that index to find the row again.
	 */
	private ArrayList<AjouteLigneMail> mLignesMail = new ArrayList<AjouteLigneMail>();

	private Intent intent_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	private String destinationImagePath;
	/**
	 * Set after the first photo; nettoie deletes the temporary folder only when it is true.
	 */
	private boolean bool_photo;
	/**
	 * Previews, index-aligned with mTableauDesCheminDesPhotos; an entry may be null.
	 */
	private ArrayList<Bitmap> tab_bitmap = new ArrayList<Bitmap>();
	private ArrayList<String> mTableauDesCheminDesPhotos = new ArrayList<String>();

	/**
	 * Null after a failed XML write; clickSauvegardeConfirmee checks this before offering the
	 * mail.
	 */
	private PDFCrVisite mPDFCrVisite;
	/**
	 * Read by finDeSauvegarde once the mail dialog is answered.
	 */
	private boolean mBoolClickEnregistrer = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cr_visite_activity);
		init();
		surveilleModifications();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Previews are rebuilt once a photo has been modified by ModifierPhotoActivity.
		if (GALLERIE) {
			// Builds a fresh list so the previews match the current paths one for one, in the same
			// order.
			tab_bitmap = new ArrayList<Bitmap>();
			for (String lChemin : mTableauDesCheminDesPhotos) {
				tab_bitmap.add(getPreview(lChemin));
			}
			metAJourGallerie();
		}
		// Cleared on every resume, so the rebuild happens once per change.
		GALLERIE = false;
	}

	@Override
	public void getViews() {
		cr_visite_titre = (TextView) findViewById(R.id.cr_visite_titre);
		cr_visite_enregistrer = (TextView) findViewById(R.id.cr_visite_enregistrer);
		cr_visite_cb_mail_client = (CheckBox) findViewById(R.id.cr_visite_cb_mail_client);
		cr_visite_cb_mail1_client = (CheckBox) findViewById(R.id.cr_visite_cb_mail1_client);
		cr_visite_layout_mail_autre = (LinearLayout) findViewById(R.id.cr_visite_layout_mail_autre);
		cr_visite_avancement = (EditText) findViewById(R.id.cr_visite_avancement);
		cr_visite_notes = (EditText) findViewById(R.id.cr_visite_notes);
		cr_visite_btn_ajoute_mail = (Button) findViewById(R.id.cr_visite_btn_ajoute_mail);
		cr_visite_btn_photo = (Button) findViewById(R.id.cr_visite_btn_photo);
		cr_visite_gallerie = (Gallery) findViewById(R.id.cr_visite_gallerie);
	}

	@Override
	public void setListener() {
		cr_visite_enregistrer.setOnClickListener(this);
		cr_visite_btn_ajoute_mail.setOnClickListener(this);
		cr_visite_btn_photo.setOnClickListener(this);
		cr_visite_gallerie.setOnItemClickListener(this);
	}

	@Override
	public void init() {
		getViews();
		setListener();

		mNomDossier = getIntent().getStringExtra("nom_dossier");
		// Null for a new report.
		String lIdCRAncien = getIntent().getStringExtra("id_CR");

		try {
			// On failure an empty DossierBO takes its place, so later reads of mDossier still have
			// an object.
			mDossier = new DossierBO(mNomDossier);
		} catch (Exception e) {
			mDossier = new DossierBO();
			toast("Impossible de lire le dossier " + mNomDossier, Toast.LENGTH_LONG);
		}
		// A client address left empty in the dossier gets no check box.
		afficheMailClient(cr_visite_cb_mail_client, mDossier.mMail);
		afficheMailClient(cr_visite_cb_mail1_client, mDossier.mMail1);

		if (lIdCRAncien == null) { // c'est un nouveau
			mIdCR = calculeNouveauNumeroDossier();
			cr_visite_titre.setText("CREATION DE " + mNomDossier + " : " + RACINE_NOM_REPERTOIRE_CR_VISITE + mIdCR);
		} else { // nouvelle version d'un ancien
			// Reads the old report's folder, addressed by lIdCRAncien, before mIdCR exists.
			chargerCompteRendu(lIdCRAncien);
			// e.g. starting from "3.1" while "3.1" and "3.2" exist gives "3.3".
			mIdCR = calculeNouveauNumeroDossierDepuisUnAncien(lIdCRAncien);
			cr_visite_titre.setText("CREATION DE  : " + RACINE_NOM_REPERTOIRE_CR_VISITE + mIdCR + " A PARTIR DU CR PRECEDENT.");
		}
		// A blank row is always offered for one more recipient.
		ajouteLigneMail();
	}

	private void afficheMailClient(CheckBox pCheckBox, String pMail) {
		if (pMail == null || pMail.isEmpty()) {
			// The hidden box keeps its text but is not shown.
			pCheckBox.setVisibility(View.GONE);
		} else {
			pCheckBox.setText("Client : " + pMail);
		}
	}

	private AjouteLigneMail ajouteLigneMail() {
		// mLignesMail.size() is the position the row is about to take in the list.
		AjouteLigneMail lLigne = new AjouteLigneMail(this, this, CONTACT_RESULT, null, mLignesMail.size());
		mLignesMail.add(lLigne);
		cr_visite_layout_mail_autre.addView(lLigne);
		return lLigne;
	}

	private String getCheminCR(String pRacine, String pId) {
		// The same tail is used under the temporary root and the dossier root, so deplacePhotos
		// can move a photo by keeping its file name.
		return pRacine + mNomDossier + "/" + NOM_REPERTOIRE_CR_VISITE + "/" + RACINE_NOM_REPERTOIRE_CR_VISITE + pId + "/";
	}

	private String getNomFichierXml(String pId) {
		// Name without extension; chargerCompteRendu adds ".xml" itself.
		return PREFIX_NOM_FICHIER_CR + mNomDossier + "_" + RACINE_NOM_REPERTOIRE_CR_VISITE + pId;
	}

	/**
	 * Prefills the screen from the XML of the CR the new version starts from.
	 */
	private void chargerCompteRendu(String pIdCR) {
		FichierXml lFichierXml = new FichierXml(getCheminCR(REPERTOIRE_DOSSIER_CLIENT, pIdCR) + getNomFichierXml(pIdCR) + ".xml", this);
		// If the file is missing, only a toast is shown. The screen stays empty, but the report is
		// still created as a new version.
		if (!lFichierXml.exists()) {
			toast("Impossible de lire le CR Visite n° " + pIdCR, Toast.LENGTH_LONG);
			return;
		}
		cr_visite_avancement.setText(lFichierXml.litFichier("cr_visite_avancement", TAG_CR));
		cr_visite_notes.setText(lFichierXml.litFichier("cr_visite_notes", TAG_CR));
		// enregistrer writes "" for an unticked box, so a non-empty value means the box was ticked
		// when the report was saved.
		cr_visite_cb_mail_client.setChecked(!lFichierXml.litFichier("cr_visite_mail_client", TAG_CR).isEmpty());
		cr_visite_cb_mail1_client.setChecked(!lFichierXml.litFichier("cr_visite_mail1_client", TAG_CR).isEmpty());
		int lNombreDeMailSupplementaires = 0;
		try {
			// A missing or non-numeric count gives 0; Integer.parseInt also throws
			// NumberFormatException on null.
			lNombreDeMailSupplementaires = Integer.parseInt(lFichierXml.litFichier("cr_visite_mail_nbre_ajoute", TAG_CR));
		} catch (NumberFormatException e) {
			lNombreDeMailSupplementaires = 0;
		}
		// Only ticked rows were saved, so each restored row is ticked again. init adds the blank
		// row after these.
		for (int i = 0; i < lNombreDeMailSupplementaires; i++) {
			AjouteLigneMail lLigne = ajouteLigneMail();
			lLigne.getTextViewContactDUneLigne().setText(lFichierXml.litFichier("cr_visite_mail_contact_autre_" + i, TAG_CR));
			lLigne.getTextViewMailDUneLigne().setText(lFichierXml.litFichier("cr_visite_mail_autre_" + i, TAG_CR));
			lLigne.getCheckbox().setChecked(true);
		}
	}

	/**
	 * Largest integer part of the CR_Visite_<n>[.<k>] folders, plus one; "1" when there is none.
	 */
	public String calculeNouveauNumeroDossier() {
		// list returns null when the folder does not exist yet, and the method then returns "1".
		String[] lListeRepertoires = new File(REPERTOIRE_DOSSIER_CLIENT + mNomDossier + "/" + NOM_REPERTOIRE_CR_VISITE).list(new FiltreRepCRVisite());
		int lIntPlusGrand = 0;
		if (lListeRepertoires != null) {
			for (String lRep : lListeRepertoires) {
				String lId = lRep.substring(RACINE_NOM_REPERTOIRE_CR_VISITE.length());
				// Folders "2", "4.1" and "4.2" give the integer parts 2, 4 and 4, so the result is
				// "5".
				if (lId.matches("(\\d+)(\\.\\d+)*")) {
					lIntPlusGrand = Math.max(lIntPlusGrand, Integer.parseInt(lId.split("\\.")[0]));
				}
			}
		}
		return String.valueOf(lIntPlusGrand + 1);
	}

	/**
	 * New version of pIdCR ("3" or "3.1"): the base before the dot, then the largest existing
	 * version of exactly that base plus one, compared as numbers ("3.10" after "3.9").
	 */
	public String calculeNouveauNumeroDossierDepuisUnAncien(String pIdCR) {
		// "3.1" gives "3"; "3" stays "3".
		String lBase = pIdCR.split("\\.")[0];
		int lVersionPlusGrande = 0;
		String[] lListeRepertoires = new File(REPERTOIRE_DOSSIER_CLIENT + mNomDossier + "/" + NOM_REPERTOIRE_CR_VISITE).list(new FiltreRepCRVisite());
		if (lListeRepertoires != null) {
			for (String lRep : lListeRepertoires) {
				String lId = lRep.substring(RACINE_NOM_REPERTOIRE_CR_VISITE.length());
				// With base 3, "3.2" matches, while "3" and "31.2" do not, because the whole id
				// must match.
				if (lId.matches(lBase + "\\.\\d+")) {
					// The part after the dot is compared as a number, so 10 beats 9.
					lVersionPlusGrande = Math.max(lVersionPlusGrande, Integer.parseInt(lId.substring(lBase.length() + 1)));
				}
			}
		}
		// When the base has no version yet, the result is base ".1", e.g. "3.1".
		return lBase + "." + (lVersionPlusGrande + 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cr_visite_enregistrer:
			mBoolClickEnregistrer = true;
			clickSauvegardeConfirmee();
			break;
		case R.id.cr_visite_btn_ajoute_mail:
			// Each click appends one blank row at the end.
			ajouteLigneMail();
			break;
		case R.id.cr_visite_btn_photo:
			prendrePhotoCR();
			break;
		}
	}

	private void prendrePhotoCR() {
		// Uses mIdCR, so photos for a new version go to its own temporary folder.
		String lCheminPhoto = getCheminCR(REPERTOIRE_TEMPORAIRE_APPLICATION, mIdCR) + "Photos/";
		new File(lCheminPhoto).mkdirs();
		String lNomPhoto;
		if (UTILISER_FONCTION_PHOTO_PAR_DATE_BOOL) {
			lNomPhoto = getDateCompleteVidePourTri() + "_" + getHeureCompleteVide() + "_" + mNomDossier + "_Photos_CR_Visite.jpg";
		} else {
			lNomPhoto = "Photos_CR_Visite_" + mNomDossier + "_" + getDateCompleteVide() + "_" + getHeureCompleteVide() + ".jpg";
		}
		destinationImagePath = lCheminPhoto + lNomPhoto;
		intent_photo.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(destinationImagePath)));
		startActivityForResult(intent_photo, PHOTO_RESULT);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Intent intent = new Intent(getApplicationContext(), ModifierPhotoActivity.class);
		// The adapter returns the path at the same position, so the editor opens the file this
		// thumbnail came from.
		intent.putExtra("nom_fichier", ((ImageAdapter) parent.getAdapter()).getChemin(position));
		intent.putExtra("from", "from_cr_visite");
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled shot ends the chain of shots and adds nothing.
		if (requestCode == PHOTO_RESULT && resultCode == RESULT_OK) {
			mSaved = false;
			bool_photo = true;
			// The preview and the path are appended together, keeping the two lists aligned.
			tab_bitmap.add(getPreview(destinationImagePath));
			mTableauDesCheminDesPhotos.add(destinationImagePath);
			metAJourGallerie();
			Toast.makeText(getApplicationContext(), "Photo enregistrée", Toast.LENGTH_LONG).show();
			// The camera is opened again until the user cancels.
			prendrePhotoCR();
		}
		if (requestCode == CONTACT_RESULT && resultCode == RESULT_OK) {
			String lId = null;
			String lNomDuContact = null;
			String lMail = null;
			// data.getData() is the URI of the picked contact; its first row gives the id and the
			// display name.
			Cursor lCursor = getContentResolver().query(data.getData(), null, null, null, null);
			if (lCursor.moveToFirst()) {
				lId = lCursor.getString(lCursor.getColumnIndex(ContactsContract.Contacts._ID));
				lNomDuContact = lCursor.getString(lCursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
			}
			lCursor.close();
			// Email rows are linked to a contact through CONTACT_ID, so the id found above selects
			// that contact's addresses.
			lCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[] { lId }, null);
			// The first address of the contact is kept.
			if (lCursor.moveToFirst()) {
				lMail = lCursor.getString(lCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
			}
			lCursor.close();

			// A contact without an address leaves every row unchanged.
			if (lMail == null || lMail.isEmpty()) {
				Toast.makeText(getApplicationContext(), "Ce contact n'a pas d'e-mail défini !", Toast.LENGTH_LONG).show();
			} else {
				// AjouteLigneMail.mCurrentId is used as an index into mLignesMail.
				AjouteLigneMail lLigne = mLignesMail.get(AjouteLigneMail.mCurrentId);
				lLigne.getTextViewContactDUneLigne().setText(lNomDuContact);
				lLigne.getTextViewMailDUneLigne().setText(lMail);
				lLigne.getCheckbox().setChecked(true);
				// A filled row counts as a change to the screen.
				mSaved = false;
			}
		}
	}

	private void metAJourGallerie() {
		cr_visite_gallerie.setAdapter(new ImageAdapter(this, tab_bitmap, mTableauDesCheminDesPhotos));
		// Selects the middle thumbnail, e.g. index 2 of 5.
		cr_visite_gallerie.setSelection(tab_bitmap.size() / 2);
	}

	public Bitmap getPreview(String pChemin) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pChemin, bounds);
		// When the file cannot be decoded, the bounds pass leaves -1 in both sizes.
		if ((bounds.outWidth == -1) || (bounds.outHeight == -1))
			return null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// e.g. a 3000 px longest side gives 20. A side under 150 px gives 0, which the decoder
		// treats like 1.
		opts.inSampleSize = Math.max(bounds.outHeight, bounds.outWidth) / 150;
		return BitmapFactory.decodeFile(pChemin, opts);
	}

	/** Other recipients ticked on screen. */
	private ArrayList<ContactMailBO> getAutresDestinataires() {
		// Every ticked row, in screen order, even if its text is empty. The XML, the PDF and the
		// mail each read from this list.
		ArrayList<ContactMailBO> lListe = new ArrayList<ContactMailBO>();
		for (AjouteLigneMail lLigne : mLignesMail) {
			if (lLigne.getCheckbox().isChecked()) {
				lListe.add(new ContactMailBO(lLigne.getTextViewContactDUneLigne().getText().toString(), lLigne.getTextViewMailDUneLigne().getText().toString()));
			}
		}
		return lListe;
	}

	public void enregistrer() {
		String lCheminCR = getCheminCR(REPERTOIRE_DOSSIER_CLIENT, mIdCR);
		// The folder and Photos/ must exist before the PDF is opened.
		new File(lCheminCR + "Photos/").mkdirs();
		// Runs before the XML and the PDF, so they get the final photo paths.
		deplacePhotos(lCheminCR + "Photos/");

		boolean lMailClient = cr_visite_cb_mail_client.isChecked();
		boolean lMail1Client = cr_visite_cb_mail1_client.isChecked();
		// Taken once, so the XML and the PDF list the same recipients.
		ArrayList<ContactMailBO> lAutres = getAutresDestinataires();

		try {
			FichierXml lFichierXml = new FichierXml(lCheminCR, getApplicationContext(), getNomFichierXml(mIdCR));
			lFichierXml.startXML(TAG_CR);
			// "" for an unticked box; chargerCompteRendu relies on this.
			lFichierXml.ecritDonnee("cr_visite_mail_client", lMailClient ? mDossier.mMail : "");
			lFichierXml.ecritDonnee("cr_visite_mail1_client", lMail1Client ? mDossier.mMail1 : "");
			lFichierXml.ecritDonnee("cr_visite_avancement", cr_visite_avancement.getText().toString());
			lFichierXml.ecritDonnee("cr_visite_notes", cr_visite_notes.getText().toString());
			// The count comes first, then the pairs with indexes 0 to n-1. chargerCompteRendu
			// reads back this layout.
			lFichierXml.ecritDonnee("cr_visite_mail_nbre_ajoute", String.valueOf(lAutres.size()));
			for (int i = 0; i < lAutres.size(); i++) {
				lFichierXml.ecritDonnee("cr_visite_mail_contact_autre_" + i, lAutres.get(i).mContact);
				lFichierXml.ecritDonnee("cr_visite_mail_autre_" + i, lAutres.get(i).mMail);
			}
			lFichierXml.fermeXML(TAG_CR);
		} catch (IOException e) {
			// Returns before the old PDFs are deleted, so an existing PDF stays as it was.
			toast("Impossible d'écrire le fichier Xml du CR Visite n° " + mIdCR + " : Erreur => " + e.toString(), Toast.LENGTH_LONG);
			mPDFCrVisite = null;
			return;
		}

		// One PDF per folder: a previous save may have used another avancement in the name.
		String[] lAnciensPdf = new File(lCheminCR).list(new FiltreParExtention("pdf"));
		if (lAnciensPdf != null) {
			for (String lPdf : lAnciensPdf) {
				new File(lCheminCR + lPdf).delete();
			}
		}
		// Kept so that envoyerMail can attach its mCheminComplet.
		mPDFCrVisite = new PDFCrVisite(this, mNomDossier, mIdCR, cr_visite_avancement.getText().toString(),
				cr_visite_notes.getText().toString(), !mTableauDesCheminDesPhotos.isEmpty(), mTableauDesCheminDesPhotos,
				null, null, lMailClient, lMail1Client, lAutres);
	}

	/**
	 * Moves the photos taken in the temporary folder into pCheminPhotos and updates their paths.
	 */
	private void deplacePhotos(String pCheminPhotos) {
		// The temporary folder of mIdCR, the one prendrePhotoCR fills.
		String lCheminTemp = getCheminCR(REPERTOIRE_TEMPORAIRE_APPLICATION, mIdCR) + "Photos/";
		for (int i = 0; i < mTableauDesCheminDesPhotos.size(); i++) {
			File lPhoto = new File(mTableauDesCheminDesPhotos.get(i));
			// Only photos still in the temporary folder are moved, so a second save skips photos
			// that are already moved. A failed renameTo keeps the old path.
			if (mTableauDesCheminDesPhotos.get(i).startsWith(lCheminTemp) && lPhoto.renameTo(new File(pCheminPhotos + lPhoto.getName()))) {
				mTableauDesCheminDesPhotos.set(i, pCheminPhotos + lPhoto.getName());
			}
		}
	}

	public AlertDialog dialogSendMail() {
		AlertDialog.Builder builder = new AlertDialog.Builder(CRVisiteActivity.this);
		builder.setTitle("Voulez-vous envoyer le PDF par mail ? ");
		builder.setMessage("Si NON, vous pourrez l'envoyer plus tard !");
		// "Oui" mails the PDF, then ends the save like "Non" does.
		builder.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				envoyerMail();
				finDeSauvegarde();
			}
		});
		builder.setNegativeButton("Non", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				finDeSauvegarde();
			}
		});
		return builder.create();
	}

	/** After the save button the screen stays open and saved; after back it closes. */
	private void finDeSauvegarde() {
		if (mBoolClickEnregistrer) {
			// Reset, so a save that does not come from the button closes the screen.
			mBoolClickEnregistrer = false;
			mSaved = true;
		} else {
			finish();
		}
	}

	public void envoyerMail() {
		ArrayList<String> lDestinataires = new ArrayList<String>();
		// The client addresses go first. Another row is skipped when its address is already in the
		// list, e.g. the client's own address.
		if (cr_visite_cb_mail_client.isChecked())
			lDestinataires.add(mDossier.mMail);
		if (cr_visite_cb_mail1_client.isChecked())
			lDestinataires.add(mDossier.mMail1);
		for (ContactMailBO lContact : getAutresDestinataires()) {
			if (!lDestinataires.contains(lContact.mMail))
				lDestinataires.add(lContact.mMail);
		}
		Fonctions.envoieMail(mNomDossier, Fonctions.CR_VISITE, null, lDestinataires.toArray(new String[0]),
				Uri.fromFile(new File(mPDFCrVisite.mCheminComplet)), null, this, null);
	}

	@Override
	protected boolean clickSauvegardeConfirmee() {
		enregistrer();
		mSaved = false;
		// The XML could not be written, so no mail is offered. The flag is reset as
		// finDeSauvegarde would reset it.
		if (mPDFCrVisite == null) {
			mBoolClickEnregistrer = false;
			return false;
		}
		Toast.makeText(getApplicationContext(), "CR Enregistré", Toast.LENGTH_SHORT).show();
		// The mail dialog sets mSaved or closes the screen once answered.
		dialogSendMail().show();
		// The method returns false on every path; the saved state is settled by finDeSauvegarde.
		return false;
	}

	@Override
	protected void nettoie() {
		// Photos still in the temporary folder are deleted with it.
		if (bool_photo) {
			FacVue.deleteRecursive(new File(getCheminCR(REPERTOIRE_TEMPORAIRE_APPLICATION, mIdCR)));
		}
		super.nettoie();
	}
}
