/*
 * Carries one image path between activities as a Parcelable. writeToParcel writes only imagePath,
 * and CREATOR rebuilds an Image from that single string, so the two must keep the same fields in
 * the same order.
 */
package com.minetra.multimager.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Image choisie dans GalleryActivity, rendue dans l'extra "BUNDLE_LIST".
 */
public class Image implements Parcelable {
    // Chemin complet du fichier image
    public String imagePath;

    public Image(String pImagePath) {
        imagePath = pImagePath;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel pDest, int pFlags) {
        pDest.writeString(imagePath);
    }

    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel pSource) {
            return new Image(pSource.readString());
        }

        @Override
        public Image[] newArray(int pSize) {
            return new Image[pSize];
        }
    };
}
