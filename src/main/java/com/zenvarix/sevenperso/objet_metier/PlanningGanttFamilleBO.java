/*
 * Models one family's bar on a Gantt planning, with a theoretical and a forecast start date and
 * duration plus a transition gap. The parameter-based constructor chains bars: a family starts
 * right after its linked family's theoretical end plus that family's transition, so the linked bar
 * must already be in the map. setPremiereFamilleFactice turns a bar into a zero-length DROC marker
 * that others can link to. Durations are multiplied by the static mCoef before being added as
 * days, and end dates are inclusive. getNumeroJour turns any of these dates into a 1-based column
 * number counted from the planning's first day.
 */
package com.zenvarix.sevenperso.objet_metier;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.FichierXml;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class PlanningGanttFamilleBO {

  /**
   * Shared by every instance; scales durations and transitions into days, so at 1 they are already
   * counted in days.
   */
  public static int mCoef = 1;
  // TODO quand on est en semaine, diviser par sept la récupération de la durée in
  // TODO 1 voir tous les endroits où on utilise les fonctions de cette classe
  // TODO 2 modifier l'affichage en fonction de Constantes.UTILISER_FONCTION_PLANNING_GANTT_SEMAINE
  // TODO soit en jour soit en semaine

  static SimpleDateFormat mFormater = new SimpleDateFormat("dd/MM/yyyy");

  /**
   * Control point this bar belongs to; set by the one-argument constructor, which
   * PointDeControleBO calls as it is created.
   */
  public PointDeControleBO mPointDeControleBO;

  public boolean mEstAAfficher;

  public String mFamille;

  /**
   * Both start dates default to the moment of construction until a constructor or setter replaces
   * them.
   */
  public Date mDateDebutTheorique = new Date();

  public Date mDateDebutPrev = new Date();

  public boolean mDateDebutPrevAuto = true;

  public int mDureeTheorique = 0;
  public int mDureePrev = 0;

  /**
   * Gap left after this family's theoretical end before a family linked to it starts, in the same
   * unit as the durations.
   */
  public int mTransition = 0;

  public int getmTransitionEnJours() {
    return mTransition * mCoef;
  }

  /**
   * Fills the bar from the family parameters for pNbMois and from the bars already built, keyed by
   * family name; throws ExceptionPasDeDureeTransistionPourCetteDureeDeChantier when the table has
   * no row for that month count.
   */
  public PlanningGanttFamilleBO(ParametresFamilleGanttBO pParametresFamilleGantt, int pNbMois, HashMap<String, PlanningGanttFamilleBO> pHashMapDesPlanningGanttFamille) throws ExceptionPasDeDureeTransistionPourCetteDureeDeChantier {

    this.mFamille = pParametresFamilleGantt.mFamille;
    // Resolves the linked family by name in the map, so its bar must have been built and stored
    // before this one.
    this.mFamilleLiee = pHashMapDesPlanningGanttFamille.get(pParametresFamilleGantt.mFamilleLiee.mFamille);

    DureeTransition lDT = pParametresFamilleGantt.mTableauDureeTransition.get(pNbMois);
    if (lDT == null)
      throw new ExceptionPasDeDureeTransistionPourCetteDureeDeChantier();
    else {
      this.mDureeTheorique = lDT.mDuree;
      // The forecast duration starts as a copy of the theoretical one.
      this.mDureePrev = this.mDureeTheorique;
      this.mTransition = lDT.mTransition;
    }


    mEstAAfficher = pParametresFamilleGantt.mCocherSiAfficher;

    Calendar lCal = Calendar.getInstance();

    Log.d("PlanningGanttFamilleBO", "::PlanningGanttFamilleBO : " + mFamille);
    if (this.mFamilleLiee == null) {
      Log.d("PlanningGanttFamilleBO", "::PlanningGanttFamilleBO : pas de famille liée ? mFamille liee = null");
    }

    lCal.setTime(this.mFamilleLiee.mDateDebutTheorique);
    // Start is the linked family's theoretical start plus its duration and its transition: a
    // linked start on day 1 with duration 10 and transition 2 gives day 13, while the linked end
    // is day 10, so days 11 and 12 form the gap.
    lCal.add(Calendar.DATE, this.mFamilleLiee.mDureeTheorique * mCoef + this.mFamilleLiee.getmTransitionEnJours());

    mDateDebutTheorique = lCal.getTime();
    // Both fields now reference one Date object; the setters here replace the reference rather
    // than altering it.
    mDateDebutPrev = mDateDebutTheorique;
  }

  public PlanningGanttFamilleBO() {
    super();
  }

  public PlanningGanttFamilleBO(PointDeControleBO pointDeControleBO) {
    this.mPointDeControleBO = pointDeControleBO;
  }

  public PlanningGanttFamilleBO mFamilleLiee;

  /**
   * Turns this bar into a DROC marker: zero duration, start at the DROC date read from the
   * dossier's XML file, and a transition equal to the configured days after DROC, so a family
   * linked to it starts that many units after the DROC date.
   */
  public void setPremiereFamilleFactice(Context pContext, String pDossier) {
    // je veux une famille DROC à t0
    SharedPreferences lPreferences = PreferenceManager.getDefaultSharedPreferences(pContext);
    int lFois7 = 1;
    if (Constantes.UTILISER_FONCTION_PLANNING_GANTT_SEMAINE_BOOL) {
      lFois7 = 7;
    }
    // Preference key F_NbJoursApresDROC, default 0; in week mode it is integer-divided by 7, so 10
    // days become 1 and 6 become 0.
    int lNbJoursApresDROC = lPreferences.getInt(ParametresFamilleGanttBO.TAG_PREF_FAMILLE + "NbJoursApresDROC", 0) / lFois7;
    // The dossier file sits in a folder named after the dossier under the client directory, with
    // the dossier name after a fixed prefix in the file name.
    String lCheminFichierXmlDossier = Constantes.REPERTOIRE_DOSSIER_CLIENT + pDossier + "/" + Constantes.PREFIX_NOM_FICHIER_DOSSIER + pDossier + ".xml";
    FichierXml lFichierXmlXmlDossier = new FichierXml(lCheminFichierXmlDossier, pContext);
    Date lDateDROC = null;
    String lStringDateDROC =
      lFichierXmlXmlDossier.litFichier("client_date_DROC", "dossier");
    try {
      lDateDROC = PlanningGanttFamilleBO.mFormater.parse(lStringDateDROC);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    // la date DROC reste nulle si elle n'a pas pu être lue
    this.mFamille = "DROC";
    this.mDureeTheorique = 0;
    this.mDureePrev = 0;
    this.mTransition = lNbJoursApresDROC;
    this.mDateDebutTheorique = lDateDROC;
    this.mDateDebutPrev = lDateDROC;
  }

  /**
   * Returns an empty string when the start is null, as after an unreadable DROC date.
   */
  public String getDateDebutTheoriqueString() {
    return mDateDebutTheorique == null ? "" : mFormater.format(mDateDebutTheorique);
  }

  public void setDateDebutTheorique(Date pDate) {
    mDateDebutTheorique = pDate;
  }


  public String getDateDebutPrevString() {
    return mDateDebutPrev == null ? "" : mFormater.format(mDateDebutPrev);

  }

  public void setDateDebutPrev(Date pDate) {
    mDateDebutPrev = pDate;
  }

  /**
   * Inclusive end: the duration minus one is added, so a 5-day bar starting on day 1 ends on day 5
   * and a 1-day bar ends on its start day.
   */
  public Date getDateFinPrev() {
    Calendar lCal = Calendar.getInstance();
    lCal.setTime(mDateDebutPrev);
    lCal.add(Calendar.DATE, mDureePrev * mCoef - 1);
    return lCal.getTime();
  }

  /**
   * Same inclusive rule as getDateFinPrev, applied to the theoretical start and duration.
   */
  public Date getDateFinTheorique() {
    Calendar lCal = Calendar.getInstance();
    lCal.setTime(mDateDebutTheorique);
    lCal.add(Calendar.DATE, mDureeTheorique * mCoef -1);
    return lCal.getTime();
  }

  public String getDateFinPrevString() {
    return mFormater.format(getDateFinPrev());
  }

  public String getDateFinTheoriqueString() {
    return mFormater.format(getDateFinTheorique());
  }

  /**
   * Returns a 1-based column: whole days between the first column and pDate, plus one. Adding half
   * a day before truncating rounds to the nearest whole day, so an hour lost to a clock shift does
   * not drop a column: pDate 1 day 23 h after the first column gives 2 days 11 h, truncated to 2,
   * plus 1 = column 3.
   */
  public static int getNumeroJour(Date pDatePremiereColonne, Date pDate) {
    long lDatePremiereColonne = pDatePremiereColonne.getTime();
    long lDate = pDate.getTime();
    long l43200000 = (long) 43200000;
    lDate += l43200000; // décalage d'une demi-journée avant l'arrondi au jour
    long lNumColonne;
    // Dates at or before the first column, after the half-day shift, clamp to column 1 instead of
    // going to zero or below.
    if (lDate - lDatePremiereColonne <= 0) {
      lNumColonne = 1;
    } else {
      lNumColonne = (lDate - lDatePremiereColonne) / ((long) (24 * 3600 * 1000)) + 1;
    }
    return (int) lNumColonne;
  }

  /**
   * The four getNumeroCase methods give the column of a start or inclusive end date, with
   * pDateDebut as the first column.
   */
  public int getNumeroCaseDateDebutPrev(Date pDateDebut) {
    return getNumeroJour(pDateDebut, this.mDateDebutPrev);
  }

  public int getNumeroCaseDateDebutTheorique(Date pDateDebut) {
    return getNumeroJour(pDateDebut, this.mDateDebutTheorique);
  }
  public int getNumeroCaseDateFinTheorique(Date pDateDebut) {
    return getNumeroJour(pDateDebut, getDateFinTheorique());
  }

  public int getNumeroCaseDateFinPrev(Date pDateDebut) {
    return getNumeroJour(pDateDebut, getDateFinPrev());
  }

  @Override
  public String toString() {
    return "PlanningGanttFamille [" +
      "mEstAAfficher=" + mEstAAfficher +
      ", mPointDeControle=" + mPointDeControleBO +
      ", mFamille=" + mFamille +
      ", mDateDebutTheorique=" + mDateDebutTheorique +
      ", mDateDebutPrev=" + mDateDebutPrev +
      ", mDateDebutPrevAuto=" + mDateDebutPrevAuto +
      ", mDureeTheorique=" + mDureeTheorique +
      ", mDureePrev=" + mDureePrev +
      ", mTransition=" + mTransition +
      ", mFamilleLiee=" + mFamilleLiee +
      ", mFormater=" + mFormater +
      "]";
  }

  /**
   * Copy constructor: both start dates are copied into new Date objects, so moving the copy's
   * dates leaves the source alone, while the control point and linked family stay shared
   * references.
   */
  public PlanningGanttFamilleBO(PlanningGanttFamilleBO pAPartirDeCelleCi) {
    this.mEstAAfficher = pAPartirDeCelleCi.mEstAAfficher;
    this.mPointDeControleBO = pAPartirDeCelleCi.mPointDeControleBO;
    this.mFamille = pAPartirDeCelleCi.mFamille;
    this.mDateDebutTheorique = new Date(pAPartirDeCelleCi.mDateDebutTheorique.getTime());
    this.mDateDebutPrev = new Date(pAPartirDeCelleCi.mDateDebutPrev.getTime());
    this.mDateDebutPrevAuto = pAPartirDeCelleCi.mDateDebutPrevAuto;
    this.mDureeTheorique = pAPartirDeCelleCi.mDureeTheorique;
    this.mDureePrev = pAPartirDeCelleCi.mDureePrev;
    this.mTransition = pAPartirDeCelleCi.mTransition;
    this.mFamilleLiee = pAPartirDeCelleCi.mFamilleLiee;

  }
}
