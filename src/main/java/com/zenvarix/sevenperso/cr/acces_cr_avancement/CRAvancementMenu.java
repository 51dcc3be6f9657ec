package com.zenvarix.sevenperso.cr.acces_cr_avancement;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.cr.cr_avancement.CRAvancementActivity;
import com.zenvarix.sevenperso.interfaces.Initialisation;

/**
 * Fragment du menu des comptes rendus d'avancement, permettant d'en créer un nouveau
 *
 */
public class CRAvancementMenu extends Fragment implements Initialisation, OnClickListener {

	private Fragment f;
	private Button mBtnNouveauCR;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View v = inflater.inflate(R.layout.cr_avancement_menu, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		// init looks up the button in the activity's views, which exist only from this point.
		super.onActivityCreated(savedInstanceState);

		// Initialisation
		init();
	}

	@Override
	public void onClick(View v) 
	{
		// One listener can serve several buttons. Only the new-CR button is handled, and other ids
		// are ignored.
		switch (v.getId()) 
		{
		case R.id.btn_cr_avancement_menu_nouveau_CR :
			Intent _intent = new Intent(getActivity(), CRAvancementActivity.class);

			//On envoi le nom du dossier
			String ceub=getActivity().getIntent().getStringExtra("nom_dossier");
			_intent.putExtra("nom_dossier",ceub);
			startActivity(_intent);
			break;

		default:
			break;	
		}

	}

	/* (non-Javadoc)
	 * @see com.zenvarix.sevenperso.interfaces.Initialisation#getViews()
	 */
	@Override
	public void getViews() 
	{
		// Get Views
		mBtnNouveauCR = (Button) getActivity().findViewById((R.id.btn_cr_avancement_menu_nouveau_CR));
	}

	/* (non-Javadoc)
	 * @see com.zenvarix.sevenperso.interfaces.Initialisation#setListener()
	 */
	@Override
	public void setListener() 
	{
		//Monte l'écouteur lorsque l'utilisateur va cliquer sur un bouton
		mBtnNouveauCR.setOnClickListener(this);
	}

	/* (non-Javadoc)
	 * @see com.zenvarix.sevenperso.interfaces.Initialisation#init()
	 */
	@Override
	public void init() 
	{
		//Récupère les vues
		getViews();
		//Positionne les listeners
		setListener();
	}
}
