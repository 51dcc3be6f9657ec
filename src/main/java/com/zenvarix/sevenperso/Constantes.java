/*
 * Holds the app's shared constants and mutable static state: folder and file name pieces,
 * preference keys, PDF fonts and colours.
 * metGereLesNomEtCreationDeRepertoireEtFichierGereLesOptions reads the user name and option flags
 * from SharedPreferences, builds every absolute path under external storage from that name,
 * creates the folders, and renames old "Photos" subfolders inside deviation-sheet folders. The
 * path fields stay null until that method runs, so it must be called before any code reads them.
 * creeDossierEtSousDossiers builds one client folder tree, titre writes a PDF header, and
 * normalisePourNomDeFichierOuRepertoire makes names usable as file or folder names.
 */
package com.zenvarix.sevenperso;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Environment;

import com.zenvarix.sevenperso.filtre_list_file.FiltreSeulementRepertoires;
import com.zenvarix.sevenperso.filtre_list_file.FiltreSeulementRepertoiresCommencantPar;
import com.zenvarix.sevenperso.pdf.FonctionPDF;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static-only holder; most fields are public and not final, so any code can read or reassign them,
 * and the whole app shares one copy.
 */
public final class Constantes
{

//-------------------------------------------------------------------------
	public static boolean FROM = false;
	public static boolean FROM_FAC = false;
//-------------------------------------------------------------------------

//Options de l'application activées dans les préférences
	public static boolean ALSACE_CONSTRUCTION_TRI_PHOTO_BOOL = false;
	/**
	 * These option flags start false and are set by
	 * metGereLesNomEtCreationDeRepertoireEtFichierGereLesOptions when the matching key below reads
	 * true; that method only ever sets them to true, so turning an option off takes effect only
	 * once the static state is reset.
	 */
	public static boolean CLAUDE_RIZZON_GESTION_DELAI_BOOL = false;
	public static boolean UTILISER_FONCTION_PLANNING_GANTT_JOUR_BOOL = false; //Utilisation du planning Gantt du jour
	public static boolean UTILISER_FONCTION_PLANNING_GANTT_SEMAINE_BOOL = false; //Utilisation du planning Gantt de la semaine
	public static boolean UTILISER_FONCTION_PHOTO_PAR_DATE_BOOL = false; //Utilisation de la gestion des photos par date
	public static boolean POLYGONE_BOOL = false;
	
//Clé à mémorisé dans les préférences pour les actions précédentes.
	public static String ALSACE_CONSTRUCTION_TRI_PHOTO_CLE = "AlsaceConstructionTriPhoto";
	/**
	 * Each key pairs with the flag of the same role above, and is read with a default of false.
	 */
	public static String CLAUDE_RIZZON_GESTION_DELAI_CLE = "ConstructeurGestionDelai";
	public static String UTILISER_FONCTION_PLANNING_GANTT_JOUR_CLE = "UtiliserFontionPlanningGantt";
	public static String UTILISER_FONCTION_PLANNING_GANTT_SEMAINE_CLE = "UtiliserFontionPlanningGanttSemaine";
	public static String UTILISER_FONCTION_PHOTO_PAR_DATE_CLE = "DatePhotos"; //Utilisation de la gestion des photos par date
	public static String POLYGONE_CLE = "SevenPerso4Polygone";

//-------------------------------------------------------------------------

//Sous répertoires de fichiers FAC
	public static String NOM_REPERTOIRE_FAC = "Fiche_Auto_Controle";
//Sous répertoires de fichiers de chaque client
	public static String NOM_REPERTOIRE_DOCUMENT_A_COMPLETER = "Documents_A_Completer";
	/**
	 * These names are appended directly to a client folder path by creeDossierEtSousDossiers, so
	 * that path must already end with "/".
	 */
	public static String NOM_REPERTOIRE_DOCUMENT_A_VISUALISER = "Documents_A_Visualiser";
	public static String NOM_REPERTOIRE_CR_VISITE = "CR_Visite";
	public static String NOM_REPERTOIRE_CR_AVANCEMENT = "CR_Avancement";
	public static String NOM_REPERTOIRE_CR_SAV = "CR_SAV";
	public static String NOM_REPERTOIRE_PV_REUNION_CHANTIER = "PV_Reunion_Chantier";
	public static String NOM_REPERTOIRE_RESSOURCE = "Ressources";
	public static String NOM_REPERTOIRE_MODELE_DE_DOCUMENT = "Modeles_De_Document";
	public static String NOM_REPERTOIRE_FE = "Fiches_Ecart";
	public static String NOM_REPERTOIRE_REUNION_CHANTIER = "Reunions_Chantier";
	/**
	 * NOM_REPERTOIRE_PHOTO_FICHE_ECART is the target name when old "Photos" folders are renamed at
	 * startup.
	 */
	public static final String NOM_REPERTOIRE_PHOTO_FICHE_ECART = "Photos_Ecart";
	public static final String NOM_REPERTOIRE_PHOTO_AUTO_CONTROLE = "Photos_AC";
	public static final String NOM_REPERTOIRE_PHOTO_CR_SAV = "Photos_CR_SAV";
	public static final String NOM_REPERTOIRE_PHOTO_CLIENT = "Photos_Client";
	public static final String NOM_REPERTOIRE_PHOTO_INTERNE = "Photos_Interne";
	
