/*
 * Creates a dossier from an empty DossierBO; its folder name is nom_prenom, so nom "X" and prenom
 * "Y" give "X_Y" before normalisation.
 */
package com.zenvarix.sevenperso.dossier;

import com.zenvarix.sevenperso.objet_metier.Dossier.DossierBO;

public class DossierClientNew extends DossierClient {

	
	@Override
	public void from() {
		getViews();
		mDossier = new DossierBO();
		remplitEditTextEtDelaiContractuel();
		titre.setText("NOUVEAU DOSSIER");
		
	}

	@Override
	public String getNomDossier() {
		return mDossier.mNomClient.trim() + "_" + mDossier.mPrenom.trim(); 
	}
	
}
