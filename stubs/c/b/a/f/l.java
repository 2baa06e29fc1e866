// Stand-in for the iText table that PdfGenerator calls as c.b.a.f.l (iText is served only under the
// AGPL, so not used). An OpenPDF PdfPTable of relative column widths, filled row by row.
package c.b.a.f;

import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

public class l {
    private final PdfPTable table;

    public l(float[] columnWidths) {
        table = new PdfPTable(columnWidths);
    }

    /** Spreads the table over the full page width. */
    public l i0() {
        table.setWidthPercentage(100f);
        return this;
    }

    /** The first row is a header row, repeated on each page the table runs on to. */
    public l g0() {
        table.setHeaderRows(1);
        return this;
    }

    /** Adds a cell holding the paragraph, aligned as the paragraph is. */
    public l Q(k paragraph) {
        PdfPCell cell = new PdfPCell(paragraph.toParagraph());
        cell.setHorizontalAlignment(paragraph.getAlignment().getOpenPdfAlignment());
        table.addCell(cell);
        return this;
    }

    public PdfPTable getTable() {
        return table;
    }
}
