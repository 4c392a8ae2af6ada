/*
 * Keeps the formula function libraries a report uses as catalogs of function names grouped by
 * library name, and reads and writes them as a compressed record stream named "ReportInfo" inside
 * a POI directory entry. Identifiers arrive through addCatalogs, addFunction or load, and all
 * three pass through addIdentifier. That method reuses the catalog with the same name instead of
 * appending a second one. Saving writes a fixed sequence of records around the catalog record,
 * while loading reads only the catalog fields.
 */
package com.dranetor.reports.reportdefinition;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.filemanagement.StreamBuilder;
import com.dranetor.reports.formulas.ExternalFunction;
import com.dranetor.reports.formulas.FormulaFunctionLibraryCatalog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ReportInfo {
  private static final String CLASS_NAME = "ReportInfo";
  private static Logger logger =
    LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportInfo");
  /**
   * Catalogs are kept in insertion order, and writeCatalogs saves them in that order. Their names
   * and their function lists are written in two separate passes, which readRecords pairs up by
   * index.
   */
  private List<FormulaFunctionLibraryCatalog> catalogs =
    new ArrayList<FormulaFunctionLibraryCatalog>();

  /**
   * Returns a new array on each call, so callers can't add or remove catalogs through it. The
   * elements are the same catalog objects held here.
   */
  public FormulaFunctionLibraryCatalog[] getCatalogs() {
    FormulaFunctionLibraryCatalog[] catalogsArray = new FormulaFunctionLibraryCatalog[this.catalogs.size()];
    this.catalogs.toArray(catalogsArray);
    return catalogsArray;
  }

  /**
   * Copies each given catalog's function names into this object's catalog of the same name rather
   * than storing the given objects. A given catalog with no function names adds nothing, not even
   * an empty catalog.
   */
  public void addCatalogs(FormulaFunctionLibraryCatalog[] catalogs) {
    FormulaFunctionLibraryCatalog catalog;
    for(int i = 0; i < catalogs.length; ++i) {
      catalog = catalogs[i];
      for (String identifier : (Set<String>) catalog.getFunctionNames()) {
        this.addIdentifier(identifier, catalog.getName());
      }
    }

  }

  /**
   * Creates a catalog only when its first identifier arrives, so a catalog with no functions never
   * appears in the list.
   */
  private void addIdentifier(String identifier, String catalogName) {
    FormulaFunctionLibraryCatalog catalog = this.findCatalog(catalogName);
    if (catalog == null) {
      catalog = new FormulaFunctionLibraryCatalog(catalogName);
      this.catalogs.add(catalog);
    }

    catalog.addFunctionName(identifier);
  }

  /**
   * Linear search by exact, case-sensitive name. A null result is what tells addIdentifier to
   * create the catalog.
   */
  private FormulaFunctionLibraryCatalog findCatalog(String catalogName) {
    for (FormulaFunctionLibraryCatalog catalog : this.catalogs) {
      if (catalog.getName().equals(catalogName)) {
        return catalog;
      }
    }

    return null;
  }

  public void addFunction(ExternalFunction function) {
    this.addIdentifier(function.getIdentifier(), function.getLibraryName());
  }

  /**
   * A missing or unreadable stream is not treated as an error here: the IOException is logged and
   * the method returns with the catalogs unchanged.
   */
  public void load(DirectoryEntry dir) throws SaveLoadException, ArchiveException {
    ITslvInputRecordArchive archive = null;
    try {
      archive = StreamBuilder.openCompressedRecordArchive(dir, "ReportInfo", 2048, false);
    } catch (IOException e) {
      logger.error("No report info stream");
      return;
    }

    try {
      this.readRecords(archive);
    } finally {
      // A failure on close is logged and swallowed, so it cannot replace an exception already
      // thrown by readRecords.
      try {
        archive.close();
      } catch (ArchiveException e) {
        logger.error("Exception trying to close the report info stream");
      }

    }

  }

  private void readRecords(ITslvInputRecordArchive archive) throws SaveLoadException, ArchiveException {
    archive.loadNextRecord(4, 2048, 5);
    // The count is an unsigned 16-bit value, matching storeInt16u in writeCatalogs. All catalog
    // names come first, before any function names.
    int catalogCount = archive.loadInt16u();
    String[] catalogNames = new String[catalogCount];

    for(int i = 0; i < catalogCount; ++i) {
      catalogNames[i] = archive.loadString();
    }

    // The function names of each catalog follow only if the record has bytes left.
    if (archive.getNBytesLeftInRecord() > 0) {
      for(int ct = 0; ct < catalogCount; ++ct) {
        int ctInCatalog = archive.loadInt32();

        // Worked example: names "A" and "B", then counts 1 and 0 with identifier "f ", give only
        // catalog A holding "f". B is never created because it receives no identifier, and the
        // trailing space is trimmed.
        for(int c = 0; c < ctInCatalog; ++c) {
          String identifier = archive.loadString();
          String catalogName = catalogNames[ct];
          this.addIdentifier(identifier.trim(), catalogName);
        }
      }
    }
  }

  /**
   * An IOException from creating or writing the stream is logged and rethrown as a
   * SaveLoadException. The archive is closed in finally only if it was created.
   */
  public void save(DirectoryEntry dir) throws SaveLoadException, ArchiveException {
    ITslvOutputRecordArchive archive = null;

    try {
      archive = StreamBuilder.createCompressedRecordArchive(dir, "ReportInfo", 3072, false, false);
      this.writeRecords(archive);
    } catch (IOException e) {
      logger.error(e);
      throw new SaveLoadException("JRC00001414", "", e);
    } finally {
      if (archive != null) {
        archive.close();
      }

    }

  }

  /**
   * Record order is begin (0), the empty-record step, catalogs (4), four boolean records 5 to 8
   * each written as false, then end (1).
   */
  public void writeRecords(ITslvOutputRecordArchive archive) throws SaveLoadException {
    archive.startRecord(0, 2048, 0);
    archive.endRecord();
    this.writeEmptyRecord(archive);
    this.writeCatalogs(archive);
    this.writeFlagRecord5(archive);
    this.writeFlagRecord6(archive);
    this.writeHasChart(archive);
    this.writeHasMap(archive);
    archive.startRecord(1, 2048, 0);
    archive.endRecord();
  }

  private void writeEmptyRecord(ITslvOutputRecordArchive archive) throws SaveLoadException {
  }

  private void writeCatalogs(ITslvOutputRecordArchive archive) throws SaveLoadException, ArchiveException {
    archive.startRecord(4, 2048, 4);
    FormulaFunctionLibraryCatalog[] catArray = this.getCatalogs();
    int catArrayLen = catArray.length;
    archive.storeInt16u(catArrayLen);

    int i;
    for(i = 0; i < catArrayLen; ++i) {
      archive.storeString(catArray[i].getName());
    }

    // In this second pass each catalog gets a signed 32-bit count followed by its names, in the
    // order its set iterates. The catalogs must come in the same order as in the name pass,
    // because readers match them by position.
    for(i = 0; i < catArrayLen; ++i) {
      Set<String> FuncsSetInCat = catArray[i].getFunctionNames();
      int ctOfFuncsSetInCat = FuncsSetInCat.size();
      archive.storeInt32(ctOfFuncsSetInCat);

      for (String funct : FuncsSetInCat) {
        archive.storeString(funct);
      }
    }

    archive.endRecord();
  }

  private void writeFlagRecord5(ITslvOutputRecordArchive archive) throws SaveLoadException {
    archive.startRecord(5, 2048, 1);
    archive.storeBoolean(false);
    archive.endRecord();
  }

  private void writeFlagRecord6(ITslvOutputRecordArchive archive) throws SaveLoadException {
    archive.startRecord(6, 2048, 1);
    archive.storeBoolean(false);
    archive.endRecord();
  }

  private void writeHasChart(ITslvOutputRecordArchive archive) throws SaveLoadException {
    archive.startRecord(7, 2048, 1);
    archive.storeBoolean(false);
    archive.endRecord();
  }

  private void writeHasMap(ITslvOutputRecordArchive archive) throws SaveLoadException {
    archive.startRecord(8, 2048, 1);
    archive.storeBoolean(false);
    archive.endRecord();
  }

  /**
   * Record type codes matching the literals in writeRecords and readRecords: 0 begins and 1 ends
   * the stream, 4 holds the catalogs, and 5 to 8 are the boolean records.
   */
  private static final class RecordType {
    static final int MAX_RECORD_SIZE = 2048;
    static final int RECORD_BEGIN = 0;
    static final int RECORD_END = 1;
    static final int RECORD_2 = 2;
    static final int RECORD_3 = 3;
    static final int RECORD_CATALOGS = 4;
    static final int RECORD_FLAG_5 = 5;
    static final int RECORD_FLAG_6 = 6;
    static final int RECORD_FLAG_7 = 7;
    static final int RECORD_FLAG_8 = 8;
  }
}
