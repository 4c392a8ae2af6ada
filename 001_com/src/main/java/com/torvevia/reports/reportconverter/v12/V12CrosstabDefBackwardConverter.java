/*
 * Converts one crosstab object from the com.dranetor report-definition model into the com.jalrolor
 * model inside a ReportDocument, mostly by creating commands and adding them to the document.
 * convertCrossTab inserts a target crosstab into the section at the converted source position,
 * finds it again by name, and hands it to convertCrossTabObject. That method applies formatting,
 * group colours and bounds, groups, summaries, group options, aliases, object sizes, insets,
 * padding, object properties and calculated members in a fixed order, then lays out the grid. Most
 * group steps run twice, once for rows and once for columns. Field resolution and property copying
 * are delegated to the V12ReportDefBackwardConverter, and exceptions are turned into Messages on
 * the V12Converter instead of reaching the caller.
 */
package com.torvevia.reports.reportconverter.v12;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.reportconverter.Message;
import com.torvevia.reports.reportconverter.ReportConverterResources;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.AdornmentPropertiesEnum;
import com.dranetor.reports.reportdefinition.CalculatedMemberDefinition;
import com.dranetor.reports.reportdefinition.CrossTabColumn;
import com.dranetor.reports.reportdefinition.CrossTabDefinition;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.CrossTabRow;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.FontColourPropertiesEnum;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.GridCell;
import com.dranetor.reports.reportdefinition.GridGroup;
import com.dranetor.reports.reportdefinition.GridObjectDefinition;
import com.dranetor.reports.reportdefinition.IGroupOptions;
import com.dranetor.reports.reportdefinition.LineInGridType;
import com.dranetor.reports.reportdefinition.ObjectInGridFormatOptions;
import com.dranetor.reports.reportdefinition.ReportDefinitionResources;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.TextandFieldLabelInGridFormat;
import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.FontManager;
import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.TwipSize;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.reportdefinition.AggregatableChangeObjectCommand;
import com.jalrolor.reports.reportdefinition.ChangeCrossTabFormattingCommand;
import com.jalrolor.reports.reportdefinition.ChangeCrossTabGroupAliasCommand;
import com.jalrolor.reports.reportdefinition.ChangeCrossTabGroupColourCommand;
import com.jalrolor.reports.reportdefinition.ChangeCrossTabGroupCommand;
import com.jalrolor.reports.reportdefinition.ChangeObjectBoundsCommand;
import com.jalrolor.reports.reportdefinition.ChangeObjectNameCommand;
import com.jalrolor.reports.reportdefinition.CrossTabStyle;
import com.jalrolor.reports.reportdefinition.FieldObject;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinitionBase;
import com.jalrolor.reports.reportdefinition.GridFormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.GridObjectFormattingOptions;
import com.jalrolor.reports.reportdefinition.GroupOptionsDescription;
import com.jalrolor.reports.reportdefinition.IFieldManager;
import com.jalrolor.reports.reportdefinition.InsertCrossTabEmbeddedSummaryCommand;
import com.jalrolor.reports.reportdefinition.InsertCrossTabGroupCommand;
import com.jalrolor.reports.reportdefinition.InsertCrossTabObjectCommand;
import com.jalrolor.reports.reportdefinition.InsertCrossTabSummaryCommand;
import com.jalrolor.reports.reportdefinition.LineInGridObjectOptions;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.Section;
import com.jalrolor.reports.reportdefinition.SetObjectPropertiesCommand;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinitionBase;
import com.jalrolor.reports.reportdefinition.TextObject;
import com.priterio.sdk.enums.AlignmentType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Holds the state for converting the single source crosstab given to the constructor; the source
 * and collaborators are final, and only the converted target is filled in later.
 */
public final class V12CrosstabDefBackwardConverter
{
  /**
   * Receives a Message for each failure caught during conversion, plus the error raised when
   * object properties cannot be set.
   */
  private final V12Converter messageHandler;
  /**
   * Maps source field definitions to target ones, converts formulas, and copies field, text and
   * group-option properties; it is also used to record each converted summary pairing.
   */
  private final V12ReportDefBackwardConverter objectMapper;
  private final CrossTabObject sourceCrossTab;
  private final Section section;
  private final Logger logger;
  private final ReportDocument reportDocument;
  private final IFieldManager fieldManager;
  /**
   * Assigned only in convertCrossTab after insertion and lookup; it stays null if that method is
   * never called or throws before the assignment.
   */
  private com.jalrolor.reports.reportdefinition.CrossTabObject targetCrossTab;

  public V12CrosstabDefBackwardConverter(V12Converter messageHandler, V12ReportDefBackwardConverter objectMapper, CrossTabObject sourceCrossTab, Section section, Logger logger, ReportDocument reportDocument)
  {
    this.messageHandler = messageHandler;
    this.objectMapper = objectMapper;
    this.sourceCrossTab = sourceCrossTab;
    this.section = section;
    this.logger = logger;
    this.reportDocument = reportDocument;
    // Cached once from the document's report definition, so that definition must already exist
    // when the converter is built; it creates summary and grid formula fields.
    this.fieldManager = this.reportDocument.getReportDefinition().getFieldManager();
  }

