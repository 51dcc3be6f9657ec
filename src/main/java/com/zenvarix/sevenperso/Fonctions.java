package com.zenvarix.sevenperso;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.zenvarix.sevenperso.fac.fac.FacVue;
import com.zenvarix.sevenperso.objet_metier.DestinataireSaBO;
import com.zenvarix.sevenperso.objet_metier.Dossier.DossierBO;
import com.zenvarix.sevenperso.objet_metier.DureeTransition;
import com.zenvarix.sevenperso.objet_metier.ExceptionPasDeDureeTransistionPourCetteDureeDeChantier;
import com.zenvarix.sevenperso.objet_metier.ParametresFamilleGanttBO;
import com.zenvarix.sevenperso.objet_metier.PlanningGanttFamilleBO;
import com.zenvarix.sevenperso.objet_metier.StadeAvancementBO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class Fonctions {

  private static int mNumeroDOrdre = 0;

  // ------ Origines possibles d'un envoi de mail (voir envoieMail) -----

    public static final int FAC_MENU                  = 1;

    public static final int FAC_MENU_STOPPER_DELAI    = 2;

    public static final int FAC_MENU_HELLO_CLIENT     = 3;

    public static final int LISTE_DOSSIER_REPRENDRE_TRAVAUX = 4;

    public static final int FE                              = 5;

    public static final int CR_VISITE                       = 6;

    public static final int REUNION_CHANTIER                = 7;

    public static final int CR_AVANCEMENT                   = 8;

    public static final int CR_SAV                          = 10;


    /**
     * Méthode de choix unique pour une liste de checkboxes.
     * Permet de ne pas laisser deux checkboxes cochées en même temps.
     *
     * @param tab_cb : liste de checkboxes à laquelle appliquer le choix unique
     */
    public static void cbChoixUnique( final ArrayList<CheckBox> tab_cb)
    {
        for(int i = 0; i < tab_cb.size(); i++)
        {
            tab_cb.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // On parcourt toutes nos checkboxes
                    for(int i = 0; i < tab_cb.size(); i++)
                    {
                        if(v == tab_cb.get(i))
                        {
                            deselection(i, tab_cb, null);
                        }
                    }
                }
            });
        }
    }


    /**
     * Renvoie un ArrayList contenant les valeurs uniques
     * de la collection passée en argument
     *
     * @param values : collection dont on souhaite récupérer les valeurs uniques
     * @return : ArrayList contenant uniquement les valeurs uniques de la collection passée en argument
     */
    public static ArrayList GetUniqueValues( final Collection values)
    {
        return new ArrayList(new HashSet(values));
    }


    /**
     * Méthode permettant d'effectuer un choix unique au sein d'une liste de checkboxes
     * Permet de gérer l'affichage d'un sous-menu rattaché à l'une de nos checkboxes.
     *
     * @param tab_cb_declencheur: nos checkboxes à choix unique
     * @param tab_cb_sousMenu : les checkboxes de notre sous menu
     * @param indice_declencheur : l'indice de la checkbox dont le clic affiche le sous-menu dans la liste tab_cb_declencheur
     * @param sousMenuUnique : true si le sous-menu doit être à choix unique, false sinon
     */
    public static void cbChoixuniqueSousMenu(final ArrayList<CheckBox> tab_cb_declencheur,
                                             final ArrayList<CheckBox> tab_cb_sousMenu,
                                             final int indice_declencheur, final boolean sousMenuUnique)
    {
        for(int i = 0; i < tab_cb_declencheur.size(); i++)
        {
            tab_cb_declencheur.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // On parcourt toutes nos checkboxes
                    for(int i = 0; i < tab_cb_declencheur.size(); i++)
                    {
                        // Si on a cliqué sur l'une de nos checkboxes
                        // et que son indice est celui passé en paramètre
                        // on affiche le sous-menu
                        if(v == tab_cb_declencheur.get(i) && i == indice_declencheur)
                        {
                            // On décoche les autres checkboxes de la liste principale...
                            deselection(i, tab_cb_declencheur, tab_cb_sousMenu);

                            // On affiche le sous-menu
                            for(int j = 0; j < tab_cb_sousMenu.size(); j++)
                                tab_cb_sousMenu.get(j).setVisibility(View.VISIBLE);

                            if(sousMenuUnique)
                                cbChoixUnique(tab_cb_sousMenu);
                        }
                        // Si on a cliqué sur l'une de nos checkboxes
                        // et que son indice est différent de celui passé en paramètre
                        // on cache le sous-menu
                        else if(v == tab_cb_declencheur.get(i) && i != indice_declencheur)
                        {
                            // On décoche les autres checkboxes de la liste principale...
                            deselection(i, tab_cb_declencheur, null);

                            // On cache le sous-menu et on le décoche
                            for(int j = 0; j < tab_cb_sousMenu.size(); j++) {
                                tab_cb_sousMenu.get(j).setVisibility(View.GONE);
                                tab_cb_sousMenu.get(j).setChecked(false);
                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * Décoche l'ensemble des checkboxes sauf celle d'indice indice,
     * qui n'est décochée que si elle est sélectionnée
     *
     * @param indice : l'indice de la checkbox à épargner
     * @param tab_cb : la liste de checkboxes
     * @param tab_cb_sousMenu : liste des checkbox à cacher (peut être null)
     */
    public static void deselection(int indice, final ArrayList<CheckBox> tab_cb, final ArrayList<CheckBox> tab_cb_sousMenu)
    {
        for(int i = 0; i < tab_cb.size(); i++)
        {
            if(i != indice)
            {
                tab_cb.get(i).setChecked(false);
            }
            else if(i == indice)
            {
                if(tab_cb.get(i).isSelected() && tab_cb_sousMenu == null)
                    tab_cb.get(i).setChecked(false);
                else if(tab_cb.get(i).isSelected() && tab_cb_sousMenu != null) {
                    tab_cb.get(i).setChecked(false);
                    for(int j = 0; j < tab_cb_sousMenu.size(); j++)
                    {
                        tab_cb_sousMenu.get(j).setVisibility(View.GONE);
                        tab_cb_sousMenu.get(j).setChecked(false);
                    }
                }
            }
        }
    }


    /**
     * CACHE une liste de checkbox
     *
     * @param tab_cb: la liste de checbox à cacher
     */
    public static void cacherCB( final ArrayList<CheckBox> tab_cb)
    {
        for(int i = 0; i < tab_cb.size(); i++)
            tab_cb.get(i).setVisibility(View.GONE);
    }

    /**
     * Montre une liste de checkbox
     *
     * @param tab_cb : la liste de checbox à afficher
     */
    public static void montrerCB( final ArrayList<CheckBox> tab_cb)
    {
        for(int i = 0; i < tab_cb.size(); i++)
            tab_cb.get(i).setVisibility(View.VISIBLE);
    }

    /**
     * Retourne la date du jour complète, au format JJ/MM/AAAA
     */
    public static String getDateComplete()
    {
          String _month, _day;
          Calendar lCal = Calendar.getInstance();
          int lMois = lCal.get(Calendar.MONTH)+1, lJour = lCal.get(Calendar.DATE);
          String _year = String.valueOf(lCal.get(Calendar.YEAR));
          if (lMois<10) {
              _month = "0" + String.valueOf(lMois);
          }
          else {
              _month = String.valueOf(lMois);
          }
          if (lJour<10) {
              _day = "0" + String.valueOf(lJour);
          }
          else {
              _day = String.valueOf(lJour);
          }
        return  _day+"/"+_month +"/"+_year;
    }

    public static String getDateCompleteVide()
    {
        String _month, _day;
        Calendar lCal = Calendar.getInstance();
        int lMois = lCal.get(Calendar.MONTH)+1, lJour = lCal.get(Calendar.DATE);
        String _year = String.valueOf(lCal.get(Calendar.YEAR));
        if (lMois<10) {
            _month = "0" + String.valueOf(lMois);
        }
        else {
            _month = String.valueOf(lMois);
        }
        if (lJour<10) {
            _day = "0" + String.valueOf(lJour);
        }
        else {
            _day = String.valueOf(lJour);
        }
        return  _day+_month+_year;
    }

    public static String getDateCompleteVidePourTri()
    {
        String _month, _day;
        Calendar lCal = Calendar.getInstance();
        int lMois = lCal.get(Calendar.MONTH)+1, lJour = lCal.get(Calendar.DATE);
        String _year = String.valueOf(lCal.get(Calendar.YEAR));
        if (lMois<10) {
            _month = "0" + String.valueOf(lMois);
        }
        else {
            _month = String.valueOf(lMois);
        }
        if (lJour<10) {
            _day = "0" + String.valueOf(lJour);
        }
        else {
            _day = String.valueOf(lJour);
        }
        return  _year+_month+_day;
    }

    /**
     * Retourne le jour du mois courant
     */
    public static int getJour() {
        return Calendar.getInstance().get(Calendar.DATE);
    }

    /**
     * Retourne le mois courant
     */
    public static int getMois()
    {
         int m = Calendar.getInstance().get(Calendar.MONTH)+1;
        return m;
    }

    /**
     * Retourne l'année courante
     */
    public static int getAnnee() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Retourne l'heure courante au format HH:MM:SS
     */
    public static String getHeureComplete()
    {
       String _heure, _minutes, _secondes;
        if (getHeure() < 10) {
            _heure = "0" + String.valueOf(getHeure());
        }
        else
        {_heure = String.valueOf(getHeure());
        }
        if (getMinute() < 10) {
            _minutes = "0" + String.valueOf(getMinute());
        }
        else
        {_minutes = String.valueOf(getMinute());}
        if (getSeconde() < 10) {
            _secondes = "0" + String.valueOf(getSeconde());
        }
        else
        {_secondes = String.valueOf(getSeconde());}

        return  _heure+":"+_minutes+":"+_secondes;
    }
    public static String getHeureCompleteVide()
    {
       String _heure, _minutes, _secondes;
        if (getHeure() < 10) {
            _heure = "0" + String.valueOf(getHeure());
        }
        else
        {_heure = String.valueOf(getHeure());
        }
        if (getMinute() < 10) {
            _minutes = "0" + String.valueOf(getMinute());
        }
        else
        {_minutes = String.valueOf(getMinute());}
        if (getSeconde() < 10) {
            _secondes = "0" + String.valueOf(getSeconde());
        }
        else
        {_secondes = String.valueOf(getSeconde());}

        return  _heure+_minutes+_secondes;
    }

    /**
     * Retourne l'heure actuelle
     */
    public static int getHeure() {
        int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return h;
    }

    /**
     * Renvoie les minutes actuelles
     */
    public static int getMinute() {
        int m = Calendar.getInstance().get(Calendar.MINUTE);
        return m;
    }

    /**
     * Renvoie les secondes  actuelles
     */
    public static int getSeconde() {
        int s = Calendar.getInstance().get(Calendar.SECOND);
        return s;
    }

    /**
     * Renvoie un numéro d'ordre X de manière incrémentale
     *
     * @return : variable statique mNumeroDOrdre, d'où le terme incrémental
     */
    public static String getNoOrdre(){
        // On incrémente la variable static de un.
        return String.valueOf(mNumeroDOrdre++);
    }

    /**
     * Méthode qui permet de formater la date
     *
     * @return la date sous forme de String
     */
    public static String formatDate(int jour, int mois, int annee)
    {
        String j = "", s = "", a = "";

        // dd/MM/yyyy
        if(jour < 10)
            j = "0" + String.valueOf(jour) + "/";
        else
            j = String.valueOf(jour) + "/";

        if(mois < 10)
            s = "0" + String.valueOf(mois) + "/";
        else
            s = String.valueOf(mois) + "/";

        a = String.valueOf(annee);

        return j + s + a;
    }

    /**
     * Remplace le premier caractère '_' du nom par un espace.
     * @param name nom reçu
     * @return nom avec un espace à la place du premier '_'
     */
    public static String formatNom (String name)
    {
        int indice;

        indice = name.indexOf("_");

        String res = name.substring(0, indice) + " " + name.substring(indice + 1, name.length());

        return res;
    }

    /**
     * Fonction static qui permet de copier des fichiers
     *
     * @param src le fichier qu'on veut copier
     * @param dst le fichier cible
     * @throws IOException en cas d'erreur de lecture ou d'écriture
     */
    public static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }



        /**
     * Fonction statique qui crée un répertoire qui contiendra les photos propres à un dossier.
     * Ce répertoire contiendra un répertoire Photos_Client pour les photos à montrer,
     * et un répertoire Photos_Interne pour celles à ne pas montrer.
     *
     */
    public static void creeRepertoireTRIE_PHOTO (String pNomDossier) {
        Log.d("Fonctions::creeRepertoireTRIE_PHOTO", "répertoire à créer" +
                Constantes.REPERTOIRE_PHOTOS + pNomDossier + "/Photos_Client");
        new File(Constantes.REPERTOIRE_PHOTOS + pNomDossier).mkdir();
        new File(Constantes.REPERTOIRE_PHOTOS + pNomDossier + "/Photos_Client").mkdir();
        new File(Constantes.REPERTOIRE_PHOTOS + pNomDossier + "/Photos_Interne").mkdir();
    }

    /**
     * Cette fonction génère un code numérique à partir de la date du jour dd/MM/yyyy + le mot Seven.
     * Elle le retourne pour comparaison avec la saisie de l'utilisateur lors du premier lacement de l'appli,
     * Pour s'assurer qu'il est bien le gérant.
     * @return le code numérique du jour
     */
    public static int genereCodeInstall()
    {
        // On forme la date...
        SimpleDateFormat lFormater = new SimpleDateFormat("dd/MM/yyyy");
        String lStringCodeValide = new String(lFormater.format(new Date()) + "Seven");

        return lStringCodeValide.hashCode();
    }

    /**
     * Cette fonction extrait toutes les familles des Points Clés des Paramètres.
     * @return : null si une famille réapparaît après une autre famille.
     *           Retourne un AL de String sinon.
     */
    public static ArrayList<String> chargeTabFamille(Context pContext) {
        ArrayList<String> lRetArrayList = new ArrayList<String>();
        ArrayList<String[]> lListeDesPC = chargeTabParametrePC(pContext);
        String lPCPrecedent = "";

        lBouclePC:
        for (String[] lUnPC : lListeDesPC) {
            if (lUnPC[1].contentEquals(lPCPrecedent))
                continue;

            for (String lFamille : lRetArrayList) {
                if (lFamille.contentEquals(lUnPC[1])) {
                    // Famille déjà rencontrée plus haut !
                    lRetArrayList = null;
                    break lBouclePC;
                }
            }

            lRetArrayList.add(lUnPC[1]);
            lPCPrecedent = lUnPC[1];
        }

        return lRetArrayList;
    }

    /**
     * Cette fonction charge toutes les informations sur les Points Clés (préférences PC0, PC1, ...).
     * Chaque entrée est découpée selon le séparateur ">!<".
     * Une entrée qui ne commence pas par la version NVER1 est convertie au format NVER1.
     * @return ArrayList contenant une liste de String[] des paramètres pour chaque point clé.
     */
    public static ArrayList<String[]> chargeTabParametrePC(Context pContext) {

        // Une table de Preferences
        SharedPreferences lPreferences = PreferenceManager.getDefaultSharedPreferences(pContext);

        ArrayList<String[]> lRetArrayList = new ArrayList<String[]>();

        if (lPreferences.getString("PC" + 0, "").isEmpty())
            return lRetArrayList;

        // Tant que l'entrée PCi n'est pas vide, on n'a pas encore atteint la fin des paramètres
        int i = 0;
        String lPointCourant, lTabPointCourant[], lTabPointCourantV1[];
        while (!(lPointCourant = lPreferences.getString("PC" + i, "")).isEmpty()) {

            lTabPointCourant = lPointCourant.split(">!<");


            if (!lTabPointCourant[0].equals("NVER1")) {
                // On créé un tableau qui contiendra les informations sur ce pointCle

                lTabPointCourantV1 = new String[7];
                lTabPointCourantV1[0] = "NVER1";
                lTabPointCourantV1[1] = lTabPointCourant[0];
                lTabPointCourantV1[2] = lTabPointCourant[1];
                lTabPointCourantV1[3] = lTabPointCourant[2];
                lTabPointCourantV1[4] = lTabPointCourant[3];
                lTabPointCourantV1[5] = "";
                lTabPointCourantV1[6] = "false";

                if (lTabPointCourant.length == 5) // L'ancien format à 5 champs contient un cinquième champ
                    lTabPointCourantV1[5] = lTabPointCourant[4];

                lTabPointCourant = lTabPointCourantV1;
            }

            lRetArrayList.add(lTabPointCourant);

            i++;
        }
        return lRetArrayList;
    }

    /**
     * Cette fonction charge toutes les informations sur les Stades d'Avancement (préférences SA0, SA1, ...).
     * Seules les entrées de version NVER1 sont prises en compte : "NVER1>!<champ1>!<champ2".
     * @return ArrayList contenant un StadeAvancementBO pour chaque Stade d'Avancement.
     */
    public static ArrayList<StadeAvancementBO> chargeTabParametreSA(Context pContext)
    {
        // Une table de Preferences
        SharedPreferences lPreferences = PreferenceManager.getDefaultSharedPreferences(pContext);

        ArrayList<StadeAvancementBO> lRetArrayList = new ArrayList<StadeAvancementBO>();

        if (lPreferences.getString("SA" + 0, "").isEmpty())
            return lRetArrayList;

        // Tant que l'entrée SAi n'est pas vide, on n'a pas encore atteint la fin des paramètres
        int i = 0;
        String lPointCourant, lTabPointCourant[];
        StadeAvancementBO lTabPointCourantV1;
        while (!(lPointCourant = lPreferences.getString("SA" + i, "")).isEmpty()) {

            lTabPointCourant = lPointCourant.split(">!<");


            if (lTabPointCourant[0].equals("NVER1")) {
                // On créé un objet qui contiendra les informations sur ce stade

                StadeAvancementBO.mNumeroDeVersion = lTabPointCourant[0];

                String lCompris;
                if (lTabPointCourant.length < 3)
                    lCompris = "";
                else
                    lCompris = (lTabPointCourant[2]);

                lTabPointCourantV1 = new StadeAvancementBO(lTabPointCourant[1], lCompris);

                lRetArrayList.add(lTabPointCourantV1);
            }

            i++;
        }
        return lRetArrayList;
    }

    /**
     * Cette fonction charge toutes les informations sur les Destinataires des Stades d'Avancement (préférences DSA0, DSA1, ...).
     * Seules les entrées de version NVER1 sont prises en compte : "NVER1>!<champ1>!<champ2".
     * @return ArrayList contenant un DestinataireSaBO pour chaque Destinataire des Stades d'Avancement.
     */
    public static ArrayList<DestinataireSaBO> chargeTabParametreDestinataireSA(Context pContext)
    {
        // Une table de Preferences
        SharedPreferences lPreferences = PreferenceManager.getDefaultSharedPreferences(pContext);

        ArrayList<DestinataireSaBO> lRetArrayList = new ArrayList<DestinataireSaBO>();

        if (lPreferences.getString("DSA" + 0, "").isEmpty())
            return lRetArrayList;

        // Tant que l'entrée DSAi n'est pas vide, on n'a pas encore atteint la fin des paramètres
        int i = 0;
        String lPointCourant, lTabPointCourant[];
        DestinataireSaBO lTabPointCourantV1;
        while (!(lPointCourant = lPreferences.getString("DSA" + i, "")).isEmpty()) {

            lTabPointCourant = lPointCourant.split(">!<");


            if (lTabPointCourant[0].equals("NVER1")) {
                // On créé un objet qui contiendra les informations sur ce destinataire

                DestinataireSaBO.mNumeroDeVersion = lTabPointCourant[0];

                lTabPointCourantV1 = new DestinataireSaBO(lTabPointCourant[1],
                        lTabPointCourant.length < 3 ? "" : lTabPointCourant[2]);

                lRetArrayList.add(lTabPointCourantV1);
            }

            i++;
        }
        return lRetArrayList;
    }

    /**
     * Cette fonction charge toutes les ParametreFamille du Gantt dans un ArrayList.
     * Elle renvoie null si elle n'as pas pu charger toutes les Familles de Point Clés
     * Si elle ne trouve aucune information sur une Famille, elle lui en créé une classique
     *
     * @param pContext : contexte servant à ouvrir les préférences.
     * @return la liste des ParametresFamilleGanttBO, ou null
     */
    public static ArrayList<ParametresFamilleGanttBO> chargeTabParametreFamilleGantt(Context pContext)
    {
        ArrayList<ParametresFamilleGanttBO> lRetTabParametreFamilleGantt = new ArrayList<ParametresFamilleGanttBO>();
        ParametresFamilleGanttBO lPremierePFGTrouvee, lDernierePFG, lNouvelleFamille;

        // 1 - récupérer un tableau contenant toutes les familles des points clés.
        ArrayList<String> lTabFamille = chargeTabFamille(pContext);

        if (lTabFamille == null)
            return null;

        // Une table de Preferences
        SharedPreferences lPreferences = PreferenceManager.getDefaultSharedPreferences(pContext);
        String lCle, lPrefixCle;
        boolean lContainCle = false;
        lPremierePFGTrouvee = null;


        // Pour chaque famille dans la liste, si on trouve au moins une fois mCocherSiAfficher
        // On conclut que l'on peut utiliser les valeurs enregistrées
        for (String lFamilleDePC : lTabFamille) {
            lPrefixCle = "F_" + lFamilleDePC + "_";

            lCle = lPrefixCle + "mCocherSiAfficher";
            if (lPreferences.contains(lCle)) {
                lContainCle = true;
                lPremierePFGTrouvee = creerParametreFamilleGanttDepuisPref(lPreferences, lFamilleDePC);
                if (lPremierePFGTrouvee == null)
                    lContainCle = false;

                break;
            }
        }

        if (lContainCle) {
			// Nous commencons par une famille factice DROC à laquelle les familles suivantes pourront se lier.
			lDernierePFG = lPremierePFGTrouvee;
			lDernierePFG.mFamille = "DROC";

			lRetTabParametreFamilleGantt.add(lDernierePFG);

			// Pour chaque famille de points clés on teste son existence dans les préférences.
            // si ça existe on la récupère, sinon on la crée
			for (String lFamille : lTabFamille) {
				lNouvelleFamille = creerParametreFamilleGanttDepuisPref(lPreferences, lFamille);

				if (lNouvelleFamille == null) {
					// Notre Famille existe pas !
					// On  lui créé  un PGFamille en regardant sa famillePrecedente
					lNouvelleFamille = new ParametresFamilleGanttBO(lFamille);
					lNouvelleFamille.mFamilleLiee = lDernierePFG;
					lNouvelleFamille.mTableauDureeTransition = lDernierePFG.mTableauDureeTransition.clone();
				}
				// A ce stade on a une famille sous les yeux.

				// Sa famille liée existe-t-elle ? si on ne l'a pas encore ajoutée cela veut dire non.
				boolean lBoolFamilleLieeExiste = false;
				for (ParametresFamilleGanttBO lUneFamilleDejaCree : lRetTabParametreFamilleGantt) {
					if (lNouvelleFamille.mFamilleLiee.mFamille.equals(lUneFamilleDejaCree.mFamille)) {
						lBoolFamilleLieeExiste = true;
						break;
					}
				}
				// Si elle existe, nous nous en servons
				if (!lBoolFamilleLieeExiste) {
					// Sinon nous suivons la famille précédente.
					lNouvelleFamille.mFamilleLiee = lDernierePFG;
				}
				lDernierePFG = lNouvelleFamille;
				lRetTabParametreFamilleGantt.add(lNouvelleFamille);
			}

			// On retire la famille factice DROC de la liste renvoyée.
			lRetTabParametreFamilleGantt.remove(0);
        } else {
            // On crée des informations par défaut à partir des familles contenue dans le paramètres.

			// Nous commencons par une famille factice DROC à laquelle la première famille se lie.
            ParametresFamilleGanttBO lF1, lFamillePrecedenteParDefaut =
                    new ParametresFamilleGanttBO("DROC");


            for (String lFamille : lTabFamille) {
                SparseArray<DureeTransition> lHMDT1 = creeTableauDureeTransitionParDefaut();

                lF1 = new ParametresFamilleGanttBO(lFamille, true, lFamillePrecedenteParDefaut, 0, lHMDT1);
                lRetTabParametreFamilleGantt.add(lF1);
                lFamillePrecedenteParDefaut = new ParametresFamilleGanttBO(lF1.mFamille);
            }
        }

        return lRetTabParametreFamilleGantt;
    }

    /**
     *  Charge les informations d'une ParametreFamilleGanttBO depuis les préférences
     *
     * @param lPreferences
     * @param lFamille
     * @return null si pas de préférence existante
     */
    private static ParametresFamilleGanttBO creerParametreFamilleGanttDepuisPref(SharedPreferences lPreferences, String lFamille) {
        ParametresFamilleGanttBO lNouvelleFamille;
        String lPrefixCle, lCle;

        lNouvelleFamille = new ParametresFamilleGanttBO(lFamille);
        lPrefixCle = "F_" + lFamille + "_";

        lCle = lPrefixCle + "mCocherSiAfficher";
        if (!lPreferences.contains(lCle))
            return null;
        else
            lNouvelleFamille.mCocherSiAfficher = lPreferences.getBoolean(lCle, true);

        lCle = lPrefixCle + "mFamilleLiee";
        lNouvelleFamille.mFamilleLiee = new ParametresFamilleGanttBO(lPreferences.getString(lCle, ""));

        lCle = lPrefixCle + "mPourcentageAppelDeFond";
        lNouvelleFamille.mPourcentageAppelDeFond = lPreferences.getInt(lCle, 0);

        // On charge les informations sur les transitions et durées.
        SparseArray<DureeTransition> lTabDureeTransition =
                new SparseArray<DureeTransition>();

        // Limite de 36 mois.
        int lNbmois;
        // On transforme les jours des préférences en semaine si cela est demandé.
        int lFois7 = 1;
        if (Constantes.UTILISER_FONCTION_PLANNING_GANTT_SEMAINE_BOOL)
            lFois7 = 7;

        for (lNbmois = 0; lNbmois <= 36; lNbmois ++){
            if (Constantes.POLYGONE_BOOL){
                for( int i=0; i<9; i++ ){
                chargeDureeTransition( i, lNbmois, lPrefixCle, lPreferences, lTabDureeTransition, lFois7 );
                }
            } else {
                chargeDureeTransition( lNbmois, lPrefixCle, lPreferences, lTabDureeTransition, lFois7 );
            }

        }
        // maintenant il faut creer dans notre PGFO les durees et les transitions.
        lNouvelleFamille.mTableauDureeTransition = lTabDureeTransition;
        return lNouvelleFamille;
    }

    /**
     * Charge dans la table une durée et une transition pour un Nb de mois donné
     * @param pNbmois
     * @param lPrefixCle
     * @param pPreferences
     * @param pTabDureeTransition
     */
    private static void chargeDureeTransition(int pNbmois, String lPrefixCle, SharedPreferences pPreferences, SparseArray<DureeTransition> pTabDureeTransition, int pFois7) {
        String lCleTransition, lCleDuree;
        DureeTransition lDT;
        lCleDuree = lPrefixCle + "mDuree_" + pNbmois;
        if (pPreferences.contains(lCleDuree)) {
            lCleTransition = lPrefixCle + "mTransition_" + pNbmois;
            lDT = new DureeTransition(
                    pPreferences.getInt(lCleDuree, -1) / pFois7, pPreferences.getInt(lCleTransition, -1) / pFois7
            );
            pTabDureeTransition.append(pNbmois, lDT);
        }
    }

    private static void chargeDureeTransition(int pNoOrdre, int pNbmois, String lPrefixCle,
                                              SharedPreferences pPreferences,
                                              SparseArray<DureeTransition> pTabDureeTransition,
                                              int pFois7) {
        String lCleTransition, lCleDuree;
        DureeTransition lDT;
        // On multiplie nbMois par 10 puis on ajoute le noOrdre
        lCleDuree = lPrefixCle + "mDuree_" + ( pNbmois*10+pNoOrdre );
        if (pPreferences.contains(lCleDuree)) {
            lCleTransition = lPrefixCle + "mTransition_" + ( pNbmois*10+pNoOrdre );
            lDT = new DureeTransition(
                    pPreferences.getInt(lCleDuree, -1) / pFois7, pPreferences.getInt(lCleTransition, -1) / pFois7
            );
            pTabDureeTransition.append( pNbmois*10+pNoOrdre, lDT);
        }
    }

    /**
     * Cette fonction crée un tableau de durée transition à zéro pour les clés 4 à 18
     * @return le tableau par défaut
     */
    private static SparseArray<DureeTransition> creeTableauDureeTransitionParDefaut() {
        SparseArray<DureeTransition> lHMDT1;
        lHMDT1 = new SparseArray<DureeTransition>();
        lHMDT1.put(4, new DureeTransition(0,0));
        lHMDT1.put(5, new DureeTransition(0,0));
        lHMDT1.put(6, new DureeTransition(0,0));
        lHMDT1.put(7, new DureeTransition(0,0));
        lHMDT1.put(8, new DureeTransition(0,0));
        lHMDT1.put(9, new DureeTransition(0,0));
        lHMDT1.put(10, new DureeTransition(0,0));
        lHMDT1.put(11, new DureeTransition(0,0));
        lHMDT1.put(12, new DureeTransition(0,0));
        lHMDT1.put(13, new DureeTransition(0,0));
        lHMDT1.put(14, new DureeTransition(0,0));
        lHMDT1.put(15, new DureeTransition(0,0));
        lHMDT1.put(16, new DureeTransition(0,0));
        lHMDT1.put(17, new DureeTransition(0,0));
        lHMDT1.put(18, new DureeTransition(0,0));
        return lHMDT1;
    }

    /**
     * Cette fonction écrit dans les préférences le tableau des paramètres de familles.
     * Elle supprime d'abord toutes les préférences de familles puis écrit tout le tableau d'un coup.
     * La clé de chaque préférence est le préfixe "F_", ensuite le nom de la Famille, puis le nom du champ.
     * @param pContext : contexte servant à ouvrir les préférences.
     * @param pList : la liste des ParametresFamilleGanttBO.
     */

    public static void ecritPrefTabParametreFamille(Context pContext, ArrayList<ParametresFamilleGanttBO> pList, int pNbJoursApresDROC) {
        // Une table de Preferences
        SharedPreferences lPreferences = PreferenceManager.getDefaultSharedPreferences(pContext);
        SharedPreferences.Editor lPrefEditor = lPreferences.edit();
        String lCle;
        ParametresFamilleGanttBO lParametre;
        String lPrefixCle;
        // On transforme les semaines en jours pour les préférences si cela est demandé.
        int lFois7 = 1;
        if (Constantes.UTILISER_FONCTION_PLANNING_GANTT_SEMAINE_BOOL)
            lFois7 = 7;

        // On supprime toutes les préférences de familles existantes.
        Map<String, ?> lAll = lPreferences.getAll();
        for (String lCle2 : lAll.keySet()) {
            if (lCle2.startsWith("F_"))
                lPrefEditor.remove(lCle2);
        }

        lPrefEditor.putInt("F_" + "NbJoursApresDROC",
                pNbJoursApresDROC * lFois7);

        for (int i = 0; i < pList.size(); i++) {
            lParametre = pList.get(i);

            lPrefixCle = "F_" + lParametre.mFamille + "_";

            lCle = lPrefixCle + "mCocherSiAfficher";
            lPrefEditor.putBoolean(lCle, lParametre.mCocherSiAfficher);

            lCle = lPrefixCle + "mFamilleLiee";
            lPrefEditor.putString(lCle, lParametre.mFamilleLiee.mFamille);

            lCle = lPrefixCle + "mPourcentageAppelDeFond";
            lPrefEditor.putInt(lCle, lParametre.mPourcentageAppelDeFond);

            for (int j = 0; j < lParametre.mTableauDureeTransition.size(); j++) {

                lCle = lPrefixCle + "mDuree_" + lParametre.mTableauDureeTransition.keyAt(j);
                lPrefEditor.putInt(lCle, lParametre.mTableauDureeTransition.valueAt(j).mDuree * lFois7);

                lCle = lPrefixCle + "mTransition_" + lParametre.mTableauDureeTransition.keyAt(j);
                lPrefEditor.putInt(lCle, lParametre.mTableauDureeTransition.valueAt(j).mTransition * lFois7);

            }
        }

        lPrefEditor.commit();
    }

    /**
     * Cette fonction écrit dans les préférences le tableau contenant tout les points clés.
     *
     * @param pContext : contexte servant à ouvrir les préférences.
     * @param pList : la liste des points clés.
     */
    public static void ecritPrefTabParametrePC(Context pContext, ArrayList<String[]> pList) {
        // Une table de Préférences
        SharedPreferences lPreferences = PreferenceManager.getDefaultSharedPreferences(pContext);
        SharedPreferences.Editor lPrefEditor = lPreferences.edit();
        int i, j;
        String lChaineUnPC;

        // On supprime d'abord toutes les préférences sur les points clés
        for (i = 0; lPreferences.contains("PC" + i); i++) {
            lPrefEditor.remove("PC" + i);
        }

        // Ensuite on y met ce que l'utilisateur nous a transmis
        i = 0;
        for (String[] lUnPC2 : pList) {
            lChaineUnPC = "";
            for (j = 0; j < lUnPC2.length -1; j++) {
                lChaineUnPC += lUnPC2[j];
                lChaineUnPC += ">!<";
            }
            lChaineUnPC += lUnPC2[lUnPC2.length -1];

            lPrefEditor.putString("PC" + i, lChaineUnPC);

            i++;
        }

        lPrefEditor.commit();
    }

    public static void envoieMail(String  pNomDossier,
                                  int pDepuis,
                                  String pDebutObjet,
                                  String[] pDestinataires,

                                  Uri pUriFichierAttache,
                                  ArrayList<Uri> pListeFichierAttache,
                                  final Activity pActivity,
                                  Fragment pFragment)
    {
        final Activity lActivity = pActivity;

        try {
            SharedPreferences lPreferences = PreferenceManager.getDefaultSharedPreferences(pActivity);

            // on a besoin du numéro de référence pour l'objet du mail
            DossierBO lDossier = new DossierBO(pNomDossier);

            Intent lIntent;

            // [Seven] NomDossier - NumRefDossier - NomGerant
            String lObjetMail;

            if(pDebutObjet == null)
                lObjetMail = "[Seven] " ;
            else
                lObjetMail = "[Seven] " + pDebutObjet ;

            lObjetMail += pNomDossier + " - " ;

            if(lDossier.mReferenceDossier != null && !lDossier.mReferenceDossier.isEmpty())
                lObjetMail += lDossier.mReferenceDossier + " - " ;

            lObjetMail += lPreferences.getString("cmi_nom", "Non renseigné");

            if (pListeFichierAttache != null){
                lIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);

                lIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, pListeFichierAttache);
            }else{
                lIntent = new Intent(Intent.ACTION_SEND);

                if (pUriFichierAttache != null) lIntent.putExtra(Intent.EXTRA_STREAM, pUriFichierAttache);
            }

            // On place l'objet du mail et les destinataires pour cet intent
            lIntent.putExtra(Intent.EXTRA_SUBJECT, lObjetMail);

            if(pDestinataires != null)
                lIntent.putExtra(Intent.EXTRA_EMAIL, pDestinataires);

            // Le texte du mail et les destinataires peuvent être modifiés suivant quoi l'on appelle
            switch (pDepuis) {
                case FAC_MENU_STOPPER_DELAI :

                    lIntent.putExtra(Intent.EXTRA_TEXT,
                            lPreferences.getString("stopper_delai_corps_stopper",
                                    ""));

                    String[] lDestinatairesSD = {
                            lPreferences.getString("stopper_delai_mail_contact",
                                    "")};

                    lIntent.putExtra(Intent.EXTRA_EMAIL, lDestinatairesSD);

                    break;

                case FAC_MENU_HELLO_CLIENT :
                    lIntent.putExtra(Intent.EXTRA_TEXT,
                            lPreferences.getString("hello_client",
                                    "Bonjour,\n\nVous trouverez ci joint une photo de votre maison.\n\n" +
                                            "Je vous souhaite une bonne journée.\n\nCordialement.\n\n"));
                    break;

                case LISTE_DOSSIER_REPRENDRE_TRAVAUX :

                    lIntent.putExtra(Intent.EXTRA_TEXT,
                            lPreferences.getString("stopper_delai_corps_reprendre",
                                    ""));

                    String[] lDestinatairesRT = {
                            lPreferences.getString("stopper_delai_mail_contact",
                                    "")};

                    lIntent.putExtra(Intent.EXTRA_EMAIL, lDestinatairesRT);

                    break;

                case FE :
                    lIntent.putExtra(Intent.EXTRA_TEXT,
                            "Bonjour,"
                                    + "\n\nVeuillez trouver ci joint une Fiche d'Ecart pour le dossier cité en objet."
                                    + "\nJe vous remercie de la prendre en compte."
                                    + "\nJe suis à votre disposition pour toute information que vous jugeriez utile d'obtenir."
                                    + "\n\nCordialement.\n");

                    break;

                case CR_VISITE:
                case CR_AVANCEMENT:
                    lIntent.putExtra(Intent.EXTRA_TEXT, "Bonjour,"
                            + "\n\nVeuillez trouver ci joint un Compte Rendu pour le dossier cité en objet."
                            + "\nJe vous remercie de le prendre en compte."
                            + "\nJe suis à votre disposition pour toute information que vous jugeriez utile d'obtenir."
                            + "\n\nCordialement.\n");
                    break;

                case CR_SAV:
                    lIntent.putExtra(Intent.EXTRA_TEXT, "Bonjour,"
                            + "\n\nVeuillez trouver ci joint le SAV pour le dossier cité en objet."
                            + "\nJe vous remercie de le prendre en compte."
                            + "\nJe suis à votre disposition pour toute information que vous jugeriez utile d'obtenir."
                            + "\n\nCordialement.\n");
                    break;

                case REUNION_CHANTIER:

                    lIntent.putExtra(Intent.EXTRA_TEXT, "Bonjour,"
                            + "\n\nVeuillez trouver ci joint les documents concernant la réunion de chantier."
                            + "\n\nJe suis à votre disposition pour toute information que vous jugeriez utile d'obtenir."
                            + "\n\nCordialement.\n");
                    break;

                default:
                    lIntent.putExtra(Intent.EXTRA_TEXT, "Bonjour,"
                            + "\n\nJe suis à votre disposition pour toute information que vous jugeriez utile d'obtenir."
                            + "\n\nCordialement.\n");
                    break;
            }

            lIntent.setType("text/plain");

            // On attend un résultat si on vient de « stopper délai » du FAC
            if(pDepuis == FAC_MENU_STOPPER_DELAI)
                pFragment.startActivityForResult(lIntent, 7);
            else
                pActivity.startActivity(lIntent);

        } catch (ParserConfigurationException pE) {
            pActivity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(lActivity,
                            "Problème - ParserConfigurationException - Liste DossierBO  : onActivityCreated : " +
                                    "TYPE_CHARGEMENT_DOSSIER_CLIENT", Toast.LENGTH_LONG).show();
                }
            });
        } catch (SAXException pE) {
            pActivity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(lActivity,
                            "Problème - SAXException - Liste DossierBO  : onActivityCreated : " +
                                    "TYPE_CHARGEMENT_DOSSIER_CLIENT", Toast.LENGTH_LONG).show();
                }
            });
        } catch (IOException pE) {
            pActivity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(lActivity,
                            "Problème - IOException - Liste DossierBO  : onActivityCreated : " +
                                    "TYPE_CHARGEMENT_DOSSIER_CLIENT", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Cette fonction créé le tableau complet enrichi du Gantt à partir du tableau des préférences et des familles.
     * @return la liste des PlanningGanttFamilleBO
     */
    public static ArrayList<PlanningGanttFamilleBO> creeTabPlanningGantt( Context pContext, String pDossier)
            throws ExceptionPasDeDureeTransistionPourCetteDureeDeChantier
    {
        String lCheminFichierXmlDossier = Constantes.REPERTOIRE_DOSSIER_CLIENT + FacVue.getmNomDossier() +"/" + Constantes.PREFIX_NOM_FICHIER_DOSSIER +
                FacVue.getmNomDossier() + ".xml", lS;
        FichierXml lFichierXmlXmlDossier = new FichierXml(lCheminFichierXmlDossier, pContext);
        lS = lFichierXmlXmlDossier.litFichier( "client_delai_contractuel", "dossier");
        int lNbMois = lFichierXmlXmlDossier.
                getIntOu0EtToastSiFormatIncorrect( lS, "client_delai_contractuel",lFichierXmlXmlDossier.getAbsolutePath());

        ArrayList<ParametresFamilleGanttBO> lArrayListParametresFamilleGantt = Fonctions.chargeTabParametreFamilleGantt(pContext);
        // Une famille qui revient après une autre : pas de paramètres de Gantt, donc pas de planning.
        if (lArrayListParametresFamilleGantt == null)
            throw new ExceptionPasDeDureeTransistionPourCetteDureeDeChantier();
        ArrayList<PlanningGanttFamilleBO> lRetArrayListPlanningGanttFamilleBO = new ArrayList<PlanningGanttFamilleBO>();
        PlanningGanttFamilleBO lPlanningGF;
        HashMap<String, PlanningGanttFamilleBO> lHashMapPlanningGanttFamille = new HashMap<String, PlanningGanttFamilleBO>();

        // Première famille factice, placée seulement dans la table de liage et non dans la liste renvoyée.
        PlanningGanttFamilleBO lDROCPlanningGanttFamilleBO = new PlanningGanttFamilleBO();
        lDROCPlanningGanttFamilleBO.setPremiereFamilleFactice(pContext, pDossier);
        lHashMapPlanningGanttFamille.put(lDROCPlanningGanttFamilleBO.mFamille, lDROCPlanningGanttFamilleBO);

        // On créé un tableau enrichi préférences via les familles des points clés.
        // Le lPlanningGF garde les infos, ensuite on le place dans une HashMap pour le liage avec famille précédente
        for (ParametresFamilleGanttBO lParamFG : lArrayListParametresFamilleGantt) {
            lPlanningGF = new PlanningGanttFamilleBO(lParamFG, lNbMois, lHashMapPlanningGanttFamille);
            lHashMapPlanningGanttFamille.put(lPlanningGF.mFamille, lPlanningGF);
            lRetArrayListPlanningGanttFamilleBO.add(lPlanningGF);
        }

        return lRetArrayListPlanningGanttFamilleBO;// on passe le AL final.
    }


    public static boolean isNetworkStatusAvailable (Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context .getSystemService(Context. CONNECTIVITY_SERVICE );
        if (connectivityManager != null) {

            NetworkInfo netInfos = connectivityManager .getActiveNetworkInfo();

            if (netInfos != null)

                if (netInfos.isConnected())

                    return true ; }

        return false ;
    }

}
