/*
 * Stand-in for iText 5's com.itextpdf.text.pdf.draw.VerticalPositionMark (iText is AGPL and is
 * not used): it hands on to OpenPDF 2.0.5's com.lowagie.text.pdf.draw.VerticalPositionMark,
 * which it extends. OpenPDF draws the mark through its own draw(), which hands the canvas on to
 * the draw() below as a stand-in.
 */
package com.itextpdf.text.pdf.draw;

import com.itextpdf.text.pdf.PdfContentByte;

public class VerticalPositionMark extends com.lowagie.text.pdf.draw.VerticalPositionMark {

    public VerticalPositionMark() {
        super();
    }

    /** Draws nothing; subclasses draw the mark. */
    public void draw(PdfContentByte canvas, float llx, float lly, float urx, float ury, float y) {
    }

    @Override
    public void draw(com.lowagie.text.pdf.PdfContentByte canvas, float llx, float lly, float urx,
            float ury, float y) {
        draw(new PdfContentByte(canvas), llx, lly, urx, ury, y);
    }
}
