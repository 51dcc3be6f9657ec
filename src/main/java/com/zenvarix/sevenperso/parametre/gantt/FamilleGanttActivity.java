/*
 * Shows and edits the Gantt settings. For each family these are whether Gantt is used, the linked
 * family, a funding-call percentage and one duration/transition pair per duration column, plus the
 * week or day mode and the delay after the DROC. init loads the families through Fonctions and
 * fills two vertical ScrollViews: a fixed column of family names, and a table of LigneFamilleGantt
 * rows under a header row whose duration cells are tracked in
 * mTableauCorrespondanceCodeNbMoisPosition. Adding a column goes from the "Créer colonne" dialog
 * to creeNouvelleColonne, which inserts a header cell, a field pair in every row and a zero entry
 * in every family's map. enregistrement copies the views back into the family objects by row and
 * column index and writes them to preferences, while onTouch keeps both ScrollViews at the same
 * scroll height.
 */
package com.zenvarix.sevenperso.parametre.gantt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.Fonctions;
import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.activite_enrichie.ActiviteAvecSauvegardeSurveilleAuto;
import com.zenvarix.sevenperso.interfaces.Initialisation;
import com.zenvarix.sevenperso.objet_metier.DureeTransition;
import com.zenvarix.sevenperso.objet_metier.ParametresFamilleGanttBO;

import java.util.ArrayList;
import java.util.Map;

/**
 * The activity is its own click listener for the save text, the reset button, both mode checkboxes
 * and the new-column button, and its own touch listener for both ScrollViews.
 */
