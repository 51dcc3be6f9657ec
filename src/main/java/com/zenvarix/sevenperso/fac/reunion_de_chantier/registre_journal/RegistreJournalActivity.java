/*
 * Shows and edits the register journal for the company and family row last clicked in the site
 * meeting screen. It loads the journal from an XML file in the meeting folder, or starts a new
 * one, and builds one table row per journal line. It copies the widgets back into the business
 * object and writes the XML again when the user saves. It also captures a company signature by
 * hand in a dialog that holds a drawing SurfaceView and stores it as a JPEG. State is shared
 * through static fields: mActivity must be set in onCreate before init, because getViews and
 * tailleEcran read it, and the drawing view shares holder and mBitmap with the dialog's Valider
 * handler.
 */
package com.zenvarix.sevenperso.fac.reunion_de_chantier.registre_journal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.FichierXml;
import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.activite_enrichie.ActiviteAvecSauvegarde;
import com.zenvarix.sevenperso.fac.fac.FacVue;
import com.zenvarix.sevenperso.fac.gantt.TableLayoutDesLignesFamille;
import com.zenvarix.sevenperso.fac.reunion_de_chantier.ReunionChantierActivity;
import com.zenvarix.sevenperso.fac.reunion_de_chantier.TableRowFamilleReunionChantier;
import com.zenvarix.sevenperso.interfaces.Initialisation;
import com.zenvarix.sevenperso.objet_metier.Dossier.DossierBO;
import com.zenvarix.sevenperso.objet_metier.polygone.registre_journal.RegistreJournalBO;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class RegistreJournalActivity extends ActiviteAvecSauvegarde implements Initialisation, View.OnClickListener
{
    /**
     * Static reference to the running instance, assigned in onCreate. The static tailleEcran and
     * getViews reach the window and views through it.
     */
    static Activity mActivity;
    public static final int SELECTIONNE_ENTREPRISE_DANS_CONTACT = 0;
    private static final int NUMERO_REUNION_COMMENCE_A = 1;
    /**
     * Recomputed on every click of the signature button from the clicked row's company and family.
     * The same name is used to delete and to write the JPEG.
     */
    private String mNomFichierVisaEntreprise;
    
    /**
     * The two labels double as state. onClick compares the button's text with SUPPRIMER_SIGNATURE
     * to choose between deleting the stored signature and opening the capture dialog.
     */
    public static final String SIGNER = "Signer";
    public static final String SUPPRIMER_SIGNATURE = "Supprimer Signature";
    
    public static final SimpleDateFormat mFormater = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Percentages of LARGEUR_ECRAN used for column title widths. With LARGEUR_ECRAN 1000, the
     * journal column is 550 and each checkbox column is 50.
     */
    public static final int   POURCENTAGE_LARGEUR_ECRAN_REGISTRE_JOURNAL = 55;
    public static final int   POURCENTAGE_LARGEUR_ECRAN_CHECKBOX = 5;
    public static final String NOM_FICHIER_SIGNATURE_MOA = "MOA.jpg";
    /**
     * Written only by tailleEcran as the display width minus 30. It stays 0 until tailleEcran has
     * run.
     */
    public static       int     LARGEUR_ECRAN;
    
    private ScrollView        sv;
    private LinearLayout      mLinearLayoutTitresColonnes;
    public EditText         mETEffectifPrevisible;
    /**
     * Holds one TableRowRegistreJournal per journal line, in the same order as
     * mRegistreJournalBO.mLignes. fromUItoBO relies on this when it reads child i back into line
     * i.
     */
    private static TableLayoutDesLignesFamille mTableLayoutDesLignes;
    public TextView          mDemarragePrevisionnelIntervention;
    public TextView          mTVEntreprise;
    public EditText          mETAutresObservations;
    public EditText          mETObservationsEtActionsAMettreEnPlaceSiNC;
    public EditText          mDureePrevisionelleDesTravaux;
    private TextView          mTVTitre;
    private TextView          mTVChantier;
    private TextView          mTVDate;
    private TextView          mTVEnregistrer;
    private Button            mButtonEntrepriseSignature;
    private DossierBO         mDossier;
    private RegistreJournalBO mRegistreJournalBO;
    protected LinearLayout mLLChoixGeneral;
    private LinearLayout mLLChoixEntreprises;
    protected Button mButtonChoixAffichage;

    
    
    // Encapsulant la vue qui va permettre de faire un dessin
    private View scrollbar;
    /**
     * Assigned by MySurfaceView.init and read by its invalidate to lock and post canvases.
     */
    private SurfaceHolder  holder;
    /**
     * Signature pixels. It is created in surfaceChanged, completed strokes are drawn into it by
     * draw_up, and it is compressed to JPEG when Valider is pressed.
     */
    private Bitmap         mBitmap;
    /**
     * Size in pixels of both the drawing view's layout and the bitmap, so one screen pixel maps to
     * one bitmap pixel.
     */
    static final int SIGNATURE_HAUTEUR = 300;
    static final int SIGNATURE_LARGEUR = 900;

    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    	// Must precede init, since getViews and tailleEcran dereference mActivity.
    	mActivity = this;
        setContentView(R.layout.registre_journal_activity);
        init();
    }
    
    @Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Sets the shared Constantes.FROM flag after the default back handling has run.
		Constantes.FROM = true;
    }
    
    @Override
	protected boolean clickSauvegardeConfirmee()
	{
    	// A confirmed save writes the XML through the same path as the Enregistrer button.
    	enregistrement();
    	return true;
    }

    @Override
    public void getViews()
    {
        // Looked up through mActivity, which is this same instance because onCreate assigned it
        // first.
        sv                                            = (ScrollView)mActivity.findViewById(R.id.registre_journal_scrollview);
        mLinearLayoutTitresColonnes                   = (LinearLayout)mActivity.findViewById(R.id.registre_journal_famille_row_titre);
        
        mTVEnregistrer                                = (TextView)findViewById(R.id.registre_journal_enregistrer);
        mTVTitre                                      = (TextView)findViewById(R.id.registre_journal_titre);
        mTVChantier                                   = (TextView)findViewById(R.id.registre_journal_chantier);
        mTVDate                                       = (TextView)findViewById(R.id.registre_journal_date);
        mTVEntreprise                                 = (TextView)findViewById(R.id.registre_journal_entreprise);
        mButtonEntrepriseSignature                    = (Button)findViewById(R.id.registre_journal_entreprise_signature);
        mDemarragePrevisionnelIntervention            = (TextView)findViewById(R.id.registre_journal_date_demarrage_previsionnel_intervention);
        mDureePrevisionelleDesTravaux                 = (EditText)findViewById(R.id.registre_journal_duree_previsionelle_des_travaux);
        mETObservationsEtActionsAMettreEnPlaceSiNC    = (EditText)findViewById(R.id.registre_journal_observations_actions_si_NC);
        mETAutresObservations                         = (EditText)findViewById(R.id.registre_journal_autres_observations);
        mETEffectifPrevisible                         = (EditText)findViewById(R.id.registre_journal_effectif_previsible);
        mButtonChoixAffichage                         = (Button)findViewById(R.id.registre_journal_choix_affichage);
        mLLChoixGeneral                               = (LinearLayout)findViewById(R.id.registre_journal_choix_general);
        mLLChoixEntreprises                           = (LinearLayout)findViewById(R.id.registre_journal_choix_entreprises);
        
        // Initialisation du choix général/choix par entreprises
        mLLChoixGeneral.setVisibility(View.VISIBLE);
        // Starts on the general pane. onClick toggles panes by testing whether this general pane
        // is GONE.
        mLLChoixEntreprises.setVisibility(View.GONE);
    }
    
    public void setListener()
    {
    	mTVEnregistrer.setOnClickListener(this);
    	mButtonEntrepriseSignature.setOnClickListener(this);
    	mButtonChoixAffichage.setOnClickListener(this);
    }
    
    /**
     * The order matters. Views and listeners come first, then the folder, then the table, which
     * must exist before rows are added, then the journal data, and finally the fields that read
     * from it.
     */
    public void init()
    {
        // On récupère les différents objets graphiques
        getViews();
        
        // on init les listeners
        setListener();
        
        try
		{
			// On any parsing or I/O failure the trace is printed and mDossier keeps its previous
			// value.
			mDossier = FacVue.mFAC.getmDossier(FacVue.getmNomDossier());
		}
		catch (ParserConfigurationException e1)
		{
			e1.printStackTrace();
		}
		catch (SAXException e1)
		{
			e1.printStackTrace();
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}

        // Récupère le nom de l'entreprise
        mTVEntreprise.setText(TableRowFamilleReunionChantier.mLigneCliquee.mButtonEntreprise.getText());

        // Creates mTableLayoutDesLignes and the column titles. The row loop below adds into that
        // table.
        creeObjetsGraphiquesTableauColonne();
        
        // The format pattern receives the folder name and the meeting number through the varargs
        // array.
        String lCheminRep = String.format(ReunionChantierActivity.PATH_DOSSIER_REUNION_CHANTIER_NUMERO_X, new String[] {FacVue.getmNomDossier(), Integer.toString(ReunionChantierActivity.mNumero)});

        // The name is "F154k - Registre Journal - <company> - <family>.xml". chargeRegistreJournal
        // builds the same name, and enregistrement passes the same base without ".xml", so all
        // three must stay in sync.
        FichierXml lF = new FichierXml(lCheminRep + "F154k - Registre Journal - " + TableRowFamilleReunionChantier.mLigneCliquee.mLigneReunionChantierBO.mEntreprise + " - " + TableRowFamilleReunionChantier.mLigneCliquee.mLigneReunionChantierBO.mFamille + ".xml");
        
        // With no file, a fresh journal is created with today's opening date. Otherwise the
        // existing file is parsed.
        if(!lF.exists())
        {
            // Création premier registre
        	creePremierRegistreJournal();
        }
        else
        {
        	chargeRegistreJournal();
        }
        
        for (int i=0 ; i < mRegistreJournalBO.mLignes.length ; i++)
		{
			// The index i is passed so each row knows its position in mLignes.
			TableRowRegistreJournal lTableRowRegistreJournal = new TableRowRegistreJournal(this, mRegistreJournalBO.mLignes[i], i);
			mTableLayoutDesLignes.addView(lTableRowRegistreJournal);
		}
        
        // Fixe le titre
        mTVTitre.setText("REGISTRE_JOURNAL N\u00b0" + ReunionChantierActivity.mNumero);
        // Fixe le chantier
        mTVChantier.setText(mDossier.mPrenom + " " + mDossier.mNomClient + " - " + mDossier.mReferenceDossier);
        // Shows today's date, not the journal's stored opening date.
        mTVDate.setText(mFormater.format(new Date()));
        
        
        // Remplir les widgets de l'activité
        mDemarragePrevisionnelIntervention.setText(TableRowFamilleReunionChantier.mLigneCliquee.mLigneReunionChantierBO.mDemarragePrevIntervention);
        mDureePrevisionelleDesTravaux.setText(mRegistreJournalBO.mDureePrevisionnelleDesTravaux);
        mETObservationsEtActionsAMettreEnPlaceSiNC.setText(mRegistreJournalBO.mObservationsEtActionsAMettreEnPlaceSiNC);
        mETAutresObservations.setText(mRegistreJournalBO.mAutresObservations);
        mETEffectifPrevisible.setText(mRegistreJournalBO.mEffectifPrevisibleAffecteAuChantier);
        
    }
    
    /**
     * Parses the journal file through FichierXml. If parsing throws, the trace is printed and
     * mRegistreJournalBO is left unchanged.
     */
    private void chargeRegistreJournal()
    {
        try
		{
	        String lCheminRep = String.format(ReunionChantierActivity.PATH_DOSSIER_REUNION_CHANTIER_NUMERO_X, new String[] {FacVue.getmNomDossier(), Integer.toString(ReunionChantierActivity.mNumero)});
	        FichierXml lF = new FichierXml(lCheminRep + "F154k - Registre Journal - " + TableRowFamilleReunionChantier.mLigneCliquee.mLigneReunionChantierBO.mEntreprise + " - " + TableRowFamilleReunionChantier.mLigneCliquee.mLigneReunionChantierBO.mFamille + ".xml");
			mRegistreJournalBO = lF.litFichierRegistreJournal(lF);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
    }

	/**
	 * A new journal whose opening date is today, formatted as day/month/year.
	 */
	private void creePremierRegistreJournal()
	{
    	mRegistreJournalBO = new RegistreJournalBO();
    	SimpleDateFormat lDateFormat = new SimpleDateFormat("dd/MM/yyyy");
		mRegistreJournalBO.mDateOuvertureJournal = lDateFormat.format(new Date());
	}


	private void creeObjetsGraphiquesTableauColonne()
    {
        // A fresh table is created and placed inside the scroll view, which holds the journal
        // rows.
        mTableLayoutDesLignes = new TableLayoutDesLignesFamille(this);
        TableLayout.LayoutParams lp = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        mTableLayoutDesLignes.setLayoutParams(lp);
        sv.addView(mTableLayoutDesLignes);
        
    	// Taille de l'écran
        tailleEcran();
		
        // Création des titres des colonnes
		// Paramètres de taille des widgets
		LinearLayout.LayoutParams WRAP10 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// A margin of 10 pixels on every side is shared by all title cells.
		WRAP10.setMargins(10, 10, 10, 10);
        
		// Integer arithmetic truncates. With LARGEUR_ECRAN 1250, this column is 687, each checkbox
		// column 62, and the two date columns 125 each.
		creeTitreColonneEtAjouteLeALaLigne("Registre Journal",             LARGEUR_ECRAN * POURCENTAGE_LARGEUR_ECRAN_REGISTRE_JOURNAL / 100, 80, WRAP10);
		creeTitreColonneEtAjouteLeALaLigne("C",                            LARGEUR_ECRAN * POURCENTAGE_LARGEUR_ECRAN_CHECKBOX / 100,          80, WRAP10);
		creeTitreColonneEtAjouteLeALaLigne("NC",                           LARGEUR_ECRAN * POURCENTAGE_LARGEUR_ECRAN_CHECKBOX / 100,          80, WRAP10);
		creeTitreColonneEtAjouteLeALaLigne("NV",                           LARGEUR_ECRAN * POURCENTAGE_LARGEUR_ECRAN_CHECKBOX / 100,          80, WRAP10);
		creeTitreColonneEtAjouteLeALaLigne("SO",                           LARGEUR_ECRAN * POURCENTAGE_LARGEUR_ECRAN_CHECKBOX / 100,          80, WRAP10);
		creeTitreColonneEtAjouteLeALaLigne("Contr\u00f4l\u00e9 le",       LARGEUR_ECRAN * POURCENTAGE_LARGEUR_ECRAN_CHECKBOX*2 / 100,          80, WRAP10);
		creeTitreColonneEtAjouteLeALaLigne("Conforme le",                  LARGEUR_ECRAN * POURCENTAGE_LARGEUR_ECRAN_CHECKBOX*2 / 100,          80, WRAP10);
    }
    
    /**
     * Wraps a title TextView of the given width in its own LinearLayout, centred vertically, and
     * appends it to the title row. Text size is 20 and colour is R.color.noir.
     */
    private void creeTitreColonneEtAjouteLeALaLigne(String pTexteAAfficher, int pWidth, int pGravity, LinearLayout.LayoutParams pWRAP10)
    {
		TextView lTitre = new TextView(this);

		lTitre.setText(pTexteAAfficher);
		lTitre.setGravity(pGravity);
		lTitre.setTextColor(getResources().getColor(R.color.noir));
		lTitre.setTextSize(20);
		lTitre.setWidth(pWidth);
		LinearLayout lLayout = new LinearLayout(this);
		lLayout.addView(lTitre);
		lLayout.setGravity(Gravity.CENTER_VERTICAL);
		lLayout.setLayoutParams(pWRAP10);
		
		mLinearLayoutTitresColonnes.addView(lLayout);
    }

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.registre_journal_choix_affichage:
				// The button label always names the pane that the next press will show.
				if (mLLChoixGeneral.getVisibility() == View.GONE)
				{
					mButtonChoixAffichage.setText("Afficher les \u00e9l\u00e9ments \u00e0 contr\u00f4ler");
					mLLChoixGeneral.setVisibility(View.VISIBLE);
					mLLChoixEntreprises.setVisibility(View.GONE);
				}
				else
				{
					mButtonChoixAffichage.setText("Afficher les Informations G\u00e9n\u00e9rales");
					mLLChoixEntreprises.setVisibility(View.VISIBLE);
					mLLChoixGeneral.setVisibility(View.GONE);
				}
				break;
			case R.id.registre_journal_enregistrer:
				// Sauvegarde les données saisies dans l'XML
				enregistrement();
				break;
			case R.id.registre_journal_entreprise_signature:
				// Built from the clicked meeting row, so each company and family pair has its own
				// signature file.
				mNomFichierVisaEntreprise = "F154k - Visa Entreprise - " + TableRowFamilleReunionChantier.mLigneCliquee.mLigneReunionChantierBO.mEntreprise + " - " + TableRowFamilleReunionChantier.mLigneCliquee.mLigneReunionChantierBO.mFamille + ".jpg";
				// When the label says a signature exists, the file is deleted. Otherwise the
				// capture dialog is opened.
				if (mButtonEntrepriseSignature.getText().toString().equals(SUPPRIMER_SIGNATURE))
				{
			        // The Signatures directory under the meeting folder in the application's
			        // temporary directory. signature() builds the same path when saving.
			        String lCheminRepertoireSignature = Constantes.REPERTOIRE_TEMPORAIRE_APPLICATION + FacVue.getmNomDossier() + "/" +
							Constantes.NOM_REPERTOIRE_PV_REUNION_CHANTIER +"/" + 
							Constantes.RACINE_NOM_REPERTOIRE_PV_REUNION_CHANTIER + ReunionChantierActivity.mNumero + "/Signatures/";
						
					// The result of delete is not checked. The button returns to SIGNER either
					// way.
					new File(lCheminRepertoireSignature + mNomFichierVisaEntreprise).delete();
					
					mButtonEntrepriseSignature.setText(SIGNER);
				}
				else
				{
					signature("Signature de l\'Entreprise", mNomFichierVisaEntreprise, mButtonEntrepriseSignature);
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Copies every field and every row's checkboxes, dates and observation into the business
	 * object. Child i of the table must be the row for mLignes[i].
	 */
	private void fromUItoBO()
	{
		mRegistreJournalBO.mObservationsEtActionsAMettreEnPlaceSiNC     = mETObservationsEtActionsAMettreEnPlaceSiNC.getText().toString();
		mRegistreJournalBO.mAutresObservations      = mETAutresObservations.getText().toString();
		mRegistreJournalBO.mEffectifPrevisibleAffecteAuChantier      = mETEffectifPrevisible.getText().toString();
 		mRegistreJournalBO.mDureePrevisionnelleDesTravaux      = mDureePrevisionelleDesTravaux.getText().toString();
 		mRegistreJournalBO.mDateDemarragePrevisionnelDeLIntervention             = mDemarragePrevisionnelIntervention.getText().toString();
		
 		for (int i=0 ; i<mRegistreJournalBO.mLignes.length ; i++)
		{
 			TableRowRegistreJournal lLigneCourante = (TableRowRegistreJournal)mTableLayoutDesLignes.getChildAt(i);
 			mRegistreJournalBO.mLignes[i].mConformeLe = lLigneCourante.mButtonConformeLe.getText().toString();
 			mRegistreJournalBO.mLignes[i].mControleLe = lLigneCourante.mButtonControleLe.getText().toString();
 			mRegistreJournalBO.mLignes[i].mConforme   = lLigneCourante.mCheckBoxC.isChecked();
 			mRegistreJournalBO.mLignes[i].mNonConforme = lLigneCourante.mCheckBoxNC.isChecked();
 			mRegistreJournalBO.mLignes[i].mNonVu = lLigneCourante.mCheckBoxNV.isChecked();
 			mRegistreJournalBO.mLignes[i].mSansObjet = lLigneCourante.mCheckBoxSO.isChecked();
 			mRegistreJournalBO.mLignes[i].mObservation = lLigneCourante.mEditTextObservation.getText().toString();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent pData)
	{
	}
	
	/**
	 * Opens a modal dialog that holds a MySurfaceView of 900 by 300 pixels. Valider writes mBitmap
	 * to pNomDuJPG and switches pBoutonConcerne to the delete label, while Annuler only dismisses.
	 */
	public void signature(String pTitle, final String pNomDuJPG, final Button pBoutonConcerne)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(pTitle);

		LinearLayout l = new LinearLayout(this);

		MySurfaceView test = new MySurfaceView(this, null);

		test.setLayoutParams(new ViewGroup.LayoutParams(SIGNATURE_LARGEUR, SIGNATURE_HAUTEUR));
		l.addView(test);

		builder.setView(l);

		builder.setPositiveButton("Valider", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// On sauve le bitmap
				String lCheminRepertoireSignature = Constantes.REPERTOIRE_TEMPORAIRE_APPLICATION + FacVue.getmNomDossier() + "/" +
													Constantes.NOM_REPERTOIRE_PV_REUNION_CHANTIER +"/" + 
													Constantes.RACINE_NOM_REPERTOIRE_PV_REUNION_CHANTIER + ReunionChantierActivity.mNumero + "/Signatures/";
				
				// mkdirs also creates any missing parent directories.
				if (!new File(lCheminRepertoireSignature).exists())
                {
					new File(lCheminRepertoireSignature).mkdirs(); 
                }

				File f = new File(lCheminRepertoireSignature + pNomDuJPG);
				
				try
				{
					FileOutputStream fos;
					// The append flag false overwrites any earlier signature with the same name.
					fos = new FileOutputStream(f, false);
					// Saves only strokes already committed into mBitmap by draw_up, at JPEG
					// quality 100.
					mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
					fos.close();
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}

				// The next click on this button will delete the file just written.
				pBoutonConcerne.setText(SUPPRIMER_SIGNATURE);
			}
		});

		builder.setNegativeButton("Annuler", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Copies the UI into mRegistreJournalBO, then writes the XML in the order it needs: open the
	 * root element, write the data, close the root.
	 */
	public void enregistrement()
	{
		fromUItoBO();
		
		try
		{
			String lCheminRep = String.format(ReunionChantierActivity.PATH_DOSSIER_REUNION_CHANTIER_NUMERO_X, new String[] {FacVue.getmNomDossier(), Integer.toString(ReunionChantierActivity.mNumero)});
			// Uses the directory, this context and the base name without extension.
			FichierXml lF = new FichierXml(lCheminRep, this, "F154k - Registre Journal - " + TableRowFamilleReunionChantier.mLigneCliquee.mLigneReunionChantierBO.mEntreprise + " - " + TableRowFamilleReunionChantier.mLigneCliquee.mLigneReunionChantierBO.mFamille);

			lF.startXML("registre_journal");
		    lF.ecritDonneesRegistreJournal(mRegistreJournalBO);
			lF.fermeXML("registre_journal");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Permet de recuperer la taille de l'écran.
	 */
	public static void tailleEcran()
	{
		
		WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		// Keeps 30 pixels of margin, so a 1280-pixel-wide display gives LARGEUR_ECRAN 1250.
		LARGEUR_ECRAN = width-30;
	}
	

	/************************************************************************************************************************
	 ************************************************************************************************************************/
	 /****************************************												*****************************************
	 			****** Inner class pour la gestion de la surface de dessin *****
	 ****************************************												*****************************************
	 ************************************************************************************************************************
	************************************************************************************************************************/
    public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback
    {

        /**
         * surface draws into mBitmap and holds the committed strokes. c is the screen canvas
         * locked anew on each redraw. paint is rebuilt inside invalidate.
         */
        private Canvas surface;
        private Canvas c;
        private Paint paint;
        
        /**
         * attr is ignored. The view is built with the context alone.
         */
        public MySurfaceView(Context context, AttributeSet attr)
        {
            super(context);
            init();
        }

        public void init()
        {
            // On récupère le holder et on s'abonne à ses évènements
            holder = getHolder();
            // Registering the callback makes surfaceChanged run, which creates the bitmap and path
            // that drawing needs.
            holder.addCallback(this);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
            // On cree un bitmap de la taille souhaitee
            mBitmap = Bitmap.createBitmap(SIGNATURE_LARGEUR, SIGNATURE_HAUTEUR, Bitmap.Config.ARGB_8888);
            // Et un canevas basee sur ce bitmap
            surface= new Canvas(mBitmap);
            // Created here. draw_start, draw_move, draw_up and invalidate all use it.
            mPath = new Path();
            // On dessine le bitmap sur son canevas
            surface.drawBitmap(mBitmap, 0, 0, paint);
            // On l'initialise en blanc
            surface.drawColor(Color.WHITE);
            // Pushes the freshly whitened bitmap to the screen.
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
        
      // Trace en cours
      private Path        mPath;
      // Coordinates of the position
      private float       mX;
      private float       mY;
      // Tolerance
      private static final float TOUCH_TOLERANCE = 4;
      
      
        @Override
        public void invalidate()
        {
            if (holder != null)
            {
               // lockCanvas returns null while the surface is not ready, and then nothing is
               // drawn.
               c = holder.lockCanvas();
                if (c != null)
                    {
                      paint = new Paint(Paint.DITHER_FLAG);
                      paint.setColor(Color.BLACK);
                      paint.setAntiAlias(true);
                      paint.setDither(true);
                      paint.setStyle(Paint.Style.STROKE);
                      paint.setStrokeJoin(Paint.Join.ROUND);
                      paint.setStrokeCap(Paint.Cap.ROUND);
                      paint.setStrokeWidth(3);
                      // On dessine le bitmap fraichement mis à jour sur la surface.
                      c.drawBitmap(mBitmap, 0, 0, paint);
                      c.drawPath(mPath, paint);
                      holder.unlockCanvasAndPost(c);
                }
            }
            
        }
        
        @Override
        public boolean onTouchEvent(MotionEvent event)
              {
                   float x=event.getX();
                   float y=event.getY();

                   // Only the down, move and up actions are handled. Returning true keeps the
                   // later move and up events coming to this view.
                   switch (event.getAction())
                   {
                       case MotionEvent.ACTION_DOWN:
                            draw_start(x,y);
                            invalidate();
                           break;
                       case MotionEvent.ACTION_UP:
                           draw_up();
                           invalidate();
                           break;
                       case MotionEvent.ACTION_MOVE:
                            draw_move(x,y);
                            invalidate();
                           break;
                   }
                   return true;
              }
        
        /**
         * Starts a new stroke at the touch point and records it as the last accepted position.
         */
        private void draw_start (float x, float y)
        {
            // On active le Path et on le place sur les coordonnees de depart
            mPath.reset();
            mPath.moveTo(x, y);
            mX = x;
            mY = y;
        }
        
        /**
         * From (10,10), a move to (13,20) gives dy 10, which passes, so a quad goes through
         * control (10,10) to the midpoint (11.5,15). A later move to (14,22) gives dx 1 and dy 2,
         * so it is skipped.
         */
        private void draw_move (float x, float y)
        {
            //On calcule l'ecart entre les coordonnees precedentes
            float dx = Math.abs(x - mX);
            float dy = Math.abs(y - mY);
            // Et cet ecart par rapport à la tolerance du touchscreen
            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE)
            {
                mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
                mX = x;
                mY = y;
            }
        }
        
        /**
         * Closes the stroke at the last accepted point, commits it into mBitmap through surface,
         * then clears the path for the next stroke.
         */
        private void draw_up ()
        {
            mPath.lineTo(mX, mY);
            surface.drawPath(mPath, paint);
            mPath.reset();
        }
    }
    

}
