/*
 * Declares the formatter that turns report sections and objects into formatted objects while
 * tracking a current data position and page state. Formatting calls take options built by one of
 * the createOptions overloads together with a results object. Around them sit queries and moves on
 * data position, page breaks, groups and page geometry, plus factories for subreport and view
 * formatters. Its comment says initFormatting readies a formatter that was reset, so reset comes
 * first. isIgnoringPagingAndContainerSizeConstraints has three default aliases that all return its
 * value.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.dpom.IHandleDataRequest;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.dataengine.IFetchContextNode;
import com.dranetor.reports.dataengine.IFetchDataPosition;
import com.dranetor.reports.dataengine.IReportViewInfo;
import com.dranetor.reports.dataengine.PageBreakPosition;
import com.dranetor.reports.dataengine.ViewContext;
import com.dranetor.reports.formatter.formatter.ReportFormatInfoBase;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.reportdefinition.AreaCode;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.priterio.sdk.enums.PageOrientationType;
import com.priterio.sdk.enums.SectionOrientation;

import java.util.List;

/**
 * Because a formatter is also an IFetchDataPosition, an IHandleDataRequest and an
 * IFetchContextNode, it can be passed wherever any of those is expected.
 */
public interface IObjectFormatter extends IFetchDataPosition, IHandleDataRequest, IFetchContextNode
{
    /**
     * Options come from createOptions, and the caller passes the results object in alongside the
     * returned section.
     */
    public abstract IFormattedSection formatSection ( ObjectFormattingOptions objectFormattingOptions, ObjectFormattingResults objectFormattingResults ) throws GeneralException;

    /**
     * The object is typed Object, so the kinds it accepts are set by the implementation, not by
     * this signature.
     */
    public abstract IFormattedObject formatObject ( Object object, ObjectFormattingOptions objectFormattingOptions, ObjectFormattingResults objectFormattingResults ) throws GeneralException;

    public abstract boolean hasMorePages () throws GeneralException;

    public abstract boolean isFinished ();

    public abstract DataPosition getCurrentPosition ();

    /**
     * The data position the formatter goes on to after the current one (a container that breaks
     * before an object keeps the earlier of this and the object's first position).
     */
    public abstract DataPosition getNextPosition ();

    public abstract boolean hasRoomOnPage () throws GeneralException;

    public abstract boolean isSectionFull () throws GeneralException;

    public abstract boolean canFormatNext () throws GeneralException;

    public abstract boolean isBreakPending () throws GeneralException;

    public abstract boolean needsNewPage () throws GeneralException;

    /**
     * The seek returns a boolean. seekAndSetRunning takes the same position plus a running flag.
     */
    public abstract boolean seekPosition ( DataPosition dataPosition ) throws GeneralException;

    /**
     * handlePageBreak takes the same PageBreakPosition plus an index.
     */
    public abstract void applyPageBreak ( PageBreakPosition pageBreakPosition ) throws GeneralException;

    /**
     * canFormatSubreport answers separately for a SubreportObject and declares no checked
     * exception.
     */
    public abstract IObjectFormatter getSubreportFormatter ( SubreportObject subreportObject, boolean onDemand ) throws GeneralException;

    public abstract IObjectFormatter createViewFormatter ( ViewContext viewContext ) throws GeneralException;

    public abstract IReportViewInfo getViewInfo ();

    /**
     * It takes the same arguments as formatObject plus an explicit IHandleDataRequest, which this
     * formatter also is.
     */
    public abstract IFormattedObject formatWithRequestHandler ( Object object, IHandleDataRequest dataRequestHandler, ObjectFormattingOptions objectFormattingOptions, ObjectFormattingResults objectFormattingResults ) throws GeneralException;

    public abstract boolean shouldFormat ( ReportObject reportObject ) throws GeneralException;

    /**
     * Unlike shouldFormat, this takes a row and declares no checked exception.
     */
    public abstract boolean isObjectVisible ( ReportObject reportObject, IRow row );

    public abstract boolean hasPendingObjects () throws GeneralException;

    public abstract void handlePageBreak ( PageBreakPosition pageBreakPosition, int pageBreakIndex ) throws GeneralException;

    /**
     * Failures surface as ArchiveException rather than GeneralException.
     */
    public abstract void writeArchive ( ITslvOutputRecordArchive archive, GroupPath groupPath, int level, int count, int[] values ) throws ArchiveException;

