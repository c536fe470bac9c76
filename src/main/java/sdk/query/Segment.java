/*
 * Pairs a start and end Bound with a Marker limit and an inclusive flag. equals and hashCode cover
 * start, end and limit through null-tolerant helpers, so inclusive plays no part: two segments
 * that differ only in it are equal.
 */
package sdk.query;

import bounds.Bound;
import bounds.Marker;

public final class Segment {
  public final Bound start, end;
  public final Marker limit;
  public final boolean inclusive;

  public Segment(final Bound start, final Bound end, final Marker limit,
      final boolean inclusive) {
    this.start = start;
    this.end = end;
    this.limit = limit;
    this.inclusive = inclusive;
  }

  public static boolean equalsNullable(final Object a, final Object b) {
    if (a == null) {
      return b == null;
    }

    return a.equals(b);
  }

  public static int hashNullable(final Object a) {
    if (a == null) {
      return 0;
    }

    return a.hashCode();
  }

  public Marker getLimit() {
    return limit;
  }

  public Bound getStart() {
    return start;
  }

  public Bound getEnd() {
    return end;
  }

  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof Segment)) {
      return false;
    }

    final Segment that = (Segment) obj;
    return equalsNullable(start, that.start) && equalsNullable(end, that.end)
        && equalsNullable(limit, that.limit);
  }

  public boolean isInclusive() {
    return inclusive;
  }

  /**
   * A null end alone makes a segment open-ended; start is not checked.
   */
  public boolean isOpenEnded() {
    return end == null;
  }

  @Override
  public int hashCode() {
    // Null fields hash to 0. Because equals and this hash use the same three fields, equal
    // segments always get equal hashes.
    return hashNullable(start) ^ hashNullable(end) ^ hashNullable(limit);
  }

  @Override
  public String toString() {
    // limit is printed through getValue, or as "null" when it is missing.
    return "[ " + start + " , " + end + " : "
        + (limit == null ? "null" : limit.getValue()) + " ]";
  }
}
