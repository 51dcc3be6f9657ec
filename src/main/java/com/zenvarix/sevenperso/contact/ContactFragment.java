/*
 * Activity whose whole setup is inflating the contact_fragment layout as its content view; it
 * keeps no state.
 */
package com.zenvarix.sevenperso.contact;

import android.app.Activity;
import android.os.Bundle;

import com.zenvarix.sevenperso.R;

public class ContactFragment extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_fragment);
	}
	

}
