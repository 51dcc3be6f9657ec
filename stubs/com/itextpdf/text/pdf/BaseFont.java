/*
 * Stand-in for iText 5's com.itextpdf.text.pdf.BaseFont (iText is AGPL and is not used): a
 * wrapper around the OpenPDF 2.0.5 com.lowagie.text.pdf.BaseFont that createFont returns.
 */
package com.itextpdf.text.pdf;

import com.itextpdf.text.DocumentException;

import java.io.IOException;

public class BaseFont {

    public static final String ZAPFDINGBATS = com.lowagie.text.pdf.BaseFont.ZAPFDINGBATS;
    public static final String CP1252 = com.lowagie.text.pdf.BaseFont.CP1252;

    /** The OpenPDF font, handed to PdfContentByte.setFontAndSize. */
    final com.lowagie.text.pdf.BaseFont mFont;

    private BaseFont(com.lowagie.text.pdf.BaseFont font) {
        mFont = font;
    }

    public static BaseFont createFont(String name, String encoding, boolean embedded)
            throws DocumentException, IOException {
        try {
            return new BaseFont(com.lowagie.text.pdf.BaseFont.createFont(name, encoding, embedded));
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }
}
