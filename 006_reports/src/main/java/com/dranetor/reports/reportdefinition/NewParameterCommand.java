/*
 * Adds a new prompting parameter field to a report document as an undoable command. Each static
 * factory takes the settings for one value kind. It asserts and then re-checks that its object
 * arguments are present, returning null if one is missing. Otherwise it bundles the mask, default
 * values, range kind and multi-value flag into a PromptingInfo, builds a ValueSpec from the
 * matching ValueSpec factory, and passes both to the private constructor. execute hands the stored
 * name, description, shortcut flag and both specs to the report document, and undo removes the
 * parameter again by its name.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FieldValueType;
import com.dranetor.reports.common.value.TimeValue;

public class NewParameterCommand extends ReportCommand3 {

    /**
     * Integer parameter: isLinked, fieldLen and isEditMask form an integer value spec, while mask,
     * defaultValues, rangeKind and allowMultiValue go into the prompting info, and promptText
     * becomes the field description.
     */
    public static com.dranetor.reports.common.CommandResult createIntParameter(ReportDefinition parent, String name,
                                                   String promptText, boolean isLinked,
                                                   int fieldLen, boolean isEditMask,
                                                   String mask, PromptValueList defaultValues,
                                                   RangeKind rangeKind, boolean allowMultiValue) {

        // The assertion reports a missing argument; the same condition is tested again below, so
        // whether or not the assertion stops execution, no command is built from null input.
        Assertions.check(parent != null && name != null && promptText != null 
                  && mask != null && defaultValues != null && rangeKind != null);

        // verify parameters
        if (parent == null || name == null || promptText == null || mask == null 
            || defaultValues == null || rangeKind == null) {
            // A null result means no command was created and nothing will be added.
            return null;
        }

        // create a promptingInfo object with the parameters
        PromptingInfo promptingInfo =
            new PromptingInfo(mask, defaultValues, rangeKind, allowMultiValue);

        // create integer value spec
        ValueSpec valueSpec =
                ValueSpec.createIntFlag(isLinked, fieldLen, isEditMask);


        // call the ctor
        NewParameterCommand c =
                new NewParameterCommand(parent, name, promptText, promptingInfo, valueSpec);

        // Only the command is returned; the document is unchanged until execute runs.
        return c;
    }

    /**
     * Numeric parameter whose double bounds and regional, currency, balance, sign and edit-mask
     * flags go to createNumeric. Nothing here checks that lowerBound is not above upperBound.
     */
    public static com.dranetor.reports.common.CommandResult createRangeParameter(ReportDefinition parent, String name,
                                                     String promptText,
                                                     boolean isLinked,
                                                     boolean isRegionalized,
                                                     boolean allowsCurrency,
                                                     boolean needsBalance,
                                                     boolean allowSignSpecification,
                                                     String mask,
                                                     PromptValueList defaultValues,
                                                     boolean isEditMask,
                                                     double lowerBound,
                                                     double upperBound,
                                                     RangeKind rangeKind,
                                                     boolean allowMultiValue) {
        // The bounds are primitive doubles, so only the object arguments take part in the null
        // test.
        Assertions.check(parent != null && name != null && promptText != null && mask != null 
            && defaultValues != null && rangeKind != null);

        // verify parameters
        if (parent == null || name == null || promptText == null || mask == null 
            || defaultValues == null || rangeKind == null) {
            return null;
        }

        // create a promptingInfo object with the parameters
        PromptingInfo promptingInfo =
            new PromptingInfo(mask, defaultValues, rangeKind, allowMultiValue);

        // create numeric value spec
        ValueSpec valueSpec =
            ValueSpec.createNumeric(isLinked, isRegionalized,
                                        allowsCurrency, needsBalance,
                                        allowSignSpecification, isEditMask,
                                        lowerBound, upperBound);
        
        // call the ctor
        NewParameterCommand c =
            new NewParameterCommand(parent, name, promptText, promptingInfo, valueSpec);

        return c;
    }

    /**
     * Date parameter: the currency, balance, combined currency-and-balance and sign flags are
     * forwarded to createDateRange as given.
     */
    public static com.dranetor.reports.common.CommandResult createDateParameter(ReportDefinition parent, String name,
                                                    String promptText,
                                                    boolean isLinked,
                                                    boolean allowsCurrency,
                                                    boolean needsBalance,
                                                    boolean hasCurrencyAndNeedsBalance,
                                                    boolean allowSignSpecification,
                                                    String mask, PromptValueList defaultValues,
                                                    boolean isEditMask,
                                                    DateValue lowerBound,
                                                    DateValue upperBound,
                                                    RangeKind rangeKind,
                                                    boolean allowMultiValue) {

        // Both DateValue bounds are objects here and are part of the null test, unlike the numeric
        // factories.
        Assertions.check(parent != null && name != null && promptText != null && mask != null 
                  && defaultValues != null && lowerBound != null && upperBound != null
                  && rangeKind != null);

        // verify parameters
        if (parent == null || name == null || promptText == null || mask == null 
            || defaultValues == null || rangeKind == null || lowerBound == null
            || upperBound == null) {
            return null;
        }

        // create a promptingInfo object with the parameters
        PromptingInfo promptingInfo =
            new PromptingInfo(mask, defaultValues, rangeKind, allowMultiValue);

        // The date bounds go to the value spec unchanged; their order is not checked in this
        // factory.
        ValueSpec valueSpec = 
                ValueSpec.createDateRange(isLinked, allowsCurrency, needsBalance, 
                                          hasCurrencyAndNeedsBalance, allowSignSpecification,
                                          isEditMask, lowerBound, upperBound);

        // call the ctor
        NewParameterCommand c =
            new NewParameterCommand(parent, name, promptText, promptingInfo, valueSpec);

        return c;

    }

    /**
     * Date-time parameter built like the date case, with DateTimeValue bounds and
     * createDateTimeRange.
     */
    public static com.dranetor.reports.common.CommandResult createDateTimeParameter(ReportDefinition parent, String name,
                                                        String promptText,
                                                        boolean isLinked,
                                                        boolean allowsCurrency,
                                                        boolean needsBalance,
                                                        boolean hasCurrencyAndNeedsBalance,
                                                        boolean allowSignSpecification,
                                                        String mask,
                                                        PromptValueList defaultValues,
                                                        boolean isEditMask,
                                                        DateTimeValue lowerBound,
                                                        DateTimeValue upperBound,
                                                        RangeKind rangeKind,
                                                        boolean allowMultiValue) {

        // As in the date case, both bounds are required along with the common object arguments.
        Assertions.check(parent != null && name != null && promptText != null 
                  && mask != null && defaultValues != null && lowerBound != null && upperBound != null
                  && rangeKind != null);

        // verify parameters
        if (parent == null || name == null || promptText == null || mask == null 
            || defaultValues == null || rangeKind == null || lowerBound == null
            || upperBound == null) {
            return null;
        }

        // create a promptingInfo object with the parameters
        PromptingInfo promptingInfo =
            new PromptingInfo(mask, defaultValues, rangeKind, allowMultiValue);

        ValueSpec valueSpec =
                ValueSpec.createDateTimeRange(isLinked, allowsCurrency, needsBalance, 
                                                   hasCurrencyAndNeedsBalance, 
                                                   allowSignSpecification, isEditMask, 
                                                   lowerBound, upperBound);

        // call the ctor
        NewParameterCommand c =
            new NewParameterCommand(parent, name, promptText, promptingInfo, valueSpec);

        return c;
    }

    /**
     * Number parameter taking the same arguments as createRangeParameter, but its value spec comes
     * from createDoubleRange rather than createNumeric.
     */
    public static com.dranetor.reports.common.CommandResult createNumberParameter(ReportDefinition parent, String name,
                                                      String promptText,
                                                      boolean isLinked,
                                                      boolean isRegionalized,
                                                      boolean allowsCurrency,
                                                      boolean needsBalance,
                                                      boolean allowSignSpecification,
                                                      String mask,
                                                      PromptValueList defaultValues,
                                                      boolean isEditMask,
                                                      double lowerBound,
                                                      double upperBound,
                                                      RangeKind rangeKind,
                                                      boolean allowMultiValue) {

        Assertions.check(parent != null && name != null && promptText != null && mask != null 
            && defaultValues != null && rangeKind != null);

        // verify parameters
        if (parent == null || name == null || promptText == null || mask == null 
            || defaultValues == null || rangeKind == null) {
            return null;
        }

        // create a promptingInfo object with the parameters
        PromptingInfo promptingInfo =
            new PromptingInfo(mask, defaultValues, rangeKind, allowMultiValue);

        // create double (number) value spec
        ValueSpec valueSpec =
            ValueSpec.createDoubleRange(isLinked,
                                                       isRegionalized,
                                                       allowsCurrency,
                                                       needsBalance,
                                                       allowSignSpecification,
                                                       isEditMask,
                                                       lowerBound,
                                                       upperBound);

        // call the ctor
        NewParameterCommand c =
            new NewParameterCommand(parent, name, promptText, promptingInfo, valueSpec);

        // Returned without touching the document, like every factory here.
        return c;

    }
    
    /**
     * Takes no edit-mask argument; createDoubleNumber receives the linked, regional, currency,
     * balance and sign flags and the two bounds.
     */
    public static com.dranetor.reports.common.CommandResult createDoubleRangeParameter(ReportDefinition parent, String name, String promptText,
            boolean isLinked, boolean isRegionalized, boolean allowsCurrency, boolean needsBalance,
            boolean allowSignSpecification, String mask, PromptValueList defaultValues, double lowerBound,
            double upperBound, RangeKind rangeKind, boolean allowMultiValue)
    {
        
        Assertions.check(parent != null && name != null && promptText != null && mask != null 
                && defaultValues != null && rangeKind != null);

        // verify parameters
        if (parent == null || name == null || promptText == null || mask == null 
            || defaultValues == null || rangeKind == null) {
            return null;
        }

        // create a promptingInfo object with the parameters
        PromptingInfo promptingInfo =
            new PromptingInfo(mask, defaultValues, rangeKind, allowMultiValue);

        ValueSpec valueSpec = ValueSpec.createDoubleNumber(isLinked, isRegionalized, 
                allowsCurrency, needsBalance, allowSignSpecification, lowerBound, upperBound);

        // call the ctor
        NewParameterCommand c =
            new NewParameterCommand(parent, name, promptText, promptingInfo, valueSpec);

        return c;
    }
    
    /**
     * String parameter: firstDefaultValue is required on top of the common arguments. The value
     * spec gets allowMultipleValues with the discrete, range and edit-mask flags, separate from
     * allowMultiValue, which goes into the prompting info.
     */
    public static com.dranetor.reports.common.CommandResult createStringParameter(ReportDefinition parent, String name,
                                                      String promptText,
                                                      boolean isLinked,
                                                      boolean allowMultipleValues,
                                                      boolean allowDiscreteValues,
                                                      boolean allowRangeValues,
                                                      boolean editMask,
                                                      String mask,
                                                      PromptValueList defaultValues,
                                                      String firstDefaultValue,
                                                      RangeKind rangeKind,
                                                      boolean allowMultiValue) {
        // firstDefaultValue joins the null test here because the string value spec needs it.
        Assertions.check(parent != null && name != null && promptText != null && mask != null 
            && defaultValues != null && firstDefaultValue != null && rangeKind != null);

        // verify parameters
        if (parent == null || name == null || promptText == null || mask == null 
            || defaultValues == null || firstDefaultValue == null
            || rangeKind == null) {
            return null;
        }

        // create a promptingInfo object with the parameters
        PromptingInfo promptingInfo =
            new PromptingInfo(mask, defaultValues, rangeKind, allowMultiValue);

        // The first default value is handed to the string value spec, apart from the defaultValues
        // list used for prompting.
        ValueSpec valueSpec = 
                ValueSpec.createString(isLinked, allowMultipleValues, allowDiscreteValues, allowRangeValues, editMask, firstDefaultValue);

        // call the ctor
        NewParameterCommand c =
            new NewParameterCommand(parent, name, promptText, promptingInfo, valueSpec);

        return c;

    }
    
    
    /**
     * Time parameter built like the date case, with TimeValue bounds and createTimeRange.
     */
    public static com.dranetor.reports.common.CommandResult createTimeParameter(ReportDefinition parent, String name,
                                                    String promptText,
                                                    boolean isLinked,
                                                    boolean allowsCurrency,
                                                    boolean needsBalance,
                                                    boolean hasCurrencyAndNeedsBalance,
                                                    boolean allowSignSpecification,
                                                    String mask,
                                                    PromptValueList defaultValues,
                                                    boolean isEditMask, 
                                                    TimeValue lowerBound,
                                                    TimeValue upperBound,
                                                    RangeKind rangeKind, 
                                                    boolean allowMultiValue) {

        // Both TimeValue bounds are required and null-tested along with the common object
        // arguments.
        Assertions.check(parent != null && name != null && promptText != null && mask != null 
                  && defaultValues != null && lowerBound != null && upperBound != null
                  && rangeKind != null);

        // verify parameters
        if (parent == null || name == null || promptText == null || mask == null 
            || defaultValues == null || rangeKind == null || lowerBound == null
            || upperBound == null) {
            return null;
        }

        // create a promptingInfo object with the parameters
        PromptingInfo promptingInfo =
            new PromptingInfo(mask, defaultValues, rangeKind, allowMultiValue);

        ValueSpec valueSpec = 
                ValueSpec.createTimeRange(isLinked, allowsCurrency, needsBalance, 
                                          hasCurrencyAndNeedsBalance, allowSignSpecification,
                                          isEditMask, lowerBound, upperBound);
    
        // call the ctor
        NewParameterCommand c =
            new NewParameterCommand(parent, name, promptText, promptingInfo, valueSpec);

        return c;

    }

    /**
     * Create an empty parameter
     * 
     */
    static com.dranetor.reports.common.CommandResult createEmptyParameter(ReportDefinition parent, String name,
                                                   String mask,
                                                   FieldValueType formulaValueType) 
    {
        
        // Package-private shortcut path: only the name, mask and value type are required. The mask
        // is passed to the constructor where the other factories pass prompt text. The prompting
        // info has an empty default list, RangeKind.none and no multiple values, and the value
        // spec is derived from the value type alone.
        Assertions.check(parent != null && name != null && mask != null 
                  && formulaValueType != null);

        // verify parameters
        if (parent == null || name == null || mask == null 
            || formulaValueType == null) 
        {
            return null;
        }
        
        // create a promptingInfo object with the parameters
        PromptingInfo promptingInfo = new PromptingInfo("",
                new PromptValueList(),
                RangeKind.none, false);
        
        // create a value spec for the given value type
        ValueSpec valueSpec =
            ValueSpec.create(formulaValueType);


        // call the ctor
        NewParameterCommand c =
            new NewParameterCommand(parent, name, mask, promptingInfo, valueSpec);

        // Set after construction, so among these factories only this one produces a shortcut
        // command; execute passes the flag on to addParameter.
        c.isShortcut = true;
        return c;

    }

    /**
     * Only stores the settings; nothing reaches the document until execute. desc holds the prompt
     * text from the public factories and the mask from createEmptyParameter.
     */
    private NewParameterCommand(ReportDefinition parent, String name, String desc,
                                PromptingInfo promptingInfo, ValueSpec valueSpec) {
        super(parent, "NewParameterCommand");
        // The field initializers at the end of the class run before this constructor body, so
        // these assignments replace the defaults, and isShortcut stays false unless a factory
        // changes it.
        fieldName = name;
        fieldDescription = desc;
        parameterInfo = promptingInfo;
        this.valueInfo = valueSpec;
    }

    /**
     * Adds the parameter from the settings captured at construction; running it again after undo
     * adds a parameter with the same settings.
     */
    public void execute() throws ReportCommandException {
        ReportDocument2 rptDoc2 = getReportDocument();
        Assertions.check(rptDoc2 != null);
        rptDoc2.addParameter(fieldName, fieldDescription, isShortcut, parameterInfo, valueInfo);
    }

    /**
     * Undo is always offered, because removal by name reverses the addition.
     */
    public boolean isUndoable() {
        return true;
    }

    public void undo() throws ReportCommandException {
        ReportDocument2 rptDoc2 = getReportDocument();
        Assertions.check(rptDoc2 != null);

        // Removes by the stored name wrapped in a StringLiteral, so undo relies on the added
        // parameter still carrying the name it was created with.
        rptDoc2.removeParameter(StringLiteral.create(fieldName));
    }

    /**
     * Defaults that apply before the constructor body runs; fieldName, fieldDescription,
     * parameterInfo and valueInfo are always overwritten there, and isShortcut keeps its default
     * unless createEmptyParameter sets it.
     */
    private String fieldName = "";
    private String fieldDescription = "";
    private boolean isShortcut = false;
    private PromptingInfo parameterInfo = null;
    private ValueSpec valueInfo = null;

}
