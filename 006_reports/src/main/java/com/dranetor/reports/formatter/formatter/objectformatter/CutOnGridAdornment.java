/*
 * Format exception built from the supplied resources and the key "CutOnGridAdornment".
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.formatter.formatter.FormatException;

public class CutOnGridAdornment extends FormatException {
  public CutOnGridAdornment(CrystalResourcesFactory resources) {
    super(resources, "CutOnGridAdornment");
  }
}
