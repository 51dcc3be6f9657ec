/*
 * Lists the client dossiers found under the client root directory and opens the one the user taps,
 * either through the plain dossier loader or through a path that collects dates and ends in the
 * FAC screen. Each onResume rebuilds the list: every subdirectory is checked against the expected
 * folder layout, with each problem shown in its own alert dialog, then read from its main XML file
 * and sorted with finished sites last. A tap may first detour through the memo screen, then
 * branches on the load type passed in the Intent. The FAC branch chains date pickers and XML
 * writes through the fields holding the clicked dossier and its XML file, and ends by posting
 * LANCE_FAC to the Handler; a successful FAC result starts the PDF generation tasks.
 */
package com.zenvarix.sevenperso.dossier.liste_dossier;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Toast;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.FichierXml;
import com.zenvarix.sevenperso.FixedDatePickerDialog;
import com.zenvarix.sevenperso.Fonctions;
import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.dossier.DossierClientCharger;
import com.zenvarix.sevenperso.fac.fac.FacFragment;
import com.zenvarix.sevenperso.filtre_list_file.FiltreSeulementFichiers;
import com.zenvarix.sevenperso.filtre_list_file.FiltreSeulementRepertoires;
import com.zenvarix.sevenperso.memo.MemoListeVueActivity;
import com.zenvarix.sevenperso.objet_metier.Dossier.DossierBO;
import com.zenvarix.sevenperso.objet_metier.Dossier.DossierPourListeDossierBO;
import com.zenvarix.sevenperso.pdf.PDFPlanningLivraisonTacheAsynchrone;
import com.zenvarix.sevenperso.pdf.cr_sav.PdfSavParSousTraitantTacheAsynchrone;
import com.zenvarix.sevenperso.pdf.fiche_ecart.PDFFicheEcartParSousTraitantTacheAsynchrone;
import com.zenvarix.sevenperso.pdf.gantt.PDFPlanningGanttChargeParSousTraitantTacheAsynchrone;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.xml.sax.SAXException;

/**
 * Also the list's click listener; the clicked position and name are kept in fields because the
 * memo detour, the date dialogs and the Handler all finish the open later, in other callbacks.
 */