  public void convertCrossTab()
  {
    this.logger.debug("Converting crosstab object backward started");
    try {
      // The create call may return null, in which case nothing is added, but the lookup by name
      // below still runs.
      Command insCmd = null;
      insCmd = InsertCrossTabObjectCommand.create(this.reportDocument, this.section, V12PrimitivesBackward.convertTwipPoint(this.sourceCrossTab.getPosition()), this.sourceCrossTab.getName());
      if (null != insCmd) {
        this.reportDocument.addCommand(insCmd);
      }
      // The target is found again by the source name rather than taken from the command, so this
      // relies on the inserted object carrying the name passed to the insert command.
      com.jalrolor.reports.reportdefinition.CrossTabObject targetCTO = (com.jalrolor.reports.reportdefinition.CrossTabObject)V12ReportDefBackwardConverter.findReportObjectByName(this.section, this.sourceCrossTab.getName());
      // convertCrossTabObject catches its own exceptions, so the assignment on the next line
      // happens even when later conversion steps fail partway.
      convertCrossTabObject(targetCTO);
      this.targetCrossTab = targetCTO;
    } catch (Exception e) {
      this.messageHandler.addMessage(new Message(e, ReportConverterResources.getFactory(), "cannotinsertCrosstabObj", this.sourceCrossTab.getName()));
    }
    this.logger.debug("Converting one  crosstab object backward completed");
  }
  /**
   * Steps are ordered so that each one finds what it needs in the target: corner bounds use group
   * 0 before any group is inserted, groups exist before options, aliases and sizes address them by
   * position, and copyGridGroups throws if the target has fewer rows or columns than the source.
   */
  public void convertCrossTabObject(com.jalrolor.reports.reportdefinition.CrossTabObject targetCTO) {
    this.logger.debug("Converting one crosstab object backward started");
    try {
      boolean rows = false;
      // Fixed at false, so every command created during this conversion is given a false override
      // flag.
      boolean isOverride = false;

      // The style is converted first because the formatting command takes it as an argument
      // together with the arrangement and the summarized-field-label flag.
      CrossTabStyle targetStyle = convertStyle((com.dranetor.reports.reportdefinition.CrossTabStyle)this.sourceCrossTab.getGridDefinition().getStyle());

      AggregatableChangeObjectCommand cmd = ChangeCrossTabFormattingCommand.create(this.reportDocument, targetCTO, targetStyle, V12PrimitivesBackward.convertFieldGridArrangementType(this.sourceCrossTab.getArrangement()), this.sourceCrossTab.isSummarizedFieldLabelShown(), false);

      // A null command is skipped silently here; only the property command further down treats
      // null as an error.
      if (null != cmd) {
        this.reportDocument.addCommand(cmd);
      }
      // When called from convertCrossTab the names already match because the target was found by
      // the source name; this only renames when a caller passes a differently named target.
      if (!targetCTO.getName().equals(this.sourceCrossTab.getName())) {
        Command changeNameCmd = ChangeObjectNameCommand.createRenameCommand(this.reportDocument, targetCTO, this.sourceCrossTab.getName());
        if (changeNameCmd != null) {
          this.reportDocument.addCommand(changeNameCmd);
        }
      }
      // Runs before groups are inserted because it only touches group position 0, the corner.
      convertGroupBounds(this.sourceCrossTab, targetCTO, true, isOverride);
      convertGroupBounds(this.sourceCrossTab, targetCTO, false, isOverride);
      // Inserts row groups, then column groups, at target positions 1 and up.
      convertGroups(this.sourceCrossTab, targetCTO, true, isOverride);
      convertGroups(this.sourceCrossTab, targetCTO, false, isOverride);
      convertSummaries(this.sourceCrossTab, targetCTO, isOverride);
      convertGroupOptions(this.sourceCrossTab, targetCTO, true, isOverride);
      convertGroupOptions(this.sourceCrossTab, targetCTO, false, isOverride);
      convertGroupAliases(this.sourceCrossTab, targetCTO, true, isOverride);
      convertGroupAliases(this.sourceCrossTab, targetCTO, false, isOverride);
      // Sizes and formats of headers and cells; the target rows and columns must exist by now,
      // which depends on the group and summary insertion above.
      convertRowsAndColumns(this.sourceCrossTab, targetCTO, isOverride);
      copyGridGroups(this.sourceCrossTab, targetCTO, true, isOverride);
      copyGridGroups(this.sourceCrossTab, targetCTO, false, isOverride);
      convertGridGroupSizes(this.sourceCrossTab, targetCTO);
      // Source object attributes are gathered into this set and applied as a single properties
      // command on the crosstab itself.
      HashSet format = new HashSet();
      V12ReportDefBackwardConverter.collectReportObjectAttributes(this.messageHandler, this.sourceCrossTab, format);
      cmd = SetObjectPropertiesCommand.create(this.reportDocument, targetCTO, format, isOverride);
      if (cmd != null) {
        this.reportDocument.addCommand(cmd);
      }
      else {
        this.logger.error("Could not set formatting properties for " + this.sourceCrossTab.getName());
        this.messageHandler.addMessage(new Message(Message.Type.ERROR, ReportConverterResources.getFactory(), "cannotSetFormatForCrosstab", this.sourceCrossTab.getName()));
      }

      // Calculated members come last, and layoutGrid then recomputes the grid after all added
      // commands and direct changes.
      convertCalculatedMembers(this.sourceCrossTab, targetCTO, isOverride);
      targetCTO.layoutGrid();
    } catch (Exception e) {
      // Any exception stops the remaining steps; commands already added to the document stay
      // there.
      this.messageHandler.addMessage(new Message(e, ReportConverterResources.getFactory(), "cannotConvertCrosstabObj", this.sourceCrossTab.getName()));
    }
    this.logger.debug("Converting one  crosstab object backward completed");
  }

