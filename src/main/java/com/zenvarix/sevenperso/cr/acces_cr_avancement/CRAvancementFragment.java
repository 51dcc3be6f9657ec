/*
 * Activity that shows its layout and places a CRAvancementGridViewFragment, tagged liste_CR, into
 * the cr_avancement_vue_lf container.
 */
package com.zenvarix.sevenperso.cr.acces_cr_avancement;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.cr.cr_avancement.CRAvancementGridViewFragment;

/**
 * Activite qui affiche la liste des CR réalisés pour ce client.
 */
public class CRAvancementFragment extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cr_avancement_fragment);

		// Only on a fresh start: after recreation the fragment manager restores the earlier
		// fragment, so adding it again would give two.
		if (savedInstanceState == null) {
		Fragment lFragmentListeCR = new CRAvancementGridViewFragment();
		FragmentManager lFragmentManager = this.getFragmentManager();
		lFragmentManager.beginTransaction()
				.add(R.id.cr_avancement_vue_lf, lFragmentListeCR, "liste_CR")
				.commit();
		}

	}

}
