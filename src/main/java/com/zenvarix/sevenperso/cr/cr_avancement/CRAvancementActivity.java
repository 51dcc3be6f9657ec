/*
 * Builds a progress report (CR Avancement) for the dossier named by "nom_dossier". init takes the
 * next free report number from the existing folders. It fills the stage spinner and adds one
 * ticked box per configured recipient, with the client row replaced by the dossier's one or two
 * addresses. Photos are shot into a temporary folder and kept in tab_bitmap and
 * mTableauDesCheminDesPhotos, which are index-aligned for ImageAdapter. Saving moves those photos
 * into the dossier, rebuilds the PDF through PdfCrAvancement, then asks whether to mail it.
 * nettoie removes the temporary folder once a photo has been taken.
 */
package com.zenvarix.sevenperso.cr.cr_avancement;

import static com.zenvarix.sevenperso.Constantes.NOM_REPERTOIRE_CR_AVANCEMENT;
import static com.zenvarix.sevenperso.Constantes.RACINE_NOM_REPERTOIRE_CR_AVANCEMENT;
import static com.zenvarix.sevenperso.Constantes.REPERTOIRE_DOSSIER_CLIENT;
import static com.zenvarix.sevenperso.Constantes.REPERTOIRE_TEMPORAIRE_APPLICATION;
import static com.zenvarix.sevenperso.Constantes.UTILISER_FONCTION_PHOTO_PAR_DATE_BOOL;
import static com.zenvarix.sevenperso.Fonctions.getDateCompleteVide;
import static com.zenvarix.sevenperso.Fonctions.getDateCompleteVidePourTri;
import static com.zenvarix.sevenperso.Fonctions.getHeureCompleteVide;
import static com.zenvarix.sevenperso.Partage.GALLERIE;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarix.sevenperso.Fonctions;
import com.zenvarix.sevenperso.ImageAdapter;
import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.fac.fac.FacVue;
import com.zenvarix.sevenperso.activite_enrichie.ActiviteAvecSauvegardeSurveilleAuto;
import com.zenvarix.sevenperso.filtre_list_file.FiltreParExtention;
import com.zenvarix.sevenperso.interfaces.Initialisation;
import com.zenvarix.sevenperso.objet_metier.DestinataireSaBO;
import com.zenvarix.sevenperso.objet_metier.Dossier.DossierBO;
import com.zenvarix.sevenperso.objet_metier.StadeAvancementBO;
import com.zenvarix.sevenperso.pdf.cr.PdfCrAvancement;
import com.zenvarix.sevenperso.preReception.ModifierPhotoActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Creates a CR Avancement (extra "nom_dossier") on a stage from the settings: its PDF and Photos/
 * in CR_Avancement/CR_Avancement_<id>/ (no XML there), then offers to mail it to the stage
 * recipients of the settings.
 */
public class CRAvancementActivity extends ActiviteAvecSauvegardeSurveilleAuto implements Initialisation, OnClickListener, OnItemClickListener {

	/**
	 * Request code that onActivityResult matches to recognise a camera return.
	 */
	private static final int PHOTO_RESULT = 1;
	/**
	 * Mail of the recipient row that stands for the client's addresses (LigneDestinataire).
	 */
	private static final String DESTINATAIRE_CLIENT = "Les e-mail du client du dossier";

	private TextView cr_avancement_titre;
	private TextView cr_avancement_enregistrer;
	private Spinner cr_avancement_stade;
	private CheckBox cr_avancement_accord;
	private EditText cr_avancement_motif;
	private EditText cr_avancement_remarques;
	private LinearLayout cr_avancement_layout_destinataires;
	private Button cr_avancement_btn_photo;
	private Gallery cr_avancement_gallerie;

	private String mNomDossier;
	/**
	 * Fixed in init; every path built by getCheminCR ends with it.
	 */
	public String mIdCR;
	private DossierBO mDossier;
	/**
	 * Same order as the spinner items, so the selected position indexes this list.
	 */
	private ArrayList<StadeAvancementBO> mStades;
	/** Possible recipients, the client row replaced by the client's addresses, with their boxes. */
	private ArrayList<DestinataireSaBO> mDestinataires = new ArrayList<DestinataireSaBO>();
	/**
	 * The same instances are also in mDestinataires. enregistrer uses them to keep the client off
	 * the PDF's copy list.
	 */
	private ArrayList<DestinataireSaBO> mDestinatairesClient = new ArrayList<DestinataireSaBO>();
	/**
	 * Parallel to mDestinataires: box i belongs to recipient i.
	 */
	private ArrayList<CheckBox> mCheckBoxDestinataires = new ArrayList<CheckBox>();

