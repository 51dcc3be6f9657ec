/*
 * Builds and saves a visit report addressed to subcontractors. The screen holds one table row per
 * line of a CRVisiteSousTraitantBO, a final general-comment row, and a gallery of camera photos.
 * onCreate sets the static mActivity and then calls init, which finds the views, builds header
 * columns sized from the screen width, and either creates a new report from the FacVue.mFAC family
 * tables or loads an earlier report's XML and gives it a derived number. Photos are captured into
 * a temporary directory. Saving runs on a worker thread: it moves the photos, writes the XML and
 * builds the PDF, then posts to the main-thread handler, which offers to mail the PDF to the
 * flagged subcontractors.
 */
package com.zenvarix.sevenperso.cr.cr_visite_sous_traitant;

import static com.zenvarix.sevenperso.Constantes.ALSACE_CONSTRUCTION_TRI_PHOTO_BOOL;
import static com.zenvarix.sevenperso.Constantes.NOM_REPERTOIRE_CR_VISITE;
import static com.zenvarix.sevenperso.Constantes.PREFIX_NOM_FICHIER_CR;
import static com.zenvarix.sevenperso.Constantes.RACINE_NOM_REPERTOIRE_CR_VISITE_SOUS_TRAITANT;
import static com.zenvarix.sevenperso.Constantes.REPERTOIRE_DOSSIER_CLIENT;
import static com.zenvarix.sevenperso.Constantes.REPERTOIRE_PHOTOS;
import static com.zenvarix.sevenperso.Constantes.REPERTOIRE_TEMPORAIRE_APPLICATION;
import static com.zenvarix.sevenperso.Constantes.UTILISER_FONCTION_PHOTO_PAR_DATE_BOOL;
import static com.zenvarix.sevenperso.Fonctions.copy;
import static com.zenvarix.sevenperso.Fonctions.getDateCompleteVide;
import static com.zenvarix.sevenperso.Fonctions.getDateCompleteVidePourTri;
import static com.zenvarix.sevenperso.Fonctions.getHeureCompleteVide;
import static com.zenvarix.sevenperso.Partage.GALLERIE;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarix.sevenperso.FichierXml;
import com.zenvarix.sevenperso.Fonctions;
import com.zenvarix.sevenperso.ImageAdapter;
import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.activite_enrichie.ActiviteAvecSauvegardeSurveilleAuto;
import com.zenvarix.sevenperso.fac.fac.FacVue;
import com.zenvarix.sevenperso.fac.gantt.TableLayoutDesLignesFamille;
import com.zenvarix.sevenperso.interfaces.Initialisation;
import com.zenvarix.sevenperso.objet_metier.cr_visite_sous_traitant.CRVisiteSousTraitantBO;
import com.zenvarix.sevenperso.objet_metier.cr_visite_sous_traitant.LigneCRVisiteSousTraitantBO;
import com.zenvarix.sevenperso.pdf.cr.PDFCrVisiteSousTraitant;
import com.zenvarix.sevenperso.preReception.ModifierPhotoActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class CRVisiteSousTraitantActivity extends ActiviteAvecSauvegardeSurveilleAuto implements Initialisation, OnClickListener, OnItemClickListener{

	/**
	 * Header widths as percentages of LARGEUR_ECRAN. The four values add up to 100 (40 + 25 + 25 +
	 * 10), so the four header texts together span the measured screen width, plus their margins.
	 */
	public static final int POURCENTAGE_LARGEUR_ECRAN_COLONNE_MAIL_SOUS_TRAITANT = 25;
	public static final int POURCENTAGE_LARGEUR_ECRAN_COLONNE_FAMILLE = 40;
	public static final int POURCENTAGE_LARGEUR_ECRAN_COLONNE_SOUS_TRAITANT = 25;
	public static final int POURCENTAGE_LARGEUR_ECRAN_COLONNE_ENVOYER_MAIL = 10;
	/**
	 * Request code passed to startActivityForResult for the camera and checked again in
	 * onActivityResult.
	 */
	private static final int PHOTO_RESULT=1;
	/**
	 * Message code the save thread sends to handler once a PDF exists, so the toast and dialog run
	 * on the main thread.
	 */
	private static final int ENVOI_MAIL = 100;
	/**
	 * Screen width in pixels, written by tailleEcran; it stays 0 until that method runs, so header
	 * widths must be computed after it.
	 */
	public static int LARGEUR_ECRAN;

	private LinearLayout mLinearLayoutTitresColonnes;
	LinearLayout mLayoutFamille;
	private TextView mTitreFamille;
	private LinearLayout mLayoutSousTraitant;
	private TextView mTitreSousTraitant;
	private LinearLayout mLayoutMailSousTraitant;
	private TextView mTitreMailSousTraitant;
	private LinearLayout mLayoutEnvoyerMail;
	private TextView mTitreEnvoyerMail;

	private ScrollView sv;
	
	/**
	 * Report number used in every directory and file name, either a plain integer string such as
	 * "4" or a derived one such as "3.2".
	 */
	public String mIdCR;
	/**
	 * Becomes true after the first accepted camera result; it is passed to the PDF and decides
	 * whether nettoie deletes the temporary photo directory.
	 */
	private boolean bool_photo;
	/**
	 * One capture intent is reused for every photo; prendrePhotoCR overwrites its EXTRA_OUTPUT
	 * each time.
	 */
	private Intent intent_photo=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	FichierXml mFichierXmlPhoto;
	/**
	 * destinationImagePath holds the full path of the capture in progress and is read back in
	 * onActivityResult to add the preview.
	 */
	private String destinationImagePath, chemin_photo,lNomPhoto;
	private LinearLayout cr_visite_layout_mail1_client;
	private Button cr_visite_btn_photo;
	private Gallery cr_visite_gallerie;
	private ImageAdapter imgAdapter;
	/**
	 * Photo paths kept parallel to tab_bitmap, so index i in both lists refers to the same photo;
	 * the gallery adapter receives both.
	 */
	private ArrayList<String> mTableauDesCheminDesPhotos;
	
	private TextView cr_visite_enregistrer;
	private TextView cr_visite_titre;
	/**
	 * Child i of this table is the row for mLignes.get(i), and the child at index mLignes.size()
	 * is the general-comment row; fromUItoBO depends on that order.
	 */
	private static TableLayoutDesLignesFamille mTableLayoutDesLignesSousTraitant;

	private PDFCrVisiteSousTraitant mPDFCRVisiteSousTraitant;
	private String mNomDossier;
	private ArrayList<Bitmap> tab_bitmap;

	private CRVisiteSousTraitantBO mCRVisiteSousTraitantBO;

	/**
	 * True only while a save started by the save button is in progress; the mail dialog then keeps
	 * the activity open instead of finishing it.
	 */
	private boolean mBoolClickEnregistrer = false;

	public String image;

	/**
	 * Static reference set in onCreate before init; getViews, tailleEcran and the XML loader go
	 * through it.
	 */
	static Activity mActivity;
	
    /**
     * The Handler is built while the activity is constructed on the main thread, so handleMessage
     * runs there even when the save thread sends the message.
     */
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case ENVOI_MAIL:
				Toast.makeText(getApplicationContext(), "CR Enregistré", Toast.LENGTH_SHORT).show();
				dialogSendMail().show();
				break;
			}
		}
    };
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before init, because getViews and tailleEcran read mActivity.
		mActivity = this;
		setContentView(R.layout.cr_visite_sous_traitant_activity);
        init();
		surveilleModifications();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// When the shared GALLERIE flag is set, the previews are rebuilt from the stored paths.
		// The flag is then cleared, so the rebuild happens once per time it is set.
		if (GALLERIE) {
			tab_bitmap = new ArrayList<Bitmap>();
			for (int i = 0; i < mTableauDesCheminDesPhotos.size(); i++) {
				tab_bitmap.add(getPreview(mTableauDesCheminDesPhotos.get(i)));
			}
			imgAdapter=new ImageAdapter(this,tab_bitmap,mTableauDesCheminDesPhotos);
			cr_visite_gallerie.setAdapter(imgAdapter);
			// Selects the middle preview: with 5 photos, 5 / 2 is integer division giving 2, so
			// the third item is selected (Math.round has nothing left to round).
			cr_visite_gallerie.setSelection(Math.round(tab_bitmap.size() / 2));
		}
		
		GALLERIE = false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void getViews() {
		
        cr_visite_titre = (TextView)findViewById(R.id.cr_visite_sous_traitant_titre);
        cr_visite_enregistrer=(TextView)findViewById(R.id.cr_visite_sous_traitant_enregistrer);
		cr_visite_btn_photo=(Button)findViewById(R.id.cr_visite_sous_traitant_btn_photo);
		cr_visite_gallerie = (Gallery) findViewById(R.id.cr_visite_sous_traitant_gallerie);
		// Looked up through mActivity, which is this activity, so it finds the same views as
		// findViewById.
		sv = (ScrollView) mActivity.findViewById(R.id.cr_visite_sous_traitant_scrollview);
		mLinearLayoutTitresColonnes = (LinearLayout) mActivity.findViewById(R.id.cr_visite_sous_traitant_row_titre);

	}

	@Override
	public void setListener() {

        cr_visite_enregistrer.setOnClickListener(this);
        cr_visite_btn_photo.setOnClickListener(this);
		cr_visite_gallerie.setOnItemClickListener(this);

	}
	
	/**
	 * Adds the row table inside the scroll view, then creates the four header cells in the title
	 * row, each wrapped in its own LinearLayout with 10-pixel margins.
	 */
	private void creeObjetsGraphiquesTableauColonne() {

		mTableLayoutDesLignesSousTraitant = new TableLayoutDesLignesFamille(this);
		
		LayoutParams lp = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mTableLayoutDesLignesSousTraitant.setLayoutParams(lp);
		sv.addView(mTableLayoutDesLignesSousTraitant);
		
		// on récupère la largeur de l'écran
		tailleEcran();

		// on place les titres des colonnes
		// Colonne Famille
		LayoutParams WRAP10 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// This one params object is shared by all four header containers, so changing it changes
		// every column.
		WRAP10.setMargins(10, 10, 10, 10); // 10px sur chaque marge

		mLayoutFamille = new LinearLayout(this);

		mTitreFamille = new TextView(this);
		mTitreFamille.setText("Famille");
		mTitreFamille.setGravity(Gravity.LEFT);
		mTitreFamille.setTextColor(getResources().getColor(R.color.noir));
		mTitreFamille.setTextSize(20);
		// Multiplying before dividing keeps integer precision: on a 1200-pixel screen the column
		// is 1200 * 40 / 100 = 480 pixels.
		mTitreFamille.setWidth(LARGEUR_ECRAN  * POURCENTAGE_LARGEUR_ECRAN_COLONNE_FAMILLE / 100);

		mLayoutFamille.setLayoutParams(WRAP10);
		mLinearLayoutTitresColonnes.addView(mLayoutFamille);
		mLayoutFamille.addView(mTitreFamille);

		// Colonne Sous-Traitant
		mLayoutSousTraitant = new LinearLayout(this);

		mTitreSousTraitant = new TextView(this);
		mTitreSousTraitant.setText("Sous-traitant");
		mTitreSousTraitant.setGravity(Gravity.BOTTOM);
		mTitreSousTraitant.setTextColor(getResources().getColor(R.color.noir));
		mTitreSousTraitant.setTextSize(20);
		mTitreSousTraitant.setWidth(LARGEUR_ECRAN * POURCENTAGE_LARGEUR_ECRAN_COLONNE_SOUS_TRAITANT / 100);
		// This later call replaces the BOTTOM gravity set above, so the header text ends up
		// left-aligned.
		mTitreSousTraitant.setGravity(Gravity.LEFT);

		mLayoutSousTraitant.addView(mTitreSousTraitant);
		mLayoutSousTraitant.setLayoutParams(WRAP10);
		mLinearLayoutTitresColonnes.addView(mLayoutSousTraitant);

		// Colonne Mail Sous-Traitant
		mLayoutMailSousTraitant = new LinearLayout(this);

		mTitreMailSousTraitant = new TextView(this);
		mTitreMailSousTraitant.setText("Mail");
		mTitreMailSousTraitant.setGravity(Gravity.BOTTOM);
		mTitreMailSousTraitant.setTextColor(getResources().getColor(R.color.noir));
		mTitreMailSousTraitant.setTextSize(20);
		mTitreMailSousTraitant.setWidth(LARGEUR_ECRAN * POURCENTAGE_LARGEUR_ECRAN_COLONNE_MAIL_SOUS_TRAITANT / 100);
		mTitreMailSousTraitant.setGravity(Gravity.LEFT);

		mLayoutMailSousTraitant.addView(mTitreMailSousTraitant);
		mLayoutMailSousTraitant.setLayoutParams(WRAP10);
		mLinearLayoutTitresColonnes.addView(mLayoutMailSousTraitant);


		// Colonne Envoyer Mail
		mLayoutEnvoyerMail = new LinearLayout(this);

		mTitreEnvoyerMail = new TextView(this);
		mTitreEnvoyerMail.setText("Envoyer\nmail");
		mTitreEnvoyerMail.setGravity(Gravity.CENTER);
		mTitreEnvoyerMail.setTextColor(getResources().getColor(R.color.noir));
		mTitreEnvoyerMail.setTextSize(20);
		mTitreEnvoyerMail.setWidth(LARGEUR_ECRAN * POURCENTAGE_LARGEUR_ECRAN_COLONNE_ENVOYER_MAIL / 100);

		mLayoutEnvoyerMail.setLayoutParams(WRAP10);
		mLayoutEnvoyerMail.setGravity(Gravity.LEFT);
		mLayoutEnvoyerMail.addView(mTitreEnvoyerMail);
		mLinearLayoutTitresColonnes.addView(mLayoutEnvoyerMail);
		
		// Asks the title row to redraw now that its four children are added.
		mLinearLayoutTitresColonnes.invalidate();
	}
	
	@Override
	public void init() {
		getViews();
		setListener();
		creeObjetsGraphiquesTableauColonne();
		
		tab_bitmap=new ArrayList<Bitmap>();
		mTableauDesCheminDesPhotos = new ArrayList<String>();
		
    	// An absent id_CR extra means a new report; a present one names an earlier report to copy
    	// from.
    	mIdCR = getIntent().getStringExtra("id_CR");
    	mNomDossier = getIntent().getStringExtra("nom_dossier");

    	if (mIdCR == null) { // c'est un nouveau
    		mIdCR = calculeNouveauNumeroDossier();
    		cr_visite_titre.setText("CREATION DE "+mNomDossier + " : " + RACINE_NOM_REPERTOIRE_CR_VISITE_SOUS_TRAITANT+mIdCR);
			// The status map is generated before the business object is built from the family
			// tables of the shared FacVue.mFAC.
			FacVue.mFAC.genereMapDesStatutsDesFamillesDePC();
			mCRVisiteSousTraitantBO = new CRVisiteSousTraitantBO(FacVue.mFAC.mTableauDesFamillesDePC,FacVue.mFAC.mTableauDesPCClassesParFamille,this);
    	} else { // c'est un chargement d'un ancien
    		try {
				// The earlier report is read first using its own id from the intent; mIdCR is then
				// replaced with a derived number, so a save writes into a new directory.
				chargerCompteRendu();
				mIdCR = calculeNouveauNumeroDossierDepuisUnAncien(getIntent().getCharSequenceExtra("id_CR").toString());
				cr_visite_titre.setText("CREATION DE  : "+RACINE_NOM_REPERTOIRE_CR_VISITE_SOUS_TRAITANT+mIdCR+" A PARTIR DU CR PRECEDENT.");
			} catch (ParserConfigurationException e) {
				Toast.makeText(getApplicationContext(),"Problème - ParserConfigurationException - DossierActivity  : from : CR_CHARGER", Toast.LENGTH_LONG).show();
			} catch (SAXException e) {
				Toast.makeText(getApplicationContext(),"Problème - SAXException - DossierActivity  : from : CR_CHARGER", Toast.LENGTH_LONG).show();
			} catch (IOException e) {
				Toast.makeText(getApplicationContext(),"Problème - IOException - DossierActivity  : from : CR_CHARGER", Toast.LENGTH_LONG).show();
			}
			// If loading threw, the business object stays null; the error toast has already been
			// shown, and the activity closes before any row is built.
			if (mCRVisiteSousTraitantBO == null) {
				finish();
				return;
			}

    	}
    	
        // Each row's id equals its line index, matching the order that fromUItoBO reads back.
        for (int i = 0; i < mCRVisiteSousTraitantBO.mLignes.size(); i++) {
            LigneCRVisiteSousTraitantBO lLigneCRVisiteSousTraitantBO = mCRVisiteSousTraitantBO.mLignes.get(i);
            TableRowSousTraitant lTableRowSousTraitant =  new TableRowSousTraitant(this, lLigneCRVisiteSousTraitantBO);
            lTableRowSousTraitant.setId(i);
            mTableLayoutDesLignesSousTraitant.addView(lTableRowSousTraitant);
        }
        
        TableRowCommentaireGeneral lTableRowCommentaireGeneral = new TableRowCommentaireGeneral(this, mCRVisiteSousTraitantBO.mCommentaireGeneral);
        // The general-comment row is added last, with an id equal to the line count.
        lTableRowCommentaireGeneral.setId(mCRVisiteSousTraitantBO.mLignes.size());
        mTableLayoutDesLignesSousTraitant.addView(lTableRowCommentaireGeneral);
    }
	
	/**
	 * Builds the XML path from the same directory and base name pieces that enregistrerXml uses to
	 * write, with the earlier report's id taken from the intent.
	 */
	private void chargerCompteRendu() throws ParserConfigurationException, SAXException, IOException {
    	String lChemin = REPERTOIRE_DOSSIER_CLIENT+mNomDossier + "/" + NOM_REPERTOIRE_CR_VISITE+ "/"
    			+ RACINE_NOM_REPERTOIRE_CR_VISITE_SOUS_TRAITANT + getIntent().getCharSequenceExtra("id_CR")
    			+ "/" + PREFIX_NOM_FICHIER_CR + mNomDossier + "_" + RACINE_NOM_REPERTOIRE_CR_VISITE_SOUS_TRAITANT+getIntent().getCharSequenceExtra("id_CR") +".xml";
		// Each failure is logged and rethrown unchanged, so init can show a toast specific to the
		// exception type.
		try {
			FichierXml lFichierXmlLu = new FichierXml(lChemin);
	        mCRVisiteSousTraitantBO = lFichierXmlLu.litFichierCRVisiteSousTraitant(lFichierXmlLu, mActivity);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			throw e;
		} catch (SAXException e) {
			e.printStackTrace();
			throw e;
		}
		
		// on met à jour les mails à partir des familles et de leurs statuts
        mCRVisiteSousTraitantBO.metAJourMail(FacVue.mFAC.mTableauDesFamillesDePC, FacVue.mFAC.mMapDesStatutsDesFamillesDePC, FacVue.mFAC.mTableauDesPCClassesParFamille);
	}

	/**
	 * Permet de calculer un numero d'opération correspondant à la plus grande valeur parmi les numeros des différents fichiers
	 * existants (voir RACINE_NOM_REPERTOIRE_CR_VISITE_SOUS_TRAITANT) dans le réportoire NOM_REPERTOIRE_CR_VISITE
	 * 
	 * ATTENTION : ne teste pas la validité du fichier
	 * 
	 * @return le numero de l'opération
	 * @throws NumberFormatException
	 */
	public String calculeNouveauNumeroDossier() {
		// liste des répertoires
		File lRepertoire = new File(REPERTOIRE_DOSSIER_CLIENT+mNomDossier+"/"+NOM_REPERTOIRE_CR_VISITE);
		// Only names accepted by FiltreRepCRVisiteSousTraitant are considered; File.list returns
		// null when the directory does not exist.
		String [] lListeRepertoires = lRepertoire.list(new FiltreRepCRVisiteSousTraitant());

		// With no matching directory, numbering starts at "1".
		if (lListeRepertoires==null || lListeRepertoires.length==0) { // on est dans un cas particulier : il n'y a pas encore de fichier
			return "1";
		} else { // le nombre de fichiers est supérieur à 0
			// on trouve le plus grand nombre dans les noms de répertoires
			String [] lAvantApres = lListeRepertoires[0].substring(RACINE_NOM_REPERTOIRE_CR_VISITE_SOUS_TRAITANT.length()).split("\\.");
			int lIntPlusGrand = Integer.parseInt(lAvantApres[0]);
			for (String lRep : lListeRepertoires) {
				String [] lAvantApresTmp = lRep.substring(RACINE_NOM_REPERTOIRE_CR_VISITE_SOUS_TRAITANT.length()).split("\\.");
				int lIntCandidatPlusGrand = Integer.parseInt(lAvantApresTmp[0]);
				if (lIntCandidatPlusGrand>lIntPlusGrand) {
					lIntPlusGrand = lIntCandidatPlusGrand;
				}

			}
			return String.valueOf(lIntPlusGrand+1);
		} // fin else si le nombre de fichiers est supérieurs à 0

	}

	/**
	 * From an earlier id such as "3" or "3.1", returns the next sub-number under the same integer
	 * base. Given existing root3, root3.1 and root3.4, the largest is root3.4 and the result is
	 * "3.5". If only root3 exists, the result is "3.1".
	 */
	public String calculeNouveauNumeroDossierDepuisUnAncien(String pDossier) {
		// liste des répertoires
		File lRepertoire = new File(REPERTOIRE_DOSSIER_CLIENT+mNomDossier+"/"+NOM_REPERTOIRE_CR_VISITE);
		String [] lListeRepertoires = lRepertoire.list(new FiltreRepCRVisiteSousTraitant());

		// on trouve le plus grand nom de répertoire ayant la même base
		String [] lAvantApresPasASecondPoint = pDossier.split("\\.");
		// Only the part before the first dot forms the base, so starting from "3.2" the search
		// covers root3 and every root3.N.
		String lBase = RACINE_NOM_REPERTOIRE_CR_VISITE_SOUS_TRAITANT + lAvantApresPasASecondPoint[0];
		Log.v("calculeNouveauNumeroDossier","lBase="+lBase);
		String lPlusGrand = lBase;
		for (String lRep : lListeRepertoires) {
			// Matching base + "." rather than a bare prefix stops root30 from being taken as part
			// of the root3 family.
			if (lRep.equals(lBase) || lRep.startsWith(lBase+".")) {
				Log.v("calculeNouveauNumeroDossier",lRep+"a bien la base"+lBase);
				// The largest is picked by comparing the version after the dot as a number,
				// starting from the bare base.
				if (lRep.length()>lBase.length() && (lPlusGrand.length()==lBase.length() || Integer.parseInt(lRep.substring(lBase.length()+1))>Integer.parseInt(lPlusGrand.substring(lBase.length()+1)))) {
					Log.v("calculeNouveauNumeroDossier","on remplace "+lPlusGrand+" par "+lRep);
					lPlusGrand = lRep;
				}

			}

		}
		String [] lAvantApres = lPlusGrand.substring(RACINE_NOM_REPERTOIRE_CR_VISITE_SOUS_TRAITANT.length()).split("\\.");
		Log.v("calculeNouveauNumeroDossier","avant le point "+lAvantApres[0]);
		if (lAvantApres.length==2) {
			Log.v("calculeNouveauNumeroDossier","après le point "+lAvantApres[1]);
		}
		// Increments an existing suffix (3.4 becomes 3.5); when only the bare base was found, ".1"
		// is appended.
		return (lAvantApres.length==2) ? lAvantApres[0]+"."+String.valueOf(Integer.parseInt(lAvantApres[1]) + 1) : lPlusGrand.substring(RACINE_NOM_REPERTOIRE_CR_VISITE_SOUS_TRAITANT.length())+".1";

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cr_visite_sous_traitant_enregistrer:
			// The flag is set before the save starts, so the mail dialog knows the save came from
			// this button.
			mBoolClickEnregistrer = true;
			clickSauvegardeConfirmee();
			break;
		case R.id.cr_visite_sous_traitant_btn_photo:
		    prendrePhotoCR();
		break;
		}
	}

	private void prendrePhotoCR() {
		
		// Photos are first written under the temporary root, in a path that mirrors the report's
		// final directory; deplacePhotoEtSignature moves them at save time.
		chemin_photo = REPERTOIRE_TEMPORAIRE_APPLICATION +mNomDossier + "/" + NOM_REPERTOIRE_CR_VISITE+ "/"
				+ RACINE_NOM_REPERTOIRE_CR_VISITE_SOUS_TRAITANT + mIdCR + "/Photos/";

		if(!new File(chemin_photo).exists()){
			new File(chemin_photo).mkdirs();
		}
		
		// Two naming schemes: one puts the date from the sorting-oriented function first, the
		// other puts the folder name first. Both add the time, so captures in different seconds
		// get distinct names.
		if (UTILISER_FONCTION_PHOTO_PAR_DATE_BOOL) {
			lNomPhoto = getDateCompleteVidePourTri()+"_"+getHeureCompleteVide()+"_"+mNomDossier+"_Photos_CR_Visite_Sous_Traitant.jpg";
		} else {
			lNomPhoto="Photos_CR_Visite_Sous_Traitant_"+mNomDossier+"_"+getDateCompleteVide()+"_"+getHeureCompleteVide()+".jpg";
		}
		
		destinationImagePath=chemin_photo+lNomPhoto;
		
		mFichierXmlPhoto=new FichierXml(destinationImagePath,getApplicationContext());
		// FichierXml is passed to Uri.fromFile, so it is used as a File here; the camera writes
		// the full image to this path.
		intent_photo.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(mFichierXmlPhoto));
		startActivityForResult(intent_photo,PHOTO_RESULT);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		
		ImageAdapter lImgAdapter=(ImageAdapter) parent.getAdapter();
		// The adapter maps the clicked position back to the photo path, which is handed to
		// ModifierPhotoActivity along with an origin marker.
		String ceub=lImgAdapter.getChemin(position);
		
		Intent intent = new Intent(getApplicationContext(), ModifierPhotoActivity.class);
		intent.putExtra("nom_fichier", ceub);
		intent.putExtra("from", "from_cr_visite");
		startActivity(intent);
	}

	/**
	 * Photos are moved first so the stored paths point at their final location before the PDF
	 * reads them. An XML failure leaves mPDFCRVisiteSousTraitant null, which the save thread reads
	 * as failure.
	 */
	public void enregistrer() {
		// recupération de l'image et de la signature
		deplacePhotoEtSignature();
		//envoie les données à enregistrerXML
		if (!enregistrerXml()) {
			mPDFCRVisiteSousTraitant = null;
			return;
		}
		//génére le pdf
        mPDFCRVisiteSousTraitant = new PDFCrVisiteSousTraitant(this,mNomDossier, mIdCR, bool_photo, mTableauDesCheminDesPhotos, mCRVisiteSousTraitantBO);
	}
	
	public void deplacePhotoEtSignature(){
		// création d'un répertoire Photos Si besoin
		String lCheminPhotos = REPERTOIRE_DOSSIER_CLIENT+mNomDossier + "/" + NOM_REPERTOIRE_CR_VISITE+ "/"
				+ RACINE_NOM_REPERTOIRE_CR_VISITE_SOUS_TRAITANT + mIdCR + "/Photos/";
		if(!new File(lCheminPhotos).exists()){
			new File(lCheminPhotos).mkdirs();
		}
		//recupere image et signatures
		String lCheminTempPhotos = REPERTOIRE_TEMPORAIRE_APPLICATION + mNomDossier + "/" + NOM_REPERTOIRE_CR_VISITE+ "/"
				+ RACINE_NOM_REPERTOIRE_CR_VISITE_SOUS_TRAITANT + mIdCR + "/Photos/";
		
		File lCheminPhotoTempDir=new File(lCheminTempPhotos);

		// Each temporary file is moved by rename into the report's Photos directory under the
		// client folder.
		if(lCheminPhotoTempDir.exists()){
			//lecture du répertoire Photos de calcul
			for(File lChild:lCheminPhotoTempDir.listFiles()){
				//deplacement du fichier du répertoire temp dans le répertoire Photos
				lChild.renameTo(new File(REPERTOIRE_DOSSIER_CLIENT+mNomDossier + "/" + NOM_REPERTOIRE_CR_VISITE+ "/"
						+ RACINE_NOM_REPERTOIRE_CR_VISITE_SOUS_TRAITANT+ mIdCR+"/Photos",lChild.getName()));
				
				// When the sorting flag is set, the moved photo is also copied into the folder's
				// REPERTOIRE_PHOTOS directory; a failed copy only shows a toast and does not stop
				// the save.
				if (ALSACE_CONSTRUCTION_TRI_PHOTO_BOOL) {
					Fonctions.creeRepertoireTRIE_PHOTO(mNomDossier);
					//duplication dans le répertoire des photos
					File lFichierPhoto=new File(REPERTOIRE_DOSSIER_CLIENT+mNomDossier + "/" + NOM_REPERTOIRE_CR_VISITE+ "/"
							+ RACINE_NOM_REPERTOIRE_CR_VISITE_SOUS_TRAITANT+ mIdCR+"/Photos/"+lChild.getName());
					try {
						copy(lFichierPhoto, new File(REPERTOIRE_PHOTOS+mNomDossier+"/"+lFichierPhoto.getName()));
					} catch (IOException e) {
						Log.d("FacVue::enregister","Le fichier "+lFichierPhoto.getAbsolutePath()+" n'a pas pu être dupliqué.");
						toast("Le fichier "+lFichierPhoto.getAbsolutePath()+" n'a pas pu être dupliqué.", Toast.LENGTH_LONG);
					}
				}
				//mise a jour du tableau contenant les chemins des photo de façon a prendre le nouvel emplacement pas le temp
				for(int i=0;i<mTableauDesCheminDesPhotos.size();i++){
					if(mTableauDesCheminDesPhotos.get(i).equals(REPERTOIRE_TEMPORAIRE_APPLICATION + mNomDossier + "/" + NOM_REPERTOIRE_CR_VISITE+ "/"
							+ RACINE_NOM_REPERTOIRE_CR_VISITE_SOUS_TRAITANT + mIdCR + "/Photos/"+lChild.getName())){
						mTableauDesCheminDesPhotos.set(i, REPERTOIRE_DOSSIER_CLIENT+mNomDossier + "/" + NOM_REPERTOIRE_CR_VISITE+ "/"
								+ RACINE_NOM_REPERTOIRE_CR_VISITE_SOUS_TRAITANT + mIdCR + "/Photos/"+lChild.getName());
					}
				}
			}
		}
	}

	/**
	 * Returns true only when the whole document has been written. Any of the four caught
	 * exceptions shows a toast and returns false.
	 */
	public boolean enregistrerXml() {
		
		//mise a jour du BO avec les informations de la vue
		fromUItoBO();
		
		//création d'un répertoire pour les fichiers XML si besoin
		String chemin_xml = REPERTOIRE_DOSSIER_CLIENT+mNomDossier + "/" + NOM_REPERTOIRE_CR_VISITE+ "/" + RACINE_NOM_REPERTOIRE_CR_VISITE_SOUS_TRAITANT + mIdCR + "/";
		if(!new File(chemin_xml).exists()){
			new File(chemin_xml).mkdirs();
		}

		try {
			FichierXml   lFichierXmlXml = new FichierXml(chemin_xml,getApplicationContext(), PREFIX_NOM_FICHIER_CR+mNomDossier+"_"+RACINE_NOM_REPERTOIRE_CR_VISITE_SOUS_TRAITANT + mIdCR);
			// The same root element name opens and closes the document, bracketing the report
			// data.
			lFichierXmlXml.startXML("cr_visite_sous_traitant");
			//remplissage du document XML

			lFichierXmlXml.ecritDonneesCRVisiteSousTraitant(mCRVisiteSousTraitantBO);

			lFichierXmlXml.fermeXML("cr_visite_sous_traitant");
			return true;
		} catch (FileNotFoundException e) {
			toast("Impossible d'écrire le fichier Xml du CR Visite n° " + mIdCR + " : Erreur => " + e.toString(),Toast.LENGTH_LONG);
		} catch (IllegalArgumentException e) {
			toast("Impossible d'écrire le fichier Xml du CR Visite  n° " + mIdCR + " : Erreur => " + e.toString(),Toast.LENGTH_LONG);
		} catch (IllegalStateException e) {
			toast("Impossible d'écrire le fichier Xml du CR Visite  n° " + mIdCR + " : Erreur => " + e.toString(),Toast.LENGTH_LONG);
		} catch (IOException e) {
			toast("Impossible d'écrire le fichier Xml du CR Visite  n° " + mIdCR + " : Erreur => " + e.toString(),Toast.LENGTH_LONG);
		}
		return false;
	}
	
	/**
	 * Appelé lors d'un enregistrement afin de reporter les saisies de la vue dans le BO.
	 */
	private void fromUItoBO() {
		// Rows are matched to lines by child index; a missing child leaves that line's stored
		// values unchanged.
		for (int i = 0; i < mCRVisiteSousTraitantBO.mLignes.size(); i++) {
    		TableRowSousTraitant lLigneCourante = (TableRowSousTraitant) mTableLayoutDesLignesSousTraitant.getChildAt(i);
        	if (lLigneCourante!=null) {
        		LigneCRVisiteSousTraitantBO lLigneSousTraitant = mCRVisiteSousTraitantBO.mLignes.get(i);

        		lLigneSousTraitant.mFamille =  lLigneCourante.mTextViewFamille.getText().toString();
        		lLigneSousTraitant.mSousTraitant =  lLigneCourante.mTextViewSousTraitant.getText().toString();
        		lLigneSousTraitant.mDiffusion =  lLigneCourante.mCBEnvoyerMail.isChecked(); 
        		lLigneSousTraitant.mPrecisions =  lLigneCourante.mEditTextPrecisions.getText().toString(); 
        		lLigneSousTraitant.setMail(lLigneCourante.mTextViewMailSousTraitant.getText().toString());

        	}
		}
        // The general-comment row is read at index mLignes.size(), the position init gave it.
        TableRowCommentaireGeneral lLigneCourante = (TableRowCommentaireGeneral) mTableLayoutDesLignesSousTraitant.getChildAt(mCRVisiteSousTraitantBO.mLignes.size());
        mCRVisiteSousTraitantBO.mCommentaireGeneral =  lLigneCourante.mEditTextCommentaireGeneral.getText().toString();
	}

	
	/**
	 * Both buttons close the dialog, and "Oui" also sends the mail. After a save-button save, the
	 * activity stays open with mSaved set to true; otherwise it finishes.
	 */
	public AlertDialog dialogSendMail() {
		AlertDialog.Builder builder = new AlertDialog.Builder(CRVisiteSousTraitantActivity.this);
		builder.setTitle("Voulez-vous envoyer le PDF par mail ? ");
		builder.setMessage("Si NON, vous pourrez l'envoyer plus tard !");
		builder.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				envoyerMail();
				if (mBoolClickEnregistrer) {
					mBoolClickEnregistrer = false;
					mSaved = true;
				} else {
					finish();
				}
			}
		});
		builder.setNegativeButton("Non", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				if (mBoolClickEnregistrer) {
					mBoolClickEnregistrer = false;
					mSaved = true;
				} else {
					finish();
				}
			}
		});

		return builder.create();
	}
	
	/**
	 * Exact, case-sensitive equality over the whole list.
	 */
	private boolean estDansLaListe(ArrayList<String> pListeDesDeja, String pPotentielNouveau) {
		for (String unElement : pListeDesDeja) {
			if (unElement.equals(pPotentielNouveau)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Collects the mail of each line flagged for diffusion, dropping duplicates. Three flagged
	 * lines that share two addresses give two recipients, in first-seen order.
	 */
	public void envoyerMail() {
		ArrayList<String> lListArrayDesDestinataires = new ArrayList<String>();
		for (LigneCRVisiteSousTraitantBO lSousTraitant:mCRVisiteSousTraitantBO.mLignes) {
			if (lSousTraitant.mDiffusion) {
				if (!estDansLaListe(lListArrayDesDestinataires,lSousTraitant.getMail() )) {
					lListArrayDesDestinataires.add(lSousTraitant.getMail());
				}
			}
		}
		
		String [] lListeDesDestinataires = new String[lListArrayDesDestinataires.size()];
		for (int i=0; i<lListArrayDesDestinataires.size();i++) {
			lListeDesDestinataires[i]=lListArrayDesDestinataires.get(i);
		}
		
		// Attaches the PDF at mCheminComplet, so this needs a prior enregistrer that produced the
		// PDF object.
		Fonctions.envoieMail(FacVue.getmNomDossier(), 6, null, lListeDesDestinataires, Uri.fromFile(new File(mPDFCRVisiteSousTraitant.mCheminComplet)), null, this, null);
		
	}

	/**
	 * Children are removed first so each directory is empty when its own delete runs.
	 */
	public void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()) {
				deleteRecursive(child);
			}
		}

		fileOrDirectory.delete();
	}

	/**
	 * AssetManager.list returns an empty array for a plain file, which is then copied. A non-empty
	 * result is treated as a directory: it is created under the report directory and each entry is
	 * handled recursively.
	 */
	private void copyFileOrDir(String path) {
		AssetManager assetManager = this.getAssets();
		String assets[] = null;
		try {
			Log.i("tag", "copyFileOrDir() " + path);
			assets = assetManager.list(path);
			if (assets.length == 0) {
				copyFile(path);
			} else {
				String fullPath = REPERTOIRE_DOSSIER_CLIENT+mNomDossier+"/"+NOM_REPERTOIRE_CR_VISITE+"/"+RACINE_NOM_REPERTOIRE_CR_VISITE_SOUS_TRAITANT+mIdCR+"/" + mNomDossier + "_" + RACINE_NOM_REPERTOIRE_CR_VISITE_SOUS_TRAITANT + path;
				File dir = new File(fullPath);
				if (!dir.exists() && !dir.mkdirs()) {
					Log.i("tag", "could not create dir " + fullPath);
				}

				for (int i = 0; i < assets.length; ++i) {
					String p;
					// At the asset root the path is "", so no leading slash is added to child
					// names.
					if (path.equals(""))
						p = "";
					else
						p = path + "/";
					copyFileOrDir(p + assets[i]);
				}
			}
		} catch (IOException ex) {
			Log.e("tag", "I/O Exception", ex);
		}
	}

	/**
	 * Streams the asset in 1 KiB chunks to a file named from the folder, the report root and the
	 * asset path. Any exception is only logged, which can leave a partial file.
	 */
	private void copyFile(String filename) {
		AssetManager assetManager = this.getAssets();

		InputStream in = null;
		OutputStream out = null;
		String newFileName = null;
		try {
			Log.i("tag", "copyFile() " + filename);
			in = assetManager.open(filename);

			newFileName = REPERTOIRE_DOSSIER_CLIENT+mNomDossier+"/"+NOM_REPERTOIRE_CR_VISITE+"/"+RACINE_NOM_REPERTOIRE_CR_VISITE_SOUS_TRAITANT+mIdCR+"/" + mNomDossier + "_" + RACINE_NOM_REPERTOIRE_CR_VISITE_SOUS_TRAITANT + filename;
			out = new FileOutputStream(newFileName);

			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			in = null;
			out.flush();
			out.close();
			out = null;
		} catch (Exception e) {
			Log.e("tag", "Exception in copyFile() of " + newFileName);
			Log.e("tag", "Exception in copyFile() " + e.toString());
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Only accepted camera results count; a cancel ends the capture sequence.
		if(requestCode==PHOTO_RESULT && resultCode == RESULT_OK){
			// Marks the report as having unsaved changes.
			mSaved = false;
			bool_photo=true;
			tab_bitmap.add(getPreview(destinationImagePath));
			mTableauDesCheminDesPhotos.add(destinationImagePath);
			// The adapter is rebuilt over the grown lists so the new photo appears in the gallery.
			imgAdapter=new ImageAdapter(getApplicationContext(),tab_bitmap,mTableauDesCheminDesPhotos);
			cr_visite_gallerie.setAdapter(imgAdapter);
			cr_visite_gallerie.setSelection(Math.round(tab_bitmap.size() / 2));
			Toast.makeText(getApplicationContext(), "Photo enregistrée", Toast.LENGTH_LONG).show();
			// Immediately opens the camera again with a new file name, so photos are taken in a
			// row until the user cancels.
			prendrePhotoCR();
		}
	}

	/**
	 * Returns the DATA column of the first row the query returns, or null when the query returns
	 * no cursor.
	 */
	public String getPath(Uri uri) {
		String lRes = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		if(cursor != null) {
			
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			lRes = cursor.getString(column_index);
			cursor.close();
			
		}
		return(lRes);
	}

	/**
	 * First reads only the image bounds, then decodes with a sample size that brings the longer
	 * side near 150 pixels. For 3000x4000, inSampleSize is 4000 / 150 = 26. Below 150 pixels the
	 * value is 0, which BitmapFactory treats as 1.
	 */
	public Bitmap getPreview(String uri) {
		
		File image=new File(uri);

		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(image.getPath(), bounds);
		// Bounds of -1 mean the file could not be decoded, so no preview is returned and null is
		// added to the list.
		if ((bounds.outWidth == -1) || (bounds.outHeight == -1))
			return null;

		int originalSize = (bounds.outHeight > bounds.outWidth) ? bounds.outHeight
				: bounds.outWidth;

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = originalSize / 150;
		return BitmapFactory.decodeFile(image.getPath(), opts);
	}

	@Override
	protected boolean clickSauvegardeConfirmee() {
		
		new Thread(new Runnable() {
			public void run() {
				enregistrer();
				// Reset here; the dialog buttons later set mSaved to true for a save-button save.
				mSaved = false;
				if (mPDFCRVisiteSousTraitant == null) {
					mBoolClickEnregistrer = false;
					return;
				}

				// envoi d'un message de demarrage de tache
				handler.sendEmptyMessage(ENVOI_MAIL);
			}
		}).start();
			
		return false;
	}
	
	@Override
	protected void nettoie() {
		if (bool_photo){
			deleteRecursive(new File(REPERTOIRE_TEMPORAIRE_APPLICATION +mNomDossier + "/" + NOM_REPERTOIRE_CR_VISITE+ "/"
					+ RACINE_NOM_REPERTOIRE_CR_VISITE_SOUS_TRAITANT + mIdCR));
		}
		
		super.nettoie();
	}

	/**
	 * Reads the default display size through mActivity, so it must run after onCreate assigns it;
	 * only the width is kept.
	 */
	public static void tailleEcran() {
		//Recherche de la taille de l'écran
		WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		 LARGEUR_ECRAN = width;
	}

}
