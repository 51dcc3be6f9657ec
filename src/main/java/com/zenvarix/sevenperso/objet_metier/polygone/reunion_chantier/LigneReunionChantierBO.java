/*
 * Describes one company line of a site meeting report: family, subcontractor, attendance and send
 * flags, contact details and the planned start shown as a week and a year. A line is built either
 * from a planning family or from a saved element. Both paths call setDescriptionEntreprise to
 * refill contact data from the device contacts, then set the start through
 * setDemarragePrevIntervention. The saved-element path finds its start date by matching its family
 * name against the planning families held by FacVue.mFAC.
 */
package com.zenvarix.sevenperso.objet_metier.polygone.reunion_chantier;

import android.app.Activity;

import com.zenvarix.gestion_contact.ContactsFonctions;
import com.zenvarix.sevenperso.fac.fac.FacVue;
import com.zenvarix.sevenperso.objet_metier.PlanningGanttFamilleBO;

import java.util.Calendar;
import java.util.Date;

import org.w3c.dom.Element;

public class LigneReunionChantierBO {

    public String mFamille;
    public String mSousTraitant;
    public String mTagCodeLigne;
    public boolean mPresent = false;
    public boolean mRetard = false;
    public boolean mConvie = false;
    public boolean mDiffusion = true;
    public String mPrecisions = "";

    public String mMail = "";
    public String mEntreprise = "";
    public String mAdressePostale = "";
    public String mTel = "";
    public String mFax = "";


    public String mDescriptionEntreprise = "";
    public String mDemarragePrevIntervention = "";

    public static String TAG_FAMILLE = "famille";
    public static String TAG_DESCRIPTION_ENTREPRISE = "description_entreprise";
    public static String TAG_SOUS_TRAITANT = "sous_traitant";
    public static String TAG_PRESENT = "present";
    public static String TAG_RETARD = "retard";
    public static String TAG_CONVIE = "convie";
    public static String TAG_DIFFUSION = "diffusion";
    public static String TAG_PRECISIONS = "precisions";

    /**
     * The caller passes pNomFamille already stripped of any class prefix. The subcontractor comes
     * from the planning family's point of control, and the start from its planned start date.
     */
    public LigneReunionChantierBO(PlanningGanttFamilleBO pPGF, String pNomFamille, Activity pActivity) {
        setDescriptionEntreprise(pPGF.mPointDeControleBO.mSousTraitant, pActivity);//bon ca récupère les info sur le sous trantiste et ca construit la description.
        mFamille = pNomFamille;//j'utilise une ligne sans le numero de classe c'est plus conforme à l'attendu
        setDemarragePrevIntervention(pPGF.mDateDebutPrev);
    }

    public LigneReunionChantierBO(Element pElementDeTravaux, Activity pActivity) {
        mSousTraitant = pElementDeTravaux.getAttribute(TAG_SOUS_TRAITANT);
        mFamille = pElementDeTravaux.getAttribute(TAG_FAMILLE);
        mDescriptionEntreprise = pElementDeTravaux.getAttribute(TAG_DESCRIPTION_ENTREPRISE);
        mPresent = Boolean.valueOf(pElementDeTravaux.getAttribute(TAG_PRESENT));
        mRetard = Boolean.valueOf(pElementDeTravaux.getAttribute(TAG_RETARD));
        mConvie = Boolean.valueOf(pElementDeTravaux.getAttribute(TAG_CONVIE));
        mDiffusion = Boolean.valueOf(pElementDeTravaux.getAttribute(TAG_DIFFUSION));
        mPrecisions = pElementDeTravaux.getAttribute(TAG_PRECISIONS);
        // This runs after the attributes are read, so the description taken from the element is
        // replaced by one rebuilt from current contact data.
        setDescriptionEntreprise(mSousTraitant, pActivity);//bon ca récupère les info sur le sous trantiste et ca construit la description.
        //je doit retrouver la date prev de la famille associée à ce sous traintant!!!
        PlanningGanttFamilleBO lPFGRecherchee = null;
        String lStringFamilleAComparer;
        for (PlanningGanttFamilleBO lPGF : FacVue.mFAC.mTableauDesPlanningGanttFamilleBO) {
            // A name like "-1- Gros oeuvre", with a '-' at positions 0 and 2, is compared as "Gros
            // oeuvre"; other names are compared whole. A name must be non-empty, and at least
            // three characters long when it starts with '-'.
            if ((lPGF.mFamille.trim().substring(0, 1).equals("-") && lPGF.mFamille.trim().substring(2, 3).equals("-"))) {
                lStringFamilleAComparer = lPGF.mFamille.trim().substring(3).trim();
            } else {
                lStringFamilleAComparer = lPGF.mFamille;
            }
            // The first matching planning family wins; later ones with the same name are not
            // examined.
            if (lStringFamilleAComparer.equals(mFamille)) {
                lPFGRecherchee = lPGF;
                break;
            }
        }
        if (lPFGRecherchee == null) {
            mDemarragePrevIntervention = "Famille non trouvée";
        } else {
            setDemarragePrevIntervention(lPFGRecherchee.mDateDebutPrev);
        }

    }

