/*
 * Stand-in for iText 5's com.itextpdf.text.pdf.ColumnText (iText is AGPL and is not used): it
 * hands on to OpenPDF 2.0.5's com.lowagie.text.pdf.ColumnText.
 */
package com.itextpdf.text.pdf;

import com.itextpdf.text.Phrase;

public class ColumnText {

    private ColumnText() {
    }

    public static void showTextAligned(PdfContentByte canvas, int alignment, Phrase phrase,
            float x, float y, float rotation) {
        com.lowagie.text.pdf.ColumnText.showTextAligned(canvas.mCanvas, alignment, phrase, x, y, rotation);
    }
}
