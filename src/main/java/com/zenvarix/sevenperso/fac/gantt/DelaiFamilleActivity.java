/*
 * Edits, for each family, a planned start date, a planned works delay and a shift delay, all held
 * in FacVue.mFAC.mTableauDesDelaisFamilleBO. onCreate stores itself in the static mActivity,
 * inflates the layout and calls init. init finds the views, hooks up the save button, builds a
 * four-column header sized as percentages of the screen width, and adds one LigneFamille row per
 * list entry in list order. Saving copies each row's texts back into the entry at the same index
 * and shows a toast. The static fields are shared between instances and cleared on destroy only by
 * the instance that last set mActivity.
 */
package com.zenvarix.sevenperso.fac.gantt;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.activite_enrichie.ActiviteAvecSauvegardeSurveilleAuto;
import com.zenvarix.sevenperso.fac.fac.FacVue;
import com.zenvarix.sevenperso.interfaces.Initialisation;
import com.zenvarix.sevenperso.objet_metier.DelaisFamilleBO;

public class DelaiFamilleActivity extends ActiviteAvecSauvegardeSurveilleAuto implements Initialisation, View.OnClickListener
{
	// En pixel
	public static int LARGEUR_ECRAN;

	// Pourcentages Largeur Ecran
	public static final int POURCENTAGE_LARGEUR_ECRAN_COLONNE_FAMILLE= 27;
	public static final int POURCENTAGE_LARGEUR_ECRAN_COLONNE_DATE= 20;
	public static final int POURCENTAGE_LARGEUR_ECRAN_COLONNE_DELAI_PREV_TRAVAUX= 20;
	public static final int POURCENTAGE_LARGEUR_ECRAN_COLONNE_DELAI_DECALAGE = 20;

	LinearLayout mLayoutFamille;
	private TextView mTitreFamille;
	private LinearLayout mLayoutDatePrevisionnelleDeDemarrage;
	private TextView mTitreDatePrevisionnelleDeDemarrage;		// Texte : Date Prev. Démarrage
	private LinearLayout mLayoutDelaiPrevisionnelDesTravaux;
	private TextView mTitreDelaiPrevisionnelDesTravaux;				// "Délai Prev. Travaux"
	private LinearLayout mLayoutDelaiDecalage;
	private TextView mTitreDelaiDecalage;							// "Délai Décalage"
	private LinearLayout mLinearLayoutTitresColonnes;				// Famille, Date Prev. Démarrage, Délai Prev. Travaux, Délai décalage

	private ScrollView sv;
	private View scrollbar;

	private TextView mTVEnregistrer;

	/**
	 * Holds one LigneFamille child per entry; enregistrement pairs child i with list entry i.
	 */
	private static TableLayoutDesLignesFamille mTableLayoutDesLignesFamille;

	/**
	 * Compared with equals, so only a row showing exactly this text is saved as an empty date.
	 */
	static final String DATE_INDEFINIE= "   Indéfinie    ";		// Laisser les espaces qui compte comme de vrais caractères si on change cette chaine !!!


