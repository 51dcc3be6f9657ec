package com.zenvarix.sevenperso.cr.cr_avancement;

import com.zenvarix.sevenperso.Constantes;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filtre permettant de n'accepter que les noms de dossiers commencant par REPERTOIRE_CR_AVANCEMENT
 */
class FiltreRepCRAvancement implements FilenameFilter {

    @Override
    public boolean accept(File pFile, String pName) {
        // Both conditions are needed: a plain file whose name starts with the prefix is rejected,
        // and so is a folder with another name.
        return pName.startsWith(Constantes.RACINE_NOM_REPERTOIRE_CR_AVANCEMENT)
                && new File(pFile + "/" + pName).isDirectory();
    }
}
