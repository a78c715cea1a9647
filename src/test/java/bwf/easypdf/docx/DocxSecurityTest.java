/*
 * Exercises the pre-scan in DocxSecurity.validate over .docx zip bytes and checks the Reason of
 * each refusal. Entry-count, per-entry and total-size limits, and DOCTYPE or ENTITY declarations,
 * give SECURITY. A container lacking word/document.xml or cut short gives INPUT. Every input is
 * built in memory by the zip helper.
 */
package bwf.easypdf.docx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import bwf.easypdf.EasyPdfException;
import bwf.easypdf.EasyPdfException.Reason;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.docx4j.openpackaging.exceptions.Docx4JException;
import org.junit.jupiter.api.Test;

class DocxSecurityTest {

    private static final byte[] DOCUMENT = "<w:document/>".getBytes(StandardCharsets.UTF_8);

    /** Zips name/content pairs. */
    private static byte[] zip(Object... parts) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Arguments alternate entry name and content, so parts[i] is cast to String and
            // parts[i + 1] to byte[]; an odd count runs past the array end.
            for (int i = 0; i < parts.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) parts[i]));
                zip.write((byte[]) parts[i + 1]);
            }
        }
        return bytes.toByteArray();
    }

    /**
     * Explicit limits let tiny inputs trip each limit on its own; the Reason of the thrown
     * exception is returned for comparison.
     */
    private static Reason refusal(byte[] docx, long maxTotal, long maxEntry, int maxEntries) {
        return assertThrows(EasyPdfException.class,
                () -> DocxSecurity.validate(docx, maxTotal, maxEntry, maxEntries)).getReason();
    }

    /**
     * Runs validate with the limits its one-argument form applies by itself.
     */
    private static Reason refusal(byte[] docx) {
        return assertThrows(EasyPdfException.class, () -> DocxSecurity.validate(docx)).getReason();
    }

    @Test
    void refusesZipBombsByLimit() throws IOException {
        byte[] twoParts = zip("word/document.xml", DOCUMENT, "word/styles.xml", DOCUMENT);
        // Each part is the 13-byte DOCUMENT, so with both size limits at 1000 only the one-entry
        // count limit can refuse two entries.
        assertEquals(Reason.SECURITY, refusal(twoParts, 1000, 1000, 1));
        // A per-entry limit of 12 is one byte under each 13-byte part.
        assertEquals(Reason.SECURITY, refusal(twoParts, 1000, DOCUMENT.length - 1, 10));
        // A total of 14 admits either part alone but not both together, which make 26 bytes.
        assertEquals(Reason.SECURITY, refusal(twoParts, DOCUMENT.length + 1, 1000, 10));
        // Limits equal to the exact sizes (26 total, 13 per entry, 2 entries) pass, so each limit
        // is inclusive.
        DocxSecurity.validate(twoParts, 2 * DOCUMENT.length, DOCUMENT.length, 2);
    }

    @Test
    void refusesDoctypeAndEntityDeclarations() throws IOException {
        // The lowercase "doctype" requires the match to ignore case.
        byte[] doctype = "<?xml version=\"1.0\"?><!doctype w [ ]><w:document/>"
                .getBytes(StandardCharsets.UTF_8);
        byte[] entity = "<!ENTITY x SYSTEM \"file:///etc/passwd\"><Relationships/>"
                .getBytes(StandardCharsets.UTF_8);
        // UTF-16LE puts a zero byte after each ASCII character, so a byte search for the UTF-8
        // text would miss it; the test still expects a refusal.
        byte[] utf16 = "<!DOCTYPE w><w:document/>".getBytes(StandardCharsets.UTF_16LE);
        assertEquals(Reason.SECURITY, refusal(zip("word/document.xml", doctype)));
        // The ENTITY sits in _rels/.rels rather than word/document.xml, so this refusal needs
        // every entry scanned.
        assertEquals(Reason.SECURITY,
                refusal(zip("word/document.xml", DOCUMENT, "_rels/.rels", entity)));
        assertEquals(Reason.SECURITY, refusal(zip("word/document.xml", utf16)));
    }

    @Test
    void refusesContainersThatAreNoDocx() throws IOException {
        // A well-formed zip without word/document.xml is refused as INPUT, not SECURITY.
        assertEquals(Reason.INPUT, refusal(zip("word/other.xml", DOCUMENT)));
        // Cut 3 bytes past the 47-byte local header: the entry's compressed data ends early.
        byte[] cut = Arrays.copyOf(zip("word/document.xml", new byte[4096]), 50);
        EasyPdfException truncated = assertThrows(EasyPdfException.class,
                () -> DocxSecurity.validate(cut));
        assertEquals(Reason.INPUT, truncated.getReason());
        // The read failure stays attached as the cause.
        assertInstanceOf(IOException.class, truncated.getCause());
    }

    @Test
    void wrapsDocx4jLoadFailureAfterPrescan() throws IOException {
        // A Docx4JException cause shows the failure arose while docx4j loaded the package, after
        // the pre-scan let it through.
        EasyPdfException e = assertThrows(EasyPdfException.class,
                () -> new Docx4jConverter().toHtml(zip("word/document.xml", DOCUMENT)));
        assertInstanceOf(Docx4JException.class, e.getCause());
    }
}
