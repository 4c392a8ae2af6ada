package com.dranetor.reports.reportdefinition;

import com.torvevia.prompting.objectmodel.common.IPromptValue;
import com.torvevia.reports.datamodel.DFException;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;

import org.apache.log4j.Logger;

/*
* The major edit command factory.  It is limited to
* editing Parameter Fields.
*/

public class EditParameterCommand extends ReportCommand
{
   //logger
   private static String commandName = "EditParameterCommand";
   /**
    * commandName is both the name passed to the ReportCommand constructor and the label used in
    * every log entry of this class.
    */
   static private Logger logger = Logger.getLogger(EditParameterCommand.class);

   /**
    * Create a Command to edit a Boolean Parameter Field.
    * @param document The ReportDocument to edit
    * @param parameterField the ParameterFieldDefinition to edit
    * @param promptText prompt text to show at prompt time
    * @param partOfGroup true if the parameter is part of a group
    * @param groupNum the group number this parameter is part of
    * @param mutuallyExclusiveGroup true if the contents of this group are mutually exlusive
    * @param pickList a list of discrete values to choose from
    * @param initialValues the list of default values to present to the user
    * @param showDescOnly true if only descriptions should be shown
    * @param showOnPanel Where to show this parameter when displaying to the user.
    * @param disallowEditing true if the parameter value can not be edited at all
    *
    * @return the Boolean EditParameterCommand
    */
   public static Command EditBooleanParameterCommand(ReportDocument document,
                                                     ParameterFieldDefinition parameterField,
                                                     String promptText,
                                                     boolean partOfGroup,
                                                     int groupNum,
                                                     boolean mutuallyExclusiveGroup,
                                                     PromptValueDataList pickList,
                                                     IPromptValue.IPromptValueList initialValues,
                                                     boolean showDescOnly,
                                                     ParameterFieldDefinition.ShowOnViewerPanelType showOnPanel,
                                                     boolean disallowEditing) {

      // The isEnabledFor guard keeps the argument array and its string concatenations from being
      // built when this priority is off. The Boolean variant takes no browse field, bounds or sort
      // options. Its default value info is built from the pick list alone, and its filter is
      // CreateBooleanFilter.
      if (logger.isEnabledFor(logPriority)) {
         Object[] parms = new Object[] {
            "parameterField=" + parameterField,
            "promptText=" + CommandLogHelper.qualifyText (promptText),
            "partOfGroup=" + partOfGroup,
            "groupNum=" + groupNum,
            "mutuallyExclusiveGroup=" + mutuallyExclusiveGroup,
            "pickList=" + pickList,
            "initialValues" + initialValues,
            "showDescOnly" + showDescOnly,
            "showOnPanel" + showOnPanel};
         // Creation is logged before the arguments are checked, with a null command and the flag
         // true. If a check below throws, the matching entry at the end of the method is never
         // written.
         CommandLogHelper.LogCreation (logger, logPriority, commandName, null, true, document, parms);
      }

      // Verify parameters
      assert(document != null && parameterField != null && promptText != null
             && pickList != null && initialValues != null);

      // Group numbers must be in the range 0..255
      if ((groupNum < 0)
          || (groupNum > 255)) {
         // groupNum is the only argument checked with an exception. The null checks above are
         // assert statements and run only when assertions are enabled. 0 and 255 are accepted; -1
         // and 256 throw.
         throw new GeneralException("JRC00001075", "", ReportDefinitionResources.getFactory(),
                                    "InvalidBooleanParameterGroupNumber");
      }

      // Create the Default Value Info
      DefaultValueInfo DVInfo = DefaultValueInfo.Create(pickList, showDescOnly);

      // Create the Parameter Value Info
      ParameterValueInfo PVInfo =
         ParameterValueInfo.Create(disallowEditing,
                                   showOnPanel,
                                   partOfGroup,
                                   groupNum,
                                   mutuallyExclusiveGroup,
                                   ParameterValueFilterInfo.CreateBooleanFilter(),
                                   initialValues);


      // Create and return the command
      EditParameterCommand command =
         new EditParameterCommand(document,
                                  parameterField.getFieldID(),
                                  promptText,
                                  PVInfo,
                                  DVInfo);

      if (logger.isEnabledFor(logPriority)) {
         // Second creation entry, now carrying the built command and the flag false. It pairs with
         // the entry logged on the way in.
         CommandLogHelper.LogCreation (logger, logPriority, commandName, command, false, document, null);
      }

      // Nothing in the report has changed yet. The command only stores the new values, and the
      // parameter is edited when the command is performed.
      return command;

   }

