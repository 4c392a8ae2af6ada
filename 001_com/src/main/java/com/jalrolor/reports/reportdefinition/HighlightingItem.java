/*
 * Models one conditional formatting rule: a range condition over two endpoint values, plus border,
 * font, foreground and background settings, where each colour is either auto, none or custom.
 * Concrete subclasses are picked by a type or record code and supply the item type, copying and
 * record reading and writing. The same state moves to and from a HighlightingDescription through
 * toDescription and applyDescription. It is stored either as a flat archive through writeTo and
 * readFrom, which must keep the same field order, or as tagged records through readRecordItem,
 * loadFromStrings, writeRecordVersioned and readLegacyRecord, which pack the auto and none flags
 * as bits into each colour reference. Endpoints start null and must be set, for example by
 * setValueType, before the item is compared for type, described or written.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.BadSchemaException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.archive.RecordInfo;
import com.jalrolor.reports.common.archive.RecordType;
import com.jalrolor.reports.common.value.ColourValue;
import com.jalrolor.reports.common.value.ValueType;

/**
 * A HighlightingItem represents the format (font, colour, border) of a value/object
 * when certain conditions are met (such as value &lt; 10, or rowNumber % 2 == 0).
 */
public abstract class HighlightingItem {

	/**
	 * Fixed-instance type code: fromCode hands back the shared constant for codes 0 to 3, so those
	 * compare with ==, while any other code trips the assert and gets a fresh instance equal to no
	 * constant.
	 */
	public final static class HighlightingItemType {
		public final static int zeroCode = 0;
		public final static int oneCode = 1;
		public final static int twoCode = 2;
		public final static int threeCode = 3;

		public final static HighlightingItemType zeroType = new HighlightingItemType(zeroCode);
		public final static HighlightingItemType oneType = new HighlightingItemType(oneCode);
		public final static HighlightingItemType twoType = new HighlightingItemType(twoCode);
		public final static HighlightingItemType threeType = new HighlightingItemType(threeCode);

		private final int code;

		private HighlightingItemType(int code) {
			this.code = code;
		}

		public final static HighlightingItemType fromCode(int code) {
			switch (code) {
			case zeroCode:
				return zeroType;
			case oneCode:
				return oneType;
			case twoCode:
				return twoType;
			case threeCode:
				return threeType;
			default:
				assert(false);
				return new HighlightingItemType(code);
			}
		}

		public int getCode() { return code; }

		/**
		 * Same value as getCode.
		 */
		public int getValue() { return code; }

		/** Code 1: the item tests the current field value with a formula condition. */
		public final static HighlightingItemType currentFieldValue = oneType;
		/** Code 2: the item tests the value of another (boolean) field. */
		public final static HighlightingItemType booleanField = twoType;
	}

	/**
	 * Placeholder colour stored when an option is auto or none, so the colour fields stay non-null
	 * for the writers, which call getColorRef on them unconditionally.
	 */
	private static final ColourValue defaultColour = ColourValue.white;

	protected HighlightingRangeCondition rangeCondition = HighlightingRangeCondition.equalTo;
	protected HighlightingValue leftEndpoint = null;
	protected HighlightingValue rightEndpoint = null;
	protected HighlightingBorderStyle borderStyle = HighlightingBorderStyle.DEFAULT;
	protected ColourValue foregroundColour = null;
	protected ColourValue backgroundColour = null;

	//saved in colour ref
	private static int foregroundAutoBit = 0x2000000;
	/**
	 * Flag bits ORed into a stored colour reference: whatever the names, for both colours
	 * foregroundAutoBit marks auto and backgroundAutoBit marks none, in writeRecordVersioned as in
	 * loadFromStrings and readLegacyRecord.
	 */
	private static int backgroundAutoBit = 0x4000000;

	/**
	 * Auto is tested before none everywhere, so a custom colour applies only when both flags of
	 * that colour are false, and a custom colour must then be non-null.
	 */
	private boolean foregroundAuto = true;
	private boolean foregroundNone = false;
	private boolean backgroundAuto = true;
	private boolean backgroundNone = false;
	protected HighlightingFontStyle fontStyle = HighlightingFontStyle.DEFAULT;


