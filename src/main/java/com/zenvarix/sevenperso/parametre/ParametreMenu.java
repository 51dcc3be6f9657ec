/*
 * Builds the settings menu fragment, which maps each button to a settings screen, a preference
 * toggle or a file import. Most settings actions are gated twice: the "pwd_user" preference must
 * be true, and the typed password must match the stored "password" preference, before the matching
 * activity or dialog opens. The fragment's view ids double as request codes, so onActivityResult
 * can tell which screen returned; for a chosen set of them it writes the shared preferences out to
 * a file. All state lives in the default SharedPreferences and in static flags on Constantes,
 * which the feature dialog updates together.
 */
package com.zenvarix.sevenperso.parametre;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.Fonctions;
import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.interfaces.Initialisation;
import com.zenvarix.sevenperso.live_support.webview.SmartWebViewActivity;
import com.zenvarix.sevenperso.parametre.gantt.FamilleGanttActivity;
import com.zenvarix.sevenperso.parametre.point_de_controle.ParametrePointDeControleActivity;
import com.zenvarix.sevenperso.parametre.stade_avancement.ParametreStadeAvancementActivity;
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;

import java.io.File;
import java.io.IOException;

/**
 * Implements the Initialisation contract (init, getViews, setListener) and is itself the click
 * listener of every menu button, so all clicks go through onClick.
 */
public class ParametreMenu extends Fragment implements Initialisation, View.OnClickListener {

	/**
	 * Reused by every launch; it only holds the intent built for the most recent click or dialog
	 * choice.
	 */
	private Intent 	mIntent;
	/**
	 * Default shared preferences of the app, set in init; every password gate, toggle and feature
	 * key in this fragment reads or writes it.
	 */
	private SharedPreferences mPreferences;

	/**
	 * Filled by getViews and wired by setListener; they stay null until init has run.
	 */
	private Button	_btn_cmi,
	_btn_pwd,
	_btn_fac,
	btn_parametre_preferences,
	mBtnVotreLogo,
	mBtnStadeAvancement,
	mBtnCRVisiteType,
	mBtnPlanningGantt,
	mBtnLiveSupport,
	mBtnHelloClient,
	mBtnStopperDelai,
	mBtnFonctionnalite,
	mBtnRemiseDesClefs,
	mBtnReportSousTraitant;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching, so the framework adds it to the container; the buttons are
		// looked up later through the activity.
		View v = inflater.inflate(R.layout.parametre_menu, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init is called here rather than in onCreateView because getViews searches the activity's
		// hierarchy, which only contains this fragment's layout once the view has been attached.
		init();
	}

	@Override
	public void getViews() {
		// Looks every button up with getActivity().findViewById, so the layout must already be in
		// the activity's hierarchy; a missing id gives null and setListener then fails.
		_btn_fac = (Button)getActivity().findViewById(R.id.btn_parametre_fac);
		mBtnStadeAvancement = (Button)getActivity().findViewById(R.id.btn_parametre_stade_avancement);
		_btn_cmi = (Button)getActivity().findViewById(R.id.btn_parametre_cmi);
		_btn_pwd = (Button)getActivity().findViewById(R.id.btn_parametre_pwd);
		btn_parametre_preferences = (Button)getActivity().findViewById(R.id.btn_parametre_preferences);
		mBtnPlanningGantt = (Button)getActivity().findViewById(R.id.btn_parametre_planning_gantt);
		mBtnLiveSupport = (Button)getActivity().findViewById(R.id.btn_parametre_live_support);
		mBtnCRVisiteType = (Button)getActivity().findViewById(R.id.btn_parametre_CR_visite_type);
		mBtnVotreLogo = (Button)getActivity().findViewById(R.id.btn_parametre_votre_logo);
		// The global flag is read once, when the views are fetched; changing it later in the
		// feature dialog does not re-show or hide the button until the fragment is initialised
		// again.
		if (Constantes.POLYGONE_BOOL) {//Protection du bouton gere CR Visite Type
			mBtnCRVisiteType.setVisibility(View.GONE);
		}
		mBtnHelloClient = (Button)getActivity().findViewById(R.id.btn_parametre_hello_client);
		mBtnStopperDelai = (Button)getActivity().findViewById(R.id.btn_parametre_stopper_delai);
		mBtnFonctionnalite = (Button)getActivity().findViewById(R.id.btn_parametre_ajouter_supprimer_fonctionnalites);
		mBtnRemiseDesClefs = (Button)getActivity().findViewById(R.id.btn_parametre_remise_des_clefs);
		mBtnReportSousTraitant = (Button)getActivity().findViewById(R.id.btn_parametre_report_sous_traitant);
	}