   /**
    * Create a Command to edit a Currency Parameter Field.
    * @param document The ReportDocument to edit
    * @param parameterField the ParameterFieldDefinition to edit
    * @param promptText prompt text to show at prompt time
    * @param disallowEditing true if the parameter value can not be edited at all
    * @param allowMultipleValues true if multiple values are allowed to be chosen
    * @param discreteValues true if a discrete set of values is allowed
    * @param ranges true if value ranges are allowed
    * @param browseFieldName browse field name
    * @param pickList a list of discrete values to choose from
    * @param initialValues the list of default values to present to the user
    * @param minSize the minimum size of this parameter
    * @param maxSize the maximum size of this parameter
    * @param sortMethod the sort method
    * @param sortBasedOnDesc true if the sorting is based on description instead of value
    * @param showDescOnly true if only descriptions should be shown
    * @param showOnPanel Where to show this parameter when displaying to the user.
    * @param allowNoValue allow prompting for None value option for this parameter
    *
    * @return the Currency EditParameterCommand
    */
   public static Command EditCurrencyParameterCommand (ReportDocument document,
                                                       ParameterFieldDefinition parameterField,
                                                       String promptText,
                                                       boolean disallowEditing,
                                                       boolean allowMultipleValues,
                                                       boolean discreteValues,
                                                       boolean ranges,
                                                       String browseFieldName,
                                                       PromptValueDataList pickList,
                                                       IPromptValue.IPromptValueList initialValues,
                                                       CurrencyValue minSize,
                                                       CurrencyValue maxSize,
                                                       SortMethod sortMethod,
                                                       boolean sortBasedOnDesc,
                                                       boolean showDescOnly,
                                                       ParameterFieldDefinition.ShowOnViewerPanelType showOnPanel,
                                                       boolean allowNoValue) {

      // Same steps as the other ranged factories: log, assert, validate the browse field, build
      // default value info with sort options, build parameter value info with a typed filter,
      // construct, log. Only the filter differs; here it is CreateCurrencyFilter(minSize,
      // maxSize). minSize and maxSize are not asserted non-null.
      if (logger.isEnabledFor(logPriority)) {
         Object[] parms = new Object[] {
            "parameterField=" + parameterField,
            "promptText=" + CommandLogHelper.qualifyText (promptText),
            "disallowEditing=" + disallowEditing,
            "allowMultipleValues=" + allowMultipleValues,
            "discreteValues=" + discreteValues,
            "ranges=" + ranges,
            "browseFieldName=" + browseFieldName,
            "pickList=" + pickList,
            "initialValues" + initialValues,
            "minSize=" + minSize,
            "maxSize=" + maxSize,
            "sortMethod=" + sortMethod,
            "sortBasedOnDesc=" + sortBasedOnDesc,
            "showDescOnly=" + showDescOnly,
            "showOnPanel" + showOnPanel};
         CommandLogHelper.LogCreation (logger, logPriority, commandName, null, true, document, parms);
      }

      // Verify parameters
      assert( document != null
              && parameterField != null
              && promptText != null
              && browseFieldName != null
              && pickList != null
              && initialValues != null
              && sortMethod != null);

      // Verify the browse field name
      validateBrowseFieldName(document, browseFieldName);

      // Create the Default Value Info
      DefaultValueInfo DVInfo = DefaultValueInfo.Create(browseFieldName, pickList, showDescOnly);
      // The browse field name has already been validated, so an invalid name throws before any
      // info object is built. Sort options are attached to the default value info, not the
      // parameter value info. The currency, date, datetime, number and time variants use plain
      // Create, while the string variants also pass the report's string comparison.
      ParameterValueSortOptions sortOptions = ParameterValueSortOptions.Create(sortMethod, sortBasedOnDesc);
      DVInfo.setSortOptions(sortOptions);

      // Create the Parameter Value Info
      ParameterValueInfo PVInfo =
         ParameterValueInfo.Create(disallowEditing,
                                   allowMultipleValues,
                                   discreteValues,
                                   ranges,
                                   allowNoValue,
                                   showOnPanel,
                                   ParameterValueFilterInfo.CreateCurrencyFilter(minSize,maxSize),
                                   initialValues);

      // Create and return the command
      EditParameterCommand command =
         new EditParameterCommand(document,
                                  parameterField.getFieldID(),
                                  promptText,
                                  PVInfo,
                                  DVInfo);

      if (logger.isEnabledFor(logPriority)) {
         CommandLogHelper.LogCreation (logger, logPriority, commandName, command, false, document, null);
      }

      return command;
   }

