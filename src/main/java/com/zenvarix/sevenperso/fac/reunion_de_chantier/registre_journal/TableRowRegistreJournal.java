/*
 * Builds one Android table row for a register-journal entry from a LigneRegistreJournalBO, with a
 * title, four checkboxes and two date buttons on a first line and an observation field on a
 * second. Widths are percentages of the activity's LARGEUR_ECRAN. The row is the click listener
 * for its checkboxes and date buttons. Those clicks open a FixedDatePickerDialog whose listener
 * writes the chosen date back into a button as text. The row's state lives only in its widgets,
 * which the activity can read through the public fields or through toString.
 */
package com.zenvarix.sevenperso.fac.reunion_de_chantier.registre_journal;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zenvarix.sevenperso.FixedDatePickerDialog;
import com.zenvarix.sevenperso.Fonctions;
import com.zenvarix.sevenperso.objet_metier.polygone.registre_journal.LigneRegistreJournalBO;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TableRowRegistreJournal extends TableRow implements View.OnClickListener {

	private final static int TEXT_SIZE = 17;
	private final static int TEXT_COLOR = Color.BLACK;
	/**
	 * These two params objects are static and shared by every child in every row that uses them,
	 * so changing a field on one would change the layout of all those views at once.
	 */
	static final LinearLayout.LayoutParams MATCH = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
	static final LinearLayout.LayoutParams WRAP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

	public static TableRowRegistreJournal mLigneCliquee;

	private RegistreJournalActivity mRCActivity;
	private Context mContext;
	/**
	 * Per-instance formatter (two-digit day and month, four-digit year) used only to fill the
	 * control date with today's date when the stored value is empty.
	 */
	private final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd/MM/yyyy"); // format d'affichage des dates

	LinearLayout mLayoutRJ;
	public TextView mTextViewRJ;

	private LinearLayout mLayoutC;
	public CheckBox mCheckBoxC;

	private LinearLayout mLayoutNC;
	public CheckBox mCheckBoxNC;

	private LinearLayout mLayoutNV;
	public CheckBox mCheckBoxNV;

	private LinearLayout mLayoutSO;
	public CheckBox mCheckBoxSO;

	private LinearLayout mLayoutControleLe;
	public Button mButtonControleLe;

	private LinearLayout mLayoutConformeLe;
	public Button mButtonConformeLe;

	private LinearLayout mLayoutEntreprise;

	private LinearLayout mLayoutPrecision;
	public EditText mEditTextObservation;

	private LinearLayout mLayoutEditTextObservation;

	/**
	 * The id lets the activity find this row later. The BO's mIntitule, mControleLe, mConformeLe
	 * and mObservation are read directly, and mControleLe.isEmpty() would throw a
	 * NullPointerException if that field were null.
	 */
	public TableRowRegistreJournal(RegistreJournalActivity rCActivity, LigneRegistreJournalBO rLigneRegistreJournalBO, int id) {
		super(rCActivity);

		mContext = rCActivity;

		mRCActivity = (RegistreJournalActivity) rCActivity;

		this.setId(id);
		// On précise l'alignement des éléments sur une ligne
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		//conteneur deux lignes
		TableRow.LayoutParams lLayoutDeuxLignesParams = new TableRow.LayoutParams(mRCActivity.LARGEUR_ECRAN, LayoutParams.MATCH_PARENT);
		lLayoutDeuxLignesParams.setMargins(10, 10, 10, 10);
		LinearLayout lLayoutDeuxLignes = new LinearLayout(this.getContext());
		lLayoutDeuxLignes.setOrientation(LinearLayout.VERTICAL);
		lLayoutDeuxLignes.setGravity(Gravity.CENTER_VERTICAL);
		addView(lLayoutDeuxLignes);
		
		//conteneur première ligne
		TableRow.LayoutParams lLayoutLigne1Params = new TableRow.LayoutParams(mRCActivity.LARGEUR_ECRAN, LayoutParams.MATCH_PARENT);
		lLayoutLigne1Params.setMargins(10, 10, 10, 0);
		LinearLayout lLayoutLigne1 = new LinearLayout(this.getContext());
		lLayoutLigne1.setGravity(Gravity.CENTER_VERTICAL);

		//conteneur deuxième ligne
		TableRow.LayoutParams lLayoutLigne2Params = new TableRow.LayoutParams(mRCActivity.LARGEUR_ECRAN, LayoutParams.MATCH_PARENT);
		lLayoutLigne2Params.setMargins(10, 0, 10, 10);
		LinearLayout lLayoutLigne2 = new LinearLayout(this.getContext());

		lLayoutDeuxLignes.addView(lLayoutLigne1);
		lLayoutDeuxLignes.addView(lLayoutLigne2);

		//Rubrique Registre-Journal
		TableRow.LayoutParams lFamilleLayoutParams = new TableRow.LayoutParams(mRCActivity.LARGEUR_ECRAN * 55 / 100, LayoutParams.MATCH_PARENT);
		lFamilleLayoutParams.setMargins(10, 10, 10, 10);
		mLayoutRJ = new LinearLayout(this.getContext());

		mTextViewRJ = new TextView(this.getContext());
		mTextViewRJ.setTextColor(TEXT_COLOR);
		mTextViewRJ.setTextSize(TEXT_SIZE);
		mTextViewRJ.setText(rLigneRegistreJournalBO.mIntitule);
		mTextViewRJ.setLayoutParams(MATCH);
		mTextViewRJ.setGravity(Gravity.CENTER_VERTICAL);
		//on initialise l'affichage 
		mLayoutRJ.addView(mTextViewRJ);

		mLayoutRJ.setLayoutParams(lFamilleLayoutParams);
		lLayoutLigne1.addView(mLayoutRJ);

		//Checkbox "C" pour "Conforme
		TableRow.LayoutParams lCParams = new TableRow.LayoutParams(mRCActivity.LARGEUR_ECRAN * 5 / 100, LayoutParams.MATCH_PARENT);
		lCParams.setMargins(10, 10, 10, 0);
		mLayoutC = new LinearLayout(this.getContext());

		mCheckBoxC = new CheckBox(this.getContext());
		mCheckBoxC.setChecked(rLigneRegistreJournalBO.mConforme);

		mCheckBoxC.setOnClickListener(this);
		mCheckBoxC.setLayoutParams(MATCH);
		
		mLayoutC.addView(mCheckBoxC);
		
		mLayoutC.setLayoutParams(lCParams);
		lLayoutLigne1.addView(mLayoutC);

		//Checkbox "NC" pour "Non Conforme
		TableRow.LayoutParams lNCLayoutParams = new TableRow.LayoutParams(mRCActivity.LARGEUR_ECRAN * 5 / 100, LayoutParams.MATCH_PARENT);
		lNCLayoutParams.setMargins(10, 10, 10, 0);
		mLayoutNC = new LinearLayout(this.getContext());

		mCheckBoxNC = new CheckBox(this.getContext());
		mCheckBoxNC.setChecked(rLigneRegistreJournalBO.mNonConforme);
		
		mCheckBoxNC.setOnClickListener(this);
		mCheckBoxNC.setLayoutParams(MATCH);
		mCheckBoxNC.setOnClickListener(this);
		
		mLayoutNC.addView(mCheckBoxNC);
		
		mLayoutNC.setLayoutParams(lNCLayoutParams);
		lLayoutLigne1.addView(mLayoutNC);

		//Checkbox "NV" pour "Non Vu
		TableRow.LayoutParams lNVParams = new TableRow.LayoutParams(mRCActivity.LARGEUR_ECRAN * 5 / 100, LayoutParams.MATCH_PARENT);
		lNVParams.setMargins(10, 10, 10, 0);
		mLayoutNV = new LinearLayout(this.getContext());

		mCheckBoxNV = new CheckBox(this.getContext());
		mCheckBoxNV.setChecked(rLigneRegistreJournalBO.mNonVu);
		mCheckBoxNV.setOnClickListener(this);
		mCheckBoxNV.setLayoutParams(MATCH);
		mLayoutNV.addView(mCheckBoxNV);
		mLayoutNV.setLayoutParams(lNVParams);
		lLayoutLigne1.addView(mLayoutNV);

		//Checkbox "SO" pour "Sans Objet
		TableRow.LayoutParams lSOParams = new TableRow.LayoutParams(mRCActivity.LARGEUR_ECRAN * 5 / 100, LayoutParams.MATCH_PARENT);
		lSOParams.setMargins(10, 10, 10, 0);
		mLayoutSO = new LinearLayout(this.getContext());
		mCheckBoxSO = new CheckBox(this.getContext());
		mCheckBoxSO.setChecked(rLigneRegistreJournalBO.mSansObjet);
		mCheckBoxSO.setOnClickListener(this);
		mCheckBoxSO.setLayoutParams(MATCH);
		mLayoutSO.addView(mCheckBoxSO);
		mLayoutSO.setLayoutParams(lSOParams);
		lLayoutLigne1.addView(mLayoutSO);

		//Bouton de la date de contrôle
		TableRow.LayoutParams lControleLeLayoutParams = new TableRow.LayoutParams(mRCActivity.LARGEUR_ECRAN * 5 * 2 / 100, LayoutParams.WRAP_CONTENT);
		lControleLeLayoutParams.setMargins(10, 10, 10, 0);
		mLayoutControleLe = new LinearLayout(this.getContext());
		mButtonControleLe = new Button(this.getContext());
		mButtonControleLe.setTextColor(TEXT_COLOR);
		mButtonControleLe.setTextSize(TEXT_SIZE);
		// sans date de contrôle, on affiche la date du jour
		if (rLigneRegistreJournalBO.mControleLe.isEmpty()) {
			mButtonControleLe.setText(mDateFormat.format(new Date())); // Date du jour !
		}
		else {
			mButtonControleLe.setText(rLigneRegistreJournalBO.mControleLe);
		}

		mButtonControleLe.setLayoutParams(MATCH);
		mButtonControleLe.setOnClickListener(this);
		mLayoutControleLe.addView(mButtonControleLe);
		mLayoutControleLe.setLayoutParams(lControleLeLayoutParams);
		lLayoutLigne1.addView(mLayoutControleLe);

		//Bouton de la date de conformité
		TableRow.LayoutParams lRegistreLayoutParams = new TableRow.LayoutParams(mRCActivity.LARGEUR_ECRAN * 5 * 2 / 100, LayoutParams.WRAP_CONTENT);
		lRegistreLayoutParams.setMargins(10, 10, 10, 0);
		mLayoutConformeLe = new LinearLayout(this.getContext());
		mLayoutConformeLe.setGravity(Gravity.CENTER_VERTICAL);
		mButtonConformeLe = new Button(this.getContext());
		mButtonConformeLe.setTextColor(TEXT_COLOR);
		mButtonConformeLe.setTextSize(TEXT_SIZE);

		// Unlike the control date, the conformity date gets no default and is shown exactly as
		// stored, which may be an empty string.
		mButtonConformeLe.setText(rLigneRegistreJournalBO.mConformeLe);


		mButtonConformeLe.setLayoutParams(MATCH);
		mButtonConformeLe.setOnClickListener(this);

		mLayoutConformeLe.addView(mButtonConformeLe);
		mLayoutConformeLe.setLayoutParams(lRegistreLayoutParams);
		lLayoutLigne1.addView(mLayoutConformeLe);

		//Observations
		TableRow.LayoutParams lEditTextPrecisionLayoutParams = new TableRow.LayoutParams(mRCActivity.LARGEUR_ECRAN, LayoutParams.WRAP_CONTENT);
		lEditTextPrecisionLayoutParams.setMargins(10, 0, 10, 10);
		mLayoutEditTextObservation = new LinearLayout(this.getContext());
		mEditTextObservation = new EditText(this.getContext());
		mEditTextObservation.setMinLines(1);
		mEditTextObservation.setTextColor(TEXT_COLOR);
		mEditTextObservation.setTextSize(TEXT_SIZE);

		// The hint is visible only while the observation text is empty.
		mEditTextObservation.setHint("Entrez ici, si nécessaire, des observations");
		mEditTextObservation.setText(rLigneRegistreJournalBO.mObservation);
		mEditTextObservation.setLayoutParams(MATCH);
		mEditTextObservation.setGravity(Gravity.CENTER_VERTICAL);
		mLayoutEditTextObservation.addView(mEditTextObservation);
		mLayoutEditTextObservation.setLayoutParams(lEditTextPrecisionLayoutParams);
		lLayoutLigne2.addView(mLayoutEditTextObservation);
	}


	/**
	 * 
	 * Retourne un String représentant la ligne sans remarques
	 * 
	 */
	@Override
	public String toString() {

		// Only the title, the NV state, the C state and the control-date text are joined, in that
		// order, with ">!<" between them. For example: title, then "false", then "true", then the
		// date text. NC, SO, the conformity date and the observation are not included, so anything
		// splitting this string depends on the fixed order and field count.
		return mTextViewRJ.getText().toString() 
				+ ">!<"+ String.valueOf(mCheckBoxNV.isChecked())
				+ ">!<"+ String.valueOf(mCheckBoxC.isChecked()) 
				+ ">!<"+ mButtonControleLe.getText().toString();
	}


	/**
	 * A CheckBox toggles its own checked state before this listener runs, so these branches react
	 * to a click that has already changed the box. Clicks on NC and SO match no branch, and only
	 * their own toggle takes effect; nothing here makes the four checkboxes mutually exclusive.
	 */
	@Override
	public void onClick(View v) {
		// Marking the item as not seen blanks the control date. Unchecking NV afterwards does not
		// restore it, because the same branch runs on every click.
		if (v == mCheckBoxNV) {
			// non vu : on efface la date de contrôle
			mButtonControleLe.setText("");
		} else if (v == mCheckBoxC) {
			
			// Every click on C, whether it checks or unchecks the box, opens a picker preset to
			// today for the conformity date. It uses the activity's mActivity as the dialog
			// context.
			FixedDatePickerDialog lDpd = new FixedDatePickerDialog(mRCActivity.mActivity,
					mDateConformeListener,
					Calendar.getInstance().get(Calendar.YEAR), 
					Calendar.getInstance().get(Calendar.MONTH),
					Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

			lDpd.show();

		} else if (v == mButtonControleLe ) {
			// The picker opens on today's date, not on the date currently shown on the button.
			FixedDatePickerDialog lDpd = new FixedDatePickerDialog(mRCActivity.mActivity,
					mDateControleListener,
					Calendar.getInstance().get(Calendar.YEAR), 
					Calendar.getInstance().get(Calendar.MONTH),
					Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

			lDpd.show();

		} else if (v == mButtonConformeLe) {

			// Shares mDateConformeListener with the C checkbox, so both routes write to the same
			// conformity-date button.
			FixedDatePickerDialog lDpd = new FixedDatePickerDialog(mRCActivity.mActivity,
					mDateConformeListener,
					Calendar.getInstance().get(Calendar.YEAR), 
					Calendar.getInstance().get(Calendar.MONTH),
					Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

			lDpd.show();
		}

	}

	/**
	 * Instance field initialisers run before the constructor body, so this listener exists before
	 * any click can reach onClick.
	 */
	private DatePickerDialog.OnDateSetListener mDateControleListener = 
			new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

					// DatePicker months are zero-based, so the +1 turns a picked March (2) into 3
					// before formatting. The text replaces the button label and is not written
					// back to the BO here.
					mButtonControleLe.setText(Fonctions.formatDate (dayOfMonth, monthOfYear + 1, year));
				}
			};


			private DatePickerDialog.OnDateSetListener mDateConformeListener = 
					new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

					// Same zero-based month correction as the control-date listener, applied to
					// the conformity-date button.
					mButtonConformeLe.setText(Fonctions.formatDate (dayOfMonth, monthOfYear + 1, year));
				}
			};


}
