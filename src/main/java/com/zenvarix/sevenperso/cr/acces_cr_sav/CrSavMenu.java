/*
 * Fragment showing the cr_sav_menu layout, whose button starts CrSavActivity for a new report.
 * Setup runs in onActivityCreated because the button is looked up through the hosting activity's
 * view tree, which has to exist first. init must call getViews before setListener so the button
 * field is set before a listener is attached.
 */
package com.zenvarix.sevenperso.cr.acces_cr_sav;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.cr.cr_sav.CrSavActivity;
import com.zenvarix.sevenperso.fac.fac.FacVue;
import com.zenvarix.sevenperso.interfaces.Initialisation;

public class CrSavMenu extends Fragment implements Initialisation, View.OnClickListener{

	private Fragment f;

	private Button mBtnNouveauCR;

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.cr_sav_menu, container,false);

		return v;
	}

	//les composantes sont instanciée a ce moment la
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);

		this.init();

	}

	@Override
	public void onClick(View v) {
		Intent lIntent;
		String ceub;
		String lIdCR;

		// Builds the new report's extras. nom_dossier comes from the hosting activity's own
		// intent, and id_CR is the current number from FacVue converted to text.
		switch (v.getId()){

			case R.id.btn_cr_sav_menu_nouveau_CR:
				lIntent = new Intent(getActivity(), CrSavActivity.class);
				ceub = getActivity().getIntent().getStringExtra("nom_dossier");
				lIdCR = String.valueOf(FacVue.getmNumeroCourantCrSav());

				lIntent.putExtra("id_CR", lIdCR);
				lIntent.putExtra("nom_dossier", ceub);

				startActivity(lIntent);

				break;
		}

	}

	@Override
	public void getViews() {
		// findViewById returns null if the id is absent from the activity layout, and setListener
		// would then throw.
		this.mBtnNouveauCR = (Button)getActivity().findViewById(R.id.btn_cr_sav_menu_nouveau_CR);
	}

	@Override
	public void setListener() {
		this.mBtnNouveauCR.setOnClickListener(this);
	}

	@Override
	public void init() {
		this.getViews();
		this.setListener();
	}
}
