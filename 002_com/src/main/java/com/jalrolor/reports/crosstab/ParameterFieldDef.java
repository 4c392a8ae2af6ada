/*
 * Defines a report parameter field whose settings live mostly in a prompt object, which belongs to
 * a list-of-values network held in the document's prompt repository. Most getters and setters read
 * or write that prompt and its pick list. A parallel set of local fields (bounds, flags, sort
 * settings) feeds writeState and the option objects built by buildNi and buildPickListResult.
 * Construction either loads an existing prompt by network and prompt UUID or builds one through
 * initPrompt, and the prompt must exist before any name, value or range call, because those
 * dereference it. readDefinition parses the record that writeDefinition produces, in the same
 * field order, then finds or creates the prompt and refills its pick list.
 */
package com.jalrolor.reports.crosstab;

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
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.jalrolor.reports.common.ChangeKind;
import com.jalrolor.reports.common.DriverIOException;
import com.jalrolor.reports.common.EngineException;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.StringUtil2;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.io.ArchiveException;
import com.jalrolor.reports.common.io.ArchiveWriter;
import com.jalrolor.reports.common.io.RecordHeader;
import com.jalrolor.reports.common.io.RecordReader;
import com.jalrolor.reports.common.io.RecordWriter;
import com.jalrolor.reports.valuecodec.ValueCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Logger;

public class ParameterFieldDef extends BaseFieldDef
{
  private static final Logger LOG = Logger.getLogger(ParameterFieldDef.class);
  
  /**
   * Marks parameter field keys: prefixKey, getQualifiedName and getKeyName put '?' in front of the
   * name, so a field named Region is keyed as ?Region.
   */
  public static final char PREFIX_CHAR = '?';
  
  private static final int LEGACY_FORMAT_1792 = 1792;
  
  private static final int FORMAT_1793 = 1793;
  
  private static final int FORMAT_2304 = 2304;
  
  private static final int FORMAT_1793_ALT = 1793;
  
  /**
   * Closed set of vendor tags stored in the record as an enum code. Only codes 0 and 1 have shared
   * instances, and readDefinition calls isValidCode before converting, so a record with any other
   * code keeps the vendor already set.
   */
  public static final class VendorType
  {
    private final int code;
    
    public static final int UNKNOWN_VENDOR_CODE = 0;
    
    public static final int PEOPLESOFT_CODE = 1;
    
    public static final VendorType UNKNOWN = new VendorType(0);
    
    public static final VendorType PEOPLESOFT = new VendorType(1);
    
    private VendorType(int code)
    {
      this.code = code;
    }
    
    /**
     * Maps a stored code to its shared instance. Any other code raises a CrystalAssert failure and
     * then builds a fresh instance carrying that code, which is not identical to either constant.
     */
    public static VendorType fromCode(int code)
    {
      switch (code)
      {
        case 0:
          return UNKNOWN;
        
        case 1:
          return PEOPLESOFT;
      } 
      CrystalAssert.assertTrue(false);
      return new VendorType(code);
    }
    
    public static boolean isValidCode(int code)
    {
      switch (code)
      {
        case 0:
        case 1:
          return ( true);
      } 
      return ( false);
    }
    
    public int getCode()
    {
      return ( this.code);
    }
    
    @Override
    public String toString()
    {
      // A code other than 0 or 1 trips an assertion and yields an empty string.
      switch (this.code)
      {
        case 0:
          return ( "unknownVendor");
        
        case 1:
          return ( "peopleSoft");
      } 
      CrystalAssert.assertTrue(false, "Invalid parameter field definition");
      return ( "");
    }
  }
  
  /**
   * Viewer display setting with a numeric code and a display label. readDefinition derives it from
   * a repository property, initPrompt stores it, and buildNi passes it into PromptOptions.
   */
  public static final class ViewerMode
  {
    private final int code;
    
    private final String label;
    
    public static final int MODE_HIDDEN_CODE = 0;
    
    public static final int MODE_EDITABLE_CODE = 1;
    
    public static final int MODE_READ_ONLY_CODE = 2;
    
    public static final ViewerMode DO_NOT_SHOW = new ViewerMode(0, "Do Not Show");
    
    public static final ViewerMode EDITABLE = new ViewerMode(1, "Editable");
    
    public static final ViewerMode READ_ONLY = new ViewerMode(2, "Read Only");
    
    private ViewerMode(int code, String label)
    {
      this.code = code;
      this.label = label;
    }
    
    @Override
    public String toString()
    {
      return ( this.label);
    }
    
    public int getCode()
    {
      return ( this.code);
    }
    
    /**
     * Uses a Java assert, so with assertions disabled an unrecognized code quietly becomes a new
     * instance labelled Unknown Type that still carries the code.
     */
    public static ViewerMode fromCode(int code)
    {
      switch (code)
      {
        case 0:
          return ( DO_NOT_SHOW);
        
        case 1:
          return ( EDITABLE);
        
        case 2:
          return ( READ_ONLY);
      } 
      assert false : "The value " + code + " is not a recognized type.";
      return ( new ViewerMode(code, "Unknown Type"));
    }
  }
  
  /**
   * Code held in sourceKind, written near the end of writeDefinition and restored by
   * readDefinition.
   */
  static final class PromptSource
  {
    static final int DEFAULT_CODE = 0;
    
    static final int CUSTOM_CODE = 1;
    
    static final int INHERITED_CODE = 2;
    
    private final int code;
    
    private PromptSource(int code)
    {
      this.code = code;
    }
    
    static final PromptSource DEFAULT = new PromptSource(0);
    
    static final PromptSource CUSTOM = new PromptSource(1);
    
    static final PromptSource INHERITED = new PromptSource(2);
    
    /**
     * Returns null for unknown codes.
     */
    static PromptSource fromCode(int code)
    {
      switch (code)
      {
        case 0:
          return ( DEFAULT);
        
        case 1:
          return ( CUSTOM);
        
        case 2:
          return ( INHERITED);
      } 
      return ( null);
    }
    
    public int getCode()
    {
      return ( this.code);
    }
  }
  
  /**
   * Record format version. setVersion and readDefinition keep it in step with the owning context,
   * and both writers emit it as a word.
   */
  private int formatVersion = 0;
  
  /**
   * Backs most accessors, which dereference it without a null check, so a constructor or
   * readDefinition must set it before they run.
   */
  private IPrompt prompt;
  
  /**
   * Network that owns prompt. initPrompt either adds a new prompt to it or replaces it with a
   * freshly created and registered network.
   */
  private ILOVNetwork lovNetwork;
  
  /**
   * Together with promptId, identifies the network and prompt in the repository. writeDefinition
   * writes both as two longs each at the end of the record.
   */
  private UUID lovNetworkId;
  
  private UUID promptId;
  
  /**
   * Local bound copies written by writeState. The prompt keeps its own min and max strings, and
   * buildRange and writeDefinition read those instead.
   */
  private NumericValue minNumeric = null;
  
  private NumericValue maxNumeric = null;
  
  private String formulaText = "";
  
  private DateValue minDate = null;
  
  private DateValue maxDate = null;
  
  private TimeValue minTime = null;
  
  private TimeValue maxTime = null;
  
  private DateTimeValue minDateTime = null;
  
  private DateTimeValue maxDateTime = null;
  
  /**
   * Only setValueAt writes to this list. getValueAt and getValueCount read the prompt's pick list
   * instead.
   */
  private List values = new ArrayList();
  
  private ValueSource valueSource = ValueSource.FIXED;
  
  private ParameterFieldDef.VendorType vendorType = ParameterFieldDef.VendorType.UNKNOWN;
  
  private boolean nullable = true;
  
  private boolean hidden = false;
  
  /**
   * Cleared whenever setValueType changes the type.
   */
  private String pendingText = "";
  
  /**
   * The local option flags below are copied into PromptOptions by buildNi and written by
   * writeState. The prompt carries its own allow-multiple, discrete and range settings, and
   * writeDefinition uses those.
   */
  private boolean allowMultipleValues = false;
  
  private boolean allowRange = false;
  
  private boolean allowDiscrete = false;
  
  private boolean allowCustom = true;
  
  private boolean allowHidden = false;
  
  private boolean requiredFlag = false;
  
  /**
   * Written as a word. It is reset to 0 when the value type changes away from boolean.
   */
  private int rangeCount = 0;
  
  private boolean allowRangeDescription = true;
  
  private List descriptions = new ArrayList();
  
  private boolean sortDescriptionFlag = false;
  
  private boolean sortDescending = false;
  
  /**
   * Last sort stored through applySort. It is compared with a new setting to decide whether the
   * pick-list rows must be reordered.
   */
  private SortOrder sortType = SortOrder.NO_SORT;
  
  /**
   * Returned by getSortingFieldKey and written by both writers. readDefinition defaults it to the
   * field name when the record ends before it.
   */
  private String fieldId = "";
  
  private PromptSource promptSource = PromptSource.DEFAULT;
  
  private PromptSource sourceKind;
  
  /**
   * writeDefinition writes this once and then clears it, so only the first write after
   * setLegacyName carries it. readDefinition reads that slot back as a prompt id and looks it up
   * in the repository.
   */
  @Deprecated
  private String legacyName;
  
  /**
   * Index into a network's hierarchical prompts. It is read from a prompt group constraint,
   * clamped to 0 when negative, and copied onto concrete Prompt objects.
   */
  private int finishingLevel = 0;
  
  private ViewerMode viewerMode = ViewerMode.DO_NOT_SHOW;
  
  /**
   * Bare instance for readFrom. The prompt and network stay null until readDefinition resolves or
   * creates them, so no prompt-backed call may run in between.
   */
  private ParameterFieldDef(FieldManager context) {
    super(context);
    this.formatVersion = context.getFormatVersion();
    this.hidden = false;
    this.valueSource = ValueSource.FIXED;
    this.vendorType = ParameterFieldDef.VendorType.UNKNOWN;
    this.sourceKind = PromptSource.DEFAULT;
  }
  
