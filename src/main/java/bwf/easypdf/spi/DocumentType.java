package bwf.easypdf.spi;

/** The document types that a {@link DocumentConverter} may support. */
public enum DocumentType {
    /**
     * The only type; the converter test asserts Docx4jConverter supports it.
     */
    DOCX
}
