package com.dranetor.reports.formatter.formatter.encapsulation;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;

/**
 * Thrown when a formatted object cannot be written to (or read back from) the page archive.
 * The component-scoped constructors take the root cause code and a second id, as the callers of
 * the formatter give them.
 */
public class EncapsulationException extends CrystalException {
   public EncapsulationException(CrystalResourcesFactory factory, String key) {
      super(factory, key);
   }

   public EncapsulationException(CrystalException source) {
      super(source);
   }

   public EncapsulationException(String componentId1, String componentId2, CrystalResourcesFactory factory, String key) {
      super(componentId1, componentId2, factory, key);
   }

   public EncapsulationException(String componentId1, String componentId2, CrystalException source) {
      super(componentId1, componentId2, source);
   }
}
