/*
 * Edits and stores two groups of settings, the company block and the user block, in the default
 * shared preferences. init refills the fields from keys saved earlier. onClick either saves
 * through clickSauvegardeConfirmee, which runs verif and then enregistrement, or opens the system
 * contact picker. onActivityResult passes the picked contact id to collectCoordonneesContact
 * twice, once for e-mail and once for phone, to fill the user fields. After a save, enregistrement
 * refreshes the folder settings in Constantes and, if no password flag is stored yet, makes the
 * user either set a password or close the screen.
 */
package com.zenvarix.sevenperso.parametre;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.activite_enrichie.ActiviteAvecSauvegardeSurveilleAuto;
import com.zenvarix.sevenperso.interfaces.Initialisation;

import java.util.ArrayList;

public class ParametreCMIActivity extends ActiviteAvecSauvegardeSurveilleAuto implements Initialisation, View.OnClickListener
{
	//CMI
	private EditText
		parametre_cmi_edittext_nom_entreprise,
		parametre_cmi_edittext_adresse_entreprise,
		parametre_cmi_edittext_cp_entreprise,
		parametre_cmi_edittext_ville_entreprise,
		parametre_cmi_edittext_tel_entreprise,
		parametre_cmi_edittext_mail_entreprise;	
	//UTILISATEUR
	private ImageButton parametre_utilisateur_btn_contact;
	/**
	 * User fields; the phone field is the only one of the nine text fields that verif does not
	 * require.
	 */
	private EditText
		parametre_utilisateur_edittext_nom,
		parametre_utilisateur_edittext_mail,
		parametre_utilisateur_edittext_tel;
	private TextView enregistrer;
    private SharedPreferences mPrefs;
    /**
     * One editor created in init and reused by enregistrement; written values reach the
     * preferences only when its commit runs.
     */
    private SharedPreferences.Editor editor;
	/**
	 * Request code sent with the contact picker intent and checked in onActivityResult to
	 * recognise its reply.
	 */
	private static final int CONTACT_RESULT = 0;
	private AlertDialog alerte;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parametre_cmi_activity);
		// The layout must be set before init, because getViews, called from init, looks up every
		// view in it.
		init();
	}

	//ACTION IMPLICITE PAR LE BOUTON RETOUR DU MENU
    @Override
    public void onBackPressed()	{
    	super.onBackPressed();
    	// Shared static flag set on every back press, after the default back handling has run.
    	Constantes.FROM=true;
    }
    
	/**
	 * Returns the inherited mSaved flag, which is set to true here only when verif passes; an
	 * incomplete form shows a toast and writes nothing.
	 */
	@Override
	protected boolean clickSauvegardeConfirmee() {
		if(verif()){
			//Il y a bien une sauvegarde
			mSaved=true;
			enregistrement();
		}
		else
			Toast.makeText(getApplicationContext(), "Vous devez renseigner TOUS les champs !", Toast.LENGTH_LONG).show();			
		return mSaved;
	}

	@Override
	public void getViews() {
		parametre_cmi_edittext_nom_entreprise =(EditText) findViewById(R.id.parametre_cmi_edittext_nom_entreprise);
		parametre_cmi_edittext_adresse_entreprise =(EditText) findViewById(R.id.parametre_cmi_edittext_adresse_entreprise);
		parametre_cmi_edittext_cp_entreprise =(EditText) findViewById(R.id.parametre_cmi_edittext_cp_entreprise);
		parametre_cmi_edittext_ville_entreprise =(EditText) findViewById(R.id.parametre_cmi_edittext_ville_entreprise);
		parametre_cmi_edittext_tel_entreprise =(EditText) findViewById(R.id.parametre_cmi_edittext_tel_entreprise);
		parametre_cmi_edittext_mail_entreprise =(EditText) findViewById(R.id.parametre_cmi_edittext_mail_entreprise);
		parametre_utilisateur_btn_contact = (ImageButton) findViewById(R.id.parametre_utilisateur_btn_contact);
		parametre_utilisateur_edittext_nom = (EditText) findViewById(R.id.parametre_utilisateur_edittext_nom);
		parametre_utilisateur_edittext_mail = (EditText) findViewById(R.id.parametre_utilisateur_edittext_mail);
		parametre_utilisateur_edittext_tel = (EditText) findViewById(R.id.parametre_utilisateur_edittext_tel);
		enregistrer = (TextView) findViewById(R.id.parametre_cmi_enregistrer);
	}

	@Override
	public void setListener() {
		parametre_utilisateur_btn_contact.setOnClickListener(this);
		enregistrer.setOnClickListener(this);
	}

	@Override
	public void init() {
		// Preferences and editor come first because the two metAJour methods read mPrefs. Views
		// are fetched before they are filled, and surveilleModifications runs last, once the
		// fields hold their stored values.
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		editor =mPrefs.edit();
		getViews();
		setListener();
		metAJourCMISuivantPref();
		metAJourUtilisateurSuivantPref();
		surveilleModifications();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// On success the result is set to RESULT_OK, but this screen stays open, so the password
		// prompt from enregistrement can appear over it.
		case R.id.parametre_cmi_enregistrer:
			clickSauvegardeConfirmee();
			if(mSaved)
			setResult(RESULT_OK);
			break;
			
		// The reply, a contact URI, arrives in onActivityResult under CONTACT_RESULT.
		case R.id.parametre_utilisateur_btn_contact:
			//SELECTION CONTACT
			Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(contactPickerIntent, CONTACT_RESULT);
			break;
						
		default:
			break;
		}		
	}	
	
	/**
	 * Writes all nine trimmed values and the two renseigne flags in a single commit. The metAJour
	 * methods check those flags the next time the screen opens before refilling the fields. An
	 * empty user phone is stored as an empty string.
	 */
	public void enregistrement(){
		mSaved=true;
		//CMI
		editor.putBoolean("cmi_renseigne", true);
		editor.putString("cmi_nom", parametre_cmi_edittext_nom_entreprise.getText().toString().trim());
		editor.putString("cmi_adresse", parametre_cmi_edittext_adresse_entreprise.getText().toString().trim());
		editor.putString("cmi_cp", parametre_cmi_edittext_cp_entreprise.getText().toString().trim());
		editor.putString("cmi_ville", parametre_cmi_edittext_ville_entreprise.getText().toString().trim());
		editor.putString("cmi_tel", parametre_cmi_edittext_tel_entreprise.getText().toString().trim());
		editor.putString("cmi_mail", parametre_cmi_edittext_mail_entreprise.getText().toString().trim());	
		//UTILISATEUR
		editor.putBoolean("utilisateur_renseigne", true);
		editor.putString("utilisateur_nom", parametre_utilisateur_edittext_nom.getText().toString().trim());
		editor.putString("utilisateur_tel", parametre_utilisateur_edittext_tel.getText().toString().trim());
		editor.putString("utilisateur_mail", parametre_utilisateur_edittext_mail.getText().toString().trim());		
		editor.commit();
		//REPERTOIRE(S) PAR DEFAUT
		Constantes.metGereLesNomEtCreationDeRepertoireEtFichierGereLesOptions(mPrefs);
		Toast.makeText(getApplicationContext(), "CMI et Utilisateur enregistré ! \nChemin de vos dossiers : "+Constantes.REPERTOIRE_DOSSIER_CLIENT, Toast.LENGTH_LONG).show();	
		//PROPOSITION MOT DE PASSE SI AUCUN N'EST DEFINI
		if(!mPrefs.getBoolean("pwd_user", false))
			alert();
	}
	
	/**
	 * True only when all eight required fields are non-blank after trimming. A field holding only
	 * spaces counts as empty: "  " trims to "" and fails.
	 */
	public boolean verif(){
		if(	!parametre_cmi_edittext_nom_entreprise.getText().toString().trim().isEmpty()
		&&	!parametre_cmi_edittext_adresse_entreprise.getText().toString().trim().isEmpty()
		&&	!parametre_cmi_edittext_cp_entreprise.getText().toString().trim().isEmpty()
		&&	!parametre_cmi_edittext_ville_entreprise.getText().toString().trim().isEmpty()
		&&	!parametre_cmi_edittext_tel_entreprise.getText().toString().trim().isEmpty()
		&&	!parametre_cmi_edittext_mail_entreprise.getText().toString().trim().isEmpty()
		&&	!parametre_utilisateur_edittext_nom.getText().toString().trim().isEmpty()
		&&	!parametre_utilisateur_edittext_mail.getText().toString().trim().isEmpty()){
				return true;
		}
		else{
			return false;
		}
	}
	
	public void metAJourCMISuivantPref(){
		// Fields are refilled only after a save has set cmi_renseigne; the "" defaults matter only
		// if a single key is missing.
		if(mPrefs.getBoolean("cmi_renseigne", false)){
			parametre_cmi_edittext_nom_entreprise.setText(mPrefs.getString("cmi_nom", ""));
			parametre_cmi_edittext_adresse_entreprise.setText(mPrefs.getString("cmi_adresse", ""));
			parametre_cmi_edittext_cp_entreprise.setText(mPrefs.getString("cmi_cp", ""));
			parametre_cmi_edittext_ville_entreprise.setText(mPrefs.getString("cmi_ville", ""));
			parametre_cmi_edittext_tel_entreprise.setText(mPrefs.getString("cmi_tel", ""));
			parametre_cmi_edittext_mail_entreprise.setText(mPrefs.getString("cmi_mail", ""));
		}
	}
	
	public void metAJourUtilisateurSuivantPref(){
		if(mPrefs.getBoolean("utilisateur_renseigne", false)){
			parametre_utilisateur_edittext_nom.setText(mPrefs.getString("utilisateur_nom", ""));
			parametre_utilisateur_edittext_tel.setText(mPrefs.getString("utilisateur_tel", ""));
			parametre_utilisateur_edittext_mail.setText(mPrefs.getString("utilisateur_mail", ""));
			// Refreshes Constantes from the stored settings when the screen opens, so the folder
			// values are set up even if the user leaves without saving.
			Constantes.metGereLesNomEtCreationDeRepertoireEtFichierGereLesOptions(mPrefs);
		}
	}
		
    /**
     * "Oui" starts ParametrePwdActivity on top of this screen, which stays beneath it; "Non"
     * finishes this screen.
     */
    public void alert(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setCancelable(true);
    	builder.setTitle("Mot de Passe");
    	builder.setMessage("Vous devez renseigner un MOT DE PASSE pour l'application. Voulez-vous le renseigner ? (si NON, l'application sera fermée)");
    	
    	builder.setPositiveButton("Oui",
    			new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					startActivity(new Intent(getApplicationContext(), ParametrePwdActivity.class));
    				}
    			});
    	
    	builder.setNegativeButton("Non",
    			new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					finish();
    				}
    			});
    	
    	alerte = builder.create();
    	// Set on the built dialog, this overrides the builder's setCancelable(true), so back or an
    	// outside touch cannot close it and one of the two buttons must be pressed.
    	alerte.setCancelable(false);
    	alerte.show();
    } 
    
    /**********************************************************************************************
     * RECUPERATION VIA CONTACT
     **********************************************************************************************
     */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {		
		// Cancelled picks and other request codes are ignored. The last path segment of the
		// contact URI is the contact id used to filter the data rows. E-mail runs before phone and
		// each call also sets the name field, so the name comes from the last query that found
		// rows. If both lists hold several values, two choice dialogs open and the phone one is
		// shown last.
		if (requestCode == CONTACT_RESULT && resultCode == RESULT_OK)	{
			Uri result = data.getData();
			/* get the contact id from the Uri */
			//Récupération de l'id contact
			String id = result.getLastPathSegment();
			/**
			 * Mail
			 */
			collectCoordonneesContact(
					id,
					ContactsContract.CommonDataKinds.Email.CONTENT_URI,
					ContactsContract.CommonDataKinds.Email.CONTACT_ID,
					ContactsContract.CommonDataKinds.Email.DATA,
					"Ce contact n'a pas d'e-mail défini !",
					"Choisissez l'adresse mail.",
					parametre_utilisateur_edittext_mail);
			
			/**
			 * TELEPHONE
			 */
			collectCoordonneesContact(
					id,
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
					ContactsContract.CommonDataKinds.Phone.NUMBER,
					"Ce contact n'a pas de numéro de téléphone défini !",
					"Choisissez le numéro de téléphone.",
					parametre_utilisateur_edittext_tel);	

		}
	}
   
   /**
    * Queries the data table given by uri for rows whose contactID column equals id and reads
    * columnName from each row. No value shows messageCoordonneeManque and clears editText; one
    * value is written directly; several open a list dialog that writes the tapped item. Example: a
    * contact with two e-mail rows gives a two-item list, and editText is unchanged until an item
    * is tapped.
    */
   public void collectCoordonneesContact(String id, Uri uri, String contactID, String columnName, String messageCoordonneeManque, String messageChoisirCoordonnee, EditText editText){
	   Cursor cursor = null;
	   try 
	   {			
		    ArrayList<String> listeDeCoordonnees =new ArrayList<String>();
		    String coordonnee="";
		    /* query the contact */
		    cursor = getContentResolver().query(uri,
		                                        null, 
		                                        contactID
		                                        + "=?", new String[] { id }, 
		                                        null);
		    // Both column indexes are looked up once, before any row is read; the display name is
		    // read from the same data rows.
		    int nameId = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
		    int coordonneesIdx = cursor.getColumnIndex(columnName);
		    // check that there are results
		    if (cursor.getCount() > 0)	{
		        //récupération de la premiere ligne
		    	cursor.moveToFirst();		    		
		    	//ajout de la coordonnée
		    	coordonnee = cursor.getString(coordonneesIdx);
		    	listeDeCoordonnees.add(coordonnee);
		    	//Récupération du nom du contact
		    	String name =cursor.getString(nameId);
		    	// The name comes from the first row only.
		    	parametre_utilisateur_edittext_nom.setText(name);
		    	//Récup des lignes suivantes
		    	while(cursor.moveToNext()){
		    		coordonnee = cursor.getString(coordonneesIdx);
		    		// Later rows join the list only when their value is non-null and non-empty, so
		    		// blank entries stay out of the chooser.
		    		if(coordonnee != null && !coordonnee.isEmpty())//si la coordonnée n'est pas vide
		    			listeDeCoordonnees.add(coordonnee);
		    	}		    	
		    }
		    if(listeDeCoordonnees.size()==0){//pas de coordonnée définie
		    	Toast.makeText(getApplicationContext(), messageCoordonneeManque, Toast.LENGTH_LONG).show();
		    	editText.setText("");
		    }
		    else if(listeDeCoordonnees.size()==1){
		    	//si une seule coordonnée on la met direct dans l'editText
		    		editText.setText(listeDeCoordonnees.get(0));
		    		
		    }
			    else{ //plusieurs coordonnées
			    	//On propose une boite de dialog pour choisir la bonne
				    AlertDialog.Builder builder = new AlertDialog.Builder(this);
				    builder.setTitle(messageChoisirCoordonnee);
				    final ListView lv = new ListView(this);				   
				    lv.setAdapter(new ArrayAdapter(this,android.R.layout.simple_list_item_1,listeDeCoordonnees));
				    builder.setView(lv);
				    // The dialog is created before the listener so the click handler can capture
				    // it and dismiss it after writing the choice.
				    final AlertDialog alert = builder.create();				    
				    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			        @Override
			        public void onItemClick(AdapterView<?> parent, View view,
			                int position, long id) {
			        	// position indexes listeDeCoordonnees directly, because the adapter shows
			        	// that same list in the same order.
			        	editText.setText(listeDeCoordonnees.get(position));	                    		                    	
			        	alert.dismiss();
			        }
				    });
				    alert.show();
			    }
	   } 
	   catch (Exception e) 
	   {
		   // Any failure ends here with a generic toast, including a null cursor from the query,
		   // which throws on first use; fields set before the failure keep their values.
		   Toast.makeText(getApplicationContext(), "Problème pour trouver les coordonnées du contact", Toast.LENGTH_LONG).show();
		
	   }
	   finally {
		   // Runs on success and on failure alike; the null check covers a query that returned no
		   // cursor.
		   if ( cursor != null ) {
			   cursor.close();
		   }
	   }
    }
   
}
