package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datamodel.DFParameterDirection;
import com.torvevia.lov.ILOVDataSource;
import com.torvevia.lov.ILOVObject;
import com.torvevia.lov.SortOrder;
import com.torvevia.prompting.objectmodel.common.ILOVNetwork;
import com.torvevia.prompting.objectmodel.common.IPrompt;
import com.torvevia.prompting.objectmodel.common.IPromptValue;
import com.torvevia.prompting.objectmodel.common.PromptValueList;
import com.torvevia.prompting.objectmodel.common.PromptValueType;
import com.torvevia.reports.crprompting.CRPromptFactory;
import com.torvevia.reports.crprompting.CRPromptValue;
import com.torvevia.reports.crprompting.IPromptInternal;
import com.torvevia.reports.crprompting.Prompt;
import com.torvevia.reports.crprompting.PromptingUtils;
import com.torvevia.reports.crprompting.ValueConverter;
import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.processingplan.ConstantValueField;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.CrystalRuntimeException;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.MaskBase;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.Utils;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.formulas.FormulaException;
import com.torvevia.reports.dpom.processingplan.FormulaType;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaVariable;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.priterio.reportformulacomponent.RFCParameterFieldDefinition;
import com.priterio.reportformulacomponent.formulafunctions.printstate.HasValueFunctionFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * treatNullAsNonNull, near the end of the class, answers the VerifyNullOperandField question of
 * how a formula may treat this parameter's null value.
 */
public class ParameterFieldDefinition extends FieldDefinition implements OperandField.VerifyNullOperandField, RFCParameterFieldDefinition
{

    /**
     * Put in front of the name to form the formula name and qualified name: a parameter named
     * Region becomes ?Region, and {?Region} once wrapDisplayName adds the braces.
     */
    public static final char PARAMETER_PREFIX = '?';

    /**
     * Version stamped on every record writeRecord starts; readRecord hands loadNextRecord the
     * separate READ_RECORD_VERSION below.
     */
    private static final int WRITE_RECORD_VERSION =  0x0701;
    private static final int READ_RECORD_VERSION  =  0x0900;

    private static final int RECORD_VERSION       =  0x0701;


    private static final int FLAG_OFF = 0;
    private static final int FLAG_ON  = 1;

    /**
     * The direction of a stored-procedure parameter, as the version-12 converter hands it on.
     */
    private DFParameterDirection direction = DFParameterDirection.INPUT;

    public void setDirection(DFParameterDirection direction)
    {
        this.direction = direction;
    }


    /**
     * Identifier drawn from the field manager's allocator at construction; readRecord overwrites
     * it with the stored number and reserves that number with the field manager. Both writers
     * store it as an unsigned 16-bit value.
     */
    private int sequenceNumber=0;

    // UUID of the LOVNetwork it is stored on.
    private UUID networkUUID;
    // UUID of the parameter instance in the LOVNetwork.
    private UUID promptUUID;
    /**
     * Kept apart from the prompt's own nullable flag: isNullable reads this field, while
     * allowsNull and setNullable work on the prompt, and the archives store the two separately.
     */
    private boolean nullable;
    /**
     * Decides early evaluation and refresh: table, query and connection parameters are always
     * evaluated early and always need a refresh, report parameters only when a dependency or a
     * dynamic list calls for it.
     */
    private ParameterType parameterType;
    private VendorType vendorType;
    /**
     * How the value is supplied; only its code is written by writeRecord and read back by
     * readRecord.
     */
    private ValueSourceKind valueSource;
    /**
     * The parameter name as the archives store it, which may differ from name; readRecord falls
     * back to name when the record ends before it.
     */
    private String paramName;

    /**
     * These three settings live on this object, not on the prompt, and their setters raise
     * changeParameterOptions only when the value actually changes. changeValueType resets them
     * when a parameter stops being boolean.
     */
    private boolean presetFlag = false;
    private int lengthLimit = -1;
    private boolean selectFirst = false;
    /**
     * Written by the next writeRecord and cleared right after it, so a second write stores null
     * unless it is set again.
     */
    private String pendingDescription;
    /**
     * Ignored while the list of values is dynamic: setFieldReference then keeps nothing and
     * getFieldReference returns an empty string.
     */
    private String fieldReference = null;
    /**
     * saveTo stores it, writeRecord does not; readRecord creates new prompts with DO_NOT_SHOW,
     * which initPrompt copies into this field.
     */
    private ShowOnViewerPanelType showOnViewerPanel = ShowOnViewerPanelType.DO_NOT_SHOW;
    /** The parameter group this parameter is a member of, or null. */
    private ParameterGroupDefinition parameterGroup = null;
    /** The parameters whose values this one's list of values depends on (cascading groups). */
    private Set<ParameterFieldDefinition> directPrerequisites = new HashSet<ParameterFieldDefinition>();

    /**
     * Constructs an empty parameter that is filled in by readRecord.
     *
     * @param anFmBase
     */
    private ParameterFieldDefinition(FieldManagerBase anFmBase)
    {
        super(anFmBase);
        // The UUIDs stay null here, so nothing that reads the prompt may run until readRecord has
        // bound one; load calls readRecord straight after this constructor.
        this.sequenceNumber = anFmBase.allocateId();
        this.nullable = false;
        this.parameterType = ParameterType.REPORT_PARAM;   // default
        this.vendorType = VendorType.UNKNOWN;
        this.valueSource = ValueSourceKind.ENTERED;
    }

    /**
     * Constructs a parameter bound to an existing prompt of an existing LOV network.
     *
     * @param anFmBase
     * @param aName
     * @param aParamName
     * @param aNullable
     * @param aPromptUUID
     * @param aNetworkUUID
     * @param aShowOnViewerPanel
     */
    ParameterFieldDefinition(FieldManagerBase anFmBase,
                             String aName,
                             String aParamName,
                             boolean aNullable,
                             UUID aPromptUUID,
                             UUID aNetworkUUID, ShowOnViewerPanelType aShowOnViewerPanel)
    {
        super(anFmBase);
        this.sequenceNumber = anFmBase.allocateId();
        // The network UUID goes first: setPromptUUID calls refreshValueType, which finds the
        // prompt through getLOVNetwork and so needs the network already known.
        setNetworkUUID(aNetworkUUID);
        setPromptUUID(aPromptUUID);    // needs to be set before calling setValueType
        setName(aName);
        this.setParamName(aParamName);
        // The field records the flag; setNullable below also pushes true onto the prompt, while
        // false leaves the prompt's existing nullable setting as it is.
        this.nullable = aNullable;
        this.parameterType = ParameterType.REPORT_PARAM;   // default
        this.vendorType = VendorType.UNKNOWN;
        this.showOnViewerPanel = aShowOnViewerPanel;
        this.valueSource = ValueSourceKind.ENTERED;
        if (aNullable)
        {
            this.setNullable(true);
        }
    }


    /**
     * Create a new parameter with specified attributes. All attributes except those specified are
     * set to default values.
     */
    public ParameterFieldDefinition(FieldManagerBase anFmBase,
                                    String paramName,
                                    ValueType aValueType,
                                    String defaultPrompt,
                                    List aValuesList,
                                    List descriptionsList,
                                    boolean aNullable,
                                    boolean useExistingNetwork,
                                    String fieldReference,
                                    boolean allowNullValue,
                                    boolean allowCustomValues,
                                    boolean allowMultipleValues,
                                    boolean allowDiscreteValues,
                                    boolean allowRangeValues,
                                    boolean presetFlag,
                                    int lengthLimit,
                                    boolean selectFirst,
                                    CrystalValue minValue,
                                    CrystalValue maxValue,
                                    String editMask,
                                    ParameterType _parameterType,
                                    boolean hideLOVValue,
                                    SortMethod sortMethod,
                                    boolean defaultSortIndex,
                                    ShowOnViewerPanelType showOnViewerPanel,
                                    boolean valueOptional
                                    )
    {
        super(anFmBase);
        // The prompt must exist before anything else here, because setValueType, the allow
        // setters, applySort, setLOVValueHidden and addStaticValue all work on it.
        initPrompt(anFmBase,
                   paramName,
                   defaultPrompt,
                   aValueType,
                   allowNullValue,
                   allowMultipleValues,
                   allowDiscreteValues,
                   allowRangeValues,
                   showOnViewerPanel,
                   useExistingNetwork,
                   allowCustomValues,
                   valueOptional,
                   minValue,
                   maxValue,
                   editMask,
                   fieldReference,
                   presetFlag);

        this.nullable = aNullable;
        this.parameterType = _parameterType;
        this.vendorType = VendorType.UNKNOWN;

        setName(paramName);
        this.paramName = paramName;

        // Widens the base type into an array or range type according to the flags initPrompt left
        // on the prompt, then sets the prompt's own type from the plain base type.
        setValueType(aValueType);

        // With a new network initPrompt already put these flags on the prompt, so the calls find
        // nothing to change; with an existing network the newly added prompt gets them here, and
        // each change also converts the field's value type to or from an array or range type.
        setAllowMultipleValues(allowMultipleValues);
        setAllowRangeValues(allowRangeValues);

        setPresetFlag(presetFlag);
        setLengthLimit(lengthLimit);
        setSelectFirst(selectFirst);

        this.sequenceNumber = anFmBase.allocateId();
        setLOVValueHidden(hideLOVValue);
        // Replaces the prompt's sort list with a single entry; applySort turns the boolean into
        // the sort index.
        applySort(sortMethod, defaultSortIndex);

        // Each value is paired with the description at the same index, so a descriptions list,
        // when given, must be at least as long as the values; without one every value gets an
        // empty description. An array value is split into one row per element, all sharing that
        // description.
        if (aValuesList != null)
        {
            int nValues = aValuesList.size();
            for (int i = 0; i < nValues; ++i)
            {
                String description = "";
                if (descriptionsList != null)
                {
                    description = (String) descriptionsList.get(i);
                }
                addStaticValue(
                    (CrystalValue) aValuesList.get(i),
                    description
                );
            }
        }
        this.valueSource = ValueSourceKind.ENTERED;
        if (aNullable)
        {
            this.setNullable(true);
        }
    }

    /**
     * Create a new parameter with specified attributes. All attributes except those specified are
     * set to default values.
     */
    ParameterFieldDefinition(FieldManagerBase anFmBase,
                             String paramName,
                             String defaultPrompt,
                             boolean aNullable,
                             boolean allowNullValue,
                             boolean useExistingNetwork,
                             ParameterFieldOptions valueRules,
                             PromptValueHolder displayOptions
                             )
    {
        super(anFmBase);
        this.paramName = paramName;
        this.parameterType = ParameterType.REPORT_PARAM;   // default
        this.nullable = aNullable;
        this.vendorType = VendorType.UNKNOWN;
        this.sequenceNumber = anFmBase.allocateId();

        // Creates the prompt from the value filter in valueRules and then applies the pick list,
        // so the static values, sort and hidden-value flag come from displayOptions; the name and
        // value type are set only afterwards.
        initFromOptions(anFmBase, paramName, defaultPrompt, allowNullValue, useExistingNetwork, valueRules, displayOptions);
        setName(paramName);
        this.valueSource = ValueSourceKind.ENTERED;
        // Applied last, so toValueType sees the multiple and range flags initPrompt already placed
        // on the prompt.
        setValueType(valueRules.getValueType());

        if (aNullable)
        {
            this.setNullable(true);
        }
    }



    /**
     * Called when the field manager drops this parameter: marks it deleted and, if requested,
     * hands the LOV network its prompt lives on back to the prompt manager, which removes it
     * unless another parameter shares it.
     */
    void reloadPrompt(boolean updateManager)
    {
        markToBeDeleted();
        if (updateManager)
        {
            PromptManagerImpl promptManager = (PromptManagerImpl)getFieldManager().getReportDefinition().getPromptManager();
            promptManager.removeUnusedNetwork(networkUUID);
        }
    }

    /**
     * Sets where this parameter is displayed. Only the parameter attribute is changed.
     *
     * @param stp
     */
    void setShowOnViewerPanel(ShowOnViewerPanelType stp)
    {
        this.showOnViewerPanel = stp;
    }

    public ShowOnViewerPanelType getShowOnViewerPanel()
    {
        return showOnViewerPanel;
    }

    public ParameterType getParameterType()
    {
        return parameterType;
    }

    void setParameterType(ParameterType type)
    {
        this.parameterType = type;
    }

    /**
     * Boolean parameters use the other factory, which carries the preset flag, length limit and
     * select-first setting instead of the discrete, range, multiple and custom-value rules.
     */
    ParameterFieldOptions buildOptions()
    {
        if (getBaseValueType() == ValueType.bool)
        {
            return ParameterFieldOptions.create(isOptionalPrompt(), getShowOnViewerPanel(), getPresetFlag(), getLengthLimit(),
                    getSelectFirst(), getValueFilter(), null);
        }
        else
        {
            boolean disc = allowsDiscreteValues();
            boolean range = allowsRangeValues();

            return ParameterFieldOptions.create(disallowsCustomValues(), allowsMultipleValues(), disc, range, isOptionalPrompt(), getShowOnViewerPanel(),
                    getValueFilter());
        }
    }

    /**
     * Order matters: the multiple and range flags are set before setValueType so the type it
     * derives matches them, and the value filter comes after it because setMinValue and
     * setMaxValue check the bounds against the prompt's new type.
     */
    void applyOptions(ParameterFieldOptions rules) throws ReportModificationException
    {
        setDisallowCustomValues(rules.disallowsCustomValues());
        setAllowMultipleValues(rules.allowsMultipleValues());
        setAllowDiscreteValues(rules.allowsDiscreteValues());
        setAllowRangeValues(rules.allowsRangeValues());
        setPresetFlag(rules.getPresetFlag());
        setLengthLimit(rules.getLengthLimit());

        setSelectFirst(rules.getSelectFirst());
        setValueOptional(rules.isValueOptional());
        setValueType(rules.getValueType());
        applyValueFilter(rules.getValueFilter());
        setShowOnViewerPanel(rules.getShowOnViewerPanel());
    }

