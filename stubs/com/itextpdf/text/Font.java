/*
 * Stand-in for iText 5's com.itextpdf.text.Font (iText is AGPL and is not used): it hands on to
 * OpenPDF 2.0.5's com.lowagie.text.Font, which it extends (NORMAL, BOLD, UNDERLINE, STRIKETHRU
 * are inherited). OpenPDF has no FontFamily enum: each family carries OpenPDF's int value.
 */
package com.itextpdf.text;

public class Font extends com.lowagie.text.Font {

    /** The standard families the project uses. */
    public enum FontFamily {
        HELVETICA(com.lowagie.text.Font.HELVETICA),
        TIMES_ROMAN(com.lowagie.text.Font.TIMES_ROMAN);

        private final int mFamilleOpenPdf;

        FontFamily(int pFamilleOpenPdf) {
            mFamilleOpenPdf = pFamilleOpenPdf;
        }
    }

    public Font(FontFamily family, float size, int style) {
        super(family.mFamilleOpenPdf, size, style);
    }

    public Font(FontFamily family, float size, int style, BaseColor color) {
        super(family.mFamilleOpenPdf, size, style, color);
    }
}
