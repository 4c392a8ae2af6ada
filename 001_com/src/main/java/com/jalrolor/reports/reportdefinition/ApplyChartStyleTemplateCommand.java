package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;

public class ApplyChartStyleTemplateCommand extends ChangeAnalysisObjectCommand
{

    /**
     * The template bytes are kept as given, without a copy, until release.
     */
    private ApplyChartStyleTemplateCommand(ReportDocument reportDocument,
        ChartObject obj,
        byte[] style)
    {
        super(reportDocument, "ApplyChartStyleTemplateCommand", obj);
        templateBytes = style;
    }

    public static Command create(ChartObject chartObject, byte[] templateBytes)
        throws InvalidArgumentException
    {
        // Both the chart and the template are required.
        if (chartObject == null || templateBytes == null)
        {
            throw new InvalidArgumentException();
        }
        return new ApplyChartStyleTemplateCommand(chartObject.getDocument(), chartObject, templateBytes);
    }

    @Override
    public void validate() throws InvalidArgumentException
    {
    }

    /**
     * The base command calls saveAnalysisObject and loadAnalysisObject to snapshot and restore the
     * chart style; only the style object of the definition is archived.
     */
    @Override
    protected void loadAnalysisObject(AnalysisObject obj, IInputArchive inArchive)
        throws ArchiveException, SaveLoadException
    {

        ((ChartDefinition)obj.getDefinition()).getStyle().readFrom(inArchive);
    }

    @Override
    protected void saveAnalysisObject(AnalysisObject obj, IOutputArchive outArchive)
        throws ArchiveException, SaveLoadException
    {

        ((ChartDefinition)obj.getDefinition()).getStyle().writeTo(outArchive);
    }

    @Override
    protected void redo() throws CrystalException
    {
        // The template is a chart style in the byte form ChartStyle.toByteArray writes (the same
        // style archive the undo snapshot above holds); fromByteArray reads it into the style.
        ((ChartObject)getReportObject()).getChartStyle().fromByteArray(templateBytes);
    }

    @Override
    protected void release()
    {
        // Dropping the bytes means redo must not be called after release.
        templateBytes = null;
        super.release();
    }

    protected byte[] templateBytes;
}
