/*
 * Base for object-change commands that are marked at construction as aggregate or not; the mark
 * never changes afterwards and decides whether preparation runs an extra subclass step.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;

public abstract class AggregatableChangeObjectCommand extends ChangeObjectCommand
{
    private final boolean aggregate;

    /**
     * Constructor
     * 
     * @param reportDocument Affected report document.
     * @param commandName Name of this command.
     * @param reportObject Affected report object.
     */
    AggregatableChangeObjectCommand(ReportDocument reportDocument,
        String commandName,
        ReportObject reportObject,
        boolean isAggregate)
    {
        super(reportDocument, commandName, reportObject);
        aggregate = isAggregate;
    }

    @Override
    protected final void prepare() throws CrystalException
    {
        prepareChange();
        // prepare is final, so this order is fixed: prepareChange always runs first, and
        // prepareAggregate follows only for aggregate commands.
        if (aggregate)
        {
            prepareAggregate();
        }
    }

    abstract void prepareChange() throws CrystalException;

    abstract void prepareAggregate() throws CrystalException;

    public final boolean isAggregate()
    {
        return aggregate;
    }

}
