/*
 * Holder for sedp link data: the sedpLink value, turlId, from, a map of caller-defined extra
 * parameters, a base URL and the full URL that contained the link, with a toString that joins them
 * all.
 */
package analytics.events;

import java.util.Map;

/**
 * sedpLink结构
 */
public class SedpLink {

    public String sedpLink;

    public String turlId;

    public String from;

    //用户自定义扩展字段
    public Map<String, Object> customParams;

    public String baseUrl;

    //包含了sedp_link的url
    public String url;

    /**
     * Keeps the customParams map by reference, so later changes to the caller's map show through.
     */
    public SedpLink(String sedpLink, String turlId, String from, Map<String, Object> customParams, String baseUrl, String url) {
        this.sedpLink = sedpLink;
        this.turlId = turlId;
        this.from = from;
        this.customParams = customParams;
        this.baseUrl = baseUrl;
        this.url = url;
    }


    @Override
    public String toString() {
        return "sedpLink: " + sedpLink + ", " +
                "turlId: " + turlId + ", " +
                "from: " + from + ", " +
                "customParams: " + customParams + ", " +
                "baseURL: " + baseUrl + ", " +
                "url: " + url;
    }

}
