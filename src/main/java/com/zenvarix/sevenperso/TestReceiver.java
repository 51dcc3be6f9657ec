/*
 * Shows a long "test ok" toast for every broadcast this receiver gets, whatever the intent holds.
 */
package com.zenvarix.sevenperso;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class TestReceiver extends BroadcastReceiver {
	
	@Override
	  public void onReceive(Context context, Intent intent) {
	      Toast.makeText(context, "test ok", Toast.LENGTH_LONG).show();
	  }

}
