/*
 * Defines how a list of cached events becomes the headers, parameters and JSON array body of one
 * report request.
 */
package app.tracking;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public interface ReportBodyBuilder {

    Map<String, String> getHeaders(List<CachedEvent> reportBatch);

    Map<String, String> getParams(List<CachedEvent> reportBatch);

    JSONArray buildBody(List<CachedEvent> reportBatch);

    ReportBodyBuilder newBuilder();

}
