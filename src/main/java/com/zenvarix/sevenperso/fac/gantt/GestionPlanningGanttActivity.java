/*
 * Shows and edits the Gantt planning of each work family. On creation it builds a title row and a
 * scrollable table, computes each family's expected start date from the end date of the family it
 * is linked to, and adds one row per family that has a status and is marked for display. Edits go
 * to `mCloneTableauDesPlanningGanttFamilleBO`: `calculeEtMetAjourEcranSansModifierBO` reads the
 * rows back, recomputes and redraws them. Only `enregistrement` copies row values into the list
 * held by `FacVue.mFAC`. When `Constantes.POLYGONE_BOOL` is set, families are reordered along
 * their link chain from a "DROC" root and start dates are moved back to a Monday.
 */
package com.zenvarix.sevenperso.fac.gantt;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.activite_enrichie.ActiviteAvecSauvegardeSurveilleAuto;
import com.zenvarix.sevenperso.fac.fac.FacVue;
import com.zenvarix.sevenperso.interfaces.Initialisation;
import com.zenvarix.sevenperso.objet_metier.PlanningGanttFamilleBO;
import com.zenvarix.sevenperso.objet_metier.StatutDeFamilleDePC;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class GestionPlanningGanttActivity extends ActiviteAvecSauvegardeSurveilleAuto implements
    Initialisation,View.OnClickListener
{
	/**
	 * Static reference read by `getViews` and `tailleEcran`; `onCreate` sets it before `init`
	 * runs, and `onDestroy` clears it.
	 */
	static Activity mActivity;
	private TextView 	mTVEnregistrer;
	private View scrollbar;
	
	/**
	 * Static table whose children are `LigneFamilleGantt` rows; each row's id is used as an index
	 * into the clone list.
	 */
	private static TableLayoutDesLignesFamille mTableLayoutDesLignesFamille;
	private LinearLayout mLinearLayoutTitresColonnes;
	
	private ScrollView sv;
	
	
	/**
	 * Column widths as percentages of the screen width; with a 1080 px screen the family column is
	 * 1080*27/100 = 291 px and a date column 108 px.
	 */
	public static final int POURCENTAGE_LARGEUR_ECRAN_COLONNE_FAMILLE			=27;
	public static final int POURCENTAGE_LARGEUR_ECRAN_COLONNE_DATE_DEBUT_THEORIQUE=15;
	public static final int POURCENTAGE_LARGEUR_ECRAN_COLONNE_DELAI_PREV_TRAVAUX=15;
	public static final int POURCENTAGE_LARGEUR_ECRAN_COLONNE_DATE		=10;
	/**
	 * Screen width in pixels, set by `tailleEcran`; it must be set before the title widths are
	 * computed.
	 */
	public static int LARGEUR_ECRAN;
	
	
	/**
	 * Parses the stop date read in `init`, written as day/month/year.
	 */
	public static final SimpleDateFormat mFormater = new SimpleDateFormat("dd/MM/yyyy");
	
	/**
	 * Working copy that the table displays and that recalculation modifies; a row's id is its
	 * position in this list.
	 */
	private ArrayList<PlanningGanttFamilleBO> mCloneTableauDesPlanningGanttFamilleBO = new ArrayList<PlanningGanttFamilleBO>();
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set before `init` because `getViews` and `tailleEcran` go through this static reference;
		// `setContentView` must also come first so the lookups find the views.
		mActivity=this;
		setContentView(R.layout.gestion_planning_gantt_activity);
		init();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the instance that still owns the static fields clears them, so a newer instance's
		// references are not wiped.
		if (mActivity == this) {
			mActivity = null;
			mTableLayoutDesLignesFamille = null;
		}
	}
	
	/**
	 * Reads a whole number from a text field; "7" gives 7, while "" or "12a" gives 0 instead of
	 * throwing.
	 */
	private static int lisEntier(TextView pChamp) {
		try {
			return Integer.parseInt(pChamp.getText().toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	
	 @Override
	 public void onBackPressed() {
	 super.onBackPressed();
	 Constantes.FROM = true;
	 }
	 
	 @Override
	    protected boolean clickSauvegardeConfirmee(){
			mSaved=true;
			enregistrement();
			return  mSaved;
		}

	@Override
	public void getViews()
	{
		sv = (ScrollView) mActivity.findViewById(R.id.gestion_planning_gantt_famille_scrollview);
		
		mLinearLayoutTitresColonnes = (LinearLayout) mActivity.findViewById(R.id.gestion_planning_gantt_famille_row_titre);
		mTVEnregistrer=(TextView) findViewById(R.id.gestion_planning_gantt_enregistrer);
	}

	@Override
	public void setListener()
	{
		mTVEnregistrer.setOnClickListener(this);
	}

	@Override
	public void init()
	{
		// Views are found before the listener is set and before the table is built, since both use
		// them.
		getViews();
		
		setListener();
		
		creeObjetsGraphiquesTableauColonne();
		
		// Day count between today and the folder's stop date, left at 0 when there is no stop date
		// or when reading or parsing fails.
		int lNbJourInterruption = 0;
		try {
			int mDecompteDelai = FacVue.mFAC.getmDossier(FacVue.getmNomDossier()).mDecompteDelai;
			String lDateStoppeDelai = FacVue.mFAC.getmDossier(FacVue.getmNomDossier()).mDateStoppeDelai;
			// "N" or an empty string means the delay count is not stopped.
			boolean lStoppeDelai = (!lDateStoppeDelai.equals("N") && !lDateStoppeDelai.equals("")) ? true : false;
			
			if(lStoppeDelai){
				try {
					long lD1 = new Date().getTime();
					long lD2 = mFormater.parse(lDateStoppeDelai).getTime();
					// 86400000 ms is one day; the division truncates, so 3.5 days gives 3, and
					// `abs` keeps a future stop date positive.
					lNbJourInterruption = (int) Math.abs(((lD1-lD2)/86400000L));
				} catch (ParseException e) {
					e.printStackTrace();
				}	
			}
			
		}
		catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		}
		catch (SAXException e1) {
			e1.printStackTrace();
		}
		catch (IOException e1) {
			e1.printStackTrace();
		}
		
		
		FacVue.mFAC.genereMapDesStatutsDesFamillesDePC();
		
		// The synthetic root family "DROC" gets a status, so lookups on it find an entry.
		FacVue.mFAC.mMapDesStatutsDesFamillesDePC.put("DROC", new StatutDeFamilleDePC(StatutDeFamilleDePC.PAS_DE_PC_COCHE, null, null));

		// Each family is wrapped in a search element with a "still searchable" flag. A depth-first
		// walk from a new "DROC" family then lists families in link order: each family is followed
		// by those linked to it. Families that cannot be reached from "DROC" are left out, and the
		// root itself is removed afterwards.
		if(Constantes.POLYGONE_BOOL){
			ArrayList<ElementDeRecherhePlanningGanttFamilleBO> lListeDeRecherche = new ArrayList<ElementDeRecherhePlanningGanttFamilleBO>();
			
			for(PlanningGanttFamilleBO lDF : FacVue.mFAC.mTableauDesPlanningGanttFamilleBO){
				ElementDeRecherhePlanningGanttFamilleBO lClonePGF = new ElementDeRecherhePlanningGanttFamilleBO(lDF);
				lListeDeRecherche.add(lClonePGF);
			}
			
			PlanningGanttFamilleBO lFamilleDROC = new PlanningGanttFamilleBO();
			lFamilleDROC.mFamille="DROC";
			
			mCloneTableauDesPlanningGanttFamilleBO.clear();
			
			ajouteCetteFamilleCiEtTrouveCellesQuiLuiSontLiees(lFamilleDROC, mCloneTableauDesPlanningGanttFamilleBO, lListeDeRecherche);
			mCloneTableauDesPlanningGanttFamilleBO.remove(lFamilleDROC);
			
			// Points each element's linked family to the element of the same name placed earlier
			// in the list, so recalculation uses the list's own objects; parents come before
			// children in depth-first order.
			HashMap<String, PlanningGanttFamilleBO> lHashMapPlanningGanttFamille = new HashMap<String, PlanningGanttFamilleBO>();
			for(PlanningGanttFamilleBO lPGF : mCloneTableauDesPlanningGanttFamilleBO){
				if(lHashMapPlanningGanttFamille.get(lPGF.mFamilleLiee.mFamille)!=null){
					lPGF.mFamilleLiee = (PlanningGanttFamilleBO) lHashMapPlanningGanttFamille.get(lPGF.mFamilleLiee.mFamille);
				}
				lHashMapPlanningGanttFamille.put(lPGF.mFamille, lPGF);
			}
			calculDuPlanning(mCloneTableauDesPlanningGanttFamilleBO);
		}
		else{
			// In normal mode dates are computed on the shared list first, and the working list is
			// then built from its recomputed elements, in the same order.
			calculDuPlanning(FacVue.mFAC.mTableauDesPlanningGanttFamilleBO);
			for(PlanningGanttFamilleBO lDF : FacVue.mFAC.mTableauDesPlanningGanttFamilleBO){
				PlanningGanttFamilleBO lClonePGF = new PlanningGanttFamilleBO(lDF);
				mCloneTableauDesPlanningGanttFamilleBO.add(lClonePGF);
			}
		}
		
		// Same relinking for both modes; a linked family that is absent or appears later keeps its
		// previous object.
		HashMap<String, PlanningGanttFamilleBO> lHashMapPlanningGanttFamille = new HashMap<String, PlanningGanttFamilleBO>();
		for(PlanningGanttFamilleBO lPGF : mCloneTableauDesPlanningGanttFamilleBO){
			if(lHashMapPlanningGanttFamille.get(lPGF.mFamilleLiee.mFamille)!=null){
				lPGF.mFamilleLiee = (PlanningGanttFamilleBO) lHashMapPlanningGanttFamille.get(lPGF.mFamilleLiee.mFamille);
			}
			lHashMapPlanningGanttFamille.put(lPGF.mFamille, lPGF);
		}
		
		// `i` counts skipped families too, so the index given to each row matches the family's
		// position in the list; later lookups read it back through the row's `getId`.
		int i=0;
		
		for(PlanningGanttFamilleBO lPGF : mCloneTableauDesPlanningGanttFamilleBO){
			StatutDeFamilleDePC lStatut = FacVue.mFAC.mMapDesStatutsDesFamillesDePC.get(lPGF.mFamille);
			if(lStatut!=null&&lPGF.mEstAAfficher){
				LigneFamilleGantt lLigneFamilleGantt = new LigneFamilleGantt(this,lPGF, lStatut, i);
				mTableLayoutDesLignesFamille.addView(lLigneFamilleGantt);
			}
			i++;
		}
	}

	/**
	 * Sets each family's start date from its linked family's end date, walking the list in order.
	 * A linked family placed earlier has already been updated in this pass when it is read.
	 */
	private void calculDuPlanning(ArrayList<PlanningGanttFamilleBO> pTableauFamilleGantt){
		ArrayList<PlanningGanttFamilleBO> lTableauFamilleGanttClasse= new ArrayList<PlanningGanttFamilleBO>();
		

		for(PlanningGanttFamilleBO lDF : pTableauFamilleGantt)

		{
			StatutDeFamilleDePC lStatut = FacVue.mFAC.mMapDesStatutsDesFamillesDePC.get(lDF.mFamille);
			if(lStatut!=null&&lDF.mEstAAfficher){
				// With no "PC" checked, the linked family's transition is added, and only if the
				// start date is set to automatic; otherwise the start date the user entered stays.
				if(lStatut.mStatut==StatutDeFamilleDePC.PAS_DE_PC_COCHE){
					int lTransition = lDF.mFamilleLiee.getmTransitionEnJours();
					Date lDateBase = lDF.mFamilleLiee.getDateFinPrev();
					if(lDF.mDateDebutPrevAuto){
						Log.d("PlanningGanttFamilleActivity", "2");
						calculEtMetAJourDateDebutPrev(lDF, lDateBase, lTransition);
					}
				}
				else{
					// Any other status always recomputes the start as the day after the linked
					// family's end, with no transition.
					Date lDateBase = lDF.mFamilleLiee.getDateFinPrev();
					int lTransition = 0;
					
					Log.d("PlanningGanttFamilleActivity", "3");
					calculEtMetAJourDateDebutPrev(lDF, lDateBase, lTransition);
				}

			}
			else{
				// Hidden or statusless families get zero durations and transition, but they still
				// get a start date from the linked family's end and transition. A family linked to
				// them therefore still gets a date.
				Date lDateBase = lDF.mFamilleLiee.getDateFinPrev();
				Log.d("PlanningGanttFamilleActivity", "1 ------> : " + "\n"
						+ lDF.mFamilleLiee.mFamille + "\n" +  lDF.mFamilleLiee.getDateFinPrev() +"\n" +  lDF.mFamilleLiee.mDateDebutPrev);
				int lTransition = 0;

				lTransition = lDF.mFamilleLiee.getmTransitionEnJours();
				lDF.mDureePrev=0;
				lDF.mDureeTheorique = 0;
				lDF.mTransition=0;
				Log.d("PlanningGanttFamilleActivity", "1");
				calculEtMetAJourDateDebutPrev(lDF, lDateBase, lTransition);
			}
		}

	}
	
	/**
	 * Appends the family, then recurses into each searchable element whose linked family has the
	 * same name. Clearing the flag before recursing stops an element from being added twice and
	 * ends any cycle.
	 */
	private void ajouteCetteFamilleCiEtTrouveCellesQuiLuiSontLiees(PlanningGanttFamilleBO pFamille, ArrayList<PlanningGanttFamilleBO> pTableauFamilleGanttClasse, ArrayList<ElementDeRecherhePlanningGanttFamilleBO> pListeDeRecherche){
		pTableauFamilleGanttClasse.add(pFamille);

		for(ElementDeRecherhePlanningGanttFamilleBO lPFG : pListeDeRecherche){
			if(lPFG.mEstCherchable && lPFG.mFamilleLiee.mFamille.equals(pFamille.mFamille)){
				lPFG.mEstCherchable=false;
				ajouteCetteFamilleCiEtTrouveCellesQuiLuiSontLiees(lPFG, pTableauFamilleGanttClasse, pListeDeRecherche);
			}
		}
	}
	
	/**
	 * Start = base + transition + 1 days; a Tuesday base with transition 2 gives a Friday.
	 */
	private void calculEtMetAJourDateDebutPrev(PlanningGanttFamilleBO pDF, Date pDateDase, int pTransition){
		Calendar lCal = Calendar.getInstance();
		lCal.setTime(pDateDase);
		lCal.add(Calendar.DAY_OF_YEAR, (pTransition+1));

		if(Constantes.POLYGONE_BOOL){
			// Recale la date sur le lundi de la semaine
			Log.d("GestionPlanningGanttActivity", "::calculEtMetAJourDateDebutPrev DROC : " + lCal);
			// `DAY_OF_WEEK` numbers Sunday 1 and Monday 2, so Friday (6) goes back 4 days.
			// Sunday's -1 becomes 6, which goes back to the previous Monday, and Monday does not
			// move.
			int lNbJourAEnleverPourRecaler = lCal.get(Calendar.DAY_OF_WEEK) - 2;
			lNbJourAEnleverPourRecaler = (lNbJourAEnleverPourRecaler==-1) ? 6:lNbJourAEnleverPourRecaler;
			Log.d("GestionPlanningGanttActivity", "::calculEtMetAJourDateDebutPrev lNbJourAEnleverPourRecaler : " + lNbJourAEnleverPourRecaler);
			lCal.add(Calendar.DAY_OF_YEAR, -lNbJourAEnleverPourRecaler);
		}
		pDF.mDateDebutPrev=lCal.getTime();
		Log.d("PlanningGanttFamilleActivity", pDF.mFamille+"" + "\n\t"
				+"Date base : " + pDateDase + "\n\t"
				+"Transition " + pTransition + "\n\t"
				+"Date Debut suivante " + pDF.mDateDebutPrev);
	}
	
	/**
	 * Adds the table to the scroll view, measures the screen, then fills the title row with six
	 * headers sized from `LARGEUR_ECRAN`.
	 */
	private void creeObjetsGraphiquesTableauColonne(){
		mTableLayoutDesLignesFamille = new TableLayoutDesLignesFamille(this);
		TableLayout.LayoutParams lp = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
		mTableLayoutDesLignesFamille.setLayoutParams(lp);
		
		sv.addView(mTableLayoutDesLignesFamille);
			
		tailleEcran();
		
		LinearLayout.LayoutParams WRAP10 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT) ;
		WRAP10.setMargins(10,10,10,10)	;
		
		// Gravity 80 is `Gravity.BOTTOM` and 17 is `Gravity.CENTER`; the start-date header is two
		// date columns wide, 216 px on a 1080 px screen.
		creeTitreColonneEtAjouteLeALaLigne("Famille"							, LARGEUR_ECRAN * POURCENTAGE_LARGEUR_ECRAN_COLONNE_FAMILLE / 100, 80, WRAP10);
		creeTitreColonneEtAjouteLeALaLigne("Date Prev. Théorique"				, LARGEUR_ECRAN * POURCENTAGE_LARGEUR_ECRAN_COLONNE_DATE / 100, 17, WRAP10);
		creeTitreColonneEtAjouteLeALaLigne("Date Début       Auto.\nPrev.              "	, LARGEUR_ECRAN * 2*POURCENTAGE_LARGEUR_ECRAN_COLONNE_DATE / 100, 17, WRAP10);
		creeTitreColonneEtAjouteLeALaLigne("Durée"								, LARGEUR_ECRAN * POURCENTAGE_LARGEUR_ECRAN_COLONNE_DATE / 100, 17, WRAP10);
		creeTitreColonneEtAjouteLeALaLigne("Date Fin\n Prev."					, LARGEUR_ECRAN * POURCENTAGE_LARGEUR_ECRAN_COLONNE_DATE / 100, 17, WRAP10);
		creeTitreColonneEtAjouteLeALaLigne("Transition"							, LARGEUR_ECRAN * POURCENTAGE_LARGEUR_ECRAN_COLONNE_DATE / 100, 17, WRAP10);
		
	}
	
	/**
	 * Each header is wrapped in its own `LinearLayout` so the shared margins apply around it.
	 */
	private void creeTitreColonneEtAjouteLeALaLigne(String pTexteAAfficher, int pWidth, int pGravity, LinearLayout.LayoutParams pWRAP10){
		TextView lTitre = new TextView(this);
		lTitre.setText(pTexteAAfficher);
		lTitre.setGravity(pGravity);
		lTitre.setTextColor(getResources().getColor(R.color.noir));
		lTitre.setTextSize(20);
		lTitre.setWidth(pWidth);
		LinearLayout lLayout=new LinearLayout(this);
		lLayout.addView(lTitre);
		lLayout.setLayoutParams(pWRAP10);
		lLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		lLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		mLinearLayoutTitresColonnes.addView(lLayout);
	}

	
	@Override
	public void onClick(View v) {
		// The save button writes the rows, then returns `RESULT_OK` to the caller when the save
		// went through.
		switch(v.getId())
		{
		case R.id.gestion_planning_gantt_enregistrer:
			clickSauvegardeConfirmee();
			if(mSaved)
                setResult(Activity.RESULT_OK);

			break;
		}
	}
	
	/**
	 * Copies recalculated values back into every row, finding each row's family through the row's
	 * id. The data now differs from what was saved, so `mSaved` is cleared.
	 */
	void metAJourEcranAvecValeursRecalculees(ArrayList<PlanningGanttFamilleBO> pCloneTableauDesPlanningGanttFamilleBO){
		mSaved = false;
		for(int i=0;i<mTableLayoutDesLignesFamille.getChildCount();i++){
			LigneFamilleGantt lLigneFamilleGantt = (LigneFamilleGantt) mTableLayoutDesLignesFamille.getChildAt(i);
			PlanningGanttFamilleBO lPFG = pCloneTableauDesPlanningGanttFamilleBO.get(lLigneFamilleGantt.getId());

			lLigneFamilleGantt.setTextAndTagTextViewDateDebutPrev(lPFG);
			lLigneFamilleGantt.mCheckBoxDateDebutPrev.setChecked(lPFG.mDateDebutPrevAuto);
			
			lLigneFamilleGantt.mEditTextDuree.setText(String.valueOf(lPFG.mDureePrev));
			
			lLigneFamilleGantt.mEditTextTransition.setText(String.valueOf(lPFG.mTransition));
			lLigneFamilleGantt.setTextAndTagButtonDateFinPrev(lPFG);
			Log.d("metAJourEcranAvecValeursRecalculees", 	lPFG.mFamille+"" + "\n\t"
															+"DateDebutPrev : " 	+ lPFG.mDateDebutPrev +"\n\t"
															+"DureePrev "		+ lPFG.mDureePrev + "\n\t"
															+"Transition "	 	+ lPFG.mTransition);
		}
	}
	
	 
	/**
	 * Recalculates from what is on screen using only the working copy; the shared list changes
	 * only in `enregistrement`.
	 */
	public void calculeEtMetAjourEcranSansModifierBO(){

		metAjourBOAvecValeurIHM(mCloneTableauDesPlanningGanttFamilleBO);
		calculDuPlanning(mCloneTableauDesPlanningGanttFamilleBO);

		
		metAJourEcranAvecValeursRecalculees(mCloneTableauDesPlanningGanttFamilleBO);
	}
	
	
	
	
	/**
	 * Row ids are positions in `pListBO`, which holds only for the working list.
	 */
	private void metAjourBOAvecValeurIHM(ArrayList<PlanningGanttFamilleBO> pListBO){	
		for(int i=0;i<mTableLayoutDesLignesFamille.getChildCount();i++)
		{
			LigneFamilleGantt lLigneFamilleGantt = (LigneFamilleGantt) mTableLayoutDesLignesFamille.getChildAt(i);
			PlanningGanttFamilleBO lPFG = pListBO.get(lLigneFamilleGantt.getId());
			
				
			// The displayed start date is kept as a `Date` in the view's tag, so it is read back
			// without parsing text.
			lPFG.mDateDebutPrev = (Date) lLigneFamilleGantt.mTextViewDateDebutPrev.getTag();
			boolean lBool = lLigneFamilleGantt.mCheckBoxDateDebutPrev.isChecked();
			lPFG.mDateDebutPrevAuto= lBool;

			
						
			// A field that is empty or not a number counts as 0.
			lPFG.mDureePrev=lisEntier(lLigneFamilleGantt.mEditTextDuree);
			lPFG.mTransition=lisEntier(lLigneFamilleGantt.mEditTextTransition);
			Log.d("metAjourBOAvecValeurIHM", 	lPFG.mFamille+"" + "\n\t"
												+"DateDebutPrev : " 	+ lPFG.mDateDebutPrev +"\n\t"
												+"DureePrev "		+ lPFG.mDureePrev + "\n\t"
												+"Transition "	 	+ lPFG.mTransition);
		}
	}
	
	
	/**
	 * Used when the shared list's order differs from the working list, as it does after the
	 * link-order walk. The family is matched by its displayed name instead of by row id, and the
	 * first match wins.
	 */
	private void metAjourBOAvecValeurIHMPourPolygone(ArrayList<PlanningGanttFamilleBO> pListBO){	
		for(int i=0;i<mTableLayoutDesLignesFamille.getChildCount();i++)
		{
			LigneFamilleGantt lLigneFamilleGantt = (LigneFamilleGantt) mTableLayoutDesLignesFamille.getChildAt(i);
			String lFamilleRecherchee = lLigneFamilleGantt.mTextViewFamille.getText().toString();
			PlanningGanttFamilleBO lPFG = null;
			for(PlanningGanttFamilleBO lPFGCourant : pListBO){
				if(lPFGCourant.mFamille.equals(lFamilleRecherchee)){
					lPFG = lPFGCourant;
					break;
				}
			}
				
			lPFG.mDateDebutPrev = (Date) lLigneFamilleGantt.mTextViewDateDebutPrev.getTag();
			boolean lBool = lLigneFamilleGantt.mCheckBoxDateDebutPrev.isChecked();
			lPFG.mDateDebutPrevAuto= lBool;
			
			lPFG.mDureePrev=lisEntier(lLigneFamilleGantt.mEditTextDuree);
			lPFG.mTransition=lisEntier(lLigneFamilleGantt.mEditTextTransition);
			Log.d("metAjourBOAvecValeurIHM", 	lPFG.mFamille+"" + "\n\t"
												+"DateDebutPrev : " 	+ lPFG.mDateDebutPrev +"\n\t"
												+"DureePrev "		+ lPFG.mDureePrev + "\n\t"
												+"Transition "	 	+ lPFG.mTransition);
		}
	}


	
	/**
	 * Writes the screen values straight into the shared list, choosing name lookup or index lookup
	 * to match how the working list was built.
	 */
	public void enregistrement(){
		
		mSaved = true;

		
		if(Constantes.POLYGONE_BOOL){
			 metAjourBOAvecValeurIHMPourPolygone(FacVue.mFAC.mTableauDesPlanningGanttFamilleBO);
		}
		else{
			 metAjourBOAvecValeurIHM(FacVue.mFAC.mTableauDesPlanningGanttFamilleBO);
		}

		toast("Elements des plannings de Gantt enregistrés !",1);
	}
	
	
	
	/**
	 * Stores the default display's width in pixels; `mActivity` must already be set.
	 */
	public static void tailleEcran(){
		
		WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    Point size = new Point();
	    display.getSize(size);
	    int width = size.x;
		LARGEUR_ECRAN = width;

	   }
	
	
	
	/**
	 * Copy of a family plus a flag that the link-order walk clears once the element has been
	 * added.
	 */
	private class ElementDeRecherhePlanningGanttFamilleBO extends PlanningGanttFamilleBO{
		boolean mEstCherchable=true;
		public ElementDeRecherhePlanningGanttFamilleBO(PlanningGanttFamilleBO pDF) {
			super(pDF);
		}
	}
}