  /**
   * Loads the network and prompt by UUID before setName, because setName reads the prompt's
   * current name. A prompt missing from the network raises CRPromptingException.
   */
  ParameterFieldDef(FieldManager context, String promptName, String fieldKey, boolean hidden, UUID promptId, UUID lovNetworkId, ParameterFieldDef.ViewerMode viewerMode)
    throws CRPromptingException
  {
    super(context);
    this.formatVersion = context.getFormatVersion();
    this.promptId = promptId;
    this.lovNetworkId = lovNetworkId;
    this.lovNetwork = loadLovNetwork();
    setName(promptName);
    setFieldKey(fieldKey);
    this.hidden = hidden;
    this.valueSource = ValueSource.FIXED;
    this.vendorType = ParameterFieldDef.VendorType.UNKNOWN;
    this.viewerMode = viewerMode;
    this.sourceKind = PromptSource.DEFAULT;
  }
  
  public ParameterFieldDef(FieldManager context, String name, ValueType valueType, String fieldKey, List values, boolean nullFlag, String labelIdName, boolean allowMultipleValues, boolean allowRangeFlag, boolean allowDiscrete, boolean hasCustomList, boolean allowRangeDescFlag, boolean requiredFlag, int rangeCount, boolean allowRangeDescription, NumericValue minNumeric, NumericValue maxNumeric, String formulaText, DateValue minDate, DateValue maxDate, TimeValue minTime, TimeValue maxTime, DateTimeValue minDateTime, DateTimeValue maxDateTime, ValueSource valueSource, boolean nullable, List descriptions, boolean sortDescriptionFlag, SortOrder sortType, boolean sortDescending, ParameterFieldDef.ViewerMode viewerMode)
  {
    super(context);
    this.prompt.setName(fieldKey);
    this.hidden = nullFlag;
    this.allowMultipleValues = allowMultipleValues;
    this.minNumeric = minNumeric;
    this.maxNumeric = maxNumeric;
    this.formulaText = formulaText;
    this.minDate = minDate;
    this.maxDate = maxDate;
    this.minTime = minTime;
    this.maxTime = maxTime;
    this.minDateTime = minDateTime;
    this.maxDateTime = maxDateTime;
    this.valueSource = valueSource;
    this.nullable = nullable;
    this.requiredFlag = requiredFlag;
    this.rangeCount = rangeCount;
    this.allowRangeDescription = allowRangeDescription;
    this.vendorType = ParameterFieldDef.VendorType.UNKNOWN;
    this.sortDescriptionFlag = sortDescriptionFlag;
    this.sortType = sortType;
    this.sortDescending = sortDescending;
    this.name = name;
    this.fieldId = name;
    setValueType(valueType);
    this.viewerMode = viewerMode;
    setAllowMultiple(allowRangeFlag);
    this.allowCustom = allowDiscrete;
    setAllowRange(hasCustomList);
    setRangeFlag(allowRangeDescFlag);
    this.formatVersion = context.getFormatVersion();
    setPromptFieldId(labelIdName);
    if (this.values != null)
    {
      // Each value is paired with the description at the same index, so a non-null descriptions
      // list must be at least as long as values. Without one, every row gets an empty description.
      int size = values.size();
      for (int i = 0; i < size; i++)
      {
        String description = ("");
        if (descriptions != null)
          description = (String)descriptions.get(i);
        addDescribedValue((CrystalValue)values.get(i), description);
      } 
    } 
    this.promptSource = PromptSource.DEFAULT;
  }
  
  /**
   * Builds the prompt from option and pick-list objects of the kind buildNi and
   * buildPickListResult produce. initFromNi must run first, because applyNi and
   * applyPickListResult write through to the prompt.
   */
  ParameterFieldDef(FieldManager context, String name, String fieldKey, boolean nullFlag, boolean hidden, PromptOptions ni, PickListInfo pickListInfo)
    throws CRPromptingException
  {
    super(context);
    this.name = name;
    this.fieldId = name;
    this.hidden = nullFlag;
    this.nullable = hidden;
    this.formatVersion = context.getFormatVersion();
    initFromNi(context, name, fieldKey, hidden, false, ni, pickListInfo);
    applyNi(ni);
    applyPickListResult(pickListInfo);
    this.sourceKind = PromptSource.DEFAULT;
    setValueType(ni.getValueType());
  }
  
  public void setValueSource(ValueSource newSource) {
    this.valueSource = newSource;
  }
  
  /**
   * Packs the local flags and the current range into a PromptOptions. Boolean fields use a
   * separate factory that carries the required flag, range count and range-description flag
   * instead of the allow flags.
   */
  PromptOptions buildNi() {
    if (getValueType() == ValueType.bool) {
      return ( PromptOptions.forBoolean(this.viewerMode, this.requiredFlag, this.rangeCount, this.allowRangeDescription, buildRange()));
    }
    return ( PromptOptions.create(this.allowMultipleValues, this.allowDiscrete, this.allowCustom, this.allowHidden, this.allowRange, this.viewerMode, buildRange()));
  }
  
  /**
   * Reverse of buildNi. The value type is set before applyRange, so any clearing and flag resets
   * from setValueType happen first and the bounds are checked against the new prompt type. If the
   * new type is boolean, setValueType turns allow-multiple and allow-range off again after the
   * earlier setters.
   */
  void applyNi(PromptOptions ni) throws CRPromptingException {
    setAllowMultipleFlag(ni.isAllowMultipleFlag());
    setAllowMultiple(ni.isAllowMultipleValues());
    setAllowCustom(ni.isAllowCustom());
    setAllowRange(ni.isAllowRange());
    setRangeFlag(ni.isRangeFlag());
    setRequiredFlag(ni.isRequired());
    setRangeCount(ni.getRangeCount());
    setAllowRangeDescription(ni.isAllowRangeDescription());
    setValueType(ni.getValueType());
    applyRange(ni.getRange());
  }
  
  /**
   * Chooses the range factory by the value type's code: 6 numbers, 7 currency, 8 boolean, 9 dates,
   * 10 times, 15 date-times and 11 strings. For strings, when both numeric bounds are absent, the
   * edit mask is used instead. Any other code asserts and returns null, and so does an
   * EngineException.
   */
  PromptValueRange buildRange() {
    PromptValueRange range = null;
    ValueType type = getValueType();
    
    try {
      switch (type.value())
      {
        case 6:
          range = PromptValueRange.ofNumbers((NumberValue)getMinNumeric(), (NumberValue)getMaxNumeric());
          break;
        
        case 7:
          range = PromptValueRange.ofCurrencies((CurrencyValue)getMinNumeric(), (CurrencyValue)getMaxNumeric());
          break;
        
        case 8:
          range = PromptValueRange.ofBoolean();
          break;
        
        case 9:
          range = PromptValueRange.ofDates(getMinDate(), getMaxDate());
          break;
        
        case 10:
          range = PromptValueRange.ofTimes(getMinTime(), getMaxTime());
          break;
        
        case 15:
          range = PromptValueRange.ofDateTimes(getMinDateTime(), getMaxDateTime());
          break;
        
        case 11:
          if (getMinNumeric() == null && getMaxNumeric() == null) {
            range = PromptValueRange.ofEditMask(getEditMask2());
            break;
          } 
          range = PromptValueRange.ofStringBounds((NumberValue)getMinNumeric(), (NumberValue)getMaxNumeric());
          break;
        
        default:
          CrystalAssert.assertTrue(false);
          break;
      } 
    } catch (EngineException e) {
      CrystalAssert.assertTrue(false);
    } 
    return range;
  }
  
  /**
   * Copies the range's bounds onto the prompt. Boolean ranges carry none. For code 11 the edit
   * mask also goes through setFormula, which may force single-value settings.
   */
  void applyRange(PromptValueRange range) throws CRPromptingException {
    switch (range.getValueType().value()) {
      
      case 6:
        setMinBound(range.getMin());
        setMaxBound(range.getMax());
        break;
      
      case 7:
        setMinBound(range.getMin());
        setMaxBound(range.getMax());
        break;
      
      case 8:
        break;
      
      case 9:
        setMinBound(range.getMin());
        setMaxBound(range.getMax());
        break;
      
      case 10:
        setMinBound(range.getMin());
        setMaxBound(range.getMax());
        break;
      
      case 15:
        setMinBound(range.getMin());
        setMaxBound(range.getMax());
        break;
      
      case 11:
        setMinBound(range.getMin());
        setMaxBound(range.getMax());
        setFormula(range.getEditMask());
        break;
      
      default:
        CrystalAssert.assertTrue(false);
        break;
    } 
  }
  
  /**
   * Snapshots the pick-list rows as value and description pairs, creating the two-column pick list
   * if the prompt has none. It sorts that copy with the current sort settings and packages it with
   * the field id and the column-hidden flag. The prompt's own rows keep their order. String lists
   * sort with the document locale. On an EngineException it asserts and returns null.
   */
  PickListInfo buildPickListResult() {
    
    PromptValueList list = null;
    try { ValueType valueType = getValueType();
      list = new PromptValueList(valueType);
      IPrompt prompt = getPrompt();
      IPromptPickList pickList = getOrCreatePickList(prompt, true);
      for (int i = 0; i < pickList.getRowCount(); i++) {
        IValues values = pickList.getRow(i);
        IDiscreteValue value = (IDiscreteValue)values.get(pickList.getValueIndex());
        IDiscreteValue description = (IDiscreteValue)values.get(pickList.getFirstDescriptionIndex());
        list.add(PromptConversions.toCrystalValue(prompt.getValueType(), value.getValue()), description.getValue());
      } 
      
      SortSpec builder = null;
      if (valueType == ValueType.string) {
        DocumentBase parent = this.context.getDocument();
        CrystalAssert.assertTrue((parent != null));
        
        builder = SortSpec.create(getSortType(), isSortedByDescription(), parent.getLocale());
      } else {
        
        builder = SortSpec.create(getSortType(), isSortedByDescription());
      } 
      
      list.sort(builder);
      return ( PickListInfo.create(getFieldId(), list, isColumnHidden()));
    } catch (EngineException e) {
      CrystalAssert.assertTrue(false);
      return ( null);
    } 
  }
  
  /**
   * Replaces every row with the given list in its stored order. applySort is called with reload
   * false, so it only records the sort settings and does not reorder the rows.
   */
  void applyPickListResult(PickListInfo result) {
    setPromptFieldId(result.getFieldId());
    clearValues();
    PromptValueList list = result.getValues();
    int count = list.size();
    for (int i = 0; i < count; i++)
      addDescribedValue(list.getValue(i), list.getDescription(i)); 
    SortSpec builder = result.getSortSpec();
    applySort(builder.getSortOrder(), builder.isByDescription(), false);
    setDescriptionHidden(result.isValueColumnHidden());
  }
  
