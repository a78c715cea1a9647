package bwf.easypdf.docx;

import bwf.easypdf.EasyPdfException;
import bwf.easypdf.spi.DocumentConverter;
import bwf.easypdf.spi.DocumentType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.docx4j.Docx4J;
import org.docx4j.convert.out.HTMLSettings;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;

/**
 * {@link DocumentType#DOCX} {@link DocumentConverter}.
 *
 * <p>Pipeline: the DOCX bytes are security-prescanned (zip-bomb/XXE, see
 * {@link DocxSecurity}), loaded via docx4j from memory and then serialized to
 * HTML. Any failure other than an {@link EasyPdfException} is translated into
 * an {@link EasyPdfException}.
 */
public final class Docx4jConverter implements DocumentConverter {

    @Override
    public boolean supports(DocumentType type) {
        return type == DocumentType.DOCX;
    }

    @Override
    public String toHtml(byte[] source) {
        // Runs before docx4j sees the bytes, so oversized or DOCTYPE-bearing containers are
        // rejected without parsing; its EasyPdfException escapes uncaught because this call sits
        // outside the try.
        DocxSecurity.validate(source);
        try {
            WordprocessingMLPackage pkg = Docx4J.load(new ByteArrayInputStream(source));
            HTMLSettings settings = Docx4J.createHTMLSettings();
            settings.setOpcPackage(pkg);
            ByteArrayOutputStream out = new ByteArrayOutputStream(32 * 1024);
            Docx4J.toHTML(settings, out, Docx4J.FLAG_EXPORT_PREFER_XSL);
            return out.toString(StandardCharsets.UTF_8);
        } catch (EasyPdfException e) {
            throw e;
        } catch (Exception e) {
            throw new EasyPdfException("Could not convert DOCX to HTML: " + e.getMessage(), e);
        }
    }
}
