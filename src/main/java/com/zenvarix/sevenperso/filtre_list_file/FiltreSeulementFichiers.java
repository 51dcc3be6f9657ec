package com.zenvarix.sevenperso.filtre_list_file;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filtre fichier et répertoires avec le FilenameFilter
 */
public class FiltreSeulementFichiers implements FilenameFilter {

    /* (non-Javadoc)
     * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
     */
    @Override
    public boolean accept(File pFile, String pName) {
        // Rebuilds the full path from the parent and the bare name. Everything that is not a
        // directory passes.
        return !(new File(pFile + "/" + pName)).isDirectory();
    }

}