   /**
    * Create a Command to edit a Date Parameter Field.
    * @param document The ReportDocument to edit
    * @param parameterField the ParameterFieldDefinition to edit
    * @param promptText prompt text to show at prompt time
    * @param disallowEditing true if the parameter value can not be edited at all
    * @param allowMultipleValues true if multiple values are allowed to be chosen
    * @param discreteValues true if a discrete set of values is allowed
    * @param ranges true if value ranges are allowed
    * @param browseFieldName browse field name
    * @param pickList a list of discrete values to choose from
    * @param initialValues the list of default values to present to the user
    * @param firstDate the first date to allow
    * @param lastDate the last date to allow
    * @param sortMethod the sort method
    * @param sortBasedOnDesc true if the sorting is based on description instead of value
    * @param showDescOnly true if only descriptions should be shown
    * @param showOnPanel Where to show this parameter when displaying to the user.
    * @param allowNoValue allow prompting for None value option for this parameter
    *
    * @return the Date EditParameterCommand
    */
   public static Command EditDateParameterCommand (ReportDocument document,
                                                   ParameterFieldDefinition parameterField,
                                                   String promptText,
                                                   boolean disallowEditing,
                                                   boolean allowMultipleValues,
                                                   boolean discreteValues,
                                                   boolean ranges,
                                                   String browseFieldName,
                                                   PromptValueDataList pickList,
                                                   IPromptValue.IPromptValueList initialValues,
                                                   DateValue firstDate,
                                                   DateValue lastDate,
                                                   SortMethod sortMethod,
                                                   boolean sortBasedOnDesc,
                                                   boolean showDescOnly,
                                                   ParameterFieldDefinition.ShowOnViewerPanelType showOnPanel,
                                                   boolean allowNoValue) {

      // Same steps as the currency variant, with the filter built by CreateDateFilter(firstDate,
      // lastDate). firstDate and lastDate are not asserted non-null and are passed on as given.
      if (logger.isEnabledFor(logPriority)) {
         Object[] parms = new Object[] {
            "parameterField=" + parameterField,
            "promptText=" + CommandLogHelper.qualifyText (promptText),
            "disallowEditing=" + disallowEditing,
            "allowMultipleValues=" + allowMultipleValues,
            "discreteValues=" + discreteValues,
            "ranges=" + ranges,
            "browseFieldName=" + browseFieldName,
            "pickList=" + pickList,
            "initialValues" + initialValues,
            "firstDate=" + firstDate,
            "lastDate=" + lastDate,
            "sortMethod=" + sortMethod,
            "sortBasedOnDesc=" + sortBasedOnDesc,
            "showDescOnly=" + showDescOnly,
            "showOnPanel" + showOnPanel};
         CommandLogHelper.LogCreation (logger, logPriority, commandName, null, true, document, parms);
      }

      // Verify parameters
      assert( document != null
              && parameterField != null
              && promptText != null
              && browseFieldName != null
              && pickList != null
              && initialValues != null
              && sortMethod != null);

      // Verify the browse field name
      validateBrowseFieldName(document, browseFieldName);

      // Create the Default Value Info
      DefaultValueInfo DVInfo = DefaultValueInfo.Create(browseFieldName, pickList, showDescOnly);
      ParameterValueSortOptions sortOptions = ParameterValueSortOptions.Create(sortMethod, sortBasedOnDesc);
      DVInfo.setSortOptions(sortOptions);

      // Create the Parameter Value Info
      ParameterValueInfo PVInfo =
         ParameterValueInfo.Create(disallowEditing,
                                   allowMultipleValues,
                                   discreteValues,
                                   ranges,
                                   allowNoValue,
                                   showOnPanel,
                                   ParameterValueFilterInfo.CreateDateFilter(firstDate,lastDate),
                                   initialValues);

      // Create and return the command
      EditParameterCommand command =
         new EditParameterCommand(document,
                                  parameterField.getFieldID(),
                                  promptText,
                                  PVInfo,
                                  DVInfo);

      if (logger.isEnabledFor(logPriority)) {
         CommandLogHelper.LogCreation (logger, logPriority, commandName, command, false, document, null);
      }

      return command;

   }

   /**
    * Create a Command to edit a DateTime Parameter Field.
    * @param document The ReportDocument to edit
    * @param parameterField the ParameterFieldDefinition to edit
    * @param promptText prompt text to show at prompt time
    * @param disallowEditing true if the parameter value can not be edited at all
    * @param allowMultipleValues true if multiple values are allowed to be chosen
    * @param discreteValues true if a discrete set of values is allowed
    * @param ranges true if value ranges are allowed
    * @param browseFieldName browse field name
    * @param pickList a list of discrete values to choose from
    * @param initialValues the list of default values to present to the user
    * @param firstDateTime the first datetime to allow
    * @param lastDateTime the last datetime to allow
    * @param sortMethod the sort method
    * @param sortBasedOnDesc true if the sorting is based on description instead of value
    * @param showDescOnly true if only descriptions should be shown
    * @param showOnPanel Where to show this parameter when displaying to the user.
    * @param allowNoValue allow prompting for None value option for this parameter
    *
    * @return the DateTime EditParameterCommand
    */
   public static Command EditDateTimeParameterCommand (ReportDocument document,
                                                       ParameterFieldDefinition parameterField,
                                                       String promptText,
                                                       boolean disallowEditing,
                                                       boolean allowMultipleValues,
                                                       boolean discreteValues,
                                                       boolean ranges,
                                                       String browseFieldName,
                                                       PromptValueDataList pickList,
                                                       IPromptValue.IPromptValueList initialValues,
                                                       DateTimeValue firstDateTime,
                                                       DateTimeValue lastDateTime,
                                                       SortMethod sortMethod,
                                                       boolean sortBasedOnDesc,
                                                       boolean showDescOnly,
                                                       ParameterFieldDefinition.ShowOnViewerPanelType showOnPanel,
                                                       boolean allowNoValue) {

      // Same steps as the date variant, using CreateDateTimeFilter(firstDateTime, lastDateTime).
      // Neither bound is asserted non-null.
      if (logger.isEnabledFor(logPriority)) {
         Object[] parms = new Object[] {
            "parameterField=" + parameterField,
            "promptText=" + CommandLogHelper.qualifyText (promptText),
            "disallowEditing=" + disallowEditing,
            "allowMultipleValues=" + allowMultipleValues,
            "discreteValues=" + discreteValues,
            "ranges=" + ranges,
            "browseFieldName=" + browseFieldName,
            "pickList=" + pickList,
            "initialValues" + initialValues,
            "firstDateTime=" + firstDateTime,
            "lastDateTime=" + lastDateTime,
            "sortMethod=" + sortMethod,
            "sortBasedOnDesc=" + sortBasedOnDesc,
            "showDescOnly=" + showDescOnly,
            "showOnPanel" + showOnPanel};
         CommandLogHelper.LogCreation (logger, logPriority, commandName, null, true, document, parms);
      }

      // Verify parameters
      assert( document != null
              && parameterField != null
              && promptText != null
              && browseFieldName != null
              && pickList != null
              && initialValues != null
              && sortMethod != null);

      // Verify the browse field name
      validateBrowseFieldName(document, browseFieldName);

      // Create the Default Value Info
      DefaultValueInfo DVInfo = DefaultValueInfo.Create(browseFieldName, pickList, showDescOnly);
      ParameterValueSortOptions sortOptions = ParameterValueSortOptions.Create(sortMethod, sortBasedOnDesc);
      DVInfo.setSortOptions(sortOptions);
      // Create the Parameter Value Info
      ParameterValueInfo PVInfo =
         ParameterValueInfo.Create(disallowEditing,
                                   allowMultipleValues,
                                   discreteValues,
                                   ranges,
                                   allowNoValue,
                                   showOnPanel,
                                   ParameterValueFilterInfo.CreateDateTimeFilter(firstDateTime,lastDateTime),
                                   initialValues);

      // Create and return the command
      EditParameterCommand command =
         new EditParameterCommand(document,
                                  parameterField.getFieldID(),
                                  promptText,
                                  PVInfo,
                                  DVInfo);

      if (logger.isEnabledFor(logPriority)) {
         CommandLogHelper.LogCreation (logger, logPriority, commandName, command, false, document, null);
      }

      return command;

   }

