/*
 * Builds a real two-paragraph .docx in memory with docx4j, sends its bytes through the
 * DocumentConverter interface, and checks that both paragraph texts reach the HTML; the second
 * test only requires that warm-up returns without throwing.
 */
package bwf.easypdf.docx;

import static org.junit.jupiter.api.Assertions.assertTrue;

import bwf.easypdf.spi.DocumentConverter;
import bwf.easypdf.spi.DocumentType;

import java.io.ByteArrayOutputStream;

import org.docx4j.Docx4J;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.junit.jupiter.api.Test;

class Docx4jConverterTest {

    @Test
    void convertsDocxParagraphsToHtml() throws Exception {
        WordprocessingMLPackage pkg = WordprocessingMLPackage.createPackage();
        pkg.getMainDocumentPart().addParagraphOfText("First paragraph");
        pkg.getMainDocumentPart().addParagraphOfText("Second paragraph");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Saving as a zip file yields the same container bytes a caller would read from a .docx on
        // disk.
        Docx4J.save(pkg, bytes, Docx4J.FLAG_SAVE_ZIP_FILE);

        DocumentConverter converter = new Docx4jConverter();
        String html = converter.toHtml(bytes.toByteArray());

        assertTrue(converter.supports(DocumentType.DOCX));
        assertTrue(html.contains("First paragraph"), html);
        assertTrue(html.contains("Second paragraph"), html);
    }

    @Test
    void warmUpCompletes() {
        DocxWarmup.warmUp();
    }
}