	/**
	 * One intent is reused for every shot; its EXTRA_OUTPUT is replaced before each launch.
	 */
	private Intent intent_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	/**
	 * Path of the shot in progress, read back when the camera returns.
	 */
	private String destinationImagePath;
	/**
	 * Set after the first photo; nettoie deletes the temporary folder only when it is true.
	 */
	private boolean bool_photo;
	/**
	 * Previews, index-aligned with mTableauDesCheminDesPhotos. An entry may be null for a file
	 * that cannot be decoded.
	 */
	private ArrayList<Bitmap> tab_bitmap = new ArrayList<Bitmap>();
	private ArrayList<String> mTableauDesCheminDesPhotos = new ArrayList<String>();

	/**
	 * Set by enregistrer. envoyerMail reads its mCheminComplet, so mailing must follow a save.
	 */
	private PdfCrAvancement mPdfCrAvancement;
	/**
	 * Tells finDeSauvegarde whether the save came from the save button.
	 */
	private boolean mBoolClickEnregistrer = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cr_avancement_activity);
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
		cr_avancement_titre = (TextView) findViewById(R.id.cr_avancement_titre);
		cr_avancement_enregistrer = (TextView) findViewById(R.id.cr_avancement_enregistrer);
		cr_avancement_stade = (Spinner) findViewById(R.id.cr_avancement_stade);
		cr_avancement_accord = (CheckBox) findViewById(R.id.cr_avancement_accord);
		cr_avancement_motif = (EditText) findViewById(R.id.cr_avancement_motif);
		cr_avancement_remarques = (EditText) findViewById(R.id.cr_avancement_remarques);
		cr_avancement_layout_destinataires = (LinearLayout) findViewById(R.id.cr_avancement_layout_destinataires);
		cr_avancement_btn_photo = (Button) findViewById(R.id.cr_avancement_btn_photo);
		cr_avancement_gallerie = (Gallery) findViewById(R.id.cr_avancement_gallerie);
	}

	@Override
	public void setListener() {
		cr_avancement_enregistrer.setOnClickListener(this);
		cr_avancement_btn_photo.setOnClickListener(this);
		cr_avancement_gallerie.setOnItemClickListener(this);
	}

	@Override
	public void init() {
		getViews();
		setListener();

		mNomDossier = getIntent().getStringExtra("nom_dossier");
		// Only computes the number. Nothing is created on disk until a photo is taken or the
		// report is saved.
		mIdCR = calculeNouveauNumeroDossier();
		cr_avancement_titre.setText("CREATION DE " + mNomDossier + " : " + RACINE_NOM_REPERTOIRE_CR_AVANCEMENT + mIdCR);

		try {
			// On failure an empty DossierBO takes its place, so later reads of mDossier still have
			// an object.
			mDossier = new DossierBO(mNomDossier);
		} catch (Exception e) {
			mDossier = new DossierBO();
			toast("Impossible de lire le dossier " + mNomDossier, Toast.LENGTH_LONG);
		}

		// The spinner items are the stage labels in the order of mStades.
		mStades = Fonctions.chargeTabParametreSA(this);
		ArrayList<String> lIntitules = new ArrayList<String>();
		for (StadeAvancementBO lStade : mStades) {
			lIntitules.add(lStade.getmIntituleStadeAvancement());
		}
		ArrayAdapter<String> lAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lIntitules);
		lAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cr_avancement_stade.setAdapter(lAdapter);

		// The client placeholder row becomes up to two rows, one per non-empty dossier address.
		// Every other row is shown as configured, in settings order.
		for (DestinataireSaBO lDestinataire : Fonctions.chargeTabParametreDestinataireSA(this)) {
			if (lDestinataire.getmMail().equals(DESTINATAIRE_CLIENT)) {
				ajouteDestinataireClient(mDossier.mMail);
				ajouteDestinataireClient(mDossier.mMail1);
			} else {
				ajouteDestinataire(lDestinataire);
			}
		}
	}

	private void ajouteDestinataireClient(String pMail) {
		// A null or empty address adds nothing, so a client with a single address gives a single
		// row.
		if (pMail != null && !pMail.isEmpty()) {
			DestinataireSaBO lDestinataire = new DestinataireSaBO(pMail, mDossier.mPrenom + " " + mDossier.mNomClient);
			mDestinatairesClient.add(lDestinataire);
			ajouteDestinataire(lDestinataire);
		}
	}

	private void ajouteDestinataire(DestinataireSaBO pDestinataire) {
		CheckBox lCheckBox = new CheckBox(this);
		lCheckBox.setText(pDestinataire.getmNom() + " : " + pDestinataire.getmMail());
		lCheckBox.setTextColor(getResources().getColor(R.color.noir));
		lCheckBox.setTextSize(20);
		// Every recipient starts ticked.
		lCheckBox.setChecked(true);
		cr_avancement_layout_destinataires.addView(lCheckBox);
		// Recipient and box are appended together, so their indexes stay aligned.
		mDestinataires.add(pDestinataire);
		mCheckBoxDestinataires.add(lCheckBox);
	}

	private String getCheminCR(String pRacine) {
		// The same tail is used under the temporary root and the dossier root, so enregistrer can
		// move a photo by keeping its file name.
		return pRacine + mNomDossier + "/" + NOM_REPERTOIRE_CR_AVANCEMENT + "/" + RACINE_NOM_REPERTOIRE_CR_AVANCEMENT + mIdCR + "/";
	}

	/**
	 * Largest integer part of the CR_Avancement_<n>[.<k>] folders, plus one; "1" when there is none.
	 */
	public String calculeNouveauNumeroDossier() {
		// list returns null when the folder does not exist yet, and the method then returns "1".
		String[] lListeRepertoires = new File(REPERTOIRE_DOSSIER_CLIENT + mNomDossier + "/" + NOM_REPERTOIRE_CR_AVANCEMENT).list(new FiltreRepCRAvancement());
		int lIntPlusGrand = 0;
		if (lListeRepertoires != null) {
			for (String lRep : lListeRepertoires) {
				// The prefix is cut by its length only; the pattern below then checks the rest.
				String lId = lRep.substring(RACINE_NOM_REPERTOIRE_CR_AVANCEMENT.length());
				// Folders "2", "3.1" and "5" give the integer parts 2, 3 and 5, so the result is
				// "6". An id such as "3a" fails the pattern and is skipped.
				if (lId.matches("(\\d+)(\\.\\d+)*")) {
					lIntPlusGrand = Math.max(lIntPlusGrand, Integer.parseInt(lId.split("\\.")[0]));
				}
			}
		}
		return String.valueOf(lIntPlusGrand + 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cr_avancement_enregistrer:
			// Read by finDeSauvegarde once the mail dialog is answered.
			mBoolClickEnregistrer = true;
			clickSauvegardeConfirmee();
			break;
		case R.id.cr_avancement_btn_photo:
			prendrePhotoCR();
			break;
		}
	}

	private void prendrePhotoCR() {
		String lCheminPhoto = getCheminCR(REPERTOIRE_TEMPORAIRE_APPLICATION) + "Photos/";
		new File(lCheminPhoto).mkdirs();
		String lNomPhoto;
		// The date-first form starts names with a date made for sorting.
		if (UTILISER_FONCTION_PHOTO_PAR_DATE_BOOL) {
			lNomPhoto = getDateCompleteVidePourTri() + "_" + getHeureCompleteVide() + "_" + mNomDossier + "_Photos_CR_Avancement.jpg";
		} else {
			lNomPhoto = "Photos_CR_Avancement_" + mNomDossier + "_" + getDateCompleteVide() + "_" + getHeureCompleteVide() + ".jpg";
		}
		// Kept so that onActivityResult knows which file the camera wrote.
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
			// The preview and the path are appended together, keeping the two lists aligned for
			// ImageAdapter.
			tab_bitmap.add(getPreview(destinationImagePath));
			mTableauDesCheminDesPhotos.add(destinationImagePath);
			metAJourGallerie();
			Toast.makeText(getApplicationContext(), "Photo enregistrée", Toast.LENGTH_LONG).show();
			// The camera is opened again until the user cancels.
			prendrePhotoCR();
		}
	}

	private void metAJourGallerie() {
		cr_avancement_gallerie.setAdapter(new ImageAdapter(this, tab_bitmap, mTableauDesCheminDesPhotos));
		// Selects the middle thumbnail, e.g. index 2 of 5.
		cr_avancement_gallerie.setSelection(tab_bitmap.size() / 2);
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

	public void enregistrer() {
		String lCheminCR = getCheminCR(REPERTOIRE_DOSSIER_CLIENT);
		String lCheminPhotos = lCheminCR + "Photos/";
		// The folder and Photos/ must exist before the PDF is opened.
		new File(lCheminPhotos).mkdirs();
		String lCheminTemp = getCheminCR(REPERTOIRE_TEMPORAIRE_APPLICATION) + "Photos/";
		for (int i = 0; i < mTableauDesCheminDesPhotos.size(); i++) {
			File lPhoto = new File(mTableauDesCheminDesPhotos.get(i));
			// Only photos still in the temporary folder are moved. A failed renameTo leaves the
			// old path in place, and photos moved by an earlier save are skipped.
			if (mTableauDesCheminDesPhotos.get(i).startsWith(lCheminTemp) && lPhoto.renameTo(new File(lCheminPhotos + lPhoto.getName()))) {
				mTableauDesCheminDesPhotos.set(i, lCheminPhotos + lPhoto.getName());
			}
		}

		// Copies printed on the PDF: the ticked recipients but the client, already shown there.
		ArrayList<DestinataireSaBO> lCopies = new ArrayList<DestinataireSaBO>();
		for (int i = 0; i < mDestinataires.size(); i++) {
			// contains matches the instances that ajouteDestinataireClient put in both lists.
			if (mCheckBoxDestinataires.get(i).isChecked() && !mDestinatairesClient.contains(mDestinataires.get(i))) {
				lCopies.add(mDestinataires.get(i));
			}
		}

		// One PDF per folder: a previous save may have used another stage in the name.
		String[] lAnciensPdf = new File(lCheminCR).list(new FiltreParExtention("pdf"));
		// Null when the folder cannot be listed; then there is nothing to delete.
		if (lAnciensPdf != null) {
			for (String lPdf : lAnciensPdf) {
				new File(lCheminCR + lPdf).delete();
			}
		}
		// mStades is not empty here, because clickSauvegardeConfirmee checks it before calling
		// this. The object is kept so envoyerMail can attach its mCheminComplet.
		mPdfCrAvancement = new PdfCrAvancement(this, mNomDossier, mIdCR, mDossier.mPrenom + " " + mDossier.mNomClient,
				mStades.get(cr_avancement_stade.getSelectedItemPosition()), cr_avancement_accord.isChecked(),
				cr_avancement_motif.getText().toString(), cr_avancement_remarques.getText().toString(),
				!mTableauDesCheminDesPhotos.isEmpty(), mTableauDesCheminDesPhotos, null, null, lCopies);
	}

	public AlertDialog dialogSendMail() {
		AlertDialog.Builder builder = new AlertDialog.Builder(CRAvancementActivity.this);
		builder.setTitle("Voulez-vous envoyer le PDF par mail ? ");
		builder.setMessage("Si NON, vous ne pourrez pas l'envoyer depuis la liste des CR !");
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
		// Ticked addresses in screen order, each added once, e.g. when a configured row has the
		// same address as the client.
		ArrayList<String> lDestinataires = new ArrayList<String>();
		for (int i = 0; i < mDestinataires.size(); i++) {
			if (mCheckBoxDestinataires.get(i).isChecked() && !lDestinataires.contains(mDestinataires.get(i).getmMail())) {
				lDestinataires.add(mDestinataires.get(i).getmMail());
			}
		}
		Fonctions.envoieMail(mNomDossier, Fonctions.CR_AVANCEMENT, null, lDestinataires.toArray(new String[0]),
				Uri.fromFile(new File(mPdfCrAvancement.mCheminComplet)), null, this, null);
	}

	@Override
	protected boolean clickSauvegardeConfirmee() {
		// Without any stage, no report can be built; nothing is written.
		if (mStades.isEmpty()) {
			Toast.makeText(getApplicationContext(), "Aucun stade d'avancement n'est paramétré !", Toast.LENGTH_LONG).show();
			return false;
		}
		enregistrer();
		// The method returns false on every path; the saved state is settled by finDeSauvegarde.
		mSaved = false;
		Toast.makeText(getApplicationContext(), "CR Enregistré", Toast.LENGTH_SHORT).show();
		// The mail dialog sets mSaved or closes the screen once answered.
		dialogSendMail().show();
		return false;
	}

	@Override
	protected void nettoie() {
		// Photos still in the temporary folder are deleted with it.
		if (bool_photo) {
			FacVue.deleteRecursive(new File(getCheminCR(REPERTOIRE_TEMPORAIRE_APPLICATION)));
		}
		super.nettoie();
	}
}
