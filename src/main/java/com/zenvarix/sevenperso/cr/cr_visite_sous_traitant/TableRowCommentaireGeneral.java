/*
 * Builds a table row for the report's general comment: a fixed "Commentaire Général" label above a
 * multi-line editable field filled with the given comment. The row holds one vertical LinearLayout
 * with two lines, the label on the first and the editor on the second. Each of these is wrapped in
 * its own LinearLayout sized to the full LARGEUR_ECRAN width. The entry can be read back through
 * toString or the public editor field.
 */
package com.zenvarix.sevenperso.cr.cr_visite_sous_traitant;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class TableRowCommentaireGeneral extends TableRow
{
    // constantes
    private static final int TEXT_SIZE = 17;
    /**
     * setTextSize with a plain number uses scaled pixels, so the size 17 follows the user's font
     * scale.
     */
    private static final int TEXT_COLOR = Color.BLACK;
	
	// Autres données
	public static int mLigneCliquee;


	// widgets
    public  TextView  mTextViewFamille;
    public  EditText  mEditTextCommentaireGeneral;
    private LinearLayout  mLayoutFamille;
    private LinearLayout  mLayoutEditTextPrecision;

	private Activity mCRVisiteSousTraitantActivity;

	/**
	 * pCommentaire may be empty, and the editor then shows its hint. The activity is only kept in
	 * a field; the widgets are created from the row's own context.
	 */
	public TableRowCommentaireGeneral(Activity pActivity,String pCommentaire)
    {
		super(pActivity);	
		mCRVisiteSousTraitantActivity =  pActivity;

        // on met en place un LinearLayout vertical contenant deux lignes
        // layout params
        TableRow.LayoutParams lParamsLigneUneDeuxLignes = new TableRow.LayoutParams(CRVisiteSousTraitantActivity.LARGEUR_ECRAN,LayoutParams.MATCH_PARENT);
        lParamsLigneUneDeuxLignes.setMargins(10, 10, 10, 10) ;

        LinearLayout lLayoutUneLigneEnUneDeuxLignes = new LinearLayout(getContext());
        lLayoutUneLigneEnUneDeuxLignes.setOrientation(LinearLayout.VERTICAL);
        lLayoutUneLigneEnUneDeuxLignes.setGravity(Gravity.CENTER_VERTICAL);
        // The vertical container is the row's only child, so both lines sit inside a single table
        // cell.
        this.addView(lLayoutUneLigneEnUneDeuxLignes);

        // On ajoute un LinearLayout sur chacune des lignes
        //
        // ........... Première ligne
        //
        // layout params
        TableRow.LayoutParams lParamsLigne1 = new TableRow.LayoutParams(CRVisiteSousTraitantActivity.LARGEUR_ECRAN,LayoutParams.MATCH_PARENT);
        lParamsLigne1.setMargins(10, 10, 10, 0) ;
        LinearLayout lPremiereLigne = new LinearLayout(getContext());
        lPremiereLigne.setGravity(Gravity.CENTER);

        //
        // ........... Deuxième ligne
        //
        // layout params
        TableRow.LayoutParams lParamsLigne2 = new TableRow.LayoutParams(CRVisiteSousTraitantActivity.LARGEUR_ECRAN,LayoutParams.MATCH_PARENT);
        lParamsLigne2.setMargins(10, 0, 10, 10) ;
        LinearLayout lDeuxiemeLigne = new LinearLayout(getContext());

        lLayoutUneLigneEnUneDeuxLignes.addView(lPremiereLigne);
        lLayoutUneLigneEnUneDeuxLignes.addView(lDeuxiemeLigne);

        LinearLayout.LayoutParams MATCH = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams WRAP_CONTENT = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // The gravity and params apply to the whole row, which spans its parent's width and wraps
        // its height.
        setGravity(Gravity.BOTTOM) ;
        setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // on ajoute un textview avec le nom du commentaire général (text view fixe non modifiable par l'utilisateur)
        TableRow.LayoutParams lFamilleLayoutParams  = new TableRow.LayoutParams(CRVisiteSousTraitantActivity.LARGEUR_ECRAN, LayoutParams.WRAP_CONTENT);
        lFamilleLayoutParams.setMargins(10,10,10,10)  ;
        mLayoutFamille       = new LinearLayout(getContext()) ;
        mTextViewFamille     = new TextView(getContext()) ;
        mTextViewFamille.setTextColor(TEXT_COLOR) ;
        mTextViewFamille.setTextSize(TEXT_SIZE) ;
        mTextViewFamille.setText("Commentaire Général");
        mTextViewFamille.setLayoutParams(MATCH) ;
        mLayoutFamille.addView(mTextViewFamille) ;
        mLayoutFamille.setLayoutParams(lFamilleLayoutParams);
        lPremiereLigne.addView(mLayoutFamille) ; 

        // on ajoute un editeText avec le commentaire général

        TableRow.LayoutParams lEditTextPrecisionLayoutParams  = new TableRow.LayoutParams(CRVisiteSousTraitantActivity.LARGEUR_ECRAN, LayoutParams.WRAP_CONTENT);
        lEditTextPrecisionLayoutParams.setMargins(10,0,10,10)  ;
        mLayoutEditTextPrecision = new LinearLayout(getContext()) ;

        mLayoutEditTextPrecision.setGravity(Gravity.TOP);

        mEditTextCommentaireGeneral   = new EditText(getContext());
        // Keeps the editor at least two lines tall, even when the comment is empty.
        mEditTextCommentaireGeneral.setMinLines(2);
        mEditTextCommentaireGeneral.setTextColor(TEXT_COLOR);
        mEditTextCommentaireGeneral.setTextSize(TEXT_SIZE);
        mEditTextCommentaireGeneral.setHint("Entrez ici, si nécessaire, des précisions d'ordre général ...") ;
        mEditTextCommentaireGeneral.setText(pCommentaire) ;
        mEditTextCommentaireGeneral.setLayoutParams(MATCH);
        mEditTextCommentaireGeneral.setGravity(Gravity.CENTER_VERTICAL);

        mLayoutEditTextPrecision.addView(mEditTextCommentaireGeneral);

        mLayoutEditTextPrecision.setLayoutParams(lEditTextPrecisionLayoutParams);

        lDeuxiemeLigne.addView(mLayoutEditTextPrecision) ;
    }
    
    @Override
    public String toString() 
    {
        // Serialises the row as the label, then ">!<", then the editor text; with the entry "RAS"
        // this gives "Commentaire Général>!<RAS". The label is the fixed text set in the
        // constructor, so only the part after the separator varies.
        return(	mTextViewFamille.getText().toString()            + ">!<" +
                mEditTextCommentaireGeneral.getText().toString()
        );
    }  
    
}