  public int getVersion() {
    return (this.formatVersion);
  }
  
  /**
   * Also pushes the version into the context, so later reads and writes through the context see
   * the same value.
   */
  public void setVersion(int newVersion) {
    this.formatVersion = newVersion;
    getContext().setFormatVersion(newVersion);
  }
  
  public void setVendorType(ParameterFieldDef.VendorType vendorType) {
    this.vendorType = vendorType;
  }
  
  void setFieldKey(String newFieldId) {
    this.fieldId = newFieldId;
  }
  
  @Override
  public ReportFieldValue getFieldDefinition() {
    return ( ReportFieldValues.forParameter(this.name));
  }
  
  public boolean isHidden() {
    return ( this.hidden);
  }
  
  @Override
  public boolean supportsPromptText() {
    return ( true);
  }
  
  @Override
  public boolean supportsRanges() {
    return ( true);
  }
  
  /**
   * Example: Region becomes {?Region}.
   */
  public static String wrapWithBraces(String name) {
    return ( "{" + prefixKey(name) + "}");
  }
  
  @Override
  String getKeyName() {
    return ( prefixKey(this.name));
  }
  
  static String prefixKey(String name) {
    return ( '?' + name);
  }
  
  @Override
  public String getQualifiedName() {
    return ( '?' + this.name);
  }
  
  @Override
  public String getPrefixedName() {
    return ( super.withPrefix('?'));
  }
  
  void setPromptName(String name) {
    this.prompt.setName(name);
  }
  
  /**
   * Writes to the local values list, not to the pick list that getValueAt reads.
   */
  void setValueAt(int i, CrystalValue value) {
    this.values.set(i, value);
  }
  
  /**
   * Makes the same type switch as setValueType, but keeps the pick-list rows and pending text and
   * does not copy the type back onto the prompt. syncValueType uses it when the type is taken from
   * the prompt itself.
   */
  private void applyValueType(ValueType valueType) {
    ValueType oldType = currentValueType();
    if (valueType != oldType) {
      ValueType baseType = valueType.getBaseValueType();
      int valueSize = ValueSizes.getDefaultSize(baseType);
      // A string base type with no default size gets 131070. Any other zero size trips the assert.
      if (valueSize == 0 && baseType == ValueType.string) {
        valueSize = 131070;
      }
      assert valueSize > 0;
      
      setFieldValueType(valueType);
      setValueSize(valueSize);
      
      // Boolean fields cannot hold multiple values or ranges. When the type changes away from
      // boolean, the boolean-only options return to their defaults.
      if (baseType == ValueType.bool) {
        setAllowMultiple(false);
        setAllowRange(false);
      } else if (oldType == ValueType.bool) {
        setRequiredFlag(false);
        setRangeCount(0);
        setAllowRangeDescription(true);
      }
      
      fireChange(ChangeKind.VALUE_TYPE, oldType);
    } 
  }
  
  /**
   * Changing the type removes every pick-list row, since values of the old type would no longer
   * match. Setting the same type keeps the rows but still copies the type onto the prompt.
   */
  void setValueType(ValueType valueType) {
    ValueType oldType = currentValueType();
    if (valueType != oldType) {
      clearValues();
      
      this.pendingText = "";
      
      ValueType baseType = valueType.getBaseValueType();
      
      int valueSize = ValueSizes.getDefaultSize(baseType);
      if (valueSize == 0 && baseType == ValueType.string) {
        valueSize = 131070;
      }
      
      CrystalAssert.assertTrue((valueSize > 0));
      
      setFieldValueType(valueType);
      setValueSize(valueSize);
      
      if (baseType == ValueType.bool) {
        setAllowMultiple(false);
        setAllowRange(false);
      } else if (oldType == ValueType.bool) {
        setRequiredFlag(false);
        setRangeCount(0);
        setAllowRangeDescription(true);
      }
      
      fireChange(ChangeKind.VALUE_TYPE, oldType);
    } 
    
    if (this.prompt != null) {
      this.prompt.setValueType(PromptConversions.toPromptValueType(valueType));
    }
  }
  
  /**
   * Rebuilds the field type from the prompt's base type and its allow-range and allow-multiple
   * flags, then applies it without touching the rows.
   */
  private void syncValueType() {
    if (this.prompt != null) {
      ValueType valueType = resolveValueType(PromptConversions.toValueType(this.prompt.getValueType()), this.prompt.getAllowRangeValue(), this.prompt.getAllowMultipleValues());
      
      applyValueType(valueType);
    } 
  }
  
  /**
   * Drops the in-memory network and prompt and reloads both from the stored UUIDs.
   */
  public void detachLovNetwork() throws CRPromptingException {
    this.lovNetwork = null;
    this.prompt = null;
    loadLovNetwork();
  }
  
  /**
   * The prompt is renamed only if its name still equals the old field name. For example, renaming
   * field Region to Area also renames a prompt called Region, but a prompt already named Pick a
   * region keeps its name.
   */
  @Override
  void setName(String newName) {
    String oldName = getName();
    super.setName(newName);
    
    IPrompt prompt = getPrompt();
    if (oldName.equals(prompt.getName())) {
      prompt.setName(newName);
    }
  }
  
  public ILOVNetwork getLovNetwork() {
    return ( this.lovNetwork);
  }
  
  public boolean isValueRequired() {
    return ( getPrompt().getValueRequired());
  }
  
  public boolean isOptional() {
    return ( !isValueRequired());
  }
  
  /**
   * Reloads the network and prompt at once, so promptId must already name a prompt in the new
   * network, or CRPromptingException is thrown.
   */
  public void setLovNetworkId(UUID lovNetworkId) throws CRPromptingException {
    this.lovNetworkId = lovNetworkId;
    loadLovNetwork();
  }
  
  public UUID getPromptId() {
    return ( this.promptId);
  }
  
  void setPromptId(UUID promptId) {
    this.promptId = promptId;
  }
  
  /**
   * Sets both lovNetwork and prompt as side effects and returns the network. syncValueType then
   * aligns the field type with the loaded prompt.
   */
  private ILOVNetwork loadLovNetwork() throws CRPromptingException {
    this
      .lovNetwork = (ILOVNetwork)this.context.getDocument().getPromptRepository().getObject(this.lovNetworkId);
    
    this.prompt = this.lovNetwork.getPrompt(this.promptId);
    if (this.prompt == null) {
      
      throw new CRPromptingException("JRC12002918", "", 
          (ResourceMessages.getInstance()), "PromptNotFoundInLOVNetwork");
    } 
    
    syncValueType();
    
    return ( this.lovNetwork);
  }
  
  /**
   * Finds the network by reference and takes the prompt at position finishingLevel among its
   * hierarchical prompts. For example, with three prompts, level 2 is the last valid one and level
   * 3 throws. A missing network returns null so the caller can build a prompt itself. On success
   * both UUIDs are refreshed from the loaded objects.
   */
  private ILOVNetwork loadHierarchicalPrompt(String lovNetworkCMSID, int finishingLevel) throws CRPromptingException {
    this
      .lovNetwork = (ILOVNetwork)(((PromptRepository)this.context.getDocument().getPromptRepository()).findObject(lovNetworkCMSID, CRPromptObjectType.LovNetwork));
    
    if (this.lovNetwork == null)
    {
      return ( null);
    }
    List prompts = null;
    try {
      prompts = this.lovNetwork.getHierarchicalPrompts();
    } catch (PromptingException e) {
      throw new CRPromptingException("JRC12002919", e.getMessage(), 
          (ResourceMessages.getInstance()), "PromptNotFoundInLOVNetwork");
    } 
    
    if (finishingLevel >= prompts.size()) {
      throw new CRPromptingException("JRC12002920", "", 
          (ResourceMessages.getInstance()), "PromptNotFoundInLOVNetwork");
    }
    
    this.prompt = (IPrompt)prompts.get(finishingLevel);
    if (this.prompt == null) {
      throw new CRPromptingException("JRC12002921", "", 
          (ResourceMessages.getInstance()), "PromptNotFoundInLOVNetwork");
    } 
    
    this.lovNetworkId = this.lovNetwork.getID();
    this.promptId = this.prompt.getUUID();
    
    syncValueType();
    
    return ( this.lovNetwork);
  }
  
  public IPrompt getPrompt() {
    return ( this.prompt);
  }
  
  /**
   * With valueDescriptionList false, a missing or column-less pick list is returned as it is,
   * possibly null. With true, such a list is replaced by a new one with a value column and a
   * description column, which is attached to the prompt.
   */
  private IPromptPickList getOrCreatePickList(IPrompt prompt, boolean valueDescriptionList) {
    IPromptPickList pickList = prompt.getPickList();
    if (pickList == null || pickList.getColumnCount() == 0) {
      if (!valueDescriptionList) {
        return ( pickList);
      }
      
      pickList = new PromptPickList();
      IPromptPickListColumn valueColumn = new PromptPickListColumn();
      IPromptPickListColumn descriptionColumn = new PromptPickListColumn();
      
      valueColumn.setName("Value");
      valueColumn.setFieldID("");
      valueColumn.setValueType(prompt.getValueType());
      valueColumn.setVisible(true);
      
      descriptionColumn.setName("Description");
      descriptionColumn.setFieldID("");
      descriptionColumn.setValueType(PromptValueType.string);
      descriptionColumn.setVisible(true);
      
      pickList.addColumn(valueColumn);
      // Index 0 is the value column and index 1 the description column. readDefinition and the
      // pick-list accessors rely on this layout.
      pickList.setValueIndex(0);
      
      pickList.addColumn(descriptionColumn);
      pickList.setFirstDescriptionIndex(1);
      
      prompt.setPickList(pickList);
    } 
    return ( pickList);
  }
  
  public boolean hasLovDataSource() {
    if (getLovNetwork().getLOVDataSource() == null) {
      return ( false);
    }
    return ( true);
  }
  
  /**
   * String prompts keep numeric bounds, so their max is decoded as a number. Other types are
   * decoded with the prompt's own type.
   */
  public CrystalValue getMaxValue() {
    IPrompt prompt = getPrompt();
    PromptValueType valueType = prompt.getValueType();
    if (valueType == PromptValueType.string)
      return ( PromptConversions.toCrystalValue(PromptValueType.number, prompt.getMax()));
    return ( PromptConversions.toCrystalValue(valueType, prompt.getMax()));
  }
  
