/*
 * Represents one record loaded from the XML file inside a client's folder and sub-folder; the
 * field names and `toString` call it a "FicheEcart". The constructor builds the path and lets
 * `FichierXml.litSav` fill the public fields, then keeps that `FichierXml` for later reads.
 * Corrective actions are fetched from it lazily on the first `getmActionsCorrectives` call and
 * cached. The not-done subset is built once from that list and sorted by its `mPourLe` date.
 * `toString` lists the actions, so printing a `Sav` also triggers the first load.
 */
package com.zenvarix.sevenperso.objet_metier;

import android.content.Context;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.FichierXml;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class Sav {

    /**
     * Eleven names in stored order; several of them are also declared as single constants below.
     */
    public static final String[] FICHE_ECART_TAGS = {
            "num_fiche",
            "date_ecart",
            "etat_ecart",
            "code_pc",
            "travaux_concernes",
            "reproductible",
            "amelioration",
            "description_ecart",
            "consequences_ecart",
            "note",
            "nb_actions_correctives"
    };

    public static final String TAG_NUMERO = "num_fiche";
    public static final String TAG_DATE_CREATION = "date_ecart";
    public static final String TAG_NB_ACTIONS_CORRECTIVES = "nb_actions_correctives";
    public static final String TAG_REPRODUCTIBLE = "reproductible";
    public static final String TAG_TRAVAUX_CONCERNES = "travaux_concernes";
    public static final String TAG_CONSEQUENCES = "consequences_ecart";
    public static final String TAG_NOTE = "note";
    public static final String TAG_AMELIORATION = "amelioration";

    public String mNumero;
    public String mDateCreation;
    public String mEtat;
    public String mCodePC;
    public String mTravauxConcernes;
    public String mReproductible;
    public String mAmelioration;
    public String mDescription;
    public String mConsequences;
    public String mNote;
    public int mNbActionsCorrectives;
    public FichierXml mFichierXML;
    /**
     * Null until the first `getmActionsCorrectives` call, then cached.
     */
    private ArrayList<ActionCorrective> mActionsCorrectives;


    private ArrayList<ActionCorrective> mActionsCorrectivesNonRealisees;

    /**
     * Example: client "C1" and sub-folder "FE2" give `<dir>/C1/<sav dir>/FE2/.C1_FE2.xml`, a file
     * name that begins with a dot.
     */
    public Sav(String pNomDossierClient, String pRepertoireFE, Context pContext) {
        FichierXml lFichierXml = new FichierXml(Constantes.REPERTOIRE_DOSSIER_CLIENT + "/"
                + pNomDossierClient + "/" + Constantes.NOM_REPERTOIRE_CR_SAV + "/" + pRepertoireFE +
                "/." +  pNomDossierClient + "_" + pRepertoireFE + ".xml", pContext);
        this.mFichierXML = lFichierXml;
        mFichierXML.litSav(this);
    }

    /**
     * The empty list made first is replaced by whatever `getListeActionCorrective` returns; if
     * that is null, the cache stays null and the next call asks again.
     */
    public ArrayList<ActionCorrective> getmActionsCorrectives() {
        if (mActionsCorrectives == null) {
            mActionsCorrectives = new ArrayList<ActionCorrective>();
            mActionsCorrectives = mFichierXML.getListeActionCorrective();
        }
        return mActionsCorrectives;
    }

    /**
     * The filtered list is built once, but it is sorted again in place on every call, so any list
     * a caller already holds is reordered too.
     */
    public ArrayList<ActionCorrective> getmActionsCorrectivesNonRealisees() {
        if (mActionsCorrectivesNonRealisees == null) {
            mActionsCorrectivesNonRealisees = new ArrayList<>();
            if (mActionsCorrectives == null) {
                mFichierXML.getListeActionCorrective();
            }
            // Goes through the getter so that the full list is loaded and cached if it is not
            // already.
            for (ActionCorrective lAC : this.getmActionsCorrectives()) {
                if (!lAC.mRealisee) {
                    mActionsCorrectivesNonRealisees.add(lAC);
                }
            }
        }
        Collections.sort(this.mActionsCorrectivesNonRealisees,
                new TriChronologiqueDateActionDeReprise());
        return mActionsCorrectivesNonRealisees;
    }

    @Override
    public String toString() {
        return "FicheEcart [mNumero=" + mNumero + ", mDateCreation=" + mDateCreation
                + ", mEtat=" + mEtat + ", mCodePC=" + mCodePC + ", mTravauxConcernes=" + mTravauxConcernes
                + ", mReproductible=" + mReproductible + ", mAmelioration=" + mAmelioration
                + ", mDescription=" + mDescription + ", mConsequences=" + mConsequences
                + ", mNote=" + mNote + ", mNbActionsCorrectives=" + mNbActionsCorrectives
                + ", mFichierXML=" + mFichierXML + ", mActionsCorrectives=" + actionsCorrectivesToString() + "]";
    }

    /**
     * Each action's text is followed by a dashed separator line.
     */
    private String actionsCorrectivesToString() {
        String lRetString = "\nActions correctives :\n";
        for (ActionCorrective lAC : this.getmActionsCorrectives()) {
            lRetString += lAC.toString();
            lRetString += "-----------------------\n";
        }

        return lRetString;
    }

    /**
     * Typed on `Object` and casts both arguments to `ActionCorrective`, so it only works on lists
     * of that type.
     */
    class TriChronologiqueDateActionDeReprise implements Comparator<Object> {
        @Override
        public int compare(Object object1, Object object2) {
            // Only used to place unparsable dates; parsable ones return `Date.compareTo` directly.
            int lRetInt = 1;
            ActionCorrective lAC1 = (ActionCorrective) object1;
            ActionCorrective lAC2 = (ActionCorrective) object2;

            // A new formatter is created on each comparison.
            SimpleDateFormat lFormatter = new SimpleDateFormat("dd/MM/yyyy");
            Date l1 = null, l2 = null;
            try {
                l1 = lFormatter.parse(lAC1.mPourLe);
            } catch (ParseException lEx) {
                // A date that fails to parse sorts after every valid date; two such dates are equal.
            }
            try {
                l2 = lFormatter.parse(lAC2.mPourLe);
            } catch (ParseException lEx) {
            }
            if (l1 == null || l2 == null) {
                return l1 == l2 ? 0 : (l1 == null ? lRetInt : -lRetInt);
            }

            // Ascending order, earliest `mPourLe` first: "02/01/2025" sorts before "10/01/2025".
            lRetInt = l1.compareTo(l2);
            return lRetInt;
        }
    }
}
