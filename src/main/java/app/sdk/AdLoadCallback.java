/*
 * Single-method callback that receives an int and a SedpLink.
 */
package app.sdk;

import analytics.events.SedpLink;

public interface AdLoadCallback {
    void onResult(int nwAdnId, SedpLink link);
}
