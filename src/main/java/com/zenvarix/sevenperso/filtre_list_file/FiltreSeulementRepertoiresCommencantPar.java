package com.zenvarix.sevenperso.filtre_list_file;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filtre fichier et répertoires avec le FilenameFilter
 */
public class FiltreSeulementRepertoiresCommencantPar implements FilenameFilter {
    /**
     * Chaine par laquelle doit commencer le nom des répertoires acceptés
     */
    private String mPrefix;

    /**
     * Constructeur
     *
     * @param pPrefix String
     */
    public FiltreSeulementRepertoiresCommencantPar(String pPrefix) {
        // Mise à jour du préfixe
        mPrefix = pPrefix;
    }

    /* (non-Javadoc)
     * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
     */
    @Override
    public boolean accept(File pFile, String pName) {
        // Both conditions must hold. The entry must be a directory, and its bare name, not the
        // path, must start with mPrefix, compared case-sensitively.
        return (new File(pFile + "/" + pName).isDirectory() && pName.startsWith(mPrefix));
    }
}