public class ListeDossierActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Progress label that getAvancement returns when the FAC file has no active work family;
	 * populateList compares against it to push finished sites to the end of the list.
	 */
	public static final String CHANTIER_TERMINE = "Chantier Terminé";

	/**
	 * Handler message codes: LANCE_FAC opens the FAC screen, while
	 * MET_A_JOUR_WARNING_DATE_LIVRAISON_ET_LANCE_FAC first rewrites the modification stamp and the
	 * avertissement flag and then posts LANCE_FAC itself.
	 */
	private static final int LANCE_FAC = 100;
	private static final int MET_A_JOUR_WARNING_DATE_LIVRAISON_ET_LANCE_FAC = 101;
	private static final int FIN_DE_PROGRESS_DIALOG = 200;

	/**
	 * Request codes for startActivityForResult, told apart in onActivityResult.
	 */
	public static final int ACTIVITE_FAC = 1;
	public static final int ACTIVITE_MEMO = 2;

	/**
	 * Rebuilt by init on each onResume; onItemClick and the later FAC steps read dossier names
	 * from it by position, so the position must still point to the same entry when they run.
	 */
	private AdapterListeDossier mAdapter = null;

	private ListView mListe;
	private Context mContext;
	private SharedPreferences prefs;
	private SharedPreferences mPreferencesGenerales;
	private SharedPreferences.Editor editor;
	/**
	 * Taken from the typeDeChargement extra; left at 0 when the Intent has no extras, which
	 * selects the plain dossier load in lanceFACouDossier.
	 */
	private int mTypeChargement;
	/**
	 * Set to today just before the DROC picker reads its year, month and day, and reset by
	 * demandeDateDeRemiseDesClef to the proposed key date.
	 */
	private Calendar cal;
	/**
	 * Path and wrapper of the clicked dossier's main XML file, set by
	 * prepareChargementDossierFACClient; the date listeners and the Handler's update step read
	 * them, so that method must run before any of them.
	 */
	private String mCheminFichierXmlDossier;
	private FichierXml mFichierXmlXmlDossier;
	private ProgressDialog mProgressDialog;
	/**
	 * Name and list position of the last dossier tapped; onActivityResult after the memo screen
	 * and the date listeners use these, and the Handler looks the name up again from the stored
	 * position.
	 */
	private String mDernierDossierClique;
	private int mDernierePositionDossierClique;

	@SuppressLint("WorldWriteableFiles")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.liste_dossier);

		mContext = this;

		// Private store whose ecran_a_charger entry is written just before the plain dossier
		// loader starts.
		prefs = getSharedPreferences("pref_seven", MODE_PRIVATE);

		// Default preferences; only DATE_REMISE_CLEFS_ACTIVE is read from them, treated as true
		// when absent.
		mPreferencesGenerales = PreferenceManager.getDefaultSharedPreferences(this);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mTypeChargement = extras.getInt("typeDeChargement");
		}

		mListe = (ListView) findViewById(R.id.liste_dossier);
		// The list is filled in onResume, not here, so it is rebuilt on each return to this
		// screen.
		mListe.setOnItemClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding here reruns every layout check, so returning from the FAC or memo screen can
		// show the same alert dialogs again.
		init();
	}

	/**
	 * Builds a fresh adapter from populateList when the client root exists; otherwise only a toast
	 * appears and the ListView keeps whatever adapter it had, none on the first resume.
	 */
	public void init() {

		File testRepertoireDossierClient = new File(
				Constantes.REPERTOIRE_DOSSIER_CLIENT);
		if (testRepertoireDossierClient.exists()) {
			mAdapter = new AdapterListeDossier(this, populateList());
			mListe.setAdapter(mAdapter);
		} else {
			// Juste par mesure de sécurité, au cas où quelqu'un touche au
			// répertoire
			Toast.makeText(mContext, "Aucun dossier", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Returns the dossiers whose main XML exists, unfinished ones first and finished ones after,
	 * each group sorted by name ignoring case. Subdirectories without that file are still checked,
	 * so a dialog reports the missing file, but they are not listed.
	 */
	private ArrayList<DossierBO> populateList() {

		ArrayList<DossierBO> lRetListeEltsDossierTermines = new ArrayList<DossierBO>();
		ArrayList<DossierBO> lRetListeEltsDossierNonTermines = new ArrayList<DossierBO>();

		// Only directories count as dossiers; loose files in the client root are ignored here.
		String[] lListeDesNomDeDossier = (new FichierXml(
				Constantes.REPERTOIRE_DOSSIER_CLIENT, getApplicationContext()))
				.list(new FiltreSeulementRepertoires());

		// The layout check runs for each dossier before it is read; its dialogs do not block, and
		// its outcome never keeps a dossier out of the list.
		for (String ceDossier : lListeDesNomDeDossier) {
			// pour chaque "dossier" (répertoire) du répertoire
			// des dossiers clients
			DossierBO lUnDossier = new DossierBO();

			// Juste pour verifier que les repertoires et surtout le fichier xml
			// d'un dossier ne sont pas incohérent

			verifieFichiersEtRepertoiresDossier(ceDossier);

			// recuperation du fichier xml du dossier
			FichierXml lFile = new FichierXml(
					Constantes.REPERTOIRE_DOSSIER_CLIENT + ceDossier + "/"
							+ Constantes.PREFIX_NOM_FICHIER_DOSSIER
							+ ceDossier + ".xml", getApplicationContext());

			// A dossier with no main XML is skipped; the name shown and used by the sort comes
			// from the directory name, not from the XML.
			if (lFile.exists()) {
				// lecture des données du fichier xml

				lUnDossier.mNomDossier = ceDossier;
				lFile.litDossier(lUnDossier);
				// Travaux actuel du dossier
				lUnDossier.setmAvancement(getAvancement(ceDossier));

				// ==> Gestion des dossiers terminés

				if (lUnDossier.getmAvancement().equals(CHANTIER_TERMINE)) {
					// A site counts as finished only when getAvancement returned exactly
					// CHANTIER_TERMINE; "Chantier non démarré" and any active family go to the
					// other group.
					lRetListeEltsDossierTermines.add(lUnDossier);
				} else {
					lRetListeEltsDossierNonTermines.add(lUnDossier);
				}

				// The count is set after the dossier was added to its group; the list holds the
				// same object, so the shown entry still gets it. On any failure the dossier stays
				// listed without the count being set and a toast names the exception.
				try {
					lUnDossier
							.setmNbEcart(calculeLeNombreDeFicheDEcartEnCours(ceDossier));
				} catch (ParserConfigurationException e) {
					Toast.makeText(
							mContext,
							"Problème - ParserConfigurationException - Liste DossierBO  : populateList : xml 1",
							Toast.LENGTH_LONG).show();
				} catch (SAXException e) {
					Toast.makeText(mContext,
							"Problème - SAXException - Liste DossierBO  : populateList : xml 1",
							Toast.LENGTH_LONG).show();
				} catch (IOException e) {
					Toast.makeText(mContext,
							"Problème - IOException - Liste DossierBO  : populateList : xml 1",
							Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					// Covers anything else thrown while counting, including the
					// NullPointerException raised when the FE directory is absent, since
					// File.list() then returns null.
					Toast.makeText(
							mContext,
							"Le dossier "
									+ ceDossier
									+ " est incohérent. Ceci est probablement du à une mise à jour de l'application "
									+ getResources().getString(
											R.string.nom_appli_majuscule)
									+ ". Pour régler ce problème, chargez le et cliquez sur enregistrer, merci.",
							Toast.LENGTH_LONG).show();

				}

			}
		}

		// Tri alphabétique des dossiers terminés
		Collections.sort(lRetListeEltsDossierTermines,
				new Comparator<DossierBO>() {
					// compareToIgnoreCase puts "b2" before "B3" and treats "Abc" and "abc" as
					// equal; Collections.sort is stable, so equal names keep their listing order.
					public int compare(DossierBO lhs, DossierBO rhs) {
						return lhs.mNomDossier.compareToIgnoreCase(rhs.mNomDossier);
					}
				});

		Collections.sort(lRetListeEltsDossierNonTermines,
				new Comparator<DossierBO>() {
					public int compare(DossierBO lhs, DossierBO rhs) {
						return lhs.mNomDossier.compareToIgnoreCase(rhs.mNomDossier);
					}
				});

		// on rajoute les dossiers terminés à la fin pour qu'ils apparaissent en
		// bas de la liste
		lRetListeEltsDossierNonTermines
				.addAll(lRetListeEltsDossierTermines);

		return lRetListeEltsDossierNonTermines ;
	}

	

	/**
	 * Walks one dossier's directory tree and reports each deviation from the expected layout by
	 * showing a dialog from the shared builder. Every show() builds a new dialog from the
	 * builder's current title and message, so several problems stack up as several dialogs, each
	 * titled with this dossier. Order: main XML, top-level files, CR Visite, CR Avancement, FAC,
	 * FE, CR SAV, then Photos_AC and the two document folders; a missing main XML ends the check
	 * after its single message.
	 */
	private boolean verifieFichiersEtRepertoiresDossier(String pDossier) {

		AlertDialog.Builder lBuilder ;
		
		lBuilder = new AlertDialog.Builder(ListeDossierActivity.this);
		// titre et bouton de la fenêtre d'alerte
		lBuilder.setTitle("Incohérence du Dossier " + pDossier);

		// The Valider button only dismisses the dialog; no further work hangs on it.
		lBuilder.setPositiveButton("Valider",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});

		lBuilder.create();

		FichierXml lFile = new FichierXml(
				Constantes.REPERTOIRE_DOSSIER_CLIENT + pDossier + "/"
						+ Constantes.PREFIX_NOM_FICHIER_DOSSIER
						+ pDossier + ".xml", getApplicationContext());

		if (!lFile.exists()) {
			lBuilder.setMessage("Le fichier "
					+ Constantes.PREFIX_NOM_FICHIER_DOSSIER + pDossier
					+ ".xml n'est pas présent !\n"
					+ "Ce fichier est obligatoire pour tout dossier.");
			lBuilder.show();

		} else {
			// recuperation des fichiers du répertoire du dossier
			String[] listeDesDossiers = (new FichierXml(
					Constantes.REPERTOIRE_DOSSIER_CLIENT + pDossier + "/",
					getApplicationContext()))
					.list(new FiltreSeulementFichiers());

			// pour chaque fichier
			for (String lFichier : listeDesDossiers) {
				// S'il ne commence pas par le nom générique d'un fichier de
				// données d'un dossier client et n'est pas un fichier
				// générique acceptable
				if (!lFichier.startsWith(Constantes.PREFIX_NOM_FICHIER_DOSSIER)
						&& !Constantes.estUnfichierGeneriqueAcceptable(lFichier)) {
					// Files starting with the dossier name pass when the text after the last dot
					// is pdf in any case, e.g. "D42_plan.PDF". A name with no dot makes
					// lastIndexOf return -1, so the whole name is compared with pdf and such a
					// file is reported.
					if (lFichier.startsWith(pDossier)
							&& lFichier
									.substring(lFichier.lastIndexOf(".") + 1,
											lFichier.length())
									.equalsIgnoreCase("pdf")) {
						// cas plutôt "normal", on laisse passer les PDF avec
						// le nom du dossier dans le répertoire du dossier
					} else {
						lBuilder.setMessage("Le fichier " + lFichier
								+ " ne devrait pas se trouver dans le répertoire"
								+ Constantes.REPERTOIRE_DOSSIER_CLIENT + pDossier
								+ ".");
						lBuilder.show();
					}

				}

			}

			// vérification que le répertoire CR Visite a le bon nom
			if (repertoireExiste(Constantes.REPERTOIRE_DOSSIER_CLIENT
					+ pDossier + "/", Constantes.NOM_REPERTOIRE_CR_VISITE,
					lBuilder, false)) {

				// vérification que les fichiers pdf et xml dans le répertoire
				// CR visite ont un bon nom. Cela vaut aussi pour les pdf et xml
				// dans le répertoire CR Sous Traitant
				queDesRepertoiresAuNomValideEtAuContenuValideCRVisite(Constantes.REPERTOIRE_DOSSIER_CLIENT
						+ pDossier
						+ "/"
						+ Constantes.NOM_REPERTOIRE_CR_VISITE
						+ "/", pDossier, lBuilder);

			}

			// vérification que le répertoire CR Avancement a le bon nom et n'a
			// pour contenu
			// que des répertoires
			File lDirAvancement = new File(Constantes.REPERTOIRE_DOSSIER_CLIENT
					+ pDossier + "/", Constantes.NOM_REPERTOIRE_CR_AVANCEMENT);
			// Unlike CR Visite, FAC and FE, a missing CR Avancement directory is not reported; its
			// checks run only when it exists.
			if (lDirAvancement.exists()) {

				// Si le répertoire existe alors je suis quasi sur qu'il n'y
				// aura pas de fichiers en direct ==> je check quand même
				pasDeFichierDansRepertoire(Constantes.REPERTOIRE_DOSSIER_CLIENT
						+ pDossier + "/"
						+ Constantes.NOM_REPERTOIRE_CR_AVANCEMENT, lBuilder);

				// vérification que les répertoires dans le répertoire
				// CR Avancement ont un bon nom + contenu
				queDesRepertoiresAuNomValideEtAuContenuValideCRAvancement(Constantes.REPERTOIRE_DOSSIER_CLIENT
						+ pDossier
						+ "/"
						+ Constantes.NOM_REPERTOIRE_CR_AVANCEMENT
						+ "/", pDossier, lBuilder);

			}

			// vérification que le répertoire FAC a le bon nom
			if (repertoireExiste(Constantes.REPERTOIRE_DOSSIER_CLIENT
					+ pDossier + "/", Constantes.NOM_REPERTOIRE_FAC, lBuilder,
					false)) {

				// vérification que les fichiers dans le répertoire FAC ont un
				// bon nom.
				verifieFichiersDansRepertoireFAC(
						Constantes.REPERTOIRE_DOSSIER_CLIENT + pDossier
								+ "/" + Constantes.NOM_REPERTOIRE_FAC, pDossier,
						lBuilder);

			}

			// vérification que le répertoire FE/ a le bon nom
			if (repertoireExiste(Constantes.REPERTOIRE_DOSSIER_CLIENT
					+ pDossier + "/", Constantes.NOM_REPERTOIRE_FE, lBuilder,
					false)) {

				// vérification que les fichiers dans le répertoire FE ont un
				// bon nom.
				verifieFichiersDansRepertoireFicheEcart(
						Constantes.REPERTOIRE_DOSSIER_CLIENT + pDossier
								+ "/" + Constantes.NOM_REPERTOIRE_FE, pDossier,
						lBuilder);

				// vérification que les répertoires dans le répertoire FE ont un
				// bon nom + contenu
				queDesRepertoiresAuNomValideEtAuContenuValideFE(
						Constantes.REPERTOIRE_DOSSIER_CLIENT + pDossier
								+ "/" + Constantes.NOM_REPERTOIRE_FE + "/",
						pDossier, lBuilder);

			}

			// CR SAV is optional too: no message when it is absent, and when present only generic
			// files may sit directly inside it.
			File lDirCrSav = new File(Constantes.REPERTOIRE_DOSSIER_CLIENT
					+ pDossier + "/", Constantes.NOM_REPERTOIRE_CR_SAV);
			if (lDirCrSav.exists()) {

				// vérification que les fichiers dans le répertoire CR SAV ont
				// un bon nom.
				verifieFichiersDansRepertoireCrSav(
						Constantes.REPERTOIRE_DOSSIER_CLIENT + pDossier
								+ "/" + Constantes.NOM_REPERTOIRE_CR_SAV,
						pDossier, lBuilder);

				// vérification que les répertoires dans le répertoire CR SAV
				// ont un bon nom + contenu
				queDesRepertoiresAuNomValideEtAuContenuValideCrSav(
						Constantes.REPERTOIRE_DOSSIER_CLIENT + pDossier
								+ "/" + Constantes.NOM_REPERTOIRE_CR_SAV + "/",
						pDossier, lBuilder);

			}

			// Vérification d'autres points
			// le répertoire photos_AC doit être présent
			repertoireExiste(Constantes.REPERTOIRE_DOSSIER_CLIENT + pDossier
					+ "/", "Photos_AC", lBuilder, true);

			// le répertoire "Document à visualiser" doit être présent
			repertoireExiste(Constantes.REPERTOIRE_DOSSIER_CLIENT + pDossier
					+ "/", Constantes.NOM_REPERTOIRE_DOCUMENT_A_VISUALISER,
					lBuilder, false);

			// le répertoire "Document à compléter" doit être présent
			repertoireExiste(Constantes.REPERTOIRE_DOSSIER_CLIENT + pDossier
					+ "/", Constantes.NOM_REPERTOIRE_DOCUMENT_A_COMPLETER,
					lBuilder, false);

		}

		return false;
	}

	/**
	 * Each subdirectory of CR Visite must be the visit root or the subcontractor root followed by
	 * a version: with root R, "R3" and "R3.1.2" match while "R", "R3." and "R3a" do not, since
	 * String.matches needs the whole name to match. Matching folders get the content check for
	 * their kind; anything else is reported.
	 */
	private void queDesRepertoiresAuNomValideEtAuContenuValideCRVisite(
			String pNomRepertoireCr, String pDossier, AlertDialog.Builder lBuilder) {

		String[] listeDesDossiers = (new FichierXml(pNomRepertoireCr,
				getApplicationContext()))
				.list(new FiltreSeulementRepertoires());

		for (String lRep : listeDesDossiers) {

			if (lRep.matches(Constantes.RACINE_NOM_REPERTOIRE_CR_VISITE
					+ "(\\d+)(\\.\\d+)*$")) {
				// le nom du répertoire correspond au CR Visite

				contenuRepertoireCRVisiteValide(pNomRepertoireCr + lRep + "/",
						pDossier, Constantes.RACINE_NOM_REPERTOIRE_CR_VISITE,
						lBuilder);

			} else if (lRep
					.matches(Constantes.RACINE_NOM_REPERTOIRE_CR_VISITE_SOUS_TRAITANT
							+ "(\\d+)(\\.\\d+)*$")) {
				// le nom du répertoire correspond au CR Visite Sous Traitant

				contenuRepertoireCRSousTraitantValide(pNomRepertoireCr + lRep
						+ "/", pDossier,
						Constantes.RACINE_NOM_REPERTOIRE_CR_VISITE_SOUS_TRAITANT,
						lBuilder);
			} else {
				lBuilder.setMessage("Le répertoire "
						+ lRep
						+ " ne devrait pas se trouver dans le répertoire"
						+ pNomRepertoireCr + ".");
				lBuilder.show();
			}
		}
	}

	/**
	 * Same scheme for CR Avancement, where only the progress root plus a version is allowed.
	 */
	private void queDesRepertoiresAuNomValideEtAuContenuValideCRAvancement(
			String pNomRepertoireCr, String pDossier, AlertDialog.Builder lBuilder) {

		String[] listeDesDossiers = (new FichierXml(pNomRepertoireCr,
				getApplicationContext()))
				.list(new FiltreSeulementRepertoires());

		for (String lRep : listeDesDossiers) {

			if (lRep.matches(Constantes.RACINE_NOM_REPERTOIRE_CR_AVANCEMENT
					+ "(\\d+)(\\.\\d+)*$")) {
				// le nom du répertoire correspond au CR Avancement

				contenuRepertoireCRAvancementValide(pNomRepertoireCr + lRep
						+ "/", pDossier,
						Constantes.RACINE_NOM_REPERTOIRE_CR_AVANCEMENT,
						lBuilder);

			} else {
				lBuilder.setMessage("Le répertoire "
						+ lRep
						+ " ne devrait pas se trouver dans le répertoire"
						+ pNomRepertoireCr + ".");
				lBuilder.show();
			}
		}
	}

	/**
	 * Fiche d'écart folders need the FE prefix followed by digits only, e.g. prefix plus "12"; a
	 * dotted suffix such as "12.1" is reported.
	 */
	private void queDesRepertoiresAuNomValideEtAuContenuValideFE(
			String pNomRepertoireCr, String pDossier, AlertDialog.Builder lBuilder) {

		String[] listeDesDossiers = (new FichierXml(pNomRepertoireCr,
				getApplicationContext()))
				.list(new FiltreSeulementRepertoires());

		for (String lRep : listeDesDossiers) {

			if (lRep.matches(Constantes.PREFIX_NOM_REPERTOIRE_FE + "\\d+$")) {
				// le nom du répertoire correspond à une fiche d'écart

				contenuRepertoireFEValide(pNomRepertoireCr + lRep + "/",
						pDossier, lBuilder);

			} else {
				lBuilder.setMessage("Le répertoire "
						+ lRep
						+ " ne devrait pas se trouver dans le répertoire"
						+ pNomRepertoireCr + ".");
				lBuilder.show();
			}
		}
	}

	/**
	 * CR SAV folders follow the same digits-only rule with their own root.
	 */
	private void queDesRepertoiresAuNomValideEtAuContenuValideCrSav(
			String pNomRepertoireCr, String pDossier, AlertDialog.Builder lBuilder) {

		String[] listeDesDossiers = (new FichierXml(pNomRepertoireCr,
				getApplicationContext()))
				.list(new FiltreSeulementRepertoires());

		for (String lRep : listeDesDossiers) {

			if (lRep.matches(Constantes.RACINE_NOM_REPERTOIRE_CR_SAV
					+ "\\d+$")) {
				// le nom du répertoire correspond à un CR SAV

				contenuRepertoireCrSavValide(pNomRepertoireCr + lRep + "/",
						pDossier, lBuilder);

			} else {
				lBuilder.setMessage("Le répertoire "
						+ lRep
						+ " ne devrait pas se trouver dans le répertoire"
						+ pNomRepertoireCr + ".");
				lBuilder.show();
			}
		}
	}

	/**
	 * Checks that the name starts with the prefix and that everything after the prefix matches the
	 * regex. With prefix ".D42_R" and regex (\d+)(\.\d+)*\.xml$, ".D42_R2.1.xml" leaves "2.1.xml"
	 * and passes, while ".D42_R2.1.pdf" fails. A name shorter than the prefix fails at startsWith,
	 * so substring never runs on it.
	 */
	public boolean estFichierAvecDebutIdentiqueEtFinRepecteRegexp(
			String pNomFichier, String pDebutSupposeNomFichier, String pRegExp) {

		return pNomFichier.startsWith(pDebutSupposeNomFichier)
				&& pNomFichier.substring(
						pDebutSupposeNomFichier.length() - 0,
						pNomFichier.length()).matches(pRegExp);

	}

	/**
	 * Besides generic files, the FAC directory may hold exactly "." + dossier + "_FAC.xml" and
	 * dossier + "_FAC.pdf", e.g. ".D42_FAC.xml" and "D42_FAC.pdf"; matching is case-sensitive, and
	 * the empty branches are the accepted cases.
	 */
	private void verifieFichiersDansRepertoireFAC(String pRep,
			String pDossier, AlertDialog.Builder pBuilder) {

		String[] listeDesFichiers = (new FichierXml(pRep,
				getApplicationContext())).list(new FiltreSeulementFichiers());

		for (String lFichier : listeDesFichiers) {

			if (!Constantes.estUnfichierGeneriqueAcceptable(lFichier)) {
				if (lFichier.equals("." + pDossier + "_FAC.xml")) {
				} else if (lFichier.equals(pDossier + "_FAC.pdf")) {
				} else {
					// le fichier ne correspond pas au nom que requière
					// un fichier dans le répertoire FAC
					pBuilder.setMessage("Le fichier " + lFichier
							+ " ne devrait pas se trouver dans le répertoire"
							+ pRep + ".");
					pBuilder.show();
				}
			}
		}

	}

	/**
	 * Directly inside FE only generic files and dossier +
	 * SUFFIX_NOM_FICHIER_FICHES_ECART_EN_COURS_PDF are allowed; the per-sheet files live in the
	 * numbered subfolders.
	 */
	private void verifieFichiersDansRepertoireFicheEcart(String pRep,
			String pDossier, AlertDialog.Builder pBuilder) {

		String[] listeDesFichiers = (new FichierXml(pRep,
				getApplicationContext())).list(new FiltreSeulementFichiers());

		for (String lFichier : listeDesFichiers) {

			if (!Constantes.estUnfichierGeneriqueAcceptable(lFichier)) {
				if (lFichier.equals(pDossier
						+ Constantes.SUFFIX_NOM_FICHIER_FICHES_ECART_EN_COURS_PDF)) {
				} else {
					// le fichier ne correspond pas au nom que requière
					// un fichier dans le répertoire de FE
					pBuilder.setMessage("Le fichier "
							+ lFichier
							+ " ne devrait pas se trouver dans le répertoire"
							+ pRep + ".");
					pBuilder.show();
				}
			}
		}

	}

	/**
	 * Any non-generic file directly under CR SAV is reported; the reports themselves belong in the
	 * numbered subfolders checked separately.
	 */
	private void verifieFichiersDansRepertoireCrSav(String pRep,
			String pDossier, AlertDialog.Builder pBuilder) {

		String[] listeDesFichiers = (new FichierXml(pRep,
				getApplicationContext())).list(new FiltreSeulementFichiers());

		for (String lFichier : listeDesFichiers) {

			if (!Constantes.estUnfichierGeneriqueAcceptable(lFichier)) {
				// seuls les fichiers génériques sont acceptés directement
				// dans le répertoire CR SAV
				pBuilder.setMessage("Le fichier " + lFichier
						+ " ne devrait pas se trouver dans le répertoire"
						+ pRep + ".");
				pBuilder.show();
			}
		}

	}

	/**
	 * Lists files and folders together and tests each entry in order: versioned XML with the "." +
	 * dossier + "_" + root prefix, any name ending in lowercase ".pdf", Photos matched by name
	 * ignoring case, then Signatures, which must hold only JPG files. Unmatched entries are
	 * reported one by one, and each of the three required items never seen adds its own dialog
	 * after the loop.
	 */
	private void contenuRepertoireCRVisiteValide(String pRep, String pDossier,
			String pRacineNomRepCR, AlertDialog.Builder pBuilder) {

		String[] listeDesFichiersEtDossiers = (new FichierXml(pRep,
				getApplicationContext())).list();

		boolean estXmlOK = false;
		boolean estPdfOK = false;
		boolean estPhotoslOK = false;

		// Prefix before the version digits; with dossier D42 and root R the XML must look like
		// ".D42_R3.xml" or ".D42_R3.2.xml".
		String lDebutDuNomDeFichierXmlSansLesNumeros = "." + pDossier + "_"
				+ pRacineNomRepCR;

		for (String lFouD : listeDesFichiersEtDossiers) {

			if (!Constantes.estUnfichierGeneriqueAcceptable(lFouD)) {

				if (estFichierAvecDebutIdentiqueEtFinRepecteRegexp(lFouD,
						lDebutDuNomDeFichierXmlSansLesNumeros,
						"(\\d+)(\\.\\d+)*\\.xml$")) {

					estXmlOK = true;

				} else if (lFouD.endsWith(".pdf")) {

					estPdfOK = true;

				} else if (lFouD.equalsIgnoreCase("Photos")) {

					estPhotoslOK = true;

				} else if (lFouD.equalsIgnoreCase("Signatures")) {

					contientSeulementJPG(pRep + lFouD + "/", pDossier,
							pBuilder);

				} else {
					// le fichier ne correspond pas au régex que requière le nom
					// d'un fichier dans le répertoire CR Visite
					pBuilder.setMessage("Le répertoire ou fichier "
							+ lFouD
							+ " ne devrait pas se trouver dans le répertoire"
							+ pRep + ".");
					pBuilder.show();
				}
			}
		}

		if (estXmlOK == false) {
			pBuilder.setMessage("Le fichier xml commencant par ."
					+ pDossier
					+ "_"
					+ pRacineNomRepCR
					+ " devrait se trouver dans le répertoire " + pRep + ".");
			pBuilder.show();
		}

		if (estPdfOK == false) {
			pBuilder.setMessage("Un fichier pdf devrait se trouver dans le répertoire "
					+ pRep + ".");
			pBuilder.show();
		}

		if (estPhotoslOK == false) {
			pBuilder.setMessage("Un répertoire \"Photos\"  devrait se trouver dans le répertoire "
					+ pRep + ".");
			pBuilder.show();
		}

	}

	/**
	 * Same rules as the visit check except that a Signatures folder is not accepted here and is
	 * reported like any unknown entry.
	 */
	private void contenuRepertoireCRSousTraitantValide(String pRep,
			String pDossier, String pRacineNomRepCR, AlertDialog.Builder pBuilder) {

		String[] listeDesFichiersEtDossiers = (new FichierXml(pRep,
				getApplicationContext())).list();

		boolean estXmlOK = false;
		boolean estPdfOK = false;
		boolean estPhotoslOK = false;

		for (String lFouD : listeDesFichiersEtDossiers) {

			if (!Constantes.estUnfichierGeneriqueAcceptable(lFouD)) {

				if (estFichierAvecDebutIdentiqueEtFinRepecteRegexp(lFouD,
						"." + pDossier + "_" + pRacineNomRepCR,
						"(\\d+)(\\.\\d+)*\\.xml$")) {

					estXmlOK = true;

				} else if (lFouD.endsWith(".pdf")) {

					estPdfOK = true;

				} else if (lFouD.equalsIgnoreCase("Photos")) {

					estPhotoslOK = true;

				} else {
					// le fichier ne correspond pas au régex que requière le nom
					// d'un fichier dans le répertoire CR Sous Traitant
					pBuilder.setMessage("Le répertoire ou fichier "
							+ lFouD
							+ " ne devrait pas se trouver dans le répertoire"
							+ pRep + ".");
					pBuilder.show();
				}
			}
		}

		if (estXmlOK == false) {
			pBuilder.setMessage("Le fichier xml commencant par ."
					+ pDossier
					+ "_"
					+ pRacineNomRepCR
					+ " devrait se trouver dans le répertoire" + pRep + ".");
			pBuilder.show();
		}

		if (estPdfOK == false) {
			pBuilder.setMessage("Un fichier pdf devrait se trouver dans le répertoire "
					+ pRep + ".");
			pBuilder.show();
		}

		if (estPhotoslOK == false) {
			pBuilder.setMessage("Un répertoire \"Photos\"  devrait se trouver dans le répertoire "
					+ pRep + ".");
			pBuilder.show();
		}

	}

	/**
	 * Progress folders need no XML: only a PDF and a Photos entry are required.
	 */
	private void contenuRepertoireCRAvancementValide(String pRep,
			String pDossier, String pRacineNomRepCR, AlertDialog.Builder pBuilder) {

		String[] listeDesFichiersEtDossiers = (new FichierXml(pRep,
				getApplicationContext())).list();

		boolean estPdfOK = false;
		boolean estPhotoslOK = false;

		for (String lFouD : listeDesFichiersEtDossiers) {

			if (!Constantes.estUnfichierGeneriqueAcceptable(lFouD)) {

				if (lFouD.endsWith(".pdf")) {

					estPdfOK = true;

				} else if (lFouD.equalsIgnoreCase("Photos")) {

					estPhotoslOK = true;

				} else {
					// le fichier ne devrait pas se trouver dans le
					// répertoire CR Avancement
					pBuilder.setMessage("Le répertoire ou fichier "
							+ lFouD
							+ " ne devrait pas se trouver dans le répertoire"
							+ pRep + ".");
					pBuilder.show();
				}

			}
		}

		if (estPdfOK == false) {
			pBuilder.setMessage("Un fichier pdf devrait se trouver dans le répertoire "
					+ pRep + ".");
			pBuilder.show();
		}

		if (estPhotoslOK == false) {
			pBuilder.setMessage("Un répertoire \"Photos\"  devrait se trouver dans le répertoire "
					+ pRep + ".");
			pBuilder.show();
		}

	}

	/**
	 * A fiche d'écart folder must hold "." + dossier + part + digits + ".xml" and the PDF without
	 * the leading dot, dossier + part + digits + ".pdf"; Photos_Ecart is tolerated but not
	 * required. The digits are not compared with the folder's own number, so any number passes.
	 */
	private void contenuRepertoireFEValide(String pRep, String pDossier,
			AlertDialog.Builder pBuilder) {

		String[] listeDesFichiersEtDossiers = (new FichierXml(pRep,
				getApplicationContext())).list();

		boolean estXmlOK = false;
		boolean estPdfOK = false;

		for (String lFouD : listeDesFichiersEtDossiers) {

			if (!Constantes.estUnfichierGeneriqueAcceptable(lFouD)) {

				if (estFichierAvecDebutIdentiqueEtFinRepecteRegexp(lFouD, "."
						+ pDossier + Constantes.NOM_FICHIER_PARTIE_FICHE_ECART,
						"\\d+\\.xml$")) {

					estXmlOK = true;

				} else if (estFichierAvecDebutIdentiqueEtFinRepecteRegexp(lFouD,
						pDossier + Constantes.NOM_FICHIER_PARTIE_FICHE_ECART,
						"\\d+\\.pdf$")) {

					estPdfOK = true;

				} else if (lFouD.equalsIgnoreCase("Photos_Ecart")) {

					// répertoire des photos de l'écart, pas d'erreur

				} else {
					// le fichier ne correspond pas au régex que requière le nom
					// d'un fichier dans le répertoire FE ( fiche d'écart )
					pBuilder.setMessage("Le répertoire ou fichier "
							+ lFouD
							+ " ne devrait pas se trouver dans le répertoire"
							+ pRep + ".");
					pBuilder.show();
				}
			}
		}

		if (estXmlOK == false) {
			pBuilder.setMessage("Le fichier xml commencant par ."
					+ pDossier + Constantes.NOM_FICHIER_PARTIE_FICHE_ECART
					+ " devrait se trouver dans le répertoire" + pRep + ".");
			pBuilder.show();
		}

		if (estPdfOK == false) {
			pBuilder.setMessage("Le fichier pdf commencant par ."
					+ pDossier + Constantes.NOM_FICHIER_PARTIE_FICHE_ECART
					+ " devrait se trouver dans le répertoire" + pRep + ".");
			pBuilder.show();
		}

	}

	/**
	 * Same pattern as the FE content check, with the CR SAV name part and an optional
	 * Photos_CR_SAV folder.
	 */
	private void contenuRepertoireCrSavValide(String pRep, String pDossier,
			AlertDialog.Builder pBuilder) {

		String[] listeDesFichiersEtDossiers = (new FichierXml(pRep,
				getApplicationContext())).list();

		boolean estXmlOK = false;
		boolean estPdfOK = false;

		for (String lFouD : listeDesFichiersEtDossiers) {

			if (!Constantes.estUnfichierGeneriqueAcceptable(lFouD)) {

				if (estFichierAvecDebutIdentiqueEtFinRepecteRegexp(lFouD, "."
						+ pDossier + Constantes.NOM_FICHIER_PARTIE_CR_SAV,
						"\\d+\\.xml$")) {

					estXmlOK = true;

				} else if (estFichierAvecDebutIdentiqueEtFinRepecteRegexp(lFouD,
						pDossier + Constantes.NOM_FICHIER_PARTIE_CR_SAV,
						"\\d+\\.pdf$")) {

					estPdfOK = true;

				} else if (lFouD.equalsIgnoreCase("Photos_CR_SAV")) {

					// répertoire des photos du CR SAV, pas d'erreur

				} else {
					// le fichier ne correspond pas au régex que requière le nom
					// d'un fichier dans le répertoire CR SAV
					pBuilder.setMessage("Le répertoire ou fichier "
							+ lFouD
							+ " ne devrait pas se trouver dans le répertoire"
							+ pRep + ".");
					pBuilder.show();
				}
			}
		}

		if (estXmlOK == false) {
			pBuilder.setMessage("Le fichier xml commencant par ."
					+ pDossier + Constantes.NOM_FICHIER_PARTIE_CR_SAV
					+ " devrait se trouver dans le répertoire" + pRep + ".");
			pBuilder.show();
		}

		if (estPdfOK == false) {
			pBuilder.setMessage("Le fichier pdf commencant par ."
					+ pDossier + Constantes.NOM_FICHIER_PARTIE_CR_SAV
					+ " devrait se trouver dans le répertoire" + pRep + ".");
			pBuilder.show();
		}

	}

	/**
	 * Accepts names ending in ".jpg" or ".JPG" only; mixed case such as ".Jpg", and any subfolder,
	 * is reported.
	 */
	private void contientSeulementJPG(String lRep, String pDossier,
			AlertDialog.Builder pBuilder) {

		String[] listeDesFichiersEtDossiers = (new FichierXml(lRep,
				getApplicationContext())).list();

		for (String lFouD : listeDesFichiersEtDossiers) {

			if (!Constantes.estUnfichierGeneriqueAcceptable(lFouD)) {

				if (!(lFouD.endsWith(".jpg") || lFouD.endsWith(".JPG"))) {

					// Ce n'est pas un fichier avec une extension JPG
					pBuilder.setMessage("Le répertoire ou fichier "
							+ lFouD
							+ " ne devrait pas se trouver dans le répertoire"
							+ lRep + ".");
					pBuilder.show();
				}
			}
		}

	}

	/*
	 * Le paramétre représente un répertoire, on vérifie qu'il ne contient que
	 * des répertoires
	 */
	private void pasDeFichierDansRepertoire(String pNomRepertoireCr,
			AlertDialog.Builder lBuilder) {

		// Only plain files are listed, so subfolders never produce a message here; generic files
		// are allowed.
		String[] listeDesDossiers = (new FichierXml(pNomRepertoireCr,
				getApplicationContext())).list(new FiltreSeulementFichiers());

		for (String lFichier : listeDesDossiers) {

			if (!Constantes.estUnfichierGeneriqueAcceptable(lFichier)) {
				// le fichier ne devrait pas se trouver dans le répertoire

				lBuilder.setMessage("Le fichier " + lFichier
						+ " ne devrait pas se trouver dans le répertoire"
						+ pNomRepertoireCr + ".");
				lBuilder.show();

			}
		}

	}

	/*
	 * Vérifie si le répertoire testé existe
	 */
	private boolean repertoireExiste(String pRepertoireBase,
			String pRepertoireRecherche, AlertDialog.Builder lBuilder,
			boolean pCreateItIfNecessary) {

		// A path that exists but is a file counts as missing. When creation is asked, mkdir's
		// result is not checked and the method still returns false, so callers skip the content
		// checks for a folder just created; only Photos_AC is requested this way.
		FichierXml lRep = new FichierXml(pRepertoireBase
				+ pRepertoireRecherche, getApplicationContext());

		boolean lExiste;

		if (lRep.exists() && lRep.isDirectory()) {

			lExiste = true;

		} else {

			String lMessage = "Le répertoire " + pRepertoireRecherche
					+ " n'est pas présent dans " + pRepertoireBase + ".";
			if (pCreateItIfNecessary) {
				lRep.mkdir();
				lMessage = "Le répertoire " + pRepertoireRecherche
						+ " n'était pas présent dans " + pRepertoireBase
						+ ".\nNous avons créé ce répertoire manquant, vous n'aurez plus de message d'alerte à ce sujet.";

			}

			lBuilder.setMessage(lMessage);
			lBuilder.show();

			lExiste = false;
		}

		return lExiste;
	}

	/**
	 * Counts fiche d'écart folders under FE whose XML exists and whose etat_ecart value in
	 * fiche_ecart contains "En cours" anywhere in the text. For client D42 and entry 7 the file
	 * looked up is FE/7/ + PREFIX_NOM_FICHIER_FICHE_ECART + "D42_7.xml". Entries that are plain
	 * files lead to paths that cannot exist and are skipped.
	 */
	private int calculeLeNombreDeFicheDEcartEnCours(String pNomClient)
			throws ParserConfigurationException, SAXException, IOException {
		int lRetNbFicheEcart = 0;

		File lRepertoireDesRepertoireDeFE = new File(Constantes.REPERTOIRE_DOSSIER_CLIENT
				+ pNomClient
				+ "/"
				+ Constantes.NOM_REPERTOIRE_FE
				+ "/");

		// File.list() returns null when FE is absent or not a directory; the loop then throws, and
		// populateList's generic catch reports the dossier.
		for (String lNomREpertoireFE : lRepertoireDesRepertoireDeFE.list()) {
			// Pour chaque répertoire
			// Je prend son nom et je prépare le fichier xml
			// correspondant à la fiche d'écart

			FichierXml lUnFichierXmlEcartXML  = new FichierXml(Constantes.REPERTOIRE_DOSSIER_CLIENT
					+ pNomClient  + "/" + Constantes.NOM_REPERTOIRE_FE + "/" 
					+ lNomREpertoireFE + "/"
					+ Constantes.PREFIX_NOM_FICHIER_FICHE_ECART + pNomClient  + "_"
					+ lNomREpertoireFE + ".xml", mContext);

			if (lUnFichierXmlEcartXML.exists()
					&& lUnFichierXmlEcartXML.litFichier(lUnFichierXmlEcartXML,
							"etat_ecart", "fiche_ecart").contains("En cours")) {
				lRetNbFicheEcart++;

			}

		}

		return lRetNbFicheEcart;
	}

	/**
	 * Derives the progress label from the FAC XML: no FAC file gives "Chantier non démarré", a
	 * file whose active-family list is empty gives CHANTIER_TERMINE, otherwise the first family in
	 * the list is shown, so the list order decides which one appears when several are active.
	 */
	private String getAvancement(String nom) {
		String avcmt;

		File lFichierFACXML = new File(Constantes.REPERTOIRE_DOSSIER_CLIENT
				+ nom + "/" + Constantes.NOM_REPERTOIRE_FAC + "/"
				+ Constantes.PREFIX_NOM_FICHIER_FAC + nom 
				+ Constantes.SUFFIX_NOM_FICHIER_FAC + ".xml");

		if (lFichierFACXML.exists()) {

			FichierXml lFichierXml = new FichierXml(
					Constantes.REPERTOIRE_DOSSIER_CLIENT + nom + "/"
							+ Constantes.NOM_REPERTOIRE_FAC + "/"
							+ Constantes.PREFIX_NOM_FICHIER_FAC + nom
							+ Constantes.SUFFIX_NOM_FICHIER_FAC + ".xml");

			ArrayList<String> temp = lFichierXml
					.getFamilleDeTravauxActif(lFichierFACXML);
			if (temp.size() > 0) {
				avcmt = temp.get(0);
			} else {
				avcmt = CHANTIER_TERMINE;
			}
		} else {
			avcmt = "Chantier non démarré";
		}

		return avcmt;
	}

	/**
	 * Stores the tap in fields first, because the memo screen returns through onActivityResult,
	 * which needs the position to continue. A dossier with unfinished memo items opens the memo
	 * list; otherwise the dossier opens at once.
	 */
	public void onItemClick(AdapterView<?> parent, View view,
			int pPositionDossierClique, long id) {

		mDernierePositionDossierClique = pPositionDossierClique;
		mDernierDossierClique = mAdapter.getNom(pPositionDossierClique);
		
		// ==> Si pour ce dossier il y a des memo, on propose de les regarder
		// ==> Sinon on va tout suite sur le dossier
		if ( mAdapter.getADesMemoItemNonFait(pPositionDossierClique) ) {
			
			// The memo screen gets only the dossier name; its result code is not looked at when it
			// returns.
			Intent lIntent = new Intent(this, MemoListeVueActivity.class);
			lIntent.putExtra("nom_dossier", mDernierDossierClique);
			startActivityForResult(lIntent, ACTIVITE_MEMO);
			
		} else {

			lanceFACouDossier(pPositionDossierClique);
			
		}

	}
	
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there;
	 * every FAC path ends by posting LANCE_FAC here, directly or through the update message.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Shows the toast, then starts the FAC screen from a worker thread; the name is
			// re-read from the adapter at the stored position, so the adapter must still hold the
			// same order at that point.
			case LANCE_FAC: {
				Toast.makeText(mContext, "Veuillez patienter, ouverture en cours...", Toast.LENGTH_SHORT).show();
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						Looper.prepare();
						Intent lIntentFAC = new Intent(getApplicationContext(),
								FacFragment.class);
		
						lIntentFAC.putExtra("nom_dossier", mAdapter.getNom(mDernierePositionDossierClique));
		
						Log.d("ListeDossierActivite", "dossier FAC chargé : "
								+ mAdapter.getNom(mDernierePositionDossierClique));
						startActivityForResult(lIntentFAC, ACTIVITE_FAC);
					}
				});
				thread.start();
				break;
			}

			// Refreshes date_modif and heure_modif, recomputes the avertissement flag from
			// date_estimee and date_reel, then posts LANCE_FAC; on any exception only a toast is
			// attempted and the FAC screen is not opened.
			case MET_A_JOUR_WARNING_DATE_LIVRAISON_ET_LANCE_FAC: {
				Toast.makeText(mContext, "Veuillez patienter, écriture du dossier en cours...", Toast.LENGTH_SHORT).show();
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {

						// Toast.makeText in the catch blocks throws on a thread without a Looper,
						// so the worker thread prepares one first.
						Looper.prepare();

						try {
							mFichierXmlXmlDossier.majDonnee(mFichierXmlXmlDossier, "date_modif",
									Fonctions.getDateComplete());
							mFichierXmlXmlDossier.majDonnee(mFichierXmlXmlDossier, "heure_modif",
									Fonctions.getHeureComplete());

							// The flag is computed from the stored values, so a date_reel just
							// written by the key-date listener is already reflected.
							mFichierXmlXmlDossier
									.majDonnee(
											new File(mCheminFichierXmlDossier),
											"avertissement",
											(DossierPourListeDossierBO
													.dateEstimeeAvantDateReelle(
															mFichierXmlXmlDossier
																	.litFichier(
																			"date_estimee",
																			"dossier"),
															mFichierXmlXmlDossier
																	.litFichier(
																			"date_reel",
																			"dossier")) ));
							// Reached only when all three writes succeeded.
							mHandler.sendEmptyMessage(LANCE_FAC);
						} catch (ParserConfigurationException e) {
							Toast.makeText(
									mContext,
									"Problème - ParserConfigurationException - Liste DossierBO  : Handler : ",
									Toast.LENGTH_LONG).show();
						} catch (SAXException e) {
							Toast.makeText(mContext,
									"Problème - SAXException - Liste DossierBO  : Handler : ",
									Toast.LENGTH_LONG).show();
						} catch (IOException e) {
							Toast.makeText(mContext,
									"Problème - IOException - Liste DossierBO  : Handler : ",
									Toast.LENGTH_LONG).show();
						} catch (TransformerFactoryConfigurationError e) {
							Toast.makeText(
									mContext,
									"Problème - TransformerFactoryConfigurationError - Liste DossierBO  : Handler : ",
									Toast.LENGTH_LONG).show();
						} catch (TransformerException e) {
							Toast.makeText(
									mContext,
									"Problème - TransformerException - Liste DossierBO  : Handler : ",
									Toast.LENGTH_LONG).show();
						}

					}
				});
				thread.start();
				break;
			}

			case FIN_DE_PROGRESS_DIALOG: {
				if (mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				break;
			}
			}
		}
	};

	/**
	 * After the FAC screen returns RESULT_OK, the delivery planning, fiche d'écart and CR SAV PDF
	 * tasks start, and the Gantt task only if the daily or weekly Gantt flag is on; any other
	 * result starts nothing. From the memo screen the open continues with the stored position
	 * whatever the result code.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == ACTIVITE_FAC) {
			if (resultCode == Activity.RESULT_OK) {

				// Planning de Livraison
				(new PDFPlanningLivraisonTacheAsynchrone()).execute(getApplicationContext());

				// Fiche d'écart
				(new PDFFicheEcartParSousTraitantTacheAsynchrone()).execute(getApplicationContext());

				// Fiche de CR Sav
				(new PdfSavParSousTraitantTacheAsynchrone()).execute(getApplicationContext());

				// Planning Gantt des sous-traitants
				if (Constantes.UTILISER_FONCTION_PLANNING_GANTT_JOUR_BOOL
						|| Constantes.UTILISER_FONCTION_PLANNING_GANTT_SEMAINE_BOOL) {
					(new PDFPlanningGanttChargeParSousTraitantTacheAsynchrone())
							.execute(getApplicationContext());
				}

			}
		} else if (requestCode == ACTIVITE_MEMO) {
			lanceFACouDossier(mDernierePositionDossierClique);
		}
	}

	/**
	 * Decides how the FAC open proceeds from the dossier XML: a stop date other than "N" or empty
	 * asks whether to resume; otherwise a missing DROC ("Indéfinie" or empty) opens the DROC
	 * picker on today, and a present DROC either asks for the key-handover date or, when
	 * DATE_REMISE_CLEFS_ACTIVE is false, posts LANCE_FAC. If the XML file is absent nothing
	 * happens; read or parse failures only show a toast.
	 */
	private void prepareChargementDossierFACClient(int pPositionDossierClique) {

		mCheminFichierXmlDossier = Constantes.REPERTOIRE_DOSSIER_CLIENT
				+ mAdapter.getNom(pPositionDossierClique) + "/"
				+ Constantes.PREFIX_NOM_FICHIER_DOSSIER
				+ mAdapter.getNom(pPositionDossierClique) + ".xml";
		mFichierXmlXmlDossier = new FichierXml(mCheminFichierXmlDossier,
				getApplicationContext());

		if (mFichierXmlXmlDossier.exists()) {
			try {
				
				String lStringDateStoppeDelai = mFichierXmlXmlDossier
						.litFichier("client_date_stoppe_delai", "dossier");

				// Any other value is taken as the stop date and shown in the resume question.
				if (lStringDateStoppeDelai.equals("N")
						|| lStringDateStoppeDelai.equals("")) {

					/*
					 * Si : le dossier est "Non stoppé" ou son champ n'a pas été
					 * créé
					 */
					cal = Calendar.getInstance();

					String lDateDROC = mFichierXmlXmlDossier.litFichier(
							"client_date_DROC", "dossier");

					// si la date de la droc n'a pas été indiquée ==> demander à
					// l'utilisateur d'entrer la date de la droc
					if (!lDateDROC.equals("Indéfinie")
							&& !lDateDROC.equals("")) {

						/*
						 * la date DROC est présente dans le xml
						 */
						
						if ( mPreferencesGenerales.getBoolean("DATE_REMISE_CLEFS_ACTIVE", true) ) {
							/*
							 * la demande de la date de remise des clefs est activée
							 */
							demandeDateDeRemiseDesClef();
							
						} else {
							
							// la date de remise des clefs n'est pas demandée
							// ==> on passe tout de suite à la FAC
							mHandler.sendEmptyMessage(LANCE_FAC);
						}

					} else {
						// la date droc n'est pas indiquée ==> il faut la
						// demander

						// Le listener appelé par le fenêtre de selection de date
						DROCDatePickerDialogListener lDROCDatePickerDialogListener = new DROCDatePickerDialogListener();
						
						// Création et paramètrage de la fenêtre de selection de date
						FixedDatePickerDialog lDatePickerDialog = new FixedDatePickerDialog(
								this, lDROCDatePickerDialogListener,
								cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
								cal.get(Calendar.DAY_OF_MONTH));

						lDatePickerDialog.setTitle("Indiquer la date de DROC");

						// Only the picker's listener continues the open; closing the picker
						// without a date leaves the dossier unopened.
						lDatePickerDialog.show();

					}
				} else {

					demandeSiRepriseTravaux(lStringDateStoppeDelai);

				}

			} catch (ParserConfigurationException e) {
				Toast.makeText(
						mContext,
						"Problème - ParserConfigurationException - Liste DossierBO  : onActivityCreated : TYPE_CHARGEMENT_DOSSIER_FAC_CLIENT",
						Toast.LENGTH_LONG).show();
			} catch (SAXException e) {
				Toast.makeText(mContext,
						"Problème - SAXException - Liste DossierBO  : onActivityCreated : TYPE_CHARGEMENT_DOSSIER_FAC_CLIENT",
						Toast.LENGTH_LONG).show();
			} catch (IOException e) {
				Toast.makeText(mContext,
						"Problème - IOException - Liste DossierBO  : onActivityCreated : TYPE_CHARGEMENT_DOSSIER_FAC_CLIENT",
						Toast.LENGTH_LONG).show();
			} catch (ParseException e) {
				Toast.makeText(mContext,
						"Problème - ParseException - Liste DossierBO  : onActivityCreated : TYPE_CHARGEMENT_DOSSIER_FAC_CLIENT",
						Toast.LENGTH_LONG).show();
			}
		}

	}
	
	/**
	 * Type 0 runs the plain loader on a new thread: ecran_a_charger is set to 3 and committed
	 * synchronously before DossierClientCharger starts with the dossier name. Type 1 takes the FAC
	 * path; any other type does nothing.
	 */
	private void lanceFACouDossier(int pPositionDossierClique) {
		switch (mTypeChargement) {

		/*
		 * Chargement du dossier
		 */
		case 0:
			new Thread() {
				public void run() {
					editor = prefs.edit().putInt("ecran_a_charger", 3);
					editor.commit();

					Intent lIntentChargerDossierClient = new Intent(
							getApplicationContext(), DossierClientCharger.class);
					lIntentChargerDossierClient.putExtra("nom_dossier",
							mDernierDossierClique);
					startActivity(lIntentChargerDossierClient);

				}
			}.start();

			break;

		/*
		 * Chargement dossier FAC partie CLIENT
		 */
		case 1:

			prepareChargementDossierFACClient(pPositionDossierClique) ;
			
			break;

		default:
			break;
		}
	}

	/**
	 * Opens the key-handover picker on a proposed day: date_reel when set, else date_estimee, else
	 * today, with "Indéfinie" and empty both counting as unset. Stored dates must be dd/MM/yyyy,
	 * otherwise a ParseException reaches the caller before any dialog appears. Called after the
	 * DROC listener, it proposes the freshly computed date_reel.
	 */
	private void demandeDateDeRemiseDesClef()
			throws ParserConfigurationException, SAXException, IOException,
			ParseException {
		cal = Calendar.getInstance();

		DateFormat lFormatter = new SimpleDateFormat("dd/MM/yyyy");
		Date lDateProposeeParDefaut;

		String lDateReelle = mFichierXmlXmlDossier.litFichier("date_reel",
				"dossier");
		if (!lDateReelle.equals("Indéfinie") && !lDateReelle.equals("")) {
			// la date réelle est indiquée ==> par défaut, on selctionne cette
			// date
			lDateProposeeParDefaut = lFormatter.parse(mFichierXmlXmlDossier
					.litFichier("date_reel", "dossier"));
		} else {

			// la date réelle n'est pas indiquée
			// ==> par défaut on selctionne la date estimée
			String lDateEstimee = mFichierXmlXmlDossier.litFichier(
					"date_estimee", "dossier");
			if (!lDateEstimee.equals("Indéfinie") && !lDateEstimee.equals("")) {
				// la date estimée est indiquée
				lDateProposeeParDefaut = lFormatter
						.parse(mFichierXmlXmlDossier.litFichier(
								"date_estimee", "dossier"));
			} else {

				// la date estimée n'est pas indiquée non plus
				// ==> par défaut on selctionne la date du jour
				lDateProposeeParDefaut = new Date();
			}
		}
		// Calendar months are 0-based, the same numbering the picker expects.
		cal.setTime(lDateProposeeParDefaut);

		RemiseClefDatePickerDialogListener lRemiseClefDatePickerDialogListener = new RemiseClefDatePickerDialogListener();

		FixedDatePickerDialog lDatePickerDialog = new FixedDatePickerDialog(
				this, lRemiseClefDatePickerDialogListener,
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH));

		lDatePickerDialog.setTitle("Indiquer la date de la remise des clefs");

		lDatePickerDialog.show();
	}

	/**
	 * Item index 1 is "Oui" and opens a picker set to today for the resume date; "Non" at index 0
	 * only closes the dialog, so the dossier is not opened. Back press and outside touches cannot
	 * dismiss it, so one of the two choices must be made.
	 */
	private void demandeSiRepriseTravaux(String pStringDateStoppeDelai) {
		CharSequence[] lIntitulesChoix = { "Non", "Oui" };

		AlertDialog.Builder lBuilder = new AlertDialog.Builder(this);

		lBuilder.setTitle("Ce chantier est stoppé depuis le "
				+ pStringDateStoppeDelai + ", voulez vous le reprendre ?");

		lBuilder.setCancelable(false);
		lBuilder.setItems(lIntitulesChoix,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int pItem) {

						if (pItem == 1) {
							// l'utilisateur à choisi oui
							Calendar lCal = Calendar.getInstance();
							ReprendreTravauxDatePickerDialogListener lReprendreTravauxDatePickerDialogListener = new ReprendreTravauxDatePickerDialogListener();

							FixedDatePickerDialog lDatePickerDialog = new FixedDatePickerDialog(
									ListeDossierActivity.this,
									lReprendreTravauxDatePickerDialogListener,
									lCal.get(Calendar.YEAR), lCal
											.get(Calendar.MONTH), lCal
											.get(Calendar.DAY_OF_MONTH));

							lDatePickerDialog
									.setTitle(" Veuillez indiquer la date de reprise du délai contractuel, il faudra envoyer le mail proposé.");
							lDatePickerDialog.show();

						}

					}
				});
		AlertDialog lAlert = lBuilder.create();
		lAlert.show();

	}

	/**
	 * Runs when the resume date is chosen: mails the resume, adds the stopped days to date_estimee
	 * and to the running counter, clears the stop flag, then re-enters
	 * prepareChargementDossierFACClient, which now sees "N" and continues with the DROC or
	 * key-date step.
	 */
	private class ReprendreTravauxDatePickerDialogListener implements
			DatePickerDialog.OnDateSetListener {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// DatePicker months are 0-based, hence the + 1.
			String lDateReprise = Fonctions.formatDate(dayOfMonth,
					monthOfYear + 1, year);
			Fonctions.envoieMail(mDernierDossierClique, 4,
					"Reprise Chantier depuis le : " + lDateReprise + " - ",
					null, null, null, ListeDossierActivity.this, null);
			try {
				String lSAncienDecompte = mFichierXmlXmlDossier.litFichier(
						"client_decompte_delai", "dossier");

				// An empty counter starts at 0; a non-numeric one throws NumberFormatException, a
				// subclass of IllegalArgumentException, which is caught below.
				int lAncienDecompte = 0;
				if (!"".equals(lSAncienDecompte)) {
					lAncienDecompte = Integer.parseInt(lSAncienDecompte);
				}
				Log.d("ListeDossierActivity::ReprendreTravauxDatePickerDialogListener",
						"ancien decompte : " + lAncienDecompte);

				String lStringDateDArret = mFichierXmlXmlDossier.litFichier(
						"client_date_stoppe_delai", "dossier");
				String lStringDateEstimee = mFichierXmlXmlDossier.litFichier(
						"date_estimee", "dossier");

				SimpleDateFormat lFormater = new SimpleDateFormat("dd/MM/yyyy");

				long lD1 = lFormater.parse(lStringDateDArret).getTime();
				// Whole days come from the millisecond gap divided by 86,400,000, truncated and
				// made positive; a stop on the 1st and a resume on the 11th of one month give 10,
				// added to date_estimee and to the counter.
				long lD2 = lFormater.parse(lDateReprise).getTime();

				// nombre de jours entre l'arrêt et la reprise
				int lNbDeJoursAAjouter = (int) Math.abs((lD1 - lD2)
						/ (24 * 60 * 60 * 1000));

				// The estimated date is pushed back by the stop length only when it is set;
				// "Indéfinie" or empty leaves it unchanged while the counter and flag are still
				// updated.
				if (!lStringDateEstimee.equals("Indéfinie") && !lStringDateEstimee.equals("")) {
					Calendar lCalNouvelleDateEstimee = Calendar.getInstance();
					Date lDateEstimee = lFormater.parse(lStringDateEstimee);
					lCalNouvelleDateEstimee.setTime(lDateEstimee);

					lCalNouvelleDateEstimee.add(Calendar.DAY_OF_MONTH,
							lNbDeJoursAAjouter);

					mFichierXmlXmlDossier.majDonnee(mFichierXmlXmlDossier,
							"date_estimee",
							lFormater.format(lCalNouvelleDateEstimee.getTime()));

				}

				// Clearing the flag before re-entering the FAC path keeps that path from asking
				// about resumption again.
				mFichierXmlXmlDossier.majDonnee(mFichierXmlXmlDossier,
						"client_date_stoppe_delai", "N");

				// With an old counter of 5 and 10 stopped days, 15 is stored.
				mFichierXmlXmlDossier.majDonnee(
						mFichierXmlXmlDossier,
						"client_decompte_delai",
						Integer.toString(lAncienDecompte + lNbDeJoursAAjouter));

				Log.d("ListeDossierActivity::ReprendreTravauxDatePickerDialogListener",
						"nouveau decompte : "
								+ Integer
										.toString(lAncienDecompte
												+ lNbDeJoursAAjouter));

				prepareChargementDossierFACClient(mDernierePositionDossierClique) ;

			} catch (IllegalArgumentException e) {
				// Every failure here only prints a stack trace: the user sees no message and the
				// FAC screen does not open.
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (TransformerFactoryConfigurationError e) {

				e.printStackTrace();
			} catch (TransformerException e) {

				e.printStackTrace();
			}

		}
	}

	/**
	 * Stores the chosen DROC, derives date_estimee and date_reel from it with the dossier's
	 * contractual delay, stores the avertissement flag comparing them, then either asks for the
	 * key date or stamps the modification time and posts LANCE_FAC. Nothing happens if the XML
	 * file no longer exists.
	 */
	private class DROCDatePickerDialogListener implements DatePickerDialog.OnDateSetListener {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			if (mFichierXmlXmlDossier.exists()) {

				String lDROC = Fonctions.formatDate(dayOfMonth,
						monthOfYear + 1, year);

				try {

					FichierXml lFichierXmlXMLDossier = new FichierXml(
							mCheminFichierXmlDossier);
					mFichierXmlXmlDossier.majDonnee(lFichierXmlXMLDossier,
							"client_date_DROC", lDROC);

					int lDelai = new DossierBO(mDernierDossierClique).getDelaiContractuel();

					String lDateEstimee = DossierPourListeDossierBO
							.calculDateEstimee(lDROC, lDelai);
					String lDateReelle = DossierPourListeDossierBO
							.calculDateReelle(lDROC, lDelai);

					mFichierXmlXmlDossier.majDonnee(lFichierXmlXMLDossier,
							"date_estimee", lDateEstimee);
					mFichierXmlXmlDossier.majDonnee(lFichierXmlXMLDossier,
							"date_reel", lDateReelle);

					mFichierXmlXmlDossier
							.majDonnee(lFichierXmlXMLDossier,
									"avertissement",
									(DossierPourListeDossierBO
											.dateEstimeeAvantDateReelle(
													lDateEstimee,
													lDateReelle)));

					// The key date is asked only after the new dates are written, so its picker
					// proposes the freshly computed date_reel.
					if ( mPreferencesGenerales.getBoolean("DATE_REMISE_CLEFS_ACTIVE", true) ) {
						/*
						 * la demande de la date de remise des clefs est activée
						 */
						demandeDateDeRemiseDesClef();
						
					} else {
						
						// la date de remise des clefs n'est pas demandée
						// ==> on passe tout de suite à la FAC
						mFichierXmlXmlDossier.majDonnee(lFichierXmlXMLDossier, "date_modif", Fonctions.getDateComplete());
						mFichierXmlXmlDossier.majDonnee(lFichierXmlXMLDossier, "heure_modif", Fonctions.getHeureComplete());
						mHandler.sendEmptyMessage(LANCE_FAC);
					}
					

				} catch (ParserConfigurationException e) {
					Toast.makeText(
							mContext,
							"Problème - ParserConfigurationException - Liste DossierBO  : DatePickerDialog.OnDateSetListener",
							Toast.LENGTH_LONG).show();
				} catch (TransformerFactoryConfigurationError e) {
					Toast.makeText(
							mContext,
							"Problème - TransformerFactoryConfigurationError - Liste DossierBO  : DatePickerDialog.OnDateSetListener",
							Toast.LENGTH_LONG).show();
				} catch (SAXException e) {
					Toast.makeText(mContext,
							"Problème - SAXException - Liste DossierBO  : DatePickerDialog.OnDateSetListener",
							Toast.LENGTH_LONG).show();
				} catch (IOException e) {
					Toast.makeText(mContext,
							"Problème - IOException - Liste DossierBO  : DatePickerDialog.OnDateSetListener",
							Toast.LENGTH_LONG).show();
				} catch (TransformerException e) {
					Toast.makeText(
							mContext,
							"Problème - TransformerException - Liste DossierBO  : DatePickerDialog.OnDateSetListener",
							Toast.LENGTH_LONG).show();
				} catch (ParseException e) {

					// A ParseException from the key-date step only prints a stack trace, so
					// neither a dialog nor a toast follows.
					e.printStackTrace();
				}

			}
		}

	}

	/**
	 * Writes the chosen key date as date_reel only when it differs from the stored value, then
	 * posts the update message in both cases, so the avertissement flag and the modification stamp
	 * are refreshed before the FAC screen opens either way.
	 */
	private class RemiseClefDatePickerDialogListener implements
			DatePickerDialog.OnDateSetListener {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			if (mFichierXmlXmlDossier.exists()) {
				// The comparison below is on strings, so the stored date_reel counts as equal only
				// when it has the exact form Fonctions.formatDate produces; monthOfYear is
				// 0-based, hence the + 1.
				String lDateReelle = Fonctions.formatDate(dayOfMonth,
						monthOfYear + 1, year);

				try {

					if (lDateReelle.equals(mFichierXmlXmlDossier.litFichier(
							mFichierXmlXmlDossier, "date_reel", "dossier"))) {

						mHandler.sendEmptyMessage(MET_A_JOUR_WARNING_DATE_LIVRAISON_ET_LANCE_FAC);

					} else {

						mFichierXmlXmlDossier.majDonnee(new File(
								mCheminFichierXmlDossier), "date_reel",
								lDateReelle);

						mHandler.sendEmptyMessage(MET_A_JOUR_WARNING_DATE_LIVRAISON_ET_LANCE_FAC);

					}
				} catch (ParserConfigurationException e) {
					Toast.makeText(
							mContext,
							"Problème - ParserConfigurationException - Liste DossierBO  : DatePickerDialog.OnDateSetListener",
							Toast.LENGTH_LONG).show();
				} catch (TransformerFactoryConfigurationError e) {
					Toast.makeText(
							mContext,
							"Problème - TransformerFactoryConfigurationError - Liste DossierBO  : DatePickerDialog.OnDateSetListener",
							Toast.LENGTH_LONG).show();
				} catch (SAXException e) {
					Toast.makeText(mContext,
							"Problème - SAXException - Liste DossierBO  : DatePickerDialog.OnDateSetListener",
							Toast.LENGTH_LONG).show();
				} catch (IOException e) {
					Toast.makeText(mContext,
							"Problème - IOException - Liste DossierBO  : DatePickerDialog.OnDateSetListener",
							Toast.LENGTH_LONG).show();
				} catch (TransformerException e) {
					Toast.makeText(
							mContext,
							"Problème - TransformerException - Liste DossierBO  : DatePickerDialog.OnDateSetListener",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

}
