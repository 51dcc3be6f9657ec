/*
 * Holds one line of the visit report: family, subcontractor, a send flag, extra notes and an email
 * address. When no address is given, the email falls back to the device contacts. Both
 * constructors end in metAJourMail, and setMail only ever replaces the address with a non-empty
 * value.
 */
package com.zenvarix.sevenperso.objet_metier.cr_visite_sous_traitant;

import android.app.Activity;

import com.zenvarix.gestion_contact.ContactsFonctions;

import org.w3c.dom.Element;

public class LigneCRVisiteSousTraitantBO {

    public static String TAG_FAMILLE = "famille";
    public static String TAG_SOUS_TRAITANT = "sous_traitant";
    public static String TAG_DIFFUSION = "diffusion";
    public static String TAG_PRECISIONS = "precisions";

    public String mFamille;
    public String mSousTraitant;
    public boolean mDiffusion=true;
    public String mPrecisions="";

    private String mMail="";



    /**
     * pSousTraitantEmail must not be null, since metAJourMail calls isEmpty on it.
     */
    public LigneCRVisiteSousTraitantBO(String pFamille, String pSousTraitant, String pSousTraitantEmail, boolean pDiffusion, String pPrecisions, Activity pActivity) {
        mFamille = pFamille;
        mSousTraitant = pSousTraitant;
        mMail = pSousTraitantEmail;
        mDiffusion=pDiffusion;
        mPrecisions=pPrecisions;
        metAJourMail(pActivity);
    }

    private void metAJourMail(Activity pActivity) {
        // A contact lookup by subcontractor name runs only when no address is set yet. An id of 0
        // means no contact was found, and the address stays empty.
        if (mMail.isEmpty()) {
            int lId = ContactsFonctions.queryContactIDFromName(mSousTraitant,pActivity);
            if (lId != 0) {
                mMail = ContactsFonctions.queryBestEmailAddressForContact(lId,pActivity);
            }
        }

    }

    public LigneCRVisiteSousTraitantBO(Element pElementDeTravaux, Activity pActivity) {
        mFamille=pElementDeTravaux.getAttribute(TAG_FAMILLE);
        mSousTraitant=pElementDeTravaux.getAttribute(TAG_SOUS_TRAITANT);
        // Boolean.valueOf gives true only for "true", ignoring case, so a missing attribute, read
        // as an empty string, gives false.
        mDiffusion=Boolean.valueOf(pElementDeTravaux.getAttribute(TAG_DIFFUSION));
        mPrecisions=pElementDeTravaux.getAttribute(TAG_PRECISIONS);
        metAJourMail(pActivity);
    }

    public void setMail(String pMail){
        if(pMail!=null && !pMail.isEmpty()){
            mMail=pMail;
        }

    }

    public String getMail(){
        return (mMail);
    }
}
