/*
 * A report element with no sources and no serialized form: both source getters return null, and
 * writeContents and readContents have empty bodies, so the element adds no records to an archive
 * and consumes none when read.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;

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
    void writeContents(ITslvOutputRecordArchive writer, ObjectSectionFormatter formatter)
    throws ReportException, ReadException
    {
    }


    /**
     * Reads nothing.
     */
    void readContents(ITslvInputRecordArchive reader, ReportDefinition reportDef, DefinitionLoader.GroupAreaPair pair)
    throws ReportException, ReadException
    {
    }
    
}
