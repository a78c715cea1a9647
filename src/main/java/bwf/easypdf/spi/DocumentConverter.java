package bwf.easypdf.spi;

/** Turns the bytes of one kind of document into HTML, the pipeline's common input to PDF. */
public interface DocumentConverter {

    /** Whether this converter handles documents of the given type. */
    boolean supports(DocumentType type);

    /** Converts the document bytes to an HTML string. */
    String toHtml(byte[] source);
}
