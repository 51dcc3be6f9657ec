package com.minetra.multimager.utils;

import java.io.Serializable;

/**
 * Réglages du sélecteur d'images, passés à GalleryActivity dans l'extra "PARAMS".
 */
public class Params implements Serializable {
    private static final long serialVersionUID = 1L;

    // Nombre maximum d'images cochées
    private int mPickerLimit;
    // Répertoire dont les images sont proposées
    private String mRepertoire;

    public int getPickerLimit() {
        return mPickerLimit;
    }

    public void setPickerLimit(int pPickerLimit) {
        mPickerLimit = pPickerLimit;
    }

    public String getmRepertoire() {
        return mRepertoire;
    }

    public void setmRepertoire(String pRepertoire) {
        mRepertoire = pRepertoire;
    }
}
