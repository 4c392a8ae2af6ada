/*
 * Turns report definitions into laid-out formatted objects and answers data queries during
 * formatting, with every data operation going through one data processor. The public factories
 * build a root formatter whose processor is created from the data mode and the null-handling
 * flags. createObjectLayout picks a formatter by the runtime type of the object: sections, bound
 * subsections, charts, grids, plain report objects, or a name looked up among the formattables.
 * forSection, forRange and bound-section layout make child formatters around a processor taken
 * from this one, through the private constructor. Most processor failures are reported to
 * FormatErrorReporter and then rethrown as FormatException, and the text-parameter builders let
 * the processor's format flags override the values passed in.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.formatter.formatter.FormatterResources;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.formatter.formatter.FormatContext;
import com.dranetor.reports.reportdefinition.IntervalProvider;
import com.jalrolor.reports.reportdefinition.ReportDefinition;
import com.jalrolor.reports.reportdefinition.IChartKey;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.GroupSection;
import com.jalrolor.reports.reportdefinition.ChartObject;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.ChangeException;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.jalrolor.reports.reportdefinition.SubreportProperties;

import java.util.List;

/**
 * Creates formatted objects from document, section or formatting object definitions, using a data
 * processor for all data services.
 */
public class DataBoundFormatter extends com.dranetor.reports.reportdefinition.DefinitionElement implements FormatterContext
{
    //data processor used to retrieve all values
    protected final com.dranetor.reports.dataengine.DataProcessor2 dataProcessor;
    //field collection of the report
    protected final IReportDefinition reportSource;
    // the current data mode
    protected com.dranetor.reports.dataengine.DataMode dataMode = com.dranetor.reports.dataengine.DataMode.DEFAULT_MODE;

    /**
     * Creates a data bound formatter for the field collection and data mode given.
     */
    public static FormatterContext create(IReportDefinition rs, com.dranetor.reports.dataengine.DataMode dataMode) throws FormatException
    {
        // Default root factory: both null-handling flags are on and initial nulls are off.
        return new DataBoundFormatter(rs, dataMode, true, true, false);
    }


    /**
     * Creates a data bound formatter for the field collection and data mode given.
     */
    public static FormatterContext createWithFlags(IReportDefinition rs, com.dranetor.reports.dataengine.DataMode dataMode, boolean anyDetailNull, boolean anyGroupNull) throws FormatException
    {
        // Lets the caller choose the detail and group null flags, while initial nulls stay off.
        return new DataBoundFormatter(rs, dataMode, anyDetailNull, anyGroupNull,false);
    }

    /**
     * Creates a data bound formatter for the field collection and data mode given.
     */
    public static FormatterContext createWithOptions(IReportDefinition rs, com.dranetor.reports.dataengine.DataMode dataMode, boolean anyDetailNull, boolean anyGroupNull,boolean useInitials) throws FormatException
    {
        // The only factory that also passes the initial-nulls flag through to processor creation.
        return new DataBoundFormatter(rs, dataMode, anyDetailNull, anyGroupNull,useInitials);
    }
    
    /**
     * Constructs a data bound formatter with the given field collection and data mode.
     */
    protected DataBoundFormatter(IReportDefinition rs, com.dranetor.reports.dataengine.DataMode dataMode, boolean anyDetailNull, boolean anyGroupNull,boolean useInitialNulls) throws FormatException
    {
        super();

        // A null definition is rejected before any field is set, so no half-built formatter can
        // exist.
        if (rs == null) throw new IllegalArgumentException();
        reportSource = rs; 
        // A null mode leaves the field at DEFAULT_MODE, but createProcessor below receives the
        // argument as given, not this defaulted field.
        if (dataMode != null) this.dataMode = dataMode;

        try
        {
            // dataProcessor is final, so it must be assigned here; otherwise the constructor has
            // to end by throwing.
            dataProcessor = com.dranetor.reports.dataengine.DataProcessor.createProcessor(dataMode, reportSource, anyDetailNull, anyGroupNull, useInitialNulls);
        }
        catch (com.dranetor.reports.dataengine.DataEngineException de)
        {
            // The engine error is reported first, so diagnostics see the original exception before
            // it is wrapped for formatter callers.
            FormatErrorReporter.report(de);
            throw new FormatException(de);
        }
    }
    
    
    
