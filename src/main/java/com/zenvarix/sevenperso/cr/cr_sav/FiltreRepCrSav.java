package com.zenvarix.sevenperso.cr.cr_sav;

import com.zenvarix.sevenperso.Constantes;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filtre permettant de n'accepter que les noms de dossiers commencant par REPERTOIRE_CR_SAV
 */
class FiltreRepCrSav implements FilenameFilter {

    @Override
    public boolean accept(File pFile, String pName) {
        // Keeps only folders whose name starts with the SAV prefix. Plain files with that prefix
        // are rejected.
        return pName.startsWith(Constantes.RACINE_NOM_REPERTOIRE_CR_SAV)
                && new File(pFile + "/" + pName).isDirectory();
    }
}