	/**
	 * Deviation-sheet folders are picked by this prefix in the rename loop, through
	 * FiltreSeulementRepertoiresCommencantPar.
	 */
	public static String PREFIX_NOM_REPERTOIRE_FE = "Fiche_Ecart_";
	public static String PREFIX_NOM_REPERTOIRE_REUNION = "Reunion_Chantier_";
	public static String PREFIX_NOM_REPERTOIRE_PHOTOS_REPRISE = "Photos_Reprise_";
	public static String PREFIX_NOM_REPERTOIRE_SIGNATURE_CR = "";
	public static String NOM_REPERTOIRE_SIGNATURE_CR = "Signatures";
	
//Constantes commune à tous les utilisateurs.
	public static String NOM_REPERTOIRE_FE_PAR_SOUS_TRAITANT = "Fiches_Ecart_Par_Sous_Traitant";
	public static String NOM_REPERTOIRE_SAV_PAR_SOUS_TRAITANT = "CR_SAV_Par_Sous_Traitant";
	public static String NOM_REPERTOIRE_PLANNING_PAR_SOUS_TRAITANT = "Planning_Par_Sous_Traitant";

	/**
	 * A name starting with "." is hidden by most file browsers on Unix-like systems, Android
	 * included.
	 */
	public static String PREFIX_NOM_FICHIER_CR = ".";
	public static String RACINE_NOM_REPERTOIRE_CR_VISITE = "CR_Visite_";
	public static String RACINE_NOM_REPERTOIRE_CR_AVANCEMENT = "CR_Avancement_";
	public static String RACINE_NOM_REPERTOIRE_CR_VISITE_SOUS_TRAITANT = "CR_Visite_Sous_Traitant_";
	public static String RACINE_NOM_REPERTOIRE_CR_SAV = "CR_SAV_";
	public static String RACINE_NOM_REPERTOIRE_PV_REUNION_CHANTIER = "PV_Reunion_Chantier_";
//Fichier dans les repertoires de chaque client
	public static String PREFIX_NOM_FICHIER_DOSSIER = ".Caracteristiques_Dossier_";
	/**
	 * Used inside CHEMIN_COMPLET_FICHIER_XML_FAC: String.format with "C12" and "Lot3" gives
	 * ".../Dossiers_Clients/C12/Fiche_Auto_Controle/.Lot3_FAC.xml".
	 */
	public static String PREFIX_NOM_FICHIER_FAC = ".";
	public static String SUFFIX_NOM_FICHIER_FAC = "_FAC";
	public static String PREFIX_NOM_FICHIER_PHOTO_REPRISE = "Photo_Reprise_";
	public static String SUFFIX_NOM_FICHIER_FICHES_ECART_EN_COURS_PDF = "_Fiches_Ecart_En_Cours.pdf";
	public static String SUFFIX_NOM_FICHIER_PLANNING_GANTT_PDF = "_Planning_Gantt.pdf"; //Planning de tout le chantier
	public static String SUFFIX_NOM_FICHIER_PLANNING_GANTT_SEMAINE_PDF = "_Planning_Gantt_Semaine.pdf"; //Planning de la semaine
	public static String SUFFIX_NOM_FICHIER_PLANNING_GANTT_POLYGONE_SEMAINE_PDF = "_Planning_Gantt_Polygone_Semaine.pdf"; //Planning polygone de la semaine
//FE
	public static String PREFIX_NOM_FICHIER_FICHE_ECART = ".";
//SAV
	public static String PREFIX_NOM_FICHIER_CR_SAV = ".";
	public static String NOM_FICHIER_PARTIE_FICHE_ECART = "_Fiche_Ecart_";
	/**
	 * Built once at class load from NOM_REPERTOIRE_CR_SAV, giving "_CR_SAV_"; it depends on that
	 * field being declared earlier, and later reassigning NOM_REPERTOIRE_CR_SAV does not change
	 * it.
	 */
	public static String NOM_FICHIER_PARTIE_CR_SAV = "_" + NOM_REPERTOIRE_CR_SAV + "_";
	/**
	 * The leading "/" means these names go after a folder path that has no trailing separator.
	 */
	public static String NOM_FICHIER_HISTORIQUE_PDF = "/Historique.pdf";
	public static String NOM_FICHIER_HISTORIQUE_TXT = "/Historique.txt";
	public static final String PREFIX_NOM_FICHIER_CR_VISITE_PDF = "CR Visite - ";
	public static final String PREFIX_NOM_FICHIER_CR_AVANCEMENT_PDF = "CR Avancement - ";
	public static final String PREFIX_NOM_FICHIER_CR_SOUS_TRAITANT_PDF = "CR Visite Sous-Traitant ";
	
