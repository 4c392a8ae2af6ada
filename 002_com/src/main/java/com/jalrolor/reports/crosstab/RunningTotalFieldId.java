/*
 * Identifies a running total field by name; the name is stored as a single string, and lookup
 * resolves it through the definitions set's running-total lookup.
 */
package com.jalrolor.reports.crosstab;

import com.jalrolor.reports.common.ReportException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.RecordReader;
import com.jalrolor.reports.common.archive.RecordWriter;

/**
 * <code>RunningTotalFieldId</code> identifies a running total field by name.
 */
public class RunningTotalFieldId extends ReportFieldValue
{
    private final String name;

    private RunningTotalFieldId(String name)
    {
        this.name = name;
    }

    public static RunningTotalFieldId create(String name)
    {
        return new RunningTotalFieldId(name);
    }


    public String getName()
    {
        return this.name;
    }


    @Override
    FieldValueKind getKind()
    {
        return FieldValueKind.RUNNING_TOTAL;
    }

    @Override
    public BaseFieldDef lookup(FieldDefinitions ds)
    {
        return ds.getRunningTotalField(name);
    }


    /**
     * Deserialization code.
     *
     * @param stream a <code>RecordReader</code> value
     * @return a <code>RunningTotalFieldId</code> value
     * @exception ReportException if an error occurs
     * @exception ArchiveException if an error occurs
     */
    static ReportFieldValue read(RecordReader stream) throws ReportException, ArchiveException
    {
        // Reads the one string that write stores, bypassing create.
        return new RunningTotalFieldId(stream.readString());
    }


    @Override
    public void write(RecordWriter stream) throws ReportException, ArchiveException
    {
        stream.writeString(this.name);
    }


    /**
     * Example: name "Sum1" gives "RunningTotalFieldID:<name=Sum1>".
     */
    @Override
    public String toString()
    {
        StringBuilder b = new StringBuilder();
        b.append("RunningTotalFieldID:");
        b.append("<name=" + name + ">");
        return b.toString();
    }

}
