/*
 * Screen that edits the list of checkpoints and stores it in the default shared preferences.
 * onCreate keeps the activity in a static, and init then finds the views and builds the scrolling
 * table and column headers, which also sets the screen width the rows depend on. init then fills
 * the table with one row per stored record, or one blank row. Saving checks that each family name
 * forms a single run of rows, then rewrites keys PC0, PC1, … from the rows that have both a family
 * and a control. onDestroy releases the static activity, table and clicked row.
 */
package com.zenvarix.sevenperso.parametre.point_de_controle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.Fonctions;
import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.activite_enrichie.ActiviteAvecSauvegardeSurveilleAuto;
import com.zenvarix.sevenperso.interfaces.Initialisation;

import java.util.ArrayList;

public class ParametrePointDeControleActivity extends ActiviteAvecSauvegardeSurveilleAuto implements Initialisation, View.OnClickListener 
{
	/////////////////////
	/// CONSTANTES /////
	///////////////////
	public static final int SELECTIONNE_FICHIER = 1;
		
	///////////////////////////
	/// VARIABLES D'OBJETS ///
	///////////////////////
	public static int LARGEUR_ECRAN;		
	/**
	 * Static so the static tailleEcran can reach a window manager; set in onCreate before init
	 * uses it, and cleared only by the instance that set it.
	 */
	static Activity mActivity;
	private View scrollbar;
	private ScrollView sv;
	private LinearLayout mLinearLayoutTitresColonnes;
	/**
	 * Holds every row; row handlers cast their parent to this type, and onDestroy nulls it for its
	 * own activity.
	 */
	private static TableLayoutDesLignesPC mTableLayoutDesLignesPC;
	LinearLayout mLayoutFamille;
	private LinearLayout mLayoutControle;
	private LinearLayout mLayoutCBSignature;
	private LinearLayout mLayoutCBPhoto;
	private LinearLayout mLayoutCBAnachronisme;
	// Le SharedPreferences reçus :
	private SharedPreferences mPrefs;
	// Le SharedPreferences.Editor qui permettra d'éditer les préférences
	private SharedPreferences.Editor mEditor;
	
	private TextView mTVEnregistrer;
	private TextView mTitreFamille;
	private TextView mTitreControle;
	private TextView mTitreSignature;
	private TextView mTitrePhoto;
	private TextView mTitreAnachronisme;

