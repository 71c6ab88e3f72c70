/*
 * Gson fills this from the ad config JSON; it holds the placement list.
 */
package com.dramenix.ads.core.model.config;

import java.util.List;

public class AdConfig {
    private List<AdPlacement> placements;

    public List<AdPlacement> getPlacements(){
        return placements;
    }
}