  public CrystalValue getMinValue() {
    IPrompt prompt = getPrompt();
    PromptValueType valueType = prompt.getValueType();
    if (valueType == PromptValueType.string)
      return ( PromptConversions.toCrystalValue(PromptValueType.number, prompt.getMin()));
    return ( PromptConversions.toCrystalValue(valueType, prompt.getMin()));
  }
  
  /**
   * Accepts a value only when its base type matches the prompt type. Number values are also
   * accepted for string prompts, which matches how getMinValue decodes string bounds. Boolean and
   * string values never match, so setting a non-null bound of either kind throws.
   */
  private boolean isCompatibleValue(CrystalValue value, PromptValueType valueType) {
    ValueType baseType = value.getValueType().getBaseValueType();
    if (baseType == ValueType.number && (valueType == PromptValueType.number || valueType == PromptValueType.string))
    {
      return ( true);
    }
    if (baseType == ValueType.currency && valueType == PromptValueType.currency)
    {
      return ( true);
    }
    if (baseType == ValueType.date && valueType == PromptValueType.date)
    {
      return ( true);
    }
    if (baseType == ValueType.dateTime && valueType == PromptValueType.dateTime)
    {
      return ( true);
    }
    
    return (baseType == ValueType.time && valueType == PromptValueType.time);
  }
  
  /**
   * A null bound sets the prompt's max to an empty string. A type mismatch throws. If formatting
   * fails, the error is only logged and the previous max stays in place.
   */
  void setMaxBound(CrystalValue maxValue) throws CRPromptingException {
    IPrompt prompt = getPrompt();
    if (maxValue == null) {
      prompt.setMax("");
      return;
    } 
    if (!isCompatibleValue(maxValue, prompt.getValueType()))
    {
      throw new CRPromptingException("JRC12001319", "", 
          (ResourceMessages.getInstance()), "InvalidRangeBoundValueType");
    }
    try {
      prompt.setMax(ValueCodec.formatValue(maxValue));
    } catch (DriverIOException exception) { LOG.error("[JLin]", (Throwable)exception); }
  
  }
  
  /**
   * Same rules as setMaxBound, applied to the prompt's min.
   */
  void setMinBound(CrystalValue minValue) throws CRPromptingException {
    IPrompt prompt = getPrompt();
    if (minValue == null) {
      prompt.setMin("");
      return;
    } 
    if (!isCompatibleValue(minValue, prompt.getValueType()))
    {
      throw new CRPromptingException("JRC12001320", "", 
          (ResourceMessages.getInstance()), "InvalidRangeBoundValueType");
    }
    try {
      prompt.setMin(ValueCodec.formatValue(minValue));
    } catch (DriverIOException exception) { LOG.error("[JLin]", (Throwable)exception); }
  }
  
  /**
   * Returns null unless the decoded min is a NumericValue.
   */
  public NumericValue getMinNumeric() {
    CrystalValue minValue = getMinValue();
    
    if (!(minValue instanceof NumericValue)) {
      return ( null);
    }
    
    return ( (NumericValue)minValue);
  }
  
  public NumericValue getMaxNumeric() {
    CrystalValue maxValue = getMaxValue();
    if (!(maxValue instanceof NumericValue)) {
      return ( null);
    }
    
    return ( (NumericValue)maxValue);
  }
  
  /**
   * Checks the prompt type first, so no decoding happens for prompts of other types.
   */
  public DateValue getMinDate() {
    if (getPrompt().getValueType() != PromptValueType.date) {
      return ( null);
    }
    CrystalValue minValue = getMinValue();
    if (!(minValue instanceof DateValue)) {
      return ( null);
    }
    
    return ( (DateValue)minValue);
  }
  
  public DateValue getMaxDate() {
    if (getPrompt().getValueType() != PromptValueType.date) {
      return ( null);
    }
    CrystalValue maxValue = getMaxValue();
    if (!(maxValue instanceof DateValue)) {
      return ( null);
    }
    
    return ( (DateValue)maxValue);
  }
  
  public TimeValue getMinTime() {
    if (getPrompt().getValueType() != PromptValueType.time) {
      return ( null);
    }
    CrystalValue minValue = getMinValue();
    if (!(minValue instanceof TimeValue)) {
      return ( null);
    }
    
    return ( (TimeValue)minValue);
  }
  
  public TimeValue getMaxTime() {
    if (getPrompt().getValueType() != PromptValueType.time) {
      return ( null);
    }
    CrystalValue maxValue = getMaxValue();
    if (!(maxValue instanceof TimeValue)) {
      return ( null);
    }
    
    return ( (TimeValue)maxValue);
  }
  
  public DateTimeValue getMinDateTime() {
    if (getPrompt().getValueType() != PromptValueType.dateTime) {
      return ( null);
    }
    CrystalValue minValue = getMinValue();
    if (!(minValue instanceof DateTimeValue)) {
      return ( null);
    }
    
    return ( (DateTimeValue)minValue);
  }
  
  public DateTimeValue getMaxDateTime() {
    if (getPrompt().getValueType() != PromptValueType.dateTime) {
      return ( null);
    }
    CrystalValue maxValue = getMaxValue();
    if (!(maxValue instanceof DateTimeValue)) {
      return ( null);
    }
    
    return ( (DateTimeValue)maxValue);
  }
  
  public boolean isNullable() {
    return ( getPrompt().getNullable());
  }
  
  public boolean allowsMultipleValues() {
    return ( getPrompt().getAllowMultipleValues());
  }
  
  public boolean allowsDiscreteValues() {
    return ( getPrompt().getAllowDiscreteValue());
  }
  
  public boolean allowsRangeValues() {
    return ( getPrompt().getAllowRangeValue());
  }
  
  public boolean forbidsCustomValue() {
    return ( !getPrompt().getAllowCustomValue());
  }
  
  public boolean hasRangeLimit() {
    return ( getPrompt().getHasRangeLimit());
  }
  
  /**
   * Returns an empty id when the network has a LOV data source or the prompt's field id is null,
   * so callers can test the length alone.
   */
  public String getFieldId() {
    if (hasLovDataSource()) {
      return ( "");
    }
    String fieldId = getPrompt().getFieldID();
    if (fieldId == null) {
      return ( "");
    }
    return ( fieldId);
  }
  
  public String getDefaultPromptText2() {
    return ( getPrompt().getDefaultPromptText());
  }
  
  public String getPromptName() {
    return ( getPrompt().getName());
  }
  
  void setPromptLabel(String name) {
    getPrompt().setName(name);
  }
  
  public int getFinishingLevel() {
    return ( this.finishingLevel);
  }
  
  public void setFinishingLevelValue(int finishingLevel) {
    this.finishingLevel = finishingLevel;
  }
  
  public String getEditMask2() {
    return ( getPrompt().getEditMask());
  }
  
  /**
   * Reads the existing pick list without creating one, and reports whether its value column is
   * invisible.
   */
  public boolean isColumnHidden() {
    IPromptPickList pickList = getPrompt().getPickList();
    return ( !pickList.getColumn(pickList.getValueIndex()).getVisible());
  }
  
  /**
   * True when sorting is keyed on any column other than the value column, such as the description
   * column chosen by applySortType.
   */
  public boolean isSortedByDescription() {
    IPromptPickList pickList = getPrompt().getPickList();
    return ( (pickList.getSortingIndex() != pickList.getValueIndex()));
  }
  
  public SortOrder getSortType() {
    return ( PromptConversions.toSortOrder(getPrompt().getPickList().getSortingType()));
  }
  
  public void setNullable(boolean nullable) {
    IPrompt prompt = getPrompt();
    boolean oldNullable = prompt.getNullable();
    prompt.setNullable(nullable);
    if (oldNullable != nullable) {
      fireChange(ChangeKind.PROPERTIES);
    }
  }
  
  /**
   * The field type is switched between its array and non-array forms on every call, but a change
   * event fires only when the prompt flag actually flips.
   */
  void setAllowMultiple(boolean allow) {
    IPrompt prompt = getPrompt();
    boolean oldAllow = prompt.getAllowMultipleValues();
    prompt.setAllowMultipleValues(allow);
    
    setFieldValueType(allow ? currentValueType().getArrayValueType() : currentValueType().getNonArrayValueType());
    if (oldAllow != allow) {
      fireChange(ChangeKind.PROPERTIES);
    }
  }
  
  void setAllowDiscrete(boolean allow) {
    IPrompt prompt = getPrompt();
    boolean oldAllow = prompt.getAllowDiscreteValue();
    prompt.setAllowDiscreteValue(allow);
    if (oldAllow != allow) {
      fireChange(ChangeKind.PROPERTIES);
    }
  }
  
  public void setAllowCustom(boolean allow) {
    this.allowCustom = allow;
  }
  
  /**
   * Switches the field type between its range and non-range forms on every call. A change event
   * fires only when the prompt flag flips.
   */
  void setAllowRange(boolean allow) {
    IPrompt prompt = getPrompt();
    boolean oldAllow = prompt.getAllowRangeValue();
    prompt.setAllowRangeValue(allow);
    
    setFieldValueType(allow ? currentValueType().getRangeValueType() : currentValueType().getNonRangeValueType());
    if (oldAllow != allow) {
      fireChange(ChangeKind.PROPERTIES);
    }
  }
  
  /**
   * Once a non-empty mask is stored, further calls succeed only for string fields. A non-empty
   * mask clears the local numeric bounds and shows the value column. A mask that EditMasks says
   * needs a single value also turns off multi-value, range and range-flag settings and allows
   * custom values. Null is stored as empty.
   */
  boolean setFormula(String text) {
    if (this.formulaText.length() > 0 && getValueType() != ValueType.string)
    {
      return ( false);
    }
    this.formulaText = (text == null) ? "" : text;
    
    if (this.formulaText.length() > 0) {
      setMinNumeric((NumericValue)null);
      setMaxNumeric((NumericValue)null);
      setDescriptionHidden(false);
    } 
    
    if (EditMasks.requiresSingleValue(this.formulaText)) {
      setAllowMultiple(false);
      setAllowCustom(true);
      setAllowRange(false);
      setRangeFlag(false);
    } 
    
    return ( true);
  }
  