    /**
     * Builds the filter from the prompt's bounds according to the base type code, as the case
     * labels name them. A string parameter with numeric bounds is filtered by length, otherwise by
     * its edit mask; a base type without a case throws.
     */
    ParameterValueFilterInfo getValueFilter()
    {
        switch (getBaseValueType().value())
        {
            case 6 : // number
                return ParameterValueFilterInfo.forNumber((NumberValue)getMinNumeric(), (NumberValue)getMaxNumeric());
            case 7 : // currency
                return ParameterValueFilterInfo.forCurrency((CurrencyValue)getMinNumeric(), (CurrencyValue)getMaxNumeric());
            case 8 : // boolean
                return ParameterValueFilterInfo.empty();
            case 9 : // date
                return ParameterValueFilterInfo.forDate(getMinDate(), getMaxDate());
            case 10 : // time
                return ParameterValueFilterInfo.forTime(getMinTime(), getMaxTime());
            case 15 : // date-time
                return ParameterValueFilterInfo.forDateTime(getMinDateTime(), getMaxDateTime());
            case 11 : // string
                if (getMinNumeric() != null || getMaxNumeric() != null)
                {
                    return ParameterValueFilterInfo.forStringLength((NumberValue)getMinNumeric(), (NumberValue)getMaxNumeric());
                }
                else
                {
                    return ParameterValueFilterInfo.forString(getEditMask());
                }
            default :
                throw new CrystalIllegalArgumentException("JRC99999999");
        }
    }

    /**
     * Boolean filters carry no bounds and leave the prompt alone. Every other listed type copies
     * the filter's minimum and maximum onto the prompt, where a null bound clears it, and strings
     * also take the edit mask; an unlisted type trips the assertion and, with assertions off,
     * changes nothing.
     */
    void applyValueFilter(ParameterValueFilterInfo filterInfo) throws ReportModificationException
    {
        switch (filterInfo.getValueType().value())
        {
            case 8 : // boolean
                break;
            case 6 : // number
                this.setMinValue(filterInfo.getMinValue());
                this.setMaxValue(filterInfo.getMaxValue());
                break;
            case 7 : // currency
                this.setMinValue(filterInfo.getMinValue());
                this.setMaxValue(filterInfo.getMaxValue());
                break;
            case 9 : // date
                this.setMinValue(filterInfo.getMinValue());
                this.setMaxValue(filterInfo.getMaxValue());
                break;
            case 10 : // time
                this.setMinValue(filterInfo.getMinValue());
                this.setMaxValue(filterInfo.getMaxValue());
                break;
            case 15 : // date-time
                this.setMinValue(filterInfo.getMinValue());
                this.setMaxValue(filterInfo.getMaxValue());
                break;
            case 11 : // string
                this.setMinValue(filterInfo.getMinValue());
                this.setMaxValue(filterInfo.getMaxValue());
                this.setEditMask(filterInfo.getEditMask());
                break;
            default :
                assert false;
                break;
        }
    }

    PromptValueHolder buildPickList()
    {
        ValueType parmValueType = getBaseValueType();
        PromptValueDataList dataList = new PromptValueDataList(parmValueType);
        // Each static row holds the value first and an optional description second; the rows are
        // copied in order into a data list typed by the base value type.
        List valuesList = PromptingUtils.getStaticLOVRows(getPrompt(), getLOVDataSource());
        for (Iterator i = valuesList.iterator(); i.hasNext();)
        {
            IPromptValue.IPromptValueList valueDescrPair = (IPromptValue.IPromptValueList)i.next();
            FormulaValue value = extractFormulaValue(valueDescrPair);
            String description = extractDescription(valueDescrPair);
            dataList.addValue(value, description);
        }
        PromptValueType2 grid = null;
        // Only string lists take the report's string comparator along with the sort method and
        // default-index flag, so string values are ordered the way the report compares strings.
        if (parmValueType == ValueType.string)
        {
            IReportDefinition reportDefinition = fieldManager.getReportDefinition();
            assert reportDefinition != null;
            grid = PromptValueType2.of(getSortMethod(), hasDefaultSortIndex(), reportDefinition.getStringComparator());
        }
        else
        {
            grid = PromptValueType2.of(getSortMethod(), hasDefaultSortIndex());
        }
        dataList.setSortOrder(grid);

        return PromptValueHolder.fromNamedList(this.getFieldReference(), dataList, isLOVValueHidden());
    }

    /**
     * A row with no entries gives null instead of a value.
     */
    private FormulaValue extractFormulaValue(IPromptValue.IPromptValueList valueDescrPair)
    {
        FormulaValue fValue = null;
        if (valueDescrPair.size() > 0)
        {
            fValue = CRPromptValue.getFormulaValue(valueDescrPair.get(0));
        }
        return fValue;
    }

    /**
     * The description is the row's second entry when that entry is a string value; a shorter row
     * or a non-string entry gives an empty string.
     */
    private String extractDescription(IPromptValue.IPromptValueList valueDescrPair)
    {
        String description = "";
        if (valueDescrPair.size() > 1)
        {
            IPromptValue pValue = valueDescrPair.get(1);
            if (pValue instanceof IPromptValue.IString)
            {
                description = ((IPromptValue.IString)pValue).getStringValue();
            }
        }
        return description;
    }

    /**
     * Applies the display options (field reference, static values, sorting) to the prompt.
     *
     * @param displayOptions
     */
    void applyPickList(PromptValueHolder displayOptions)
    {
        // The holder's name becomes the field reference, which setFieldReference ignores for a
        // dynamic list.
        setFieldReference(displayOptions.getName());

        // reapply the static values
        clearStaticValues();
        // The old static rows were removed just above, so the new list replaces rather than
        // extends them; values and texts are read pairwise by index.
        PromptValueDataList list = displayOptions.getValues();
        int n = list.size();
        for (int i = 0; i < n; i++)
        {
            addStaticValueWithText(list.getValue(i), list.getText(i));
        }

        // The holder's value type supplies the sort method, and its isSortBasedOnDesc flag is
        // passed to applySort as the default-index flag.
        PromptValueType2 sortOrder = displayOptions.getValueType();
        applySort(sortOrder.getSortMethod(), sortOrder.isSortBasedOnDesc());
        setLOVValueHidden(displayOptions.isSelected());
    }

    public int getSequenceNumber()
    {
        return sequenceNumber;
    }

    public void setVendorType(VendorType vendorType)
    {
        this.vendorType = vendorType;
    }

    public VendorType getVendorType()
    {
        return vendorType;
    }

    void setParamName(String aParamName)
    {

        this.paramName = aParamName;
    }

    public String getParamName()
    {
        return this.paramName;
    }

    public ConstantValueField createConstantField(CrystalValue value) throws DataProcessingException
    {
        // Named as the definition's field key names it, so lookups by that key find the constant.
        return new ConstantValueField(getDisplayName(), value, getFieldDefinitionType(), getFormulaForm(),
                getDescription(), getValueType(), getDataSize());
    }

    @Override
    public FieldID getFieldID()
    {
        return ParameterFieldID.create(name);
    }

    public boolean isNullable()
    {
        return this.nullable;
    }

    @Override
    public boolean isParameterField()
    {
        return true;
    }

    public boolean isEvaluatedEarly()
    {
        // Table, query and connection parameters are always evaluated early, without any formula
        // scan.
        if (this.parameterType == ParameterType.DB_TABLE_PARAM ||
                this.parameterType == ParameterType.QUERY_PARAM ||
                this.parameterType == ParameterType.DB_CONNECTION_PARAM)
        {
            return true;
        }
        else
        {
            assert this.parameterType == ParameterType.REPORT_PARAM;
            // A report parameter is early when the record selection formula's collected dependency
            // set holds it, or failing that when hasIndirectDependency finds a path to it.
            FormulaFieldDefinition recSelFormula = fieldManager.getReportDefinition().getRecordSelectionFormula();
            Set fields = new HashSet();
            recSelFormula.collectInto(fields, new DependencyFieldSetOptions());

            if (fields.contains(this))
            {
                return true;
            }
            if (hasIndirectDependency())
            {
                return true;
            }
        }

        return false;
    }

    // Return true if this parameter is referenced by the group selection formula.
    public boolean isReferencedByFormula()
    {
        // Only report parameters can count; table, query and connection parameters return false
        // without scanning.
        if (this.parameterType != ParameterType.REPORT_PARAM)
        {
            return false;
        }

        FormulaFieldDefinition groupSelectionFormula = fieldManager.getReportDefinition().getGroupSelectionFormula();
        Set fields = new HashSet();
        groupSelectionFormula.collectInto(fields, new DependencyFieldSetOptions());

        if (fields.contains(this))
        {
            return true;
        }

        return false;
    }

