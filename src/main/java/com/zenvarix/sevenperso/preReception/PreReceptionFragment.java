/*
 * Activity whose only override displays the pre_reception_fragment layout when it is created.
 */
package com.zenvarix.sevenperso.preReception;

import android.app.Activity;
import android.os.Bundle;

import com.zenvarix.sevenperso.R;

public class PreReceptionFragment extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate so the activity is initialized before its content view exists.
        setContentView(R.layout.pre_reception_fragment);

    }
}
