/*
 * Builds one table row of the family delays screen from a DelaisFamilleBO: the family title, the
 * planned start date with a "Modifier ..." button, and two number fields for the planned works
 * delay and the shift delay. The BO is only read in the constructor and is not kept, so the
 * current values live in the public views and are read back from them. Pressing the button opens a
 * date picker on today's date. The chosen date is written into the start date label, and the
 * hosting DelaiFamilleActivity is flagged as unsaved. toString serialises the four displayed
 * values with ">!<" between them.
 */
package com.zenvarix.sevenperso.fac.gantt;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zenvarix.sevenperso.FixedDatePickerDialog;
import com.zenvarix.sevenperso.Fonctions;
import com.zenvarix.sevenperso.objet_metier.DelaisFamilleBO;

import java.util.Calendar;

@SuppressWarnings("deprecation")
public class LigneFamille extends TableRow implements View.OnClickListener
{
	/**
	 * Text size passed to setTextSize, which reads it in scaled pixels; it is shared by every
	 * label and edit text of the row.
	 */
	private static final int TEXT_SIZE = 17;

	private static final int TEXT_COLOR = Color.BLACK;

	/**
	 * Kept to open the date picker and to reach the hosting activity; the date listener casts it
	 * to DelaiFamilleActivity, so the row must be created with that activity as its context.
	 */
	private Context mContext;

	LinearLayout mLayoutFamille;
	TextView mTextViewFamille;

	private LinearLayout mLayoutDatePrevisionnelleDeDemarrage;
	public TextView mTextViewDatePrevisionnelleDeDemarrage;
	public Button mBoutonDatePrevisionnelleDeDemarrage;
	
	private LinearLayout mLayoutDelaiPrevisionnelDesTravaux;
	public EditText mEditTextDelaiPrevisionnelDesTravaux;
	
	private LinearLayout mLayoutDelaiDecalage;
	public EditText mEditTextDelaiDecalage;

	public static LigneFamille mLigneCliquee;

