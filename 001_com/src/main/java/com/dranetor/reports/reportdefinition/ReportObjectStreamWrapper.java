/*
 * Holds a named, serialized snapshot of one ReportObject so it can be rebuilt later. save writes
 * the object through StoreHelper into a stream and marks the wrapper saved. load requires that
 * saved state and builds a new object attached to the given section through RestoreHelper. clear
 * drops the snapshot. The name serves only to label the error messages built when storing or
 * restoring fails.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalRuntimeException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.io.InputStream;

public class ReportObjectStreamWrapper {
  /**
   * Trips the assertion on a null name and then returns null instead of a wrapper, so callers must
   * handle null.
   */
  public static ReportObjectStreamWrapper create(final String name) {
    CrystalAssert.ASSERT(name != null);
    return name == null ? null : new ReportObjectStreamWrapper(name);
  }

  private InputStream stream = null;
  private String name;
  private boolean saved = false;

  private ReportObjectStreamWrapper(String name) {
    this.name = name;
  }

  public void clear() {
    this.stream = null;
    this.saved = false;
  }

  public boolean isSaved() {
    return this.saved;
  }

  public void save(final ReportObject object) {
    this.stream = StoreHelper.toStream(new StoreHelper.StoreDelegate() {
      @Override
      public void writeTo(IOutputArchive archive) throws SaveLoadException {
        object.saveToArchive(archive);
      }

      @Override
      public CrystalRuntimeException createError() {
        // The wrapper name and the object's name fill the message arguments.
        String[] args = new String[]{ReportObjectStreamWrapper.this.name, object.getName()};
        return new CrystalRuntimeException("JRC00001416", "", ReportDefinitionResources.getFactory(), "ReportModificationError2", args);
      }
    });
    // Reached only if toStream returned, so a failed store keeps the previous stream and saved
    // flag.
    this.saved = true;
  }

  public ReportObject load(final Section section) {
    if (!this.isSaved()) {
      // Calling load before save, or after clear, throws IllegalStateException.
      throw new IllegalStateException("No object saved");
    } else {
      return RestoreHelper.restoreFromStream(this.stream, new RestoreHelper.RestoreDelegate<ReportObject>() {
        @Override
        public ReportObject readFrom(IInputArchive archive) throws SaveLoadException {
          return ReportObject.createFromArchive(archive, section);
        }

        @Override
        public CrystalRuntimeException createRestoreError() {
          String[] args = new String[]{ReportObjectStreamWrapper.this.name, "LoadObject"};
          return new CrystalRuntimeException("JRC00001418", "", ReportDefinitionResources.getFactory(), "ReportModificationError2", args);
        }
      });
    }
  }
}
