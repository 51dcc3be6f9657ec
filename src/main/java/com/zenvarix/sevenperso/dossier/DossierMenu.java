/*
 * Fragment for the dossier menu. Once the host activity exists, it looks up three buttons in the
 * activity's view tree and wires each one to a screen. Creation opens DossierClientNew, loading
 * opens ListeDossierActivity with typeDeChargement 0, and import starts the system content picker
 * with no type filter.
 */
package com.zenvarix.sevenperso.dossier;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.dossier.liste_dossier.ListeDossierActivity;

public class DossierMenu extends Fragment {
	
	private Button _btn_creation;
	private Button _btn_chargement;
	private Button _btn_importer;
	
	SharedPreferences prefs;
	SharedPreferences.Editor editor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dossier_menu, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		prefs = getActivity().getSharedPreferences("pref_seven", Context.MODE_PRIVATE);
		
		// Lookups go through getActivity(), so they only work once the view inflated in
		// onCreateView is attached to the activity, which holds by onActivityCreated.
		_btn_creation = (Button) getActivity().findViewById(R.id.btn_creation_dossier);
		_btn_chargement = (Button) getActivity().findViewById(R.id.btn_chargement_dossier);
		_btn_importer = (Button) getActivity().findViewById(R.id.btn_importation_dossier);

		_btn_creation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent _intent = new Intent(getActivity(), DossierClientNew.class);
				startActivity(_intent);

			}
		});

		_btn_chargement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent lIntent = new Intent(getActivity(), ListeDossierActivity.class);
				lIntent.putExtra("typeDeChargement", 0);
				startActivity(lIntent);
			}
		});
		
		_btn_importer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(android.content.Intent.ACTION_GET_CONTENT); 
	            intent.setType("*/*");  // indique qu'il n'y a pas de filtre sur le type de fichier 
	            startActivity(intent);
			}
		});

	}

}
