package com.zenvarix.sevenperso.cr.acces_cr_sav;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.cr.cr_sav.CrSavGridViewFragment;

public class CrSavFragment extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the transaction below, because the fragment is added into
		// a container that lives in this layout.
		setContentView(R.layout.cr_sav_fragment);

		//ON INSTANCIE NOS FRAGMENTS
		Fragment lFragmentListeCR = new CrSavGridViewFragment();
		/*
		on ajoute les fragments dans la vue
		pour se faire il faut recuperer le fragmentmanager grace a cette fonction
		getFragmentManager()
		puis on creer une transaction
		beginTransaction()
		on mets notre fragment dans la composante fragment gace a sa méthode add
		add(destination,object)
		puis il ne reste plus a valider la transaction
		commit();
		 */
		//la premier ligne de fragments on genere la liste des CRSAV
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.cr_sav_vue_lf, lFragmentListeCR, "liste_CR").commit();
		}
	}
}
