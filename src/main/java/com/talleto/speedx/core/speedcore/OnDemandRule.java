/*
 * Rule description with an integer target, a probe URL, three string-iterator match lists and an
 * integer interface-type match.
 */
package com.talleto.speedx.core.speedcore;

public interface OnDemandRule {
    int target();

    String probeURL();

    GoStrIterator dnsServerAddressMatch();

    GoStrIterator dnsSearchDomainMatch();

    GoStrIterator ssidMatch();

    int interfaceTypeMatch();
}
