/*
 * Fragment showing the cr_visite_menu layout with two buttons: one starts CRVisiteActivity and the
 * other CRVisiteSousTraitantActivity. Both forward the nom_dossier extra read from the hosting
 * activity's intent. The buttons are found through the activity's view tree, which is why init
 * runs from onActivityCreated. getViews must run before setListener so neither field is null when
 * listeners are attached.
 */
package com.zenvarix.sevenperso.cr.acces_cr_visite;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.cr.cr_visite.CRVisiteActivity;
import com.zenvarix.sevenperso.cr.cr_visite_sous_traitant.CRVisiteSousTraitantActivity;
import com.zenvarix.sevenperso.interfaces.Initialisation;

public class CRVisiteMenu extends Fragment implements Initialisation, View.OnClickListener{

	private Fragment f;

	private Button mBtnNouveauCR;
	private Button mBtnNouveauCRSousTraitant;

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.cr_visite_menu, container,false);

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
		Intent _intent;
		String ceub;

		// Both cases forward only nom_dossier; no id_CR extra is put, so the started activity
		// receives just the folder name.
		switch (v.getId()){

			case R.id.btn_cr_visite_menu_nouveau_CR:
				_intent = new Intent(getActivity(), CRVisiteActivity.class);
				ceub = getActivity().getIntent().getStringExtra("nom_dossier");

				_intent.putExtra("nom_dossier", ceub);

				startActivity(_intent);
				break;

			case R.id.btn_cr_visite_menu_nouveau_CR_sous_traitant:
				_intent = new Intent(getActivity(), CRVisiteSousTraitantActivity.class);
				ceub = getActivity().getIntent().getStringExtra("nom_dossier");

				_intent.putExtra("nom_dossier", ceub);

				startActivity(_intent);
				break;
		}

	}

	@Override
	public void getViews() {
		// If either id is missing from the activity layout, findViewById returns null and
		// setListener then throws on that field.
		this.mBtnNouveauCR = (Button)getActivity().findViewById(R.id.btn_cr_visite_menu_nouveau_CR);
		this.mBtnNouveauCRSousTraitant = (Button)getActivity().findViewById(R.id.btn_cr_visite_menu_nouveau_CR_sous_traitant);
	}

	@Override
	public void setListener() {
		this.mBtnNouveauCR.setOnClickListener(this);
		this.mBtnNouveauCRSousTraitant.setOnClickListener(this);
	}

	@Override
	public void init() {
		// Order matters: setListener dereferences the fields that getViews fills.
		this.getViews();
		this.setListener();
	}
}
