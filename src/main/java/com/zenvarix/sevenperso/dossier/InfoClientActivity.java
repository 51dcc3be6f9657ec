/*
 * Shows a read-only summary of one client dossier. onCreate inflates the layout, binds the title
 * and summary views, and fills them from the DossierBO that FacVue.mFAC returns for the intent's
 * "nom_dossier" extra. It then hands over to the inherited change watcher. The summary is one
 * multi-line string of name, address, phones, mails, DROC date, contract delay and house price.
 * Load failures are reported as long toasts and the summary is left unset.
 */
package com.zenvarix.sevenperso.dossier;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.activite_enrichie.ActiviteAvecSauvegardeSurveilleAuto;
import com.zenvarix.sevenperso.fac.fac.FacVue;
import com.zenvarix.sevenperso.objet_metier.Dossier.DossierBO;

import java.io.IOException;
import java.text.SimpleDateFormat;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class InfoClientActivity extends ActiviteAvecSauvegardeSurveilleAuto {

	protected TextView mResumeTextView;
	/**
	 * Formats mDateDROC as a two-digit day, two-digit month and four-digit year, separated by
	 * slashes.
	 */
	SimpleDateFormat mFormater = new SimpleDateFormat("dd/MM/yyyy");
	protected SharedPreferences.Editor editor;
	protected LinearLayout layout_client;
	protected String chemin_dossier;
	protected String tag;
	protected TextView mTitre;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_client_activity);
		// Must run after setContentView and before remplirTextView, because remplirTextView writes
		// to the views found here; otherwise mTitre and mResumeTextView would still be null.
		getViews();
		remplirTextView();
		surveilleModifications();
	}

	public void remplirTextView()
	{
		String nom_dossier = getIntent().getCharSequenceExtra("nom_dossier").toString();
		mTitre.setText("VISUALISATION DES INFO CLIENT : "+nom_dossier);
		try {
			// The same "nom_dossier" extra that names the title selects the dossier; loading it
			// can throw the three checked XML and I/O exceptions caught below, and on any of them
			// mResumeTextView is never set.
			DossierBO lDossier = FacVue.mFAC.getmDossier(getIntent().getCharSequenceExtra("nom_dossier").toString());
			// Fields are joined with spaces and " / " separators. An empty price gives "Prix de la
			// maison non renseigné.", while a price of 250000 gives "Prix de la maison : 250000
			// euros".
			String lResume = new String(lDossier.mPrenom
					+" "+lDossier.mNomClient +"\n"
					+lDossier.mAdresse1+" "+lDossier.mAdresse2 +"\n"
					+lDossier.mCodePostal+" "+lDossier.mVille +"\n"
					+lDossier.mTelephone
					+" / "+lDossier.mTelephone1
					+" / "+lDossier.mTelephone2
					+" / "+lDossier.mTelephone3 +"\n"
					+lDossier.mMail
					+" / "+lDossier.mMail1 +"\n"
					+"DROC : "+ mFormater.format(lDossier.mDateDROC) +"\n"
					+"Délai Contrat : "+lDossier.getDelaiContractuel()+" mois\n"
					+"Prix de la maison"+(lDossier.mPrixDeLaMaison.isEmpty()?" non renseigné.":(" : "+lDossier.mPrixDeLaMaison+" euros")));
			mResumeTextView.setText(lResume );
		} catch (ParserConfigurationException e) { 
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(InfoClientActivity.this, "Problème - ParserConfigurationException - Liste DossierBO  : onActivityCreated : TYPE_CHARGEMENT_DOSSIER_CLIENT", Toast.LENGTH_LONG).show();
				}
			});
		} catch (SAXException e) { 
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(InfoClientActivity.this, "Problème - SAXException - Liste DossierBO  : onActivityCreated : TYPE_CHARGEMENT_DOSSIER_CLIENT", Toast.LENGTH_LONG).show();
				}
			});
		} catch (IOException e) { 
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(InfoClientActivity.this, "Problème - IOException - Liste DossierBO  : onActivityCreated : TYPE_CHARGEMENT_DOSSIER_CLIENT", Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	
	public void getViews()
	{
		layout_client = (LinearLayout) findViewById(R.id.creation_dossier_layout_client);
		mTitre = (TextView)findViewById(R.id.info_client_vue_titre);
		mResumeTextView = (TextView)findViewById(R.id.info_client_resume);
	}
	
	@Override
	protected boolean clickSauvegardeConfirmee() {
		// Reports confirmation by returning the inherited mSaved flag unchanged.
		return mSaved;
	}
}
