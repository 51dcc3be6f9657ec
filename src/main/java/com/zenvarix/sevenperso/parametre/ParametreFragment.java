/*
 * A support-library FragmentActivity that only sets the parametre_fragment layout and has no logic
 * of its own.
 */
package com.zenvarix.sevenperso.parametre;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zenvarix.sevenperso.R;

public class ParametreFragment extends  FragmentActivity
{
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parametre_fragment);
	}
	

}
