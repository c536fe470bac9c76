/*
 * Pull-style iterator over strings, read by pairing hasNext with next.
 */
package com.talleto.speedx.core.speedcore;

public interface GoStrIterator {
    boolean hasNext();
    String next();
}