   /**
    * Create a Command to edit a Numerical Parameter Field.
    * @param document The ReportDocument to edit
    * @param parameterField the ParameterFieldDefinition to edit
    * @param promptText prompt text to show at prompt time
    * @param disallowEditing true if the parameter value can not be edited at all
    * @param allowMultipleValues true if multiple values are allowed to be chosen
    * @param discreteValues true if a discrete set of values is allowed
    * @param ranges true if value ranges are allowed
    * @param browseFieldName browse field name
    * @param pickList a list of discrete values to choose from
    * @param initialValues the list of default values to present to the user
    * @param minValue the minimum value to allow
    * @param maxValue the maximum value to allow
    * @param sortMethod the sort method
    * @param sortBasedOnDesc true if the sorting is based on description instead of value
    * @param showDescOnly true if only descriptions should be shown
    * @param showOnPanel Where to show this parameter when displaying to the user.
    * @param allowNoValue allow prompting for None value option for this parameter
    *
    * @return the Numerical EditParameterCommand
    */
   public static Command EditNumberParameterCommand (ReportDocument document,
                                                     ParameterFieldDefinition parameterField,
                                                     String promptText,
                                                     boolean disallowEditing,
                                                     boolean allowMultipleValues,
                                                     boolean discreteValues,
                                                     boolean ranges,
                                                     String browseFieldName,
                                                     PromptValueDataList pickList,
                                                     IPromptValue.IPromptValueList initialValues,
                                                     NumberValue minValue,
                                                     NumberValue maxValue,
                                                     SortMethod sortMethod,
                                                     boolean sortBasedOnDesc,
                                                     boolean showDescOnly,
                                                     ParameterFieldDefinition.ShowOnViewerPanelType showOnPanel,
                                                     boolean allowNoValue) {

      // Same steps as the currency variant, using CreateNumberFilter(minValue, maxValue). Neither
      // bound is asserted non-null.
      if (logger.isEnabledFor(logPriority)) {
         Object[] parms = new Object[] {
            "parameterField=" + parameterField,
            "promptText=" + CommandLogHelper.qualifyText (promptText),
            "disallowEditing=" + disallowEditing,
            "allowMultipleValues=" + allowMultipleValues,
            "discreteValues=" + discreteValues,
            "ranges=" + ranges,
            "browseFieldName=" + browseFieldName,
            "pickList=" + pickList,
            "initialValues" + initialValues,
            "minSize=" + minValue,
            "maxSize=" + maxValue,
            "sortMethod=" + sortMethod,
            "sortBasedOnDesc=" + sortBasedOnDesc,
            "showDescOnly=" + showDescOnly,
            "showOnPanel" + showOnPanel};
         CommandLogHelper.LogCreation (logger, logPriority, commandName, null, true, document, parms);
      }

      // Verify parameters
      assert( document != null
              && parameterField != null
              && promptText != null
              && browseFieldName != null
              && pickList != null
              && initialValues != null
              && sortMethod != null);

      // Verify the browse field name
      validateBrowseFieldName(document, browseFieldName);

      // Create the Default Value Info
      DefaultValueInfo DVInfo = DefaultValueInfo.Create(browseFieldName, pickList, showDescOnly);
      ParameterValueSortOptions sortOptions = ParameterValueSortOptions.Create(sortMethod, sortBasedOnDesc);
      DVInfo.setSortOptions(sortOptions);

      // Create the Parameter Value Info
      ParameterValueInfo PVInfo =
         ParameterValueInfo.Create(disallowEditing,
                                   allowMultipleValues,
                                   discreteValues,
                                   ranges,
                                   allowNoValue,
                                   showOnPanel,
                                   ParameterValueFilterInfo.CreateNumberFilter(minValue,maxValue),
                                   initialValues);

      // Create and return the command
      EditParameterCommand command =
         new EditParameterCommand(document,
                                  parameterField.getFieldID(),
                                  promptText,
                                  PVInfo,
                                  DVInfo);

      if (logger.isEnabledFor(logPriority)) {
         CommandLogHelper.LogCreation (logger, logPriority, commandName, command, false, document, null);
      }

      return command;

   }

