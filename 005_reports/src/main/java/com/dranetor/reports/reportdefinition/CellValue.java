/*
 * Defines an abstract report field definition. It holds the field's stored name, its value type,
 * its byte size, an optional heading text and the data definition it belongs to. Subclasses answer
 * true to one or more of the is…Field and cross-tab predicates, and getFieldKind and getFieldScope
 * turn those answers into enum values. The class writes and reads its definition as one archive
 * record, and its static writeValue and readValue encode single typed values with a length prefix.
 * Observers are registered through ObservableObject, and swapFieldRefs moves an observer from one
 * definition to another.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.FieldScope;
import com.dranetor.reports.common.ObservableObject;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.OperandField;

import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public abstract class CellValue extends ObservableObject implements OperandField {
    
    /**
     * Starts with an empty name, the STRING type, a size of 131070 and an empty heading. The data
     * definition may be null, and getResolvedName checks for that.
     */
    protected CellValue(DataDefinition dataDefinition) {
        super();
        this.text = "";
        this.formulaText = null;
        this.valueType = ValueType.STRING;
        this.valueSize = 131070;
        this.dataDefinition = null;
        this.alternateText = "";
        this.maxSize = 0;
        this.dataDefinition = dataDefinition;
    }

    /**
     * Copies every field, including a cached formula text, and the copy refers to the same data
     * definition.
     */
    CellValue(final CellValue cellValue) {
        this(cellValue.dataDefinition);
        this.text = cellValue.text;
        this.formulaText = cellValue.formulaText;
        this.valueType = cellValue.valueType;
        this.valueSize = cellValue.valueSize;
        this.alternateText = cellValue.alternateText;
        this.maxSize = cellValue.maxSize;
    }

    public String toString() {
        return "Field Definition: " + this.getName();
    }

    public DataDefinition getDataDefinition() {
        return this.dataDefinition;
    }

    /**
     * The predicates are tested in a fixed order and the first one that is true wins, so a
     * subclass answering true to both isParameterField and isFormulaField is PARAMETER. With every
     * predicate at its default false, the result is OTHER.
     */
    public PartKind getFieldKind() {
        return this.isParameterField() ? PartKind.PARAMETER : (this.isDatabaseField() ? PartKind.DATABASE : (this.isFormulaField() ? PartKind.FORMULA : (this.isRunningTotalField() ? PartKind.RUNNING_TOTAL : (this.isSpecialVariableField() ? PartKind.SPECIAL_VARIABLE : (this.isGroupNameField() ? PartKind.GROUP_NAME : (this.isCustomFunctionField() ? PartKind.CUSTOM_FUNCTION : (this.isSqlExpressionField() ? PartKind.SQL_EXPRESSION : (this.isUnboundField() ? PartKind.UNBOUND : (this.isGroupField() ? PartKind.GROUP : (this.isGroupSortField() ? PartKind.GROUP_SORT : (this.isPlaceholderField() ? PartKind.PLACEHOLDER : PartKind.OTHER)))))))))));
    }

    public String getText() {
        return this.text;
    }

    /**
     * Clearing the cached formula text makes getResolvedName read the new name on its next call.
     */
    void setText(final String text) {
        final boolean b = this.text != text;
        this.text = text;
        this.clearFormulaText();
    }

    void setFormulaText(final String formulaText) {
        this.formulaText = formulaText;
    }

    void clearFormulaText() {
        this.formulaText = null;
    }

    public String getName() {
        return this.getResolvedName();
    }

    String getStoredText() {
        return this.text;
    }

    public String getRawName() {
        return this.text;
    }

    /**
     * A null or empty name gives "" rather than "{}", and "Amount" gives "{Amount}".
     */
    public String getBracedName() {
        final String resolvedName = this.getResolvedName();
        if (resolvedName == null || resolvedName.length() == 0) {
            return "";
        }
        return "{" + resolvedName + "}";
    }

    // Caches the stored text as formula text only when the data definition asks for it.
    public final String getResolvedName() {
        // Once the cache is filled, later calls return it even if isNullHandled changes, until
        // setText or clearFormulaText resets it.
        if (this.formulaText == null) {
            if (this.dataDefinition != null && this.dataDefinition.isNullHandled()) {
                this.setFormulaText(this.getStoredText());
                return this.formulaText;
            }
            return this.getStoredText();
        }
        else {
            return this.formulaText;
        }
    }

    public String getDisplayName() {
        return this.getDisplayNameFor(false);
    }

    /**
     * The base class ignores the flag and always returns the raw stored name.
     */
    public String getDisplayNameFor(final boolean b) {
        return this.getRawName();
    }

    public String getOperandName() {
        return this.getName();
    }

    public String getOperandFieldName() {
        return this.getBracedName();
    }

    public String getFieldName() {
        return this.getName();
    }

    /**
     * Returns the base type of the stored type, not the stored type itself.
     */
    public ValueType getValueTypeInfo() {
        return this.getValueTypeCopy();
    }

    /**
     * Every kind predicate defaults to false here, and subclasses override the ones that apply to
     * them.
     */
    boolean isParameterField() {
        return false;
    }

    boolean isSpecialField() {
        return false;
    }

    public boolean isDatabaseField() {
        return false;
    }

    public boolean isHidden() {
        return false;
    }

    boolean isFormulaField() {
        return false;
    }

    public boolean isRunningTotalField() {
        return false;
    }

    public boolean isSpecialVariableField() {
        return false;
    }

    boolean isGroupNameField() {
        return false;
    }

    boolean isCustomFunctionField() {
        return false;
    }

    boolean isSqlExpressionField() {
        return false;
    }

    boolean isUnboundField() {
        return false;
    }

    boolean isGroupField() {
        return false;
    }

    boolean isGroupSortField() {
        return false;
    }

    public boolean isEditable() {
        return false;
    }

    boolean isPlaceholderField() {
        return false;
    }

    /**
     * Unlike getValueTypeCopy, this returns the stored type unchanged, without reducing it to its
     * base type.
     */
    public ValueType getValueTypeRef() {
        return this.valueType;
    }

    void setValueType(final ValueType valueType) {
        final ValueType value = this.valueType;
        this.valueType = valueType;
    }

    public ValueType getValueTypeCopy() {
        return this.valueType.getBaseValueType();
    }

    /**
     * Codes missing from the switch pass through unchanged. For example, code 3 becomes 6, code 13
     * becomes 11, and code 9 stays 9 before FormulaValueType.fromInt is applied.
     */
    public FormulaValueType getFormulaValueType() {
        int it = this.valueType.value();
        switch (it) {
            case 13: {
                it = 11;
                break;
            }
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 16:
            case 17:
            case 18: {
                it = 6;
                break;
            }
            case 14: {
                it = 255;
                break;
            }
        }
        return FormulaValueType.fromInt(it);
    }

    void setFormulaValueType(final FormulaValueType formulaValueType) {
        this.setValueType(formulaValueType.toValueType());
    }

    /**
     * This and the next three tests ask the stored type, not its base type.
     */
    public boolean isNullable() {
        return this.valueType.isNullable();
    }

    public boolean isSummary() {
        return this.valueType.isSummary();
    }

    public boolean isArray() {
        return this.valueType.isArray();
    }

    public boolean isRange() {
        return this.valueType.isRange();
    }

    /**
     * Compares by identity with the stored type, so only a field whose stored type is exactly
     * STRING counts.
     */
    public boolean isStringType() {
        return this.valueType == ValueType.STRING;
    }

    public boolean isNumberType() {
        return this.valueType == ValueType.NUMBER;
    }

    /**
     * Makes the same test as isNumberType.
     */
    public boolean isDefaultNumber() {
        return this.valueType == ValueType.NUMBER;
    }

    public FieldScope getFieldScope() {
        // Precedence runs cross-tab value, then cross-tab, then direct display, and NORMAL applies
        // when none of them holds.
        return this.isCrossTabValueField() ? FieldScope.CROSS_TAB_VALUE : (this.isCrossTabField() ? FieldScope.CROSS_TAB : (this.isDirectDisplayField() ? FieldScope.DIRECT_DISPLAY : FieldScope.NORMAL));
    }

    public boolean isCrossTabValueField() {
        return false;
    }

    public boolean isCrossTabField() {
        return false;
    }

    public boolean isDirectDisplayField() {
        return false;
    }

    public boolean isCrossTabArrayField() {
        return this.isCrossTabField() && this.isRange();
    }

    public boolean isCrossTabDimension() {
        return this.isCrossTabCustomValue();
    }

    public boolean isCrossTabCustomValue() {
        // For example, a cross-tab field of type DATE is a custom value, while a cross-tab STRING
        // or NUMBER field is not.
        return this.isCrossTabField() && !this.isStringType() && !this.isDefaultNumber();
    }

    /**
     * For STRING the size is in bytes, which writeFieldRecord halves and readFieldRecord doubles.
     */
    public int getSize() {
        return this.valueSize;
    }

    void setValueSize(final int valueSize) {
        final int valueSize2 = this.valueSize;
        this.valueSize = valueSize;
        if (this.valueSize != valueSize2) {
        }
    }

    public int getMaxSize() {
        return this.maxSize;
    }

    void updateMaxSize(final int maxSize) {
        // Keeps a high-water mark that starts at 0 and only grows. A smaller or equal size leaves
        // it unchanged.
        if (maxSize > this.maxSize) {
            this.maxSize = maxSize;
        }
    }

    void writeFieldKind(final ITslvOutputRecordArchive reportEventListener) throws ReportException, ArchiveException {
        // The kind's byte code is widened to 32 bits.
        reportEventListener.storeInt32(this.getFieldKind().getByte());
    }

    /**
     * The 16-bit size field is clamped to 255, and the full size follows as a 32-bit value. For
     * example, a 600-byte STRING writes 300, which is clamped to 255, and then 600.
     */
    void writeFieldRecord(final ITslvOutputRecordArchive reportEventListener) throws ReportException, ArchiveException {
        reportEventListener.startRecord(113, 1792, 2);
        reportEventListener.storeString(this.text);
        // The base type is written, so a variant type is stored as its base type.
        final ValueType normalized = this.valueType.getBaseValueType();
        reportEventListener.storeInt32(normalized.value());
        int a = this.getSize();
        // the legacy size field counts characters for this type, not bytes
        if (normalized == ValueType.STRING) {
            // An odd byte count fails the assertion, and the division then drops the remainder.
            CrystalAssert.checkWithMessage(a % 2 == 0, "Failed Assert: tempNBytesInField % 2 == 0");
            a /= 2;
        }
        reportEventListener.storeInt16u((a > 255) ? 255 : a);
        // The heading is stored as it is held, and setAlternateText keeps it empty when it would
        // match the name.
        reportEventListener.storeString(this.alternateText);
        // The full, unhalved size follows the legacy 16-bit field.
        reportEventListener.storeInt32(this.valueSize);
        reportEventListener.endRecord();
    }

    void readFieldRecord(final ITslvInputRecordArchive reportInputStream) throws ReportException, ArchiveException {
        // Fields are read in the order writeFieldRecord stores them: name, type code, legacy size,
        // heading, and then an optional full size.
        reportInputStream.loadRecord(113, 1792, 101);
        this.text = reportInputStream.loadString();
        if (CellValue.LOG.isDebugEnabled() && !this.getText().trim().equals("")) {
            CellValue.LOG.debug("Loading field definition: " + this.getText());
        }
        this.valueType = ValueType.fromInt(reportInputStream.loadInt32());
        int n = reportInputStream.loadInt16u();
        // Doubles the legacy character count back to bytes. For example, a stored 255 becomes 510
        // when no full size follows.
        if (this.valueType == ValueType.STRING) {
            n *= 2;
        }
        this.valueSize = n;
        this.alternateText = reportInputStream.loadString();
        // A heading equal to the name is dropped, so getHeadingText falls back to the raw name.
        if (this.alternateText != null && this.text != null && this.alternateText.equals(this.text)) {
            this.alternateText = "";
        }
        // newer records carry the full size after the legacy one
        if (reportInputStream.getNBytesLeftInRecord() > 0) {
            this.valueSize = reportInputStream.loadInt32();
        }
        // Skipping the rest of the record lets this code read records that carry more fields than
        // it knows about.
        reportInputStream.skipRestOfRecord();
    }

    /**
     * A plain field has no child fields to add.
     */
    void collectChildren(final List list) throws ReportException {
    }

    public String getPrefix() {
        return "";
    }

    public String getFormulaSource(final boolean b) {
        return "";
    }

    public static CellValue swapFieldRefs(final CellValue cellValue, final CellValue cellValue2, final Object o) {
        // Nothing changes when the old and new fields are the same or the observer is null. The
        // new field is always returned, so a caller can write field = swapFieldRefs(field,
        // newField, this).
        if (cellValue2 != cellValue && o != null) {
            if (cellValue != null) {
                cellValue.removeObserver(o);
            }
            if (cellValue2 != null) {
                cellValue2.addObserver(o);
            }
        }
        return cellValue2;
    }

    public String getHeadingText() {
        // An empty or null heading falls back to the raw stored name.
        if (this.alternateText == null || this.alternateText.length() == 0) {
            return this.getRawName();
        }
        return this.alternateText;
    }

    String getAlternateTextOrStrip(final char c) {
        String alternateText = "";
        // With no heading, one is taken from the raw name with a single leading c removed. For
        // example, "@Total" with '@' gives "Total".
        if (this.alternateText == null || this.alternateText.length() == 0) {
            alternateText = this.getRawName();
            if (alternateText.length() > 0) {
                final char char1 = alternateText.charAt(0);
                if (char1 == c) {
                    alternateText = alternateText.substring(1);
                }
            }
            // If the result still equals the stored name, setAlternateText keeps an empty heading,
            // so the value is returned now but is derived again on the next call.
            this.setAlternateText(alternateText);
        }
        else {
            alternateText = this.alternateText;
        }
        return alternateText;
    }

    void setAlternateText(String alternateText) {
        // A null heading is treated as empty.
        if (alternateText == null) {
            alternateText = "";
        }
        String formulaSource = "";
        // Parameter fields compare against their formula source and fall back to the stored name
        // when that source is empty. Any other field compares against the stored name.
        if (this.isParameterField()) {
            formulaSource = this.getFormulaSource(false);
        }
        if (formulaSource == null || formulaSource.length() == 0) {
            formulaSource = this.text;
        }
        if (alternateText.equals(formulaSource)) {
            // A heading equal to that name is kept empty, so it stays absent.
            this.alternateText = "";
        }
        else {
            this.alternateText = alternateText;
        }
    }

    public boolean isAggregate() {
        return false;
    }

    public boolean isConstant() {
        return false;
    }

    public ValueType getValueTypeAlt() {
        return this.getValueTypeCopy();
    }

    public boolean isModified() {
        return false;
    }

    public static void collectFields(final CellValue cellValue, final Set set, final ReportOptions reportOptions) {
        // Ignores a null field.
        if (cellValue != null) {
            cellValue.collectSelf(set, reportOptions);
        }
    }

    public void collectSelf(final Set set, final ReportOptions reportOptions) {
        // With suppressAll set, a field is added only if it is both a database field and a
        // direct-display field. Without it, the field is always added, and the set removes
        // duplicates.
        if (reportOptions.suppressAll && (!this.isDatabaseField() || !this.isDirectDisplayField())) {
            return;
        }
        set.add(this);
    }

    public boolean isCollected(final Set set) {
        return set.contains(this);
    }

    public boolean isPrintable() {
        return true;
    }

    public boolean isCalculated() {
        return false;
    }

    /**
     * Whether the value this field had on the record before the current one can be asked for
     * (Previous, PreviousIsNull). A field read from the records has one; a field whose value is
     * only made while printing answers false in its own class.
     */
    public boolean hasPreviousValue() {
        return true;
    }

    /**
     * Whether the value this field will have on the next record can be asked for (Next,
     * NextIsNull); the same rule as hasPreviousValue.
     */
    public boolean hasNextValue() {
        return true;
    }

    /**
     * Codes 16–18 collapse to NUMBER. DATE_TIME is resolved through the report's type
     * option only when b is set, and any other option value leaves it DATE_TIME. This path
     * needs a non-null data definition.
     */
    ValueType resolveValueType(final ValueType valueType, final boolean b) {
        ValueType valueType2 = valueType;
        switch (valueType.value()) {
            case 16:
            case 17:
            case 18: {
                valueType2 = ValueType.NUMBER;
                break;
            }
        }
        if (b && valueType2 == ValueType.DATE_TIME) {
            // The created report is cast to ReportDocument, so any other report type throws
            // ClassCastException.
            final ThreeStateOption e = ((ReportDocument) this.dataDefinition.createReport()).getReportOptions().getTypeOption();
            if (e == ThreeStateOption.OPTION_0) {
                valueType2 = ValueType.STRING;
            }
            else if (e == ThreeStateOption.OPTION_1) {
                valueType2 = ValueType.DATE;
            }
        }
        return valueType2;
    }

    /**
     * Fixed-size types return their own size. Other sizes are capped at 131070, and the type is
     * resolved with b false so DATE_TIME stays visible for the option-specific size below.
     */
    int resolveValueSize(final ValueType valueType, final int valueSize, final boolean b) {
        final ValueType resolveValueType = this.resolveValueType(valueType, false);
        final int valueTypeSize = FieldTypeMapper.getValueTypeSize(resolveValueType);
        // A positive mapper size wins regardless of the stored size. Only types without a fixed
        // size use valueSize.
        if (valueTypeSize > 0) {
            return valueTypeSize;
        }
        int n = valueSize;
        if (n > 131070) {
            // For example, 200000 fails the assertion and is cut to 131070.
            CrystalAssert.checkWithMessage(false, "valueSize > Utils.MaxStringValueByteCount");
            n = 131070;
        }
        if (b && resolveValueType == ValueType.DATE_TIME) {
            final ThreeStateOption e = ((ReportDocument) this.dataDefinition.createReport()).getReportOptions().getTypeOption();
            if (e == ThreeStateOption.OPTION_0) {
                // OPTION_0 sizes DATE_TIME as 46 bytes, and OPTION_1 uses the fixed size of DATE.
                n = 46;
            }
            else if (e == ThreeStateOption.OPTION_1) {
                n = FieldTypeMapper.getValueTypeSize(ValueType.DATE);
            }
        }
        return n;
    }

    // Writes a length prefix followed by the value encoded according to its type code.
    public static void writeValue(final Value valueObject, final ITslvOutputRecordArchive reportEventListener, final ValueType valueType) throws ReportException {
        if (valueObject == null) {
            // A null value writes only a zero prefix, which readValue turns back into null.
            reportEventListener.storeInt32(0);
            return;
        }
        if (valueObject instanceof RangeValue || valueObject instanceof ArrayValue) {
            // Range and array values cannot be encoded as one value, so they are written as an
            // empty prefix.
            CrystalAssert.checkWithMessage(false, "value instanceof RangeValue || value instanceof ArrayValue");
            reportEventListener.storeInt32(0);
            return;
        }
        switch (valueType.value()) {
            // The six integer codes write prefixes of 1, 1, 2, 2, 4 and 4. The int from getInt is
            // then stored at that width.
            case 0: {
                final int try1 = ((NumberValue) valueObject).getInt();
                reportEventListener.storeInt32(1);
                reportEventListener.storeInt8s(try1);
                break;
            }
            case 1: {
                final int try2 = ((NumberValue) valueObject).getInt();
                reportEventListener.storeInt32(1);
                reportEventListener.storeInt8u(try2);
                break;
            }
            case 2: {
                final int try3 = ((NumberValue) valueObject).getInt();
                reportEventListener.storeInt32(2);
                reportEventListener.storeInt16s(try3);
                break;
            }
            case 3: {
                final int try4 = ((NumberValue) valueObject).getInt();
                reportEventListener.storeInt32(2);
                reportEventListener.storeInt16u(try4);
                break;
            }
            case 4: {
                final int try5 = ((NumberValue) valueObject).getInt();
                reportEventListener.storeInt32(4);
                reportEventListener.storeInt32(try5);
                break;
            }
            case 5: {
                final int try6 = ((NumberValue) valueObject).getInt();
                reportEventListener.storeInt32(4);
                reportEventListener.storeInt32(try6);
                break;
            }
            case 6:
            // Codes 6 and 7 both store an 8-byte scaled double, and readValue tells them apart
            // only by the code.
            case 7: {
                final double case1 = ((NumericValue) valueObject).getScaledDouble();
                reportEventListener.storeInt32(8);
                reportEventListener.storeDouble(case1);
                break;
            }
            case 8: {
                final boolean aBoolean = ((BooleanValue) valueObject).getBoolean();
                // The prefix declares 2 bytes for a boolean.
                reportEventListener.storeInt32(2);
                reportEventListener.storeBoolean(aBoolean);
                break;
            }
            case 9: {
                final int crDate = DateValue.getCRDate((DateValue) valueObject);
                reportEventListener.storeInt32(4);
                reportEventListener.storeInt32(crDate);
                break;
            }
            case 10: {
                final int crTime = TimeValue.getCRTime((TimeValue) valueObject);
                reportEventListener.storeInt32(4);
                reportEventListener.storeInt32(crTime);
                break;
            }
            case 11:
            case 13: {
                final String string = ((StringValue) valueObject).getString();
                if (string == null) {
                    reportEventListener.storeInt32(0);
                    break;
                }
                // The prefix is the length plus one, so "abc" writes 4. A null string writes 0 and
                // reads back as null.
                reportEventListener.storeInt32(string.length() + 1);
                reportEventListener.storeString(string);
                break;
            }
            case 15: {
                final DateTimeValue dateTimeValue = (DateTimeValue) valueObject;
                final DateValue dateValue = (dateTimeValue == null) ? null : dateTimeValue.getDateValue();
                final TimeValue timeValue = (dateTimeValue == null) ? null : dateTimeValue.getTimeValue();
                final int crDate2 = DateValue.getCRDate(dateValue);
                final int crTime2 = TimeValue.getCRTime(timeValue);
                // The prefix of 8 covers two 32-bit parts, with the date written before the time.
                reportEventListener.storeInt32(8);
                reportEventListener.storeInt32(crDate2);
                reportEventListener.storeInt32(crTime2);
                break;
            }
            default: {
                // Codes without a case, such as 12, 14 and 16–18, are written as an empty prefix.
                CrystalAssert.checkWithMessage(false, "Unexpected ValueType");
                reportEventListener.storeInt32(0);
                break;
            }
        }
    }

    // The length prefix is 32-bit when the flag is set, otherwise 16-bit; zero means no value.
    public static Value readValue(final ITslvInputRecordArchive reportInputStream, final ValueType valueType, final boolean b) throws ReportException {
        // writeValue always writes a 32-bit prefix, so values it wrote must be read with the flag
        // set.
        final int n = b ? reportInputStream.loadInt32() : reportInputStream.loadInt16u();
        if (n == 0) {
            return null;
        }
        // The prefix is only checked for zero. The payload is read by type code, not by the
        // declared length.
        switch (valueType.value()) {
            case 0: {
                return NumberValue.fromLong(reportInputStream.loadInt8s());
            }
            case 1: {
                return NumberValue.fromLong(reportInputStream.loadInt8u());
            }
            case 2: {
                return NumberValue.fromLong(reportInputStream.loadInt16s());
            }
            case 3: {
                return NumberValue.fromLong(reportInputStream.loadInt16u());
            }
            case 4:
            // Codes 4 and 5 both read a signed 32-bit integer, matching how writeValue stores
            // them.
            case 5: {
                return NumberValue.fromLong(reportInputStream.loadInt32());
            }
            case 6: {
                // Code 6 becomes a NumberValue and code 7 a CurrencyValue, though both have the
                // same bytes.
                return NumberValue.fromScaledDouble(reportInputStream.loadDouble());
            }
            case 7: {
                return CurrencyValue.fromScaledDouble(reportInputStream.loadDouble());
            }
            case 8: {
                return BooleanValue.fromBoolean(reportInputStream.loadBoolean());
            }
            case 9: {
                return com.dranetor.reports.common.value.DateValue.fromCRDate(reportInputStream.loadInt32());
            }
            case 10: {
                return com.dranetor.reports.common.value.TimeValue.fromCRTime(reportInputStream.loadInt32());
            }
            case 15: {
                final int datePart = reportInputStream.loadInt32();
                final int timePart = reportInputStream.loadInt32();
                return DateTimeValue.fromDateAndTimeValues(com.dranetor.reports.common.value.DateValue.fromCRDate(datePart), com.dranetor.reports.common.value.TimeValue.fromCRTime(timePart));
            }
            case 11:
            case 13: {
                // The string is read through loadString without reference to the prefix length.
                return StringValue.fromString(reportInputStream.loadString());
            }
            default: {
                // An unknown code returns null without reading any payload after the prefix.
                CrystalAssert.checkWithMessage(false, "Unexpected ValueType");
                return null;
            }
        }
    }

    private static final Logger LOG;
    /**
     * Stored name as written to and read from the definition record.
     */
    protected String text;
    /**
     * Cached resolved name, where null means it is not yet resolved.
     */
    protected String formulaText;
    private ValueType valueType;
    /**
     * Byte size, which for STRING is twice the character count.
     */
    protected int valueSize;
    protected DataDefinition dataDefinition;
    /**
     * Heading text, where empty means the raw name is shown instead.
     */
    protected String alternateText;
    /**
     * Largest size passed to updateMaxSize, 0 until then.
     */
    protected int maxSize;
    public static String TEMPLATE_TAG_PREFIX;
    public static String TEMPLATE_SUFFIX;
    public static String TEMPLATE_TITLE;
    public static int MAX_VALUE_BYTES;

    static {
        // readFieldRecord logs each non-blank loaded name at debug level through this category.
        LOG = Logger.getLogger("com.dranetor.reports.reportdefinition.fielddefinition");
        CellValue.TEMPLATE_TAG_PREFIX = "<TemplateField";
        CellValue.TEMPLATE_SUFFIX = "\nWhileReadingRecords;Space(10)";
        CellValue.TEMPLATE_TITLE = "Crystal Report Template Field";
        CellValue.MAX_VALUE_BYTES = 65535;
    }
}
