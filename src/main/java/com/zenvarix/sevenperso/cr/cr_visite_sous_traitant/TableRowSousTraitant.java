/*
 * Builds one editable table row for a subcontractor line of a visit report, from a
 * LigneCRVisiteSousTraitantBO. The first line shows the trade family, the subcontractor name, its
 * mail (or a red warning when there is none) and a send-by-mail checkbox. The second line holds a
 * multi-line field for precisions on the work. Cell widths are fixed fractions of
 * CRVisiteSousTraitantActivity.LARGEUR_ECRAN, so the value it holds when the row is built decides
 * them. toString serialises the family, the checkbox state and the name.
 */
package com.zenvarix.sevenperso.cr.cr_visite_sous_traitant;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zenvarix.sevenperso.objet_metier.cr_visite_sous_traitant.LigneCRVisiteSousTraitantBO;

public class TableRowSousTraitant extends TableRow implements View.OnClickListener
{
    // constantes
    private static final int TEXT_SIZE = 17;
    private static final int TEXT_COLOR = Color.BLACK;
	
	// Autres données
	public static int mLigneCliquee;


	// widgets
    public  TextView  mTextViewFamille;
    public  TextView  mTextViewMailSousTraitant ;
    public  CheckBox  mCBEnvoyerMail ;
    public  TextView  mTextViewSousTraitant;
    public  EditText  mEditTextPrecisions;
    private LinearLayout  mLayoutFamille;
    private LinearLayout  mLayoutSousTraitant;
    private LinearLayout  mLayoutMailSousTraitant;
    private LinearLayout  mLayoutEnvoyerMail;
    private LinearLayout  mLayoutEditTextPrecision;

	private Activity mCRVisiteSousTraitantActivity;

	/**
	 * getMail() on the given line must not return null, since isEmpty is called on it. mFamille,
	 * mSousTraitant and mPrecisions are copied into the widgets here, and this row never writes
	 * edits back to the line object.
	 */
	public TableRowSousTraitant(Activity pActivity,LigneCRVisiteSousTraitantBO pLigneCRVisiteSousTraitantBO)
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
        // The vertical container is the row's only child, and its two lines stack inside one table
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
        lPremiereLigne.setGravity(Gravity.CENTER_VERTICAL);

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

        setGravity(Gravity.BOTTOM) ;
        setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // on ajoute un textview avec le nom de la famille

        TableRow.LayoutParams lFamilleLayoutParams  = new TableRow.LayoutParams(((CRVisiteSousTraitantActivity.LARGEUR_ECRAN*40)/100), LayoutParams.WRAP_CONTENT);
        lFamilleLayoutParams.setMargins(10,10,10,10)  ;
        mLayoutFamille       = new LinearLayout(getContext()) ;
        mTextViewFamille     = new TextView(getContext()) ;
        mTextViewFamille.setTextColor(TEXT_COLOR) ;
        mTextViewFamille.setTextSize(TEXT_SIZE) ;
        mTextViewFamille.setText(pLigneCRVisiteSousTraitantBO.mFamille);
        mTextViewFamille.setLayoutParams(MATCH) ;
        mLayoutFamille.addView(mTextViewFamille) ;
        mLayoutFamille.setLayoutParams(lFamilleLayoutParams);
        lPremiereLigne.addView(mLayoutFamille) ;

        // on ajoute un textview avec le nom du sous traitant

        TableRow.LayoutParams lSousTraitantLayoutParams  = new TableRow.LayoutParams(((CRVisiteSousTraitantActivity.LARGEUR_ECRAN*25)/100), LayoutParams.WRAP_CONTENT);
        lSousTraitantLayoutParams.setMargins(10,10,10,10)  ;
        mLayoutSousTraitant       = new LinearLayout(getContext()) ;
        mTextViewSousTraitant     = new TextView(getContext()) ;
        mTextViewSousTraitant.setTextColor(TEXT_COLOR) ;
        mTextViewSousTraitant.setTextSize(TEXT_SIZE) ;
        mTextViewSousTraitant.setText(pLigneCRVisiteSousTraitantBO.mSousTraitant);
        mTextViewSousTraitant.setLayoutParams(MATCH) ;
        mLayoutSousTraitant.addView(mTextViewSousTraitant) ;
        mLayoutSousTraitant.setLayoutParams(lSousTraitantLayoutParams);
        lPremiereLigne.addView(mLayoutSousTraitant) ;

        // on ajoute un textview avec le mail du sous traitant