	/**
	 * Constructs a new HighlightingItem. By default, the range condition is
	 * equalTo and both endpoints are null; the endpoints must be set
	 * before this object can be used.
	 */
	public HighlightingItem() {
	}

	/**
	 * Copies field by field for subclass copy(); the endpoint getters return the fields
	 * themselves, so both items end up holding the same endpoint objects.
	 */
	HighlightingItem(HighlightingItem otherItem) {
		this.rangeCondition = otherItem.rangeCondition;
		this.leftEndpoint = otherItem.getLeftEndpoint();
		this.rightEndpoint = otherItem.getRightEndpoint();
		this.borderStyle = otherItem.borderStyle;
		this.foregroundColour = otherItem.foregroundColour;
		this.backgroundColour = otherItem.backgroundColour;
		this.fontStyle = otherItem.fontStyle;
		this.foregroundAuto = otherItem.foregroundAuto;
		this.foregroundNone = otherItem.foregroundNone;
		this.backgroundAuto = otherItem.backgroundAuto;
		this.backgroundNone = otherItem.backgroundNone;
	}

	public abstract HighlightingItem copy();

	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof HighlightingItem)) {
			return false;
		}
		boolean equals = false;
		if (this == obj) {
			equals = true;
		}
		else {
			HighlightingItem otherItem = (HighlightingItem)obj;
			// Null-safe comparison of each field; fontStyle and any subclass fields are not
			// compared, which matches the fields hashCode mixes in.
			equals = (this.rangeCondition == otherItem.rangeCondition || rangeCondition != null && this.rangeCondition.equals(otherItem.rangeCondition)) && (this.leftEndpoint == otherItem.leftEndpoint || leftEndpoint != null && this.leftEndpoint.equals(otherItem.leftEndpoint)) && (this.rightEndpoint == otherItem.rightEndpoint || rightEndpoint != null && this.rightEndpoint.equals(otherItem.rightEndpoint)) && (this.borderStyle == otherItem.borderStyle || borderStyle != null && this.borderStyle.equals(otherItem.borderStyle)) && (this.foregroundColour == otherItem.foregroundColour || foregroundColour != null && this.foregroundColour.equals(otherItem.foregroundColour)) && (this.backgroundColour == otherItem.backgroundColour || backgroundColour != null && this.backgroundColour.equals(otherItem.backgroundColour)) && (this.foregroundAuto == otherItem.foregroundAuto) && (this.foregroundNone == otherItem.foregroundNone) && (this.backgroundAuto == otherItem.backgroundAuto) && (this.backgroundNone == otherItem.backgroundNone);
		}

		return equals;
	}

	@Override
	public int hashCode() {
		// Starts at 17 and, for each field, multiplies by 37 and adds the field's hash, with 0 for
		// null; each boolean adds 0 when true and 1 when false.
		return ((((((((((17 * 37 + (rangeCondition == null? 0 : rangeCondition.hashCode())) * 37 + (leftEndpoint == null? 0 : leftEndpoint.hashCode())) * 37 + (rightEndpoint == null? 0 : rightEndpoint.hashCode())) * 37 + (borderStyle == null? 0 : borderStyle.hashCode())) * 37 + (foregroundColour == null? 0 : foregroundColour.hashCode())) * 37 + (backgroundColour == null? 0 : backgroundColour.hashCode())) * 37 + (foregroundAuto? 0 : 1)) * 37 + (foregroundNone? 0 : 1)) * 37 + (backgroundAuto? 0 : 1)) * 37 + (backgroundNone? 0 : 1));
	}

	public abstract HighlightingItemType getItemType();

	/**
	 * Returns a description of this HighlightingItem.
	 */
	public HighlightingDescription toDescription() {
		HighlightingDescription desc = new HighlightingDescription();
		desc.setItemType(getItemType());
		desc.setRangeCondition(rangeCondition);
		if (leftEndpoint != null) {
			desc.setValue(leftEndpoint.getValue());
		}
		if (rightEndpoint != null) {
			desc.setSecondValue(rightEndpoint.getValue());
		}
		// Auto wins over none when both are set; in the custom case foregroundColour must be
		// non-null or getColor throws.
		if (foregroundAuto) {
			desc.setForegroundOption(HighlightingDescription.ColourOptions.DEFAULT);
		}
		else if (foregroundNone) {
			desc.setForegroundOption(HighlightingDescription.ColourOptions.NONE);
		}
		else {
			desc.setForegroundOption(HighlightingDescription.ColourOptions.CUSTOM);
			desc.setForegroundColour(foregroundColour.getColor());
		}
		if (backgroundAuto) {
			desc.setBackgroundOption(HighlightingDescription.ColourOptions.DEFAULT);
		}
		else if (backgroundNone) {
			desc.setBackgroundOption(HighlightingDescription.ColourOptions.NONE);
		}
		else {
			desc.setBackgroundOption(HighlightingDescription.ColourOptions.CUSTOM);
			desc.setBackgroundColour(backgroundColour.getColor());
		}
		desc.setFontStyle(fontStyle);
		desc.setBorderStyle(borderStyle);
		return desc;
	}

	/**
	 * Sets the details of this HighlightingItem using the supplied description.
	 * Currently, the item type of the supplied HighlightingDescription is
	 * ignored. (I.e. the item type of this HighlightingItem is not changed.)
	 * @param desc A non-null HighlightingDescription containing the details
	 * of this HighlightingItem.
	 * @param field A FieldObject that this HighlightingItem applies to.
	 * @param frm FieldManager.
	 * @exception IllegalArgumentException desc is null.
	 */
	void applyDescription(HighlightingDescription desc, FieldObject field, IFieldManager frm) {

		// A null part of desc leaves the current value unchanged; the endpoints are never touched
		// here, only checked by the final assert.
		if (desc == null) {
			throw new IllegalArgumentException();
		}

		if (desc.getRangeCondition() != null) {
			rangeCondition = desc.getRangeCondition();
		}

		// option codes: 0 = auto, 1 = none, 2 = custom
		if (desc.getForegroundOption() != null) {
			// An option code outside 0 to 2 matches no case and leaves the flags and colour
			// unchanged.
			switch (desc.getForegroundOption().getCode()) {
			case 0:
				this.foregroundAuto = true;
				this.foregroundNone = false;
				this.foregroundColour = defaultColour;
				break;
			case 1:
				this.foregroundAuto = false;
				this.foregroundNone = true;
				this.foregroundColour = defaultColour;
				break;
			case 2:
				this.foregroundAuto = false;
				this.foregroundNone = false;
				if (desc.getForegroundColour() != null) {
					this.foregroundColour = ColourValue.fromColor(desc.getForegroundColour());
				}
				else {
					// Custom without a colour falls back to the placeholder so the field never
					// becomes null.
					assert(false) : "did not specify colour";
					this.foregroundColour = defaultColour;
				}
				assert(foregroundColour != null);
				break;
			}
		}
		if (desc.getBackgroundOption() != null) {
			switch (desc.getBackgroundOption().getCode()) {
			case 0:
				this.backgroundAuto = true;
				this.backgroundNone = false;
				this.backgroundColour = defaultColour;
				break;
			case 1:
				this.backgroundAuto = false;
				this.backgroundNone = true;
				this.backgroundColour = defaultColour;
				break;
			case 2:
				this.backgroundAuto = false;
				this.backgroundNone = false;
				if (desc.getBackgroundColour() != null) {
					this.backgroundColour = ColourValue.fromColor(desc.getBackgroundColour());
				}
				else {
					assert(false) : "did not specify colour";
					this.backgroundColour = defaultColour;
				}
				assert(backgroundColour != null);
				break;
			}
		}

		if (desc.getBorderStyle() != null) {
			borderStyle = desc.getBorderStyle();
		}

		if (desc.getFontStyle() != null) {
			fontStyle = desc.getFontStyle();
		}

		// The endpoints must already be set before this is called, since nothing above assigns
		// them.
		assert(
				rangeCondition != null
				&& leftEndpoint != null
				&& rightEndpoint != null
				&& borderStyle != null
				&& foregroundColour != null
				&& backgroundColour != null);
	}

	/**
	 * Checks if the supplied valueType is compatible with the endpoints of
	 * this HighlightingItem.
	 */
	boolean supportsValueType(ValueType valueType) {
		// Both endpoints must be non-null here; setValueType checks that before calling.
		return this.leftEndpoint.matchesType(valueType) && this.rightEndpoint.matchesType(valueType);
	}

	/**
	 * Coerces the 2 endpoints to the object valueType. If both endpoints
	 * cannot be coerced to that type, they are replaced by new values of that type.
	 */
	void setValueType(ValueType retType) {
		// coerce to the new type or replace it if it failed
		if (!(this.leftEndpoint != null && this.rightEndpoint != null && supportsValueType(retType))) {
			// When either endpoint is missing or either does not match retType, both are replaced
			// by fresh values, even if one of them could have been coerced.
			this.leftEndpoint = HighlightingValue.createForType(retType);
			this.rightEndpoint = HighlightingValue.createForType(retType);
		}
		else {
			this.leftEndpoint = HighlightingValue.coerce(retType, this.leftEndpoint);
			this.rightEndpoint = HighlightingValue.coerce(retType, this.rightEndpoint);
		}
	}

	/**
	 * Writes this HighlightingItem to an IOutputArchive
	 * @param ia, IOutputArchive
	 * @param field, FieldObject
	 */
	public void writeTo(IOutputArchive ia, FieldObject field) throws SaveLoadException,ArchiveException{
		// The field order must mirror readFrom: background colour, its two flags, border code,
		// foreground colour, its two flags, font code, left endpoint, range code, right endpoint.
		// Colour references are read back with readLength, and both colours must be non-null.
		ia.writeTag(backgroundColour.getColorRef());
		ia.writeBoolean(backgroundAuto);
		ia.writeBoolean(backgroundNone);

		ia.writeLength(borderStyle.getCode());

		ia.writeTag(foregroundColour.getColorRef());
		ia.writeBoolean(foregroundAuto);
		ia.writeBoolean(foregroundNone);

		ia.writeLength(fontStyle.getCode());

		leftEndpoint.writeTo(ia);

		ia.writeLength(rangeCondition.getCode());

		rightEndpoint.writeTo(ia);
	}

	/**
	 * Returns new HighlightingItem instance read from a IInputArchive
	 * @param ia, IInputArchive
	 * @param field, FieldObject
	 */
	public static HighlightingItem fromArchive(IInputArchive ia, FieldObject field) throws ArchiveException,SaveLoadException{
		// The type code comes first in the stream: 1 builds a FormulaHighlightingItem, 2 a
		// ColourHighlightingItem and 3 a GridRowColumnHighlightingItem. Code 0 maps to zeroType,
		// which has no case, so it ends in IndexOutOfBoundsException, as do unknown codes once the
		// assert is off.
		int hlItemCode = ia.readCount();
		HighlightingItemType itemType = HighlightingItemType.fromCode(hlItemCode);
		HighlightingItem items  = null;
		switch (itemType.getCode()) {
			default:
				assert(false);
				throw new IndexOutOfBoundsException();
            case HighlightingItemType.oneCode:
                items = new FormulaHighlightingItem();
                break;
            case HighlightingItemType.twoCode:
                items = new ColourHighlightingItem();
                break;
            case HighlightingItemType.threeCode:
                items = new GridRowColumnHighlightingItem();
                break;
		}
		items.readFrom(ia, field);
		return items;
	}
	/**
	 * Reads the fields back in exactly the order writeTo writes them; the flags are taken as
	 * stored, not from colour bits.
	 */
	public void readFrom(IInputArchive ia, FieldObject field) throws ArchiveException,SaveLoadException {
		this.backgroundColour = ColourValue.fromColorRef(ia.readLength()) ;
		this.backgroundAuto = ia.readBoolean();
		this.backgroundNone = ia.readBoolean();

		this.borderStyle = HighlightingBorderStyle.fromCode(ia.readCount());

		this.foregroundColour = ColourValue.fromColorRef(ia.readLength());
		this.foregroundAuto = ia.readBoolean();
		this.foregroundNone = ia.readBoolean();

		this.fontStyle = HighlightingFontStyle.fromCode(ia.readCount());

		this.leftEndpoint = HighlightingValue.readValue(ia);

		this.rangeCondition = HighlightingRangeCondition.fromCode(ia.readCount());

		this.rightEndpoint = HighlightingValue.readValue(ia);
	}

	abstract void writeRecord(ITslvOutputRecordArchive rw, IReportDefinition rd) throws SaveLoadException,ArchiveException;

	/**
	 * Returns new HighlightingItem instance read from a stream.
	 * @param ira - Record Reader
	 * @param objectByType Field object of which this highlighting applies to
	 */
	static HighlightingItem readRecordItem(ITslvInputRecordArchive ira, IReportDefinition rd, FieldObject objectByType) throws SaveLoadException,ArchiveException{


		// Skips every record until one of the four highlighting record types appears; a record of
		// type 101 aborts the load instead of being skipped.
		boolean foundItemType = false;
		RecordInfo recordInfo = new RecordInfo();
		RecordType recordType = null;
		while (!foundItemType) {
			recordType = ira.readRecordType(recordInfo);
			switch (recordType.typeId) {
				case 101:
					throw new SaveLoadException(ReportDefinitionResources.getFactory(), "ErrorLoadingHighlightingItem");

				case 191:
				case 340:
				case 341:
				case 342:
					foundItemType = true;
					break;

				default:
					ira.endRecord();
			}
		}

		// A record larger than 256 * 7 = 1792 is rejected as a schema error before any item is
		// built.
		if (recordInfo.size > 256 * 7) {
			throw new BadSchemaException(ReportDefinitionResources.getFactory(), "ErrorLoadingHighlightingItem");
		}


		boolean shouldLoadStrings = false;
		HighlightingItem item = null;
		switch (recordType.typeId) {
			// Record 191 is loaded as a FormulaHighlightingItem but through loadFromStrings
			// instead of the subclass readRecord.
			case 191:
				// record 191 stores the endpoints as strings
				shouldLoadStrings = true;
				// Fall thru to FormulaHLI case

			case 340:
				item = new FormulaHighlightingItem();
				break;

			case 341:
				item = new GridRowColumnHighlightingItem();
				break;

			case 342:
				item = new ColourHighlightingItem();
				break;

			default:
				assert(false) : "Error Loading HighlightingItem";
				throw new SaveLoadException(ReportDefinitionResources.getFactory(), "ErrorLoadingHighlightingItem");
		}


		if (shouldLoadStrings) {
			// objectByType and its field definition must be non-null here, because the field's
			// base value type decides how the endpoint strings are parsed.
			item.loadFromStrings(ira, objectByType.getFieldDefinition().getBaseValueType());
		}
		else {
			item.readRecord(ira, rd);
		}

		return item;
	}

	/**
	 * Reads the string layout that writeRecordVersioned writes with writeEndpoints true: range
	 * code, two endpoint strings, border, foreground and background colour references with flag
	 * bits, then the font code.
	 */
	private void loadFromStrings(ITslvInputRecordArchive ira, ValueType valueType) throws ArchiveException,SaveLoadException{
		this.rangeCondition = HighlightingRangeCondition.fromCode(ira.readCount());

		String leftString = ira.readString();
		String rightString = ira.readString();

		try{
			// Both strings are parsed as doubles and scaled by 100, so "12.5" is stored as 1250.0;
			// a parse failure is logged and turned into a SaveLoadException.
			double lValue = (Double) new Double (leftString).doubleValue();
			double rValue = (Double) new Double (rightString).doubleValue();
			lValue *= 100;
			rValue *= 100;
			// Only currency and numeric or floating types set the endpoints; for any other type
			// they stay null and the finally block raises a SaveLoadException.
			if (valueType == ValueType.currencyType){
				this.leftEndpoint = new CurrencyHighlightingValue(lValue);
				this.rightEndpoint = new CurrencyHighlightingValue(rValue);
			}else if (valueType.isNumericOrFloating()){
				// Any numeric type other than numberType is treated as decimal.
				boolean isDecimal = (valueType != ValueType.numberType);

				this.leftEndpoint = new NumberHighlightingValue(lValue, isDecimal);
				this.rightEndpoint = new NumberHighlightingValue(rValue, isDecimal);
			}

			this.borderStyle = HighlightingBorderStyle.fromCode(ira.readCount());

			int foreColour = ira.readLength();
			this.foregroundColour = ColourValue.fromColorRef(foreColour);
			// For example, a stored reference with bit 0x2000000 set gives foregroundAuto true,
			// and the colour itself comes from fromColorRef on the same int.
			this.foregroundAuto = (0 != (foreColour & foregroundAutoBit));
			this.foregroundNone = (0 != (foreColour & backgroundAutoBit));
			int backColour = ira.readLength();
			this.backgroundColour = ColourValue.fromColorRef(backColour);
			this.backgroundAuto = (0 != (backColour & foregroundAutoBit));
			this.backgroundNone = (0 != (backColour & backgroundAutoBit));

			this.fontStyle = HighlightingFontStyle.fromCode(ira.readCount());

			// The record is closed only on the success path; on a failed parse the exception
			// leaves it open.
			ira.endRecord();
		}catch (NumberFormatException nfe){
			ExceptionLogger.logError(nfe);
			throw new SaveLoadException(ReportDefinitionResources.getFactory(), "ErrorLoadingHighlightingItem");
		}finally {
		// If parsing of the numeber failed leftEndPoint will be null
			if (this.leftEndpoint == null || this.rightEndpoint == null)
				throw new SaveLoadException(ReportDefinitionResources.getFactory(), "ErrorLoadingHighlightingItem");
		}
	}

	abstract void readRecord (ITslvInputRecordArchive ira, IReportDefinition rd) throws SaveLoadException,ArchiveException;

	/**
	 * @return the rangeCondition
	 */
	public HighlightingRangeCondition getRangeCondition() {
		return rangeCondition;
	}

	/**
	 * @return the leftEndpoint
	 */
	public HighlightingValue getLeftEndpoint() {
		return leftEndpoint;
	}

	/**
	 * @return the rightEndpoint
	 */
	public HighlightingValue getRightEndpoint() {
		return rightEndpoint;
	}

	/**
	 * @return the borderStyle
	 */
	public HighlightingBorderStyle getBorderStyle() {
		return borderStyle;
	}

	/**
	 * @return the foregroundColour
	 */
	public ColourValue getForegroundColour() {
		return foregroundColour;
	}

	/**
	 * @return the foregroundAuto
	 */
	public boolean isForegroundAuto() {
		return foregroundAuto;
	}

	/**
	 * @return the foregroundNone
	 */
	public boolean isForegroundNone() {
		return foregroundNone;
	}

	/**
	 * @return the backgroundColour
	 */
	public ColourValue getBackgroundColour() {
		return backgroundColour;
	}

	/**
	 * @return the backgroundAuto
	 */
	public boolean isBackgroundAuto() {
		return backgroundAuto;
	}

	/**
	 * @return the backgroundNone
	 */
	public boolean isBackgroundNone() {
		return backgroundNone;
	}

	/**
	 * Same fixed-instance pattern as HighlightingItemType, with codes -1 to 2; an unknown code
	 * trips the assert and gets a fresh instance.
	 */
	public static final class DependeeChangedAction {
		public final static int noneCode = -1;
		public final static int refreshCode = 0;
		public final static int resetCode = 1;
		public final static int deleteCode = 2;

		public final static DependeeChangedAction none = new DependeeChangedAction(noneCode);
		public final static DependeeChangedAction refresh = new DependeeChangedAction(refreshCode);
		public final static DependeeChangedAction reset = new DependeeChangedAction(resetCode);
		public final static DependeeChangedAction delete = new DependeeChangedAction(deleteCode);

		/**
		 * The constructor always overwrites this initial value.
		 */
		private int code = noneCode;

		private DependeeChangedAction(int code) {
			this.code = code;
		}

		public final static DependeeChangedAction fromCode(int code) {
			switch (code) {
			case noneCode:
				return none;
			case refreshCode:
				return refresh;
			case resetCode:
				return reset;
			case deleteCode:
				return delete;
			default:
				assert(false);
				return new DependeeChangedAction(code);
			}
		}

		public int getCode() { return code; }
	}

	abstract DependeeChangedAction onDependeeChanged(Object depender, ChangeType lchInMessage, FieldDefinition fld);

	/**
	 * Base items are not custom; subclasses may override.
	 */
	public boolean isCustom() { return false; }

	/**
	 * Items written as the plain highlighting record (191) without a wrapping record of their own.
	 */
	boolean isOldStyle() { return false; }

	/**
	 * Writes record 191 in one of two layouts: with writeEndpoints true the endpoints go in as
	 * display strings right after the range code, which is what loadFromStrings reads; with it
	 * false they are written by the endpoints themselves after the font code, the layout
	 * readLegacyRecord reads.
	 */
	void writeRecordVersioned(ITslvOutputRecordArchive w, boolean writeEndpoints) throws SaveLoadException,ArchiveException{

		w.writeRecordInfo(191, 256 * 7, 4);

		w.writeLength(rangeCondition.getCode());

		if (writeEndpoints) {

			// The string form requires non-empty endpoints; this is only checked when assertions
			// are enabled.
			assert(!leftEndpoint.isEmpty()) : "Failed Assert: leftEndpoint.canBeSavedAsVersion8 ()";
			w.writeString(leftEndpoint.toDisplayString());

			assert(!rightEndpoint.isEmpty()) : "Failed Assert: rightEndpoint.canBeSavedAsVersion8 ()";
			w.writeString(rightEndpoint.toDisplayString());
		}

		w.writeLength(borderStyle.getCode());

		// Auto takes precedence: a colour reference of 0xFF with foregroundAuto true is written as
		// 0x20000FF, and the none bit is added only when auto is false.
		int foreColour = foregroundColour.getColorRef();
		if (foregroundAuto)
			foreColour |= foregroundAutoBit;
		else if (foregroundNone)
			foreColour |= backgroundAutoBit;

		w.writeTag(foreColour);

		int backColour = backgroundColour.getColorRef();
		if (backgroundAuto)
			backColour |= foregroundAutoBit;
		else if (backgroundNone)
			backColour |= backgroundAutoBit;

		w.writeTag(backColour);

		w.writeLength(fontStyle.getCode());

		if (!writeEndpoints) {

			leftEndpoint.writeTo(w);
			rightEndpoint.writeTo(w);
		}

		w.endRecord();
	}

	void readLegacyRecord (ITslvInputRecordArchive ira) throws SaveLoadException,ArchiveException{

		// Expects record 191 and reads the layout written when writeEndpoints is false, decoding
		// the flags from the colour bits as loadFromStrings does.
		ira.readRecordInfoAt(191, 256 * 7, 101);

		this.rangeCondition = HighlightingRangeCondition.fromCode(ira.readCount());
		this.borderStyle = HighlightingBorderStyle.fromCode(ira.readCount());
		int foreColour = ira.readLength();
		this.foregroundColour = ColourValue.fromColorRef(foreColour);
		this.foregroundAuto = (0 != (foreColour & foregroundAutoBit));
		this.foregroundNone = (0 != (foreColour & backgroundAutoBit));
		int backColour = ira.readLength();
		this.backgroundColour = ColourValue.fromColorRef(backColour);
		this.backgroundAuto = (0 != (backColour & foregroundAutoBit));
		this.backgroundNone = (0 != (backColour & backgroundAutoBit));

		this.fontStyle = HighlightingFontStyle.fromCode(ira.readCount());

		this.leftEndpoint = HighlightingValue.readRecord(ira);
		this.rightEndpoint = HighlightingValue.readRecord(ira);

		ira.endRecord();
	}

	public abstract String getDisplayName();

	/**
	 * An item whose endpoints are all fixed values; only items with formula endpoints can be
	 * incomplete.
	 */
	public boolean isComplete() { return true; }

	/**
	 * @return the fontStyle
	**/
	public HighlightingFontStyle getFontStyle() {
		return fontStyle;
	}
}
