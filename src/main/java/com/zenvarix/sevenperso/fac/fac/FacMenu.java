/*
 * Fragment that shows the side menu of a FAC screen and turns each button press into an action on
 * the current client dossier. onActivityCreated runs init(), which looks the buttons up in the
 * host activity's views, applies the feature flags from Constantes and registers this fragment as
 * their click listener. onClick then acts on the pressed button. Depending on the button it
 * launches another screen, opens a file or date picker, starts a camera capture, sends a mail or
 * deletes the dossier folder. All paths are built from Constantes.REPERTOIRE_DOSSIER_CLIENT plus
 * the dossier name that FacVue exposes statically. Requests started here come back to
 * onActivityResult, which reads the photo file that prendPhoto stored and the host activity's
 * mSaved flag.
 */
package com.zenvarix.sevenperso.fac.fac;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.FichierXml;
import com.zenvarix.sevenperso.FixedDatePickerDialog;
import com.zenvarix.sevenperso.Fonctions;
import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.activite_enrichie.ActiviteAvecSauvegardeEtConfirmation;
import com.zenvarix.sevenperso.activite_enrichie.ActiviteAvecSauvegardeSurveilleAuto;
import com.zenvarix.sevenperso.cr.acces_cr_avancement.CRAvancementFragment;
import com.zenvarix.sevenperso.cr.acces_cr_sav.CrSavFragment;
import com.zenvarix.sevenperso.cr.acces_cr_visite.CRVisiteFragment;
import com.zenvarix.sevenperso.dossier.InfoClientActivity;
import com.zenvarix.sevenperso.fac.FicheEcartActivity;
import com.zenvarix.sevenperso.fac.VisualiserPhotosActivity;
import com.zenvarix.sevenperso.fac.gantt.GestionPlanningGanttActivity;
import com.zenvarix.sevenperso.fac.reunion_de_chantier.ReunionChantierActivity;
import com.zenvarix.sevenperso.interfaces.Initialisation;
import com.zenvarix.sevenperso.live_support.webview.SmartWebViewActivity;
import com.zenvarix.sevenperso.memo.MemoListeVueActivity;
import com.zenvarix.sevenperso.objet_metier.Dossier.DossierBO;
import com.zenvarix.sevenperso.objet_metier.PlanningGanttFamilleBO;
import com.zenvarix.sevenperso.preReception.PreReceptionFragment;
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.xml.sax.SAXException;

/**
 * Follows the Initialisation contract: init() must run getViews() before setListener(), since the
 * listeners are set on the fields that getViews() fills.
 */
public class FacMenu extends Fragment implements Initialisation, View.OnClickListener {
	/**
	 * Root of the inflated menu layout, handed back to the framework. Button lookups in getViews()
	 * go through getActivity(), not through this view.
	 */
	private View mFacMenuView;
	
	private TextView txt_menu;
	private Button btn_visualiser_photos;
	private Button mBtnPreReception;

	private float x1;
	private float x2;

	/**
	 * Target file of the current camera capture. prendPhoto sets it and onActivityResult reads it,
	 * so only the latest capture is tracked. A second prendPhoto before the result arrives
	 * replaces it. It is passed to Uri.fromFile, so FichierXml is a File.
	 */
	FichierXml mFichierXmlPhoto;
	
	/**
	 * Shared intent field reused by several onClick branches. Some branches declare a local of the
	 * same name that shadows it.
	 */
	private Intent lIntent;
	// Constantes pour les photos
	private static final int PHOTO_RESULT_PUBLIQUE = 1;
	private static final int PHOTO_RESULT_PRIVEE = 2;
	private static final int PHOTO_RESULT_HELLO_CLIENT = 3;
	// Document à éditer
	private static final int DOCUMENT_A_VISUALISER_RESULT = 4;
	/**
	 * Used as the request code for the fiche d'écart screen. That request is started through the
	 * FacVue fragment, so its result goes to that fragment and not to onActivityResult here.
	 */
	private static final int CR_VISITE_A_EDITER = 5;
	// Gestion delai
	private static final int DELAI_FAMILLE = 6;
	/**
	 * Request code that makes onActivityResult show a toast, set RESULT_OK on the host activity
	 * and finish it, whatever the result code is.
	 */
	public static final int STOPPER_DELAI = 7;
	
