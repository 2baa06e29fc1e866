/*
 * Writes a saving summary to a PDF file in the app's external "PDF" files directory, naming the
 * file after the summary title. The single method first works out and clears the target path, then
 * opens a stream and wraps it in a PdfWriter and a PdfDocument. It then adds a centred heading, an
 * optional subtitle, an eight-column grid of cells and an optional trailing code line. The grid
 * holds a header row, one row per record and an optional footer row. One font object is loaded per
 * call and passed to every text piece. I/O failures are logged and rethrown to the caller.
 */
package com.gardara.easy.interestcalculator.utils;

import android.content.Context;
import android.util.Log;

import c.b.a.a_2;
import c.b.a.f.k;
import c.b.a.f.l;

import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.kernel.font.c_2;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.layout.property.TextAlignment;
import com.gardara.easy.interestcalculator.model.CalculationSavingRecord;
import com.gardara.easy.interestcalculator.model.SavingSummary;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

public class PdfGenerator {

    /**
     * A null title gives the file name "null.pdf", because string concatenation turns null into
     * text. getRecords() must be non-null, or the for-each loop below throws NullPointerException.
     */
    public void generatePdfForSavedRecords(Context context, SavingSummary savingSummary) throws IOException {

        String title = savingSummary.getTitle();
        String fileName = title+".pdf";

        // getExternalFilesDir returns null when shared storage is unavailable. requireNonNull
        // turns that into a NullPointerException before any file work starts.
        File dir = new File(Objects.requireNonNull(context.getExternalFilesDir("PDF")) .getAbsolutePath());
        // Create the directory if it doesn't exist
        if (!dir.exists()) {
            // The result of mkdirs is ignored. If the directory still cannot be made, opening the
            // FileOutputStream fails with an IOException, which the catch block logs and rethrows.
            dir.mkdirs();
        }
        File filePath = new File(dir, fileName);

        Log.d("PDFGenerator", "generatedPdfForSavedRecords: filePath:"+filePath);

        // If a file with the same name exists, delete it
        if (filePath.exists()) {
            // Two summaries with the same title map to the same path, so the newer call replaces
            // the older file. The delete result is ignored because opening a FileOutputStream on
            // an existing file truncates it anyway.
            filePath.delete();
        }
        // Create a FileOutputStream to write the PDF file
        try (FileOutputStream outputStream = new FileOutputStream(filePath)) {
            // Create a PDF document
            PdfWriter writer = new PdfWriter(outputStream);
            // The writer writes into outputStream. Try-with-resources closes that stream even when
            // an exception skips document.close() below.
            PdfDocument pdfDocument = new PdfDocument(writer);
            a_2 document = new a_2(pdfDocument);

            // Create a font instance
            PdfFont font = c_2.f("res/font/akshar_india_font.ttf","Identity-H",true);

            k titleParagraph = new k(savingSummary.getTitle()+"\n");
            titleParagraph.E(font);
            titleParagraph.D();
            titleParagraph.H();
            titleParagraph.G(TextAlignment.CENTER);
            document.O(titleParagraph);

            // The subtitle is skipped when it is null or empty. A subtitle "Q1" is rendered as "On
            // :Q1" followed by three line breaks that space it from the grid.
            if(savingSummary.getSubtitle() != null && !Objects.requireNonNull(savingSummary.getSubtitle()).isEmpty()) {
                k subTitleParagraph = new k("On :" + savingSummary.getSubtitle() + "\n\n\n");
                subTitleParagraph.E(font);
                subTitleParagraph.D();
                subTitleParagraph.H();
                subTitleParagraph.G(TextAlignment.CENTER);
                document.O(subTitleParagraph);
            }

            // Create a table
            float[] columnWidth = {1,3,2,3,3, 2, 2,3};
            // There are eight widths here. Every row below passes exactly eight cells to table.Q
            // in column order, so the header, record and footer rows line up. Adding or removing a
            // column means changing this array and every block of cells.
            l table = new l(columnWidth);
            table.i0();

            table.g0();

            // The header row gives the eight labels in the same order as the per-record cells
            // inside the loop.
            k snoParagraph = new k("Sno");
            snoParagraph.E(font);
            snoParagraph.G(TextAlignment.LEFT);
            snoParagraph.F(8f);
            table.Q(snoParagraph);

            // The second column shows the record name (getRecordName), whatever the variable names say.
            k dateParagraph = new k("Name");
            dateParagraph.E(font);
            dateParagraph.G(TextAlignment.LEFT);
            dateParagraph.F(8f);
            table.Q(dateParagraph);

            k principleAmtParagraph = new k("Principle\nAmount");
            principleAmtParagraph.E(font);
            principleAmtParagraph.G(TextAlignment.LEFT);
            principleAmtParagraph.F(8f);
            table.Q(principleAmtParagraph);

            k givenDateParagraph = new k("Given & \nReturn Date");
            givenDateParagraph.E(font);
            givenDateParagraph.G(TextAlignment.LEFT);
            givenDateParagraph.F(8f);
            table.Q(givenDateParagraph);

            k durationParagraph = new k("Duration");
            durationParagraph.E(font);
            durationParagraph.G(TextAlignment.LEFT);
            durationParagraph.F(8f);
            table.Q(durationParagraph);

            k interestRateParagraph = new k("Interest Rate & Type");
            interestRateParagraph.E(font);
            interestRateParagraph.G(TextAlignment.LEFT);
            interestRateParagraph.F(8f);
            table.Q(interestRateParagraph);

            k interestParagraph = new k("Interest");
            interestParagraph.E(font);
            interestParagraph.G(TextAlignment.LEFT);
            interestParagraph.F(8f);
            table.Q(interestParagraph);

            k totalParagraph = new k("Total");
            totalParagraph.E(font);
            totalParagraph.G(TextAlignment.LEFT);
            totalParagraph.F(8f);
            table.Q(totalParagraph);

            // i is incremented before it is used, so the first record shows "1" and the last shows
            // the record count.
            int i = 0;
            for (CalculationSavingRecord calculationRecord : savingSummary.getRecords()) {
                // For a compound record with getCompoundMonths() of 3, this becomes "Compound (3)"
                // and is shown on a second line under the rate in column six.
                String title_2 = "Simple";
                if (calculationRecord.isCompound()) {
                    title_2 = "Compound (" + calculationRecord.getCompoundMonths() + ")";
                }
                i++;
                String sl = i+"";

                k slParagraph = new k(sl);
                slParagraph.E(font);
                slParagraph.G(TextAlignment.LEFT);
                slParagraph.F(8f);
                table.Q(slParagraph);

                String date = calculationRecord.getRecordName();
                k dateParagraph_2 = new k(date);
                dateParagraph_2.E(font);
                dateParagraph_2.G(TextAlignment.LEFT);
                dateParagraph_2.F(8f);
                table.Q(dateParagraph_2);

                String givenAmount = calculationRecord.getPrincipalAmount();
                k givenAmountParagraph = new k(givenAmount);
                givenAmountParagraph.E(font);
                givenAmountParagraph.G(TextAlignment.LEFT);
                givenAmountParagraph.F(8f);
                table.Q(givenAmountParagraph);

                // The given date and the return date share column four, separated by a newline to
                // match the two-line header.
                String givenAndReturnDate = calculationRecord.getGivenDate()+"\n"+calculationRecord.getReturnDate();
                k givenAndReturnDateParagraph = new k(givenAndReturnDate);
                givenAndReturnDateParagraph.E(font);
                givenAndReturnDateParagraph.G(TextAlignment.LEFT);
                givenAndReturnDateParagraph.F(8f);
                table.Q(givenAndReturnDateParagraph);

                String duration = calculationRecord.getDuration();
                k durationParagraph_2 = new k(duration);
                durationParagraph_2.E(font);
                durationParagraph_2.G(TextAlignment.LEFT);
                durationParagraph_2.F(8f);
                table.Q(durationParagraph_2);

                String interestRate = calculationRecord.getInterestRate()+"\n"+title_2;
                k interestRateParagraph_2 = new k(interestRate);
                interestRateParagraph_2.E(font);
                interestRateParagraph_2.G(TextAlignment.LEFT);
                interestRateParagraph_2.F(8f);
                table.Q(interestRateParagraph_2);

                String interest = calculationRecord.getInterest();
                k interestParagraph_2 = new k(interest);
                interestParagraph_2.E(font);
                interestParagraph_2.G(TextAlignment.LEFT);
                interestParagraph_2.F(8f);
                table.Q(interestParagraph_2);

                String total = calculationRecord.getTotal();
                k totalParagraph_2 = new k(total);
                totalParagraph_2.E(font);
                totalParagraph_2.G(TextAlignment.LEFT);
                totalParagraph_2.F(8f);
                table.Q(totalParagraph_2);
            }

            // The footer row is added only when the note is non-empty, even though it also shows
            // the type and the label. Its eight cells are: empty, GRAND TOTAL, type, three
            // empties, label, note. GRAND TOTAL therefore sits under Name, the type under
            // Principle Amount, the label under Interest and the note under Total.
            if(savingSummary.getNote() != null && !Objects.requireNonNull(savingSummary.getNote()).isEmpty()) {

                k emptyParagrap = new k("");
                table.Q(emptyParagrap);

                k grandTotalParagraph = new k("GRAND TOTAL");
                grandTotalParagraph.E(font);
                grandTotalParagraph.D();
                grandTotalParagraph.G(TextAlignment.LEFT);
                grandTotalParagraph.F(8f);
                table.Q(grandTotalParagraph);

                k grandTotalValueParagraph = new k(savingSummary.getType());
                grandTotalValueParagraph.D();
                grandTotalValueParagraph.E(font);
                grandTotalValueParagraph.G(TextAlignment.LEFT);
                grandTotalValueParagraph.F(8f);
                table.Q(grandTotalValueParagraph);

                k emptyParagrap_2 = new k("");
                table.Q(emptyParagrap_2);
                k emptyParagrap_3 = new k("");
                table.Q(emptyParagrap_3);
                k emptyParagrap_4 = new k("");
                table.Q(emptyParagrap_4);

                k labelValueParagraph = new k(savingSummary.getLabel());
                labelValueParagraph.D();
                labelValueParagraph.E(font);
                labelValueParagraph.G(TextAlignment.LEFT);
                labelValueParagraph.F(8f);
                table.Q(labelValueParagraph);

                k noteValueParagraph = new k(savingSummary.getNote());
                noteValueParagraph.D();
                noteValueParagraph.E(font);
                noteValueParagraph.G(TextAlignment.LEFT);
                noteValueParagraph.F(8f);
                table.Q(noteValueParagraph);

            }

            // Add table to the document
            document.O(table);

            // The code line is appended after the grid only when it is non-empty. It is preceded
            // by two line breaks and passed 6f where the grid cells pass 8f.
            if(savingSummary.getCode() != null && !Objects.requireNonNull(savingSummary.getCode()).isEmpty()) {
                k codeValueParagraph = new k("\n\n"+savingSummary.getCode());
                codeValueParagraph.E(font);
                codeValueParagraph.H();
                codeValueParagraph.G(TextAlignment.CENTER);
                codeValueParagraph.F(6f);
                document.O(codeValueParagraph);
            }

            // Close the document
            document.close();

        } catch (IOException e) {
            // Only IOException is logged here. It is rethrown so the caller sees the failure, and
            // a partly written file may remain at filePath.
            e.printStackTrace();
            Log.d("PDFGenerator", "Doc Creation Failed :"+e.getLocalizedMessage());
            throw e;
        }
    }

}
