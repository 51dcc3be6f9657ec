/*
 * Creates a PDF document tied to a file path: the constructor creates the file stream, attaches a
 * PdfWriter and opens the document, so callers can add content at once.
 */
package com.zenvarix.sevenperso;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class SevenManagedDocument extends Document
{
	private PdfWriter	writer;
	private File fichier;
	
	public SevenManagedDocument(String nomComplet,Rectangle pageSize) throws FileNotFoundException, DocumentException
	{
		super(pageSize);
		this.fichier = new File(nomComplet);
		this.writer = PdfWriter.getInstance(this, new FileOutputStream(fichier));
		// The document is opened only after the writer is attached, so the writer takes part in
		// the open.
		this.open();
	}
	
	public PdfWriter getWriter()
	{
		return writer;
	}
	public File getFichier()
	{
		return fichier;
	}
}