   /**
    * Create a Command to edit a String Parameter Field. This version uses size boundaries.
    * @param document The ReportDocument to edit
    * @param parameterField the ParameterFieldDefinition to edit
    * @param promptText prompt text to show at prompt time
    * @param disallowEditing true if the parameter value can not be edited at all
    * @param allowMultipleValues true if multiple values are allowed to be chosen
    * @param discreteValues true if a discrete set of values is allowed
    * @param ranges true if value ranges are allowed
    * @param browseFieldName browse field name
    * @param pickList a list of discrete values to choose from
    * @param initialValues the list of default values to present to the user
    * @param minValue the minimum size of this parameter
    * @param maxValue the maximum size of this parameter
    * @param sortMethod the sort method
    * @param sortBasedOnDesc true if the sorting is based on description instead of value
    * @param showDescOnly true if only descriptions should be shown
    * @param showOnPanel Where to show this parameter when displaying to the user.
    * @param allowNoValue allow prompting for None value option for this parameter
    *
    * @return the String EditParameterCommand
    */
   public static Command EditStringParameterCommand (ReportDocument document,
                                                     ParameterFieldDefinition parameterField,
                                                     String promptText,
                                                     boolean disallowEditing,
                                                     boolean allowMultipleValues,
                                                     boolean discreteValues,
                                                     boolean ranges,
                                                     String browseFieldName,
                                                     PromptValueDataList pickList,
                                                     IPromptValue.IPromptValueList initialValues,
                                                     NumberValue minValue,
                                                     NumberValue maxValue,
                                                     SortMethod sortMethod,
                                                     boolean sortBasedOnDesc,
                                                     boolean showDescOnly,
                                                     ParameterFieldDefinition.ShowOnViewerPanelType showOnPanel,
                                                     boolean allowNoValue) {

      // The assert below accepts a null minValue or a null maxValue, but not both at once. The two
      // bounds go to CreateStringFilter as given.
      if (logger.isEnabledFor(logPriority)) {
         Object[] parms = new Object[] {
            "parameterField=" + parameterField,
            "promptText=" + CommandLogHelper.qualifyText (promptText),
            "disallowEditing=" + disallowEditing,
            "allowMultipleValues=" + allowMultipleValues,
            "discreteValues=" + discreteValues,
            "ranges=" + ranges,
            "browseFieldName=" + browseFieldName,
            "pickList=" + pickList,
            "initialValues=" + initialValues,
            "minSize=" + minValue,
            "maxSize=" + maxValue,
            "sortMethod=" + sortMethod,
            "sortBasedOnDesc=" + sortBasedOnDesc,
            "showDescOnly=" + showDescOnly,
            "showOnPanel" + showOnPanel};
         CommandLogHelper.LogCreation (logger, logPriority, commandName, null, true, document, parms);
      }

      // Verify parameters
      assert( document != null
              && parameterField != null
              && promptText != null
              && browseFieldName != null
              && pickList != null
              && initialValues != null
              && (minValue != null || maxValue != null)
              && sortMethod != null);

      // Verify the browse field name
      validateBrowseFieldName(document, browseFieldName);

      // Create the Default Value Info
      DefaultValueInfo DVInfo = DefaultValueInfo.Create(browseFieldName, pickList, showDescOnly);
      // String sort options need the report's string comparison. This variant therefore needs the
      // document to already have a report definition. Because of the cast, that definition must be
      // a ReportDefinition, or a ClassCastException is thrown here.
      ReportDefinition rd = (ReportDefinition)document.getReportDefinition();
      assert rd != null;
      ParameterValueSortOptions sortOptions =
         ParameterValueSortOptions.CreateStringSortOptions(sortMethod, sortBasedOnDesc, rd.fetchStringComparison());
      // Sorting for this parameter's default values depends on the report definition's string
      // comparison at the time the command is built, not when it is performed.
      DVInfo.setSortOptions(sortOptions);

      // Create the Parameter Value Info
      ParameterValueInfo PVInfo =
         ParameterValueInfo.Create(disallowEditing,
                                   allowMultipleValues,
                                   discreteValues,
                                   ranges,
                                   allowNoValue,
                                   showOnPanel,
                                   ParameterValueFilterInfo.CreateStringFilter(minValue,maxValue),
                                   initialValues);

      // Create and return the command
      EditParameterCommand command =
         new EditParameterCommand(document,
                                  parameterField.getFieldID(),
                                  promptText,
                                  PVInfo,
                                  DVInfo);

      if (logger.isEnabledFor(logPriority)) {
         CommandLogHelper.LogCreation (logger, logPriority, commandName, command, false, document, null);
      }

      return command;

   }

