/*
 * Holds a progress stage as a title and a text. `mNumeroDeVersion` is a static, non-final field
 * shared by every instance, starting at `NUMERO_VERSION_1`.
 */
package com.zenvarix.sevenperso.objet_metier;

public class StadeAvancementBO {

    public static final String TAG_PREF_STADE_AVANCEMENT = "SA";

    public static final String NUMERO_VERSION_1 = "NVER1";

    /**
     * Assigning this changes the value seen through the class by all code, not a per-object value.
     */
    public static String mNumeroDeVersion = NUMERO_VERSION_1;

    private String mIntituleStadeAvancement;

    private String mTexteStadeAvancement;

    public StadeAvancementBO(String pIntituleStadeAvancement, String pTexteStadeAvancement) {
        this.mIntituleStadeAvancement = pIntituleStadeAvancement;
        this.mTexteStadeAvancement = pTexteStadeAvancement;
    }

    public String getmIntituleStadeAvancement() {
        return mIntituleStadeAvancement;
    }

    public void setmIntituleStadeAvancement(String mIntituleStadeAvancement) {
        this.mIntituleStadeAvancement = mIntituleStadeAvancement;
    }

    public String getmTexteStadeAvancement() {
        return mTexteStadeAvancement;
    }

    public void setmTexteStadeAvancement(String mTexteStadeAvancement) {
        this.mTexteStadeAvancement = mTexteStadeAvancement;
    }
}
