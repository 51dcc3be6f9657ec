/*
 * Carries a current version number and a download URL as Gson-exposed fields, each read through a
 * plain getter.
 */
package com.zenvarix.sevenperso.objet_metier;

import com.google.gson.annotations.Expose;

public class MiseAJourSeven {

    @Expose
    Integer mVersionActuelle;

    public Integer getVersionActuelle() {return mVersionActuelle;}

    @Expose
    String mUrlTelechargement;

    public String getUrlTelechargement() {return mUrlTelechargement;}
}
