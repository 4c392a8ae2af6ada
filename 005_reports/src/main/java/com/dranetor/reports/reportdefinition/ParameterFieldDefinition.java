/*
 * Parameter field definition that holds a parameter's title, prompt, default values with paired
 * descriptions, numeric, date, time and date-time limits, edit mode and range options. It reads
 * and writes all of these as one archive record. Each new instance takes a unique id from a
 * class-wide counter, and reading raises the counter past any loaded id. readData reads a fixed
 * core, then reads each later group only while the record has bytes remaining, so groups missing
 * from a shorter record keep their defaults. Values and descriptions live in two index-aligned
 * lists.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;

import java.util.ArrayList;
import java.util.List;

public class ParameterFieldDefinition extends CellValue {
	/**
	 * Next id to hand out, shared by all instances and guarded by synchronizing on the runtime
	 * class.
	 */
	private static int instanceCounter = 0;

	private int uniqueId = 0;

	private String title = "";

	private boolean allowNull = false;

	private double lowValue = 0;

	private double highValue = 0;

	private String prompt = "";

	private DateValue startDate = null;

	private DateValue endDate = null;

	private TimeValue startTime = null;

	private TimeValue endTime = null;

	private DateTimeValue startDateTime = null;

	private DateTimeValue endDateTime = null;

	/**
	 * Index-aligned with descriptions; addValue appends to both.
	 */
	private List values = new ArrayList();

	private EditMode mode = EditMode.staticMode;

	private VendorType vendor = VendorType.unknown;

	private boolean hasDefault = true;

	private boolean nullable = false;

	private String formulaText = "";

	private boolean allowCustomValue = false;

	private boolean multipleValues = false;

	private boolean hasLowerLimit = false;

	private boolean hasUpperLimit = true;

	private boolean hasRangeLimit = false;

	private boolean required = false;

	private int maxCount = 0;

	private boolean showPrompt = true;

	private List descriptions = new ArrayList();

	private boolean readOnly = false;

	private boolean allowBlank = false;

	private ValueSource valueSource = ValueSource.initial;

	/**
	 * Put in front of name to form the parameter and display names, for example name Region gives
	 * ?Region.
	 */
	public static final char PREFIX = '?';

	private static final int FORMAT_TYPE_CODE = 1792;

	private static final int FIELD_TYPE_CODE = 1793;

	private static final int DEFINITION_TYPE_CODE = 2304;

	private static final int SUB_TYPE_CODE = 1793;

	private String displayFormat = "";

	/**
	 * Private, so within this class only read creates instances. Example: with the counter at 5,
	 * the new instance gets id 5 and the counter becomes 6.
	 */
	private ParameterFieldDefinition(DataDefinition dataDefinition) {
		super(dataDefinition);

		synchronized (this.getClass()) {
			uniqueId = instanceCounter++;
		}
	}

	public boolean isHasDefault() {
		return this.hasDefault;
	}

	boolean isNullable() {
		return this.nullable;
	}

	boolean isCurrent() {
		return true;
	}

	public boolean isEnabled() {
		return true;
	}

	String getParameterName() {
		return PREFIX + name;
	}

	public String getDisplayName() {
		return PREFIX + name;
	}

	public String getTitle() {
		return this.title;
	}

	void setTitle(String title) {
		this.title = title;
	}

	public int getValueCount() {
		return values.size();
	}

	public CrystalValue getValueAt(int index) {
		return (CrystalValue) values.get(index);
	}

	void addValue(CrystalValue value, String description) {
		values.add(value);
		descriptions.add(description);
	}

	public int getUniqueId() {
		return uniqueId;
	}

	String getFormulaText() {
		return formulaText;
	}

	void setFormulaText(String newText) {
		formulaText = newText;
	}

	void writeData(com.dranetor.reports.common.archive.ITslvOutputRecordArchive writer)
			throws com.dranetor.reports.common.SaveLoadException,
			com.dranetor.reports.common.archive.ArchiveException {
		// Write header.
		writer.startRecord(122, FIELD_TYPE_CODE, 4);

		// Write common field cell data.
		super.writeData(writer);

		// Write ParameterFieldDefinition cell data.
		writer.writeInt(uniqueId);

		writer.writeString(title);

		writer.writeBoolean(nullable);

		FormulaDefinition formula = null;
		// A formula is looked up only for non-empty formulaText; otherwise null is passed to
		// writeFormula.
		if ((formulaText != null) && (formulaText.length() > 0)) {
			formula = definitionManager.findFormula(formulaText);
		}

		((FormulaSerializer) definitionManager).writeFormula(formula, writer);

		ValueType valueType = getValueType();
		writer.writeEnum(valueType.toInt());

		// This count also fixes how many descriptions are written at the end of the record, which
		// readData relies on to pair them with the values.
		int valueCount = getValueCount();
		writer.writeInt(valueCount);

		for (int i = 0; i < valueCount; ++i) {
			CellValue.writeValue(getValueAt(i), writer, valueType);
		}

		writer.writeBoolean(allowNull);

		// High is written before low, and readData reads them in the same order.
		writer.writeDouble(highValue);
		writer.writeDouble(lowValue);

		writer.writeString(prompt);

		// Handle filters.

		// Write date filter.
		writer.writeUInt(DateValue.getCRDate(startDate));
		writer.writeUInt(DateValue.getCRDate(endDate));

		// Write time filter.
		writer.writeUInt(TimeValue.getCRTime(startTime));
		writer.writeUInt(TimeValue.getCRTime(endTime));

		// Write date time filter.
		writer.writeUInt(DateValue.getCRDate(startDateTime == null ? null : startDateTime.getDateValue()));
		// Together with the line before, the start date-time is written as separate date and time
		// words. A null limit passes null to both converters, and the end limit is written the
		// same way.
		writer.writeUInt(TimeValue.getCRTime(startDateTime == null ? null : startDateTime.getTimeValue()));
		writer.writeUInt(DateValue.getCRDate(endDateTime == null ? null : endDateTime.getDateValue()));
		writer.writeUInt(TimeValue.getCRTime(endDateTime == null ? null : endDateTime.getTimeValue()));

		// Handle allow editing field.
		writer.writeEnum(mode.getCode());

		// Handle default field.
		writer.writeBoolean(hasDefault);

		writer.writeBoolean(allowCustomValue);

		// Write the range flags.
		writer.writeBoolean(allowsRange());
		// Written in the order readData reads hasLowerLimit, hasUpperLimit and hasRangeLimit, with
		// the values taken from the current value options.
		writer.writeBoolean(!allowsDiscreteValues());
		writer.writeBoolean(allowsDiscreteValues());

		writer.writeBoolean(required);
		writer.writeInt(maxCount);
		writer.writeBoolean(showPrompt);

		writer.writeString(displayFormat);

		writer.writeBoolean(multipleValues);

		writer.writeEnum(vendor.getCode());

		writer.writeBoolean(readOnly);

		writer.writeEnum(valueSource.getCode());

		writer.writeBoolean(allowBlank);

		// Descriptions come last, one per value, matching the trailing loop in readData.
		for (int i = 0; i < valueCount; ++i) {
			writer.writeString(getDescriptionAt(i));
		}

		// Write footer.
		writer.endRecord();
	}

	static ParameterFieldDefinition read(com.dranetor.reports.common.archive.ITslvInputRecordArchive reader,
			DataDefinition dataDefinition, List fieldRefList)
			throws com.dranetor.reports.common.SaveLoadException,
			com.dranetor.reports.common.archive.ArchiveException {
		ParameterFieldDefinition fieldDef = new ParameterFieldDefinition(dataDefinition);
		fieldDef.readData(reader, fieldRefList);
		return fieldDef;
	}

	void readData(com.dranetor.reports.common.archive.ITslvInputRecordArchive reader, List fieldRefList)
			throws com.dranetor.reports.common.SaveLoadException,
			com.dranetor.reports.common.archive.ArchiveException {
		// Read header.
		com.dranetor.reports.common.archive.RecordInfo rh = reader.startRecord(122, DEFINITION_TYPE_CODE,
				101);

		// Read field cell data.
		super.readCellData(reader);

		// Read ParameterFieldDefinition cell data.
		uniqueId = reader.readInt();
		// Keeps the class counter above every loaded id. Example: loading id 9 while the counter
		// is 4 sets the counter to 10, so the next new instance gets 10.
		synchronized (this.getClass()) {
			if (instanceCounter < (this.uniqueId + 1)) {
				instanceCounter = this.uniqueId + 1;
			}
		}

		title = reader.readString();

		nullable = reader.readBoolean();

		// Read the parameter field formula
		((FormulaSerializer) definitionManager).readFormula(fieldRefList, reader, this);

		ValueType valueType = ValueType.fromInt(reader.readEnum());

		int valueCount = reader.readInt();

		List cacheValues = new ArrayList();

		for (int i = 0; i < valueCount; ++i) {
			// Null values are kept in place so each description stays paired with its value;
			// they are dropped when the pairs are added below.
			CrystalValue value = CellValue.readValue(reader, valueType, rh.version >= SUB_TYPE_CODE);
			cacheValues.add(value);
		}

		allowNull = reader.readBoolean();

		// Read high/low values.
		highValue = reader.readDouble();
		lowValue = reader.readDouble();

		// The stored limits are still read to advance the reader, then zeroed because an unbounded
		// value type keeps no numeric limits.
		if (valueType == ValueType.unbounded) {
			highValue = 0;
			lowValue = 0;
		}

		// Read prompt.
		prompt = reader.readString();

		// Handle filters.
		if (reader.remaining() > 0) {
			// Like each later group, this one is read only if bytes remain in the record. Stored
			// times are reduced modulo one day of 86400 seconds, so a stored 90000 becomes 3600.
			final int SECONDS_PER_DAY = 24 * 60 * 60;

			// Read date filter.
			startDate = DateValue.fromCRDate(reader.readUInt());
			endDate = DateValue.fromCRDate(reader.readUInt());

			// Read time filter.
			startTime = TimeValue.fromCRTime(reader.readUInt() % SECONDS_PER_DAY);
			endTime = TimeValue.fromCRTime(reader.readUInt() % SECONDS_PER_DAY);

			// Read date time filter.
			startDateTime = DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(reader.readUInt()),
					TimeValue.fromCRTime(reader.readUInt() % SECONDS_PER_DAY));
			endDateTime = DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(reader.readUInt()),
					TimeValue.fromCRTime(reader.readUInt() % SECONDS_PER_DAY));
		}

		// Handle allow editing field.
		if (reader.remaining() > 0) {
			mode = EditMode.fromCode(reader.readEnum());
			// editableVariant is folded into editable, so it is never kept after loading.
			if (mode == EditMode.editableVariant) mode = EditMode.editable;
			hasDefault = reader.readBoolean();
		}

		// This also applies when the edit group is absent, because mode then stays at its
		// staticMode default.
		if (mode == EditMode.staticMode) {
			// Static mode forces this.
			hasDefault = true;
		}

		if (reader.remaining() > 0) allowCustomValue = reader.readBoolean();

		// Handle range field.
		if (reader.remaining() > 0) {
			hasLowerLimit = reader.readBoolean();
			hasUpperLimit = reader.readBoolean();
			hasRangeLimit = reader.readBoolean();

			// Map the stored range flags to the value options.
			if (hasRangeLimit && hasLowerLimit) {
				// Mapping of the stored flags: lower and range together give range plus discrete
				// values; range alone gives discrete values; lower alone gives range; neither
				// leaves the options unchanged. hasUpperLimit takes no part.
				setValueOptions(getValueOptions().withRangeAndDiscreteValues());
			} else if (hasRangeLimit) {
				setValueOptions(getValueOptions().withDiscreteValues());
			} else if (hasLowerLimit) {
				setValueOptions(getValueOptions().withRange());
			}
		}

		if (reader.remaining() > 0) {
			required = reader.readBoolean();
			maxCount = reader.readInt();
			// showPrompt is optional within this group and is read only if bytes remain after
			// maxCount.
			if (reader.remaining() > 0) {
				showPrompt = reader.readBoolean();
			}
		}

		// Falls back to the parameter name when the record carries no display format.
		displayFormat = name;
		if (reader.remaining() > 0) displayFormat = reader.readString();

		if (reader.remaining() > 0) multipleValues = reader.readBoolean();

		if (reader.remaining() > 0) {
			int vendorCode = reader.readEnum();
			// An unrecognised vendor code is skipped and leaves vendor at unknown, instead of
			// letting fromCode throw.
			if (VendorType.isValidCode(vendorCode)) {
				vendor = VendorType.fromCode(vendorCode);
			}
		}

		if (reader.remaining() > 0) readOnly = reader.readBoolean();

		if (reader.remaining() > 0) {
			valueSource = ValueSource.fromCode(reader.readEnum());
			allowBlank = reader.readBoolean();

		}

		List cacheDescriptions = new ArrayList();
		String description;

		// Read descriptions.
		for (int i = 0; i < cacheValues.size(); ++i) {
			// A missing description becomes an empty string, so there is one entry per read value,
			// null values included.
			description = "";
			if (reader.remaining() > 0) description = reader.readString();

			cacheDescriptions.add(description);
		}

		// Read end header.
		reader.endRecord();

		// Add the persisted value/description pairs.
		for (int i = 0; i < cacheValues.size(); ++i) {
			// After this filter, getValueCount can be smaller than the stored count, and a later
			// writeData stores the smaller count.
			if (cacheValues.get(i) != null) addValue((CrystalValue) cacheValues.get(i), (String) cacheDescriptions.get(i));
		}
	}

	/**
	 * Expects exactly one field reference pointing back at this definition. A non-negative index
	 * looks up that field by kind and index and copies its definition text into formulaText; a
	 * negative index leaves the text unchanged.
	 */
	void resolveParameter(List fieldRefList) {
		com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(fieldRefList.size() == 1,
				"Failed Assert; fieldRefList.size () == 1");

		FieldRef fieldRef = (FieldRef) fieldRefList.get(0);
		com.dranetor.reports.common.diagnostics.Assertions.check(fieldRef != null);
		com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(this == fieldRef.parentFieldDef,
				"Failed Assert: this == fieldRef.parentFieldDef");

		FormulaSerializer fieldManager = (FormulaSerializer) getDefinitionManager();
		CellValue bytecodeFieldDef = null;

		if (fieldRef.index >= 0) {
			bytecodeFieldDef = fieldManager.getFieldByType(fieldRef.kind, fieldRef.index);

			com.dranetor.reports.common.diagnostics.Assertions.check(bytecodeFieldDef != null);
			if (bytecodeFieldDef != null) {
				setFormulaText(bytecodeFieldDef.getDefinitionText());
			}
		}
	}

	public double getLowValue() {
		return this.lowValue;
	}

	void setLowValue(double lowValue) {
		this.lowValue = lowValue;
	}

	public double getHighValue() {
		return this.highValue;
	}

	void setHighValue(double highValue) {
		this.highValue = highValue;
	}

	boolean isAllowNull() {
		return allowNull;
	}

	void setAllowNull(boolean allowNull) {
		this.allowNull = allowNull;
	}

	public String getPrompt() {
		return this.prompt;
	}

	public DateValue getStartDate() {
		return this.startDate;
	}

	void setStartDate(DateValue date) {
		this.startDate = date;
	}

	public DateValue getEndDate() {
		return endDate;
	}

	void setEndDate(DateValue date) {
		this.endDate = date;
	}

	public TimeValue getStartTime() {
		return this.startTime;
	}

	void setStartTime(TimeValue time) {
		this.startTime = time;
	}

	public TimeValue getEndTime() {
		return endTime;
	}

	void setEndTime(TimeValue time) {
		this.endTime = time;
	}

	public DateTimeValue getStartDateTime() {
		return this.startDateTime;
	}

	void setStartDateTime(DateTimeValue dateTime) {
		this.startDateTime = dateTime;
	}

	public DateTimeValue getEndDateTime() {
		return this.endDateTime;
	}

	void setEndDateTime(DateTimeValue dateTime) {
		this.endDateTime = dateTime;
	}

	boolean isAllowCustomValue() {
		return this.allowCustomValue;
	}

	void setAllowCustomValue(boolean allowCustomValue) {
		this.allowCustomValue = allowCustomValue;
	}

	void setHasDefault(boolean hasDefault) {
		this.hasDefault = hasDefault;
	}

	public EditMode getMode() {
		return this.mode;
	}

	void setMode(EditMode mode) {
		this.mode = mode;
	}

	VendorType getVendor() {
		return this.vendor;
	}

	void setVendor(VendorType vendor) {
		this.vendor = vendor;
	}

	boolean isStaticMode() {
		return this.mode == EditMode.staticMode;
	}

	boolean isMutableMode() {
		// True for staticMode as well as editable.
		return this.mode == EditMode.staticMode || mode == EditMode.editable;
	}

	void setAllowRange(boolean allowRange) {
		allowsRange();
		setValueOptions(allowRange ? getValueOptions().withRange() : getValueOptions().withoutRange());
	}

	void setRangeValues(boolean useValues) {
		allowsDiscreteValues();
		setValueOptions(useValues ? getValueOptions().withDiscreteValues() : getValueOptions().withoutDiscreteValues());

		// Complements the setMultipleValues() method.
		if (!useValues) {
			// Multiple values go with discrete values. Turning discrete values off here clears
			// multipleValues, and setMultipleValues(true) switches discrete values on.
			this.multipleValues = false;
		}
	}

	public boolean isMultipleValues() {
		return this.multipleValues;
	}

	void setMultipleValues(boolean multipleValues) {
		boolean origValues = this.multipleValues;

		// Complements the setRangeValues() method.
		if (multipleValues) {
			setValueOptions(getValueOptions().withDiscreteValues());
		}

		this.multipleValues = multipleValues;
	}

	public boolean hasLowerLimit() {
		return this.hasLowerLimit;
	}

	public boolean hasUpperLimit() {
		return this.hasUpperLimit;
	}

	public boolean isRangeBounded() {
		return this.hasRangeLimit;
	}

	public boolean isRequired() {
		return this.required;
	}

	void setRequired(boolean req) {
		boolean origRequired = this.required;
		this.required = req;
	}

	public int getMaxCount() {
		return this.maxCount;
	}

	void setMaxCount(int maxCount) {
		int origCount = this.maxCount;
		this.maxCount = maxCount;

	}

	boolean isShowPrompt() {
		return this.showPrompt;
	}

	void setShowPrompt(boolean show) {
		boolean origShowPrompt = this.showPrompt;
		this.showPrompt = show;

	}

	String getDisplayFormat() {
		return this.displayFormat;
	}

	void setDisplayFormat(String displayFormat) {
		this.displayFormat = displayFormat;
	}

	boolean isReadOnly() {
		return this.readOnly;
	}

	void setReadOnly(boolean newReadOnly) {
		this.readOnly = newReadOnly;
	}

	public ValueSource getValueSource() {
		return this.valueSource;
	}

	public boolean isAllowBlank() {
		return this.allowBlank;
	}

	public String getDescriptionAt(int i) {
		return (String) this.descriptions.get(i);
	}

	void setDescriptionAt(int i, String description) {
		this.descriptions.set(i, description);
	}

	/**
	 * Vendor type with two fixed instances. fromCode maps a code to its instance and throws
	 * IndexOutOfBoundsException for any other code, so readData checks isValidCode first.
	 */
	public static final class VendorType {
		private VendorType(int code) {
			this.code = code;
		}

		public static VendorType fromCode(int code) throws IndexOutOfBoundsException {
			switch (code) {
			case VENDOR_UNKNOWN:
				return unknown;
			case VENDOR_PEOPLESOFT:
				return peopleSoft;
			default:
				break;
			}
			throw new IndexOutOfBoundsException();
		}

		public static boolean isValidCode(int code) {
			switch (code) {
			case VENDOR_UNKNOWN:
			case VENDOR_PEOPLESOFT:
				return true;
			default:
				return false;
			}
		}

		public int getCode() {
			return this.code;
		}

		/**
		 * Any code other than 0 or 1 fails a diagnostic check, and an empty string is returned if
		 * execution continues.
		 */
		public String toString() {
			String retVal = "";

			switch (this.code) {
			case 0:
				retVal = "unknownVendor";
				break;

			case 1:
				retVal = "peopleSoft";
				break;

			default:
				com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(false, "Invalid parameter field definition");
			}

			return retVal;
		}

		public static final int VENDOR_UNKNOWN = 0;
		public static final int VENDOR_PEOPLESOFT = 1;

		public static final VendorType unknown = new VendorType(VENDOR_UNKNOWN);
		public static final VendorType peopleSoft = new VendorType(VENDOR_PEOPLESOFT);

		private final int code;
	}

	public String getEscapedName() {
		return super.escapeName(PREFIX);
	}
}