	/**
	 * Compared ignoring case in estUnfichierGeneriqueAcceptable.
	 */
	public static final String DESKTOP_INI = "desktop.ini";
	public static final String THUMBS_DB = "thumbs.db";

	
//Noms des dossiers principaux
	public static final String APPLICATION_DIR_NAME = "SevenPerso";
	public static final String TAG_FAC = "FAC";
	public static final String TAG_CR = "cr_visite";
	public static final String TAG_FICHE_ECART = "fiche_ecart";
	public static final String TAG_DOSSIER_CLIENT = "dossier";

	/**
	 * All of these absolute paths are null until
	 * metGereLesNomEtCreationDeRepertoireEtFichierGereLesOptions fills them, and each one ends
	 * with "/".
	 */
	public static String REPERTOIRE_UTILISATEUR;
	public static String REPERTOIRE_DOSSIER_CLIENT;
	public static String REPERTOIRE_PHOTOS;
	public static String RESSOURCES_DIRECTORY_DA;
	public static String RESSOURCES_DIRECTORY_PREFERENCES;
	public static String REPERTOIRE_TEMPORAIRE_APPLICATION;
	public static String REPERTOIRE_RESSOURCES;
	public static String ALARM_DIRECTORY;
	public static String REPERTOIRE_MODELES_DE_DOCUMENT;
	public static String REPERTOIRE_FE_PAR_SOUS_TRAITANT; //Fiche d'écart par sous-traitant
	public static String REPERTOIRE_SAV_PAR_SOUS_TRAITANT; //Compte-rendu SAV par sous-traitant
	public static String REPERTOIRE_PLANNING_PAR_SOUS_TRAITANT; //Planning par sous-traitant
//Les statistiques
	public static String FILE_STAT;
	
	public static String RESSOURCES_FILE_PREFERENCES;

//Chemins complets des fichiers (les %s sont à formater)
	public static String CHEMIN_COMPLET_FICHIER_XML_FAC;
	public static String CHEMIN_COMPLET_FICHIER_PDF_PLANNING_LIVRAISON;
	public static String CHEMIN_COMPLET_FICHIER_PDF_MEMO;
	public static String CHEMIN_COMPLET_FICHIER_PDF_PLANNING_GANTT;
	public static String CHEMIN_COMPLET_FICHIER_PDF_PLANNING_GANTT_SEMAINE;
	public static String CHEMIN_COMPLET_FICHIER_PDF_PLANNING_GANTT_POLYGONE_SEMAINE;
	public static String CHEMIN_COMPLET_FICHIER_PDF_TOUTES_FICHES_ECART;
	public static String CHEMIN_COMPLET_FICHIER_PDF_TOUS_SAV;

	/**
	 * The user name after normalisePourNomDeFichierOuRepertoire, so it fits inside file and folder
	 * names.
	 */
	public static String UTILISATEUR;

