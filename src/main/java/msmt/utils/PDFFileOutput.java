/*
 * Renders one scenario into a PDF with iText in a single static call. The output is a bold title
 * with the event name and a two-column table of header fields, then a bold heading and a table of
 * mode names and durations for each platform, and last a four-column species table. The Document
 * is bound to the stream, opened, filled in that order and closed, and nothing is kept between
 * calls.
 */
package msmt.utils;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.OutputStream;

import msmt.model.Mode;
import msmt.model.Platform;
import msmt.model.Scenario;
import msmt.model.Source;
import msmt.model.Species;

/**
 * Writes a scenario as a PDF document.
 */
public final class PDFFileOutput {

    private PDFFileOutput() {
    }

    /** Writes the header fields, each platform with its modes and each species; closes the stream. */
    public static void createPDFFile(Scenario scene, OutputStream out) throws DocumentException {
        Document doc = new Document();
        // The writer must be bound before open(), so the pages go to out.
        PdfWriter.getInstance(doc, out);
        doc.open();
        Font bold = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 14);
        doc.add(new Paragraph("Scenario " + scene.getEventName(), bold));

        PdfPTable header = new PdfPTable(2);
        header.addCell("Description");
        header.addCell(scene.getDescription());
        header.addCell("Op Area");
        header.addCell(scene.getOpAreaNameFromXML());
        header.addCell("Analyst");
        header.addCell(scene.getAnalystName());
        header.addCell("Creation Time");
        // %1$tD-%1$tT formats the one time argument twice, as month/day/two-digit year and then
        // 24-hour time, e.g. 05/01/26-08:00:00.
        header.addCell(String.format("%1$tD-%1$tT", scene.getCreationTime()));
        header.addCell("Start Time");
        header.addCell(String.format("%1$tD-%1$tT", scene.getStartTime()));
        header.addCell("Duration");
        header.addCell(scene.getDuration().toString());
        header.addCell("Time Frame");
        header.addCell(scene.getTimeFrame());
        doc.add(header);

        for (Platform p : scene.getPlatformList()) {
            doc.add(new Paragraph("Platform " + p.getName(), bold));
            // A PdfPTable fills its cells row by row, so each pair of addCell calls makes one row.
            PdfPTable modes = new PdfPTable(2);
            modes.addCell("PSM Name");
            modes.addCell("Duration");
            // The modes of all the platform's sources share one table, in source order and then
            // mode order. A platform without modes gets only the title row.
            for (Source s : p.getSourcesRaw()) {
                for (Mode m : s.getModesRaw()) {
                    modes.addCell(m.getPSMName());
                    modes.addCell(m.getDuration().toString());
                }
            }
            doc.add(modes);
        }

        doc.add(new Paragraph("Species", bold));
        PdfPTable species = new PdfPTable(4);
        species.addCell("Code");
        species.addCell("Common Name");
        species.addCell("Population");
        species.addCell("Total");
        for (Species s : scene.getAnimalsRaw()) {
            species.addCell(Integer.toString(s.getSpeciesCode()));
            species.addCell(s.getCommonName());
            species.addCell(Integer.toString(s.getPopulation()));
            species.addCell(Integer.toString(s.getTotalAnimats()));
        }
        doc.add(species);
        // The PDF is complete only after close(), which writes its trailer.
        doc.close();
    }
}
