/*
 * Activity that only shows the cr_visite_activity layout.
 */
package com.zenvarix.sevenperso;

import android.app.Activity;
import android.os.Bundle;

public class TestActivity extends Activity {

	@Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cr_visite_activity);
    }
	
}
