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

   public EncapsulationException(String rootCauseID, String debugString, CrystalResourcesFactory factory, String key) {
      super(rootCauseID, debugString, factory, key);
   }

   public EncapsulationException(String rootCauseID, String debugString, CrystalException source) {
      super(rootCauseID, debugString, source);
   }
}
