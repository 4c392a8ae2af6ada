/*
 * Abstract base for report elements that expose a first and a last field object and serialize
 * themselves to record archives. By default an element reports that it is not resizable, movable
 * or visible. The bindTo and collectObjects hooks do nothing until a subclass overrides them.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.Set;

public abstract class ReportElementBase3
{
    ReportElementBase3()
    {
    }

    public boolean isResizable()
    {
        return false;
    }

    public boolean isMovable()
    {
        return false;
    }

    public boolean isVisible()
    {
        return false;
    }

    public abstract FieldDefinition2 getFirstObject();

    public abstract FieldDefinition2 getLastObject();

    void applyTo(com.jalrolor.reports.reportdefinition.FieldObject var1)
    {
        CrystalAssert.check(var1 != null);
        // The field object is bound to the last object only. A null field object trips the
        // assertion before the call.
        var1.setFieldDefinition(this.getLastObject());
    }

    public abstract void process(ITslvOutputRecordArchive var1) throws ReportException, ArchiveException;

    public abstract void readObjects(ITslvInputRecordArchive var1, FormulaContext2 var2, ReportObject var3) throws ReportException, ArchiveException;

    void bindTo(ReportObject var1)
    {
    }

    abstract void writeTo(ITslvOutputRecordArchive var1, com.jalrolor.reports.reportdefinition.ReportDefinition var2) throws ReportException, ArchiveException;

    abstract void readFields(ITslvInputRecordArchive var1, FieldCollection var2, AreaPair.GroupAreaPair var3) throws ReportException, ArchiveException;

    void collectObjects(Set var1, boolean var2)
    {
    }
}
