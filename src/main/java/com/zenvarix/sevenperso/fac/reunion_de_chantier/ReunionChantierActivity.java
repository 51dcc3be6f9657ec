/*
 * Runs a site-meeting record for the current dossier: it numbers the meeting from the folders on
 * disk, builds or reloads a ReunionChantierBO and shows one TableRowFamilleReunionChantier per
 * entry of its lines. Users tick presences, sign on a drawing surface and pick the next meeting
 * date; on finalisation the activity writes several PDFs and opens an email with them attached.
 * init runs after setContentView and first builds the header and the table layout, then fixes
 * mNumero, then fills the table, because both the loading path and the creation path add rows to
 * the static mTableLayoutDesLignesFamille. fromUItoBO copies the screen into the BO and
 * enregistrement writes it to the meeting's XML. Finalising renames that XML to .bak, which makes
 * the next opening start a new meeting number. MySurfaceView draws strokes into the shared
 * mBitmap, which the signature dialog saves as a JPEG.
 */
package com.zenvarix.sevenperso.fac.reunion_de_chantier;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarix.gestion_contact.ContactsFonctions;
import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.FichierXml;
import com.zenvarix.sevenperso.FixedDatePickerDialog;
import com.zenvarix.sevenperso.Fonctions;
import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.activite_enrichie.ActiviteAvecSauvegarde;
import com.zenvarix.sevenperso.activite_enrichie.ActiviteAvecSauvegardeSurveilleAuto;
import com.zenvarix.sevenperso.fac.fac.FacVue;
import com.zenvarix.sevenperso.fac.fac.LigneFAC;
import com.zenvarix.sevenperso.fac.gantt.TableLayoutDesLignesFamille;
import com.zenvarix.sevenperso.filtre_list_file.FiltreParExtention;
import com.zenvarix.sevenperso.filtre_list_file.FiltreSeulementRepertoiresCommencantPar;
import com.zenvarix.sevenperso.interfaces.Initialisation;
import com.zenvarix.sevenperso.objet_metier.Dossier.DossierBO;
import com.zenvarix.sevenperso.objet_metier.StatutDeFamilleDePC;
import com.zenvarix.sevenperso.objet_metier.polygone.reunion_chantier.LigneReunionChantierBO;
import com.zenvarix.sevenperso.objet_metier.polygone.reunion_chantier.ReunionChantierBO;
import com.zenvarix.sevenperso.pdf.polygone.PDFF154kRegistreJournal;
import com.zenvarix.sevenperso.pdf.polygone.PDFF183aPVDeReunion;
import com.zenvarix.sevenperso.pdf.polygone.PDFF183bCompteRenduDeReunion;
import com.zenvarix.sevenperso.pdf.polygone.PDFPlanningGanttSemainePolygone;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

/**
 * Activity built on ActiviteAvecSauvegarde; it answers clickSauvegardeConfirmee with
 * enregistrement and handles its widget clicks in one onClick that dispatches on the view id.
 */
