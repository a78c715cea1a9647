package bwf.easypdf.docx;

import bwf.easypdf.EasyPdfException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Input prescan for a DOCX container.
 *
 * <p>Rejects zip bombs (too many entries, entry or total uncompressed size beyond caps)
 * and XML parts carrying a DOCTYPE/ENTITY declaration (XXE-lite) <em>before</em>
 * handing the bytes to docx4j. Every ZIP entry is read in memory via
 * {@link ZipInputStream}; nothing is written to disk. A container without
 * {@code word/document.xml} is rejected as invalid input.
 *
 * <p>Package-private; {@link #validate(byte[])} uses the default limits.
 */
final class DocxSecurity {

    static final long DEFAULT_MAX_TOTAL_BYTES = 64L * 1024 * 1024;  // 64 MB
    static final long DEFAULT_MAX_ENTRY_BYTES = 16L * 1024 * 1024;  // 16 MB
    static final int DEFAULT_MAX_ENTRIES = 2048;

    private static final int BUFFER = 16 * 1024;
    /** Only inspect the first part of XML entries for DOCTYPE/ENTITY (DTD lives at the start). */
    private static final int XML_SCAN_LIMIT = 512 * 1024;

    private DocxSecurity() {}

    static void validate(byte[] docx) {
        validate(docx, DEFAULT_MAX_TOTAL_BYTES, DEFAULT_MAX_ENTRY_BYTES, DEFAULT_MAX_ENTRIES);
    }

    static void validate(byte[] docx, long maxTotalBytes, long maxEntryBytes, int maxEntries) {
        long total = 0;
        int entries = 0;
        boolean hasMainDocument = false;
        byte[] buffer = new byte[BUFFER];
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(docx))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                entries++;
                if (entries > maxEntries) {
                    throw new EasyPdfException(
                            "DOCX rejected: too many entries (> " + maxEntries + ")",
                            EasyPdfException.Reason.SECURITY);
                }
                String name = entry.getName();
                if ("word/document.xml".equals(name)) {
                    hasMainDocument = true;
                }
                ByteArrayOutputStream xmlBytes = isXmlPart(name) ? new ByteArrayOutputStream() : null;
                long entryBytes = 0;
                int read;
                while ((read = zip.read(buffer, 0, buffer.length)) != -1) {
                    entryBytes += read;
                    total += read;
                    if (entryBytes > maxEntryBytes) {
                        throw new EasyPdfException(
                                "DOCX rejected: entry too large (zip bomb?): " + name,
                                EasyPdfException.Reason.SECURITY);
                    }
                    if (total > maxTotalBytes) {
                        throw new EasyPdfException(
                                "DOCX rejected: total uncompressed size too large (zip bomb?)",
                                EasyPdfException.Reason.SECURITY);
                    }
                    if (xmlBytes != null && xmlBytes.size() < XML_SCAN_LIMIT) {
                        xmlBytes.write(buffer, 0, Math.min(read, XML_SCAN_LIMIT - xmlBytes.size()));
                    }
                }
                if (xmlBytes != null) {
                    checkNoDoctype(name, xmlBytes.toByteArray());
                }
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new EasyPdfException(
                    "Could not read DOCX container", EasyPdfException.Reason.INPUT, e);
        }
        if (!hasMainDocument) {
            throw new EasyPdfException(
                    "Not a valid DOCX: word/document.xml is missing", EasyPdfException.Reason.INPUT);
        }
    }

    private static boolean isXmlPart(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.endsWith(".xml") || lower.endsWith(".rels");
    }

    private static void checkNoDoctype(String name, byte[] xml) {
        // UTF-8 and ISO-8859-1 cover the realistic declaration encodings; ISO-8859-1
        // is byte-exact (0x3C = '<').
        // Zero bytes are stripped additionally: a UTF-16 *without* BOM ('<\0!\0D\0O...')
        // would otherwise break the ASCII substring in the ISO-8859-1 view.
        String utf8 = new String(xml, StandardCharsets.UTF_8).toUpperCase(Locale.ROOT);
        String stripped = new String(xml, StandardCharsets.ISO_8859_1)
                .replace("\u0000", "").toUpperCase(Locale.ROOT);
        if (containsDecl(utf8) || containsDecl(stripped)) {
            throw new EasyPdfException(
                    "DOCX rejected: XML part contains DOCTYPE/ENTITY (suspected XXE): " + name,
                    EasyPdfException.Reason.SECURITY);
        }
    }

    private static boolean containsDecl(String upper) {
        return upper.contains("<!DOCTYPE") || upper.contains("<!ENTITY");
    }
}