	@Override
	public void setListener() {
		// Every button gets this fragment as listener, so getViews must have run first or these
		// calls throw on null fields.
		_btn_fac.setOnClickListener(this);
		mBtnStadeAvancement.setOnClickListener(this);
		_btn_cmi.setOnClickListener(this);
		_btn_pwd.setOnClickListener(this);
		btn_parametre_preferences.setOnClickListener(this);
		mBtnPlanningGantt.setOnClickListener(this);
		mBtnCRVisiteType.setOnClickListener(this);
		mBtnVotreLogo.setOnClickListener(this);
		mBtnHelloClient.setOnClickListener(this);
		mBtnStopperDelai.setOnClickListener(this);
		mBtnFonctionnalite.setOnClickListener(this);
		mBtnRemiseDesClefs.setOnClickListener(this);
		mBtnReportSousTraitant.setOnClickListener(this);
		mBtnLiveSupport.setOnClickListener(this);
	}

	@Override
	public void init() {
		// Preferences must be loaded before any click, since onClick reads mPreferences straight
		// away.
		mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

		getViews();
		setListener();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a RESULT_OK return is handled; other result codes leave the preferences file
		// untouched.
		if(resultCode == Activity.RESULT_OK){
			if (resultCode == Activity.RESULT_OK &&
					( 	requestCode == R.id.btn_parametre_cmi ||
							requestCode == R.id.btn_parametre_pwd ||
							requestCode == R.id.btn_parametre_fac ||
							requestCode == R.id.btn_parametre_stade_avancement ||
							requestCode == R.id.btn_parametre_CR_visite_type ||
							requestCode == R.id.btn_parametre_planning_gantt ||
							requestCode == R.id.btn_parametre_hello_client)
					) {
				// Launches that return a request code outside this list, such as the stop-delay
				// screen, do not trigger this export, nor do the toggles written directly from the
				// dialogs below.
				File lFichierPreferencesBrut = new File (Constantes.RESSOURCES_FILE_PREFERENCES);
				GestionnaireFichierBinPreferences lGestionnaireFichierBinPreferences = new GestionnaireFichierBinPreferences(getActivity());
				lGestionnaireFichierBinPreferences.saveSharedPreferencesToFile(lFichierPreferencesBrut);
			}
			if (resultCode == Activity.RESULT_CANCELED && requestCode == R.id.btn_parametre_CR_visite_type) {
				Toast.makeText(getActivity(), "Pas de modification de CR Visite Type.",Toast.LENGTH_LONG).show();
			}
		}
	}