    /**
     * Constructs a data bound formatter with the given field collection, data mode and data processor.
     */
    private DataBoundFormatter(IReportDefinition rs, com.dranetor.reports.dataengine.DataMode dataMode, com.dranetor.reports.dataengine.DataProcessor2 dataProcessor)
    {
        // Child constructor: it takes a processor that already exists instead of creating one, so
        // no DataEngineException can arise here.
        if (rs == null) throw new IllegalArgumentException();
        reportSource = rs;
        if (dataMode != null) this.dataMode = dataMode;
        // Child processors come from processorForSection or processorForMode, and this assertion
        // checks that the caller passed a real one.
        com.dranetor.reports.common.diagnostics.Assertions.check(dataProcessor != null);
        this.dataProcessor = dataProcessor;
    }

    /**
     * Creates a section for the current definition.
     */
    public SectionBuilder createSection(ObjectFormatParams fp, LayoutOutcome lo) throws FormatException
    {
        // create section with the data processor and formatting input
        return formatWithProcessor(dataProcessor, fp, lo);
    }

    /**
     * Formats a section with the given formatting input and change context.
     */
    private SectionBuilder formatWithProcessor(ChangeContext dp, ObjectFormatParams fp, LayoutOutcome lo) throws FormatException
    {
        com.jalrolor.reports.reportdefinition.Section f;

        try
        {
            // The section definition is read from the processor on each call, so a child formatter
            // lays out its own subsection's definition.
            f = getDefinition(); // definition
        }
        catch (com.dranetor.reports.dataengine.DataEngineException de)
        {
            FormatErrorReporter.report(de);
            throw new FormatException(de);
        }
        // The builder gets this formatter as its context and dp as its change context; layout runs
        // at once and the result is cast back to SectionBuilder.
        return ((SectionBuilder) SectionBuilderFactory.createBuilder(f, this, dp, fp).layout(lo));
    }


    /**
     * Creates the formatted content for the given object, using the data processor as change context.
     */
    public FormattedObject createLayout(Object o, ObjectFormatParams fp, LayoutOutcome lo) throws FormatException
    {
        // Guards the call with the same resource-keyed error that the other delegating methods
        // use.
        if (dataProcessor == null) throw new FormatException(FormatterResources.getFactory(), "UnexpectedFormattingError");
        return createObjectLayout(o, dataProcessor, fp, lo);
    }