        TableRow.LayoutParams lMailSousTraitantLayoutParams  = new TableRow.LayoutParams(((CRVisiteSousTraitantActivity.LARGEUR_ECRAN*25)/100), LayoutParams.WRAP_CONTENT);
        lMailSousTraitantLayoutParams.setMargins(10,10,10,10)  ;
        mLayoutMailSousTraitant       = new LinearLayout(getContext()) ;
        mTextViewMailSousTraitant     = new TextView(getContext()) ;

        // Affichage du mail du sous traitant si il y en a un
        boolean lPossedeAdresseMail = !pLigneCRVisiteSousTraitantBO.getMail().isEmpty();
        if(lPossedeAdresseMail)
        {
            mTextViewMailSousTraitant.setTextColor(TEXT_COLOR) ;
        }
        else
        {
            mTextViewMailSousTraitant.setTextColor(Color.RED) ;
        }

        mTextViewMailSousTraitant.setTextSize(TEXT_SIZE) ;        
        mTextViewMailSousTraitant.setText(lPossedeAdresseMail?pLigneCRVisiteSousTraitantBO.getMail() : "PAS D'ADRESSE MAIL TROUVEE");
        mTextViewMailSousTraitant.setLayoutParams(MATCH) ;
        mLayoutMailSousTraitant.addView(mTextViewMailSousTraitant) ;
        mLayoutMailSousTraitant.setLayoutParams(lMailSousTraitantLayoutParams);
        lPremiereLigne.addView(mLayoutMailSousTraitant) ;
        
        // on ajoute une case à cocher pour l'envoi du mail 

        TableRow.LayoutParams lEnvoyerMailLayoutParams  = new TableRow.LayoutParams(((CRVisiteSousTraitantActivity.LARGEUR_ECRAN*10)/100), LayoutParams.WRAP_CONTENT);
        lEnvoyerMailLayoutParams.setMargins(10,10,10,10)  ;
        mLayoutEnvoyerMail       = new LinearLayout(getContext()) ;
        mCBEnvoyerMail           = new CheckBox(getContext()) ;
        mCBEnvoyerMail.setOnClickListener(this) ;
        // Cochage de la case en fonction de la présence ou l'absence de l'adresse mail
        mCBEnvoyerMail.setChecked(pLigneCRVisiteSousTraitantBO.mDiffusion && lPossedeAdresseMail);
        mCBEnvoyerMail.setGravity(Gravity.CENTER);
        mCBEnvoyerMail.setLayoutParams(WRAP_CONTENT);

        mLayoutEnvoyerMail.setGravity(Gravity.CENTER);
        mLayoutEnvoyerMail.addView(mCBEnvoyerMail)  ;
        mLayoutEnvoyerMail.setLayoutParams(lEnvoyerMailLayoutParams);
        lPremiereLigne.addView(mLayoutEnvoyerMail) ;

        // on ajoute un edittext pour les précisions sur les travaux réalisés par le sous traitant

        TableRow.LayoutParams lEditTextPrecisionLayoutParams  = new TableRow.LayoutParams(CRVisiteSousTraitantActivity.LARGEUR_ECRAN, LayoutParams.WRAP_CONTENT);
        lEditTextPrecisionLayoutParams.setMargins(10,0,10,10)  ;
        mLayoutEditTextPrecision = new LinearLayout(getContext()) ;

        mLayoutEditTextPrecision.setGravity(Gravity.TOP);
        mEditTextPrecisions   = new EditText(getContext());
        mEditTextPrecisions.setMinLines(2);
        mEditTextPrecisions.setTextColor(TEXT_COLOR);
        mEditTextPrecisions.setTextSize(TEXT_SIZE);
        mEditTextPrecisions.setHint("Entrez ici, si nécessaire, les précisions sur ces travaux...") ;
        mEditTextPrecisions.setText(pLigneCRVisiteSousTraitantBO.mPrecisions) ;
        mEditTextPrecisions.setLayoutParams(MATCH);
        mEditTextPrecisions.setGravity(Gravity.CENTER_VERTICAL);

        mLayoutEditTextPrecision.addView(mEditTextPrecisions);

        mLayoutEditTextPrecision.setLayoutParams(lEditTextPrecisionLayoutParams);

        lDeuxiemeLigne.addView(mLayoutEditTextPrecision) ;
    }
    
    @Override
    public String toString() 
    {
        // Serialises as the family, ">!<", the checkbox state as "true" or "false", ">!<", then
        // the subcontractor name; a ticked line with family "F" and name "S" gives "F>!<true>!<S".
        // Neither the precisions text nor the mail is included.
        return(	mTextViewFamille.getText().toString()            + ">!<" +
                mCBEnvoyerMail.isChecked()                       + ">!<" +
                mTextViewSousTraitant.getText().toString()       );
    }  

	@Override
	public void onClick(View pView) 
	{	
		if (pView == mCBEnvoyerMail)
		{	
		}
	}  
}
