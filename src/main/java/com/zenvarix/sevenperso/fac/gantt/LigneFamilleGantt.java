/*
 * Builds one editable table row of the Gantt planning screen from a PlanningGanttFamilleBO and a
 * family status. The columns are family, theoretical start, planned start with an automatic
 * checkbox, duration, planned end button and transition. Dates are shown either as "Sem w/yyyy" or
 * as a plain date, depending on a constant. The Date itself is kept in the view's tag, so the
 * pickers reopen on it and the end date change can work out how far it moved. Every user edit
 * (checkbox, either picker, or a changed duration or transition on focus loss) ends in
 * mGPGActivity.calculeEtMetAjourEcranSansModifierBO(). The status can lock the checkbox and the
 * duration, transition and end date controls.
 */
package com.zenvarix.sevenperso.fac.gantt;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.FixedDatePickerDialog;
import com.zenvarix.sevenperso.Fonctions;
import com.zenvarix.sevenperso.objet_metier.PlanningGanttFamilleBO;
import com.zenvarix.sevenperso.objet_metier.StatutDeFamilleDePC;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Ligne de saisie des données de planning d'une famille pour le planning Gantt
 *
 */
@SuppressWarnings("deprecation")
public class LigneFamilleGantt extends TableRow implements View.OnClickListener, View.OnFocusChangeListener
{
	private static final int TEXT_SIZE = 17;

	private static final int TEXT_COLOR = Color.BLACK;

	private Context mContext;
	/**
	 * Same object as mContext, held with its concrete type so the row can ask the activity to
	 * recompute after each edit.
	 */
	private GestionPlanningGanttActivity mGPGActivity;

	LinearLayout mLayoutFamille;
	TextView mTextViewFamille;

	private LinearLayout mLayoutDateDebutTheorique;
	/**
	 * Display only: the theoretical start date is shown but never edited or tagged by this row.
	 */
	public TextView mTextViewDateDebutTheorique;
	
	private LinearLayout mLayoutDateDebutPrev;
	/**
	 * Its tag holds the planned start Date, which the start picker reopens on.
	 */
	public  TextView mTextViewDateDebutPrev;
	public  CheckBox mCheckBoxDateDebutPrev;
	
	private LinearLayout mLayoutDuree;
	public EditText mEditTextDuree;
	
	private LinearLayout mLayoutDateFinPrev;
	/**
	 * The button both shows the planned end date and opens its picker; its tag holds the current
	 * end Date.
	 */
	public Button mButtonDateFinPrev;
	
	private LinearLayout mLayoutTransition;
	public EditText mEditTextTransition;

	public static LigneFamilleGantt mLigneCliquee;
	
	/**
	 * Text of each field captured when it gains focus, compared on focus loss to decide whether a
	 * recalculation is needed.
	 */
	private String mStringDureeAvantFocus;
	private String mStringTransitionAvantFocus;
	