    /**
     * Creates a section, table, object or other piece of formatted content. A null object or a formatting
     * definition creates a section; a string is looked up by name among the formattables.
     */
    public FormattedObject createObjectLayout(Object o, ChangeContext dp, ObjectFormatParams fp, LayoutOutcome lo) throws FormatException
    {
        // Null and the jalrolor Section type both mean "format the current definition", using the
        // caller's change context dp.
        if ((o == null) || (o instanceof com.jalrolor.reports.reportdefinition.Section) ) return formatWithProcessor(dp, fp, lo); // just create a section then

        // A bound dranetor Section needs its own data scope, so it gets a child processor and
        // formatter; an unbound one falls through to the ReportObject branch.
        if (o instanceof com.dranetor.reports.reportdefinition.Section && !((com.dranetor.reports.reportdefinition.Section) o).isUnbound())
        {
            com.dranetor.reports.reportdefinition.Section s = (com.dranetor.reports.reportdefinition.Section) o;

            ReportDefinition subRS = s.getReportDocument();
            com.dranetor.reports.dataengine.DataProcessor2 subProcessor;

            try
            {
                // Passes true for the end-at-end flag, which forSection instead takes from its
                // caller; the sub-processor always comes from this formatter's processor, not from
                // dp.
                subProcessor = dataProcessor.processorForSection(s, true); //null means nothing to format
            }
            catch (com.dranetor.reports.dataengine.DataEngineException de)
            {
                FormatErrorReporter.report(de);
                throw new FormatException(de);
            }

            // A null sub-processor means the section has nothing to format, so the caller gets
            // null instead of an object.
            if (subProcessor == null) return null;
            boolean isEmpty = subProcessor.isEmpty();

            SubreportProperties group = s.getPropertyGroup();
            // Example: an empty subsection whose properties suppress it when empty is skipped only
            // in a splittable context. When not splittable, it is still laid out.
            if (isEmpty && group.suppressesWhenEmpty() && isSplittable()) return null;

            // Secondary formatter to create this section
            FormatterContext subFormatter = null;
                // Builds the child formatter over the subsection's own report document in default
                // mode, around the sub-processor.
                if (subProcessor != null)
                {
                    // create new secondary formatter with new processor
                    subFormatter = new DataBoundFormatter(subRS, com.dranetor.reports.dataengine.DataMode.DEFAULT_MODE, subProcessor);
                }

            // The section formatter gets both dp and the child formatter, plus fp.getCopy() rather
            // than fp, and this formatter's current position.
            return SectionFormatterFactory.createFormatter(dp,subFormatter, fp.getCopy(), s, getPosition()).layout(lo);
        }
        else if (o instanceof ChartObject )
        {
            // Charts are cast to ReportObject here, so this branch and the grid branch must stay
            // ahead of the general ReportObject branch.
            com.jalrolor.reports.reportdefinition.ReportObject r = (com.jalrolor.reports.reportdefinition.ReportObject)o;

            IntervalProvider ip = null;
            IChartKey parent = null;

            try
            {
                // Intervals and the chart's holder key both come from this formatter's processor,
                // even though layout later uses the caller's dp.
                ip = dataProcessor.intervalsFor(r);
                parent = dataProcessor.holderFor((ChartObject)r);
            }
            catch (com.dranetor.reports.dataengine.DataEngineException de)
            {
                FormatErrorReporter.report(de);
                throw new FormatException(de);
            }
            // The linked formatter receives the intervals and the holder key, so a chart can be
            // tied to its holder's data.
            return new LinkedObjectFormatter(r, dp, getPosition(), fp, ip, parent).layout(lo);
        }
        else if (o instanceof CrossTabObject  || o instanceof com.jalrolor.reports.reportdefinition.OlapGridObject)
        {
            // Crosstabs and OLAP grids share one path: fetch intervals, then let chooseFormatter
            // choose plain or headed layout.
            com.jalrolor.reports.reportdefinition.ReportObject r = (com.jalrolor.reports.reportdefinition.ReportObject)o;

            IntervalProvider ip = null;
            try
            {
                // Only intervals are needed for grids; unlike charts, grids have no holder lookup.
                ip = dataProcessor.intervalsFor(r);
            }
            catch (com.dranetor.reports.dataengine.DataEngineException de)
            {
                FormatErrorReporter.report(de);
                throw new FormatException(de);
            }
            return chooseFormatter((com.jalrolor.reports.reportdefinition.GridObject)r, dp, getPosition(), fp, this, ip).layout(lo);

        }
        else if (o instanceof com.jalrolor.reports.reportdefinition.ReportObject)
        {
            // Any other report object, including an unbound dranetor Section, gets the generic
            // object formatter with the caller's dp and this formatter's position.
            com.jalrolor.reports.reportdefinition.ReportObject r = (com.jalrolor.reports.reportdefinition.ReportObject) o;

            // create an object formatter to format this object
            ReportObjectFormatter2 formatter = new ReportObjectFormatter2(r, dp, getPosition(), fp);
            return formatter.layout(lo);
        }
        else if (o instanceof String) // allow looking up by name
        {
            String fname = (String) o;

            // lookup in the formattables
            Object r = ((com.dranetor.reports.common.NamedObjectLookup) reportSource.getFormattables()).findByName(fname);
            if (r == null) throw new FormatException(FormatterResources.getFactory(), "ObjectTypeNotSupported");

            // attempt to recall with the object
            return createObjectLayout(r, dp, fp, lo);
        }
        else throw new FormatException(FormatterResources.getFactory(), "ObjectTypeNotSupported");
    }

