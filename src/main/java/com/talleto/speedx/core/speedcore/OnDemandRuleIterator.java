/*
 * Iterator yielding OnDemandRule entries through paired hasNext and next calls.
 */
package com.talleto.speedx.core.speedcore;

public interface OnDemandRuleIterator {
    boolean hasNext();
    OnDemandRule next();
}