	/**
	 * Constructeur pour l'appel depuis le code java
	 * @param pGPGActivity 
	 * @param pPlanningGanttFamilleBO 
	 * @param pStatut 
	 * @param pId 
	 */
	public LigneFamilleGantt(GestionPlanningGanttActivity pGPGActivity, PlanningGanttFamilleBO pPlanningGanttFamilleBO, StatutDeFamilleDePC pStatut, int pId)
	{
		super(pGPGActivity);
		
		this.mContext = pGPGActivity;
		this.mGPGActivity = pGPGActivity;
		this.setId(pId);
		
		LinearLayout.LayoutParams lLayoutParamsMatch = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams lLayoutParamsWrap  = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		setGravity(Gravity.CENTER_VERTICAL);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		// Famille
		LayoutParams lFamilleLayoutParams = new TableRow.LayoutParams(GestionPlanningGanttActivity.LARGEUR_ECRAN*27/100, LayoutParams.MATCH_PARENT);
		lFamilleLayoutParams.setMargins(10, 10, 10, 10);
		mLayoutFamille = new LinearLayout(getContext());
		mTextViewFamille = new TextView(getContext());
		mTextViewFamille.setTextColor(TEXT_COLOR);
		mTextViewFamille.setTextSize(TEXT_SIZE);
		mTextViewFamille.setText(pPlanningGanttFamilleBO.mFamille);
		mTextViewFamille.setLayoutParams(lLayoutParamsMatch);
		mTextViewFamille.setGravity(Gravity.CENTER_VERTICAL);
		mLayoutFamille.addView(mTextViewFamille);
		mLayoutFamille.setLayoutParams(lFamilleLayoutParams);
		addView(mLayoutFamille);

		// Date de début théorique
		LayoutParams lDateDebutTheoriqueLayoutParams = new TableRow.LayoutParams(GestionPlanningGanttActivity.LARGEUR_ECRAN*10/100, LayoutParams.WRAP_CONTENT);
		lDateDebutTheoriqueLayoutParams.setMargins(10, 10, 10, 10);
		mLayoutDateDebutTheorique = new LinearLayout(getContext());
		mTextViewDateDebutTheorique = new TextView(getContext());
		mTextViewDateDebutTheorique.setTextColor(TEXT_COLOR);
		mTextViewDateDebutTheorique.setTextSize(TEXT_SIZE);
		// The weekly constant switches every date column between a "Sem w/yyyy" label and a plain
		// date string.
		if (Constantes.UTILISER_FONCTION_PLANNING_GANTT_SEMAINE_BOOL)
		{
			mTextViewDateDebutTheorique.setText(getStringSemaine(pPlanningGanttFamilleBO.mDateDebutTheorique));
		}
		else
		{
			mTextViewDateDebutTheorique.setText(pPlanningGanttFamilleBO.getDateDebutTheoriqueString());
		}
		mTextViewDateDebutTheorique.setLayoutParams(lLayoutParamsWrap);
		mTextViewDateDebutTheorique.setGravity(Gravity.CENTER_HORIZONTAL);
		mLayoutDateDebutTheorique.addView(mTextViewDateDebutTheorique);
		mLayoutDateDebutTheorique.setLayoutParams(lDateDebutTheoriqueLayoutParams);
		addView(mLayoutDateDebutTheorique);

		// Date de début prévisionnelle
		LayoutParams lDateDebutPrevLayoutParams = new TableRow.LayoutParams(GestionPlanningGanttActivity.LARGEUR_ECRAN*10*2/100, LayoutParams.WRAP_CONTENT);
		lDateDebutPrevLayoutParams.setMargins(10, 10, 10, 10);
		mLayoutDateDebutPrev = new LinearLayout(getContext());
		mTextViewDateDebutPrev = new TextView(getContext());
		mTextViewDateDebutPrev.setTextColor(TEXT_COLOR);
		mTextViewDateDebutPrev.setTextSize(TEXT_SIZE);
		// Sets both the label text and the Date tag from the BO; the tag is what the start picker
		// later opens on.
		setTextAndTagTextViewDateDebutPrev(pPlanningGanttFamilleBO);
		mTextViewDateDebutPrev.setLayoutParams(lLayoutParamsWrap);
		mTextViewDateDebutPrev.setGravity(Gravity.CENTER_HORIZONTAL);
		mCheckBoxDateDebutPrev = new CheckBox (getContext());
		mCheckBoxDateDebutPrev.setOnClickListener(this);
		// Initial state comes from the BO's automatic start flag.
		mCheckBoxDateDebutPrev.setChecked(pPlanningGanttFamilleBO.mDateDebutPrevAuto);
		mCheckBoxDateDebutPrev.setLayoutParams(lLayoutParamsWrap);
		// For any status other than PAS_DE_PC_COCHE, that flag is overridden: the box is forced
		// checked and disabled, so the start date cannot be picked by hand.
		if (pStatut.mStatut != StatutDeFamilleDePC.PAS_DE_PC_COCHE)
		{
			mCheckBoxDateDebutPrev.setChecked(true);
			mCheckBoxDateDebutPrev.setEnabled(false);
		}
		// A weight of 3 against the checkbox's 1 splits the cell about three to one. This params
		// object is the same one already given to the theoretical and planned start labels.
		lLayoutParamsWrap.weight = 3;
		mLayoutDateDebutPrev.addView(mTextViewDateDebutPrev, lLayoutParamsWrap);
		LinearLayout.LayoutParams lLayoutParamsCheckBox = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lLayoutParamsCheckBox.weight = 1;
		mLayoutDateDebutPrev.addView(mCheckBoxDateDebutPrev, lLayoutParamsCheckBox);
		mLayoutDateDebutPrev.setLayoutParams(lDateDebutPrevLayoutParams);
		mLayoutDateDebutPrev.setGravity(Gravity.CENTER_HORIZONTAL);
		addView(mLayoutDateDebutPrev);

		// Durée prévisionnelle
		LayoutParams lDureeLayoutParams = new TableRow.LayoutParams(GestionPlanningGanttActivity.LARGEUR_ECRAN*10/100, LayoutParams.WRAP_CONTENT);
		lDureeLayoutParams.setMargins(10, 10, 10, 10);
		mLayoutDuree = new LinearLayout(getContext());
		mEditTextDuree = new EditText(getContext());
		mEditTextDuree.setTextColor(TEXT_COLOR);
		mEditTextDuree.setTextSize(TEXT_SIZE);
		mEditTextDuree.setInputType(InputType.TYPE_CLASS_NUMBER);
		mEditTextDuree.setText(String.valueOf(pPlanningGanttFamilleBO.mDureePrev));
		// Both number fields use this row as their focus listener, and edits are only acted on
		// when focus leaves the field.
		mEditTextDuree.setOnFocusChangeListener(this);
		mEditTextDuree.setLayoutParams(lLayoutParamsMatch);
		mEditTextDuree.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		mLayoutDuree.addView(mEditTextDuree);
		mLayoutDuree.setLayoutParams(lDureeLayoutParams);
		addView(mLayoutDuree);

		// Date de fin prévisionnelle
		LayoutParams lDateFinPrevLayoutParams = new TableRow.LayoutParams(GestionPlanningGanttActivity.LARGEUR_ECRAN*10/100, LayoutParams.WRAP_CONTENT);
		lDateFinPrevLayoutParams.setMargins(10, 10, 10, 10);
		mLayoutDateFinPrev = new LinearLayout(getContext());
		mButtonDateFinPrev = new Button(getContext());
		mButtonDateFinPrev.setTextColor(TEXT_COLOR);
		mButtonDateFinPrev.setTextSize(TEXT_SIZE);
		// Label and tag both come from the BO's planned end date; onClick later hands that tag to
		// the picker.
		setTextAndTagButtonDateFinPrev(pPlanningGanttFamilleBO);
		mButtonDateFinPrev.setLayoutParams(lLayoutParamsMatch);
		mButtonDateFinPrev.setOnClickListener(this);
		mLayoutDateFinPrev.addView(mButtonDateFinPrev);
		mLayoutDateFinPrev.setLayoutParams(lDateFinPrevLayoutParams);
		addView(mLayoutDateFinPrev);

		// Durée de transition
		LayoutParams lTransitionLayoutParams = new TableRow.LayoutParams(GestionPlanningGanttActivity.LARGEUR_ECRAN*10/100, LayoutParams.WRAP_CONTENT);
		lTransitionLayoutParams.setMargins(10, 10, 10, 10);
		mLayoutTransition = new LinearLayout(getContext());
		mEditTextTransition = new EditText(getContext());
		mEditTextTransition.setTextColor(TEXT_COLOR);
		mEditTextTransition.setTextSize(TEXT_SIZE);
		mEditTextTransition.setInputType(InputType.TYPE_CLASS_NUMBER);
		mEditTextTransition.setText(String.valueOf(pPlanningGanttFamilleBO.mTransition));
		mEditTextTransition.setLayoutParams(lLayoutParamsMatch);
		mEditTextTransition.setGravity(Gravity.CENTER_HORIZONTAL);
		mEditTextTransition.setOnFocusChangeListener(this);
		mLayoutTransition.addView(mEditTextTransition);
		// For TOUS_PC_COCHES and FAMILLE_TERMINE_UN_PC_NON_CONFORME_TRAITE, the duration,
		// transition and end date button are all disabled.
		if (pStatut.mStatut == StatutDeFamilleDePC.TOUS_PC_COCHES
		 || pStatut.mStatut == StatutDeFamilleDePC.FAMILLE_TERMINE_UN_PC_NON_CONFORME_TRAITE)
		{
			mEditTextDuree.setEnabled(false);
			mEditTextTransition.setEnabled(false);
			mButtonDateFinPrev.setEnabled(false);
		}
		mLayoutTransition.setLayoutParams(lTransitionLayoutParams);
		addView(mLayoutTransition);
	}


