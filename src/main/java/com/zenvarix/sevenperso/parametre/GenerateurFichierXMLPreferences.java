/*
 * Exports the app's default shared preferences as two XML files through FichierXml. genereTout
 * reads every stored entry into two parallel lists of names and text values, then writes them all
 * into "prefs_pc". It then writes a fixed set of contact fields and the "password" key into
 * "prefs_cmi", using "defaut" for any missing key. An IOException ends the export silently, so
 * "prefs_pc" may already be written when "prefs_cmi" fails.
 */
package com.zenvarix.sevenperso.parametre;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.FichierXml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class GenerateurFichierXMLPreferences {

    Context context;

    private SharedPreferences prefs_cmi_pwd;
    private SharedPreferences sharedPrefs;
    private Map<String, ?> tab_prefs;
    private ArrayList<String> intitules_xml, donnees_xml;

    public GenerateurFichierXMLPreferences(Context pContext) {

	context = pContext;

    }

    public void genereTout() {
	sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	prefs_cmi_pwd = sharedPrefs;
	tab_prefs = sharedPrefs.getAll();

	intitules_xml = new ArrayList<String>();
	donnees_xml = new ArrayList<String>();

	// Each pass adds exactly one name and one value, so both lists stay the same length and index
	// i of one matches index i of the other; the key containing a space is written without it.
	for (Map.Entry<String, ?> obj : tab_prefs.entrySet()) {
	    // doit gérer les modifications mineures des Keys
	    if (obj.getKey().toString().equals("fixationtoiture terrassevmc")) {

		intitules_xml.add("fixationtoitureterrassevmc");
		donnees_xml.add(obj.getValue().toString());
	    } else {
		intitules_xml.add(obj.getKey().toString());
		donnees_xml.add(obj.getValue().toString());
	    }

	}
	// With no stored preferences both lists are empty and no file is written.
	if (intitules_xml.size() <= 0 || donnees_xml.size() <= 0 || intitules_xml.size() != donnees_xml.size())
	    return;

	try {
	    // Each file is opened with startXML and closed with fermeXML using the same tag as its
	    // file name.
	    FichierXml lFichierXml = new FichierXml(Constantes.RESSOURCES_DIRECTORY_PREFERENCES, context, "prefs_pc");
	    lFichierXml.startXML("prefs_pc");
	    lFichierXml.ecritDonnees(intitules_xml, donnees_xml);
	    lFichierXml.fermeXML("prefs_pc");

	    lFichierXml = new FichierXml(Constantes.RESSOURCES_DIRECTORY_PREFERENCES, context, "prefs_cmi");
	    lFichierXml.startXML("prefs_cmi");

	    // Reads the same default preferences as above, so keys such as cmi_nom appear in both
	    // files.
	    lFichierXml.ecritDonnee("nom_cmi", prefs_cmi_pwd.getString("cmi_nom", "defaut"));
	    lFichierXml.ecritDonnee("adresse_cmi", prefs_cmi_pwd.getString("cmi_adresse", "defaut"));
	    lFichierXml.ecritDonnee("cp_cmi", prefs_cmi_pwd.getString("cmi_cp", "defaut"));
	    lFichierXml.ecritDonnee("ville_cmi", prefs_cmi_pwd.getString("cmi_ville", "defaut"));
	    lFichierXml.ecritDonnee("tel_cmi", prefs_cmi_pwd.getString("cmi_tel", "defaut"));
	    lFichierXml.ecritDonnee("mail_cmi", prefs_cmi_pwd.getString("cmi_mail", "defaut"));
	    lFichierXml.ecritDonnee("pwd", prefs_cmi_pwd.getString("password", "defaut"));

	    lFichierXml.fermeXML("prefs_cmi");

	} catch (IOException e) {
	}

    }

}
