package com.zenvarix.sevenperso.activite_enrichie;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;

/**
 * 
 * Classe prenant en charge la sauvegarde de la vue, avec demande de confirmation
 * à l'utilisateur si les données ne sont pas enregistrées.
 */
public abstract class ActiviteAvecSauvegardeEtConfirmation extends Activity {
	/**
	 * Starts false, so back shows the confirmation dialog until a subclass sets it true. Public,
	 * and written by the listeners in subclasses.
	 */
	public boolean mSaved ;

	/**
	 * Fonction simple permettant d'afficher un message à l'utilisateur 
	 * sans avoir a spécifier l'Activity
	 * 
	 * @param pTexte : message à afficher
	 * @param temps : int, equal to TOAST.LENGTH_SHORT or TOAST.LENGTH_LONG
	 */
	public void toast(final String pTexte, final int temps) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(ActiviteAvecSauvegardeEtConfirmation.this, pTexte, temps).show();;
			}
		});  
	} 

	/**
	 * Fonction appelée lorsque l'utilisateur confirme qu'il veut enregistrer
	 * les données avant de quitter.
	 * @return boolean indiquant si la sauvegarde s'est bien passée
	 */
	protected abstract boolean clickSauvegardeConfirmee();

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		BugSenseHandler.setLogging("*:D");
	}
	/**
	 * Fonction appelée lorsque l'utilisateur quitte l'Activité sans enregistrer.
	 * Par défaut ne fait rien.
	 */
	protected void nettoie(){

	}
	/**
	 * Quitte directement si les données sont sauvegardées, sinon demande
	 * à l'utilisateur s'il veut enregistrer.
	 */
	@Override
	public void onBackPressed() {
		if(mSaved){
			// Reached only when nothing changed since the last save. The caller's result is left
			// as it was.
			super.onBackPressed();
			ActiviteAvecSauvegardeEtConfirmation.this.finish();
		}else{
			AlertDialog.Builder lAlert = new AlertDialog.Builder(this);
			lAlert.setTitle("Attention");
			lAlert.setMessage("Vous n'avez pas enregistré ! Les données seront perdues ! Voulez-vous enregistrer maintenant ?");
			//sauvegarde les données actuelles
			lAlert.setPositiveButton("Enregistrer", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// The dialog closes after either button. If the save fails, mSaved stays false
					// and the activity stays open, so the next back press asks again.
					mSaved=clickSauvegardeConfirmee();
					if(mSaved){
						setResult(Activity.RESULT_OK);
						ActiviteAvecSauvegardeEtConfirmation.this.finish();
					}
				}
			});
			//ne sauvegarde rien, nettoie et quitte immédiatement
			lAlert.setNegativeButton("Ne pas enregister.", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					nettoie();
					// RESULT_CANCELED tells the caller that nothing was saved.
					setResult(RESULT_CANCELED);
					ActiviteAvecSauvegardeEtConfirmation.this.finish();
				}
			});
			// Back and outside touches cannot dismiss the dialog, so the user must choose one of
			// the two buttons.
			lAlert.setCancelable(false);
			
			lAlert.show();
		}
	}
}
