package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.TslvInputRecordArchive;
import com.dranetor.reports.common.archive.TslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.stream.MemoryOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds the saved binary state of a field definition so that it can be loaded again
 * later.
 */
public class UndoState {

  // BUFFERS

  /** The saved state, valid once an object has been saved. */
  private InputStream m_state = null;

  // IDENTIFICATION

  /** The name reported when saving or loading fails */
  private String objectName;

  // STATUS FLAG

  /** The saved state is good, successfully saved */
  private boolean m_bSaved = false;

  // LOADING

  /** The holder that loads the saved object. */
  private FormulaContext2 m_loadHolder = null;

  /**
   * @param szName
   *            The name reported when saving or loading fails
   * @param loadHolder
   *            The holder that will load the saved object.
   * @return the instance, or <code>null</code> if no name is given
   */
  public static UndoState create(String szName, FormulaContext2 loadHolder) {
    // If the check does not throw, a null name returns null instead of an instance.
    CrystalAssert.check(szName != null);
    if (szName == null) {
      return null;
    } else {
      return new UndoState(szName, loadHolder);
    }
  }

  /**
   * @param szName
   *            The name reported when saving or loading fails
   * @param loadHolder
   *            The holder that will load the saved object.
   */
  private UndoState(String szName, FormulaContext2 loadHolder) {
    this.m_loadHolder = loadHolder;
    this.objectName = szName;
  }

  /**
   * Clears the saved state.
   */
  public void clear() {
    // Drops the stream and marks the state as no longer saved.
    m_state = null;
    m_bSaved = false;
  }

  /**
   * Indicates whether a state has been saved.
   */
  public boolean isSaved() {
    return m_bSaved;
  }

  /**
   * Saves the state of an object.
   * 
   * @param toSave
   *            The object that will be saved.
   * @throws CrystalException
   *             Thrown when a problem prevents the state from being saved.
   */
  public void save(FieldDefinition2 toSave) throws CrystalException {
    MemoryOutputStream buffer = new MemoryOutputStream();
    // Uses the same 1792 that load passes to StreamDataReader.
    ITslvOutputRecordArchive fhWriter = new TslvOutputRecordArchive(buffer, 1792);

    try {
      toSave.writeTo(fhWriter);
      // The state is replaced only after the whole object has been written. A failed write leaves
      // the earlier state.
      m_state = buffer.toInputStream();
    } catch (IOException ioException) {

      String sObject = objectName;
      // The object and field names go into the error message.
      String sField = toSave.getName();

      throw new ReportModificationException(ReportDefinitionResources.getFactory(),
          "ReportModificationError2", new String[] { sObject, sField });

    } finally {
      if (fhWriter != null) {
        fhWriter.close();
      }

      try {
        if (buffer != null) {
          buffer.close();
        }
      } catch (IOException ioExceptionCreate) {
        String sObject = objectName;
        String sField = toSave.getName();

        throw new ReportModificationException(ReportDefinitionResources.getFactory(),
            "ReportModificationError2", new String[] { sObject, sField });

      }
    }

    // Set only when the write and both closes finished without an exception.
    m_bSaved = true;
  }

  /**
   * Loads an already saved state.
   * 
   * @param family
   *            passed to the load holder when the object is read.
   * @return a NEW object read from the saved state.
   * @throws CrystalException
   *             Thrown when there is a problem that prevents the state from being
   *             loaded.
   */
  public FieldDefinition2 load(com.jalrolor.reports.reportdefinition.Section family) throws CrystalException {
    // Loading before any save is a programming error, so an unchecked exception is thrown.
    if (!isSaved()) {
      throw new IllegalStateException("No object saved");
    }

    FieldDefinition2 loadField = null;
    try {
      // Rewinds so that reading starts at the first byte of the saved state.
      m_state.reset();
    } catch (IOException ioException) {

      String sObject = objectName;
      // No field exists yet, so a fixed label takes the field slot in the message.
      String sField = "LoadObject";

      throw new ReportModificationException(ReportDefinitionResources.getFactory(),
          "ReportModificationError2", new String[] { sObject, sField });
    }

    ITslvInputRecordArchive fhReader = new TslvInputRecordArchive(m_state, 1792);
    try {
      loadField = m_loadHolder.loadField(fhReader, family);
    } finally {

      if (fhReader != null) {
        fhReader.close();
      }
      try {
        if (m_state != null) {
          // The saved stream is closed after every load attempt, whether or not the field was
          // read.
          m_state.close();
        }
      } catch (IOException ioExceptionClose) {
        String sObject = objectName;
        String sField = "LoadObject";

        throw new ReportModificationException(ReportDefinitionResources.getFactory(),
            "ReportModificationError2", new String[] { sObject, sField });
      }
    }

    return loadField;
  }
}
