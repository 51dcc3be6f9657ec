/*
 * Activity that only shows the dossier_fragment layout; whatever it does comes from that layout.
 */
package com.zenvarix.sevenperso.dossier;

import android.app.Activity;
import android.os.Bundle;

import com.zenvarix.sevenperso.R;

public class DossierFragment extends Activity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dossier_fragment);
	}
	
}