public class FamilleGanttActivity extends ActiviteAvecSauvegardeSurveilleAuto
		implements Initialisation,
		View.OnClickListener, View.OnTouchListener {

	/**
	 * Cell margins in pixels. All four are equal, so the calls below that pass them in a different
	 * order (right first, left third) give the same result.
	 */
	public static final int MARGE_DROITE_CASE = 5;
	public static final int MARGE_GAUCHE_CASE = 5;
	public static final int MARGE_BASSE_CASE = 5;
	public static final int MARGE_HAUTE_CASE = 5;

	/** Layout permettant de cocher si l'on affiche ou pas la ligne */
	private LinearLayout mLayoutCocherSiAfficher;
	/**
	 * Top-left cell above the family-name column. It holds the "Famille" title, and
	 * onWindowFocusChanged resizes it to the header row's height.
	 */
	LinearLayout mLayoutFamilleEnHautAGauche;

	/**
	 * Header cell holding the "Liée à la famille" title.
	 */
	private LinearLayout mLayoutFamillePrecedente;

	/** Layout qui contient le titre du pourcentage d'appel de fond */
	public static final int POURCENTAGE_LARGEUR_ECRAN_COLONNE_POURCENTAGE_APPEL_DE_FOND = 6;
	/**
	 * Header cell wrapping the "% Appel Fond" title, which is 6% of the screen width wide.
	 */
	private LinearLayout mLayoutPourcentageAppelDeFond;


	/**
	 * The week and day boxes are kept exclusive: metAJourInterfaceSemaine unchecks the day box and
	 * metAJourInterfaceJour unchecks the week box.
	 */
	private CheckBox mCheckBoxUtiliserFonctionPlanningGanttSemaine;
	private CheckBox mCheckBoxUtiliserFonctionPlanningJourGantt;


	/**
	 * Recreated by creeCaseTitreColonneDureeTransition each time it builds the code-0 cell.
	 * onClick recognises it by reference, not by id.
	 */
	Button mBoutonCreerNouvelleColonne;
	private Button mButtonReset;

	/**
	 * Shows the delay after the DROC in the current unit. In week mode init divides the stored day
	 * count by 7, so 30 stored days show as 4.
	 */
	private EditText mEditTextNbJoursApresDROC;
	private TextView mTextViewIntituleNbJoursApresDROC;
	private TextView mTextViewIntituleTransition;
	private TextView mTitreCocherSiAfficher;
	private TextView mTitrePourcentageAppelDeFond;
	private TextView mTitreFamille;
	private TextView mTitreFamillePrecedente;
	private ScrollView mScrollViewVerticalColonneDeTitresDesLignes;
	private ScrollView mScrollViewVerticalDuContenuDuTableau;
	private View    scrollbar;

	/**
	 * Shared by every duration header cell: 10% of the screen width, e.g. 128 px on a 1280 px
	 * screen, with 5 px margins on each side.
	 */
	LinearLayout.LayoutParams mDureeTransitionLayoutParams;
	/**
	 * Save control, a TextView clicked like a button and handled through its id in onClick.
	 */
	private TextView mTVEnregistrer;
	/**
	 * Contient l'objet graphique du tableau des titres des lignes (noms des familles).
	 */
	private TableLayout mTableLayoutDesLignesFamilleTitre;

	/**
	 * Base de codage du nombre de mois : 10 si {@link Constantes#POLYGONE_BOOL}, sinon 1.
	 */
	public int BASE_10;

	/**
	 * Contient l'objet graphique pour le tableau de durée et de transition.<br>
	 * Il est constitué de lignes {@link LigneFamilleGantt}.
	 */
	private static TableLayoutDesLignesFamilleGantt mTableLayoutDesLignesFamille;

	/**
	 * Static so that the static tailleEcran can reach the window manager. It is set in onCreate
	 * before init runs.
	 */
	static Activity mActivity;

	/**
	 * Screen width in pixels, filled by tailleEcran before any width is computed from the
	 * percentage constants below.
	 */
	public static int LARGEUR_ECRAN;
	/** 8% de la largeur de l'écran. */
	public static final int POURCENTAGE_LARGEUR_ECRAN_COLONNE_COCHER_SI_AFFICHER     = 8;
	/**
	 * Pourcentage de la largeur de l'écran de la colonne contenant la famille.
	 */
	public static final int POURCENTAGE_LARGEUR_ECRAN_COLONNE_FAMILLE                = 27;
	public static final int POURCENTAGE_LARGEUR_ECRAN_EDIT_TEXT_TRANSITIONDUREE      = 4;
	/** 10% de la largeur de l'écran. */
	public static final int POURCENTAGE_LARGEUR_ECRAN_COLONNE_NB_MOIS                = 10;
	/**
	 * Pourcentage de la largeur de l'écran de la colonne contenant la famille liée.
	 */
	public static final int POURCENTAGE_LARGEUR_ECRAN_COLONNE_FAMILLE_PRECEDENTE     = 27;

	/**
	 * LayoutParam LinearLayout.LayoutParams.WRAP_CONTENT,
	 * LinearLayout.LayoutParams.WRAP_CONTENT
	 */
	public static LinearLayout.LayoutParams mWRAP10 = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

	/**
	 * Contient l'objet graphique de la ligne contenant les titre des colonnes, qui sont contenus dans des Layouts.
	 */
	private LinearLayout mLinearLayoutLigneDeTitresDesColonnes;

	/**
	 * Tableau contenant les différentes caractéristiques des familles de Gantt.
	 */
	private ArrayList<ParametresFamilleGanttBO>	mTableauDesParametresFamilleGantt;

	/**
	 * Tableau permettant de retrouver la position du titre dans {@link #mLinearLayoutLigneDeTitresDesColonnes}, avec
	 * comme clé le code nbMois du titre.
	 */
	private SparseIntArray mTableauCorrespondanceCodeNbMoisPosition = new SparseIntArray();

	/**
	 * mActivity must be set before init, because getViews looks up views through it and
	 * tailleEcran reads the window service from it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = this;
		if (Constantes.POLYGONE_BOOL) BASE_10 = 10;
		else BASE_10 = 1;

		setContentView(R.layout.parametre_famille_gantt_activity);
		init();
	}

	@Override
	public void onBackPressed() {
		// The parent handles the back press first, and the Constantes.FROM flag is raised after
		// it.
		super.onBackPressed();
		Constantes.FROM = true;
	}

	@Override
	protected boolean clickSauvegardeConfirmee() {
		// enregistrement also sets mSaved to true, so this returns true whenever the save finishes
		// without throwing, and onClick then sets RESULT_OK.
		mSaved = true;
		enregistrement();
		return mSaved;
	}

	/**
	 * Initialisation des Views de l'activité.
	 */
	@Override
	public void getViews() {
		// Every lookup goes through mActivity, which onCreate has already pointed at this
		// instance.
		mScrollViewVerticalDuContenuDuTableau = (ScrollView) mActivity
				.findViewById(R.id.parametre_famille_gantt_scrollview);
		mLinearLayoutLigneDeTitresDesColonnes = (LinearLayout) mActivity
				.findViewById(R.id.parametre_famille_gantt_ligne_titres_des_colonnes);
		mScrollViewVerticalColonneDeTitresDesLignes = (ScrollView) mActivity
				.findViewById(R.id.scrollview_parametre_famille_gantt_colonne_titres_des_lignes);
		// Puts the title column's scrollbar on its left edge.
		mScrollViewVerticalColonneDeTitresDesLignes.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);

		mTextViewIntituleTransition = (TextView) mActivity.findViewById(R.id.parametre_famille_gantt_intitule_transition);
		mTextViewIntituleNbJoursApresDROC =
				(TextView) mActivity.findViewById(R.id.parametre_famille_gantt_intitule_indiquer_nb_jour_apres_DROC);
		mCheckBoxUtiliserFonctionPlanningJourGantt =
				(CheckBox) mActivity.findViewById(R.id.parametre_famille_utiliser_fonction_planning_gantt_jour_cb);
		mCheckBoxUtiliserFonctionPlanningJourGantt.setChecked(Constantes.UTILISER_FONCTION_PLANNING_GANTT_JOUR_BOOL);
		mCheckBoxUtiliserFonctionPlanningGanttSemaine =
				(CheckBox) mActivity.findViewById(R.id.parametre_famille_utiliser_fonction_planning_gantt_semaine_cb);
		mCheckBoxUtiliserFonctionPlanningGanttSemaine
				.setChecked(Constantes.UTILISER_FONCTION_PLANNING_GANTT_SEMAINE_BOOL);
		// Must run after both checkboxes and both label TextViews have been found, because the two
		// metAJourInterface methods write to all of them.
		metAjourSemaineOuJour();
		mEditTextNbJoursApresDROC =
				(EditText) mActivity.findViewById(R.id.parametre_famille_gantt_nb_jour_apres_DROC);
		mEditTextNbJoursApresDROC.setGravity(Gravity.CENTER_HORIZONTAL);
		mEditTextNbJoursApresDROC.setWidth(0);


		// The transition legend is given text by the mode methods but stays hidden.
		mTextViewIntituleTransition.setVisibility(View.GONE);



		mLayoutFamilleEnHautAGauche = (LinearLayout) mActivity
				.findViewById(R.id.parametre_famille_gantt_titre_haut_gauche);

		mTVEnregistrer = (TextView) findViewById(R.id.parametre_famille_gantt_enregistrer);

		mButtonReset = (Button) findViewById(R.id.parametre_famille_gantt_reset);
		// The reset button is hidden, so its onClick branch runs only if it is made visible.
		mButtonReset.setVisibility(View.GONE);
	}

	/**
	 * If both stored flags are true, day mode is applied last and wins, because
	 * metAJourInterfaceJour unchecks the week box.
	 */
	private void metAjourSemaineOuJour() {
		if(Constantes.UTILISER_FONCTION_PLANNING_GANTT_SEMAINE_BOOL) metAJourInterfaceSemaine();
		if(Constantes.UTILISER_FONCTION_PLANNING_GANTT_JOUR_BOOL) metAJourInterfaceJour();
	}

	/**
	 * Only the labels and the day box change here. The week flag in Constantes is written only by
	 * enregistrement or by the confirmation dialog.
	 */
	private void metAJourInterfaceSemaine() {
		this.mCheckBoxUtiliserFonctionPlanningJourGantt.setChecked(false);
		this.mTextViewIntituleNbJoursApresDROC.setText("Indiquer le nombre de semaines qui séparent le démarrage des " +
				"travaux ci-dessous de la DROC : ");
		this.mTextViewIntituleTransition.setText("Trans = Transition en semaines");
	}
	private void metAJourInterfaceJour() {
		this.mCheckBoxUtiliserFonctionPlanningGanttSemaine.setChecked(false);
		this.mTextViewIntituleNbJoursApresDROC.setText("Indiquer le nombre de jours qui séparent le démarrage des " +
				"travaux ci-dessous de la DROC : ");
		this.mTextViewIntituleTransition.setText("Trans = Transition en nombre de jours");
	}

	@Override
	public void setListener() {
		// The new-column button is not registered here; creeCaseTitreColonneDureeTransition sets
		// its listener each time it creates it.
		mTVEnregistrer.setOnClickListener(this);
		mButtonReset.setOnClickListener(this);

		// Both ScrollViews report to onTouch, which mirrors the vertical scroll of one onto the
		// other.
		mScrollViewVerticalDuContenuDuTableau.setOnTouchListener(this);
		mScrollViewVerticalColonneDeTitresDesLignes.setOnTouchListener(this);
		mCheckBoxUtiliserFonctionPlanningJourGantt.setOnClickListener(this);
		mCheckBoxUtiliserFonctionPlanningGanttSemaine.setOnClickListener(this);
	}


	/**
	 * Runs on each focus change, after layout, when the header row's real height is known; before
	 * layout getHeight would return 0.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);


		// on ajuste la taille de l'objet à la même hauteur que l'objet dans le scrollview pour qu'il soit bien aligné
		TableLayout.LayoutParams lFLP =
				new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
						mLinearLayoutLigneDeTitresDesColonnes.getHeight());
		lFLP.setMargins(MARGE_GAUCHE_CASE, 0, MARGE_DROITE_CASE, 0);
		mLayoutFamilleEnHautAGauche.setLayoutParams(lFLP);
		mLayoutFamilleEnHautAGauche.setGravity(Gravity.CENTER_VERTICAL);
	}

	/**
	 * Initialisation interface.
	 */
	@Override
	public void init() {
		// getViews must come before setListener, which registers listeners on the views getViews
		// finds.
		getViews();
		setListener();

		/** On charge le nombre de jours */
		SharedPreferences lPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Divisor from the stored day count to the shown unit: 7 in week mode, 1 otherwise.
		int		lFois7 = 1;
		if(Constantes.UTILISER_FONCTION_PLANNING_GANTT_SEMAINE_BOOL) lFois7 = 7;

		int		lNbJoursApresDROC = lPreferences.getInt("F_NbJoursApresDROC",0) / lFois7;
		mEditTextNbJoursApresDROC.setText(String.valueOf(lNbJoursApresDROC));

		/** On charge les paramètres des familles de Gantt */
		mTableauDesParametresFamilleGantt = Fonctions.chargeTabParametreFamilleGantt(this);

		// A null list means duplicate family names. The activity shows a message and closes
		// without building the table, and since finish does not return from init, the else branch
		// is needed.
		if(mTableauDesParametresFamilleGantt == null) {
			Toast.makeText(this, "Pour utiliser Gantt le nom des familles doit être unique !\n"
					+ "Utiliser le menu \"Point de Contrôle\" et renommez les familles doublons.",
					Toast.LENGTH_LONG).show();
			finish();
		}
		else {
			// The screen width must be known before any of the percentage-based widths below is
			// computed.
			tailleEcran();

			// mWRAP10 is static and shared by several header cells, so these margins apply to all
			// of them.
			mWRAP10.setMargins(5, 5, 5, 5);

			// Builds the empty title table. The next call builds the row table and header, taking
			// the columns from the first family's map, so the list must hold at least one family
			// and all families are expected to share those keys.
			creeObjetsGraphiquesTableauLignes(mTableauDesParametresFamilleGantt);

			/** On affiche le tableau des colonnes */
			creeObjetsGraphiquesTableauColonne(mTableauDesParametresFamilleGantt.get(0).mTableauDureeTransition);

			mTitreFamille = new TextView(this);
			mTitreFamille.setText("Famille");
			// Same width as the family cell of each title row, 27% of the screen, e.g. 1280 × 27 /
			// 100 = 345 px after integer division.
			mTitreFamille.setWidth((LARGEUR_ECRAN * POURCENTAGE_LARGEUR_ECRAN_COLONNE_FAMILLE) / 100);
			mTitreFamille.setGravity(Gravity.BOTTOM);
			mTitreFamille.setTextColor(getResources().getColor(R.color.noir));
			mTitreFamille.setTextSize(20);
			mLayoutFamilleEnHautAGauche.addView(mTitreFamille);

			/** La liste de familles pour le spinner. */
			ArrayList<String>   lListeFamillesPossiblesSpinner = Fonctions.chargeTabFamille(this);
			// DROC is inserted as the first choice so that a family can be linked to the DROC
			// rather than to another family.
			lListeFamillesPossiblesSpinner.add(0, "DROC");

			// Rows are added in list order to both tables, so row i of the editable table and row
			// i of the title table describe the same family. enregistrement relies on this index
			// match.
			for (ParametresFamilleGanttBO lDF : mTableauDesParametresFamilleGantt) {
				LigneFamilleGantt lLigneFamille = new LigneFamilleGantt(this, lDF, lListeFamillesPossiblesSpinner);
				mTableLayoutDesLignesFamille.addView(lLigneFamille);

				mTableLayoutDesLignesFamilleTitre.setGravity(Gravity.CENTER);
				TableRow.LayoutParams lFamilleLayoutParams =
						new TableRow.LayoutParams((LARGEUR_ECRAN * POURCENTAGE_LARGEUR_ECRAN_COLONNE_FAMILLE) / 100,
								TableRow.LayoutParams.MATCH_PARENT);
				lFamilleLayoutParams.setMargins(MARGE_DROITE_CASE, MARGE_HAUTE_CASE, MARGE_GAUCHE_CASE, MARGE_BASSE_CASE);
				lFamilleLayoutParams.setMargins(MARGE_DROITE_CASE, MARGE_HAUTE_CASE, MARGE_GAUCHE_CASE, MARGE_BASSE_CASE);
				TableRow lTableRowFamille = new TableRow(this);
				LinearLayout lLayoutFamille = new LinearLayout(this);
				TextView lTextViewFamille = new TextView(this);
				lTextViewFamille.setTextColor(Color.BLACK);
				lTextViewFamille.setTextSize(17);
				lTextViewFamille.setText(lDF.mFamille);
				lTextViewFamille.setGravity(Gravity.CENTER_VERTICAL);
				lTextViewFamille.setLayoutParams(LigneFamilleGantt.MATCH);
				// An INVISIBLE view still takes its space in layout, unlike GONE, so each title
				// row is measured with an EditText in it, like the editable rows beside it.
				EditText	lEditTextDummy = new EditText(this);
				lEditTextDummy.setTextColor(Color.BLACK);
				lEditTextDummy.setWidth(0);
				lEditTextDummy.setText("");
				lEditTextDummy.setVisibility(View.INVISIBLE);
				lTableRowFamille.addView(lLayoutFamille);
				lLayoutFamille.addView(lTextViewFamille);
				lLayoutFamille.addView(lEditTextDummy);
				lLayoutFamille.setLayoutParams(lFamilleLayoutParams);
				lLayoutFamille.setGravity(Gravity.CENTER_VERTICAL);
				lTableRowFamille.setGravity(Gravity.CENTER_VERTICAL);

				mTableLayoutDesLignesFamilleTitre.addView(lTableRowFamille);
			}


			// Called only once every row and field exists.
			surveilleModifications();
		}
	}

	/**
	 * Crée le tableau des titres des lignes {@link #mTableLayoutDesLignesFamilleTitre} et l'ajoute dans
	 * {@link #mScrollViewVerticalColonneDeTitresDesLignes}.
	 *
	 * @param pTableauDesParametresFamilleGantt paramètres des familles de Gantt
	 */
	private void creeObjetsGraphiquesTableauLignes(ArrayList<ParametresFamilleGanttBO> pTableauDesParametresFamilleGantt){
		// Added to the title ScrollView; its rows are appended later in init.
		mTableLayoutDesLignesFamilleTitre = new TableLayout(this);
		TableLayout.LayoutParams lp = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT);
		mTableLayoutDesLignesFamilleTitre.setLayoutParams(lp);

		mScrollViewVerticalColonneDeTitresDesLignes.addView(mTableLayoutDesLignesFamilleTitre);
	}

	/**
	 * Crée le tableau des lignes {@link #mTableLayoutDesLignesFamille}, ajouté dans
	 * {@link #mScrollViewVerticalDuContenuDuTableau}, puis les titres des colonnes dans
	 * {@link #mLinearLayoutLigneDeTitresDesColonnes} : case à cocher, famille liée, pourcentage d'appel de fond,
	 * une colonne par nombre de mois et le bouton de création de colonne.
	 *
	 * @param mTableauDureeTransition durées et transitions, avec comme clé le code nbMois
	 */
	private void creeObjetsGraphiquesTableauColonne(SparseArray<DureeTransition> mTableauDureeTransition) {

		// The row table is held statically and placed in the content ScrollView.
		mTableLayoutDesLignesFamille = new TableLayoutDesLignesFamilleGantt(this);
		TableLayout.LayoutParams lp = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT);
		mTableLayoutDesLignesFamille.setLayoutParams(lp);
		mScrollViewVerticalDuContenuDuTableau.addView(mTableLayoutDesLignesFamille);

		/** Ajout de la ligne des titres des colonnes */
		mLinearLayoutLigneDeTitresDesColonnes.setGravity(Gravity.CENTER);
		// Header children are added in this order: use-Gantt title, linked-family title,
		// percentage title, one cell per duration code, then the new-column button. The three
		// fixed cells take indices 0 to 2, so the first duration cell gets index 3.
		mLayoutCocherSiAfficher = new LinearLayout(this);
		mLayoutCocherSiAfficher.setGravity(Gravity.CENTER);
		mTitreCocherSiAfficher = new TextView(this);
		mTitreCocherSiAfficher.setText("Utiliser Gantt");
		mTitreCocherSiAfficher.setTextColor(getResources().getColor(R.color.noir));
		mTitreCocherSiAfficher.setTextSize(20);
		mTitreCocherSiAfficher
				.setWidth((LARGEUR_ECRAN * POURCENTAGE_LARGEUR_ECRAN_COLONNE_COCHER_SI_AFFICHER) / 100);
		mTitreCocherSiAfficher.setGravity(Gravity.CENTER);
		mLayoutCocherSiAfficher.addView(mTitreCocherSiAfficher);
		mLayoutCocherSiAfficher.setLayoutParams(mWRAP10);
		mLinearLayoutLigneDeTitresDesColonnes.addView(mLayoutCocherSiAfficher);
		mLayoutFamillePrecedente = new LinearLayout(this);
		// Titre pourcentage d'appel de fond
		mTitrePourcentageAppelDeFond = new TextView(this);
		mTitrePourcentageAppelDeFond.setText("% Appel Fond");
		mTitrePourcentageAppelDeFond.setTextColor(getResources().getColor(R.color.noir));
		mTitrePourcentageAppelDeFond.setTextSize(20);
		mTitrePourcentageAppelDeFond.setWidth((LARGEUR_ECRAN * POURCENTAGE_LARGEUR_ECRAN_COLONNE_POURCENTAGE_APPEL_DE_FOND) / 100);
		mTitrePourcentageAppelDeFond.setGravity(Gravity.CENTER_HORIZONTAL);

		mLayoutPourcentageAppelDeFond = new LinearLayout(this);

		mTitreFamillePrecedente = new TextView(this);
		mTitreFamillePrecedente.setText("Liée à la famille");
		mTitreFamillePrecedente.setGravity(Gravity.BOTTOM);
		mTitreFamillePrecedente.setTextColor(getResources().getColor(R.color.noir));
		mTitreFamillePrecedente.setTextSize(20);
		mTitreFamillePrecedente
				.setWidth((LARGEUR_ECRAN * POURCENTAGE_LARGEUR_ECRAN_COLONNE_FAMILLE_PRECEDENTE) / 100);
		mLayoutFamillePrecedente.addView(mTitreFamillePrecedente);

		mLayoutPourcentageAppelDeFond.addView(mTitrePourcentageAppelDeFond);
		mLayoutPourcentageAppelDeFond.setLayoutParams(mWRAP10);
		mLayoutFamillePrecedente.setLayoutParams(mWRAP10);

		mLinearLayoutLigneDeTitresDesColonnes.addView(mLayoutFamillePrecedente);
		mLinearLayoutLigneDeTitresDesColonnes.addView(mLayoutPourcentageAppelDeFond);

		// Must exist before the loop below, because every duration header cell takes these
		// parameters.
		mDureeTransitionLayoutParams =
				new LinearLayout.LayoutParams((LARGEUR_ECRAN * POURCENTAGE_LARGEUR_ECRAN_COLONNE_NB_MOIS) / 100,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		mDureeTransitionLayoutParams.setMargins(MARGE_DROITE_CASE, MARGE_HAUTE_CASE, MARGE_GAUCHE_CASE,	MARGE_BASSE_CASE);


		/** On ajoute les nombres de mois et dessine systématiquement l'option Nouvelle Colonne */
		for (int i=0; i< mTableauDureeTransition.size(); i++) {
			// keyAt walks the SparseArray in ascending key order, so the header cells come out
			// sorted by code. Position 0 appends each one at the end.
			creeCaseTitreColonneDureeTransition(mTableauDureeTransition.keyAt(i),0);
		}
		// Code 0 builds the new-column button, which therefore ends up as the last header child.
		creeCaseTitreColonneDureeTransition(0,0);

		mLinearLayoutLigneDeTitresDesColonnes.invalidate();

	}


	/**
	 * Code 0 gives the new-column button and any other code gives a two-line title. pPosition 0
	 * appends the cell and any other value inserts it at that child index. The map stores child
	 * index + 1 for each code, so a stored 0 can only mean the code is absent.
	 */
	private void creeCaseTitreColonneDureeTransition(int pNbMois, int pPosition) {
		LinearLayout lLayoutUneDureeEtUneTransition = new LinearLayout(this);
		lLayoutUneDureeEtUneTransition.setOrientation(LinearLayout.VERTICAL);
		if (pNbMois == 0) {
			this.mBoutonCreerNouvelleColonne = new Button(this);
			mBoutonCreerNouvelleColonne.setText("Créer colonne");
			mBoutonCreerNouvelleColonne.setGravity(Gravity.CENTER_HORIZONTAL);
			mBoutonCreerNouvelleColonne.setTextColor(getResources().getColor(R.color.noir));
			mBoutonCreerNouvelleColonne.setTextSize(20);
			mBoutonCreerNouvelleColonne.setOnClickListener(this);
			lLayoutUneDureeEtUneTransition.addView(mBoutonCreerNouvelleColonne);
			mLinearLayoutLigneDeTitresDesColonnes.addView(lLayoutUneDureeEtUneTransition);
		}
		else {
			TextView lTitreLongeurChantier = new TextView(this);
			lTitreLongeurChantier.setText(pNbMois + " Mois");
			// With POLYGONE_BOOL a code is months × 10 + order number, so code 245 reads "24 Mois
			// - 5".
			if (Constantes.POLYGONE_BOOL) lTitreLongeurChantier.setText((pNbMois/10) + " Mois - " + (pNbMois%10));
			lTitreLongeurChantier.setTextColor(getResources().getColor(R.color.noir));
			lTitreLongeurChantier.setTextSize(20);
			lTitreLongeurChantier.setGravity(Gravity.CENTER_HORIZONTAL);
			lLayoutUneDureeEtUneTransition.addView(lTitreLongeurChantier);
			TextView lTitreUneDuree = new TextView(this);
			lTitreUneDuree.setText("Durée / Trans");
			lTitreUneDuree.setTextColor(getResources().getColor(R.color.noir));
			lTitreUneDuree.setTextSize(20);
			lTitreUneDuree.setGravity(Gravity.CENTER_HORIZONTAL);
			lLayoutUneDureeEtUneTransition.addView(lTitreUneDuree);
			if(pPosition == 0) {
				// on l'ajoute à la fin
				mLinearLayoutLigneDeTitresDesColonnes.addView(lLayoutUneDureeEtUneTransition);
				// getChildCount after the add equals the new child's index + 1. With the three
				// fixed cells in place, the first column is stored as 4.
				this.mTableauCorrespondanceCodeNbMoisPosition.append(pNbMois, mLinearLayoutLigneDeTitresDesColonnes.getChildCount());
				Log.d("FamilleGanttActivity", "mTableauCorrespondanceCodeNbMoisPosition : append("+pNbMois + " , " +
						mLinearLayoutLigneDeTitresDesColonnes.getChildCount() +")");
			}
			else {
				// on l'ajoute où il le faut
				mLinearLayoutLigneDeTitresDesColonnes.addView(lLayoutUneDureeEtUneTransition, pPosition);
				// on indique son numéro de position au tableau de correspondance
				mTableauCorrespondanceCodeNbMoisPosition.put(pNbMois, pPosition+1);
				// Every code above the new one sat at or after the insertion index and has moved
				// one place right, so its stored position goes up by 1. put on an existing key
				// keeps the size and order, so the loop index stays valid.
				for (int i = 0; i < mTableauCorrespondanceCodeNbMoisPosition.size(); i++) {
					if(mTableauCorrespondanceCodeNbMoisPosition.keyAt(i) > pNbMois) {
						Log.d("FamilleGanttActivity", "Ancienne position : " + mTableauCorrespondanceCodeNbMoisPosition.valueAt
								(i));
						mTableauCorrespondanceCodeNbMoisPosition.put(mTableauCorrespondanceCodeNbMoisPosition.keyAt(i),
								mTableauCorrespondanceCodeNbMoisPosition.valueAt(i)+1);
						Log.d("FamilleGanttActivity", "Nouvelle position : " + mTableauCorrespondanceCodeNbMoisPosition.valueAt(i));
					}
				}
			}
		}
		lLayoutUneDureeEtUneTransition.setLayoutParams(mWRAP10);

		// le layoutparam est réinitialisé pour chaque cellule
		lLayoutUneDureeEtUneTransition.setLayoutParams(mDureeTransitionLayoutParams);
	}


	/**
	 * Permet de retourner la liste des objets graphiques des lignes.
	 */
	private ArrayList<LigneFamilleGantt> getAllLigneFamilleGantt() {
		// Every child of the row table is cast to LigneFamilleGantt, so that table must hold only
		// such rows. Their order matches mTableauDesParametresFamilleGantt.
		ArrayList<LigneFamilleGantt>	lResult = new ArrayList<LigneFamilleGantt>();
		for (int i = 0; i < mTableLayoutDesLignesFamille.getChildCount(); i++) {
			LigneFamilleGantt lLFG= (LigneFamilleGantt)mTableLayoutDesLignesFamille.getChildAt(i);
			lResult.add(lLFG);
		}

		return lResult;
	}

	@Override
	public void onClick(View v) {
		// Compared by reference because the button is created in code; the other views are told
		// apart by id below.
		if (v == mBoutonCreerNouvelleColonne) {
			//cree une alerte
			AlertDialog.Builder	lAlertPourNbMois = new AlertDialog.Builder(this);
			lAlertPourNbMois.setTitle("Creation de type de chantier");
			lAlertPourNbMois.setMessage("Entrez le nombre de mois du chantier :");
			final EditText	lEditTextNbMois = new EditText(this);
			// Number-only keyboard; an empty entry is dropped by the Ok handler.
			lEditTextNbMois.setInputType(InputType.TYPE_CLASS_NUMBER);
			lAlertPourNbMois.setView(lEditTextNbMois);

			lAlertPourNbMois.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,	int whichButton)
						{

							if (lEditTextNbMois.getText().toString().isEmpty()) return;
							final int lNbMois = Integer.parseInt(lEditTextNbMois.getText().toString());
							// get() returns 0 for an absent code, because stored positions are
							// always at least 1. With POLYGONE_BOOL the lookup uses months × 10,
							// the code with order number 0. More than 36 months, or a code already
							// present, leads to the else branch. An empty entry is ignored.
							if(mTableauCorrespondanceCodeNbMoisPosition.get((Constantes.POLYGONE_BOOL ? lNbMois*10 : lNbMois))==0
									&& lNbMois<=36) {
								creeNouvelleColonne(Constantes.POLYGONE_BOOL ? lNbMois*10 : lNbMois);
							}
							else {
								// With POLYGONE_BOOL a month count that is already taken can still
								// be added with an order number from 1 to 9. For example, 24
								// months with order 3 gives code 243.
								if (Constantes.POLYGONE_BOOL) {
									AlertDialog.Builder    lAlertPourNoOrdre = new AlertDialog.Builder(FamilleGanttActivity.this);
									lAlertPourNoOrdre.setTitle("Creation de type de chantier, avec un même délai contractuel");
									lAlertPourNoOrdre.setMessage("Entrez le numéro d'ordre (de 1 à 9");
									final EditText lEditTextNoOrdre = new EditText(FamilleGanttActivity.this);
									lEditTextNoOrdre.setInputType(InputType.TYPE_CLASS_NUMBER);
									lAlertPourNoOrdre.setView(lEditTextNoOrdre);

									lAlertPourNoOrdre.setPositiveButton("Ok",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int whichButton)
												{

													if (lEditTextNoOrdre.getText().toString().isEmpty()) return;
													final int lNoOrdre = Integer.parseInt(lEditTextNoOrdre.getText().toString());
													// The order number must be 1 to 9 so it fits the
													// last digit of the code, the month count must still
													// be at most 36, and the resulting code must be
													// absent (get returns 0).
													if (lNoOrdre > 0 && lNoOrdre < 10 && lNbMois <= 36
															&& mTableauCorrespondanceCodeNbMoisPosition.get(lNbMois * 10 + lNoOrdre) == 0) {
														creeNouvelleColonne(lNbMois * 10 + lNoOrdre);
													}
												}});
									lAlertPourNoOrdre.setNegativeButton("Annuler",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which)
												{
												}});

									lAlertPourNoOrdre.show();


								}
								else
									Toast.makeText(FamilleGanttActivity.this,	"Choisissez un nombre de mois non existant et  <= 36 !", Toast.LENGTH_LONG).show();
							}


						}});
			lAlertPourNbMois.setNegativeButton("Annuler",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
						}});

			lAlertPourNbMois.show();
		}
		else {
			switch (v.getId()) {
			case R.id.parametre_famille_gantt_enregistrer:
				// Si la sauvegarde a été réalisée, on renvoie RESULT_OK
				if(clickSauvegardeConfirmee()) {
					this.setResult(RESULT_OK);
				}
				break;

			case R.id.parametre_famille_utiliser_fonction_planning_gantt_jour_cb:
				// Switching from weeks to days needs confirmation. metAJourInterfaceJour unchecks
				// the week box first, so "Oui" stores day = checked and week = false, then closes
				// the activity. "Non" puts the screen back in week mode, and the screen is marked
				// unsaved.
				if(mCheckBoxUtiliserFonctionPlanningGanttSemaine.isChecked()) {
					metAJourInterfaceJour();
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("ATTENTION cette décision est IRREVERSIBLE pour tous les dossiers de cette tablette.");
					builder.setMessage("Voulez vous définitivement passer de semaine à jours ?");
					builder.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							Constantes.UTILISER_FONCTION_PLANNING_GANTT_JOUR_BOOL=true;
							Constantes.UTILISER_FONCTION_PLANNING_GANTT_SEMAINE_BOOL=false;
							SharedPreferences		lPreferences = PreferenceManager.getDefaultSharedPreferences(FamilleGanttActivity.this);
							SharedPreferences.Editor lPrefEditor = lPreferences.edit();
							lPrefEditor.putBoolean(Constantes.UTILISER_FONCTION_PLANNING_GANTT_JOUR_CLE,
									mCheckBoxUtiliserFonctionPlanningJourGantt.isChecked());
							lPrefEditor.putBoolean(Constantes.UTILISER_FONCTION_PLANNING_GANTT_SEMAINE_CLE,
									mCheckBoxUtiliserFonctionPlanningGanttSemaine.isChecked());
							lPrefEditor.commit();
							finish();
						}
					});
					builder.setNegativeButton("Non", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							mCheckBoxUtiliserFonctionPlanningGanttSemaine.setChecked(true);
							metAJourInterfaceSemaine();
							dialog.dismiss();
						}
					});

					// show returns at once, so the lines after this if run before the user answers
					// either button.
					builder.create().show();
				}
				// When the week box was not checked, no confirmation is asked and only the labels
				// change. Constantes is not touched here; the mode is stored on the next save.
				metAJourInterfaceJour();
				mSaved = false;
				break;
			case R.id.parametre_famille_utiliser_fonction_planning_gantt_semaine_cb:
				// Switching to weeks asks for no confirmation. Only the labels change and the day
				// box is unchecked, until a save stores both flags.
				metAJourInterfaceSemaine();
				mSaved = false;
				break;

			case R.id.parametre_famille_gantt_reset:
				// On efface les réglages des familles de Gantt.
				SharedPreferences		lPreferences = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor lPrefEditor = lPreferences.edit();
				// Every key starting with "F_" is removed, including "F_NbJoursApresDROC" read in
				// init. Removals go through the editor and take effect only at commit.
				Map<String, ?> lAll = lPreferences.getAll();
				for (String lCle1 : lAll.keySet()) {
					if(lCle1.startsWith("F_")) lPrefEditor.remove(lCle1);
				}
				lPrefEditor.commit();

				// The activity closes rather than rebuilding the table from the cleared values.
				finish();
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Permet de créer une nouvelle colonne avec un nombre de mois de délai entré au clavier.
	 * @param pNbMois code nbMois de la nouvelle colonne
	 */
	private void creeNouvelleColonne(int pNbMois) {
		// Inserts code pNbMois before the first existing code that is larger. Example: header
		// [use, linked, %, 12, 24, button] with map 12→4, 24→5. Adding 18 finds 24 at index 1, so
		// the position is 5 − 1 = 4. The cell is inserted there, the map becomes 12→4, 18→5, 24→6,
		// and i stays 1.
		mSaved=false;
		/** On vérifie s'il n'y a pas un nb de mois supérieur existant ? */
		Log.d("FamilleGanttActivity","mTableauCorrespondanceCodeNbMoisPosition AVANT");
		for(int i=0; i<mTableauCorrespondanceCodeNbMoisPosition.size();i++)
			Log.d("FamilleGanttActivity","mTableauCorrespondanceCodeNbMoisPosition i/mois/position"+i +"/" +mTableauCorrespondanceCodeNbMoisPosition.keyAt(i)+"/"+mTableauCorrespondanceCodeNbMoisPosition.valueAt(i));
		boolean lEstLeDernier = true;
		int i=0;
		int lPositionCalculee=0;
		for(i=0; i<mTableauCorrespondanceCodeNbMoisPosition.size();i++) {
			Log.d("FamilleGanttActivity", "mTableauCorrespondanceCodeNbMoisPosition.keyAt(i) > pNbMois : " + mTableauCorrespondanceCodeNbMoisPosition.keyAt(i) + " > " + pNbMois);
			if (mTableauCorrespondanceCodeNbMoisPosition.keyAt(i) > pNbMois) {
				lPositionCalculee = mTableauCorrespondanceCodeNbMoisPosition.valueAt(i)-1;
				// on passe à faux
				lEstLeDernier=false;
				break;
			}
		}
		// No larger code exists, so the cell goes just before the new-column button, the last
		// child. Adding 30 to the example gives position 5 and i = 2.
		if(lEstLeDernier) {
			// on a pas trouvé de nb de mois supérieur qui sera donc le dernier
			// le nb de position est le dernier
			lPositionCalculee = mLinearLayoutLigneDeTitresDesColonnes.getChildCount()-1;
			// la position dans le tableau est la dernière
			i = mTableauCorrespondanceCodeNbMoisPosition.size();
		}

		// This call also updates the map. Keys stay sorted, so afterwards keyAt(i) is pNbMois in
		// both cases.
		creeCaseTitreColonneDureeTransition(pNbMois,lPositionCalculee);

		// mettre un editText dans chaque ligne
		for (LigneFamilleGantt lLFG : getAllLigneFamilleGantt()) {
			DureeTransition lDureeTransition = new DureeTransition(0,0);
			// on crée un EditText à la position calculée
			lLFG.creeEditTextDureeTransition(lDureeTransition, lPositionCalculee, i);
		}
		Log.d("FamilleGanttActivity","mTableauCorrespondanceCodeNbMoisPosition APRES");
		for(int j=0; j<mTableauCorrespondanceCodeNbMoisPosition.size();j++)
			Log.d("FamilleGanttActivity","mTableauCorrespondanceCodeNbMoisPosition i/mois/position"+j +"/" +mTableauCorrespondanceCodeNbMoisPosition.keyAt(j)+"/"+mTableauCorrespondanceCodeNbMoisPosition.valueAt(j));

		// Adds a zero pair for the new code to every family, so each map keeps the same key order
		// as the row views that enregistrement reads by index.
		for (ParametresFamilleGanttBO lPFG : mTableauDesParametresFamilleGantt) {
			lPFG.mTableauDureeTransition.put(mTableauCorrespondanceCodeNbMoisPosition.keyAt(i),   new DureeTransition
					(0, 0));
		}

	}
	/**
	 * Permet de sauvegarder les changements dans les préférences.
	 */
	public void enregistrement() {
		// The two checkboxes are written to Constantes and to preferences first, and committed at
		// once.
		mSaved=true;
		SharedPreferences lPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		Constantes.UTILISER_FONCTION_PLANNING_GANTT_JOUR_BOOL=mCheckBoxUtiliserFonctionPlanningJourGantt.isChecked();
		Constantes.UTILISER_FONCTION_PLANNING_GANTT_SEMAINE_BOOL=mCheckBoxUtiliserFonctionPlanningGanttSemaine.isChecked();
		SharedPreferences.Editor lPrefEditor = lPreferences.edit();
		lPrefEditor.putBoolean(Constantes.UTILISER_FONCTION_PLANNING_GANTT_JOUR_CLE, mCheckBoxUtiliserFonctionPlanningJourGantt.isChecked());
		lPrefEditor.putBoolean(Constantes.UTILISER_FONCTION_PLANNING_GANTT_SEMAINE_CLE, mCheckBoxUtiliserFonctionPlanningGanttSemaine.isChecked());
		lPrefEditor.commit();

		// Row i is matched to family i, and view pair j to key j of that family's map, both by
		// index. This holds because rows are created in list order and new columns go into views
		// and maps at the same sorted index.
		for (int i = 0; i < mTableLayoutDesLignesFamille.getChildCount(); i++) {
			LigneFamilleGantt lLigneFamille = (LigneFamilleGantt) mTableLayoutDesLignesFamille.getChildAt(i);
			this.mTableauDesParametresFamilleGantt.get(i).mCocherSiAfficher = lLigneFamille.mCheckBoxCocherSiAfficher
					.isChecked();
			// The linked family is stored as a new object built from the selected spinner text,
			// for example "DROC".
			this.mTableauDesParametresFamilleGantt.get(i).mFamilleLiee = new ParametresFamilleGanttBO(lLigneFamille
					.mSpinnerFamilleLiee.getSelectedItem().toString());

			// Empty fields are written back as "0" in the view before parsing, so Integer.parseInt
			// never gets an empty string and the screen shows what was saved.
			if(lLigneFamille.mEditTextPourcentageAppelDeFond.getText().toString().isEmpty())
					lLigneFamille.mEditTextPourcentageAppelDeFond.setText("0");
			this.mTableauDesParametresFamilleGantt.get(i).mPourcentageAppelDeFond = Integer.parseInt(lLigneFamille.mEditTextPourcentageAppelDeFond
					.getText().toString());

			for (int j = 0; j < lLigneFamille.mTableauDesViewsDesDureeEtTransition.size(); j++) {
				if(lLigneFamille.mTableauDesViewsDesDureeEtTransition.get(j).mDuree.getText().toString().isEmpty())
					lLigneFamille.mTableauDesViewsDesDureeEtTransition.get(j).mDuree.setText("0");
				if(lLigneFamille.mTableauDesViewsDesDureeEtTransition.get(j).mTransition.getText().toString().isEmpty())
					lLigneFamille.mTableauDesViewsDesDureeEtTransition.get(j).mTransition.setText("0");
				DureeTransition lDT = new DureeTransition(
						Integer.parseInt(lLigneFamille.mTableauDesViewsDesDureeEtTransition.get(j).mDuree.getText()
								.toString()),
						Integer.parseInt(lLigneFamille.mTableauDesViewsDesDureeEtTransition.get(j).mTransition
								.getText().toString()));
				// Only existing keys are overwritten here; the key set itself does not change.
				int lCle = this.mTableauDesParametresFamilleGantt.get(i).mTableauDureeTransition.keyAt(j);

				this.mTableauDesParametresFamilleGantt.get(i).mTableauDureeTransition.put(lCle, lDT);
			}
			Log.d("FamilleGanttActivity::enregistrement", mTableauDesParametresFamilleGantt.get(i).toString());

		}

		if(mEditTextNbJoursApresDROC.getText().toString().isEmpty())
			mEditTextNbJoursApresDROC.setText("0");

		// The DROC delay is passed as entered on screen; init divides the stored value by 7 in
		// week mode.
		Fonctions.ecritPrefTabParametreFamille(this, mTableauDesParametresFamilleGantt,
				Integer.parseInt(mEditTextNbJoursApresDROC.getText().toString()));
		toast("Paramètres de Gantt enregistrés !", Toast.LENGTH_LONG);
	}

	/*
	* Déterminer la taille de l'écran
	* */
	public static void tailleEcran(){
		// Needs mActivity to be set. getSize gives the display width in pixels, which every
		// percentage width on this screen is computed from.
		WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		LARGEUR_ECRAN = width;
	}

	/**
	 * Synchronise le mouvement des deux srollview
	 */
	@Override
	public boolean onTouch(View pView, MotionEvent pEvent) {
		// Only ACTION_UP is handled: when a finger lifts from one ScrollView, the other is
		// scrolled to the same Y offset. Returning false lets the touched ScrollView still process
		// the event itself.
		if(pView == mScrollViewVerticalDuContenuDuTableau){
			switch(pEvent.getAction()){
			case MotionEvent.ACTION_UP:
				mScrollViewVerticalColonneDeTitresDesLignes.scrollTo(0,pView.getScrollY());
				break;
			}
		}
		else if(pView == mScrollViewVerticalColonneDeTitresDesLignes){
			switch(pEvent.getAction()){
			case MotionEvent.ACTION_UP:
				mScrollViewVerticalDuContenuDuTableau.scrollTo(0,pView.getScrollY());
				break;
			}
		}
		return false;
	}

}