	/**
	 * Set in onCreate before init, because getViews and the static tailleEcran reach views and the
	 * window service through it.
	 */
	static Activity mActivity;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		mActivity= this;
   	 	setContentView( R.layout.delai_famille_activity );
		// init needs the inflated layout, so it comes after setContentView.
		init();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// The shared flag is set after the default back handling has run.
		Constantes.FROM= true;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Another instance may have replaced the statics since; only the instance still recorded
		// clears them, so a newer instance's table is kept.
		if( mActivity == this )
		{
			mActivity= null;
			mTableLayoutDesLignesFamille= null;
		}
	}

	@Override
	protected boolean clickSauvegardeConfirmee()
	{
		// The value returned is the mSaved set here and again in enregistrement.
		mSaved= true;
		enregistrement();
		return( mSaved );
	}

	@Override
	public void getViews()
	{
		scrollbar = mActivity.findViewById( R.id.PC_btn_up );
		// The up button's background alpha is set to 10 out of 255, nearly transparent.
		scrollbar.getBackground().setAlpha( 10 );
		sv= ( ScrollView ) mActivity.findViewById( R.id.famille_scrollview );
		mLinearLayoutTitresColonnes= ( LinearLayout ) mActivity.findViewById( R.id.famille_row_titre );
		mTVEnregistrer= ( TextView ) findViewById( R.id.delai_famille_enregistrer );
	}

	@Override
	public void setListener()
	{
		mTVEnregistrer.setOnClickListener( this );
	}

	@Override
	public void init()
	{
		getViews();
		setListener();

		// Must follow getViews, since it adds the table to sv and the header blocks to
		// mLinearLayoutTitresColonnes.
		creeObjetsGraphiquesTableauColonne();

		// Rows are added in list order, which lets enregistrement match child i to entry i; an
		// empty list leaves only the header.
		for( DelaisFamilleBO lDF : FacVue.mFAC.mTableauDesDelaisFamilleBO )
		{
  		    LigneFamille lLigneFamille= new LigneFamille( this, lDF );
		    mTableLayoutDesLignesFamille.addView( lLigneFamille );
		}

		// Called last, once all rows are in place.
		surveilleModifications();
	}

	private void creeObjetsGraphiquesTableauColonne()
	{
		mTableLayoutDesLignesFamille= new TableLayoutDesLignesFamille( this );

		TableLayout.LayoutParams lp= new TableLayout.LayoutParams( TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT );
		mTableLayoutDesLignesFamille.setLayoutParams( lp );

		// A ScrollView takes a single direct child, so the whole row table goes in as that child.
		sv.addView( mTableLayoutDesLignesFamille );

		// Must run before the setWidth calls below, which read LARGEUR_ECRAN. Example: a 1080 px
		// width gives a family column of 1080*27/100 = 291 px, since integer division drops the
		// .6, and 216 px for each 20 % column.
		tailleEcran();

		LinearLayout.LayoutParams WRAP10= new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		// One params object, with 10 px margins on every side, is shared by all four header
		// blocks.
		WRAP10.setMargins(10,10,10,10);

        // Famille
		mLayoutFamille= new LinearLayout( this );
		mTitreFamille = new TextView(this);
        mTitreFamille.setText( "Famille" );
        mTitreFamille.setWidth( ( LARGEUR_ECRAN * POURCENTAGE_LARGEUR_ECRAN_COLONNE_FAMILLE )/100 );
        mTitreFamille.setGravity( Gravity.BOTTOM );
        mTitreFamille.setTextColor( getResources().getColor( R.color.noir ) );
        mTitreFamille.setTextSize( 20 );
		mLayoutFamille.addView( mTitreFamille );
	    mLayoutFamille.setLayoutParams( WRAP10 );
        mLinearLayoutTitresColonnes.addView( mLayoutFamille );

		mLayoutDatePrevisionnelleDeDemarrage = new LinearLayout(this);
        mTitreDatePrevisionnelleDeDemarrage = new TextView(this);
        mTitreDatePrevisionnelleDeDemarrage.setText( "Date Prev. Démarrage" );
        mTitreDatePrevisionnelleDeDemarrage.setTextColor( getResources().getColor( R.color.noir ) );
        mTitreDatePrevisionnelleDeDemarrage.setTextSize( 20 );
        mTitreDatePrevisionnelleDeDemarrage.setWidth( ( LARGEUR_ECRAN * POURCENTAGE_LARGEUR_ECRAN_COLONNE_DATE ) / 100 );
        mTitreDatePrevisionnelleDeDemarrage.setGravity( Gravity.BOTTOM );
        mLayoutDatePrevisionnelleDeDemarrage.addView( mTitreDatePrevisionnelleDeDemarrage );
        mLayoutDatePrevisionnelleDeDemarrage.setLayoutParams( WRAP10 );
        mLinearLayoutTitresColonnes.addView( mLayoutDatePrevisionnelleDeDemarrage );

        // Delais Prev./travaux
        mLayoutDelaiPrevisionnelDesTravaux = new LinearLayout(this);
        mTitreDelaiPrevisionnelDesTravaux = new TextView(this);
        mTitreDelaiPrevisionnelDesTravaux.setText( "Délai Prev. Travaux" );
        mTitreDelaiPrevisionnelDesTravaux.setTextColor( getResources().getColor( R.color.noir ) );
        mTitreDelaiPrevisionnelDesTravaux.setTextSize( 20 );
        mTitreDelaiPrevisionnelDesTravaux.setWidth( ( LARGEUR_ECRAN * POURCENTAGE_LARGEUR_ECRAN_COLONNE_DELAI_PREV_TRAVAUX ) / 100 );
        mTitreDelaiPrevisionnelDesTravaux.setGravity( Gravity.BOTTOM );

        // Delais Decalage
        mLayoutDelaiDecalage = new LinearLayout(this);
        mTitreDelaiDecalage = new TextView(this);
        mTitreDelaiDecalage.setText( "Délai Décalage" );
        mTitreDelaiDecalage.setGravity( Gravity.BOTTOM );
        mTitreDelaiDecalage.setTextColor( getResources().getColor( R.color.noir ) );
        mTitreDelaiDecalage.setTextSize( 20 );
		mTitreDelaiDecalage.setWidth( ( LARGEUR_ECRAN * POURCENTAGE_LARGEUR_ECRAN_COLONNE_DELAI_DECALAGE ) / 100 );

		mLayoutDelaiPrevisionnelDesTravaux.addView( mTitreDelaiPrevisionnelDesTravaux );
		mLayoutDelaiDecalage.addView( mTitreDelaiDecalage );

		mLayoutDelaiDecalage.setLayoutParams( WRAP10 );
        mLayoutDelaiPrevisionnelDesTravaux.setLayoutParams( WRAP10 );

        // Added after the date block, so the header reads family, date, planned delay, shift
        // delay.
        mLinearLayoutTitresColonnes.addView( mLayoutDelaiPrevisionnelDesTravaux );
        mLinearLayoutTitresColonnes.addView( mLayoutDelaiDecalage );

		mLinearLayoutTitresColonnes.invalidate();
	}

   	@Override
	public void onClick( View v )
   	{
        switch( v.getId() )
        {
        	case R.id.delai_famille_enregistrer :
        		clickSauvegardeConfirmee();
        		// clickSauvegardeConfirmee has just set mSaved, so RESULT_OK is returned to the
        		// activity that started this one.
        		if( mSaved )
            		setResult( RESULT_OK );
        		break;

        	default:
 				break;
    	}
    }

 	public void enregistrement()
	{
 		mSaved= true;

        // Index i addresses both the table's child and the list entry, so the two must have the
        // same order and length.
        for( int i= 0; i < mTableLayoutDesLignesFamille.getChildCount(); i++ )
        {
        	LigneFamille lLigneFamille= ( LigneFamille ) mTableLayoutDesLignesFamille.getChildAt( i );

        	// Si la valeur est indéfinie, on met un blanc
        	if( lLigneFamille.mTextViewDatePrevisionnelleDeDemarrage.getText().toString().equals( DATE_INDEFINIE ) )
        		FacVue.mFAC.mTableauDesDelaisFamilleBO.get( i ).mDatePrevisionnelleDeDemarrage= "" ;
        	else
        		FacVue.mFAC.mTableauDesDelaisFamilleBO.get( i ).mDatePrevisionnelleDeDemarrage= lLigneFamille.mTextViewDatePrevisionnelleDeDemarrage.getText().toString();

        	// Both delay fields are copied exactly as typed, with no number check.
        	FacVue.mFAC.mTableauDesDelaisFamilleBO.get( i ).mDelaiPrevisionnelDesTravaux= lLigneFamille.mEditTextDelaiPrevisionnelDesTravaux.getText().toString();
        	FacVue.mFAC.mTableauDesDelaisFamilleBO.get( i ).mDelaiDecalage= lLigneFamille.mEditTextDelaiDecalage.getText().toString();
        }

		toast( "Délais enregistrés !", Toast.LENGTH_LONG );
	}


	// Recupere la taille de l'ecran et stocke la largeur dans une variable
	public static void tailleEcran()
	{
		// Reaches the default display through the static mActivity, so it works only between
		// onCreate and the onDestroy that clears it.
		WindowManager wm= ( WindowManager ) mActivity.getSystemService( Context.WINDOW_SERVICE );
		Display display  = wm.getDefaultDisplay();

		Point size = new Point();
		display.getSize( size );
		int width = size.x;

		// Stores the full display width in pixels from Display.getSize, which every later column
		// width calculation uses.
		LARGEUR_ECRAN= width;
	}
}
