/*
 * Models one highlighting rule for a report field: a comparison type, two endpoints, a range type,
 * foreground and background colours with default/none flags, and a font style, shared by the
 * concrete subclasses chosen at load time. Persistence takes two forms: writeTo and readFields
 * store the fields in one fixed order, with create reading a scope kind first to pick the
 * subclass; load scans an archive for a highlighting record, then either parses the text layout
 * through loadEndpoints or hands the record to the subclass's readRecord. writeRecordBody and
 * readRecordBody pack each colour and its flags into one int using the two flag constants.
 */
package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.ColourHighlightingItem;
import com.jalrolor.reports.reportdefinition.GridRowColumnHighlightingItem;
import com.jalrolor.reports.reportdefinition.NumberHighlightingValue;

import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.RecordInfo;
import com.dranetor.reports.common.archive.RecordInfo;
import com.dranetor.reports.common.serialization.RecordVersionException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.ValueType;

public abstract class HighlightingItem
{
	// Flags or'ed into a serialized colour value.
	private static int defaultColorFlag = 33554432;	// 0x02000000
	private static int noneColorFlag = 67108864;	// 0x04000000

	// These flags are on the colors.
	private boolean foregroundIsDefault = true;
	private boolean foregroundIsNone = false;
	private boolean backgroundIsDefault = true;
	private boolean backgroundIsNone = false;

	// this is the flag for the formatting part.
	protected HighlightingFontStyle fontStyle = HighlightingFontStyle.NONE;

	public HighlightingItem()
	{
	}
	abstract HighlightingItem copy();

	/**
	 * Assigns every field of r, sharing the endpoint and colour objects by reference rather than
	 * cloning them, so if those objects are mutable a change inside one shows in both items.
	 */
	HighlightingItem(HighlightingItem r)
	{
		this.compareType = r.compareType;
		this.leftEndpoint = r.getLeftEndpoint();
		this.rightEndpoint = r.getRightEndpoint();
		this.rangeType = r.rangeType;
		this.foregroundColor = r.foregroundColor;
		this.backgroundColor = r.backgroundColor;
		this.fontStyle = r.fontStyle;

		this.foregroundIsDefault = r.foregroundIsDefault;
		this.foregroundIsNone = r.foregroundIsNone;

		this.backgroundIsDefault = r.backgroundIsDefault;
		this.backgroundIsNone = r.backgroundIsNone;
	}

	/**
	 * Compares the comparison type, both endpoints, the range type, both colours and all four
	 * colour flags, treating two nulls as equal; fontStyle is not compared.
	 */
	public boolean equals(Object obj)
	{
		if ((obj != null) && (obj instanceof HighlightingItem))
		{
			if (this == obj)
			{
				// same object, so return true.
				return true;
			}

			HighlightingItem other = (HighlightingItem)obj;

			return(
				(this.compareType == other.compareType
					|| (this.compareType != null && this.compareType.equals(other.compareType)))
				&& (this.leftEndpoint == other.leftEndpoint
					|| (this.leftEndpoint != null && this.leftEndpoint.equals(other.leftEndpoint)))
				&& (this.rightEndpoint == other.rightEndpoint
					|| (this.rightEndpoint != null && this.rightEndpoint.equals(other.rightEndpoint)))
				&& (this.rangeType == other.rangeType
					|| (this.rangeType != null && this.rangeType.equals(other.rangeType)))
				&& (this.foregroundColor == other.foregroundColor
					|| (this.foregroundColor != null && this.foregroundColor.equals(other.foregroundColor)))
				&& (this.backgroundColor == other.backgroundColor
					|| (this.backgroundColor != null && this.backgroundColor.equals(other.backgroundColor)))
				&& (this.foregroundIsDefault == other.foregroundIsDefault)
				&& (this.foregroundIsNone == other.foregroundIsNone)
				&& (this.backgroundIsDefault == other.backgroundIsDefault)
				&& (this.backgroundIsNone == other.backgroundIsNone)
			);
		}
		return false;
	}

