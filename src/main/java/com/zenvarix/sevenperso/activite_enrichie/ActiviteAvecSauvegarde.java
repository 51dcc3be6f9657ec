package com.zenvarix.sevenperso.activite_enrichie;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;

/**
 * 
 * Classe prenant en charge l'enregistrement automatique de la vue lorsque 
 * l'utilisateur veut quitter la vue (par le bouton retour). 
 */
public abstract class ActiviteAvecSauvegarde extends Activity{
	/**
	 * Fonction simple permettant d'afficher un message à l'utilisateur 
	 * sans avoir a spécifier l'Activity
	 * 
	 * @param pTexte : message à afficher
	 * @param temps : int, equal to TOAST.LENGTH_SHORT or TOAST.LENGTH_LONG
	 */
	public void toast(final String pTexte, final int temps) {
		// Posts to the UI thread, so this can be called from a background thread.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(ActiviteAvecSauvegarde.this, pTexte, temps).show();;
			}
		});  
	} 
	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Starts the crash-report session for every subclass, once the base Activity is created.
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		BugSenseHandler.setLogging("*:D");
	}
	/**
	 * Fonction de nettoyage, par défaut ne fait rien.
	 */
	protected void nettoie(){
		
	}
	/**
	 * Fonction appelée lorsque l'utilisateur clique sur le bouton retour,
	 * pour sauvegarder les données avant de quitter.
	 * @return boolean indiquant si la sauvegarde s'est bien passée
	 */
	protected abstract boolean clickSauvegardeConfirmee();
	/**
	 * Sauvegarde les données puis quitte l'Activité.
	 */
	@Override
	public void onBackPressed() {
		// The activity always closes; RESULT_CANCELED tells the caller that the save failed.
		setResult(clickSauvegardeConfirmee() ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
		this.finish();
	}
	
}
