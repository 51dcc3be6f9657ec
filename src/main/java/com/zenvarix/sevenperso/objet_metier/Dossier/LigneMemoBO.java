/*
 * Plain memo line: a title plus a done flag, with the tag names for its stored form.
 */
package com.zenvarix.sevenperso.objet_metier.Dossier;

public class LigneMemoBO {
    String mIntitule ;
    boolean mFait ;

    /**
     * `mFait` keeps its Java default of false here.
     */
    public LigneMemoBO(String pIntitule) {
        this.mIntitule = pIntitule;
    }

    public LigneMemoBO(String pIntitule, boolean pIsFait) {
        this.mIntitule = pIntitule;
        this.mFait = pIsFait;
    }

    public boolean ismFait() { return mFait;}

    public void setmFait(boolean mFait) {
        this.mFait = mFait;
    }

    public String getmIntitule() {
        return mIntitule;
    }

    public void setmIntitule(String mIntitule) {
        this.mIntitule = mIntitule;
    }

    public static final String TAG_MEMO = "memo";
    public static final String TAG_INTITULE = "intitule";
    public static final String TAG_FAIT = "fait";
}
