/*
 * Holds the paragraph layout settings of a text object as named entries in the AttributeBase
 * store: word wrap, indents, line and character spacing, maximum line count, text interpretation
 * and reading order. Seven of these settings also have a formula slot. Getters turn stored integer
 * codes back into value objects through fromCode, and the package-private setters store getCode,
 * so only this package can change values. There are two serial forms. The binary one nests an
 * inner record of ten scalar fields inside an outer record, followed by seven formulas; the other
 * is a flat sequence of the same fields and formulas. Each reader must consume exactly the order
 * its writer produces. equals and hashCode cover only the ten scalar values.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.enums.LineSpacingType;
import com.dranetor.reports.common.text.ReadingOrder;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

public class ParagraphAttributes extends AttributeBase
{
    //~ Static fields/initializers ---------------------------------------------

    public static final String WORD_WRAP = "wordWrap";
    /**
     * These names are the keys for both the value and the formula of each setting, and toString
     * prints them as labels.
     */
    public static final String FIRST_LINE_INDENT = "firstLineIndent";
    public static final String LEFT_INDENT = "leftIndent";
    public static final String RIGHT_INDENT = "rightIndent";
    public static final String LINE_SPACING = "lineSpacing";
    public static final String LINE_SPACING_TYPE = "lineSpacingType";
    public static final String CHARACTER_SPACING = "characterSpacing";
    public static final String MAX_N_LINES = "maxNLines";
    public static final String TEXT_INTERPRETATION = "textInterpretation";
    public static final String READING_ORDER = "readingOrder";

    //~ Constructors -----------------------------------------------------------

    public ParagraphAttributes()
    {
        // The no-argument form always fills in the defaults.
        this(true);
    }

    /**
     * createInstance passes its flag through to here; with false, no setter runs and the store is
     * left as the superclass constructor made it.
     */
    public ParagraphAttributes(boolean defaults)
    {
        if (defaults)
        {
            // default values
            setWordWrap(WordWrap.ON);
            setFirstLineIndent(0);
            setLeftIndent(0);
            setRightIndent(0);
            setLineSpacing(65536);
            setLineSpacingType(LineSpacingType.DEFAULT);
            setCharacterSpacing(0);
            setMaxNLines(0);
            setTextInterpretation(TextInterpretation.UNINTERPRETED);
            setReadingOrder(ReadingOrder.DEFAULT);
        }
    }

    public ParagraphAttributes(ParagraphAttributes paraAttrs)
    {
        // This constructor does not call this(true), so no defaults are set first; the values come
        // from copyFrom on paraAttrs.
        this.copyFrom(paraAttrs);
    }

    //~ Methods ----------------------------------------------------------------

    // Returns the paragraph wordWrap for this paragraph
    public WordWrap getWordWrap()
    {
        // The stored int goes through fromCode, so a stored code of 1 returns the shared ON
        // instance, and an unknown code returns a fresh instance after the assertion.
        return WordWrap.fromCode(this.getInt(WORD_WRAP));
    }

    // Sets the paragraph wordWrap for this paragraph
    void setWordWrap(WordWrap wordWrap)
    {
        // Only the integer code is stored; a null wordWrap throws NullPointerException at getCode.
        this.setInt(WORD_WRAP, wordWrap.getCode());
    }

    // Returns the indentation of the firstline of every paragraph
    public int getFirstLineIndent()
    {
        return this.getInt(FIRST_LINE_INDENT);
    }

    // Sets the indentation of the firstline of every paragraph
    void setFirstLineIndent(int indention)
    {
        this.setInt(FIRST_LINE_INDENT, indention);
    }

    // Returns the paragraph left indention
    public int getLeftIndent()
    {
        return this.getInt(LEFT_INDENT);
    }

    // Sets the paragraph left indention
    void setLeftIndent(int indention)
    {
        this.setInt(LEFT_INDENT, indention);
    }

    // Returns the paragraph right indention
    public int getRightIndent()
    {
        return getInt(RIGHT_INDENT);
    }

    // Sets the paragraph right indention
    void setRightIndent(int indention)
    {
        this.setInt(RIGHT_INDENT, indention);
    }

    // Returns the lineSpacing
    public int getLineSpacing()
    {
        return this.getInt(LINE_SPACING);
    }

    // Sets the lineSpacing
    void setLineSpacing(int lineSpacing)
    {
        this.setInt(LINE_SPACING, lineSpacing);
    }

    // Returns the LineSpacing type
    public LineSpacingType getLineSpacingType()
    {

        // Same pattern as getWordWrap: the code is stored as an int and converted back on every
        // call.
        return LineSpacingType.fromCode(this.getInt(LINE_SPACING_TYPE));
    }

    // Sets the LineSpacingType
    void setLineSpacingType(LineSpacingType lineSpacingType)
    {
        this.setInt(LINE_SPACING_TYPE, lineSpacingType.getCode());
    }

    // Returns the paragraph space between characters
    public int getCharacterSpacing()
    {
        return this.getInt(CHARACTER_SPACING);
    }

    // Sets the paragraph space between characters
    void setCharacterSpacing(int space)
    {
        this.setInt(CHARACTER_SPACING, space);
    }

    // Returns the maximum number of lines per paragraph
    public int getMaxNLines()
    {
        return this.getInt(MAX_N_LINES);
    }

    // Sets the maximum number of lines per paragraph
    void setMaxNLines(int lineNr)
    {
        this.setInt(MAX_N_LINES, lineNr);
    }

    // Returns the the way the field content is interpreted
    public TextInterpretation getTextInterpretation()
    {
        // A stored 2 returns HTML, and 0, the default, returns UNINTERPRETED.
        return TextInterpretation.fromCode(this.getInt(TEXT_INTERPRETATION));
    }

    // Sets  the the way the field content is interpreted
    void setTextInterpretation(TextInterpretation interpretation)
    {
        this.setInt(TEXT_INTERPRETATION, interpretation.getCode());
    }

    // Returns the reading order.
    public ReadingOrder getReadingOrder()
    {
        return ReadingOrder.fromCode(this.getInt(READING_ORDER));
    }

    // Sets the reading order.
    void setReadingOrder(ReadingOrder readingOrder)
    {
        this.setInt(READING_ORDER, readingOrder.getCode());
    }

    // Returns the paragraph wordWrap formula
    public FormulaAttribute getWordWrapFormula()
    {
        // Formula slots are looked up by the same key names as the values. Only seven settings
        // have formula accessors; line spacing, its type and character spacing have none, and both
        // serial forms write exactly these seven.
        return getFormula(WORD_WRAP);
    }

    // Sets the paragraph wordWrap formula
    void setWordWrapFormula(FormulaAttribute formula)
    {
        this.setFormula(WORD_WRAP, formula);
    }

    // Returns the indention formula of the first line of every paragraph
    public FormulaAttribute getFirstLineIndentFormula()
    {
        return this.getFormula(FIRST_LINE_INDENT);
    }

    // Sets the indention formula of the first line of every paragraph
    void setFirstLineIndentFormula(FormulaAttribute indentionFormula)
    {
        this.setFormula(FIRST_LINE_INDENT, indentionFormula);
    }

    // Returns the left indention formula
    public FormulaAttribute getLeftIndentFormula()
    {
        return this.getFormula(LEFT_INDENT);
    }

    // Sets the left indention formula
    void setLeftIndentFormula(FormulaAttribute indentionFormula)
    {
        this.setFormula(LEFT_INDENT, indentionFormula);
    }

    // Returns the right indention formula
    public FormulaAttribute getRightIndentFormula()
    {
        return this.getFormula(RIGHT_INDENT);
    }

    // Sets the right indention formula
    void setRightIndentFormula(FormulaAttribute indentionFormula)
    {
        this.setFormula(RIGHT_INDENT, indentionFormula);
    }

    // Returns the maximum N lines per field formula
    public FormulaAttribute getMaxNLinesFormula()
    {
        return this.getFormula(MAX_N_LINES);
    }

    // Sets the maximum N lines per field formula
    void setMaxNLinesFormula(FormulaAttribute maxNLinesFormula)
    {
        this.setFormula(MAX_N_LINES, maxNLinesFormula);
    }

    // Returns the formula specifying way this field is interpreted
    public FormulaAttribute getTextInterpretationFormula()
    {
        return this.getFormula(TEXT_INTERPRETATION);
    }

    // Sets the formula specifying way this field is interpreted
    void setTextInterpretationFormula(FormulaAttribute textInterpretationFormula)
    {
        this.setFormula(TEXT_INTERPRETATION, textInterpretationFormula);
    }

    // Returns the formula of the reading order.
    public FormulaAttribute getReadingOrderFormula()
    {
        return getFormula(READING_ORDER);
    }

    // Sets the reading order formula.
    void setReadingOrderFormula(FormulaAttribute readingOrderFormula)
    {
        this.setFormula(READING_ORDER, readingOrderFormula);
    }

    public ParagraphAttributes copy(ChangeContext cc) throws ChangeException
    {
       // The cast needs copyOf to return a ParagraphAttributes; createInstance below creates
       // instances of this class.
       return (ParagraphAttributes)copyOf(cc);
    }

    //--------------------------------------------------------------------------
    // Helper methods
    //--------------------------------------------------------------------------

    AttributeBase createInstance(boolean defaultValues)
    {
        // Creates a new instance of this class, with or without the default values.
        return new ParagraphAttributes(defaultValues);
    }

    /**
     * All state lives in the keyed store, so there is nothing beyond it to copy.
     */
    void copyExtras(AttributeBase attr)
    {
        // Nothing to do.
    }

    void writeBinary(ITslvOutputRecordArchive brw, ReportDocument2 doc)
        throws ReportException, ArchiveException
    {
        // The outer record wraps both the inner scalar record and the formulas after it, so it
        // must be closed last.
        brw.startRecord(251, 1792, 2);

        // The ten scalar values sit in their own nested record, so a reader can skip any trailing
        // bytes in it and still find the formulas.
        brw.startRecord(250, 1792, 1);
        this.writeXmlFields(brw);
        brw.endRecord();

        // The document factory must implement AttributeCodec; otherwise this cast throws
        // ClassCastException.
        AttributeCodec codec = (AttributeCodec) doc.getFactory();
        // Formulas are written in a fixed order: word wrap, first line indent, left, right, max
        // lines, text interpretation, reading order. readBinary reads them back in this same
        // order.
        codec.writeFormula(this.getWordWrapFormula(),
                brw);
        codec.writeFormula(this.getFirstLineIndentFormula(),
                brw);
        codec.writeFormula(this.getLeftIndentFormula(),
                brw);
        codec.writeFormula(this.getRightIndentFormula(),
                brw);
        codec.writeFormula(this.getMaxNLinesFormula(),
                brw);
        codec.writeFormula(this.getTextInterpretationFormula(),
                brw);
        codec.writeFormula(this.getReadingOrderFormula(), brw);

        brw.endRecord();
    }

    private void writeXmlFields(ITslvOutputRecordArchive xrw)
        throws ReportException, ArchiveException
    {
        // This field order is the serial format: enums are stored as codes and ints as 32-bit
        // values, matching readBinary and readXmlFields step for step. Reordering breaks reading
        // of data written in the current order.
        xrw.storeEnum(this.getWordWrap().getCode());
        xrw.storeInt32(this.getFirstLineIndent());
        xrw.storeInt32(this.getLeftIndent());
        xrw.storeInt32(this.getRightIndent());
        xrw.storeInt32(this.getMaxNLines());
        xrw.storeEnum(this.getTextInterpretation().getCode());
        // Line spacing type comes before line spacing here, unlike the order the keys are declared
        // in, and every reader follows this order.
        xrw.storeEnum(this.getLineSpacingType().getCode());
        xrw.storeInt32(this.getLineSpacing());
        xrw.storeInt32(this.getCharacterSpacing());
        xrw.storeEnum(this.getReadingOrder().getCode());       
    }

    void writeXml(ITslvOutputRecordArchive xrw) throws ReportException, ArchiveException
    {
        // Writes the same ten fields as the binary form, but without record wrapping, followed by
        // the same seven formulas through BoxElement.
        this.writeXmlFields(xrw);
        BoxElement.writeFormula(xrw, this.getWordWrapFormula());
        BoxElement.writeFormula(xrw, this.
            getFirstLineIndentFormula());
        BoxElement.writeFormula(xrw, this.getLeftIndentFormula());
        BoxElement.writeFormula(xrw, this.getRightIndentFormula());
        BoxElement.writeFormula(xrw, this.getMaxNLinesFormula());
        BoxElement.writeFormula(xrw, this.
            getTextInterpretationFormula());
        BoxElement.writeFormula(xrw, this.getReadingOrderFormula());
    }

    void readBinary(ITslvInputRecordArchive brw, ReportDocument2 doc)
        throws ReportException, ArchiveException
    {
        // Opens the outer record and then the inner one, using the same record ids the writer
        // uses.
        brw.loadRecord(251, 1792, 101);
        brw.loadRecord(250, 1792, 101);

        // Values are read in exactly the order writeXmlFields stores them; each fromCode asserts
        // on an unknown code but still yields a value.
        this.setWordWrap(WordWrap.fromCode(brw.loadEnum()));
        this.setFirstLineIndent(brw.loadInt32());
        this.setLeftIndent(brw.loadInt32());
        this.setRightIndent(brw.loadInt32());
        this.setMaxNLines(brw.loadInt32());
        this.setTextInterpretation(TextInterpretation.fromCode(brw.loadEnum()));
        this.setLineSpacingType(LineSpacingType.fromCode(brw.loadEnum()));
        this.setLineSpacing(brw.loadInt32());
        this.setCharacterSpacing(brw.loadInt32());

        this.setReadingOrder(ReadingOrder.fromCode(brw.loadEnum()));
        
        // Skips whatever is left of the inner record after the ten fields, so the next read starts
        // at the first formula in the outer record.
        brw.skipRestOfRecord();

        AttributeCodec codec = (AttributeCodec) doc.getFactory();
        // Each formula read back is stored and, when present, tagged with the report object
        // property it belongs to; a null result leaves that slot set to null.
        FormulaAttribute formula =
            (FormulaAttribute) codec.readFormula(brw);
        this.setWordWrapFormula(formula);
        if (formula != null)
        {
            formula.setProperty(ReportObjectProperty.WORD_WRAP);
        }
        formula = (FormulaAttribute) codec.readFormula(brw);
        this.setFirstLineIndentFormula(formula);
        if (formula != null)
        {
            formula.setProperty(ReportObjectProperty.FIRST_LINE_INDENT);
        }
        formula = (FormulaAttribute) codec.readFormula(brw);
        this.setLeftIndentFormula(formula);
        if (formula != null)
        {
            formula.setProperty(ReportObjectProperty.LEFT_INDENT);
        }
        formula = (FormulaAttribute) codec.readFormula(brw);
        this.setRightIndentFormula(formula);
        if (formula != null)
        {
            formula.setProperty(ReportObjectProperty.RIGHT_INDENT);
        }
        formula = (FormulaAttribute) codec.readFormula(brw);
        this.setMaxNLinesFormula(formula);
        if (formula != null)
        {
            formula.setProperty(ReportObjectProperty.MAX_N_LINES);
        }
        formula = (FormulaAttribute) codec.readFormula(brw);
        this.setTextInterpretationFormula(formula);
        if (formula != null)
        {
            formula.setProperty(ReportObjectProperty.TEXT_INTERPRETATION);
        }
        // The reading order formula is read only when the outer record still has bytes left. For a
        // record that ends after six formulas, the current reading order formula is left
        // unchanged.
        if (brw.getNBytesLeftInRecord() > 0)
        {
            formula = (FormulaAttribute) codec.readFormula(brw);
            this.setReadingOrderFormula(formula);
            if (formula != null)
            {
                formula.setProperty(ReportObjectProperty.READING_ORDER);
            }
        }
        // Skips any bytes left in the outer record.
        brw.skipRestOfRecord();
    }

    private void readXmlFields(ITslvInputRecordArchive xrw)
        throws ReportException, ArchiveException
    {
        this.setWordWrap(WordWrap.fromCode(xrw.loadEnum()));
        this.setFirstLineIndent(xrw.loadInt32());
        this.setLeftIndent(xrw.loadInt32());
        this.setRightIndent(xrw.loadInt32());
        this.setMaxNLines(xrw.loadInt32());
        this.setTextInterpretation(TextInterpretation.fromCode(xrw.loadEnum()));
        this.setLineSpacingType(LineSpacingType.fromCode(xrw.loadEnum()));
        this.setLineSpacing(xrw.loadInt32());
        this.setCharacterSpacing(xrw.loadInt32());
        this.setReadingOrder(ReadingOrder.fromCode(xrw.loadEnum()));
    }

    void readXml(ITslvInputRecordArchive xrw, FormulaContext2 context)
        throws ReportException, ArchiveException
    {
        this.readXmlFields(xrw);
        // Formulas are read back in the order writeXml writes them; unlike in readBinary, they are
        // not tagged with a property here.
        Object o = BoxElement.readFormula(xrw, context, null);
        this.setWordWrapFormula((FormulaAttribute) o);
        o = null;
        o = BoxElement.readFormula(xrw, context, null);
        this.setFirstLineIndentFormula((FormulaAttribute) o);
        o = null;
        o = BoxElement.readFormula(xrw, context, null);
        this.setLeftIndentFormula((FormulaAttribute) o);
        o = null;
        o = BoxElement.readFormula(xrw, context, null);
        this.setRightIndentFormula((FormulaAttribute) o);
        o = null;
        o = BoxElement.readFormula(xrw, context, null);
        this.setMaxNLinesFormula((FormulaAttribute) o);
        o = null;
        o = BoxElement.readFormula(xrw, context, null);
        this.setTextInterpretationFormula((FormulaAttribute) o);
        // There is no remaining-bytes check here, so the reading order formula is always read.
        o = BoxElement.readFormula(xrw, context, null);
        this.setReadingOrderFormula((FormulaAttribute) o);
    }

      /**
    * <p>Determines if the given object is equal to these paragraph attributes.</p>
    */
    public boolean equals(Object obj)
    {
        // Compares only the ten scalar values and ignores formulas. Using getClass rather than
        // instanceof means an instance of a subclass never equals a plain ParagraphAttributes.
        if (obj == this)
        {
            return true;
        }
        if (obj == null || this.getClass() != obj.getClass())
        {
            return false;
        }
        ParagraphAttributes otr = (ParagraphAttributes) obj;

        // Enum-like values are compared by reference, which works because fromCode returns one
        // shared instance for each known code.
        return this.getWordWrap() == otr.getWordWrap()
                && this.getFirstLineIndent() == otr.getFirstLineIndent()
                && this.getLeftIndent() == otr.getLeftIndent()
                && this.getRightIndent() == otr.getRightIndent()
                && this.getLineSpacing() == otr.getLineSpacing()
                && this.getLineSpacingType() == otr.getLineSpacingType()
                && this.getCharacterSpacing() == otr.getCharacterSpacing()
                && this.getMaxNLines() == otr.getMaxNLines()
                && this.getTextInterpretation() == otr.getTextInterpretation()
                && this.getReadingOrder() == otr.getReadingOrder();
    }

      /**
    * <p>Returns the hash code for these paragraph attributes. This is
    * insuring that two equal objects have the same hash codes for proper opperation
    * in (hash) collections classes.</p>
    */
    public int hashCode()
    {
        // Uses the usual 17/37 accumulation, with int overflow wrapping silently. Int settings are
        // added directly, while enum-like values add their hashCode.
        int result = 17;

        // WordWrap and TextInterpretation do not override hashCode, so identity hash codes are
        // used, which matches equals comparing them by reference.
        result = 37 * result + this.getWordWrap().hashCode();
        result = 37 * result + this.getFirstLineIndent();
        result = 37 * result + this.getLeftIndent();
        result = 37 * result + this.getRightIndent();
        result = 37 * result + this.getLineSpacing();
        result = 37 * result + this.getLineSpacingType().hashCode();
        result = 37 * result + this.getCharacterSpacing();
        result = 37 * result + this.getMaxNLines();
        result = 37 * result + this.getTextInterpretation().hashCode();
        result = 37 * result + this.getReadingOrder().hashCode();

        return result;
    }

     /**
    * <p>Returns a string representation for these paragraph attributes.</p>
    */
    public String toString()
    {
        StringBuffer buff = new StringBuffer();

        // The label is StringFieldProperties as written. Defaults print as StringFieldProperties
        // [wordWrap=on, firstLineIndent=0, leftIndent=0, ...], with enum-like values shown through
        // their own toString.
        buff.append("StringFieldProperties").append(" [");
        
        buff.append(WORD_WRAP).append("=").append(this.getWordWrap()).append(", ");
        buff.append(FIRST_LINE_INDENT).append("=").append(this.getFirstLineIndent()).append(", ");
        buff.append(LEFT_INDENT).append("=").append(this.getLeftIndent()).append(", ");
        buff.append(RIGHT_INDENT).append("=").append(this.getRightIndent()).append(", ");
        buff.append(LINE_SPACING).append("=").append(this.getLineSpacing()).append(", ");
        buff.append(LINE_SPACING_TYPE).append("=").append(this.getLineSpacingType()).append(", ");
        buff.append(CHARACTER_SPACING).append("=").append(this.getCharacterSpacing()).append(", ");
        buff.append(MAX_N_LINES).append("=").append(this.getMaxNLines()).append(", ");
        buff.append(TEXT_INTERPRETATION).append("=").append(this.getTextInterpretation()).append(", ");
        buff.append(READING_ORDER).append("=").append(this.getReadingOrder());

        buff.append("]");

        return buff.toString();
    }  //~ Inner Classes ----------------------------------------------------------

    // The wordWrap
    public static final class WordWrap
    {
        /**
         * A fixed two-value type: only OFF and ON are shared, and any other instance comes from
         * the fallback in fromCode.
         */
        public final static int OFF_CODE = 0;
        public final static int ON_CODE = 1;

        //~ Static fields/initializers -----------------------------------------------

        public final static WordWrap OFF = new WordWrap(OFF_CODE);
        public final static WordWrap ON = new WordWrap(ON_CODE);

        //~ Instance fields ----------------------------------------------------------

        private final int code;

        //~ Constructors -------------------------------------------------------------

        private WordWrap(int param)
        {
            this.code = param;
        }

        //~ Methods ------------------------------------------------------------------

        public static WordWrap fromCode(int theCode)
        {
            // Unknown codes fall to the default branch, which checks an assertion and returns a
            // new instance with that code. For example, fromCode(5) gives a WordWrap whose getCode
            // is 5 and whose toString is "?".
            WordWrap result = null;
            switch (theCode)
            {
            case OFF_CODE:    result = OFF;   break;
            case ON_CODE:     result = ON;    break;
            default:          CrystalAssert.check(false);
                              result = new WordWrap(theCode);
            }
            return result;
        }

        public int getCode()
        {
            return this.code;
        }

        public String toString()
        {
            // Starts as "?" so that codes without a case print that marker.
            String result = "?";
            switch (this.code)
            {
            case OFF_CODE:    result = "off";   break;
            case ON_CODE:     result = "on";    break;
            }
            return result;
        }
    }

    // Defines how this field is interpreted.
    public static final class TextInterpretation
    {
        /**
         * Works like WordWrap, with three codes: 0 uninterpreted, 1 RTF and 2 HTML.
         */
        public final static int UNINTERPRETED_CODE = 0;
        public final static int RTF_CODE = 1;
        public final static int HTML_CODE = 2;

        //~ Static fields/initializers ----------------------------------------------

        public final static TextInterpretation UNINTERPRETED
            = new TextInterpretation(UNINTERPRETED_CODE);
        public final static TextInterpretation RTF
            = new TextInterpretation(RTF_CODE);
        public final static TextInterpretation HTML
            = new TextInterpretation(HTML_CODE);

        //~ Instance fields ---------------------------------------------------------

        private final int code;

        //~ Constructors ------------------------------------------------------------

        private TextInterpretation(int code)
        {
            this.code = code;
        }

        //~ Methods -----------------------------------------------------------------

        public static TextInterpretation fromCode(int theCode)
        {
            TextInterpretation result = null;
            switch (theCode)
            {
            case UNINTERPRETED_CODE: result = UNINTERPRETED;  break;
            case RTF_CODE:           result = RTF;            break;
            case HTML_CODE:          result = HTML;           break;
            default:                 CrystalAssert.check(false);
                                     // Unlike WordWrap.fromCode, this returns from inside the
                                     // default branch, but the result is the same: a fresh
                                     // instance carrying the unknown code.
                                     return new TextInterpretation(theCode);
            }
            return result;
        }

        public int getCode()
        {
            return this.code;
        }

        public String toString()
        {
            String result = "?";
            switch (this.code)
            {
            case UNINTERPRETED_CODE: result = "uninterpreted";  break;
            case RTF_CODE:           result = "rtf";            break;
            case HTML_CODE:          result = "html";           break;
            }
            return result;
        }
    }
}
