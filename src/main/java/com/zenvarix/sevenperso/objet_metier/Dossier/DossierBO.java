/*
 * Holds one client file in memory: identity, contact details, dates, delay values and a list of
 * memo lines. There are two ways to build one. The named constructor builds an XML path from the
 * folder name and lets `FichierXml.litDossier` fill the fields. The no-argument constructor sets
 * defaults and stamps the current creation and modification date and time. `ecritXml` sends the
 * whole object back through `FichierXml.ecritDonnees`. The stored contractual delay packs an order
 * number into its last decimal digit, which the delay getters decode.
 */
package com.zenvarix.sevenperso.objet_metier.Dossier;

import android.content.Context;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.FichierXml;
import com.zenvarix.sevenperso.Fonctions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class DossierBO {

    /**
     * Marker text for an unknown date: `mDateReel` starts with it, and the date helpers in
     * `DossierPourListeDossierBO` compare against it before parsing.
     */
    public static final String DATE_INDEFINIE = "Ind\u00e9finie";
    public static final String TAG_ADR1 = "client_adr1";
    public static final String TAG_ADR2 = "client_adr2";
    public static final String TAG_ASSISTANTE_POLYGONE = "assistante";
    public static final String TAG_AVERTISSEMENT = "avertissement";
    public static final String TAG_BE_POLYGONE = "bureau_etude";
    public static final String TAG_CP = "client_cp";
    public static final String TAG_DATE_CREATION = "date_creation";
    public static final String TAG_DATE_DROC = "client_date_DROC";
    public static final String TAG_DATE_ESTIMEE = "date_estimee";
    public static final String TAG_DATE_MODIFICATION = "date_modif";
    public static final String TAG_DATE_REELLE = "date_reel";
    public static final String TAG_DATE_STOPPE_DELAI = "client_date_stoppe_delai";
    public static final String TAG_DECOMPTE_DELAI = "client_decompte_delai";
    public static final String TAG_DELAI_CONTRACTUEL = "client_delai_contractuel";
    public static final String TAG_EST_CCMI = "est_ccmi";
    public static final String TAG_HEURE_CREATION = "heure_creation";
    public static final String TAG_HEURE_MODIFICATION = "heure_modif";
    public static final String TAG_MAIL = "client_mail";
    public static final String TAG_MAIL1 = "client_mail1";
    public static final String TAG_NOM = "client_nom";
    public static final String TAG_PRENOM = "client_prenom";
    public static final String TAG_PRIX_DE_LA_MAISON = "client_prix_de_la_maison";
    public static final String TAG_REF = "client_ref";
    public static final String TAG_TEL = "client_tel";
    public static final String TAG_TEL1 = "client_tel1";
    public static final String TAG_TEL2 = "client_tel2";
    public static final String TAG_TEL3 = "client_tel3";
    public static final String TAG_VILLE = "client_ville";
    public static final String VALEUR_PAR_DEFAUT_ASSITANTE = "Assistante ...";
    public static final String VALEUR_PAR_DEFAUT_BUREAU_ETUDE = "Bureau d'Etudes ...";
    /**
     * Default for `mDateStoppeDelai`, set only by the no-argument constructor.
     */
    public static final String VALEUR_PAR_DEFAUT_DATE_STOPPE_DELAI = "N";
    public static final String INTENT_DATA_EXTRA_NOM_DOSSIER = "nom_dossier";

    public String mReferenceDossier;
    public String mNomClient;
    public String mPrenom;

    public String mAdresse1;
    public String mAdresse2;
    public String mCodePostal;
    public String mVille;
    public String mTelephone;
    public String mTelephone1;
    public String mTelephone2;
    public String mTelephone3;
    public String mMail;
    public String mMail1;
    /**
     * Held as a `Date` and null by default, while the estimated and real dates are kept as text.
     */
    public Date mDateDROC;
    public String mDateEstimee;
    public String mDateReel;
    /**
     * Kept as the text "true" or "false", the same form `dateEstimeeAvantDateReelle` returns; the
     * default is "false".
     */
    public String mAvertissement;
    public String mDateStoppeDelai;
    public String mAssistantePolygone;
    public String mBureauDEtudePolygone;
    /**
     * Initialised here so that both constructors start with an empty, non-null list;
     * `setmListeMemo` can later replace it with any list, null included.
     */
    private ArrayList<LigneMemoBO> mListeMemo = new ArrayList<>();
    public boolean mEstCCMI;
    public String mPrixDeLaMaison;
    public String mDateCreation;
    public String mHeureCreation;
    public String mDateModification;
    public String mHeureModification;
    /**
     * Raw stored value: when `Constantes.POLYGONE_BOOL` is true it is read as delay × 10 + order
     * number, so it is private and reached through the getters below.
     */
    private int mDelaiContractuel;
    public int mDecompteDelai;
    private String mAvancement;
    private int mNbEcart;
    public String mNomDossier;

    /**
     * The path is the client directory, then the folder name, "/", the file prefix, the folder
     * name again and ".xml"; for folder "D1" that gives `<dir>D1/<prefix>D1.xml`. The no-argument
     * defaults are not applied here, so any field `litDossier` leaves unset keeps its Java default
     * (null, 0 or false).
     */
    public DossierBO(String pNomDossier) throws ParserConfigurationException, SAXException, IOException {

        this.mNomDossier = pNomDossier;
        String path = Constantes.REPERTOIRE_DOSSIER_CLIENT + pNomDossier
                + "/" + Constantes.PREFIX_NOM_FICHIER_DOSSIER + pNomDossier + ".xml";
        FichierXml lFichierXml = new FichierXml(path);
        lFichierXml.litDossier(this);
    }

    /**
     * Leaves `mNomDossier` null, so it must be set before `ecritXml` is called.
     */
    public DossierBO() {
        mDateReel = DATE_INDEFINIE;
        mReferenceDossier = "";
        mNomClient = "";
        mPrenom = "";
        mAdresse1 = "";
        mAdresse2 = "";
        mCodePostal = "";
        mVille = "";
        mTelephone = "";
        mTelephone1 = "";
        mTelephone2 = "";
        mTelephone3 = "";
        mMail = "";
        mMail1 = "";
        mDateDROC = null;
        mDateEstimee = "";
        mAvertissement = "false";
        mDateStoppeDelai = VALEUR_PAR_DEFAUT_DATE_STOPPE_DELAI;
        mDecompteDelai = 0;
        mAssistantePolygone = VALEUR_PAR_DEFAUT_ASSITANTE;
        mBureauDEtudePolygone = VALEUR_PAR_DEFAUT_BUREAU_ETUDE;
        mEstCCMI = true;
        mDateCreation = Fonctions.getDateComplete();
        mHeureCreation = Fonctions.getHeureComplete();
        mDateModification = Fonctions.getDateComplete();
        mHeureModification = Fonctions.getHeureComplete();
    }

    /**
     * Builds the folder and the base file name (without ".xml") from `mNomDossier`, then hands
     * both and the `Context` to `FichierXml` for writing.
     */
    public void ecritXml(Context pContext) throws IOException {
        String lCheminDossier = Constantes.REPERTOIRE_DOSSIER_CLIENT + mNomDossier + "/";
        String lNomFichierDossier = Constantes.PREFIX_NOM_FICHIER_DOSSIER + this.mNomDossier;
        FichierXml lFichierXml = new FichierXml(lCheminDossier, pContext, lNomFichierDossier);
        lFichierXml.ecritDonnees(this);
    }


    /**
     * Example: a stored 125 gives 12 when `POLYGONE_BOOL` is true, and 125 otherwise.
     */
    public int getDelaiContractuel() {
        return (Constantes.POLYGONE_BOOL) ? this.mDelaiContractuel / 10 : this.mDelaiContractuel;
    }

    /**
     * Last decimal digit of the stored value, e.g. 125 gives 5; it is computed whether or not
     * `POLYGONE_BOOL` is set.
     */
    public int getNoOrdre() {
        return this.mDelaiContractuel % 10;
    }


    public int getDelaiContractuelAvecNoOrdeEventuellement() {
        return mDelaiContractuel;
    }

    public void setDelaiContractuelAvecNoOdreEventuellement(int pDelaiContractuel) {
        mDelaiContractuel = pDelaiContractuel;
    }

    /**
     * Returns the held list itself, so changes made by the caller show in this object.
     */
    public ArrayList<LigneMemoBO> getmListeMemo() {
        return mListeMemo;
    }

    public void setmListeMemo(ArrayList<LigneMemoBO> mListeMemo) {
        this.mListeMemo = mListeMemo;
    }

    public String getmAvancement() {
        return mAvancement;
    }

    public void setmAvancement(String mAvancement) {
        this.mAvancement = mAvancement;
    }

    public int getmNbEcart() {
        return mNbEcart;
    }

    public void setmNbEcart(int mNbEcart) {
        this.mNbEcart = mNbEcart;
    }

}
