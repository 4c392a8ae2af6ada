/*
 * Defines a report parameter field whose settings mostly live in an IPrompt held in an LOV
 * network, which the report definition's prompt manager owns; getters and setters read and write
 * that prompt, while some flags, bounds and sort settings are also kept in local fields. The
 * field's value type is kept in step with the prompt: applyValueType pushes a type to the prompt,
 * syncValueType pulls one back, and the multiple, range and discrete setters add or strip array
 * and range forms. Conversions to and from ParameterFieldState, ParameterValueFilterInfo and
 * PromptValueEntry let callers edit the parameter as option objects. saveType and writeRecord
 * serialize it; createFromArchive builds a bare instance and loadRecord reads the record, then
 * reattaches to an existing prompt, loads one from the repository or builds a new network. Most
 * methods call getPrompt without a null check, so a prompt must exist before they run.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.queryengine.ParameterDirection;
import com.renrotor.prompting.exceptions.PromptingException;
import com.renrotor.prompting.objectmodel.common.DiscreteValue;
import com.renrotor.prompting.objectmodel.common.IDiscreteValue;
import com.renrotor.prompting.objectmodel.common.ILOVNetwork;
import com.renrotor.prompting.objectmodel.common.IPrompt;
import com.renrotor.prompting.objectmodel.common.IPromptPickList;
import com.renrotor.prompting.objectmodel.common.IPromptPickListColumn;
import com.renrotor.prompting.objectmodel.common.IValues;
import com.renrotor.prompting.objectmodel.common.Prompt;
import com.renrotor.prompting.objectmodel.common.PromptPickList;
import com.renrotor.prompting.objectmodel.common.PromptPickListColumn;
import com.renrotor.prompting.objectmodel.common.PromptSortType;
import com.renrotor.prompting.objectmodel.common.PromptValueType;
import com.renrotor.prompting.objectmodel.common.Values;
import com.renrotor.reports.crprompting.CRPromptObjectType;
import com.renrotor.reports.crprompting.CRPromptingException;
import com.renrotor.reports.crprompting.IPromptMetaObject;
import com.renrotor.reports.crprompting.Parameter;
import com.renrotor.reports.crprompting.xiobjectmodel.IPromptGroupConstraint;
import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.NotImplementedException;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.StringUtil;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.archive.RecordInfo;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.common.value.TimeValue;
import com.jalrolor.reports.common.value.ValueType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ParameterFieldDefinition extends FieldDefinition
{
    /**
     * 63 is the character code of '?', the same prefix that prefixName and getBaseName put in
     * front of the parameter name.
     */
    public static final char QUESTION_PREFIX = 63;
    private static final int VERSION_1792 = 1792;
    private static final int VERSION_1793 = 1793;
    private static final int RECORD_VERSION = 2304;
    private static final int VERSION_1793_ALT = 1793;
    /**
     * Typed vendor code stored with the parameter; loadRecord replaces the default UNKNOWN only
     * with codes that isValidCode accepts, so only the two shared constants normally reach a
     * definition.
     */
    public static final class VendorType
    {
        public static final int UNKNOWN_VENDOR = 0;
        public static final int PEOPLESOFT_VENDOR = 1;
        public static final VendorType UNKNOWN = new VendorType(0);
        public static final VendorType PEOPLESOFT = new VendorType(1);
        private final int code;

        private VendorType(int i) {
            this.code = i;
        }

        /**
         * Codes 0 and 1 return the shared constants, so results can be compared with ==. Any other
         * code trips the assert helper and, if that does not stop execution, yields a fresh
         * instance that still carries the code.
         */
        public static VendorType fromCode(int i) {
            switch (i) {
                case 0:
                    return UNKNOWN;
                case 1:
                    return PEOPLESOFT;
                default:
                    CrystalAssert.ASSERT(false);
                    return new VendorType(i);
            }
        }

        public static boolean isValidCode(int i) {
            switch (i) {
                case 0:
                case 1:
                    return true;
                default:
                    return false;
            }
        }

        public int getCode() {
            return this.code;
        }

        @Override
        public String toString() {
            // An unknown code trips the assert helper and falls back to the empty string.
            switch (this.code) {
                case 0:
                    return "unknownVendor";
                case 1:
                    return "peopleSoft";
                default:
                    CrystalAssert.ASSERT(false, "Invalid parameter field definition");
                    return "";
            }
        }
    }

    /**
     * How the parameter appears on the viewer's panel. loadRecord takes the code from the
     * repository property Int_ShowOnViewerPanel, and a missing property means DO_NOT_SHOW.
     */
    public static final class ShowOnViewerPanelType
    {
        private final int code;
        private final String label;
        public static final int DO_NOT_SHOW_CODE = 0;
        public static final int EDITABLE_CODE = 1;
        public static final int READ_ONLY_CODE = 2;
        public static final ShowOnViewerPanelType DO_NOT_SHOW = new ShowOnViewerPanelType(0, "Do Not Show");
        public static final ShowOnViewerPanelType EDITABLE = new ShowOnViewerPanelType(1, "Editable");
        public static final ShowOnViewerPanelType READ_ONLY = new ShowOnViewerPanelType(2, "Read Only");

        private ShowOnViewerPanelType(int i, String s) {
            this.code = i;
            this.label = s;
        }

        @Override
        public String toString() {
            return this.label;
        }

        public int getCode() {
            return this.code;
        }

        public static ShowOnViewerPanelType fromCode(int i) {
            // A fallback labelled "Unknown Type" is built first and is returned only when the code
            // is none of 0, 1 or 2. With Java assertions enabled, the default branch throws
            // AssertionError instead.
            ShowOnViewerPanelType showOnViewerPanelType = new ShowOnViewerPanelType(i, "Unknown Type");
            switch (i) {
                case 0:
                    showOnViewerPanelType = DO_NOT_SHOW;
                    break;
                case 1:
                    showOnViewerPanelType = EDITABLE;
                    break;
                case 2:
                    showOnViewerPanelType = READ_ONLY;
                    break;
                default:
                    assert !true : "The value " + String.valueOf(i) + " is not a recognized type.";
                    break;
            }
            return showOnViewerPanelType;
        }
    }

    /**
     * Code written to and read from the record after the pick descriptions. fromCode returns null
     * for any code outside 0 to 2 rather than asserting, so loadRecord can store null in
     * slotKindValue.
     */
    static final class SlotKind
    {
        static final int SLOT_ZERO = 0;
        static final int SLOT_ONE = 1;
        static final int SLOT_TWO = 2;
        private final int code;

        private SlotKind(int i) {
            this.code = i;
        }

        static final SlotKind NONE = new SlotKind(0);
        static final SlotKind FIRST = new SlotKind(1);
        static final SlotKind SECOND = new SlotKind(2);

        static SlotKind fromCode(int i) {
            switch (i) {
                case 0:
                    return NONE;
                case 1:
                    return FIRST;
                case 2:
                    return SECOND;
                default:
                    return null;
            }
        }

        public int getCode() {
            return this.code;
        }
    }

    /**
     * Field id from the manager's allocateFieldId. loadRecord overwrites it with the stored value
     * and reports that value through ensureNextFieldId.
     */
    private int position = 0;

    /**
     * The direction of a stored-procedure parameter: an input, as a report's own parameters are.
     */
    private ParameterDirection direction = ParameterDirection.input;

    public ParameterDirection getDirection()
    {
        return this.direction;
    }
    /**
     * The prompt that most getters and setters go through. It belongs to lovNetwork, and
     * lovNetworkId and promptId identify both, so loadLovNetwork and loadRecord can find them
     * again in the prompt manager.
     */
    private IPrompt prompt;
    private ILOVNetwork lovNetwork;
    private UUID lovNetworkId;
    private UUID promptId;
    /**
     * Local bound fields, kept apart from the prompt's min and max strings. saveType writes these
     * fields, while writeRecord and buildValueFilterInfo read the bounds back from the prompt.
     */
    private NumericValue minValue = null;
    private NumericValue maxValue = null;
    private String editMaskText = "";
    private DateValue minDate = null;
    private DateValue maxDate = null;
    private TimeValue minTime = null;
    private TimeValue maxTime = null;
    private DateTimeValue minDateTime = null;
    private DateTimeValue maxDateTime = null;
    /**
     * setCurrentValue replaces an existing entry, so the index it receives must already be within
     * this list.
     */
    private List currentValues = new ArrayList();
    private ParameterType parameterType = ParameterType.REPORT;
    private VendorType vendorType = VendorType.UNKNOWN;
    private boolean allowCustomValue = true;
    private boolean allowNullValue = false;
    private String fieldIdText = "";
    private boolean allowMultipleFlag = false;
    private boolean hasRangeFlag = false;
    private boolean nullableFlag = false;
    private boolean requiredFlag = true;
    private boolean customValueFlag = false;
    private boolean hideFromViewerFlag = false;
    private int valueCountOption = 0;
    private boolean discreteFlag = true;
    /**
     * Filled only through setPickDescription, which also needs an existing index. The descriptions
     * that are saved come from the prompt's pick list instead.
     */
    private List pickDescriptions = new ArrayList();
    private boolean sortFlag = false;
    private boolean sortDescendingFlag = false;
    /**
     * Local sort copy kept by applySortOptions. writeRecord takes the sort from the pick list
     * through getSortType instead.
     */
    private SortMethod sortMethod = SortMethod.noSort;
    private String promptText = "";
    private SlotKind slotKind = SlotKind.NONE;
    private static final int FLAG_A = 0;
    private static final int FLAG_B = 1;
    private SlotKind slotKindValue;
    /**
     * Written once by the next writeRecord, in the slot that loadRecord reads as catsUri, and then
     * cleared, so a later write stores null unless it is set again.
     */
    private String pendingEnterpriseUri;
    /**
     * Index into a network's hierarchical prompts. loadRecord takes it from the prompt group
     * constraint and raises a negative value to 0; initPrompt and loadRecord pass it on to a
     * Prompt.
     */
    private int finishingLevel = 0;
    private ShowOnViewerPanelType showOnViewerPanel = ShowOnViewerPanelType.DO_NOT_SHOW;

    /**
     * Used only by createFromArchive. It leaves prompt, lovNetwork and both ids unset, so
     * loadRecord must run before any method that goes through getPrompt.
     */
    private ParameterFieldDefinition(FieldManagerBase fieldManager) {
        super(fieldManager);
        this.position = fieldManager.allocateFieldId();
        this.allowNullValue = false;
        this.parameterType = ParameterType.REPORT;
        this.vendorType = VendorType.UNKNOWN;
        this.slotKindValue = SlotKind.NONE;
    }

    /**
     * Attaches to an existing prompt. Both ids are stored first because loadLovNetwork finds the
     * network by lovNetworkId and the prompt by promptId, and throws when the prompt is missing.
     * setName must follow that load, since it renames the prompt through getPrompt.
     */
    ParameterFieldDefinition(FieldManagerBase fieldManager, String name, String promptText, boolean allowNullValue, UUID promptId, UUID lovNetworkId, ShowOnViewerPanelType showOnViewerPanel) throws CRPromptingException
    {
        super(fieldManager);
        this.position = fieldManager.allocateFieldId();
        this.promptId = promptId;
        this.lovNetworkId = lovNetworkId;
        this.lovNetwork = this.loadLovNetwork();
        this.setName(name);
        this.setPromptText(promptText);
        this.allowNullValue = allowNullValue;
        this.parameterType = ParameterType.REPORT;
        this.vendorType = VendorType.UNKNOWN;
        this.showOnViewerPanel = showOnViewerPanel;
        this.slotKindValue = SlotKind.NONE;
    }

    /**
     * Builds a standalone Prompt with no network, so lovNetwork and both ids stay null. The prompt
     * is created first because applyValueType, the multiple and range setters, setFieldId and the
     * pick-row loop all write into it.
     */
    public ParameterFieldDefinition(FieldManagerBase fieldManager, String name, ValueType valueType, String promptName, List currentValues, boolean allowNull, String fieldIdText, boolean allowMultiple, boolean multipleValues, boolean required, boolean rangeValues, boolean hasRange, boolean hiddenFromViewer, int valueCountOption, boolean discreteFlag, NumericValue minNumericValue, NumericValue maxNumericValue, String editMask, DateValue minDateValue, DateValue maxDateValue, TimeValue minTimeValue, TimeValue maxTimeValue, DateTimeValue minDateTimeValue, DateTimeValue maxDateTimeValue, ParameterType paramType, boolean allowCustom, List valueDescriptions, boolean printOutFlag, SortMethod sortMethod, boolean sortDescending, ShowOnViewerPanelType showOnViewerPanel)
    {
        super(fieldManager);
        this.prompt = new Prompt();
        this.prompt.setName(promptName);
        this.allowNullValue = allowNull;
        this.allowMultipleFlag = allowMultiple;
        this.minValue = minNumericValue;
        this.maxValue = maxNumericValue;
        this.editMaskText = editMask;
        this.minDate = minDateValue;
        this.maxDate = maxDateValue;
        this.minTime = minTimeValue;
        this.maxTime = maxTimeValue;
        this.minDateTime = minDateTimeValue;
        this.maxDateTime = maxDateTimeValue;
        this.parameterType = paramType;
        this.allowCustomValue = allowCustom;
        this.hideFromViewerFlag = hiddenFromViewer;
        this.valueCountOption = valueCountOption;
        this.discreteFlag = discreteFlag;
        this.vendorType = VendorType.UNKNOWN;
        this.sortFlag = printOutFlag;
        this.sortMethod = sortMethod;
        this.sortDescendingFlag = sortDescending;
        this.name = name;
        // promptText is taken from the name here, not from promptName, which names the prompt
        // instead.
        this.promptText = name;
        // The type is applied before the multiple and range flags, which then add array or range
        // forms on top of it. Applied after them, it would replace the shaped type and clear the
        // pick rows.
        this.applyValueType(valueType);
        this.showOnViewerPanel = showOnViewerPanel;
        this.setAllowMultipleValues(multipleValues);
        this.requiredFlag = required;
        this.setAllowRangeValues(rangeValues);
        this.setHasRange(hasRange);
        this.position = fieldManager.allocateFieldId();
        this.setFieldId(fieldIdText);
        // When valueDescriptions is given it needs at least as many entries as currentValues.
        // Without it each row gets "". addPickRow skips null values, so a null entry adds no row.
        if (currentValues != null) {
            int s = currentValues.size();
            for (int i = 0; i < s; ++i) {
                String desc = "";
                if (valueDescriptions != null) {
                    desc = (String)valueDescriptions.get(i);
                }
                this.addPickRowDefault((CrystalValue)currentValues.get(i), desc);
            }
        }
        this.slotKindValue = SlotKind.NONE;
    }

    /**
     * initFromOptions creates and registers a new network and prompt from the options. The same
     * options and prompt data are then applied again onto that prompt, so fieldManager must
     * already belong to a report definition.
     */
    ParameterFieldDefinition(FieldManagerBase fieldManager, String name, String promptName, boolean allowNull, boolean allowCustom, ParameterFieldState filterOptions, PromptValueEntry values) throws CRPromptingException
    {
        super(fieldManager);
        this.name = name;
        this.promptText = name;
        this.allowNullValue = allowNull;
        this.allowCustomValue = allowCustom;
        this.position = fieldManager.allocateFieldId();
        this.initFromOptions(fieldManager, name, promptName, allowCustom, false, filterOptions, values);
        this.applyFilterOptions(filterOptions);
        this.applyPromptData(values);
        this.slotKindValue = SlotKind.NONE;
        this.applyValueType(filterOptions.getValueType());
    }

    public void setParameterType(ParameterType type) {
        this.parameterType = type;
    }

    /**
     * Boolean parameters get the viewer-panel form with the hide, count and discrete settings,
     * which applyValueType resets when a type stops being boolean. Every other type gets the full
     * set of local flags. Both forms carry buildValueFilterInfo.
     */
    ParameterFieldState createFilterOptions() {
        ParameterFieldState filterOptions;
        if (this.getValueType() == ValueType.booleanType) {
            filterOptions = ParameterFieldState.createWithViewerPanel(this.showOnViewerPanel, this.hideFromViewerFlag, this.valueCountOption, this.discreteFlag, this.buildValueFilterInfo());
        } else {
            filterOptions = ParameterFieldState.createFull(this.allowMultipleFlag, this.nullableFlag, this.requiredFlag, this.customValueFlag, this.hasRangeFlag, this.showOnViewerPanel, this.buildValueFilterInfo());
        }
        return filterOptions;
    }

    /**
     * Each option getter feeds the setter on the same line. The value type is applied before the
     * filter info, so setMinBound and setMaxBound check the bounds against the prompt type that
     * applyValueType has just set.
     */
    void applyFilterOptions(ParameterFieldState filterOptions) throws CRPromptingException
    {
        this.setAllowMultipleFlag(filterOptions.isDiscrete());
        this.setAllowMultipleValues(filterOptions.isRange());
        this.setRequired(filterOptions.isEditable());
        this.setAllowRangeValues(filterOptions.isOptional());
        this.setHasRange(filterOptions.isHidden());
        this.setHiddenFromViewer(filterOptions.isPromptOnly());
        this.setValueCountOption(filterOptions.getMaxLength());
        this.setDiscreteFlagValue(filterOptions.isUseSelectedDefault());
        this.applyValueType(filterOptions.getValueType());
        ParameterValueFilterInfo filterInfo = filterOptions.getFilterInfo();
        this.applyValueFilterInfo(filterInfo);
    }

    /**
     * Chooses the filter-info factory by the code of the current value type, reading the bounds
     * back from the prompt. An array or range form has its own code, so it falls to the default
     * branch.
     */
    ParameterValueFilterInfo buildValueFilterInfo() {
        ParameterValueFilterInfo filterInfo = null;
        ValueType vt = this.getValueType();
        try {
            switch (vt.getCode()) {
                case 6: {
                    filterInfo = ParameterValueFilterInfo.forNumberRange((NumberValue)this.getMinNumeric(), (NumberValue)this.getMaxNumeric());
                    break;
                }
                // With neither numeric bound on the prompt, code 11 carries the edit mask as a
                // pattern; with either bound present it becomes an integer range, and the mask is
                // then left out.
                case 11: {
                    if (this.getMinNumeric() == null && this.getMaxNumeric() == null) {
                        filterInfo = ParameterValueFilterInfo.forPattern(this.getEditMask());
                        break;
                    }
                    filterInfo = ParameterValueFilterInfo.forIntegerRange((NumberValue)this.getMinNumeric(), (NumberValue)this.getMaxNumeric());
                    break;
                }
                case 7: {
                    filterInfo = ParameterValueFilterInfo.forCurrencyRange((CurrencyValue)this.getMinNumeric(), (CurrencyValue)this.getMaxNumeric());
                    break;
                }
                case 9: {
                    filterInfo = ParameterValueFilterInfo.forDateRange(this.getMinDate(), this.getMaxDate());
                    break;
                }
                case 10: {
                    filterInfo = ParameterValueFilterInfo.forTimeRange(this.getMinTime(), this.getMaxTime());
                    break;
                }
                case 15: {
                    filterInfo = ParameterValueFilterInfo.forDateTimeRange(this.getMinDateTime(), this.getMaxDateTime());
                    break;
                }
                case 8: {
                    filterInfo = ParameterValueFilterInfo.empty();
                    break;
                }
                // An unlisted code, or a factory rejecting its arguments, trips the assert helper,
                // and the method then returns null.
                default: {
                    CrystalAssert.ASSERT(false);
                    break;
                }
            }
        } catch (InvalidArgumentException e) {
            CrystalAssert.ASSERT(false);
        }
        return filterInfo;
    }

    /**
     * Each listed type stores its bounds as strings on the prompt through setMinBound and
     * setMaxBound, which throw when a bound does not fit the prompt's value type. Code 8 carries
     * no bounds.
     */
    void applyValueFilterInfo(ParameterValueFilterInfo info) throws CRPromptingException
    {
        switch (info.getValueType().getCode()) {
            case 6: {
                this.setMinBound(info.getMinValue());
                this.setMaxBound(info.getMaxValue());
                break;
            }
            case 7: {
                this.setMinBound(info.getMinValue());
                this.setMaxBound(info.getMaxValue());
                break;
            }
            case 11: {
                this.setMinBound(info.getMinValue());
                this.setMaxBound(info.getMaxValue());
                // Only code 11 also takes the pattern, after the bounds. A non-empty mask makes
                // setEditMask clear the local numeric bound fields, though not the prompt strings
                // that were just set.
                this.setEditMask(info.getPattern());
                break;
            }
            case 9: {
                this.setMinBound(info.getMinValue());
                this.setMaxBound(info.getMaxValue());
                break;
            }
            case 10: {
                this.setMinBound(info.getMinValue());
                this.setMaxBound(info.getMaxValue());
                break;
            }
            case 15: {
                this.setMinBound(info.getMinValue());
                this.setMaxBound(info.getMaxValue());
                break;
            }
            case 8: {
                break;
            }
            default: {
                CrystalAssert.ASSERT(false);
                break;
            }
        }
    }

    /**
     * Collects the pick list into a PromptValueDataList: column 0 is parsed with the prompt's
     * value type and column 1 becomes the label. Because getOrCreatePickList is called with true,
     * a prompt without a list gets an empty two-column one and yields an empty data list.
     */
    PromptValueEntry buildPromptData() {
        PromptValueEntry values = null;
        try {
            ValueType promptType = this.getValueType();
            PromptValueDataList data = new PromptValueDataList(promptType);
            IPrompt prompt = this.getPrompt();
            IPromptPickList pickList = this.getOrCreatePickList(prompt, true);
            for (int i = 0; i < pickList.getRowCount(); ++i) {
                IValues row;
                IDiscreteValue valueCell;
                IDiscreteValue descCell;
                row = pickList.getRow(i);
                valueCell = (IDiscreteValue)row.get(0);
                descCell = (IDiscreteValue)row.get(1);
                CrystalValue valueToAdd = null;
                Object desc = null;
                valueToAdd = PromptingUtils.parseValue(prompt.getValueType(), valueCell.getValue());
                desc = descCell.getValue();
                data.addValue(valueToAdd, (String)desc);
            }
            PromptValue sortInfo = null;
            // String parameters sort with the report's collator, so a report definition must be
            // attached. Other types use the plain sort.
            if (promptType == ValueType.stringType) {
                IReportDefinition reportDef = this.fieldManager.getReportDefinition();
                CrystalAssert.ASSERT(reportDef != null);
                sortInfo = PromptValue.createWithComparator(this.getSortType(), this.isSortedByIndex(), reportDef.getCollator());
            } else {
                sortInfo = PromptValue.create(this.getSortType(), this.isSortedByIndex());
            }
            data.setSortOrder(sortInfo);
            // The entry is named by the linked field id, which getFieldIdOrEmpty reports as ""
            // whenever the network has an LOV data source.
            values = PromptValueEntry.createNamed(this.getFieldIdOrEmpty(), data, this.isPickColumnHidden());
        } catch (InvalidArgumentException ex) {
            CrystalAssert.ASSERT(false);
        }
        return values;
    }

    /**
     * Inverse of buildPromptData. All pick rows are replaced, in list order and duplicates
     * included, and the sort is recorded without reordering the rows, since convertExistingValues
     * is false.
     */
    void applyPromptData(PromptValueEntry values) {
        this.setFieldId(values.getName());
        this.clearPickRows();
        PromptValueDataList data = values.getValueList();
        int count = data.size();
        for (int i = 0; i < count; ++i) {
            this.addPickRowDefault(data.getValue(i), data.getLabel(i));
        }
        PromptValue sortInfo = values.getPromptValue();
        this.applySortOptions(sortInfo.getSortMethod(), sortInfo.isSortDescending(), false);
        this.setPickColumnHidden(values.isAllowMultiple());
    }

    public int getPosition() {
        return this.position;
    }

    public void setVendorType(VendorType vendorType) {
        this.vendorType = vendorType;
    }

    void setPromptText(String promptText) {
        this.promptText = promptText;
    }

    @Override
    public FieldID getFieldID() {
        return ParameterFieldID.of(this.name);
    }

    /**
     * True for a parameter made for a subreport link: its name carries the link prefix "Pm-"
     * (the prefix ParameterLinkItem reads link names by).
     */
    public boolean isCreatedForLink() {
        return this.name != null && this.name.startsWith("Pm-");
    }

    public boolean isAllowNullValue() {
        return this.allowNullValue;
    }

    @Override
    public boolean isSpecialPurpose() {
        return true;
    }

    @Override
    public boolean isFormulaEvaluated() {
        return true;
    }

    @Override
    public boolean isParameterField() {
        return true;
    }

    /**
     * For example, "Region" gives "{?Region}".
     */
    public static String wrapName(String name) {
        return "{" + prefixName(name) + "}";
    }

    @Override
    String getRawName() {
        return prefixName(this.name);
    }

    /**
     * A char plus a String concatenates, so a null name gives "?null" rather than an exception.
     */
    static String prefixName(String s) {
        return '?' + s;
    }

    @Override
    public String getBaseName() {
        return '?' + this.name;
    }

    @Override
    public String getDescriptionOrName() {
        return super.getAliasWithoutPrefix('?');
    }

    void setPromptName(String promptName) {
        this.prompt.setName(promptName);
    }

    void setCurrentValue(int index, CrystalValue obj) {
        this.currentValues.set(index, obj);
    }

    /**
     * Same type change as applyValueType, except that pick rows, fieldIdText and the prompt's own
     * type are left alone. syncValueType calls it to align the field with a type read from the
     * prompt, so pushing the type back is not needed.
     */
    private void applyValueTypeQuietly(ValueType newValueType) {
        ValueType oldValueType = this.getValueType();
        if (newValueType != oldValueType) {
            ValueType baseType = newValueType.getBaseType();
            int size = Utils.getValueSize(baseType);
            // getValueSize reports 0 for a string base type, which then gets 131070 instead. Every
            // other type must report a positive size, which the Java assert checks only when
            // assertions are enabled.
            int maxStringEditLen = 131070;
            if (size == 0 && baseType == ValueType.stringType) {
                size = maxStringEditLen;
            }
            assert size > 0;
            this.setValueType(newValueType);
            this.setSize(size);
            // Turning boolean switches off multiple and range values. Leaving boolean resets the
            // hidden flag, the value count option and the discrete flag, the settings that only
            // the boolean branch of createFilterOptions carries.
            if (baseType == ValueType.booleanType) {
                this.setAllowMultipleValues(false);
                this.setAllowRangeValues(false);
            } else if (oldValueType == ValueType.booleanType) {
                this.setHiddenFromViewer(false);
                this.setValueCountOption(0);
                this.setDiscreteFlagValue(true);
            }
            this.notifyDependents(ChangeType.VALUE_TYPE_CHANGED, oldValueType);
        }
    }

    /**
     * A real type change discards the pick rows and fieldIdText and notifies dependents with the
     * old type. Because clearPickRows goes through getPrompt, a prompt must exist whenever the
     * type actually changes.
     */
    void applyValueType(ValueType newValueType) {
        ValueType oldValueType = this.getValueType();
        if (newValueType != oldValueType) {
            this.clearPickRows();
            this.fieldIdText = "";
            ValueType baseType = newValueType.getBaseType();
            int size = Utils.getValueSize(baseType);
            int maxStringEditLen = 131070;
            if (size == 0 && baseType == ValueType.stringType) {
                size = maxStringEditLen;
            }
            CrystalAssert.ASSERT(size > 0);
            this.setValueType(newValueType);
            this.setSize(size);
            if (baseType == ValueType.booleanType) {
                this.setAllowMultipleValues(false);
                this.setAllowRangeValues(false);
            } else if (oldValueType == ValueType.booleanType) {
                this.setHiddenFromViewer(false);
                this.setValueCountOption(0);
                this.setDiscreteFlagValue(true);
            }
            this.notifyDependents(ChangeType.VALUE_TYPE_CHANGED, oldValueType);
        }
        // The prompt's type is set even when the field type is unchanged, so this call also
        // resynchronizes an existing prompt. The null check guards only this last step.
        if (null != this.prompt) {
            this.prompt.setValueType(PromptingUtils.toPromptValueType(newValueType));
        }
    }

    /**
     * Rebuilds the field type from the prompt: the base type from its value type, then range and
     * array forms from its flags. For example, a prompt allowing both ranges and multiple values
     * gives the asRangeArray form of its base type.
     */
    private void syncValueType() {
        if (null != this.prompt) {
            ValueType modelType = PromptingUtils.toValueType(this.prompt.getValueType());
            modelType = adjustValueType(modelType, this.prompt.getAllowRangeValue(), this.prompt.getAllowMultipleValues());
            this.applyValueTypeQuietly(modelType);
        }
    }

    /**
     * Drops the cached network and prompt and looks both up again by the stored ids. If the
     * network no longer contains promptId, loadLovNetwork throws.
     */
    public void resetPrompt() throws CRPromptingException
    {
        this.lovNetwork = null;
        this.prompt = null;
        this.loadLovNetwork();
    }

    /**
     * The prompt's name follows the parameter name only while it still equals the old plain name.
     * For example, renaming "A" to "B" renames a prompt called "A" but leaves a prompt called
     * "Pick A" as it is.
     */
    @Override
    void setName(String newName) {
        String oldName = this.getPlainName();
        super.setName(newName);
        IPrompt prompt = this.getPrompt();
        String promptName = prompt.getName();
        if (oldName.equals(promptName)) {
            prompt.setName(newName);
        }
    }

    public ILOVNetwork getLovNetwork() {
        return this.lovNetwork;
    }

    /**
     * Read from the prompt, not from requiredFlag. setRequired changes only the flag, so the two
     * can differ.
     */
    public boolean isValueRequired() {
        return this.getPrompt().getValueRequired();
    }

    public boolean isOptional() {
        return !this.isValueRequired();
    }

    /**
     * Resolves the network again with the new id and the existing promptId, so the new network
     * must contain that prompt or CRPromptingException is thrown.
     */
    public void setLovNetworkId(UUID id) throws CRPromptingException
    {
        this.lovNetworkId = id;
        this.loadLovNetwork();
    }

    public UUID getPromptId() {
        return this.promptId;
    }

    void setPromptId(UUID id) {
        this.promptId = id;
    }

    /**
     * The object the prompt manager returns for the id is cast to a network, and the prompt is
     * looked up in it by promptId. A missing prompt throws. The field's value type is then aligned
     * with the prompt before the network is returned.
     */
    private ILOVNetwork loadLovNetwork() throws CRPromptingException
    {
        this.lovNetwork = (ILOVNetwork)this.fieldManager.getReportDefinition().getPromptManager().getPromptID(this.lovNetworkId);
        this.prompt = this.lovNetwork.getPrompt(this.promptId);
        if (null == this.prompt) {
            throw new CRPromptingException("JRC12002918", "", ReportDefinitionResources.getFactory(), "PromptNotFoundInLOVNetwork");
        }
        this.syncValueType();
        return this.lovNetwork;
    }

    /**
     * Returns null without touching the prompt when no network exists at the URI, which lets
     * loadRecord build its own. Otherwise it takes the hierarchical prompt at index
     * finishingLevel: with three prompts, level 2 picks the last one and level 3 throws. Both ids
     * are then copied from the network and prompt found.
     */
    private ILOVNetwork loadHierarchicalPrompt(String catsUri, int finishingLevel) throws CRPromptingException
    {
        this.lovNetwork = (ILOVNetwork)((PromptManagerImpl)this.fieldManager.getReportDefinition().getPromptManager()).getPromptObject(catsUri, CRPromptObjectType.lovNetwork);
        if (null == this.lovNetwork) {
            return null;
        }
        List prompts = null;
        try {
            prompts = this.lovNetwork.getHierarchicalPrompts();
        } catch (PromptingException ex) {
            throw new CRPromptingException("JRC12002919", ex.getMessage(), ReportDefinitionResources.getFactory(), "PromptNotFoundInLOVNetwork");
        }
        if (finishingLevel >= prompts.size()) {
            throw new CRPromptingException("JRC12002920", "", ReportDefinitionResources.getFactory(), "PromptNotFoundInLOVNetwork");
        }
        this.prompt = (IPrompt)prompts.get(finishingLevel);
        if (null == this.prompt) {
            throw new CRPromptingException("JRC12002921", "", ReportDefinitionResources.getFactory(), "PromptNotFoundInLOVNetwork");
        }
        this.lovNetworkId = this.lovNetwork.getID();
        this.promptId = this.prompt.getUUID();
        this.syncValueType();
        return this.lovNetwork;
    }

    public IPrompt getPrompt() {
        return this.prompt;
    }

    /**
     * A missing or column-less list is replaced, when createInvalidList is set, by a two-column
     * list: Value, typed like the prompt, and Description as a string, both visible. With the flag
     * false the result can be null; every caller here passes true.
     */
    private IPromptPickList getOrCreatePickList(IPrompt localPrompt, boolean createInvalidList) {
        IPromptPickList pickList = localPrompt.getPickList();
        if ((null == pickList || 0 == pickList.getColumnCount()) && createInvalidList) {
            pickList = new PromptPickList();
            IPromptPickListColumn valueColumn = new PromptPickListColumn();
            IPromptPickListColumn descriptionColumn = new PromptPickListColumn();
            valueColumn.setName("Value");
            valueColumn.setFieldID("");
            valueColumn.setValueType(localPrompt.getValueType());
            valueColumn.setVisible(true);
            descriptionColumn.setName("Description");
            descriptionColumn.setFieldID("");
            descriptionColumn.setValueType(PromptValueType.STRING);
            descriptionColumn.setVisible(true);
            pickList.addColumn(valueColumn);
            pickList.addColumn(descriptionColumn);
            localPrompt.setPickList(pickList);
        }
        return pickList;
    }

    /**
     * Requires lovNetwork to be set, which the public constructor does not do.
     */
    public boolean hasLovDataSource() {
        ILOVNetwork network = this.getLovNetwork();
        if (network.getLOVDataSource() == null) {
            return false;
        }
        return true;
    }

    /**
     * A string prompt stores numeric bounds, since isCompatibleBound accepts number bounds for
     * string prompts, so its max string is parsed as a number.
     */
    public CrystalValue getMaxValue() {
        IPrompt localPrompt = this.getPrompt();
        PromptValueType vtype = localPrompt.getValueType();
        CrystalValue result = null;
        if (vtype == PromptValueType.STRING) {
            result = PromptingUtils.parseValue(PromptValueType.NUMBER, localPrompt.getMax());
        } else {
            result = PromptingUtils.parseValue(vtype, localPrompt.getMax());
        }
        return result;
    }

    /**
     * The same rule as getMaxValue, applied to the prompt's min string.
     */
    public CrystalValue getMinValue() {
        IPrompt localPrompt = this.getPrompt();
        PromptValueType vtype = localPrompt.getValueType();
        CrystalValue result = null;
        if (vtype == PromptValueType.STRING) {
            result = PromptingUtils.parseValue(PromptValueType.NUMBER, localPrompt.getMin());
        } else {
            result = PromptingUtils.parseValue(vtype, localPrompt.getMin());
        }
        return result;
    }

    /**
     * Compares the bound's base type with the prompt type: a number fits NUMBER or STRING,
     * currency fits CURRENCY, and date, date-time and time each fit only their own type. Anything
     * else, boolean included, is rejected.
     */
    private boolean isCompatibleBound(CrystalValue bound, PromptValueType promptType) {
        ValueType boundType = bound.getValueType().getBaseType();
        if (boundType == ValueType.numberType && (promptType == PromptValueType.NUMBER || promptType == PromptValueType.STRING)) {
            return true;
        }
        if (boundType == ValueType.currencyType && promptType == PromptValueType.CURRENCY) {
            return true;
        }
        if (boundType == ValueType.dateType && promptType == PromptValueType.DATE) {
            return true;
        }
        if (boundType == ValueType.dateTimeType && promptType == PromptValueType.DATE_TIME) {
            return true;
        }
        if (boundType == ValueType.timeType && promptType == PromptValueType.TIME) {
            return true;
        }
        return false;
    }

    /**
     * A null bound clears the prompt's max to "". A bound of the wrong kind throws. A value
     * without a string form, signalled by NotImplementedException, leaves the existing max
     * unchanged.
     */
    void setMaxBound(CrystalValue maxValue) throws CRPromptingException
    {
        IPrompt localPrompt = this.getPrompt();
        if (null == maxValue) {
            localPrompt.setMax("");
            return;
        }
        if (!this.isCompatibleBound(maxValue, localPrompt.getValueType())) {
            throw new CRPromptingException("JRC12001319", "", ReportDefinitionResources.getFactory(), "InvalidRangeBoundValueType");
        }
        try {
            String valueString = maxValue.toValueString();
            localPrompt.setMax(valueString);
        } catch (NotImplementedException ex) {
            return;
        }
    }

    /**
     * The same rules as setMaxBound, applied to the prompt's min string, with its own error code.
     */
    void setMinBound(CrystalValue minValue) throws CRPromptingException
    {
        IPrompt localPrompt = this.getPrompt();
        if (null == minValue) {
            localPrompt.setMin("");
            return;
        }
        if (!this.isCompatibleBound(minValue, localPrompt.getValueType())) {
            throw new CRPromptingException("JRC12001320", "", ReportDefinitionResources.getFactory(), "InvalidRangeBoundValueType");
        }
        try {
            String valueString = minValue.toValueString();
            localPrompt.setMin(valueString);
        } catch (NotImplementedException ex) {
            return;
        }
    }

    /**
     * A null result, or a parse result that is not numeric, becomes null, so a date bound reads as
     * having no numeric bound.
     */
    public NumericValue getMinNumeric() {
        CrystalValue cv = this.getMinValue();
        if (!(cv instanceof NumericValue)) {
            return null;
        }
        return (NumericValue)cv;
    }

    public NumericValue getMaxNumeric() {
        CrystalValue cv = this.getMaxValue();
        if (!(cv instanceof NumericValue)) {
            return null;
        }
        return (NumericValue)cv;
    }

    /**
     * Only a DATE prompt has date bounds. Any other type returns null before parsing, and the time
     * and date-time getters below follow the same pattern for their own types.
     */
    public DateValue getMinDate() {
        IPrompt localPrompt = this.getPrompt();
        PromptValueType vtype = localPrompt.getValueType();
        if (vtype != PromptValueType.DATE) {
            return null;
        }
        CrystalValue cv = this.getMinValue();
        if (!(cv instanceof DateValue)) {
            return null;
        }
        return (DateValue)cv;
    }

    public DateValue getMaxDate() {
        IPrompt localPrompt = this.getPrompt();
        PromptValueType vtype = localPrompt.getValueType();
        if (vtype != PromptValueType.DATE) {
            return null;
        }
        CrystalValue cv = this.getMaxValue();
        if (!(cv instanceof DateValue)) {
            return null;
        }
        return (DateValue)cv;
    }

    public TimeValue getMinTime() {
        IPrompt localPrompt = this.getPrompt();
        PromptValueType vtype = localPrompt.getValueType();
        if (vtype != PromptValueType.TIME) {
            return null;
        }
        CrystalValue cv = this.getMinValue();
        if (!(cv instanceof TimeValue)) {
            return null;
        }
        return (TimeValue)cv;
    }

    public TimeValue getMaxTime() {
        IPrompt localPrompt = this.getPrompt();
        PromptValueType vtype = localPrompt.getValueType();
        if (vtype != PromptValueType.TIME) {
            return null;
        }
        CrystalValue cv = this.getMaxValue();
        if (!(cv instanceof TimeValue)) {
            return null;
        }
        return (TimeValue)cv;
    }

    public DateTimeValue getMinDateTime() {
        IPrompt localPrompt = this.getPrompt();
        PromptValueType vtype = localPrompt.getValueType();
        if (vtype != PromptValueType.DATE_TIME) {
            return null;
        }
        CrystalValue cv = this.getMinValue();
        if (!(cv instanceof DateTimeValue)) {
            return null;
        }
        return (DateTimeValue)cv;
    }

    public DateTimeValue getMaxDateTime() {
        IPrompt localPrompt = this.getPrompt();
        PromptValueType vtype = localPrompt.getValueType();
        if (vtype != PromptValueType.DATE_TIME) {
            return null;
        }
        CrystalValue cv = this.getMaxValue();
        if (!(cv instanceof DateTimeValue)) {
            return null;
        }
        return (DateTimeValue)cv;
    }

    public boolean isNullable() {
        return this.getPrompt().getNullable();
    }

    public boolean allowsMultipleValues() {
        return this.getPrompt().getAllowMultipleValues();
    }

    public boolean allowsDiscreteValues() {
        return this.getPrompt().getAllowDiscreteValue();
    }

    public boolean allowsRangeValues() {
        return this.getPrompt().getAllowRangeValue();
    }

    /**
     * True when a value list may mix discrete values and ranges: the prompt allows both kinds.
     */
    public boolean allowsMixedRangeValues() {
        return this.allowsDiscreteValues() && this.allowsRangeValues();
    }

    public boolean isCustomValueDisallowed() {
        return !this.getPrompt().getAllowCustomValue();
    }

    public boolean hasRangeLimit() {
        return this.getPrompt().getHasRangeLimit();
    }

    /**
     * A network with an LOV data source reports no field id, so buildPromptData and both save
     * methods store "" for it. Otherwise a null field id on the prompt also becomes "".
     */
    public String getFieldIdOrEmpty() {
        if (this.hasLovDataSource()) {
            return "";
        }
        String fieldID = this.getPrompt().getFieldID();
        if (null == fieldID) {
            return "";
        }
        return fieldID;
    }

    public String getDefaultPromptText() {
        return this.getPrompt().getDefaultPromptText();
    }

    public String getPromptName() {
        return this.getPrompt().getName();
    }

    void setPromptNameOnly(String promptName) {
        this.getPrompt().setName(promptName);
    }

    /**
     * This definition keeps no parameter group, so a parameter is part of none: -1 stands for
     * no group.
     */
    public int getGroupNumber() {
        return -1;
    }

    public boolean isMutuallyExclusiveGroup() {
        return false;
    }

    public boolean isPartOfGroup() {
        return false;
    }

    /**
     * A parameter stands alone when it belongs to no report definition: its field manager
     * is not attached to one.
     */
    public boolean isStandalone() {
        return this.fieldManager != null && this.fieldManager.getReportDefinition() == null;
    }

    public int getFinishingLevel() {
        return this.finishingLevel;
    }

    /**
     * Only the stored level changes. The prompt already chosen is not picked again, and a Prompt's
     * own level is updated only in initPrompt or loadRecord.
     */
    public void setFinishingLevel2(int finishingLevel) {
        this.finishingLevel = finishingLevel;
    }

    public String getEditMask() {
        return this.getPrompt().getEditMask();
    }

    /**
     * Hidden means that column 0, the values, is not visible; setPickColumnHidden stores the same
     * flag inverted. These readers use getPickList directly, so a list with columns must already
     * exist.
     */
    public boolean isPickColumnHidden() {
        return !this.getPrompt().getPickList().getColumn(0).getVisible();
    }

    /**
     * Index 1 is what setSortOptions stores when sortDescending is true, and 0 otherwise.
     */
    public boolean isSortedByIndex() {
        return 1 == this.getPrompt().getPickList().getSortingIndex();
    }

    public SortMethod getSortType() {
        return PromptingUtils.toSortMethod(this.getPrompt().getPickList().getSortingType());
    }

    /**
     * Dependents are notified only when the prompt's flag actually changes.
     */
    public void setNullable(boolean nullableFlag1) {
        IPrompt localPrompt = this.getPrompt();
        boolean oldFlag = localPrompt.getNullable();
        localPrompt.setNullable(nullableFlag1);
        if (oldFlag != nullableFlag1) {
            this.notifyDependentsOfType(ChangeType.PROPERTY_CHANGED);
        }
    }

    /**
     * The field type is reshaped even when the flag is unchanged: true gives the array form and
     * false strips it. Only a real change notifies dependents.
     */
    void setAllowMultipleValues(boolean allowMultipleFlag1) {
        IPrompt localPrompt = this.getPrompt();
        boolean oldFlag = localPrompt.getAllowMultipleValues();
        localPrompt.setAllowMultipleValues(allowMultipleFlag1);
        this.setValueType(allowMultipleFlag1 ? this.getValueType().asArray() : this.getValueType().withoutArray());
        if (oldFlag != allowMultipleFlag1) {
            this.notifyDependentsOfType(ChangeType.PROPERTY_CHANGED);
        }
    }

    void setAllowDiscreteValues(boolean discreteFlag1) {
        IPrompt localPrompt = this.getPrompt();
        boolean oldFlag = localPrompt.getAllowDiscreteValue();
        localPrompt.setAllowDiscreteValue(discreteFlag1);
        if (oldFlag != discreteFlag1) {
            this.notifyDependentsOfType(ChangeType.PROPERTY_CHANGED);
        }
    }

    /**
     * Only the local requiredFlag changes. The prompt's value-required setting, which
     * isValueRequired and isOptional read, stays as it was.
     */
    public void setRequired(boolean nullableFlag1) {
        this.requiredFlag = nullableFlag1;
    }

    /**
     * Like setAllowMultipleValues, but with the range form: true adds it, false strips it, and
     * dependents are notified only on a real change.
     */
    void setAllowRangeValues(boolean allowRangeFlag1) {
        IPrompt localPrompt = this.getPrompt();
        boolean oldFlag = localPrompt.getAllowRangeValue();
        localPrompt.setAllowRangeValue(allowRangeFlag1);
        this.setValueType(allowRangeFlag1 ? this.getValueType().asRange() : this.getValueType().withoutRange());
        if (oldFlag != allowRangeFlag1) {
            this.notifyDependentsOfType(ChangeType.PROPERTY_CHANGED);
        }
    }

    /**
     * Refused, returning false, only when a mask is already set and the type is not plain string.
     * For example, a first mask on a number parameter succeeds, and a second call then returns
     * false. A null mask counts as "".
     */
    boolean setEditMask(String newValue) {
        if (this.editMaskText.length() > 0 && this.getValueType() != ValueType.stringType) {
            return false;
        }
        this.editMaskText = null == newValue ? "" : newValue;
        // A non-empty mask clears the local numeric bounds and makes the value column visible.
        if (this.editMaskText.length() > 0) {
            this.setMinNumeric(null);
            this.setMaxNumeric(null);
            this.setPickColumnHidden(false);
        }
        // A mask that EditMaskUtils counts as single-value also turns off multiple values and
        // ranges and forces required. setHasRange(false) clears only the flag and keeps the type's
        // range form.
        if (EditMaskUtils.isSingleValueMask(this.editMaskText)) {
            this.setAllowMultipleValues(false);
            this.setRequired(true);
            this.setAllowRangeValues(false);
            this.setHasRange(false);
        }
        return true;
    }

    void setMinDate(DateValue dateValue) {
        this.minDate = dateValue;
    }

    void setMaxDate(DateValue dateValue) {
        this.maxDate = dateValue;
    }

    void setMinTime(TimeValue timeValue) {
        this.minTime = timeValue;
    }

    void setMaxTime(TimeValue timeValue) {
        this.maxTime = timeValue;
    }

    void setMinDateTime(DateTimeValue dateValue) {
        this.minDateTime = dateValue;
    }

    void setMaxDateTime(DateTimeValue dateValue) {
        this.maxDateTime = dateValue;
    }

    public ParameterType getParameterType() {
        return this.parameterType;
    }

    /**
     * True for a parameter of a database table or stored procedure, whose values the database takes.
     */
    public boolean isDatabaseParameter() {
        return this.parameterType == ParameterType.DB_TABLE;
    }

    public boolean isDiscreteOrRangeType() {
        return this.parameterType == ParameterType.DB_TABLE || this.parameterType == ParameterType.DB_CONNECTION;
    }

    public VendorType getVendorType() {
        return this.vendorType;
    }

    boolean isSingleValueType() {
        return this.parameterType == ParameterType.REPORT;
    }

    boolean isDiscreteType() {
        return this.parameterType == ParameterType.REPORT || this.parameterType == ParameterType.DB_TABLE;
    }

    /**
     * True gives the array form of the type and false strips it. Dependents are notified when the
     * array form before the call differs from the flag, so a call that changes nothing stays
     * quiet.
     */
    void setDiscreteFlag(boolean discreteFlag1) {
        boolean isStringTypeBeforeChanged = this.getValueType().isArray();
        this.setValueType(discreteFlag1 ? this.getValueType().asArray() : this.getValueType().withoutArray());
        if (isStringTypeBeforeChanged != discreteFlag1) {
            this.notifyDependentsOfType(ChangeType.PROPERTY_CHANGED);
        }
    }

    void setAllowMultipleFlag(boolean allowMultipleFlag) {
        this.allowMultipleFlag = allowMultipleFlag;
    }

    public void setFieldId(String fieldIdText) {
        this.getPrompt().setFieldID(fieldIdText);
    }

    public boolean hasRange() {
        return this.hasRangeFlag;
    }

    /**
     * True adds the range form to the type. False only clears the flag and leaves the type as it
     * is. Dependents are notified only on a change.
     */
    void setHasRange(boolean hasRange1) {
        boolean oldHasRange1 = this.hasRangeFlag;
        if (hasRange1) {
            this.setValueType(this.getValueType().asRange());
        }
        this.hasRangeFlag = hasRange1;
        if (oldHasRange1 != hasRange1) {
            this.notifyDependentsOfType(ChangeType.PROPERTY_CHANGED);
        }
    }

    public boolean isHiddenFromViewer() {
        return this.hideFromViewerFlag;
    }

    public int getValueCountOption() {
        return this.valueCountOption;
    }

    public boolean isDiscreteFlag() {
        return this.discreteFlag;
    }

    /**
     * This setter and the two below notify dependents on every call, even when the value does not
     * change.
     */
    public void setHiddenFromViewer(boolean hideFromViewerFlag1) {
        this.hideFromViewerFlag = hideFromViewerFlag1;
        this.notifyDependentsOfType(ChangeType.PROPERTY_CHANGED);
    }

    public void setValueCountOption(int valuesEntered) {
        this.valueCountOption = valuesEntered;
        this.notifyDependentsOfType(ChangeType.PROPERTY_CHANGED);
    }

    public void setDiscreteFlagValue(boolean discreteFlag1) {
        this.discreteFlag = discreteFlag1;
        this.notifyDependentsOfType(ChangeType.PROPERTY_CHANGED);
    }

    /**
     * Even reading the count creates an empty pick list on a prompt that lacks one.
     */
    public int getPickRowCount() {
        return this.getOrCreatePickList(this.getPrompt(), true).getRowCount();
    }

    /**
     * The column-0 string is converted with this field's value type, which may be an array or
     * range form. i must be below getPickRowCount.
     */
    public CrystalValue getPickValue(int i) {
        IPromptPickList pickList = this.getOrCreatePickList(this.getPrompt(), true);
        IValues row = pickList.getRow(i);
        IDiscreteValue rowData = (IDiscreteValue)row.get(0);
        ValueType promptType = this.getValueType();
        CrystalValue result = null;
        result = PromptingUtils.discreteToCrystalValue(rowData, promptType);
        return result;
    }

    public String getPromptTextValue() {
        return this.promptText;
    }

    void setPickColumnHidden(boolean state) {
        this.getOrCreatePickList(this.getPrompt(), true).getColumn(0).setVisible(!state);
    }

    /**
     * The new sort is always stored locally. The rows are reordered only when
     * convertExistingValues is set, rows exist and the method or direction actually changed. The
     * pick list's own sorting type is not touched; setSortOptions does that.
     */
    void applySortOptions(SortMethod newSortMethod, boolean newIsAscending, boolean convertExistingValues) {
        SortMethod oldSortMethod = this.sortMethod;
        boolean oldIsAscending = this.sortDescendingFlag;
        this.sortMethod = newSortMethod;
        this.sortDescendingFlag = newIsAscending;
        if (convertExistingValues && this.getPickRowCount() != 0 && (oldSortMethod != newSortMethod || oldIsAscending != this.sortDescendingFlag)) {
            ValueType promptType = this.getValueType();
            PromptValueDataList list = new PromptValueDataList(promptType);
            try {
                int s = this.getPickRowCount();
                for (int i = 0; i < s; ++i) {
                    CrystalValue cv = this.getPickValue(i);
                    String description = this.getPickDescription(i);
                    list.addValue(cv, description);
                }
                // String parameters sort with the report's collator, so the field manager and its
                // ReportDefinition must both be present.
                PromptValue sortInfo = null;
                if (promptType == ValueType.stringType) {
                    FieldManagerBase fm = this.getFieldManager();
                    CrystalAssert.ASSERT(fm != null);
                    ReportDefinition rc = (ReportDefinition)fm.getReportDefinition();
                    CrystalAssert.ASSERT(rc != null);
                    sortInfo = PromptValue.createWithComparator(this.sortMethod, this.sortDescendingFlag, rc.getCollator());
                } else {
                    sortInfo = PromptValue.create(this.sortMethod, this.sortDescendingFlag);
                }
                list.setSortOrder(sortInfo);
            } catch (InvalidArgumentException ex) {
                CrystalAssert.ASSERT(false);
                return;
            }
            // The rows are cleared only after the sorted list is built, so an
            // InvalidArgumentException above leaves them untouched. They are rewritten in the
            // list's order, duplicates included.
            this.clearPickRows();
            int count = list.size();
            for (int i = 0; i < count; ++i) {
                CrystalValue cv = list.getValue(i);
                String description = list.getLabel(i);
                this.addPickRowDefault(cv, description);
            }
        }
    }

    /**
     * A one-column pick list has no descriptions and yields "". Otherwise column 1 of row i is
     * returned as stored, possibly null, which both save methods write as "".
     */
    public String getPickDescription(int i) {
        IPromptPickList pickList = this.getOrCreatePickList(this.getPrompt(), true);
        if (pickList.getColumnCount() <= 1) {
            return "";
        }
        IValues row = pickList.getRow(i);
        IDiscreteValue discreteValue = (IDiscreteValue)row.get(1);
        return discreteValue.getValue();
    }

    void setPickDescription(int i, String description) {
        this.pickDescriptions.set(i, description);
    }

    /**
     * Writes the sort straight into the pick list: ascending or descending from toPromptSortType,
     * and sortDescending as sorting index 1 or 0. Unlike applySortOptions it changes neither the
     * local sortMethod nor the row order.
     */
    void setSortOptions(SortMethod sortMethod, boolean sortDescending) {
        IPromptPickList pickList = this.getOrCreatePickList(this.getPrompt(), true);
        pickList.setSortingType(toPromptSortType(sortMethod));
        pickList.setSortingIndex(sortDescending ? 1 : 0);
    }

    /**
     * Rows hold the value's string form, so null values and values without one add nothing. The
     * description cell is added only when the list has a second column, keeping each row's length
     * equal to the column count.
     */
    void addPickRow(CrystalValue cv, String description, boolean preventDuplicates) {
        if (null == cv) {
            return;
        }
        if (null == description) {
            description = "";
        }
        IPromptPickList pickList = this.getOrCreatePickList(this.getPrompt(), true);
        int colCount = pickList.getColumnCount();
        String valueStr = null;
        try {
            valueStr = cv.toValueString();
        } catch (NotImplementedException ex) {
            return;
        }
        // With preventDuplicates, the row is skipped when findFirstRow returns an index above 0
        // for the same string in column 0.
        if (preventDuplicates && pickList.findFirstRow(valueStr, 0) > 0) {
            return;
        }
        IValues row = new Values();
        row.add(new DiscreteValue(valueStr));
        if (colCount > 1) {
            row.add(new DiscreteValue(description));
        }
        pickList.addRow(row);
    }

    void addPickRowDefault(CrystalValue cv, String description) {
        this.addPickRow(cv, description, false);
    }

    void clearPickRows() {
        this.getOrCreatePickList(this.getPrompt(), true).removeAllRows();
    }

    /**
     * A date-time is written as two tags, date then time. Null writes -1 for both, the same marker
     * writeRecord uses for an absent bound.
     */
    private static void saveDateTime(IOutputArchive outputArchive, DateTimeValue value) throws ArchiveException
    {
        if (value == null) {
            outputArchive.writeTag(-1);
            outputArchive.writeTag(-1);
        } else {
            outputArchive.writeTag(DateValue.getCRDate(value.getDateValue()));
            outputArchive.writeTag(TimeValue.getCRTime(value.getTimeValue()));
        }
    }

    /**
     * Writes the older stream form. The bounds written are the local fields, not the prompt's
     * strings. The row count s is read once and used for both the value loop and the closing
     * description loop, so values and descriptions pair by index.
     */
    @Override
    void saveType(IOutputArchive oa) throws SaveLoadException, ArchiveException
    {
        super.saveType(oa);
        oa.writeString(this.name);
        oa.writeInt(this.position);
        oa.writeString(this.getDefaultPromptText());
        oa.writeBoolean(this.allowNullValue);
        oa.writeString(this.getFieldIdOrEmpty());
        ValueType vt = this.getValueType();
        oa.writeLength(vt.getCode());
        int s = this.getPickRowCount();
        oa.writeInt(s);
        for (int i = 0; i < s; ++i) {
            CrystalValue value = this.getPickValue(i);
            FieldDefinition.writeValue(value, oa, vt);
        }
        oa.writeBoolean(this.allowMultipleFlag);
        // Each optional bound is a presence boolean followed by the value, written only when
        // present, using the bound's own type.
        oa.writeBoolean(null != this.maxValue);
        if (null != this.maxValue) {
            FieldDefinition.writeValue(this.maxValue, oa, this.maxValue.getValueType());
        }
        oa.writeBoolean(null != this.minValue);
        if (null != this.minValue) {
            FieldDefinition.writeValue(this.minValue, oa, this.minValue.getValueType());
        }
        oa.writeString(this.getEditMask());
        oa.writeTag(DateValue.getCRDate(this.minDate));
        oa.writeTag(DateValue.getCRDate(this.maxDate));
        oa.writeTag(TimeValue.getCRTime(this.minTime));
        oa.writeTag(TimeValue.getCRTime(this.maxTime));
        saveDateTime(oa, this.minDateTime);
        saveDateTime(oa, this.maxDateTime);
        oa.writeLength(this.parameterType.getCode());
        oa.writeBoolean(this.isNullable());
        oa.writeBoolean(this.nullableFlag);
        oa.writeBoolean(this.requiredFlag);
        oa.writeBoolean(this.customValueFlag);
        oa.writeBoolean(this.hasRangeFlag);
        oa.writeBoolean(this.hideFromViewerFlag);
        oa.writeInt(this.valueCountOption);
        oa.writeBoolean(this.discreteFlag);
        oa.writeString(this.promptText);
        oa.writeLength(this.vendorType.getCode());
        oa.writeBoolean(this.sortFlag);
        oa.writeLength(this.sortMethod.getCode());
        oa.writeBoolean(this.sortDescendingFlag);
        for (int i = 0; i < s; ++i) {
            String str = this.getPickDescription(i);
            if (null == str) {
                oa.writeString("");
                continue;
            }
            oa.writeString(str);
        }
    }

    /**
     * Writes the tagged record that loadRecord reads back in the same field order. Most settings
     * come from the prompt. When the field id names a database field, the field manager saves it
     * as a reference; loadRecord reads it with readFieldReference, and addDependencyList resolves
     * it later.
     */
    @Override
    void writeRecord(ITslvOutputRecordArchive output) throws SaveLoadException, ArchiveException
    {
        output.startRecord(122, 1793, 4);
        super.writeRecord(output);
        output.writeInt(this.position);
        output.writeString(this.getDefaultPromptText());
        output.writeBoolean(this.allowNullValue);
        DatabaseFieldDefinition field = null;
        String fieldId = this.getFieldIdOrEmpty();
        if (null != fieldId && fieldId.length() > 0) {
            field = this.fieldManager.findDatabaseField(fieldId);
        }
        FieldDefinitionArchiver da = (FieldDefinitionArchiver)this.fieldManager;
        da.saveFieldDefinition(field, output);
        // Values and the type tag use the base type; loadRecord reads the values with that type
        // and adds the array and range forms back from the flags.
        ValueType vt = this.getBaseValueType();
        output.writeTag(vt.getCode());
        int s = this.getPickRowCount();
        output.writeInt(s);
        for (int i = 0; i < s; ++i) {
            CrystalValue value = this.getPickValue(i);
            FieldDefinition.writeValue(value, output, vt);
        }
        // The range-limit flag governs absent numeric bounds. For a missing max, numbers and
        // currency write Float.MAX_VALUE, strings write 65534.0 and other types write 0.0.
        // loadRecord turns the two doubles back into bounds only when the flag is true.
        boolean hasRangeFlag1 = this.hasRangeLimit();
        output.writeBoolean(hasRangeFlag1);
        NumericValue numericMaxValue = this.getMaxNumeric();
        NumericValue numericMinValue = this.getMinNumeric();
        double val = 0.0;
        if (null == numericMaxValue) {
            if (vt == ValueType.numberType || vt == ValueType.currencyType) {
                val = Float.MAX_VALUE;
            } else if (vt == ValueType.stringType) {
                val = 65534.0;
            } else {
                val = 0.0;
            }
        } else {
            val = numericMaxValue.getDouble();
        }
        output.writeDouble(val);
        if (null == numericMinValue) {
            if (vt == ValueType.numberType || vt == ValueType.currencyType) {
                // This is the negative of Float.MAX_VALUE, written as a double, as the floor for
                // numbers and currency. Other types write 0.0.
                val = -3.4028234663852886E38;
            } else {
                val = 0.0;
            }
        } else {
            val = numericMinValue.getDouble();
        }
        output.writeDouble(val);
        output.writeString(this.getEditMask());
        // Date bounds are written only for the date type; any other type writes the pair -1, -1.
        // With a range limit, a missing date bound is written as a fixed day number, 2361330 for
        // the min and 5373482 for the max, instead of -1.
        if (!ValueType.dateType.equals(vt)) {
            output.writeTag(-1);
            output.writeTag(-1);
        } else {
            DateValue tmpMinDate = this.getMinDate();
            DateValue tmpMaxDate = this.getMaxDate();
            if (null == tmpMinDate) {
                output.writeTag(hasRangeFlag1 ? 2361330 : -1);
            } else {
                output.writeTag(DateValue.getCRDate(tmpMinDate));
            }
            if (null == tmpMaxDate) {
                output.writeTag(hasRangeFlag1 ? 5373482 : -1);
            } else {
                output.writeTag(DateValue.getCRDate(tmpMaxDate));
            }
        }
        // With a range limit, a missing time bound is written as 0 for the min and 86399 for the
        // max. 86399 is one below the 86400 that loadRecord reduces times by, so it survives the
        // read unchanged.
        if (!ValueType.timeType.equals(vt)) {
            output.writeTag(-1);
            output.writeTag(-1);
        } else {
            TimeValue tmpMinTime = this.getMinTime();
            TimeValue tmpMaxTime = this.getMaxTime();
            if (null == tmpMinTime) {
                output.writeTag(hasRangeFlag1 ? 0 : -1);
            } else {
                output.writeTag(TimeValue.getCRTime(tmpMinTime));
            }
            if (null == tmpMaxTime) {
                output.writeTag(hasRangeFlag1 ? 86399 : -1);
            } else {
                output.writeTag(TimeValue.getCRTime(tmpMaxTime));
            }
        }
        // A date-time bound takes four tags, date and time for the min and then for the max, with
        // the same fixed fillers as dates and times when a range limit is set.
        if (!ValueType.dateTimeType.equals(vt)) {
            output.writeTag(-1);
            output.writeTag(-1);
            output.writeTag(-1);
            output.writeTag(-1);
        } else {
            DateTimeValue tmpMinDateTime = this.getMinDateTime();
            DateTimeValue tmpMaxDateTime = this.getMaxDateTime();
            if (null == tmpMinDateTime) {
                output.writeTag(hasRangeFlag1 ? 2361330 : -1);
                output.writeTag(hasRangeFlag1 ? 0 : -1);
            } else {
                output.writeTag(DateValue.getCRDate(tmpMinDateTime.getDateValue()));
                output.writeTag(TimeValue.getCRTime(tmpMinDateTime.getTimeValue()));
            }
            if (null == tmpMaxDateTime) {
                output.writeTag(hasRangeFlag1 ? 5373482 : -1);
                output.writeTag(hasRangeFlag1 ? 86399 : -1);
            } else {
                output.writeTag(DateValue.getCRDate(tmpMaxDateTime.getDateValue()));
                output.writeTag(TimeValue.getCRTime(tmpMaxDateTime.getTimeValue()));
            }
        }
        output.writeTag(this.parameterType.getCode());
        output.writeBoolean(this.isNullable());
        // The custom-value flag is written as false whenever the network has an LOV data source,
        // whatever the prompt says.
        boolean customFlag1 = this.isCustomValueDisallowed();
        if (this.hasLovDataSource()) {
            customFlag1 = false;
        }
        output.writeBoolean(customFlag1);
        output.writeBoolean(this.allowsMultipleValues());
        boolean discreteFlag1 = this.allowsDiscreteValues();
        output.writeBoolean(discreteFlag1);
        boolean rangeFlag1 = this.allowsRangeValues();
        output.writeBoolean(rangeFlag1);
        output.writeBoolean(this.isHiddenFromViewer());
        output.writeByte(this.getValueCountOption());
        output.writeBoolean(this.isDiscreteFlag());
        output.writeString(this.promptText);
        // The combined discrete-and-range flag. When loadRecord reads it as true, it sets both
        // flags again.
        output.writeBoolean(discreteFlag1 && rangeFlag1);
        output.writeTag(this.vendorType.getCode());
        output.writeBoolean(this.isPickColumnHidden());
        output.writeTag(this.getSortType().getCode());
        output.writeBoolean(this.isSortedByIndex());
        // One description per pick row, written after the sort settings. loadRecord reads one for
        // each value it kept.
        for (int i = 0; i < s; ++i) {
            String str = this.getPickDescription(i);
            CrystalAssert.ASSERT(null != str);
            if (null == str) {
                output.writeString("");
                continue;
            }
            output.writeString(str);
        }
        // Then come the slot code and the field id a second time. loadRecord keeps that field id
        // only if it splits into two parts.
        output.writeTag(this.slotKindValue.getCode());
        output.writeString(this.getFieldIdOrEmpty());
        // The pending URI lands in the slot that loadRecord reads as catsUri, and the fixed false
        // fills the boolean it reads after it.
        output.writeString(this.pendingEnterpriseUri);
        this.pendingEnterpriseUri = null;
        output.writeBoolean(false);
        boolean optional = this.isOptional();
        output.writeBoolean(optional);
        // Both UUIDs are written as most- and then least-significant longs. loadRecord rebuilds
        // them in that order, so lovNetworkId and the prompt must be set here.
        output.writeLong(this.lovNetworkId.getMostSignificantBits());
        output.writeLong(this.lovNetworkId.getLeastSignificantBits());
        UUID id = this.prompt.getUUID();
        output.writeLong(id.getMostSignificantBits());
        output.writeLong(id.getLeastSignificantBits());
        output.endRecord();
    }

    /**
     * Each group after the edit mask is read only while getRemainingRecordLength is positive, so a
     * shorter record keeps the defaults for the later groups. After reading, the prompt is found
     * in one of three ways, and the prompt-held settings are then applied to whichever prompt was
     * found or built.
     */
    void loadRecord(ITslvInputRecordArchive input, List fieldRefList) throws SaveLoadException, ArchiveException
    {
        RecordInfo recordInfo = input.startRecord(122, 2304, 101);
        super.readRecord(input);
        // Replaces the id allocated in the constructor; ensureNextFieldId is told about the stored
        // value.
        this.position = input.readByte();
        this.fieldManager.ensureNextFieldId(this.position);
        String defaultPromptText = input.readString();
        this.allowNullValue = input.readBoolean();
        FieldDefinitionArchiver da = (FieldDefinitionArchiver)this.fieldManager;
        da.readFieldReference(fieldRefList, input, this);
        ValueType vt = ValueType.forCode(input.readLength());
        int s = input.readByte();
        List values = new ArrayList();
        for (int i = 0; i < s; ++i) {
            // The third argument selects the value format for records of size 1793 or more. Values
            // that read as null are dropped, so values may hold fewer than s entries, and
            // descriptions are later read only for the kept values.
            CrystalValue value = FieldDefinition.readValue(input, vt, recordInfo.size >= 1793);
            if (null != value) {
                values.add(value);
            }
        }
        boolean hasRangeFlag1 = input.readBoolean();
        double rawMaxValue = input.readDouble();
        double rawMinValue = input.readDouble();
        NumericValue maxValue = null;
        NumericValue minValue = null;
        // Numeric bounds exist only with the range-limit flag. Currency reads both doubles as
        // currency, number and string types read them as numbers, and every other type gets no
        // numeric bound.
        if (hasRangeFlag1) {
            if (vt == ValueType.currencyType) {
                maxValue = CurrencyValue.fromDouble(rawMaxValue);
                minValue = CurrencyValue.fromDouble(rawMinValue);
            } else if (vt == ValueType.numberType || vt == ValueType.stringType) {
                maxValue = NumberValue.fromDouble(rawMaxValue);
                minValue = NumberValue.fromDouble(rawMinValue);
            }
        }
        if (vt == ValueType.booleanType) {
        }
        String editMask = input.readString();
        DateValue minDate = null;
        DateValue maxDate = null;
        TimeValue minTime = null;
        TimeValue maxTime = null;
        DateTimeValue minDateTime = null;
        DateTimeValue maxDateTime = null;
        // Times are reduced modulo secondsPerDay: a stored 86399 stays 86399 while 86400 wraps to
        // 0. An absent -1 stays -1, since Java's % keeps the sign of the dividend.
        if (input.getRemainingRecordLength() > 0) {
            int secondsPerDay = 86400;
            minDate = DateValue.fromCRDate(input.readLength());
            maxDate = DateValue.fromCRDate(input.readLength());
            minTime = TimeValue.fromCRTime(input.readLength() % secondsPerDay);
            maxTime = TimeValue.fromCRTime(input.readLength() % secondsPerDay);
            minDateTime = DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(input.readLength()), TimeValue.fromCRTime(input.readLength() % secondsPerDay));
            maxDateTime = DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(input.readLength()), TimeValue.fromCRTime(input.readLength() % secondsPerDay));
        }
        boolean nullable = false;
        if (input.getRemainingRecordLength() > 0) {
            this.parameterType = ParameterType.fromCode(input.readLength());
            nullable = input.readBoolean();
        }
        boolean customValueDisallowed = false;
        if (input.getRemainingRecordLength() > 0) {
            customValueDisallowed = input.readBoolean();
        }
        boolean allowMultiple = false;
        boolean allowDiscrete = false;
        boolean allowRange = false;
        if (input.getRemainingRecordLength() > 0) {
            allowMultiple = input.readBoolean();
            allowDiscrete = input.readBoolean();
            allowRange = input.readBoolean();
            // The field's current type receives the range and array forms that the flags call for:
            // both flags give asRangeArray, one flag gives only its own form.
            if (allowRange && allowMultiple) {
                this.setValueType(this.getValueType().asRangeArray());
            } else if (allowRange) {
                this.setValueType(this.getValueType().asRange());
            } else if (allowMultiple) {
                this.setValueType(this.getValueType().asArray());
            }
        }
        boolean hiddenFromViewer = false;
        int valueCount = 0;
        boolean discreteFlagValue = false;
        if (input.getRemainingRecordLength() > 0) {
            hiddenFromViewer = input.readBoolean();
            valueCount = input.readInt();
            if (input.getRemainingRecordLength() > 0) {
                discreteFlagValue = input.readBoolean();
            }
        }
        // Records that end before this point use the parameter name as prompt text.
        this.promptText = this.name;
        if (input.getRemainingRecordLength() > 0) {
            this.promptText = input.readString();
        }
        // The combined flag, when true, forces both discrete and range values on.
        if (input.getRemainingRecordLength() > 0 && input.readBoolean()) {
            allowDiscrete = true;
            allowRange = true;
        }
        if (input.getRemainingRecordLength() > 0) {
            int vendorTypeCode = input.readLength();
            if (VendorType.isValidCode(vendorTypeCode)) {
                this.vendorType = VendorType.fromCode(vendorTypeCode);
            }
        }
        SortMethod sortMethod1 = SortMethod.noSort;
        boolean sortedByIndex = false;
        boolean pickColumnHidden = false;
        if (input.getRemainingRecordLength() > 0) {
            pickColumnHidden = input.readBoolean();
            sortMethod1 = SortMethod.fromCode(input.readLength());
            // A boolean parameter never keeps a sort method or index-based sorting.
            if (vt == ValueType.booleanType) {
                sortMethod1 = SortMethod.noSort;
            }
            sortedByIndex = input.readBoolean();
            if (vt == ValueType.booleanType) {
                sortedByIndex = false;
            }
        }
        List descriptions = new ArrayList();
        for (int i = 0; i < values.size(); ++i) {
            String desc = "";
            if (input.getRemainingRecordLength() > 0) {
                desc = input.readString();
            }
            descriptions.add(desc);
        }
        if (input.getRemainingRecordLength() > 0) {
            this.slotKindValue = SlotKind.fromCode(input.readLength());
        }
        String savedFieldId = "";
        if (input.getRemainingRecordLength() > 0) {
            savedFieldId = input.readString();
            // A stored field id is kept only when splitting it on "." with a limit of 2 yields two
            // parts. Otherwise it is treated as absent.
            if (savedFieldId.length() > 0 && StringUtil.split(savedFieldId, ".", 2).length != 2) {
                savedFieldId = "";
            }
        }
        String catsUri = "";
        if (input.getRemainingRecordLength() > 0) {
            // The boolean read after catsUri, and the one read below, are not used. They are read
            // so the UUIDs that follow are taken from the right place.
            catsUri = input.readString();
            input.readBoolean();
        }
        if (input.getRemainingRecordLength() > 0) {
            input.readBoolean();
        }
        if (input.getRemainingRecordLength() > 0) {
            long lovMostSig = input.readLong();
            long lovLeastSig = input.readLong();
            long promptMostSig = input.readLong();
            long promptLeastSig = input.readLong();
            this.lovNetworkId = new UUID(lovMostSig, lovLeastSig);
            this.promptId = new UUID(promptMostSig, promptLeastSig);
        }
        input.endRecord();
        // A single-value edit mask is dropped for any parameter type other than REPORT.
        // setEditMask forces single-value settings whenever such a mask is set, which would
        // conflict with those types.
        if (this.parameterType != ParameterType.REPORT && EditMaskUtils.isSingleValueMask(editMask)) {
            editMask = "";
        }
        boolean recreateParameter = true;
        String promptURI = null;
        // First choice: both ids resolve to a network and a prompt in the prompt manager. Then
        // nothing is rebuilt and catsUri is ignored.
        if (null != this.promptId && null != this.lovNetworkId) {
            this.lovNetwork = (ILOVNetwork)this.fieldManager.getReportDefinition().getPromptManager().getPromptID(this.lovNetworkId);
            if (null != this.lovNetwork) {
                this.prompt = this.lovNetwork.getPrompt(this.promptId);
                if (null != this.prompt) {
                    recreateParameter = false;
                    catsUri = "";
                }
            }
        }
        // Second choice: catsUri names a parameter object in the repository. Its viewer-panel
        // setting and finishing level are taken from that object, and a negative level is raised
        // to 0.
        if (catsUri.length() != 0) {
            PromptManagerImpl pm = (PromptManagerImpl)this.fieldManager.getReportDefinition().getPromptManager();
            IPromptMetaObject metaObject = pm.findMetaObject(catsUri, CRPromptObjectType.parameter);
            Integer spType = (Integer)metaObject.getProperty("Int_ShowOnViewerPanel");
            this.showOnViewerPanel = null == spType ? ShowOnViewerPanelType.DO_NOT_SHOW : ShowOnViewerPanelType.fromCode(spType.intValue());
            Parameter crystalParameter = (Parameter)metaObject.getObject();
            IPromptGroupConstraint promptGroupConstraint = crystalParameter.getPromptGroupConstraint();
            if (null != promptGroupConstraint) {
                this.finishingLevel = promptGroupConstraint.getFinishingLevel();
                if (this.finishingLevel < 0) {
                    this.finishingLevel = 0;
                }
            }
            String catsRefId = crystalParameter.getPromptGroupReference();
            // An object URI is loaded as a hierarchical prompt. If no network exists there, a
            // prompt is built from the record's values with no bounds. Any failure becomes a
            // SaveLoadException. Any other reference is kept as promptURI for the rebuild below.
            if (PromptingUtils.isCrObjectUri(catsRefId)) {
                try {
                    this.lovNetwork = this.loadHierarchicalPrompt(catsRefId, this.finishingLevel);
                    if (null == this.lovNetwork) {
                        this.initPrompt(this.fieldManager, this.name, defaultPromptText, vt, nullable, allowMultiple, allowDiscrete, allowRange, this.showOnViewerPanel, false, !customValueDisallowed, null, null, editMask, savedFieldId);
                    }
                } catch (CRPromptingException ex) {
                    throw new SaveLoadException("JRC12002917", "", ReportDefinitionResources.getFactory(), "FailedToLoadPromptingObjectFromLocalRepository");
                }
                // Default values come from the repository parameter onto whichever prompt was
                // loaded or built.
                this.prompt.setDefaultValues(crystalParameter.getDefaultValues());
                recreateParameter = false;
            } else {
                promptURI = catsRefId;
            }
            if (null != this.prompt && this.prompt instanceof Prompt) {
                ((Prompt)this.prompt).setFinishingLevel(this.finishingLevel);
            }
            // Before the rebuild, the repository entry is removed and a network is looked up by
            // the reference. If one exists, initPrompt below appends the new prompt to it.
            if (recreateParameter) {
                pm.removeParameter(catsUri);
                this.lovNetwork = (ILOVNetwork)pm.getPromptObject(catsRefId, CRPromptObjectType.lovNetwork);
            }
        }
        // Last choice: the bounds are chosen by type code from the values read, code 9 taking the
        // dates, and are all dropped without the range-limit flag. For example, a code 9 record
        // saved without that flag gets no bounds even if dates were stored.
        if (recreateParameter) {
            FormulaValue initMinValue;
            FormulaValue initMaxValue;
            switch (vt.getCode()) {
                case 6:
                case 7:
                case 11: {
                    initMinValue = minValue;
                    initMaxValue = maxValue;
                    break;
                }
                case 9: {
                    initMinValue = minDate;
                    initMaxValue = maxDate;
                    break;
                }
                case 10: {
                    initMinValue = minTime;
                    initMaxValue = maxTime;
                    break;
                }
                case 15: {
                    initMinValue = minDateTime;
                    initMaxValue = maxDateTime;
                    break;
                }
                default: {
                    initMinValue = null;
                    initMaxValue = null;
                    break;
                }
            }
            if (!hasRangeFlag1) {
                initMinValue = null;
                initMaxValue = null;
            }
            // networkExists makes initPrompt append to the network found above instead of creating
            // and registering a new one.
            boolean networkExists = null != this.lovNetwork;
            try {
                this.initPrompt(this.fieldManager, this.name, defaultPromptText, vt, nullable, allowMultiple, allowDiscrete, allowRange, this.showOnViewerPanel, networkExists, !customValueDisallowed, initMinValue, initMaxValue, editMask, savedFieldId);
                ILOVNetwork network = this.getLovNetwork();
                // A reference that is not an object URI is stored on the network as its enterprise
                // URI.
                if (null != promptURI) {
                    network.setEnterpriseURI(promptURI);
                }
            } catch (CRPromptingException ex2) {
                throw new SaveLoadException("JRC12001321", "", ex2);
            }
        }
        // The sort is written to the pick list only when one was stored; code 0 means no sort.
        if (sortMethod1.getCode() != 0) {
            this.setSortOptions(sortMethod1, sortedByIndex);
        }
        // Each of these three setters notifies dependents, whatever the value.
        this.setHiddenFromViewer(hiddenFromViewer);
        this.setValueCountOption(valueCount);
        this.setDiscreteFlagValue(discreteFlagValue);
        // A code 8 parameter with fewer than two stored values is refilled with exactly one TRUE
        // row and one FALSE row, so a single stored value is replaced.
        if (vt.getCode() == 8 && values.size() < 2) {
            this.clearPickRows();
            this.addPickRow(BooleanValue.TRUE, "", false);
            this.addPickRow(BooleanValue.FALSE, "", false);
        } else {
            int size = values.size();
            // Stored values are added only when the prompt has no rows yet, so a reattached prompt
            // keeps its own list. Each kept value pairs with the description read for it.
            if (size > 0 && this.getPickRowCount() == 0) {
                CrystalAssert.ASSERT(size == descriptions.size());
                for (int i = 0; i < size; ++i) {
                    this.addPickRow((CrystalValue)values.get(i), (String)descriptions.get(i), false);
                }
            }
        }
        values.clear();
        descriptions.clear();
        this.setPickColumnHidden(pickColumnHidden);
        this.setNullable(nullable);
        // A prompt left without a name takes the parameter's plain name.
        String name1 = this.getPromptName();
        if (name1 == null || name1.length() == 0) {
            this.setPromptNameOnly(this.getPlainName());
        }
    }

    /**
     * Two-step construction: the private constructor allocates an id but no prompt, and loadRecord
     * supplies everything else, so the result is usable only after loadRecord returns without
     * throwing.
     */
    static ParameterFieldDefinition createFromArchive(ITslvInputRecordArchive input, FieldManagerBase fm, List fieldRefList) throws SaveLoadException, ArchiveException
    {
        ParameterFieldDefinition result = new ParameterFieldDefinition(fm);
        result.loadRecord(input, fieldRefList);
        return result;
    }

    public ShowOnViewerPanelType getShowOnViewerPanel() {
        return this.showOnViewerPanel;
    }

    void setShowOnViewerPanel(ShowOnViewerPanelType showOnViewerPanel) {
        this.showOnViewerPanel = showOnViewerPanel;
    }

    /**
     * notLOV is passed to initPrompt as appendToNetwork. The constructor passes false, so a new
     * network is built and registered. Arguments go to initPrompt by position, so each option
     * getter lands in the parameter at the same place there. The pick-column visibility, sort and
     * viewer settings are then applied to the new prompt.
     */
    private void initFromOptions(FieldManagerBase fm, String name, String promptText, boolean customValueAllowed, boolean notLOV, ParameterFieldState filterOptions, PromptValueEntry values) throws CRPromptingException
    {
        ParameterValueFilterInfo filterInfo = filterOptions.getFilterInfo();
        CrystalValue minValue = filterInfo.getMinValue();
        CrystalValue maxValue = filterInfo.getMaxValue();
        this.initPrompt(fm, name, promptText, filterInfo.getValueType(), customValueAllowed, filterOptions.isRange(), filterOptions.isEditable(), filterOptions.isOptional(), filterOptions.getShowOnViewerPanel(), notLOV, !filterOptions.isDiscrete(), minValue, maxValue, filterInfo.getPattern(), values.getName());
        this.setPickColumnHidden(values.isAllowMultiple());
        PromptValue sortInfo = values.getPromptValue();
        this.setSortOptions(sortInfo.getSortMethod(), sortInfo.isSortDescending());
        this.setHiddenFromViewer(filterOptions.isPromptOnly());
        this.setValueCountOption(filterOptions.getMaxLength());
        this.setDiscreteFlagValue(filterOptions.isUseSelectedDefault());
    }

    /**
     * With appendToNetwork, a new Prompt is added to the current network; otherwise a network is
     * built from the settings and registered, and its first prompt is used. Both ids are taken
     * from the network and that prompt.
     */
    private void initPrompt(FieldManagerBase fm, String parameterName, String promptName, ValueType valueType, boolean nullable, boolean allowsMultipleValues, boolean allowsDiscreteValues, boolean allowsRangeValues, ShowOnViewerPanelType showOnViewerPanel, boolean appendToNetwork, boolean allowCustomValues, CrystalValue minValue, CrystalValue maxValue, String editMask, String fieldIDToLinkTo) throws CRPromptingException
    {
        // The report definition must be attached, since the prompt manager comes from it.
        PromptManagerImpl promptManager = (PromptManagerImpl)fm.getReportDefinition().getPromptManager();
        this.showOnViewerPanel = showOnViewerPanel;
        if (appendToNetwork) {
            this.prompt = new Prompt();
            // Appending requires lovNetwork to be set already; loadRecord only asks for this when
            // it found a network.
            this.lovNetwork.addPrompt(this.prompt);
        } else {
            this.lovNetwork = PromptingUtils.createLovNetwork(parameterName, promptName, valueType, nullable, allowsMultipleValues, allowsDiscreteValues, allowsRangeValues, allowCustomValues, minValue, maxValue, editMask, fieldIDToLinkTo);
            promptManager.addPrompt(this.lovNetwork);
            this.prompt = this.lovNetwork.getAllPrompts().iterator().next();
        }
        this.lovNetwork = this.lovNetwork;
        // Both ids are taken from the network and prompt in use, so a later resetPrompt or
        // loadRecord can find them again.
        this.lovNetworkId = this.lovNetwork.getID();
        this.promptId = this.prompt.getUUID();
        this.lovNetworkId = this.lovNetwork.getID();
        if (null != this.prompt && this.prompt instanceof Prompt) {
            ((Prompt)this.prompt).setFinishingLevel(this.finishingLevel);
        }
    }

    /**
     * Codes 1, 3 and 5 map to ascending, 2, 4 and 6 to descending, and 0 to no sort. Any other
     * code throws IllegalArgumentException.
     */
    private static PromptSortType toPromptSortType(SortMethod value) {
        switch (value.getCode()) {
            case 0: {
                return PromptSortType.NO_SORT;
            }
            case 1:
            case 3:
            case 5: {
                return PromptSortType.ASCENDING;
            }
            case 2:
            case 4:
            case 6: {
                return PromptSortType.DESCENDING;
            }
            default: {
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Resolves the database field reference read by loadRecord. Exactly one reference is expected,
     * and it must point back at this definition.
     */
    @Override
    void addDependencyList(List fieldRefList) {
        CrystalAssert.ASSERT(fieldRefList.size() == 1, "Failed Assert; fieldRefList.size () == 1");
        FieldDefinitionReference fieldRef = (FieldDefinitionReference)fieldRefList.get(0);
        CrystalAssert.ASSERT(null != fieldRef);
        CrystalAssert.ASSERT(this == fieldRef.definition, "Failed Assert: this == fieldRef.definition");
        FieldDefinitionArchiver da = (FieldDefinitionArchiver)this.getFieldManager();
        FieldDefinition tmpField = null;
        // An index below 0, or equal to 65535, is skipped and the field id is left unchanged.
        // Otherwise the field found by type and index supplies the formula identifier stored as
        // the prompt's field id.
        if (fieldRef.index >= 0 && fieldRef.index != 65535) {
            tmpField = da.getFieldByType(fieldRef.type, fieldRef.index);
            CrystalAssert.ASSERT(null != tmpField);
        }
        if (null != tmpField) {
            this.setFieldId(tmpField.getFormulaIdentifier());
        }
    }

    /**
     * This setter and setMaxNumeric change only the local bound fields that saveType writes; the
     * prompt's min and max strings stay as they were.
     */
    void setMinNumeric(NumericValue newValue) {
        this.minValue = newValue;
    }

    void setMaxNumeric(NumericValue newValue) {
        this.maxValue = newValue;
    }

    /**
     * For example, a type that is both ranged and an array gives asRangeArray, a ranged type alone
     * gives asRange, and a type that is neither comes back unchanged.
     */
    static ValueType adjustValueType(ValueType modelType, boolean isRanged, boolean isArray) {
        if (isRanged && isArray) {
            return modelType.asRangeArray();
        }
        if (isRanged) {
            return modelType.asRange();
        }
        if (isArray) {
            return modelType.asArray();
        }
        return modelType;
    }

    /**
     * The URI is used only by the next writeRecord, which writes it and then clears it.
     */
    public void setPendingEnterpriseUri(String uri) {
        this.pendingEnterpriseUri = uri;
    }
}