    /**
     * Automatically chooses the correct two-dimensional formatter for the object required.
     */
    private BaseFormattedObject chooseFormatter(com.jalrolor.reports.reportdefinition.GridObject r, ChangeContext dp, com.dranetor.reports.dataengine.DataContext position, ObjectFormatParams fp, FormatterContext formatterContext, IntervalProvider ip)
    {
        // Example: an OLAP grid with heads NOT_SHOWN and a row count of 0 gets the plain
        // formatter; the same grid with 3 rows, or with heads shown, gets the headed one.
        if (r instanceof com.jalrolor.reports.reportdefinition.OlapGridObject)
        {
            com.jalrolor.reports.reportdefinition.OlapGridObject reportOwner = (com.jalrolor.reports.reportdefinition.OlapGridObject)r;
            if (reportOwner.getGridLayout().getHeadPosition() == GroupSection.HeadPosition.NOT_SHOWN // we have no column headers
                    && reportOwner.getGridLayout().getRowCount() <= 0) // we have no rows
                return new PlainGridFormatter(r, dp, position, fp, formatterContext, ip);
            return new HeadedGridFormatter(reportOwner, dp, position, fp, formatterContext, ip);
        }
        else
        {
            // Crosstabs are never headed here; they always use the plain grid formatter.
            return new PlainGridFormatter(r, dp, position, fp, formatterContext, ip);
        }
    }

    /**
     * Asks the processor whether formatting can go on, converting engine errors to FormatException
     * after reporting them.
     */
    public boolean canContinue() throws FormatException
    {
        if (dataProcessor == null) throw new FormatException(FormatterResources.getFactory(), "UnexpectedFormattingError");
        try
        {
            return dataProcessor.canContinueFormatting();
        }
        catch (com.dranetor.reports.dataengine.DataEngineException de)
        {
            FormatErrorReporter.report(de);
            throw new FormatException(de);
        }
    }

    /**
     * Reports whether the processor is still at its starting position.
     */
    public boolean isAtStart() throws FormatException
    {
        if (dataProcessor == null) throw new FormatException(FormatterResources.getFactory(), "UnexpectedFormattingError");

        try
        {
            return dataProcessor.atStart();
        }
        catch (com.dranetor.reports.dataengine.DataEngineException de)
        {
            FormatErrorReporter.report(de);
            throw new FormatException(de);
        }
    }

    /**
     * Reports whether the processor's data overflows the current formatting space.
     */
    public boolean hasOverflow() throws FormatException
    {
        if (dataProcessor == null) throw new FormatException(FormatterResources.getFactory(), "UnexpectedFormattingError");
        try
        {
            return dataProcessor.overflows();
        }
        catch (com.dranetor.reports.dataengine.DataEngineException de)
        {
            FormatErrorReporter.report(de);
            throw new FormatException(de);
        }
    }

    /**
     * Returns the current formatting position in the data source.
     */
    public com.dranetor.reports.dataengine.DataContext getPosition()
    {
        // Does not throw, because createObjectLayout calls it for every child formatter; with no
        // processor it asserts and falls back to NO_CONTEXT.
        if (dataProcessor == null)
        {
            com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(false, "dataProcessor == null");
            return com.dranetor.reports.dataengine.DataContext.NO_CONTEXT;
        }
        return dataProcessor.currentPosition();
    }

    public boolean isFinished()
    {
        // With no processor this asserts and returns false, so a caller looping until finished
        // would not stop on this result.
        if (dataProcessor == null)
        {
            com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(false, "dataProcessor == null");
            return false;
        }
        return dataProcessor.finished();
    }


    /**
     * Lets the processor decide whether the record at the given data context is skipped.
     */
    public boolean shouldSkip(com.dranetor.reports.dataengine.DataContext dc) throws FormatException
    {
        if (dataProcessor == null) throw new FormatException(FormatterResources.getFactory(), "UnexpectedFormattingError");
        try
        {
            return dataProcessor.skipRecord(dc);
        }
        catch (com.dranetor.reports.dataengine.DataEngineException de)
        {
            FormatErrorReporter.report(de);
            throw new FormatException(de);
        }
    }


    public com.dranetor.reports.common.GroupPath getEndRange() throws com.dranetor.reports.dataengine.DataEngineException
    {
        // The range getters throw the engine's own exception rather than FormatException, and they
        // do not go through FormatErrorReporter.
        if (dataProcessor == null) throw new com.dranetor.reports.dataengine.DataEngineException(FormatterResources.getFactory(), "UnexpectedFormattingError");
        return dataProcessor.endRange();
    }


