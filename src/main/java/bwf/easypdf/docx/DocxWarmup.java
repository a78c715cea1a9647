package bwf.easypdf.docx;

import bwf.easypdf.EasyPdfException;

import java.io.ByteArrayOutputStream;

import org.docx4j.Docx4J;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;

/**
 * Warmup for the DOCX path: runs a tiny document through
 * {@link Docx4jConverter} so that docx4j initialization happens before the
 * first request. The WordprocessingML package is generated <em>on the fly</em>.
 */
public final class DocxWarmup {

    private DocxWarmup() {}

    public static void warmUp() {
        try {
            WordprocessingMLPackage pkg = WordprocessingMLPackage.createPackage();
            pkg.getMainDocumentPart().addParagraphOfText("warmup");
            ByteArrayOutputStream bos = new ByteArrayOutputStream(8 * 1024);
            // Saved to bytes so the warmup goes through the full toHtml path, including the
            // security prescan, like a real request.
            Docx4J.save(pkg, bos, Docx4J.FLAG_SAVE_ZIP_FILE);
            new Docx4jConverter().toHtml(bos.toByteArray());
        } catch (EasyPdfException e) {
            throw e;
        } catch (Exception e) {
            throw new EasyPdfException("DOCX warm-up failed: " + e.getMessage(), e);
        }
    }
}
