/*
 * Builds undoable commands that replace a report parameter field's prompt text, prompt options and
 * pick-list settings together. Public static factories, one per value type, check their arguments,
 * build a PromptValueEntry for the pick list and a ParameterFieldState carrying a type-specific
 * value filter, then hand both to the private constructor, which keeps only the field's FieldID.
 * prepare looks the field up in the current report definition and copies its existing settings
 * into the old-value fields, which only prepare fills and which undo writes back. redo and undo
 * both go through updateParameter, which finds the field by ID again on each call and applies one
 * of the two sets of values through the report definition.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.TimeValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.reportdefinition.datainterface.DataInterfaceException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Each instance holds two complete sets of settings: the requested ones, fixed at construction,
 * and the previous ones, captured later by prepare.
 */
public class EditParameterCommand extends ReportCommand {
   /**
    * Set once in the static initializer and passed to the superclass constructor and every
    * CommandLogHelper call as this command's label.
    */
   private static String className;
   /**
    * Named as a child of the ReportCommand logger, with this class's name appended, so its level
    * can be set apart from other commands.
    */
   private static Logger logger;
   /**
    * The new values are final and are set only by the constructor, so redo applies the same
    * settings however many times it runs.
    */
   private final String promptText;
   private final ParameterFieldState promptOptions;
   private final PromptValueEntry pickListSettings;
   /**
    * The parameter is found through this ID on every prepare, redo and undo, not through a stored
    * ParameterFieldDefinition reference.
    */
   private final FieldID fieldId;
   /**
    * These three stay null until prepare has run; undo writes them back exactly as captured.
    */
   private String oldPromptText;
   private ParameterFieldState oldPromptOptions;
   private PromptValueEntry oldPickListSettings;