    public com.dranetor.reports.common.ColumnWidths getValueRange() throws com.dranetor.reports.dataengine.DataEngineException
    {
        if (dataProcessor == null) throw new com.dranetor.reports.dataengine.DataEngineException(FormatterResources.getFactory(), "UnexpectedFormattingError");
        return dataProcessor.valueRange();
    }


    public com.dranetor.reports.common.GroupPath getStartRange() throws com.dranetor.reports.dataengine.DataEngineException
    {
        if (dataProcessor == null) throw new com.dranetor.reports.dataengine.DataEngineException(FormatterResources.getFactory(), "UnexpectedFormattingError");
        return dataProcessor.startRange();
    }


    /**
     * Asks the processor to write the next segment from start with the overflow and split values
     * as given.
     */
    public boolean writeSegment(com.dranetor.reports.common.GroupPath start, boolean overflow, int split) throws FormatException
    {
        if (dataProcessor == null) throw new FormatException(FormatterResources.getFactory(), "UnexpectedFormattingError");

        try
        {
            return dataProcessor.writeNextSegment(start, overflow, split);
        }
        catch (com.dranetor.reports.dataengine.DataEngineException de)
        {
            // Unlike most methods here, the engine error is wrapped without first being passed to
            // FormatErrorReporter.
            throw new FormatException(de);
        }
    }


    /**
     * Looks up a field value by name in the data processor.
     */
    public com.dranetor.reports.common.GroupPath lookupResource(String name) throws FormatException
    {
        // Resolves a name through the processor and returns a GroupPath, wrapping engine errors
        // without reporting them.
        if (dataProcessor == null) throw new FormatException(FormatterResources.getFactory(), "UnexpectedFormattingError");
        try
        {
            return dataProcessor.findResource(name);
        }
        catch (com.dranetor.reports.dataengine.DataEngineException de)
        {
            throw new FormatException(de);
        }
    }


    /**
     * Returns the processor's source name and throws DataEngineException directly.
     */
    public String getName() throws com.dranetor.reports.dataengine.DataEngineException
    {
        if (dataProcessor == null) throw new com.dranetor.reports.dataengine.DataEngineException(FormatterResources.getFactory(), "UnexpectedFormattingError");
        return dataProcessor.sourceName();
    }


    /**
     * Passes the page-break position to the processor as its record filter.
     */
    public void applyFormatting(com.jalrolor.reports.dataengine.PageBreakPosition rf) throws FormatException
    {
        if (dataProcessor == null) throw new FormatException(FormatterResources.getFactory(), "UnexpectedFormattingError");

        try
        {
            dataProcessor.applyRecordFilter(rf);
        }
        catch (com.dranetor.reports.dataengine.DataEngineException de)
        {
            FormatErrorReporter.report(de);
            throw new FormatException(de);
        }
    }


    /**
     * Creates a formatter over the data of the given section.
     */
    public FormatterContext forSection(com.dranetor.reports.reportdefinition.Section s, boolean endAtEnd) throws FormatException
    {
        if (dataProcessor == null) throw new FormatException(FormatterResources.getFactory(), "UnexpectedFormattingError");

        try
        {
            // The caller's endAtEnd flag is passed straight to processorForSection, unlike
            // createObjectLayout, which always passes true.
            com.dranetor.reports.dataengine.DataProcessor2 dp = dataProcessor.processorForSection(s, endAtEnd);
            // The child formatter works over the section's own report document in default mode.
            return new DataBoundFormatter(s.getReportDocument(), com.dranetor.reports.dataengine.DataMode.DEFAULT_MODE, dp);
        }
        catch (com.dranetor.reports.dataengine.DataEngineException de)
        {
            FormatErrorReporter.report(de);
            throw new FormatException(de);
        }
    }


    /**
     * Creates a new data bound formatter for the given data mode.
     */
    public FormatterContext forRange(com.dranetor.reports.dataengine.DataMode dataMode) throws FormatException
    {
        if (dataProcessor == null) throw new FormatException(FormatterResources.getFactory(), "UnexpectedFormattingError");
        try
        {
            // The new mode is used both to derive the sub-processor and as the child's mode, while
            // the report source is shared with this formatter.
            com.dranetor.reports.dataengine.DataProcessor2 subProcessor = dataProcessor.processorForMode(dataMode);
            return new DataBoundFormatter(reportSource, dataMode, subProcessor);
        }
        catch (com.dranetor.reports.dataengine.DataEngineException de)
        {
            FormatErrorReporter.report(de);
            throw new FormatException(de);
        }
    }


