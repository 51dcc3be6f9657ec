/*
 * Lets the user edit two lists of rows, progress-stage labels and recipients (mail plus name), and
 * stores both in the default SharedPreferences. onCreate records the activity and inflates the
 * layout, then init finds the views, builds one TableLayout per list inside its ScrollView with
 * column titles sized from the screen width, and fills the rows from stored values or with one
 * blank row. Saving comes from the save TextView or the inherited confirmation path: duplicate
 * stage labels are rejected first, then each list is rewritten under an indexed key prefix.
 * onActivityResult completes the recipient row held in
 * LigneDestinataire.mLigneDestinataireARemplir after a contact is picked, asking the user to
 * choose when the contact has several mails.
 */
package com.zenvarix.sevenperso.parametre.stade_avancement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.Fonctions;
import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.activite_enrichie.ActiviteAvecSauvegardeSurveilleAuto;
import com.zenvarix.sevenperso.interfaces.Initialisation;
import com.zenvarix.sevenperso.objet_metier.DestinataireSaBO;
import com.zenvarix.sevenperso.objet_metier.StadeAvancementBO;

import java.util.ArrayList;

public class ParametreStadeAvancementActivity extends ActiviteAvecSauvegardeSurveilleAuto implements Initialisation, View.OnClickListener {
	
	// Constantes
    public static final int CONTACT_RESULT = 1;
    /**
     * Screen width in pixels, written by tailleEcran; column titles take 25% and 75% of it, so a
     * width of 720 gives titles 180 and 540 pixels wide.
     */
    public static int LARGEUR_ECRAN;
    /**
     * Must be assigned before getViews or tailleEcran run, since both dereference it; onCreate
     * sets it before init for that reason.
     */
    static Activity mActivity;
    
	// Le ScrollView pour l'affichage des lignes
	private ScrollView mScrollViewDesLignesStadeAvancement;
	private ScrollView mScrollViewDesLignesDestinataire;
	
    // Le LinearLayout pour le titre de l'affichage des lignes
	private LinearLayout mLinearLayoutTitresColonnesStadeAvancement;
	private LinearLayout mLinearLayoutTitresColonnesDestinataire;
	
	// Les TableLayout pour l'affichage des stades d'avancement et des destinataires
	private static TableLayoutDesLignesStadeAvancement mTableLayoutDesLignesStadeAvancement;
	/**
	 * Static, so a newly created instance of this activity replaces both tables; they are built in
	 * the creeObjetsGraphiques methods and read back when checking and saving.
	 */
	private static TableLayoutDesLignesDestinataire mTableLayoutDesLignesDestinataire; 
	
	// Les écouteurs de touches
	private TextView mTVEnregistrer;
	
    // Espace de données persistantes
	private SharedPreferences.Editor mEditor;
	/**
	 * The editor is taken once in init and reused by every enregistreDansPref call, each of which
	 * commits it.
	 */
	private SharedPreferences mPrefs;
	
	/**
	 * Its background alpha is set to 10 out of 255 in getViews, leaving the control almost
	 * transparent.
	 */
	private View scrollbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Assigned before init because init reaches tailleEcran and getViews, which use this
		// static reference.
		mActivity = this; // Pour l'initialisation de la fonction tailleEcran
		
		// The layout must be inflated before init, otherwise the findViewById lookups in getViews
		// return null.
		setContentView(R.layout.parametre_stade_avancement_activity);
		
