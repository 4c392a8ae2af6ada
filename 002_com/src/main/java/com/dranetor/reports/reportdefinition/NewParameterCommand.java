/*
 * Builds undoable commands that add a new parameter field to a report definition. A public static
 * factory exists for each kind of parameter: boolean, currency, date, date-time, number, string
 * bounded by length, string bounded by a mask, time, and subreport link. Each factory checks its
 * inputs and assembles a DefaultValueInfo and a ParameterValueInfo with a type-specific filter. It
 * then builds the command through the private constructor and calls validate before returning it.
 * perform checks the name again, adds the parameter through the report definition and records the
 * new field's ID. undo uses that recorded ID to find and remove the field, so it relies on perform
 * having run first.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.prompting.objectmodel.common.IPromptValue;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;

import org.apache.log4j.Logger;

public class NewParameterCommand extends ReportCommand {

	/**
	 * Passed to the superclass constructor and to every logging call, and also forms the last
	 * segment of the logger category name.
	 */
	private static String commandName = "NewParameterCommand";
	private static Logger logger = Logger.getLogger("com.dranetor.reports.reportdefinition."
			+ commandName);
	/**
	 * The five final fields are captured once at creation and handed unchanged to addNewParameter
	 * in perform.
	 */
	private final String name;
	private final String promptText;
	/**
	 * True only when the subreport-link factory builds the command; every other factory passes
	 * false.
	 */
	private final boolean autoCreated;
	private final ParameterValueInfo parameterValueInfo;
	private final DefaultValueInfo defaultValueInfo;
	/**
	 * Null until perform runs. perform sets it from the field it added, and undo uses it to find
	 * that field again, which is why it cannot be final.
	 */
	private FieldID parameterFieldID;

	/**
	 * Unlike the other value-typed factories, this one rejects null arguments by throwing rather
	 * than by assert, so the check holds even when assertions are disabled. It takes no browse
	 * field or sort options, and it takes isOptional where the others take isRequired.
	 */
	public static Command CreateBooleanParameterCommand(ReportDocument document,
			String name,
			String promptText,
			boolean partOfGroup,
			int groupNum,
			boolean mutuallyExclusiveGroup,
			PromptValueDataList pickList,
			IPromptValue.IPromptValueList initialValues,
			boolean showDescOnly,
			ParameterFieldDefinition.ShowOnViewerPanelType showOnPanel,
			boolean isOptional)
	{
		// The argument array is built only when logPriority is enabled, so the string
		// concatenation costs nothing when logging is off.
		if (logger.isEnabledFor(logPriority))
		{
			Object[] logArgs = {"name=" + name,
					"promptText=" + CommandLogHelper.qualifyText(promptText),
					"partOfGroup=" + partOfGroup,
					"groupNum=" + groupNum,
					"mutuallyExclusiveGroup=" + mutuallyExclusiveGroup,
					"pickList=" + pickList,
					"initialValues" + initialValues,
					"showDescOnly=" + showDescOnly,
					"showOnPanel" + showOnPanel};
			// The first LogCreation call passes a null command and true to record the arguments
			// before the command exists; the call after validate passes the built command and
			// false.
			CommandLogHelper.LogCreation(logger, logPriority, commandName, null, true, document, logArgs);
		}

		// Only the object arguments are checked here; the booleans and showOnPanel are passed on
		// as given.
		if ((document == null) || (name == null) || (promptText == null) || (pickList == null)
				|| (initialValues == null))
		{
			throw new CrystalIllegalArgumentException("JRC00004435");
		}

		// groupNum must lie in 0 to 255 inclusive: 0 and 255 pass, while -1 or 256 throw before
		// any info object is built.
		if ((groupNum < 0) || (groupNum > 255))
		{
			throw new GeneralException("JRC00001276", "", ReportDefinitionResources.getFactory(),
					"InvalidBooleanParameterGroupNumber");
		}

		// The boolean default info is built from the pick list alone, with no browse field name
		// and no sort options attached.
		DefaultValueInfo defaultInfo = DefaultValueInfo.Create(pickList, showDescOnly);
		// The group settings (partOfGroup, groupNum, mutuallyExclusiveGroup) go into the value
		// info, together with a boolean filter that takes no bounds.
		ParameterValueInfo valueInfo = ParameterValueInfo.Create(isOptional, showOnPanel,
				partOfGroup, groupNum, mutuallyExclusiveGroup,
				ParameterValueFilterInfo.CreateBooleanFilter(), initialValues);

		NewParameterCommand command = new NewParameterCommand(document, name, promptText, false,
				valueInfo, defaultInfo);
		// validate throws if a parameter of this name already exists, so a duplicate name fails
		// when the command is created instead of only when it is performed.
		command.validate();
		if (logger.isEnabledFor(logPriority))
			CommandLogHelper.LogCreation(logger, logPriority, commandName, command, false, document, null);
		return command;
	}

	/**
	 * Follows the same sequence as the date, date-time, number and time factories: log, assert,
	 * check the browse field, build the default info with sort options, build the value info with
	 * a type filter, construct, validate.
	 */
	public static Command CreateCurrencyParameterCommand(ReportDocument document,
			String name,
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
			boolean isRequired)
	{
		if (logger.isEnabledFor(logPriority))
		{
			Object[] logArgs = {"name=" + name, "promptText=" + CommandLogHelper.qualifyText(promptText),
					"disallowEditing=" + disallowEditing,
					"allowMultipleValues=" + allowMultipleValues,
					"discreteValues=" + discreteValues, "ranges=" + ranges,
					"browseFieldName=" + browseFieldName, "pickList=" + pickList,
					"initialValues" + initialValues, "minSize=" + minSize, "maxSize=" + maxSize,
					"sortMethod=" + sortMethod, "sortBasedOnDesc=" + sortBasedOnDesc,
					"showDescOnly=" + showDescOnly, "showOnPanel" + showOnPanel};
			CommandLogHelper.LogCreation(logger, logPriority, commandName, null, true, document, logArgs);
		}
		// These checks run only when JVM assertions are enabled; otherwise a null reaches the
		// later calls. minSize and maxSize are not checked here.
		assert ((document != null) && (name != null) && (promptText != null)
				&& (browseFieldName != null) && (pickList != null) && (initialValues != null) && (sortMethod != null));

		// The browse field name is checked against the document before any info object is built,
		// so an unknown field fails before the command exists.
		EditParameterCommand.validateBrowseFieldName(document, browseFieldName);

		DefaultValueInfo defaultInfo = DefaultValueInfo.Create(browseFieldName, pickList,
				showDescOnly);
		// Sort options are attached to the default info after it is created; the string factories
		// build them with the report's string comparison setting instead.
		defaultInfo.setSortOptions(ParameterValueSortOptions.Create(sortMethod, sortBasedOnDesc));
		// The five boolean flags are passed to ParameterValueInfo.Create in this order:
		// disallowEditing, allowMultipleValues, discreteValues, ranges, isRequired.
		ParameterValueInfo valueInfo = ParameterValueInfo.Create(disallowEditing,
				allowMultipleValues, discreteValues, ranges, isRequired, showOnPanel,
				ParameterValueFilterInfo.CreateCurrencyFilter(minSize, maxSize), initialValues);

		NewParameterCommand command = new NewParameterCommand(document, name, promptText, false,
				valueInfo, defaultInfo);
		command.validate();
		if (logger.isEnabledFor(logPriority))
			CommandLogHelper.LogCreation(logger, logPriority, commandName, command, false, document, null);
		return command;
	}

	/**
	 * firstDate and lastDate become the bounds of the date filter; they are only logged and
	 * forwarded, not checked here.
	 */
	public static Command CreateDateParameterCommand(ReportDocument document,
			String name,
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
			boolean isRequired)
	{
		if (logger.isEnabledFor(logPriority))
		{
			Object[] logArgs = {"name=" + name, "promptText=" + CommandLogHelper.qualifyText(promptText),
					"disallowEditing=" + disallowEditing,
					"allowMultipleValues=" + allowMultipleValues,
					"discreteValues=" + discreteValues, "ranges=" + ranges,
					"browseFieldName=" + browseFieldName, "pickList=" + pickList,
					"initialValues" + initialValues, "firstDate=" + firstDate, "lastDate=" + lastDate,
					"sortMethod=" + sortMethod, "sortBasedOnDesc=" + sortBasedOnDesc,
					"showDescOnly=" + showDescOnly, "showOnPanel" + showOnPanel};
			CommandLogHelper.LogCreation(logger, logPriority, commandName, null, true, document, logArgs);
		}
		assert ((document != null) && (name != null) && (promptText != null)
				&& (browseFieldName != null) && (pickList != null) && (initialValues != null) && (sortMethod != null));

		EditParameterCommand.validateBrowseFieldName(document, browseFieldName);

		DefaultValueInfo defaultInfo = DefaultValueInfo.Create(browseFieldName, pickList,
				showDescOnly);
		defaultInfo.setSortOptions(ParameterValueSortOptions.Create(sortMethod, sortBasedOnDesc));
		ParameterValueInfo valueInfo = ParameterValueInfo.Create(disallowEditing,
				allowMultipleValues, discreteValues, ranges, isRequired, showOnPanel,
				ParameterValueFilterInfo.CreateDateFilter(firstDate, lastDate), initialValues);

		NewParameterCommand command = new NewParameterCommand(document, name, promptText, false,
				valueInfo, defaultInfo);
		command.validate();
		if (logger.isEnabledFor(logPriority))
			CommandLogHelper.LogCreation(logger, logPriority, commandName, command, false, document, null);
		return command;
	}

	/**
	 * The date-time factory differs from the date factory only in its bound types and its filter,
	 * CreateDateTimeFilter.
	 */
	public static Command CreateDateTimeParameterCommand(ReportDocument document,
			String name,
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
			boolean isRequired)
	{
		if (logger.isEnabledFor(logPriority))
		{
			Object[] logArgs = {"name=" + name, "promptText=" + CommandLogHelper.qualifyText(promptText),
					"disallowEditing=" + disallowEditing,
					"allowMultipleValues=" + allowMultipleValues,
					"discreteValues=" + discreteValues, "ranges=" + ranges,
					"browseFieldName=" + browseFieldName, "pickList=" + pickList,
					"initialValues" + initialValues, "firstDateTime=" + firstDateTime,
					"lastDateTime=" + lastDateTime, "sortMethod=" + sortMethod,
					"sortBasedOnDesc=" + sortBasedOnDesc, "showDescOnly=" + showDescOnly,
					"showOnPanel" + showOnPanel};
			CommandLogHelper.LogCreation(logger, logPriority, commandName, null, true, document, logArgs);
		}
		assert ((document != null) && (name != null) && (promptText != null)
				&& (browseFieldName != null) && (pickList != null) && (initialValues != null) && (sortMethod != null));

		EditParameterCommand.validateBrowseFieldName(document, browseFieldName);

		DefaultValueInfo defaultInfo = DefaultValueInfo.Create(browseFieldName, pickList,
				showDescOnly);
		defaultInfo.setSortOptions(ParameterValueSortOptions.Create(sortMethod, sortBasedOnDesc));
		ParameterValueInfo valueInfo = ParameterValueInfo.Create(disallowEditing,
				allowMultipleValues, discreteValues, ranges, isRequired, showOnPanel,
				ParameterValueFilterInfo.CreateDateTimeFilter(firstDateTime, lastDateTime),
				initialValues);

		NewParameterCommand command = new NewParameterCommand(document, name, promptText, false,
				valueInfo, defaultInfo);
		command.validate();
		if (logger.isEnabledFor(logPriority))
			CommandLogHelper.LogCreation(logger, logPriority, commandName, command, false, document, null);
		return command;
	}

	/**
	 * minSize and maxSize are forwarded to the number filter as given, with no check that either
	 * is present.
	 */
	public static Command CreateNumberParameterCommand(ReportDocument document,
			String name,
			String promptText,
			boolean disallowEditing,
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
			ParameterFieldDefinition.ShowOnViewerPanelType showOnPanel,
			boolean isRequired)
	{
		if (logger.isEnabledFor(logPriority))
		{
			Object[] logArgs = {"name=" + name, "promptText=" + CommandLogHelper.qualifyText(promptText),
					"disallowEditing=" + disallowEditing,
					"allowMultipleValues=" + allowMultipleValues,
					"discreteValues=" + discreteValues, "ranges=" + ranges,
					"browseFieldName=" + browseFieldName, "pickList=" + pickList,
					"initialValues" + initialValues, "minSize=" + minSize, "maxSize=" + maxSize,
					"sortMethod=" + sortMethod, "sortBasedOnDesc=" + sortBasedOnDesc,
					"showDescOnly=" + showDescOnly, "showOnPanel" + showOnPanel};
			CommandLogHelper.LogCreation(logger, logPriority, commandName, null, true, document, logArgs);
		}
		assert ((document != null) && (name != null) && (promptText != null)
				&& (browseFieldName != null) && (pickList != null) && (initialValues != null) && (sortMethod != null));

		EditParameterCommand.validateBrowseFieldName(document, browseFieldName);

		DefaultValueInfo defaultInfo = DefaultValueInfo.Create(browseFieldName, pickList,
				showDescOnly);
		defaultInfo.setSortOptions(ParameterValueSortOptions.Create(sortMethod, sortBasedOnDesc));
		ParameterValueInfo valueInfo = ParameterValueInfo.Create(disallowEditing,
				allowMultipleValues, discreteValues, ranges, isRequired, showOnPanel,
				ParameterValueFilterInfo.CreateNumberFilter(minSize, maxSize), initialValues);

		NewParameterCommand command = new NewParameterCommand(document, name, promptText, false,
				valueInfo, defaultInfo);
		command.validate();
		if (logger.isEnabledFor(logPriority))
			CommandLogHelper.LogCreation(logger, logPriority, commandName, command, false, document, null);
		return command;
	}

	/**
	 * This overload bounds strings with two NumberValue sizes. For example, minSize null with
	 * maxSize 20 is accepted, but both null throws CrystalIllegalArgumentException before the
	 * browse field check.
	 */
	public static Command CreateStringParameterCommand(ReportDocument document,
			String name,
			String promptText,
			boolean disallowEditing,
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
			ParameterFieldDefinition.ShowOnViewerPanelType showOnPanel,
			boolean isRequired)
	{
		if (logger.isEnabledFor(logPriority))
		{
			Object[] logArgs = {"name=" + name, "promptText=" + CommandLogHelper.qualifyText(promptText),
					"disallowEditing=" + disallowEditing,
					"allowMultipleValues=" + allowMultipleValues,
					"discreteValues=" + discreteValues, "ranges=" + ranges,
					"browseFieldName=" + browseFieldName, "pickList=" + pickList,
					"initialValues=" + initialValues, "minSize=" + minSize, "maxSize=" + maxSize,
					"sortMethod=" + sortMethod, "sortBasedOnDesc=" + sortBasedOnDesc,
					"showDescOnly" + showDescOnly, "showOnPanel" + showOnPanel};
			CommandLogHelper.LogCreation(logger, logPriority, commandName, null, true, document, logArgs);
		}
		assert ((document != null) && (name != null) && (promptText != null)
				&& (browseFieldName != null) && (pickList != null) && (initialValues != null) && (sortMethod != null));

		// either minSize or maxSize must be present
		if ((minSize == null) && (maxSize == null))
			throw new CrystalIllegalArgumentException("JRC00004436");

		EditParameterCommand.validateBrowseFieldName(document, browseFieldName);

		DefaultValueInfo defaultInfo = DefaultValueInfo.Create(browseFieldName, pickList,
				showDescOnly);

		// The report definition is read from the document because string sort options depend on
		// its string comparison setting.
		IReportDefinition reportDefinition = document.getReportDefinition();
		assert reportDefinition != null;
		defaultInfo.setSortOptions(ParameterValueSortOptions.CreateStringSortOptions(sortMethod,
				sortBasedOnDesc, reportDefinition.fetchStringComparison()));
		ParameterValueInfo valueInfo = ParameterValueInfo.Create(disallowEditing,
				allowMultipleValues, discreteValues, ranges, isRequired, showOnPanel,
				ParameterValueFilterInfo.CreateStringFilter(minSize, maxSize), initialValues);

		NewParameterCommand command = new NewParameterCommand(document, name, promptText, false,
				valueInfo, defaultInfo);
		command.validate();
		if (logger.isEnabledFor(logPriority))
			CommandLogHelper.LogCreation(logger, logPriority, commandName, command, false, document, null);
		return command;
	}

	/**
	 * This overload is chosen by passing a String mask in place of the two NumberValue bounds; the
	 * mask is asserted non-null along with the other references.
	 */
	public static Command CreateStringParameterCommand(ReportDocument document,
			String name,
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
			boolean isRequired)
	{
		if (logger.isEnabledFor(logPriority))
		{
			// The mask is passed through qualifyText for logging, the same way promptText is.
			Object[] logArgs = {"name=" + name, "promptText=" + CommandLogHelper.qualifyText(promptText),
					"disallowEditing=" + disallowEditing,
					"allowMultipleValues=" + allowMultipleValues,
					"discreteValues=" + discreteValues, "ranges=" + ranges,
					"browseFieldName=" + browseFieldName, "pickList=" + pickList,
					"initialValues=" + initialValues, "mask=" + CommandLogHelper.qualifyText(mask),
					"sortMethod=" + sortMethod, "sortBasedOnDesc=" + sortBasedOnDesc,
					"showDescOnly=" + showDescOnly, "showOnPanel" + showOnPanel};
			CommandLogHelper.LogCreation(logger, logPriority, commandName, null, true, document, logArgs);
		}
		assert ((document != null) && (name != null) && (promptText != null)
				&& (browseFieldName != null) && (pickList != null) && (initialValues != null) && (sortMethod != null) && (mask != null));

		EditParameterCommand.validateBrowseFieldName(document, browseFieldName);

		DefaultValueInfo defaultInfo = DefaultValueInfo.Create(browseFieldName, pickList,
				showDescOnly);

		IReportDefinition reportDefinition = document.getReportDefinition();
		assert reportDefinition != null;
		defaultInfo.setSortOptions(ParameterValueSortOptions.CreateStringSortOptions(sortMethod,
				sortBasedOnDesc, reportDefinition.fetchStringComparison()));
		// The filter comes from CreateStringFilter(mask), so values are constrained by the mask
		// rather than by length bounds.
		ParameterValueInfo valueInfo = ParameterValueInfo.Create(disallowEditing,
				allowMultipleValues, discreteValues, ranges, isRequired, showOnPanel,
				ParameterValueFilterInfo.CreateStringFilter(mask), initialValues);

		NewParameterCommand command = new NewParameterCommand(document, name, promptText, false,
				valueInfo, defaultInfo);
		command.validate();
		if (logger.isEnabledFor(logPriority))
			CommandLogHelper.LogCreation(logger, logPriority, commandName, command, false, document, null);
		return command;
	}

	/**
	 * firstTime and lastTime become the bounds of the time filter; the rest of the sequence
	 * matches the date factory.
	 */
	public static Command CreateTimeParameterCommand(ReportDocument document,
			String name,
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
			boolean isRequired)
	{
		if (logger.isEnabledFor(logPriority))
		{
			Object[] logArgs = {"name=" + name, "promptText=" + CommandLogHelper.qualifyText(promptText),
					"disallowEditing=" + disallowEditing,
					"allowMultipleValues=" + allowMultipleValues,
					"discreteValues=" + discreteValues, "ranges=" + ranges,
					"browseFieldName=" + browseFieldName, "pickList=" + pickList,
					"initialValues" + initialValues, "firstTime=" + firstTime, "lastTime=" + lastTime,
					"sortMethod=" + sortMethod, "sortBasedOnDesc=" + sortBasedOnDesc,
					"showDescOnly=" + showDescOnly, "showOnPanel" + showOnPanel};
			CommandLogHelper.LogCreation(logger, logPriority, commandName, null, true, document, logArgs);
		}
		assert ((document != null) && (name != null) && (promptText != null)
				&& (browseFieldName != null) && (pickList != null) && (initialValues != null) && (sortMethod != null));

		EditParameterCommand.validateBrowseFieldName(document, browseFieldName);

		DefaultValueInfo defaultInfo = DefaultValueInfo.Create(browseFieldName, pickList,
				showDescOnly);
		defaultInfo.setSortOptions(ParameterValueSortOptions.Create(sortMethod, sortBasedOnDesc));
		ParameterValueInfo valueInfo = ParameterValueInfo.Create(disallowEditing,
				allowMultipleValues, discreteValues, ranges, isRequired, showOnPanel,
				ParameterValueFilterInfo.CreateTimeFilter(firstTime, lastTime), initialValues);

		NewParameterCommand command = new NewParameterCommand(document, name, promptText, false,
				valueInfo, defaultInfo);
		command.validate();
		if (logger.isEnabledFor(logPriority))
			CommandLogHelper.LogCreation(logger, logPriority, commandName, command, false, document, null);
		return command;
	}

	/**
	 * This factory does not log its creation or check a browse field. It builds its default info
	 * from a new PromptValueDataList for the given value type and marks the parameter as
	 * auto-created.
	 */
	public static Command CreateSubreportLinkParameter(ReportDocument document,
			String name,
			String promptText,
			ValueType valueType)
	{
		assert ((document != null) && (name != null) && (promptText != null) && (valueType != null));

		DefaultValueInfo defaultInfo = DefaultValueInfo.Create(new PromptValueDataList(valueType));
		// The value info comes from a dedicated factory method, with a filter derived from
		// valueType alone.
		ParameterValueInfo valueInfo = ParameterValueInfo.CreateSubreportLinkParameterValueInfo(ParameterValueFilterInfo.CreateSubreportLinkFilter(valueType));

		NewParameterCommand command = new NewParameterCommand(document, name, promptText, true,
				valueInfo, defaultInfo);
		command.validate();
		return command;
	}

	/**
	 * The constructor is private, so commands come only from the factories, and each factory calls
	 * validate before returning. The given references are stored as they are.
	 */
	private NewParameterCommand(ReportDocument document,
			String name,
			String promptText,
			boolean autoCreated,
			ParameterValueInfo parameterValueInfo,
			DefaultValueInfo defaultValueInfo)
	{
		super(document, commandName);
		this.name = name;
		this.promptText = promptText;
		this.autoCreated = autoCreated;
		this.parameterValueInfo = parameterValueInfo;
		this.defaultValueInfo = defaultValueInfo;
	}

	/**
	 * Looks the name up among the report's existing parameter field definitions. It runs at
	 * creation and again in perform, so a name taken by another parameter in between is still
	 * rejected.
	 */
	protected void validate()
	{
		if (getReportDefinition().getFieldManager().findParameterFieldDef(name) != null)
		{
			throw new GeneralException("JRC00001286", "", ReportDefinitionResources.getFactory(),
					"ParameterFieldNameIsDuplicate", name);
		}
	}

	@Override
	protected void perform()
	{
		if (logger.isEnabledFor(logPriority))
			CommandLogHelper.LogPerform(logger, logPriority, commandName, this, true, getDocument());
		// Checking again here matters because the report may have changed since the command was
		// created.
		validate();

		ReportDefinition reportDefinition = getReportDefinition();
		assert reportDefinition != null;
		// addNewParameter returns the created definition; its field ID is the only handle undo
		// keeps.
		ParameterFieldDefinition parameterfield = reportDefinition.addNewParameter(name, promptText,
				autoCreated, parameterValueInfo, defaultValueInfo);
		// Recording the ID here is what makes undo possible; undo looks the field up by this ID
		// rather than by name.
		parameterFieldID = parameterfield.getFieldID();
		if (logger.isEnabledFor(logPriority))
			CommandLogHelper.LogPerform(logger, logPriority, commandName, this, false, getDocument());
	}

	@Override
	public boolean canUndo()
	{
		// Always reports undoable, although undo depends on perform having set parameterFieldID.
		return true;
	}

	@Override
	protected void undo()
	{
		if (logger.isEnabledFor(logPriority))
			CommandLogHelper.LogUndo(logger, logPriority, commandName, this, true, getDocument());
		ReportDefinition reportDefinition = getReportDefinition();
		assert reportDefinition != null;
		IFieldManager fieldManager = reportDefinition.getFieldManager();
		assert fieldManager != null;

		// Finds the parameter by the ID recorded in perform; if it has since been removed, undo
		// throws instead of doing nothing.
		FieldDefinition top = fieldManager.findFieldDefinition(parameterFieldID);
		if (top == null)
		{
			throw new GeneralException("JRC00001287", "",
					ReportDefinitionResources.getFactory(), "ParameterFieldDoesNotExist");
		}
		else
		{
			// The type check before the cast happens only when assertions are enabled; otherwise a
			// wrong type fails at the cast.
			assert top instanceof ParameterFieldDefinition;
			// Removing through the report definition undoes the earlier addNewParameter; the
			// command keeps the same name, info objects and stored ID, so perform could be called
			// again.
			reportDefinition.removeParameter((ParameterFieldDefinition) top);
		}
		if (logger.isEnabledFor(logPriority))
			CommandLogHelper.LogUndo(logger, logPriority, commandName, this, false, getDocument());
	}

}