    /**
     * Returns the associated data source.
     */
    public com.dranetor.reports.dataengine.ReportDataSource getSource()
    {
        // Returns the data source held by the processor.
        return dataProcessor.dataSource();
    }


    /**
     * Returns the formatting definition from the data processor.
     */
    public com.jalrolor.reports.reportdefinition.Section getDefinition() throws com.dranetor.reports.dataengine.DataEngineException
    {
        // Throws the engine exception unwrapped; formatWithProcessor is the caller that reports
        // and wraps it.
        return dataProcessor.definition();
    }


    public boolean containsFormattable(com.jalrolor.reports.reportdefinition.ReportObject r) throws FormatException
    {
        try
        {
            // Asks the processor whether it holds the given formattable object.
            return dataProcessor.hasFormattable(r);
        }
        catch (com.dranetor.reports.dataengine.DataEngineException de)
        {
            FormatErrorReporter.report(de);
            throw new FormatException(de);
        }
    }

    public boolean canPlace(com.jalrolor.reports.reportdefinition.ReportObject target, ChangeContext dp) throws FormatException
    {
        try
        {
            // Uses the static DataProcessor check with the supplied dp, so the answer does not
            // depend on this formatter's own processor.
            return com.dranetor.reports.dataengine.DataProcessor.isPlaceable(target, dp);
        }
        catch (com.dranetor.reports.dataengine.DataEngineException de)
        {
            FormatErrorReporter.report(de);
            throw new FormatException(de);
        }
    }

    /**
     * Asks the processor whether it is at its final position.
     */
    public boolean isFinal() throws FormatException
    {
        if (dataProcessor == null) throw new FormatException(FormatterResources.getFactory(), "UnexpectedFormattingError");
        try
        {
            return dataProcessor.atFinal();
        }
        catch (com.dranetor.reports.dataengine.DataEngineException de)
        {
            FormatErrorReporter.report(de);
            throw new FormatException(de);
        }
    }


    public void setOffset(com.jalrolor.reports.dataengine.PageBreakPosition rf, int offset) throws FormatException
    {
        try
        {
            // Moves the processor to the page-break position plus the given offset.
            dataProcessor.moveTo(rf, offset);
        }
        catch (com.dranetor.reports.dataengine.DataEngineException de)
        {
            FormatErrorReporter.report(de);
            throw new FormatException(de);
        }
    }


    /**
     * Retrieves the value for the field definition from the data processor.
     */
    public com.dranetor.reports.common.value.Value getValueFor(FieldDefinition2 df) throws ChangeException
    {
        // Throws ChangeException instead of FormatException, matching the exception type this
        // method declares.
        if (dataProcessor == null) throw new ChangeException(FormatterResources.getFactory(), "UnexpectedFormattingError");
        return dataProcessor.fieldValue(df);
    }


    /**
     * Evaluates the formula.
     */
    public com.dranetor.reports.common.value.Value evaluateFormula(com.dranetor.reports.reportdefinition.formulafunctions.printstate.PrintStateFunction func)
    {
        // Evaluates the print-state function through the processor and declares no checked
        // exception.
        return dataProcessor.evaluate(func);
    }


    /**
     * Writes the value range into the archive; archive exceptions pass straight through to the
     * caller.
     */
    public void writeOutput(com.dranetor.reports.common.archive.ITslvOutputRecordArchive sw, com.dranetor.reports.common.GroupPath vr, int cols, int rows, int spans[]) throws com.dranetor.reports.common.archive.ArchiveException
    {
        dataProcessor.writeValues(sw, vr, cols, rows, spans);
    }


    public com.dranetor.reports.totaller.Totaller findGrid(com.dranetor.reports.common.GroupPath range) throws com.dranetor.reports.dataengine.DataEngineException
    {
        // Looks up the totaller grid that covers the given range.
        if (dataProcessor == null) throw new com.dranetor.reports.dataengine.DataEngineException(FormatterResources.getFactory(), "UnexpectedFormattingError");
        return dataProcessor.gridFor(range);
    }


