// Stand-in for the Dramenix ad SDK's ad unit of ad_config.json: the unit id and its ad format.
package com.dramenix.ads.core.model.config;

/**
 * Filled by Gson from one entry of a placement's "idList": format is "reward", "inter" or "banner".
 */
public class AdUnit {
    private String id;
    private String format;

    public String getId() {
        return id;
    }

    public String getFormat() {
        return format;
    }
}
