package bwf.easypdf;

/**
 * Unchecked failure of the document-to-PDF pipeline.
 *
 * <p>Carries a {@link Reason} so that a caller can tell why its input was refused.
 */
public final class EasyPdfException extends RuntimeException {

    /** Why the input was refused. */
    public enum Reason {
        /** Not a readable document of the expected type. */
        INPUT,
        /** Refused as hostile (zip bomb, DOCTYPE/ENTITY). */
        SECURITY
    }

    /**
     * Null marks a conversion failure: the cause-only constructor always sets it so, and the
     * three-argument one may.
     */
    private final Reason reason;

    public EasyPdfException(String message, Reason reason) {
        // A refusal with no underlying exception leaves the cause null.
        this(message, reason, null);
    }

    /** A conversion failure: the input was not refused, so there is no reason. */
    public EasyPdfException(String message, Throwable cause) {
        this(message, null, cause);
    }

    public EasyPdfException(String message, Reason reason, Throwable cause) {
        super(message, cause);
        this.reason = reason;
    }

    /** The reason the input was refused, or {@code null} for a conversion failure. */
    public Reason getReason() {
        return reason;
    }
}
