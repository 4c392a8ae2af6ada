/*
 * ReaderException subtype whose constructors pass the resource factory, message label, optional
 * single parameter and cause unchanged to ReaderException. Further constructors wrap an existing
 * CrystalException or an IOException, and the class adds no state of its own.
 */
package com.dranetor.reports.common.io2;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;

import java.io.IOException;

public class ArchiveIOException extends ReaderException {
   public ArchiveIOException(CrystalResourcesFactory f, String label) {
      super(f, label);
   }

   public ArchiveIOException(CrystalResourcesFactory f, String label, Throwable t) {
      super(f, label, t);
   }

   public ArchiveIOException(CrystalResourcesFactory f, String label, Object p1) {
      super(f, label, p1);
   }

   public ArchiveIOException(CrystalResourcesFactory f, String label, Object p1, Throwable t) {
      super(f, label, p1, t);
   }

   public ArchiveIOException(CrystalException e) {
      super(e);
   }

   public ArchiveIOException(IOException e) {
      super(e);
   }
}