	public static final String PWD = "password";
	public static final String USER_RENSEIGNE = "utilisateur_renseigne";
	public static final String USER_NOM = "utilisateur_nom";
	public static final String USER_TEL = "utilisateur_tel";
	public static final String USER_MAIL = "utilisateur_mail";
	public static final String PWD_USER_RENSEIGNE = "pwd_user";
	public static final String CMI_RENSEIGNE = "cmi_renseigne";
	public static final String CMI_NOM = "cmi_nom";
	public static final String CMI_ADRESSE = "cmi_adresse";
	public static final String CMI_CP = "cmi_cp";
	public static final String CMI_VILLE = "cmi_ville";
	public static final String CMI_TEL = "cmi_tel";
	public static final String CMI_MAIL = "cmi_mail";
	public static final String STOPPER_DELAI_NOM_CONTACT = "stopper_delai_nom_contact";
	public static final String STOPPER_DELAI_MAIL_CONTACT = "stopper_delai_mail_contact";
	public static final String STOPPER_DELAI_MAIL_CORPS_STOPPER = "stopper_delai_corps_stopper";
	public static final String STOPPER_DELAI_MAIL_CORPS_REPRENDRE = "stopper_delai_corps_reprendre";	
		
//Constante pour chargement d'un fichier FAC 
		public final static String TYPE_CHARGEMENT = "typeDeChargement";
		public final static int TYPE_CHARGEMENT_DOSSIER_CLIENT = 0;
		public final static int TYPE_CHARGEMENT_DOSSIER_FAC_CLIENT = 1;
		public final static int TYPE_CHARGEMENT_DOSSIER_CR_VISITE_CLIENT = 2;
		
		
//Etat des écarts
		public final static int ECRAN_A_CHARGER_DEFAUT = -1;
		public final static String ECRAN_A_CHARGER = "ecran_a_charger";
		/**
		 * ETAT_ECART and NUM_ECART are shared mutable state that this class never assigns.
		 */
		public static String ETAT_ECART;
		public static int NUM_ECART;
		
//Création de nouveau dossier
		public final static int DOSSIER_TYPE_CREER = 0;
		public final static int DOSSIER_TYPE_CHARGER = 1;
		public final static int DOSSIER_CREER = 2;
		public final static int DOSSIER_CHARGER = 3;
		
//Le corps du mail au client de l'ouverture de la photo
		public final static String HELLO_CLIENT_MAIL_CORPS = "hello_client";
		
//Nom de fichier contenant les préférences (Photos et logo)
		public static String NOM_FICHIER_PREF = "prefs.bin";
		public static String NOM_FICHIER_LOGO_PREF = "prefs_logo.img";

//Valeur par défaut si non contenu dans préférence
		public final static String HELLO_CLIENT_MAIL_CORPS_DEFAUT = "Bonjour,\n\nVous trouverez ci joint une photo de votre maison.\n\nJe vous souhaite une bonne journée.\n\nCordialement.\n\n";
		
//COnstante pour savoir si photo à enregistrer
		public static boolean ECART_SAVE = false;
		
//Message d'accès à internet pour Live Support
		public final static String ACCES_INTERNET_LIVE_SUPPORT = "Connectez votre tablette à internet (WIFI, 3G/4G, etc) pour accéder à Live Support, s'il vous plaît.";

//Colonne de checkbox
		public final static double FAC_COEF_TAILLE_COLONNE_CHECKBOX = 5.25/100;
		public final static double FAC_COEF_TAILLE_COLONNE_BOUTON_NUMERO_FICHE_ECART = 6.0/100;
		/**
		 * ARGB int with alpha FF, so the grey is fully opaque.
		 */
		public final static int FAC_COLOR_GREY = 0xFF888888;	
		
//Nombre maximal de mois de délai contractuel
		public final static int MAX_NB_MOIS_DELAI_CONTRACTUEL = 36;

//Constante pour les préférences
		public static final String PREFERENCE = "pref_seven"; //Nom du groupe de préférence
		public static final String PREF_TRIE_PHOTO = "TRIE_PHOTO";
		public static final String PREF_CR_VISITE_TYPE_DIFFERENT_DE_DEFAUT = "CR_VISITE_TYPE";
		/**
		 * Both separators are the same string, so a value split on one splits the same way on the
		 * other.
		 */
		public static final String SEPARATEUR_PREF_PC = ">!<";
		public static final String SEPARATEUR_PREF_STADE_AVANCEMENT = ">!<";

//CR visite décalage
		public final static boolean REPORT_SOUS_TRAITANT_DEFAUT = false;
		public static final String PREF_REPORT_SOUS_TRAITANT_ACTIVE = "PREF_REPORT_SOUS_TRAITANT_ACTIVE";
		
//Date
//Booleen pour savoir si demande de la date de remise des clefs
			public static final String PREF_DEMANDE_DATE_REMISE_CLEFS_ACTIVE = "DATE_REMISE_CLEFS_ACTIVE";

//Taille de fonte
		public static final Font FONT_TITRE = new Font(Font.FontFamily.HELVETICA,14, Font.BOLD);
		public static final Font FONT_SOUS_TITRE = new Font(Font.FontFamily.HELVETICA,10, Font.BOLD);
		public static final Font FONT_TEXTE = new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL);
		public static final Font FONT_TEXTE_GRAS = new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD);
		/**
		 * These two use the UNDERLINE and STRIKETHRU styles on their own, at 10 points, without
		 * BOLD.
		 */
		public static final Font FONT_TEXTE_GRAS_SOULIGNE = new Font(Font.FontFamily.HELVETICA, 10, Font.UNDERLINE);
		public static final Font FONT_TEXTE_GRAS_BARRE = new Font(Font.FontFamily.HELVETICA, 10, Font.STRIKETHRU);
		public static final Font FONT_TEXTE_DATE = new Font(Font.FontFamily.HELVETICA, 6, Font.NORMAL);
		/**
		 * A 1-point font, so its text is barely visible.
		 */
		public static final Font FONT_TEXTE_SURCASE = new Font(Font.FontFamily.HELVETICA, 1, Font.NORMAL);
		public static final Font FONT_ID_TEXTE = new Font(Font.FontFamily.HELVETICA, 8, Font.NORMAL);
		public static final Font FONT_ID_TEXTE_GRISE = new Font(Font.FontFamily.HELVETICA, 8, Font.NORMAL, BaseColor.GRAY);
		public static final Font FONT_ID_TEXTE_GRAS = new Font(Font.FontFamily.HELVETICA, 8, Font.BOLD);
		public static final Font FONT_ID_TEXTE_GRAS_SOULIGNE = new Font(Font.FontFamily.HELVETICA, 8, Font.UNDERLINE);
