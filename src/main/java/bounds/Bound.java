/*
 * Wraps one value so that it compares and hashes by that value, with the exact class also required
 * to match.
 */
package bounds;

import java.util.Objects;

/**
 * A value that delimits a query segment; two are equal when their values are.
 */
public class Bound {
    public final Object value;

    public Bound(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        // Matching by getClass makes a Bound and a Marker with the same value unequal. Two
        // instances of one class whose values are both null are equal.
        return obj != null && obj.getClass() == getClass() && Objects.equals(value, ((Bound) obj).value);
    }

    @Override
    public int hashCode() {
        // Agrees with equals, and a null value hashes to 0.
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
