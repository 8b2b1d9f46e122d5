/*
 * The mode handed to the request thread when the service starts sending; UNKNOWN is its only
 * value.
 */
package unnamed;

public enum PositioningMode {
    UNKNOWN
}
