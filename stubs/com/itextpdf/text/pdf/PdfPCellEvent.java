/*
 * Stand-in for iText 5's com.itextpdf.text.pdf.PdfPCellEvent (iText is AGPL and is not used):
 * PdfPCell.setCellEvent hands an event of this type on to OpenPDF 2.0.5 through an adapter
 * implementing com.lowagie.text.pdf.PdfPCellEvent.
 */
package com.itextpdf.text.pdf;

import com.itextpdf.text.Rectangle;

public interface PdfPCellEvent {

    void cellLayout(PdfPCell cell, Rectangle position, PdfContentByte[] canvases);
}
