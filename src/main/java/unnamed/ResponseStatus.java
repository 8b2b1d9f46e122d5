package unnamed;

/**
 * Outcome of one positioning request.
 */
public enum ResponseStatus {
    OK,
    PROCESSED,
    PRECONDITION_FAILED,
    ERROR
}
