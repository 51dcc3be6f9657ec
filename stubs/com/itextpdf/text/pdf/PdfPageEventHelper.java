/*
 * Stand-in for iText 5's com.itextpdf.text.pdf.PdfPageEventHelper (iText is AGPL and is not
 * used). The project subclasses it but never registers the event with a writer, so there is
 * nothing to hand on to OpenPDF 2.0.5 (com.lowagie.text.pdf.PdfPageEventHelper): it does nothing.
 */
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;

public class PdfPageEventHelper {

    public void onStartPage(PdfWriter writer, Document document) {
    }
}
