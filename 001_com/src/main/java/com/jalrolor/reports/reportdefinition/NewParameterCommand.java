package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.TimeValue;
import com.jalrolor.reports.common.value.ValueType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Concrete command for adding new parameter fields.
 */
public class NewParameterCommand extends ReportCommand
{
    /**
     * The class name for logger prefix.
     */
    private static String className = "NewParameterCommand";

    /**
     * The logger for this class.
     */
    private static Logger logger
            = LogManager.getLogger(ReportCommand.class.getName() + "." + className);

    /**
     * The name of the parameter.
     */
    private final String parameterName;

    /**
     * The prompt string for the parameter.
     */
    private final String promptText;

    /**
     * Is this from a typed field?
     */
    private final boolean fromValueType;

    /**
     * The parameter value options for the parameter
     */
    private final ParameterFieldState valueOptions;

    /**
     * The parameter pick list for the parameter.
     */
    private final PromptValueEntry pickListOptions;

    /**
     * The ID of the created parameter field. It is set in redo() and used in undo() to find
     * the field to remove.
     */
    private FieldID createdFieldId;

    /**
     * Create a new parameter field that can be part of a parameter group.
     * @param reportDocument The ReportDocument to receive the created parameter.
     * @param parameterName The name of the parameter.
     * @param promptText The prompt string for the parameter.
     * @param allowMultipleValues Is the parameter part of a group?
     * @param parameterGroupNumber The group number, from 0 to 255.
     * @param isUsedInParameterGroup Is the group mutually exclusive?
     * @param pickList The pick list values.
     * @param showDescOnly Should the pick list show only descriptions?
     * @param showPanelType How the parameter shows on the viewer panel.
     * @return A command that creates a parameter field.
     * @exception InvalidArgumentException A required argument is null, the group number is
     * outside 0..255, or the name is a duplicate.
     */
    public static Command createGroupedParameter(
            ReportDocument reportDocument,
            String parameterName,
            String promptText,
            boolean allowMultipleValues,
            int parameterGroupNumber,
            boolean isUsedInParameterGroup,
            PromptValueDataList pickList,
            boolean showDescOnly,
            ParameterFieldDefinition.ShowOnViewerPanelType showPanelType)
            throws InvalidArgumentException
    {
        // log command arguments
        if (logger.isEnabled(logLevel))
        {
            // The argument array is built only inside the enabled check, so the string
            // concatenation costs nothing when this log level is off.
            Object[] args = new Object[]{
                    "name=" + parameterName,
                    "promptText=" + CommandLogHelper.quote(promptText),
                    "partOfGroup=" + allowMultipleValues,
                    "groupNum=" + parameterGroupNumber,
                    "mutuallyExclusiveGroup=" + isUsedInParameterGroup,
                    "pickList=" + pickList,
                    "showDescOnly=" + showDescOnly,
                    "showOnPanel" + showPanelType };
            // Logging happens before the argument checks, so a call with null arguments is still
            // recorded before it is rejected.
            CommandLogHelper.logCreateCommand(logger, logLevel, className, null, true, reportDocument, args);
        }

        // check arguments
        if (reportDocument == null
            || parameterName == null
            || promptText == null
            || pickList == null)
        {
            // A null in any of these four arguments fails here, before any option object is built.
            throw new InvalidArgumentException();
        }
        // The group number must lie in 0..255 inclusive; for example -1 and 256 are both rejected,
        // while 0 and 255 are accepted.
        if (parameterGroupNumber < 0 || parameterGroupNumber > 255)
        {
            // This message key is the one thrown for an out-of-range group number.
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "InvalidBooleanParameterGroupNumber");
        }

        // A grouped parameter gets an unnamed pick list entry with no sort PromptValue, unlike the
        // range factories.
        PromptValueEntry pickListOption = PromptValueEntry.createWithFlag(pickList, showDescOnly);
        // The filter info is created with no arguments, so a grouped parameter carries no bounds,
        // mask or value type.
        ParameterFieldState pfo = ParameterFieldState.createWithViewerPanel(
                showPanelType,
                allowMultipleValues,
                parameterGroupNumber,
                isUsedInParameterGroup,
                ParameterValueFilterInfo.empty() );

        // The false flag marks the parameter as not built from a ValueType; only
        // createTypedParameter passes true.
        Command result = new NewParameterCommand(
            reportDocument,
            parameterName,
            promptText,
            false,
            pfo,
            pickListOption );

        ((NewParameterCommand)result).checkNameAvailable();

        // log command result
        if (logger.isEnabled(logLevel))
        {
            // The second logCommand call passes the built command and false, marking the exit
            // record where the first call passed null and true.
            CommandLogHelper.logCreateCommand(logger, logLevel, className, result, false, reportDocument, null);
        }

