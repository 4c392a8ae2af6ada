package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.io.ReportEventListener;
import com.dranetor.reports.common.io.ReportInputStream;

/**
 * A field definition with no sources. Both getters return null, and serialization neither writes
 * nor consumes any bytes.
 */
public class NullFieldDefinition extends ReportElementBase
{
    public CellValue getPrimarySource()
    {
        return null;
    }

    public CellValue getSecondarySource()
    {
        return null;
    }
    
    
    /**
     * Writes nothing.
     */
    void writeContents(ReportEventListener writer, ObjectSectionFormatter formatter)
    throws ReportException, ReadException
    {
    }


    /**
     * Reads nothing.
     */
    void readContents(ReportInputStream reader, ReportDefinition reportDef, DefinitionLoader.GroupAreaPair pair)
    throws ReportException, ReadException
    {
    }
    
}