	@Override
	public String toString()
	{
		// Joins title, planned start label, duration and planned end label with ">!<"; the
		// theoretical start and transition are left out.
		return	   this.mTextViewFamille.getText().toString()
		     + ">!<" + this.mTextViewDateDebutPrev.getText().toString()
		     + ">!<" + this.mEditTextDuree.getText().toString()
		     + ">!<" + this.mButtonDateFinPrev.getText().toString();
	}

	
    private DatePickerDialog.OnDateSetListener mDateDebutPrevSetListener = new DatePickerDialog.OnDateSetListener()
    {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
        	// Calendar.getInstance starts at the current moment and set replaces only year, month
        	// and day, so the tag keeps the current time of day.
        	Calendar lCal = Calendar.getInstance();
    		lCal.set(year, monthOfYear, dayOfMonth);
    		mTextViewDateDebutPrev.setTag(lCal.getTime());

        	if (Constantes.UTILISER_FONCTION_PLANNING_GANTT_SEMAINE_BOOL)
        	{
        		mTextViewDateDebutPrev.setText(getStringSemaine(lCal.getTime()));
        	}
        	else
        	{
        		mTextViewDateDebutPrev.setText(Fonctions.formatDate(dayOfMonth, monthOfYear + 1, year));
        	}
        	// The row does not write to the BO itself; it asks the activity to recompute and
        	// refresh the screen.
        	mGPGActivity.calculeEtMetAjourEcranSansModifierBO();
        }
    };
    
    private DatePickerDialog.OnDateSetListener mDateFinPrevSetListener = new DatePickerDialog.OnDateSetListener()
    {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
    		// Both dates go through this dd/MM/yyyy pattern, so the time of day drops out before
    		// the difference is taken.
    		SimpleDateFormat lFormater = new SimpleDateFormat("dd/MM/yyyy");
    		// Read before the tag is replaced below: it is the end date before this pick and the
    		// base of the shift.
    		Date mDateAvantLaModif = (Date) mButtonDateFinPrev.getTag();
        	if (Constantes.UTILISER_FONCTION_PLANNING_GANTT_SEMAINE_BOOL)
        	{
        		try
				{
					// In week mode the picked day is formatted, then parsed back to a Date for
					// getStringSemaine. On ParseException the trace is printed and the button
					// keeps its old text, while the tag is still updated below.
					mButtonDateFinPrev.setText(getStringSemaine(lFormater.parse(Fonctions.formatDate(dayOfMonth, monthOfYear + 1, year))));
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
        	}
        	else
        	{
        	    mButtonDateFinPrev.setText(Fonctions.formatDate(dayOfMonth, monthOfYear + 1, year));
        	}
		
			Calendar lCal = Calendar.getInstance();
    		lCal.set(year, monthOfYear, dayOfMonth);
    		mButtonDateFinPrev.setTag(lCal.getTime());

    		long lAncienneDate = 0;
    		long lNouvelleDate = 0;    		
    		try
    		{
				// Formatting and reparsing the old tag strips its time of day, so both values are
				// midnight of their day in the default time zone. If a parse fails, the trace is
				// printed and that value stays 0.
				lAncienneDate = lFormater.parse(lFormater.format(mDateAvantLaModif)).getTime();
				lNouvelleDate = lFormater.parse(Fonctions.formatDate(dayOfMonth, monthOfYear + 1, year)).getTime();
			} 
    		catch (ParseException e)
    		{
				e.printStackTrace();
			}
			// The cast truncates toward zero: with an mCoef of 7, a move of 14 days gives 2, 13
			// days gives 1, and minus 13 days gives minus 1.
			int lDiff = (int)((lNouvelleDate - lAncienneDate) / (1000 * 60 * 60 * 24 * PlanningGanttFamilleBO.mCoef ));  // Différence en périodes de mCoef jours
			// The duration absorbs the shift: a duration of 4 moved by 2 periods becomes 6. An
			// empty field counts as 0.
			String lDuree = mEditTextDuree.getText().toString();
			mEditTextDuree.setText(String.valueOf((lDuree.isEmpty() ? 0 : Integer.parseInt(lDuree)) + lDiff));
            mGPGActivity.calculeEtMetAjourEcranSansModifierBO();
        }
    };
    
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View pView)
	{
		// Case à cocher de la date de début prévisionnelle
		if (pView == mCheckBoxDateDebutPrev)
		{
			// onClick runs after the box has toggled, so isChecked is the new state. Checked hands
			// the start date back to the automatic calculation. Unchecked opens the picker on the
			// tagged start date so the user can choose one.
			if (mCheckBoxDateDebutPrev.isChecked() == true)
			{
				mGPGActivity.calculeEtMetAjourEcranSansModifierBO();
			}
			else
			{
	    		FixedDatePickerDialog lDpd = FixedDatePickerDialog.getInstance(this.mContext, this.mDateDebutPrevSetListener, (Date) mTextViewDateDebutPrev.getTag());
	    		lDpd.show();
			}
		}

		// Bouton de modif de la date de fin prévisionnelle
		else
		if (pView == mButtonDateFinPrev)
		{
			// The end picker opens on the tagged end Date, which its listener also uses as the old
			// value for the shift.
			FixedDatePickerDialog lDpd = FixedDatePickerDialog.getInstance(this.mContext, this.mDateFinPrevSetListener, (Date) mButtonDateFinPrev.getTag());
    		lDpd.show();
		}
	}


	/**
	 * Both number fields are handled the same way: the text is saved when focus arrives and
	 * compared when it leaves. Only a changed text triggers the recalculation.
	 */
	@Override
	public void onFocusChange(View pView, boolean pHasFocus)
	{
		// Champ "durée"
		if (pView == mEditTextDuree)
		{
			// Lorsqu'on a perdu le focus
			if (pHasFocus == false)
			{
				// Si l'utilisateur n'a pas modifié le champ alors... rien
				if (mStringDureeAvantFocus.equals(mEditTextDuree.getText().toString()) == false)
				{
					// An emptied field is set to 0, so it holds a number before the activity
					// recomputes.
					if (mEditTextDuree.getText().toString().isEmpty() == true)
					{
						mEditTextDuree.setText("0");
					}
					mGPGActivity.calculeEtMetAjourEcranSansModifierBO();
				}
			}
			// Lorsqu'on a le focus
			else
			{
				// Captured on focus gain, so typing and then restoring the same text counts as no
				// change.
				mStringDureeAvantFocus = mEditTextDuree.getText().toString();
			}
		}
		// Champ Transition
		else
		if (pView == mEditTextTransition)
		{
			// Lorsqu'on a perdu le focus
			if (pHasFocus == false)
			{
				// Si l'utilisateur n'a pas modifié le champ alors... rien
				if (mStringTransitionAvantFocus.equals(mEditTextTransition.getText().toString()) == false)
				{
					if (mEditTextTransition.getText().toString().isEmpty() == true)
					{
						mEditTextTransition.setText("0");
					}
					mGPGActivity.calculeEtMetAjourEcranSansModifierBO();
				}
			}
			// Lorsqu'on a le focus
			else
			{
				// Same capture for the transition field, compared against its text when focus
				// leaves.
				mStringTransitionAvantFocus = mEditTextTransition.getText().toString();
			}
		}
	}

	/**
	 * A partir d'un Date, calcule l'affichage des semaines : "Sem xx/YYYY"
	 * @param pDate 
	 * @return
	 */
	String getStringSemaine(Date pDate)
	{
		Calendar lCal = Calendar.getInstance();
		lCal.setTime(pDate);
		// Week number comes from a default-locale Calendar. Around New Year the year is adjusted
		// so that it is the year the week belongs to.
		int lSemaine = lCal.get(Calendar.WEEK_OF_YEAR);
		int lAnnee = lCal.get(Calendar.YEAR);
		// For example, a late December day that the calendar puts in week 1 is labelled with the
		// next year, and an early January day in week 52 or 53 with the previous year; all other
		// days keep their calendar year.
		if (lSemaine == 1 && lCal.get(Calendar.MONTH) == Calendar.DECEMBER)
		{
			lAnnee++;
		}
		else if (lSemaine >= 52 && lCal.get(Calendar.MONTH) == Calendar.JANUARY)
		{
			lAnnee--;
		}
		return "Sem " + lSemaine + "/" + lAnnee;
	}
	
	/**
	 * Prend la date de fin prévue de la planningGanttFamille pPlanningGanttFamilleBO
	 * calcule l'affichage en semaine ou en date et modifie le texte et le tag
	 * du bouton correspondant
	 * @param pPlanningGanttFamilleBO
	 */
	public void setTextAndTagButtonDateFinPrev(PlanningGanttFamilleBO pPlanningGanttFamilleBO)
	{
    	// Keeps text and tag in step. Whatever the display mode, the tag holds the BO's planned
    	// end Date, so the end picker and the shift calculation work on the Date rather than on
    	// the label.
    	if (Constantes.UTILISER_FONCTION_PLANNING_GANTT_SEMAINE_BOOL)
    	{
    		mButtonDateFinPrev.setText(getStringSemaine(pPlanningGanttFamilleBO.getDateFinPrev()));
    	}
    	else
    	{
    		mButtonDateFinPrev.setText(pPlanningGanttFamilleBO.getDateFinPrevString());
    	}
		mButtonDateFinPrev.setTag(pPlanningGanttFamilleBO.getDateFinPrev());
	}

	/**
	 * TextView de date de debut, à appeler pour les textview ayant un tag
	 * et qui doivent etre affichées en date ou en semaine selon
	 * Constantes.UTILISER_FONCTION_PLANNING_GANTT_SEMAINE_BOOL
	 * 
	 */
	public void setTextAndTagTextViewDateDebutPrev(PlanningGanttFamilleBO pPlanningGanttFamilleBO)
	{
    	// Same pattern for the planned start: the label comes from the BO in week or date form,
    	// and the tag is mDateDebutPrev itself, the Date the start picker reopens on.
    	if (Constantes.UTILISER_FONCTION_PLANNING_GANTT_SEMAINE_BOOL)
    	{
    		mTextViewDateDebutPrev.setText(getStringSemaine(pPlanningGanttFamilleBO.mDateDebutPrev));
    	}
    	else
    	{
    		mTextViewDateDebutPrev.setText(pPlanningGanttFamilleBO.getDateDebutPrevString());
    	}
		mTextViewDateDebutPrev.setTag(pPlanningGanttFamilleBO.mDateDebutPrev);		

	}

}
