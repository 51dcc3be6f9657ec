package com.zenvarix.sevenperso.filtre_list_file;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filtre fichier et répertoires avec le FilenameFilter
 *
 */

public class FiltreSeulementRepertoires implements FilenameFilter {

    /* (non-Javadoc)
     * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
     */
    @Override
    public boolean accept(File pFile, String pName) {
        // Accepts only entries whose rebuilt full path is an existing directory.
        return new File(pFile + "/" + pName).isDirectory();
    }

}
