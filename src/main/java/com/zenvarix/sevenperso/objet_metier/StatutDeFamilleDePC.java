/*
 * Pairs a status code with the most recent and oldest dates of a group; the six constants give the
 * status values 0 to 5.
 */
package com.zenvarix.sevenperso.objet_metier;

import java.util.Date;

public class StatutDeFamilleDePC {
    public static int PAS_DE_PC_COCHE = 0;
    public static int AU_MOINS_UN_PC_COCHE = 1;
    public static int TOUS_PC_COCHES = 2;
    public static int FAMILLE_TERMINE_UN_PC_NON_CONFORME_TRAITE = 3;
    public static int FAMILLE_EN_COURS_UN_PC_NON_CONFORME_TRAITE = 4;
    public static int UN_PC_NON_CONFORME_NON_TRAITE = 5;

    /**
     * Expected to be one of the six constants above, though the constructor stores any integer
     * without checking.
     */
    public int mStatut;
    public Date mDateLaPlusRecente;
    public Date mDateLaPlusAncienne;

    public StatutDeFamilleDePC(int pStatut, Date pDateLaPlusRecente, Date pDateLaPlusAncienne) {
        this.mStatut = pStatut;
        this.mDateLaPlusRecente = pDateLaPlusRecente;
        this.mDateLaPlusAncienne = pDateLaPlusAncienne;
    }
}