  /**
   * Builds a new target style one setting at a time; each target setter takes the value of the
   * source getter on the same line, so that pairing list is the whole mapping and each pair must
   * be checked on its own when changed.
   */
  private CrossTabStyle convertStyle(com.dranetor.reports.reportdefinition.CrossTabStyle sourceStyle) {
    CrossTabStyle targetStyle = new CrossTabStyle();
    targetStyle.setCellPadding(sourceStyle.getMinimumColumnWidth());
    targetStyle.setCellSpacing(sourceStyle.getColumnLabelIndent());
    targetStyle.setShowBorder(sourceStyle.isSuppressEmptyRows());
    targetStyle.setShowGridLines(sourceStyle.isSuppressEmptyColumns());
    targetStyle.setBold(sourceStyle.isSuppressRowGrandTotals());
    targetStyle.setItalic(sourceStyle.isSuppressColumnGrandTotals());
    targetStyle.setUnderline(sourceStyle.isRepeatRowLabels());
    targetStyle.setStrikethrough(sourceStyle.isKeepColumnsTogether());
    targetStyle.setWordWrap(sourceStyle.isRowTotalsOnTop());
    targetStyle.setBackgroundColor(sourceStyle.getBackgroundColor());
    // Must be set before the cell-line override below, which reads the converted line options back
    // from this object.
    targetStyle.setObjectFormattingOptions(convertGridObjectFormattingOptions(sourceStyle.getFormattingOptions()));
    targetStyle.setShowColumnHeader(sourceStyle.isIndentColumnLabels());
    targetStyle.setShowSummaries(sourceStyle.isIndentRowLabels());
    targetStyle.setShowDetail(sourceStyle.isColumnTotalsOnLeft());
    targetStyle.setAlternateRowBackground(sourceStyle.isShowCellMargins());
    targetStyle.setDefaultRowSpacing(sourceStyle.getCellMargin());
    targetStyle.setDefaultColumnSpacing(sourceStyle.getRowLabelIndent());
    // the gridlines are kept (saved and read back) as the visibility of the cells' horizontal lines
    LineInGridObjectOptions cellLines = targetStyle.getObjectFormattingOptions().getLine(GridObjectFormattingOptions.LineInGridObjectType.CELLS_HORIZONTAL_LINES_TYPE);
    // Replaces the line options with a new object that keeps the converted width, style and colour
    // and swaps only the last constructor argument for the source gridline flag.
    targetStyle.getObjectFormattingOptions().setLine(GridObjectFormattingOptions.LineInGridObjectType.CELLS_HORIZONTAL_LINES_TYPE,
        new LineInGridObjectOptions(cellLines.getWidth(), cellLines.getStyle(), cellLines.getColor(), sourceStyle.isShowGridLines()));
    targetStyle.setComputeSummariesOnRow(sourceStyle.isKeepColumnWidths());
    targetStyle.setShowRowLabels(sourceStyle.isSuppressRowGrandTotalLabel());
    targetStyle.setShowColumnLabels(sourceStyle.isSuppressColumnGrandTotalLabel());
    targetStyle.setSuppressRowColWithNoDetails(sourceStyle.isHorizontalSummaries());
    targetStyle.setShowColumnGrandTotalHeader(sourceStyle.isShowSummaryLabels());
    targetStyle.setRowEntries(convertTextAndFieldLabelFormats(sourceStyle.getRowFormats()));
    targetStyle.setColumnEntries(convertTextAndFieldLabelFormats(sourceStyle.getColumnFormats()));
    // The raw source list is cast element by element; an empty list yields an empty cell-entry
    // list, and order is kept.
    List sourceObjectInGridFormatOptionsList = sourceStyle.getObjectFormats();
    List targetObjectInGridFormatOptionsList = new ArrayList();
    for (Object aSourceObjectInGridFormatOptions : sourceObjectInGridFormatOptionsList) {
      ObjectInGridFormatOptions objectInGridFormatOptions = (ObjectInGridFormatOptions)aSourceObjectInGridFormatOptions;
      targetObjectInGridFormatOptionsList.add(convertObjectInGridFormatOptions(objectInGridFormatOptions));
    }
    targetStyle.setCellEntries(targetObjectInGridFormatOptionsList);
    return targetStyle;
  }

  /**
   * Converts each entry in order through convertTextAndFieldLabelFormat; an empty source gives an
   * empty result.
   */
  private List<com.jalrolor.reports.reportdefinition.TextandFieldLabelInGridFormat> convertTextAndFieldLabelFormats(List<TextandFieldLabelInGridFormat> source)
  {
    List result = new ArrayList();
    for (TextandFieldLabelInGridFormat textandFieldLabelInGridFormat : source) {
      result.add(convertTextAndFieldLabelFormat(textandFieldLabelInGridFormat));
    }
    return result;
  }

  /**
   * Walks every line type by integer index 0 to n-1, where n is the number of LineInGridType
   * values, and relies on fromValue(i) on both sides naming the same kind of line; with three
   * types, indices 0, 1 and 2 are copied.
   */
  private GridObjectFormattingOptions convertGridObjectFormattingOptions(com.dranetor.reports.reportdefinition.GridObjectFormattingOptions sourceGOFO)
  {
    GridObjectFormattingOptions targetGOFO = new GridObjectFormattingOptions();
    int size = LineInGridType.getAllTypes().length;
    for (int i = 0; i < size; i++) {
      LineInGridObjectOptions lOpt = convertLineInGridObjectOptions(sourceGOFO.getObjectOptions(LineInGridType.fromValue(i)));
      targetGOFO.setLine(GridObjectFormattingOptions.LineInGridObjectType.fromValue(i), lOpt);
    }
    return targetGOFO;
  }

