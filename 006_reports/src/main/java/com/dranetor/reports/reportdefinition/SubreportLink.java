/*
 * Defines a prompted parameter field: its caption, its allowed values with their descriptions,
 * numeric bounds, date and time limits, many prompting flags, and the binary layouts it is written
 * and read in. Its names are shown with a '?' prefix. Each instance takes an id from a static
 * counter while holding a lock on its class, and readFields moves that counter past any id it
 * loads. setValueType2 and the range, null and discrete setters keep the inherited value type in
 * step with the flags. writeField writes a framed record, writeType writes unframed content, and
 * readFields accepts records whose later sections are missing and uses defaults for them.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.serialization.BlockHeader;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;

import java.util.ArrayList;
import java.util.List;

public class SubreportLink extends FieldDefinition2 {
   /**
    * Shared by all instances; read and incremented only inside synchronized blocks on the runtime
    * class.
    */
   private static int instanceCounter = 0;
   /**
    * The same character appears as a literal in prefixName, getBaseName and getCustomOrBaseText.
    */
   public static final char fieldPrefix = '?';
   /**
    * Written by writeField and writeType, and replaced by the stored id when readFields runs.
    */
   private int instanceId = 0;
   private String caption = "";
   private boolean suppressBlank = false;
   /**
    * Bounds are reset to zero by setDefaultText when it stores non-empty text, and by readFields
    * when the stored type is NO_VALUE.
    */
   private double lowerBound = (double)0.0F;
   private double upperBound = (double)0.0F;
   private String defaultText = "";
   /**
    * Each of the date and time limits is null when unset; the writers store a null limit as -1.
    */
   private DateValue startDate = null;
   private DateValue endDate = null;
   private TimeValue startTime = null;
   private TimeValue endTime = null;
   private DateTimeValue startDateTime = null;
   private DateTimeValue endDateTime = null;
   /**
    * Parallel to valueDescriptions: entry i of each list belongs to the same value, and addValue
    * and clearValues change both together.
    */
   private List values = new ArrayList();
   private ParameterType valueMode;
   private VendorType vendor;
   private boolean visible;
   private boolean allowMultiple;
   private String formulaText;
   private boolean allowNull;
   private boolean allowDiscrete;
   private boolean allowRange;
   private boolean editable;
   private boolean includeNull;
   private boolean promptOnEntry;
   private int sortOrder;
   private boolean allowCustom;
   private List valueDescriptions;
   private boolean hasDefault;
   private boolean limitToList;
   private SortMethod valueSource;
   private String promptText;
   private ParameterKind parameterKind;

   /**
    * Used only by readParameterField; readFields then fills the fields, and it replaces the id
    * drawn here, though the counter has already advanced.
    */
   private SubreportLink(FieldManagerBase manager) {
      super(manager);
      this.valueMode = ParameterType.REPORT_PARAM;
      this.vendor = VendorType.unknownInstance;
      this.visible = true;
      this.allowMultiple = false;
      this.formulaText = "";
      this.allowNull = false;
      this.allowDiscrete = false;
      this.allowRange = false;
      this.editable = true;
      this.includeNull = false;
      this.promptOnEntry = false;
      this.sortOrder = 0;
      this.allowCustom = true;
      this.valueDescriptions = new ArrayList();
      this.hasDefault = false;
      this.limitToList = false;
      this.valueSource = SortMethod.NO_SORT;
      this.promptText = "";
      synchronized(this.getClass()) {
         this.instanceId = instanceCounter++;
      }
   }

   /**
    * Sets the defaults first and then overrides them with the arguments; vendor stays unknown, and
    * promptText is taken from name. setValueType2 runs before setFormulaText and before the values
    * are added, because a change of type clears both the formula text and the value lists.
    */
   public SubreportLink(FieldManagerBase manager, String name, ValueType valueType, String caption, List initialValues, boolean allowMultiple, String formulaText, boolean allowNull, boolean allowRange, boolean editable, boolean includeNull, boolean allowDiscrete, boolean promptOnEntry, int sortOrder, boolean allowCustom, boolean suppressBlank, double lowerBound, double upperBound, String defaultText, DateValue startDate, DateValue endDate, TimeValue startTime, TimeValue endTime, DateTimeValue startDateTime, DateTimeValue endDateTime, ParameterType valueMode, boolean visible, List descriptions, boolean hasDefault, SortMethod valueSource, boolean limitToList) {
      super(manager);
      this.valueMode = ParameterType.REPORT_PARAM;
      this.vendor = VendorType.unknownInstance;
      this.visible = true;
      this.allowMultiple = false;
      this.formulaText = "";
      this.allowNull = false;
      this.allowDiscrete = false;
      this.allowRange = false;
      this.editable = true;
      this.includeNull = false;
      this.promptOnEntry = false;
      this.sortOrder = 0;
      this.allowCustom = true;
      this.valueDescriptions = new ArrayList();
      this.hasDefault = false;
      this.limitToList = false;
      this.valueSource = SortMethod.NO_SORT;
      this.promptText = "";
      this.caption = caption;
      this.allowMultiple = allowMultiple;
      this.allowNull = allowNull;
      this.suppressBlank = suppressBlank;
      this.lowerBound = lowerBound;
      this.upperBound = upperBound;
      this.defaultText = defaultText;
      this.startDate = startDate;
      this.endDate = endDate;
      this.startTime = startTime;
      this.endTime = endTime;
      this.startDateTime = startDateTime;
      this.endDateTime = endDateTime;
      this.valueMode = valueMode;
      this.visible = visible;
      this.allowRange = allowRange;
      this.editable = editable;
      this.includeNull = includeNull;
      this.allowDiscrete = allowDiscrete;
      this.promptOnEntry = promptOnEntry;
      this.sortOrder = sortOrder;
      this.allowCustom = allowCustom;
      this.vendor = VendorType.unknownInstance;
      this.hasDefault = hasDefault;
      this.valueSource = valueSource;
      this.limitToList = limitToList;
      this.fieldName = name;
      this.promptText = name;
      this.setValueType2(valueType);
      synchronized(this.getClass()) {
         this.instanceId = instanceCounter++;
      }
      this.setFormulaText(formulaText);
      // A null list adds no values. When descriptions is given it needs at least as many entries
      // as initialValues; a null descriptions list pairs each value with "", so three values give
      // three empty descriptions.
      if (initialValues != null) {
         int count = initialValues.size();

         for(int i = 0; i < count; ++i) {
            String description = "";
            if (descriptions != null) {
               description = (String)descriptions.get(i);
            }

            this.addValue((Value)initialValues.get(i), description);
         }
      }

   }

   public Expression getFormulaSource() {
      // Uses the bare name without the '?' prefix.
      return StringLiteral.create(this.fieldName);
   }

   public boolean getVisible() {
      return this.visible;
   }

   public boolean getAllowMultiple() {
      return this.allowMultiple;
   }

   public boolean isGeneric() {
      return true;
   }

   public boolean isTryKind() {
      return true;
   }

   /**
    * For example "Region" becomes "{?Region}".
    */
   public static String wrapInBraces(String name) {
      return (new StringBuffer()).append("{").append(prefixName(name)).append("}").toString();
   }

   String getRawName() {
      return prefixName(this.fieldName);
   }

   static String prefixName(String name) {
      return (new StringBuffer()).append('?').append(name).toString();
   }

   /**
    * Builds the same text as getRawName, but is public.
    */
   public String getBaseName() {
      return (new StringBuffer()).append('?').append(this.fieldName).toString();
   }

   public String getCaption() {
      return this.caption;
   }

   void setCaption(String caption) {
      this.caption = caption;
   }

   public int getValueCount() {
      return this.values.size();
   }

   public Value getValue(int index) {
      return (Value)this.values.get(index);
   }

   void addValue(Value value, String description) {
      this.values.add(value);
      this.valueDescriptions.add(description);
   }

   /**
    * The length check runs only when there is something to clear, so empty lists pass without it.
    */
   void clearValues() {
      int count = this.values.size();
      if (count != 0) {
         CrystalAssert.check(count == this.valueDescriptions.size());
         this.values.clear();
         this.valueDescriptions.clear();
      }

   }

   /**
    * Does nothing when the type is unchanged. On a change it drops all values and the formula text
    * and sets a value size from the type's size code, with a fixed fallback for STRING when that
    * size is zero; the size must end up positive. Flags are adjusted after setValueType, because
    * setAllowRange and setIncludeNull rewrite the new type. Moving to NO_VALUE turns off range and
    * null, and moving away from NO_VALUE resets prompt-on-entry, sort order and custom entry.
    * VALUE_TYPE is then raised with the old type.
    */
   void setValueType2(ValueType newType) {
      ValueType oldType = this.getValueType();
      if (newType != oldType) {
         this.clearValues();
         this.formulaText = "";
         int size = FieldMaskFactory.getValueSize(newType.getSizeCode());
         if (size == 0 && newType == ValueType.STRING) {
            size = 131070;
         }

         CrystalAssert.check(size > 0);
         this.setValueType(newType);
         this.setValueSize(size);
         if (newType == ValueType.NO_VALUE) {
            this.setAllowRange(false);
            this.setIncludeNull(false);
         } else if (oldType == ValueType.NO_VALUE) {
            this.setPromptOnEntry(false);
            this.setSortOrder(0);
            this.setAllowCustom(true);
         }

         this.raise(ObjectKey.VALUE_TYPE, oldType);
      }

   }

   public int getId() {
      return this.instanceId;
   }

   public String getFormulaText2() {
      return this.formulaText;
   }

   void setFormulaText(String formulaText) {
      this.formulaText = formulaText;
   }

   /**
    * Writes record 122: the inherited field data, id, caption and multiple flag, a data table, the
    * values in the default format, then bounds, dates, flags, one description per value, and
    * optionally the kind. The order must match what readFields loads.
    */
   void writeField(ITslvOutputRecordArchive writer) throws ReportException, ArchiveException {
      writer.startRecord(122, 1793, 4);
      super.writeField(writer);
      writer.storeInt32(this.instanceId);
      writer.storeString(this.caption);
      writer.storeBoolean(this.allowMultiple);
      DataTable table = null;
      // A data table is looked up by the formula text only when that text is non-empty; otherwise
      // null is passed to writeDataTable.
      if (this.formulaText != null && this.formulaText.length() > 0) {
         table = this.parent.getDatabaseFieldByName(this.formulaText);
      }

      ((com.jalrolor.reports.reportdefinition.FieldDefinitionArchiver)this.parent).writeDataTable(table, writer);
      ValueType format = this.getDefaultFormat();
      writer.storeInt8u(format.getCode());
      int count = this.getValueCount();
      writer.storeInt32(count);

      for(int i = 0; i < count; ++i) {
         FieldDefinition2.writeValue(this.getValue(i), writer, format);
      }

      writer.storeBoolean(this.suppressBlank);
      writer.storeDouble(this.upperBound);
      writer.storeDouble(this.lowerBound);
      writer.storeString(this.defaultText);
      // Dates and times are written as integer codes, with -1 standing for an unset limit; each
      // date-time takes two slots, date then time.
      if (this.startDate == null) {
         writer.storeInt32(-1);
      } else {
         writer.storeInt32(DateValue.getCRDate(this.startDate));
      }

      if (this.endDate == null) {
         writer.storeInt32(-1);
      } else {
         writer.storeInt32(DateValue.getCRDate(this.endDate));
      }

      if (this.startTime == null) {
         writer.storeInt32(-1);
      } else {
         writer.storeInt32(TimeValue.getCRTime(this.startTime));
      }

      if (this.endTime == null) {
         writer.storeInt32(-1);
      } else {
         writer.storeInt32(TimeValue.getCRTime(this.endTime));
      }

      if (this.startDateTime == null) {
         writer.storeInt32(-1);
         writer.storeInt32(-1);
      } else {
         writer.storeInt32(DateValue.getCRDate(this.startDateTime.getDateValue()));
         writer.storeInt32(TimeValue.getCRTime(this.startDateTime.getTimeValue()));
      }

      if (this.endDateTime == null) {
         writer.storeInt32(-1);
         writer.storeInt32(-1);
      } else {
         writer.storeInt32(DateValue.getCRDate(this.endDateTime.getDateValue()));
         writer.storeInt32(TimeValue.getCRTime(this.endDateTime.getTimeValue()));
      }

      writer.storeInt8u(this.valueMode.getValue());
      writer.storeBoolean(this.visible);
      writer.storeBoolean(this.allowNull);
      // readFields loads this slot into allowRange, and the slot after editable into includeNull,
      // though here they come from isTryType() and isByteType().
      writer.storeBoolean(this.isTryType());
      writer.storeBoolean(this.editable);
      writer.storeBoolean(this.isByteType());
      writer.storeBoolean(this.promptOnEntry);
      writer.storeInt32(this.sortOrder);
      writer.storeBoolean(this.allowCustom);
      writer.storeString(this.promptText);
      writer.storeBoolean(this.allowDiscrete);
      writer.storeInt8u(this.vendor.getCode());
      writer.storeBoolean(this.hasDefault);
      writer.storeInt8u(this.valueSource.getValue());
      writer.storeBoolean(this.limitToList);

      // One description per value, so the reader can pair them by position.
      for(int i = 0; i < count; ++i) {
         writer.storeString(this.getValueDescription(i));
      }

      // The kind and formula text are appended only when a kind is set; readers detect them by the
      // bytes left in the record.
      if (this.parameterKind != null) {
         writer.storeInt8u(this.parameterKind.getCode());
         writer.storeString(this.getFormulaText2());
      }

      writer.endRecord();
   }

   /**
    * Writes no record frame. It stores the name and formula text as plain strings rather than a
    * table reference, puts allowNull before suppressBlank, and writes a null valueSource as 0.
    */
   void writeType(ITslvOutputRecordArchive writer) throws ReportException, ArchiveException {
      super.writeType(writer);
      writer.storeString(this.fieldName);
      writer.storeInt32(this.instanceId);
      writer.storeString(this.caption);
      writer.storeBoolean(this.allowMultiple);
      writer.storeString(this.formulaText);
      ValueType valueType = this.getDefaultValueType();
      writer.storeInt8u(valueType.getCode());
      int count = this.getValueCount();
      writer.storeInt32(count);

      for(int i = 0; i < count; ++i) {
         FieldDefinition2.writeValue(this.getValue(i), writer, valueType);
      }

      writer.storeBoolean(this.allowNull);
      writer.storeBoolean(this.suppressBlank);
      writer.storeDouble(this.upperBound);
      writer.storeDouble(this.lowerBound);
      writer.storeString(this.defaultText);
      if (this.startDate == null) {
         writer.storeInt32(-1);
      } else {
         writer.storeInt32(DateValue.getCRDate(this.startDate));
      }

      if (this.endDate == null) {
         writer.storeInt32(-1);
      } else {
         writer.storeInt32(DateValue.getCRDate(this.endDate));
      }

      if (this.startTime == null) {
         writer.storeInt32(-1);
      } else {
         writer.storeInt32(TimeValue.getCRTime(this.startTime));
      }

      if (this.endTime == null) {
         writer.storeInt32(-1);
      } else {
         writer.storeInt32(TimeValue.getCRTime(this.endTime));
      }

      if (this.startDateTime == null) {
         writer.storeInt32(-1);
         writer.storeInt32(-1);
      } else {
         writer.storeInt32(DateValue.getCRDate(this.startDateTime.getDateValue()));
         writer.storeInt32(TimeValue.getCRTime(this.startDateTime.getTimeValue()));
      }

      if (this.endDateTime == null) {
         writer.storeInt32(-1);
         writer.storeInt32(-1);
      } else {
         writer.storeInt32(DateValue.getCRDate(this.endDateTime.getDateValue()));
         writer.storeInt32(TimeValue.getCRTime(this.endDateTime.getTimeValue()));
      }

      writer.storeInt8u(this.valueMode.getValue());
      writer.storeBoolean(this.visible);
      writer.storeBoolean(this.allowRange);
      writer.storeBoolean(this.editable);
      writer.storeBoolean(this.includeNull);
      writer.storeBoolean(this.allowDiscrete);
      writer.storeBoolean(this.promptOnEntry);
      writer.storeInt32(this.sortOrder);
      writer.storeBoolean(this.allowCustom);
      writer.storeString(this.promptText);
      writer.storeInt8u(this.vendor.getCode());
      writer.storeBoolean(this.hasDefault);
      writer.storeInt8u(this.valueSource == null ? 0 : this.valueSource.getValue());
      writer.storeBoolean(this.limitToList);

      for(int i = 0; i < count; ++i) {
         writer.storeString(this.getValueDescription(i));
      }

   }

   /**
    * Builds an empty link and fills it from the stream through readFields.
    */
   static SubreportLink readParameterField(ITslvInputRecordArchive reader, FieldManagerBase manager, List fieldRefs) throws ReportException, ArchiveException {
      SubreportLink link = new SubreportLink(manager);
      link.readFields(reader, fieldRefs);
      return link;
   }

   /**
    * Values that read back as null are dropped, so fewer values than the stored count can be kept.
    * Descriptions are read one per kept value, and the pairs are added only after the whole record
    * is consumed.
    */
   void readFields(ITslvInputRecordArchive reader, List fieldRefs) throws ReportException, ArchiveException {
      BlockHeader header = reader.loadRecord(122, 2304, 101);
      super.readField(reader);
      this.instanceId = reader.loadInt32();
      // keep later instances from reusing an id read from the stream
      synchronized(this.getClass()) {
         // Example: loading id 7 while the counter is 3 moves the counter to 8, so the next
         // instance gets 8.
         if (instanceCounter < this.instanceId + 1) {
            instanceCounter = this.instanceId + 1;
         }
      }

      this.caption = reader.loadString();
      this.allowMultiple = reader.loadBoolean();
      ((com.jalrolor.reports.reportdefinition.FieldDefinitionArchiver)this.parent).readFieldRefs(fieldRefs, reader, this);
      ValueType valueType = ValueType.fromCode(reader.loadInt8u());
      int count = reader.loadInt32();
      ArrayList loadedValues = new ArrayList();

      for(int i = 0; i < count; ++i) {
         // The header version decides how readValue decodes each value.
         Value value = FieldDefinition2.readValue(reader, valueType, header.version >= 1793);
         if (value != null) {
            loadedValues.add(value);
         }
      }

      this.suppressBlank = reader.loadBoolean();
      this.upperBound = reader.loadDouble();
      this.lowerBound = reader.loadDouble();
      // A NO_VALUE parameter keeps no bounds, whatever the stream holds.
      if (valueType == ValueType.NO_VALUE) {
         this.upperBound = (double)0.0F;
         this.lowerBound = (double)0.0F;
      }

      this.defaultText = reader.loadString();
      // the remaining sections are optional and only present in newer streams
      if (reader.getNBytesLeftInRecord() > 0) {
         // time codes are reduced to seconds within one day
         int secondsPerDay = 86400;
         this.startDate = DateValue.fromCRDate(reader.loadInt32());
         this.endDate = DateValue.fromCRDate(reader.loadInt32());
         this.startTime = TimeValue.fromCRTime(reader.loadInt32() % secondsPerDay);
         this.endTime = TimeValue.fromCRTime(reader.loadInt32() % secondsPerDay);
         // Each date-time is read as a date code followed by a time code, matching the two slots
         // the writers produce.
         this.startDateTime = DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(reader.loadInt32()), TimeValue.fromCRTime(reader.loadInt32() % secondsPerDay));
         this.endDateTime = DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(reader.loadInt32()), TimeValue.fromCRTime(reader.loadInt32() % secondsPerDay));
      }

      if (reader.getNBytesLeftInRecord() > 0) {
         this.valueMode = ParameterType.of(reader.loadInt8u());
         // QUERY_PARAM is mapped to DB_TABLE_PARAM on load.
         if (this.valueMode == ParameterType.QUERY_PARAM) {
            this.valueMode = ParameterType.DB_TABLE_PARAM;
         }

         this.visible = reader.loadBoolean();
      }

      // Report parameters are forced visible, whether or not the visibility section was present.
      if (this.valueMode == ParameterType.REPORT_PARAM) {
         this.visible = true;
      }

      if (reader.getNBytesLeftInRecord() > 0) {
         this.allowNull = reader.loadBoolean();
      }

      if (reader.getNBytesLeftInRecord() > 0) {
         this.allowRange = reader.loadBoolean();
         this.editable = reader.loadBoolean();
         this.includeNull = reader.loadBoolean();
         // The stored flags decide the value type: range and null together give withRangeAndNull,
         // null alone gives withNull, range alone gives withRange, and neither leaves the type
         // unchanged.
         if (this.includeNull && this.allowRange) {
            this.setValueType(this.getValueType().withRangeAndNull());
         } else if (this.includeNull) {
            this.setValueType(this.getValueType().withNull());
         } else if (this.allowRange) {
            this.setValueType(this.getValueType().withRange());
         }
      }

      if (reader.getNBytesLeftInRecord() > 0) {
         this.promptOnEntry = reader.loadBoolean();
         this.sortOrder = reader.loadInt32();
         // allowCustom is read only when bytes remain after the sort order; otherwise the default
         // stays.
         if (reader.getNBytesLeftInRecord() > 0) {
            this.allowCustom = reader.loadBoolean();
         }
      }

      // The field name is the prompt text when the record carries none.
      this.promptText = this.fieldName;
      if (reader.getNBytesLeftInRecord() > 0) {
         this.promptText = reader.loadString();
      }

      if (reader.getNBytesLeftInRecord() > 0) {
         this.allowDiscrete = reader.loadBoolean();
      }

      if (reader.getNBytesLeftInRecord() > 0) {
         int vendorCode = reader.loadInt8u();
         // Unknown codes are ignored and leave the unknown vendor in place, which keeps fromCode
         // away from its assertion branch.
         if (VendorType.isValidCode(vendorCode)) {
            this.vendor = VendorType.fromCode(vendorCode);
         }
      }

      if (reader.getNBytesLeftInRecord() > 0) {
         this.hasDefault = reader.loadBoolean();
         this.valueSource = SortMethod.fromValue(reader.loadInt8u());
         // For NO_VALUE parameters, valueSource and limitToList are forced back to NO_SORT and
         // false.
         if (valueType == ValueType.NO_VALUE) {
            this.valueSource = SortMethod.NO_SORT;
         }

         this.limitToList = reader.loadBoolean();
         if (valueType == ValueType.NO_VALUE) {
            this.limitToList = false;
         }
      }

      ArrayList descriptions = new ArrayList();

      for(int i = 0; i < loadedValues.size(); ++i) {
         String description = "";
         // A record that ends early leaves the remaining descriptions as "".
         if (reader.getNBytesLeftInRecord() > 0) {
            description = reader.loadString();
         }

         descriptions.add(description);
      }

      if (reader.getNBytesLeftInRecord() > 0) {
         // An unknown code gives a null kind, so a later writeField omits the kind and formula
         // text.
         this.parameterKind = ParameterKind.fromCode(reader.loadInt8u());
      }

      if (reader.getNBytesLeftInRecord() > 0) {
         this.setFormulaText(reader.loadString());
      }

      // Skips whatever this version doesn't read, so newer records still load.
      reader.skipRestOfRecord();

      for(int i = 0; i < loadedValues.size(); ++i) {
         this.addValue((Value)loadedValues.get(i), (String)descriptions.get(i));
      }

   }

   /**
    * Expects exactly one reference owned by this link. A non-negative index resolves a field
    * through the parent codec and copies its formula name into the formula text; a negative index
    * leaves the formula text unchanged.
    */
   void applyFieldRef(List fieldRefs) {
      CrystalAssert.check(fieldRefs.size() == 1, "Failed Assert; fieldRefList.size () == 1");
      ReportPartRef fieldRef = (ReportPartRef)fieldRefs.get(0);
      CrystalAssert.check(fieldRef != null);
      CrystalAssert.check(this == fieldRef.owner, "Failed Assert: this == fieldRef.parentFieldDef");
      com.jalrolor.reports.reportdefinition.FieldDefinitionArchiver codec = (com.jalrolor.reports.reportdefinition.FieldDefinitionArchiver)this.getParent();
      Object value = null;
      if (fieldRef.index >= 0) {
         FieldDefinition2 field = codec.findFieldAt(fieldRef.state, fieldRef.index);
         CrystalAssert.check(field != null);
         if (field != null) {
            this.setFormulaText(field.getFormulaName());
         }
      }

   }

   public double getLowerBound() {
      return this.lowerBound;
   }

   void setLowerBound(double lowerBound) {
      this.lowerBound = lowerBound;
   }

   public double getUpperBound() {
      return this.upperBound;
   }

   void setUpperBound(double upperBound) {
      this.upperBound = upperBound;
   }

   public boolean getSuppressBlank() {
      return this.suppressBlank;
   }

   void setSuppressBlank(boolean suppressBlank) {
      this.suppressBlank = suppressBlank;
   }

   public String getDefaultText() {
      return this.defaultText;
   }

   /**
    * Returns false without changing anything only when text is already set and the default format
    * is not STRING. Otherwise it stores the text, and non-empty text also clears suppressBlank,
    * both bounds and hasDefault; for example, setting "abc" on a blank link returns true and
    * leaves both bounds at 0.
    */
   boolean setDefaultText(String defaultText) {
      if (this.defaultText.length() > 0 && this.getDefaultFormat() != ValueType.STRING) {
         return false;
      } else {
         this.defaultText = defaultText;
         if (this.defaultText.length() > 0) {
            this.setSuppressBlank(false);
            this.setLowerBound((double)0.0F);
            this.setUpperBound((double)0.0F);
            this.setHasDefault(false);
         }

         return true;
      }
   }

   public DateValue getStartDate() {
      return this.startDate;
   }

   void setStartDate(DateValue startDate) {
      this.startDate = startDate;
   }

   public DateValue getEndDate() {
      return this.endDate;
   }

   void setEndDate(DateValue endDate) {
      this.endDate = endDate;
   }

   public TimeValue getStartTime() {
      return this.startTime;
   }

   void setStartTime(TimeValue startTime) {
      this.startTime = startTime;
   }

   public TimeValue getEndTime() {
      return this.endTime;
   }

   void setEndTime(TimeValue endTime) {
      this.endTime = endTime;
   }

   public DateTimeValue getStartDateTime() {
      return this.startDateTime;
   }

   void setStartDateTime(DateTimeValue startDateTime) {
      this.startDateTime = startDateTime;
   }

   public DateTimeValue getEndDateTime() {
      return this.endDateTime;
   }

   void setEndDateTime(DateTimeValue endDateTime) {
      this.endDateTime = endDateTime;
   }

   public boolean getAllowNull() {
      return this.allowNull;
   }

   void setAllowNull(boolean allowNull) {
      this.allowNull = allowNull;
   }

   void setVisible(boolean visible) {
      this.visible = visible;
   }

   public ParameterType getValueMode() {
      return this.valueMode;
   }

   public boolean isSpecialMode() {
      // True for table and connection parameters only.
      return this.valueMode == ParameterType.DB_TABLE_PARAM || this.valueMode == ParameterType.DB_CONNECTION_PARAM;
   }

   void setValueMode(ParameterType valueMode) {
      this.valueMode = valueMode;
   }

   VendorType getVendor() {
      return this.vendor;
   }

   void setVendor(VendorType vendor) {
      this.vendor = vendor;
   }

   boolean isNewMode() {
      return this.valueMode == ParameterType.REPORT_PARAM;
   }

   boolean isAutoMode() {
      // Report and table parameters count; connection and other modes do not.
      return this.valueMode == ParameterType.REPORT_PARAM || this.valueMode == ParameterType.DB_TABLE_PARAM;
   }

   /**
    * Changes only the range part of the value type; unlike setAllowRange, it leaves the allowRange
    * flag unchanged.
    */
   void applyRangeFlag(boolean range) {
      this.isTryType();
      this.setValueType(range ? this.getValueType().withRange() : this.getValueType().plain());
   }

   /**
    * Turning null off also clears allowDiscrete, so the two flags never end up with discrete on
    * and null off through this setter.
    */
   void setIncludeNull(boolean includeNull) {
      this.isByteType();
      this.setValueType(includeNull ? this.getValueType().withNull() : this.getValueType().withoutNull());
      if (!includeNull) {
         this.allowDiscrete = false;
      }

      this.includeNull = includeNull;
   }

   public boolean getAllowDiscrete() {
      return this.allowDiscrete;
   }

   /**
    * Enabling discrete values adds null to the value type; disabling it leaves the type alone.
    */
   void setAllowDiscrete(boolean allowDiscrete) {
      boolean previous = this.allowDiscrete;
      if (allowDiscrete) {
         this.setValueType(this.getValueType().withNull());
      }

      this.allowDiscrete = allowDiscrete;
   }

   public boolean getAllowRange() {
      return this.allowRange;
   }

   /**
    * Stores the flag first, then derives the type from it: withRange when on, plain when off.
    */
   void setAllowRange(boolean allowRange) {
      boolean previous = this.allowRange;
      this.allowRange = allowRange;
      this.setValueType(this.allowRange ? this.getValueType().withRange() : this.getValueType().plain());
   }

   public boolean getEditable() {
      return this.editable;
   }

   public boolean getIncludeNull() {
      return this.includeNull;
   }

   public boolean getPromptOnEntry() {
      return this.promptOnEntry;
   }

   void setPromptOnEntry(boolean promptOnEntry) {
      boolean previous = this.promptOnEntry;
      this.promptOnEntry = promptOnEntry;
   }

   public int getSortOrder() {
      return this.sortOrder;
   }

   void setSortOrder(int sortOrder) {
      int previous = this.sortOrder;
      this.sortOrder = sortOrder;
   }

   public boolean getAllowCustom() {
      return this.allowCustom;
   }

   void setAllowCustom(boolean allowCustom) {
      boolean previous = this.allowCustom;
      this.allowCustom = allowCustom;
   }

   String getPromptText() {
      return this.promptText;
   }

   void setPromptText(String promptText) {
      this.promptText = promptText;
   }

   public boolean getHasDefault() {
      return this.hasDefault;
   }

   public SortMethod getValueSource() {
      return this.valueSource;
   }

   public boolean getLimitToList() {
      return this.limitToList;
   }

   void setHasDefault(boolean hasDefault) {
      this.hasDefault = hasDefault;
   }

   /**
    * Always stores both settings. The follow-up runs only when notify is set, values exist and at
    * least one setting changed: it asserts that a manager and report definition exist and calls
    * getPrinterSettings on the definition.
    */
   void updateValueSource(SortMethod valueSource, boolean limitToList, boolean notify) {
      SortMethod oldSource = this.valueSource;
      boolean oldLimit = this.limitToList;
      this.valueSource = valueSource;
      this.limitToList = limitToList;
      if (notify && this.getValueCount() != 0) {
         if (oldSource != valueSource || oldLimit != this.limitToList) {
            FieldManagerBase manager = this.getParent();
            CrystalAssert.check(manager != null);
            com.jalrolor.reports.reportdefinition.ReportDefinition document = (com.jalrolor.reports.reportdefinition.ReportDefinition)manager.getReportDefinition();
            CrystalAssert.check(document != null);
            document.getPrinterSettings();
         }

      }
   }

   /**
    * The index must be below getValueCount, because both lists share positions.
    */
   public String getValueDescription(int index) {
      return (String)this.valueDescriptions.get(index);
   }

   void setValueDescription(int index, String description) {
      this.valueDescriptions.set(index, description);
   }

   public String getCustomOrBaseText() {
      // Delegates to the inherited method with the same '?' prefix.
      return super.getTextAfterPrefix('?');
   }

   /**
    * Vendor codes 0 and 1 map to shared instances, so those can be compared by identity. fromCode
    * asserts on any other code and returns a fresh instance that matches neither shared one.
    */
   public static final class VendorType {
      public static final int vendorUnknown = 0;
      public static final int vendorPeopleSoft = 1;
      public static final VendorType unknownInstance = new VendorType(0);
      public static final VendorType peopleSoftInstance = new VendorType(1);
      private final int code;

      private VendorType(int code) {
         this.code = code;
      }

      public static VendorType fromCode(int code) {
         switch (code) {
            case 0:
               return unknownInstance;
            case 1:
               return peopleSoftInstance;
            default:
               CrystalAssert.check(false);
               return new VendorType(code);
         }
      }

      /**
       * Lets readFields check a stored code before calling fromCode.
       */
      public static boolean isValidCode(int code) {
         switch (code) {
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

      public String toString() {
         switch (this.code) {
            case 0:
               return "unknownVendor";
            case 1:
               return "peopleSoft";
            default:
               CrystalAssert.check(false, "Invalid parameter field definition");
               return "";
         }
      }
   }

   /**
    * Three shared kind instances for codes 0 to 2; fromCode returns null for any other code.
    */
   static final class ParameterKind {
      static final int kindZero = 0;
      static final int kindOne = 1;
      static final int kindTwo = 2;
      private final int code;
      static final ParameterKind zeroInstance = new ParameterKind(0);
      static final ParameterKind oneInstance = new ParameterKind(1);
      static final ParameterKind twoInstance = new ParameterKind(2);

      private ParameterKind(int code) {
         this.code = code;
      }

      static ParameterKind fromCode(int code) {
         switch (code) {
            case 0:
               return zeroInstance;
            case 1:
               return oneInstance;
            case 2:
               return twoInstance;
            default:
               return null;
         }
      }

      public int getCode() {
         return this.code;
      }
   }
}
