/*
 * Builds one editable table row for a progress stage: a left cell with plus and minus buttons
 * beside a single-line title field limited to 60 characters, and a wider right cell holding the
 * stage's text. Plus asks the parent table to insert a new row, gives it focus and, if focus is
 * taken, keeps the soft keyboard shown; minus removes this row from its table. After either click
 * the hosting ParametreStadeAvancementActivity is told to watch for changes and its mSaved flag is
 * cleared. toString yields the row's saved form and aUnSens checks only the title.
 */
package com.zenvarix.sevenperso.parametre.stade_avancement;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.zenvarix.sevenperso.objet_metier.StadeAvancementBO;

/**
 * La ligne de saisie d'un stade d'avancement.
 */
public class LigneStadeAvancement extends Ligne implements View.OnClickListener{
	/**
	 * Kept for the casts in onClick, so it must be the ParametreStadeAvancementActivity, which is
	 * also an Activity.
	 */
	private Context mContext;
	public static LigneStadeAvancement mLigneCliquee;
	
	public static final int VERSION = 0;
	public static final int TAILLE_TAB_NUMERO_VERSION_1 = 7 ; 
	
	private static final int TEXT_SIZE = 17;
	private static final int TEXT_COLOR = 0xFF000000;
	/**
	 * Enforced with InputFilter.LengthFilter, which cuts typed or pasted text off at 60 characters
	 * instead of refusing it.
	 */
	private static final int NB_MAX_CHAR_INTITULE_STADE_AVANCEMENT = 60;
	
	//Les différentes vues qui composent la ligne de définition d'un stade d'avancement
	EditText mEditTextIntituleStadeAvancement;
	private EditText mEditTextTexteStadeAvancement;
	private Button mBoutonPlusStadeAvancement;
	private Button mBoutonMoinsStadeAvancement;
	