        // The name has been checked against the current document, but redo() checks it again
        // because the document may change before the command runs.
        return result;

    }

    /**
     * Create a new parameter field with a currency value range.
     * @param reportDocument The ReportDocument to receive the created parameter.
     * @param parameterName The name of the parameter.
     * @param promptText The prompt string for the parameter.
     * @param browseFieldName The name of the field to browse for values.
     * @param pickList The pick list values.
     * @param defaultMin The minimum value.
     * @param defaultMax The maximum value.
     * @param sortMethod The pick list sort method.
     * @param showDescOnly Should the pick list show only descriptions?
     * @param showOnPanel How the parameter shows on the viewer panel.
     * @return A command that creates a parameter field.
     * @exception InvalidArgumentException A required argument is null or a name check fails.
     */
    public static Command createCurrencyParameter(
            ReportDocument reportDocument,
            String parameterName,
            String promptText,
            boolean disallowEditing,
            boolean allowMultipleValues,
            boolean discreteValuesOnly,
            boolean allowRange,
            boolean allowDiscreteRange,
            String browseFieldName,
            PromptValueDataList pickList,
            CurrencyValue defaultMin,
            CurrencyValue defaultMax,
            SortMethod sortMethod,
            boolean sortByDescenting,
            boolean showDescOnly,
            ParameterFieldDefinition.ShowOnViewerPanelType showOnPanel)
            throws InvalidArgumentException
    {
        // log command arguments
        if (logger.isEnabled(logLevel))
        {
            // The labels minSize and maxSize are log text only; the values are the currency
            // bounds.
            Object[] args = new Object[]{
                    "name=" + parameterName,
                    "promptText=" + CommandLogHelper.quote(promptText),
                    "disallowEditing=" + disallowEditing,
                    "allowMultipleValues=" + allowMultipleValues,
                    "discreteValues=" + discreteValuesOnly,
                    "ranges=" + allowRange,
                    "discreteAndRanges=" + allowDiscreteRange,
                    "browseFieldName=" + browseFieldName,
                    "pickList=" + pickList,
                    "minSize=" + defaultMin,
                    "maxSize=" + defaultMax,
                    "sortMethod=" + sortMethod,
                    "sortBasedOnDesc=" + sortByDescenting,
                    "showDescOnly=" + showDescOnly,
                    "showOnPanel" + showOnPanel
            };
            CommandLogHelper.logCreateCommand(logger, logLevel, className, null, true, reportDocument, args);
        }

        // check arguments
        if (reportDocument == null
            || parameterName == null
            || promptText == null
            || browseFieldName == null
            || pickList == null
            || sortMethod == null)
        {
            // defaultMin and defaultMax are not checked here, so either bound may be null and is
            // passed on to createFilterInfo as given.
            throw new InvalidArgumentException();
        }

        // The browse field name goes through the same uniqueness check used by
        // EditParameterCommand, and this runs before any option objects are built.
        EditParameterCommand.validateBrowseField(reportDocument, browseFieldName);

        // A named entry ties the pick list to the browse field, unlike the unnamed entry used for
        // grouped and typed parameters.
        PromptValueEntry pickListOption = PromptValueEntry.createNamed(browseFieldName, pickList, showDescOnly);

        // This sort PromptValue takes no report sort options; only the validated number and masked
        // factories pass those.
        PromptValue promptVal = PromptValue.create(sortMethod, sortByDescenting);
        pickListOption.addPromptValue(promptVal);

        // The currency bounds are turned into filter info inside the options, so min and max
        // travel with the value options rather than with the pick list.
        ParameterFieldState pfo
                = ParameterFieldState.createFull(
                    disallowEditing,
                    allowMultipleValues,
                    discreteValuesOnly,
                    allowRange,
                    allowDiscreteRange,
                    showOnPanel,
                    ParameterValueFilterInfo.forCurrencyRange(defaultMin, defaultMax) );

        // The command holds the option objects built above and creates the field only when redo()
        // runs.
        Command result = new NewParameterCommand(
            reportDocument,
            parameterName,
            promptText,
            false,
            pfo,
            pickListOption );

        ((NewParameterCommand)result).checkNameAvailable();

        // log command result
        if (logger.isEnabled(logLevel))
        {
            // The command is logged only after the name check passes, so a duplicate name leaves
            // just the entry record.
            CommandLogHelper.logCreateCommand(logger, logLevel, className, result, false, reportDocument, null);
        }

        return result;

    }

    /**
     * Create a new parameter field with a date value range.
     * @param reportDocument The ReportDocument to receive the created parameter.
     * @param parameterName The name of the parameter.
     * @param promptText The prompt string for the parameter.
     * @param browseFieldName The name of the field to browse for values.
     * @param pickList The pick list values.
     * @param defaultMin The first date.
     * @param defaultMax The last date.
     * @param sortMethod The pick list sort method.
     * @param showDescOnly Should the pick list show only descriptions?
     * @param showOnPanel How the parameter shows on the viewer panel.
     * @return A command that creates a parameter field.
     * @exception InvalidArgumentException A required argument is null or a name check fails.
     */
    public static Command createDateParameter(
            ReportDocument reportDocument,
            String parameterName,
            String promptText,
            boolean disallowEditing,
            boolean allowMultipleValues,
            boolean discreteValuesOnly,
            boolean allowRange,
            boolean allowDiscreteRange,
            String browseFieldName,
            PromptValueDataList pickList,
            DateValue defaultMin,
            DateValue defaultMax,
            SortMethod sortMethod,
            boolean sortByDescenting,
            boolean showDescOnly,
            ParameterFieldDefinition.ShowOnViewerPanelType showOnPanel
            )
            throws InvalidArgumentException
    {
        // log command arguments
        if (logger.isEnabled(logLevel))
        {
            // firstDate and lastDate label the default minimum and maximum in the log.
            Object[] args = new Object[]{
                    "name=" + parameterName,
                    "promptText=" + CommandLogHelper.quote(promptText),
                    "disallowEditing=" + disallowEditing,
                    "allowMultipleValues=" + allowMultipleValues,
                    "discreteValues=" + discreteValuesOnly,
                    "ranges=" + allowRange,
                    "discreteAndRanges=" + allowDiscreteRange,
                    "browseFieldName=" + browseFieldName,
                    "pickList=" + pickList,
                    "firstDate=" + defaultMin,
                    "lastDate=" + defaultMax,
                    "sortMethod=" + sortMethod,
                    "sortBasedOnDesc=" + sortByDescenting,
                    "showDescOnly=" + showDescOnly,
                    "showOnPanel" + showOnPanel
            };
            CommandLogHelper.logCreateCommand(logger, logLevel, className, null, true, reportDocument, args);
        }

        // check arguments
        if (reportDocument == null
            || parameterName == null
            || promptText == null
            || browseFieldName == null
            || pickList == null
            || sortMethod == null)
        {
            // A null bound is not rejected here; only the six listed arguments are required.
            throw new InvalidArgumentException();
        }

        // The browse field name check runs before the name check on the parameter itself.
        EditParameterCommand.validateBrowseField(reportDocument, browseFieldName);

        PromptValueEntry pickListOption = PromptValueEntry.createNamed(browseFieldName, pickList, showDescOnly);

        PromptValue promptVal = PromptValue.create(sortMethod, sortByDescenting);
        pickListOption.addPromptValue(promptVal);

        // The date bounds use the same createFilterInfo overload family as the other range types.
        ParameterFieldState pfo = ParameterFieldState.createFull(
                    disallowEditing,
                    allowMultipleValues,
                    discreteValuesOnly,
                    allowRange,
                    allowDiscreteRange,
                    showOnPanel,
                    ParameterValueFilterInfo.forDateRange(defaultMin, defaultMax));

        Command result = new NewParameterCommand(
            reportDocument,
            parameterName,
            promptText,
            false,
            pfo,
            pickListOption );

        ((NewParameterCommand)result).checkNameAvailable();

        // log command result
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCreateCommand(logger, logLevel, className, result, false, reportDocument, null);
        }

        return result;

    }

    /**
     * Create a new parameter field with a date-time value range.
     * @param reportDocument The ReportDocument to receive the created parameter.
     * @param parameterName The name of the parameter.
     * @param promptText The prompt string for the parameter.
     * @param browseFieldName The name of the field to browse for values.
     * @param pickList The pick list values.
     * @param defaultMin The first date-time.
     * @param defaultMax The last date-time.
     * @param sortMethod The pick list sort method.
     * @param showDescOnly Should the pick list show only descriptions?
     * @param showOnPanel How the parameter shows on the viewer panel.
     * @return A command that creates a parameter field.
     * @exception InvalidArgumentException A required argument is null or a name check fails.
     */
    public static Command createDateTimeParameter(
            ReportDocument reportDocument,
            String parameterName,
            String promptText,
            boolean disallowEditing,
            boolean allowMultipleValues,
            boolean discreteValuesOnly,
            boolean allowRange,
            boolean allowDiscreteRange,
            String browseFieldName,
            PromptValueDataList pickList,
            DateTimeValue defaultMin,
            DateTimeValue defaultMax,
            SortMethod sortMethod,
            boolean sortByDescenting,
            boolean showDescOnly,
            ParameterFieldDefinition.ShowOnViewerPanelType showOnPanel)
            throws InvalidArgumentException
    {
        // log command arguments
        if (logger.isEnabled(logLevel))
        {
            // firstDateTime and lastDateTime label the default bounds in the log.
            Object[] args = new Object[]{
                    "name=" + parameterName,
                    "promptText=" + CommandLogHelper.quote(promptText),
                    "disallowEditing=" + disallowEditing,
                    "allowMultipleValues=" + allowMultipleValues,
                    "discreteValues=" + discreteValuesOnly,
                    "ranges=" + allowRange,
                    "discreteAndRanges=" + allowDiscreteRange,
                    "browseFieldName=" + browseFieldName,
                    "pickList=" + pickList,
                    "firstDateTime=" + defaultMin,
                    "lastDateTime=" + defaultMax,
                    "sortMethod=" + sortMethod,
                    "sortBasedOnDesc=" + sortByDescenting,
                    "showDescOnly=" + showDescOnly,
                    "showOnPanel" + showOnPanel
            };
            CommandLogHelper.logCreateCommand(logger, logLevel, className, null, true, reportDocument, args);
        }

        // check arguments
        if (reportDocument == null
            || parameterName == null
            || promptText == null
            || browseFieldName == null
            || pickList == null
            || sortMethod == null)
        {
            // A null bound is allowed here, as in the other range factories.
            throw new InvalidArgumentException();
        }

        // A failed check here throws before any pick list or option object is created.
        EditParameterCommand.validateBrowseField(reportDocument, browseFieldName);

        PromptValueEntry pickListOption = PromptValueEntry.createNamed(browseFieldName, pickList, showDescOnly);

        PromptValue promptVal = PromptValue.create(sortMethod, sortByDescenting);
        pickListOption.addPromptValue(promptVal);

        // The date-time bounds are passed as given, with either one possibly null.
        ParameterFieldState pfo = ParameterFieldState.createFull(
                    disallowEditing,
                    allowMultipleValues,
                    discreteValuesOnly,
                    allowRange,
                    allowDiscreteRange,
                    showOnPanel,
                    ParameterValueFilterInfo.forDateTimeRange(defaultMin, defaultMax) );

        Command result = new NewParameterCommand(
            reportDocument,
            parameterName,
            promptText,
            false,
            pfo,
            pickListOption );

        ((NewParameterCommand)result).checkNameAvailable();

        // log command result
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCreateCommand(logger, logLevel, className, result, false, reportDocument, null);
        }

        return result;

    }

    /**
     * Create a new parameter field with a number value range.
     * @param reportDocument The ReportDocument to receive the parameter.
     * @param parameterName The name of the parameter.
     * @param promptText The prompt string for the parameter.
     * @param browseFieldName The name of the field to browse for values.
     * @param pickList The pick list values.
     * @param defaultMin The minimum value.
     * @param defaultMax The maximum value.
     * @param sortMethod The pick list sort method.
     * @param showDescOnly Should the pick list show only descriptions?
     * @param showOnPanel How the parameter shows on the viewer panel.
     * @return A command that creates a parameter field.
     * @exception InvalidArgumentException A required argument is null or a name check fails.
     */
    public static Command createNumberParameter(
            ReportDocument reportDocument,
            String parameterName,
            String promptText,
            boolean disallowEditing,
            boolean allowMultipleValues,
            boolean discreteValuesOnly,
            boolean allowRange,
            boolean allowDiscreteRange,
            String browseFieldName,
            PromptValueDataList pickList,
            NumberValue defaultMin,
            NumberValue defaultMax,
            SortMethod sortMethod,
            boolean sortByDescenting,
            boolean showDescOnly,
            ParameterFieldDefinition.ShowOnViewerPanelType showOnPanel)
            throws InvalidArgumentException
    {
        if (logger.isEnabled(logLevel))
        {
            // This factory logs the same labels as the currency factory, with minSize and maxSize
            // for the number bounds.
            Object[] args = new Object[]{
                    "name=" + parameterName,
                    "promptText=" + CommandLogHelper.quote(promptText),
                    "disallowEditing=" + disallowEditing,
                    "allowMultipleValues=" + allowMultipleValues,
                    "discreteValues=" + discreteValuesOnly,
                    "ranges=" + allowRange,
                    "discreteAndRanges=" + allowDiscreteRange,
                    "browseFieldName=" + browseFieldName,
                    "pickList=" + pickList,
                    "minSize=" + defaultMin,
                    "maxSize=" + defaultMax,
                    "sortMethod=" + sortMethod,
                    "sortBasedOnDesc=" + sortByDescenting,
                    "showDescOnly=" + showDescOnly,
                    "showOnPanel" + showOnPanel
            };
            CommandLogHelper.logCreateCommand(logger, logLevel, className, null, true, reportDocument, args);
        }

        // check arguments
        if (reportDocument == null
            || parameterName == null
            || promptText == null
            || browseFieldName == null
            || pickList == null
            || sortMethod == null)
        {
            // Either bound may be null here; createValidatedNumberParameter alone requires at
            // least one.
            throw new InvalidArgumentException();
        }

        EditParameterCommand.validateBrowseField(reportDocument, browseFieldName);

        PromptValueEntry pickListOption = PromptValueEntry.createNamed(browseFieldName, pickList, showDescOnly);

        PromptValue promptVal = PromptValue.create(sortMethod, sortByDescenting);
        pickListOption.addPromptValue(promptVal);

        // Number bounds use forNumberRange, and the validated number variant passes the
        // same types to it.
        ParameterFieldState pfo = ParameterFieldState.createFull(
                    disallowEditing,
                    allowMultipleValues,
                    discreteValuesOnly,
                    allowRange,
                    allowDiscreteRange,
                    showOnPanel,
                    ParameterValueFilterInfo.forNumberRange(defaultMin, defaultMax) );

        Command result = new NewParameterCommand(
            reportDocument,
            parameterName,
            promptText,
            false,
            pfo,
            pickListOption );

        ((NewParameterCommand)result).checkNameAvailable();

        // log command result
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCreateCommand(logger, logLevel, className, result, false, reportDocument, null);
        }

        return result;
    }

    /**
     * Create a new parameter field with a number value range that sorts with the report's
     * sort options. At least one of the bounds must be given. The parameter name is not
     * checked for duplicates here.
     * @param reportDocument The ReportDocument to receive the parameter.
     * @param parameterName The name of the parameter.
     * @param promptText The prompt string for the parameter.
     * @param browseFieldName The name of the field to browse for values.
     * @param pickList The pick list values.
     * @param defaultMin The minimum value.
     * @param defaultMax The maximum value.
     * @param sortMethod The pick list sort method.
     * @param showDescOnly Should the pick list show only descriptions?
     * @param showOnPanel How the parameter shows on the viewer panel.
     * @return A command that creates a parameter field.
     * @exception InvalidArgumentException A required argument is null, both bounds are null,
     * or the browse field check fails.
     */

    public static Command createValidatedNumberParameter(
            ReportDocument reportDocument,
            String parameterName,
            String promptText,
            boolean disallowEditing,
            boolean allowMultipleValues,
            boolean discreteValuesOnly,
            boolean allowRange,
            boolean allowDiscreteRange,
            String browseFieldName,
            PromptValueDataList pickList,
            NumberValue defaultMin,
            NumberValue defaultMax,
            SortMethod sortMethod,
            boolean sortByDescenting,
            boolean showDescOnly,
            ParameterFieldDefinition.ShowOnViewerPanelType showOnPanel
            )
            throws InvalidArgumentException
    {
        if (logger.isEnabled(logLevel))
        {
            // The showDescOnly label here has no equals sign, unlike the other factories.
            Object[] args = new Object[]{
                    "name=" + parameterName,
                    "promptText=" + CommandLogHelper.quote(promptText),
                    "disallowEditing=" + disallowEditing,
                    "allowMultipleValues=" + allowMultipleValues,
                    "discreteValues=" + discreteValuesOnly,
                    "ranges=" + allowRange,
                    "discreteAndRanges=" + allowDiscreteRange,
                    "browseFieldName=" + browseFieldName,
                    "pickList=" + pickList,
                    "minSize=" + defaultMin,
                    "maxSize=" + defaultMax,
                    "sortMethod=" + sortMethod,
                    "sortBasedOnDesc=" + sortByDescenting,
                    "showDescOnly" + showDescOnly,
                    "showOnPanel" + showOnPanel
            };
            CommandLogHelper.logCreateCommand(logger, logLevel, className, null, true, reportDocument, args);
        }

        if (reportDocument == null
            || parameterName == null
            || promptText == null
            || browseFieldName == null
            || pickList == null
            || sortMethod == null)
        {
            throw new InvalidArgumentException();
        }

        // At least one bound is required, for example min=10 with max=null passes, but both null
        // throws.
        if (defaultMin == null && defaultMax == null)
        {
            throw new InvalidArgumentException();
        }

        // Only the browse field name is checked in this factory; the parameter name waits for
        // redo() to check it.
        EditParameterCommand.validateBrowseField(reportDocument, browseFieldName);

        PromptValueEntry pickListOption = PromptValueEntry.createNamed(browseFieldName, pickList, showDescOnly);

        // The report definition is read to get sort options for the pick list; the assert states
        // that a document always has one here.
        ReportDefinition reportDef = reportDocument.getReportDefinition();
        CrystalAssert.assertTrue(reportDef != null);

        // Passing the report sort options makes the pick list sort follow the report, unlike the
        // plain number factory.
        PromptValue promptVal = PromptValue.createWithComparator(sortMethod, sortByDescenting, reportDef.getCollator());
        pickListOption.addPromptValue(promptVal);

        ParameterFieldState pfo = ParameterFieldState.createFull(
                disallowEditing,
                allowMultipleValues,
                discreteValuesOnly,
                allowRange,
                allowDiscreteRange,
                showOnPanel,
                ParameterValueFilterInfo.forNumberRange(defaultMin, defaultMax));

        Command result = new NewParameterCommand(
            reportDocument,
            parameterName,
            promptText,
            false,
            pfo,
            pickListOption );

        ((NewParameterCommand)result).checkNameAvailable();

        // log command result
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCreateCommand(logger, logLevel, className, result, false, reportDocument, null);
        }

        return result;

    }

    /**
     * Create a new parameter field with a string value type and an edit mask.
     * @param reportDocument The ReportDocument to receive the parameter.
     * @param parameterName The name of the parameter.
     * @param promptText The prompt string for the parameter.
     * @param browseFieldName The name of the field to browse for values.
     * @param pickList The pick list values.
     * @param mask The edit mask.
     * @param sortMethod The pick list sort method.
     * @param showDescOnly Should the pick list show only descriptions?
     * @param showOnPanel How the parameter shows on the viewer panel.
     * @return A command that creates a parameter field.
     * @exception InvalidArgumentException A required argument is null or a name check fails.
     */
    public static Command createMaskedParameter(
            ReportDocument reportDocument,
            String parameterName,
            String promptText,
            boolean disallowEditing,
            boolean allowMultipleValues,
            boolean discreteValuesOnly,
            boolean allowRange,
            boolean allowDiscreteRange,
            String browseFieldName,
            PromptValueDataList pickList,
            String mask,
            SortMethod sortMethod,
            boolean sortByDescenting,
            boolean showDescOnly,
            ParameterFieldDefinition.ShowOnViewerPanelType showOnPanel)
            throws InvalidArgumentException
    {
        // log command arguments
        if (logger.isEnabled(logLevel))
        {
            // The mask is passed through formatValue in the log, as the prompt text is.
            Object[] args = new Object[]{
                    "name=" + parameterName,
                    "promptText=" + CommandLogHelper.quote(promptText),
                    "disallowEditing=" + disallowEditing,
                    "allowMultipleValues=" + allowMultipleValues,
                    "discreteValues=" + discreteValuesOnly,
                    "ranges=" + allowRange,
                    "discreteAndRanges=" + allowDiscreteRange,
                    "browseFieldName=" + browseFieldName,
                    "pickList=" + pickList,
                    "mask=" + CommandLogHelper.quote(mask),
                    "sortMethod=" + sortMethod,
                    "sortBasedOnDesc=" + sortByDescenting,
                    "showDescOnly=" + showDescOnly,
                    "showOnPanel" + showOnPanel
            };
            CommandLogHelper.logCreateCommand(logger, logLevel, className, null, true, reportDocument, args);
        }

        // check arguments
        if (reportDocument == null
            || parameterName == null
            || promptText == null
            || browseFieldName == null
            || pickList == null
            || mask == null
            || sortMethod == null)
        {
            // The mask is required for this factory, added to the usual six required arguments.
            throw new InvalidArgumentException();
        }

        EditParameterCommand.validateBrowseField(reportDocument, browseFieldName);

        PromptValueEntry pickListOption = PromptValueEntry.createNamed(browseFieldName, pickList, showDescOnly);

        // Like the validated number factory, the masked factory reads report sort options for the
        // pick list.
        ReportDefinition reportDef = reportDocument.getReportDefinition();
        CrystalAssert.assertTrue(reportDef != null);

        PromptValue promptVal = PromptValue.createWithComparator(sortMethod, sortByDescenting, reportDef.getCollator());
        pickListOption.addPromptValue(promptVal);

        // The filter info holds only the mask; a masked string parameter has no min or max bounds.
        ParameterFieldState pfo = ParameterFieldState.createFull(
                    disallowEditing,
                    allowMultipleValues,
                    discreteValuesOnly,
                    allowRange,
                    allowDiscreteRange,
                    showOnPanel,
                    ParameterValueFilterInfo.forPattern(mask) );

        Command result = new NewParameterCommand(
            reportDocument,
            parameterName,
            promptText,
            false,
            pfo,
            pickListOption );

        ((NewParameterCommand)result).checkNameAvailable();

        // log command result
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCreateCommand(logger, logLevel, className, result, false, reportDocument, null);
        }

        return result;

    }

    /**
     * Create a new parameter field with a time value range.
     * @param reportDocument The ReportDocument to receive the created parameter.
     * @param parameterName The name of the parameter.
     * @param promptText The prompt string for the parameter.
     * @param browseFieldName The name of the field to browse for values.
     * @param pickList The pick list values.
     * @param defaultMin The first time.
     * @param defaultMax The last time.
     * @param sortMethod The pick list sort method.
     * @param showDescOnly Should the pick list show only descriptions?
     * @param showOnPanel How the parameter shows on the viewer panel.
     * @return A command that creates a parameter field.
     * @exception InvalidArgumentException A required argument is null or a name check fails.
     */
    public static Command createTimeParameter(
            ReportDocument reportDocument,
            String parameterName,
            String promptText,
            boolean disallowEditing,
            boolean allowMultipleValues,
            boolean discreteValuesOnly,
            boolean allowRange,
            boolean allowDiscreteRange,
            String browseFieldName,
            PromptValueDataList pickList,
            TimeValue defaultMin,
            TimeValue defaultMax,
            SortMethod sortMethod,
            boolean sortByDescenting,
            boolean showDescOnly,
            ParameterFieldDefinition.ShowOnViewerPanelType showOnPanel
            )
            throws InvalidArgumentException
    {
        // log command arguments
        if (logger.isEnabled(logLevel))
        {
            // firstTime and lastTime label the time bounds in the log.
            Object[] args = new Object[]{
                    "name=" + parameterName,
                    "promptText=" + CommandLogHelper.quote(promptText),
                    "disallowEditing=" + disallowEditing,
                    "allowMultipleValues=" + allowMultipleValues,
                    "discreteValues=" + discreteValuesOnly,
                    "ranges=" + allowRange,
                    "discreteAndRanges=" + allowDiscreteRange,
                    "browseFieldName=" + browseFieldName,
                    "pickList=" + pickList,
                    "firstTime=" + defaultMin,
                    "lastTime=" + defaultMax,
                    "sortMethod=" + sortMethod,
                    "sortBasedOnDesc=" + sortByDescenting,
                    "showDescOnly=" + showDescOnly,
                    "showOnPanel" + showOnPanel
            };
            CommandLogHelper.logCreateCommand(logger, logLevel, className, null, true, reportDocument, args);
        }

        // check arguments
        if (reportDocument == null
            || parameterName == null
            || promptText == null
            || browseFieldName == null
            || pickList == null
            || sortMethod == null)
        {
            // Either time bound may be null here.
            throw new InvalidArgumentException();
        }

        EditParameterCommand.validateBrowseField(reportDocument, browseFieldName);

        PromptValueEntry pickListOption = PromptValueEntry.createNamed(browseFieldName, pickList, showDescOnly);

        // Time parameters sort without report sort options.
        PromptValue promptVal = PromptValue.create(sortMethod, sortByDescenting);
        pickListOption.addPromptValue(promptVal);

        ParameterFieldState pfo = ParameterFieldState.createFull(
                    disallowEditing,
                    allowMultipleValues,
                    discreteValuesOnly,
                    allowRange,
                    allowDiscreteRange,
                    showOnPanel,
                    ParameterValueFilterInfo.forTimeRange(defaultMin, defaultMax) );

        Command result = new NewParameterCommand(
            reportDocument,
            parameterName,
            promptText,
            false,
            pfo,
            pickListOption );

        ((NewParameterCommand)result).checkNameAvailable();

        // log command result
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCreateCommand(logger, logLevel, className, result, false, reportDocument, null);
        }

        return result;

    }

    /**
     * Create a new parameter field from a value type.
     * @param reportDocument The ReportDocument to receive the created parameter.
     * @param parameterName The name of the parameter.
     * @param promptText The prompt string for the parameter.
     * @param valueType The value type for the parameter.
     * @return A command that creates a parameter field.
     * @exception InvalidArgumentException The reportDocument, parameterName, promptText or
     * valueType is null, or the name is a duplicate.
     */
    public static Command createTypedParameter(
            ReportDocument reportDocument,
            String parameterName,
            String promptText,
            ValueType valueType)
            throws InvalidArgumentException
    {
        // check arguments
        if (reportDocument == null
            || parameterName == null
            || promptText == null
            || valueType == null)
        {
            // This factory does no logging, unlike the others.
            throw new InvalidArgumentException();
        }

        // The pick list is created from the value type, so it starts with no caller-supplied
        // values.
        PromptValueDataList pickList = new PromptValueDataList(valueType);

        PromptValueEntry pickListOption = PromptValueEntry.create(pickList);

        // The options carry only type-based filter info, with panel, grouping and range flags left
        // to the create overload's defaults.
        ParameterFieldState pfo = ParameterFieldState.createDefault(
                ParameterValueFilterInfo.forType(valueType));

        // true is passed as fromValueType, the only factory that does so.
        Command result = new NewParameterCommand(
            reportDocument,
            parameterName,
            promptText,
            true,
            pfo,
            pickListOption );

        ((NewParameterCommand)result).checkNameAvailable();

        return result;

    }

    /**
     * Constructor. The factory objects are responsible for checking arguments.
     */
    private NewParameterCommand(
            ReportDocument reportDocument,
            String parameterName,
            String promptText,
            boolean fromValueType,
            ParameterFieldState valueOptions,
            PromptValueEntry pickListOptions )
    {
        // The document is kept by the base command, which getCurrentReportDefinition() and
        // getReportDocument() read back.
        super(reportDocument, className );
        this.parameterName = parameterName;
        this.promptText = promptText;
        this.fromValueType = fromValueType;
        this.valueOptions = valueOptions;
        this.pickListOptions = pickListOptions;
    }

    /**
     * Check whether the parameter name is available. The factories and redo() call this
     * method; it throws if a field with the parameter name already exists.
     */
    public void checkNameAvailable()
            throws InvalidArgumentException
    {
        // check the parameter name
        FieldDefinition field =
                getCurrentReportDefinition().getFieldManager().findFieldByName(parameterName);
        // Any existing field with this name blocks creation, not only another parameter, since the
        // lookup is by name across the field manager.
        if (field != null)
        {
            throw new InvalidArgumentException(
                ReportDefinitionResources.getFactory(),
                "ParameterFieldNameIsDuplicate",
                parameterName);
        }
    }

    /**
     * Redo the command. It checks the name and invokes the create method on the
     * ReportDefinition.
     * @exception CrystalException Something went wrong.
     */
    @Override
    protected void redo()
            throws CrystalException
    {
        // log redo command start
        if (logger.isEnabled(logLevel))
        {
            // The entry record is logged before the name check, so a failed redo still leaves a
            // start record.
            CommandLogHelper.logRedo(logger, logLevel, className, this, true, getReportDocument());
        }

        // check the parameter name
        checkNameAvailable();

        // create the parameter field
        ReportDefinition reportDefinition = getCurrentReportDefinition();
        CrystalAssert.assertTrue(reportDefinition != null);
        // The field is created from the option objects stored at build time; repeated redo calls
        // reuse the same objects.
        ParameterFieldDefinition created = reportDefinition.createParameterField(
                                                parameterName,
                                                promptText,
                                                fromValueType,
                                                valueOptions,
                                                pickListOptions);
        // The new field's ID is kept so undo() can find the field later without relying on its
        // name.
        createdFieldId = created.getFieldID();

        // log redo command result
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logRedo(logger, logLevel, className, this, false, getReportDocument());
        }

    }

    /**
     * Is this command undoable? Yes.
     */
    @Override
    public boolean isUndoable()
    {
        return true;
    }

    /**
     * Undo the command. It simply invokes the delete method on the ReportDefinition.
     * @exception CrystalException Something went wrong.
     */
    @Override
    protected void undo()
            throws CrystalException
    {
        // log undo command start
        if (logger.isEnabled(logLevel))
        {
            // The entry record is logged before the field lookup, so a failed undo still leaves a
            // start record.
            CommandLogHelper.logUndo(logger, logLevel, className, this, true, getReportDocument());
        }

        // check field manager state
        ReportDefinition reportDefinition = getCurrentReportDefinition();
        CrystalAssert.assertTrue(reportDefinition != null);
        IFieldManager fieldManager = reportDefinition.getFieldManager();
        CrystalAssert.assertTrue(reportDefinition != null);

        // get the parameter field
        FieldDefinition fieldDef = fieldManager.getFieldByID(createdFieldId);
        // A missing field means redo() has not run or the field was already removed; undo then
        // throws instead of doing nothing.
        if (fieldDef == null)
        {
            throw new ReportModificationException(
                ReportDefinitionResources.getFactory(),
                "ParameterFieldDoesNotExist");
        }
        // The ID came from a created parameter field, so any other field type here breaks the
        // command's own invariant.
        CrystalAssert.assertTrue(fieldDef instanceof ParameterFieldDefinition);
        ParameterFieldDefinition parameterField = (ParameterFieldDefinition)fieldDef;

        // remove the parameter field
        reportDefinition.removeParameterField(parameterField);

        // log undo command result
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel, className, this, false, getReportDocument());
        }

    }
}