    public com.dranetor.reports.totaller.Totaller buildGrid(int depth, int newDepth, int offsetX) throws com.dranetor.reports.dataengine.DataEngineException
    {
        // Gets a totaller grid from the processor for the given depths and horizontal offset.
        if (dataProcessor == null) throw new com.dranetor.reports.dataengine.DataEngineException(FormatterResources.getFactory(), "UnexpectedFormattingError");
        return dataProcessor.gridAt(depth, newDepth, offsetX);
    }


    /**
     * Creates text format parameters; a pending break overrides the size, extents and wrap flags, and
     * forceFit is only honoured when splittable.
     */
    public ObjectFormatParams createParagraph(FormatContext ttf, com.dranetor.reports.common.TwipSize dtl, boolean ability, int reqWidth, int reqHeight, FormatState start, FormatState last, boolean forceWrap, boolean normalCond, List text, boolean forceFit)
    {
        // Example: with a pending break, a 2400 by 300 request becomes 1 by 1, the size becomes
        // DEFAULT_SIZE, and both wrap flags become true. When not splittable, forceFit is always
        // true, and ability, start, last and text pass through unchanged.
        return new ObjectFormatParams(ttf, hasPendingBreak()? com.dranetor.reports.common.TwipSize.DEFAULT_SIZE : dtl, ability, hasPendingBreak()? 1 : reqWidth, hasPendingBreak()? 1 : reqHeight, start, last, hasPendingBreak()? true : forceWrap, hasPendingBreak()? true: normalCond, text, isSplittable()? forceFit : true);
    }


    /**
     * Creates text format parameters with a line limit; a pending break removes the limit.
     */
    public ObjectFormatParams createParagraphWithLimit(FormatContext ttf, com.dranetor.reports.common.TwipSize dtl, boolean ability, int reqWidth, int reqHeight, FormatState start, FormatState last, boolean forceWrap, boolean normalCond, int maxLines, List text, boolean forceFit)
    {
        // Same overrides as createParagraph; in addition a pending break turns a maxLines of 3,
        // for example, into Integer.MAX_VALUE.
        return new ObjectFormatParams(ttf, hasPendingBreak()? com.dranetor.reports.common.TwipSize.DEFAULT_SIZE : dtl, ability, hasPendingBreak()? 1 : reqWidth, hasPendingBreak()? 1 : reqHeight, start, last, hasPendingBreak()? true : forceWrap, hasPendingBreak()? true: normalCond,hasPendingBreak()? Integer.MAX_VALUE: maxLines, text, isSplittable()? forceFit : true);
    }


    /**
     * Creates text format parameters with a line limit and a first-run flag; a pending break removes the
     * limit.
     */
    public ObjectFormatParams createParagraphWithFlags(FormatContext ttf, com.dranetor.reports.common.TwipSize dtl, boolean ability, int reqWidth, int reqHeight, FormatState start, FormatState last, boolean forceWrap, boolean normalCond, int maxLines, List text, boolean firstRun, boolean forceFit)
    {
        // Same overrides as createParagraphWithLimit, and firstRun is passed through without being
        // affected by either flag.
        return new ObjectFormatParams(ttf, hasPendingBreak()? com.dranetor.reports.common.TwipSize.DEFAULT_SIZE : dtl, ability,hasPendingBreak()? 1 : reqWidth, hasPendingBreak()? 1 : reqHeight, start, last, hasPendingBreak()? true : forceWrap, hasPendingBreak()? true: normalCond, hasPendingBreak()? Integer.MAX_VALUE: maxLines, text, firstRun, isSplittable()? forceFit : true);
    }

	public boolean isSplittable() {
		// Reads the processor's format flags on every call, so the answer follows the processor's
		// current state.
		return dataProcessor.formatFlags().splittable;
	}

	public boolean hasPendingBreak() {
		// The paragraph builders call this once for each overridden argument, so all of their
		// overrides depend on this one flag.
		return dataProcessor.formatFlags().pendingBreak;
	}
}
