// Stand-in for the Dramenix ad SDK's placement entry of ad_config.json: a placement id and its ad units.
package com.dramenix.ads.core.model.config;

import java.util.List;

/**
 * Filled by Gson from one entry of "placements" in ad_config.json.
 */
public class AdPlacement {
    private String placementId;
    private List<AdUnit> idList;

    public String getPlacementId() {
        return placementId;
    }

    public List<AdUnit> getIdList() {
        return idList;
    }
}