	/**
	 * A blank row: it delegates with an empty title and text, then adds hints that show only while
	 * a field is empty.
	 */
	public LigneStadeAvancement(Context pContext) {
		this(pContext, new StadeAvancementBO("",""));
		mEditTextTexteStadeAvancement.setHint("Entrez ici le texte du stade d'avancement");
		mEditTextIntituleStadeAvancement.setHint("Entrez ici l'intitulé");
		mEditTextIntituleStadeAvancement.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
				NB_MAX_CHAR_INTITULE_STADE_AVANCEMENT)});
	}
	
	/**
	 * With LARGEUR_ECRAN = 1080 the title cell is (int)(1080 * 0.25) = 270 wide and the text cell
	 * (int)(1080 * 0.73) = 788, each with margins of 10.
	 */
	public LigneStadeAvancement(Context pContext, StadeAvancementBO pSACourant) {
		super(pContext);
		mContext = pContext;
		LinearLayout.LayoutParams FILL = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams WRAP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		setGravity(Gravity.BOTTOM);
		setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		TableRow.LayoutParams lStadeAvancementLayoutParams = new TableRow.LayoutParams(
			(int)(ParametreStadeAvancementActivity.LARGEUR_ECRAN * 0.25), 
		    LayoutParams.MATCH_PARENT);
		lStadeAvancementLayoutParams.setMargins(10, 10, 10, 10);
		LinearLayout lLayoutStadeAvancement = new LinearLayout(getContext());
		mEditTextIntituleStadeAvancement = new EditText(getContext());
		mEditTextIntituleStadeAvancement.setTextColor(TEXT_COLOR);
		mEditTextIntituleStadeAvancement.setTextSize(TEXT_SIZE);
		// The title stays on one line in the narrow left cell, while the text field on the right
		// may wrap.
		mEditTextIntituleStadeAvancement.setMaxLines(1);
		mEditTextIntituleStadeAvancement.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
				NB_MAX_CHAR_INTITULE_STADE_AVANCEMENT)});
		mEditTextIntituleStadeAvancement.setText(pSACourant.getmIntituleStadeAvancement());
		mEditTextIntituleStadeAvancement.setLayoutParams(FILL);

		mBoutonPlusStadeAvancement = new Button(getContext());
		mBoutonPlusStadeAvancement.setOnClickListener(this);
        mBoutonPlusStadeAvancement.setText("  +  ");
        mBoutonPlusStadeAvancement.setLayoutParams(WRAP);
        mBoutonMoinsStadeAvancement = new Button(getContext());
        mBoutonMoinsStadeAvancement.setOnClickListener(this);
        mBoutonMoinsStadeAvancement.setText("  -  ");
        mBoutonMoinsStadeAvancement.setLayoutParams(WRAP);
        lLayoutStadeAvancement.addView(mBoutonPlusStadeAvancement);
        lLayoutStadeAvancement.addView(mBoutonMoinsStadeAvancement);
        lLayoutStadeAvancement.addView(mEditTextIntituleStadeAvancement);
		lLayoutStadeAvancement.setLayoutParams(lStadeAvancementLayoutParams);
		lLayoutStadeAvancement.setGravity(Gravity.CENTER_VERTICAL);
		lLayoutStadeAvancement.setDividerPadding(4);
		addView(lLayoutStadeAvancement);
		
		// WRAP_CONTENT height lets a long stage text make the row taller, and the title cell, at
		// MATCH_PARENT, follows that height.
		TableRow.LayoutParams lTexteStadeAvancementLayoutParams = new TableRow.LayoutParams(
			(int)(ParametreStadeAvancementActivity.LARGEUR_ECRAN * 0.73), 
			LayoutParams.WRAP_CONTENT);
		lTexteStadeAvancementLayoutParams.setMargins(10, 10, 10, 10);
		LinearLayout lLayoutTexteStadeAvancement = new LinearLayout(getContext());
		mEditTextTexteStadeAvancement = new EditText(getContext());
		mEditTextTexteStadeAvancement.setTextColor(TEXT_COLOR);
		mEditTextTexteStadeAvancement.setTextSize(TEXT_SIZE);
		mEditTextTexteStadeAvancement.setText(pSACourant.getmTexteStadeAvancement());
		mEditTextTexteStadeAvancement.setLayoutParams(FILL);
		lLayoutTexteStadeAvancement.addView(mEditTextTexteStadeAvancement);
		lLayoutTexteStadeAvancement.setLayoutParams(lTexteStadeAvancementLayoutParams);
		addView(lLayoutTexteStadeAvancement);
	}

	/**
	 * Convertit la ligne StadeAvancement en un String pour son enregistrement
	 */
	@Override
	public String toString(){
		//Le toString commence par le numéro de version, puis l'intitulé
		//et le texte du stade d'avancement.
		String valeur = "NVER1" + ">!<" + 
		                mEditTextIntituleStadeAvancement.getText().toString().trim() + ">!<" +
				        mEditTextTexteStadeAvancement.getText().toString().trim() + ">!<";
				        
		// Title " Livré " with an empty text gives "NVER1>!<Livré>!<>!<"; an empty field leaves
		// two separators side by side.
		return valeur;
	}

	@Override
	public void onClick(View pView) {
		if (pView == mBoutonPlusStadeAvancement) {
			// The cast requires this row to sit directly in a TableLayoutDesLignesStadeAvancement,
			// which returns the inserted row.
			TableLayoutDesLignesStadeAvancement lParent = (TableLayoutDesLignesStadeAvancement)getParent();
			// The keyboard mode is changed only when the new row actually takes focus.
			LigneStadeAvancement lLigneStadeAvancement = lParent.ajouteStadeAvancement(this);
			//Active la saisie et l'affichage du clavier
			if (lLigneStadeAvancement.requestFocus()) {
				((Activity)mContext).getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		}else if (pView == mBoutonMoinsStadeAvancement) {
			TableLayout lParent = (TableLayout)getParent();
			// Logged before removeView because after removal indexOfChild would return -1.
			Log.v("LigneStadeAvancement", "indexOfChild()=" + lParent.indexOfChild(this));
			lParent.removeView(this);
		}
		((ParametreStadeAvancementActivity)mContext).surveilleModifications();
		((ParametreStadeAvancementActivity)mContext).mSaved = false;
	}

	@Override
	public boolean aUnSens() {
		// As in LigneDestinataire, the title is trimmed here. A title of only spaces has no
		// content, just as toString saves it as empty.
		return !mEditTextIntituleStadeAvancement.getText().toString().trim().isEmpty();
	}
}
