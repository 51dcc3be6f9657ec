package com.zenvarix.sevenperso.filtre_list_file;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filtre les fichiers par leur extension avec le FilenameFilter
 */
public class FiltreParExtention implements FilenameFilter {
    /**
     * Extension (sans le point) que doit porter le nom des fichiers acceptés
     */
    private String mExtention;

    /**
     * Constructeur
     *
     * @param pExtention String, ex : "pdf", "xml", "jpg"
     */
    public FiltreParExtention(String pExtention) {
        // Mise à jour de l'extension
        mExtention = pExtention;
    }

    /* (non-Javadoc)
     * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
     */
    @Override
    public boolean accept(File pFile, String pName) {
        // Seuls les fichiers (pas les répertoires) dont le nom finit par "." + extension passent.
        return !(new File(pFile + "/" + pName)).isDirectory() && pName.endsWith("." + mExtention);
    }
}
