/*
 * Adds no state to Bound, but its own class keeps it unequal to a plain Bound with the same value.
 */
package bounds;

/**
 * The limit of a query segment.
 */
public class Marker extends Bound {
    public Marker(Object value) {
        super(value);
    }
}
