/*
 * Builds undoable commands that add a parameter field to a report document. Each static factory
 * logs its arguments and checks its inputs. It then wraps the pick list in a PromptValueHolder and
 * bundles the prompt flags, a type-specific value filter and the default values into
 * ParameterFieldOptions. Finally it constructs the command and rejects a name that
 * findParameterField already resolves. The model is not touched until execute runs: execute checks
 * the name again, adds the field and keeps its FieldID. undo looks the field up by that stored ID
 * and removes it, so it relies on a prior successful execute.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.prompting.objectmodel.common.IPromptValue;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class creates a command that adds a new parameter field to a document.
 */
public class NewParameterCommand extends ReportCommand 
{
    /**
     * Shared by the superclass constructor, every log call and the logger name suffix, so
     * factories, execute and undo all log under one category.
     */
    private static String commandName = "NewParameterCommand";
    /**
     * Both the factories and the instance methods check logger.isEnabled(ReportCommand.logLevel)
     * before building any log text, so argument arrays and string concatenation cost nothing when
     * this level is off.
     */
    private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);

    private final String parameterName;
    private final String promptText;
    /**
     * True only when the command comes from createValueTypeParameter; every other factory passes
     * false, and the value reaches model.addParameterField unchanged.
     */
    private final boolean isTypeOnly;
    /**
     * Holds the pick list built by the factory, together with its browse field name or description
     * flag and, for most factories, a sort value type set after creation.
     */
    private final PromptValueHolder valueSource;
    /**
     * Carries the prompt flags, the type-specific filter (range, string length, mask, type or
     * empty) and the default values, exactly as the factory assembled them.
     */
    private final ParameterFieldOptions filterInfo;
    /**
     * Not final because it is assigned only in execute, from the field the model creates; undo
     * reads it to find that same field, so it stays null until execute has completed.
     */
    private FieldID parameterFieldId;


    /**
     * Unlike the typed factories, this one takes no browse field, sort method or value bounds. It
     * uses an empty value filter and the group settings instead. Its null checks throw
     * IllegalArgumentException even when assertions are disabled.
     */
    public static Command createGroupedParameter(ReportDocument document, String parameterName, String promptText,
		boolean partOfGroup, int groupNum, boolean mutuallyExclusiveGroup, PromptValueDataList valueOptions,
		IPromptValue.IPromptValueList defaultValues, boolean showDescriptionOnly, ParameterFieldDefinition.ShowOnViewerPanelType showOnViewerPanel, boolean neverPromptUser)
	{
        // The first logCommand call passes a null command and true before anything is built; the
        // call after creation passes the new command and false, so each factory logs a
        // before/after pair.
        if (logger.isEnabled(ReportCommand.logLevel)) {
            Object[] args =new Object[] { 
                    "name="+parameterName
                ,   "promptText="+CommandLogHelper.quote(promptText)
                ,   "partOfGroup="+partOfGroup
                ,   "groupNum="+groupNum
                ,   "mutuallyExclusiveGroup="+mutuallyExclusiveGroup
                ,   "pickList="+valueOptions 
                ,   "initialValues" + defaultValues
                ,   "showDescOnly=" + showDescriptionOnly
                ,   "showOnPanel" + showOnViewerPanel
            };            
            CommandLogHelper.logCommand(logger, ReportCommand.logLevel, commandName, null, true, document, args);
        }
        // Checked explicitly rather than by assert, so a null document, name, prompt, pick list or
        // default list is rejected in every run mode.
        if (document==null || parameterName==null || promptText==null || valueOptions==null || defaultValues==null) {
            throw new IllegalArgumentException();
        }
        // The group number must lie in 0..255 inclusive: 0 and 255 pass, while -1 or 256 throw
        // GeneralException before any holder or options object is created.
        if (groupNum < 0 || groupNum > 255)
            {
            throw new GeneralException("JRC00001276", "", ReportDefinitionResources.getFactory(),"InvalidBooleanParameterGroupNumber");
            }
        // No browse field name is involved here; fromListWithFlag keeps the showDescriptionOnly
        // flag together with the pick list.
        PromptValueHolder valuesHolder = PromptValueHolder.fromListWithFlag(valueOptions, showDescriptionOnly);
        // This overload takes the group settings and ParameterValueFilterInfo.empty() in place of
        // the custom/multiple/discrete/range flags used by the typed factories.
        ParameterFieldOptions options = ParameterFieldOptions.create(
                neverPromptUser,
                showOnViewerPanel,
                partOfGroup, groupNum, mutuallyExclusiveGroup,
                ParameterValueFilterInfo.empty(),
                defaultValues);
        // checkNameUnique runs right after construction, so a duplicate name fails here, at
        // creation, and the caller never receives an unusable command; execute repeats the check
        // later.
        Command cmd =new NewParameterCommand(document, parameterName, promptText, false, options, valuesHolder);
        ((NewParameterCommand)cmd).checkNameUnique();
        if (logger.isEnabled(ReportCommand.logLevel)) {
            CommandLogHelper.logCommand(logger, ReportCommand.logLevel, commandName, cmd, false, document, null);
        }
        return cmd;        
		
    }
    	

    /**
     * Follows the typed-factory sequence: log, assert inputs, check the browse field name, build a
     * named holder with a sort type, build options with a currency bound filter, construct and
     * name-check. Nulls are only asserted, so with assertions off they pass on to the later calls.
     */
    public static Command createCurrencyParameter(ReportDocument document, String parameterName, String promptText,
	    boolean allowCustomValues, boolean allowMultipleValues, boolean setOfDiscreteValues, boolean rangeValues,
	    String browseFieldName, PromptValueDataList valueOptions,
	    IPromptValue.IPromptValueList defaultValues, CurrencyValue minimumSize,
	    CurrencyValue maximumSize, SortMethod sortMethod, boolean sortByDescription, boolean showDescriptionOnly,
	    ParameterFieldDefinition.ShowOnViewerPanelType showOnViewerPanel, boolean neverPromptUser)
	{
        if (logger.isEnabled(ReportCommand.logLevel)) {
            Object[] args =new Object[] {
                    "name="+parameterName
             	,   "promptText="+CommandLogHelper.quote(promptText) 
                ,   "disallowEditing="+allowCustomValues
                ,   "allowMultipleValues="+allowMultipleValues 
                ,   "discreteValues="+setOfDiscreteValues
                ,   "ranges="+rangeValues 
                ,   "browseFieldName="+browseFieldName
                ,   "pickList="+valueOptions 
                ,   "initialValues" + defaultValues
             	,   "minSize="+minimumSize
                ,   "maxSize="+maximumSize
                ,   "sortMethod="+sortMethod
                ,   "sortBasedOnDesc="+sortByDescription
                ,   "showDescOnly="+showDescriptionOnly
                ,   "showOnPanel" + showOnViewerPanel
            };                     
            CommandLogHelper.logCommand(logger, ReportCommand.logLevel, commandName, null, true, document, args);
        }
        // Assertions only: with assertions disabled this line checks nothing, and a null here
        // surfaces, if at all, in whatever later call first uses it.
        assert document!=null && parameterName!=null  && promptText!=null && browseFieldName!=null && valueOptions!=null && defaultValues!=null && sortMethod!=null;
        // Runs before the holder or options are built; any exception it throws ends the factory
        // before the name check.
        EditParameterCommand.validateBrowseFieldName(document, browseFieldName);
        // fromNamedList ties the pick list to browseFieldName, unlike fromListWithFlag in the
        // grouped factory, which has no browse field.
        PromptValueHolder valueHolder = PromptValueHolder.fromNamedList(browseFieldName, valueOptions, showDescriptionOnly);
        // Uses PromptValueType2.of with no locale; only the string-length and masked-string
        // factories fetch the model and pass its locale to PromptValueType2.create.
        valueHolder.setValueType(PromptValueType2.of(sortMethod, sortByDescription));
        // The six boolean/enum settings go in ahead of the filter here; the filter for this
        // factory bounds values by minimumSize and maximumSize as CurrencyValue.
        ParameterFieldOptions options = ParameterFieldOptions.create(
                allowCustomValues, allowMultipleValues, setOfDiscreteValues, rangeValues, neverPromptUser, showOnViewerPanel,
                ParameterValueFilterInfo.forCurrency(minimumSize, maximumSize),
                defaultValues);
        // Passes isTypeOnly false and stores options and holder for execute; no field exists in
        // the model until the command is performed.
        Command cmd =new NewParameterCommand(document, parameterName, promptText, false, options, valueHolder);
        ((NewParameterCommand)cmd).checkNameUnique();
        if (logger.isEnabled(ReportCommand.logLevel)) {
            CommandLogHelper.logCommand(logger, ReportCommand.logLevel, commandName, cmd, false, document, null);
        }
        return cmd;        
		
    }
    	

    /**
     * Same steps as the currency factory, but the filter bounds values by firstDate and lastDate.
     * Either bound goes to forDate as given, with no null check in this method.
     */
    public static Command createDateParameter(ReportDocument document, String parameterName, String promptText,
	    boolean allowCustomValues, boolean allowMultipleValues, boolean setOfDiscreteValues, boolean rangeValues, 
	    String browseFieldName, PromptValueDataList valueOptions,
	    IPromptValue.IPromptValueList defaultValues, DateValue firstDate, DateValue lastDate,
	    SortMethod sortMethod, boolean sortByDescription, boolean showDescriptionOnly, 
	    ParameterFieldDefinition.ShowOnViewerPanelType showOnViewerPanel, boolean neverPromptUser)
	{        if (logger.isEnabled(ReportCommand.logLevel)) {
            Object[] args =new Object[] { 
                    "name="+parameterName
                ,   "promptText="+CommandLogHelper.quote(promptText)
                ,   "disallowEditing="+allowCustomValues
                ,   "allowMultipleValues="+allowMultipleValues 
                ,   "discreteValues="+setOfDiscreteValues
                ,   "ranges="+rangeValues 
                ,   "browseFieldName="+browseFieldName
                ,   "pickList="+valueOptions 
                ,   "initialValues" + defaultValues
             	,   "firstDate="+firstDate
                ,   "lastDate="+lastDate
                ,   "sortMethod="+sortMethod
                ,   "sortBasedOnDesc="+sortByDescription
                ,   "showDescOnly="+showDescriptionOnly
                ,   "showOnPanel" + showOnViewerPanel
            };                     
            CommandLogHelper.logCommand(logger, ReportCommand.logLevel, commandName, null, true, document, args);
        }
        // As in the other typed factories, browseFieldName and sortMethod are only asserted, so
        // with assertions off a null reaches validateBrowseFieldName or PromptValueType2.of
        // unchecked here.
        assert document!=null && parameterName!=null && promptText!=null && browseFieldName!=null && valueOptions!=null && defaultValues!=null && sortMethod!=null;
        EditParameterCommand.validateBrowseFieldName(document, browseFieldName);
        PromptValueHolder valueHolder = PromptValueHolder.fromNamedList(browseFieldName, valueOptions, showDescriptionOnly);
        valueHolder.setValueType(PromptValueType2.of(sortMethod, sortByDescription));
        // forDate(firstDate, lastDate) is the only step that differs from the sibling factories;
        // holder building and name checking are identical.
        ParameterFieldOptions options = ParameterFieldOptions.create(
                allowCustomValues, allowMultipleValues, setOfDiscreteValues, rangeValues, neverPromptUser, showOnViewerPanel,
                ParameterValueFilterInfo.forDate(firstDate, lastDate),
                defaultValues);
        Command cmd =new NewParameterCommand(document, parameterName, promptText, false, options, valueHolder);
        ((NewParameterCommand)cmd).checkNameUnique();
        if (logger.isEnabled(ReportCommand.logLevel)) {
            CommandLogHelper.logCommand(logger, ReportCommand.logLevel, commandName, cmd, false, document, null);
        }
        return cmd;        
		
    }
    	

    /**
     * Same steps as the date factory, with DateTimeValue bounds passed to forDateTime; nothing
     * here compares firstDateTime with lastDateTime.
     */
    public static Command createDateTimeParameter(ReportDocument document, String parameterName, String promptText, 
	    boolean allowCustomValues, boolean allowMultipleValues, boolean setOfDiscreteValues, boolean rangeValues, 
	    String browseFieldName, PromptValueDataList valueOptions,
	    IPromptValue.IPromptValueList defaultValues, DateTimeValue firstDateTime,
	    DateTimeValue lastDateTime, SortMethod sortMethod, boolean sortByDescription, boolean showDescriptionOnly,
	    ParameterFieldDefinition.ShowOnViewerPanelType showOnViewerPanel, boolean neverPromptUser)
	{
        if (logger.isEnabled(ReportCommand.logLevel)) {
            Object[] args =new Object[] { 
                    "name="+parameterName
                ,   "promptText="+CommandLogHelper.quote(promptText)
                ,   "disallowEditing="+allowCustomValues
                ,   "allowMultipleValues="+allowMultipleValues 
                ,   "discreteValues="+setOfDiscreteValues
                ,   "ranges="+rangeValues 
                ,   "browseFieldName="+browseFieldName
                ,   "pickList="+valueOptions 
                ,   "initialValues" + defaultValues
             	,   "firstDateTime="+firstDateTime 
                ,   "lastDateTime="+lastDateTime
                ,   "sortMethod="+sortMethod
                ,   "sortBasedOnDesc="+sortByDescription
                ,   "showDescOnly="+showDescriptionOnly
                ,   "showOnPanel" + showOnViewerPanel
            };                     
            CommandLogHelper.logCommand(logger, ReportCommand.logLevel, commandName, null, true, document, args);
        }
        assert document!=null && parameterName!=null  && promptText!=null && browseFieldName!=null && valueOptions!=null && defaultValues!=null && sortMethod!=null;
        EditParameterCommand.validateBrowseFieldName(document, browseFieldName);
        PromptValueHolder valueHolder = PromptValueHolder.fromNamedList(browseFieldName, valueOptions, showDescriptionOnly);
        valueHolder.setValueType(PromptValueType2.of(sortMethod, sortByDescription));
        // The DateTimeValue bounds enter the options only through this filter; the holder built
        // above does not receive them.
        ParameterFieldOptions options = ParameterFieldOptions.create(
                allowCustomValues, allowMultipleValues, setOfDiscreteValues, rangeValues, neverPromptUser, showOnViewerPanel,
                ParameterValueFilterInfo.forDateTime(firstDateTime, lastDateTime),
                defaultValues);
        Command cmd =new NewParameterCommand(document, parameterName, promptText, false, options, valueHolder);
        ((NewParameterCommand)cmd).checkNameUnique();
        if (logger.isEnabled(ReportCommand.logLevel)) {
            CommandLogHelper.logCommand(logger, ReportCommand.logLevel, commandName, cmd, false, document, null);
        }
        return cmd;        
		
    }
    	

    /**
     * Numeric counterpart of the currency factory: minimumSize and maximumSize become a
     * NumberValue bound filter through forNumber, and sorting uses PromptValueType2.of without a
     * locale.
     */
    public static Command createNumberParameter(ReportDocument document, String parameterName, String promptText,
	    boolean allowCustomValues, boolean allowMultipleValues, boolean setOfDiscreteValues, boolean rangeValues,
	    String browseFieldName, PromptValueDataList valueOptions, 
	    IPromptValue.IPromptValueList defaultValues, NumberValue minimumSize,
	    NumberValue maximumSize, SortMethod sortMethod, boolean sortByDescription, boolean showDescriptionOnly,
	    ParameterFieldDefinition.ShowOnViewerPanelType showOnViewerPanel, boolean neverPromptUser)
	{
        if (logger.isEnabled(ReportCommand.logLevel)) {
            Object[] args =new Object[] { 
                    "name="+parameterName
                ,   "promptText="+CommandLogHelper.quote(promptText)
                ,   "disallowEditing="+allowCustomValues
                ,   "allowMultipleValues="+allowMultipleValues 
                ,   "discreteValues="+setOfDiscreteValues
                ,   "ranges="+rangeValues 
                ,   "browseFieldName="+browseFieldName
                ,   "pickList="+valueOptions 
                ,   "initialValues" + defaultValues
             	,   "minSize="+minimumSize 
                ,   "maxSize="+maximumSize
                ,   "sortMethod="+sortMethod
                ,   "sortBasedOnDesc="+sortByDescription
                ,   "showDescOnly="+showDescriptionOnly
                ,   "showOnPanel" + showOnViewerPanel
            };                     
            CommandLogHelper.logCommand(logger, ReportCommand.logLevel, commandName, null, true, document, args);
        }
        assert document!=null && parameterName!=null  && promptText!=null && browseFieldName!=null && valueOptions!=null && defaultValues!=null && sortMethod!=null;
        EditParameterCommand.validateBrowseFieldName(document, browseFieldName);
        PromptValueHolder valueHolder = PromptValueHolder.fromNamedList(browseFieldName, valueOptions, showDescriptionOnly);
        valueHolder.setValueType(PromptValueType2.of(sortMethod, sortByDescription));
        // Apart from the filter, the arguments match those of createNumberParameterWithRange; that
        // factory builds a string-length filter from the same NumberValue types instead.
        ParameterFieldOptions options = ParameterFieldOptions.create(
                allowCustomValues, allowMultipleValues, setOfDiscreteValues, rangeValues, neverPromptUser, showOnViewerPanel,
                ParameterValueFilterInfo.forNumber(minimumSize, maximumSize),
                defaultValues);
        Command cmd =new NewParameterCommand(document, parameterName, promptText, false, options, valueHolder);
        ((NewParameterCommand)cmd).checkNameUnique();
        if (logger.isEnabled(ReportCommand.logLevel)) {
            CommandLogHelper.logCommand(logger, ReportCommand.logLevel, commandName, cmd, false, document, null);
        }
        return cmd;
    }
    	

    /**
     * Despite the name, minimumSize and maximumSize here feed a string-length filter rather than a
     * numeric range. Like the other factories, it calls checkNameUnique, so a duplicate name is
     * rejected at creation.
     */
    public static Command createNumberParameterWithRange(ReportDocument document, String parameterName, String promptText,
	    boolean allowCustomValues, boolean allowMultipleValues, boolean setOfDiscreteValues, boolean rangeValues,
	    String browseFieldName, PromptValueDataList valueOptions, 
	    IPromptValue.IPromptValueList defaultValues, NumberValue minimumSize,
	    NumberValue maximumSize, SortMethod sortMethod, boolean sortByDescription, boolean showDescOnly,
	    ParameterFieldDefinition.ShowOnViewerPanelType showOnViewerPanel, boolean neverPromptUser)
	{
        // Its log labels match the other factories, so from the log alone this factory's entries
        // cannot be told apart from createNumberParameter's.
        if (logger.isEnabled(ReportCommand.logLevel)) {
            Object[] args =new Object[] { 
                    "name="+parameterName
                ,   "promptText="+CommandLogHelper.quote(promptText)
                ,   "disallowEditing="+allowCustomValues
                ,   "allowMultipleValues="+allowMultipleValues 
                ,   "discreteValues="+setOfDiscreteValues
                ,   "ranges="+rangeValues 
                ,   "browseFieldName="+browseFieldName
                ,   "pickList="+valueOptions 
                ,   "initialValues=" + defaultValues
             	,   "minSize="+minimumSize 
                ,   "maxSize="+maximumSize
                ,   "sortMethod="+sortMethod
                ,   "sortBasedOnDesc="+sortByDescription
                ,   "showDescOnly" + showDescOnly 
                ,   "showOnPanel" + showOnViewerPanel
            };                     
            CommandLogHelper.logCommand(logger, ReportCommand.logLevel, commandName, null, true, document, args);
        }
        assert document!=null && parameterName!=null  && promptText!=null && browseFieldName!=null && valueOptions!=null && defaultValues!=null && sortMethod!=null;
        // At least one bound is required: min=1 with max=null passes and sets only a lower limit,
        // while both null throw IllegalArgumentException. This check holds even with assertions
        // off.
        if (minimumSize==null && maximumSize==null) {
            throw new IllegalArgumentException();
        }
        
        // Runs after the bound check, so a call with no bounds fails with IllegalArgumentException
        // before the browse field is examined.
        EditParameterCommand.validateBrowseFieldName(document, browseFieldName);
        PromptValueHolder valueHolder = PromptValueHolder.fromNamedList(browseFieldName, valueOptions, showDescOnly);
        // The model is fetched only for its locale; with assertions off a null model fails at
        // getLocale with a NullPointerException.
        ReportDefinitionModel model =document.getReportDefinitionModel();
        assert model!=null;
        // PromptValueType2.create includes the model locale, unlike the of call used by the date,
        // time, number and currency factories.
        valueHolder.setValueType(PromptValueType2.create(sortMethod, sortByDescription, model.getLocale()));
        ParameterFieldOptions options = ParameterFieldOptions.create(
                allowCustomValues, allowMultipleValues, setOfDiscreteValues, rangeValues, neverPromptUser, showOnViewerPanel,
                ParameterValueFilterInfo.forStringLength(minimumSize, maximumSize),
                defaultValues);
        Command cmd =new NewParameterCommand(document, parameterName, promptText, false, options, valueHolder);
        ((NewParameterCommand)cmd).checkNameUnique();
        if (logger.isEnabled(ReportCommand.logLevel)) {
            CommandLogHelper.logCommand(logger, ReportCommand.logLevel, commandName, cmd, false, document, null);
        }
        return cmd;        
		
    }
    	

    /**
     * String counterpart of the typed factories: the filter is built from an input mask, and
     * sorting uses the model locale as in the string-length factory.
     */
    public static Command createMaskedStringParameter(ReportDocument document, String parameterName, String promptText,
	    boolean allowCustomValues, boolean allowMultipleValues, boolean setOfDiscreteValues, boolean rangeValues,
	    String browseFieldName, PromptValueDataList valueOptions,
	    IPromptValue.IPromptValueList defaultValues, String mask, 
	    SortMethod sortMethod, boolean sortByDescription, boolean showDescOnly,
	    ParameterFieldDefinition.ShowOnViewerPanelType showOnViewerPanel, boolean neverPromptUser)
	{
        if (logger.isEnabled(ReportCommand.logLevel)) {
            Object[] args =new Object[] {
                    "name="+parameterName
                ,   "promptText="+CommandLogHelper.quote(promptText)
                ,   "disallowEditing="+allowCustomValues
                ,   "allowMultipleValues="+allowMultipleValues 
                ,   "discreteValues="+setOfDiscreteValues
                ,   "ranges="+rangeValues 
                ,   "browseFieldName="+browseFieldName
                ,   "pickList="+valueOptions 
                ,   "initialValues=" + defaultValues
             	,   "mask="+CommandLogHelper.quote(mask)
                ,   "sortMethod="+sortMethod
                ,   "sortBasedOnDesc="+sortByDescription
                ,   "showDescOnly="+showDescOnly
                ,   "showOnPanel" + showOnViewerPanel
            };                     
            CommandLogHelper.logCommand(logger, ReportCommand.logLevel, commandName, null, true, document, args);
        }
        // The mask is only asserted to be non-null; if assertions are off, a null mask reaches
        // forString unchecked.
        assert document!=null && parameterName!=null  && promptText!=null && browseFieldName!=null && valueOptions!=null && defaultValues!=null && sortMethod!=null && mask!=null;
        // The browse field check runs only after the assert, so mask and sortMethod are asserted
        // before the document is queried.
        EditParameterCommand.validateBrowseFieldName(document, browseFieldName);
        PromptValueHolder valueHolder = PromptValueHolder.fromNamedList(browseFieldName, valueOptions, showDescOnly);
        // As in the string-length factory, the model is read only to supply the locale for
        // sorting.
        ReportDefinitionModel model = document.getReportDefinitionModel();
        assert model!=null;
        valueHolder.setValueType(PromptValueType2.create(sortMethod, sortByDescription, model.getLocale()));
        ParameterFieldOptions options = ParameterFieldOptions.create(
                allowCustomValues, allowMultipleValues, setOfDiscreteValues, rangeValues, neverPromptUser, showOnViewerPanel,
                ParameterValueFilterInfo.forString(mask),
                defaultValues);
        Command cmd =new NewParameterCommand(document, parameterName, promptText, false, options, valueHolder);
        ((NewParameterCommand)cmd).checkNameUnique();
        if (logger.isEnabled(ReportCommand.logLevel)) {
            CommandLogHelper.logCommand(logger, ReportCommand.logLevel, commandName, cmd, false, document, null);
        }       
        return cmd;
    }
    	

    /**
     * Same steps as the date factory, with TimeValue bounds passed to forTime and a locale-free
     * sort type from PromptValueType2.of.
     */
    public static Command createTimeParameter(ReportDocument document, String parameterName, String promptText, 
	    boolean allowCustomValues, boolean allowMultipleValues, boolean setOfDiscreteValues, boolean rangeValues,	    
	    String browseFieldName, PromptValueDataList valueOptions, 
	    IPromptValue.IPromptValueList defaultValues, TimeValue firstTime,
	    TimeValue lastTime, SortMethod sortMethod, boolean sortByDescription, boolean showDescOnly, 
	    ParameterFieldDefinition.ShowOnViewerPanelType showOnViewerPanel, boolean neverPromptUser)
	{
        if (logger.isEnabled(ReportCommand.logLevel)) {
            Object[] args =new Object[] {
                    "name="+parameterName
                ,   "promptText="+CommandLogHelper.quote(promptText)
                ,   "disallowEditing="+allowCustomValues
                ,   "allowMultipleValues="+allowMultipleValues 
                ,   "discreteValues="+setOfDiscreteValues
                ,   "ranges="+rangeValues 
                ,   "browseFieldName="+browseFieldName
                ,   "pickList="+valueOptions 
                ,   "initialValues" + defaultValues
             	,   "firstTime="+firstTime
                ,   "lastTime="+lastTime
                ,   "sortMethod="+sortMethod
                ,   "sortBasedOnDesc="+sortByDescription
                ,   "showDescOnly="+showDescOnly
                ,   "showOnPanel" + showOnViewerPanel
            };                     
            CommandLogHelper.logCommand(logger, ReportCommand.logLevel, commandName, null, true, document, args);
        }
        assert document!=null && parameterName!=null  && promptText!=null && browseFieldName!=null && valueOptions!=null && defaultValues!=null && sortMethod!=null;
        EditParameterCommand.validateBrowseFieldName(document, browseFieldName);
        PromptValueHolder valueHolder = PromptValueHolder.fromNamedList(browseFieldName, valueOptions, showDescOnly);
        valueHolder.setValueType(PromptValueType2.of(sortMethod, sortByDescription));
        ParameterFieldOptions options = ParameterFieldOptions.create(
                allowCustomValues, allowMultipleValues, setOfDiscreteValues, rangeValues, neverPromptUser, showOnViewerPanel,
                ParameterValueFilterInfo.forTime(firstTime, lastTime),
                defaultValues);
        Command cmd =new NewParameterCommand(document, parameterName, promptText, false, options, valueHolder);
        ((NewParameterCommand)cmd).checkNameUnique();
        if (logger.isEnabled(ReportCommand.logLevel)) {
            CommandLogHelper.logCommand(logger, ReportCommand.logLevel, commandName, cmd, false, document, null);
        }
        return cmd;        
    }
    	

    /**
     * The minimal factory: no logging, no browse field, no sort settings and no default values.
     * The holder comes from a PromptValueDataList built from just the valueType, the filter comes
     * from forType, and the command is the only kind created with isTypeOnly true.
     */
    public static Command createValueTypeParameter(ReportDocument document, String parameterName, String promptText, ValueType valueType)
    {
        assert document!=null && parameterName!=null && promptText!=null && valueType!=null; 
        // fromList takes no description flag or browse field name, unlike fromListWithFlag and
        // fromNamedList.
        PromptValueHolder valueHolder = PromptValueHolder.fromList(new PromptValueDataList(valueType));
        ParameterFieldOptions filterInfo = ParameterFieldOptions.create(ParameterValueFilterInfo.forType(valueType));
        // Each factory passes the options object before the holder, matching this constructor's
        // filterInfo-then-valueSource order.
        Command command = new NewParameterCommand(document, parameterName, promptText, true, filterInfo, valueHolder);
        ((NewParameterCommand)command).checkNameUnique();
        return command;
    }  	

    /**
     * Private, so every instance comes from a factory, and each shown factory calls
     * checkNameUnique right after this returns. parameterFieldId is left unset here.
     */
    private NewParameterCommand(ReportDocument document, String parameterName, String promptText, boolean isTypeOnly, ParameterFieldOptions filterInfo, PromptValueHolder valueSource)
    {
        super(document, commandName);
        this.parameterName = parameterName;
        this.promptText = promptText;
        this.isTypeOnly = isTypeOnly;
        this.filterInfo = filterInfo;
        this.valueSource = valueSource;
    }

    /**
     * Check that the specified parameter name is not already in use.
     */
    protected void checkNameUnique() 
    {
        // Queries the current model at call time, so the same command can pass at creation and
        // still fail in execute if a parameter with this name was added in between.
        FieldDefinition existingField =getModel().getFieldManager().findParameterField(parameterName);
        if (existingField!=null) {
            // The duplicate name is passed as the message argument, so the error can name the
            // parameter that clashed.
            throw new GeneralException("JRC00001286", "", ReportDefinitionResources.getFactory(),"ParameterFieldNameIsDuplicate",parameterName);
        }        
    }

    /**
     * Perform the command to add a parameter field into the document.
     */
    @Override
    protected void execute() 
    {
        // Logged before any check, so a failed name check still leaves the "before" entry in the
        // log without a matching "after" one.
        if (logger.isEnabled(ReportCommand.logLevel)) {
            CommandLogHelper.logPerform(logger, ReportCommand.logLevel, commandName, this, true, getDocument());
        }
        // Repeats the factory-time check against the model as it is now; without it a name taken
        // after creation could be added twice.
        checkNameUnique();
        ReportDefinitionModel model =getModel();
        assert model!=null;
        // All stored arguments go to the model unchanged; the command keeps no reference to the
        // returned definition, only its ID.
        ParameterFieldDefinition paramField =model.addParameterField(parameterName, promptText, isTypeOnly, filterInfo, valueSource);
        // Saving the ID rather than the definition makes undo look the field up again through the
        // field manager, so it sees the field as the model now holds it.
        parameterFieldId =paramField.getFieldID();
        if (logger.isEnabled(ReportCommand.logLevel)) {
            CommandLogHelper.logPerform(logger, ReportCommand.logLevel, commandName, this, false, getDocument());
        }         
    }

    /**
     * @return true because this command is reversable.
     */
    @Override
    public boolean isUndoable() 
    {
        // Always true; undo is expected to run after execute has set parameterFieldId.
        return true;
    }
    
    /**
     * Undo the command to add a parameter field.
     */
    @Override
    protected void undo() 
    {
        // Mirrors execute's logging: the logUndo "before" and "after" entries bracket the removal.
        if (logger.isEnabled(ReportCommand.logLevel)) {
            CommandLogHelper.logUndo(logger, ReportCommand.logLevel, commandName, this, true, getDocument());
        }
        ReportDefinitionModel model =getModel();
        assert model!=null;
        IFieldManager fieldManager = model.getFieldManager();
        assert fieldManager!=null;
        // Finds the field by the ID recorded in execute, not by name, so renaming the parameter
        // after creation does not stop undo from finding it.
        FieldDefinition fieldDef =fieldManager.getField(parameterFieldId);
        // If the field is already gone, undo throws GeneralException instead of silently doing
        // nothing.
        if (fieldDef==null) {
            throw new GeneralException("JRC00001287", "", ReportDefinitionResources.getFactory(),"ParameterFieldDoesNotExist");
        }
        // Assert only: with assertions off, the cast on the next line is what rejects a field of
        // another kind, with a ClassCastException.
        assert fieldDef instanceof ParameterFieldDefinition;
        // Removes the exact definition object the field manager returned, after the existence
        // check above.
        model.removeParameterField((ParameterFieldDefinition)fieldDef, true);
        if (logger.isEnabled(ReportCommand.logLevel)) {
            CommandLogHelper.logUndo(logger, ReportCommand.logLevel, commandName, this, false, getDocument());
        }
    }
    

}
