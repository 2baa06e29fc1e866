// Stand-in for iText's com.itextpdf.kernel.pdf.PdfDocument (iText is served only under the AGPL, so
// not used). Ties a document to its writer; c.b.a.a_2 does the writing through OpenPDF.
package com.itextpdf.kernel.pdf;

public class PdfDocument {
    private final PdfWriter writer;

    public PdfDocument(PdfWriter writer) {
        this.writer = writer;
    }

    public PdfWriter getWriter() {
        return writer;
    }
}
