/*
 * Describes one control point: its family and label, origin, subcontractor, result flags, anomaly
 * number and state, date, time, GPS position, and photo and signature needs. The string constants
 * are the tag and preference names for these values plus a few fixed texts. Each instance builds
 * its own DelaisFamilleBO and PlanningGanttFamilleBO, passing itself, and the Gantt bar keeps that
 * reference back to the point. The signature document path is written only through
 * setDocumentSignature, which rewrites it against the client directory and dossier or the user
 * directory.
 */
package com.zenvarix.sevenperso.objet_metier;

import android.util.Log;

import com.zenvarix.sevenperso.Constantes;

public class PointDeControleBO {


  public static final String TAG_POINT_DE_CONTROLE = "pc"; // racine
  public static final String TAG_PREF_POINT_DE_CONTROLE = "PC";
  public static final String TAG_ORIGINE = "origine";
  public static final String TAG_FAMILLE = "famille";
  public static final String TAG_CODE_PC = "code_pc";
  public static final String TAG_TRAVAUX = "travaux";

  public static final String ORIGINE_VALEUR_PAR_DEFAUT = "Seven";
  public static final String ORIGINE_ARTPRO = "ArtPro";
  public static final String TAG_FICHE = "fiche";
  public static final String TAG_ETAT_ECART = "etat_ecart";

  public static final String ETAT_ECART_EN_COURS = "En cours";
  public static final String ETAT_ECART_TRAITE = "Traité";

  public static final String TAG_NUMERO_ECART = "num_ecart";
  public static final String DESCRIPTION_ECART = "description_ecart";
  public static final String TAG_DATE = "date";
  public static final String TAG_HEURE = "heure";
  public static final String TAG_COMMENTAIRE = "commentaire";
  public static final String TAG_LATITUDE = "latitude";
  public static final String TAG_LONGITUDE = "longitude";
  public static final String TAG_A_PHOTO = "a_photo";
  public static final String TAG_NECESSITE_PHOTO = "necessite_photo";
  public static final String TAG_NECESSITE_SIGNATURE = "necessite_signature";
  public static final String TAG_DOCUMENT_SIGNATURE = "document_signature";
  public static final String TAG_SOUS_TRAITANT_EMAIL = "st_email";
  public static final String TAG_SOUS_TRAITANT_MODIFIABLE = "st_modifiable";
  public static final String TAG_ANACHRONISME = "anachronisme";

  /**
   * Defaults to ORIGINE_VALEUR_PAR_DEFAUT; ORIGINE_ARTPRO is the other origin value defined here.
   */
  public String mOrigine = ORIGINE_VALEUR_PAR_DEFAUT;
  public String mFamille;
  public String mPointDeControle;

  public String mCodePC = "";

  public boolean mIsActif = true;
  /**
   * Refers to a constant declared further down; it is a compile-time constant, so the forward
   * reference compiles and already holds its value.
   */
  public String mSousTraitant = PointDeControleBO.SOUS_TRAITANT_VALEUR_PAR_DEFAUT;
  public String mSousTraitantEmail = "";
  public boolean mIsSousTraitantModifiable = true;

  public String mFiche = "";
  public String mCommentaire = "";
  /**
   * Four independent result flags; nothing in this class keeps them mutually exclusive.
   */
  public boolean mIsOk = false;
  public boolean mIsNoOk = false;
  public boolean mIsSansObjet = false;
  public boolean mIsNoControle = false;
  public String mNumeroEcart = "";
  public String mEtatEcart = "";

  public static final String TAG_DATE_PREV_DEBUT = "date_prev_debut";

  public static final String TAG_GANTT_DATE_DEBUT_THEORIQUE = "gantt_date_debut_theo";
  public static final String TAG_GANTT_DUREE_THEORIQUE = "gantt_duree_theo";
  public static final String TAG_GANTT_DATE_DEBUT_PREV = "gantt_date_debut_prev";
  public static final String TAG_GANTT_DATE_DEBUT_PREV_AUTO = "gantt_date_debut_prev_auto";
  public static final String TAG_GANTT_DUREE_PREV = "gantt_duree_prev";
  public static final String TAG_GANTT_TRANSITION = "gantt_transition";
  public static final String TAG_GANTT_FAMILLE_LIEE = "gantt_famille_liee";
  public static final String TAG_GANTT_A_AFFICHER = "gantt_a_afficher";
  public static final String TAG_NO_CONTROLE = "noControl";
  public static final String TAG_NO_OK = "noOk";
  public static final String TAG_OK = "ok";
  public static final String TAG_SANS_OBJET = "sans_objet";
  public static final String TAG_DELAI_INTEMPERIE = "delai_intemperie";
  public static final String TAG_DELAI_DECALAGE = "delai_decalage";
  public static final String TAG_DELAI_PREV = "delai_prev";
  public static final String TAG_ACTIF = "actif";
  public static final String TAG_SOUS_TRAITANT = "sous_traitant";

  public static final String SOUS_TRAITANT_VALEUR_PAR_DEFAUT = "Sous-traitant";


  /**
   * Date, time and coordinates are kept as strings, empty until set.
   */
  public String mDate = "";
  public String mHeure = "";
  public String mLatitude = "";
  public String mLongitude = "";
  public String mStatutGPS;
  public boolean mAPhoto = false;
  public boolean mNecessitePhoto = false;
  public boolean mNecessiteSignature = false;
  /**
   * Private so that every write goes through setDocumentSignature and its path rewriting.
   */
  private String mDocumentSignature = "";
  public boolean mAnachronisme = false;


  public String getDocumentSignature() {
    return mDocumentSignature;
  }

  public void setDocumentSignature(String pChemin, String pDossier) {
    this.mDocumentSignature = remplaceParUserCourant(pChemin, pDossier);
  }