  /**
   * Builds new target line options from the four source values, converting only the line style;
   * the values are passed positionally into the target constructor.
   */
  private LineInGridObjectOptions convertLineInGridObjectOptions(com.dranetor.reports.reportdefinition.LineInGridObjectOptions sourceLIGOO){
    return new LineInGridObjectOptions(sourceLIGOO.getRotation(), V12PrimitivesBackward.convertLineStyle(sourceLIGOO.getLineStyle()), sourceLIGOO.getColor(), sourceLIGOO.isEnabled());
  }

  /**
   * Source groups are numbered from 0 but target group positions from 1, since position 0 is the
   * corner handled by convertGroupBounds; two source row groups become target positions 1 and 2.
   */
  private void convertGroups(CrossTabObject sourceCrossTabObject, com.jalrolor.reports.reportdefinition.CrossTabObject targetCrossTabObject, boolean rows, boolean isOverride)
    throws Exception
  {
    int numgroups = rows ? sourceCrossTabObject.getRowGroupCount() : sourceCrossTabObject.getColumnGroupCount();

    for (int i = 0; i < numgroups; i++) {
      GridGroup gridgroup = rows ? sourceCrossTabObject.getRowGroup(i) : sourceCrossTabObject.getColumnGroup(i);
      FieldDefinition fieldDef = gridgroup.getCondition().getGroupField();
      // The source group field is resolved through the object mapper before insertion; a null
      // command means nothing is inserted at that position.
      AggregatableChangeObjectCommand cmd = InsertCrossTabGroupCommand.create(targetCrossTabObject, this.objectMapper.resolveFieldDefinition(fieldDef), i + 1, rows, isOverride);
      if (null != cmd) {
        this.reportDocument.addCommand(cmd);
      }
      // Issued after the insert command so the colour addresses the newly inserted group at the
      // same position i + 1.
      cmd = ChangeCrossTabGroupColourCommand.create(targetCrossTabObject, gridgroup.getColour(), i + 1, rows, isOverride);
      if (null != cmd)
        this.reportDocument.addCommand(cmd);
    }
  }

  /**
   * Copies each source row or column's vertical and horizontal padding into the target's insets
   * directly, not through commands; the first index beyond the target's range throws, leaving
   * earlier rows or columns already changed.
   */
  private void copyGridGroups(CrossTabObject sourceCrossTabObject, com.jalrolor.reports.reportdefinition.CrossTabObject targetCrossTabObject, boolean rows, boolean isOverride)
  {
    int numGridGroups = rows ? sourceCrossTabObject.getRowCount() : sourceCrossTabObject.getColumnCount();

    for (int i = 0; i < numGridGroups; i++) {
      GridGroup sourceGridGroup = rows ? sourceCrossTabObject.getRow(i) : sourceCrossTabObject.getColumn(i);

      if (!targetCrossTabObject.isIndexInRange(i, rows)) {
        throw new GeneralException("JRC00000948", "", ReportDefinitionResources.getFactory(), "InvalidGridGroupIndex", new Object[] { new Integer(i) });
      }

      com.jalrolor.reports.reportdefinition.GridGroup targetGridGroup = rows ? targetCrossTabObject.getRow(i) : targetCrossTabObject.getColumn(i);

      targetGridGroup.setVerticalInset(sourceGridGroup.getVerticalPadding());
      targetGridGroup.setHorizontalInset(sourceGridGroup.getHorizontalPadding());
    }
  }

  /**
   * Sets cell padding directly from the source bottom and top paddings; there is no range check
   * here, but copyGridGroups runs earlier over the same counts and throws first if the target is
   * too small.
   */
  private void convertGridGroupSizes(CrossTabObject sourceCrossTabObject, com.jalrolor.reports.reportdefinition.CrossTabObject targetCrossTabObject)
    throws Exception
  {
    int i = 0;
    for (i = 0; i < sourceCrossTabObject.getRowCount(); i++) {
      GridGroup ggroup = sourceCrossTabObject.getRow(i);
      targetCrossTabObject.getRow(i).setCellPadding(ggroup.getBottomPadding(), ggroup.getTopPadding());
    }

    for (i = 0; i < sourceCrossTabObject.getColumnCount(); i++) {
      GridGroup ggroup = sourceCrossTabObject.getColumn(i);
      targetCrossTabObject.getColumn(i).setCellPadding(ggroup.getBottomPadding(), ggroup.getTopPadding());
    }
  }

  /**
   * Each source group's name becomes the alias of the target group at position i + 1; null
   * commands are skipped.
   */
  private void convertGroupAliases(CrossTabObject sourceCrossTabObject, com.jalrolor.reports.reportdefinition.CrossTabObject targetCrossTabObject, boolean rows, boolean isOverride)
    throws Exception
  {
    int numgroups = rows ? sourceCrossTabObject.getRowGroupCount() : sourceCrossTabObject.getColumnGroupCount();

    for (int i = 0; i < numgroups; i++) {
      GridGroup gridgroup = rows ? sourceCrossTabObject.getRowGroup(i) : sourceCrossTabObject.getColumnGroup(i);
      AggregatableChangeObjectCommand cmd = ChangeCrossTabGroupAliasCommand.create(targetCrossTabObject, gridgroup.getName(), i + 1, rows, isOverride);
      if (null != cmd)
        this.reportDocument.addCommand(cmd);
    }
  }