	@SuppressWarnings("deprecation")
	public String getPath(Uri uri) {
		// Asks the content resolver for the media DATA column of the given uri and returns it from
		// the first row; the query must give a non-null cursor with at least one row, or the
		// lookup throws.
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	@Override
	public void onClick(View v) {
		// The clicked view's id picks the action; that id is also passed on as request code or as
		// the choice given to alertPwd.
		switch(v.getId())
		{
		case R.id.btn_parametre_cmi:
			// The CMI screen opens with no password check, unlike the other settings entries.
			mIntent = new Intent (getActivity().getApplicationContext(), ParametreCMIActivity.class);
			startActivityForResult(mIntent, R.id.btn_parametre_cmi);
			break;

		case R.id.btn_parametre_pwd:
			// When "pwd_user" is true the password screen opens directly, without asking for the
			// current password; otherwise alert offers to create one.
			if (mPreferences.getBoolean("pwd_user", false)) {
				mIntent = new Intent (getActivity(), ParametrePwdActivity.class);
				startActivityForResult(mIntent, R.id.btn_parametre_pwd);
			}else{
				alert();
			}
			break;

		case R.id.btn_parametre_fac :
			// Same pattern for each protected entry from here on: with a password set, alertPwd
			// asks for it and then runs the action for this id; without one, alert is shown
			// instead.
			if (mPreferences.getBoolean("pwd_user", false)) {
				alertPwd(R.id.btn_parametre_fac);
			}else{
				alert();
			}
			break;

		case R.id.btn_parametre_stade_avancement :
			if (mPreferences.getBoolean("pwd_user", false)) {
				alertPwd(R.id.btn_parametre_stade_avancement);
			}else{
				alert();
			}
			break;

		case R.id.btn_parametre_planning_gantt :
			if (mPreferences.getBoolean("pwd_user", false)) {
				alertPwd(R.id.btn_parametre_planning_gantt);
			}else{
				alert();
			}
			break;

		case R.id.btn_parametre_CR_visite_type :
			if (mPreferences.getBoolean("pwd_user", false)) {
				alertPwd(R.id.btn_parametre_CR_visite_type);
			}else{
				alert();
			}
			break;

		case R.id.btn_parametre_votre_logo :
			if (mPreferences.getBoolean("pwd_user", false)) {
				alertPwd(R.id.btn_parametre_votre_logo);
			}else{
				alert();
			}
			break;

		case R.id.btn_parametre_hello_client:
			if (mPreferences.getBoolean("pwd_user", false)) {
				alertPwd(R.id.btn_parametre_hello_client);
			}else{
				alert();
			}
			break;

		case R.id.btn_parametre_stopper_delai:
			if (mPreferences.getBoolean("pwd_user", false)) {
				alertPwd(R.id.btn_parametre_stopper_delai);
			}else{
				alert();
			}
			break;

		case R.id.btn_parametre_remise_des_clefs:
			if (mPreferences.getBoolean("pwd_user", false)) {
				alertPwd(R.id.btn_parametre_remise_des_clefs);
			}else{
				alert();
			}
			break;

		case R.id.btn_parametre_report_sous_traitant:
			if (mPreferences.getBoolean("pwd_user", false)) {
				alertPwd(R.id.btn_parametre_report_sous_traitant);
			}else{
				alert();
			}
			break;

		case R.id.btn_parametre_ajouter_supprimer_fonctionnalites:
			if (mPreferences.getBoolean("pwd_user", false)) {
				alertPwd(R.id.btn_parametre_ajouter_supprimer_fonctionnalites);
			}else{
				alert();
			}
			break;

		case R.id.btn_parametre_preferences :
			// The preferences screen opens without any check and with startActivity, so its return
			// never reaches onActivityResult.
			mIntent = new Intent(getActivity().getApplicationContext(), GestionPrefsActivity.class);
			startActivity(mIntent);
			break;

		case R.id.btn_parametre_live_support :
			// Live support needs a connection; without one only a toast is shown and nothing
			// starts.
			if (Fonctions.isNetworkStatusAvailable(getActivity()) == true)
			{
				Intent _intent = new Intent(getActivity(),
						SmartWebViewActivity.class);
				startActivity(_intent);
			}
			else {
				Toast.makeText(getActivity(),
						"Connectez votre tablette à internet (WIFI, 3G/4G, etc) pour accéder à Live Support, s'il vous plaît.",
						Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	/*
	 * Fonction qui cree un AlertDialog proposant de renseigner le mot de passe
	 */
	public void alert(){
		// Offers to create a password when "pwd_user" is false; "Oui" opens the password screen,
		// "Non" or a cancel just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setCancelable(true);
		builder.setTitle("Mot de Passe");
		builder.setMessage("Le CMI doit renseigner un MOT DE PASSE pour l'application. Voulez-vous le renseigner ?");
		builder.setPositiveButton("Oui", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Started with startActivity, not for a result, so returning from here does not
				// export preferences in onActivityResult.
				startActivity(new Intent(getActivity(), ParametrePwdActivity.class));
			}
		});

		builder.setNegativeButton("Non", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alerte = builder.create();
		alerte.show();

	}

	/*
	 * Fonction qui cree un AlertDialog avec un champ de saisi
	 */
	public void alertPwd(final int pChoix){
		// pChoix is the view id of the button that asked for the check; on a correct password it
		// picks the activity or dialog to run.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final EditText input = new EditText(getActivity());
		// Masks the typed characters as a password field.
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		builder.setView(input);
		builder.setCancelable(true);
		builder.setTitle("Mot de Passe");
		builder.setMessage("Veuillez entrer le MOT DE PASSE de l'accès aux paramètres");
		builder.setPositiveButton("Valider", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The input is trimmed before comparing with the stored "password" preference,
				// which falls back to a built-in default when none is stored; a mismatch only
				// shows a toast.
				if (input.getText().toString().trim().equals(((mPreferences.getString("password", "default_pwd_7"))))) {
					// Kept as its own if, outside the else-if chain below; since ids differ, at
					// most one branch still runs for a given pChoix.
					if (pChoix == R.id.btn_parametre_fac) {
						mIntent = new Intent (getActivity().getApplicationContext(), ParametrePointDeControleActivity.class);
						startActivityForResult(mIntent, pChoix);
					}
					// Ids without a branch, such as the CMI or password buttons, do nothing here
					// even after a correct password.
					if (pChoix == R.id.btn_parametre_stade_avancement) {
						mIntent = new Intent (getActivity().getApplicationContext(), ParametreStadeAvancementActivity.class);
						startActivityForResult(mIntent, pChoix);
					}else if (pChoix == R.id.btn_parametre_planning_gantt) {
						mIntent = new Intent (getActivity().getApplicationContext(), FamilleGanttActivity.class);
						startActivityForResult(mIntent, pChoix);
					}else if (pChoix == R.id.btn_parametre_CR_visite_type) {
						gereCRVisiteType();
					}else if (pChoix == R.id.btn_parametre_votre_logo) {
						gereVotreLogo();
					}else if (pChoix == R.id.btn_parametre_hello_client) {
						mIntent = new Intent (getActivity().getApplicationContext(), HelloClientActivity.class);
						startActivityForResult(mIntent, pChoix);
					}else if (pChoix == R.id.btn_parametre_stopper_delai){
						mIntent = new Intent (getActivity().getApplicationContext(), ParametreStopperDelaiActivity.class);
						startActivityForResult(mIntent, pChoix);
					}else if (pChoix == R.id.btn_parametre_ajouter_supprimer_fonctionnalites){
						gereAjouterSupprimerFonctionnalite();
					}else if (pChoix == R.id.btn_parametre_remise_des_clefs){
						gereRemiseDesClefs();
					}else if (pChoix == R.id.btn_parametre_report_sous_traitant){
						gereReportSousTraitant();
					}
				}else{
					Toast.makeText(getActivity(), "MOT DE PASSE incorrect !", Toast.LENGTH_LONG).show();
				}
			}

			// Offers three choices: fall back to the default report model by removing
			// "CR_VISITE_TYPE", pick a file to use as model, or do nothing; item 2 and a dismiss
			// both fall to the default case.
			private void gereCRVisiteType() {

				String lCRActuel = mPreferences.getString("CR_VISITE_TYPE", null);
				String lPropositionDefaut;
				String lPropositionSelection;

				// A null stored value means the default model is in use, so the first label marks
				// that as the current option and the second shows no file name.
				if (lCRActuel == null) {
					lPropositionDefaut = "Utiliser le CR Visite Type par défaut : option actuelle.";
					lPropositionSelection = "Sélectionner votre CR Visite Type.";
				}else {
					lPropositionDefaut = "Utiliser le CR Visite Type par défaut.";
					lPropositionSelection = "Sélectionner votre CR Visite Type, actuellement : \n "+lCRActuel+".";
				}


				CharSequence[] lIntitulesChoix = {
						lPropositionDefaut,
						lPropositionSelection,
						"Ne rien faire, et revenir au menu."};
				AlertDialog.Builder lBuilder = new AlertDialog.Builder(getActivity());
				lBuilder.setTitle("Que voulez-vous faire ?");
				lBuilder.setItems(lIntitulesChoix, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int pItem) {
						switch (pItem) {
						case 0:
							// Removing the key, rather than storing an empty value, is what the
							// null check above reads as the default model.
							SharedPreferences.Editor lPrefEditor = mPreferences.edit();
							lPrefEditor.remove("CR_VISITE_TYPE");
							lPrefEditor.commit();
							Toast.makeText(getActivity(), "Enregistré : vous utilisez maintenant le CR par défaut de Seven.", Toast.LENGTH_LONG).show();
							break;
						case 1:
							DialogProperties lProperties = new DialogProperties();
							// The picker is rooted at the filesystem root but opens in the public
							// Downloads folder.
							lProperties.root = new File("/");
							lProperties.offset = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

							FilePickerDialog lDialog = new FilePickerDialog(getActivity(),lProperties);
							lDialog.setTitle("Sélectionnez le fichier CR Visite Type");
							lDialog.setDialogSelectionListener(new DialogSelectionListener() {

								@Override
								public void onSelectedFilePaths(String[] pFiles) {
									// Only a selection of exactly one file is used; an empty or
									// multiple selection does nothing.
									if (pFiles.length == 1) {
										File lDocTablette = new File(pFiles[0]);
										File lModeleDeDocACompleter = new File(Constantes.REPERTOIRE_MODELES_DE_DOCUMENT + lDocTablette.getName());
										// The file is copied into the models folder under its own
										// name only when no file of that name is there yet, so an
										// existing model with the same name is kept as is and then
										// reused.
										if ( !lModeleDeDocACompleter.exists()) {
											try {
												Fonctions.copy(lDocTablette,lModeleDeDocACompleter);
											} catch (IOException e) {
												e.printStackTrace();
												// On a failed copy the key is removed, so the
												// default model is used again, and the target path
												// is shown.
												SharedPreferences.Editor lPrefEditor = mPreferences.edit();
												lPrefEditor.remove("CR_VISITE_TYPE");
												lPrefEditor.commit();
												Toast.makeText(getActivity(), "Problème : impossible de copier le fichier spécifié dans "+lModeleDeDocACompleter.getPath()+".", Toast.LENGTH_LONG).show();
											}
										}
										if (lModeleDeDocACompleter.exists()) {
											SharedPreferences.Editor lPrefEditor = mPreferences.edit();
											// Only the file name is stored, not the full path;
											// readers must join it with the models folder again.
											lPrefEditor.putString("CR_VISITE_TYPE", lModeleDeDocACompleter.getName());
											lPrefEditor.commit();
											Toast.makeText(getActivity(), "Enregistré : vous utilisez maintenant le CR :"+lModeleDeDocACompleter.getName()+".", Toast.LENGTH_LONG).show();
										}
									}
								}
							});
							lDialog.show();
							break;
						default:
							break;
						}
					}
				});
				AlertDialog lAlert = lBuilder.create();
				lAlert.show();
			}

			// Toggles "PREF_REPORT_SOUS_TRAITANT_ACTIVE", which counts as false when absent; the
			// first label reads as the action that flips the current value.
			private void gereReportSousTraitant() {
				final boolean lActive = mPreferences.getBoolean("PREF_REPORT_SOUS_TRAITANT_ACTIVE", false);
				CharSequence[] lIntitulesChoix = new CharSequence[2];
				if (lActive) {
					lIntitulesChoix[0] = "Désactiver le report du sous-traitant sur familles suivantes";
				}else {
					lIntitulesChoix[0] = "Activer le report du sous-traitant sur familles suivantes";
				}
				lIntitulesChoix[1] = "Ne rien faire, et revenir au menu.";
				AlertDialog.Builder lBuilder = new AlertDialog.Builder(getActivity());
				lBuilder.setTitle("Que voulez-vous faire ?");
				lBuilder.setItems(lIntitulesChoix, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int pItem) {
						switch (pItem) {
						case 0:
							SharedPreferences.Editor lPrefEditor = mPreferences.edit();
							// Writes the negation of the value read when the dialog was built,
							// e.g. false read gives true stored; item 1 or a dismiss changes
							// nothing.
							lPrefEditor.putBoolean("PREF_REPORT_SOUS_TRAITANT_ACTIVE", !lActive);
							lPrefEditor.commit();
							Toast.makeText(getActivity(), "Paramètre modifié.", Toast.LENGTH_LONG).show();
							break;
						default:
							break;
						}
					}
				});
				AlertDialog lAlert = lBuilder.create();
				lAlert.show();
			}

			private void gereRemiseDesClefs() {
				// Same toggle pattern, but "DATE_REMISE_CLEFS_ACTIVE" defaults to true, so with no
				// stored value the first item offers to switch it off and choosing it stores
				// false.
				final boolean lActive = mPreferences.getBoolean("DATE_REMISE_CLEFS_ACTIVE", true);
				CharSequence[] lIntitulesChoix = new CharSequence[2];
				if (lActive) {
					lIntitulesChoix[0] = "Désactiver la demande de date de remise des clefs";
				}else {
					lIntitulesChoix[0] = "Activer la demande de date de remise des clefs";
				}
				lIntitulesChoix[1] = "Ne rien faire, et revenir au menu.";
				AlertDialog.Builder lBuilder = new AlertDialog.Builder(getActivity());
				lBuilder.setTitle("Que voulez-vous faire ?");
				lBuilder.setItems(lIntitulesChoix, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int pItem) {
						switch (pItem) {
						case 0:
							SharedPreferences.Editor lPrefEditor = mPreferences.edit();
							lPrefEditor.putBoolean("DATE_REMISE_CLEFS_ACTIVE", !lActive);
							lPrefEditor.commit();
							Toast.makeText(getActivity(), "Paramètre modifié.", Toast.LENGTH_LONG).show();
							break;
						default:
							break;
						}
					}
				});
				AlertDialog lAlert = lBuilder.create();
				lAlert.show();
			}
		});
		builder.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alerte = builder.create();
		alerte.show();
	}

	/**
	 * Lets the user pick one image file (jpg, jpeg, png or gif) and copies it to the fixed logo
	 * path in the preferences folder, replacing any earlier logo.
	 */
	private void gereVotreLogo() {
		FilePickerDialog lDialog;
		DialogProperties lProperties = new DialogProperties();
		lProperties.selection_mode = DialogConfigs.SINGLE_MODE;
		lProperties.selection_type = DialogConfigs.FILE_SELECT;
		lProperties.root = new File("/");
		lProperties.error_dir = new File("/sdcard");
		lProperties.offset = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// Only files with these extensions are offered in the picker.
		String[] extensions = {"jpg", "jpeg", "png", "gif"};
		lProperties.extensions = extensions;

		lDialog = new FilePickerDialog(getActivity(),lProperties);

		lDialog.setDialogSelectionListener(new DialogSelectionListener() {
			@Override
			public void onSelectedFilePaths(String[] pFiles) {

				if (pFiles.length == 1) {
					File lDocTablette = new File(pFiles[0]);
					File lNouveauLogo = new File(Constantes.RESSOURCES_DIRECTORY_PREFERENCES + Constantes.NOM_FICHIER_LOGO_PREF);
					// Deleting the old logo first lets the exists check below lead to a copy, so a
					// new choice replaces the old file.
					lNouveauLogo.delete();
					if ( !lNouveauLogo.exists()) {
						try {
							Fonctions.copy(lDocTablette,lNouveauLogo);
						} catch (IOException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), "Problème : impossible de copier le fichier spécifié dans "+lNouveauLogo.getPath()+".", Toast.LENGTH_LONG).show();
						}
					}
					// The success toast depends only on the file being present after the copy
					// attempt.
					if (lNouveauLogo.exists()) {
						Toast.makeText(getActivity(), "Enregistré : vous utilisez maintenant le logo :"+lNouveauLogo.getPath()+".", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		lDialog.show();
	}

	/**
	 * Lists the feature keys currently set to true so each can be switched off, and offers a code
	 * prompt to switch one on; entering a key's own text as code enables that feature.
	 */
	void gereAjouterSupprimerFonctionnalite() {

		// Pairs a feature key, which is both the preference name and the code to type, with the
		// label shown to remove it.
		class Ligne {
			public Ligne(String pCle, String pIntituleQuestion) {
				mCle = pCle;
				mIntituleQuestion = pIntituleQuestion;
			}

			String mCle;
			String mIntituleQuestion;
		}

		Ligne[] lTableauDesCodesEtIntitules = {
				new Ligne(Constantes.ALSACE_CONSTRUCTION_TRI_PHOTO_CLE, "Supprimer la fonctionnalité : Tri de Photo pour Batiments Orion"),
				new Ligne(Constantes.CLAUDE_RIZZON_GESTION_DELAI_CLE, "Supprimer la fonctionnalité : Gestion des délais pour Maisons Vega"),
				new Ligne(Constantes.UTILISER_FONCTION_PHOTO_PAR_DATE_CLE, "Supprimer la fonctionnalité : Nommage des Photo en commençant par la date"),
				new Ligne(Constantes.POLYGONE_CLE, "Supprimer la fonctionnalité : Seven Perso version Habitat Lyra")
		};

		// First pass only counts active keys, to size the label array.
		int lNbChoixDeSuppresion = 0;
		for (Ligne l : lTableauDesCodesEtIntitules) {
			if (mPreferences.getBoolean(l.mCle, false)) {
				lNbChoixDeSuppresion++;
			}
		}

		final int lNbChoixDeSuppresionFinal = lNbChoixDeSuppresion;

		// Layout is: index 0 for the code prompt, 1 to n for active features in table order, n+1
		// for "do nothing"; with two active features the array has four labels.
		CharSequence[] lIntitulesChoix = new CharSequence[lNbChoixDeSuppresion+2];
		final int[] lCorrespondanceIntituleCodeASupprimer = new int[lNbChoixDeSuppresion+2];

		lIntitulesChoix[0]="Entrer un code de fonctionnalité";
		lIntitulesChoix[lNbChoixDeSuppresion+1]="Ne rien faire, et revenir au menu.";
		int lIndexIntitule = 1;

		// Worked trace with entries 1 and 3 active: labels[1] is entry 1's text and mapping[2]=1,
		// then labels[2] is entry 3's text and mapping[3]=3; mapping[0] and mapping[1] stay
		// unused.
		for (int i = 0; i < lTableauDesCodesEtIntitules.length; i++) {
			if (mPreferences.getBoolean(lTableauDesCodesEtIntitules[i].mCle, false)) {
				int lIndexSuivant = lIndexIntitule+1;
				lIntitulesChoix[lIndexIntitule] = lTableauDesCodesEtIntitules[i].mIntituleQuestion;
				lCorrespondanceIntituleCodeASupprimer[lIndexSuivant] = i; //on save l'ancienne index, car elle va être utilisée après augmentation
				lIndexIntitule = lIndexSuivant;
			}
		}

		AlertDialog.Builder lBuilder = new AlertDialog.Builder(getActivity());
		lBuilder.setTitle("Que voulez-vous faire ?");
		lBuilder.setItems(lIntitulesChoix, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int pItem) {
				// Opens a masked input dialog; the menu is built when shown, so a feature added
				// here appears in the list only the next time this menu opens.
				if (pItem == 0) { //cas entrer code
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					final EditText lInput = new EditText(getActivity());
					lInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					builder.setView(lInput);
					builder.setCancelable(true);
					builder.setTitle("Ajout de fonctionnalité");
					builder.setMessage("Veuillez entrer le CODE DE FONCTIONNALITE");
					builder.setPositiveButton("Valider", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Toast.makeText(getActivity(), "Vérification du code", Toast.LENGTH_SHORT).show();
							boolean lCodeOK = false;
							for (Ligne l : lTableauDesCodesEtIntitules) {
								// Every entry is compared with the trimmed input; a match sets the
								// static flag on Constantes for this run and persists the key as
								// true, and no match ends with the error toast.
								if (lInput.getText().toString().trim().equals(l.mCle)) {
									if (l.mCle.equals(Constantes.ALSACE_CONSTRUCTION_TRI_PHOTO_CLE)) {
										Constantes.ALSACE_CONSTRUCTION_TRI_PHOTO_BOOL = true;
										File lDossierPhoto = new File(Constantes.REPERTOIRE_PHOTOS);
										lDossierPhoto.mkdir(); //on le crée au cas ou il n'existerait pas encore
									}
									if (l.mCle.equals(Constantes.CLAUDE_RIZZON_GESTION_DELAI_CLE)) {
										Constantes.CLAUDE_RIZZON_GESTION_DELAI_BOOL = true;
									}
									if (l.mCle.equals(Constantes.UTILISER_FONCTION_PHOTO_PAR_DATE_CLE)) {
										Constantes.UTILISER_FONCTION_PHOTO_PAR_DATE_BOOL = true;
									}
									if (l.mCle.equals(Constantes.POLYGONE_CLE)) {
										Constantes.POLYGONE_BOOL = true;
									}

									// The preference keeps the feature across restarts, while the
									// static flag above applies it without reloading.
									SharedPreferences.Editor lPrefEditor = mPreferences.edit();
									lPrefEditor.putBoolean(l.mCle, true);
									lPrefEditor.commit();
									lCodeOK = true;
									Toast.makeText(getActivity(), "Fonctionnalité ajoutée !",Toast.LENGTH_LONG).show();
								}
							}
							if (!lCodeOK) {
								Toast.makeText(getActivity(), "Code fonctionnalité incorrect !",Toast.LENGTH_LONG).show();
							}
						}
					});
					builder.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					AlertDialog alerte = builder.create();
					alerte.show();
				}else if (pItem != lNbChoixDeSuppresionFinal + 1) { //le bouton stop vaut le nb de liste des fonctionaltités activées + 1
					// A tap on label p is resolved through mapping[p+1], matching the shift used
					// when the labels were built; with the trace above, tapping item 2 reads
					// mapping[3] and gives entry 3.
					int lChoix = lCorrespondanceIntituleCodeASupprimer[pItem+1];

					if (lTableauDesCodesEtIntitules[lChoix].mCle.equals(Constantes.ALSACE_CONSTRUCTION_TRI_PHOTO_CLE)) {
						Constantes.ALSACE_CONSTRUCTION_TRI_PHOTO_BOOL = false;
					}
					if (lTableauDesCodesEtIntitules[lChoix].mCle.equals(Constantes.CLAUDE_RIZZON_GESTION_DELAI_CLE)) {
						Constantes.CLAUDE_RIZZON_GESTION_DELAI_BOOL = false;
					}
					if (lTableauDesCodesEtIntitules[lChoix].mCle.equals(Constantes.UTILISER_FONCTION_PHOTO_PAR_DATE_CLE)) {
						Constantes.UTILISER_FONCTION_PHOTO_PAR_DATE_BOOL = false;
					}
					if (lTableauDesCodesEtIntitules[lChoix].mCle.equals(Constantes.POLYGONE_CLE)) {
						Constantes.POLYGONE_BOOL = false;
					}

					// Removing the key, rather than storing false, is enough since the checks
					// above read a missing key as false.
					SharedPreferences.Editor lPrefEditor = mPreferences.edit();
					lPrefEditor.remove(lTableauDesCodesEtIntitules[lChoix].mCle);
					lPrefEditor.commit();
					Toast.makeText(getActivity(), "Suppression de "+lTableauDesCodesEtIntitules[lChoix].mCle,Toast.LENGTH_LONG).show();
				}
			}
		});
		AlertDialog lAlert = lBuilder.create();
		lAlert.show();
	}
}
