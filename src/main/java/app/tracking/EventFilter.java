/*
 * Declares a single predicate that decides whether a SolarEvent is accepted.
 */
package app.tracking;

import app.tracking3.SolarEvent;

public interface EventFilter {

    boolean accept(SolarEvent event);

}
