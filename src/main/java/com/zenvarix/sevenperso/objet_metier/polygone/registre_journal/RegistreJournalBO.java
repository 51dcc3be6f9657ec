/*
 * Holds the contents of a site log register: free-text observations, planned start, opening date,
 * duration and headcount, a company, the coordinator's name and two visas. The visa date defaults
 * to the moment the object is created. The rows form a fixed array of 19 LigneRegistreJournalBO,
 * each built with a label and a code, so every register starts with the same checklist in the same
 * order. The TAG constants name the elements and attributes for these fields.
 */
package com.zenvarix.sevenperso.objet_metier.polygone.registre_journal;

import com.zenvarix.sevenperso.objet_metier.Dossier.DossierBO;
import com.zenvarix.sevenperso.objet_metier.Entreprise;

import java.util.Date;

public class RegistreJournalBO {
    public static final String TAG_REGISTRE_JOURNAL = "registre_journal";
    public static final String TAG_LIGNE = "ligne";
    /**
     * This has the same value as TAG_LIGNE, so both constants name one and the same "ligne" key.
     */
    public static final String TAG_CODE_LIGNE = "ligne";
    public static final String TAG_AUTRES_OBSERVATIONS = "autres_observations";
    public static final String TAG_OBSERVATION_ET_ACTION_A_METTRE_EN_PLACE_SI_NC = "observations_action_si_NC";
    public static final String TAG_DATE = "date";
    public static final String TAG_DATE_DEMARRAGE_PREVISIONNEL_DE_LINTERVENTION = "date_demarrage_previsionnel";
    public static final String TAG_DUREE_PREVISIONNELLE_DES_TRAVAUX = "duree_previsionnelle";
    public static final String TAG_EFFECTIF_PREVISIBLE = "effectif_previsible";
    public static final String TAG_DATE_OUVERTURE_JOURNAL = "date_ouverture";


    //les observations et actions à mettre en place si NC
    public String mObservationsEtActionsAMettreEnPlaceSiNC = "";
    /**
     * The text fields start empty rather than null, so they can be read and concatenated before
     * anything fills them.
     */
    public String mAutresObservations = "";

    //date de visa
    public Date mDate = new Date();

    //DossierBO
    DossierBO mDossier;
    public String mNomDeDossier = "lefevre_jean";

    /**
     * Each register gets its own Entreprise instance.
     */
    public Entreprise mEntreprise = new Entreprise();


    /**
     * The planned start, opening date, duration and headcount are kept as plain strings, with no
     * parsing or checking here.
     */
    public String mDateDemarragePrevisionnelDeLIntervention = "";
    public String mDateOuvertureJournal = "";
    public String mDureePrevisionnelleDesTravaux = "";
    public String mEffectifPrevisibleAffecteAuChantier = "";


    //listes des familles de critére
    public LigneRegistreJournalBO[] mLignes = {
            new LigneRegistreJournalBO("Ligne électrique sur parcelle", "ligne_electrique"),
            new LigneRegistreJournalBO("Effondrement mitoyenneté instable", "effondrement"),
            new LigneRegistreJournalBO("Trafic", "traffic"),
            new LigneRegistreJournalBO("Eboulements talus", "eboulement talus"),
            new LigneRegistreJournalBO("Ruissellements", "ruisesllements"),
            new LigneRegistreJournalBO("Chutes travailleurs dans talus", "chute_travailleurs_talus"),
            new LigneRegistreJournalBO("Recul engins dans talus", "recul_engins_talus"),
            new LigneRegistreJournalBO("Ornièrage", "ornierage"),
            new LigneRegistreJournalBO("Chutes de hauteurs depuis plancher", "chute_plancher"),
            new LigneRegistreJournalBO("Chutes de hauteur depuis accès de talus à dalle RDC", "chute_talus_dalle"),
            new LigneRegistreJournalBO("Chutes de hauteur depuis accès de RDC à étage", "chute_RDC_etage"),
            new LigneRegistreJournalBO("Chutes de hauteur depuis accès de sous-sol à étage", "chute_soussol_etage"),
            new LigneRegistreJournalBO("Effondrements de pignons instables", "effondrement_pignons"),
            new LigneRegistreJournalBO("Périphérie de la maison instable, pentue", "periferie_instable"),
            new LigneRegistreJournalBO("Chutes de hauteur en toiture, Bas de pente", "chute_toiture_bas_de_pente"),
            new LigneRegistreJournalBO("Chutes de hauteur en toiture, Rives (selon le cas)", "chute_toiture_rive"),
            new LigneRegistreJournalBO("Chutes de hauteur en toiture, Sous face (selon le cas)", "chute_toiture_sous_face"),
            new LigneRegistreJournalBO("Chutes de plain pied (enlèvement des déchets, matériaux excédentaires)", "chute_plain_pied"),
            new LigneRegistreJournalBO("Chutes de hauteur à travers plafonds, Combles perdus", "chute_plafond")

    };

    //responsable du visa
    public String mNomCoordonnateur;


    //signature du cordonnateur et du représentant de l'entreprise
    public String mVisaCoordonnateur;
    /**
     * Unlike the text fields above, the coordinator name and both visas have no default and stay
     * null until assigned.
     */
    public String mVisaDuRepresentantDeLEntreprise;


}
