/*
 * Loads the report info stream from a storage directory: first a list of names, then, if the
 * record has more data, a list of trimmed values for each name. Each name is paired with its
 * values in a FormulaEntry. If the stream cannot be opened, the error is logged and the formulas
 * stay null.
 */
package com.dranetor.reports.reportdefinition;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.storage.StorageStreams;
import com.dranetor.reports.formulas.FormulaEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ReportInfoLoader
{
    /**
     * Holds the same name that load passes to openInputStream as a literal.
     */
    private static final String STREAM_NAME = "ReportInfo";
    private static Logger log;
    private boolean hasFormulaCheck;
    private boolean hasNameCheck;
    private boolean hasTypeCheck;
    private boolean hasExtraCheck;
    /**
     * Null until readInfo finds value lists. It then has exactly one entry per name, in the order
     * the names were read.
     */
    private FormulaEntry[] formulas;
    
    static {
        ReportInfoLoader.log = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportInfo");
    }
    
    public FormulaEntry[] getFormulas() {
        return this.formulas;
    }
    
    /**
     * An IOException while opening is logged and swallowed, so callers must check getFormulas for
     * null. Read errors from readInfo propagate, but the stream is still closed in the finally
     * block, and a failure to close is only logged.
     */
    public void load(final DirectoryEntry directoryEntry) throws ReportException, ReadException {
        ITslvInputRecordArchive stream = null;
        try {
            stream = StorageStreams.openInputStream(directoryEntry, "ReportInfo", 2048, false);
        }
        catch (IOException e) {
            ReportInfoLoader.log.error((Object)"No report info stream");
            return;
        }
        try {
            this.readInfo(stream);
        }
        finally {
            try {
                stream.close();
            }
            catch (ReadException e2) {
                ReportInfoLoader.log.error((Object)"Exception trying to close the report info stream");
            }
        }
    }
    
    /**
     * Reads a count followed by that many names. Only when bytes remain does it read, for each
     * name in turn, a count and that many values, each trimmed. For example, names A and B
     * followed by value counts 2 and 0 give A with two values and B with an empty array.
     */
    private void readInfo(final ITslvInputRecordArchive reportInputStream) throws ReportException, ReadException {
        reportInputStream.loadRecord(4, 2048, 1);
        final int nameCount = reportInputStream.loadInt32();
        final List<String> names = new ArrayList<String>();
        for (int i = 0; i < nameCount; ++i) {
            names.add(reportInputStream.loadString());
        }
        final String[] array = names.toArray(new String[names.size()]);
        // The value lists follow only when the record still has data left
        if (reportInputStream.getNBytesLeftInRecord() > 0) {
            this.formulas = new FormulaEntry[array.length];
            for (int i = 0; i < array.length; ++i) {
                final int valueCount = reportInputStream.loadInt32();
                final List<String> values = new ArrayList<String>();
                for (int j = 0; j < valueCount; ++j) {
                    values.add(reportInputStream.loadString().trim());
                }
                final String[] array2 = values.toArray(new String[values.size()]);
                final FormulaEntry formula = new FormulaEntry(array[i], array2);
                this.formulas[i] = formula;
            }
        }
    }
    
    private class ReportInfoTags
    {
        public static final int TAG_INDEX = 6;
        public static final int TAG_FLAGS = 4;
        public static final int TAG_SCOPE = 3;
        public static final int TAG_COUNT = 7;
        public static final int TAG_LIMIT = 8;
        public static final int STREAM_TAG = 2048;
        public static final int TAG_NAME = 0;
        public static final int TAG_TYPE = 1;
        public static final int TAG_KIND = 2;
        public static final int TAG_ORDER = 5;
    }
}