	/**
	 * Folds the same fields as equals into a 37-based polynomial seeded with 17, so equal items
	 * hash alike; null fields add 0 and each flag adds 0 when true and 1 when false, e.g. two
	 * items differing only in foregroundIsNone differ by 37 squared.
	 */
	public int hashCode()
	{
		int multiplier = 37;
		int hash = 17;

		hash =
			multiplier * (
			multiplier * (
			multiplier * (
			multiplier * (
			multiplier * (
			multiplier * (
			multiplier * (
			multiplier * (
			multiplier * (
			multiplier * hash
				+ (compareType == null ? 0 : compareType.hashCode()))
				+ (leftEndpoint == null ? 0 : leftEndpoint.hashCode()))
				+ (rightEndpoint == null ? 0 : rightEndpoint.hashCode()))
				+ (rangeType == null ? 0 : rangeType.hashCode()))
				+ (foregroundColor == null ? 0 : foregroundColor.hashCode()))
				+ (backgroundColor == null ? 0 : backgroundColor.hashCode()))
				+ (foregroundIsDefault ? 0 : 1))
				+ (foregroundIsNone ? 0 : 1))
				+ (backgroundIsDefault ? 0 : 1))
				+ (backgroundIsNone ? 0 : 1);

		return hash;
	}

	/**
	 * Stores the fields in the exact order readFields reads them, so any reordering must be
	 * mirrored there; flags go out as separate booleans, not packed into the colour int. Both
	 * colours, the range type, the font style and both endpoints must be non-null.
	 */
	public void writeTo(ITslvOutputRecordArchive writer, com.jalrolor.reports.reportdefinition.FieldObject insertFactory) throws ReportException,
		ArchiveException
	{
		writer.storeInt32(this.backgroundColor.getValue());

		writer.storeBoolean(this.backgroundIsDefault);
		writer.storeBoolean(this.backgroundIsNone);

		writer.storeEnum(this.rangeType.getCode());

		writer.storeInt32(this.foregroundColor.getValue());

		writer.storeBoolean(this.foregroundIsDefault);
		writer.storeBoolean(this.foregroundIsNone);

		writer.storeEnum(this.fontStyle.getCode());

		this.leftEndpoint.save(writer);

		writer.storeEnum(this.compareType.getCode());

		this.rightEndpoint.save(writer);
	}

	/**
	 * Reads a scope kind enum and builds FormulaHighlightingItem for 1, ColourHighlightingItem for
	 * 2 or GridRowColumnHighlightingItem for 3, then fills it with readFields; the scope kind must
	 * precede the field data.
	 */
	public static HighlightingItem create(ITslvInputRecordArchive reader, com.jalrolor.reports.reportdefinition.FieldObject insertFactory)
		throws ArchiveException, ReportException
	{
		HighlightingItem rv = null;

		ScopeKind scopeKind = ScopeKind.fromValue(reader.loadEnum());
		switch (scopeKind.getValue())
		{
			case ScopeKind.ONE_VALUE :
				rv = new com.jalrolor.reports.reportdefinition.FormulaHighlightingItem();
				break;
			case ScopeKind.TWO_VALUE :
				rv = new ColourHighlightingItem();
				break;
			case ScopeKind.THREE_VALUE :
				rv = new GridRowColumnHighlightingItem();
				break;
			// Zero, unset and unknown scope kinds fail the assertion and then throw, so no item
			// without fields is returned.
			default :
				Assertions.check(false);
				throw new IndexOutOfBoundsException();
		}

		rv.readFields(reader, insertFactory);
		return rv;
	}

	/**
	 * Reads the colours as plain ints with separate flag booleans, unlike readRecordBody, which
	 * takes the flags from the colour bits.
	 */
	public void readFields(ITslvInputRecordArchive reader, com.jalrolor.reports.reportdefinition.FieldObject insertFactory)
		throws ArchiveException, ReportException
	{
		this.backgroundColor = ColourValue.fromValue(reader.loadInt32());

		this.backgroundIsDefault = reader.loadBoolean();
		this.backgroundIsNone = reader.loadBoolean();

		this.rangeType = LineStyleValue.fromCode(reader.loadEnum());

		this.foregroundColor = ColourValue.fromValue(reader.loadInt32());

		this.foregroundIsDefault = reader.loadBoolean();
		this.foregroundIsNone = reader.loadBoolean();

		this.fontStyle = HighlightingFontStyle.fromCode(reader.loadEnum());

		this.leftEndpoint = HighlightingEndpoint.create(reader);

		this.compareType = ComparisonType.fromCode(reader.loadEnum());

		this.rightEndpoint = HighlightingEndpoint.create(reader);
	}

	abstract void writeRecord(ITslvOutputRecordArchive writer, FieldCollection fields)
		throws ReportException, ArchiveException;

