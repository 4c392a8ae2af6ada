package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.formatter.formatter.FormatContext;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.reportdefinition.Section;

import java.util.List;

/**
 * The FormatterContext interface provides an object formatter
 * with an abstracted context in which to do report object formatting.
 * It is the cursor over report data.
 */
public interface FormatterContext 
    extends com.jalrolor.reports.dataengine.IFetchDataPosition, ChangeContext, com.jalrolor.reports.dataengine.IFetchTotallerNode
{
    /**
     * Creates a section builder using the given object format parameters.
     * @param params The object format parameters used to format the section.
     * @param exception The outcome of the layout.
     * @return A wrapper that aids in the laying out the section.
     * @throws FormatException Thrown when there is an error laying out the section.
     */
    SectionBuilder createSection( final ObjectFormatParams params, LayoutOutcome exception )
        throws FormatException;

    /**
     * Creates a layout for the specified object.
     * @param handle The handle that defines the object.
     * @param params The parameters that help layout the object.
     * @param exception The outcome of the layout.
     * @return The result of the object layout.
     * @throws FormatException Thrown when there is an error laying out the object.
     */
    FormattedObject createLayout(Object handle, ObjectFormatParams params, LayoutOutcome exception )
        throws FormatException;

    /**
     * Remaining methods report the progress of the cursor and build per-row parameters for nested
     * layouts.
     */
    boolean canContinue()
        throws FormatException;

    boolean isFinished();

    /**
     * @return Returns true if the current position is the first row.
     * @throws FormatException Thrown if there is an error accessing the data handle.
     */
    boolean isAtStart()
        throws FormatException;

    boolean hasOverflow()
        throws FormatException;

    /**
     * @param prevHandle The data context to check.
     * @return Returns true if the section should be skipped.
     * @throws FormatException Thrown when there is a problem accessing the data source.
     */
    boolean shouldSkip(com.dranetor.reports.dataengine.DataContext prevHandle)
        throws FormatException;

    /**
     * @param filter The filter used to position the data source.
     * @throws FormatException Thrown if there is an error positioning the data source.
     */
    void applyFormatting(com.jalrolor.reports.dataengine.PageBreakPosition filter)
        throws FormatException;

    /**
     * Returns a context that lays out data for the specified section.
     * @param sectionDefinition The section to create a formatting context for.
     * @param useParentExpando The parent expando.
     * @return A new formatting context.
     */
    FormatterContext forSection( Section sectionDefinition, boolean useParentExpando )
        throws FormatException;

    /**
     * Returns a formatting context for the specified data range.
     * @param dataRange A data range to build a formatting context for.
     * @return Returns the new formatting context.
     */
    FormatterContext forRange(com.dranetor.reports.dataengine.DataMode dataRange)
        throws FormatException;

    /**
     * Returns the data source the formatting context is over.
     */
    com.dranetor.reports.dataengine.ReportDataSource getSource();

    /**
     * Creates a layout for the specified object.
     * @param formattable This is the object that this layout is for.
     * @param context This is the context over which the layout of the object occurs.
     * @param params The parameters that help formatter the object.
     * @param exception The outcome of the layout.
     * @return The result of the object layout.
     * @throws FormatException Thrown when there is an error laying out the object.
     */
    FormattedObject createObjectLayout(Object formattable, ChangeContext context, 
        ObjectFormatParams params, LayoutOutcome exception)
        throws FormatException;

    /**
     * @param handle The handle referring to the section layout.
     * @throws FormatException Thrown if there is a problem with the handle.
     */
    boolean containsFormattable(com.jalrolor.reports.reportdefinition.ReportObject handle)
        throws FormatException;

    /**
     * @param target The handle referring to the section.
     * @param handle The context of the section being formatted.
     * @throws FormatException Thrown if there is an error validating the handle.
     */
    boolean canPlace(com.jalrolor.reports.reportdefinition.ReportObject target, ChangeContext handle)
        throws FormatException;

    boolean isDone()
        throws FormatException;

    /**
     * @param dataContext The data context supporting offsets.
     * @throws FormatException Thrown if there is an error with the offset.
     */
    void setOffset( com.jalrolor.reports.dataengine.PageBreakPosition dataContext, int relativeLine)
        throws FormatException;

    /**
     * Writes the output for a field.
     * @param output The output stream to write to.
     * @param field The field whose data is written out.
     * @param startPosition The first row to write.
     * @param count The number of rows to write.
     * @param dataCounts Counters updated while writing.
     * @throws ArchiveException Thrown if there is an error encapsulating the field.
     */
    void writeOutput(com.dranetor.reports.common.archive.ITslvOutputRecordArchive output, com.dranetor.reports.common.GroupPath field, 
		int startPosition, int count, int[] dataCounts)
        throws ArchiveException;

    /**
     * @param val The field whose segment is to be written.
     * @param moveToGroup Whether the data handle is moved to the group.
     * @param segmentNumber The segment to write.
     */
    boolean writeSegment(com.dranetor.reports.common.GroupPath val, boolean moveToGroup, int segmentNumber)
        throws FormatException;

    /**
     * @param resourceID The resource of the field to locate.
     * @return Returns the field value.
     */
    com.dranetor.reports.common.GroupPath lookupResource(String resourceID)
        throws FormatException;

    boolean hasPendingBreak();
    
    boolean isSplittable();

    ObjectFormatParams createParagraph(FormatContext originalParams, TwipSize contextSize, 
            boolean isInitial, int callLevel, 
            int overflowLevel, FormatState overflowPosition, FormatState expectedState, 
            boolean keepTogetherRequested, boolean useModifiedParams, 
            List returnList, boolean isFinal);

    /**
     * Like createParagraph, with a line limit added.
     */
    ObjectFormatParams createParagraphWithLimit(FormatContext originalParams, TwipSize contextSize, 
            boolean isInitial, int callLevel, 
            int overflowLevel, FormatState overflowPosition, FormatState expectedState, 
            boolean keepTogetherRequested, boolean useModifiedParams, int lineLimit,
            List returnList, boolean isFinal);

    /**
     * Like createParagraphWithLimit, with a justify flag added.
     */
    ObjectFormatParams createParagraphWithFlags(FormatContext originalParams, TwipSize contextSize, 
            boolean isInitial, int callLevel, 
            int overflowLevel, FormatState overflowPosition, FormatState expectedState, 
            boolean keepTogetherRequested, boolean useModifiedParams, int lineLimit,
            List returnList, boolean isFinal, boolean justify);   
}
