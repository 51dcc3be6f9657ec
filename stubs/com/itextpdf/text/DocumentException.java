/*
 * Stand-in for iText 5's com.itextpdf.text.DocumentException (iText is AGPL and is not used):
 * it hands on to OpenPDF 2.0.5, whose com.lowagie.text.DocumentException it extends.
 * Like OpenPDF's it is unchecked. The stand-ins turn the OpenPDF exceptions they meet into this
 * one, so that the project's catch (com.itextpdf.text.DocumentException) catches them.
 */
package com.itextpdf.text;

public class DocumentException extends com.lowagie.text.DocumentException {

    public DocumentException(Exception ex) {
        super(ex);
    }

    /** The stand-in exception for an OpenPDF one: a stand-in is returned as it is. */
    static DocumentException de(com.lowagie.text.DocumentException e) {
        if (e instanceof DocumentException) {
            return (DocumentException) e;
        }
        if (e instanceof com.lowagie.text.BadElementException) {
            return new BadElementException(e);
        }
        return new DocumentException(e);
    }
}
