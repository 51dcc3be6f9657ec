/*
 * Stand-in for iText 5's com.itextpdf.text.pdf.PdfReader (iText is AGPL and is not used): it
 * hands on to OpenPDF 2.0.5's com.lowagie.text.pdf.PdfReader, which it extends
 * (getNumberOfPages(), close() are inherited).
 */
package com.itextpdf.text.pdf;

import java.io.IOException;

public class PdfReader extends com.lowagie.text.pdf.PdfReader {

    public PdfReader(String filename) throws IOException {
        super(filename);
    }
}