  void setMinDate(DateValue newValue) {
    this.minDate = newValue;
  }
  
  void setMaxDate(DateValue newValue) {
    this.maxDate = newValue;
  }
  
  void setMinTime(TimeValue newValue) {
    this.minTime = newValue;
  }
  
  void setMaxTime(TimeValue newValue) {
    this.maxTime = newValue;
  }
  
  void setMinDateTime(DateTimeValue newValue) {
    this.minDateTime = newValue;
  }
  
  void setMaxDateTime(DateTimeValue newValue) {
    this.maxDateTime = newValue;
  }
  
  public ValueSource getValueSource() {
    return ( this.valueSource);
  }
  
  public boolean isRangeSource() {
    return ( (this.valueSource == ValueSource.MULTI || this.valueSource == ValueSource.RANGE));
  }
  
  public ParameterFieldDef.VendorType getVendorType() {
    return ( this.vendorType);
  }
  
  boolean isSourceFixed() {
    return ( (this.valueSource == ValueSource.FIXED));
  }
  
  boolean isFixedOrMulti() {
    return ( (this.valueSource == ValueSource.FIXED || this.valueSource == ValueSource.MULTI));
  }
  
  /**
   * Converts the field type to or from its array form. A change fires only when isArray differs
   * from the previous state.
   */
  void setArrayFlag(boolean isArray) {
    boolean oldFlag = isArray();
    setFieldValueType(isArray ? currentValueType().getArrayValueType() : currentValueType().getNonArrayValueType());
    
    if (oldFlag != isArray) {
      fireChange(ChangeKind.PROPERTIES);
    }
  }
  
  void setAllowMultipleFlag(boolean newFlag) {
    this.allowMultipleValues = newFlag;
  }
  
  public void setPromptFieldId(String newFieldId) {
    getPrompt().setFieldID(newFieldId);
  }
  
  public boolean isRangeFlag() {
    return ( this.allowRange);
  }
  
  /**
   * Turning the flag on converts the field type to its range form. Turning it off leaves the type
   * as it is, whereas setAllowRange converts in both directions.
   */
  void setRangeFlag(boolean newFlag) {
    boolean oldFlag = this.allowRange;
    
    if (newFlag) {
      setFieldValueType(currentValueType().getRangeValueType());
    }
    
    this.allowRange = newFlag;
    if (oldFlag != newFlag) {
      fireChange(ChangeKind.PROPERTIES);
    }
  }
  
  public boolean getRequiredFlag() {
    return ( this.requiredFlag);
  }
  
  public int getRangeCount() {
    return ( this.rangeCount);
  }
  
  public boolean allowsRangeDescription() {
    return ( this.allowRangeDescription);
  }
  
  /**
   * This setter and the two after it fire a change on every call, even when the value is
   * unchanged.
   */
  public void setRequiredFlag(boolean requiredFlag) {
    this.requiredFlag = requiredFlag;
    fireChange(ChangeKind.PROPERTIES);
  }
  
  public void setRangeCount(int rangeCount) {
    this.rangeCount = rangeCount;
    fireChange(ChangeKind.PROPERTIES);
  }
  
  public void setAllowRangeDescription(boolean allowRangeDescription) {
    this.allowRangeDescription = allowRangeDescription;
    fireChange(ChangeKind.PROPERTIES);
  }
  
  /**
   * Counts the pick-list rows. The call creates an empty two-column pick list if the prompt has
   * none.
   */
  public int getValueCount() {
    return ( getOrCreatePickList(getPrompt(), true).getRowCount());
  }
  
  /**
   * Reads the value column of row i and converts it using the field's value type. i must be below
   * getValueCount.
   */
  public CrystalValue getValueAt(int i) {
    IPromptPickList pickList = getOrCreatePickList(getPrompt(), true);
    
    IValues values = pickList.getRow(i);
    return ( PromptConversions.fromDiscreteValue((IDiscreteValue)values.get(pickList.getValueIndex()), getValueType()));
  }
  
  public String getSortingFieldKey() {
    return ( this.fieldId);
  }
  
  /**
   * Sets the visibility of the value column: true hides it. isColumnHidden reads the same flag
   * back.
   */
  void setDescriptionHidden(boolean descriptionHidden) {
    IPromptPickList pickList = getOrCreatePickList(getPrompt(), true);
    
    pickList.getColumn(pickList.getValueIndex()).setVisible(!descriptionHidden);
  }
  
  /**
   * Always stores the new sort settings. The rows are reordered only when reload is true, there
   * are rows, and the order or direction differs from the stored one.
   */
  void applySort(SortOrder sortType, boolean descending, boolean reload) {
    SortOrder oldSortType = this.sortType;
    boolean oldDescending = this.sortDescending;
    
    this.sortType = sortType;
    this.sortDescending = descending;
    
    // For example, a call with reload true and the same order and direction already stored returns
    // here, and the rows keep their order.
    if (!reload || getValueCount() == 0 || 
      (oldSortType == sortType && oldDescending == this.sortDescending)) {
      return;
    }
    
    ValueType valueType = getValueType();
    PromptValueList list = new PromptValueList(valueType);
    
    SortSpec builder = null;
    // Rows are copied into a PromptValueList first, so the sort works on pairs and each
    // description stays with its value.
    try {
      int count = getValueCount();
      
      for (int i = 0; i < count; i++) {
        list.add(getValueAt(i), getDescriptionAt(i));
      } 
      
      if (valueType == ValueType.string) {
        FieldManager parent = getContext();
        CrystalAssert.assertTrue((parent != null));
        ReportDocument parentMce = (ReportDocument)parent.getDocument();
        CrystalAssert.assertTrue((parentMce != null));
        builder = SortSpec.create(this.sortType, this.sortDescending, parentMce.getLocale());
      }
      else {
        builder = SortSpec.create(this.sortType, this.sortDescending);
      } 
      
      list.sort(builder);
    } catch (EngineException e) {
      
      // On failure the rows are left untouched, although the new settings remain stored.
      CrystalAssert.assertTrue(false);
      
      return;
    } 
    
    // The sorted pairs replace every row in their new order.
    clearValues();
    int count = list.size();
    
    for (int i = 0; i < count; i++) {
      addDescribedValue(list.getValue(i), list.getDescription(i));
    }
  }
  
  /**
   * Returns empty when the pick list has no description column, meaning the first description
   * index is below zero. Otherwise it reads that column of row i.
   */
  public String getDescriptionAt(int i) {
    IPromptPickList pickList = getOrCreatePickList(getPrompt(), true);
    if (pickList.getFirstDescriptionIndex() < 0) {
      return ( "");
    }
    IValues values = pickList.getRow(i);
    IDiscreteValue discrete = (IDiscreteValue)values.get(pickList.getFirstDescriptionIndex());
    
    return ( discrete.getValue());
  }
  
  /**
   * Writes to the local descriptions list, not to the pick list that getDescriptionAt reads.
   */
  void setDescriptionAt(int i, String description) {
    this.descriptions.set(i, description);
  }
  
  /**
   * Writes the sort into the pick list itself. Sort codes map to ascending or descending, and the
   * descending flag makes the description column the sorting column, otherwise the value column.
   */
  void applySortType(SortOrder sortType, boolean descending) {
    IPromptPickList pickList = getOrCreatePickList(getPrompt(), true);
    pickList.setSortingType(toPromptSortType(sortType));
    pickList.setSortingIndex(descending ? pickList
        .getFirstDescriptionIndex() : pickList
        .getValueIndex());
  }
  
  /**
   * A null value is ignored and a null description becomes empty. A value that fails to format is
   * dropped without an error.
   */
  void addPickListValue(CrystalValue newValue, String description, boolean skipDuplicates) {
    if (newValue == null) {
      return;
    }
    if (description == null) {
      description = ("");
    }
    
    IPromptPickList pickList = getOrCreatePickList(getPrompt(), true);
    int columnCount = pickList.getColumnCount();
    String valueText = null;
    try {
      valueText = ValueCodec.formatValue(newValue);
    } catch (DriverIOException exception) {
      return;
    } 
    
    // Skips the row when skipDuplicates is set and findFirstRow reports a positive row index for
    // the same formatted text.
    if (skipDuplicates && 
      pickList.findFirstRow(valueText, pickList.getValueIndex()) > 0) {
      return;
    }
    
    IValues values = new Values();
    
    values.add(DiscreteValue.createDiscreteValue(valueText, (String)null, false));
    
    // The description is stored only when the pick list has a second column.
    if (columnCount > 1) {
      values.add(DiscreteValue.createDiscreteValue(description, (String)null, false));
    }
    
    pickList.addRow(values);
  }
  
  void addDescribedValue(CrystalValue newValue, String description) {
    addPickListValue(newValue, description, false);
  }
  
  void clearValues() {
    getOrCreatePickList(getPrompt(), true).removeAllRows();
  }
  
  /**
   * Writes a date-time as its date int and then its time int, or -1 and -1 for null.
   */
  private static void writeDateTime(ArchiveWriter writer, DateTimeValue value) throws ArchiveException {
    if (value == null)
    { writer.writeInt(-1);
      writer.writeInt(-1); }
    else
    { writer.writeInt(DateValue.getCRDate(value.getDateValue()));
      writer.writeInt(TimeValue.getCRTime(value.getTimeValue()));
    }
  }
  
