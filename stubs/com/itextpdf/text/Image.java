/*
 * Stand-in for iText 5's com.itextpdf.text.Image (iText is AGPL and is not used): it hands on to
 * OpenPDF 2.0.5's com.lowagie.text.Image. OpenPDF reads the file and builds its own image; this
 * class is a copy of it (same type and data), so OpenPDF writes it like its own.
 */
package com.itextpdf.text;

import java.io.IOException;
import java.net.MalformedURLException;

public class Image extends com.lowagie.text.Image implements Element {

    /**
     * Copy of an OpenPDF image. Public because OpenPDF copies images (PdfPCell(Image), Chunk) by
     * calling this constructor of the image's own class through reflection.
     */
    public Image(com.lowagie.text.Image image) {
        super(image);
    }

    public static Image getInstance(String filename)
            throws BadElementException, MalformedURLException, IOException {
        try {
            return new Image(com.lowagie.text.Image.getInstance(filename));
        } catch (com.lowagie.text.DocumentException e) {
            throw DocumentException.de(e);
        }
    }

    public static Image getInstance(byte[] imgb)
            throws BadElementException, MalformedURLException, IOException {
        try {
            return new Image(com.lowagie.text.Image.getInstance(imgb));
        } catch (com.lowagie.text.DocumentException e) {
            throw DocumentException.de(e);
        }
    }
}
