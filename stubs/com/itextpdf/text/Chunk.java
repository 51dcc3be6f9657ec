/*
 * Stand-in for iText 5's com.itextpdf.text.Chunk (iText is AGPL and is not used): it hands on to
 * OpenPDF 2.0.5's com.lowagie.text.Chunk, which it extends (NEWLINE and toString() inherited).
 */
package com.itextpdf.text;

public class Chunk extends com.lowagie.text.Chunk implements Element {

    public Chunk(String content, Font font) {
        super(content, font);
    }

    public Chunk(Image image, float offsetX, float offsetY, boolean changeLeading) {
        super(image, offsetX, offsetY, changeLeading);
    }
}