		init();
		
	}
	
	@Override
	public void onBackPressed() {
	   super.onBackPressed();
	   Constantes.FROM = true;
	}
	
	/**
	 * Méthode appelée quand l'utilisateur confirme une sauvegarde 
	 * 
	 * On rajoute dans notre cas des contrôles spécifiques, on contrôle que les noms de stade d'avancement 
	 * ne sont pas en doublon.
	 */
	@Override
	protected boolean clickSauvegardeConfirmee() {
		mSaved = true;
		boolean lBoolDoublon = false;

		// Contrôle stade d'avancement en doublon
		ArrayList<String> lTableauDesFamillesDeSA = new ArrayList<String>();
		// Each row that passes aUnSens has its trimmed label compared with every earlier kept
		// label, so " A " after "A" counts as a duplicate; rows that fail aUnSens are ignored
		// entirely.
		for (int i = 0; i < mTableLayoutDesLignesStadeAvancement.getChildCount(); i++)
		{
			// The cast assumes every child of this table is a LigneStadeAvancement, which holds
			// because init and ajouteStadeAvancement only add that type.
			LigneStadeAvancement lSA = (LigneStadeAvancement) mTableLayoutDesLignesStadeAvancement.getChildAt(i);
			if (lSA.aUnSens())
			{
				String lStadeAvancementCourant = lSA.mEditTextIntituleStadeAvancement.getText().toString().trim();
				for (String lFamille : lTableauDesFamillesDeSA)
				{
					if (lFamille.trim().equals(lStadeAvancementCourant))
					{
						lBoolDoublon = true;
					}
				}
				// The label is added even after a duplicate is found and the loop keeps going, so
				// the flag only records that at least one duplicate exists.
				lTableauDesFamillesDeSA.add(lStadeAvancementCourant);
			}
		}
		if (lBoolDoublon)
		{
			// Message d'erreur
			mSaved = false;
			// On a duplicate nothing is written to preferences and mSaved stays false, which
			// onClick relies on to withhold RESULT_OK.
			toast("Les noms de stades d'avancement doivent être uniques !", Toast.LENGTH_LONG);
		}
		else
		{
			// Enregistrement des préférences
			enregistrement();
		}

		// True only when enregistrement ran; callers read either this value or mSaved, which hold
		// the same state here.
		return mSaved;
	}
	
	@Override
	public void getViews() 
	{
		
		scrollbar = mActivity.findViewById(R.id.SA_btn_up);
		scrollbar.getBackground().setAlpha(10);
		
		mScrollViewDesLignesStadeAvancement = (ScrollView) mActivity.findViewById(R.id.SA_scrollview);
		mScrollViewDesLignesDestinataire = (ScrollView) mActivity.findViewById(R.id.destinataire_scrollview);
		
		mLinearLayoutTitresColonnesStadeAvancement = (LinearLayout) mActivity.findViewById(R.id.SA_row_titre);
		mLinearLayoutTitresColonnesDestinataire = (LinearLayout) mActivity.findViewById(R.id.destinataire_row_titre);
		
		mTVEnregistrer = (TextView) findViewById(R.id.parametre_stade_avancement_enregistrer);
		
	}

	@Override
	public void setListener() 
	{
		mTVEnregistrer.setOnClickListener(this);
	}

	@Override
	public void init() 
	{
		// getViews must come first because both table builders add their table to the ScrollViews
		// it looks up.
		getViews();
		setListener();

		// Affichage du tableau des lignes
		creeObjetsGraphiquesTableauColonneStadeAvancement();
		creeObjetsGraphiquesTableauColonneDestinataire();

		// Sauvegarde persistante des paramètres
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		mEditor = mPrefs.edit();

		// Chargement des préférences
		
			// Destinataire
		ArrayList<DestinataireSaBO> lListeParamDestinataireSA = Fonctions.chargeTabParametreDestinataireSA(this);
		// With nothing stored, one blank recipient row is added so the table is never empty and
		// the user has a row to edit.
		if (lListeParamDestinataireSA.isEmpty()) {
			LigneDestinataire lLigneDestinataire;
			lLigneDestinataire = new LigneDestinataire(this);
			mTableLayoutDesLignesDestinataire.addView(lLigneDestinataire);
		} else {
			// Pour chaque Bo enregistré
			LigneDestinataire lLigneDestinataire;
			for (DestinataireSaBO lDestinataireCourant : lListeParamDestinataireSA) {
				lLigneDestinataire = new LigneDestinataire(this, lDestinataireCourant);
				mTableLayoutDesLignesDestinataire.addView(lLigneDestinataire);
			}
		}

			// Stade d'avancement
		ArrayList<StadeAvancementBO> lListeParamSA = Fonctions.chargeTabParametreSA(this);
		// Same rule for stages: an empty stored list gives one blank LigneStadeAvancement,
		// otherwise one row per stored StadeAvancementBO in stored order.
		if (lListeParamSA.isEmpty())
		{
			// Par défaut
			LigneStadeAvancement lLigneStadeAvancement;
			lLigneStadeAvancement = new LigneStadeAvancement(this);
			mTableLayoutDesLignesStadeAvancement.addView(lLigneStadeAvancement);
		}
		else
		{
			// Pour chaque Bo enregistré
			LigneStadeAvancement lLigneStadeAvancement;
			for(StadeAvancementBO lSACourant : lListeParamSA) 
			{
				lLigneStadeAvancement = new LigneStadeAvancement(this, lSACourant);
				mTableLayoutDesLignesStadeAvancement.addView(lLigneStadeAvancement);
			} 
		}
		
		surveilleModifications();

	}
	
	/**
	 * Creates the stage table, places it as the content of its ScrollView, then appends two title
	 * cells to the title row. A ScrollView accepts a single child, so this must run only once per
	 * layout.
	 */
	private void creeObjetsGraphiquesTableauColonneStadeAvancement() {
	
		mTableLayoutDesLignesStadeAvancement = new TableLayoutDesLignesStadeAvancement(this);
		TableLayout.LayoutParams lp = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
		mTableLayoutDesLignesStadeAvancement.setLayoutParams(lp);
		mScrollViewDesLignesStadeAvancement.addView(mTableLayoutDesLignesStadeAvancement);
		
		// Calcul de la largeur de l'écran pour dimensionner les titres
		tailleEcran();

		// Layout params possible pour les LinearLayout
		LinearLayout.LayoutParams WRAP10 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The margins are 10 pixels on every side of each title cell, added on top of the 25% /
		// 75% widths.
		WRAP10.setMargins(10, 10, 10, 10);

		// Titre de la colonne Stade Avancement
		LinearLayout lLayoutIntitulleStadeAvancement;
		lLayoutIntitulleStadeAvancement = new LinearLayout(this);
		TextView lIntitulleStadeAvancement;
		lIntitulleStadeAvancement = new TextView(this);
		lIntitulleStadeAvancement.setText("Stade Avancement");
		// Cast truncates, so a width of 1081 gives 270 pixels for this title.
		lIntitulleStadeAvancement.setWidth((int) (ParametreStadeAvancementActivity.LARGEUR_ECRAN * 0.25));
		lIntitulleStadeAvancement.setTextColor(getResources().getColor(R.color.noir));
		lIntitulleStadeAvancement.setTextSize(20);
		// Applies to the whole title row, aligning both cells to its bottom and centring them
		// horizontally.
		mLinearLayoutTitresColonnesStadeAvancement.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		lLayoutIntitulleStadeAvancement.addView(lIntitulleStadeAvancement);
		lLayoutIntitulleStadeAvancement.setLayoutParams(WRAP10);
		mLinearLayoutTitresColonnesStadeAvancement.addView(lLayoutIntitulleStadeAvancement);

		// Titre de la colonne du texte du stade d'avancement
		LinearLayout lLayoutControleStadeAvancement;
		lLayoutControleStadeAvancement = new LinearLayout(this);
		TextView lTitreTexteStadeAvancement;
		lTitreTexteStadeAvancement = new TextView(this);
		lTitreTexteStadeAvancement.setText("Texte du Stade d'avancement");
		lTitreTexteStadeAvancement.setTextColor(getResources().getColor(R.color.noir));
		lTitreTexteStadeAvancement.setTextSize(20);
		lTitreTexteStadeAvancement.setWidth((int) (ParametreStadeAvancementActivity.LARGEUR_ECRAN * 0.75));
		lLayoutControleStadeAvancement.addView(lTitreTexteStadeAvancement);
		lLayoutControleStadeAvancement.setLayoutParams(WRAP10);
		mLinearLayoutTitresColonnesStadeAvancement.addView(lLayoutControleStadeAvancement);

	}
	
	/**
	 * Mirrors the stage builder for the recipient table: mail title at 25% of the width, name
	 * title at 75%.
	 */
	private void creeObjetsGraphiquesTableauColonneDestinataire() {

		mTableLayoutDesLignesDestinataire = new TableLayoutDesLignesDestinataire(this);
		TableLayout.LayoutParams lp = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
		mTableLayoutDesLignesDestinataire.setLayoutParams(lp);
		mScrollViewDesLignesDestinataire.addView(mTableLayoutDesLignesDestinataire);

		// Calcul de la largeur de l'écran pour dimensionner les titres
		tailleEcran();

		// Layout params possible pour les LinearLayout
		LinearLayout.LayoutParams WRAP10 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		WRAP10.setMargins(10, 10, 10, 10);

		// Titre de la colonne du mail du destinataire
		LinearLayout lLayoutIntitulleDestinataire;
		lLayoutIntitulleDestinataire = new LinearLayout(this);
		TextView lIntitulleDestinataire;
		lIntitulleDestinataire = new TextView(this);
		lIntitulleDestinataire.setText("Mail du Destinataire");
		lIntitulleDestinataire.setWidth((int) (ParametreStadeAvancementActivity.LARGEUR_ECRAN * 0.25));
		lIntitulleDestinataire.setTextColor(getResources().getColor(R.color.noir));
		lIntitulleDestinataire.setTextSize(20);
		mLinearLayoutTitresColonnesDestinataire.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		lLayoutIntitulleDestinataire.addView(lIntitulleDestinataire);
		lLayoutIntitulleDestinataire.setLayoutParams(WRAP10);
		mLinearLayoutTitresColonnesDestinataire.addView(lLayoutIntitulleDestinataire);

		// Titre de la colonne du nom du destinataire
		LinearLayout lLayoutControleDestinataire;
		lLayoutControleDestinataire = new LinearLayout(this);
		TextView lTitreTexteDestinataire;
		lTitreTexteDestinataire = new TextView(this);
		lTitreTexteDestinataire.setText("Nom du destinataire");
		lTitreTexteDestinataire.setTextColor(getResources().getColor(R.color.noir));
		lTitreTexteDestinataire.setTextSize(20);
		lTitreTexteDestinataire.setWidth((int) (ParametreStadeAvancementActivity.LARGEUR_ECRAN * 0.75));
		lLayoutControleDestinataire.addView(lTitreTexteDestinataire);
		lLayoutControleDestinataire.setLayoutParams(WRAP10);
		mLinearLayoutTitresColonnesDestinataire.addView(lLayoutControleDestinataire);
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) {
			case R.id.parametre_stade_avancement_enregistrer :
                // The boolean result is not used; mSaved, set inside clickSauvegardeConfirmee, is
                // read instead.
                clickSauvegardeConfirmee();
					
                // RESULT_OK is set only after a successful save, so a failed duplicate check
                // leaves the result returned to the caller unchanged.
                if (mSaved)
                	setResult(Activity.RESULT_OK);						
				break;
			default :
				break;
		}
	}
	
	/**
	 * Enregistrement des préférences
	 */
	public void enregistrement() {

		// Recipients are stored under the key prefix "DSA" and stages under "SA", each committed
		// separately by enregistreDansPref.
		mSaved = true;
		
		// Enregistrement des destinataires
		enregistreDansPref(mTableLayoutDesLignesDestinataire, "DSA");
		toast("Destinataires enregistrés !", Toast.LENGTH_LONG);
		
		// Enregistrement des stades d'avancement
		enregistreDansPref(mTableLayoutDesLignesStadeAvancement, "SA");
		toast("Stades d'avancement enregistrés !", Toast.LENGTH_LONG);


	}
	
	/**
	 * Enregistrement dans les préférences
	 * @param pTableLayoutDesLignes
	 * @param pTagPref
	 */
	private void enregistreDansPref(TableLayout pTableLayoutDesLignes, String pTagPref) {

		// Suppression des préférences, si il y en a
		for (int i = 0; mPrefs.contains(pTagPref + i); i++) {
			// Existing keys are removed from prefix0 upward until the first index that is not
			// stored, so the method relies on stored indexes being contiguous; the renumbering
			// below keeps them so. With five stored entries and three valid rows, indexes 0 to 2
			// are rewritten while 3 and 4 are removed.
			mEditor.remove(pTagPref + i);
		}

		// Mise à zéro de l'index final
		int lIndexFinalDuElement = 0;

		// Enregistrement des valeurs courantes, les anciennes ayant été supprimées
		for (int i = 0; i < pTableLayoutDesLignes.getChildCount(); i++) {

			// The index only advances for rows that pass aUnSens, so rows valid, invalid, valid
			// are written as index 0 and 1 with no gap; each row is stored as its toString value.
			Ligne lElement = (Ligne) pTableLayoutDesLignes.getChildAt(i);

			// On n'enregistre que les lignes valides
			if (lElement.aUnSens()) {

				// Sauvegarde avec un index
				mEditor.putString(pTagPref + lIndexFinalDuElement++, lElement.toString());
			}
		}

		// On rend effectif la sauvegarde des préférences
		mEditor.commit();
	}

    /**
     * Calcule la taille de l'écran actuel
     *
     */
    public static void tailleEcran(){
		
		// Redimensionnement de l'écran
		WindowManager wm = (WindowManager)mActivity.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Width in pixels of the default display, read from the static activity reference.
		LARGEUR_ECRAN = display.getWidth()*1;
		
	}
    
    /**
     * Réception du nom du contact choisi, pour l'enregistrement
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent pData) {

    	super.onActivityResult(requestCode, resultCode, pData);

    	// Récupération du nom du contact sélectionné
    	switch (resultCode) {
    	// Only a successful CONTACT_RESULT fills the pending recipient row; any other result code
    	// for CONTACT_RESULT removes that row instead.
    	case RESULT_OK:
    		switch (requestCode) {
    		case CONTACT_RESULT:

    			// Déclaration
    			String lNomDuContact = null;
    			String lId = null;
    			// Marks the screen as unsaved, since the pending recipient row is about to change.
    			mSaved = false;
    			ArrayList<String> lListeDesMailTrouvesPourUnContact = new ArrayList<String>();

    			// Récupération de l'URI de résultat
    			Uri contactData = pData.getData();

    			// Récupération des identifiants de contact
    			Cursor lCursorcur = managedQuery(contactData, null, null, null, null);
    			// If the contact cursor has several rows the last one wins; if it has none, lId
    			// stays null and is still passed to the mail query.
    			if (lCursorcur.getCount() > 0) {
    				while (lCursorcur.moveToNext()) {
    					lId = lCursorcur.getString(lCursorcur.getColumnIndex(ContactsContract.Contacts._ID));
    					lNomDuContact = lCursorcur.getString(lCursorcur.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
    				}
    			}
    
    			// Récupération des mails correspondants
    			lCursorcur = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[] { lId },
    					null);
    			// Mails are looked up by the contact id found above; empty values are skipped so
    			// they never reach the choice list.
    			if (lCursorcur.getCount() > 0) {
    				while (lCursorcur.moveToNext()) {
    					String lEmail = lCursorcur.getString(lCursorcur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
    					if (!lEmail.isEmpty()) {
    						// Ajout à la liste des mails
    						lListeDesMailTrouvesPourUnContact.add(lEmail);
    					}

    				}
    			}
    			// Only the mail cursor is closed here; the first cursor came from managedQuery,
    			// which leaves it to the activity to manage.
    			lCursorcur.close();
    
    			// Mail trouvé, choix du mail
    			switch (lListeDesMailTrouvesPourUnContact.size()) {
    			// A contact with no usable mail gets a toast and its pending row is removed, since
    			// it cannot be filled.
    			case 0:
    				// Aucun mail trouvé
    				Toast.makeText(getApplicationContext(), "Ce contact n'a pas d'e-mail défini !", Toast.LENGTH_LONG).show();
    				// Ligne nettoyée
    				LigneDestinataire.removeLigne(LigneDestinataire.mLigneDestinataireARemplir);
                    break;
                // With exactly one mail the row is filled straight away, mail in the text view and
                // contact name in the edit field.
                case 1:
                    // Mail unique trouvé
                    LigneDestinataire.mLigneDestinataireARemplir.mTextViewMailDestinataire.setText(lListeDesMailTrouvesPourUnContact.get(0));
                    LigneDestinataire.mLigneDestinataireARemplir.mEditTextNomDestinataire.setText(lNomDuContact);
                    break;
                default:
                    // Plusieurs mails trouvés
                    final String lFinalNomDuContact = lNomDuContact;

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Choisissez l'adresse mail !");
                    ListView lv = new ListView(this);
                    ListAdapter aa = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lListeDesMailTrouvesPourUnContact);
                    lv.setAdapter(aa);
                    builder.setView(lv);
                    // Choix du mail
                    final AlertDialog alert = builder.create();
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                            // The clicked position indexes the same list that backs the adapter,
                            // so it always selects the mail shown on that line.
                            LigneDestinataire.mLigneDestinataireARemplir.mTextViewMailDestinataire.setText(lListeDesMailTrouvesPourUnContact.get(position));
                            LigneDestinataire.mLigneDestinataireARemplir.mEditTextNomDestinataire.setText(lFinalNomDuContact);
                            alert.dismiss();
                        }
                    });

                    alert.show();
                }

    			break;
    		}
    		break;
    	default:
    		// Ligne nettoyée
    		switch (requestCode) {
    		case CONTACT_RESULT:
    			// A cancelled or failed contact pick removes the pending recipient row so no
    			// half-filled line remains.
    			LigneDestinataire.removeLigne(LigneDestinataire.mLigneDestinataireARemplir);
    		}
    	}
    }
  
}
