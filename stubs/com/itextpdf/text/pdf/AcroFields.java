/*
 * Stand-in for iText 5's com.itextpdf.text.pdf.AcroFields (iText is AGPL and is not used): a
 * wrapper around the OpenPDF 2.0.5 com.lowagie.text.pdf.AcroFields of a PdfStamper.
 */
package com.itextpdf.text.pdf;

import com.itextpdf.text.DocumentException;

import java.io.IOException;

public class AcroFields {

    private final com.lowagie.text.pdf.AcroFields mFields;

    AcroFields(com.lowagie.text.pdf.AcroFields fields) {
        mFields = fields;
    }

    public boolean setField(String name, String value) throws IOException, DocumentException {
        try {
            return mFields.setField(name, value);
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }
}
