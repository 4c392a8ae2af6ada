package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.reportdefinition.MultiColumnInfo;
import com.priterio.sdk.enums.DetailPrintingDirection;

/**
 * This class adds the ability to print in right or down order.
 *
 */

public class ReportColumnFormatter extends ColumnedFormatterBase
{
  /**
   * Creates a ReportColumnFormatter object for use.
   * @param parent Formatter that created the ReportColumnFormatter
   * @param options Contains information on the object's environment and contains the reportDefinition
   * the object is located on for general use
   * @param range Range of objects to be formatted.
   */
   public ReportColumnFormatter(IObjectFormatter parent,
                                ObjectFormattingOptions options,
                                int range)
   {
      // A position tracker exists only when the format info is flagged. Otherwise the column
      // formatters below receive null.
      super(parent, options, range,
              (options.formatInfo.isFlagged()) ?
                 new SectionPositionTracker(options.formatInfo) : null);
   }

   /**
    * Determines whether this section should be formatted with column flow.
    */
   private boolean usesColumnFlow(DataPosition rec)
   {
      MultiColumnInfo mci = getReportDefinition().getMultiColumnInfo();
      // All three conditions must hold, and a zero detail width turns column flow off. When groups
      // also use columns, a group header or footer qualifies as well as the start of a detail
      // record.
      return getReportDefinition().getDetailAreaPair().hasColumns()
                 && mci.getDetailWidth() > 0
                 && (mci.isFormatGroupsWithMultipleColumns()
                       ? rec.isFirstInDetails() || rec.isGroupArea()
                       : rec.isFirstInDetails());
   }

   /**
    * The suspended flag and the align rectangle are reset before the branch, so the column path
    * and the plain path both start from the new position.
    */
   @Override
   protected IFormattedObject formatObjectAt(DataPosition rec,
                                                  ObjectFormattingResults results)
      throws GeneralException
   {
      // reset suspended flag
      suspended = false;
      // set up our new position align rectangle
      updateGroupState(rec);

      IFormattedObject value;

      if (usesColumnFlow(rec))
      {
         value = formatInColumns(rec, results);
      } // usesColumnFlow
      else
         value = super.formatObjectAt(rec, results);

      return value;
   }

   private IFormattedObject formatInColumns(DataPosition rec,
         ObjectFormattingResults results) throws GeneralException
   {
      // With no formatted content, the nested options take the hidden state instead of the
      // default, and collapsed holds only if the outer options are collapsed too.
      boolean noContent = container.findDataPosition(false, false) == null;
      FormattedObjectState fos = noContent ? options.hiddenState
            : breakState;
      FormattedContainerHorizontalState keepState = getStateAt(rec);
      boolean collapsed = options.isCollapsed() && noContent;

      boolean fixedHeight = false;
      MultiColumnInfo mci = getReportDefinition().getMultiColumnInfo();

      ContainerObjectFormatter columnFormatter;
      ObjectFormattingOptions nestedOptions = null;
      // The nested options reuse the outer page, section and depth. The available size comes from
      // the horizontal keep state, and fixedHeight is always false.
      nestedOptions = formatter.createOptions(options.formatInfo,
               getMaxSizeFor(keepState),
               options.newPage,
               options.sectionIndex,
               options.depth,
               fos,
               keepState,
               collapsed,
               fixedHeight,
               options.pageNumber,
               options.objects,
               options.isDetail);
      // Only acrossThenDown uses MultiColumnFormatter; every other direction goes to
      // GridContainerRef.
      if (mci.getDirection() == DetailPrintingDirection.acrossThenDown)
        columnFormatter = new MultiColumnFormatter(formatter,nestedOptions, mci, formatState);
      else //need to deal with physical down first and then across
        columnFormatter = new GridContainerRef(formatter,nestedOptions, mci, formatState);

      return applyChildResult(columnFormatter, results);
   }

}