    public void setDemarragePrevIntervention(Date pDate) {
        Calendar lCal = Calendar.getInstance();
        lCal.setTime(pDate);
        // The week number follows the default locale's rules, and the year printed is the one
        // that week belongs to, so a late-December day counted as week 1 prints the next year.
        int lSemaine = lCal.get(Calendar.WEEK_OF_YEAR);
        int lAnnee = lCal.get(Calendar.YEAR);
        if (lSemaine == 1 && lCal.get(Calendar.MONTH) == Calendar.DECEMBER) {
            lAnnee++;
        } else if (lSemaine >= 52 && lCal.get(Calendar.MONTH) == Calendar.JANUARY) {
            // Likewise, a January day counted in week 52 or 53 belongs to the previous year's last
            // week, so one year is taken off.
            lAnnee--;
        }
        // This gives text of the form "Semaine 5 Année <year>".
        mDemarragePrevIntervention = "Semaine " + lSemaine + " Année " + lAnnee;

    }

    public void setDescriptionEntreprise(String pSousTraitant, Activity pActivity) {
        mSousTraitant = pSousTraitant;
        // pSousTraitant must not be null. The placeholder name only sets a prompt text, and mail,
        // phone and the other contact fields keep whatever they held.
        if (pSousTraitant.equals("Sous-traitant")) {
            mDescriptionEntreprise = "Cliquez ici pour sélectionner un contact";
        } else {
            // The contact fields are cleared first, so a name with no matching contact (id 0)
            // leaves them empty instead of keeping data from an earlier subcontractor.
            mEntreprise = "";
            mMail = "";
            mTel = "";
            mFax = "";
            mAdressePostale = "";
            int lId = ContactsFonctions.queryContactIDFromName(pSousTraitant, pActivity);
            if (lId != 0) {
                mMail = ContactsFonctions.queryBestEmailAddressForContact(lId, pActivity);
                mTel = ContactsFonctions.queryBestPhoneNumberForContact(lId, pActivity);
                mFax = ContactsFonctions.queryBestFaxForContact(lId, pActivity);
                mAdressePostale = ContactsFonctions.queryWorkPostalAddressForContact(lId, pActivity);
                if (mAdressePostale == null) {
                    mAdressePostale = "";
                }
                mEntreprise = ContactsFonctions.queryOrganizationForContact(lId, pActivity);
                if (mEntreprise == null) {
                    mEntreprise = "";
                }
            }

            // The description joins, with " - ", the organisation (or the subcontractor name when
            // there is none), then the name, phone, fax, address and mail. With no contact found,
            // a subcontractor X gives "X - X -  -  -  - ".
            mDescriptionEntreprise = (mEntreprise.isEmpty() ? mSousTraitant : mEntreprise) + " - " + pSousTraitant + " - " + mTel + " - " + mFax + " - " + mAdressePostale + " - " + mMail;
        }
    }


}