  /**
   * Writes the archive layout: base state, name, version, prompt text, hidden flag, field id, and
   * the type with its values. Then come the local flags and bounds, not the prompt's, and finally
   * one description per value. Each numeric bound is preceded by a presence flag and written with
   * its own value type.
   */
  @Override
  void writeState(ArchiveWriter writer) throws SaveLoadException, ArchiveException {
    super.writeState(writer);
    
    writer.writeString(this.name);
    writer.writeWord(this.formatVersion);
    writer.writeString(getDefaultPromptText2());
    writer.writeBoolean(this.hidden);
    writer.writeString(getFieldId());
    
    ValueType type = getValueType();
    writer.writeEnum(type.value());
    int count = getValueCount();
    writer.writeWord(count);
    
    for (int i = 0; i < count; i++) {
      BaseFieldDef.writeValue(getValueAt(i), writer, type);
    }
    
    writer.writeBoolean(this.allowMultipleValues);
    writer.writeBoolean((this.maxNumeric != null));
    
    if (this.maxNumeric != null) {
      BaseFieldDef.writeValue(this.maxNumeric, writer, this.maxNumeric.getValueType());
    }
    writer.writeBoolean((this.minNumeric != null));
    
    if (this.minNumeric != null) {
      BaseFieldDef.writeValue(this.minNumeric, writer, this.minNumeric.getValueType());
    }
    
    writer.writeString(getEditMask2());
    writer.writeInt(DateValue.getCRDate(this.minDate));
    writer.writeInt(DateValue.getCRDate(this.maxDate));
    writer.writeInt(TimeValue.getCRTime(this.minTime));
    writer.writeInt(TimeValue.getCRTime(this.maxTime));
    writeDateTime(writer, this.minDateTime);
    writeDateTime(writer, this.maxDateTime);
    
    writer.writeEnum(this.valueSource.getCode());
    writer.writeBoolean(isNullable());
    writer.writeBoolean(this.allowDiscrete);
    writer.writeBoolean(this.allowCustom);
    writer.writeBoolean(this.allowHidden);
    writer.writeBoolean(this.allowRange);
    writer.writeBoolean(this.requiredFlag);
    writer.writeWord(this.rangeCount);
    writer.writeBoolean(this.allowRangeDescription);
    writer.writeString(this.fieldId);
    writer.writeEnum(this.vendorType.getCode());
    writer.writeBoolean(this.sortDescriptionFlag);
    
    writer.writeEnum(this.sortType.getCode());
    writer.writeBoolean(this.sortDescending);
    for (int j = 0; j < count; j++) {
      String desc = getDescriptionAt(j);
      if (desc == null)
        writer.writeString(""); 
      else {
        writer.writeString(desc);
      }
    } 
  }
  
  /**
   * Writes the record that readDefinition parses. The order must match the reads there, because
   * the reader checks for remaining bytes before each optional group. Bounds and flags come from
   * the prompt, not from the local fields that writeState uses.
   */
  @Override
  void writeDefinition(RecordWriter writer) throws SaveLoadException, ArchiveException {
    writer.startRecord(122, 1793, 4);
    super.writeDefinition(writer);
    
    writer.writeWord(this.formatVersion);
    writer.writeString(getDefaultPromptText2());
    writer.writeBoolean(this.hidden);
    FieldLink viewerRef = null;
    
    // Only a non-empty field id is resolved to a link. With a LOV data source getFieldId is empty,
    // so a null link is written.
    String fieldId = getFieldId();
    if (fieldId != null && fieldId.length() > 0) {
      viewerRef = this.context.findFieldLink(fieldId);
    }
    
    ((ReportFieldManager)this.context).writeFieldLink(viewerRef, writer);
    
    ValueType type = getValueType();
    writer.writeEnum(type.value());
    int count = getValueCount();
    writer.writeWord(count);
    
    for (int i = 0; i < count; i++) {
      BaseFieldDef.writeValue(getValueAt(i), writer, type);
    }
    
    // readDefinition reads this flag as hasFormula and builds numeric bounds only when it is true.
    boolean rangeLimited = hasRangeLimit();
    writer.writeBoolean(rangeLimited);
    
    NumericValue maxVal = getMaxNumeric();
    NumericValue minVal = getMinNumeric();
    
    // Missing numeric bounds are written as fixed values, so both doubles are always present: a
    // large positive or negative double for number and currency, 65534 for a string max, and 0
    // otherwise.
    if (maxVal == null) {
      writer.writeDouble((type == ValueType.number || type == ValueType.currency) ? 3.4028234663852886E38D : ((type == ValueType.string) ? 65534.0D : 0.0D));
    } else {
      writer.writeDouble(maxVal.getDouble());
    } 
    if (minVal == null) {
      writer.writeDouble((type == ValueType.number || type == ValueType.currency) ? -3.4028234663852886E38D : 0.0D);
    } else {
      writer.writeDouble(minVal.getDouble());
    } 
    writer.writeString(getEditMask2());
    
    // The date, time and date-time groups are always written, as -1 markers for other types. For
    // the matching type, a missing bound becomes a fixed limit when the range is limited and -1
    // otherwise.
    if (!ValueType.date.equals(type)) {
      writer.writeInt(-1);
      writer.writeInt(-1);
    } else {
      
      DateValue minDateVal = getMinDate();
      DateValue maxDateVal = getMaxDate();
      
      if (minDateVal == null) {
        writer.writeInt(rangeLimited ? 2361330 : -1);
      } else {
        writer.writeInt(DateValue.getCRDate(minDateVal));
      } 
      
      if (maxDateVal == null) {
        writer.writeInt(rangeLimited ? 5373482 : -1);
      } else {
        writer.writeInt(DateValue.getCRDate(maxDateVal));
      } 
    } 
    
    if (!ValueType.time.equals(type)) {
      writer.writeInt(-1);
      writer.writeInt(-1);
    } else {
      
      TimeValue minTimeVal = getMinTime();
      TimeValue maxTimeVal = getMaxTime();
      
      if (minTimeVal == null) {
        writer.writeInt(rangeLimited ? 0 : -1);
      } else {
        writer.writeInt(TimeValue.getCRTime(minTimeVal));
      } 
      
      if (maxTimeVal == null) {
        writer.writeInt(rangeLimited ? 86399 : -1);
      } else {
        writer.writeInt(TimeValue.getCRTime(maxTimeVal));
      } 
    } 
    
    if (!ValueType.dateTime.equals(type)) {
      writer.writeInt(-1);
      writer.writeInt(-1);
      writer.writeInt(-1);
      writer.writeInt(-1);
    } else {
      
      DateTimeValue minDateTimeVal = getMinDateTime();
      DateTimeValue maxDateTimeVal = getMaxDateTime();
      
      if (minDateTimeVal == null) {
        writer.writeInt(rangeLimited ? 2361330 : -1);
        writer.writeInt(rangeLimited ? 0 : -1);
      } else {
        writer.writeInt(DateValue.getCRDate(minDateTimeVal.getDateValue()));
        
        writer.writeInt(TimeValue.getCRTime(minDateTimeVal.getTimeValue()));
      } 
      
      if (maxDateTimeVal == null) {
        writer.writeInt(rangeLimited ? 5373482 : -1);
        writer.writeInt(rangeLimited ? 86399 : -1);
      } else {
        writer.writeInt(DateValue.getCRDate(maxDateTimeVal.getDateValue()));
        
        writer.writeInt(TimeValue.getCRTime(maxDateTimeVal.getTimeValue()));
      } 
    } 
    
    writer.writeEnum(this.valueSource.getCode());
    writer.writeBoolean(isNullable());
    
    // Holds the forbids-custom flag, not the allow flag, and is forced false when a LOV data
    // source is present. readDefinition reads it back as forbidCustom.
    boolean allowCustomValue = forbidsCustomValue();
    if (hasLovDataSource()) {
      allowCustomValue = false;
    }
    
    writer.writeBoolean(allowCustomValue);
    
    writer.writeBoolean(allowsMultipleValues());
    // readDefinition reads the multi-value, discrete and range booleans as nullFlag, allowRange
    // and allowArray. The combined discrete-and-range flag written after fieldId makes the reader
    // set the last two.
    boolean dynamic = allowsDiscreteValues();
    writer.writeBoolean(dynamic);
    boolean cascading = allowsRangeValues();
    writer.writeBoolean(cascading);
    writer.writeBoolean(getRequiredFlag());
    writer.writeWord(getRangeCount());
    writer.writeBoolean(allowsRangeDescription());
    
    writer.writeString(this.fieldId);
    writer.writeBoolean((dynamic && cascading));
    writer.writeEnum(this.vendorType.getCode());
    
    // readDefinition reads this column-hidden flag into its descending variable and later passes
    // it to setDescriptionHidden.
    writer.writeBoolean(isColumnHidden());
    writer.writeEnum(getSortType().getCode());
    writer.writeBoolean(isSortedByDescription());
    
    for (int j = 0; j < count; j++) {
      String desc = getDescriptionAt(j);
      CrystalAssert.assertTrue((desc != null));
      if (desc == null) {
        writer.writeString("");
      } else {
        writer.writeString(desc);
      } 
    } 
    
    // The tail of the record: source kind, prompt field id, the legacy name (read back as a prompt
    // id), a constant false, the optional flag, and the two UUIDs written as most- then
    // least-significant halves.
    writer.writeEnum(this.sourceKind.getCode());
    writer.writeString(getFieldId());
    writer.writeString(this.legacyName);
    this.legacyName = null;
    writer.writeBoolean(false);
    writer.writeBoolean(isOptional());
    writer.writeLong(this.lovNetworkId.getMostSignificantBits());
    writer.writeLong(this.lovNetworkId.getLeastSignificantBits());
    // prompt and lovNetworkId are dereferenced here, so both must be set before writing.
    UUID promptUUID = this.prompt.getUUID();
    writer.writeLong(promptUUID.getMostSignificantBits());
    writer.writeLong(promptUUID.getLeastSignificantBits());
    
    writer.endRecord();
  }
  