    /**
     * Compares each variable of the formula with var through EqualsUtil.areEqual and returns on
     * the first match; a formula with no variables gives false.
     */
    private boolean usesVariable(FormulaFieldDefinitionBase dep, FormulaVariable var)
    {
        for (FormulaVariable formulaVar : dep.getFormulaInfo().getVariables())
        {
            if (EqualsUtil.areEqual(formulaVar, var))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds every formula that uses var: all formula fields the field manager enumerates, then each
     * of the report's four selection and search formulas, and for a local variable the custom
     * functions too.
     */
    private void collectVariableUsers(Set<FieldDefinition> fields, FormulaVariable var, IReportDefinition reportDefinition)
    {
        int count = fieldManager.countFormulaFields(false, true);
        for (int j = 0; j < count; ++j)
        {
            FormulaFieldDefinition formulaField = fieldManager.findFormulaField(j, false, true);
            if (usesVariable(formulaField, var))
            {
                fields.add(formulaField);
            }
        }
        if (usesVariable(reportDefinition.getRecordSelectionFormula(), var))
        {
            fields.add(reportDefinition.getRecordSelectionFormula());
        }
        if (usesVariable(reportDefinition.getGroupSelectionFormula(), var))
        {
            fields.add(reportDefinition.getGroupSelectionFormula());
        }
        if (usesVariable(reportDefinition.getRecordSearchFormula(), var))
        {
            fields.add(reportDefinition.getRecordSearchFormula());
        }
        if (usesVariable(reportDefinition.getGroupSearchFormula(), var))
        {
            fields.add(reportDefinition.getGroupSearchFormula());
        }
        if (var.getScope() == FormulaVariable.Scope.LOCAL)
        {
            for (CustomFunctionFieldDefinition cfDef : fieldManager.getCustomFunctionFields())
            {
                if (usesVariable(cfDef, var))
                {
                    fields.add(cfDef);
                }
            }
        }
    }

    // Returns whether or not "this" is a dependency of startField, following shared and global variables
    private boolean dependsOnThis(FieldDefinition startField)
    {
        // A null start field, which callers pass straight from report settings, depends on
        // nothing.
        if (startField == null)
        {
            return false;
        }
        Set dependentSet = new HashSet();
        DependencyFieldSetOptions collectDepsOptions = new DependencyFieldSetOptions();
        // The first collection leaves formula dependencies out, so only the start field's own
        // references are gathered; formulas among them are expanded one at a time in the loop
        // below.
        collectDepsOptions.includeFormulaDependencies = false;
        startField.collectInto(dependentSet, collectDepsOptions);
        if (dependentSet.contains(this))
        {
            return true;
        }
        IReportDefinition reportDefinition = fieldManager.getReportDefinition();
        // The set grows while scanning; fields added to it are appended to the pending list and
        // scanned in turn.
        List pending = new ArrayList(dependentSet);
        // A worklist scan: the update part appends whatever the body added to dependentSet, so
        // newly reached formulas are scanned too, and the loop ends once a pass adds nothing new.
        // Example: the start field uses formula F, F reads shared variable x, and formula G also
        // uses x and references this parameter; scanning F adds G through collectVariableUsers, G
        // is appended and scanned, its dependencies include this parameter, and the final check
        // returns true.
        for (int k = 0; k < pending.size(); ++k, appendNewFields(pending, dependentSet))
        {
            FieldDefinition field = (FieldDefinition)pending.get(k);
            if (!field.isFormulaField())
            {
                continue;
            }
            FormulaFieldDefinitionBase formulaField = (FormulaFieldDefinitionBase)field;
            // From here on formula dependencies are included, so each scanned formula pulls in
            // what its own formulas depend on.
            collectDepsOptions.includeFormulaDependencies = true;
            formulaField.collectInto(dependentSet, collectDepsOptions);
            // Only formulas that touch shared or global variables can reach further through
            // variables; any other formula is done once its dependencies are collected.
            if (!formulaField.isSharedVariableDependent() && !formulaField.isGlobalVariableDependent())
            {
                continue;
            }
            for (Iterator iter2 = formulaField.getFormulaInfo().getVariables().iterator(); iter2.hasNext();)
            {
                FormulaVariable var = (FormulaVariable)iter2.next();
                FormulaVariable.Scope scope = var.getScope();
                // Only shared and global variables are followed to other formulas; every other
                // scope is skipped.
                if (scope != FormulaVariable.Scope.SHARED && scope != FormulaVariable.Scope.GLOBAL)
                {
                    continue;
                }
                collectVariableUsers(dependentSet, var, reportDefinition);
            }
        }
        // The answer is checked only once the whole closure has been built.
        return dependentSet.contains(this);
    }

    /**
     * Appends set members not yet in the list while keeping the list's existing order, so the
     * running index in dependsOnThis stays valid; the contains test on a list makes each call
     * quadratic in the set size.
     */
    private static void appendNewFields(List pending, Set all)
    {
        for (Object o : all)
        {
            if (!pending.contains(o))
            {
                pending.add(o);
            }
        }
    }

    // Return true if a value passed into a subreport, or a main report formula, sort or group
    // setting, depends on this parameter.
    private boolean hasIndirectDependency()
    {
        // The report document's flag gates the whole check; with it off, only the direct
        // references tested in isEvaluatedEarly make a report parameter early.
        IReportDefinition reportDefinition = fieldManager.getReportDefinition();

        if (!reportDefinition.getReportDocument().checksIndirectParameterDependencies())
        {
            return false;
        }
        // Set when a link to an early-evaluated subreport parameter takes its value from a field
        // that is not itself a parameter; only then are the main report's formulas, sorts and
        // groups examined.
        boolean referencedInSubMainOrEarlyNest = false;
        for (Iterator iter1 = reportDefinition.getSubreportObjects().iterator(); iter1.hasNext();)
        {
            SubreportObject subrptObj = (SubreportObject)iter1.next();
            for (ParameterLinkItem link : subrptObj.getParameterLinks().getItems())
            {
                // Only links whose subreport parameter is evaluated early matter; this calls
                // isEvaluatedEarly on that other parameter, so the check recurses through that
                // parameter's own dependencies.
                if (!link.getParameterField().isEvaluatedEarly())
                {
                    continue;
                }
                FieldDefinition field = link.getLinkedField();
                if (dependsOnThis(field))
                {
                    return true;
                }
                if (!field.isParameterField())
                {
                    referencedInSubMainOrEarlyNest = true;
                }
            }
        }
        // Every selection and search formula, every record and group sort field, and each group's
        // condition, sort, name and top-N order fields are tested in turn; the first dependency
        // found answers true.
        if (referencedInSubMainOrEarlyNest)
        {
            if (dependsOnThis(reportDefinition.getRecordSelectionFormula()))
            {
                return true;
            }
            if (dependsOnThis(reportDefinition.getGroupSearchFormula()))
            {
                return true;
            }
            if (dependsOnThis(reportDefinition.getGroupSelectionFormula()))
            {
                return true;
            }
            if (dependsOnThis(reportDefinition.getRecordSearchFormula()))
            {
                return true;
            }
            for (SortField sortField : reportDefinition.getSortFields())
            {
                if (dependsOnThis(sortField.getField()))
                {
                    return true;
                }
            }
            for (AreaPair.GroupAreaPair gap : ReportHelper.getGroupAreaPairs(reportDefinition))
            {
                IGroupOptions go = gap.getGroupOptions();
                if (dependsOnThis(go.getConditionField()))
                {
                    return true;
                }
                if (dependsOnThis(go.getSortField()))
                {
                    return true;
                }
                if (dependsOnThis(go.getGroupNameField()))
                {
                    return true;
                }
                if (go.isTopNEnabled())
                {
                    if (dependsOnThis(go.getSortField()))
                    {
                        return true;
                    }
                    if (dependsOnThis(go.getOrderField()))
                    {
                        return true;
                    }
                }
            }
            for (SortField sortField : reportDefinition.getGroupSortFields())
            {
                if (dependsOnThis(sortField.getField()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isCustomizable()
    {
        return true;
    }

    /**
     * Example: wrapDisplayName("Region") gives {?Region}, the form in which formulas reference a
     * parameter.
     */
    public static String wrapDisplayName(String parameterName)
    {
        return "{" + ParameterFieldDefinition.prefixName(parameterName) + "}";
    }

    @Override
    public String getFormulaName()
    {
        return ParameterFieldDefinition.prefixName(name);
    }

    /**
     * Name prefix of the parameters made for subreport links (as ParameterLinkItem reads them).
     */
    private static final String LINK_PARAMETER_PREFIX = "Pm-";

    /**
     * True for a parameter made for a subreport link: its name carries the link prefix "Pm-".
     */
    public boolean isLinkParameter()
    {
        // A null name is never a link parameter.
        return name != null && name.startsWith(LINK_PARAMETER_PREFIX);
    }

    /**
     * For a link parameter, the name of the field it links to: the name after the "Pm-" prefix
     * and the character after it, cut at "??" (as ParameterLinkItem extracts it); null for other
     * parameters.
     */
    public String getLinkFieldName()
    {
        // A name that is only the prefix gives null. Example: Pm-xAB??C loses the three prefix
        // characters and the one after them, leaving AB??C, and the cut at ?? gives AB; Pm-x gives
        // an empty string.
        if (!isLinkParameter() || name.length() <= LINK_PARAMETER_PREFIX.length())
        {
            return null;
        }
        String result = name.substring(LINK_PARAMETER_PREFIX.length() + 1);
        int i = result.indexOf("??");
        return i == -1 ? result : result.substring(0, i);
    }

    /**
     * The formula form of the parameter of the given name, as a formula names it: "{?name}".
     */
    static String formulaFormOf(String parameterName)
    {
        return wrapDisplayName(parameterName);
    }

    static String prefixName(String parameterName)
    {
        return ParameterFieldDefinition.PARAMETER_PREFIX + parameterName;
    }

    @Override
    public String getQualifiedName()
    {
        return ParameterFieldDefinition.PARAMETER_PREFIX + name;
    }

    /** A parameter keeps one value for all records: it is read from the constant record. */
    @Override
    public boolean isAggregate()
    {
        return true;
    }

    /** Formulas write a parameter as {?name}: its formula identifier is the reference name. */
    @Override
    String getRawName()
    {
        return getReferenceName();
    }

    @Override
    public String getDisplayName()
    {
        return qualifiedName(ParameterFieldDefinition.PARAMETER_PREFIX);
    }

    /**
     * Two types are kept: the field gets the base type widened by the prompt's flags, so number
     * becomes a number array when multiple values are allowed without ranges, while the prompt is
     * given the plain base type converted to its prompt value type.
     */
    public void setValueType(ValueType valueType)
    {
        ValueType valueType2 =
            toValueType(
                valueType,
                getPrompt().getAllowRangeValue(),
                getPrompt().getAllowMultipleValues());
        // For a boolean target changeValueType also turns the prompt's multiple and range flags
        // off, which narrows the field type back to plain boolean before the prompt's type is set.
        changeValueType(valueType2);
        applyPromptValueType(valueType);
    }

    private void changeValueType(ValueType newValueType)
    {
        // Nothing happens when the type is unchanged, so no dependents are notified and the data
        // size and option resets are skipped.
        ValueType oldValueType = getValueType();
        // don't do anything if it's not changing
        if (newValueType != oldValueType)
        {
            ValueType newBaseValueType = newValueType.getBaseValueType();
            // string parameters without a default length get a fixed maximum length
            int newLength = Utils.getMaxEncodedSize(newBaseValueType);
            if (newLength == 0 && newBaseValueType == ValueType.string)
            {
                newLength = 131070;
            }
            // Every type other than the string fallback above must have a positive encoded size;
            // the assertion guards that.
            assert newLength > 0;
            super.setValueType(newValueType);
            this.setDataSize(newLength);
            // A boolean parameter is kept to single discrete values: both prompt flags are
            // switched off, and each setter also narrows the field type, so a boolean array
            // becomes boolean.
            if (newBaseValueType == ValueType.bool)
            {
                this.setAllowMultipleValues(false);
                this.setAllowRangeValues(false);
            }
            else
            {
                // Leaving boolean resets the three settings buildOptions carries only for
                // booleans: preset off, length limit 0 and select-first on.
                if (oldValueType == ValueType.bool)
                {
                    this.setPresetFlag(false);
                    this.setLengthLimit(0);
                    this.setSelectFirst(true);
                }
            }
            // Dependents receive the old type along with the change notice.
            notifyDependents(ChangeType.changeValueType, oldValueType);
        }
    }

    private void applyPromptValueType(ValueType valueType)
    {
        IPrompt p = getPrompt();
        if (p != null)
        {
            p.setValueType(PromptingUtils.getPromptValueTypeFromValueType(valueType));
        }
    }

    /**
     * Rebuilds the field type from the prompt: the prompt's value type is converted back and
     * widened by its range and multiple flags; without a prompt nothing changes.
     */
    public void refreshValueType()
    {
        IPrompt p = getPrompt();
        if (p != null)
        {
            ValueType cvt = PromptingUtils.getCRValueType(p.getValueType());
            ValueType vt = toValueType(cvt, p.getAllowRangeValue(), p.getAllowMultipleValues());
            changeValueType(vt);
        }
    }

    public ILOVNetwork getLOVNetwork()
    {
        IReportDefinition rd = fieldManager.getReportDefinition();
        return rd.getPromptManager().getLovNetwork(networkUUID);
    }

    /**
     * Called when the network this parameter is stored on was replaced in the prompt manager. The
     * parameter's prompt options live on that network's prompt, so this raises the same change the
     * option setters raise.
     */
    public void onLOVNetworkUpdated()
    {
        this.notifyChanged(ChangeType.changeParameterOptions);
    }

    public UUID getNetworkUUID()
    {
        return networkUUID;
    }

    public void setNetworkUUID(UUID aNetworkUUID)
    {
        this.networkUUID = aNetworkUUID;
    }

    public UUID getPromptUUID()
    {
        return promptUUID;
    }

    void setPromptUUID(UUID aPromptDefUUID)
    {
        this.promptUUID = aPromptDefUUID;
        // Refreshing right away keeps the field's type in line with the newly bound prompt; the
        // network UUID must already be set for the prompt to be found.
        this.refreshValueType();
    }

    public IPrompt getPrompt()
    {
        // Looks the prompt up afresh through the prompt manager on every call, so it follows any
        // network later registered under networkUUID.
        return getLOVNetwork().getPrompt(promptUUID);
    }


    private ILOVDataSource getLOVDataSource()
    {
        return getLOVNetwork().getLOVDataSource();
    }



    public boolean isValueRequired()
    {
        // isOptionalPrompt, setValueOptional and allowsEmptyValues all work on the inverse of this
        // required flag.
        return getPrompt().getValueRequired();
    }

    public boolean isOptionalPrompt()
    {
        return !isValueRequired();
    }

    public void setValueOptional(boolean aValueOptional)
    {
        getPrompt().setValueRequired(!aValueOptional);
    }

    /**
     * The formula that filters the parameter's list of values (a selection formula over the list's
     * fields); made empty on first use and kept with the parameter.
     */
    private FormulaFieldDefinition lovFilterFormula;

    public FormulaFieldDefinition getLOVFilterFormula()
    {
        if (lovFilterFormula == null)
        {
            // The empty record selection formula is created on first request and reused after
            // that.
            lovFilterFormula = new FormulaFieldDefinition(fieldManager, "", FormulaType.recordSelectionFormula);
        }
        return lovFilterFormula;
    }

    /**
     * The custom function that gives the parameter's initial values; made empty on first use and
     * kept with the parameter.
     */
    private CustomFunctionFieldDefinition initialValuesFunction;

    public CustomFunctionFieldDefinition getInitialValuesFunction()
    {
        if (initialValuesFunction == null)
        {
            initialValuesFunction = new CustomFunctionFieldDefinition(fieldManager, "");
        }
        return initialValuesFunction;
    }

    /**
     * Compiles the initial-values function as of the given date and time, in the document's
     * formula context without data; a function that does not compile throws.
     */
    void calculateInitialValueFunction(DateTimeValue now, CustomFunctionFieldDefinition function) throws FormulaException
    {
        assert now != null && function != null;
        function.compile(fieldManager.getReportDefinition().getReportDocument().getNullFormulaContext());
    }

    /**
     * The values the parameter's initial-values function gives as of the given date and time: the
     * function is compiled as calculateInitialValueFunction(now, function) does, then run with no
     * arguments in the same context; an array gives one value per element, a function without code
     * gives none.
     */
    public IPromptValue.IPromptValueList calculateInitialValueFunction(DateTimeValue now) throws FormulaException
    {
        CustomFunctionFieldDefinition function = getInitialValuesFunction();
        calculateInitialValueFunction(now, function);
        // Compiling comes first, so hasNoCode reflects the function's current text; a function
        // without code gives an empty list and is not evaluated.
        if (function.getFormulaInfo().hasNoCode())
        {
            return new PromptValueList();
        }
        FormulaValue value = function.getFormulaInfo().evaluateFunction(
            fieldManager.getReportDefinition().getReportDocument().getNullFormulaContext());
        List<CrystalValue> values = new ArrayList<CrystalValue>();
        // An array result is flattened one level into separate values, a single value becomes a
        // one-element list and a null result an empty one. Example: an array of 1, 2 and 3 gives
        // three prompt values.
        if (value instanceof ArrayValue)
        {
            values.addAll(Arrays.asList(((ArrayValue) value).getArray()));
        }
        else if (value != null)
        {
            values.add(value);
        }
        return PromptingUtils.getIPromptValuesFromCrystalValues(values);
    }

    /**
     * Whether the parameter is prompted for. A parameter that is not takes its values from its
     * initial-values function. The setting is kept in the prompt's stored property bag, under the
     * key the report converters write; a prompt without one is prompted for.
     */
    public boolean promptToUsers()
    {
        // A missing bag or missing key reads as true; a stored value must be a Boolean.
        Object value = getStoredPromptProperty("promptToUsers_PromptMetadataPropertyKey");
        return value == null || ((Boolean) value).booleanValue();
    }

    /**
     * A prompt info made from the parameter's prompt (its identity, value rules and constant
     * initial values); changes made to it are not kept by the parameter.
     */
    public IPromptInternal getPromptInternal()
    {
        IPrompt p = getPrompt();
        // A new prompt object is filled field by field from the stored prompt, so it is detached
        // from the network.
        IPromptInternal prompt = CRPromptFactory.makePrompt();
        prompt.setUUID(p.getUUID());
        prompt.setParameterName(getName());
        prompt.setPromptText(p.getDefaultPromptText());
        prompt.setValueType(p.getValueType());
        prompt.setAllowNoValues(!p.getValueRequired());
        prompt.setAllowNullValues(p.getNullable());
        prompt.setAllowMultipleValues(p.getAllowMultipleValues());
        prompt.setAllowDiscreteValues(p.getAllowDiscreteValue());
        prompt.setAllowRangeValues(p.getAllowRangeValue());
        prompt.setAllowCustomValues(p.getAllowCustomValue());
        prompt.setMin(p.getMin());
        prompt.setMax(p.getMax());
        prompt.setEditMask(p.getEditMask());
        prompt.setIsPassword(p.getIsPassword());
        prompt.setReadOnly(p.isReadOnly());
        // Constant initial values stored in the property bag win; without them the prompt's
        // default values are used.
        Object constantValues = getStoredPromptProperty("constantInitialValues_PromptMetadataPropertyKey");
        prompt.setConstantInitialValues(constantValues != null ? (IPromptValue.IPromptValueList) constantValues : p.getDefaultValues());
        return prompt;
    }

    /**
     * One entry of the property bag the prompt stores as a serialized metadata property, or null
     * when the prompt has no bag or the bag has no such entry.
     */
    private Object getStoredPromptProperty(String key)
    {
        // The bag is kept as a serialized string metadata property and deserialized again on every
        // call.
        String bag = getPrompt().getMetadataProperty("auroraPropertyBag__PromptMetadataPropertyKey");
        if (bag == null)
        {
            return null;
        }
        try
        {
            return ((PropertyBag) PromptingUtils.createObjectFromSerializedObjectString(bag)).get(key);
        }
        catch (ReportSDKException e)
        {
            // A bag that fails to deserialize raises an unchecked exception rather than being
            // treated as missing.
            throw new CrystalRuntimeException("JRC99999999", "", e);
        }
    }

    /**
     * An optional prompt may be left with no value at all.
     */
    public boolean allowsEmptyValues()
    {
        return isOptionalPrompt();
    }

    /**
     * True for a parameter whose values are members (a unique name with a display name kept as
     * the value's key; see ParameterValues.getValue). The prompts of this tree give plain values,
     * so the flag stays off.
     */
    private boolean memberValues = false;

    public boolean usesMemberValues()
    {
        return memberValues;
    }

    public boolean isDynamic()
    {
        // The list is dynamic when its data source is, as PromptingUtils judges it; dynamic lists
        // ignore field references, and the writers and value validation disregard their
        // custom-value restriction.
        return PromptingUtils.isDynamic(getLOVDataSource());
    }

    public boolean requiresRefresh()
    {
        // A dynamic list or any table, query or connection parameter needs a refresh; a report
        // parameter with a static list does not.
        return isDynamic()
            || this.parameterType == ParameterType.DB_TABLE_PARAM
            || this.parameterType == ParameterType.QUERY_PARAM
            || this.parameterType == ParameterType.DB_CONNECTION_PARAM;
    }

    /**
     * A data parameter decides which records the data source holds: it is evaluated early (a query,
     * table or connection parameter, or a report parameter the record selection depends on), as
     * ReportViewParameters counts the values that matter.
     */
    public boolean isDataParameter()
    {
        return isEvaluatedEarly();
    }

    public CrystalValue getMax2()
    {
        // Each call reads the prompt's bound and converts it to a formula value; getMinValue below
        // does the same for the minimum.
        return CRPromptValue.getFormulaValue(getPrompt().getMax());
    }

    public CrystalValue getMinValue()
    {
        return CRPromptValue.getFormulaValue(getPrompt().getMin());
    }

    // checks if value's valuetype and promptvaluetype are compatible
    private boolean isCompatibleType(CrystalValue value, PromptValueType valueType)
    {
        // Only the value's base type counts. Number values fit number or string prompts, the
        // latter because string bounds are lengths; currency, date, date-time and time values fit
        // only their own type, and strings and booleans fit none, so setMinValue and setMaxValue
        // reject them.
        ValueType crValueType = value.getValueType().getBaseValueType();
        if (crValueType == ValueType.number &&
            (valueType == PromptValueType.number || valueType == PromptValueType.string))
        {
            return true;
        }
        else if (crValueType == ValueType.currency && valueType == PromptValueType.currency)
        {
            return true;
        }
        else if (crValueType == ValueType.date && valueType == PromptValueType.date)
        {
            return true;
        }
        else if (crValueType == ValueType.dateTime && valueType == PromptValueType.dateTime)
        {
            return true;
        }
        else if (crValueType == ValueType.time && valueType == PromptValueType.time)
        {
            return true;
        }
        return false;
    }

    void setMaxValue(CrystalValue aMaxValue) throws ReportModificationException
    {
        IPrompt prompt = getPrompt();
        // A null bound clears the prompt's maximum with the null prompt value and skips the type
        // check.
        if (aMaxValue == null)
        {
            prompt.setMax(CRPromptValue.NULL);
            return;
        }
        else if (!isCompatibleType(aMaxValue, prompt.getValueType()))
        {
            throw new ReportModificationException("JRC00001319", "",
                ReportDefinitionResources.getFactory(),
                "InvalidRangeBoundValueType");
        }
        // The cast expects a formula value; only values that passed the compatibility check reach
        // it.
        prompt.setMax(CRPromptValue.fromFormulaValue((FormulaValue)aMaxValue));
    }

    void setMinValue(CrystalValue aMinValue) throws ReportModificationException
    {
        IPrompt prompt = getPrompt();
        if (aMinValue == null)
        {
            prompt.setMin(CRPromptValue.NULL);
            return;
        }
        else if (!isCompatibleType(aMinValue, prompt.getValueType()))
        {
            throw new ReportModificationException("JRC00001320", "",
                ReportDefinitionResources.getFactory(),
                "InvalidRangeBoundValueType");
        }
        prompt.setMin(CRPromptValue.fromFormulaValue((FormulaValue)aMinValue));
    }

    public NumericValue getMinNumeric()
    {
        CrystalValue min = getMinValue();
        // String bounds are parsed through ValueConverter as numbers, since string parameters keep
        // their length limits that way; numeric bounds are returned unchanged and anything else,
        // such as a date bound, gives null.
        if (min instanceof StringValue)
        {
            return (NumberValue)ValueConverter.getFormulaValue(PromptValueType.number,
                ((StringValue)min).getString());
        }
        else if (!(min instanceof NumericValue))
        {
            return null;
        }
        return (NumericValue)min;
    }

    public NumericValue getMaxNumeric()
    {
        CrystalValue max = getMax2();
        if (max instanceof StringValue)
        {
            return (NumberValue)ValueConverter.getFormulaValue(PromptValueType.number,
                ((StringValue)max).getString());
        }
        else if (!(max instanceof NumericValue))
        {
            return null;
        }
        return (NumericValue)max;
    }

    public DateValue getMinDate()
    {
        // Only a date prompt has date bounds; for any other prompt type this gives null even if a
        // date is stored. The time and date-time getters below follow the same pattern.
        if (getPrompt().getValueType() != PromptValueType.date)
        {
            return null;
        }
        CrystalValue min = getMinValue();
        if (min instanceof DateValue)
        {
            return (DateValue)min;
        }
        else
        {
            return null;
        }
    }

    public DateValue getMaxDate()
    {
        if (getPrompt().getValueType() != PromptValueType.date)
        {
            return null;
        }
        CrystalValue max = getMax2();
        if (max instanceof DateValue)
        {
            return (DateValue)max;
        }
        else
        {
            return null;
        }
    }

    public TimeValue getMinTime()
    {
        if (getPrompt().getValueType() != PromptValueType.time)
        {
            return null;
        }
        CrystalValue min = getMinValue();
        if (min instanceof TimeValue)
        {
            return (TimeValue)min;
        }
        else
        {
            return null;
        }
    }

    public TimeValue getMaxTime()
    {
        if (getPrompt().getValueType() != PromptValueType.time)
        {
            return null;
        }
        CrystalValue max = getMax2();
        if (max instanceof TimeValue)
        {
            return (TimeValue)max;
        }
        else
        {
            return null;
        }
    }

    public DateTimeValue getMinDateTime()
    {
        if (getPrompt().getValueType() != PromptValueType.dateTime)
        {
            return null;
        }
        CrystalValue min = getMinValue();
        if (min instanceof DateTimeValue)
        {
            return (DateTimeValue)min;
        }
        else
        {
            return null;
        }
    }

    public DateTimeValue getMaxDateTime()
    {
        if (getPrompt().getValueType() != PromptValueType.dateTime)
        {
            return null;
        }
        CrystalValue max = getMax2();
        if (max instanceof DateTimeValue)
        {
            return (DateTimeValue)max;
        }
        else
        {
            return null;
        }
    }

    public boolean allowsNull()
    {
        return getPrompt().getNullable();
    }

    /**
     * The most values the parameter takes: one unless it allows multiple values, which it takes
     * without limit.
     */
    public int getMaxValueCount()
    {
        // Example: a multi-value parameter reports Integer.MAX_VALUE, a single-value one 1.
        return allowsMultipleValues() ? Integer.MAX_VALUE : 1;
    }

    public boolean allowsMultipleValues()
    {
        return getPrompt().getAllowMultipleValues();
    }

    public boolean allowsDiscreteValues()
    {
        return getPrompt().getAllowDiscreteValue();
    }

    public boolean allowsRangeValues()
    {
        return getPrompt().getAllowRangeValue();
    }

    public boolean allowsDiscreteAndRange()
    {
        IPrompt pd = getPrompt();
        boolean discrete = pd.getAllowDiscreteValue();
        boolean range = pd.getAllowRangeValue();
        return discrete && range;
    }

    public boolean disallowsCustomValues()
    {
        return !getPrompt().getAllowCustomValue();
    }

    public boolean hasRangeLimit()
    {
        return getPrompt().getHasRangeLimit();
    }

    ParameterGroupDefinition getParameterGroup()
    {
        return this.parameterGroup;
    }

    void setParameterGroup(ParameterGroupDefinition group)
    {
        this.parameterGroup = group;
    }

    Set<ParameterFieldDefinition> getDirectPrerequisites()
    {
        // Returns the live set itself, so changes made by the caller change this parameter's
        // prerequisites; setDirectPrerequisitesWithoutValidation replaces it with a copy instead.
        return this.directPrerequisites;
    }

    /**
     * Replaces the prerequisites as given; the group that sets them keeps them consistent.
     */
    void setDirectPrerequisitesWithoutValidation(Set prerequisites)
    {
        this.directPrerequisites = new HashSet<ParameterFieldDefinition>(prerequisites);
    }

    /**
     * A parameter is described by the text its prompt shows.
     */
    @Override
    public String getDescription()
    {
        return getDefaultPromptText();
    }

    public String getDefaultPromptText()
    {
        return getPrompt().getDefaultPromptText();
    }

    public String getPromptName()
    {
        return getPrompt().getName();
    }

    void setPromptName(String aName)
    {
        getPrompt().setName(aName);
    }

    public String getEditMask()
    {
        return getPrompt().getEditMask();
    }

    public boolean isLOVValueHidden()
    {
        return PromptingUtils.isHideLOVValue(getPrompt());
    }

    void setLOVValueHidden(boolean hideLOVValue)
    {
        PromptingUtils.setHideLOVValue(getPrompt(), hideLOVValue);
    }

    public boolean hasDefaultSortIndex()
    {
        IPrompt p = getPrompt();
        IPrompt.ISort sort = p.getLOVSorts().get(0);
        // Only the first sort entry is read; applySort always writes a one-entry list, with index
        // 1 standing for the default sort index.
        return sort.getSortIndex() == 1;
    }

    public SortMethod getSortMethod()
    {
        IPrompt p = getPrompt();
        IPrompt.ISort sort = p.getLOVSorts().get(0);
        SortOrder sortOrder = sort.getSortOrder();
        // Maps the prompt's sort order to the report's sort method; any other order throws.
        switch (sortOrder)
        {
            case NoSort :
            {
                return SortMethod.NO_SORT;
            }
            case Ascending :
            {
                return SortMethod.ASCENDING;
            }
            case Descending :
            {
                return SortMethod.DESCENDING;
            }
            default :
            {
                throw new IllegalArgumentException("Unexpected SortOrder");
            }
        }
    }

    void applySort(SortMethod sortBy, boolean defaultIndex)
    {
        // Example: ascending with defaultIndex true gives a single Sort with index 1 and order
        // Ascending. Method values 0, 1 and 2 map to no sort, ascending and descending; any other
        // value throws before the prompt is touched.
        int sortIndex = defaultIndex ? 1 : 0;
        SortOrder sortOrder = null;
        switch (sortBy.getValue())
        {
            case 0 :
            {
                sortOrder = SortOrder.NoSort;
                break;
            }
            case 1 :
            {
                sortOrder = SortOrder.Ascending;
                break;
            }
            case 2 :
            {
                sortOrder = SortOrder.Descending;
                break;
            }
            default :
            {
                throw new IllegalArgumentException("Unexpected SortMethod");
            }
        }
        Prompt.Sort internalSort = new Prompt.Sort(sortIndex, sortOrder);
        List sortList = new ArrayList();
        sortList.add(internalSort);
        // The whole sort list is replaced, so any further sort entries on the prompt are dropped.
        getPrompt().setLOVSorts(sortList);
    }

    public void setNullable(boolean value)
    {
        IPrompt p = getPrompt();
        // Only the prompt's flag changes; the nullable field that isNullable reads is left as it
        // is. Listeners hear of it only when the flag actually flips.
        boolean oldVal = p.getNullable();
        p.setNullable(value);
        if (oldVal != value)
        {
            this.notifyChanged(ChangeType.changeParameterOptions);
        }
    }

    void setAllowMultipleValues(boolean allow)
    {
        IPrompt p = getPrompt();
        boolean oldVal = p.getAllowMultipleValues();
        // An unchanged flag returns early, which also keeps the value type from being widened
        // twice.
        if (oldVal == allow)
        {
            return;
        }
        p.setAllowMultipleValues(allow);

        ValueType oValue = getValueType();
        // Example: a number field becomes a number array when multiple values are turned on, and
        // number again when they are turned off; the base setter is used, so changeValueType's
        // data size and option resets do not run.
        ValueType newValue = allow ? oValue.getArrayValueType() : oValue.getNonArrayValueType();
        super.setValueType(newValue);
        this.notifyChanged(ChangeType.changeParameterOptions);
    }

    void setAllowDiscreteValues(boolean allow)
    {
        IPrompt p = getPrompt();
        boolean oldVal = p.getAllowDiscreteValue();
        if (oldVal == allow)
        {
            return;
        }
        p.setAllowDiscreteValue(allow);
        this.notifyChanged(ChangeType.changeParameterOptions);
    }

    void setAllowRangeValues(boolean allow)
    {
        IPrompt p = getPrompt();
        boolean oldVal = p.getAllowRangeValue();
        if (oldVal == allow)
        {
            return;
        }
        p.setAllowRangeValue(allow);
        ValueType oValue = getValueType();
        // Same pattern for ranges: number becomes a number range and back.
        ValueType valueType = allow ? oValue.getRangeValueType() : oValue.getNonRangeValueType();
        super.setValueType(valueType);
        this.notifyChanged(ChangeType.changeParameterOptions);
    }

    void setDisallowCustomValues(boolean b)
    {
        IPrompt p = getPrompt();
        // The prompt stores the allowed sense, so the requested flag is inverted both for the
        // comparison and for storage.
        boolean oldVal = !p.getAllowCustomValue();
        if (oldVal == b)
        {
            return;
        }
        p.setAllowCustomValue(!b);
        this.notifyChanged(ChangeType.changeParameterOptions);
    }

    // Non-null
    public String getFieldReference()
    {
        // Never null: a dynamic list and a missing reference both give an empty string.
        if (this.isDynamic())
        {
            return "";
        }
        if (this.fieldReference == null)
        {
            return "";
        }
        return this.fieldReference;
    }

    public void setFieldReference(String aFieldReference)
    {
        // While the list is dynamic the call is ignored, so a reference passed then is not kept
        // for later.
        if (this.isDynamic())
        {
            return;
        }
        this.fieldReference = aFieldReference;
    }

    void setEditMask(String v)
    {
        IPrompt p = getPrompt();
        p.setEditMask(v);
    }

    void setDefaultPromptText(String s)
    {
        IPrompt p = getPrompt();
        p.setDefaultPromptText(s);
    }

    public boolean getPresetFlag()
    {

        return this.presetFlag;
    }

    public int getLengthLimit()
    {
        return this.lengthLimit;
    }

    public boolean getSelectFirst()
    {
        return this.selectFirst;
    }

    public void setPresetFlag(boolean presetFlag)
    {
        // An unchanged value returns without notifying listeners; the length limit and
        // select-first setters below do the same.
        if (this.presetFlag == presetFlag)
        {
            return;
        }
        this.presetFlag = presetFlag;
        this.notifyChanged(ChangeType.changeParameterOptions);
    }

    public void setLengthLimit(int limit)
    {

        if (this.lengthLimit == limit)
        {
            return;
        }
        this.lengthLimit = limit;
        this.notifyChanged(ChangeType.changeParameterOptions);
    }

    public void setSelectFirst(boolean selectFirst)
    {

        if (this.selectFirst == selectFirst)
        {
            return;
        }
        this.selectFirst = selectFirst;
        this.notifyChanged(ChangeType.changeParameterOptions);
    }

    private List<IPromptValue.IPromptValueList> getStaticLOVRows()
    {
        // The static rows are re-read from the prompt and data source on every call, so loops over
        // getStaticValue fetch the list once per index.
        return PromptingUtils.getStaticLOVRows(getPrompt(), getLOVDataSource());
    }

    public int getValueCount()
    {
        return getStaticLOVRows().size();
    }

    public CrystalValue getStaticValue(int index)
    {
        List values = getStaticLOVRows();
        IPromptValue.IPromptValueList firstList = (IPromptValue.IPromptValueList)values.get(index);
        // The index must lie within getValueCount(); the row's first entry is the value.
        return extractFormulaValue(firstList);
    }

    public String getStaticDescription(int index)
    {
        List values = getStaticLOVRows();
        IPromptValue.IPromptValueList firstList = (IPromptValue.IPromptValueList)values.get(index);
        return extractDescription(firstList);
    }

    /**
     * True when the parameter carries a static list of default values.
     */
    public boolean hasDefaultValues()
    {
        return getValueCount() > 0;
    }

    /**
     * The descriptions the parameter's static list of values gives the value(s) of item: one per
     * array element, start and end for a range; a value the list does not hold gets "". Null when
     * none of the values has a description.
     */
    public List<String> getValueList(FormulaValue item)
    {
        List<String> descriptions = new ArrayList<String>();
        boolean found = false;
        // A plain value is treated as a one-element array, and each range contributes its start
        // and end. Example: an array of 1 and the range 2 to 3, with only 2 described as two,
        // gives "", two, ""; if none of 1, 2 or 3 had a description the result would be null.
        FormulaValue[] values = (item instanceof ArrayValue) ? ((ArrayValue)item).getArray() : new FormulaValue[] {item};
        for (FormulaValue value : values)
        {
            FormulaValue[] parts = (value instanceof RangeValue)
                ? new FormulaValue[] {((RangeValue)value).getStartValue(), ((RangeValue)value).getEndValue()}
                : new FormulaValue[] {value};
            for (FormulaValue part : parts)
            {
                String description = findStaticDescription(part);
                found |= description != null;
                descriptions.add(description == null ? "" : description);
            }
        }
        return found ? descriptions : null;
    }

    /**
     * Takes the descriptions a context supplies for item. The parameter keeps its own static
     * descriptions, so it accepts the list (and getValueList gives the ones to use) only when it
     * has a static list of values.
     */
    public boolean setValueList(FormulaValue item, List<String> values)
    {
        // The supplied descriptions are not stored; the answer depends only on whether a static
        // list exists.
        return hasDefaultValues();
    }

    private String findStaticDescription(FormulaValue value)
    {
        // Matching uses equals against each static value in list order, the first match decides,
        // and an empty description counts as none. A null value, such as an open range end, has no
        // description.
        if (value == null)
        {
            return null;
        }
        int count = getValueCount();
        for (int i = 0; i < count; i++)
        {
            if (value.equals(getStaticValue(i)))
            {
                String description = getStaticDescription(i);
                return (description == null || description.length() == 0) ? null : description;
            }
        }
        return null;
    }

    void addStaticValue(CrystalValue aValue, String aDescription)
    {
        // Null values are dropped without adding a row.
        if (aValue == null)
        {
            // no value
            return;
        }
        if (!(aValue instanceof FormulaValue))
        {
            assert false : "PickList value is not a FormulaValue";
            return;
        }
        // An array adds one row per element, each carrying the same description, through a
        // recursive call that also handles nested arrays.
        if (aValue instanceof ArrayValue)
        {
            ArrayValue arValue = (ArrayValue)aValue;
            List lst = arValue.getList();
            for (Iterator iter = lst.iterator(); iter.hasNext();)
            {
                FormulaValue val = (FormulaValue)iter.next();
                addStaticValue(val, aDescription);
            }
        }
        else
        {
            String description = aDescription;
            IPromptValue.IPromptValueList list = new PromptValueList();
            CRPromptValue value = CRPromptValue.fromFormulaValue((FormulaValue)aValue);
            list.add(value);
            // A description column is added only when the list of values carries static
            // descriptions; a null description is stored as the empty string value.
            if (PromptingUtils.hasStaticLOVDescription(getPrompt(), getLOVDataSource()))
            {
                CRPromptValue dscr = CRPromptValue.fromFormulaValue(description == null ? StringValue.empty : StringValue.fromString(description));
                list.add(dscr);
            }
            PromptingUtils.addStaticLOVRow(getPrompt(), getLOVDataSource(), list);
        }
    }

    void addStaticValues(List<CrystalValue> values)
    {
        Iterator<CrystalValue> iter = values.iterator();
        while (iter.hasNext())
        {
            CrystalValue element = iter.next();
            // Every value added this way gets an empty description.
            addStaticValueWithText(element, StringUtil.EMPTY_STRING);
        }
    }

    void addStaticValueWithText(CrystalValue aValue, String aDescription)
    {
        addStaticValue(aValue, aDescription);
    }

    void clearStaticValues()
    {
        PromptingUtils.removeStaticLOVRows(getPrompt(), getLOVDataSource());
    }

    @Override
    void saveTo(IOutputArchive arch) throws ArchiveException
    {
        // The order of the stores below is the layout of this archive format; inserting or
        // reordering a store changes the format.
        super.saveTo(arch);
        arch.storeString(name);
        // Stored as unsigned 16 bits, like the value count and length limit below.
        arch.storeInt16u(this.sequenceNumber);

        arch.storeString(this.getDefaultPromptText());
        arch.storeBoolean(this.nullable);

        // getFieldReference never gives null, so a dynamic list stores an empty string here.
        arch.storeString(this.getFieldReference());

        ValueType valueType = this.getBaseValueType();
        arch.storeEnum(valueType.value());

        // The values are stored here and their descriptions much later, after the sort settings,
        // both in the same index order.
        int nValues = this.getValueCount();
        arch.storeInt16u(nValues);
        for (int index = 0; index < nValues; ++index)
        {
            CrystalValue staticValue = this.getStaticValue(index);
            CrystalValue.StoreToArchive(staticValue, valueType, arch);
        }

        arch.storeBoolean(this.hasRangeLimit());
        CrystalValue minValue = this.getMinValue();
        // Each bound is stored with its own value type, or as a null entry when the prompt has
        // none.
        if (minValue != null)
        {
            CrystalValue.StoreToArchive(minValue, minValue.getValueType(), arch);
        }
        else
        {
            CrystalValue.StoreToArchive(null, null, arch);
        }

        CrystalValue maxValue = this.getMax2();
        if (maxValue != null)
        {
            CrystalValue.StoreToArchive(maxValue, maxValue.getValueType(), arch);
        }
        else
        {
            CrystalValue.StoreToArchive(null, null, arch);
        }

        arch.storeString(this.getEditMask());

        arch.storeEnum(parameterType.getValue());

        arch.storeBoolean(this.allowsNull());
        boolean disallowCustom = this.disallowsCustomValues();
        // A dynamic list is always stored as accepting custom values, whatever the prompt says.
        if (this.isDynamic())
        {
            disallowCustom = false;
        }
        arch.storeBoolean(disallowCustom);

        arch.storeBoolean(this.allowsMultipleValues());
        arch.storeBoolean(this.allowsDiscreteValues());
        arch.storeBoolean(this.allowsRangeValues());
        arch.storeBoolean(this.getPresetFlag());
        arch.storeInt16u(this.getLengthLimit());
        arch.storeBoolean(this.getSelectFirst());
        arch.storeString(paramName);
        arch.storeEnum(this.vendorType.getCode());

        arch.storeBoolean(this.isLOVValueHidden());
        arch.storeEnum(this.getSortMethod().getValue());
        arch.storeBoolean(this.hasDefaultSortIndex());

        // add the parameter descriptions
        for (int index = 0; index < nValues; ++index)
        {
            String description = this.getStaticDescription(index);
            if (description == null)
            {
                assert false;
                arch.storeString("");
            }
            else
            {
                arch.storeString(description);
            }
        }

        arch.storeEnum(this.showOnViewerPanel.getCode());

        // The network UUID comes from the field while the prompt's UUID is read from the prompt
        // itself; each UUID takes two 64-bit values, most significant first.
        arch.storeInt64(this.networkUUID.getMostSignificantBits());
        arch.storeInt64(this.networkUUID.getLeastSignificantBits());
        UUID promptUUID = this.getPrompt().getUUID();
        arch.storeInt64(promptUUID.getMostSignificantBits());
        arch.storeInt64(promptUUID.getLeastSignificantBits());

        arch.storeBoolean(false);
    }

    @Override
    void writeRecord(ITslvOutputRecordArchive writeArchive) throws ArchiveException
    {
        // The record identifier and version head the record. The fields after the base class's
        // part must keep this order, because readRecord reads them back by position and uses the
        // bytes left in the record to tell where an older record ends.
        writeArchive.startRecord(8063, WRITE_RECORD_VERSION, 4);
        super.writeRecord(writeArchive);

        writeArchive.storeInt16u(this.sequenceNumber);

        writeArchive.storeString(this.getDefaultPromptText());
        writeArchive.storeBoolean(this.nullable);

        // resolve the field reference to its database field
        DatabaseFieldDefinition dbField = null;
        // The reference name is resolved to a database field and written through the archiver as a
        // reference; an empty name passes null.
        String fieldReference = this.getFieldReference();
        if (fieldReference != null && fieldReference.length() > 0)
        {
            dbField = fieldManager.findDatabaseField(fieldReference);
        }
        ((FieldDefinitionArchiver)fieldManager).writeFieldReference(dbField, writeArchive);

        ValueType valueType = this.getBaseValueType();
        writeArchive.storeEnum(valueType.value());

        int nValues = this.getValueCount();
        writeArchive.storeInt16u(nValues);
        for (int index = 0; index < nValues; ++index)
        {
            CrystalValue staticValue = this.getStaticValue(index);
            CrystalValue.StoreToArchive(staticValue, valueType, writeArchive);
        }

        boolean hasRange = this.hasRangeLimit();
        writeArchive.storeBoolean(hasRange);
        // Numeric bounds are written as doubles, maximum first and then minimum, the order
        // readRecord reads them in.
        NumericValue maxNV = this.getMaxNumeric();
        NumericValue minNV = this.getMinNumeric();
        // A missing bound on a range-limited parameter gets an open default, 65535.0 and 0.0 for a
        // string and plus or minus Float.MAX_VALUE for other types; without a range limit 0.0 is
        // written.
        if (maxNV == null)
        {
            if (hasRange)
            {
                writeArchive.storeDouble
                    (valueType == ValueType.string ? 65535.0 : (double)Float.MAX_VALUE);
            }
            else
            {
                writeArchive.storeDouble(0.0);
            }
        }
        else
        {
            writeArchive.storeDouble(maxNV.getDouble());
        }
        if (minNV == null)
        {
            if (hasRange)
            {
                writeArchive.storeDouble
                    (valueType == ValueType.string ? 0.0 : (double)-Float.MAX_VALUE);
            }
            else
            {
                writeArchive.storeDouble(0.0);
            }
        }
        else
        {
            writeArchive.storeDouble(minNV.getDouble());
        }

        writeArchive.storeString(this.getEditMask());

        // Two date slots are always written, and a non-date type fills them with -1. For a date
        // parameter a missing bound gets the fixed values shown when a range limit exists, and -1
        // otherwise.
        if (!((Object)ValueType.date).equals(valueType))
        {
            writeArchive.storeInt32(-1);
            writeArchive.storeInt32(-1);
        }
        else
        {
            DateValue minDateValue = this.getMinDate();
            DateValue maxDateValue = this.getMaxDate();
            if (minDateValue == null)
            {
                writeArchive.storeInt32(hasRange ? 2361330 : -1);
            }
            else
            {
                writeArchive.storeInt32(DateValue.getCRDate(minDateValue));
            }

            if (maxDateValue == null)
            {
                writeArchive.storeInt32(hasRange ? 5373482 : -1);
            }
            else
            {
                writeArchive.storeInt32(DateValue.getCRDate(maxDateValue));
            }
        }
        if (!((Object)ValueType.time).equals(valueType))
        {
            writeArchive.storeInt32(-1);
            writeArchive.storeInt32(-1);
        }
        else
        {
            // A missing time bound on a range-limited parameter becomes 0 or 86399, both below
            // readRecord's secondsPerDay of 86400, so its reduction leaves them unchanged.
            TimeValue minTimeValue = this.getMinTime();
            TimeValue maxTimeValue = this.getMaxTime();
            if (minTimeValue == null)
            {
                writeArchive.storeInt32(hasRange ? 0 : -1);
            }
            else
            {
                writeArchive.storeInt32(TimeValue.getCRTime(minTimeValue));
            }
            if (maxTimeValue == null)
            {
                writeArchive.storeInt32(hasRange ? 86399 : -1);
            }
            else
            {
                writeArchive.storeInt32(TimeValue.getCRTime(maxTimeValue));
            }
        }
        // Date-time bounds take four slots, date then time for the minimum and the same for the
        // maximum, with the same defaults as the separate date and time slots.
        if (!((Object)ValueType.dateTime).equals(valueType))
        {
            writeArchive.storeInt32(-1);
            writeArchive.storeInt32(-1);
            writeArchive.storeInt32(-1);
            writeArchive.storeInt32(-1);
        }
        else
        {
            DateTimeValue minDateTimeValue = this.getMinDateTime();
            DateTimeValue maxDateTimeValue = this.getMaxDateTime();
            if (minDateTimeValue == null)
            {
                writeArchive.storeInt32(hasRange ? 2361330 : -1);
                writeArchive.storeInt32(hasRange ? 0 : -1);
            }
            else
            {
                writeArchive.storeInt32(DateValue.getCRDate(minDateTimeValue.getDateValue()));
                writeArchive.storeInt32(TimeValue.getCRTime(minDateTimeValue.getTimeValue()));
            }
            if (maxDateTimeValue == null)
            {
                writeArchive.storeInt32(hasRange ? 5373482 : -1);
                writeArchive.storeInt32(hasRange ? 86399 : -1);
            }
            else
            {
                writeArchive.storeInt32(DateValue.getCRDate(maxDateTimeValue.getDateValue()));
                writeArchive.storeInt32(TimeValue.getCRTime(maxDateTimeValue.getTimeValue()));
            }
        }
        writeArchive.storeEnum(this.parameterType.getValue());
        writeArchive.storeBoolean(this.allowsNull());
        // As in saveTo, a dynamic list is stored as accepting custom values.
        boolean disallowCustom = this.disallowsCustomValues();
        if (isDynamic())
        {
            disallowCustom = false;
        }
        writeArchive.storeBoolean(disallowCustom);
        writeArchive.storeBoolean(this.allowsMultipleValues());
        boolean discreteVals = this.allowsDiscreteValues();
        writeArchive.storeBoolean(discreteVals);
        boolean rangeVals = this.allowsRangeValues();
        writeArchive.storeBoolean(rangeVals);
        writeArchive.storeBoolean(this.getPresetFlag());
        writeArchive.storeInt16u(this.getLengthLimit());
        writeArchive.storeBoolean(this.getSelectFirst());

        writeArchive.storeString(paramName);
        // A combined flag for discrete and range together; readRecord turns both flags on when it
        // reads true.
        writeArchive.storeBoolean(discreteVals && rangeVals);

        writeArchive.storeEnum(this.vendorType.getCode());

        writeArchive.storeBoolean(this.isLOVValueHidden());
        writeArchive.storeEnum(this.getSortMethod().getValue());
        writeArchive.storeBoolean(this.hasDefaultSortIndex());

        // add the parameter descriptions
        for (int index = 0; index < nValues; ++index)
        {
            String description = this.getStaticDescription(index);
            if (description == null)
            {
                assert false;
                writeArchive.storeString("");
            }
            else
            {
                writeArchive.storeString(description);
            }
        }

        // The value source, the field reference as a plain string and the pending description
        // follow; readRecord reads them in this order and checks that the reference has the
        // table.field form.
        writeArchive.storeEnum(valueSource.getCode());
        writeArchive.storeString(this.getFieldReference());
        writeArchive.storeString(this.pendingDescription);
        // Clearing here ties the pending description to this one write.
        this.pendingDescription = null;

        // readRecord reads this false right after the pending description and discards it.
        writeArchive.storeBoolean(false);

        writeArchive.storeInt64(this.networkUUID.getMostSignificantBits());
        writeArchive.storeInt64(this.networkUUID.getLeastSignificantBits());
        UUID promptUUID = this.getPrompt().getUUID();
        writeArchive.storeInt64(promptUUID.getMostSignificantBits());
        writeArchive.storeInt64(promptUUID.getLeastSignificantBits());


        writeArchive.endRecord();
    }

    void readRecord(ITslvInputRecordArchive readArchive,
                    List<FieldDefinitionReference> referringSet
        ) throws SaveLoadException, ArchiveException
    {
        // Loads the next record with the given identifier and versions. The rest of the method
        // reads fields in writeRecord's order and, from the edit mask on, reads each later group
        // only while bytes remain, so a shorter record keeps the defaults for the groups it lacks.
        readArchive.loadNextRecord(8063, READ_RECORD_VERSION, 8001);

        super.readRecord(readArchive);
        // The stored number replaces the one the constructor allocated and is reserved with the
        // field manager.
        this.sequenceNumber = readArchive.loadInt16u();
        fieldManager.reserveId(this.sequenceNumber);

        String defaultPrompt = readArchive.loadString();
        // Only the field is set here; the prompt's nullable flag comes from the later allowNull
        // value.
        this.nullable = readArchive.loadBoolean();

        ((FieldDefinitionArchiver)fieldManager).readFieldReference(referringSet, readArchive, this);

        ValueType parmValueType = ValueType.fromInt(readArchive.loadEnum());
        int nValues = readArchive.loadInt16u();
        List values = new ArrayList();
        for (int i = 0; i < nValues; i++)
        {
            CrystalValue vVal = CrystalValue.LoadFromArchive(parmValueType, readArchive);
            // A null value is kept until its description is read, so the pairs stay aligned.
            values.add(vVal);
        }

        // The range flag precedes the maximum and then the minimum, matching writeRecord.
        boolean gotRange = readArchive.loadBoolean();
        double dMaxNV = readArchive.loadDouble();
        double dMinNV = readArchive.loadDouble();
        FormulaValue max = null;
        FormulaValue min = null;
        // Only currency, number and string parameters turn the doubles into bounds, a string's
        // bounds being numbers because they limit length; date and time bounds come from the
        // separate slots below.
        if (gotRange)
        {
            if (parmValueType == ValueType.currency)
            {
                max = CurrencyValue.fromDouble(dMaxNV);
                min = CurrencyValue.fromDouble(dMinNV);
            }
            else if (parmValueType == ValueType.number || parmValueType == ValueType.string)
            {
                max = NumberValue.fromDouble(dMaxNV);
                min = NumberValue.fromDouble(dMinNV);
            }
        }
        if (parmValueType == ValueType.bool)
        {
        }

        String editMask = readArchive.loadString();

        DateValue min32 = null;
        DateValue max32 = null;
        TimeValue min16 = null;
        TimeValue max16 = null;
        DateTimeValue minDT = null;
        DateTimeValue maxDT = null;
        // The date, time and date-time slots are read only when bytes remain here, and every time
        // value is reduced by secondsPerDay first; for example, 90000 becomes 3600 before
        // conversion.
        if (readArchive.getNBytesLeftInRecord() > 0)
        {
            int secondsPerDay = 86400;

            min32 = DateValue.fromCRDate(readArchive.loadInt32());
            max32 = DateValue.fromCRDate(readArchive.loadInt32());

            min16 = TimeValue.fromCRTime(readArchive.loadInt32() % secondsPerDay);
            max16 = TimeValue.fromCRTime(readArchive.loadInt32() % secondsPerDay);

            minDT = DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(readArchive.loadInt32()),
                    TimeValue.fromCRTime(readArchive.loadInt32() % secondsPerDay));
            maxDT = DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(readArchive.loadInt32()),
                    TimeValue.fromCRTime(readArchive.loadInt32() % secondsPerDay));
        }

        boolean allowNull = false;
        if (readArchive.getNBytesLeftInRecord() > 0)
        {
            // Parameter type and the prompt's null flag share one group.
            this.parameterType = ParameterType.of(readArchive.loadEnum());
            allowNull = readArchive.loadBoolean();
        }
        boolean disallowCustom = false;
        if (readArchive.getNBytesLeftInRecord() > 0)
        {
            disallowCustom = readArchive.loadBoolean();
        }

        boolean allowMultiple = false;
        boolean allowDiscrete = false;
        boolean allowRange = false;
        boolean presetPromptFlag = false;
        if (readArchive.getNBytesLeftInRecord() > 0)
        {
            allowMultiple = readArchive.loadBoolean();
            allowDiscrete = readArchive.loadBoolean();
            allowRange = readArchive.loadBoolean();
            // The prompt is not bound yet, so the base class setter widens the type that
            // super.readRecord loaded, without changeValueType's resets or notifications.
            super.setValueType(toValueType(getValueType(), allowRange, allowMultiple));
        }

        boolean presetFlag = false;
        int lengthLimit = 0;
        boolean selectFirst = false;
        if (readArchive.getNBytesLeftInRecord() > 0)
        {
            presetFlag = readArchive.loadBoolean();
            lengthLimit = readArchive.loadInt16u();
            // selectFirst is read only if bytes remain after the length limit, so a record may end
            // between them.
            if (readArchive.getNBytesLeftInRecord() > 0)
            {
                selectFirst = readArchive.loadBoolean();
            }
        }

        // Defaults to the field name when the record has no stored parameter name.
        this.paramName = name;
        if (readArchive.getNBytesLeftInRecord() > 0)
        {
            this.paramName = readArchive.loadString();
        }

        // a set flag means both discrete and range values are allowed
        if (readArchive.getNBytesLeftInRecord() > 0 && readArchive.loadBoolean())
        {
            allowDiscrete = true;
            allowRange = true;
        }
        if (readArchive.getNBytesLeftInRecord() > 0)
        {
            int vendorCode = readArchive.loadEnum();
            // An unknown vendor code is skipped and the vendor type stays UNKNOWN, so fromCode
            // never builds an unrecognised instance here.
            if (VendorType.isValidCode(vendorCode))
            {
                this.vendorType = VendorType.fromCode(vendorCode);
            }
        }

        SortMethod sortMethod = SortMethod.NO_SORT;
        boolean defaultSortIndex = false;
        boolean hiddenLOVValue = false;
        // The hidden-value flag, sort method and default-index flag form one group.
        if (readArchive.getNBytesLeftInRecord() > 0)
        {
            hiddenLOVValue = readArchive.loadBoolean();
            sortMethod = SortMethod.fromInt(readArchive.loadEnum());
            /* for Boolean, if there is an unexpected value then set it to default */
            if (parmValueType == ValueType.bool)
            {
                sortMethod = SortMethod.NO_SORT;
            }
            defaultSortIndex = readArchive.loadBoolean();
            /* for Boolean, if there is an unexpected value then set it to default */
            if (parmValueType == ValueType.bool)
            {
                defaultSortIndex = false;
            }
        }
        List descriptions = new ArrayList();
        // One description is read per stored value; null values are then dropped with their own.
        for (int i = 0; i < values.size(); i++)
        {
            // When the record ends early, the remaining values get empty descriptions.
            String description = "";
            if (readArchive.getNBytesLeftInRecord() > 0)
            {
                description = readArchive.loadString();
            }
            descriptions.add(description);
        }
        // Walking backwards keeps the indices of the entries not yet visited valid. Example:
        // values A, null, B with descriptions a, n, b end as A, B and a, b.
        for (int i = values.size() - 1; i >= 0; i--)
        {
            if (values.get(i) == null)
            {
                values.remove(i);
                descriptions.remove(i);
            }
        }

        if (readArchive.getNBytesLeftInRecord() > 0)
        {
            this.valueSource = ValueSourceKind.fromCode(readArchive.loadEnum());
        }

        // A non-empty reference without the table.field shape is cleared; an absent one stays
        // empty.
        String fieldRef = "";
        if (readArchive.getNBytesLeftInRecord() > 0)
        {
            fieldRef = readArchive.loadString();
            // a field reference must have the form "table.field"
            if (fieldRef.length() > 0 && StringUtil.split(fieldRef, ".", 2).length != 2)
            {
                fieldRef = "";
            }
        }

        if (readArchive.getNBytesLeftInRecord() > 0)
        {
            this.pendingDescription = readArchive.loadString();
            // This boolean is read only to move past it.
            readArchive.loadBoolean();
        }

        // Both UUIDs are reset first, so a record without them leads to a newly created network
        // below.
        networkUUID = null;
        promptUUID = null;
        if (readArchive.getNBytesLeftInRecord() > 0)
        {
            long netHi = readArchive.loadInt64();
            long netLow = readArchive.loadInt64();
            long promptHi = readArchive.loadInt64();
            long promptLow = readArchive.loadInt64();
            networkUUID = new UUID(netHi, netLow);
            promptUUID = new UUID(promptHi, promptLow);
        }
        // Anything stored after the known fields is skipped.
        readArchive.skipRestOfRecord();

        // boolean parameters always list both values
        if (parmValueType.value() == 8 && values.size() < 2)
        {
            // Example: a single stored TRUE gains FALSE, with an empty description; no stored
            // values at all gives FALSE then TRUE.
            if (1 == values.size())
            {
                values.add(BooleanValue.fromBoolean(!((BooleanValue)values.get(0)).getBoolean()));
                descriptions.add("");
            }
            else
            {
                values.clear();
                descriptions.clear();
                values.add(BooleanValue.FALSE);
                values.add(BooleanValue.TRUE);
                descriptions.add("");
                descriptions.add("");
            }
        }
        // A password edit mask is kept only on report parameters; table, query and connection
        // parameters lose it.
        if (this.parameterType != ParameterType.REPORT_PARAM && MaskBase.isPasswordMask(editMask))
        {
            editMask = "";
        }

        // create the prompt unless the stored network already contains it
        boolean needsPrompt = true;
        String enterpriseURI = null;
        // The prompt is reused when the stored network is registered and already holds a prompt
        // with the stored UUID; otherwise one is made below.
        if (promptUUID != null && networkUUID != null)
        {
            ILOVNetwork network = getLOVNetwork();
            if (network != null && network.getPrompt(promptUUID) != null)
            {
                needsPrompt = false;
            }
        }
        if (needsPrompt)
        {
            FormulaValue promptMin;
            FormulaValue promptMax;
            // Picks the bounds that match the base type: the doubles for number, currency and
            // string, and the slot values for date, time and date-time; any other type gets none.
            switch (parmValueType.value())
            {
                case 6 : // number
                case 7 : // currency
                case 11 : // string
                    promptMin = min;
                    promptMax = max;
                    break;
                case 9 : // date
                    promptMin = min32;
                    promptMax = max32;
                    break;
                case 10 : // time
                    promptMin = min16;
                    promptMax = max16;
                    break;
                case 15 : // date-time
                    promptMin = minDT;
                    promptMax = maxDT;
                    break;
                default :
                    promptMin = null;
                    promptMax = null;
                    break;
            }
            // Without a range limit no bound is passed, even if the slots held values.
            if (!gotRange)
            {
                promptMin = null;
                promptMax = null;
            }
            // If the stored network is registered but lacks the prompt, initPrompt adds a new
            // prompt to it; otherwise it creates and registers a new network with these options.
            boolean useExistingNetwork = getLOVNetwork() != null;
            initPrompt(fieldManager, name, defaultPrompt, parmValueType, allowNull, allowMultiple, allowDiscrete,
                    allowRange, ShowOnViewerPanelType.DO_NOT_SHOW, useExistingNetwork, !disallowCustom, false,
                    promptMin, promptMax, editMask, fieldRef, presetPromptFlag);
            ILOVNetwork network = getLOVNetwork();
            if (enterpriseURI != null)
            {
                network.setEnterpriseURI(enterpriseURI);
            }
            // A stored NO_SORT leaves whatever sort the prompt was created with.
            if (sortMethod.getValue() != 0)
            {
                applySort(sortMethod, defaultSortIndex);
            }
        }
        // These three are plain fields and are applied whether the prompt was reused or created.
        setPresetFlag(presetFlag);
        setLengthLimit(lengthLimit);
        setSelectFirst(selectFirst);
        int size = values.size();
        // Static values are added only when the prompt has none, so a reused prompt keeps its own
        // list instead of gaining a second copy.
        if (size > 0 && getValueCount() == 0)
        {
            assert size == descriptions.size();
            for (int i = 0; i < size; i++)
            {
                addStaticValue((CrystalValue)values.get(i), (String)descriptions.get(i));
            }
        }
        values.clear();
        descriptions.clear();
        setLOVValueHidden(hiddenLOVValue);
        // The prompt's null flag is set from the record even on a reused prompt, notifying
        // listeners if it changes.
        setNullable(allowNull);
        String promptName = getPromptName();
        // A prompt without a name takes the parameter's name.
        if (promptName == null || promptName.length() == 0)
        {
            setPromptName(getName());
        }
    }

    static ParameterFieldDefinition load(ITslvInputRecordArchive arch,
      FieldManagerBase anFmBase, List fieldRefList) throws SaveLoadException, ArchiveException
    {
        // The private constructor allocates an identifier that readRecord then replaces with the
        // stored one.
        ParameterFieldDefinition parmDef = new ParameterFieldDefinition(anFmBase);
        parmDef.readRecord(arch, fieldRefList);
        return parmDef;
    }

    private void initFromOptions(FieldManagerBase anFmBase,
                                 String paramName,
                                 String defaultPrompt,
                                 boolean allowNullValue,
                                 boolean useExistingNetwork,
                                 ParameterFieldOptions valueRules,
                                 PromptValueHolder displayOptions)

    {
        // The prompt's type and bounds come from the value filter, not from
        // valueRules.getValueType, which the constructor applies afterwards.
        ParameterValueFilterInfo filterInfo = valueRules.getValueFilter();
        CrystalValue minValue = filterInfo.getMinValue();
        CrystalValue maxValue = filterInfo.getMaxValue();

        this.initPrompt(anFmBase,
                        paramName,
                        defaultPrompt,
                        filterInfo.getValueType(),
                        allowNullValue,
                        valueRules.allowsMultipleValues(),
                        valueRules.allowsDiscreteValues(),
                        valueRules.allowsRangeValues(),
                        valueRules.getShowOnViewerPanel(),
                        useExistingNetwork,
                        !valueRules.disallowsCustomValues(),
                        valueRules.isValueOptional(),
                        minValue,
                        maxValue,
                        filterInfo.getEditMask(),
                        displayOptions.getName(), valueRules.getPresetFlag());
        // applyPickList runs last, after the prompt exists, and replaces the static values, sort,
        // hidden-value flag and field reference with those from displayOptions.
        setPresetFlag(valueRules.getPresetFlag());
        setLengthLimit(valueRules.getLengthLimit());
        setSelectFirst(valueRules.getSelectFirst());
        applyPickList(displayOptions);
    }

    private void initPrompt(FieldManagerBase anFmBase,
                            String paramName,
                            String defaultPrompt,
                            ValueType valueType,
                            boolean allowNullValue,
                            boolean allowMultipleValues,
                            boolean allowDiscreteValues,
                            boolean allowRangeValues,
                            ShowOnViewerPanelType showOnViewerPanel,
                            boolean useExistingNetwork,
                            boolean allowCustomValues,
                            boolean valueOptional,
                            CrystalValue minValue,
                            CrystalValue maxValue,
                            String editMask,
                            String fieldReference,
                            boolean presetFlag)
    {
        PromptManagerImpl promptRegistry = (PromptManagerImpl)anFmBase.getReportDefinition().getPromptManager();
        this.showOnViewerPanel = showOnViewerPanel;
        ILOVNetwork net = null;
        IPrompt prompt = null;
        if (useExistingNetwork)
        {
            // This path looks the network up by the networkUUID already set on this object and
            // adds a newly constructed prompt to it.
            net = this.getLOVNetwork();
            prompt = new Prompt();
            net.addPrompt(prompt);
        }
        else
        {
            // A new network is built with the passed options and registered with the prompt
            // manager; its first prompt is the one this parameter binds to, and its UUID becomes
            // networkUUID.
            net = PromptingUtils.createLOVNetwork(
                    paramName,
                    defaultPrompt,
                    valueType,
                    allowNullValue,
                    allowMultipleValues,
                    allowDiscreteValues,
                    allowRangeValues,
                    allowCustomValues,
                    !valueOptional,
                    minValue,
                    maxValue,
                    editMask,
                    null
                );

            promptRegistry.addLovNetwork(net);
            prompt = net.getAllPrompts().iterator().next();
            this.networkUUID = net.getUUID();
        }
        // Both paths end by recording the bound prompt's UUID, which getPrompt uses from then on.
        this.promptUUID = prompt.getUUID();
    }

    public void setValues(List<? extends CrystalValue> val) throws ParameterException
    {

        // Only checks the values, storing nothing; an empty list passes without any check.
        int size = val.size();

        if (size == 0)
            {
                return;
            }

        // An optional parameter takes a single null as its no value (ParameterValues.appendValue).
        if (val.contains(null) && !this.allowsNull() && !this.isOptionalPrompt())
        {
            String[] method_name = new String[1];
            method_name[0] = this.getName();
            throw new ParameterException(
                "JRC00003254", //$NON-NLS-1$
                "",
                ReportDefinitionResources.getFactory(),
                "CannotAssignNullParameterValue", //$NON-NLS-1$
                method_name
            );
        }
        // More than one value needs the multiple-values flag.
        if ((size > 1) && !this.allowsMultipleValues())
        {
            String[] method_name = new String[1];
            method_name[0] = this.getName();
            throw new ParameterException(
                "JRC00003255", //$NON-NLS-1$
                "",
                ReportDefinitionResources.getFactory(),
                "MultipleParameterValuesNotAllowed", //$NON-NLS-1$
                method_name
            );
        }
        // Both sides are compared as base types after getUnifiedNumberValueType, so a mismatch
        // anywhere in the list fails the whole call.
        ValueType vType = this.getBaseValueType().getUnifiedNumberValueType();
        Iterator<? extends CrystalValue> i = val.iterator();
        while (i.hasNext())
        {
            CrystalValue v = i.next();
            // Nulls already passed the null rule above and are not checked further.
            if (v == null)
            {
                continue;
            }
            // the value type must match the parameter type
            ValueType vitemType = v.getValueType().getBaseValueType().getUnifiedNumberValueType();
            if (vitemType != vType)
            {
                String[] args = new String[2];
                args[0] = this.getName();
                args[1] = this.getBaseValueType().toString();
                throw new ParameterException(
                    "JRC00003256", //$NON-NLS-1$
                    "",
                    ReportDefinitionResources.getFactory(),
                    "ParameterValueTypeMismatch", //$NON-NLS-1$
                    args
                );
            }
            // Array values are refused even for multi-value parameters; several values must come
            // as separate list entries.
            if (v.getValueType().isArray())
            {
                throw new ParameterException(
                    "JRC00003257", //$NON-NLS-1$
                    "",
                    ReportDefinitionResources.getFactory(),
                    "ArrayParameterValuesNotAllowed" //$NON-NLS-1$
                );
            }
            // we either have a discrete or a range value
            if (v instanceof RangeValue)
            {
                if (!this.allowsRangeValues())
                {
                    String[] args = new String[1];
                    args[0] = this.getName();
                    throw new ParameterException(
                        "JRC00003258", //$NON-NLS-1$
                        "",
                        ReportDefinitionResources.getFactory(),
                        "RangeParameterValuesNotAllowed", //$NON-NLS-1$
                        args
                    );
                }
                // Each end of a range is checked as a discrete value, and an open end (null) is
                // not checked.
                FormulaValue start = ((RangeValue)v).getStartValue();
                FormulaValue end = ((RangeValue)v).getEndValue();
                if (start != null)
                {
                    validateValue(this, start);
                }
                if (end != null)
                {
                    validateValue(this, end);
                }
            }
            else
            {
                // A discrete value needs the discrete flag and then faces the same checks as a
                // range end.
                if (!this.allowsDiscreteValues())
                {
                    String[] args = new String[1];
                    args[0] = this.getName();
                    throw new ParameterException(
                        "JRC00003259", //$NON-NLS-1$
                        "",
                        ReportDefinitionResources.getFactory(),
                        "DiscreteParameterValuesNotAllowed", //$NON-NLS-1$
                        args
                    );
                }
                validateValue(this, (FormulaValue)v);
            }
        }
    }

    private void validateValue(ParameterFieldDefinition fieldDef, FormulaValue v) throws ParameterException
    {
        assert !(v instanceof ArrayValue) && !(v instanceof RangeValue) : "The FormulaValue should be a discrete type";
        try
        {
            // When custom values are not allowed and the list is static, membership in the static
            // list is the only check; range limits and edit masks are then skipped.
            if (!fieldDef.isDynamic() && fieldDef.disallowsCustomValues())
            {
                // the value must be one of the static values
                boolean ok = false;
                for (int i = 0; i < fieldDef.getValueCount(); i++)
                {
                    if (v.equals(fieldDef.getStaticValue(i)))
                    {
                        ok = true;
                        break;
                    }
                }
                if (!ok)
                {
                    String[] args = new String[1];
                    args[0] = fieldDef.getName();
                    throw new ParameterException(
                        "JRC00003260", //$NON-NLS-1$
                        "",
                        ReportDefinitionResources.getFactory(),
                        "ParameterCustomValuesNotAllowed", //$NON-NLS-1$
                        args
                    );
                }
                return;
            }
            if (v instanceof NumericValue)
            {
                if (fieldDef.hasRangeLimit())
                {
                    NumericValue defaultMinValue = fieldDef.getMinNumeric();
                    NumericValue defaultMaxValue = fieldDef.getMaxNumeric();
                    ParameterValueFilterInfo valueFilter = null;
                    // The filter kind follows the bounds: a number bound gives a number filter,
                    // and otherwise, including when both bounds are null, a currency filter is
                    // built.
                    if ((defaultMinValue instanceof NumberValue) || (defaultMaxValue instanceof NumberValue))
                    {
                        valueFilter =
                            ParameterValueFilterInfo.forNumber(
                                (NumberValue)defaultMinValue,
                                (NumberValue)defaultMaxValue);
                    }
                    else
                    {
                        valueFilter =
                            ParameterValueFilterInfo.forCurrency(
                                (CurrencyValue)defaultMinValue,
                                (CurrencyValue)defaultMaxValue);
                    }
                    if (!valueFilter.matches(v))
                    {
                        String[] args = new String[3];
                        args[0] = fieldDef.getName();
                        args[1] = String.valueOf(defaultMinValue);
                        args[2] = String.valueOf(defaultMaxValue);
                        throw new ParameterException(
                            "JRC00003261", //$NON-NLS-1$
                            "",
                            ReportDefinitionResources.getFactory(),
                            "ValueMustBeInRange", //$NON-NLS-1$
                            args
                        );
                    }
                }
            }
            else if (v instanceof StringValue)
            {
                // check the edit mask, else the length range
                String editMask = fieldDef.getEditMask();
                // A non-empty edit mask takes precedence; the length limits apply only to strings
                // without one.
                if (editMask != null && editMask.length() > 0)
                {
                    ParameterValueFilterInfo valueFilter = ParameterValueFilterInfo.forString(editMask);
                    if (!valueFilter.matches(v))
                    {
                        String[] args = new String[1];
                        args[0] = fieldDef.getName();
                        throw new ParameterException(
                            "JRC00003262", //$NON-NLS-1$
                            "",
                            ReportDefinitionResources.getFactory(),
                            "ParameterValueFailedEditMask", //$NON-NLS-1$
                            args
                        );
                    }
                }
                else if (fieldDef.hasRangeLimit())
                {
                    NumericValue defaultMinValue = fieldDef.getMinNumeric();
                    NumericValue defaultMaxValue = fieldDef.getMaxNumeric();
                    ParameterValueFilterInfo valueFilter =
                        ParameterValueFilterInfo.forStringLength(
                            (NumberValue)defaultMinValue,
                            (NumberValue)defaultMaxValue);
                    if (!valueFilter.matches(v))
                    {
                        String[] args = new String[3];
                        args[0] = fieldDef.getName();
                        args[1] = String.valueOf(defaultMinValue);
                        args[2] = String.valueOf(defaultMaxValue);
                        throw new ParameterException(
                            "JRC00003263", //$NON-NLS-1$
                            "",
                            ReportDefinitionResources.getFactory(),
                            "MinMaxLengthOnField", //$NON-NLS-1$
                            args
                        );
                    }
                }
            }
            else if (v instanceof DateValue)
            {
                // Date, time and date-time checks apply only with a range limit, and their bounds
                // read null unless the prompt's type matches, as the getters require.
                if (fieldDef.hasRangeLimit())
                {
                    DateValue defaultMinValue = fieldDef.getMinDate();
                    DateValue defaultMaxValue = fieldDef.getMaxDate();
                    ParameterValueFilterInfo valueFilter =
                        ParameterValueFilterInfo.forDate
                            (defaultMinValue, defaultMaxValue);
                    if (!valueFilter.matches(v))
                    {
                        String[] args = new String[3];
                        args[0] = fieldDef.getName();
                        args[1] = String.valueOf(defaultMinValue);
                        args[2] = String.valueOf(defaultMaxValue);
                        throw new ParameterException(
                            "JRC00003264", //$NON-NLS-1$
                            "",
                            ReportDefinitionResources.getFactory(),
                            "ValueMustBeInRange", //$NON-NLS-1$
                            args
                        );
                    }
                }
            }
            else if (v instanceof TimeValue)
            {
                if (fieldDef.hasRangeLimit())
                {
                    TimeValue defaultMinValue = fieldDef.getMinTime();
                    TimeValue defaultMaxValue = fieldDef.getMaxTime();
                    ParameterValueFilterInfo valueFilter =
                        ParameterValueFilterInfo.forTime
                            (defaultMinValue, defaultMaxValue);
                    if (!valueFilter.matches(v))
                    {
                        String[] args = new String[3];
                        args[0] = fieldDef.getName();
                        args[1] = String.valueOf(defaultMinValue);
                        args[2] = String.valueOf(defaultMaxValue);
                        throw new ParameterException(
                            "JRC00003265", //$NON-NLS-1$
                            "",
                            ReportDefinitionResources.getFactory(),
                            "ValueMustBeInRange", //$NON-NLS-1$
                            args
                        );
                    }
                }
            }
            else if (v instanceof DateTimeValue)
            {
                if (fieldDef.hasRangeLimit())
                {
                    DateTimeValue defaultMinValue =
                        fieldDef.getMinDateTime();
                    DateTimeValue defaultMaxValue =
                        fieldDef.getMaxDateTime();
                    ParameterValueFilterInfo valueFilter =
                        ParameterValueFilterInfo.forDateTime
                            (defaultMinValue, defaultMaxValue);
                    if (!valueFilter.matches(v))
                    {
                        String[] args = new String[3];
                        args[0] = fieldDef.getName();
                        args[1] = String.valueOf(defaultMinValue);
                        args[2] = String.valueOf(defaultMaxValue);
                        throw new ParameterException(
                            "JRC00003266", //$NON-NLS-1$
                            "",
                            ReportDefinitionResources.getFactory(),
                            "ValueMustBeInRange", //$NON-NLS-1$
                            args
                        );
                    }
                }
            }
            // Boolean values, and any other kind, pass without checks.
            return;
        }
        catch (CrystalRuntimeException cx)
        {
            // Runtime failures from the filters or the bound getters become a parameter exception
            // carrying the cause.
            throw new ParameterException("JRC00003267", "", cx); //$NON-NLS-1$
        }
    }

    /**
     * Sets the description that is written with the next record and cleared afterwards.
     *
     * @param aPendingDescription
     */
    public void setPendingDescription(String aPendingDescription)
    {
        this.pendingDescription = aPendingDescription;
    }

    /**
     * @return the description that the next record writes, or null
     */
    public String getPendingDescription()
    {
        return this.pendingDescription;
    }

    // This is called after a read.
    @Override
    void collectReferences(List fieldRefList)
    {
        // Exactly one reference is expected, the one readRecord read for this parameter.
        assert fieldRefList.size() == 1 : "Failed Assert; fieldRefList.size () == 1";
        FieldDefinitionReference fieldRef = (FieldDefinitionReference)fieldRefList.get(0);
        assert fieldRef != null;
        assert this == fieldRef.parentFieldDef : "Failed Assert: this == fieldRef.parentFieldDef";
        FieldDefinitionArchiver archiver = (FieldDefinitionArchiver)getFieldManager();
        // 65535 marks a missing reference
        if (fieldRef.fieldIndex >= 0 && fieldRef.fieldIndex != 65535)
        {
            // A stored index is resolved to its field, whose reference name becomes the field
            // reference; negative indexes and 65535 leave it unset, and a dynamic list ignores it.
            FieldDefinition fieldDef =
                archiver.findDefinition(fieldRef.fieldKind, fieldRef.fieldIndex);
            if (fieldDef != null)
            {
                this.setFieldReference(fieldDef.getReferenceName());
            }
            else
            {
                assert false;
            }
        }
    }

    static ValueType toValueType(ValueType aValueType, boolean allowRanges, boolean isMultiValued)
    {
        ValueType ovtype = null;
        // Example: number with both ranges and multiple values becomes a range array, with only
        // ranges a range type, with only multiple values an array, and otherwise stays number.
        if (allowRanges && isMultiValued)
        {
            ovtype = aValueType.getRangeArrayValueType();
        }
        else if (allowRanges)
        {
            ovtype = aValueType.getRangeValueType();
        }
        else if (isMultiValued)
        {
            ovtype = aValueType.getArrayValueType();
        }
        else
        {
            ovtype = aValueType;
        }
        return ovtype;
    }

    /**
     * Three fixed instances compared by identity; fromCode gives null for any other code.
     */
    static final class ValueSourceKind
    {
        static final int CODE_ENTERED = 0;
        static final int CODE_FROM_FIELD = 1;
        static final int CODE_FROM_LIST = 2;

        private final int code;

        private ValueSourceKind(int aCode)
        {
            code = aCode;
        }

        static final ValueSourceKind ENTERED = new ValueSourceKind(0);
        static final ValueSourceKind FROM_FIELD = new ValueSourceKind(1);
        static final ValueSourceKind FROM_LIST = new ValueSourceKind(2);

        static ValueSourceKind fromCode(int aCode)
        {
            switch (aCode)
            {
                case 0 :
                    return ENTERED;
                case 1 :
                    return FROM_FIELD;
                case 2 :
                    return FROM_LIST;
                default :
                    return null;
            }
        }

        public int getCode()
        {
            return code;
        }
    }


    /**
     * Two known instances with codes 0 and 1; fromCode builds a fresh instance for any other code
     * after the assertion, and readRecord calls isValidCode first to keep UNKNOWN instead.
     */
    public final static class VendorType
    {
        public static final int CODE_UNKNOWN = 0;
        public static final int CODE_PEOPLESOFT = 1;

        public static final VendorType UNKNOWN = new VendorType(0);

        public static final VendorType PEOPLESOFT = new VendorType(1);

        private final int code;

        private VendorType(int aCode)
        {
            code = aCode;
        }

        public static VendorType fromCode(int aCode)
        {
            switch (aCode)
            {
                case 0 :
                    return UNKNOWN;
                case 1 :
                    return PEOPLESOFT;
                default :
                    assert false;
                    return new VendorType(aCode);
            }
        }

        public static boolean isValidCode(int aCode)
        {
            switch (aCode)
            {
                case 0 :
                // FALLTHROUGH
                case 1 :
                    return true;
                default :
                    return false;
            }
        }

        public int getCode()
        {
            return code;
        }

        @Override
        public String toString()
        {
            switch (code)
            {
                case 0 :
                    return "unknownVendor";
                case 1 :
                    return "peopleSoft";
                default :
                    assert false : "Invalid parameter field definition";
                    return "";
            }
        }
    }

    /**
     * Three fixed instances whose toString gives the label; fromCode builds a new instance
     * labelled as unknown for any other code, which is not identical to any of the three.
     */
    public final static class ShowOnViewerPanelType
    {
        private final int code;

        private final String label;

        public static final int CODE_DO_NOT_SHOW = 0;
        public static final int CODE_EDITABLE = 1;
        public static final int CODE_READ_ONLY = 2;

        public static final ShowOnViewerPanelType DO_NOT_SHOW = new ShowOnViewerPanelType(0, "Do Not Show");
        public static final ShowOnViewerPanelType EDITABLE = new ShowOnViewerPanelType(1, "Editable");
        public static final ShowOnViewerPanelType READ_ONLY = new ShowOnViewerPanelType(2, "Read Only");

        private ShowOnViewerPanelType(int aCode, String aLabel)
        {
            code = aCode;
            label = aLabel;
        }

        @Override
        public String toString()
        {
            return label;
        }

        public int getCode()
        {
            return code;
        }

        public static ShowOnViewerPanelType fromCode(int aCode)
        {
            switch (aCode)
            {
                case 0 :
                    return DO_NOT_SHOW;
                case 1 :
                    return EDITABLE;
                case 2 :
                    return READ_ONLY;
                default :
                    assert false : "The value " + aCode + " is not a recognized type.";
                    return new ShowOnViewerPanelType(aCode, "Unknown Type");
            }
        }

    }

    public boolean treatNullAsNonNull(FormulaFunctionDefinition fnKind) throws OperandField.NullNotAllowedException
    {
        // An optional prompt may have no value: only the has-value function may see its null, for
        // which true is returned, and any other function throws NullNotAllowedException.
        if (this.isOptionalPrompt())
        {
            if (fnKind == HasValueFunctionFactory.hasValueFunction)
            {
                return true;
            }
            throw new OperandField.NullNotAllowedException("JRC99999999", null,
                ReportDefinitionResources.getFactory(),
                "ParameterHasNoValue");
        }
        else
        {
            // A required prompt follows the report option: when other nulls are converted to
            // defaults this returns false, otherwise true.
            return !fieldManager.getReportDefinition().getReportOptions().getConvertOtherNullsToDefault();
        }
    }

    public List<ILOVObject> getLOVObjects()
    {
        ILOVDataSource dataSource = this.getLOVNetwork().getLOVDataSource();
        // Only a local data source hands back its objects; for any other a new empty list is
        // returned.
        if (PromptingUtils.isLocal(dataSource))
        {
            return dataSource.getLOVObjects();
        }
        else
        {
            return new ArrayList<ILOVObject>();
        }
    }

}