  /**
   * Group options are read by 0-based index but changed by command at position i + 1; after the
   * command is added, the target's options are read again so the alias and group-option fields go
   * onto what the target holds at that point.
   */
  private void convertGroupOptions(CrossTabObject sourceCrossTabObject, com.jalrolor.reports.reportdefinition.CrossTabObject targetCrossTabObject, boolean rows, boolean isOverride)
    throws Exception
  {
    int numGroups = rows ? sourceCrossTabObject.getRowGroupCount() : sourceCrossTabObject.getColumnGroupCount();
    for (int i = 0; i < numGroups; i++)
    {
      IGroupOptions sourceGroupOptions = rows ? sourceCrossTabObject.getRowOptions(i) : sourceCrossTabObject.getColumnOptions(i);

      // The copy starts from the target's current options for this group, so settings not
      // overwritten in convertGroupOptionsDescription keep their target values.
      com.jalrolor.reports.reportdefinition.IGroupOptions targetGroupOptionsCopy = convertGroupOptionsDescription(sourceGroupOptions, rows ? targetCrossTabObject.getRowGroupOptions(i) : targetCrossTabObject.getColumnGroupOptions(i));
      if (!rows) {
        if ((targetGroupOptionsCopy.getTopNInfo() != null) && (targetGroupOptionsCopy.getIndexPairs() != null) && (targetGroupOptionsCopy.getIndexPairs().size() > 0))
        {
          assert false;
        }
      }

      Command cmd = ChangeCrossTabGroupCommand.create(targetCrossTabObject, targetGroupOptionsCopy, i + 1, rows, isOverride);

      // The alias and field copying only happen when a command was created; a null command skips
      // both.
      if (null != cmd) {
        this.reportDocument.addCommand(cmd);
        com.jalrolor.reports.reportdefinition.IGroupOptions targetGroupOptions = rows ? targetCrossTabObject.getRowGroupOptions(i) : targetCrossTabObject.getColumnGroupOptions(i);
        // Only runs when the source has a group name field, and then expects the target options to
        // have one as well.
        if (sourceGroupOptions.getGroupNameField() != null) {
          targetGroupOptions.getGroupNameField().setAlias(sourceGroupOptions.getGroupNameField().getAliasOrName());
        }
        this.objectMapper.copyGroupOptionsFields(targetGroupOptions, sourceGroupOptions);
      }
    }
  }
  /**
   * Starts from the object mapper's general conversion and then overwrites group type, four flags
   * and sort ranges from the source getters on the same lines; sort ranges come from the source
   * group index pairs.
   */
  private com.jalrolor.reports.reportdefinition.IGroupOptions convertGroupOptionsDescription(IGroupOptions sourceGroupOptions, com.jalrolor.reports.reportdefinition.IGroupOptions targetGroupOptionsOriginal) throws Exception {
    GroupOptionsDescription targetGroupOptionsCopy = this.objectMapper.convertGroupOptions(sourceGroupOptions, targetGroupOptionsOriginal);
    targetGroupOptionsCopy.setGroupType(V12PrimitivesBackward.convertGroupType(sourceGroupOptions.getGroupType()));
    targetGroupOptionsCopy.setCustomSort(sourceGroupOptions.isDrillDownEnabled());
    targetGroupOptionsCopy.setKeepTogether(sourceGroupOptions.isSortByValue());
    targetGroupOptionsCopy.setRepeatHeader(sourceGroupOptions.isSuppressEmpty());
    targetGroupOptionsCopy.setSuppressRowColTotals(sourceGroupOptions.isRepeatHeader());
    targetGroupOptionsCopy.setSortRanges(V12PrimitivesBackward.convertIntegerPairArray(sourceGroupOptions.getGroupIndexPairs()));
    return targetGroupOptionsCopy;
  }

  /**
   * Every field of the grid definition is cast to SummaryFieldDefinition; placeholder summaries
   * are skipped, but the index passed on stays the source index, so with a placeholder at 0 the
   * next summary is inserted with index 1.
   */
  private void convertSummaries(CrossTabObject sourceCrossTabObject, com.jalrolor.reports.reportdefinition.CrossTabObject targetCrossTabObject, boolean rows)
    throws CrystalException, Exception
  {
    GridObjectDefinition gridObject = sourceCrossTabObject.getGridDefinition();

    int count = gridObject.getFieldCount();
    for (int i = 0; i < count; i++) {
      SummaryFieldDefinition sdf = (SummaryFieldDefinition)gridObject.getFieldDefinition(i);

      if (sdf.getOperation() == SummaryOperation.PLACE_HOLDER) {
        continue;
      }
      FieldDefinition summarizedField = sdf.getSummarizedField();
      FieldDefinition summarizedField2 = sdf.getSecondField();

      // The cast is only evaluated when the operation is NO_OPERATION, because of the
      // short-circuit; such a summarized field must then be a FormulaFieldDefinition.
      if ((sdf.getOperation() == SummaryOperation.NO_OPERATION) && (((FormulaFieldDefinition)summarizedField).isEmbeddedFormula())) {
        convertEmbeddedSummary(targetCrossTabObject, sdf, i, rows);
      }
      else {
        com.jalrolor.reports.reportdefinition.FieldDefinition targetField = this.objectMapper.resolveFieldDefinition(summarizedField);
        com.jalrolor.reports.reportdefinition.FieldDefinition targetField2 = this.objectMapper.resolveFieldDefinition(summarizedField2);

        com.jalrolor.reports.reportdefinition.SummaryOperation targetSummOper = V12PrimitivesBackward.convertSummaryOperation(sdf.getOperation());
        SummaryFieldDefinitionBase.SummaryType targetSummType = V12PrimitivesBackward.convertSummaryType(sdf.getSummaryType());

        // getOrAdd may hand back an existing summary definition for the same field, operation,
        // second field and parameters instead of a new one.
        com.jalrolor.reports.reportdefinition.SummaryFieldDefinition targetDef = this.fieldManager.getOrAddCrossTabSummaryField(targetCrossTabObject, targetField, targetSummOper, targetField2, sdf.getOperationParameter(), targetSummType, sdf.getPercentageLevel());

        // When the target summary comes back with no operation, the source is converted as an
        // embedded summary instead of a plain inserted summary.
        if (targetDef.getOperation() == com.jalrolor.reports.reportdefinition.SummaryOperation.noOperation) {
          convertEmbeddedSummary(targetCrossTabObject, sdf, i, rows);
        }
        else {
          Command insCmd = InsertCrossTabSummaryCommand.create(targetCrossTabObject, targetDef, i, rows);
          if (null != insCmd) {
            this.reportDocument.addCommand(insCmd);
          }
          // Records the source-to-target summary pairing after the insert command has been added.
          this.objectMapper.mapFieldDefinition(sdf, targetDef);
        }
      }
    }
  }

