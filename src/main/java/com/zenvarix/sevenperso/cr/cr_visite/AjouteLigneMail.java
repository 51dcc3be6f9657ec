/*
 * Builds one horizontal recipient row: a checkbox, a contact-picker button, then a contact-name
 * label and a mail label. Pressing the button stores this row's id in the static mCurrentId. It
 * then starts the system contact picker through the host activity, using the request code given at
 * construction, so the result can later be matched to this row and its labels reached through the
 * getters. The checkbox stays ticked only once the mail label holds text, and both creating the
 * row and a kept tick clear the activity's saved flag.
 */
package com.zenvarix.sevenperso.cr.cr_visite;

import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.activite_enrichie.ActiviteAvecSauvegardeEtConfirmation;

public class AjouteLigneMail extends LinearLayout implements View.OnClickListener {

	private Context context;
	private Integer mId;
	private ImageButton mBoutonImageContact;
	/**
	 * Static, so one value is shared by every row; it holds the id of the row whose contact button
	 * was pressed last and is overwritten by each press.
	 */
	public static int mCurrentId;
	ActiviteAvecSauvegardeEtConfirmation mActivity;
	int CONTACT_RESULT;
	private CheckBox checkbox;
	TextView mTextViewMailDUneLigne;
	TextView mTextViewContactDUneLigne;

	public AjouteLigneMail(Context context, ActiviteAvecSauvegardeEtConfirmation pActivity,
			int pContactResult, AttributeSet attrs, int pId) {

		super(context, attrs);

		this.context = context;
		mId = pId;
		mActivity = pActivity;
		CONTACT_RESULT = pContactResult;
		Log.v("CRVisiteAjouteLigneMail", "ligne créée : " + pId);
		init();
		// Adding a row counts as an unsaved change to the form, so the flag is cleared once the
		// row is fully built.
		mActivity.mSaved = false;
	}

	public void init() {

		checkbox = new CheckBox(context);
		checkbox.setOnClickListener(this);
		checkbox.setText("Autre : ");
		checkbox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		checkbox.setTextColor(0xFF000000);
		checkbox.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		addView(checkbox);

		mBoutonImageContact = new ImageButton(context);
		mBoutonImageContact.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		mBoutonImageContact.setImageResource(R.drawable.contacts);
		addView(mBoutonImageContact);
		mBoutonImageContact.setOnClickListener(this);

		mTextViewMailDUneLigne = new TextView(context);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, 0);
		param.setMargins(5, 0, 0, 0);
		mTextViewMailDUneLigne.setLayoutParams(param);
		mTextViewMailDUneLigne.setGravity(Gravity.LEFT);
		mTextViewMailDUneLigne.setTextColor(getResources().getColor(R.color.noir));
		mTextViewMailDUneLigne.setTextSize(20);

		mTextViewContactDUneLigne = new TextView(context);
		mTextViewContactDUneLigne.setLayoutParams(param);
		mTextViewContactDUneLigne.setGravity(Gravity.LEFT);
		mTextViewContactDUneLigne.setTextColor(getResources().getColor(R.color.noir));
		mTextViewContactDUneLigne.setTextSize(20);
		// The mail label is created first but added last, so the row reads checkbox, button,
		// contact name, mail; both labels share one layout-params object with a 5-pixel left
		// margin and weight 0.
		addView(mTextViewContactDUneLigne);
		addView(mTextViewMailDUneLigne);
	}

	@Override
	public void onClick(View v) {
		if (v == mBoutonImageContact) {
			mCurrentId = mId;
			Log.v("CRVisiteAjouteLigneMail", "ligne selectionnée : " + mCurrentId);
			Intent contactPickerIntent_autre = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
			mActivity.startActivityForResult(contactPickerIntent_autre,CONTACT_RESULT);

		} else if (v == checkbox) {
			// A CheckBox has already toggled itself when this listener runs, so setChecked(false)
			// undoes the tick when no mail has been picked yet; text made only of whitespace
			// counts as empty.
			if (mTextViewMailDUneLigne.getText().toString().trim().isEmpty()) {
				checkbox.setChecked(false);
				Toast.makeText(context,"Vous devez d'abord sélectionner un contact.",Toast.LENGTH_LONG).show();
			} else {
				mActivity.mSaved = false;

			}
		}
	}

	public CheckBox getCheckbox() {
		return checkbox;
	}

	/**
	 * Returns the id passed to the constructor, not a view id set on the layout.
	 */
	@Override
	public int getId() {
		return mId;
	}

	public TextView getTextViewMailDUneLigne() {
		return mTextViewMailDUneLigne;
	}

	public TextView getTextViewContactDUneLigne() {
		return mTextViewContactDUneLigne;
	}
}
