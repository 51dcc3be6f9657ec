/*
 * Holds a site meeting report: MOA and BE attendance and send flags, bad-weather days and their
 * description, next meeting date, progress, conformity, delay, work still to do, and one
 * LigneReunionChantierBO per family. The main constructor reduces the planning families held by
 * FacVue.mFAC to those that should be shown. It merges classes of the same family into one line
 * and builds the lines in the order the families were met.
 */
package com.zenvarix.sevenperso.objet_metier.polygone.reunion_chantier;

import android.app.Activity;

import com.zenvarix.sevenperso.fac.fac.FacVue;
import com.zenvarix.sevenperso.objet_metier.PlanningGanttFamilleBO;
import com.zenvarix.sevenperso.objet_metier.StatutDeFamilleDePC;

import java.util.ArrayList;
import java.util.HashMap;

public class ReunionChantierBO {
    public static final String TAG_REUNION_CHANTIER = "reunion_chantier";
    public static final String TAG_LIGNE = "ligne";
    public static final String TAG_CODE_LIGNE = "ligne";
    public static final String TAG_MOA_PRESENT = "moa_present";
    public static final String TAG_MOA_DIFFUSION = "moa_diffusion";
    public static final String TAG_BE_PRESENT = "be_present";
    public static final String TAG_BE_DIFFUSION = "be_diffusion";
    public static final String TAG_NB_JOURS_INTEMPERIES = "nb_jours_intemperies";
    public static final String TAG_DATE_PROCHAINE_REUNION = "date_prochaine_reunion";
    public static final String TAG_AVANCEMENT_DES_TRAVAUX = "avancement_des_travaux";
    public static final String TAG_CONFORME = "conforme";
    public static final String TAG_DESCRIPTION_RETARD = "description_retard";
    public static final String TAG_TRAVAUX_A_REALISER = "travaux_a_realiser";
    public static final String TAG_DESCRIPTION_INTEMPERIES = "description_intemperies";


    public boolean mIsMOAPresent;

    public boolean mIsMOADiffusion;

    public boolean mIsBEPresent = false;

    public boolean mIsBEDiffusion;

    public int mNbJoursIntemperies = 0;

    public String mDateProchaineReunion = "Choisir la date ...";

    public String mAvancementDesTravaux = "";
    /**
     * This field is boxed so it can be null, meaning conformity has not been answered yet, besides
     * true and false.
     */
    public Boolean mIsConforme = null;

    public String mDescriptionRetard = "";

    public String mTravauxARealiser = "";

    public String mDescriptionIntemperies = "";



    /**
     * This stays null after the no-argument constructor; only the second constructor fills it.
     */
    public LigneReunionChantierBO[] mLignes;

    public ReunionChantierBO() {
    }

    public ReunionChantierBO(ArrayList<PlanningGanttFamilleBO> pPlanningGanttFamilleBO, HashMap<String, StatutDeFamilleDePC> pMapDesStatutsDesFamillesDePC, Activity pActivity) {
        ArrayList<PlanningGanttFamilleBO> mListeDesFamillesSansDoublons = new ArrayList<>();
        ArrayList<String> mListeLigneFamille = new ArrayList<>();
        StatutDeFamilleDePC lStatut;
        int i;
        String lFamille;
        for (PlanningGanttFamilleBO lPFG : FacVue.mFAC.mTableauDesPlanningGanttFamilleBO) {
            // The status is looked up with the full name, class prefix included, and only entries
            // that have a status and are marked to show are kept.
            lStatut = pMapDesStatutsDesFamillesDePC.get(lPFG.mFamille);
            if (lStatut != null && lPFG.mEstAAfficher) {
                if (lPFG.mFamille.trim().substring(0, 1).equals("-") && lPFG.mFamille.trim().substring(2, 3).equals("-")) {
                    //c'est une classe alors on le traite
                    lFamille = lPFG.mFamille.trim().substring(3).trim();
                    // This is a linear search: i equals the list size after the loop only when the
                    // stripped name is new. As a result, the first class of each family supplies
                    // its line.
                    for (i = 0; i < mListeLigneFamille.size(); i++) {
                        if (lFamille.equals(mListeLigneFamille.get(i))) {
                            break;
                        }
                    }
                    if (i == mListeLigneFamille.size()) {
                        //alors c'est une nouvelle famille
                        mListeLigneFamille.add(lFamille);
                        mListeDesFamillesSansDoublons.add(lPFG);

                    }//sinon elle existe deja
                } else {
                    // Names without a class prefix are added with no duplicate check.
                    mListeLigneFamille.add(lPFG.mFamille);
                    mListeDesFamillesSansDoublons.add(lPFG);
                }
            }
        }

        this.mLignes = new LigneReunionChantierBO[mListeDesFamillesSansDoublons.size()];
        i = 0;
        for (PlanningGanttFamilleBO lPGF : mListeDesFamillesSansDoublons) {
             // The array index i++ is evaluated before the right-hand side, so i-1 is the slot
             // being filled: on the first pass slot 0 gets name 0. The two lists were filled
             // together, so each name stays paired with its planning entry.
             this.mLignes[i++] = new LigneReunionChantierBO(lPGF,mListeLigneFamille.get(i-1),pActivity);
        }
    }

}
