/*
 * Snapshots one family's Gantt bar as column numbers counted from a first day, along with the
 * family name, a status and the auto flag, for a subcontractor report. Each column comes from
 * PlanningGanttFamilleBO.getNumeroJour, so values are 1-based and clamp to 1 for dates on or
 * before the first day.
 */
package com.zenvarix.sevenperso.objet_metier;

import com.zenvarix.sevenperso.Constantes;

import java.util.Date;

public class PlanningGanttFamillePourRapportSoustraitant {

  public String mFamille;
  public int mStatut;

  public int mCaseDebutTheorique;
  public int mCaseDebutPrev;
  public boolean mDateDebutPrevAuto = true;
  public int mCaseFinTheorique;
  public int mCaseFinPrev;

  public PlanningGanttFamillePourRapportSoustraitant(PlanningGanttFamilleBO pPlanningGanttFamilleBO, Date pDatePremierJour, int pStatut) {
    this.mFamille = pPlanningGanttFamilleBO.mFamille;
    this.mCaseDebutTheorique = pPlanningGanttFamilleBO.getNumeroCaseDateDebutTheorique(pDatePremierJour);
    this.mCaseDebutPrev = pPlanningGanttFamilleBO.getNumeroCaseDateDebutPrev(pDatePremierJour);
    this.mDateDebutPrevAuto = pPlanningGanttFamilleBO.mDateDebutPrevAuto;
    if (Constantes.UTILISER_FONCTION_PLANNING_GANTT_SEMAINE_BOOL) {
    }

    // End columns use the inclusive end dates, so a 1-day bar has equal start and end columns.
    this.mCaseFinTheorique = pPlanningGanttFamilleBO.getNumeroCaseDateFinTheorique(pDatePremierJour);
    this.mCaseFinPrev = pPlanningGanttFamilleBO.getNumeroCaseDateFinPrev(pDatePremierJour);

    this.mStatut = pStatut;
  }

}
