/*
 * Activity that inflates the fac_fragment layout and hands both the confirmed-save step and
 * cleanup to the FacVue fragment inside it, found by the id fac_vue.
 */
package com.zenvarix.sevenperso.fac.fac;

import android.os.Bundle;
import android.util.Log;

import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.activite_enrichie.ActiviteAvecSauvegardeSurveilleAuto;

public class FacFragment extends ActiviteAvecSauvegardeSurveilleAuto
{
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		Log.d( "FacFragment", "OnCreate" );
		super.onCreate( savedInstanceState );

		setContentView( R.layout.fac_fragment );
	}

	@Override
	protected boolean clickSauvegardeConfirmee()
	{
		// The lookup works only after setContentView has inflated the layout, and the cast needs
		// the fac_vue fragment to be a FacVue; the fragment's result is returned unchanged.
		FacVue lFacVue= ( FacVue ) this.getFragmentManager().findFragmentById( R.id.fac_vue );
		return( lFacVue.clickSauvegardeConfirmee() );
	}

    @Override
	protected void onDestroy()
	{
       	Log.d( "FacFragment", "OnDestroy" );
		super.onDestroy();
	}

	@Override
	protected void nettoie()
	{
		Log.d( "FacFragment", "nettoie" );

		FacVue lFacVue= ( FacVue ) this.getFragmentManager().findFragmentById( R.id.fac_vue );
		// The fragment is cleaned before super.nettoie runs.
		lFacVue.nettoie();

		super.nettoie();
	}
}
