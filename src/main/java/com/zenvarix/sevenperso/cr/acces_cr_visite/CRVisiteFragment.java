package com.zenvarix.sevenperso.cr.acces_cr_visite;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.cr.cr_visite.CRVisiteGridViewFragment;
import com.zenvarix.sevenperso.cr.cr_visite_sous_traitant.CRVisiteSousTraitantGridViewFragment;

public class CRVisiteFragment extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set first, since both containers used below come from it.
		setContentView(R.layout.cr_visite_fragment);

		//ON INSTANCIE NOS FRAGMENTS
		Fragment lFragmentListeCR = new CRVisiteGridViewFragment();
		Fragment lFragmentListeCRSousTraitant = new CRVisiteSousTraitantGridViewFragment();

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
		//la premier ligne de fragments on genere la liste des CRVISITE
		if (savedInstanceState == null) {
		getFragmentManager().beginTransaction().add(R.id.cr_visite_vue_lf, lFragmentListeCR, "liste_CR").commit();

		//la deuxieme ligne de fragments on genere la liste des CRVISITESOUSTRAITANT
		getFragmentManager().beginTransaction().add(R.id.cr_visite_sous_traitant_vue_lf, lFragmentListeCRSousTraitant, "liste_CR_sous_traitant").commit();
		}

	}
}