  /**
   * Creates a crosstab embedded-summary grid formula field named after the source summarized
   * field, summarizes it with no second field, inserts the embedded summary at the given index,
   * then converts the source formula into the new field and records the pairing.
   */
  private void convertEmbeddedSummary(com.jalrolor.reports.reportdefinition.CrossTabObject targetCrossTabObject, SummaryFieldDefinition summarydef, int index, boolean rows)
    throws CrystalException, Exception
  {
    FieldDefinition threeFormulaField = summarydef.getSummarizedField();

    GridFormulaFieldDefinition targetFormulaField = this.fieldManager.createGridFormulaField(threeFormulaField.getName(), FormulaFieldDefinitionBase.FormulaType.crosstabEmbeddedSummaryFormula, targetCrossTabObject);

    // The assertion only runs with assertions enabled; the second field is passed as null either
    // way.
    assert summarydef.getSecondField() == null : "Embedded summary should not need second summarized field";
    com.jalrolor.reports.reportdefinition.FieldDefinition targetField2 = null;
    com.jalrolor.reports.reportdefinition.SummaryOperation targetSummOper = V12PrimitivesBackward.convertSummaryOperation(summarydef.getOperation());

    SummaryFieldDefinitionBase.SummaryType targetSummType = V12PrimitivesBackward.convertSummaryType(summarydef.getSummaryType());

    com.jalrolor.reports.reportdefinition.SummaryFieldDefinition targetDef = this.fieldManager.getOrAddCrossTabSummaryField(targetCrossTabObject, targetFormulaField, targetSummOper, targetField2, summarydef.getOperationParameter(), targetSummType, summarydef.getPercentageLevel());

    Command insCmd = InsertCrossTabEmbeddedSummaryCommand.create(targetCrossTabObject, targetDef, targetFormulaField, index, rows);

    if (null != insCmd) {
      this.reportDocument.addCommand(insCmd);
    }

    // The formula text is converted after the insert command, into the same field object the
    // command refers to.
    this.objectMapper.convertFormulaField((FormulaFieldDefinition)threeFormulaField, targetFormulaField);
    this.objectMapper.mapFieldDefinition(summarydef, targetDef);
  }
  /**
   * Handles only the corner group at position 0: its colour, the bounds of its field object, and
   * the size of its text object; each part is skipped when the target lacks that object or the
   * command is null.
   */
  private void convertGroupBounds(CrossTabObject sourceCrossTabObject, com.jalrolor.reports.reportdefinition.CrossTabObject targetCrossTabObject, boolean rows, boolean isOverride) throws CrystalException {
    GridGroup corner = sourceCrossTabObject.getGroupAt(0, rows);
    AggregatableChangeObjectCommand cmd = ChangeCrossTabGroupColourCommand.create(targetCrossTabObject, corner.getColour(), 0, rows, isOverride);
    if (null != cmd) {
      this.reportDocument.addCommand(cmd);
    }
    com.jalrolor.reports.reportdefinition.GridGroup cornerGroup = targetCrossTabObject.getGroup(0, rows);
    FieldObject targetFieldObject = cornerGroup.getFieldObject();
    TextObject targetTextObject = cornerGroup.getTextObject();
    if (null != targetFieldObject) {
      // The field object takes the full source rectangle, rebuilt as a TwipRect from its four
      // edges.
      TwipRect bounds = new TwipRect(corner.getBounds().getLeft(), corner.getBounds().getTop(), corner.getBounds().getRight(), corner.getBounds().getBottom());

      cmd = ChangeObjectBoundsCommand.create(this.reportDocument, targetFieldObject, bounds, null, null, isOverride);

      if (null != cmd) {
        this.reportDocument.addCommand(cmd);
      }
    }
    if (null != targetTextObject) {
      // The text object keeps its current target position and only takes the source text width and
      // height; at (100, 200) with source text 1440 by 240 the new bounds start at (100, 200) with
      // size 1440 by 240.
      TwipRect bounds = new TwipRect(targetTextObject.getPosition(), new TwipSize(corner.getTextWidth(), corner.getTextHeight()));

      cmd = ChangeObjectBoundsCommand.create(this.reportDocument, targetTextObject, bounds, null, null, isOverride);

      if (null != cmd)
        this.reportDocument.addCommand(cmd);
    }
  }

