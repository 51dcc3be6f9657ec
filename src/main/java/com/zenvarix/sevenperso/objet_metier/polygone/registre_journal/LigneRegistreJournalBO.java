/*
 * Plain data for one row of the site log register: a label, a code, control and compliance dates
 * as text, four status flags and an observation, with TAG strings naming the matching attributes.
 */
package com.zenvarix.sevenperso.objet_metier.polygone.registre_journal;

public class LigneRegistreJournalBO{
    public String mIntitule;
    public String mTagCodeLigne;
    public String mControleLe="";
    public String mConformeLe="";
    public boolean mConforme;
    public boolean mNonConforme;
    public boolean mNonVu;
    public boolean mSansObjet;
    public String mObservation="";

    public static String TAG_INTITULE="intitule";
    public static String TAG_DATE_CONTROLE_LE="controle_le";
    public static String TAG_DATE_CONFORME_LE="conforme_le";
    public static String TAG_CONFORME="conforme";
    public static String TAG_NON_CONFORME="non_conforme";
    public static String TAG_NON_VU="non_vu";
    public static String TAG_SANS_OBJET="sans_objet";
    public static String TAG_OBSERVATION="observation";

    /**
     * Sets only the label and code; the dates and observation start empty and all four flags start
     * false.
     */
    public LigneRegistreJournalBO(String intitule, String pTag) {
        mIntitule = intitule;
        mTagCodeLigne=pTag;
    }

    public LigneRegistreJournalBO() {}


}
