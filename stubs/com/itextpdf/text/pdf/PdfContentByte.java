/*
 * Stand-in for iText 5's com.itextpdf.text.pdf.PdfContentByte (iText is AGPL and is not used):
 * a wrapper around the OpenPDF 2.0.5 com.lowagie.text.pdf.PdfContentByte that OpenPDF hands
 * out (event canvases, PdfStamper.getUnderContent), each call handed on to it.
 */
package com.itextpdf.text.pdf;

import com.itextpdf.text.BaseColor;

public class PdfContentByte {

    /** The OpenPDF canvas that does the drawing. */
    final com.lowagie.text.pdf.PdfContentByte mCanvas;

    /** Wraps an OpenPDF canvas (used by the stand-ins). */
    public PdfContentByte(com.lowagie.text.pdf.PdfContentByte canvas) {
        mCanvas = canvas;
    }

    /** Wraps each OpenPDF canvas of an event, in the same order (BASECANVAS... TEXTCANVAS). */
    static PdfContentByte[] wrap(com.lowagie.text.pdf.PdfContentByte[] canvases) {
        PdfContentByte[] lCanvases = new PdfContentByte[canvases.length];
        for (int i = 0; i < canvases.length; i++) {
            lCanvases[i] = new PdfContentByte(canvases[i]);
        }
        return lCanvases;
    }

    public void roundRectangle(float x, float y, float w, float h, float r) {
        mCanvas.roundRectangle(x, y, w, h, r);
    }

    public void rectangle(float x, float y, float w, float h) {
        mCanvas.rectangle(x, y, w, h);
    }

    public void setLineWidth(float w) {
        mCanvas.setLineWidth(w);
    }

    public void setColorStroke(BaseColor color) {
        mCanvas.setColorStroke(color);
    }

    public void setColorFill(BaseColor color) {
        mCanvas.setColorFill(color);
    }

    public void stroke() {
        mCanvas.stroke();
    }

    public void fill() {
        mCanvas.fill();
    }

    public void saveState() {
        mCanvas.saveState();
    }

    public void restoreState() {
        mCanvas.restoreState();
    }

    public void beginText() {
        mCanvas.beginText();
    }

    public void setFontAndSize(BaseFont bf, float size) {
        mCanvas.setFontAndSize(bf.mFont, size);
    }

    public void showTextAligned(int alignment, String text, float x, float y, float rotation) {
        mCanvas.showTextAligned(alignment, text, x, y, rotation);
    }

    public void endText() {
        mCanvas.endText();
    }
}
