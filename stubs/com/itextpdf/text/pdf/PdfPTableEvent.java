/*
 * Stand-in for iText 5's com.itextpdf.text.pdf.PdfPTableEvent (iText is AGPL and is not used):
 * PdfPTable.setTableEvent hands an event of this type on to OpenPDF 2.0.5 through an adapter
 * implementing com.lowagie.text.pdf.PdfPTableEvent.
 */
package com.itextpdf.text.pdf;

public interface PdfPTableEvent {

    void tableLayout(PdfPTable table, float[][] widths, float[] heights, int headerRows,
            int rowStart, PdfContentByte[] canvases);
}