	/**
	 * Tags 340, 341 and 342 are full records handed to the subclass's readRecord; tag 191 is the
	 * text layout read by loadEndpoints using the value type of insertFactory's field.
	 */
	static HighlightingItem load(ITslvInputRecordArchive reader, FieldCollection fields,
		com.jalrolor.reports.reportdefinition.FieldObject insertFactory) throws ReportException, ArchiveException
	{
		HighlightingItem item;
		int tagType = 0;		// the tag number for this record.
		boolean found = false;
		{
			RecordInfo recordInfo = new RecordInfo();
			// Skips the body of every other tag until one of the four highlighting tags appears;
			// tag 101 ends the search with an error instead.
			while (!found)
			{
				RecordInfo header = reader.nextRecord(recordInfo);
				tagType = header.typeId;
				switch (tagType)
				{
					case 191 :
					case 340 :
					case 341 :
					case 342 :
						found = true;
						break;
					case 101 :
						throw new ReportException(ReportDefinitionResources.getFactory(),
							"ErrorLoadingHighlightingItem");
					default :
						reader.skipRestOfRecord();
						break;
				}
			}
			// we now have the first record which we can afford to deal with.
			int maxVersion = 1792;
			// Records newer than this limit are rejected before any field is read.
			if (recordInfo.version > maxVersion)
			{
				throw new RecordVersionException(ReportDefinitionResources.getFactory(),
					"ErrorLoadingHighlightingItem");
			}
		}

		boolean version8Record;

		{
			switch (tagType)
			{
				case 340 :
					version8Record = false;
					item = new com.jalrolor.reports.reportdefinition.FormulaHighlightingItem();
					break;
				case 341 :
					version8Record = false;
					item = new GridRowColumnHighlightingItem();
					break;
				case 342 :
					version8Record = false;
					item = new ColourHighlightingItem();
					break;
				case 191 :
					version8Record = true;
					item = new com.jalrolor.reports.reportdefinition.FormulaHighlightingItem();
					break;
				default :
					Assertions.checkWithMessage(false, "Error Loading HighlightingItem");
					throw new ReportException(ReportDefinitionResources.getFactory(),
						"ErrorLoadingHighlightingItem");
			}

			// Record 191 stores its endpoints as text, typed by the field's value type.
			if (version8Record)
			{
				item.loadEndpoints(reader, insertFactory.getField().getValueType());
			}
			else
			{
				item.readRecord(reader, fields);
			}
			return item;
		}
	}

	/**
	 * Reads the layout writeRecordBody writes when canUseEndpointNames is true: comparison type,
	 * left and right text, range type, packed colours, font style, then skips any trailing data.
	 * Each endpoint text is parsed as a double and multiplied by 100, e.g. "1.5" becomes 150.0.
	 */
	private void loadEndpoints(ITslvInputRecordArchive reader,
		ValueType underlyingType) throws ArchiveException,
		ReportException
	{
		double leftValue;
		double rightValue;
		String leftText = "";
		String rightText = "";
		this.compareType = ComparisonType.fromCode(reader.loadEnum());
		leftText = reader.loadString();

		rightText = reader.loadString();

		try
		{
			leftValue = new Double(leftText).doubleValue();
			rightValue = new Double(rightText).doubleValue();
			leftValue *= 100.0;
			rightValue *= 100.0;

			// Colour fields get colour endpoints; other ordered types get number endpoints, marked
			// as dates unless the type is NUMBER. Any other value type leaves the endpoints null,
			// which the finally block turns into a ReportException.
			if (underlyingType == ValueType.COLOR)
			{
				this.leftEndpoint = new ColorHighlightItem(leftValue);
				this.rightEndpoint = new ColorHighlightItem(rightValue);
			}
			else if (underlyingType.isOrdered())
			{
				boolean isDate = false;
				if (underlyingType != ValueType.NUMBER)
				{
					isDate = true;
				}
				this.leftEndpoint = new NumberHighlightingValue(leftValue, isDate);
				this.rightEndpoint = new NumberHighlightingValue(rightValue, isDate);
			}
			this.rangeType = LineStyleValue.fromCode(reader.loadEnum());

			int colorFlag = reader.loadInt32();

			this.foregroundColor = ColourValue.fromValue(colorFlag);
			// The two flag bits are tested independently, so a stored value with both bits set
			// reads as default and none at once.
			this.foregroundIsDefault = (defaultColorFlag & colorFlag) != 0;
			this.foregroundIsNone = (noneColorFlag & colorFlag) != 0;

			int backgroundColorFlag = reader.loadInt32();

			this.backgroundColor = ColourValue.fromValue(backgroundColorFlag);
			this.backgroundIsDefault = (defaultColorFlag & backgroundColorFlag) != 0;
			this.backgroundIsNone = (noneColorFlag & backgroundColorFlag) != 0;

			this.fontStyle = HighlightingFontStyle.fromCode(reader.loadEnum());
			reader.skipRestOfRecord();
		}
		catch (NumberFormatException e)
		{
			// Endpoint text that does not parse as a number is logged and reported as a load
			// error.
			ExceptionLog.log(e);
			throw new ReportException(ReportDefinitionResources.getFactory(),
				"ErrorLoadingHighlightingItem");
		}
		finally
		{
			// Runs after success and failure alike, so the method never returns without both
			// endpoints; after a parse failure this exception replaces the one thrown in the catch
			// block.
			if (this.leftEndpoint == null || this.rightEndpoint == null)
			{
				throw new ReportException(ReportDefinitionResources.getFactory(),
					"ErrorLoadingHighlightingItem");
			}
		}
	}