  /**
   * Works in three phases. First it reads the record, checking bytesRemaining before each optional
   * group and keeping defaults for absent ones. Then it finds or creates the prompt. Finally it
   * pushes flags, sort and values into the prompt. Values and descriptions are held locally until
   * the prompt exists, because the pick list belongs to the prompt.
   */
  void readDefinition(RecordReader reader, List fieldRefList) throws SaveLoadException, ArchiveException {
    // The header version is compared with 1793 below to choose how stored values are decoded.
    RecordHeader header = reader.startRecord(122, 2304, 101);
    
    super.readBase(reader);
    this.formatVersion = reader.readWord();
    
    // From this point the context reports the version of the record being read.
    this.context.setFormatVersion(this.formatVersion);
    
    String promptText = reader.readString();
    this.hidden = reader.readBoolean();
    
    ((ReportFieldManager)this.context).readFieldRefs(fieldRefList, reader, this);
    ValueType type = ValueType.fromInt(reader.readEnum());
    int count = reader.readWord();
    List values = new ArrayList();
    
    for (int i = 0; i < count; i++) {
      
      // Values that fail to decode come back null and are kept as null entries, so each stays
      // paired with its description; null entries are skipped when the pick list is filled.
      CrystalValue value = BaseFieldDef.readValue(reader, type, (header.version >= 1793));
      
      values.add(value);
    } 
    
    boolean hasFormula = reader.readBoolean();
    double maxDouble = reader.readDouble();
    double minDouble = reader.readDouble();
    
    NumericValue maxNumeric = null;
    NumericValue minNumeric = null;
    
    // The two doubles become currency bounds for currency fields and number bounds for number and
    // string fields. Other types ignore them.
    if (hasFormula) {
      
      if (type == ValueType.currency) {
        maxNumeric = CurrencyValue.fromDouble(maxDouble);
        minNumeric = CurrencyValue.fromDouble(minDouble);
      } else if (type == ValueType.number || type == ValueType.string) {
        
        maxNumeric = NumberValue.fromDouble(maxDouble);
        minNumeric = NumberValue.fromDouble(minDouble);
      } 
    }
    
    if (type == ValueType.bool);
    
    String editMask = reader.readString();
    
    DateValue minDate = null;
    DateValue maxDate = null;
    TimeValue minTime = null;
    TimeValue maxTime = null;
    DateTimeValue minDateTime = null;
    DateTimeValue maxDateTime = null;
    
    // The eight ints arrive as min date, max date, min time, max time, then date and time for the
    // min date-time and for the max date-time, matching writeDefinition.
    if (reader.bytesRemaining() > 0) {
      
      int secondsPerDay = 86400;
      
      int tmpDate = reader.readInt();
      minDate = DateValue.fromCRDate(tmpDate);
      
      tmpDate = reader.readInt();
      maxDate = DateValue.fromCRDate(tmpDate);
      
      // Times are reduced modulo one day: 86400 becomes 0 and 90000 becomes 3600. The -1 marker
      // stays -1, because Java's remainder keeps the sign.
      int tmpTime = reader.readInt() % secondsPerDay;
      minTime = TimeValue.fromCRTime(tmpTime);
      
      tmpTime = reader.readInt() % secondsPerDay;
      maxTime = TimeValue.fromCRTime(tmpTime);
      
      tmpDate = reader.readInt();
      DateValue dateVal = DateValue.fromCRDate(tmpDate);
      tmpTime = reader.readInt() % secondsPerDay;
      TimeValue timeVal = TimeValue.fromCRTime(tmpTime);
      minDateTime = DateTimeValue.fromDateAndTimeValues(dateVal, timeVal);
      
      tmpDate = reader.readInt();
      dateVal = DateValue.fromCRDate(tmpDate);
      tmpTime = reader.readInt() % secondsPerDay;
      timeVal = TimeValue.fromCRTime(tmpTime);
      maxDateTime = DateTimeValue.fromDateAndTimeValues(dateVal, timeVal);
    } 
    
    boolean nullable = false;
    
    if (reader.bytesRemaining() > 0) {
      
      this.valueSource = ValueSource.fromCode(reader.readEnum());
      
      nullable = reader.readBoolean();
    } 
    
    boolean forbidCustom = false;
    
    if (reader.bytesRemaining() > 0) {
      forbidCustom = reader.readBoolean();
    } 
    
    boolean nullFlag = false;
    boolean allowRange = false;
    boolean allowArray = false;
    
    if (reader.bytesRemaining() > 0) {
      nullFlag = reader.readBoolean();
      allowRange = reader.readBoolean();
      allowArray = reader.readBoolean();
      // Both flags give the range-array type, allowArray alone gives the range type, and nullFlag
      // alone gives the array type.
      if (allowArray && nullFlag) {
        
        setFieldValueType(currentValueType().getRangeArrayValueType());
      }
      else if (allowArray) {
        
        setFieldValueType(currentValueType().getRangeValueType());
      }
      else if (nullFlag) {
        
        setFieldValueType(currentValueType().getArrayValueType());
      } 
    } 
    
    boolean requiredFlag = false;
    int rangeCount = 0;
    boolean allowRangeDescription = false;
    
    if (reader.bytesRemaining() > 0) {
      requiredFlag = reader.readBoolean();
      rangeCount = reader.readWord();
      
      if (reader.bytesRemaining() > 0) {
        allowRangeDescription = reader.readBoolean();
      }
    } 
    
    this.fieldId = this.name;
    if (reader.bytesRemaining() > 0) {
      this.fieldId = reader.readString();
    }
    
    // When set, this flag forces allowRange and allowArray on, whatever the earlier booleans said.
    if (reader.bytesRemaining() > 0 && reader.readBoolean()) {
      allowRange = true;
      allowArray = true;
    } 
    
    if (reader.bytesRemaining() > 0) {
      
      int vtypeCode = reader.readEnum();
      if (ParameterFieldDef.VendorType.isValidCode(vtypeCode)) {
        this.vendorType = ParameterFieldDef.VendorType.fromCode(vtypeCode);
      }
    } 
    
    SortOrder sortType = SortOrder.NO_SORT;
    
    int descending = 0;
    int sort = 0;
    
    // Boolean fields always end up with no sort and sort flag 0, whatever was stored.
    if (reader.bytesRemaining() > 0) {
      descending = reader.readBoolean() ? 1 : 0;
      sortType = SortOrder.fromCode(reader.readEnum());
      if (type == ValueType.bool) {
        
        sortType = SortOrder.NO_SORT;
      }
      
      sort = reader.readBoolean() ? 1 : 0;
      if (type == ValueType.bool) {
        
        sort = 0;
      } 
    } 
    
    List descriptions = new ArrayList();
    
    // One description is read for each stored value; when the record runs out, the rest get
    // an empty description.
    for (int j = 0; j < values.size(); j++) {
      
      String description = "";
      if (reader.bytesRemaining() > 0) {
        
        description = reader.readString();
      } 
      descriptions.add(description);
    } 
    
    if (reader.bytesRemaining() > 0) {
      // An unknown code leaves sourceKind as it was.
      PromptSource kind = PromptSource.fromCode(reader.readEnum());
      if (kind != null) {
        this.sourceKind = kind;
      }
    }
    
    String promptFieldId = "";
    
    if (reader.bytesRemaining() > 0) {
      
      promptFieldId = reader.readString();
      if (promptFieldId.length() > 0) {
        
        // A value that the split does not break into exactly two pieces is dropped.
        String[] tables = StringUtil2.split(promptFieldId, ".", 2);
        if (tables.length != 2)
        {
          promptFieldId = "";
        }
      } 
    } 
    
    String promptId = "";
    
    // This slot holds the legacy name written by writeDefinition, and a non-empty value starts the
    // repository lookup below. The boolean that follows it is read and discarded.
    if (reader.bytesRemaining() > 0) {
      
      promptId = reader.readString();
      reader.readBoolean();
    } 
    
    // The optional flag is skipped; nullability comes from the earlier nullable flag.
    if (reader.bytesRemaining() > 0) {
      
      reader.readBoolean();
    } 
    
    if (reader.bytesRemaining() > 0) {
      long lovNetworkId_l = reader.readLong();
      long lovNetworkId_r = reader.readLong();
      long propId_l = reader.readLong();
      long propId_r = reader.readLong();
      this.lovNetworkId = new UUID(lovNetworkId_l, lovNetworkId_r);
      this.promptId = new UUID(propId_l, propId_r);
    } 
    reader.endRecord();
    
    // A mask that needs a single value is dropped when values do not come from the fixed source.
    if (this.valueSource != ValueSource.FIXED && 
      EditMasks.requiresSingleValue(editMask)) {
      editMask = "";
    }
    
    boolean createPrompt = true;
    String enterpriseURI = null;
    
    // First choice is the prompt already registered under the stored UUIDs. Finding it cancels
    // both prompt creation and the legacy lookup by emptying promptId.
    if (this.promptId != null && this.lovNetworkId != null) {
      this
        .lovNetwork = (ILOVNetwork)this.context.getDocument().getPromptRepository().getObject(this.lovNetworkId);
      
      if (this.lovNetwork != null) {
        this.prompt = this.lovNetwork.getPrompt(this.promptId);
        
        if (this.prompt != null) {
          
          createPrompt = false;
          promptId = "";
        } 
      } 
    } 
    
    if (promptId.length() != 0) {
      PromptRepository provider = (PromptRepository)this.context.getDocument().getPromptRepository();
      
      IPromptMetaObject metaObject = provider.findMetaObject(promptId, CRPromptObjectType.Parameter);
      
      // A missing property means the parameter is not shown in the viewer.
      Integer showValue = (Integer)metaObject.getProperty("Int_ShowOnViewerPanel");
      this.viewerMode = (showValue == null) ? ParameterFieldDef.ViewerMode.DO_NOT_SHOW : ParameterFieldDef.ViewerMode.fromCode(showValue.intValue());
      
      Object object = metaObject.getObject();
      Parameter parameter = (Parameter)object;
      
      IPromptGroupConstraint promptGroupConstraint = parameter.getPromptGroupConstraint();
      if (promptGroupConstraint != null) {
        
        this.finishingLevel = promptGroupConstraint.getFinishingLevel();
        if (this.finishingLevel < 0) {
          this.finishingLevel = 0;
        }
      } 
      
      String promptGroupReference = parameter.getPromptGroupReference();
      
      // A local reference loads a hierarchical prompt from this document's repository. Any other
      // reference is kept as the enterprise URI.
      if (PromptConversions.isLocalReference(promptGroupReference)) {
        
        try {
          this.lovNetwork = loadHierarchicalPrompt(promptGroupReference, this.finishingLevel);
          if (this.lovNetwork == null)
          {
            // When the referenced network is missing, a new prompt is built from the record's
            // fields, without bounds.
            initPrompt(this.context, this.name, promptText, type, nullable, nullFlag, allowRange, allowArray, this.viewerMode, false, !forbidCustom, (CrystalValue)null, (CrystalValue)null, editMask, promptFieldId);
          }
        }
        catch (CRPromptingException e) {
          
          throw new SaveLoadException("JRC12002917", "", (ResourceMessages.getInstance()), "FailedToLoadPromptingObjectFromLocalRepository");
        }
        
        // Either loadHierarchicalPrompt or initPrompt has set prompt by this point, so the default
        // values have somewhere to go.
        this.prompt.setDefaultValues(parameter.getDefaultValues());
        
        createPrompt = false;
      }
      else {
        
        enterpriseURI = promptGroupReference;
      } 
      
      if (this.prompt != null && this.prompt instanceof Prompt)
      {
        ((Prompt)this.prompt).setFinishingLevel(this.finishingLevel);
      }
      
      // Loads the parameter object and looks the network up again by reference. A network found
      // here makes the creation below add a prompt to it instead of building a new network.
      if (createPrompt) {
        
        provider.loadObject(promptId);
        
        this.lovNetwork = (ILOVNetwork)provider.findObject(promptGroupReference, CRPromptObjectType.LovNetwork);
      } 
    } 
    
    if (createPrompt) {
      CrystalValue minVal; CrystalValue maxVal;
      // Bounds are picked by type code: 6, 7 and 11 use the numeric pair, 9 dates, 10 times and 15
      // date-times. Other types, boolean included, take none.
      switch (type.value()) {
        
        default:
          minVal = null;
          maxVal = null;
          break;
        
        case 6:
        case 7:
        case 11:
          minVal = minNumeric;
          maxVal = maxNumeric;
          break;
        
        case 9:
          minVal = minDate;
          maxVal = maxDate;
          break;
        
        case 10:
          minVal = minTime;
          maxVal = maxTime;
          break;
        
        case 15:
          minVal = minDateTime;
          maxVal = maxDateTime;
          break;
      } 
      
      // Without the range-limit flag, any stored bounds are dropped and the prompt starts
      // unbounded.
      if (!hasFormula) {
        
        maxVal = null;
        minVal = null;
      } 
      
      // An existing network gets a new blank prompt added to it. Without one, initPrompt creates
      // and registers a network.
      boolean hasLov = (this.lovNetwork != null);
      
      try {
        initPrompt(this.context, this.name, promptText, type, nullable, nullFlag, allowRange, allowArray, this.viewerMode, hasLov, !forbidCustom, minVal, maxVal, editMask, promptFieldId);
        
        ILOVNetwork networkObject = getLovNetwork();
        if (enterpriseURI != null)
        {
          // The enterprise URI recorded above is applied to the network once the prompt exists.
          networkObject.setEnterpriseURI(enterpriseURI);
        }
      } catch (CRPromptingException e) {
        
        throw new SaveLoadException("JRC12001321", "", e);
      } 
    } 
    
    // Code 0 means no sort, and the pick list keeps its default sorting.
    if (sortType.getCode() != 0) {
      applySortType(sortType, (sort != 0));
    }
    
    setRequiredFlag(requiredFlag);
    setRangeCount(rangeCount);
    setAllowRangeDescription(allowRangeDescription);
    // Boolean fields with fewer than two stored values get exactly TRUE and FALSE rows, discarding
    // any single stored value.
    if (type.value() == 8 && values.size() < 2)
    { clearValues();
      addPickListValue((CrystalValue)BooleanValue.TRUE, "", false);
      addPickListValue((CrystalValue)BooleanValue.FALSE, "", false); }
    else
    
    { int valueCount = values.size();
      // Stored values are added only when the pick list is empty, so a prompt found in the
      // repository keeps its existing rows.
      if (valueCount > 0 && getValueCount() == 0) {
        
        CrystalAssert.assertTrue((valueCount == descriptions.size()));
        
        for (int k = 0; k < valueCount; k++) {
          
          CrystalValue value = (CrystalValue)values.get(k);
          String description = (String)descriptions.get(k);
          
          if (value != null)
            addPickListValue(value, description, false);
        } 
      }  }
    
    values.clear();
    descriptions.clear();
    
    // Re-applies the standard column layout to whatever pick list the prompt has: value at index
    // 0, and description at index 1 when a second column exists.
    IPromptPickList pickList = getOrCreatePickList(this.prompt, true);
    if (pickList.getColumnCount() > 0) {
      pickList.setValueIndex(0);
    }
    if (pickList.getColumnCount() > 1) {
      pickList.setFirstDescriptionIndex(1);
    }
    
    // descending holds the column-hidden flag read from the record.
    setDescriptionHidden((descending != 0));
    setNullable(nullable);
    
    // A prompt without a name takes the field's name.
    String promptName = getPromptName();
    if (promptName == null || promptName.length() == 0) {
      setPromptLabel(getName());
    }
  }
  
