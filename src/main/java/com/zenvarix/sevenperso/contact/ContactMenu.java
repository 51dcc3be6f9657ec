/*
 * Fragment with three buttons that work on device contacts through system intents. Once the host
 * activity exists, init looks up the buttons in the activity's view hierarchy and then attaches
 * listeners, so getViews must run before setListener. Add opens the insert screen directly, while
 * view and modify first launch a contact pick with a request code. onActivityResult then uses that
 * code to either show or edit the returned contact.
 */
package com.zenvarix.sevenperso.contact;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.interfaces.Initialisation;

public class ContactMenu extends Fragment implements Initialisation {

	private Button btn_voir,btn_ajouter,btn_modifier;
	/**
	 * Request code for the modify flow: the pick ends in onActivityResult opening the chosen
	 * contact in the edit screen.
	 */
	private static final int RESULT_CONTACT = 1;
	/**
	 * Request code linking the pick in btn_voir to the display in onActivityResult.
	 */
	private static final int RESULT_VOIR = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.contact_menu, container, false);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {


		super.onActivityCreated(savedInstanceState);
		// The buttons are looked up through getActivity(), so this must wait until the activity is
		// created, not run in onCreateView.
		init();

	}

	@Override
	public
	void onActivityResult(int requestCode, int resultCode, Intent data) {
		Activity activity = getActivity();

		// Cancelled or failed picks fall through here and do nothing, whatever the request code.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case RESULT_CONTACT:


				Intent i = new Intent(Intent.ACTION_EDIT); 

				Uri result = data.getData();


				// The last path segment of the picked URI is taken as the numeric contact id and
				// reattached to Contacts.CONTENT_URI; Long.parseLong throws if that segment is not
				// a number.
				String id = result.getLastPathSegment();

				Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,Long.parseLong(id)); 
				i.setData(contactUri);
					startActivity(i);

				break;

			case RESULT_VOIR:
				startActivity(new Intent(Intent.ACTION_VIEW, data.getData()));
				break;

			default:
				break;
			}

		} 
		
	}

	@Override
	public void getViews() {
		btn_voir=(Button) getActivity().findViewById(R.id.btn_contact_voir);
		btn_ajouter=(Button) getActivity().findViewById(R.id.btn_contact_ajouter);
		btn_modifier=(Button) getActivity().findViewById(R.id.btn_contact_modifier);

	}

	@Override
	public void setListener() {
		btn_ajouter.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent= new Intent(Intent.ACTION_INSERT);
				intent.setType(Contacts.CONTENT_TYPE);
				startActivity(intent);

			}
		});
		btn_voir.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
						Contacts.CONTENT_URI); 
				// The pick returns to onActivityResult with RESULT_VOIR, which then shows the contact.
				startActivityForResult(contactPickerIntent, RESULT_VOIR);	

			}
		});
		btn_modifier.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i= new Intent (Intent.ACTION_PICK, Contacts.CONTENT_URI);
				startActivityForResult(i,RESULT_CONTACT);
			}
		});
	}

	@Override
	public void init() {
		getViews();
		setListener();

	}

}
