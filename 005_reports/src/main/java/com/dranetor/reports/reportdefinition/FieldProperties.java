/*
 * Holds a report field's formatting. Two boolean flags and a suppress formula live in the base
 * property store under string keys, and seven nested property objects sit alongside them. Most
 * operations handle the base part first and then fan out to each non-null nested object: formula
 * visiting, field collection, change detection and change extraction. serialize and deserialize
 * walk the same records in the same order, so the two must change together.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import java.util.Set;

public class FieldProperties extends FormatProperties {
	/**
	 * Keys for the two flags in the base store; the first one also keys the conditional formula.
	 */
	public static final String SUPPRESS_IF_DUPLICATE = "suppressIfDuplicate";
	public static final String SYSTEM_DEFAULT_FORMATTING = "systemDefaultFormatting";

	public FieldProperties() {
		this(true);
	}

	/**
	 * Always creates all seven nested objects, so instances built this way can be serialized.
	 * setDefaults only controls whether the flags are set, to false and true.
	 */
	public FieldProperties(boolean setDefaults) {
		border = new NumericFieldProperties();
		shadow = new NumericFieldProperties();
		textFormat = new OutputTypeProperties();
		hyperlink = new DateFieldProperties();
		paragraph = new TimeFieldProperties();
		fieldFormat = new DateTimeFieldProperties();
		numberFormat = new TextFormatProperties();
		if (setDefaults) {
			setSuppressIfDuplicate(false);
			setSystemDefaultFormatting(true);
		}
	}

	/**
	 * Stores the given nested objects by reference without copying, so later changes made through
	 * them show here; nulls are kept.
	 */
	public FieldProperties(boolean suppress, boolean sysDefFormat, NumericFieldProperties border, NumericFieldProperties shadow, OutputTypeProperties textFormat, DateFieldProperties hyperlink, TimeFieldProperties paragraph, DateTimeFieldProperties fieldFormat, TextFormatProperties numberFormat) {
		setSuppressIfDuplicate(suppress);
		setSystemDefaultFormatting(sysDefFormat);
		this.border = border;
		this.shadow = shadow;
		this.textFormat = textFormat;
		this.hyperlink = hyperlink;
		this.paragraph = paragraph;
		this.fieldFormat = fieldFormat;

		this.numberFormat = numberFormat;
	}

	/**
	 * Copies the base properties, then builds a new nested object from each non-null one in other;
	 * a null nested object stays null in the copy.
	 */
	public FieldProperties(FieldProperties other) {
		copyFrom((FormatProperties)(other));
		if (other.border != null)
			border = new NumericFieldProperties(other.border);

		if (other.shadow != null)
			shadow = new NumericFieldProperties(other.shadow);

		if (other.textFormat != null)
			textFormat = new OutputTypeProperties(other.textFormat);

		if (other.hyperlink != null)
			hyperlink = new DateFieldProperties(other.hyperlink);

		if (other.paragraph != null)
			paragraph = new TimeFieldProperties(other.paragraph);

		if (other.fieldFormat != null)
			fieldFormat = new DateTimeFieldProperties(other.fieldFormat);

		if (other.numberFormat != null)
			numberFormat = new TextFormatProperties(other.numberFormat);

	}

	public boolean isSuppressIfDuplicate() {
		return getBooleanProperty(SUPPRESS_IF_DUPLICATE);
	}

	void setSuppressIfDuplicate(boolean suppressIfDuplicate) {
		setBooleanProperty(SUPPRESS_IF_DUPLICATE, suppressIfDuplicate);
	}

	public boolean isSystemDefaultFormatting() {
		return getBooleanProperty(SYSTEM_DEFAULT_FORMATTING);
	}

	void setSystemDefaultFormatting(boolean sysDefFormat) {
		setBooleanProperty(SYSTEM_DEFAULT_FORMATTING, sysDefFormat);
	}

	public ConditionalFormula getSuppressIfDuplicateFormula() {
		return getFormula(SUPPRESS_IF_DUPLICATE);
	}

	void setSuppressIfDuplicateFormula(ConditionalFormula formula) {
		setFormula(SUPPRESS_IF_DUPLICATE, formula);
	}

	public NumericFieldProperties getBorder() {
		return border;
	}

	public NumericFieldProperties getShadow() {
		return shadow;
	}

	public OutputTypeProperties getTextFormat() {
		return textFormat;
	}

	public DateFieldProperties getHyperlink() {
		return hyperlink;
	}

	public TimeFieldProperties getParagraph() {
		return paragraph;
	}

	public DateTimeFieldProperties getFieldFormat() {
		return fieldFormat;
	}

	public TextFormatProperties getNumberFormat() {
		return numberFormat;
	}

	/**
	 * Sends the row to the base first and then to each non-null nested object; the ReportObject2
	 * overload below does the same.
	 */
	void visitFormulas(CellValue row) {
		super.visitFormulas(row);
		if (border != null)
			border.visitFormulas(row);

		if (shadow != null)
			shadow.visitFormulas(row);

		if (textFormat != null)
			textFormat.visitFormulas(row);

		if (hyperlink != null)
			hyperlink.visitFormulas(row);

		if (paragraph != null)
			paragraph.visitFormulas(row);

		if (fieldFormat != null)
			fieldFormat.visitFormulas(row);

		if (numberFormat != null)
			numberFormat.visitFormulas(row);

	}

	void visitFormulas(ReportObject2 row) {
		super.visitFormulas(row);
		if (border != null)
			border.visitFormulas(row);

		if (shadow != null)
			shadow.visitFormulas(row);

		if (textFormat != null)
			textFormat.visitFormulas(row);

		if (hyperlink != null)
			hyperlink.visitFormulas(row);

		if (paragraph != null)
			paragraph.visitFormulas(row);

		if (fieldFormat != null)
			fieldFormat.visitFormulas(row);

		if (numberFormat != null)
			numberFormat.visitFormulas(row);

	}

	/**
	 * Gathers fields from the base first and then from each non-null nested object into the same
	 * set.
	 */
	public void collectFields(Set collection, ReportOptions options) {
		super.collectFields(collection, options);
		if (border != null)
			border.collectFields(collection, options);

		if (shadow != null)
			shadow.collectFields(collection, options);

		if (textFormat != null)
			textFormat.collectFields(collection, options);

		if (hyperlink != null)
			hyperlink.collectFields(collection, options);

		if (paragraph != null)
			paragraph.collectFields(collection, options);

		if (fieldFormat != null)
			fieldFormat.collectFields(collection, options);

		if (numberFormat != null)
			numberFormat.collectFields(collection, options);

	}

	/**
	 * True if the base or any non-null nested object reports changes; evaluation stops at the
	 * first true.
	 */
	public boolean hasChangedProperties() {
		return(super.hasChangedProperties() || border != null && border.hasChangedProperties() || shadow != null && shadow.hasChangedProperties() || textFormat != null && textFormat.hasChangedProperties() || hyperlink != null && hyperlink.hasChangedProperties() || paragraph != null && paragraph.hasChangedProperties() || fieldFormat != null && fieldFormat.hasChangedProperties() || numberFormat != null && numberFormat.hasChangedProperties());
	}

	/**
	 * The base decides whether a separate copy is made. When it returns a new object, each
	 * non-null nested object in that copy is replaced by a version derived against the same key,
	 * each type through its own method. When the base returns this, the nested objects are left as
	 * they are.
	 */
	public FormatProperties extractChanges(FieldKey toCompare) throws FormatException {
		FieldProperties dup = (FieldProperties)(super.extractChanges(toCompare));
		if (dup != this) {
			if (border != null)
				dup.border = border.deriveFrom(toCompare);

			if (shadow != null)
				dup.shadow = shadow.deriveFrom(toCompare);

			if (textFormat != null)
				dup.textFormat = textFormat.withProperty(toCompare);

			if (hyperlink != null)
				dup.hyperlink = hyperlink.createFrom(toCompare);

			if (paragraph != null)
				dup.paragraph = paragraph.copy(toCompare);

			if (fieldFormat != null)
				dup.fieldFormat = fieldFormat.applyTo(toCompare);

			if (numberFormat != null)
				dup.numberFormat = numberFormat.fromState(toCompare);

		}
		return(dup);
	}

	public FieldProperties transformed(FieldKey key) throws FormatException {
		return((FieldProperties)extractChanges(key));
	}

	FormatProperties createInstance(boolean setDefaults) {
		return(new FieldProperties(setDefaults));
	}

	/**
	 * Does nothing, so no values are taken from a parent.
	 */
	void inheritFrom(FormatProperties parent) {}

	/**
	 * Layout: an empty 234 record, then a 241 record enclosing a 240 record with the two flags
	 * followed by the suppress formula. Next come the seven nested objects in the order shadow,
	 * border, textFormat, hyperlink, paragraph, fieldFormat, numberFormat, then an empty 235
	 * record. There are no null checks here, so every nested object must exist.
	 */
	void serialize(ITslvOutputRecordArchive writer, ReportDocument document) throws ReportException, ReadException {
		writer.startRecord(234, 1792, 0);
		writer.endRecord();

		writer.startRecord(241, 1792, 2);
		writer.startRecord(240, 1792, 1);
		writer.storeBoolean(isSuppressIfDuplicate());
		writer.storeBoolean(isSystemDefaultFormatting());
		writer.endRecord();

		FormulaSerializer ifSrc = (FormulaSerializer)document.getFieldManager();
		ifSrc.writeFieldDefinition(getSuppressIfDuplicateFormula(), writer);

		writer.endRecord();

		shadow.writeProperties(writer, document);

		border.writeProperties(writer, document);

		textFormat.writeTo(writer, document);

		hyperlink.writeFields(writer, document);

		paragraph.writeTo(writer, document);

		fieldFormat.writeTo(writer, document);

		numberFormat.writeTo(writer, document);

		writer.startRecord(235, 1792, 0);
		writer.endRecord();

	}

	/**
	 * Starts from defaults so that all nested objects exist to read into, then overwrites the
	 * flags and nested objects from the stream.
	 */
	static FieldProperties read(ITslvInputRecordArchive reader, ReportDocument document) throws ReportException, ReadException {
		FieldProperties props = new FieldProperties();
		props.deserialize(reader, document);
		return(props);
	}

	void deserialize(ITslvInputRecordArchive reader, ReportDocument document) throws ReportException, ReadException {
		reader.loadRecord(234, 1792, 101);
		reader.skipRestOfRecord();

		reader.loadRecord(241, 1792, 101);
		reader.loadRecord(240, 1792, 101);
		setSuppressIfDuplicate(reader.loadBoolean());
		setSystemDefaultFormatting(reader.loadBoolean());
		// Finishes the inner 240 record before the formula is read.
		reader.skipRestOfRecord();
		FormulaSerializer ifSrc = (FormulaSerializer)document.getFieldManager();
		ConditionalFormula value = null;
		value = (ConditionalFormula)ifSrc.readFieldDefinition(reader);
		setSuppressIfDuplicateFormula(value);

		// A stored formula gets the suppress-if-duplicate name; an absent one stays null.
		if (value != null)
			value.setName(FormulaTypeId.SUPPRESS_IF_DUPLICATE);

		// Finishes the enclosing 241 record.
		reader.skipRestOfRecord();

		shadow.readProperties(reader, document);

		border.readProperties(reader, document);

		textFormat.readFrom(reader, document);

		hyperlink.readFields(reader, document);

		paragraph.readFrom(reader, document);

		fieldFormat.readFrom(reader, document);

		numberFormat.readFrom(reader, document);

		reader.loadRecord(235, 1792, 101);
		reader.skipRestOfRecord();

	}

	/**
	 * Requires exactly the same class. It compares the two flags and the seven nested objects,
	 * treating two nulls as equal; the suppress formula takes no part.
	 */
	public boolean equals(Object o) {
		if (o == this) {
			return(true);
		}
		if (o == null || getClass() != o.getClass()) {
			return(false);
		}
		FieldProperties c = (FieldProperties)o;
		return(isSuppressIfDuplicate() == c.isSuppressIfDuplicate() && isSystemDefaultFormatting() == c.isSystemDefaultFormatting() && (border == null?c.border == null:border.equals(c.border)) && (shadow == null?c.shadow == null:shadow.equals(c.shadow)) && (textFormat == null?c.textFormat == null:textFormat.equals(c.textFormat)) && (hyperlink == null?c.hyperlink == null:hyperlink.equals(c.hyperlink)) && (paragraph == null?c.paragraph == null:paragraph.equals(c.paragraph)) && (fieldFormat == null?c.fieldFormat == null:fieldFormat.equals(c.fieldFormat)) && (numberFormat == null?c.numberFormat == null:numberFormat.equals(c.numberFormat)));
	}

	/**
	 * Follows equals field by field. A true flag adds 0 and a false one adds 1; the defaults
	 * (false, true) give 17*37+1 = 630, then 630*37+0 = 23310, before the nested objects are mixed
	 * in.
	 */
	public int hashCode() {
		int result = 17;
		result = 37 * result + (isSuppressIfDuplicate() ? 0:1);
		result = 37 * result + (isSystemDefaultFormatting() ? 0:1);
		result = 37 * result + (border == null?0:border.hashCode());
		result = 37 * result + (shadow == null?0:shadow.hashCode());
		result = 37 * result + (textFormat == null?0:textFormat.hashCode());
		result = 37 * result + (hyperlink == null?0:hyperlink.hashCode());
		result = 37 * result + (paragraph == null?0:paragraph.hashCode());
		result = 37 * result + (fieldFormat == null?0:fieldFormat.hashCode());
		result = 37 * result + (numberFormat == null?0:numberFormat.hashCode());
		return(result);
	}

	public String toString() {
		return("FieldProperties [" + "suppressIfDuplicate=" + isSuppressIfDuplicate() + ", " + "systemDefaultFormatting=" + isSystemDefaultFormatting() + ", " + border + ", " + shadow + ", " + textFormat + ", " + hyperlink + ", " + paragraph + ", " + fieldFormat + ", " + numberFormat + "]");
	}

	private NumericFieldProperties border;
	private NumericFieldProperties shadow;
	private OutputTypeProperties textFormat;
	private DateFieldProperties hyperlink;
	private TimeFieldProperties paragraph;
	private DateTimeFieldProperties fieldFormat;
	private TextFormatProperties numberFormat;

}