	// Reunion de chantier
	private static final int REUNION_CHANTIER = 8;


	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// attachToRoot is false because the framework adds the returned view to the container
		// itself.
		mFacMenuView = inflater.inflate(R.layout.fac_menu, container, false);
		return mFacMenuView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// init() runs here, not in onCreateView, because getViews() searches
		// getActivity().findViewById. That search needs the activity's hierarchy with this
		// fragment's layout already attached.
		super.onActivityCreated(savedInstanceState);

		// Initialisation
		init();
	}
	

	// Desactive le bouton Reunion chantier
	public void setBoutonMenuReunionChantierDisable() {
		// Only valid after init(): the button field stays null until getViews() has run.
		mBtnReunionDeChantier.setEnabled(false);
	}
	
	@Override
	public void onClick(View v) {
		// Branches compare the clicked view by reference with the fields filled in getViews(), so
		// each button maps to exactly one branch.
		if (v == txt_menu) {
			((FacVue) getFragmentManager().findFragmentById(R.id.fac_vue)).hideMenu();
		} else if (v == btn_mail) {
			// Mail mode 1 is sent with no subject, recipients, attachment or fragment.
			Fonctions.envoieMail(FacVue.getmNomDossier(), 1, null, null, null, null, getActivity(), null);
		} else if (v == btn_visualiser_document) {
			File lRepertoireDocumentAVisualiser = new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + FacVue.getmNomDossier() + "/" + Constantes.NOM_REPERTOIRE_DOCUMENT_A_VISUALISER + "/");
			Uri.fromFile(lRepertoireDocumentAVisualiser);
			DialogProperties lProperties = new DialogProperties();
			// Root "/" lets the user browse anywhere, while offset opens the picker in the
			// dossier's document folder.
			lProperties.root = new File("/");
			lProperties.offset = lRepertoireDocumentAVisualiser;

			FilePickerDialog lDialog = new FilePickerDialog(getActivity(), lProperties);
			lDialog.setTitle("Selectionnez le document à visualiser");
			lDialog.setDialogSelectionListener(new DialogSelectionListener() {
				@Override
				public void onSelectedFilePaths(String[] pFiles) {
					// Only a single selected file is opened; any other selection count is ignored.
					if (pFiles.length == 1) {
						File lDoc = new File(pFiles[0]);
                        LigneFAC.afficheDocAvecGestionPdf(lDoc, getActivity());
					}
				}
			});
			lDialog.show();
		} else if (v == btn_visualiser_photos) {
			Toast.makeText(getActivity(), "Visualiser les photos.", Toast.LENGTH_LONG).show();
			Intent lIntentVisualiserPhotos = new Intent(getActivity(), VisualiserPhotosActivity.class);
			// Started through the FacVue fragment with STOPPER_DELAI, so the result is delivered
			// to that fragment.
			getFragmentManager().findFragmentById(R.id.fac_vue).startActivityForResult(lIntentVisualiserPhotos, STOPPER_DELAI);
		} else if (v == mBtnPreReception) {
			lIntent = new Intent(getActivity(), PreReceptionFragment.class);
			// The target receives the dossier name under "nom_dossier", the same key used by the
			// memo, CR and info-client launches.
			lIntent.putExtra("nom_dossier", FacVue.getmNomDossier());
			startActivity(lIntent);
		} else if (v == mBtnStopperDelai) {

			 // On créé un DatePickerDialog
			StopperDelaiDatePickerDialogListener lRemiseClefDatePickerDialogListener = new StopperDelaiDatePickerDialogListener();
		    // The date picker starts on today's date.
		    final Calendar lCal = Calendar.getInstance();
		    
		    final FixedDatePickerDialog lDatePickerDialog = new FixedDatePickerDialog(
		    		getActivity(),
		    		lRemiseClefDatePickerDialogListener,
		            lCal.get(Calendar.YEAR),
		            lCal.get(Calendar.MONTH),
		            lCal.get(Calendar.DAY_OF_MONTH));
		    
		    lDatePickerDialog.setTitle("Veuillez indiquer la date d\u0092arret du délai contractuel. Juste après, il faudra envoyer le mail proposé.");
		    // The negative button and a cancel both end with the same toast, and nothing is
		    // written.
		    lDatePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.getString(R.string.cancel), new DialogInterface.OnClickListener() {

		            public void onClick(DialogInterface dialog, int which) {
		               if (which == DialogInterface.BUTTON_NEGATIVE){
		                  Toast.makeText(getActivity(), "Stopper Délai annulé.", Toast.LENGTH_LONG).show();
		               }
		            }
		        });
		    lDatePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					Toast.makeText(getActivity(), "Stopper Délai annulé.", Toast.LENGTH_LONG).show();
				}
			});
		    
		    
		    
		    // La FAC doit être enregistrée avant de stopper le délai
		    final ActiviteAvecSauvegardeSurveilleAuto lActivite = (ActiviteAvecSauvegardeSurveilleAuto)getActivity();
		    // The picker opens directly only when the host activity reports the FAC as saved.
		    // Otherwise the user is first asked to save it.
		    if (lActivite.mSaved) {
		    	lDatePickerDialog.show();
		    }  else {
		    	AlertDialog.Builder lAlert = new AlertDialog.Builder(lActivite);
				lAlert.setTitle("Pour réaliser cette fonctonnalité vous devez enregistrer la FAC");
				lAlert.setMessage("Voulez-vous enregistrer maintenant ?");
				lAlert.setPositiveButton("Enregistrer", new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog, int whichButton) {
					  FacVue lFacVue = (FacVue) getFragmentManager().findFragmentById(R.id.fac_vue);
					  lFacVue.mBoolClickEnregistrer = true;
					  // Marks the save as coming from a click, stores the return value of
					  // clickSauvegardeConfirmee in mSaved, then opens the picker whatever that
					  // value is.
					  lActivite.mSaved = lFacVue.clickSauvegardeConfirmee();
					  // On ouvre la popup
					  lDatePickerDialog.show();
				  }
				});
				// Declining only closes the dialog; the picker is not shown.
				lAlert.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog, int whichButton) {
				    // Canceled.
				  }
				});
				lAlert.show();
		    }
		} else if (v == mBtnInfoClient) {
			// Stores ecran_a_charger = 3 in the "pref_seven" preferences. The commit runs on the
			// worker thread, before InfoClientActivity is started.
			final SharedPreferences.Editor editor = getActivity().getSharedPreferences("pref_seven", Activity.MODE_PRIVATE).edit().putInt("ecran_a_charger", 3);
			// The dossier XML is read on a separate thread. date_reel and date_estimee are read
			// from its "dossier" section and forwarded as extras.
			Thread t = new Thread() {
				public void run() {
					// Informations Main
					String fichierSelectionne = Constantes.REPERTOIRE_DOSSIER_CLIENT + FacVue.getmNomDossier() + "/" + Constantes.PREFIX_NOM_FICHIER_DOSSIER + FacVue.getmNomDossier() + ".xml";
					FichierXml lF = new FichierXml(fichierSelectionne);
					editor.commit();
					Intent lIntentChargerDossierClient = new Intent(getActivity().getApplicationContext(), InfoClientActivity.class);
					lIntentChargerDossierClient.putExtra("date_reel", lF.litFichier("date_reel", "dossier"));
					lIntentChargerDossierClient.putExtra("date_estimee", lF.litFichier("date_estimee", "dossier"));
					lIntentChargerDossierClient.putExtra("nom_dossier", FacVue.getmNomDossier());
					startActivity(lIntentChargerDossierClient);
				}
			};
			t.start();
		} else if (v == mBtnPhotosPubliques) {
			// The three photo buttons share prendPhoto. The constant both chooses the file naming
			// and serves as the request code.
			prendPhoto(PHOTO_RESULT_PUBLIQUE);
		} else if (v == mBtnPhotosPrivees) {
			prendPhoto(PHOTO_RESULT_PRIVEE);
		} else if (v == mBtnHelloClient) {
			prendPhoto(PHOTO_RESULT_HELLO_CLIENT);
		} else if (v == mBtnMemo) {
			lIntent = new Intent(getActivity(), MemoListeVueActivity.class);
			lIntent.putExtra("nom_dossier", FacVue.getmNomDossier());
			startActivity(lIntent);
		} else if (v == mBtnLiveSupport) {
            // Live support opens only when a network is available; otherwise a toast asks the user
            // to connect.
            if (Fonctions.isNetworkStatusAvailable(getActivity())) {
			    Intent lIntent = new Intent(getActivity(), SmartWebViewActivity.class);
			    this.startActivity(lIntent);
            } else {
                Toast.makeText(getActivity(), "Connectez votre tablette à internet (WIFI, 3G/4G, etc) pour accéder à Live Support, s'il vous plaît.", Toast.LENGTH_LONG).show();
            }
		} else if (v == mBtnCRVisite) {

			final SharedPreferences lPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
// The choice dialog appears only when a CR_VISITE_TYPE template name is stored in the default
// preferences. Otherwise CRVisiteFragment is launched directly with the dossier name.
if (lPreferences.contains("CR_VISITE_TYPE")) {
			
				
			
			    //Les boutons
			    CharSequence[] lIntitulesChoix = new CharSequence[3];
			    lIntitulesChoix[0] = "Créer un nouveau CR Visite";
			    lIntitulesChoix[1] = "Editer un CR Visite";
			    lIntitulesChoix[2] = "Ne rien faire, et revenir au menu.";
			    //Création de la boîte de dialogue
			    AlertDialog.Builder lBuilder = new AlertDialog.Builder(getActivity());
			    //On donne un titre à l'AlerDialog
			    lBuilder.setTitle("Que voulez-vous faire ?");
			    //On lie la liste d'items et on lui assigne une action en fonction d'un clic
			    lBuilder.setItems(lIntitulesChoix, new DialogInterface.OnClickListener() {
			        // The CR visite folder is created before any branch runs. Item 2 has no case,
			        // so choosing it only closes the dialog.
			        public void onClick(DialogInterface dialog, int pItem) {
			        	String lRepertoireCRVisite = Constantes.REPERTOIRE_DOSSIER_CLIENT + FacVue.getmNomDossier() + "/" + Constantes.NOM_REPERTOIRE_CR_VISITE;
    					File lRepertoire = new File(lRepertoireCRVisite);
    					if (!lRepertoire.exists()) {
    						lRepertoire.mkdirs();
    					}
    					
    					switch(pItem) {
				        case 0:
				        	// On récupère le fichier de référence à copier.
				        	String lNomDocRef = lPreferences.getString("CR_VISITE_TYPE", null);
				        	File lDocRef = new File(Constantes.REPERTOIRE_MODELES_DE_DOCUMENT + lNomDocRef);
				        	
				        	// On créée le nouveau fichier
				        	String lNomDuNouveauFichier = lRepertoireCRVisite + "/" + lNomDocRef;
				        	String lExtension;
				        	// The extension is split at the last dot of the full path so that the
				        	// number goes before it. For example, template "CR.docx" and a folder
				        	// with 2 files give number 3, so "CR3.docx" is tried. If that exists,
				        	// "CR4.docx" is tried, and so on.
				        	if (lNomDuNouveauFichier.lastIndexOf(".") != -1) {
				        		lExtension = lNomDuNouveauFichier.substring(lNomDuNouveauFichier.lastIndexOf("."), lNomDuNouveauFichier.length());
				        		lNomDuNouveauFichier = lNomDuNouveauFichier.substring(0, lNomDuNouveauFichier.lastIndexOf("."));
				        	} else {
				        		lExtension = "";
				        	}
				        	// The number starts at the folder's file count + 1 and is raised until
				        	// the name is not taken yet.
				        	String[] lListeFichiers = lRepertoire.list();
				        	int lNumero;
				        	if (lListeFichiers != null && lListeFichiers.length != 0) {
				        		lNumero = lListeFichiers.length + 1;
				        	} else {
				        		lNumero = 1;
				        	}
				        	while (new File(lNomDuNouveauFichier + lNumero + lExtension).exists()) {
				        		lNumero++;
				        	}
				        	lNomDuNouveauFichier += lNumero + lExtension;
				        	
				        	// On ouvre le document
				        	File lDocAEditer = new File(lNomDuNouveauFichier);
				        	// The template is copied and the copy opened. A missing copy or an
				        	// IOException both produce the same "introuvable" toast naming the
				        	// template path.
				        	if (!lDocAEditer.exists()) {
				        		try {
									Fonctions.copy(lDocRef, lDocAEditer);
									if (lDocAEditer.exists()) {
										LigneFAC.afficheDocAvecGestionPdf(lDocAEditer, getActivity());
									} else {
										Toast.makeText(getActivity(), "Le fichier " + lDocRef.getAbsolutePath() + " est introuvable !", Toast.LENGTH_LONG).show();
									}
								} catch (IOException e) {
									Toast.makeText(getActivity(), "Le fichier " + lDocRef.getAbsolutePath() + " est introuvable !", Toast.LENGTH_LONG).show();
								}
				        	}

				        	break;
				        case 1:
				        	DialogProperties lProperties = new DialogProperties();
							// Editing opens a picker rooted in the CR visite folder, and only a
							// single selected file is opened.
							lProperties.root = lRepertoire;
							FilePickerDialog lDialog = new FilePickerDialog(getActivity(), lProperties);
							lDialog.setTitle("Recherchez le CR visite que vous voulez modifier");
							lDialog.setDialogSelectionListener(new DialogSelectionListener() {
								@Override
								public void onSelectedFilePaths(String[] pFiles) {
									if (pFiles.length == 1) {
										File lDoc = new File(pFiles[0]);
                                        LigneFAC.afficheDocAvecGestionPdf(lDoc, getActivity());
									}
								}
							});
							lDialog.show();
				            // code pour modifier CRV.
				            break;
				        }
			        }
			    });
			    //On crée la boite de dialogue
			    lBuilder.create().show();
			} else {
			    lIntent = new Intent(getActivity(), CRVisiteFragment.class);
			    lIntent.putExtra("nom_dossier", FacVue.getmNomDossier());
			    startActivity(this.lIntent);
			}
		} else if (v == mBtnCRAvancement) {
			lIntent = new Intent(getActivity(), CRAvancementFragment.class);
			lIntent.putExtra("nom_dossier", FacVue.getmNomDossier());
			startActivity(lIntent);
		} else if (v == mBtnCrSav) {
			lIntent = new Intent(getActivity(), CrSavFragment.class);
			lIntent.putExtra("nom_dossier", FacVue.getmNomDossier());
			startActivity(lIntent);
		} else if (v == mBtnReunionDeChantier) {
			Intent lIntent = new Intent(getActivity().getApplicationContext(), ReunionChantierActivity.class);
			// Uses the same DELAI_FAMILLE request code as the planning screen, so a RESULT_OK from
			// either sets the host activity's mSaved to false.
			startActivityForResult(lIntent, DELAI_FAMILLE);
			Toast.makeText(getActivity(), "Chargement nouvelle réunion de chantier", Toast.LENGTH_LONG).show();
		} else if (v == mBtnGestionDelai) {
			Intent lIntent;
			lIntent = new Intent(getActivity().getApplicationContext(), GestionPlanningGanttActivity.class);
			startActivityForResult(lIntent, DELAI_FAMILLE);			
		} else if (v == mBtnAjouterFE) {
	    	Intent intent_fiche_ecart = new Intent(getActivity(), FicheEcartActivity.class);
	    	// Mise à jour de la date
			Date lAujourdhui = new Date();
			// Today's date is passed as dd/MM/yyyy. The current fiche d'écart number from FacVue
			// is used both in the "pc" label, e.g. "Fiche d'écart n°5", and as "num_ecart".
			SimpleDateFormat lFormater = new SimpleDateFormat("dd/MM/yyyy");
			intent_fiche_ecart.putExtra("date", lFormater.format(lAujourdhui));
			intent_fiche_ecart.putExtra("famille", "Hors famille");
			intent_fiche_ecart.putExtra("pc", "Fiche d'écart n°" + FacVue.getmNumeroCourantFicheEcart());
			// A Constantes flag chooses "XX" or an empty code_pc.
			if (Constantes.CLAUDE_RIZZON_GESTION_DELAI_BOOL) {
				intent_fiche_ecart.putExtra("code_pc", "XX");
			} else {
				intent_fiche_ecart.putExtra("code_pc", "");
			}
			intent_fiche_ecart.putExtra("sous_traitant", "Sous-traitant");
			intent_fiche_ecart.putExtra("st_email", "");
			intent_fiche_ecart.putExtra("num_ecart", Integer.valueOf(FacVue.getmNumeroCourantFicheEcart()).toString());
			intent_fiche_ecart.putExtra("etat_ecart", "En cours");
			intent_fiche_ecart.putExtra("nom_client", FacVue.getmNomDossier());
			getFragmentManager().findFragmentById(R.id.fac_vue).startActivityForResult(intent_fiche_ecart, CR_VISITE_A_EDITER);
		} else if (v == btn_solder) {
			solderDossier();
		}
	}
	


	/**
	 * Handles the date picked for stopping the contractual delay. The date is written to the
	 * client's dossier XML first, and the mail is sent only if that write succeeded.
	 */
	private class StopperDelaiDatePickerDialogListener implements DatePickerDialog.OnDateSetListener {
		@Override
		public void onDateSet(DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
			// DatePicker months are zero-based, hence the +1: picking March gives monthOfYear 2,
			// so month 3 is formatted.
			final String lDateArret = Fonctions.formatDate(dayOfMonth, monthOfYear+1, year);
			boolean lEnregistre = false;
			try {
				
		        FichierXml lFichierXmlXmlDossier = new FichierXml(Constantes.REPERTOIRE_DOSSIER_CLIENT + FacVue.getmNomDossier() + "/" + Constantes.PREFIX_NOM_FICHIER_DOSSIER + FacVue.getmNomDossier() + ".xml", getActivity());
				// The stop date is stored under client_date_stoppe_delai. client_decompte_delai is
				// set to "0" only when it is still empty, so an existing count is kept.
				lFichierXmlXmlDossier.majOuAjouteDonnee(lFichierXmlXmlDossier, "client_date_stoppe_delai", lDateArret);
				if (lFichierXmlXmlDossier.litFichier("client_decompte_delai", "dossier").equals("")) {
					lFichierXmlXmlDossier.majOuAjouteDonnee(lFichierXmlXmlDossier, "client_decompte_delai", "0");
				}
				// Reached only when none of the XML or IO calls above threw; any caught exception
				// leaves lEnregistre false.
				lEnregistre = true;
				
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (TransformerFactoryConfigurationError e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (TransformerException e) {
				e.printStackTrace();
			}
			if (lEnregistre) {
				// Mail mode 2 gets a subject built from the stop date and receives this fragment.
				Fonctions.envoieMail(FacVue.getmNomDossier(), 2, "Arret Chantier depuis le : " + lDateArret + " - ", null, null, null, getActivity(), FacMenu.this);
			} else {
				Toast.makeText(getActivity(), "La date d'arrêt n'a pas pu être enregistrée.", Toast.LENGTH_LONG).show();
			}
	        
			
		}
	}
	 
	 
	/**
	 * Builds a unique photo file name in the dossier's Photos_AC folder and starts the camera with
	 * that file as output. The last branch covers PHOTO_RESULT_HELLO_CLIENT and any other code.
	 */
	private void prendPhoto(int pDansLeButDe) {
		final String lPrefix, lPostfix;
		if (pDansLeButDe == PHOTO_RESULT_PUBLIQUE) {
			lPrefix = "AC_Publique_";
			lPostfix = "_Publique_AC.jpg";
		} else if (pDansLeButDe == PHOTO_RESULT_PRIVEE)  {
			lPrefix = "AC_";
			lPostfix = "_AC.jpg";
		} else {
			lPrefix = "Hello_";
			lPostfix = "_Hello.jpg";
		}
			
		String lNomPhoto;			
		// With the date flag, the name is date_time_order followed by the postfix. Otherwise it is
		// prefix_year_month_day_hourhminute_order.jpg, and the postfix is not used.
		if (Constantes.UTILISER_FONCTION_PHOTO_PAR_DATE_BOOL) {
			lNomPhoto = Fonctions.getDateCompleteVidePourTri() + "_" + Fonctions.getHeureCompleteVide() + "_" + Fonctions.getNoOrdre() + lPostfix;

		} else {
			lNomPhoto = lPrefix + String.valueOf(Fonctions.getAnnee()) + "_" + String.valueOf(Fonctions.getMois()) + "_" + String.valueOf(Fonctions.getJour()) + "_" + String.valueOf(Fonctions.getHeure()) + "h" + String.valueOf(Fonctions.getMinute()) + "_" + Fonctions.getNoOrdre() + ".jpg";
		}
		
		// The folder is created if missing before the file is used as EXTRA_OUTPUT for the
		// capture.
		Intent intent_photo = new Intent("android.media.action.IMAGE_CAPTURE");
		String chemin_photo = Constantes.REPERTOIRE_DOSSIER_CLIENT + FacVue.getmNomDossier() + "/Photos_AC/";
		if (!new File(chemin_photo).exists()) {
			new File(chemin_photo).mkdirs();
		}
		mFichierXmlPhoto = new FichierXml(chemin_photo + lNomPhoto, getActivity());
		intent_photo.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFichierXmlPhoto));
		// Started from this fragment, so the result comes to onActivityResult below with the same
		// code.
		startActivityForResult(intent_photo, pDansLeButDe);		
	}

	// On supprime le dossier du tablette. On le considère comme exploité.
	public void solderDossier() {
		// Not cancelable, so the dialog closes only through Confirmer or Annuler.
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle("Attention");
		alert.setMessage("Vous êtes sur le point de supprimer ce dossier de votre tablette. Vous considérez le dossier comme clos. Veuillez confirmer.");

		alert.setPositiveButton("Confirmer", new DialogInterface.OnClickListener() {
		  @Override
		public void onClick(DialogInterface dialog, int whichButton) {
				// The folder name comes from the host activity's "nom_dossier" intent extra, not
				// from FacVue. After deleting it, the activity is finished.
				deleteRecursive(new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + getActivity().getIntent().getStringExtra("nom_dossier")));
				Toast.makeText(getActivity(), "Suppression réalisée", Toast.LENGTH_LONG).show();
				getActivity().finish();
		  }
		});

		alert.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int whichButton) {
				  Toast.makeText(getActivity(), "Opération annulée", Toast.LENGTH_SHORT).show();
			  }
			});
		alert.setCancelable(false);
		alert.show();
	}
	
	/**
	 * Depth-first: children are removed before their directory because File.delete only removes
	 * empty directories. Failed deletions are not reported.
	 */
	void deleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            deleteRecursive(child);

	    fileOrDirectory.delete();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Photo results count only with RESULT_OK. Cancelling the camera ends the capture loop
		// below.
		if ((requestCode == PHOTO_RESULT_PUBLIQUE || requestCode == PHOTO_RESULT_PRIVEE || requestCode == PHOTO_RESULT_HELLO_CLIENT) && resultCode == Activity.RESULT_OK) {
			// Gestion copie/envoie photos
			if (Constantes.ALSACE_CONSTRUCTION_TRI_PHOTO_BOOL) {
				Fonctions.creeRepertoireTRIE_PHOTO(FacVue.getmNomDossier());
				try {
					Fonctions.copy(mFichierXmlPhoto, new File(Constantes.REPERTOIRE_PHOTOS + FacVue.getmNomDossier() + "/" + mFichierXmlPhoto.getName()));
					Toast.makeText(getActivity(), "Photo enregistrée", Toast.LENGTH_LONG).show();
				} catch (IOException e) {
					((ActiviteAvecSauvegardeEtConfirmation)getActivity()).toast("Le fichier " + mFichierXmlPhoto.getAbsolutePath() + " n'a pas pu être dupliqué.", Toast.LENGTH_LONG);
				}
			}

			// A hello-client photo is mailed in mode 3 to the dossier's mMail with the photo
			// attached. Public and private photos restart prendPhoto with the same code, so the
			// camera keeps reopening until the user cancels.
			if (requestCode == PHOTO_RESULT_HELLO_CLIENT) {
				// Hello client
				try {
					DossierBO lDossier = FacVue.mFAC.getmDossier(FacVue.getmNomDossier());
					Fonctions.envoieMail(FacVue.getmNomDossier(), 3, "Des informations sur votre chantier ", new String[] {lDossier.mMail}, Uri.fromFile(mFichierXmlPhoto), null, getActivity(), this);
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				prendPhoto(requestCode);
			}
		} else if (requestCode == STOPPER_DELAI) {
			 // Shows the toast, sets RESULT_OK on the host activity and closes it, whatever the
			 // result code is.
			 Toast.makeText(getActivity(), "Delai Stoppé.", Toast.LENGTH_LONG).show();
			 getActivity().setResult(Activity.RESULT_OK);
    		 getActivity().finish();		
		} else if (requestCode == DELAI_FAMILLE && resultCode == Activity.RESULT_OK) {
			// On autorise la sauvegarde
			((ActiviteAvecSauvegardeSurveilleAuto)getActivity()).mSaved = false;
		}
	}
    
    private Button btn_mail;
    private Button btn_solder;

	private Button mBtnReunionDeChantier;
	private Button mBtnCrSav;
	private Button mBtnCRAvancement;
	private Button mBtnCRVisite;
	private Button mBtnLiveSupport;
	private Button mBtnMemo;
	private Button mBtnHelloClient;
	private Button mBtnPhotosPrivees;
	private Button mBtnPhotosPubliques;
	private Button mBtnAjouterFE;
	private Button btn_visualiser_document;
	/**
	 * Made visible in getViews() only when a Gantt planning flag is set; otherwise the layout's
	 * visibility is kept.
	 */
	public Button mBtnGestionDelai;

	private Button mBtnInfoClient;
	
	private Button mBtnStopperDelai;

    
    @Override
    public void getViews() {
		// The lookups use the activity's hierarchy, so they only succeed once the fragment layout
		// is attached.
		btn_mail = (Button) getActivity().findViewById(R.id.btn_fac_mail);
		mBtnPhotosPubliques = (Button) getActivity().findViewById(R.id.btn_fac_photos_publiques);
		mBtnPhotosPrivees = (Button) getActivity().findViewById(R.id.btn_fac_photos_privees);
		mBtnHelloClient = (Button) getActivity().findViewById(R.id.btn_fac_hello_client);
		mBtnMemo = (Button) getActivity().findViewById(R.id.btn_fac_memo);
		mBtnLiveSupport = (Button) getActivity().findViewById(R.id.btn_fac_live_support);
		mBtnAjouterFE = (Button) getActivity().findViewById(R.id.btn_fac_ajouter_fe);
		mBtnCRVisite = (Button) getActivity().findViewById(R.id.btn_fac_cr_visite);
		mBtnCRAvancement = (Button) getActivity().findViewById(R.id.btn_fac_cr_avancement);
		mBtnCrSav = (Button) getActivity().findViewById(R.id.btn_fac_cr_sav);
		mBtnReunionDeChantier = (Button) getActivity().findViewById(R.id.btn_fac_renunion_de_chantier);
		
		btn_solder = (Button) getActivity().findViewById(R.id.btn_fac_solder_dossier);
		btn_visualiser_document = (Button) getActivity().findViewById(R.id.btn_fac_visualiser_document);
		btn_visualiser_photos = (Button) getActivity().findViewById(R.id.btn_fac_visualiser_photos);
		mBtnPreReception = (Button) getActivity().findViewById(R.id.btn_fac_pre_reception);
		mBtnGestionDelai = (Button) getActivity().findViewById(R.id.btn_fac_gestion_delai);
		if (Constantes.UTILISER_FONCTION_PLANNING_GANTT_JOUR_BOOL || Constantes.UTILISER_FONCTION_PLANNING_GANTT_SEMAINE_BOOL) {
	    	getActivity().findViewById(R.id.separateur_fac_fonctionnalite_optionnelle).setVisibility(View.VISIBLE);
	    	mBtnGestionDelai.setVisibility(View.VISIBLE); 
		}
		// Sets the static coefficient shared by PlanningGanttFamilleBO to 7 or 1 on every
		// getViews() call, so the last call wins.
		if (Constantes.UTILISER_FONCTION_PLANNING_GANTT_SEMAINE_BOOL) {
			PlanningGanttFamilleBO.mCoef = 7;
		} else {
			PlanningGanttFamilleBO.mCoef = 1;
		}

		
    	// With this flag, the réunion de chantier button is shown and the CR visite button is
    	// hidden.
    	if (Constantes.POLYGONE_BOOL) {
    		mBtnReunionDeChantier.setVisibility(View.VISIBLE);
    		mBtnCRVisite.setVisibility(View.GONE);
    	}
    	

		mBtnInfoClient = (Button) getActivity().findViewById(R.id.btn_fac_info_client);
		mBtnStopperDelai = (Button) getActivity().findViewById(R.id.btn_fac_stopper_delai);
		// The same flag also hides the stop-delay button.
		if (Constantes.POLYGONE_BOOL) {
			mBtnStopperDelai.setVisibility(View.GONE);
		}
		
		txt_menu = (TextView)getActivity().findViewById(R.id.texte_fleche_fac_menu);
    }
    
    @Override
    public void setListener() {
    	// Must run after getViews(); any button not found there would be null here.
    	btn_mail.setOnClickListener(this);
    	mBtnPhotosPubliques.setOnClickListener(this);
    	mBtnPhotosPrivees.setOnClickListener(this);
    	mBtnHelloClient.setOnClickListener(this);
    	mBtnMemo.setOnClickListener(this);
    	mBtnLiveSupport.setOnClickListener(this);
    	mBtnCRVisite.setOnClickListener(this);
    	mBtnCRAvancement.setOnClickListener(this);
    	mBtnCrSav.setOnClickListener(this);
    	mBtnReunionDeChantier.setOnClickListener(this);
    	mBtnAjouterFE.setOnClickListener(this);
    	btn_solder.setOnClickListener(this);
    	btn_visualiser_document.setOnClickListener(this);
    	btn_visualiser_photos.setOnClickListener(this);
    	mBtnPreReception.setOnClickListener(this);
    	mBtnGestionDelai.setOnClickListener(this);
    	mBtnInfoClient.setOnClickListener(this);
    	mBtnStopperDelai.setOnClickListener(this);
    }

    @Override
    public void init() {
    	// Order matters: setListener() reads the fields that getViews() assigns.
    	getViews();
    	setListener();
    }

 }
