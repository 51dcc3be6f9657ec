/*
 * Sets or changes the app password kept in the default shared preferences under "password", with
 * the "pwd_user" flag marking that one exists. init hides the old-password row when the flag is
 * not set and retitles the screen for a change otherwise. When the save button is pressed,
 * clickSauvegardeConfirmee checks the entries and commits them; onClick then sets RESULT_OK and
 * closes the screen.
 */
package com.zenvarix.sevenperso.parametre;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.activite_enrichie.ActiviteAvecSauvegardeSurveilleAuto;
import com.zenvarix.sevenperso.interfaces.Initialisation;

public class ParametrePwdActivity extends ActiviteAvecSauvegardeSurveilleAuto implements Initialisation,View.OnClickListener
{
	private TextView parametre_pwd_enregistrer, titre_pwd, tv_ancien_pwd;
	private EditText ancien_pwd, renseigner_pwd, confirmer_pwd;
	private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
	/**
	 * Stored password as last read by verifAncienPwd, trimmed.
	 */
	private String mot_de_passe_enregistre;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parametre_pwd_activity);
		init();
	}

	@Override
	public void onClick(View v) {
		// The screen closes only after a successful save; otherwise it stays open with some fields
		// cleared.
		if(v==parametre_pwd_enregistrer){
			clickSauvegardeConfirmee();
			if(this.mSaved){
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	public void getViews() {
		parametre_pwd_enregistrer = (TextView) findViewById(R.id.parametre_pwd_enregistrer);
		titre_pwd = (TextView) findViewById(R.id.titre_pwd);
		tv_ancien_pwd = (TextView) findViewById(R.id.tv_ancien_pwd);
		ancien_pwd = (EditText) findViewById(R.id.ancien_pwd);			 
		renseigner_pwd = (EditText) findViewById(R.id.renseigner_pwd);
		confirmer_pwd = (EditText) findViewById(R.id.confirmer_pwd);		
	}

	@Override
	public void setListener() {
		parametre_pwd_enregistrer.setOnClickListener(this);		
	}

	@Override
	public void init() {
		getViews();
		setListener();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		editor =prefs.edit();
		// Views are fetched earlier because both branches here use them.
		if(!prefs.getBoolean("pwd_user", false))
			hideAncienPwd();
		else
			titre_pwd.setText("MODIFIER LE MOT DE PASSE");
		surveilleModifications();
		
	}
	
	public void hideAncienPwd() {
		tv_ancien_pwd.setVisibility(View.GONE);
		ancien_pwd.setVisibility(View.GONE);	
	}
	
	/**
	 * Compares the trimmed new and confirmation entries, so "abc " and "abc" match. It shows the
	 * success toast itself, before anything is committed.
	 */
	public boolean verifPwd(){
		boolean res;
		if(renseigner_pwd.getText().toString().trim().equals(confirmer_pwd.getText().toString().trim())){
			res = true;
			Toast.makeText(getApplicationContext(), "MOT DE PASSE enregistré.", Toast.LENGTH_LONG).show();
		}
		else{
		res = false;
		Toast.makeText(getApplicationContext(), "Erreur. Veuillez reconfirmer le MOT DE PASSE.", Toast.LENGTH_LONG).show();
		}
		return res;
	}
	
	public boolean verifAncienPwd(){
		boolean res = false;
		// When no password is stored, the fallback string is compared instead; this method is
		// reached only when pwd_user is true.
		mot_de_passe_enregistre = prefs.getString("password", "default_pwd_7").toString().trim();
		if(ancien_pwd.getText().toString().trim().equals(mot_de_passe_enregistre))
			res = true;
		return res;
	}


	@Override
	protected boolean clickSauvegardeConfirmee() {
		// Reset first, so a failed attempt returns false even after an earlier success.
		this.mSaved=false;
		if(!prefs.getBoolean("pwd_user", false)){ //Pas de pwd
			if(verifPwd()){
				editor.putString("password",  renseigner_pwd.getText().toString().trim());
				editor.putBoolean("pwd_user", true);
				editor.commit();
				this.mSaved=true;
			}else{
				// A mismatch clears only the confirmation and keeps the new password as typed.
				confirmer_pwd.setText("");
			}
		}
		else{ //Il y a un pwd à changer
			// && short-circuits: a wrong old password skips verifPwd, so neither of its toasts
			// appears, and all three fields are cleared.
			if(verifAncienPwd() && verifPwd()){
				editor.putString("password",  renseigner_pwd.getText().toString().trim());
				editor.putBoolean("pwd_user", true);
				editor.commit();
				this.mSaved=true;
			}else{
				ancien_pwd.setText("");
				renseigner_pwd.setText("");
				confirmer_pwd.setText("");
			}
		}
		return this.mSaved;
	}		
}