//Les couleurs utilisées dans les différents PDF
		public static BaseColor BLEU = new BaseColor(61, 193, 201);
		public static BaseColor VERT_TITRE = new BaseColor(137, 197, 64);

	/**
	 * Works in a fixed order: name, paths, folders, option flags, then the rename pass. Example:
	 * the user name "Chef Équipe" becomes "Chef_Equipe", so the root is
	 * "<storage>/SevenPerso/SevenPerso-Chef_Equipe/". A missing name falls back to "user_test".
	 * Calling it again with another name rebuilds every path but leaves raised flags set.
	 */
	public static void metGereLesNomEtCreationDeRepertoireEtFichierGereLesOptions(SharedPreferences pPrefs) {
		/*
		 * Place le nom de l'utilisateur lu dans les préférences.
		 * La création des différents fichiers et répertoires se fera ici aussi
		 */
//Le nom d'utilisateur doit être compatible nom de fichier et de répertoire
			UTILISATEUR = normalisePourNomDeFichierOuRepertoire(pPrefs.getString(Constantes.USER_NOM, "user_test"));
	//Répertoire, le plus profond et racine
			REPERTOIRE_UTILISATEUR = Environment.getExternalStorageDirectory()
			+"/"+APPLICATION_DIR_NAME	//Nom du dossier principal de l'application
			+"/"+APPLICATION_DIR_NAME	
			+"-"+UTILISATEUR			//Nom passé par l'utilisateur
			+"/"
			;
			
		//Chemin complet d'accès aux différents répertoire
			REPERTOIRE_DOSSIER_CLIENT = REPERTOIRE_UTILISATEUR+"Dossiers_Clients/";
			// The temp folder sits outside the user root, so every user name shares it.
			REPERTOIRE_TEMPORAIRE_APPLICATION = Environment.getExternalStorageDirectory()
			+"/temp/"+APPLICATION_DIR_NAME+"/"		//Nom du dossier principal de l'application
			;
			// REPERTOIRE_RESSOURCES must be set before the three lines that build on it.
			REPERTOIRE_RESSOURCES = REPERTOIRE_UTILISATEUR + NOM_REPERTOIRE_RESSOURCE + "/";
			ALARM_DIRECTORY = REPERTOIRE_UTILISATEUR + "alarmes/";
			RESSOURCES_DIRECTORY_DA = REPERTOIRE_RESSOURCES+"da/";
			RESSOURCES_DIRECTORY_PREFERENCES = REPERTOIRE_RESSOURCES+"Preferences/";
			REPERTOIRE_MODELES_DE_DOCUMENT = REPERTOIRE_RESSOURCES + NOM_REPERTOIRE_MODELE_DE_DOCUMENT + "/";
			REPERTOIRE_PHOTOS = REPERTOIRE_UTILISATEUR+"Photos_A_Classer/";
			REPERTOIRE_FE_PAR_SOUS_TRAITANT = REPERTOIRE_UTILISATEUR+ NOM_REPERTOIRE_FE_PAR_SOUS_TRAITANT + "/";
			REPERTOIRE_SAV_PAR_SOUS_TRAITANT = REPERTOIRE_UTILISATEUR+ NOM_REPERTOIRE_SAV_PAR_SOUS_TRAITANT + "/";
			REPERTOIRE_PLANNING_PAR_SOUS_TRAITANT = REPERTOIRE_UTILISATEUR+ NOM_REPERTOIRE_PLANNING_PAR_SOUS_TRAITANT + "/";

			// Full path of "prefs.bin" inside the Preferences folder.
			RESSOURCES_FILE_PREFERENCES = RESSOURCES_DIRECTORY_PREFERENCES + NOM_FICHIER_PREF;
			FILE_STAT = REPERTOIRE_UTILISATEUR+"Statistiques/";
	//Chemin complet d'accès au différents dossiers		
			CHEMIN_COMPLET_FICHIER_XML_FAC = REPERTOIRE_DOSSIER_CLIENT+"%s/"+NOM_REPERTOIRE_FAC+"/"+PREFIX_NOM_FICHIER_FAC+"%s"+SUFFIX_NOM_FICHIER_FAC+".xml";
			// These single-file paths have no placeholders; each holds the normalised user name,
			// such as "Memo-Chef_Equipe.pdf".
			CHEMIN_COMPLET_FICHIER_PDF_PLANNING_LIVRAISON = REPERTOIRE_DOSSIER_CLIENT+"Planning Livraison-"+UTILISATEUR+".pdf";
			CHEMIN_COMPLET_FICHIER_PDF_MEMO = REPERTOIRE_DOSSIER_CLIENT+"Memo-"+UTILISATEUR+".pdf";
			// Two placeholders, such as format(path, "C12", "Lot3"), which gives
			// ".../Dossiers_Clients/C12/Lot3_Planning_Gantt.pdf".
			CHEMIN_COMPLET_FICHIER_PDF_PLANNING_GANTT = REPERTOIRE_DOSSIER_CLIENT+"%s/%s"+SUFFIX_NOM_FICHIER_PLANNING_GANTT_PDF;
			CHEMIN_COMPLET_FICHIER_PDF_PLANNING_GANTT_SEMAINE = REPERTOIRE_DOSSIER_CLIENT+"%s/%s"+SUFFIX_NOM_FICHIER_PLANNING_GANTT_SEMAINE_PDF;//Planning Gantt de la semaine
			CHEMIN_COMPLET_FICHIER_PDF_PLANNING_GANTT_POLYGONE_SEMAINE = REPERTOIRE_DOSSIER_CLIENT+"%s/%s"+SUFFIX_NOM_FICHIER_PLANNING_GANTT_POLYGONE_SEMAINE_PDF;//Planning Polygone de la semaine
			CHEMIN_COMPLET_FICHIER_PDF_TOUTES_FICHES_ECART = REPERTOIRE_DOSSIER_CLIENT+"Fiches Ecart-"+UTILISATEUR+".pdf";
			CHEMIN_COMPLET_FICHIER_PDF_TOUS_SAV = REPERTOIRE_DOSSIER_CLIENT+"SAV-"+UTILISATEUR+".pdf";

			//Création des répertoires
			new File(REPERTOIRE_UTILISATEUR).mkdirs();
			new File(REPERTOIRE_DOSSIER_CLIENT).mkdir();
			new File(REPERTOIRE_RESSOURCES).mkdir();
			new File(REPERTOIRE_MODELES_DE_DOCUMENT).mkdir();
			new File(REPERTOIRE_FE_PAR_SOUS_TRAITANT).mkdir();
			new File(REPERTOIRE_SAV_PAR_SOUS_TRAITANT).mkdir();
			new File(REPERTOIRE_PLANNING_PAR_SOUS_TRAITANT).mkdir();
			new File(FILE_STAT).mkdir();

			new File(RESSOURCES_DIRECTORY_PREFERENCES).mkdir();

//Suivant les préférences alors gère les options de l'application
//Tri des photos : création du répertoire des photos à classer
			if (pPrefs.getBoolean(ALSACE_CONSTRUCTION_TRI_PHOTO_CLE, false)) {
				// The photos-to-sort folder is created only when this option is on.
				ALSACE_CONSTRUCTION_TRI_PHOTO_BOOL = true;
				//Création des répertoires
				new File(REPERTOIRE_PHOTOS).mkdir();
			}
//Gestion des délais
			if (pPrefs.getBoolean(CLAUDE_RIZZON_GESTION_DELAI_CLE, false)) CLAUDE_RIZZON_GESTION_DELAI_BOOL = true;
//Planning Gantt du jour
			if (pPrefs.getBoolean(UTILISER_FONCTION_PLANNING_GANTT_JOUR_CLE, false)) UTILISER_FONCTION_PLANNING_GANTT_JOUR_BOOL = true;
//Planning Gantt de la semaine
			if (pPrefs.getBoolean(UTILISER_FONCTION_PLANNING_GANTT_SEMAINE_CLE, false)) UTILISER_FONCTION_PLANNING_GANTT_SEMAINE_BOOL = true;
//Gestion des photos par date
			if (pPrefs.getBoolean(UTILISER_FONCTION_PHOTO_PAR_DATE_CLE, false)) UTILISER_FONCTION_PHOTO_PAR_DATE_BOOL = true; //Utilisation de la gestion des photos par date
			
			// Like the flags above, set only to true here, never back to false.
			if (pPrefs.getBoolean(POLYGONE_CLE, false)) POLYGONE_BOOL = true;
//Renommage des anciens répertoires "Photos" des fiches d'écart
			String[] lListeDesDossiers = new File(REPERTOIRE_DOSSIER_CLIENT).list(new FiltreSeulementRepertoires());
			// File.list returns null when the folder is missing or cannot be read; the rename pass
			// is then skipped, after the flags have already been set.
			if (lListeDesDossiers == null) return;
			for(String ceDossier : lListeDesDossiers) {
				File lDossierFE = new File(REPERTOIRE_DOSSIER_CLIENT+ceDossier+"/"+NOM_REPERTOIRE_FE);
				if ( lDossierFE.exists() ) { //Ya un répertoire FICHE ECART
					String[] lListeDesRepEcart = lDossierFE.list(new FiltreSeulementRepertoiresCommencantPar(PREFIX_NOM_REPERTOIRE_FE));
					// Each subfolder whose name starts with "Fiche_Ecart_".
					for(String ceRepFE : lListeDesRepEcart) {
						File lDossierPhotoARenommer = new File(REPERTOIRE_DOSSIER_CLIENT+ceDossier+"/"+NOM_REPERTOIRE_FE+"/"+ceRepFE+"/Photos");  
						if ( lDossierPhotoARenommer.exists() ) { //Ya un répertoire "Photos"
							// Renames ".../Fiche_Ecart_X/Photos" to
							// ".../Fiche_Ecart_X/Photos_Ecart"; the result is ignored. Once
							// renamed, the exists check fails on later runs, so each folder is
							// handled only once.
							lDossierPhotoARenommer.renameTo(new File(REPERTOIRE_DOSSIER_CLIENT+ceDossier+"/"+NOM_REPERTOIRE_FE+"/"+ceRepFE+"/"+NOM_REPERTOIRE_PHOTO_FICHE_ECART));
						}
					}
				}
			}
	}
	/**
	 * Creates the eight standard subfolders of one client folder and skips any that already exist.
	 * Names are appended as they are, so ".../C12/" gives ".../C12/Fiche_Auto_Controle", while
	 * ".../C12" would give a sibling ".../C12Fiche_Auto_Controle". mkdirs also creates missing
	 * parents.
	 */
	public static void creeDossierEtSousDossiers(String pCheminDossier) {
		File lTempFile = new File( pCheminDossier + NOM_REPERTOIRE_FAC);
		if ( !lTempFile.exists() ) lTempFile.mkdirs();
		lTempFile = new File( pCheminDossier + NOM_REPERTOIRE_DOCUMENT_A_COMPLETER);
		if ( !lTempFile.exists() ) lTempFile.mkdirs();
		lTempFile = new File( pCheminDossier + NOM_REPERTOIRE_DOCUMENT_A_VISUALISER);
		if ( !lTempFile.exists() ) lTempFile.mkdirs();
		lTempFile = new File( pCheminDossier + NOM_REPERTOIRE_CR_VISITE);
		if ( !lTempFile.exists() ) lTempFile.mkdirs();
		lTempFile = new File( pCheminDossier + NOM_REPERTOIRE_CR_AVANCEMENT);
		if ( !lTempFile.exists() ) lTempFile.mkdirs();
		lTempFile = new File( pCheminDossier + NOM_REPERTOIRE_CR_SAV);
		if ( !lTempFile.exists() ) lTempFile.mkdirs();
		lTempFile = new File( pCheminDossier + NOM_REPERTOIRE_FE);
		if ( !lTempFile.exists() ) lTempFile.mkdirs();
		lTempFile = new File( pCheminDossier + NOM_REPERTOIRE_PHOTO_AUTO_CONTROLE);
		if ( !lTempFile.exists() ) lTempFile.mkdirs();
	}
	
	/**
	 * Maps accented letters to plain ASCII, "°" to "-", then spaces, tabs, newlines, quotes, dots
	 * and the listed punctuation to "_". Example: "Chef Équipe n°2" becomes "Chef_Equipe_n-2".
	 * Characters not listed pass through unchanged, and a null source throws NullPointerException.
	 */
	public static String normalisePourNomDeFichierOuRepertoire(String source) {
//Remplace les caractères accentués et les caractères spéciaux
		String	s = source.replaceAll("[èéêë]","e")
					  .replaceAll("[àáâãäå]","a")
					  .replaceAll("[òóôõöø]","o")
					  .replaceAll("[ìíîï]","i")
					  .replaceAll("[ùúûü]","u")
					  .replaceAll("[ÿ]","y")
					  .replaceAll("[ç]","c")
					  .replaceAll("[Ç]","C")	//Majuscule
					  .replaceAll("[°]","-")	//Si le degré est placé en début de nom
					  .replaceAll("[ñ]","n")
					  .replaceAll("[Ñ]","N")
					  .replaceAll("[ÙÚÛÜ]","U")
					  .replaceAll("[ÌÍÎÏ]","I")
					  .replaceAll("[ÈÉÊË]","E")
					  .replaceAll("[ÒÓÔÕÖØ]","O")
					  .replaceAll("[ÀÁÂÃÄÅ]","A")
					  .replaceAll("[¨\\^.!,;:§$\\|£()<>+\\?\\*/\\° \t@#&%÷\"\' \n]","_");
		return s;
	}

	/**
	 * Adds a one-cell title row, then a subtitle row with the current time as "dd/MM/yyyy
	 * HH:mm:ss" plus the app name and versionName, then one blank line. If the string or package
	 * lookup throws, the subtitle row is not added, but the title and blank line still are.
	 */
	public static void titre(String pTitre, Document document, Context pContext) throws DocumentException {
		document.add( FonctionPDF.tableWithOneCell(1, 100, FonctionPDF.oneCell(pTitre, Constantes.FONT_TITRE, true, true, Constantes.VERT_TITRE), null) );
		// A new SimpleDateFormat on each call, using the device's default locale and time zone.
		SimpleDateFormat lDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		Date lDate = new Date();
		try {
			document.add(FonctionPDF.tableWithOneCell(1, 100, FonctionPDF.oneCell("Édition du : "+lDateFormat.format(lDate)+"     "+pContext.getResources().getString(R.string.nom_appli_majuscule)+" "+pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), 0).versionName, FONT_SOUS_TITRE, true, true, null), null));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		FonctionPDF.addEmptyLine(document, 1);
	}
	
	/**
	 * True only for "desktop.ini" or "thumbs.db" in any letter case, so "Thumbs.DB" counts; a null
	 * name throws NullPointerException.
	 */
	public static boolean estUnfichierGeneriqueAcceptable(String pNomDeFichier) {
		return pNomDeFichier.equalsIgnoreCase(DESKTOP_INI) || pNomDeFichier.equalsIgnoreCase(THUMBS_DB);
	}
	
}