public class ReunionChantierActivity extends ActiviteAvecSauvegarde implements Initialisation,
		View.OnClickListener
{
	/**
	 * Business object for the current meeting, either built from the gantt in creeReunionChantier
	 * or read from XML in chargeReunionChantier; fromUItoBO overwrites its fields from the widgets
	 * before each save.
	 */
	private ReunionChantierBO					mReunionChantierBO;

	/**
	 * Usable width in pixels, set by tailleEcran to the display width minus 30; every column title
	 * width is a percentage of it, computed with integer division.
	 */
	public static int							LARGEUR_ECRAN;
											
	public static final int						POURCENTAGE_LARGEUR_ECRAN_COLONNE_FAMILLE				= 20;
	/**
	 * Static handle to the running instance, assigned first thing in onCreate; tailleEcran and
	 * getViews go through it, so neither may run before onCreate has set it.
	 */
	static Activity								mActivity;
	/**
	 * Static table holding one row per meeting line, in the same order as
	 * mReunionChantierBO.mLignes; fromUItoBO, finalisation and envoyerMail read rows back by child
	 * index, so rows are added only in that order.
	 */
	private static TableLayoutDesLignesFamille	mTableLayoutDesLignesFamille;
	
	/**
	 * Request code checked in onActivityResult for a contact pick; a result arriving with any
	 * other code is ignored.
	 */
	public static final int						SELECTIONNE_ENTREPRISE_DANS_CONTACT						= 0;
																										
	public TextView								mTVIntemperiesCumulees;
	
	// Variable de sauvegarde
	public static int							mNumero;
	/**
	 * Base name of the meeting XML; the .xml and .xml.bak paths below append to it, and
	 * enregistrement passes it to FichierXml as the file name.
	 */
	private final String						NOM_FICHIER_XML_REUNION_CHANTIER						= "reunion_chantier";
																										
	/**
	 * Folder holding all meetings of a dossier; its only %s is the dossier name from
	 * FacVue.getmNomDossier(). Each meeting lives in a subfolder named
	 * PREFIX_NOM_REPERTOIRE_REUNION followed by its number.
	 */
	private final String						PATH_DOSSIER_REUNION_CHANTIER							= Constantes.REPERTOIRE_DOSSIER_CLIENT
																										+ "%s/"
																										+ Constantes.NOM_REPERTOIRE_REUNION_CHANTIER;
	/**
	 * The first %s is the dossier name and the second is the meeting number. Set again by each
	 * meeting (onCreate), from the user folder of that time, like the paths above and below.
	 */
	public static String						PATH_DOSSIER_REUNION_CHANTIER_NUMERO_X					= Constantes.REPERTOIRE_DOSSIER_CLIENT
																										+ "%s/"
																										+ Constantes.NOM_REPERTOIRE_REUNION_CHANTIER
																										+ "/"
																										+ Constantes.PREFIX_NOM_REPERTOIRE_REUNION
																										+ "%s/";
																										
	/**
	 * Live XML of a meeting in progress, formatted with the dossier name, then the meeting number.
	 * Its presence tells init to reload rather than rebuild, and tells the numbering step to reuse
	 * that number.
	 */
	private final String						PATH_FICHIER_XML_REUNION_CHANTIER_NUMERO_X				= Constantes.REPERTOIRE_DOSSIER_CLIENT
																										+ "%s/"
																										+ Constantes.NOM_REPERTOIRE_REUNION_CHANTIER
																										+ "/"
																										+ Constantes.PREFIX_NOM_REPERTOIRE_REUNION
																										+ "%s/"
																										+ NOM_FICHIER_XML_REUNION_CHANTIER
																										+ ".xml";
																										
	/**
	 * Same file after finalisation: the finalise branch renames the live XML to this name, and the
	 * next numbering step renames it again into the following meeting's live XML, so the new
	 * meeting starts from the previous one's data.
	 */
	private final String						PATH_FICHIER_XML_REUNION_CHANTIER_BAK_NUMERO_X			= Constantes.REPERTOIRE_DOSSIER_CLIENT
																										+ "%s/"
																										+ Constantes.NOM_REPERTOIRE_REUNION_CHANTIER
																										+ "/"
																										+ Constantes.PREFIX_NOM_REPERTOIRE_REUNION
																										+ "%s/"
																										+ NOM_FICHIER_XML_REUNION_CHANTIER
																										+ ".xml.bak";
																										
	/**
	 * Signature image names, one per signer, stored in the per-meeting Signatures folder of the
	 * temporary application directory; at init a button reads "Supprimer Signature" when its file
	 * exists.
	 */
	public static final String					NOM_FICHIER_SIGNATURE_MOA								= "MOA.jpg";
																										
	public static final String					NOM_FICHIER_SIGNATURE_BE								= "BE.jpg";
																										
	public static final String					NOM_FICHIER_SIGNATURE_COORDONNATEUR						= "coordonnateur.jpg";
																										
	public static final String					NOM_FICHIER_SIGNATURE_CONDUCTEUR						= "conducteur.jpg";
																										
	public static final int						POURCENTAGE_LARGEUR_ECRAN_COLONNE_DELAI_PREV_TRAVAUX	= 15;
																										
	public static final int						POURCENTAGE_LARGEUR_ECRAN_COLONNE_DATE_DEBUT_THEORIQUE	= 15;
																										
	public static final int						POURCENTAGE_LARGEUR_ECRAN_CHECKBOX						= 5;
																										
	/**
	 * Lowest meeting number; used when the meetings folder has no numbered subfolder and as the
	 * start of the maximum search, so that branch never returns less than 1.
	 */
	private static final int					NUMERO_REUNION_COMMENCE_A								= 1;
																										
	private DossierBO							mDossier;
														
	// FORMATER
	public static final SimpleDateFormat		mFormater												= new SimpleDateFormat(
																										"dd/MM/yyyy");
																										
	// UI
	private ScrollView							sv;
	private View								scrollbar;
	protected LinearLayout						mLLChoixGeneral;
	private LinearLayout						mLLChoixEntreprises;
	
	private LinearLayout						mLinearLayoutTitresColonnes;
	private TextView							mTVVisualiserPlanning;
	private TextView							mTVFinaliserEtEnvoyer;
	private TextView							mTVTitre;
	private TextView							mTVChantier;
	private TextView							mTVDate;
	/**
	 * Adapter positions 0 to 15 hold the values 0 to 15, so a day count and its position are the
	 * same number; init and fromUItoBO rely on that.
	 */
	public Spinner								mSpinnerNbJoursIntemperie;
	private ArrayAdapter<Integer>				mSpinnerAdapter;
												
	public CheckBox								mCBMOAPresent;
	public CheckBox								mCBMOADiffusion;
	private Button								mButtonMOASignature;
												
	public CheckBox								mCBBEPresent;
	public CheckBox								mCBBEDiffusion;
	private Button								mButtonBESignature;
												
	private Button								mButtonConducteurSignature;
												
	private Button								mButtonCoordonateurSignature;
												
	public Button								mButtonChoisirDate;
											
	public EditText								mETAvancementDesTravaux;
	public RadioButton							mRBConformeOui;
	public RadioButton							mRBConformeNon;
	public EditText								mETRetard;
	private EditText							mETTravauxARealiser;
	public EditText								mETDescriptionIntemperies;
	protected Button							mButtonChoixAffichage;
	// Signature
	private SurfaceHolder						holder;
											
	/**
	 * Bitmap of the signature being drawn, replaced by MySurfaceView.surfaceChanged and written to
	 * JPEG by the dialog's Valider button; it is one activity field, so only the last surface
	 * created feeds it.
	 */
	private Bitmap								mBitmap;
												
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Assigned before init so that getViews and tailleEcran, which go through the static
		// handle, find this instance.
		mActivity = this;
		// Must stay before init, which formats this template both while numbering and while
		// saving.
		PATH_DOSSIER_REUNION_CHANTIER_NUMERO_X = PATH_DOSSIER_REUNION_CHANTIER + "/" + Constantes.PREFIX_NOM_REPERTOIRE_REUNION + "%s/";
		
		// The layout must be set before init, whose getViews looks up every widget in it.
		setContentView(R.layout.reunion_de_chantier_activity);
		
		init();
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		Constantes.FROM = true;
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Saves the meeting to XML each time the state is saved, so entered data survives leaving
		// the screen.
		enregistrement();
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	protected boolean clickSauvegardeConfirmee()
	{
		// Same save path as onSaveInstanceState: screen to BO, then BO to XML.
		enregistrement();
		return true;
	}
	
	@Override
	public void getViews()
	{
		// sv and the title row are fetched through the static mActivity;
		// creeObjetsGraphiquesTableauColonne later puts the table into sv and the column titles
		// into the row.
		sv = (ScrollView) mActivity
				.findViewById(R.id.reunion_de_chantier_famille_scrollview);
		mLinearLayoutTitresColonnes = (LinearLayout) mActivity
				.findViewById(R.id.reunion_de_chantier_famille_row_titre);
		
		mTVVisualiserPlanning = (TextView) findViewById(R.id.reunion_de_chantier_visualiser_le_planning);
		mTVFinaliserEtEnvoyer = (TextView) findViewById(R.id.reunion_de_chantier_finaliser_et_envoyer);
		mTVTitre = (TextView) findViewById(R.id.reunion_de_chantier_titre);
		mTVChantier = (TextView) findViewById(R.id.reunion_de_chantier_chantier);
		mTVDate = (TextView) findViewById(R.id.reunion_de_chantier_date);
		mTVIntemperiesCumulees = (TextView) findViewById(R.id.reunion_de_chantier_intemperies_cumulees);
		mSpinnerNbJoursIntemperie = (Spinner) findViewById(R.id.reunion_de_chantier_nb_jours_intemperies);
		Integer[] lItems = new Integer[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
		mSpinnerAdapter = new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item,
				lItems);
		// The adapter holds boxed Integers; fromUItoBO and finalisation parse
		// getSelectedItem().toString() back to an int.
		mSpinnerNbJoursIntemperie.setAdapter(mSpinnerAdapter);
		
		mCBMOAPresent = (CheckBox) findViewById(R.id.reunion_de_chantier_MOA_checkbox_present);
		mCBMOADiffusion = (CheckBox) findViewById(R.id.reunion_de_chantier_MOA_checkbox_diffusion);
		mButtonMOASignature = (Button) findViewById(R.id.reunion_de_chantier_MOA_signature);
		
		mCBBEPresent = (CheckBox) findViewById(R.id.reunion_de_chantier_BE_checkbox_present);
		mCBBEDiffusion = (CheckBox) findViewById(R.id.reunion_de_chantier_BE_checkbox_diffusion);
		mButtonBESignature = (Button) findViewById(R.id.reunion_de_chantier_BE_signature);
		
		mButtonConducteurSignature = (Button) findViewById(R.id.reunion_de_chantier_conducteur_signature);
		
		mButtonCoordonateurSignature = (Button) findViewById(R.id.reunion_de_chantier_coordonnateur_signature);
		
		mButtonChoisirDate = (Button) findViewById(R.id.reunion_de_chantier_date_prochaine_reunion);
		
		mETAvancementDesTravaux = (EditText) findViewById(R.id.reunion_de_chantier_avancement_des_travaux);
		mRBConformeOui = (RadioButton) findViewById(R.id.reunion_de_chantier_conforme_rb_oui);
		mRBConformeNon = (RadioButton) findViewById(R.id.reunion_de_chantier_conforme_rb_non);
		mETRetard = (EditText) findViewById(R.id.reunion_de_chantier_retard);
		mETTravauxARealiser = (EditText) findViewById(R.id.reunion_de_chantier_travaux_a_realiser);
		mETDescriptionIntemperies = (EditText) findViewById(R.id.reunion_de_chantier_description_intemperies);
		
		mButtonChoixAffichage = (Button) findViewById(R.id.reunion_de_chantier_choix_affichage);
		mLLChoixGeneral = (LinearLayout) findViewById(R.id.reunion_de_chantier_choix_general);
		mLLChoixEntreprises = (LinearLayout) findViewById(R.id.reunion_de_chantier_choix_entreprises);
		// Starts on the general information panel; the choix_affichage case in onClick swaps the
		// two panels.
		mLLChoixGeneral.setVisibility(View.VISIBLE);
		mLLChoixEntreprises.setVisibility(View.GONE);
	}
	
	@Override
	public void setListener()
	{
		// Every registered view routes to onClick; the two diffusion checkboxes are not registered
		// and are read only when saving.
		mTVVisualiserPlanning.setOnClickListener(this);
		mTVFinaliserEtEnvoyer.setOnClickListener(this);
		mCBMOAPresent.setOnClickListener(this);
		mButtonMOASignature.setOnClickListener(this);
		mCBBEPresent.setOnClickListener(this);
		mButtonBESignature.setOnClickListener(this);
		mButtonConducteurSignature.setOnClickListener(this);
		mButtonCoordonateurSignature.setOnClickListener(this);
		mButtonChoisirDate.setOnClickListener(this);
		mButtonChoixAffichage.setOnClickListener(this);
	}
	
	@Override
	public void init()
	{
		// Widgets and listeners come first because the rest of init writes into them.
		getViews();
		setListener();
		
		try
		{
			// Dossier data feeds the cumulated weather-delay count, the header text and the
			// finalise step.
			mDossier = FacVue.mFAC.getmDossier(FacVue.getmNomDossier());
		} catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		} catch (SAXException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		
		// Gestion des éléments graphiques
		mTVIntemperiesCumulees.setText(String.valueOf(mDossier.mDecompteDelai));
		
		// Creates the table before creeReunionChantier or chargeReunionChantier below adds rows to
		// it.
		creeObjetsGraphiquesTableauColonne();
		
		// The number decides which meeting folder every later path uses. When the previous meeting
		// was finalised, this call also creates the next folder and renames its .bak into place,
		// so when that rename succeeds the existence test below finds the file and reloads it.
		mNumero = determineNumeroDeLaReunionCreeRepertoireSupprimeSignatureEtDupliqueRegistresJournal();
		
		// On charge le fichier pour la mise à jour de l'interface et donc la
		// création des lignes entreprises
		FichierXml lFichierXmlReunionChantier = new FichierXml(String.format(
				PATH_FICHIER_XML_REUNION_CHANTIER_NUMERO_X,
				FacVue.getmNomDossier(), Integer.toString(mNumero)));
		
		// No live XML means a first meeting or a fresh folder, so lines come from the gantt;
		// otherwise the saved meeting is reloaded with its lines.
		if (!lFichierXmlReunionChantier.exists())
		{ // SI le fichier n'existe pas, on selectionne les entreprises depuis
			// le gantt et on crée la réunion et donc l'interface graphique
			creeReunionChantier();
		} else
		{
			chargeReunionChantier();
		}
		
		mTVTitre.setText("PROCES VERBAL DE REUNION N°" + mNumero);
		
		mTVChantier.setText(mDossier.mPrenom + " " + mDossier.mNomClient + " - "
				+ mDossier.mReferenceDossier);
		// The date field shows today's date at each opening, not a saved value.
		mTVDate.setText(mFormater.format(new Date()));
		
		mCBMOAPresent.setChecked(mReunionChantierBO.mIsMOAPresent);
		mCBBEPresent.setChecked(mReunionChantierBO.mIsBEPresent);
		mCBMOADiffusion.setChecked(mReunionChantierBO.mIsMOADiffusion);
		mCBBEDiffusion.setChecked(mReunionChantierBO.mIsBEDiffusion);
		mButtonChoisirDate.setText(mReunionChantierBO.mDateProchaineReunion);
		mETAvancementDesTravaux.setText((mReunionChantierBO.mAvancementDesTravaux));
		
		// mIsConforme is a Boolean with three states; null, an unanswered question, leaves both
		// radio buttons as the layout set them.
		if (mReunionChantierBO.mIsConforme != null)
		{
			mRBConformeNon.setChecked(!mReunionChantierBO.mIsConforme);
			mRBConformeOui.setChecked(mReunionChantierBO.mIsConforme);
		}

		mETRetard.setText(mReunionChantierBO.mDescriptionRetard);
		mETTravauxARealiser.setText(mReunionChantierBO.mTravauxARealiser);
		mETDescriptionIntemperies.setText(mReunionChantierBO.mDescriptionIntemperies);
		// Position equals the stored day count because the adapter holds 0 to 15 in order.
		mSpinnerNbJoursIntemperie.setSelection(mReunionChantierBO.mNbJoursIntemperies);
		
		// Gestion des Signatures
		
		if (mCBMOAPresent.isChecked())
		{
			mButtonMOASignature.setEnabled(true);
		} else
		{
			mButtonMOASignature.setEnabled(false);
		}
		
		if (mCBBEPresent.isChecked())
		{
			mButtonBESignature.setEnabled(true);
		} else
		{
			mButtonBESignature.setEnabled(false);
		}
		
		// Signatures live outside the dossier tree, in the temporary application directory, with
		// one Signatures folder per meeting number; the same path is rebuilt in onClick, signature
		// and the numbering step and has to stay identical in all of them.
		String lCheminRepertoireSignature = Constantes.REPERTOIRE_TEMPORAIRE_APPLICATION
				+ FacVue.getmNomDossier() + "/"
				+ Constantes.NOM_REPERTOIRE_PV_REUNION_CHANTIER + "/"
				+ Constantes.RACINE_NOM_REPERTOIRE_PV_REUNION_CHANTIER + mNumero + "/"
				+ "Signatures/";
				
		// Signatures déjà présentes
		if (new File(lCheminRepertoireSignature + NOM_FICHIER_SIGNATURE_BE).exists())
		{
			// An existing file turns the button into a delete action and enables it even when the
			// matching presence box is unticked.
			mButtonBESignature.setText("Supprimer Signature");
			mButtonBESignature.setEnabled(true);
		}
		
		if (new File(lCheminRepertoireSignature + NOM_FICHIER_SIGNATURE_MOA).exists())
		{
			mButtonMOASignature.setText("Supprimer Signature");
			mButtonMOASignature.setEnabled(true);
		}
		if (new File(lCheminRepertoireSignature + NOM_FICHIER_SIGNATURE_COORDONNATEUR).exists())
		{
			mButtonCoordonateurSignature.setText("Supprimer Signature");
			mButtonCoordonateurSignature.setEnabled(true);
		}
		if (new File(lCheminRepertoireSignature + NOM_FICHIER_SIGNATURE_CONDUCTEUR).exists())
		{
			mButtonConducteurSignature.setText("Supprimer Signature");
			mButtonConducteurSignature.setEnabled(true);
		}
		
	}
	
	private void chargeReunionChantier()
	{
		try
		{
			FichierXml lF = new FichierXml(String.format(PATH_FICHIER_XML_REUNION_CHANTIER_NUMERO_X,
					FacVue.getmNomDossier(), Integer.toString(mNumero)));
			mReunionChantierBO = lF.litFichierReunionChantier(lF, mActivity);
		} catch (IOException e)
		{
			e.printStackTrace();
		} catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		} catch (SAXException e)
		{
			e.printStackTrace();
		}

		// Index i is passed to each row in the order of mLignes, matching the child index
		// fromUItoBO uses.
		int i = 0;
		for (LigneReunionChantierBO lLRC : mReunionChantierBO.mLignes)
		{
			TableRowFamilleReunionChantier lTableRowFamilleReunionChantier = new TableRowFamilleReunionChantier(
					this, lLRC, i++);
			mTableLayoutDesLignesFamille.addView(lTableRowFamilleReunionChantier);
		}
	}
	
	private void creeReunionChantier()
	{
		// On selectionne les entreprises depuis le gantt
		FacVue.mFAC.genereMapDesStatutsDesFamillesDePC();
		// After the status map is regenerated from the gantt, the "DROC" key is set to
		// PAS_DE_PC_COCHE, replacing whatever the regeneration put there, before the BO reads the
		// map.
		FacVue.mFAC.mMapDesStatutsDesFamillesDePC.put("DROC", new StatutDeFamilleDePC(
				StatutDeFamilleDePC.PAS_DE_PC_COCHE, null, null));
				
		// On créer l'objet métier ReunionChantierBO
		mReunionChantierBO = new ReunionChantierBO(
				FacVue.mFAC.mTableauDesPlanningGanttFamilleBO,
				FacVue.mFAC.mMapDesStatutsDesFamillesDePC, this);
				
		// On complète l'interface de son côté
		int i = 0;
		// Rows are added in the order of mLignes, the same as in chargeReunionChantier.
		for (LigneReunionChantierBO lLRC : mReunionChantierBO.mLignes)
		{
			TableRowFamilleReunionChantier lTableRowFamilleReunionChantier = new TableRowFamilleReunionChantier(
					this, lLRC, i++);
			mTableLayoutDesLignesFamille.addView(lTableRowFamilleReunionChantier);
		}
	}
	
	
	/**
	 * Returns the meeting number to use and prepares its folder. Worked case: subfolders with
	 * suffixes 1, 2 and 3. If meeting 3's live XML exists, 3 is returned unchanged. If not,
	 * because 3 was finalised, 4 is returned: folder 4 is created, 3's .xml.bak becomes 4's live
	 * XML, each xml file in folder 3 is copied into folder 4, and signature files named like 3's
	 * jpg files are deleted from meeting 4's Signatures folder. A missing meetings folder is
	 * created and yields 1.
	 */
	private int determineNumeroDeLaReunionCreeRepertoireSupprimeSignatureEtDupliqueRegistresJournal()
	{
		int lRetNumero;
		// On commence la détermination du numéro de la réunion
		// On liste les répertoires du dossier xxxxxx_xxxxxx
		if (new FichierXml(String.format(PATH_DOSSIER_REUNION_CHANTIER, FacVue.getmNomDossier()))
				.exists())
		{ // Si le répertoire existe
			// Only subfolders starting with the meeting prefix are listed; the text after the
			// prefix is parsed as the number, so a non-numeric suffix makes parseInt throw
			// NumberFormatException.
			String[] lListeDesRepEcart = new FichierXml(String.format(
					PATH_DOSSIER_REUNION_CHANTIER, FacVue.getmNomDossier()))
					.list(new FiltreSeulementRepertoiresCommencantPar(
							Constantes.PREFIX_NOM_REPERTOIRE_REUNION));
			if (lListeDesRepEcart.length == 0)
			{ // S'il est vide
				lRetNumero = NUMERO_REUNION_COMMENCE_A;
			} else
			{
				// Starting at 1, the loop keeps the largest suffix, compared as numbers rather
				// than as folder names: suffixes 2, 10 and 7 give 10.
				int lIntPlusGrand = NUMERO_REUNION_COMMENCE_A;
				for (String lRep : lListeDesRepEcart)
				{
					int lIntCandidatPlusGrand = Integer.parseInt(lRep
							.substring(Constantes.PREFIX_NOM_REPERTOIRE_REUNION.length()));
							
					if (lIntCandidatPlusGrand > lIntPlusGrand)
					{
						lIntPlusGrand = lIntCandidatPlusGrand;
					}
				}
				
				// On vérifie que le fichier reunion_chantier_num.xml existe
				if (new FichierXml(String.format(PATH_FICHIER_XML_REUNION_CHANTIER_NUMERO_X,
						FacVue.getmNomDossier(), Integer.toString(lIntPlusGrand))).exists())
				{ // Si le fichier existe
					// The highest meeting still has a live XML, so it is still open and is
					// resumed.
					lRetNumero = lIntPlusGrand;
				} else
				{
					// 1 SI NON
					// 1.1 Créer le répertoire de numéro + 1
					String lCheminRep;
					// The highest meeting was finalised, its XML having been renamed to .bak, so
					// the next number is opened.
					lRetNumero = lIntPlusGrand + 1;
					lCheminRep = String.format(PATH_DOSSIER_REUNION_CHANTIER_NUMERO_X,
							FacVue.getmNomDossier(), Integer.toString(lRetNumero));
					// The folder has to exist before the renamed XML and the copied files are put
					// into it.
					new FichierXml(lCheminRep).mkdirs();
					
					// 1.2 Renommer le fichier
					// Transformer le ficheir reunion_chantier_num.xml.bak en
					// reunion_chantier_num.xml
					new FichierXml(String.format(PATH_FICHIER_XML_REUNION_CHANTIER_BAK_NUMERO_X,
							FacVue.getmNomDossier(), Integer.toString(lIntPlusGrand)))
							.renameTo(new FichierXml(String.format(
									PATH_FICHIER_XML_REUNION_CHANTIER_NUMERO_X,
									FacVue.getmNomDossier(), Integer.toString(lRetNumero))));
									
					// 1.3 Dupliquer les fichiers xml de registres journaux
					String lNomDeFichier;
					File lS;
					File lT;
					// lRetNumero - 1 equals lIntPlusGrand here, so this is the finalised meeting's
					// folder.
					String lCheminRepAncien = String.format(PATH_DOSSIER_REUNION_CHANTIER_NUMERO_X,
							FacVue.getmNomDossier(), Integer.toString(lRetNumero - 1));
							
					// Each file that FiltreParExtention accepts for "xml" is copied into the new
					// meeting folder, which carries the registre journal data over; a failed copy
					// is printed and the loop goes on.
					String[] lListeFichier = new File(lCheminRepAncien)
							.list(new FiltreParExtention("xml"));
							
					// File.list returns null when the path is not a readable folder, hence the
					// null test before the length test.
					if ((lListeFichier != null) && (lListeFichier.length != 0))
					{ // s'il n'est pas vide
						for (int i = 0, length = lListeFichier.length; i < length; i++)
						{
							lNomDeFichier = lListeFichier[i];
							
							// on copie les fichiers xml registres journaux dans
							// le nouveau dossier
							lS = new File(lCheminRepAncien + lNomDeFichier);
							lT = new File(lCheminRep + lNomDeFichier);
							
							try
							{
								Fonctions.copy(lS, lT);
							} catch (IOException e)
							{
								e.printStackTrace();
							}
						}
					}
					
					// 1.4 Supprimer les signatures
					String lCheminRepertoireSignature = Constantes.REPERTOIRE_TEMPORAIRE_APPLICATION
							+ FacVue.getmNomDossier() + "/"
							+ Constantes.NOM_REPERTOIRE_PV_REUNION_CHANTIER + "/"
							+ Constantes.RACINE_NOM_REPERTOIRE_PV_REUNION_CHANTIER + lRetNumero
							+ "/" + "Signatures/";
							
					// Names come from the old meeting folder, but deletion targets the new
					// number's Signatures folder, so only files with matching names there are
					// removed.
					lListeFichier = new File(lCheminRepAncien)
							.list(new FiltreParExtention("jpg"));
					if ((lListeFichier != null) && (lListeFichier.length != 0))
					{ // s'il n'est pas vide
						for (int i = 0, length = lListeFichier.length; i < length; i++)
						{
							lNomDeFichier = lListeFichier[i];
							new File(lCheminRepertoireSignature + lNomDeFichier).delete();
						}
					}
				}
			}
		} else
		{
			// First meeting of the dossier: the meetings folder is created and number 1 is used.
			new FichierXml(String.format(PATH_DOSSIER_REUNION_CHANTIER, FacVue.getmNomDossier()))
					.mkdirs();
			lRetNumero = 1;
		}


		return lRetNumero;

	}

	/**
	 * Puts the scrolling table for the meeting lines in place and fills the title row with headers
	 * whose widths are fixed fractions of LARGEUR_ECRAN. On a 1280-pixel display LARGEUR_ECRAN is
	 * 1250, and integer division gives Famille 250, Entreprise 437, each 5% column 62, and
	 * Signature and the last column 125 pixels.
	 */
	private void creeObjetsGraphiquesTableauColonne()
	{
		mTableLayoutDesLignesFamille = new TableLayoutDesLignesFamille(this);
		TableLayout.LayoutParams lp = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT);
		mTableLayoutDesLignesFamille.setLayoutParams(lp);
		// The table becomes the scroll view's only child; ScrollView accepts a single direct
		// child, so this runs once per activity.
		sv.addView(mTableLayoutDesLignesFamille);
		
		// The width has to be measured before any title width is computed.
		tailleEcran();
		LinearLayout.LayoutParams WRAP10 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		WRAP10.setMargins(10, 10, 10, 10);
		creeTitreColonneEtAjouteLeALaLigne("Famille", (LARGEUR_ECRAN *
				POURCENTAGE_LARGEUR_ECRAN_COLONNE_FAMILLE) / 100, Gravity.BOTTOM, WRAP10);
		creeTitreColonneEtAjouteLeALaLigne(
				"Entreprise - Nom - Tel - Fax - Adresse - Email",
				LARGEUR_ECRAN * 5 * 7 / 100, Gravity.BOTTOM, WRAP10);
		creeTitreColonneEtAjouteLeALaLigne("Prés.", LARGEUR_ECRAN * 5 / 100, Gravity.BOTTOM,
				WRAP10);
		creeTitreColonneEtAjouteLeALaLigne("Retard", LARGEUR_ECRAN * 5 / 100, Gravity.BOTTOM,
				WRAP10);
		creeTitreColonneEtAjouteLeALaLigne("Conv.", LARGEUR_ECRAN * 5 / 100, Gravity.BOTTOM,
				WRAP10);
		creeTitreColonneEtAjouteLeALaLigne("Diff.", LARGEUR_ECRAN * 5 / 100, Gravity.BOTTOM,
				WRAP10);
		creeTitreColonneEtAjouteLeALaLigne("Signature", LARGEUR_ECRAN * 5 * 2 / 100,
				Gravity.BOTTOM, WRAP10);
				
		try
		{
			// A CCMI dossier gets a "Registre" header; any other dossier gets an empty title of
			// the same width, which still reserves the column.
			if (FacVue.mFAC.getmDossier(FacVue.getmNomDossier()).mEstCCMI)
			{
				creeTitreColonneEtAjouteLeALaLigne("Registre", LARGEUR_ECRAN * 5 * 2 / 100,
						Gravity.BOTTOM, WRAP10);
			} else
			{
				creeTitreColonneEtAjouteLeALaLigne("", LARGEUR_ECRAN * 5 * 2 / 100, Gravity.BOTTOM,
						WRAP10);
			}
		} catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		} catch (SAXException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		
	}

	/**
	 * Wraps each title in its own LinearLayout with the shared 10-pixel margins, so column spacing
	 * comes from those margins plus the explicit pixel width.
	 */
	private void creeTitreColonneEtAjouteLeALaLigne(String pTexteAAfficher, int pWidth,
			int pGravity, LinearLayout.LayoutParams pWRAP10)
	{
		TextView lTitre = new TextView(this);
		lTitre.setText(pTexteAAfficher);
		lTitre.setGravity(pGravity);
		
		lTitre.setTextColor(getResources().getColor(R.color.noir));
		lTitre.setTextSize(20);
		lTitre.setWidth(pWidth);
		
		// On place le titre dans un layout
		LinearLayout lLayout = new LinearLayout(this);
		
		lLayout.addView(lTitre);
		
		lLayout.setGravity(Gravity.CENTER_VERTICAL);
		lLayout.setLayoutParams(pWRAP10);
		
		// On ajoute à la ligne
		mLinearLayoutTitresColonnes.addView(lLayout);
	}
	
	/**
	 * Single dispatcher for the views registered in setListener, keyed on the view id.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.reunion_de_chantier_choix_affichage:
			{
				// Toggles between the general panel and the companies panel; the button text names
				// the panel that the next press will show.
				if (mLLChoixGeneral.getVisibility() == View.GONE)
				{
					mButtonChoixAffichage.setText("Afficher les Entreprises");
					mLLChoixGeneral.setVisibility(View.VISIBLE);
					mLLChoixEntreprises.setVisibility(View.GONE);
				} else
				{
					mButtonChoixAffichage.setText("Afficher les Informations Générales");
					mLLChoixEntreprises.setVisibility(View.VISIBLE);
					mLLChoixGeneral.setVisibility(View.GONE);
				}
				
			}
				break;

			case R.id.reunion_de_chantier_visualiser_le_planning:
			{

				mTVVisualiserPlanning.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

				Toast.makeText(this, "Préparation du planning", Toast.LENGTH_SHORT).show();

				// The planning PDF is built, then its file is opened through LigneFAC's PDF
				// display helper.
				PDFPlanningGanttSemainePolygone lPDFPlanningGantt = new PDFPlanningGanttSemainePolygone(
						mActivity, mDossier.mNomDossier);

				File lFichierPDF = lPDFPlanningGantt.mDocument.getFichier();
				LigneFAC.afficheDocAvecGestionPdf(lFichierPDF, mActivity);

			}
				break;
				
			case R.id.reunion_de_chantier_finaliser_et_envoyer:
			{
				// Finalising runs in a fixed order: planning PDF, XML save, F183b report,
				// weather-day increment written to the dossier XML, F183a, one registre journal
				// PDF per line that has its XML, then the live XML is renamed to .bak, the mail is
				// opened and the activity ends.
				mTVFinaliserEtEnvoyer.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				
				Toast.makeText(this, "Préparation des fichiers PDF", Toast.LENGTH_SHORT).show();
				
				// Création PDF Planning en semaine
				new PDFPlanningGanttSemainePolygone(mActivity, mDossier.mNomDossier);
						
				// Saving first makes the XML and the BO match the screen before the PDFs are built
				// from the rows.
				enregistrement();
				
				// RC
				Toast.makeText(this, "Reunion de chantier", Toast.LENGTH_SHORT).show();
				// Every PDF of this meeting goes into its numbered folder.
				String lCheminRep = String.format(PATH_DOSSIER_REUNION_CHANTIER_NUMERO_X,
						FacVue.getmNomDossier(), Integer.toString(mNumero));
				ArrayList<String> lListeDesFichiers = new ArrayList<String>();
				
				// 1.F183b.pdf
				final String lCheminF183b = lCheminRep + "F183b" + ".pdf";
				// lListeDesFichiers collects the attachment paths in the order the documents are
				// produced.
				lListeDesFichiers.add(lCheminF183b);
				new PDFF183bCompteRenduDeReunion(this, lCheminF183b, FacVue.getmNomDossier(),
						mNumero, mButtonChoisirDate.getText().toString(), mETTravauxARealiser
								.getText().toString(), mTableLayoutDesLignesFamille);
								
				// 2.F183a.pdf
				final String lCheminF183a = lCheminRep + "F183a" + ".pdf";
				lListeDesFichiers.add(lCheminF183a);
				
				// On incrment le délai
				mDossier.mDecompteDelai += Integer.valueOf(mSpinnerNbJoursIntemperie
						.getSelectedItem().toString());
				
				// The increment above adds the spinner's day count to mDossier.mDecompteDelai, and
				// the sum is written as client_decompte_delai: 12 cumulated days with 3 selected
				// give 15.
				String lCheminFichierXmlDossier = Constantes.REPERTOIRE_DOSSIER_CLIENT
						+ FacVue.getmNomDossier() + "/"
						+ Constantes.PREFIX_NOM_FICHIER_DOSSIER + FacVue.getmNomDossier() + ".xml";
				FichierXml lFichierXmlXmlDossier = new FichierXml(lCheminFichierXmlDossier,
						getApplicationContext());
						
				try
				{
					lFichierXmlXmlDossier.majDonnee(lFichierXmlXmlDossier,
							"client_decompte_delai", Integer.toString(mDossier.mDecompteDelai));
				} catch (ParserConfigurationException e)
				{
					e.printStackTrace();
				} catch (SAXException e)
				{
					e.printStackTrace();
				} catch (IOException e)
				{
					e.printStackTrace();
				} catch (TransformerException e)
				{
					e.printStackTrace();
				}
				
				// F183a is built after the delay count has been updated in the dossier XML,
				// whereas F183b was built before.
				new PDFF183aPVDeReunion(this, lCheminF183a, FacVue.getmNomDossier(), mNumero,
						mTableLayoutDesLignesFamille);
						
				// 3. Registre journaux
				Toast.makeText(this, "Registre Journal", Toast.LENGTH_SHORT).show();
				String lCheminF154kSansExtention;
				
				// Each row's registre journal XML is named from its entreprise and famille; a row
				// without that file gets no F154k PDF and no attachment.
				for (int i = 0; i < mTableLayoutDesLignesFamille.getChildCount(); i++)
				{
					TableRowFamilleReunionChantier lLigneCourante = (TableRowFamilleReunionChantier) mTableLayoutDesLignesFamille
							.getChildAt(i);
							
					lCheminF154kSansExtention = lCheminRep + "F154k" + " - Registre Journal - "
							+ lLigneCourante.mLigneReunionChantierBO.mEntreprise + " - "
							+ lLigneCourante.mLigneReunionChantierBO.mFamille;
					FichierXml lF = new FichierXml(lCheminF154kSansExtention + ".xml");
					if (lF.exists())
					{
						new PDFF154kRegistreJournal(this,
								lCheminF154kSansExtention + ".pdf", FacVue.getmNomDossier(),
								mNumero, lF, lLigneCourante.mLigneReunionChantierBO);
						lListeDesFichiers.add(lCheminF154kSansExtention + ".pdf");
					}
				}
				
				// The weekly planning PDF built at the start is attached last; its path template
				// takes the dossier name twice.
				lListeDesFichiers.add(String.format(
						Constantes.CHEMIN_COMPLET_FICHIER_PDF_PLANNING_GANTT_POLYGONE_SEMAINE,
						mDossier.mNomDossier, mDossier.mNomDossier));
						
				// Renaming the live XML to .bak marks the meeting finalised: the next numbering
				// step finds no live XML for this number and opens number + 1, seeded from this
				// .bak.
				new FichierXml(String.format(PATH_FICHIER_XML_REUNION_CHANTIER_NUMERO_X,
						FacVue.getmNomDossier(), Integer.toString(mNumero)))
						.renameTo(new FichierXml(String.format(
								PATH_FICHIER_XML_REUNION_CHANTIER_BAK_NUMERO_X,
								FacVue.getmNomDossier(), Integer.toString(mNumero))));
								
				envoyerMail(lListeDesFichiers);
				
				// Reports RESULT_OK to the launching activity, then closes this one.
				setResult(Activity.RESULT_OK);
				finish();
				
			}
				break;

			case R.id.reunion_de_chantier_MOA_checkbox_present:
			{
				// Signing is possible only while the MOA presence box is ticked; unticking only
				// disables the button and does not delete an existing signature file.
				if (mCBMOAPresent.isChecked())
				{
					mButtonMOASignature.setEnabled(true);
				} else
				{
					mButtonMOASignature.setEnabled(false);
				}
			}
				break;

			case R.id.reunion_de_chantier_MOA_signature:
			{
				// The button text doubles as state: "Supprimer Signature" means a file exists, so
				// the press deletes it and turns the button back to "Signer"; any other text opens
				// the drawing dialog.
				if (mButtonMOASignature.getText().toString().equals("Supprimer Signature"))
				{
					String lCheminRepertoireSignature = Constantes.REPERTOIRE_TEMPORAIRE_APPLICATION
							+ FacVue.getmNomDossier()
							+ "/"
							+ Constantes.NOM_REPERTOIRE_PV_REUNION_CHANTIER
							+ "/"
							+ Constantes.RACINE_NOM_REPERTOIRE_PV_REUNION_CHANTIER
							+ mNumero + "/" + "Signatures/";
							
					new File(lCheminRepertoireSignature + NOM_FICHIER_SIGNATURE_MOA).delete();
					mButtonMOASignature.setText("Signer");
				} else
				{
					signature("Maître d'ouvrage", NOM_FICHIER_SIGNATURE_MOA,
							mButtonMOASignature);
				}
			}
				break;

			case R.id.reunion_de_chantier_BE_checkbox_present:
			{
				if (mCBBEPresent.isChecked())
				{
					mButtonBESignature.setEnabled(true);
				} else
				{
					mButtonBESignature.setEnabled(false);
				}
			}
				break;

			case R.id.reunion_de_chantier_BE_signature:
			{
				// Same delete-or-sign logic as the MOA case, for the BE signature file.
				if (mButtonBESignature.getText().toString().equals("Supprimer Signature"))
				{
					String lCheminRepertoireSignature = Constantes.REPERTOIRE_TEMPORAIRE_APPLICATION
							+ FacVue.getmNomDossier()
							+ "/"
							+ Constantes.NOM_REPERTOIRE_PV_REUNION_CHANTIER
							+ "/"
							+ Constantes.RACINE_NOM_REPERTOIRE_PV_REUNION_CHANTIER
							+ mNumero + "/" + "Signatures/";
							
					new File(lCheminRepertoireSignature + NOM_FICHIER_SIGNATURE_BE).delete();
					mButtonBESignature.setText("Signer");
				} else
				{
					signature("Bureau d'étude", NOM_FICHIER_SIGNATURE_BE, mButtonBESignature);
				}
			}
				break;

			case R.id.reunion_de_chantier_conducteur_signature:
			{
				// Same pattern for the site manager; the compared text has to match, character for
				// character, the text that init and signature set.
				if (mButtonConducteurSignature.getText().toString()
						.equals("Supprimer Signature"))
				{
					String lCheminRepertoireSignature = Constantes.REPERTOIRE_TEMPORAIRE_APPLICATION
							+ FacVue.getmNomDossier()
							+ "/"
							+ Constantes.NOM_REPERTOIRE_PV_REUNION_CHANTIER
							+ "/"
							+ Constantes.RACINE_NOM_REPERTOIRE_PV_REUNION_CHANTIER
							+ mNumero + "/" + "Signatures/";
							
					new File(lCheminRepertoireSignature + NOM_FICHIER_SIGNATURE_CONDUCTEUR).delete();
					mButtonConducteurSignature.setText("Signer");
				} else
				{
					signature("Conducteur de travaux", NOM_FICHIER_SIGNATURE_CONDUCTEUR,
							mButtonConducteurSignature);
				}
			}
				break;

			case R.id.reunion_de_chantier_coordonnateur_signature:
			{
				if (mButtonCoordonateurSignature.getText().toString()
						.equals("Supprimer Signature"))
				{
					String lCheminRepertoireSignature = Constantes.REPERTOIRE_TEMPORAIRE_APPLICATION
							+ FacVue.getmNomDossier()
							+ "/"
							+ Constantes.NOM_REPERTOIRE_PV_REUNION_CHANTIER
							+ "/"
							+ Constantes.RACINE_NOM_REPERTOIRE_PV_REUNION_CHANTIER
							+ mNumero + "/" + "Signatures/";
							
					new File(lCheminRepertoireSignature + NOM_FICHIER_SIGNATURE_COORDONNATEUR)
							.delete();
					// The coordinator's reset text differs from the others, yet any text other
					// than "Supprimer Signature" still leads to the signing branch.
					mButtonCoordonateurSignature.setText("Ecrire votre nom et Signer");
				} else
				{
					signature("Coordonnateur : nom et signature",
							NOM_FICHIER_SIGNATURE_COORDONNATEUR, mButtonCoordonateurSignature);
				}
			}
				break;

			case R.id.reunion_de_chantier_date_prochaine_reunion:
			{
				// The picker opens on today's date, not on the date already shown on the button.
				new FixedDatePickerDialog(this, mDateSetListener, Calendar.getInstance().get(
						Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH)
						,
						Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).show();
			}
				break;
				
			default:
				break;
		}
	}
	
	// DateSetlistener
	private DatePickerDialog.OnDateSetListener	mDateSetListener	= new DatePickerDialog.OnDateSetListener()
												{
													@Override
													public void onDateSet(DatePicker view, int year,
															int monthOfYear, int dayOfMonth)
													{
														// DatePicker months count from 0, hence the + 1
														// before formatting.
														mButtonChoisirDate.setText(Fonctions
																.formatDate(dayOfMonth,
																		monthOfYear + 1, year));
													}
												};
												
	// Signature
	public void signature(String pTitle, final String pNomDuJPG,
			final Button pBoutonConcerne)
	{
		// Opens a dialog with a 900 by 300 drawing surface. Valider saves the shared mBitmap as
		// pNomDuJPG in this meeting's Signatures folder and puts pBoutonConcerne in its delete
		// state; Annuler only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Signature du " + pTitle);
		
		LinearLayout l = new LinearLayout(this);
		MySurfaceView test = new MySurfaceView(this, null);
		
		// Same size as the bitmap created in surfaceChanged.
		test.setLayoutParams(new ViewGroup.LayoutParams(900, 300));
		
		l.addView(test);
		
		builder.setView(l);
		
		builder.setPositiveButton("Valider", new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String lCheminRepertoireSignature = Constantes.REPERTOIRE_TEMPORAIRE_APPLICATION
						+ FacVue.getmNomDossier()
						+ "/"
						+ Constantes.NOM_REPERTOIRE_PV_REUNION_CHANTIER
						+ "/"
						+ Constantes.RACINE_NOM_REPERTOIRE_PV_REUNION_CHANTIER
						+ mNumero + "/" + "Signatures/";
						
				FileOutputStream fos = null;//destination file
				
				// The folder is created at the first signature of a meeting; mkdirs also creates
				// the missing parent folders.
				if (!(new File(lCheminRepertoireSignature)).exists())
				{
					new File(lCheminRepertoireSignature).mkdirs();
				}
				File f = new File(lCheminRepertoireSignature + pNomDuJPG);
				
				try
				{
					// Append set to false overwrites any earlier signature with the same name.
					fos = new FileOutputStream(f, false);
					// JPEG at quality 100; the bitmap was filled white in surfaceChanged, so the
					// file shows black strokes on white.
					mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
					fos.close();
				} catch (FileNotFoundException e)
				{
					e.printStackTrace();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
				
				// Puts the button in its delete state, the same state init shows when the file
				// exists.
				pBoutonConcerne.setText("Supprimer Signature");
			}
		});
		
		builder.setNegativeButton("Annuler", new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Builds the recipient list from rows whose diffusion box is ticked and whose mail is not
	 * empty, adds the assistant's best email found in the contacts by the name in
	 * mDossier.mAssistantePolygone, and hands the recipients and file URIs to
	 * Fonctions.envoieMail.
	 */
	public void envoyerMail(ArrayList<String> pListeDesFichiers)
	{
		ArrayList<String> lListArrayDesDestinataires = new ArrayList<String>();
		int i;
		int lId;
		
		for (i = 0; i < mTableLayoutDesLignesFamille.getChildCount(); i++)
		{
			TableRowFamilleReunionChantier mLigneCourante = (TableRowFamilleReunionChantier) mTableLayoutDesLignesFamille
					.getChildAt(i);
					
			if (mLigneCourante.mCheckBoxDiff.isChecked())
			{
				if (!mLigneCourante.mLigneReunionChantierBO.mMail.isEmpty())
					lListArrayDesDestinataires.add(mLigneCourante.mLigneReunionChantierBO.mMail);
			}
		}
		
		// On ajoute le mail de l'assistante
		String lMailAssistante = "";
		lId = ContactsFonctions
				.queryContactIDFromName(mDossier.mAssistantePolygone, this);
		// An id of 0 means no contact matched the name, so no email is looked up and the assistant
		// is left out.
		if (lId != 0)
		{ // si un contact a été trouvé
			lMailAssistante = ContactsFonctions.queryBestEmailAddressForContact(lId, this);
		}
		
		if (!lMailAssistante.isEmpty())
			lListArrayDesDestinataires.add(lMailAssistante);
			
		// on converti en tableau
		String[] lListeDesDestinataires = new String[lListArrayDesDestinataires.size()];
		// on remplit le tableau avec les éléments de l'array list
		for (i = 0; i < lListArrayDesDestinataires.size(); i++)
		{
			// envoieMail takes the recipients as an array, filled here in list order.
			lListeDesDestinataires[i] = lListArrayDesDestinataires.get(i);
		}
		
		// On créer l'arrayList
		ArrayList<Uri> lArrayListDesFichiersAttaches = new ArrayList<Uri>();
		
		for (String lCheminFichier : pListeDesFichiers)
		{
			Log.v("ReunionChantierActivity::envoyerMail", lCheminFichier);
			// Each path becomes a file-scheme Uri in the attachment list.
			lArrayListDesFichiersAttaches.add(Uri.fromFile(new File(lCheminFichier)));
		}
		Fonctions.envoieMail(FacVue.getmNomDossier(), 7,
				null, lListeDesDestinataires, null, lArrayListDesFichiersAttaches, this, null);
				
	}
	
	/**
	 * Copies the screen into mReunionChantierBO, then rewrites this meeting's live XML from it;
	 * startXML, ecritDonneesReunionChantier and fermeXML are called in that order.
	 */
	public void enregistrement()
	{
		// La réunion de chantier doit être complètement sauvegardée dans l'objet ReunionChantierBO
		fromUItoBO();
		// Puis sauvegardée dans le xml
		String lCheminRep;
		try
		{
			lCheminRep = String.format(PATH_DOSSIER_REUNION_CHANTIER_NUMERO_X,
					FacVue.getmNomDossier(), Integer.toString(mNumero));
			FichierXml lF = new FichierXml(lCheminRep, this, NOM_FICHIER_XML_REUNION_CHANTIER);
			lF.startXML(NOM_FICHIER_XML_REUNION_CHANTIER);
			
			lF.ecritDonneesReunionChantier(mReunionChantierBO);
			
			lF.fermeXML(NOM_FICHIER_XML_REUNION_CHANTIER);
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	private void fromUItoBO()
	{
		// Reads the spinner through the text of its selected item: position 3 gives "3", then 3.
		mReunionChantierBO.mNbJoursIntemperies = Integer.valueOf(mSpinnerNbJoursIntemperie.getSelectedItem().toString());
		mReunionChantierBO.mIsMOAPresent = mCBMOAPresent.isChecked();
		mReunionChantierBO.mIsMOADiffusion = mCBMOADiffusion.isChecked();
		mReunionChantierBO.mIsBEPresent = mCBBEPresent.isChecked();
		mReunionChantierBO.mIsBEDiffusion = mCBBEDiffusion.isChecked();
		mReunionChantierBO.mDateProchaineReunion = mButtonChoisirDate.getText().toString();
		mReunionChantierBO.mAvancementDesTravaux = mETAvancementDesTravaux.getText().toString();
		// Non wins if both were checked; neither checked stores null, which init reads back as no
		// answer.
		mReunionChantierBO.mIsConforme = mRBConformeNon.isChecked() ? new Boolean(false)
				: (mRBConformeOui.isChecked() ? new Boolean(true) : null);

		mReunionChantierBO.mDescriptionRetard = mETRetard.getText().toString();
		mReunionChantierBO.mTravauxARealiser = mETTravauxARealiser.getText().toString();
		mReunionChantierBO.mDescriptionIntemperies = mETDescriptionIntemperies.getText().toString();
		
		// Row i is taken to hold mLignes[i], because rows were added in that order; a missing
		// child is skipped and its line keeps its previous values.
		for (int i = 0; i < mReunionChantierBO.mLignes.length; i++)
		{
			TableRowFamilleReunionChantier lLigneCourante = (TableRowFamilleReunionChantier) (TableRowFamilleReunionChantier) mTableLayoutDesLignesFamille
					.getChildAt(i);
			if (lLigneCourante != null)
			{
				mReunionChantierBO.mLignes[i].mPresent = lLigneCourante.mCheckBoxPres.isChecked();
				mReunionChantierBO.mLignes[i].mRetard = lLigneCourante.mCheckBoxRetard.isChecked();
				mReunionChantierBO.mLignes[i].mConvie = lLigneCourante.mCheckBoxConv.isChecked();
				mReunionChantierBO.mLignes[i].mDiffusion = lLigneCourante.mCheckBoxDiff
						.isChecked();
				mReunionChantierBO.mLignes[i].mPrecisions = lLigneCourante.mEditTextPrecisions
						.getText().toString();

			}
		}
	}
	
	/**
	 * Static so any caller can use it once mActivity is set; it reads the full display width from
	 * Display.getSize.
	 */
	public static void tailleEcran()
	{
		// Taille de l'écran
		WindowManager wm = (WindowManager) mActivity.getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		// 30 pixels are held back: a 1280-pixel wide display gives 1250.
		LARGEUR_ECRAN = width - 30;
	}
	
	/**
	 * Handles the contact picker result for the row stored in
	 * TableRowFamilleReunionChantier.mLigneCliquee: the picked display name updates that row's
	 * entreprise and button, then each FacVue line whose travaux text equals the row's famille
	 * text gets the same name, and the FacVue activity is marked unsaved.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent pData)
	{
		if ((requestCode == SELECTIONNE_ENTREPRISE_DANS_CONTACT) && (resultCode == RESULT_OK))
		{
			Log.d("RC", "SELECTIONNE_ENTREPRISE_DANS_CONTACT");
			Uri contactData = pData.getData();
			String lNameFound = null;
			// Queries the returned contact URI for its display name; an empty cursor leaves the
			// name null.
			Cursor c = mActivity.getContentResolver().query(contactData, null, null, null, null);
			if (c.moveToFirst())
			{
				lNameFound = c.getString(c
						.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
				
			}
			c.close();
			Log.d("FacVue", "mLigneCliquee="
					+ TableRowFamilleReunionChantier.mLigneCliquee);
			Log.d("FacVue", "Contact séléctionné : " + lNameFound);
			
			// A null name means no usable contact: a toast is shown and nothing else changes.
			if (lNameFound == null)
			{
				Toast.makeText(this, "Merci de séléctionner un contact non vide.",
						Toast.LENGTH_LONG).show();
			} else
			{
				TableRowFamilleReunionChantier.mLigneCliquee.mLigneReunionChantierBO
						.setDescriptionEntreprise(lNameFound, mActivity);
				TableRowFamilleReunionChantier.mLigneCliquee.mButtonEntreprise
						.setText(TableRowFamilleReunionChantier.mLigneCliquee.mLigneReunionChantierBO.mDescriptionEntreprise);
				TableRowFamilleReunionChantier.mLigneCliquee.requestFocus();
				
				// On modifie aussi dans le tableau général famille
				final CharSequence lFamilleAModifier = TableRowFamilleReunionChantier.mLigneCliquee.mTextViewFamille
						.getText().toString();
						
				FacVue lFacVue = FacVue.getInstance();
				
				// Matching is by exact text, so every FacVue line with the same travaux text is
				// updated.
				for (int i = 0; i < lFacVue.mTabLigneFacOrdreCreation.size(); i++)
				{
					CharSequence lTravauxLigneConsideree = lFacVue.mTabLigneFacOrdreCreation
							.get(i).getTv_travaux().getText();
					if (lTravauxLigneConsideree.toString().equals(lFamilleAModifier.toString()))
					{
						// Besides the new button text, mSaved is cleared on the FacVue activity,
						// cast to ActiviteAvecSauvegardeSurveilleAuto, to flag its data as
						// changed.
						lFacVue.mTabLigneFacOrdreCreation.get(i).getBtn_contact()
								.setText(lNameFound);
								
						((ActiviteAvecSauvegardeSurveilleAuto) lFacVue.mActivity).mSaved = false;
					}
				}
			}
			
		}
	}
	
	// Surface de dessin de la signature
	public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback
	{
		/**
		 * c is the screen canvas locked for each redraw; surface draws into mBitmap, so finished
		 * strokes persist between redraws and end up in the saved JPEG.
		 */
		private Canvas c, surface;
		private Paint paint;
		
		/**
		 * attr is accepted but not passed on; only the context reaches SurfaceView.
		 */
		public MySurfaceView(Context context, AttributeSet attr)
		{
			super(context);
			init();
		}
		
		public void init()
		{
			// Stores the holder in the activity field, so the last surface created is the one
			// redrawn.
			holder = getHolder();
			holder.addCallback(this);
		}
		
		/**
		 * Each size change creates a fresh white 900 by 300 bitmap and an empty path, so strokes
		 * drawn before it are lost.
		 */
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
		{
			
			mBitmap = Bitmap.createBitmap(900, 300, Bitmap.Config.ARGB_8888);
			surface = new Canvas(mBitmap);
			mPath = new Path();
			
			surface.drawBitmap(mBitmap, 0, 0, paint);
			// The white fill is what the JPEG shows behind the strokes.
			surface.drawColor(Color.WHITE);
			
			invalidate();
			
		}
		
		@Override
		public void surfaceCreated(SurfaceHolder holder)
		{
		}
		
		@Override
		public void surfaceDestroyed(SurfaceHolder holder)
		{
			
		}
		
		/**
		 * Redraws by hand through the holder: finished strokes from mBitmap, then the stroke in
		 * progress on top; nothing is drawn while the canvas cannot be locked.
		 */
		@Override
		public void invalidate()
		{
			
			if (holder != null)
			{
				c = holder.lockCanvas();
				
				if (c != null)
				{
					// The paint is rebuilt at each redraw as a 3-pixel round black stroke; draw_up
					// reuses this field to commit the path into the bitmap.
					paint = new Paint(Paint.DITHER_FLAG);
					paint.setColor(Color.BLACK);
					paint.setAntiAlias(true);
					paint.setDither(true);
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeJoin(Paint.Join.ROUND);
					paint.setStrokeCap(Paint.Cap.ROUND);
					paint.setStrokeWidth(3);
					
					c.drawBitmap(mBitmap, 0, 0, paint);
					
					c.drawPath(mPath, paint);
					
					holder.unlockCanvasAndPost(c);
				}
			}
		}
		
		private Path mPath;
		private float mX, mY;
		/**
		 * Minimum move in pixels, on either axis, before a segment is added; smaller moves are
		 * filtered out as jitter.
		 */
		private static final float TOUCH_TOLERANCE = 4;
		
		/**
		 * Each down, move or up event updates the path and redraws at once; returning true keeps
		 * the view receiving the rest of the gesture.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			float x = event.getX();
			float y = event.getY();
			
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					draw_start(x, y);
					invalidate();
					break;
					
				case MotionEvent.ACTION_UP:
					draw_up();
					invalidate();
					break;
					
				case MotionEvent.ACTION_MOVE:
					draw_move(x, y);
					invalidate();
					break;
			}
			
			return true;
		}
		
		/**
		 * Starts a new stroke at the touch point; the previous path was already committed to the
		 * bitmap by draw_up.
		 */
		private void draw_start(float x, float y)
		{
			
			mPath.reset();
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
		}
		
		private void draw_move(float x, float y)
		{
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);
			// Smooths the stroke by using the last point as control and the midpoint as end: from
			// (10, 10) to (20, 14), dx is 10, so a curve ending at (15, 12) is added and (20, 14)
			// becomes the last point. A move of 3 pixels on both axes is ignored.
			if ((dx >= TOUCH_TOLERANCE) || (dy >= TOUCH_TOLERANCE))
			{
				mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
				mX = x;
				mY = y;
			}
			
		}
		
		/**
		 * Ends the stroke at the last accepted point, paints it into mBitmap through surface and
		 * clears the path, so from then on the bitmap alone shows it.
		 */
		private void draw_up()
		{
			mPath.lineTo(mX, mY);
			surface.drawPath(mPath, paint);
			mPath.reset();
		}
		
	}
}
