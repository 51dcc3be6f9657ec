/*
 * Stand-in for iText 5's com.itextpdf.text.pdf.PdfStamper (iText is AGPL and is not used): a
 * wrapper around an OpenPDF 2.0.5 com.lowagie.text.pdf.PdfStamper, whose canvases and form it
 * hands out as stand-ins.
 */
package com.itextpdf.text.pdf;

import com.itextpdf.text.DocumentException;

import java.io.IOException;
import java.io.OutputStream;

public class PdfStamper {

    private final com.lowagie.text.pdf.PdfStamper mStamper;

    public PdfStamper(PdfReader reader, OutputStream os) throws DocumentException, IOException {
        try {
            mStamper = new com.lowagie.text.pdf.PdfStamper(reader, os);
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    public PdfContentByte getUnderContent(int pageNum) {
        return new PdfContentByte(mStamper.getUnderContent(pageNum));
    }

    public AcroFields getAcroFields() {
        return new AcroFields(mStamper.getAcroFields());
    }

    public void close() throws DocumentException, IOException {
        try {
            mStamper.close();
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }
}