  /**
   * Copies object sizes and formats for every row header, every column header and every cell,
   * matching source and target by index. Counts come from the source, so the target must have at least as many of
   * each.
   */
  private void convertRowsAndColumns(CrossTabObject sourceCrossTabObject, com.jalrolor.reports.reportdefinition.CrossTabObject targetCrossTabObject, boolean isOverride) throws CrystalException
  {
    int i = 0;
    int j = 0;
    int k = 0;

    int exCount = sourceCrossTabObject.getRowCount();
    int exXcount = sourceCrossTabObject.getColumnCount();
    for (i = 0; i < exCount; i++) {
      CrossTabRow sourceRow = (CrossTabRow)sourceCrossTabObject.getRow(i);

      com.jalrolor.reports.reportdefinition.CrossTabRow targetRow = (com.jalrolor.reports.reportdefinition.CrossTabRow)targetCrossTabObject.getRow(i);

      convertFieldObject(sourceRow.getFieldObject(), targetRow.getFieldObject(), isOverride);

      convertTextObject(sourceRow.getTextObject(), targetRow.getTextObject(), isOverride);
      // The label count comes from the source row, so the target row must have at least that many
      // text objects at the same indices.
      k = sourceRow.getSummaryLabelCount();
      assert k == sourceRow.getSummaryLabelCount();

      for (j = 0; j < k; j++) {
        // Summary labels only get their sizes copied, not their text or field properties.
        convertObjectBounds(sourceRow.getSummaryLabel(j), targetRow.getTextObject(j), isOverride);
      }

    }

    for (i = 0; i < exXcount; i++) {
      CrossTabColumn sourceColumn = (CrossTabColumn)sourceCrossTabObject.getColumn(i);
      com.jalrolor.reports.reportdefinition.CrossTabColumn targetColumn = (com.jalrolor.reports.reportdefinition.CrossTabColumn)targetCrossTabObject.getColumn(i);

      convertFieldObject(sourceColumn.getFieldObject(), targetColumn.getFieldObject(), isOverride);

      convertTextObject(sourceColumn.getTextObject(), targetColumn.getTextObject(), isOverride);

      k = sourceColumn.getSummaryLabelCount();
      assert k == sourceColumn.getSummaryLabelCount();

      for (j = 0; j < k; j++)
        convertObjectBounds(sourceColumn.getSummaryLabel(j), targetColumn.getTextObject(j), isOverride);
    }
    // Cells are visited over the full source grid, rows by columns, and each cell's field objects
    // are matched by index.
    for (i = 0; i < exCount; i++) {
      for (j = 0; j < exXcount; j++) {
        GridCell sourceCell = sourceCrossTabObject.getCellAt(i, j);
        com.jalrolor.reports.reportdefinition.GridCell targetCell = targetCrossTabObject.getCell(i, j);
        assert (null != sourceCell) && (null != targetCell);

        // The null check still guards the loop when assertions are disabled and a cell is missing
        // on either side.
        if ((null != sourceCell) && (null != targetCell)) {
          k = sourceCell.getFieldCount();
          for (int l = 0; l < k; l++)
            convertFieldObject(sourceCell.getFieldObject(l), targetCell.getFieldObject(l), isOverride);
        }
      }
    }
  }

  /**
   * A null object on either side is skipped silently; bounds are changed before the remaining
   * field properties are copied.
   */
  private void convertFieldObject(com.dranetor.reports.reportdefinition.FieldObject source, FieldObject target, boolean isOverride) throws CrystalException {
    if ((null == source) || (null == target)) return;

    convertObjectBounds(source, target, isOverride);
    this.objectMapper.copyFieldObjectProperties(source, target);
  }

  /**
   * A null object on either side is skipped silently; bounds are changed before the remaining text
   * properties are copied.
   */
  private void convertTextObject(com.dranetor.reports.reportdefinition.TextObject source, TextObject target, boolean isOverride) throws CrystalException {
    if ((null == source) || (null == target)) return;

    convertObjectBounds(source, target, isOverride);
    this.objectMapper.copyTextObjectProperties(source, target);
  }

  private void convertObjectBounds(ReportObject source, com.jalrolor.reports.reportdefinition.ReportObject target, boolean isOverride) throws CrystalException {
    // Keeps the target's top-left corner and applies the source width and height; a target at left
    // 500, top 300 with a 2000 by 400 source becomes (500, 300, 2500, 700).
    TwipRect newRect = new TwipRect(target.getBounds().left, target.getBounds().top, target.getBounds().left + source.getRect().getWidth(), target.getBounds().top + source.getRect().getHeight());

    Command cmd = ChangeObjectBoundsCommand.create(this.reportDocument, target, newRect, null, null, isOverride);

    // Unlike the other steps, the command is added without checking it for null.
    this.reportDocument.addCommand(cmd);
  }

  /**
   * Text and field-label formats are converted separately through the same method and paired into
   * a new target entry.
   */
  private com.jalrolor.reports.reportdefinition.TextandFieldLabelInGridFormat convertTextAndFieldLabelFormat(TextandFieldLabelInGridFormat source)
  {
    com.jalrolor.reports.reportdefinition.ObjectInGridFormatOptions textOptions = convertObjectInGridFormatOptions(source.getTextFormat());
    com.jalrolor.reports.reportdefinition.ObjectInGridFormatOptions fieldOptions = convertObjectInGridFormatOptions(source.getFieldLabelFormat());
    return new com.jalrolor.reports.reportdefinition.TextandFieldLabelInGridFormat(textOptions, fieldOptions);
  }