  /**
   * Rewrites a signature document path in one of two cases, tested in order; any other path is
   * returned as given. A null path throws NullPointerException from startsWith, which sits outside
   * both try blocks.
   */
  private static String remplaceParUserCourant(String pPathDocumentSignature, String pDossier) {
    if (pPathDocumentSignature.startsWith(Constantes.NOM_REPERTOIRE_DOCUMENT_A_COMPLETER)) {
      // je remplace le nom du dossier = l'utilisateur courant
      String lRet = "";
      // pPathDocumentSignature is reassigned only after the whole path is built, so a
      // RuntimeException inside leaves the input to be returned unchanged.
      try {
        // Rejoins REPERTOIRE_DOSSIER_CLIENT with a slash after every segment, then adds the
        // dossier and the original path: with constant a/b, dossier D1 and path X/doc.pdf the
        // result is a/b/D1/X/doc.pdf. split drops trailing empty segments, so a constant ending in
        // a slash does not get a second one.
        String[] lBonPathChunks = Constantes.REPERTOIRE_DOSSIER_CLIENT.split("/");
        String[] lPathDocumentSignature = pPathDocumentSignature.split("/");
        int i;
        for (i = 0; i < lBonPathChunks.length; i++) {
          lRet += lBonPathChunks[i];
          lRet += "/";
        }
        lRet += pDossier;
        lRet += "/";
        // Segments are joined with single slashes and none after the last, so a trailing slash on
        // the input path is lost.
        for (i = 0; i < lPathDocumentSignature.length; i++) {
          lRet += lPathDocumentSignature[i];
          if (i < lPathDocumentSignature.length - 1) {
            lRet += "/";
          }
        }
        Log.d("FichierXml::remplaceParUserCourant", lRet);
        pPathDocumentSignature = lRet;
      } catch (RuntimeException e) {
      }
    } else if (pPathDocumentSignature.contains(Constantes.NOM_REPERTOIRE_RESSOURCE + "/" + Constantes.NOM_REPERTOIRE_MODELE_DE_DOCUMENT)) {
      try {
        String lRet = "";
        String[] lBonPathChunks = Constantes.REPERTOIRE_UTILISATEUR.split("/");
        String[] lPathDocumentSignature = pPathDocumentSignature.split("/");
        int i;
        // Keeps every segment except index 5, which is taken from REPERTOIRE_UTILISATEUR: with
        // path r/a/b/c/d/X/f and constant r/a/b/c/d/Y the result is r/a/b/c/d/Y/f. Paths with
        // fewer than six segments pass through untouched; if the path has six or more but the
        // constant fewer, the index error is caught below and the input is returned unchanged.
        for (i = 0; i < lPathDocumentSignature.length; i++) {
          if (i == 5) {
            lRet += lBonPathChunks[5];
          } else {
            lRet += lPathDocumentSignature[i];
          }
          if (i < lPathDocumentSignature.length - 1) {
            lRet += "/";
          }

        }
        pPathDocumentSignature = lRet;

      } catch (RuntimeException e) {
      }
    }
    return pPathDocumentSignature;
  }

  @Override
  public String toString() {
    // Prints one field per line, with mDocumentSignature in its rewritten form.
    return "PointDeControle [" +
      "mFamille=" + mFamille + ",\n " +
      "mPointDeControle=" + mPointDeControle + ",\n " +
      "mOrigine=" + mOrigine + ",\n " +
      "mIsActif=" + mIsActif + ",\n " +
      "mSousTraitant=" + mSousTraitant + ",\n " +
      "mSousTraitantEmail=" + mSousTraitantEmail + ",\n " +
      "mIsSousTraitantModifiable=" + mIsSousTraitantModifiable + ",\n " +
      "mFiche=" + mFiche + ",\n " +
      "mCommentaire=" + mCommentaire + ",\n " +
      "mIsOk=" + mIsOk + ",\n " +
      "mIsNoOk=" + mIsNoOk + ",\n " +
      "mIsSansObjet=" + mIsSansObjet + ",\n " +
      "mIsNoControle=" + mIsNoControle + ",\n " +
      "mNumeroEcart=" + mNumeroEcart + ",\n " +
      "mEtatEcart=" + mEtatEcart + ",\n " +
      "mDate=" + mDate + ",\n " +
      "mHeure=" + mHeure + ",\n " +
      "mLatitude=" + mLatitude + ",\n " +
      "mLongitude=" + mLongitude + ",\n " +
      "mStatutGPS=" + mStatutGPS + ",\n " +
      "mAPhoto=" + mAPhoto + ",\n " +
      "mNecessitePhoto=" + mNecessitePhoto + ",\n " +
      "mNecessiteSignature=" + mNecessiteSignature + ",\n " +
      "mDocumentSignature=" + mDocumentSignature + ",\n " +
      "+  mAnachronisme=" + mAnachronisme
      + "]";
  }

  /**
   * These initializers run after the earlier fields are set and pass a partly built this;
   * PlanningGanttFamilleBO's one-argument constructor only stores the reference, so the bar keeps
   * its defaults of start dates at creation time and zero durations.
   */
  public DelaisFamilleBO mDelaisFamilleBO = new DelaisFamilleBO(this);
  public PlanningGanttFamilleBO mPlanningGanttFamilleBO = new PlanningGanttFamilleBO(this);
  /**
   * Fixed texts for the label, subcontractor and family of a fictitious control point.
   */
  public static final String PC_FICTIF_POINT_DE_CONTROLE = "Fiche d'écart n°";
  public static final String PC_FICTIF__SOUS_TRAITANT = "Sans objet";
  public static final String PC_FICTIF_FAMILLE = "Hors famille";
}
