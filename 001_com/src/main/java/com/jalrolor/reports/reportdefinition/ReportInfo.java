/*
 * Keeps function library catalogs, each a library name with its function names, plus four boolean
 * flags, and stores them in a compressed "ReportInfo" stream inside a POI directory entry. All
 * additions go through registerFunction, which reuses a catalog with the same library name or
 * appends a new one, so each name appears once in the list. save writes an opening record, the
 * catalogs record, one record per flag and a closing record. load reads back only the catalogs
 * record; the flags are written but not reloaded.
 */
package com.jalrolor.reports.reportdefinition;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.filemanagement.StreamBuilder;
import com.jalrolor.reports.formulas.ExternalFunction;
import com.jalrolor.reports.formulas.FormulaFunctionLibraryCatalog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ReportInfo {
    private static final String streamName = "ReportInfo";
    private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportInfo");
    /**
     * Catalogs in insertion order, with library names kept distinct by findCatalog.
     */
    private List catalogs = new ArrayList();
    private boolean flag5 = false;
    private boolean flag6 = false;
    private boolean hasChart = false;
    private boolean hasMap = false;

    void setFlag5(boolean value) {
        this.flag5 = value;
    }

    void setFlag6(boolean value) {
        this.flag6 = value;
    }

    void setHasChart(boolean value) {
        this.hasChart = value;
    }

    void setHasMap(boolean value) {
        this.hasMap = value;
    }

    /**
     * A new array each call, so later registrations don't change an array already returned.
     */
    public FormulaFunctionLibraryCatalog[] getCatalogs() {
        FormulaFunctionLibraryCatalog[] result = new FormulaFunctionLibraryCatalog[this.catalogs.size()];
        this.catalogs.toArray(result);
        return result;
    }

    /**
     * Merges the given catalogs by library name, function by function, into catalogs owned by this
     * object; the passed catalog objects are not stored.
     */
    public void addCatalogs(FormulaFunctionLibraryCatalog[] newCatalogs) {
        for(int i = 0; i < newCatalogs.length; ++i) {
            FormulaFunctionLibraryCatalog catalog = newCatalogs[i];
            Iterator names = catalog.getFunctionNames().iterator();

            while(names.hasNext()) {
                String functionName = (String)names.next();
                this.registerFunction(functionName, catalog.getName());
            }
        }

    }

    private void registerFunction(String functionName, String libraryName) {
        FormulaFunctionLibraryCatalog catalog = this.findCatalog(libraryName);
        if (catalog == null) {
            catalog = new FormulaFunctionLibraryCatalog(libraryName);
            this.catalogs.add(catalog);
        }

        catalog.addFunctionName(functionName);
    }

    /**
     * A linear scan using case-sensitive String.equals; returns null when no catalog has that
     * name.
     */
    private FormulaFunctionLibraryCatalog findCatalog(String libraryName) {
        Iterator iterator = this.catalogs.iterator();

        FormulaFunctionLibraryCatalog catalog;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            catalog = (FormulaFunctionLibraryCatalog)iterator.next();
        } while(!catalog.getName().equals(libraryName));

        return catalog;
    }

    public void registerExternalFunction(ExternalFunction function) {
        // The library is keyed by the class name of the function's library object.
        this.registerFunction(function.getIdentifier(), function.getLibrary().getClass().getName());
    }

    /**
     * A missing stream is only logged, and the current catalogs stay as they are. After a read
     * attempt, the archive is always reset, and a failed reset is logged rather than thrown.
     */
    public void load(DirectoryEntry entry) throws SaveLoadException, ArchiveException {
        Object unused = null;

        ITslvInputRecordArchive archive;
        try {
            archive = StreamBuilder.readArchive(entry, "ReportInfo", 2048, false);
        } catch (IOException e) {
            logger.error("No report info stream");
            return;
        }

        try {
            this.readRecords(archive);
        } finally {
            try {
                archive.reset();
            } catch (ArchiveException e) {
                logger.error("Exception trying to close the report info stream");
            }

        }

    }

    /**
     * Reads the layout writeCatalogs produces: a count, that many library names, then for each
     * library a function count and the function names, trimmed. Catalogs are created only through
     * registered functions, so a library with zero functions gets none. For example, count 2,
     * names "A" and "B", then 1 "f" and 0 yields only catalog A holding f.
     */
    private void readRecords(ITslvInputRecordArchive archive) throws SaveLoadException, ArchiveException {
        archive.startRecord(4, 2048, 5);
        int count = archive.readInt();
        String[] libraryNames = new String[count];
        int i = 0;

        while(true) {
            int functionCount;
            if (i < count) {
                libraryNames[i] = archive.readString();
                ++i;
                continue;
            }

            // The per-library function lists are optional; if the record ends after the names, no
            // catalogs are created.
            if (archive.getRemainingRecordLength() <= 0) {
                return;
            }

            i = 0;

            while(true) {
                if (i >= count) {
                    return;
                }

                functionCount = archive.readInt();
                int j = 0;

                while(j < functionCount) {
                    String functionName = archive.readString();
                    functionName = functionName.trim();
                    this.registerFunction(functionName, libraryNames[i]);
                    ++j;
                }

                ++i;
            }
        }
    }

    /**
     * An IOException is logged and wrapped in SaveLoadException; the archive is reset whenever it
     * was created, on success or failure.
     */
    public void save(DirectoryEntry entry) throws SaveLoadException, ArchiveException {
        ITslvOutputRecordArchive archive = null;

        try {
            archive = StreamBuilder.createCompressedArchive(entry, "ReportInfo", 1793, false, false);
            this.writeRecords(archive);
        } catch (IOException e) {
            logger.error(e);
            throw new SaveLoadException(e);
        } finally {
            if (archive != null) {
                archive.reset();
            }

        }

    }

    /**
     * The record order is fixed: empty type 0, catalogs type 4, flags types 5 to 8, then empty
     * type 1 to close.
     */
    public void writeRecords(ITslvOutputRecordArchive archive) throws SaveLoadException {
        archive.startRecord(0, 2048, 0);
        archive.endRecord();
        this.writeHeader(archive);
        this.writeCatalogs(archive);
        this.writeFlag5(archive);
        this.writeFlag6(archive);
        this.writeHasChart(archive);
        this.writeHasMap(archive);
        archive.startRecord(1, 2048, 0);
        archive.endRecord();
    }

    /**
     * Writes nothing; the type 0 record before it carries no content.
     */
    private void writeHeader(ITslvOutputRecordArchive archive) throws SaveLoadException {
    }

    /**
     * Writes all names before any function list, in the same catalog order, which readRecords
     * relies on to pair lists with names.
     */
    private void writeCatalogs(ITslvOutputRecordArchive archive) throws SaveLoadException, ArchiveException {
        archive.startRecord(4, 2048, 4);
        FormulaFunctionLibraryCatalog[] allCatalogs = this.getCatalogs();
        int count = allCatalogs.length;
        archive.writeInt(count);

        int i;
        for(i = 0; i < count; ++i) {
            archive.writeString(allCatalogs[i].getName());
        }

        for(i = 0; i < count; ++i) {
            Set functionNames = allCatalogs[i].getFunctionNames();
            archive.writeInt(functionNames.size());
            Iterator names = functionNames.iterator();

            while(names.hasNext()) {
                String functionName = (String)names.next();
                archive.writeString(functionName);
            }
        }

        archive.endRecord();
    }

    /**
     * Each flag is a record holding one boolean, and readRecords never reads these records.
     */
    private void writeFlag5(ITslvOutputRecordArchive archive) throws SaveLoadException {
        archive.startRecord(5, 2048, 1);
        archive.writeBoolean(this.flag5);
        archive.endRecord();
    }

    private void writeFlag6(ITslvOutputRecordArchive archive) throws SaveLoadException {
        archive.startRecord(6, 2048, 1);
        archive.writeBoolean(this.flag6);
        archive.endRecord();
    }

    private void writeHasChart(ITslvOutputRecordArchive archive) throws SaveLoadException {
        archive.startRecord(7, 2048, 1);
        archive.writeBoolean(this.hasChart);
        archive.endRecord();
    }

    private void writeHasMap(ITslvOutputRecordArchive archive) throws SaveLoadException {
        archive.startRecord(8, 2048, 1);
        archive.writeBoolean(this.hasMap);
        archive.endRecord();
    }

    /**
     * Named forms of the record type numbers and the 2048 block size passed as literals above;
     * TYPE_FLAG matches the closing record's type 1.
     */
    private class RecordType2 {
        public static final int BLOCK_SIZE = 2048;
        public static final int TYPE_HEADER = 0;
        public static final int TYPE_FLAG = 1;
        public static final int TYPE_BYTE = 2;
        public static final int TYPE_CHAR = 3;
        public static final int TYPE_CATALOGS = 4;
        public static final int TYPE_FLAG5 = 5;
        public static final int TYPE_FLAG6 = 6;
        public static final int TYPE_FLAG7 = 7;
        public static final int TYPE_FLAG8 = 8;
    }
}
