package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;

/**
 * Thrown when a formatted object cannot be cut at the position asked for. The formatters catch it
 * and leave the object whole on the page.
 */
public class CutPositionException extends CrystalException {
   private static final String RESOURCE_KEY = "CutPositionException";

   public CutPositionException(String componentId1, String componentId2, CrystalResourcesFactory factory) {
      super(componentId1, componentId2, factory, RESOURCE_KEY);
   }
}
