/*
 * Holds the Gantt settings of one work family: a display flag, a linked family, a percentage and a
 * table of durations and transitions. The constants are the string keys under which such settings
 * are stored as preferences. PlanningGanttFamilleBO reads the linked family's name from here and
 * looks up its duration row in the table.
 */
package com.zenvarix.sevenperso.objet_metier;

import android.util.SparseArray;

public class ParametresFamilleGanttBO {

  public static final String TAG_PREF_FAMILLE = "F_";
  public static final String TAG_PREF_FAMILLE_DUREE = "mDuree_";
  public static final String TAG_PREF_FAMILLE_TRANSITION = "mTransition_";
  public static final String TAG_PREF_FAMILLE_COCHER_SI_AFFICHER = "mCocherSiAfficher";
  public static final String TAG_PREF_FAMILLE_POURCENTAGE_APPEL_DE_FOND = "mPourcentageAppelDeFond";
  public static final String TAG_PREF_FAMILLE_FAMILLE_LIEE = "mFamilleLiee";

  public String mFamille;
  public ParametresFamilleGanttBO mFamilleLiee;
  public boolean mCocherSiAfficher = true;
  public int mPourcentageAppelDeFond;

  /**
   * Keyed by a number of months: PlanningGanttFamilleBO looks it up with pNbMois and throws when
   * the key is absent.
   */
  public SparseArray<DureeTransition> mTableauDureeTransition;

  /**
   * Only the name is set here, so the linked family and the table stay null and mCocherSiAfficher
   * keeps its default of true.
   */
  public ParametresFamilleGanttBO(String pFamille) {
    this.mFamille = pFamille;
  }

  public ParametresFamilleGanttBO(String pFamillle, boolean pCocherSiAfficher, ParametresFamilleGanttBO pFamilleLiee, int pPourcentageAppelDeFond, SparseArray<DureeTransition> pTableauDureeTransition) {
    this.mFamille = pFamillle;
    this.mCocherSiAfficher = pCocherSiAfficher;
    this.mFamilleLiee = pFamilleLiee;
    this.mPourcentageAppelDeFond = pPourcentageAppelDeFond;
    this.mTableauDureeTransition = pTableauDureeTransition;

  }


  @Override
  public String toString() {
    String lRet = "ParametresFamilleGantt [mFamille=" + mFamille + ", " +
      "mCocherSiAfficher=" + mCocherSiAfficher + ", mFamilleLiee=" + mFamilleLiee.mFamille + ", mPourcentageAppelDeFond=" + mPourcentageAppelDeFond + ", mTableauDureeTransition= [ ";
    for (int i = 0; i < mTableauDureeTransition.size(); i++) {
      lRet += mTableauDureeTransition.keyAt(i) + "(";
      lRet += mTableauDureeTransition.valueAt(i).mDuree + ",";
      lRet += mTableauDureeTransition.valueAt(i).mTransition + ") ";


    }
    lRet += "]";
    return lRet ;
  }


}