	//////////////////
	/// SURCHARGE ///
	////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must precede init, since getViews and tailleEcran read mActivity.
		mActivity = this;	
		setContentView(R.layout.parametre_point_de_controle_activity);
		init();
	}
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		Constantes.FROM=true;
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Clears the statics only if they still point at this instance, so an instance created
		// later keeps its own references when an older one is destroyed.
		if(mActivity == this)
		{
			mActivity = null;
			mTableLayoutDesLignesPC = null;
		}
		// Drops the clicked-row reference when it belongs to this activity, so the static does not
		// keep a destroyed activity's views alive.
		if(LignePointDeControle.mLigneCliquee != null && LignePointDeControle.mLigneCliquee.getContext() == this)
		{
			LignePointDeControle.mLigneCliquee = null;
		}
	}
	
	// ***********************************************************************************************************
	// VIRTUELS ET INTERFACE
	// ***********************************************************************************************************
	@Override
	protected boolean clickSauvegardeConfirmee() 
	{
		// mSaved starts true and ends false only on a duplicate family. A name is checked against
		// earlier runs only when it differs from the row above. So rows A, A, B, A report a
		// duplicate on the fourth row, while A, A, B pass, and a blank row between two A rows does
		// not split the run, since blank rows are skipped.
		mSaved = true;
		String lDerniereFamille = "";
		boolean lBoolDoublon = false;
		ArrayList<String> lTableauDesFamillesDePC = new ArrayList<String>();

		
		for (int i=0; i<mTableLayoutDesLignesPC.getChildCount(); i++)
		{
			LignePointDeControle lPC = (LignePointDeControle)mTableLayoutDesLignesPC.getChildAt(i);
			if(lPC.aUnSens())
			{
				String lFamilleCourante = lPC.mEditTextFamille.getText().toString();
				if(!lFamilleCourante.equals(lDerniereFamille))
				{
					for (String lFamille : lTableauDesFamillesDePC)
					{
						if(lFamille.equals(lFamilleCourante))
						{
							lBoolDoublon = true;
						}
					}
					lTableauDesFamillesDePC.add(lFamilleCourante);
					lDerniereFamille = lFamilleCourante;
				}
			}
		}
		
		if(lBoolDoublon)
		{
			// Il y a un doublon de nom de famille
			mSaved = false;
			toast("Les noms de famille doivent être uniques !", Toast.LENGTH_LONG);
		}
		else
		{
			// enregistrement sets mSaved to true again and writes the preferences.
			enregistrement();
		}
		// onClick in this class reads mSaved rather than this return value.
		return mSaved;
	}
	
	@Override
	public void getViews() 
	{
    	// Pour la scrollbar
		scrollbar = (View)  	 mActivity.findViewById(R.id.PC_btn_up);
		// Alpha 10 out of 255 leaves the scroll button background nearly transparent.
		scrollbar.getBackground().setAlpha(10);
		sv	   	  = (ScrollView) mActivity.findViewById(R.id.PC_mascrollview);     	
    	mLinearLayoutTitresColonnes = (LinearLayout) mActivity.findViewById(R.id.PC_row_titre);
    	// Uses this activity's findViewById; the others go through mActivity, which is the same
    	// instance once onCreate has run.
    	mTVEnregistrer = (TextView)findViewById(R.id.parametre_point_de_controle_enregistrer);
	}



	@Override
	public void setListener() 
	{
		mTVEnregistrer.setOnClickListener(this);
	}
	
	// ***********************************************************************************************************
	// INITIALISATION
	// ***********************************************************************************************************
	@Override
	public void init()
	{	
		// Order matters. The scroll view must be found before the table is added to it, and the
		// table and screen width must exist before any row is built, since rows size themselves
		// from LARGEUR_ECRAN.
		getViews();
		setListener();
		creeObjetsGraphiquesTableauColonne();
		// On essaie de récupérer le fichier de préférence de l'application :
		mPrefs  = PreferenceManager.getDefaultSharedPreferences(this);		
		mEditor = mPrefs.edit();	
				
		// Each array goes to the row constructor, which reads indices 1 to 6 of it.
		ArrayList<String[]> lListeParamPC = Fonctions.chargeTabParametrePC(ParametrePointDeControleActivity.this);
	
		if(lListeParamPC.isEmpty()) // Cas de la création d'un nouveau paramètre :
		{
			LignePointDeControle lLignePointDeControle = new LignePointDeControle(this);
			mTableLayoutDesLignesPC.addView(lLignePointDeControle);
		}
		else // Cas ou l'on modifie un paramètre :
		{
			for (String[] lPointCourant : lListeParamPC) 
			{
				LignePointDeControle lLignePointDeControle = new LignePointDeControle(this,lPointCourant);
				mTableLayoutDesLignesPC.addView(lLignePointDeControle);
			}			
		}
		surveilleModifications();
	}
	
	/////////////////////////////////////////
	// CREATION D'OBJETS GRAPHIQUES DES FAMILLES COLONNES :
	/////////////////////////////////////////
	private void creeObjetsGraphiquesTableauColonne() 
	{
		// 1) CREATION DE LA TABLELAYOUT CONTENANT LES LIGNESPARAMETREPC
		mTableLayoutDesLignesPC = new TableLayoutDesLignesPC(this);
		// A ScrollView accepts a single direct child, so this table must be the only view added to
		// it.
		TableLayout.LayoutParams lp = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
		mTableLayoutDesLignesPC.setLayoutParams(lp);
		sv.addView(mTableLayoutDesLignesPC);
 
		// 2) CREATION DES TITRES (FAMILLE, CONTROLE ....) :
		tailleEcran();
		// tailleEcran runs before the header widths below and before init builds any row.
		LinearLayout.LayoutParams WRAP10 = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		WRAP10.setMargins(10, 10, 10, 10);    
		
		// Les Textviews Famille :
		TableLayout.LayoutParams lFamilleLayoutParams = new TableLayout.LayoutParams((int)(LARGEUR_ECRAN * 0.3), TableLayout.LayoutParams.WRAP_CONTENT);
		lFamilleLayoutParams.setMargins(10, 10, 10, 10);
		mLayoutFamille = new LinearLayout(this);
		mTitreFamille = new TextView(this);
		mTitreFamille.setText("Famille");
		// Header widths repeat the row fractions: 30% here, then control and the narrow box
		// columns.
		mTitreFamille.setWidth((int) (LARGEUR_ECRAN * 0.3));
		mTitreFamille.setTextColor(getResources().getColor(R.color.noir));
		mTitreFamille.setTextSize(20);
		mLinearLayoutTitresColonnes.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL );
		
		
		mLayoutFamille.addView(mTitreFamille);
		mLayoutFamille.setLayoutParams(WRAP10);
		mLinearLayoutTitresColonnes.addView(mLayoutFamille);
		
		// Les Textviews du controle :
		TableLayout.LayoutParams lControleLayoutParams = new TableLayout.LayoutParams((int) (LARGEUR_ECRAN * 0.5), TableLayout.LayoutParams.WRAP_CONTENT);
		lControleLayoutParams.setMargins(10, 10, 10, 10); 
		
		mLayoutControle    = new LinearLayout(this);
		mTitreControle = new TextView(this);
		mTitreControle.setText("Controle");
		mTitreControle.setTextColor(getResources().getColor(R.color.noir));
		mTitreControle.setTextSize(20);
		mTitreControle.setWidth((int)(LARGEUR_ECRAN * 0.50));
		// The later call wins, so the control header is 48% wide against the 50% control block in
		// each row.
		mTitreControle.setWidth((int)(LARGEUR_ECRAN * 0.48));
		
		mLayoutControle.addView(mTitreControle);
		mLayoutControle.setLayoutParams(WRAP10);
		mLinearLayoutTitresColonnes           .addView(mLayoutControle);
		
		// Les Textviews de la signature :
		mLayoutCBSignature   = new LinearLayout(this);
		mTitreSignature  = new TextView(this);
		mTitreSignature .setText("Doc à ouvrir");
		mTitreSignature .setTextColor(getResources().getColor(R.color.noir));
		mTitreSignature .setTextSize(20);
		mTitreSignature .setWidth((int)(LARGEUR_ECRAN * 0.05));
		
		
		// Les Textviews du bouton photo :
		mLayoutCBPhoto   = new LinearLayout(this);
		mTitrePhoto  = new TextView(this);
		mTitrePhoto .setText("Photo");
		mTitrePhoto .setTextColor(getResources().getColor(R.color.noir));
		mTitrePhoto .setTextSize(20);
		mTitrePhoto  .setWidth((int)(LARGEUR_ECRAN * 0.05));
		
		// Les Textviews du bouton anachronisme :
		mLayoutCBAnachronisme   = new LinearLayout(this);
		mTitreAnachronisme = new TextView(this);
		mTitreAnachronisme.setText("Anachro");
		mTitreAnachronisme.setTextColor(getResources().getColor(R.color.noir));
		mTitreAnachronisme.setTextSize(20);
		mTitreAnachronisme.setWidth((int)(LARGEUR_ECRAN * 0.07));
		
		// A rotation from -30 to -30 degrees over zero time, kept after it ends, tilts the three
		// checkbox headers 30 degrees anticlockwise about their top-left corner; one animation
		// object is shared by all three.
		RotateAnimation animation = new RotateAnimation(-30, -30, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(0);
		mLayoutCBSignature.setAnimation(animation);
		mLayoutCBPhoto.setAnimation(animation);
		mLayoutCBAnachronisme.setAnimation(animation);
		
		mLayoutCBSignature.addView(mTitreSignature);
		mLayoutCBPhoto.addView(mTitrePhoto);
		mLayoutCBAnachronisme.addView(mTitreAnachronisme);
		
		
		
		mLayoutCBPhoto    .setLayoutParams(WRAP10);
		mLayoutCBSignature.setLayoutParams(WRAP10);
		
		
		mLinearLayoutTitresColonnes.addView(mLayoutCBSignature);
		mLinearLayoutTitresColonnes.addView(mLayoutCBPhoto);
		mLinearLayoutTitresColonnes.addView(mLayoutCBAnachronisme);
		
		
        mLinearLayoutTitresColonnes.invalidate();
   
	}
	
	// ***********************************************************************************************************
	// ONCLICK LISTENER
	// ***********************************************************************************************************
	@Override
	public void onClick(View v) 
	{
		// Only the save text view is registered with this listener, in setListener.
		switch (v.getId()) 
		{
			////////////////////////////////
			/// ENREGISTRER LES REGLAGES ///
			////////////////////////////////
			case  R.id.parametre_point_de_controle_enregistrer :
				
				// Row clicks clear mSaved; it is set again only when saving succeeds, and only
				// then is RESULT_OK returned to the caller.
				clickSauvegardeConfirmee();
				if(mSaved)
				{
					this.setResult(RESULT_OK);
				}
				break;
		}
	}
    
	// ****************************************************************************************************************************************************
	// ENREGISTREMENT EN MEMOIRE TABLETTE DES PARAMETRES DE POINTS DE CONTROLE :
	// ****************************************************************************************************************************************************
	public void  enregistrement()
	{
		mSaved = true;
		// ****************************
		// Les points de controle :
		// ****************************
			// 1) On supprime d'abord les points de controle déjà existants
			int i=0;
			// Old keys are removed from PC0 upward until the first missing index. The new ones are
			// then written densely from PC0, so four rows with the third blank are stored as PC0,
			// PC1 and PC2.
			while(mPrefs.contains("PC"+i))
			{
				mEditor.remove("PC"+i);
				i++;
			}
		
			// 2) Puis on les remplace par ceux de l'écran (mémorisés dans la table layout)	
				int lIndexFinalDuPC = 0;
				for (i=0; i<mTableLayoutDesLignesPC.getChildCount(); i++)
				{
					LignePointDeControle lPC = (LignePointDeControle)mTableLayoutDesLignesPC.getChildAt(i);
					if(lPC.aUnSens())
					{
						mEditor.putString("PC"+(lIndexFinalDuPC++), lPC.toString());
					}
				}
			
		// commit writes the removals and new values synchronously before the toast.
		mEditor.commit();	
		// Dernier toast pour la route
		toast("Points de contrôle enregistrés !", Toast.LENGTH_LONG);
	}
	
	// ****************************************************************************************************************************************************		
	// 			CALCUL DE LA LARGEUR D'ECRAN  
	// ****************************************************************************************************************************************************
	public  static void tailleEcran()
	{
	   // Requires mActivity to be set; stores the default display width in pixels, which all rows
	   // and headers scale from.
	   WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
	   Display display = wm.getDefaultDisplay();
	  
		LARGEUR_ECRAN = display.getWidth() * 1;  // deprecated
	  
	}
	
	// ****************************************************************************************************************************************************
	// GESTION DES REPONSE A L'ACTIVITE DE L'ACTIVITY FILE BROWSER
	// ****************************************************************************************************************************************************
 
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
 
        // Branches on the result code only; requestCode is not examined.
        switch (resultCode) 
        {
        case RESULT_OK:
            break;
        default:
        	// Any result other than RESULT_OK unchecks the signature box of the last row that
        	// checked it, if there is one.
        	if(LignePointDeControle.mLigneCliquee != null)
        	{
        		LignePointDeControle.mLigneCliquee.mCbSignature.setChecked(false);
        	}
            // CANCELLED, FAILED, etc
        }
    }
    
    // TextView dessinée avec une rotation de 45°
    public class AngledTextView extends TextView 
    {	    
	    /**
	     * Non-static inner class, so building one needs an enclosing activity instance.
	     */
	    public AngledTextView(Context context, AttributeSet attrs) 
	    {
	        super(context, attrs);
	    }
	 
		@Override
	    protected void onDraw(Canvas canvas) 
	    {
	        // Rotates 45 degrees clockwise around the view's centre; save and restore keep the
	        // rotation from affecting anything drawn after this view.
	        canvas.save();
	        canvas.rotate(45, this.getWidth()/2, this.getHeight()/2);
	        super.onDraw(canvas);
	        canvas.restore();
	    }
	}
}