	abstract void readRecord(ITslvInputRecordArchive reader, FieldCollection fields)
		throws ReportException, ArchiveException;

	ComparisonType getCompareType()
	{
		return this.compareType;
	}

	HighlightingEndpoint getLeftEndpoint()
	{
		return this.leftEndpoint;
	}

	HighlightingEndpoint getRightEndpoint()
	{
		return this.rightEndpoint;
	}

	LineStyleValue getRangeType()
	{
		return this.rangeType;
	}

	ColourValue getForegroundColor()
	{
		return this.foregroundColor;
	}

	ColourValue getBackgroundColor()
	{
		return this.backgroundColor;
	}

	abstract EndpointKind createValue(Object value, ObjectKey key, FieldDefinition2 field);

	abstract String getName();

	/**
	 * A new item starts with DEFAULT comparison and range types and null endpoints and colours
	 * until a read or the copy constructor fills them.
	 */
	protected ComparisonType compareType = ComparisonType.DEFAULT;
	protected HighlightingEndpoint leftEndpoint = null;
	protected HighlightingEndpoint rightEndpoint = null;
	protected LineStyleValue rangeType = LineStyleValue.DEFAULT;
	protected ColourValue foregroundColor = null;
	protected ColourValue backgroundColor = null;

	public HighlightingFontStyle getHighlightKind()
	{
		return this.fontStyle;
	}

	/**
	 * fromValue returns shared constants for -1 to 2, so those kinds can be compared with ==.
	 */
	public static final class EndpointKind
	{
		public static final int UNSET_VALUE = -1;
		public static final int NONE_VALUE = 0;
		public static final int FIRST_VALUE = 1;
		public static final int SECOND_VALUE = 2;
		public static final EndpointKind UNSET = new EndpointKind(UNSET_VALUE);
		public static final EndpointKind NONE = new EndpointKind(NONE_VALUE);
		public static final EndpointKind FIRST = new EndpointKind(FIRST_VALUE);
		public static final EndpointKind SECOND = new EndpointKind(SECOND_VALUE);
		private int value = UNSET_VALUE;

		private EndpointKind(int v)
		{
			value = v;
		}

		public static final EndpointKind fromValue(int value)
		{
			switch (value)
			{
				case UNSET_VALUE :
					return UNSET;
				case NONE_VALUE :
					return NONE;
				case FIRST_VALUE :
					return FIRST;
				case SECOND_VALUE :
					return SECOND;
				default :
					// An unknown value trips the assertion, then still yields a fresh instance
					// holding it, which is never == to any constant.
					Assertions.check(false);
					return new EndpointKind(value);
			}
		}

		public int getValue()
		{
			return value;
		}

	}

	/**
	 * Same pattern for scope kinds; create uses ONE, TWO and THREE to choose the subclass.
	 */
	public static final class ScopeKind
	{
		public static final int UNSET_VALUE = -1;
		public static final int ZERO_VALUE = 0;
		public static final int ONE_VALUE = 1;
		public static final int TWO_VALUE = 2;
		public static final int THREE_VALUE = 3;
		public static final ScopeKind UNSET = new ScopeKind(UNSET_VALUE);
		public static final ScopeKind ZERO = new ScopeKind(ZERO_VALUE);
		public static final ScopeKind ONE = new ScopeKind(ONE_VALUE);
		public static final ScopeKind TWO = new ScopeKind(TWO_VALUE);
		public static final ScopeKind THREE = new ScopeKind(THREE_VALUE);
		private int value = UNSET_VALUE;

		private ScopeKind(int v)
		{
			value = v;
		}

		public static final ScopeKind fromValue(int value)
		{
			switch (value)
			{
				case UNSET_VALUE :
					return UNSET;
				case ZERO_VALUE :
					return ZERO;
				case ONE_VALUE :
					return ONE;
				case TWO_VALUE :
					return TWO;
				case THREE_VALUE :
					return THREE;
				default :
					Assertions.check(false);
					return new ScopeKind(value);
			}
		}

		public int getValue()
		{
			return value;
		}

	}

