/*
 * Stand-in for iText 5's com.itextpdf.text.pdf.PdfWriter (iText is AGPL and is not used): a
 * wrapper around the OpenPDF 2.0.5 com.lowagie.text.pdf.PdfWriter that getInstance creates.
 */
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;

import java.io.OutputStream;

public class PdfWriter {

    private final com.lowagie.text.pdf.PdfWriter mWriter;

    private PdfWriter(com.lowagie.text.pdf.PdfWriter writer) {
        mWriter = writer;
    }

    public static PdfWriter getInstance(Document document, OutputStream os) throws DocumentException {
        try {
            return new PdfWriter(com.lowagie.text.pdf.PdfWriter.getInstance(document, os));
        } catch (DocumentException e) {
            throw e;
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    public float getVerticalPosition(boolean ensureNewLine) {
        return mWriter.getVerticalPosition(ensureNewLine);
    }
}
