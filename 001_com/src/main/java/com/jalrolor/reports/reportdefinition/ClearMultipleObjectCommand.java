/*
 * Clears several report objects as one command: the constructor moves field headings and analysis
 * objects to the front of the caller's list, and perform clears each object in that order through
 * its own ClearObjectCommand, which is prepared, performed and kept as a sub-command.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.List;

public class ClearMultipleObjectCommand extends MultipleCommandsReverseUndo
{
    List<ReportObject> objects;

    public static ReportCommand create(ReportDocument reportDocument, List<ReportObject> objects)
    {
        CrystalAssert.assertTrue(reportDocument != null);
        CrystalAssert.assertTrue(objects != null);
        return new ClearMultipleObjectCommand(reportDocument, objects);
    }

    private ClearMultipleObjectCommand(ReportDocument reportDocument, List<ReportObject> objects)
    {
        super(reportDocument, "ClearMultipleObjectCommand");
        this.objects = objects;
        // headings and analysis objects are moved to the front of the list
        for (int i = 1, count = this.objects.size(); i < count; i++)
        {
            ReportObject o = this.objects.get(i);
            if (o instanceof FieldHeadingObject || o instanceof AnalysisObject)
            {
                // The list keeps its size, and the item after i stays at i+1, so none is skipped;
                // e.g. [a, H1, b, H2] becomes [H2, H1, a, b].
                this.objects.remove(i);
                this.objects.add(0, o);
            }
        }
    }

    @Override
    protected void perform() throws CrystalException
    {
        for (int i = 0, count = this.objects.size(); i < count; i++)
        {
            ReportObject obj = this.objects.get(i);
            ReportCommand cmd = ClearObjectCommand.createCommandAdjusting(getReportDocument(), obj, true);
            cmd.prepare();
            cmd.perform();
            addCommand(cmd);
        }
        // This empties the caller's list, so a later perform adds no sub-commands.
        this.objects.clear();
    }
}
