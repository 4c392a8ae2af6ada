package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;

/**
 * Thrown when a formatted object cannot be cut at the position asked for. The formatters catch it
 * and leave the object whole on the page.
 */
public class CutPositionException extends CrystalException {
   private static final String RESOURCE_KEY = "CutPositionException";

   public CutPositionException(String rootCauseID, String debugString, CrystalResourcesFactory factory) {
      super(rootCauseID, debugString, factory, RESOURCE_KEY);
   }
}
