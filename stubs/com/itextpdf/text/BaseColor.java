/*
 * Stand-in for iText 5's com.itextpdf.text.BaseColor (iText is AGPL and is not used): OpenPDF
 * 2.0.5 takes java.awt.Color everywhere, so this colour is one and is handed on unchanged.
 */
package com.itextpdf.text;

public class BaseColor extends java.awt.Color {

    public static final BaseColor BLACK = new BaseColor(0, 0, 0);
    public static final BaseColor GRAY = new BaseColor(128, 128, 128);
    public static final BaseColor WHITE = new BaseColor(255, 255, 255);

    public BaseColor(int red, int green, int blue) {
        super(red, green, blue);
    }
}
