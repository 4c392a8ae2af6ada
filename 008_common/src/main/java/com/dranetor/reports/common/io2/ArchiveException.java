/*
 * ReaderException subtype whose constructors pass the resource factory, message label, optional
 * single parameter and cause, or a wrapped CrystalException, unchanged to ReaderException; it adds
 * no state, so callers can catch it separately.
 */
package com.dranetor.reports.common.io2;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;

public class ArchiveException extends ReaderException {
   public ArchiveException(CrystalResourcesFactory f, String label) {
      super(f, label);
   }

   public ArchiveException(CrystalResourcesFactory f, String label, Throwable t) {
      super(f, label, t);
   }

   public ArchiveException(CrystalResourcesFactory f, String label, Object p1) {
      super(f, label, p1);
   }

   public ArchiveException(CrystalResourcesFactory f, String label, Object p1, Throwable t) {
      super(f, label, p1, t);
   }

   public ArchiveException(CrystalException e) {
      super(e);
   }
}
