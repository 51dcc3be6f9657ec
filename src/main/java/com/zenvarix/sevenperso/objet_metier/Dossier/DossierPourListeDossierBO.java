/*
 * Static date helpers working on "dd/MM/yyyy" strings. The estimated date is the DROC date plus a
 * number of months, and the real date is the first day of that same month. A third helper checks
 * whether the estimated date falls before the real one and answers with the text "true" or
 * "false". When parsing fails, a stack trace is printed and the default result (`DATE_INDEFINIE`
 * or "false") is returned.
 */
package com.zenvarix.sevenperso.objet_metier.Dossier;

import com.zenvarix.sevenperso.Fonctions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DossierPourListeDossierBO {

    /**
     * One formatter shared by all three methods; it uses default lenient parsing, so out-of-range
     * fields roll over instead of failing.
     */
    private static final SimpleDateFormat mFormatter = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * Example: "15/01/2024" with 14 gives 15 March 2025; `Calendar.add` clamps the day, so
     * "31/01/2024" plus 1 month gives 29/02/2024. The month gets 1 added because `Calendar` months
     * count from 0.
     */
    public static String calculDateEstimee(String pDateDROC, int pDelaiContractuel) {
        String lRes = DossierBO.DATE_INDEFINIE;
        if (!pDateDROC.equals(DossierBO.DATE_INDEFINIE)) {
            Calendar lCal = Calendar.getInstance();
            try {
                Date lDateDROCChoisie = mFormatter.parse(pDateDROC);
                lCal.setTime(lDateDROCChoisie);
                lCal.add(Calendar.MONTH, pDelaiContractuel);
                lRes = Fonctions.formatDate(lCal.get(Calendar.DAY_OF_MONTH), lCal.get(Calendar.MONTH) + 1,
                        lCal.get(Calendar.YEAR));
            } catch (ParseException lException) {
                lException.printStackTrace();
            }
        }

        return lRes;
    }

    /**
     * Same month arithmetic as `calculDateEstimee`, but the day is forced to 1; "15/01/2024" with
     * 14 gives the first of March 2025.
     */
    public static String calculDateReelle(String pDateDROC, int pDelaiContractuel) {
        String lRes = DossierBO.DATE_INDEFINIE;
        if (!pDateDROC.equals(DossierBO.DATE_INDEFINIE)) {
            Calendar cal = Calendar.getInstance();
            try {
                Date lDateDROCChoisie = mFormatter.parse(pDateDROC);
                cal.setTime(lDateDROCChoisie);
                cal.add(Calendar.MONTH, pDelaiContractuel);
                lRes = Fonctions.formatDate(1, cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR));
            } catch (ParseException lException) {
                lException.printStackTrace();
            }
        }

        return lRes;
    }

    /**
     * Returns "true" only when both dates are set, non-empty, different and the estimated one is
     * strictly earlier; "01/03/2025" against "15/03/2025" gives "true".
     */
    public static String dateEstimeeAvantDateReelle(String pDateEstimee, String pDateReelle) {
        String lRes = "false";
        if (!pDateReelle.equals(DossierBO.DATE_INDEFINIE) && !pDateEstimee.equals(DossierBO.DATE_INDEFINIE)
                && !pDateReelle.equals("") && !pDateEstimee.equals("") && !pDateReelle.equals(pDateEstimee)){ // Pas la peine si les 2 date sont identiques
            try {
                Date lDateEstimePourY = mFormatter.parse(pDateEstimee);
                Date lDateReellePourY = mFormatter.parse(pDateReelle);
                if (lDateEstimePourY.before(lDateReellePourY)) {
                    lRes = "true";
                }
            } catch (ParseException lException) {
                lException.printStackTrace();
            }
        }

        return lRes;
    }
}