   /**
    * Create a Command to edit a String Parameter Field. This version uses a mask.
    * @param document The ReportDocument to edit
    * @param parameterField the ParameterFieldDefinition to edit
    * @param promptText prompt text to show at prompt time
    * @param disallowEditing true if the parameter value can not be edited at all
    * @param allowMultipleValues true if multiple values are allowed to be chosen
    * @param discreteValues true if a discrete set of values is allowed
    * @param ranges true if value ranges are allowed
    * @param browseFieldName browse field name
    * @param pickList a list of discrete values to choose from
    * @param initialValues the list of default values to present to the user
    * @param mask the mask to use for filtering
    * @param sortMethod the sort method
    * @param sortBasedOnDesc true if the sorting is based on description instead of value
    * @param showDescOnly true if only descriptions should be shown
    * @param showOnPanel Where to show this parameter when displaying to the user.
    * @param allowNoValue allow prompting for None value option for this parameter
    *
    * @return the String EditParameterCommand
    */
   public static Command EditStringParameterCommand (ReportDocument document,
                                                     ParameterFieldDefinition parameterField,
                                                     String promptText,
                                                     boolean disallowEditing,
                                                     boolean allowMultipleValues,
                                                     boolean discreteValues,
                                                     boolean ranges,
                                                     String browseFieldName,
                                                     PromptValueDataList pickList,
                                                     IPromptValue.IPromptValueList initialValues,
                                                     String mask,
                                                     SortMethod sortMethod,
                                                     boolean sortBasedOnDesc,
                                                     boolean showDescOnly,
                                                     ParameterFieldDefinition.ShowOnViewerPanelType showOnPanel,
                                                     boolean allowNoValue) {

      // The mask is logged through qualifyText like the prompt text, and it is asserted non-null
      // below. CreateStringFilter(mask) takes the place of the size bounds used by the other
      // string variant.
      if (logger.isEnabledFor(logPriority)) {
         Object[] parms = new Object[] {
            "parameterField=" + parameterField,
            "promptText=" + CommandLogHelper.qualifyText (promptText),
            "disallowEditing=" + disallowEditing,
            "allowMultipleValues=" + allowMultipleValues,
            "discreteValues=" + discreteValues,
            "initialValues=" + initialValues,
            "ranges=" + ranges,
            "browseFieldName=" + browseFieldName,
            "pickList=" + pickList,
            "mask=" + CommandLogHelper.qualifyText (mask),
            "sortMethod=" + sortMethod,
            "sortBasedOnDesc=" + sortBasedOnDesc,
            "showDescOnly=" + showDescOnly,
            "showOnPanel" + showOnPanel};
        CommandLogHelper.LogCreation (logger, logPriority, commandName, null, true, document, parms);
      }

      // Verify parameters
      assert( document != null
              && parameterField != null
              && promptText != null
              && browseFieldName != null
              && pickList != null
              && initialValues != null
              && mask != null
              && sortMethod != null);

      // Verify the browse field name
      validateBrowseFieldName(document, browseFieldName);

      // Create the Default Value Info
      DefaultValueInfo DVInfo = DefaultValueInfo.Create(browseFieldName, pickList, showDescOnly);
      // Same string comparison lookup as the bounded string variant, done here through
      // IReportDefinition without a cast.
      IReportDefinition reportDefinition = document.getReportDefinition();
      assert reportDefinition != null;
      ParameterValueSortOptions sortOptions = ParameterValueSortOptions.CreateStringSortOptions(sortMethod,
                                                                                                sortBasedOnDesc,
                                                                                                reportDefinition.fetchStringComparison());
      // As in the bounded string variant, sorting follows the report's string comparison as read
      // here, at construction time.
      DVInfo.setSortOptions(sortOptions);
      // Create the Parameter Value Info
      ParameterValueInfo PVInfo =
         ParameterValueInfo.Create(disallowEditing,
                                   allowMultipleValues,
                                   discreteValues,
                                   ranges,
                                   allowNoValue,
                                   showOnPanel,
                                   ParameterValueFilterInfo.CreateStringFilter(mask),
                                   initialValues);

      // Create and return the command
      EditParameterCommand command =
         new EditParameterCommand(document,
                                  parameterField.getFieldID(),
                                  promptText,
                                  PVInfo,
                                  DVInfo);

      if (logger.isEnabledFor(logPriority)) {
         CommandLogHelper.LogCreation (logger, logPriority, commandName, command, false, document, null);
      }

      return command;

   }

