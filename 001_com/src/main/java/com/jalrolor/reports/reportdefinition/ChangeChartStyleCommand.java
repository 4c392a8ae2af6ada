package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;

/**
 * Changes the style of a <code>ChartObject</code>.
 * This command operates on a report object that must be represented by 
 * an instance of <code>ChartObject</code>.
 */
public class ChangeChartStyleCommand extends ChangeAnalysisObjectCommand
{
    
    /**
     * Create a <code>ChangeChartStyleCommand</code>
     * to change the style of a <code>ChartObject</code>.
     * @param oChartObject the ChartObject to apply the style to
     * @param style the ChartStyle to apply
     * @return the Command created.
     * @throws InvalidArgumentException thrown if either of the parameters are invalid.
     * 
     * @see ChartStyle
     */
    public static Command create(ChartObject oChartObject,
            ChartStyle style)
            throws InvalidArgumentException
    {
        // Ensure object is not null.
        if (oChartObject == null || style == null)
        {
            throw new InvalidArgumentException();
        }
        // The style is stored as given, not copied, so later changes by the caller affect what
        // redo applies.
        return new ChangeChartStyleCommand(oChartObject.getDocument(), oChartObject, style);
    }

    /**
     * @param doc
     * @param oChartObject
     * @param style
     */
    private ChangeChartStyleCommand(ReportDocument doc, ChartObject oChartObject,
            ChartStyle style)
    {
        super(doc,"ChangeChartStyleCommand", oChartObject);
        // Store the style.
        this.style = style;
    }

    /**
     * Validates the command when it is run.
     * Nothing to validate.
     */
    @Override
    public void checkTargetExists() throws InvalidArgumentException
    {
    }

    @Override
    protected void loadAnalysisObject (AnalysisObject aod, IInputArchive iar)
        throws ArchiveException, SaveLoadException 
    {
        // Only the chart style is archived for undo, so the definition must be a ChartDefinition.
        ChartDefinition definition = (ChartDefinition)aod.getDefinition();
        definition.getStyle().readFrom(iar);
    }

@Override
protected void saveAnalysisObject (AnalysisObject aod, IOutputArchive iar)
    throws ArchiveException, SaveLoadException 
{
    ChartDefinition definition = (ChartDefinition)aod.getDefinition();
    definition.getStyle().writeTo(iar);
}

/**
     * apply the change to the style.
     * @throws CrystalException if error
     */
    @Override
    protected void redo()
        throws CrystalException
    {
        ChartObject co = (ChartObject)this.getReportObject();
        
        // The stored style object itself is installed on the chart definition.
        co.getChartDefinition().setStyle(this.style);

    }
    /** Empty the style.
     *
     */
    @Override
    protected void release()
    {
        // Dropping the style reference lets it be collected once the command is discarded.
        this.style = null;
        super.release();
    }

    /**
     * The desired style.
     */
    protected ChartStyle style;
}
