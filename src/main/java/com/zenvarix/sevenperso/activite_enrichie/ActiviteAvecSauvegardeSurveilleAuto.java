package com.zenvarix.sevenperso.activite_enrichie;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.zenvarix.composite_listeners.CompositeOnCheckChangeListener;

/**
 * Sets mSaved to false as soon as a watched input changes, so the parent's back handling asks for
 * confirmation.
 */
public abstract class ActiviteAvecSauvegardeSurveilleAuto extends ActiviteAvecSauvegardeEtConfirmation {
	/**
	 * Check listeners are registered through this object, not set on the buttons directly. It is
	 * protected so subclasses can reach it.
	 */
	protected CompositeOnCheckChangeListener mGestionnaireDeListenerDeCompoundButton = new CompositeOnCheckChangeListener(); 

	/**
	 * Lorsque qu'on édite un CheckBox ou un RadioButton alors le Compte Rendu n'est plus enregistré 
	 */
	private CompoundButton.OnCheckedChangeListener mCompoundButtonOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton pView, boolean pChecked) {
			// Fires on programmatic setChecked too, not only on user taps.
			mSaved = false;
		}
	};

	/**
	 * Lorsqu'on édite un texte alors le Compte Rendu n'est plus enregistré
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Any change counts, including setText from code after surveilleModifications.
			mSaved = false;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void afterTextChanged(Editable s) {}
	};

	/**
	 * Il faut l'appeler dès que la vue a été créée (typiquement dans le onCreate)
	 */
	public void surveilleModifications() {
		// The screen as loaded counts as saved. Call this after the content view is set: only
		// views present now are watched, and views added later are not.
		mSaved = true;
		surveilleVue(this.getWindow().getDecorView(), ""); 
	}

	/**
	 * Fonction récursive qui ajoute les listeners de changements aux éléments de données saisies par l'utilisateur
	 * Pour chaque bouton et texte qui est saisie, si modification alors le compte rendu n'est plus sauvegardé.
	 * Si RadioButton ou CheckBox alors change de valeur.
	 * Si Texte alors change de contenu.
	 * Si Spinner alors change de sélection (hors première sélection).
	 * 
	 * @param pVue : Vue à surveiller
	 * @param pDecalage : décalage transmis aux vues enfants
	 */
	private void surveilleVue(View pVue, String pDecalage) {
		// EditText is checked first, so a text field never gets the check listener.
		if (pVue instanceof EditText) {
			((EditText)pVue).addTextChangedListener(mTextWatcher);
		} else if (pVue instanceof CheckBox
				|| pVue instanceof RadioButton) {
			// Both CheckBox and RadioButton are CompoundButtons, so one listener covers both.
			mGestionnaireDeListenerDeCompoundButton.addOnCheckedChangeListener((CompoundButton)pVue,mCompoundButtonOnCheckedChangeListener);
		} else if (pVue instanceof Spinner) {
			((Spinner)pVue).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				// A Spinner reports its initial selection once when laid out. That first call is
				// skipped so loading the screen does not mark it unsaved. The listener replaces
				// any listener set on the spinner before.
				boolean premiere_fois = true;
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					if(premiere_fois){
						premiere_fois = false;
					}else{
						mSaved = false;
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {}
			});
		}
		// Not chained to the checks above: a Spinner is also a ViewGroup, so its current children
		// are walked as well.
		if (pVue instanceof ViewGroup) {
			final ViewGroup v = (ViewGroup)pVue;
			for (int i = 0; i < v.getChildCount(); i++) {
				// The offset grows by one space per level. It is only passed down.
				surveilleVue(v.getChildAt(i), pDecalage + " ");
			}
		}
	}

	/**
	 * @see ActiviteAvecSauvegardeEtConfirmation#clickSauvegardeConfirmee()
	 */
	@Override
	protected abstract boolean clickSauvegardeConfirmee() ;

}