	/**
	 * The base item is never empty; subclasses may override this.
	 */
	public boolean isEmpty()
	{
		return false;
	}

	/**
	 * Writes a tag 191 record whose endpoints go either as names right after the comparison type,
	 * asserted special, or as headers after the font style. Each colour is its value with the
	 * default flag or'ed in, else the none flag, so the none bit is never written beside the
	 * default bit, e.g. a default foreground of value 255 is stored as 255 | defaultColorFlag.
	 */
	void writeRecordBody(ITslvOutputRecordArchive writer, boolean canUseEndpointNames)
		throws ReportException, ArchiveException
	{
		writer.startRecord(RecordTags.TAG_191, RecordTags.TAG_1792, 4);

		writer.storeEnum(this.compareType.getCode());

		if(canUseEndpointNames)
		{
			Assertions.checkWithMessage(this.leftEndpoint.isSpecial(),
				"Failed Assert: leftEndpoint.canBeSavedAsVersion8 ()");

			writer.storeString(this.leftEndpoint.getName());

			Assertions.checkWithMessage(this.rightEndpoint.isSpecial(),
				"Failed Assert: rightEndpoint.canBeSavedAsVersion8 ()");
			writer.storeString(this.rightEndpoint.getName());
		}
		writer.storeEnum(this.rangeType.getCode());

		int foregroundCode = this.foregroundColor.getValue();
		if (this.foregroundIsDefault)
		{
			foregroundCode |= defaultColorFlag;
		}
		else if (this.foregroundIsNone)
		{
			foregroundCode |= noneColorFlag;
		}
		writer.storeInt32(foregroundCode);

		int backgroundCode = this.backgroundColor.getValue();
		if (this.backgroundIsDefault)
		{
			backgroundCode |= defaultColorFlag;
		}
		else if (this.backgroundIsNone)
		{
			backgroundCode |= noneColorFlag;
		}
		writer.storeInt32(backgroundCode);

		writer.storeEnum(this.fontStyle.getCode());

		if (!canUseEndpointNames)
		{
			this.leftEndpoint.writeHeader(writer);
			this.rightEndpoint.writeHeader(writer);
		}
		writer.endRecord();
	}

	/**
	 * Reads in the order writeRecordBody writes when canUseEndpointNames is false, with the
	 * endpoints after the font style, and skips trailing data so later records stay aligned.
	 */
	void readRecordBody(ITslvInputRecordArchive reader) throws ReportException, ArchiveException
	{
		reader.loadRecord(RecordTags.TAG_191, RecordTags.TAG_1792, RecordTags.TAG_101_A);
		this.compareType = ComparisonType.fromCode(reader.loadEnum());
		this.rangeType = LineStyleValue.fromCode(reader.loadEnum());

		int colorFlag = reader.loadInt32();

		this.foregroundColor = ColourValue.fromValue(colorFlag);
		this.foregroundIsDefault = (defaultColorFlag & colorFlag) != 0;
		this.foregroundIsNone = (noneColorFlag & colorFlag) != 0;

		int backgroundColorFlag = reader.loadInt32();

		this.backgroundColor = ColourValue.fromValue(backgroundColorFlag);
		this.backgroundIsDefault = (defaultColorFlag & backgroundColorFlag) != 0;
		this.backgroundIsNone = (noneColorFlag & backgroundColorFlag) != 0;

		this.fontStyle = HighlightingFontStyle.fromCode(reader.loadEnum());
		this.leftEndpoint = HighlightingEndpoint.read(reader);
		this.rightEndpoint = HighlightingEndpoint.read(reader);

		reader.skipRestOfRecord();
	}

	/**
	 * Default yields null, so callers must handle missing text; none yields "NoColor"; otherwise
	 * the colour int is formatted as a plain number. Default is checked first, so it wins when
	 * both flags are set.
	 */
	private static String formatColor(ColourValue value, boolean isDefault, boolean isNone)
	{
		String answer = null;
		if (isDefault)
		{
			return answer;
		}
		if (isNone)
		{
			return "NoColor";
		}

		// otherwise
		NumberValue v = NumberValue.fromLong(value.getValue());
		answer =
			ValueFormatter.formatNumericForDisplay(ValueType.NUMBER, v,
				com.dranetor.reports.common.formatting.FormatStyle.DEFAULT);
		return answer;
	}

	public String getForegroundColorText()
	{
		return formatColor(this.foregroundColor, this.foregroundIsDefault, this.foregroundIsNone);
	}

	public String getBackgroundColorText()
	{
		return formatColor(this.backgroundColor, this.backgroundIsDefault, this.backgroundIsNone);

	}
}