    public abstract boolean isGroupChanged ( GroupPath groupPath, boolean forward, int level ) throws GeneralException;

    /**
     * Turns the text form of a group path into the GroupPath type that writeArchive,
     * isGroupChanged and seekGroup take.
     */
    public abstract GroupPath parseGroupPath ( String groupPathText ) throws GeneralException;

    public abstract boolean isAtReportEnd ();

    public abstract boolean isGroupFooter ();

    /**
     * The three createOptions overloads share their leading parameters. The second adds an index,
     * and the third also adds an export flag.
     */
    public abstract ObjectFormattingOptions createOptions ( ReportFormatInfoBase reportFormatInfoBase, TwipSize twipSize, boolean isFirst, int offset, int limit, FormattedObjectState startState, FormattedObjectState endState, boolean splitAllowed, boolean suppressBlank, List<ReportObject> reportObjects, boolean isPreview );

    /**
     * The index parameter sits between suppressBlank and reportObjects, not at the end.
     */
    public abstract ObjectFormattingOptions createOptions ( ReportFormatInfoBase reportFormatInfoBase, TwipSize twipSize, boolean isFirst, int offset, int limit, FormattedObjectState startState, FormattedObjectState endState, boolean splitAllowed, boolean suppressBlank, int index, List<ReportObject> reportObjects, boolean isPreview );

    /**
     * isExport comes last, after isPreview.
     */
    public abstract ObjectFormattingOptions createOptions ( ReportFormatInfoBase reportFormatInfoBase, TwipSize twipSize, boolean isFirst, int offset, int limit, FormattedObjectState startState, FormattedObjectState endState, boolean splitAllowed, boolean suppressBlank, int index, List<ReportObject> reportObjects, boolean isPreview, boolean isExport );

    public abstract void reset ();

    /**
     * Readies the formatter for a new page: the page orientation is taken again from the page's
     * first section.
     */
    public abstract void prepareForPage ();

    /**
     * Readies a formatter that was reset for formatting from the initial page start.
     */
    public abstract void initFormatting ();

    public abstract boolean canFormatSubreport ( SubreportObject subreportObject );

    /**
     * Both size queries declare FormulaException, so callers must catch it or pass it on.
     */
    public abstract TwipSize getPageSize () throws FormulaException;

    public abstract TwipSize getPrintableSize () throws FormulaException;

    public abstract PageOrientationType getPageOrientation ();

    public abstract boolean isFirstPage ();

    public abstract boolean isPageEmpty ();

    public abstract void clearPendingSections ();

    public abstract void seekGroup ( GroupPath groupPath );

    public abstract boolean isAreaActive ( AreaCode areaCode );

    public abstract boolean isSectionActive ( int sectionIndex );

    public abstract SectionOrientation getSectionOrientation ();

    public abstract void addChildObject ( IFormattedObject formattedObject );

    /**
     * Whether this formatter lays objects out in one run, without page breaks and without
     * limiting them to their containers' size.
     */
    public abstract boolean isIgnoringPagingAndContainerSizeConstraints ();

    /**
     * All three aliases return isIgnoringPagingAndContainerSizeConstraints, so overriding only
     * that method changes all of them unless an implementation overrides an alias as well.
     */
    public default boolean ignoresPaging () {
        return isIgnoringPagingAndContainerSizeConstraints();
    }

    public default boolean isIgnoringPaging () {
        return isIgnoringPagingAndContainerSizeConstraints();
    }

    public default boolean isPagingIgnored () {
        return isIgnoringPagingAndContainerSizeConstraints();
    }

    /*
     * Members that ObjectFormatter implements (with @Override) and the formatters call.
     */
    public abstract GroupPath getCurrentGroupPath () throws DataEngineException;

    /**
     * The group and section queries declare DataEngineException, getMargins declares
     * FormulaException, and seekAndSetRunning declares GeneralException.
     */
    public abstract String getGroupName () throws DataEngineException;

    public abstract Section getCurrentSection () throws DataEngineException;

    public abstract Margins getMargins () throws FormulaException;

    public abstract boolean seekAndSetRunning ( DataPosition dataPosition, boolean isRunning ) throws GeneralException;
}
