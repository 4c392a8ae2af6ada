package com.dranetor.reports.reportdefinition;

import com.torvevia.prompting.objectmodel.common.IPromptValue;
import com.torvevia.reports.datamodel.DFException;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * EditParameterCommand provides access to a command that sets the prompt text and
 * prompting settings on an existing parameter field.
 */
public class EditParameterCommand extends ReportCommand
{

    /**
     * These four values are fixed at creation and define the post-perform state. Redo after undo
     * reapplies exactly these values.
     */
    private final String promptText;
    private final ParameterFieldOptions parameterSettings;
    private final PromptValueHolder promptSettings;
    private final FieldID fieldID;

    /**
     * These hold the field's state as read in setup, and undo writes them back. They are null
     * until setup has run.
     */
    private String            previousPromptText;
    private ParameterFieldOptions previousParameterSettings;
    private PromptValueHolder previousPromptSettings;

    /**
     * The logger name below is built from this name as the ReportCommand logger prefix plus
     * ".EditParameterCommand", so renaming this string changes which logger configuration applies.
     */
    private static String commandName = "EditParameterCommand";

    private static Logger log =
        LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);

    /**
     * Create a command to set all settings on a boolean parameter field.
     * 
     * @param rdoc The report document to bind this command to.
     * @param newField The boolean parameter field to update
     * @param promptText The new prompt text
     * @param groupNum The parameter group number this parameter is in
     * @param mutuallyExclusiveGroup Whether the group is mutually exclusive
     * @param pickList The range of values to populate the pick list with
     * @param initialValues The (points into) the initial values of the parameter.
     * @param showDescOnly Whether the viewer will display the desc column only
     * @return a command object which when performed, updates the parameter.
     */
    public static Command createBooleanParameter(
        ReportDocument rdoc,
        ParameterFieldDefinition newField,
        String promptText,
        boolean allowMultipleValues,
        int groupNum,
        boolean mutuallyExclusiveGroup,
        PromptValueDataList pickList,
        IPromptValue.IPromptValueList initialValues,
        boolean showDescOnly,

        ParameterFieldDefinition.ShowOnViewerPanelType showOnViewerPanel,
        boolean allowNullValues)
    {
        // The argument array is built only when the level is enabled, which avoids the string
        // building for calls that are not logged.
        if (log.isEnabled(logLevel))
        {
            Object[] args =
                new Object[]
                {
                    "parameterField=" + newField,
                    "promptText=" + CommandLogHelper.quote(promptText),
                    "partOfGroup=" + allowMultipleValues,
                    "groupNum=" + groupNum,
                    "mutuallyExclusiveGroup=" + mutuallyExclusiveGroup,
                    "pickList=" + pickList,
                    "initialValues" + initialValues,
                    "showDescOnly" + showDescOnly,
                    "showOnPanel" + showOnViewerPanel };
            // The first log call passes a null command and true because the command does not exist
            // yet. The second call, after creation, passes the command and false.
            CommandLogHelper.logCommand(
                log,
                logLevel,
                commandName,
                null,
                true,
                rdoc,
                args);
        }

        // basic assertions for this type
        assert (rdoc != null
            && newField != null
            && promptText != null
            && pickList != null
            && initialValues != null);
        // The group number must lie in 0..255 inclusive, so -1 and 256 both throw. This check runs
        // after the request has been logged and before any settings object is built, so a rejected
        // call still appears in the log but never produces a command.
        if (groupNum < 0 || groupNum > 255)
        {
            throw new GeneralException(
                "JRC00001075",
                "",
                ReportDefinitionResources.getFactory(),
                "InvalidBooleanParameterGroupNumber");
        }

        // Boolean parameters take no browse field, so nothing is validated and the pick list
        // holder is built from the list and the show-description flag alone.
        PromptValueHolder promptSettings =
            PromptValueHolder.fromListWithFlag(
                pickList,
                showDescOnly);

        // Boolean parameters get an empty filter, so no minimum or maximum applies. The group
        // number and mutual exclusivity flag are carried in the field options instead.
        ParameterFieldOptions fieldSettings = ParameterFieldOptions.create(
                allowNullValues,
                showOnViewerPanel,
                allowMultipleValues,
                groupNum,
                mutuallyExclusiveGroup,
                ParameterValueFilterInfo.empty(),
                initialValues);

        // Only the field's ID is kept, so newField is used only to obtain it here. Later steps
        // look the field up again in the document.
        EditParameterCommand command =
            new EditParameterCommand(
                rdoc,
                newField.getFieldID(),
                promptText,
                fieldSettings,
                promptSettings);

        // The command is logged after construction but before it is performed, so this entry
        // records creation, not a document change.
        if (log.isEnabled(logLevel))
        {
            CommandLogHelper.logCommand(
                log,
                logLevel,
                commandName,
                command,
                false,
                rdoc,
                null);
        }
        return command;

    }

    /**
     * Create a command to set all settings on a currency parameter field.
     * The command when performed, will update the parameter with the new settings
     * including min and max values restriction.
     * 
     * @param rdoc The report document to bind this command to.
     * @param newField The currency parameter field to update
     * @param promptText The new prompt text
     * @param allowMultipleValues Whether the user can provide multiple values
     * @param discreteValues Whether the parameter is limited to discrete values
     * @param ranges Whether the discrete values are interpreted as ranges
     * @param browseFieldName The field to get the pick list values from
     * @param pickList The range of values to populate the pick list with
     * @param initialValues The (points into) the initial values of the parameter.
     * @param minSize The lower allowed value for a range
     * @param maxSize The upper allowed value for a range
     * @param sortMethod The sort method of the pick list
     * @param sortBasedOnDesc Whether the pick list is sorted on the descriptions
     * @param showDescOnly Whether the viewer will display the desc column only
     * @return a command object which when performed, updates the parameter.
     */
    public static Command createCurrencyParameter(
        ReportDocument rdoc,
        ParameterFieldDefinition newField,
        String promptText,
        boolean allowNullValues,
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

        ParameterFieldDefinition.ShowOnViewerPanelType showOnViewerPanel,
        boolean allowMaxNullValues)
    {
        if (log.isEnabled(logLevel))
        {
            Object[] args =
                new Object[]
                {
                    "parameterField=" + newField,
                    "promptText=" + CommandLogHelper.quote(promptText),
                    "disallowEditing=" + allowNullValues,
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
                    "showOnPanel" + showOnViewerPanel };
            CommandLogHelper.logCommand(
                log,
                logLevel,
                commandName,
                null,
                true,
                rdoc,
                args);
        }

        // basic assertions for this type
        assert (rdoc != null
            && newField != null
            && promptText != null
            && browseFieldName != null
            && pickList != null
            && initialValues != null
            && sortMethod != null);

        // The browse field is validated before the prompt holder and the command are built, so an
        // invalid name throws before any command exists and the document is left untouched.
        validateBrowseFieldName(rdoc, browseFieldName);
        PromptValueHolder promptSettings =
            PromptValueHolder.fromNamedList(
                browseFieldName,
                pickList,
                showDescOnly);

        // Sort order is stored on the prompt holder, not on the field options, so undo restores it
        // together with the pick list.
        promptSettings.setValueType(
            PromptValueType2.of(sortMethod, sortBasedOnDesc));

        // The same option set is used by every typed factory; only the filter passed below differs
        // by value type.
        ParameterFieldOptions fieldSettings = ParameterFieldOptions.create(
                allowNullValues,
                allowMultipleValues,
                discreteValues,
                ranges,
                allowMaxNullValues,
                showOnViewerPanel,
                ParameterValueFilterInfo.forCurrency(minSize, maxSize),
                initialValues);

        EditParameterCommand command =
            new EditParameterCommand(
                rdoc,
                newField.getFieldID(), 
                promptText,
                fieldSettings,
                promptSettings);

        if (log.isEnabled(logLevel))
        {
            // The command is logged with false once it has been created, matching the entry logged
            // before validation.
            CommandLogHelper.logCommand(
                log,
                logLevel,
                commandName,
                command,
                false,
                rdoc,
                null);
        }

        return command;

    }

    /**
     * Create a command to set all settings on a date parameter field.
     * The command when performed, will update the parameter with the new settings
     * including min and max values restriction.
     * 
     * @param rdoc The report document to bind this command to.
     * @param newField The date parameter field to update
     * @param promptText The new prompt text
     * @param allowMultipleValues Whether the user can provide multiple values
     * @param discreteValues Whether the parameter is limited to discrete values
     * @param ranges Whether the discrete values are interpreted as ranges
     * @param browseFieldName The field to get the pick list values from
     * @param pickList The range of values to populate the pick list with
     * @param initialValues The (points into) the initial values of the parameter.
     * @param minSize The lower allowed value for a range
     * @param maxSize The upper allowed value for a range
     * @param sortMethod The sort method of the pick list
     * @param sortBasedOnDesc Whether the pick list is sorted on the descriptions
     * @param showDescOnly Whether the viewer will display the desc column only
     * @return a command object which when performed, updates the parameter.
     */
    public static Command createDateParameter(
        ReportDocument rdoc,
        ParameterFieldDefinition newField,
        String promptText,
        boolean allowNullValues,
        boolean allowMultipleValues,
        boolean discreteValues,
        boolean ranges,
        String browseFieldName,
        PromptValueDataList pickList,
        IPromptValue.IPromptValueList initialValues,
        DateValue minSize,
        DateValue maxSize,
        SortMethod sortMethod,
        boolean sortBasedOnDesc,
        boolean showDescOnly,

        ParameterFieldDefinition.ShowOnViewerPanelType showOnViewerPanel,
        boolean allowMaxNullValues)

    {
        if (log.isEnabled(logLevel))
        {
            Object[] args =
                new Object[]
                {
                    "parameterField=" + newField,
                    "promptText=" + CommandLogHelper.quote(promptText),
                    "disallowEditing=" + allowNullValues,
                    "allowMultipleValues=" + allowMultipleValues,
                    "discreteValues=" + discreteValues,
                    "ranges=" + ranges,
                    "browseFieldName=" + browseFieldName,
                    "pickList=" + pickList,
                    "initialValues" + initialValues,
                    "firstDate=" + minSize,
                    "lastDate=" + maxSize,
                    "sortMethod=" + sortMethod,
                    "sortBasedOnDesc=" + sortBasedOnDesc,
                    "showDescOnly=" + showDescOnly,
                    "showOnPanel" + showOnViewerPanel };
            CommandLogHelper.logCommand(
                log,
                logLevel,
                commandName,
                null,
                true,
                rdoc,
                args);
        }

        // basic assertions for this type
        assert (rdoc != null
            && newField != null
            && promptText != null
            && browseFieldName != null
            && pickList != null
            && initialValues != null
            && sortMethod != null);

        // The browse field is checked before the prompt holder is built, as in the other typed
        // factories, so a bad name throws before a command exists.
        validateBrowseFieldName(rdoc, browseFieldName);

        PromptValueHolder promptSettings =
            PromptValueHolder.fromNamedList(
                browseFieldName,
                pickList,
                showDescOnly);
        promptSettings.setValueType(
            PromptValueType2.of(sortMethod, sortBasedOnDesc));

        ParameterFieldOptions fieldSettings = ParameterFieldOptions.create(
                allowNullValues,
                allowMultipleValues,
                discreteValues,
                ranges,
                allowMaxNullValues,
                showOnViewerPanel,
                ParameterValueFilterInfo.forDate(minSize, maxSize),
                initialValues);

        EditParameterCommand command =
            new EditParameterCommand(
                rdoc,
                newField.getFieldID(), 
                promptText,
                fieldSettings,
                promptSettings);

        if (log.isEnabled(logLevel))
        {
            CommandLogHelper.logCommand(
                log,
                logLevel,
                commandName,
                command,
                false,
                rdoc,
                null);
        }
        return command;

    }

    /**
     * Create a command to set all settings on a datetime parameter field.
     * The command when performed, will update the parameter with the new settings
     * including min and max values restriction.
     * @param rdoc The report document to bind this command to.
     * @param newField The datetime parameter field to update
     * @param promptText The new prompt text
     * @param allowMultipleValues Whether the user can provide multiple values
     * @param discreteValues Whether the parameter is limited to discrete values
     * @param ranges Whether the discrete values are interpreted as ranges
     * @param browseFieldName The field to get the pick list values from
     * @param pickList The range of values to populate the pick list with
     * @param initialValues The (points into) the initial values of the parameter.
     * @param minSize The lower allowed value for a range
     * @param maxSize The upper allowed value for a range
     * @param sortMethod The sort method of the pick list
     * @param sortBasedOnDesc Whether the pick list is sorted on the descriptions
     * @param showDescOnly Whether the viewer will display the desc column only
     * @return a command object which when performed, updates the parameter.
     */
    public static Command createDateTimeParameter(
        ReportDocument rdoc,
        ParameterFieldDefinition newField,
        String promptText,
        boolean allowNullValues,
        boolean allowMultipleValues,
        boolean discreteValues,
        boolean ranges,
        String browseFieldName,
        PromptValueDataList pickList,
        IPromptValue.IPromptValueList initialValues,
        DateTimeValue minSize,
        DateTimeValue maxSize,
        SortMethod sortMethod, 
        boolean sortBasedOnDesc,
        boolean showDescOnly,

        ParameterFieldDefinition.ShowOnViewerPanelType showOnViewerPanel,
        boolean allowMaxNullValues)

    {
        if (log.isEnabled(logLevel))
        {
            Object[] args =
                new Object[]
                {
                    "parameterField=" + newField,
                    "promptText=" + CommandLogHelper.quote(promptText),
                    "disallowEditing=" + allowNullValues,
                    "allowMultipleValues=" + allowMultipleValues,
                    "discreteValues=" + discreteValues,
                    "ranges=" + ranges,
                    "browseFieldName=" + browseFieldName,
                    "pickList=" + pickList,
                    "initialValues" + initialValues,
                    "firstDateTime=" + minSize,
                    "lastDateTime=" + maxSize,
                    "sortMethod=" + sortMethod,
                    "sortBasedOnDesc=" + sortBasedOnDesc,
                    "showDescOnly=" + showDescOnly,
                    "showOnPanel" + showOnViewerPanel };
            CommandLogHelper.logCommand(
                log,
                logLevel,
                commandName,
                null,
                true,
                rdoc,
                args);
        }

        // basic assertions for this type
        assert (rdoc != null
            && newField != null
            && promptText != null
            && browseFieldName != null
            && pickList != null
            && initialValues != null
            && sortMethod != null);

        // The browse field is validated first, so an unknown name stops creation before any
        // settings object is built.
        validateBrowseFieldName(rdoc, browseFieldName);

        PromptValueHolder promptSettings =
            PromptValueHolder.fromNamedList(
                browseFieldName,
                pickList,
                showDescOnly);
        promptSettings.setValueType(
            PromptValueType2.of(sortMethod, sortBasedOnDesc));

        ParameterFieldOptions fieldSettings = ParameterFieldOptions.create(
                allowNullValues,
                allowMultipleValues,
                discreteValues,
                ranges,
                allowMaxNullValues,
                showOnViewerPanel,
                ParameterValueFilterInfo.forDateTime(minSize, maxSize),
                initialValues);

        EditParameterCommand command =
            new EditParameterCommand(
                rdoc,
                newField.getFieldID(), 
                promptText,
                fieldSettings,
                promptSettings);

        if (log.isEnabled(logLevel))
        {
            CommandLogHelper.logCommand(
                log,
                logLevel,
                commandName,
                command,
                false,
                rdoc,
                null);
        }

        return command;

    }

    /**
     * Create a command to set all settings on a number parameter field.
     * The command when performed, will update the parameter with the new settings
     * including min and max values restriction.
     * @param rdoc The report document to bind this command to.
     * @param newField The number parameter field to update
     * @param promptText The new prompt text
     * @param allowMultipleValues Whether the user can provide multiple values
     * @param discreteValues Whether the parameter is limited to discrete values
     * @param ranges Whether the discrete values are interpreted as ranges
     * @param browseFieldName The field to get the pick list values from
     * @param pickList The range of values to populate the pick list with
     * @param initialValues The (points into) the initial values of the parameter.
     * @param minSize The lower allowed value for a range
     * @param maxSize The upper allowed value for a range
     * @param sortMethod The sort method of the pick list
     * @param sortBasedOnDesc Whether the pick list is sorted on the descriptions
     * @param showDescOnly Whether the viewer will display the desc column only
     * @return a command object which when performed, updates the parameter.
     */
    public static Command createNumberParameter(
        ReportDocument rdoc,
        ParameterFieldDefinition newField,
        String promptText,
        boolean allowNullValues,
        boolean allowMultipleValues,
        boolean discreteValues,
        boolean ranges,
        String browseFieldName,
        PromptValueDataList pickList,
        IPromptValue.IPromptValueList initialValues,
        NumberValue minSize,
        NumberValue maxSize,
        SortMethod sortMethod,
        boolean sortBasedOnDesc,
        boolean showDescOnly,

        ParameterFieldDefinition.ShowOnViewerPanelType showOnViewerPanel,
        boolean allowMaxNullValues)
    {
        if (log.isEnabled(logLevel))
        {
            Object[] args =
                new Object[]
                {
                    "parameterField=" + newField,
                    "promptText=" + CommandLogHelper.quote(promptText),
                    "disallowEditing=" + allowNullValues,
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
                    "showOnPanel" + showOnViewerPanel };
            CommandLogHelper.logCommand(
                log,
                logLevel,
                commandName,
                null,
                true,
                rdoc,
                args);
        }

        // basic assertions for this type
        assert (rdoc != null
            && newField != null
            && promptText != null
            && browseFieldName != null
            && pickList != null
            && initialValues != null
            && sortMethod != null);

        // The browse field is checked before anything is built, so an invalid name produces no
        // command.
        validateBrowseFieldName(rdoc, browseFieldName);

        PromptValueHolder promptSettings =
            PromptValueHolder.fromNamedList(
                browseFieldName,
                pickList,
                showDescOnly);
        promptSettings.setValueType(
            PromptValueType2.of(sortMethod, sortBasedOnDesc));

        ParameterFieldOptions fieldSettings = ParameterFieldOptions.create(
                allowNullValues,
                allowMultipleValues,
                discreteValues,
                ranges,
                allowMaxNullValues,
                showOnViewerPanel,
                ParameterValueFilterInfo.forNumber(minSize, maxSize),
                initialValues);

        EditParameterCommand command =
            new EditParameterCommand(
                rdoc,
                newField.getFieldID(), 
                promptText,
                fieldSettings,
                promptSettings);

        if (log.isEnabled(logLevel))
        {
            CommandLogHelper.logCommand(
                log,
                logLevel,
                commandName,
                command,
                false,
                rdoc,
                null);
        }

        return command;

    }

    /**
     * Create a command to set all settings on a parameter field whose pick list
     * is sorted with the report's string comparator.
     * The command when performed, will update the parameter with the new settings
     * including min and max size restriction.
     * @param rdoc The report document to bind this command to.
     * @param newField The parameter field to update
     * @param promptText The new prompt text
     * @param allowMultipleValues Whether the user can provide multiple values
     * @param discreteValues Whether the parameter is limited to discrete values
     * @param ranges Whether the discrete values are interpreted as ranges
     * @param browseFieldName The field to get the pick list values from
     * @param pickList The range of values to populate the pick list with
     * @param initialValues The (points into) the initial values of the parameter.
     * @param minSize The lower allowed size
     * @param maxSize The upper allowed size
     * @param sortMethod The sort method of the pick list
     * @param sortBasedOnDesc Whether the pick list is sorted on the descriptions
     * @param showDescOnly Whether the viewer will display the desc column only
     * @return a command object which when performed, updates the parameter.
     */
    public static Command createLocalizedNumberParameter(
        ReportDocument rdoc,
        ParameterFieldDefinition newField,
        String promptText,
        boolean allowNullValues,
        boolean allowMultipleValues,
        boolean discreteValues,
        boolean ranges,
        String browseFieldName,
        PromptValueDataList pickList,
        IPromptValue.IPromptValueList initialValues,
        NumberValue minSize,
        NumberValue maxSize,
        SortMethod sortMethod,
        boolean sortBasedOnDesc,
        boolean showDescOnly,

        ParameterFieldDefinition.ShowOnViewerPanelType showOnViewerPanel,
        boolean allowMaxNullValues)
    {
        if (log.isEnabled(logLevel))
        {
            Object[] args =
                new Object[]
                {
                    "parameterField=" + newField,
                    "promptText=" + CommandLogHelper.quote(promptText),
                    "disallowEditing=" + allowNullValues,
                    "allowMultipleValues=" + allowMultipleValues,
                    "discreteValues=" + discreteValues,
                    "ranges=" + ranges,
                    "browseFieldName=" + browseFieldName,
                    "pickList=" + pickList,
                    "initialValues=" + initialValues,
                    "minSize=" + minSize,
                    "maxSize=" + maxSize,
                    "sortMethod=" + sortMethod,
                    "sortBasedOnDesc=" + sortBasedOnDesc,
                    "showDescOnly=" + showDescOnly,
                    "showOnPanel" + showOnViewerPanel };
            CommandLogHelper.logCommand(
                log,
                logLevel,
                commandName,
                null,
                true,
                rdoc,
                args);
        }

        // basic assertions for this type
        assert (rdoc != null
            && newField != null
            && promptText != null
            && browseFieldName != null
            && pickList != null
            && initialValues != null
            && (minSize != null || maxSize != null)
            && sortMethod != null);

        // The browse field is validated before the comparator is read from the model.
        validateBrowseFieldName(rdoc, browseFieldName);

        PromptValueHolder promptSettings =
            PromptValueHolder.fromNamedList(
                browseFieldName,
                pickList,
                showDescOnly);
        // The comparator is read from the report definition at the time the command is built. If
        // the report's string comparator changes afterwards, the command keeps the earlier one.
        ReportDefinitionModel model = rdoc.getReportDefinition();
        assert (model != null);

        // Unlike the date, time, number and currency factories, the pick list here is sorted with
        // the report's string comparator rather than the default ordering.
        promptSettings.setValueType(
            PromptValueType2.of(
                sortMethod,
                sortBasedOnDesc,
                model.getStringComparator()));

        // The min and max go to a string length filter, not a numeric range, even though they are
        // NumberValues.
        ParameterFieldOptions fieldSettings = ParameterFieldOptions.create(
                allowNullValues,
                allowMultipleValues,
                discreteValues,
                ranges,
                allowMaxNullValues,
                showOnViewerPanel,
                ParameterValueFilterInfo.forStringLength(minSize, maxSize),
                initialValues);

        EditParameterCommand command =
            new EditParameterCommand(
                rdoc,
                newField.getFieldID(),
                promptText,
                fieldSettings,
                promptSettings);

        if (log.isEnabled(logLevel))
        {
            CommandLogHelper.logCommand(
                log,
                logLevel,
                commandName,
                command,
                false,
                rdoc,
                null);
        }

        return command;

    }

    /**
     * Create a command to set all settings on a string parameter field.
     * The command when performed, will update the parameter with the new settings
     * including the string mask.
     * @param rdoc The report document to bind this command to.
     * @param newField The string parameter field to update
     * @param promptText The new prompt text
     * @param allowMultipleValues Whether the user can provide multiple values
     * @param discreteValues Whether the parameter is limited to discrete values
     * @param ranges Whether the discrete values are interpreted as ranges
     * @param browseFieldName The field to get the pick list values from
     * @param pickList The range of values to populate the pick list with
     * @param initialValues The (points into) the initial values of the parameter.
     * @param mask The mask for the input with the string parameter
     * @param sortMethod The sort method of the pick list
     * @param sortBasedOnDesc Whether the pick list is sorted on the descriptions
     * @param showDescOnly Whether the viewer will display the desc column only
     * @return a command object which when performed, updates the parameter.
     */
    public static Command createStringParameter(
        ReportDocument rdoc,
        ParameterFieldDefinition newField,
        String promptText,
        boolean allowNullValues,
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

        ParameterFieldDefinition.ShowOnViewerPanelType showOnViewerPanel,
        boolean allowMaxNullValues)
    {
        if (log.isEnabled(logLevel))
        {
            Object[] args =
                new Object[]
                {
                    "parameterField=" + newField,
                    "promptText=" + CommandLogHelper.quote(promptText),
                    "disallowEditing=" + allowNullValues,
                    "allowMultipleValues=" + allowMultipleValues,
                    "discreteValues=" + discreteValues,
                    "initialValues=" + initialValues,
                    "ranges=" + ranges,
                    "browseFieldName=" + browseFieldName,
                    "pickList=" + pickList,
                    "mask=" + CommandLogHelper.quote(mask),
                    "sortMethod=" + sortMethod,
                    "sortBasedOnDesc=" + sortBasedOnDesc,
                    "showDescOnly=" + showDescOnly,
                    "showOnPanel" + showOnViewerPanel };
            CommandLogHelper.logCommand(
                log,
                logLevel,
                commandName,
                null,
                true,
                rdoc,
                args);
        }

        // basic assertions for this type
        assert (rdoc != null
            && newField != null
            && promptText != null
            && browseFieldName != null
            && pickList != null
            && initialValues != null
            && mask != null
            && sortMethod != null);

        // The browse field is checked before the report definition is read for its comparator.
        validateBrowseFieldName(rdoc, browseFieldName);

        PromptValueHolder promptSettings =
            PromptValueHolder.fromNamedList(
                browseFieldName,
                pickList,
                showDescOnly);
        ReportDefinitionModel model = rdoc.getReportDefinition();
        assert (model != null);

        // String pick lists are sorted with the report's string comparator, which is fixed when
        // the command is created.
        promptSettings.setValueType(
            PromptValueType2.of(
                sortMethod,
                sortBasedOnDesc,
                model.getStringComparator()));

        ParameterFieldOptions fieldSettings = ParameterFieldOptions.create(
                allowNullValues,
                allowMultipleValues,
                discreteValues,
                ranges,
                allowMaxNullValues,
                showOnViewerPanel,
                ParameterValueFilterInfo.forString(mask),
                initialValues);

        EditParameterCommand command =
            new EditParameterCommand(
                rdoc,
                newField.getFieldID(), 
                promptText,
                fieldSettings,
                promptSettings);

        if (log.isEnabled(logLevel))
        {
            CommandLogHelper.logCommand(
                log,
                logLevel,
                commandName,
                command,
                false,
                rdoc,
                null);
        }

        return command;

    }

    /**
     * Create a command to set all settings on a time parameter field.
     * The command when performed, will update the parameter with the new settings
     * including min and max values restriction.
     * @param rdoc The report document to bind this command to.
     * @param newField The time parameter field to update
     * @param promptText The new prompt text
     * @param allowMultipleValues Whether the user can provide multiple values
     * @param discreteValues Whether the parameter is limited to discrete values
     * @param ranges Whether the discrete values are interpreted as ranges
     * @param browseFieldName The field to get the pick list values from
     * @param pickList The range of values to populate the pick list with
     * @param initialValues The (points into) the initial values of the parameter.
     * @param minSize The lower allowed value for a range
     * @param maxSize The upper allowed value for a range
     * @param sortMethod The sort method of the pick list
     * @param sortBasedOnDesc Whether the pick list is sorted on the descriptions
     * @param showDescOnly Whether the viewer will display the desc column only
     * @return a command object which when performed, updates the parameter.
     */
    public static Command createTimeParameter(
        ReportDocument rdoc,
        ParameterFieldDefinition newField,
        String promptText,
        boolean allowNullValues,
        boolean allowMultipleValues,
        boolean discreteValues,
        boolean ranges,
        String browseFieldName,
        PromptValueDataList pickList,
        IPromptValue.IPromptValueList initialValues,
        TimeValue minSize,
        TimeValue maxSize,
        SortMethod sortMethod,
        boolean sortBasedOnDesc,
        boolean showDescOnly,

        ParameterFieldDefinition.ShowOnViewerPanelType showOnViewerPanel,
        boolean allowMaxNullValues)
    {
        if (log.isEnabled(logLevel))
        {
            Object[] args =
                new Object[]
                {
                    "parameterField=" + newField,
                    "promptText=" + CommandLogHelper.quote(promptText),
                    "disallowEditing=" + allowNullValues,
                    "allowMultipleValues=" + allowMultipleValues,
                    "discreteValues=" + discreteValues,
                    "ranges=" + ranges,
                    "browseFieldName=" + browseFieldName,
                    "pickList=" + pickList,
                    "initialValues" + initialValues,
                    "firstTime=" + minSize,
                    "lastTime=" + maxSize,
                    "sortMethod=" + sortMethod,
                    "sortBasedOnDesc=" + sortBasedOnDesc,
                    "showDescOnly=" + showDescOnly,
                    "showOnPanel" + showOnViewerPanel };
            CommandLogHelper.logCommand(
                log,
                logLevel,
                commandName,
                null,
                true,
                rdoc,
                args);
        }

        // basic assertions for this type
        assert (rdoc != null
            && newField != null
            && promptText != null
            && browseFieldName != null
            && pickList != null
            && initialValues != null
            && sortMethod != null);

        // The browse field is validated first, so an unknown name means no command and no change
        // to the document.
        validateBrowseFieldName(rdoc, browseFieldName);

        PromptValueHolder promptSettings =
            PromptValueHolder.fromNamedList(
                browseFieldName,
                pickList,
                showDescOnly);
        promptSettings.setValueType(
            PromptValueType2.of(sortMethod, sortBasedOnDesc));

        ParameterFieldOptions fieldSettings = ParameterFieldOptions.create(
                allowNullValues,
                allowMultipleValues,
                discreteValues,
                ranges,
                allowMaxNullValues,
                showOnViewerPanel,
                ParameterValueFilterInfo.forTime(minSize, maxSize),
                initialValues);

        EditParameterCommand command =
            new EditParameterCommand(
                rdoc,
                newField.getFieldID(),
                promptText,
                fieldSettings,
                promptSettings);

        if (log.isEnabled(logLevel))
        {
            CommandLogHelper.logCommand(
                log,
                logLevel,
                commandName,
                command,
                false,
                rdoc,
                null);
        }
        return command;

    }

    /**
     * Create a command to restore a parameter's default settings -- no pick list
     * and unrestricted prompt and data.
     * @param rdoc The report document to bind this command to.
     * @param newField The parameter field to update
     * @param promptText The new prompt text
     * @param valueType The value type of the parameter
     * @return a command object which when performed, updates the parameter.
     */
    static Command createDefaultParameter(
        ReportDocument rdoc,
        ParameterFieldDefinition newField,
        String promptText,
        ValueType valueType)
    {
        // basic assertions for this type
        assert (rdoc != null
            && newField != null
            && promptText != null
            && valueType != null);

        // The default is an empty pick list of the parameter's own value type, with no browse
        // field and no sort settings.
        PromptValueHolder promptSettings =
            PromptValueHolder.fromList(
                new PromptValueDataList(valueType));

        // The filter is built from the value type alone, so no bounds or mask apply. All other
        // options come from the defaults of fromFilter.
        ParameterFieldOptions fieldSettings = ParameterFieldOptions.create(
                ParameterValueFilterInfo.forType(valueType));

        // This factory logs nothing, unlike the public ones, and validates nothing beyond the
        // asserts.
        EditParameterCommand command =
            new EditParameterCommand(
                rdoc,
                newField.getFieldID(), 
                promptText,
                fieldSettings,
                promptSettings);

        return command;

    }


    /**
     * Private constructor
     */
    private EditParameterCommand(
        ReportDocument rdoc,
        FieldID fieldID,
        String promptText,
        ParameterFieldOptions initSettings,
        PromptValueHolder initPickList)
    {
        // The command name is passed to the base class, so every instance of this command reports
        // the same name.
        super(rdoc, commandName);
        // The ID, prompt text and both settings objects are stored as given, without copies, and
        // they are what perform applies on every run.
        this.fieldID = fieldID;
        this.promptText = promptText;
        this.parameterSettings = initSettings;
        this.promptSettings = initPickList;
    }

    /**
     * Make sure the pick list defaults (if any) meet the filter value restriction (if any).
     * <br>
     * Throw an exception if any violation is found.
     */
    static void validateDefaultValues(
        PromptValueDataList pickListDefaults,
        ParameterValueFilterInfo filter)
    {
        // An empty default list always passes. Otherwise the first default the filter rejects
        // throws, and the ones after it are not checked.
        int numDefaults = pickListDefaults.size();
        for (int i=0; i<numDefaults; i++)
        {
            // Each default's stored value, not its description, is tested against the filter.
            if (! filter.matches(pickListDefaults.getData(i).getValue()))
                throw new GeneralException(
                    "JRC00001085",
                    "",
                    ReportDefinitionResources.getFactory(),
                    "ParameterDefaultValueIsInvalid");

        }

    }

    /**
     * Checks that a non-empty browse field name has two dot-separated parts and can be
     * found in the data foundation. Throws an exception otherwise.
     */
    static void validateBrowseFieldName(ReportDocument rdoc, String browseFieldName)
    {
        // An empty browse field name means the pick list has no browse field, so both the format
        // check and the data foundation lookup are skipped and an empty name always passes.
        if (browseFieldName.length() > 0)
        {

            // field is correctly formatted
            if (StringUtil.split(browseFieldName, ".", 2).length != 2)
                throw new GeneralException(
                    "JRC00001086",
                    "",
                    ReportDefinitionResources.getFactory(),
                    "");

            // The definition is fetched from the document at validation time, so the check
            // reflects the data foundation as it stands when the command is created.
            IReportDefinition rdef = rdoc.getReportDefinition();
            try
            {
                // The result is discarded. The call is made only so that a name the data
                // foundation cannot resolve fails here, at command creation, rather than later
                // when the document changes.
                rdef.getDataFoundation().getDataField(browseFieldName);
            }
            catch (DFException e)
            {
                // A lookup failure is rethrown as an unchecked IllegalArgumentException with the
                // DFException as its cause. A badly formatted name throws GeneralException
                // instead, so callers that catch only one of these types will miss the other
                // failure.
                throw new java.lang.IllegalArgumentException(e);
            }

        }

    }

    /**
     * Set up and save all our needed parameters
     */
    @Override
    protected void setup()
    {
        // Setup is logged before and after the state capture, with true and then false marking the
        // two points.
        if (log.isEnabled(logLevel))
        {
            CommandLogHelper.logSetup(
                log,
                logLevel,
                commandName,
                this,
                true,
                getReportDocument());
        }

        // Assertions may be disabled, in which case a null model fails inside findParameterField
        // instead of here.
        ReportDefinitionModel rdef = getReportDefinitionModel();
        assert (rdef != null);
        // The field is looked up by ID each time instead of being held from creation. setup,
        // perform and undo therefore each act on whatever definition the field manager holds at
        // that moment, and a field removed after creation makes each of them throw.
        ParameterFieldDefinition nextPF = findParameterField(rdef);

        // save the old document state(s)
        previousPromptText       = nextPF.getDefaultPromptText();
        // These references are what undo writes back, so setup must run before undo. Until setup
        // runs, all three previous values stay null.
        previousParameterSettings = nextPF.buildOptions();
        previousPromptSettings = nextPF.buildPickList();

        if (log.isEnabled(logLevel))
        {
            CommandLogHelper.logSetup(
                log,
                logLevel,
                commandName,
                this,
                false,
                getReportDocument());
        }
    }

    /**
     * Changes the doc state to reflect the post conditions dictated by the parameters
     */
    @Override
    protected void perform()
    {
        // Perform is logged around the update with the same before and after flags as setup.
        if (log.isEnabled(logLevel))
        {
            CommandLogHelper.logPerform(
                log,
                logLevel,
                commandName,
                this,
                true,
                getReportDocument());
        }

        // Perform applies only the values fixed at creation, because those fields are final.
        // Running perform again after an undo reapplies the same prompt text and settings.
        applyParameters(promptText, parameterSettings, promptSettings);

        if (log.isEnabled(logLevel))
        {
            CommandLogHelper.logPerform(
                log,
                logLevel,
                commandName,
                this,
                false,
                getReportDocument());
        }

    }

    /**
     * Indication of undoable or redoable
     * @return <code>true</code> iff the command is undoable.
     */
    @Override
    public boolean isUndoable()
    {
        // This command always reports itself undoable, which relies on setup having captured the
        // previous state before perform.
        return true;
    }

    /**
     * Sets the document state to that state it was before perform.
     */
    @Override
    protected void undo()
    {
        // Undo logging mirrors perform, so the log shows a matching before and after pair for each
        // undo.
        if (log.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(
                log,
                logLevel,
                commandName,
                this,
                true,
                getReportDocument());
        }

        // Undo goes through the same path as perform, with the values captured in setup. A field
        // deleted between perform and undo makes undo throw rather than silently do nothing.
        applyParameters(
            previousPromptText, 
            previousParameterSettings,
            previousPromptSettings);

        if (log.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(
                log,
                logLevel,
                commandName,
                this,
                false,
                getReportDocument());
        }

    }

    /**
     * Looks up the parameter field this command works on; throws an exception
     * if it does not exist.
     * @param rdef
     */
    private ParameterFieldDefinition findParameterField(ReportDefinitionModel rdef)
    {
        // A null field manager is caught only by the assert below, and only when assertions are
        // enabled.
        IFieldManager fm = rdef.getFieldManager();
        assert (fm != null);
        FieldDefinition def = fm.getFieldById(fieldID);
        // A missing field is reported as a GeneralException, while a field that exists but is not
        // a parameter field is caught only by the assert below. With assertions disabled, that
        // case fails with a ClassCastException on the cast.
        if (def == null)
            throw new GeneralException(
                "JRC00001088", 
                "", 
                ReportDefinitionResources.getFactory(),
                "ParameterFieldDoesNotExist");
        // Assertions run only when the JVM enables them. Without them, this line checks nothing
        // and the cast below is the only guard.
        assert (def instanceof ParameterFieldDefinition);
        return (ParameterFieldDefinition)def;
    }
    
    /**
     * Given a parameter settings, applies the parameter settings.
     *
     * @throws GeneralException when the parameter field does not exist
     */
    private void applyParameters(
        String newPrompt, 
        ParameterFieldOptions newParameterSettings,
        PromptValueHolder newPromptSettings)
    {
        // The field is looked up again here rather than taken from setup, so perform and undo both
        // fail with the missing-field exception if the field has gone.
        ReportDefinitionModel rdef = getReportDefinitionModel();
        assert (rdef != null);
        ParameterFieldDefinition nextPF = findParameterField(rdef);

        // update the model (doc)
        rdef.updateParameterField(
            nextPF,
            newPrompt,
            newParameterSettings,
            newPromptSettings);
    }

}
