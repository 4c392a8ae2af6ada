/*
 * Formats a line drawing object. Beyond a name for toString and a typed getter over the shared
 * report object, it adds only its own archive record around the fields written by
 * DrawingObjectFormatter.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.reportdefinition.LineObject;

public class FormattedLineObject extends DrawingObjectFormatter
{
    protected FormattedLineObject(LineObject lineObj, TwipSize size) throws FormatException {
        super(lineObj, size);
    }

    public String toString()
    {
        return "Formatted line object (" + reportObject.getName() + ")";
    }

    public LineObject getLineObject()
    {
        return (LineObject)reportObject;
    }

    public void encapsulate(EncapsulationInfo encapInfo, ITslvOutputRecordArchive writer) throws EncapsulationException, ArchiveException
    {
        // The base fields are written between startRecord and endRecord, so the record holds
        // nothing beyond them. Only the tag 67 differs from the box record's 68.
        writer.startRecord(67, encapInfo.getId(), 1);
        super.encapsulate(encapInfo, writer);


        writer.endRecord();
    }
}
