/*
 * Java proxy for a native holder of one string value, read and written through native getValue and
 * setValue. equals, hashCode and toString each read the current native value, so their results
 * change after setValue is called again.
 */
package com.talleto.speedx.core.speedcore;

import go.Seq;

public final class StringBox implements Seq.Proxy {
    static { Speedcore.touch(); }

    public final int refnum;

    @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
    }

    public StringBox() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    public StringBox(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    private static native int __New();

    public final native String getValue();
    public final native void setValue(String v);

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof StringBox)) {
            return false;
        }
        StringBox that = (StringBox)o;
        String thatValue = that.getValue();
        String thisValue = getValue();
        // Null-safe check: two null values are equal, but a null and a non-null are not.
        if (thisValue == null) {
            if (thatValue != null)
                return false;
        } else if (!thisValue.equals(thatValue)) {
            return false;
        }
        return true;
    }

    @Override public int hashCode() {
        // Arrays.hashCode yields 31 + value.hashCode(), or 31 when the value is null.
        return java.util.Arrays.hashCode(new Object[] {getValue()});
    }

    @Override public String toString() {
        // For example, the value "abc" prints as StringBox{Value:abc,}, with a trailing comma.
        StringBuilder b = new StringBuilder();
        b.append("StringBox").append("{");
        b.append("Value:").append(getValue()).append(",");
        return b.append("}").toString();
    }

}