  /**
   * Creates the bare instance and fills it entirely from the record. Any SaveLoadException from
   * readDefinition propagates, and no field is returned.
   */
  static ParameterFieldDef readFrom(RecordReader reader, FieldManager context, List fieldRefList) throws SaveLoadException, ArchiveException {
    ParameterFieldDef field = new ParameterFieldDef(context);
    field.readDefinition(reader, fieldRefList);
    
    return ( field);
  }
  
  public ParameterFieldDef.ViewerMode getViewerMode() {
    return ( this.viewerMode);
  }
  
  void setViewerMode(ParameterFieldDef.ViewerMode viewerMode) {
    this.viewerMode = viewerMode;
  }
  
  /**
   * Creates the prompt from option data, then applies the value-column visibility and pick-list
   * sort and the required, range-count and range-description settings from the same objects.
   */
  private void initFromNi(FieldManager context, String name, String labelIdName, boolean hidden, boolean nullFlag, PromptOptions ni, PickListInfo pickListInfo) throws CRPromptingException {
    PromptValueRange range = ni.getRange();
    CrystalValue minValue = range.getMin();
    CrystalValue maxValue = range.getMax();
    
    initPrompt(context, name, labelIdName, range.getValueType(), hidden, ni.isAllowMultipleValues(), ni.isAllowCustom(), ni.isAllowRange(), ni.getViewerMode(), nullFlag, !ni.isAllowMultipleFlag(), minValue, maxValue, range.getEditMask(), pickListInfo.getFieldId());
    
    setDescriptionHidden(pickListInfo.isValueColumnHidden());
    SortSpec sort = pickListInfo.getSortSpec();
    applySortType(sort.getSortOrder(), sort.isByDescription());
    setRequiredFlag(ni.isRequired());
    setRangeCount(ni.getRangeCount());
    setAllowRangeDescription(ni.isAllowRangeDescription());
  }
  
  /**
   * With useExistingNetwork, a blank Prompt is added to the current network, which must already be
   * set. Otherwise a network is created from the arguments, registered with the repository, and
   * its first prompt is taken. In both cases the UUIDs are refreshed and the finishing level is
   * copied onto concrete Prompt objects.
   */
  private void initPrompt(FieldManager context, String name, String labelIdPromptInfo, ValueType fieldValueType, boolean hasDefaultValue, boolean hasLovDataSource, boolean hasMultipleValues, boolean hasDiscreteValues, ParameterFieldDef.ViewerMode viewerMode, boolean useExistingNetwork, boolean allowCustomValue, CrystalValue minValue, CrystalValue maxValue, String mask, String promptId)
    throws CRPromptingException
  {
    PromptRepository provider = (PromptRepository)context.getDocument().getPromptRepository();
    this.viewerMode = viewerMode;
    if (useExistingNetwork) {
      this.prompt = new Prompt();
      this.lovNetwork.addPrompt(this.prompt);
    } else {
      this
        .lovNetwork = PromptConversions.createLovNetwork(name, labelIdPromptInfo, fieldValueType, hasDefaultValue, hasLovDataSource, hasMultipleValues, hasDiscreteValues, allowCustomValue, minValue, maxValue, mask, promptId);
      
      provider.addLovNetwork(this.lovNetwork);
      
      this.prompt = (IPrompt)this.lovNetwork.getAllPrompts().iterator().next();
    } 
    
    this.lovNetworkId = this.lovNetwork.getID();
    this.promptId = this.prompt.getUUID();
    this.lovNetworkId = this.lovNetwork.getID();
    if (this.prompt instanceof Prompt)
    {
      ((Prompt)this.prompt).setFinishingLevel(this.finishingLevel);
    }
  }
  
  /**
   * Codes 1, 3 and 5 sort ascending, 2, 4 and 6 descending, and 0 not at all. Any other code
   * throws IllegalArgumentException.
   */
  private static PromptSortType toPromptSortType(SortOrder sortType) {
    switch (sortType.getCode()) {
      
      case 1:
      case 3:
      case 5:
        return ( PromptSortType.Ascending);
      
      case 2:
      case 4:
      case 6:
        return ( PromptSortType.Descending);
      
      case 0:
        return ( PromptSortType.NoSort);
    } 
    
    throw new IllegalArgumentException();
  }
  
  /**
   * Expects exactly one reference, owned by this field. An index that is neither negative nor
   * 65535 is looked up, and that field's formula name becomes the prompt's field id. Otherwise the
   * prompt keeps its id.
   */
  @Override
  void resolveFieldRefs(List fieldRefList) {
    CrystalAssert.assertTrue((fieldRefList.size() == 1), "Failed Assert; fieldRefList.size () == 1");
    
    FieldRef fieldRef = (FieldRef)fieldRefList.get(0);
    CrystalAssert.assertTrue((fieldRef != null));
    CrystalAssert.assertTrue((this == fieldRef.parentFieldDef), "Failed Assert: this == fieldRef.parentFieldDef");
    
    ReportFieldManager pContext = (ReportFieldManager)getContext();
    BaseFieldDef pInfo = null;
    
    if (fieldRef.index >= 0 && fieldRef.index != 65535) {
      
      pInfo = pContext.getFieldDef(fieldRef.kind, fieldRef.index);
      
      CrystalAssert.assertTrue((pInfo != null));
      if (pInfo != null)
        setPromptFieldId(pInfo.getFormulaFieldName()); 
    } 
  }
  
  void setMinNumeric(NumericValue newValue) {
    this.minNumeric = newValue;
  }
  
  void setMaxNumeric(NumericValue newValue) {
    this.maxNumeric = newValue;
  }
  
  /**
   * Example: with isRange only, a number type becomes its range type. With both flags it becomes
   * the range-array type, and with neither it is returned unchanged.
   */
  static ValueType resolveValueType(ValueType valueType, boolean isRange, boolean isArray) {
    if (isRange && isArray)
      return ( valueType.getRangeArrayValueType()); 
    if (isRange)
      return ( valueType.getRangeValueType()); 
    if (isArray) {
      return ( valueType.getArrayValueType());
    }
    return ( valueType);
  }
  
  /**
   * The name goes into the next writeDefinition only, because that call clears it.
   */
  @Deprecated
  public void setLegacyName(String legacyName) {
    this.legacyName = legacyName;
  }
}
