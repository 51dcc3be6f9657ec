/*
 * Stand-in for iText 5's com.itextpdf.text.Document (iText is AGPL and is not used): it hands on
 * to OpenPDF 2.0.5's com.lowagie.text.Document, which it extends (open(), close(), newPage(),
 * setMargins(), topMargin()..., getPageSize() are inherited).
 */
package com.itextpdf.text;

public class Document extends com.lowagie.text.Document {

    public Document(Rectangle pageSize) {
        super(pageSize);
    }

    /** OpenPDF's add, its exceptions turned into the stand-in DocumentException. */
    @Override
    public boolean add(com.lowagie.text.Element element) throws DocumentException {
        try {
            return super.add(element);
        } catch (com.lowagie.text.DocumentException e) {
            throw DocumentException.de(e);
        }
    }
}
