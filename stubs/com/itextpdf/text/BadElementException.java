/*
 * Stand-in for iText 5's com.itextpdf.text.BadElementException (iText is AGPL and is not used):
 * it hands on to OpenPDF 2.0.5 through the stand-in DocumentException, which extends
 * com.lowagie.text.DocumentException. Unchecked, as in OpenPDF.
 */
package com.itextpdf.text;

public class BadElementException extends DocumentException {

    BadElementException(Exception ex) {
        super(ex);
    }
}
