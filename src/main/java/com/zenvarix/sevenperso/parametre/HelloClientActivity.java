/*
 * Lets the user edit the default greeting text stored under the "hello_client" preference. init
 * fills the field with the stored text, or with a built-in greeting when none is stored or the
 * stored text is empty, and then starts surveilleModifications. Tapping the save view commits the
 * text and, once mSaved is true, closes the screen with RESULT_OK.
 */
package com.zenvarix.sevenperso.parametre;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.activite_enrichie.ActiviteAvecSauvegardeSurveilleAuto;
import com.zenvarix.sevenperso.interfaces.Initialisation;

public class HelloClientActivity extends ActiviteAvecSauvegardeSurveilleAuto implements Initialisation, View.OnClickListener
{
	private SharedPreferences	mPrefs;

	/**
	 * A single editor is created in init and reused for every save.
	 */
	private SharedPreferences.Editor	mEditor;
	private EditText						mTexte;
	private TextView						parametre_hello_client_enregistrer;
	private TextView						mEditTextTitrePwd;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parametre_hello_client_activity);
		init();
	}

	@Override
	public void onClick(View v)
	{
		// Only the save view is handled; any other click does nothing.
		if (v == parametre_hello_client_enregistrer)
		{
			clickSauvegardeConfirmee();
			// mSaved is set by clickSauvegardeConfirmee just above.
			if (mSaved == true)
			{
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
	}// onClick

	@Override
	public void getViews()
	{
		parametre_hello_client_enregistrer = (TextView) findViewById(R.id.parametre_hello_client_enregistrer);
		mEditTextTitrePwd = (TextView) findViewById(R.id.titre_hello_client);
		mTexte = (EditText) findViewById(R.id.texte);
	}

	@Override
	public void setListener()
	{
		parametre_hello_client_enregistrer.setOnClickListener(this);
	}

	@Override
	public void init()
	{
		getViews();
		setListener();

		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		mEditor = mPrefs.edit();

		mTexte.setText(mPrefs.getString("hello_client", "Bonjour,\n\n" +
				"Vous trouverez ci joint une photo de votre maison.\n\n" +
				"Je vous souhaite une bonne journée.\n\nCordialement.\n\n"));
		// A stored empty string bypasses the getString default, so it is replaced here too.
		if (mTexte.getText().toString().isEmpty())
			mTexte.setText( "Bonjour,\n\n" +
					"Vous trouverez ci joint une photo de votre maison.\n\n" +
					"Je vous souhaite une bonne journée.\n\nCordialement.\n\n");
		
		mEditTextTitrePwd.setText("SAISIE DU TEXTE PAR DEFAUT DE HELLO CLIENT");

		
		surveilleModifications();

	}

	@Override
	protected boolean clickSauvegardeConfirmee()
	{
		mSaved = false;

		// commit writes synchronously, so the text is stored before onClick closes the screen.
		mEditor.putString("hello_client", mTexte.getText().toString());
		mEditor.commit();
		mSaved = true;
		return true;
	}
}
