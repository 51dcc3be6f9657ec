/*
 * Stand-in for iText 5's com.itextpdf.text.Element (iText is AGPL and is not used): it hands on
 * to OpenPDF 2.0.5's com.lowagie.text.Element, whose constants (ALIGN_CENTER, ALIGN_LEFT,
 * ALIGN_MIDDLE, ALIGN_TOP...) it inherits. They are not declared again here, or they would be
 * ambiguous in the stand-ins that extend an OpenPDF element and implement this interface.
 */
package com.itextpdf.text;

public interface Element extends com.lowagie.text.Element {
}
