// Stand-in for the iText layout document that PdfGenerator calls as c.b.a.a_2 (iText is served only
// under the AGPL, so not used). An OpenPDF Document written to the PdfDocument's stream: O adds a
// paragraph or a table, close finishes the PDF and closes the stream.
package c.b.a;

import c.b.a.f.k;
import c.b.a.f.l;

import com.itextpdf.kernel.pdf.PdfDocument;
import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfWriter;

public class a_2 {
    private final Document document;

    public a_2(PdfDocument pdfDocument) {
        document = new Document(PageSize.A4);
        PdfWriter.getInstance(document, pdfDocument.getWriter().getOutputStream());
        document.open();
    }

    /** Adds a paragraph. */
    public a_2 O(k paragraph) {
        document.add(paragraph.toParagraph());
        return this;
    }

    /** Adds a table. */
    public a_2 O(l table) {
        document.add(table.getTable());
        return this;
    }

    public void close() {
        document.close();
    }
}
