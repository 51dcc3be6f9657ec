/*
 * Opens an existing dossier for editing. from() binds the views, locks nom and prenom, titles the
 * screen with the "nom_dossier" intent extra, then builds a DossierBO from that same extra and
 * fills the fields. A load failure only shows a Toast naming the exception type.
 */
package com.zenvarix.sevenperso.dossier;

import android.widget.Toast;

import com.zenvarix.sevenperso.objet_metier.Dossier.DossierBO;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class DossierClientCharger extends DossierClient{

	private String mDateCreation;
	private String mHeureCreation;
	

	@Override
	public void from() {
		getViews();
		client_nom.setEnabled(false);
		client_prenom.setEnabled(false);
		// The extra must be present, since toString() is called on it directly; chargerDossier
		// reads it again.
		String lNomDossier = getIntent().getCharSequenceExtra("nom_dossier").toString();

		titre.setText("MODIFIER DOSSIER : "+lNomDossier);

		try {
			chargerDossier();
		} catch (ParserConfigurationException e) {
			Toast.makeText(getApplicationContext(),
					"Problème - ParserConfigurationException - DossierActivity  : from : DOSSIER_CHARGER",
					Toast.LENGTH_LONG).show();
		} catch (SAXException e) {
			Toast.makeText(
					getApplicationContext(),
					"Problème - SAXException - DossierActivity  : from : DOSSIER_CHARGER",
					Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			Toast.makeText(
					getApplicationContext(),
					"Problème - IOException - DossierActivity  : from : DOSSIER_CHARGER",
					Toast.LENGTH_LONG).show();
		}
	}
	
	public void chargerDossier() throws ParserConfigurationException, SAXException,
	IOException {
		mDossier = new DossierBO(getIntent().getCharSequenceExtra("nom_dossier").toString());
		remplitEditTextEtDelaiContractuel();
	}

	@Override
	public String getNomDossier() {
		// Saves back under the name held by the loaded DossierBO rather than one rebuilt from the
		// fields.
		return mDossier.mNomDossier;
	}
}