  private com.jalrolor.reports.reportdefinition.ObjectInGridFormatOptions convertObjectInGridFormatOptions(ObjectInGridFormatOptions source)
  {
    // Adornment and font-colour values are each gathered into their own set by
    // copyFormattingAttributes, which receives the source enum values and the target's property
    // name set.
    AdornmentProperties sourceAdornment = source.getAdornmentProperties();
    AdornmentPropertiesEnum[] adornmentEnums = AdornmentPropertiesEnum.values();
    Set adornmentNames = com.jalrolor.reports.reportdefinition.AdornmentProperties.PropertyNameSet;
    HashSet adornmentProperties = new HashSet();
    V12ReportDefBackwardConverter.copyFormattingAttributes(this.messageHandler, sourceAdornment, adornmentEnums, adornmentProperties, adornmentNames);

    FontColourProperties sourceFontColour = source.getFontColourProperties();
    FontColourPropertiesEnum[] fontColourEnums = FontColourPropertiesEnum.values();
    Set fontColourNames = com.jalrolor.reports.reportdefinition.FontColourProperties.PropertyNameSet;
    HashSet fontColourProperties = new HashSet();
    V12ReportDefBackwardConverter.copyFormattingAttributes(this.messageHandler, sourceFontColour, fontColourEnums, fontColourProperties, fontColourNames);

    AlignmentType alignment = source.getAlignment();
    // The document's font manager is needed to construct the target font-colour properties; the
    // alignment is converted from the source.
    FontManager fontManager = this.reportDocument.getReportDefinition().getFontManager();
    return new com.jalrolor.reports.reportdefinition.ObjectInGridFormatOptions(new com.jalrolor.reports.reportdefinition.AdornmentProperties(), V12PrimitivesBackward.convertAlignmentType(alignment), new com.jalrolor.reports.reportdefinition.FontColourProperties(fontManager, true));
  }

  /**
   * For each source calculated member, builds a target member on the target crosstab, creates its
   * group-name, member-name, insert-condition and value formulas empty, adds the member to the
   * target definition, and only then converts the source formula text into those fields.
   */
  private void convertCalculatedMembers(CrossTabObject sourceCrossTabObject, com.jalrolor.reports.reportdefinition.CrossTabObject targetCrossTabObject, boolean isOverride)
    throws Exception
  {
    CrossTabDefinition sourceCTD = sourceCrossTabObject.getGridDefinition();

    com.jalrolor.reports.reportdefinition.CrossTabDefinition targetCTD = targetCrossTabObject.getGridDefinition();

    for (int i = 0; i < sourceCTD.getCalculatedMemberCount(); i++) {
      CalculatedMemberDefinition sourceCMD = sourceCTD.getCalculatedMember(i);

      com.jalrolor.reports.reportdefinition.CalculatedMemberDefinition targetCMD = new com.jalrolor.reports.reportdefinition.CalculatedMemberDefinition(targetCrossTabObject);

      Locale locale = this.reportDocument.getLocale();
      // Name, position, visible and enabled are copied from the source getters on the same lines.
      targetCMD.setName(sourceCMD.getDescription());
      targetCMD.setPosition(sourceCMD.getSortOrder());
      targetCMD.setVisible(sourceCMD.getSuppressed());
      targetCMD.setEnabled(sourceCMD.getEnabled());

      GridFormulaFieldDefinition targetFormula = targetCMD.createGroupNameFormula(this.fieldManager, locale);

      // The value type passes through the source ValueType, the backward converter, its integer
      // code and FormulaValueType.fromInt; the value formulas below use the same chain.
      GridFormulaFieldDefinition targetMemberCaption = targetCMD.createMemberNameFormula(this.fieldManager, FormulaValueType.fromInt(V12PrimitivesBackward.convertValueType(sourceCMD.getMemberNameFormula().getFormulaValueType().toValueType()).getCode()), locale);

      GridFormulaFieldDefinition targetGroupSort = targetCMD.createInsertConditionFormula(this.fieldManager, locale);

      targetCMD.setGroupNameField(targetFormula);
      targetCMD.setMemberNameField(targetMemberCaption);
      targetCMD.setInsertConditionField(targetGroupSort);

      int numParams = sourceCMD.getValueFormulaCount();

      // One value formula is created per source value formula and stored at the same 0-based
      // index, which the conversion loop below reads back with getField.
      for (int kk = 0; kk < numParams; kk++) {
        FormulaFieldDefinition sourceFormula = sourceCMD.getValueFormula(kk);
        targetCMD.setField(kk, targetCMD.createValueFormula(this.fieldManager, FormulaValueType.fromInt(V12PrimitivesBackward.convertValueType(sourceFormula.getFormulaValueType().toValueType()).getCode()), locale));
      }

      // Added before the formulas are filled in, so the members appear in the target definition in
      // source order.
      targetCTD.addCalculatedMember(targetCMD);

      this.objectMapper.convertFormulaField(sourceCMD.getGroupNameFormula(), targetFormula);
      this.objectMapper.convertFormulaField(sourceCMD.getMemberNameFormula(), targetMemberCaption);
      this.objectMapper.convertFormulaField(sourceCMD.getInsertConditionFormula(), targetGroupSort);
      for (int jj = 0; jj < sourceCMD.getValueFormulaCount(); jj++)
        this.objectMapper.convertFormulaField(sourceCMD.getValueFormula(jj), targetCMD.getField(jj));
    }
  }

  /**
   * Returns null until convertCrossTab has inserted and found the target, and also when that
   * insertion or lookup threw.
   */
  public com.jalrolor.reports.reportdefinition.CrossTabObject getConvertedCrossTab() {
    return this.targetCrossTab;
  }
}