   /**
    * For boolean parameters the options describe grouping: whether the field belongs to a group,
    * which group, and whether that group is mutually exclusive. Unlike the other factories there
    * is no browse field, no sort method and no editing or range flags, and the value filter is
    * ParameterValueFilterInfo.empty(). Null document, field, prompt text or pick list leads to
    * InvalidArgumentException.
    */
   public static Command createBooleanCommand(ReportDocument reportDocument, ParameterFieldDefinition parameterField, String promptText, boolean isPartOfGroup, int groupNumber, boolean isMutuallyExclusive, PromptValueDataList possibleValues, boolean suppressNamedFields, ParameterFieldDefinition.ShowOnViewerPanelType showOnViewerPanel) throws InvalidArgumentException {
      // Logging happens before any argument check, so rejected calls are logged too; the first
      // call passes true and a null command, the later one false and the built command.
      if(logger.isEnabled(logLevel)) {
         Object[] positionalArguments = new Object[]{"parameterField=" + parameterField, "promptText=" + CommandLogHelper.quote(promptText), "partOfGroup=" + isPartOfGroup, "groupNum=" + groupNumber, "mutuallyExclusiveGroup=" + isMutuallyExclusive, "pickList=" + possibleValues, "showDescOnly" + suppressNamedFields, "showOnPanel" + showOnViewerPanel};
         CommandLogHelper.logCreateCommand(logger, logLevel, className, null, true, reportDocument, positionalArguments);
      }

      // The same condition is tested again just below, so null arguments still end in
      // InvalidArgumentException whatever the assertion itself does.
      CrystalAssert.assertTrue(reportDocument != null && parameterField != null && promptText != null && possibleValues != null);
      if(reportDocument != null && parameterField != null && promptText != null && possibleValues != null) {
         // The group number must lie in 0..255 inclusive: 0 and 255 pass, while -1 or 256 throw
         // with the resource key InvalidBooleanParameterGroupNumber.
         if(groupNumber < 0 || groupNumber > 255) {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "InvalidBooleanParameterGroupNumber");
         }

         // The suppressNamedFields flag travels with the pick list rather than with the prompt
         // options.
         PromptValueEntry newPickListSettings = PromptValueEntry.createWithFlag(possibleValues, suppressNamedFields);
         ParameterFieldState newPromptOptions = ParameterFieldState.createWithViewerPanel(showOnViewerPanel, isPartOfGroup, groupNumber, isMutuallyExclusive, ParameterValueFilterInfo.empty());
         // Only the field's ID is handed on; the definition object itself is not kept by the
         // command.
         EditParameterCommand result = new EditParameterCommand(reportDocument, parameterField.getFieldID(), promptText, newPromptOptions, newPickListSettings);
         if(logger.isEnabled(logLevel)) {
            CommandLogHelper.logCreateCommand(logger, logLevel, className, result, false, reportDocument, null);
         }

         return result;
      } else {
         throw new InvalidArgumentException();
      }
   }

   /**
    * Builds a currency parameter edit. The browse field name is validated first, so a bad name
    * throws before any settings objects exist. A sort PromptValue is then appended to the pick
    * list, and the two bounds become a currency range filter. The bounds are not null-checked here
    * and go straight to ParameterValueFilterInfo.forCurrencyRange.
    */
   public static Command createCurrencyCommand(ReportDocument reportDocument, ParameterFieldDefinition parameterField, String promptText, boolean disallowEditing, boolean isRequired, boolean allowDiscrete, boolean allowRanges, boolean allowMultipleValues, String browseFieldName, PromptValueDataList possibleValues, CurrencyValue minValue, CurrencyValue maxValue, SortMethod valueSortMethod, boolean namedGroupsBeforeUnnamed, boolean suppressNamedFields, ParameterFieldDefinition.ShowOnViewerPanelType showOnViewerPanel) throws InvalidArgumentException {
      if(logger.isEnabled(logLevel)) {
         Object[] positionalArguments = new Object[]{"parameterField=" + parameterField, "promptText=" + CommandLogHelper.quote(promptText), "disallowEditing=" + disallowEditing, "allowMultipleValues=" + isRequired, "discreteValues=" + allowDiscrete, "ranges=" + allowRanges, "discreteAndRanges=" + allowMultipleValues, "browseFieldName=" + browseFieldName, "pickList=" + possibleValues, "minSize=" + minValue, "maxSize=" + maxValue, "sortMethod=" + valueSortMethod, "sortBasedOnDesc=" + namedGroupsBeforeUnnamed, "showDescOnly=" + suppressNamedFields, "showOnPanel" + showOnViewerPanel};
         CommandLogHelper.logCreateCommand(logger, logLevel, className, null, true, reportDocument, positionalArguments);
      }

      CrystalAssert.assertTrue(reportDocument != null && parameterField != null && promptText != null && browseFieldName != null && possibleValues != null && valueSortMethod != null);
      if(reportDocument != null && parameterField != null && promptText != null && browseFieldName != null && possibleValues != null && valueSortMethod != null) {
         // An empty browse field name passes without a lookup; any other name must resolve in the
         // data interface or this throws InvalidArgumentException.
         validateBrowseField(reportDocument, browseFieldName);
         PromptValueEntry newPickListSettings = PromptValueEntry.createNamed(browseFieldName, possibleValues, suppressNamedFields);
         // Sorting is carried as an extra PromptValue added to the pick-list entry, so it is
         // stored and restored together with the list.
         PromptValue namedValueSortMethod = PromptValue.create(valueSortMethod, namedGroupsBeforeUnnamed);
         newPickListSettings.addPromptValue(namedValueSortMethod);
         // createFull takes the five editing and value-style flags in this order, then the
         // viewer-panel setting, then the value filter.
         ParameterFieldState newPromptOptions = ParameterFieldState.createFull(disallowEditing, isRequired, allowDiscrete, allowRanges, allowMultipleValues, showOnViewerPanel, ParameterValueFilterInfo.forCurrencyRange(minValue, maxValue));
         EditParameterCommand result = new EditParameterCommand(reportDocument, parameterField.getFieldID(), promptText, newPromptOptions, newPickListSettings);
         if(logger.isEnabled(logLevel)) {
            CommandLogHelper.logCreateCommand(logger, logLevel, className, result, false, reportDocument, null);
         }

         return result;
      } else {
         throw new InvalidArgumentException();
      }
   }

   /**
    * Same flow as the currency factory, except that the bounds are dates and become a date range
    * filter.
    */
   public static Command createDateCommand(ReportDocument reportDocument, ParameterFieldDefinition parameterField, String promptText, boolean disallowEditing, boolean isRequired, boolean allowDiscrete, boolean allowRanges, boolean allowMultipleValues, String browseFieldName, PromptValueDataList possibleValues, DateValue minValue, DateValue maxValue, SortMethod valueSortMethod, boolean namedGroupsBeforeUnnamed, boolean suppressNamedFields, ParameterFieldDefinition.ShowOnViewerPanelType showOnViewerPanel) throws InvalidArgumentException {
      if(logger.isEnabled(logLevel)) {
         Object[] positionalArguments = new Object[]{"parameterField=" + parameterField, "promptText=" + CommandLogHelper.quote(promptText), "disallowEditing=" + disallowEditing, "allowMultipleValues=" + isRequired, "discreteValues=" + allowDiscrete, "ranges=" + allowRanges, "discreteAndRanges=" + allowMultipleValues, "browseFieldName=" + browseFieldName, "pickList=" + possibleValues, "firstDate=" + minValue, "lastDate=" + maxValue, "sortMethod=" + valueSortMethod, "sortBasedOnDesc=" + namedGroupsBeforeUnnamed, "showDescOnly=" + suppressNamedFields, "showOnPanel" + showOnViewerPanel};
         CommandLogHelper.logCreateCommand(logger, logLevel, className, null, true, reportDocument, positionalArguments);
      }

      CrystalAssert.assertTrue(reportDocument != null && parameterField != null && promptText != null && browseFieldName != null && possibleValues != null && valueSortMethod != null);
      if(reportDocument != null && parameterField != null && promptText != null && browseFieldName != null && possibleValues != null && valueSortMethod != null) {
         validateBrowseField(reportDocument, browseFieldName);
         PromptValueEntry newPickListSettings = PromptValueEntry.createNamed(browseFieldName, possibleValues, suppressNamedFields);
         PromptValue namedValueSortMethod = PromptValue.create(valueSortMethod, namedGroupsBeforeUnnamed);
         newPickListSettings.addPromptValue(namedValueSortMethod);
         // The first and last dates are passed unchecked; forDateRange decides what an absent
         // bound means.
         ParameterFieldState newPromptOptions = ParameterFieldState.createFull(disallowEditing, isRequired, allowDiscrete, allowRanges, allowMultipleValues, showOnViewerPanel, ParameterValueFilterInfo.forDateRange(minValue, maxValue));
         EditParameterCommand result = new EditParameterCommand(reportDocument, parameterField.getFieldID(), promptText, newPromptOptions, newPickListSettings);
         if(logger.isEnabled(logLevel)) {
            CommandLogHelper.logCreateCommand(logger, logLevel, className, result, false, reportDocument, null);
         }

         return result;
      } else {
         throw new InvalidArgumentException();
      }
   }

   /**
    * Same flow as the currency factory, with date-time bounds turned into a date-time range
    * filter.
    */
   public static Command createDateTimeCommand(ReportDocument reportDocument, ParameterFieldDefinition parameterField, String promptText, boolean disallowEditing, boolean isRequired, boolean allowDiscrete, boolean allowRanges, boolean allowMultipleValues, String browseFieldName, PromptValueDataList possibleValues, DateTimeValue minValue, DateTimeValue maxValue, SortMethod valueSortMethod, boolean namedGroupsBeforeUnnamed, boolean suppressNamedFields, ParameterFieldDefinition.ShowOnViewerPanelType showOnViewerPanel) throws InvalidArgumentException {
      if(logger.isEnabled(logLevel)) {
         Object[] positionalArguments = new Object[]{"parameterField=" + parameterField, "promptText=" + CommandLogHelper.quote(promptText), "disallowEditing=" + disallowEditing, "allowMultipleValues=" + isRequired, "discreteValues=" + allowDiscrete, "ranges=" + allowRanges, "discreteAndRanges=" + allowMultipleValues, "browseFieldName=" + browseFieldName, "pickList=" + possibleValues, "firstDateTime=" + minValue, "lastDateTime=" + maxValue, "sortMethod=" + valueSortMethod, "sortBasedOnDesc=" + namedGroupsBeforeUnnamed, "showDescOnly=" + suppressNamedFields, "showOnPanel" + showOnViewerPanel};
         CommandLogHelper.logCreateCommand(logger, logLevel, className, null, true, reportDocument, positionalArguments);
      }

      CrystalAssert.assertTrue(reportDocument != null && parameterField != null && promptText != null && browseFieldName != null && possibleValues != null && valueSortMethod != null);
      if(reportDocument != null && parameterField != null && promptText != null && browseFieldName != null && possibleValues != null && valueSortMethod != null) {
         validateBrowseField(reportDocument, browseFieldName);
         PromptValueEntry newPickListSettings = PromptValueEntry.createNamed(browseFieldName, possibleValues, suppressNamedFields);
         PromptValue namedValueSortMethod = PromptValue.create(valueSortMethod, namedGroupsBeforeUnnamed);
         newPickListSettings.addPromptValue(namedValueSortMethod);
         ParameterFieldState newPromptOptions = ParameterFieldState.createFull(disallowEditing, isRequired, allowDiscrete, allowRanges, allowMultipleValues, showOnViewerPanel, ParameterValueFilterInfo.forDateTimeRange(minValue, maxValue));
         EditParameterCommand result = new EditParameterCommand(reportDocument, parameterField.getFieldID(), promptText, newPromptOptions, newPickListSettings);
         if(logger.isEnabled(logLevel)) {
            CommandLogHelper.logCreateCommand(logger, logLevel, className, result, false, reportDocument, null);
         }

         return result;
      } else {
         throw new InvalidArgumentException();
      }
   }

   /**
    * Same flow as the currency factory, with number bounds turned into a number range filter
    * through forNumberRange.
    */
   public static Command createNumberCommand(ReportDocument reportDocument, ParameterFieldDefinition parameterField, String promptText, boolean disallowEditing, boolean isRequired, boolean allowDiscrete, boolean allowRanges, boolean allowMultipleValues, String browseFieldName, PromptValueDataList possibleValues, NumberValue minValue, NumberValue maxValue, SortMethod valueSortMethod, boolean namedGroupsBeforeUnnamed, boolean suppressNamedFields, ParameterFieldDefinition.ShowOnViewerPanelType showOnViewerPanel) throws InvalidArgumentException {
      if(logger.isEnabled(logLevel)) {
         Object[] positionalArguments = new Object[]{"parameterField=" + parameterField, "promptText=" + CommandLogHelper.quote(promptText), "disallowEditing=" + disallowEditing, "allowMultipleValues=" + isRequired, "discreteValues=" + allowDiscrete, "ranges=" + allowRanges, "discreteAndRanges=" + allowMultipleValues, "browseFieldName=" + browseFieldName, "pickList=" + possibleValues, "minSize=" + minValue, "maxSize=" + maxValue, "sortMethod=" + valueSortMethod, "sortBasedOnDesc=" + namedGroupsBeforeUnnamed, "showDescOnly=" + suppressNamedFields, "showOnPanel" + showOnViewerPanel};
         CommandLogHelper.logCreateCommand(logger, logLevel, className, null, true, reportDocument, positionalArguments);
      }

      CrystalAssert.assertTrue(reportDocument != null && parameterField != null && promptText != null && browseFieldName != null && possibleValues != null && valueSortMethod != null);
      if(reportDocument != null && parameterField != null && promptText != null && browseFieldName != null && possibleValues != null && valueSortMethod != null) {
         validateBrowseField(reportDocument, browseFieldName);
         PromptValueEntry newPickListSettings = PromptValueEntry.createNamed(browseFieldName, possibleValues, suppressNamedFields);
         PromptValue namedValueSortMethod = PromptValue.create(valueSortMethod, namedGroupsBeforeUnnamed);
         newPickListSettings.addPromptValue(namedValueSortMethod);
         ParameterFieldState newPromptOptions = ParameterFieldState.createFull(disallowEditing, isRequired, allowDiscrete, allowRanges, allowMultipleValues, showOnViewerPanel, ParameterValueFilterInfo.forNumberRange(minValue, maxValue));
         EditParameterCommand result = new EditParameterCommand(reportDocument, parameterField.getFieldID(), promptText, newPromptOptions, newPickListSettings);
         if(logger.isEnabled(logLevel)) {
            CommandLogHelper.logCreateCommand(logger, logLevel, className, result, false, reportDocument, null);
         }

         return result;
      } else {
         throw new InvalidArgumentException();
      }
   }

   /**
    * Like createNumberCommand, but it needs at least one bound and builds the filter with
    * forIntegerRange. Sorting uses the report definition's comparator, so the document must
    * already have a report definition. For example, min=null and max=10 is accepted, while both
    * null throws InvalidArgumentException before the browse field is checked.
    */
   public static Command createNumberRangeCommand(ReportDocument reportDocument, ParameterFieldDefinition parameterField, String promptText, boolean disallowEditing, boolean isRequired, boolean allowDiscrete, boolean allowRanges, boolean allowMultipleValues, String browseFieldName, PromptValueDataList possibleValues, NumberValue minValue, NumberValue maxValue, SortMethod valueSortMethod, boolean namedGroupsBeforeUnnamed, boolean suppressNamedFields, ParameterFieldDefinition.ShowOnViewerPanelType showOnViewerPanel) throws InvalidArgumentException {
      if(logger.isEnabled(logLevel)) {
         Object[] positionalArguments = new Object[]{"parameterField=" + parameterField, "promptText=" + CommandLogHelper.quote(promptText), "disallowEditing=" + disallowEditing, "allowMultipleValues=" + isRequired, "discreteValues=" + allowDiscrete, "ranges=" + allowRanges, "discreteAndRanges=" + allowMultipleValues, "browseFieldName=" + browseFieldName, "pickList=" + possibleValues, "minSize=" + minValue, "maxSize=" + maxValue, "sortMethod=" + valueSortMethod, "sortBasedOnDesc=" + namedGroupsBeforeUnnamed, "showDescOnly=" + suppressNamedFields, "showOnPanel" + showOnViewerPanel};
         CommandLogHelper.logCreateCommand(logger, logLevel, className, null, true, reportDocument, positionalArguments);
      }

      CrystalAssert.assertTrue(reportDocument != null && parameterField != null && promptText != null && browseFieldName != null && possibleValues != null && valueSortMethod != null);
      if(reportDocument != null && parameterField != null && promptText != null && browseFieldName != null && possibleValues != null && valueSortMethod != null) {
         // at least one bound has to be given
         if(minValue != null || maxValue != null) {
            validateBrowseField(reportDocument, browseFieldName);
            PromptValueEntry newPickListSettings = PromptValueEntry.createNamed(browseFieldName, possibleValues, suppressNamedFields);
            // The report definition is fetched only to supply the comparator used by the sort
            // PromptValue.
            ReportDefinition newPromptOptionsThis = reportDocument.getReportDefinition();
            CrystalAssert.assertTrue(newPromptOptionsThis != null);
            // createWithComparator is used here and in the masked-string factory; the other typed
            // factories call PromptValue.create without a comparator.
            PromptValue namedValueSortMethod = PromptValue.createWithComparator(valueSortMethod, namedGroupsBeforeUnnamed, newPromptOptionsThis.getComparator());
            newPickListSettings.addPromptValue(namedValueSortMethod);
            // The number bounds are turned into an integer range filter here, not through
            // forNumberRange as in createNumberCommand.
            ParameterFieldState newPromptOptions = ParameterFieldState.createFull(disallowEditing, isRequired, allowDiscrete, allowRanges, allowMultipleValues, showOnViewerPanel, ParameterValueFilterInfo.forIntegerRange(minValue, maxValue));
            EditParameterCommand result = new EditParameterCommand(reportDocument, parameterField.getFieldID(), promptText, newPromptOptions, newPickListSettings);
            if(logger.isEnabled(logLevel)) {
               CommandLogHelper.logCreateCommand(logger, logLevel, className, result, false, reportDocument, null);
            }

            return result;
         } else {
            throw new InvalidArgumentException();
         }
      } else {
         throw new InvalidArgumentException();
      }
   }

   /**
    * Builds a string parameter edit whose value filter is the given mask rather than a range. The
    * mask is required along with the usual arguments, and the sort uses the report definition's
    * comparator, as in the number-range factory.
    */
   public static Command createMaskedStringCommand(ReportDocument reportDocument, ParameterFieldDefinition parameterField, String promptText, boolean disallowEditing, boolean isRequired, boolean allowDiscrete, boolean allowRanges, boolean allowMultipleValues, String browseFieldName, PromptValueDataList possibleValues, String mask, SortMethod valueSortMethod, boolean namedGroupsBeforeUnnamed, boolean suppressNamedFields, ParameterFieldDefinition.ShowOnViewerPanelType showOnViewerPanel) throws InvalidArgumentException {
      if(logger.isEnabled(logLevel)) {
         Object[] positionalArguments = new Object[]{"parameterField=" + parameterField, "promptText=" + CommandLogHelper.quote(promptText), "disallowEditing=" + disallowEditing, "allowMultipleValues=" + isRequired, "discreteValues=" + allowDiscrete, "ranges=" + allowRanges, "discreteAndRanges=" + allowMultipleValues, "browseFieldName=" + browseFieldName, "pickList=" + possibleValues, "mask=" + CommandLogHelper.quote(mask), "sortMethod=" + valueSortMethod, "sortBasedOnDesc=" + namedGroupsBeforeUnnamed, "showDescOnly=" + suppressNamedFields, "showOnPanel" + showOnViewerPanel};
         CommandLogHelper.logCreateCommand(logger, logLevel, className, null, true, reportDocument, positionalArguments);
      }

      // Besides the usual required arguments, the mask must be non-null; otherwise
      // InvalidArgumentException is thrown.
      CrystalAssert.assertTrue(reportDocument != null && parameterField != null && promptText != null && browseFieldName != null && possibleValues != null && mask != null && valueSortMethod != null);
      if(reportDocument != null && parameterField != null && promptText != null && browseFieldName != null && possibleValues != null && mask != null && valueSortMethod != null) {
         validateBrowseField(reportDocument, browseFieldName);
         PromptValueEntry newPickListSettings = PromptValueEntry.createNamed(browseFieldName, possibleValues, suppressNamedFields);
         ReportDefinition newPromptOptionsThis = reportDocument.getReportDefinition();
         CrystalAssert.assertTrue(newPromptOptionsThis != null);
         PromptValue namedValueSortMethod = PromptValue.createWithComparator(valueSortMethod, namedGroupsBeforeUnnamed, newPromptOptionsThis.getComparator());
         newPickListSettings.addPromptValue(namedValueSortMethod);
         // The mask becomes a pattern filter; no length or range bounds are involved for strings
         // here.
         ParameterFieldState newPromptOptions = ParameterFieldState.createFull(disallowEditing, isRequired, allowDiscrete, allowRanges, allowMultipleValues, showOnViewerPanel, ParameterValueFilterInfo.forPattern(mask));
         EditParameterCommand result = new EditParameterCommand(reportDocument, parameterField.getFieldID(), promptText, newPromptOptions, newPickListSettings);
         if(logger.isEnabled(logLevel)) {
            CommandLogHelper.logCreateCommand(logger, logLevel, className, result, false, reportDocument, null);
         }

         return result;
      } else {
         throw new InvalidArgumentException();
      }
   }

   /**
    * Same flow as the currency factory, with the first and last times turned into a time range
    * filter.
    */
   public static Command createTimeCommand(ReportDocument reportDocument, ParameterFieldDefinition parameterField, String promptText, boolean disallowEditing, boolean isRequired, boolean allowDiscrete, boolean allowRanges, boolean allowMultipleValues, String browseFieldName, PromptValueDataList possibleValues, TimeValue minValue, TimeValue maxValue, SortMethod valueSortMethod, boolean namedGroupsBeforeUnnamed, boolean suppressNamedFields, ParameterFieldDefinition.ShowOnViewerPanelType showOnViewerPanel) throws InvalidArgumentException {
      if(logger.isEnabled(logLevel)) {
         Object[] positionalArguments = new Object[]{"parameterField=" + parameterField, "promptText=" + CommandLogHelper.quote(promptText), "disallowEditing=" + disallowEditing, "allowMultipleValues=" + isRequired, "discreteValues=" + allowDiscrete, "ranges=" + allowRanges, "discreteAndRanges=" + allowMultipleValues, "browseFieldName=" + browseFieldName, "pickList=" + possibleValues, "firstTime=" + minValue, "lastTime=" + maxValue, "sortMethod=" + valueSortMethod, "sortBasedOnDesc=" + namedGroupsBeforeUnnamed, "showDescOnly=" + suppressNamedFields, "showOnPanel" + showOnViewerPanel};
         CommandLogHelper.logCreateCommand(logger, logLevel, className, null, true, reportDocument, positionalArguments);
      }

      CrystalAssert.assertTrue(reportDocument != null && parameterField != null && promptText != null && browseFieldName != null && possibleValues != null && valueSortMethod != null);
      if(reportDocument != null && parameterField != null && promptText != null && browseFieldName != null && possibleValues != null && valueSortMethod != null) {
         validateBrowseField(reportDocument, browseFieldName);
         PromptValueEntry newPickListSettings = PromptValueEntry.createNamed(browseFieldName, possibleValues, suppressNamedFields);
         PromptValue namedValueSortMethod = PromptValue.create(valueSortMethod, namedGroupsBeforeUnnamed);
         newPickListSettings.addPromptValue(namedValueSortMethod);
         ParameterFieldState newPromptOptions = ParameterFieldState.createFull(disallowEditing, isRequired, allowDiscrete, allowRanges, allowMultipleValues, showOnViewerPanel, ParameterValueFilterInfo.forTimeRange(minValue, maxValue));
         EditParameterCommand result = new EditParameterCommand(reportDocument, parameterField.getFieldID(), promptText, newPromptOptions, newPickListSettings);
         if(logger.isEnabled(logLevel)) {
            CommandLogHelper.logCreateCommand(logger, logLevel, className, result, false, reportDocument, null);
         }

         return result;
      } else {
         throw new InvalidArgumentException();
      }
   }

   /**
    * Package-private factory that resets a parameter to plain settings for a value type: an empty
    * pick list of that type, default prompt options, and a filter chosen only by type. It does no
    * logging and no browse-field check, and needs all four arguments non-null or it throws
    * InvalidArgumentException.
    */
   static Command createDefaultCommand(ReportDocument reportDocument, ParameterFieldDefinition parameterField, String promptText, ValueType valueType) throws InvalidArgumentException {
      CrystalAssert.assertTrue(reportDocument != null && parameterField != null && promptText != null && valueType != null);
      if(reportDocument != null && parameterField != null && promptText != null && valueType != null) {
         // A fresh list of the given type with no values in it.
         PromptValueDataList pickList = new PromptValueDataList(valueType);
         PromptValueEntry newPickListSettings = PromptValueEntry.create(pickList);
         // The filter is derived from the value type alone, with no bounds or mask.
         ParameterFieldState newPromptOptions = ParameterFieldState.createDefault(ParameterValueFilterInfo.forType(valueType));
         return new EditParameterCommand(reportDocument, parameterField.getFieldID(), promptText, newPromptOptions, newPickListSettings);
      } else {
         throw new InvalidArgumentException();
      }
   }

   /**
    * Private, so commands come only from the factories above; it stores the given references as
    * they are and does no checking of its own.
    */
   private EditParameterCommand(ReportDocument reportDocument, FieldID parameterField, String promptText, ParameterFieldState promptOptions, PromptValueEntry pickListSettings) {
      super(reportDocument, className);
      this.fieldId = parameterField;
      this.promptText = promptText;
      this.promptOptions = promptOptions;
      this.pickListSettings = pickListSettings;
   }

   /**
    * Checks each value in the list against the filter in index order and throws with the key
    * ParameterDefaultValueIsInvalid at the first one that fails. For example, with three values
    * where the second fails, it throws at i=1 and the third is never checked. An empty list always
    * passes.
    */
   static void validateDefaultValues(PromptValueDataList dataList, ParameterValueFilterInfo valueFilter) throws InvalidArgumentException {
      int size = dataList.size();

      for(int i = 0; i < size; ++i) {
         if(!valueFilter.matches(dataList.getValueData(i).getValue())) {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "ParameterDefaultValueIsInvalid");
         }
      }

   }

   /**
    * Accepts an empty name, meaning no browse field, without any lookup. Otherwise the name must
    * split into exactly two parts on a dot, and the whole qualified name must then be found by the
    * data interface. "Customer" splits into one part and is rejected at once. "Orders.Amount"
    * splits into two and then depends on the lookup. The found field is not used; only whether the
    * lookup throws matters.
    */
   static void validateBrowseField(ReportDocument reportDocument, String fieldName) throws InvalidArgumentException {
      if(fieldName.length() > 0) {
         // the browse field has to be given as "table.field"
         String[] parts = StringUtil.split(fieldName, ".", 2);
         // Any split result other than two parts is rejected here, before the data interface is
         // consulted.
         if(parts.length != 2) {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "");
         } else {
            IReportDefinition reportDefinition = reportDocument.getReportDefinition();

            try {
               // The full name is looked up, not the split parts; the returned field is discarded.
               reportDefinition.getDataInterface().findDatabaseFieldByQualifiedName(fieldName);
            } catch (DataInterfaceException e) {
               // The data-interface failure is wrapped, so callers only see
               // InvalidArgumentException.
               throw new InvalidArgumentException(e);
            }
         }
      }
   }

   @Override
   protected void prepare() throws CrystalException {
      if(logger.isEnabled(logLevel)) {
         CommandLogHelper.logSetup(logger, logLevel, className, this, true, this.getReportDocument());
      }

      ReportDefinition parent = this.getCurrentReportDefinition();
      CrystalAssert.assertTrue(parent != null);

      // remember the current settings so that undo can restore them
      ParameterFieldDefinition parameterField = this.findParameterField(parent);
      this.oldPromptText = parameterField.getPromptTextValue();
      // These two builders return the same types the constructor takes for new options and pick
      // list, so the saved settings can go straight back through updateParameterField.
      this.oldPromptOptions = parameterField.createFilterOptions();
      this.oldPickListSettings = parameterField.buildPromptData();
      if(logger.isEnabled(logLevel)) {
         CommandLogHelper.logSetup(logger, logLevel, className, this, false, this.getReportDocument());
      }

   }

   @Override
   protected void redo() throws CrystalException {
      if(logger.isEnabled(logLevel)) {
         CommandLogHelper.logPerform(logger, logLevel, className, this, true, this.getReportDocument());
      }

      this.updateParameter(this.promptText, this.promptOptions, this.pickListSettings);
      if(logger.isEnabled(logLevel)) {
         CommandLogHelper.logPerform(logger, logLevel, className, this, false, this.getReportDocument());
      }

   }

   @Override
   public boolean isUndoable() {
      return true;
   }

   @Override
   protected void undo() throws CrystalException {
      if(logger.isEnabled(logLevel)) {
         CommandLogHelper.logUndo(logger, logLevel, className, this, true, this.getReportDocument());
      }

      this.updateParameter(this.oldPromptText, this.oldPromptOptions, this.oldPickListSettings);
      if(logger.isEnabled(logLevel)) {
         CommandLogHelper.logUndo(logger, logLevel, className, this, false, this.getReportDocument());
      }

   }

   /**
    * Resolves the stored field ID through the report's field manager. An ID with no field throws
    * ReportModificationException with the key ParameterFieldDoesNotExist. A found field is
    * asserted to be a parameter field and then cast.
    */
   private ParameterFieldDefinition findParameterField(ReportDefinition report) throws ReportModificationException {
      IFieldManager fieldManager = report.getFieldManager();
      CrystalAssert.assertTrue(fieldManager != null);
      FieldDefinition field = fieldManager.getFieldByID(this.fieldId);
      if(field == null) {
         throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ParameterFieldDoesNotExist");
      } else {
         CrystalAssert.assertTrue(field instanceof ParameterFieldDefinition);
         return (ParameterFieldDefinition)field;
      }
   }

   /**
    * Looks up the report definition and the field again on every call rather than caching them, so
    * it acts on whatever getCurrentReportDefinition returns at that moment. All three values are
    * passed together to updateParameterField.
    */
   private void updateParameter(String promptText, ParameterFieldState promptOptions, PromptValueEntry pickListSettings) throws ReportModificationException {
      ReportDefinition parent = this.getCurrentReportDefinition();
      CrystalAssert.assertTrue(parent != null);
      ParameterFieldDefinition parameterField = this.findParameterField(parent);
      parent.updateParameterField(parameterField, promptText, promptOptions, pickListSettings);
   }

   static {
      // Runs once when the class loads, so className and logger are set before any factory method
      // or constructor uses them.
      className = "EditParameterCommand";
      logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + className);
   }
}