   /**
    * Create a Command to edit a Time Parameter Field.
    * @param document The ReportDocument to edit
    * @param parameterField the ParameterFieldDefinition to edit
    * @param promptText prompt text to show at prompt time
    * @param disallowEditing true if the parameter value can not be edited at all
    * @param allowMultipleValues true if multiple values are allowed to be chosen
    * @param discreteValues true if a discrete set of values is allowed
    * @param ranges true if value ranges are allowed
    * @param browseFieldName browse field name
    * @param pickList a list of discrete values to choose from
    * @param initialValues the list of default values to present to the user
    * @param firstTime the earliest time to allow
    * @param lastTime the latest time to allow
    * @param sortMethod the sort method
    * @param sortBasedOnDesc true if the sorting is based on description instead of value
    * @param showDescOnly true if only descriptions should be shown
    * @param showOnPanel Where to show this parameter when displaying to the user.
    * @param allowNoValue allow prompting for None value option for this parameter
    *
    * @return the Time EditParameterCommand
    */
   public static Command EditTimeParameterCommand (ReportDocument document,
                                                   ParameterFieldDefinition parameterField,
                                                   String promptText,
                                                   boolean disallowEditing,
                                                   boolean allowMultipleValues,
                                                   boolean discreteValues,
                                                   boolean ranges,
                                                   String browseFieldName,
                                                   PromptValueDataList pickList,
                                                   IPromptValue.IPromptValueList initialValues,
                                                   TimeValue firstTime,
                                                   TimeValue lastTime,
                                                   SortMethod sortMethod,
                                                   boolean sortBasedOnDesc,
                                                   boolean showDescOnly,
                                                   ParameterFieldDefinition.ShowOnViewerPanelType showOnPanel,
                                                   boolean allowNoValue) {

      // Same steps as the currency variant, using CreateTimeFilter(firstTime, lastTime). Neither
      // bound is asserted non-null.
      if (logger.isEnabledFor(logPriority)) {
         Object[] parms = new Object[] {
            "parameterField=" + parameterField,
            "promptText=" + CommandLogHelper.qualifyText (promptText),
            "disallowEditing=" + disallowEditing,
            "allowMultipleValues=" + allowMultipleValues,
            "discreteValues=" + discreteValues,
            "ranges=" + ranges,
            "browseFieldName=" + browseFieldName,
            "pickList=" + pickList,
            "initialValues" + initialValues,
            "firstTime=" + firstTime,
            "lastTime=" + lastTime,
            "sortMethod=" + sortMethod,
            "sortBasedOnDesc=" + sortBasedOnDesc,
            "showDescOnly=" + showDescOnly,
            "showOnPanel" + showOnPanel};
         CommandLogHelper.LogCreation (logger, logPriority, commandName, null, true, document, parms);
      }

      // Verify parameters
      assert(document != null && parameterField != null && promptText != null
             && browseFieldName != null && pickList != null && initialValues != null
             && sortMethod != null);

      // Verify the browse field name
      validateBrowseFieldName(document, browseFieldName);

      // Create the Default Value Info
      DefaultValueInfo DVInfo = DefaultValueInfo.Create(browseFieldName, pickList, showDescOnly);
      ParameterValueSortOptions sortOptions = ParameterValueSortOptions.Create(sortMethod, sortBasedOnDesc);
      DVInfo.setSortOptions(sortOptions);
      // Create the Parameter Value Info
      ParameterValueInfo PVInfo =
         ParameterValueInfo.Create(disallowEditing,
                                   allowMultipleValues,
                                   discreteValues,
                                   ranges,
                                   allowNoValue,
                                   showOnPanel,
                                   ParameterValueFilterInfo.CreateTimeFilter(firstTime,lastTime),
                                   initialValues);

      // Create and return the command
      EditParameterCommand command =
         new EditParameterCommand(document,
                                  parameterField.getFieldID(),
                                  promptText,
                                  PVInfo,
                                  DVInfo);

      if (logger.isEnabledFor(logPriority)) {
         CommandLogHelper.LogCreation (logger, logPriority, commandName, command, false, document, null);
      }

      return command;

   }
/**
 * Create an EditParameterCommand that converts a parameter field into a subreport link
 * parameter.
 */
   static Command EditSubreportLinkParameter(
      ReportDocument document,
      ParameterFieldDefinition parameterField,
      String promptText,
      ValueType valueType)
   {
      // Package-private, and it differs from the public factories: there is no logging, no group
      // or browse field check, and no sort options are set on the default value info. The null
      // checks are assert only.
      assert (document != null && parameterField != null && promptText != null && valueType != null);
      // The default value info is built from a PromptValueDataList created here from valueType,
      // not from a caller's pick list.
      DefaultValueInfo DVInfo = DefaultValueInfo.Create(new PromptValueDataList(valueType));
      // The filter is built from valueType alone; no bounds or mask are passed in.
      ParameterValueInfo PVInfo = ParameterValueInfo.CreateSubreportLinkParameterValueInfo (ParameterValueFilterInfo.CreateSubreportLinkFilter(valueType));
      return new EditParameterCommand(document,
                                      parameterField.getFieldID(),
                                      promptText,
                                      PVInfo,
                                      DVInfo);

   }

   /*
   * The main constructor for an EditParameterCommand
   */
   private EditParameterCommand(ReportDocument document,
                                FieldID parameterFieldID,
                                String newPromptText,
                                ParameterValueInfo newParameterValueInfo,
                                DefaultValueInfo newDefaultValueInfo) {

      // Super constructor
      super(document, commandName);

      // Only the field ID is kept, not the ParameterFieldDefinition. Setup, perform and undo each
      // look the field up again by this ID, so if the field is removed from the report after
      // construction, each of them throws the "ParameterFieldDoesNotExist" GeneralException.
      this.parameterFieldID = parameterFieldID;
      this.newPromptText = newPromptText;
      this.newParameterValueInfo = newParameterValueInfo;
      this.newDefaultValueInfo = newDefaultValueInfo;
   }

   /**
    * Checks every default value in PVDList against the filter and throws JRC00001085 at the first
    * one the filter rejects. An empty list always passes, and neither argument may be null.
    */
   static void validateDefaultValues(PromptValueDataList PVDList, ParameterValueFilterInfo filterInfo)
   {
      // Here we will verify that all default values fit within the valid value
      // range specified by the filter
      int sizeOfPVDList = PVDList.size();
      for ( int idx = 0; idx < sizeOfPVDList; ++idx)
      {
         // Only the value of each entry is tested; its description is not checked.
         if (!filterInfo.isValidValue (PVDList.get(idx).getValue()))
            throw new GeneralException("JRC00001085", "", ReportDefinitionResources.getFactory(),
                                       "ParameterDefaultValueIsInvalid");
      }
   }

