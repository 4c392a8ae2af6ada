/*
 * Holds ten integer-valued text formatting settings for a string field: wrapping, indents,
 * spacing, line limit, text interpretation and reading order. Every typed getter and setter goes
 * through the inherited getIntValue/setIntValue keyed by property name. Optional formula overrides
 * are kept under the same names. Enum-like settings are stored as their int codes, and the nested
 * types' fromInt turns them back into shared constants. Two persistence paths exist:
 * writeRecords/readRecords use nested records and the report's field manager for formulas, while
 * save/load write the same values and then the formulas straight to a plain archive. Each reader
 * must consume fields in exactly its writer's order.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.LineSpacingType;
import com.jalrolor.reports.common.enums.ReadingOrderType;

import java.util.HashSet;
import java.util.Set;

public class StringFieldProperties
    extends FormatProperties
{
    /**
     * These key constants spell the same strings that the rest of this class uses as literals.
     * Renaming a key means changing the constant and every literal, or the getters,
     * ownPropertyNames and getPropertyValueType will disagree.
     */
    public static final String wordWrapKey = "wordWrap";
    public static final String firstLineIndentKey = "firstLineIndent";
    public static final String leftIndentKey = "leftIndent";
    public static final String rightIndentKey = "rightIndent";
    public static final String lineSpacingKey = "lineSpacing";
    public static final String lineSpacingTypeKey = "lineSpacingType";
    public static final String characterSpacingKey = "characterSpacing";
    public static final String maxNLinesKey = "maxNLines";
    public static final String textInterpretationKey = "textInterpretation";
    public static final String readingOrderKey = "readingOrder";
    /**
     * Names of the settings owned by this class, filled once by the static block below.
     * getPropertyNames hands out this same set object rather than a copy, so any change to it is
     * seen by every instance.
     */
    public static final Set<String> ownPropertyNames = new HashSet<>();
    // Scale of the 16.16 fixed-point values (1.0 == 65536)
    public static final int fixedPointScale = 65536;

    /**
     * Runs once when the class loads, so the set is complete before any instance can call
     * getPropertyNames.
     */
    static
    {
        ownPropertyNames.add("wordWrap");
        ownPropertyNames.add("firstLineIndent");
        ownPropertyNames.add("leftIndent");
        ownPropertyNames.add("rightIndent");
        ownPropertyNames.add("lineSpacing");
        ownPropertyNames.add("lineSpacingType");
        ownPropertyNames.add("characterSpacing");
        ownPropertyNames.add("maxNLines");
        ownPropertyNames.add("textInterpretation");
        ownPropertyNames.add("readingOrder");
    }

    /**
     * Scales by 65536 and casts, and the cast truncates toward zero: 1.5 gives 98304, 0.25 gives
     * 16384, and -0.00001 gives -0.65536, which truncates to 0. Inputs beyond about 1.4e14 exceed
     * the long range, and the cast then saturates at Long.MAX_VALUE or Long.MIN_VALUE.
     */
    public static long toFixedPoint(double n)
    {
        return (long)(n * 65536.0D);
    }

    /**
     * Inverse of toFixedPoint using floating division: 98304 gives 1.5 and 32768 gives 0.5. A
     * round trip through toFixedPoint drops any fraction finer than 1/65536.
     */
    public static double fromFixedPoint(long n)
    {
        return n / 65536.0D;
    }

    /**
     * Default construction always fills in the defaults below.
     */
    public StringFieldProperties()
    {
        this(true);
    }

    /**
     * With initDefaults false no value is set at all, leaving the object empty for a caller that
     * assigns every property itself. The defaults are word wrap on, zero indents and character
     * spacing, and maxNLines 0. Line spacing is 65536, which fromFixedPoint turns into 1.0, paired
     * with LineSpacingType.multiple. Text interpretation is uninterpreted and reading order is
     * left to right.
     */
    public StringFieldProperties(boolean initDefaults)
    {
        if (initDefaults)
        {
            setWordWrap(WordWrapType.on);
            setFirstLineIndent(0);
            setLeftIndent(0);
            setRightIndent(0);
            setLineSpacing(65536);
            setLineSpacingType(LineSpacingType.multiple);
            setCharacterSpacing(0);
            setMaxNLines(0);
            setTextInterpretation(TextInterpretationType.uninterpreted);
            setReadingOrder(ReadingOrderType.leftToRightOrder);
        }
    }

    /**
     * Sets no defaults itself; every value comes from source through the inherited copyFrom.
     */
    public StringFieldProperties(StringFieldProperties source)
    {
        copyFrom(source);
    }

    @Override
    final Set<String> getPropertyNames()
    {
        return ownPropertyNames;
    }

    /**
     * Each of the ten own names is reported as INTEGER, the enum-like ones included, since they
     * are stored as int codes. Any other name yields UNKNOWN, and a null name throws
     * NullPointerException from the first equals call.
     */
    @Override
    public FormatPropertyType getPropertyValueType(String formatPropertyName)
    {
        if (!formatPropertyName.equals("wordWrap") && !formatPropertyName.equals("firstLineIndent") && !formatPropertyName.equals("leftIndent") && !formatPropertyName.equals("rightIndent") && !formatPropertyName.equals("lineSpacing") && !formatPropertyName.equals("lineSpacingType") && !formatPropertyName.equals("characterSpacing") && !formatPropertyName.equals("maxNLines") && !formatPropertyName.equals("textInterpretation") && !formatPropertyName.equals("readingOrder")) return FormatPropertyType.UNKNOWN;

        return FormatPropertyType.INTEGER;
    }

    /**
     * Decoded from the stored int, so a stored code other than 0 or 1 goes to the assertion path
     * inside WordWrapType.fromInt.
     */
    public WordWrapType getWordWrap()
    {
        return WordWrapType.fromInt(getIntValue("wordWrap"));
    }

    void setWordWrap(WordWrapType wordWrap)
    {
        setIntValue("wordWrap", wordWrap.value());
    }

    public int getFirstLineIndent()
    {
        return getIntValue("firstLineIndent");
    }

    void setFirstLineIndent(int firstLineIndent)
    {
        setIntValue("firstLineIndent", firstLineIndent);
    }

    public int getLeftIndent()
    {
        return getIntValue("leftIndent");
    }

    void setLeftIndent(int leftIndent)
    {
        setIntValue("leftIndent", leftIndent);
    }

    public int getRightIndent()
    {
        return getIntValue("rightIndent");
    }

    void setRightIndent(int rightIndent)
    {
        setIntValue("rightIndent", rightIndent);
    }

    /**
     * Returned raw, without fixed-point conversion; the default 65536 becomes 1.0 only after
     * fromFixedPoint.
     */
    public int getLineSpacing()
    {
        return getIntValue("lineSpacing");
    }

    void setLineSpacing(int lineSpacing)
    {
        setIntValue("lineSpacing", lineSpacing);
    }

    public LineSpacingType getLineSpacingType()
    {
        return LineSpacingType.fromInt(getIntValue("lineSpacingType"));
    }

    void setLineSpacingType(LineSpacingType lineSpacingType)
    {
        setIntValue("lineSpacingType", lineSpacingType.value());
    }

    public int getCharacterSpacing()
    {
        return getIntValue("characterSpacing");
    }

    void setCharacterSpacing(int characterSpacing)
    {
        setIntValue("characterSpacing", characterSpacing);
    }

    public int getMaxNLines()
    {
        return getIntValue("maxNLines");
    }

    void setMaxNLines(int nLines)
    {
        setIntValue("maxNLines", nLines);
    }

    public TextInterpretationType getTextInterpretation()
    {
        return TextInterpretationType.fromInt(getIntValue("textInterpretation"));
    }

    void setTextInterpretation(TextInterpretationType textInterpretation)
    {
        setIntValue("textInterpretation", textInterpretation.value());
    }

    public ReadingOrderType getReadingOrder()
    {
        return ReadingOrderType.fromInt(getIntValue("readingOrder"));
    }

    void setReadingOrder(ReadingOrderType readingOrder)
    {
        setIntValue("readingOrder", readingOrder.value());
    }

    /**
     * Each formula accessor reads or replaces the override stored under the same key as the
     * matching plain value.
     */
    public FormatFormulaFieldDefinition getWordWrapFormula()
    {
        return getFormulaFieldDefinition("wordWrap");
    }

    void setWordWrapFormula(FormatFormulaFieldDefinition formula)
    {
        setFormulaFieldDefinition("wordWrap", formula);
    }

    public FormatFormulaFieldDefinition getFirstLineIndentFormula()
    {
        return getFormulaFieldDefinition("firstLineIndent");
    }

    void setFirstLineIndentFormula(FormatFormulaFieldDefinition formula)
    {
        setFormulaFieldDefinition("firstLineIndent", formula);
    }

    public FormatFormulaFieldDefinition getLeftIndentFormula()
    {
        return getFormulaFieldDefinition("leftIndent");
    }

    void setLeftIndentFormula(FormatFormulaFieldDefinition formula)
    {
        setFormulaFieldDefinition("leftIndent", formula);
    }

    public FormatFormulaFieldDefinition getRightIndentFormula()
    {
        return getFormulaFieldDefinition("rightIndent");
    }

    void setRightIndentFormula(FormatFormulaFieldDefinition formula)
    {
        setFormulaFieldDefinition("rightIndent", formula);
    }

    public FormatFormulaFieldDefinition getMaxNLinesFormula()
    {
        return getFormulaFieldDefinition("maxNLines");
    }

    void setMaxNLinesFormula(FormatFormulaFieldDefinition formula)
    {
        setFormulaFieldDefinition("maxNLines", formula);
    }

    public FormatFormulaFieldDefinition getTextInterpretationFormula()
    {
        return getFormulaFieldDefinition("textInterpretation");
    }

    void setTextInterpretationFormula(FormatFormulaFieldDefinition formula)
    {
        setFormulaFieldDefinition("textInterpretation", formula);
    }

    public FormatFormulaFieldDefinition getLineSpacingFormula()
    {
        return getFormulaFieldDefinition("lineSpacing");
    }

    public FormatFormulaFieldDefinition getReadingOrderFormula()
    {
        return getFormulaFieldDefinition("readingOrder");
    }

    void setReadingOrderFormula(FormatFormulaFieldDefinition formula)
    {
        setFormulaFieldDefinition("readingOrder", formula);
    }

    /**
     * Evaluates the formula overrides through the base class using the given fetcher. The cast
     * depends on the base returning a StringFieldProperties.
     */
    public StringFieldProperties fetchCurrentProperties(IFetchFieldValues valuesFetcher)
        throws FieldFetchException
    {
        return (StringFieldProperties)getCurrentFormatProperties(valuesFetcher);
    }

    /**
     * Lets the base class create an instance of this exact subclass, with or without defaults.
     */
    @Override
    FormatProperties newInstance(boolean initDefaults)
    {
        return new StringFieldProperties(initDefaults);
    }

    /**
     * Empty because this class declares no instance fields; every setting lives behind setIntValue
     * and the formula setters.
     */
    @Override
    void copyStateFrom(FormatProperties other)
    {
    }

    /**
     * Opens an outer record, then an inner record that holds only the scalar values, and closes
     * the inner one. It then appends seven formulas through the report's field manager and finally
     * closes the outer record. readRecords expects exactly this nesting and order. getFieldManager
     * must return a FieldDefinitionArchiver, or the cast throws ClassCastException.
     */
    void writeRecords(ITslvOutputRecordArchive arc, ReportDefinition reportDefinition)
        throws SaveLoadException, ArchiveException
    {
        arc.writeRecordInfo(251, 1792, 2);

        arc.writeRecordInfo(250, 1792, 1);
        writeValues(arc);
        arc.endRecord();

        FieldDefinitionArchiver rfdl = (FieldDefinitionArchiver)reportDefinition.getFieldManager();
        rfdl.saveFieldDefinition(getWordWrapFormula(), arc);
        rfdl.saveFieldDefinition(getFirstLineIndentFormula(), arc);
        rfdl.saveFieldDefinition(getLeftIndentFormula(), arc);
        rfdl.saveFieldDefinition(getRightIndentFormula(), arc);
        rfdl.saveFieldDefinition(getMaxNLinesFormula(), arc);
        rfdl.saveFieldDefinition(getTextInterpretationFormula(), arc);
        // Must stay last, because readRecords reads this formula only when readRecordSize is still
        // above zero after the first six.
        rfdl.saveFieldDefinition(getReadingOrderFormula(), arc);

        arc.endRecord();
    }

    /**
     * The order here is the stored layout, and it differs from the getter order: word wrap, the
     * three indents, maxNLines, text interpretation, line spacing type, line spacing, character
     * spacing, reading order. readRecords and readValues read the fields in this same sequence.
     */
    private void writeValues(IOutputArchive arc) throws SaveLoadException, ArchiveException
    {
        arc.writeLength(getWordWrap().value());
        arc.writeTag(getFirstLineIndent());
        arc.writeTag(getLeftIndent());
        arc.writeTag(getRightIndent());
        arc.writeInt(getMaxNLines());
        arc.writeLength(getTextInterpretation().value());
        arc.writeLength(getLineSpacingType().value());
        arc.writeTag(getLineSpacing());
        arc.writeTag(getCharacterSpacing());
        arc.writeLength(getReadingOrder().value());
    }

    /**
     * Flat form of writeRecords: the same values, then the same seven formulas through
     * FormulaFieldDefinition.writeDefinition, with no record framing. load reads this back.
     */
    @Override
    void save(IOutputArchive arc)
        throws SaveLoadException, ArchiveException
    {
        writeValues(arc);

        FormulaFieldDefinition.writeDefinition(arc, getWordWrapFormula());
        FormulaFieldDefinition.writeDefinition(arc, getFirstLineIndentFormula());
        FormulaFieldDefinition.writeDefinition(arc, getLeftIndentFormula());
        FormulaFieldDefinition.writeDefinition(arc, getRightIndentFormula());
        FormulaFieldDefinition.writeDefinition(arc, getMaxNLinesFormula());
        FormulaFieldDefinition.writeDefinition(arc, getTextInterpretationFormula());
        FormulaFieldDefinition.writeDefinition(arc, getReadingOrderFormula());
    }

    void readRecords(ITslvInputRecordArchive arc, ReportDefinition rd)
        throws SaveLoadException, ArchiveException
    {
        // Both record headers are opened before any value is read. The two endRecord calls below
        // close them, inner first.
        arc.readRecordInfoAt(251, 1792, 101);

        arc.readRecordInfoAt(250, 1792, 101);

        setWordWrap(WordWrapType.fromInt(arc.readCount()));
        setFirstLineIndent(arc.readLength());
        setLeftIndent(arc.readLength());
        setRightIndent(arc.readLength());
        setMaxNLines(arc.readByte());
        setTextInterpretation(TextInterpretationType.fromInt(arc.readCount()));
        setLineSpacingType(LineSpacingType.fromInt(arc.readCount()));
        setLineSpacing(arc.readLength());
        setCharacterSpacing(arc.readLength());
        setReadingOrder(ReadingOrderType.fromInt(arc.readCount()));

        // Closes the inner values record; the formulas that follow belong to the outer record.
        arc.endRecord();

        // Formulas are read in the order writeRecords saved them. Each result is cast to
        // FormatFormulaFieldDefinition, so any other field type in that position throws
        // ClassCastException.
        FieldDefinitionArchiver rfdl = (FieldDefinitionArchiver)rd.getFieldManager();
        FieldDefinition fd = null;
        fd = rfdl.readField(arc);
        setWordWrapFormula((FormatFormulaFieldDefinition)fd);
        fd = rfdl.readField(arc);
        setFirstLineIndentFormula((FormatFormulaFieldDefinition)fd);
        fd = rfdl.readField(arc);
        setLeftIndentFormula((FormatFormulaFieldDefinition)fd);
        fd = rfdl.readField(arc);
        setRightIndentFormula((FormatFormulaFieldDefinition)fd);
        fd = rfdl.readField(arc);
        setMaxNLinesFormula((FormatFormulaFieldDefinition)fd);
        fd = rfdl.readField(arc);
        setTextInterpretationFormula((FormatFormulaFieldDefinition)fd);
        // Older records may end before the reading order formula
        if (arc.readRecordSize() > 0) {
            fd = rfdl.readField(arc);
            setReadingOrderFormula((FormatFormulaFieldDefinition)fd);
        }

        // Closes the outer record opened first.
        arc.endRecord();
    }

    /**
     * Reads the flat value layout produced by writeValues; load calls it before reading the
     * formulas.
     */
    private void readValues(IInputArchive arc) throws SaveLoadException, ArchiveException
    {
        setWordWrap(WordWrapType.fromInt(arc.readCount()));
        setFirstLineIndent(arc.readLength());
        setLeftIndent(arc.readLength());
        setRightIndent(arc.readLength());
        setMaxNLines(arc.readByte());
        setTextInterpretation(TextInterpretationType.fromInt(arc.readCount()));
        setLineSpacingType(LineSpacingType.fromInt(arc.readCount()));
        setLineSpacing(arc.readLength());
        setCharacterSpacing(arc.readLength());
        setReadingOrder(ReadingOrderType.fromInt(arc.readCount()));
    }

    /**
     * Mirror of save: values first, then seven formulas in save's order, each resolved through fm
     * with null as the third argument.
     */
    @Override
    void load(IInputArchive arc, IFieldManager fm) throws SaveLoadException, ArchiveException
    {
        readValues(arc);

        setWordWrapFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(arc, fm, null));
        setFirstLineIndentFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(arc, fm, null));
        setLeftIndentFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(arc, fm, null));
        setRightIndentFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(arc, fm, null));
        setMaxNLinesFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(arc, fm, null));
        setTextInterpretationFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(arc, fm, null));
        setReadingOrderFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(arc, fm, null));
    }

    /**
     * Equality covers only the ten plain values and ignores formula overrides, so objects that
     * differ only in formulas are equal. A subclass instance never equals this class. Enum-like
     * settings compare by identity, which matches because fromInt returns the shared constants for
     * known codes.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == this) {
            return true;
        }
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }
        StringFieldProperties other = (StringFieldProperties)obj;

        return (getWordWrap() == other.getWordWrap()) && (getFirstLineIndent() == other.getFirstLineIndent()) && (getLeftIndent() == other.getLeftIndent()) && (getRightIndent() == other.getRightIndent()) && (getLineSpacing() == other.getLineSpacing()) && (getLineSpacingType() == other.getLineSpacingType()) && (getCharacterSpacing() == other.getCharacterSpacing()) && (getMaxNLines() == other.getMaxNLines()) && (getTextInterpretation() == other.getTextInterpretation()) && (getReadingOrder() == other.getReadingOrder());
    }

    /**
     * Combines the same ten values as equals using the 17/37 scheme, so equal objects hash alike.
     * For example, if word wrap hashes to h, the first step gives 37*17 + h = 629 + h.
     */
    @Override
    public int hashCode()
    {
        int result = 17;
        result = 37 * result + getWordWrap().hashCode();
        result = 37 * result + getFirstLineIndent();
        result = 37 * result + getLeftIndent();
        result = 37 * result + getRightIndent();
        result = 37 * result + getLineSpacing();
        result = 37 * result + getLineSpacingType().hashCode();
        result = 37 * result + getCharacterSpacing();
        result = 37 * result + getMaxNLines();
        result = 37 * result + getTextInterpretation().hashCode();
        result = 37 * result + getReadingOrder().hashCode();

        return result;
    }

    /**
     * Prints raw ints for indents and spacing, so the default lineSpacing shows as 65536 rather
     * than 1.0.
     */
    @Override
    public String toString()
    {
        return "StringFieldProperties [wordWrap=" + getWordWrap() + ", " + "firstLineIndent" + "=" + getFirstLineIndent() + ", " + "leftIndent" + "=" + getLeftIndent() + ", " + "rightIndent" + "=" + getRightIndent() + ", " + "lineSpacing" + "=" + getLineSpacing() + ", " + "lineSpacingType" + "=" + getLineSpacingType() + ", " + "characterSpacing" + "=" + getCharacterSpacing() + ", " + "maxNLines" + "=" + getMaxNLines() + ", " + "textInterpretation" + "=" + getTextInterpretation() + ", " + "readingOrder" + "=" + getReadingOrder() + "]";
    }

    /**
     * Enum-like type with a private constructor and shared constants for codes 0, 1 and 2; value()
     * gives the stored code back for saving.
     */
    public static final class TextInterpretationType
    {
        public static final int _uninterpreted = 0;
        public static final int _rtf = 1;
        public static final int _html = 2;
        public static final TextInterpretationType uninterpreted = new TextInterpretationType(0);
        public static final TextInterpretationType rtf = new TextInterpretationType(1);

        public static final TextInterpretationType html = new TextInterpretationType(2);
        private final int code;

        private TextInterpretationType(int code)
        {
            this.code = code;
        }

        /**
         * Maps a stored code to its shared constant. An unknown code fails the assertion, and if
         * execution continues a new instance carrying that code is returned. That instance is
         * identical to no constant and prints as "?".
         */
        public static TextInterpretationType fromInt(int l)
        {
            switch (l)
            {
            case 0:
                return uninterpreted;
            case 1:
                return rtf;
            case 2:
                return html;
            }
            CrystalAssert.assertTrue(false);
            return new TextInterpretationType(l);
        }

        /**
         * Lets callers test a code before calling fromInt, which avoids the assertion.
         */
        public static boolean isValidValue(int l)
        {
            switch (l)
            {
            case 0:
            case 1:
            case 2:
                return true;
            }
            return false;
        }

        public int value()
        {
            return this.code;
        }

        @Override
        public String toString()
        {
            switch (this.code)
            {
            case 0:
                return "uninterpreted";
            case 1:
                return "rtf";
            case 2:
                return "html";
            }
            return "?";
        }
    }

    /**
     * Same pattern as TextInterpretationType, for the two wrap codes 0 and 1.
     */
    public static final class WordWrapType
    {
        public static final int _off = 0;
        public static final int _on = 1;
        public static final WordWrapType off = new WordWrapType(0);

        public static final WordWrapType on = new WordWrapType(1);
        private final int code;

        private WordWrapType(int code)
        {
            this.code = code;
        }

        /**
         * Unknown codes take the same assertion path as in TextInterpretationType.fromInt.
         */
        public static WordWrapType fromInt(int l)
        {
            switch (l)
            {
            case 0:
                return off;
            case 1:
                return on;
            }
            CrystalAssert.assertTrue(false);
            return new WordWrapType(l);
        }

        public static boolean isValidValue(int l)
        {
            switch (l)
            {
            case 0:
            case 1:
                return true;
            }
            return false;
        }

        public int value()
        {
            return this.code;
        }

        @Override
        public String toString()
        {
            switch (this.code)
            {
            case 0:
                return "off";
            case 1:
                return "on";
            }
            return "?";
        }
    }
}
