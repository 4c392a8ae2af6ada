/*
 * Tracks which of 25 feature types are missing, in a boolean array indexed by
 * MissingFeatureType.value(). Setting and querying skip values that isValidValue rejects. A query
 * for one of those returns false.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.MissingFeatureType;

import java.util.HashMap;
import java.util.Map;

public class ReportMissingFeatures {
    private boolean[] missingFeatures = null;
    private static final int FEATURE_COUNT = 25;

    public ReportMissingFeatures() {
        CrystalAssert.assertTrue(true);
        this.missingFeatures = new boolean[25];
    }

    public void setFeature(MissingFeatureType type, boolean missing) {
        if (MissingFeatureType.isValidValue(type.value())) {
            this.missingFeatures[type.value()] = missing;
        }

    }

    public boolean isFeatureMissing(MissingFeatureType type) {
        return MissingFeatureType.isValidValue(type.value()) ? this.missingFeatures[type.value()] : false;
    }

    /**
     * A logical OR: a feature missing in either report stays missing here, so merging never clears
     * a flag.
     */
    public void mergeFeatures(ReportMissingFeatures other) {
        for(int i = 0; i < 25; ++i) {
            this.missingFeatures[i] |= other.missingFeatures[i];
        }

    }

    /**
     * Maps each index 0 to 24 through fromInt, so later duplicate types overwrite earlier entries.
     */
    public Map<MissingFeatureType, Boolean> asMap() {
        HashMap map = new HashMap();

        for(int i = 0; i < 25; ++i) {
            MissingFeatureType type = MissingFeatureType.fromInt(i);
            map.put(type, new Boolean(this.missingFeatures[i]));
        }

        return map;
    }
}
