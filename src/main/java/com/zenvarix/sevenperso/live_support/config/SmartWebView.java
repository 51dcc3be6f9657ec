package com.zenvarix.sevenperso.live_support.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;

/**
 * Static settings for the support web view. The fields are public and mutable, so a change made
 * anywhere applies to the whole app.
 */
public class SmartWebView {
    private static final String DEFAUT = "Non renseigné";

    public static boolean ASWP_JSCRIPT = true; // allowing javascripts
    public static boolean ASWP_FUPLOAD = true; // allow file uploads
    public static boolean ASWP_CAMUPLOAD = false; // allow choosing file via camera
    public static boolean ASWP_ONLYCAM = false; // limit upload option to camera only
    public static boolean ASWP_MULFILE = false; // allow multiple files upload
    public static boolean ASWP_LOCATION = false; // allow location detection features
    public static boolean ASWP_RATINGS = false; // allow app ratings feature
    public static boolean ASWP_PBAR = false; // show progress bar
    public static boolean ASWP_ZOOM = false; // allow zooming
    public static boolean ASWP_SFORM = false; // allow google/search form within swa itself
    public static boolean ASWP_OFFLINE = false; // enable/disable offline connectivity support
    public static boolean ASWP_EXTURL = false;
    public static String ASWV_F_TYPE = "*/*";// value type of <input type=""> to file and override camera / video record w/o notice"
    public static int ASWR_DAYS = 3;
    public static int ASWR_TIMES = 10;
    public static int ASWR_INTERVAL = 2;

    /**
     * Builds the support chat URL from the default shared preferences. Any missing key falls back
     * to DEFAUT.
     */
    public static String getASWV_URL(Context pContext) {
        String lPto = "true"; // passe accepter l'imposition de la conversation
        String lPtn = DEFAUT; // passe : prénom + nom
        String lPte = DEFAUT; // passe le mail de l'utilisateur

        SharedPreferences mPrefs;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(pContext);
        lPtn = mPrefs.getString("utilisateur_nom", DEFAUT);
        lPte = mPrefs.getString("utilisateur_mail", DEFAUT);
        String lPtc = mPrefs.getString("cmi_nom", DEFAUT); // Nom du CMI

        String lPtcf0 = "SevenPerso"; // Choisit le nom qui apparaitra dans les messages envoyés au client
        String lPtcf1 = "Indéterminé";
        String lArea = "SEVEN";  // Fait apparaitre le bouton d'appel du support en fonction de sa location

        // If the package info cannot be read, ptcf1 keeps "Indéterminé" instead of the version
        // name.
        try {
            PackageInfo pInfo = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), 0);
            lPtcf1 = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException pE) {
            pE.printStackTrace();
        }
        // For example, name "A B", mail "a@b" and no CMI give ?ptn=A%20B&pte=a%40b&ptc=Non%20
        // renseign%C3%A9&area=SEVEN&pto=true&ptcf0=SevenPerso&ptcf1=<versionName>.
        String lFullUrl = "https://support.example/chat.php" + "?ptn=" + Uri.encode(lPtn) + "&pte=" + Uri.encode(lPte) + "&ptc=" + Uri.encode(lPtc) + "&area=" + lArea + "&pto=" + lPto + "&ptcf0=" + lPtcf0 + "&ptcf1=" + Uri.encode(lPtcf1);

        return lFullUrl;
    }
}