   static void validateBrowseFieldName(ReportDocument document, String browseFieldName)
   {
      // An empty browse field name means no browse field, and all checks are skipped. A null name
      // fails here with a NullPointerException, because the factories only check it with assert.
      if (browseFieldName.length() > 0) {
         // A non-empty name must split on "." into exactly two tokens, in the form table.field. A
         // name with no "." yields a single token and is rejected with JRC00001086 before the
         // report is consulted.
         String[] tokens = StringUtil.split (browseFieldName, ".", 2);
         if (tokens.length != 2)
            throw new GeneralException("JRC00001086", "", ReportDefinitionResources.getFactory(), "");

         // Check that the browse field name is a field in the report
         IReportDefinition reportDefinition = document.getReportDefinition();

         try {
            // The lookup is done only for its exception; the returned field is discarded. A name
            // with the right shape must also be a database field the report's data foundation can
            // find.
            reportDefinition.getReportDataFoundation().fetchDatabaseField(browseFieldName);
         }
         catch (DFException ex)
         {
            // A DFException from the lookup is rethrown as CrystalIllegalArgumentException with
            // the original as its cause. An unknown browse field therefore reaches the caller as a
            // bad argument rather than a data foundation error.
            throw new CrystalIllegalArgumentException("JRC00004369", ex);
         }
      }
   }

   /**
    * Stores the current parameter field state so it can be restored on undo.
    */
   @Override
   protected void setup() {
      // Runs before perform. The values captured here are the only record undo has of the field's
      // previous state.
      if (logger.isEnabledFor(logPriority)) {
         CommandLogHelper.LogSetup (logger, logPriority, commandName, this, true, getDocument());
      }

      ReportDefinition reportDefinition = getReportDefinition();
      assert reportDefinition != null;

      // Get the ParameterField
      ParameterFieldDefinition parameterField = getParameterField(reportDefinition);

      // Store the oldPromptText, oldParameterValueInfo and oldDefaultValueInfo
      oldPromptText = parameterField.getPromptText();
      // The old prompt text and value infos are read in setup, before perform changes anything.
      // Undo passes exactly these objects back to editParameter, and no copy is made here. Undo
      // therefore restores whatever these objects hold at that time.
      oldParameterValueInfo = parameterField.getParameterValueInfo();
      oldDefaultValueInfo = parameterField.getDefaultValueInfo();

      if (logger.isEnabledFor(logPriority)) {
         CommandLogHelper.LogSetup (logger, logPriority, commandName, this, false, getDocument());
      }
   }

   /**
    * This gets called when this command is being done
    */
   @Override
   protected void perform() {
      if (logger.isEnabledFor(logPriority)) {
         CommandLogHelper.LogPerform (logger, logPriority, commandName, this, true, getDocument());
      }

      // The new values were fixed at construction, so performing again applies the same prompt
      // text and infos.
      editParameterField(newPromptText, newParameterValueInfo, newDefaultValueInfo);

      if (logger.isEnabledFor(logPriority)) {
         CommandLogHelper.LogPerform (logger, logPriority, commandName, this, false, getDocument());
      }
   }

   /**
    * Returns true if this command can be undone.
    *
    * @return true if this command can be undone
    */
   @Override
   public boolean canUndo() {
      // Always reports undoable. This relies on setup having recorded the previous prompt text,
      // parameter value info and default value info before perform runs.
      return true;
   }

   /**
    * This gets called when this command is being undone
    */
   @Override
   protected void undo() {
      if (logger.isEnabledFor(logPriority)) {
         CommandLogHelper.LogUndo (logger, logPriority, commandName, this, true, getDocument());
      }

      // Restores the state that setup captured. If setup has not run, the three old fields are
      // still null and are passed on to editParameter as null.
      editParameterField(oldPromptText, oldParameterValueInfo, oldDefaultValueInfo);

      if (logger.isEnabledFor(logPriority)) {
         CommandLogHelper.LogUndo (logger, logPriority, commandName, this, false, getDocument());
      }
   }

   /**
    * Resolves the stored field ID against the field manager each time it is called, so the result
    * reflects the report as it is now.
    */
   private ParameterFieldDefinition getParameterField(ReportDefinition reportDefinition)
   {
      // Fetch the ParameterField to edit
      IFieldManager fieldManager = reportDefinition.getFieldManager();
      assert fieldManager != null;
      FieldDefinition parameterField = fieldManager.findFieldDefinition(parameterFieldID);
      // An unknown ID is reported as a GeneralException rather than returned as null, so setup,
      // perform and undo never work on a null field.
      if(parameterField == null)
         throw new GeneralException("JRC00001088", "", ReportDefinitionResources.getFactory(),
                                    "ParameterFieldDoesNotExist");

      // With assertions disabled, a field of another kind is not stopped here. It fails at the
      // cast below with a ClassCastException instead.
      assert parameterField instanceof ParameterFieldDefinition;
      return (ParameterFieldDefinition)parameterField;
   }

   // The method that does the actual parameter editing
   private void editParameterField(String promptText,
                                   ParameterValueInfo parameterValueInfo,
                                   DefaultValueInfo defaultValueInfo)
   {
      // The report definition is fetched again on every call instead of being held by the command.
      ReportDefinition reportDefinition = getReportDefinition();
      assert reportDefinition != null;

      // Edit the ParameterField
      reportDefinition.editParameter(getParameterField(reportDefinition),
                                     promptText,
                                     parameterValueInfo,
                                     defaultValueInfo);
   }

   // The new parameter field information
   private final String newPromptText;
   /**
    * Fixed at construction and applied unchanged by every perform.
    */
   private final ParameterValueInfo newParameterValueInfo;
   private final DefaultValueInfo newDefaultValueInfo;
   private final FieldID parameterFieldID;

   // The old parameter field information
   private String oldPromptText;
   /**
    * Set only in setup and null until setup has run. Undo hands these values back to
    * editParameter.
    */
   private ParameterValueInfo oldParameterValueInfo;
   private DefaultValueInfo oldDefaultValueInfo;

}
