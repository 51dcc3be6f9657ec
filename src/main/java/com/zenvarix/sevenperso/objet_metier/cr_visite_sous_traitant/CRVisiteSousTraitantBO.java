/*
 * Builds the report lines for a subcontractor visit and can later refresh their email addresses.
 * It makes one line per family in the table held by FacVue.mFAC, keeping only families that have a
 * status and are not "Hors famille". The constructor and metAJourMail walk that table in the same
 * order, so line k in mLignes matches the k-th kept family. The set of families must therefore not
 * change between the two calls.
 */
package com.zenvarix.sevenperso.objet_metier.cr_visite_sous_traitant;

import android.app.Activity;

import com.zenvarix.sevenperso.fac.fac.FacVue;
import com.zenvarix.sevenperso.objet_metier.PointDeControleBO;
import com.zenvarix.sevenperso.objet_metier.StatutDeFamilleDePC;

import java.util.ArrayList;
import java.util.HashMap;

public class CRVisiteSousTraitantBO {


   public static final String TAG_CR_SOUS_TRAITANT = "cr_visite_sous_traitant";
   public static final String TAG_COMMENTAIRE_GENERAL = "commentaire_general";
   public static final String TAG_LIGNE = "ligne";
 //lignes
   public ArrayList<LigneCRVisiteSousTraitantBO> mLignes = new ArrayList<>();

//commentaire gal
   public String mCommentaireGeneral="";

    public CRVisiteSousTraitantBO() {
    }

    public CRVisiteSousTraitantBO(ArrayList<String> mTableauDesFamillesDePC, ArrayList<ArrayList<PointDeControleBO>> mTableauDesPCClassesParFamille, Activity pActivity) {
        // i counts every family, skipped ones included, so it stays aligned with the parallel list
        // of points grouped by family.
        int i=0;
        for (String lFamille:FacVue.mFAC.mTableauDesFamillesDePC) {
            if(FacVue.mFAC.getMapDesStatutsDesFamillesDePC().get(lFamille)!=null && !"Hors famille".equals(lFamille) ){
                // Only the family's first point supplies the subcontractor name and email, so each
                // kept family needs at least one point.
                PointDeControleBO lPremierPC = FacVue.mFAC.mTableauDesPCClassesParFamille.get(i).get(0);
                LigneCRVisiteSousTraitantBO lLigneCRVisiteSousTraitantBO=new LigneCRVisiteSousTraitantBO(lFamille,lPremierPC.mSousTraitant,lPremierPC.mSousTraitantEmail,true,"",pActivity);

                mLignes.add(lLigneCRVisiteSousTraitantBO);

            }
            i++;
        }

    }

    public void metAJourMail(ArrayList<String> pTableauDesFamillesDePC, HashMap<String, StatutDeFamilleDePC> pMapDesStatutsDesFamillesDePC, ArrayList<ArrayList<PointDeControleBO>> pTableauDesPCClassesParFamille) {
        int lIndiceTableau=0;
        // This index advances only for kept families, so it follows mLignes as the constructor
        // filled it, while lIndiceTableau follows the full table.
        int lIndiceVue=0;
        for (String lFamille:FacVue.mFAC.mTableauDesFamillesDePC) {
            if(FacVue.mFAC.getMapDesStatutsDesFamillesDePC().get(lFamille)!=null && !"Hors famille".equals(lFamille) ){
                PointDeControleBO lPremierPC = FacVue.mFAC.mTableauDesPCClassesParFamille.get(lIndiceTableau).get(0);
                mLignes.get(lIndiceVue).setMail(lPremierPC.mSousTraitantEmail);
                lIndiceVue++;

            }
            lIndiceTableau++;
        }
    }

}