	/**
	 * Constructeur pour l'appel depuis le code java (écran Délais des familles)
	 * 
	 * @param pContext
	 * @param pDelaisFamilleBO
	 */
	public LigneFamille(Context pContext, DelaisFamilleBO pDelaisFamilleBO)
	{
		super(pContext);
		this.mContext = pContext;
		
		// Two layout param objects shared by several child views: match for the title and the
		// number fields, wrap for the date label and its button.
		LinearLayout.LayoutParams lLayoutParamsMatch = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams lLayoutParamsWrap  = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		setGravity(Gravity.BOTTOM);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		
		// Famille
		LayoutParams lFamilleLayoutParams = new TableRow.LayoutParams(DelaiFamilleActivity.LARGEUR_ECRAN*27/100, LayoutParams.MATCH_PARENT);
		// Column widths are percentages of DelaiFamilleActivity.LARGEUR_ECRAN, multiplied before
		// dividing so integer division loses less: a 1280 px screen gives 1280*27/100 = 345 px for
		// the title and 256 px for each of the three other columns.
		lFamilleLayoutParams.setMargins(10, 10, 10, 10);
		mLayoutFamille = new LinearLayout(getContext());
		mTextViewFamille = new TextView(getContext());
		mTextViewFamille.setTextColor(TEXT_COLOR);
		mTextViewFamille.setTextSize(TEXT_SIZE);
		mTextViewFamille.setText(pDelaisFamilleBO.getmTitreFamille());
		mTextViewFamille.setLayoutParams(lLayoutParamsMatch);
		mLayoutFamille.addView(mTextViewFamille);
		mLayoutFamille.setLayoutParams(lFamilleLayoutParams);
		addView(mLayoutFamille);
		
		// Date prévisionnelle de démarrage
		LayoutParams lDatePrevisionnelleDeDemarrageLayoutParams = new TableRow.LayoutParams(DelaiFamilleActivity.LARGEUR_ECRAN*20/100, LayoutParams.WRAP_CONTENT);
		lDatePrevisionnelleDeDemarrageLayoutParams.setMargins(10, 10, 10, 10);
		mLayoutDatePrevisionnelleDeDemarrage = new LinearLayout(getContext());
		mTextViewDatePrevisionnelleDeDemarrage = new TextView(getContext());
		mTextViewDatePrevisionnelleDeDemarrage.setTextColor(TEXT_COLOR);
		mTextViewDatePrevisionnelleDeDemarrage.setTextSize(TEXT_SIZE);
		// An empty date string shows the padded placeholder instead; toString reads the displayed
		// text, so it then returns that placeholder rather than an empty value.
		if (pDelaisFamilleBO.mDatePrevisionnelleDeDemarrage.equals(""))
		{
			mTextViewDatePrevisionnelleDeDemarrage.setText("" + "   Indéfinie    " + "");
		}
		else
		{
			mTextViewDatePrevisionnelleDeDemarrage.setText(pDelaisFamilleBO.mDatePrevisionnelleDeDemarrage);
		}
		mTextViewDatePrevisionnelleDeDemarrage.setLayoutParams(lLayoutParamsWrap);
		mBoutonDatePrevisionnelleDeDemarrage = new Button(getContext());
		// The row itself listens to the button, and onClick tells the source apart by reference.
		mBoutonDatePrevisionnelleDeDemarrage.setOnClickListener(this);
		mBoutonDatePrevisionnelleDeDemarrage.setText("Modifier ...");
		mBoutonDatePrevisionnelleDeDemarrage.setLayoutParams(lLayoutParamsWrap);
		mLayoutDatePrevisionnelleDeDemarrage.addView(mTextViewDatePrevisionnelleDeDemarrage);
		mLayoutDatePrevisionnelleDeDemarrage.addView(mBoutonDatePrevisionnelleDeDemarrage);
		mLayoutDatePrevisionnelleDeDemarrage.setLayoutParams(lDatePrevisionnelleDeDemarrageLayoutParams);
		addView(mLayoutDatePrevisionnelleDeDemarrage);

		// Délai prévisionnel des travaux
		LayoutParams lDelaiPrevisionnelDesTravauxLayoutParams = new TableRow.LayoutParams(DelaiFamilleActivity.LARGEUR_ECRAN*20/100, LayoutParams.WRAP_CONTENT);
		lDelaiPrevisionnelDesTravauxLayoutParams.setMargins(10, 10, 10, 10);
		mLayoutDelaiPrevisionnelDesTravaux = new LinearLayout(getContext());
		mEditTextDelaiPrevisionnelDesTravaux = new EditText(getContext());
		mEditTextDelaiPrevisionnelDesTravaux.setTextColor(TEXT_COLOR);
		mEditTextDelaiPrevisionnelDesTravaux.setTextSize(TEXT_SIZE);
		// TYPE_CLASS_NUMBER with no flags gives a digits-only keyboard, so neither a sign nor a
		// decimal point can be typed.
		mEditTextDelaiPrevisionnelDesTravaux.setInputType(InputType.TYPE_CLASS_NUMBER);
		mEditTextDelaiPrevisionnelDesTravaux.setText(pDelaisFamilleBO.mDelaiPrevisionnelDesTravaux);
		mEditTextDelaiPrevisionnelDesTravaux.setLayoutParams(lLayoutParamsMatch);
		mLayoutDelaiPrevisionnelDesTravaux.addView(mEditTextDelaiPrevisionnelDesTravaux);
		mLayoutDelaiPrevisionnelDesTravaux.setLayoutParams(lDelaiPrevisionnelDesTravauxLayoutParams);
		addView(mLayoutDelaiPrevisionnelDesTravaux);

		// Délai de décalage
		LayoutParams lDelaiDecalageLayoutParams = new TableRow.LayoutParams(DelaiFamilleActivity.LARGEUR_ECRAN*20/100, LayoutParams.WRAP_CONTENT);
		lDelaiDecalageLayoutParams.setMargins(10, 10, 10, 10);
		mLayoutDelaiDecalage = new LinearLayout(getContext());
		mEditTextDelaiDecalage = new EditText(getContext());
		mEditTextDelaiDecalage.setTextColor(TEXT_COLOR);
		mEditTextDelaiDecalage.setTextSize(TEXT_SIZE);
		mEditTextDelaiDecalage.setInputType(InputType.TYPE_CLASS_NUMBER);
		mEditTextDelaiDecalage.setText(pDelaisFamilleBO.mDelaiDecalage);
		mEditTextDelaiDecalage.setLayoutParams(lLayoutParamsMatch);
		mLayoutDelaiDecalage.addView(mEditTextDelaiDecalage);
		mLayoutDelaiDecalage.setLayoutParams(lDelaiDecalageLayoutParams);
		addView(mLayoutDelaiDecalage);
	}

	@Override
	public String toString()
	{
		// Column order is title, start date, planned works delay, shift delay, each taken from
		// what the views currently show.
		return this.mTextViewFamille.getText().toString() + ">!<"
		     + this.mTextViewDatePrevisionnelleDeDemarrage.getText().toString() + ">!<"
		     + this.mEditTextDelaiPrevisionnelDesTravaux.getText().toString() + ">!<"
		     + this.mEditTextDelaiDecalage.getText().toString();
	}

	
    /**
     * Puts the chosen date into the start date label. monthOfYear is 0-based, hence the +1, so a
     * January pick is formatted as month 1. It then sets the activity's mSaved to false so the
     * change counts as unsaved.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener()
    {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
            mTextViewDatePrevisionnelleDeDemarrage.setText(Fonctions.formatDate(dayOfMonth, monthOfYear + 1, year));
            ((DelaiFamilleActivity) mContext).mSaved = false;
        }
    };
    
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View pView)
	{
		// Only the start date button has this row as its click listener.
		if (pView == mBoutonDatePrevisionnelleDeDemarrage)
		{
    		// The picker always opens on today's date, read from three separate Calendar
    		// instances, and not on the date already shown in the label.
    		FixedDatePickerDialog dpd = new FixedDatePickerDialog(this.mContext, this.mDateSetListener,
    										   Calendar.getInstance().get(Calendar.YEAR),
    										   Calendar.getInstance().get(Calendar.MONTH),
    										   Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    		dpd.show();
		}
	}

	
}
