/*
 * Tracks which report features are missing in a 25-slot boolean array indexed by
 * MissingFeatureType values. setFeature and isFeatureMissing skip types whose value isValidValue
 * rejects, merge ORs another set into this one, and toMap exports every slot.
 */
package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.MissingFeatureType;

import java.util.HashMap;
import java.util.Map;

public class ReportMissingFeatures {
  private boolean[] features = null;
  private static final int FEATURE_COUNT = 25;

  public ReportMissingFeatures() {
    CrystalAssert.ASSERT(true);
    this.features = new boolean[25];
  }

  public void setFeature(MissingFeatureType feature, boolean value) {
    if (MissingFeatureType.isValidValue(feature.value())) {
      this.features[feature.value()] = value;
    }

  }

  /**
   * Returns false for a type with an invalid value instead of failing.
   */
  public boolean isFeatureMissing(MissingFeatureType feature) {
    if (MissingFeatureType.isValidValue(feature.value())) {
      return this.features[feature.value()];
    } else {
      return false;
    }
  }

  /**
   * ORs each slot, so a feature missing in either object stays missing here. The argument is left
   * unchanged.
   */
  public void merge(ReportMissingFeatures features) {
    for(int i = 0; i < 25; ++i) {
      this.features[i] = features.features[i] | this.features[i];
    }

  }

  public Map<MissingFeatureType, Boolean> toMap() {
    Map<MissingFeatureType, Boolean> map = new HashMap<MissingFeatureType, Boolean>();

    for(int i = 0; i < 25; ++i) {
      map.put(MissingFeatureType.fromInt(i), new Boolean(this.features[i]));
    }

    return map;
  }
}
