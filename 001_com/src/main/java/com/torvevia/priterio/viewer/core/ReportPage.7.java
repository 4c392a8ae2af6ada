/*
 * Decodes the record types of a report page stream into report objects, formatted text paragraphs
 * and field formats. Each nested record class overrides read(TSLVRecord, ReportPage): it reads its
 * fields from the record, hands the result to the page, returns true on success and false when an
 * IOException stops the read. Trailing field groups are read only while bytes remain, and the
 * page's stage is raised after a group is read. Section records bracket this state:
 * FormattedTextSectionRecord sets the current formatted text, FormattedText2 paragraphs append to
 * it and FormattedTextEnd clears it. FieldFormat registers itself, and the field format part
 * records then attach to the page's current field format.
 */
package com.torvevia.priterio.viewer.core;
import com.torvevia.priterio.paragrapher.PFormattedParagraph;
import com.torvevia.priterio.paragrapher.PLogicalParagraphAlignment;
import com.dranetor.Utilities.Twips;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.Vector;

/**
 * Holds the page-level state that the nested records read from and write to while a stream is
 * decoded, such as the current formatted text and the current image report.
 */
public class ReportPage extends EMWriter {

    private static final boolean DEBUG = false;

    private boolean hasContent;

    private Vector formattedTexts = new Vector();

    private Vector fieldFormats2 = new Vector();
    private Vector fieldList = new Vector();

    private ODSubreport curODSubreport;
    private FormattedText curFormattedText;
    private Report curImage;

    /**
     * Reads the shared bounds through BorderFormat, then up to two optional UTF-8 strings into
     * primaryText and secondaryText.
     */
    private static class TextRecord extends BorderFormat {
    
        private TextRecord() {
        }
    
        @Override
        public boolean read(TSLVRecord in, ReportPage out)
        {
            if (!super.read(in, out))
                return false;
            
            // The stage is set to 2048 before the optional strings, so a record that ends right
            // after its bounds still reaches this stage.
            out.setStage(2048);
            try {
                if (in.getNRemainingBytes() > 0) {
                    primaryText = in.readUTF8String();
                    // A secondary string is only read after a primary one, and stage 2128 is only
                    // set once both were read.
                    if (in.getNRemainingBytes() > 0) {
                        secondaryText = in.readUTF8String();
                        out.setStage(2128);
                    }
                }
               
            } catch (IOException e) {
                // By this point BorderFormat.read has already added the object to the current
                // report, so a failure here leaves a partly read object registered.
                return false;
            }
            return true;
        }
    }

    /**
     * Ends a bitmap section: checks the current image report for a missing
     * bitmap and then clears the current image report.
     */
    private static class BitmapEndRecord extends RecordBase {

        private BitmapEndRecord() {
        }

        @Override
        public boolean read(TSLVRecord in, ReportPage out) {
            // The check must run before the reset below, because it takes the image report that is
            // still current.
            out.checkIfMissingNeededBitmap(out.getCurImageReport());
            out.setCurImageReport(-1);
            return true;
        }

    }

    /**
     * Draws the adornment, if any, over the object's bounds.
     */
    private static class DrawableRecord extends BoxRecord3 {

        private DrawableRecord() {
        }

        /**
         * Draws in page coordinates by adding the record's own position to the given offsets; the
         * width and height are passed on unchanged.
         */
        @Override
        public void draw2(
            Graphics2D g,
            Twips twips,
            int xOffset,
            int yOffset,
            Rectangle damagedRegion) {
            
            // Without an adornment nothing is drawn for this record.
            if (getAdornment() != null)
                getAdornment().draw3(
                    g,
                    twips, 
                    xOffset + getX(), 
                    yOffset + getY(),
                    getWidth(),
                    getHeight(),
                    true, true);
        }

    }

    /**
     * Reads the DebugFlagRecord part first, then a required grid pair, then the optional groups,
     * each ending the read successfully if the record has no more bytes.
     */
    private static class BoxRecord extends DebugFlagRecord {

        private int gridX;
        private int gridY;

        private BoxRecord() {
        }

        @Override
        public boolean read(TSLVRecord in, ReportPage out) {
            if (!super.read(in, out))
                return false;
            try {
                // Both grid values are required; a record too short for them makes the read throw
                // and return false.
                gridX = in.readCompressedShort();
                gridY = in.readCompressedShort();
                // A record that ends after the grid values succeeds and leaves title, tool tip and
                // alignment as they were.
                if (in.getNRemainingBytes() <= 0) {
                    return true;
                }
                
                title = in.readUTF8String();
                toolTip = in.readUTF8String();
                out.setStage(1793);
                if (in.getNRemainingBytes() <= 0) {
                    return true;
                }
                
                alignment = in.readCompressedInt();
                // Only bit 0 of the flag byte is used here, for the border; for example, 0x03
                // gives hasBorder true.
                hasBorder = (in.readUnsignedByte() & 1) != 0;
                out.setStage(2048);
                
                // Stage 2048 is already set when the common and trailing fields are read, and only
                // the trailing read's result decides the return value.
                readCommonFields(in, out);
                return readTrailingFields(in, out);
                
            } catch (IOException e) {
                return false;
            }
        }

    }

    /**
     * After the inherited read, a required border style is followed by an optional flag byte,
     * whose bit 0 sets flagged.
     */
    private static class CompactRecord extends CrossTabCellRecord2 {

        private int borderStyle;

        private CompactRecord() {
        }

        @Override
        public boolean read(TSLVRecord in, ReportPage out) {
            if (!super.read(in, out))
                return false;
            try {
                borderStyle = in.readCompressedShort();
                if (in.getNRemainingBytes() > 0) {
                    flagged = (in.readUnsignedByte() & 0x01) != 0;
                    // Stage 1793 is reached only when the flag byte was present.
                    out.setStage(1793);
                }
                return true;
            } catch (IOException e) {
                return false;
            }
        }

    }

    /**
     * Uses the same layout as BoxRecord without the grid pair, and adds a guard before the flag
     * byte so that a record ending after the alignment still succeeds.
     */
    private static class BoxRecord2 extends DebugFlagRecord {

        private BoxRecord2() {
        }

        @Override
        public boolean read(TSLVRecord in, ReportPage out) {
            if (!super.read(in, out))
                return false;
            try {

                if (in.getNRemainingBytes() <= 0)
                    return true;
                title = in.readUTF8String();
                toolTip = in.readUTF8String();
                out.setStage(1793);
                if (in.getNRemainingBytes() <= 0) {
                    return true;
                }
                
                alignment = in.readCompressedInt();
                if (in.getNRemainingBytes() <= 0)
                    return true;
                
                // The flag byte carries two values: for example, b = 0x05 gives hasBorder = true
                // (bit 0) and alignment2 = (0x05 & 0x6) >> 1 = 2.
                int b = in.readUnsignedByte();
                hasBorder = (b & 1) != 0;
                
                int alignment2 = (b & 0x6) >> 1; // bits 1 and 2 of the flag byte
                out.setStage(2048);

                readCommonFields(in, out);
                if (!readTrailingFields(in, out))
                    return false;
                // The flag alignment is applied only after the trailing fields read successfully;
                // a failed trailing read returns false and applies nothing.
                applyAlignment (alignment2, out);
                return true;
            } catch (IOException e) {
                return false;
            }
        }

    }

    /**
     * Reads a required alignment byte after the shared bounds, then optional primary and secondary
     * text, and falls back to a fixed tool tip string when no primary text is given.
     */
    private static class AlignedTextRecord extends BorderFormat {
        private int alignment;

        public static final int FLAG_ONE = 0x1;

        public static final int FLAG_TWO = 0x2;

        public static final int FLAG_FOUR = 0x4;

        public static final int ALIGN_MASK = 4;
        
        private AlignedTextRecord() {
        }

        public int getAlignment() {
            return alignment;
        }

        @Override
        public boolean read(TSLVRecord in, ReportPage out) {
            if (!super.read(in, out))
                return false;
            // Stage 1792 is set before the alignment byte is read, so it is set even when that
            // read fails.
            out.setStage(1792);
            try {
                alignment = in.readUnsignedByte();
                // Only the low four bits are kept: for example, a byte of 0x3A yields 0x0A.
                alignment &= 0x0f;
                if (in.getNRemainingBytes() > 0) {
                	primaryText = in.readUTF8String();
                    out.setStage(1793);
                    // The secondary text is only read after the primary text, and stage 2128 needs
                    // both.
                    if ( in.getNRemainingBytes() > 0) {
                        secondaryText = in.readUTF8String();
                        out.setStage(2128);
                    }
                }
                
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        public String getToolTip() {
            // The fallback is stored in primaryText, so later calls and the base getToolTip return
            // it as well; coreStrings must have been set by read first.
            if (primaryText == null || primaryText.length() == 0) {
                primaryText = coreStrings.toolTipMap;
            }
            return super.getToolTip();
        }

    }

    /**
     * Sets stage 2304 before delegating, so the stage is set even when the paragraph read fails;
     * the paragraph itself is appended to the current formatted text by FormattedText2.read.
     */
    private static class FormattedTextStartRecord extends FormattedText2 {
        @Override
        public boolean read(TSLVRecord in, ReportPage out) {
            out.setStage(2304);
            return super.read(in, out);
        }
    }

    private static class ChartRecord3 extends PageUpdateRecord {

        private ChartRecord3() {
        }
    }

    private static class ReportObjectsEndRecord extends RecordBase {

        private ReportObjectsEndRecord() {
        }
    }

    //------------------------------------------------------------------------------------------------------------------------------

    private static class FormattedText2 extends RecordBase {

        /**
         * Built lazily and cached on the first call to getFormattedParagraph; lines, tab stops or
         * margins changed after that call do not reach the cached paragraph.
         */
        private PFormattedParagraph formattedParagraph;

        private Vector lines = new Vector();

        private Vector tabStops = new Vector();

        /**
         * Holds a code already passed through toAlignment, so leading and trailing are swapped for
         * right-to-left text.
         */
        private int alignment;

        // Alignment codes.
        public static final int ALIGN_LEADING = 1;
        public static final int ALIGN_CENTRED = 2;
        public static final int ALIGN_TRAILING = 3;
        public static final int ALIGN_JUSTIFIED = 4;

        /**
         * Used when the paragraph is decoded from a stream; read() fills the margins, spacing,
         * direction and alignment.
         */
        public FormattedText2() {
        }

        /**
         * Constructs new formatted text with one line per given element,
         * using the given alignment code, margins and first line indent.
         */
        public FormattedText2(
            int alignmentCode,
            int leadingMargin,
            int trailingMargin,
            int firstLineIndent,
            ExtendedRecord[] recordLines) {

            super();

            // leftToRight still holds its initial value true here, so leading and trailing codes
            // are not swapped by this constructor.
            alignment = toAlignment(alignmentCode);

            this.leadingMargin = leadingMargin;

            this.trailingMargin = trailingMargin;

            this.firstLineMargin = firstLineIndent;

            // Each element becomes one line holding a single closed tab unit that contains only
            // that element.
            for (int i = 0; i < recordLines.length; i++) {
                FormattedTabRecord tabUnit =
                    new FormattedTabRecord(1);
                tabUnit.addTextElement(recordLines[i]);
                tabUnit.close();
                FormattedLineRecord line = new FormattedLineRecord();
                line.setCurrentTabUnit(tabUnit);
                addLine(line);
            }

            // recordLines must not be empty, or getLine(0) throws ArrayIndexOutOfBoundsException;
            // with one element the same line both starts the paragraph and is marked open.
            getLine(0).startsParagraph = true;
            getLine(recordLines.length - 1).lineOpen = true;
        }

        /**
         * The formatted paragraph representing this formatted text.
         */
        public PFormattedParagraph getFormattedParagraph() {
            if (formattedParagraph == null) {
                PLogicalParagraphAlignment logicalAlignment;
                // The default branch covers ALIGN_LEADING and any other stored value.
                switch (alignment) {
                    case ALIGN_CENTRED :
                        logicalAlignment = PLogicalParagraphAlignment.centred;
                        break;
                    case ALIGN_TRAILING:
                        logicalAlignment = PLogicalParagraphAlignment.trailing;
                        break;
                    case ALIGN_JUSTIFIED:
                        logicalAlignment = PLogicalParagraphAlignment.justified;
                        break;
                    default :
                        logicalAlignment = PLogicalParagraphAlignment.leading;
                        break;
                }

                this.formattedParagraph =
                    new PFormattedParagraph(leftToRight, logicalAlignment);
                this.formattedParagraph.setMargins(
                    leadingMargin,
                    trailingMargin,
                    firstLineMargin);
                
                // Any spacing kind other than SPACING_MULTIPLE, including a kind that read()
                // skipped, takes the exact spacing branch.
                if (spacingKind == SPACING_MULTIPLE)
                    this.formattedParagraph.setMultipleLineSpacing(lineSpacingMultiplier);
                else
                    this.formattedParagraph.setExactLineSpacing(lineSpacingExact);

                int nLines = getLineCount();

                // Lines are added in the order they were added to this record, each converted by
                // its own getFormattedLine.
                for (int i = 0; i < nLines; i++) {
                    this.formattedParagraph.addLine(
                        getLine(i).getFormattedLine());
                }

                int nTabStops = getTabStopCount();

                for (int i = 0; i < nTabStops; i++) {
                    this.formattedParagraph.addTabStop(
                        getTabStop(i).getTabStop());
                }
            }
            return this.formattedParagraph;
        }

        public void addLine(FormattedLineRecord obj) {
            lines.addElement(obj);
        }

        public FormattedLineRecord lastLine() {
            // Vector.lastElement throws NoSuchElementException when no line has been added.
            return (FormattedLineRecord) lines.lastElement();
        }

        public int getLineCount() {
            return lines.size();
        }

        public FormattedLineRecord getLine(int idx) {
            // Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to
            // getLineCount() - 1.
            return (FormattedLineRecord) lines.elementAt(idx);
        }

        public void addTabStop(ObjectRecord tabStop) {
            tabStops.addElement(tabStop);
        }
        
        public int getTabStopCount() {
            return tabStops.size();
        }
        
        public ObjectRecord getTabStop(int idx) {
            return (ObjectRecord) tabStops.elementAt(idx);
        }

        // Maps an alignment code to the logical alignment, swapping
        // leading and trailing for right-to-left text.
        private int toAlignment(int alignmentCode) {
            // For example, code 1 (leading) with leftToRight false returns 3 (trailing); centred
            // and justified are kept, and unknown codes become leading.
            switch (alignmentCode) {
                case ALIGN_LEADING :
                    return leftToRight ? ALIGN_LEADING : ALIGN_TRAILING;
                case ALIGN_TRAILING :
                    return leftToRight ? ALIGN_TRAILING : ALIGN_LEADING;
                case ALIGN_CENTRED :
                    return ALIGN_CENTRED;
                case ALIGN_JUSTIFIED :
                    return ALIGN_JUSTIFIED;
                default :
                    return ALIGN_LEADING;
            }
        }

        /**
         * The leading margin may be set twice during read, and the later int value wins.
         */
        private int leadingMargin;
        private int trailingMargin;
        private int firstLineMargin;

        /**
         * With no spacing group in the record, spacing stays a multiple of 1, that is single
         * spacing.
         */
        private int spacingKind = SPACING_MULTIPLE;
        private double lineSpacingMultiplier = 1;
        private int lineSpacingExact;

        // How line spacing is specified.
        private static final int SPACING_MULTIPLE = 0;
        private static final int SPACING_EXACT = 1;

        private boolean leftToRight = true;

        private static final int CODE_THREE = 3;

        public static final int CODE_ZERO = 0;
        public static final int CODE_ONE = 1;
        
        @Override
        public boolean read(TSLVRecord in, ReportPage out) {
            try {
                // The raw code is kept here and mapped only at the end, after the directionality
                // byte may have changed leftToRight, so the mapping matches the record's
                // direction.
                int ic = in.readCompressedShort(); // Alignment.
                
                leadingMargin = in.readCompressedInt();
                trailingMargin = in.readCompressedInt();
                firstLineMargin = in.readCompressedInt();
                
                // Everything after the three margins is optional, and each later group is read
                // only if the one before it was present.
                if (in.getNRemainingBytes() > 0) {
                    spacingKind = in.readCompressedShort();
                    switch (spacingKind) {
                        case SPACING_MULTIPLE :
                            int multWhole = in.readShort();
                            int multFraction = in.readShort();
                            // The multiplier is fixed point with a 16-bit fraction: whole 1 and
                            // fraction bytes 0x8000 (read as -32768, masked to 32768) give 1 +
                            // 32768 / 65536.0 = 1.5.
                            lineSpacingMultiplier =
                                multWhole + (multFraction & 0xffff) / 65536.0;
                            break;
                        case SPACING_EXACT :
                            lineSpacingExact = in.readInt();
                            // An exact spacing of 0 falls back to multiple spacing with the
                            // multiplier still at its default of 1.
                            if (lineSpacingExact == 0) {
                                spacingKind = SPACING_MULTIPLE;
                            }
                            break;
                        default :
                            // Other spacing kinds: skip their value.
                            in.readInt();
                    }
                // Stage 2048 is set only when the spacing group was present.
                out.setStage(2048);
                    
                    if (in.getNRemainingBytes() > 0) {
                        // A full int replaces the compressed leading margin read above.
                        leadingMargin = in.readInt();
                        out.setStage(2128);

                        if (in.getNRemainingBytes() > 0) {
                            int directionalities = in.readUnsignedByte();
                            
                            // Bit 0 set means right to left: for example, 0x01 gives leftToRight
                            // false, so a leading code then maps to trailing.
                            leftToRight = ((directionalities & 1) == 0);
                            out.setStage(2304);
                        }
                    }
                }
                
                alignment = toAlignment(ic);
            } catch (IOException e) {
                // On failure the paragraph is not added to the current formatted text.
                return false;
            }
            // Relies on a current formatted text being set on the page, as
            // FormattedTextSectionRecord sets it and FormattedTextEnd clears it.
            out.getCurFormattedText().addParagraph(this);
            return true;
        }
    }

    private static class FormattedTextEnd extends RecordBase {

        private FormattedTextEnd() {
        }

        @Override
        public boolean read(TSLVRecord in, ReportPage out) {
            // Clearing it ends the section, so later paragraphs are no longer appended to this
            // formatted text.
            out.setCurFormattedText(null);
            return true;
        }

    }

    /**
     * FormattedTextSection contains the properties of a formatted text object.
     */
    private static class FormattedTextSectionRecord extends BorderFormat {

        /**
         * Each section record owns one FormattedText, created with the record and made the page's
         * current formatted text when the record is read.
         */
        private FormattedText formattedText = new FormattedText();

        private FormattedTextSectionRecord() {
        }

        public FormattedText getFormattedText() {
            return formattedText;
        }

        @Override
        public boolean read(TSLVRecord in, ReportPage out) {
            if (!super.read(in, out))
                return false;
            // Set as soon as the bounds are read and before the optional fields, so the text stays
            // current even if a later read fails and false is returned.
            out.setCurFormattedText(formattedText);
            
            try {
                
                if (in.getNRemainingBytes() <= 0)
                    return true;

                primaryText = in.readUTF8String();
                out.setStage(1793);
                if (in.getNRemainingBytes() <= 0) {
                    return true;
                }

				secondaryText = in.readUTF8String();
                out.setStage(2128);

                if (in.getNRemainingBytes() <= 0) {
                    return true;
                }

				// The sort specification is read only when bytes remain after both strings.
				readSortSpecification (in, out);
				
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        public String getToolTip() {
            if (primaryText == null || primaryText.length() == 0) {
                // The fallback text is stored in primaryText, so it also shows in later calls.
                primaryText = coreStrings.toolTipTextObject;
            }
            return super.getToolTip();
        }
    }

    //------------------------------------------------------------------------------------------------------------------------------

    /**
     * TextBoxContent contains the content of a text object.
     */
    private static class TextBoxRecord extends BorderFormat {

        private TextBoxRecord() {
        }

        /**
         * Has the same layout as FormattedTextSectionRecord (bounds, optional primary and
         * secondary text, optional sort specification) but does not set a current formatted text.
         */
        @Override
        public boolean read(TSLVRecord in, ReportPage out) {
            if (!super.read(in, out))
                return false;

            try {
                if (in.getNRemainingBytes() <= 0)
                    return true;

                primaryText = in.readUTF8String();
                out.setStage(1793);

                if (in.getNRemainingBytes() <= 0) {
                    return true;
                }

				secondaryText = in.readUTF8String();
                out.setStage(2128);

                if (in.getNRemainingBytes() <= 0) {
                    return true;
                }

				readSortSpecification (in, out);
				
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        public String getToolTip() {
            if (primaryText == null || primaryText.length() == 0) {
                // Without primary text, the tool tip falls back to the same string as formatted
                // text sections.
                primaryText = coreStrings.toolTipTextObject;
            }
            return super.getToolTip();
        }

    }

    //------------------------------------------------------------------------------------------------------------------------------

    /**
     * FieldRecord holds the properties of a field object.
     */

    private static class FieldRecord extends BorderFormat {

        // Field name, data type code, field kind, hidden and suppressed flags.
        private String fieldName;
        private int dataTypeCode;
        private int fieldKind;

        private boolean hiddenFlag;
        private boolean suppressedFlag;
        /**
         * Set by read() according to the field category; it and simpleName stay null until read()
         * runs.
         */
        private String owner;

        // The field name without the part before the first '.' for database fields.
        private String simpleName;

        private FieldRecord() {
        }

        public String getFieldName() {
            return fieldName;
        }

        public int getDataTypeCode() {
            return dataTypeCode;
        }

        public int getFieldKind() {
            return fieldKind;
        }

        @Override
        public boolean read(TSLVRecord in, ReportPage out) {

            if (!super.read(in, out))
                return false;

            try {
                // The name, data type code and flag byte are required; only the two text strings
                // after them are optional.
                fieldName = in.readUTF8String();
                dataTypeCode = in.readCompressedShort();
                // The flag byte packs several values: b = 0x35 gives fieldKind 5 (low nibble),
                // hiddenFlag true (0x10) and suppressedFlag true (0x20).
                int b = in.readUnsignedByte();
                fieldKind = b & 0x0f;
                hiddenFlag = (b & 0x10) != 0;
                suppressedFlag = (b & 0x20) != 0;

                if (in.getNRemainingBytes() > 0) {
                    primaryText = in.readUTF8String();
                    out.setStage(1793);
                    if (in.getNRemainingBytes() > 0) {
                        secondaryText = in.readUTF8String();
                        out.setStage(2128);
                    }
                }

                // simpleName starts as the full name, and only database fields shorten it below.
                simpleName = fieldName;
                switch (getFieldCategory()) {

                    case 1 : // database field
                        owner = coreStrings.databaseFields;
                        // The name is split at the first dot: "Orders.Amount" gives owner "Orders"
                        // and simple name "Amount", "A.B.C" gives "A" and "B.C", and a name
                        // without a dot keeps the database fields string as its owner.
                        int withinTableNameEnd = simpleName.indexOf('.');
                        if (withinTableNameEnd >= 0) {
                            owner = simpleName.substring(0, withinTableNameEnd);
                            simpleName = simpleName.substring(withinTableNameEnd + 1);
                        }
                        break;

                    case 2 : // formula field
                        owner = coreStrings.formulaFields;
                        break;

                    default :
                        owner = coreStrings.otherFields;
                        break;
                }
            } catch (IOException e) {
                return false;
            }
            return true;
        }

        /**
         * Returns 1 for kinds 1 to 6 and 8, and 0 for kind 7, kind 0 and kinds 9 and above.
         */
        public int isNumericKind() {
            return (fieldKind == 1 || fieldKind == 2 || fieldKind == 3
                || fieldKind == 4 || fieldKind == 5 || fieldKind == 6
                || fieldKind == 8) ? 1 : 0;

        }

        /**
         * Needs the field to be neither hidden nor suppressed, to have a mapped value type and to
         * be a database or formula field.
         */
        public boolean isDisplayable() {
            return !hiddenFlag && !suppressedFlag && 
                    getValueType() != 0 && 
                    getFieldCategory() != 0;
        }

        /**
         * Uses the same type and category test as isDisplayable, but ignores the hidden and
         * suppressed flags.
         */
        public boolean hasValueType() {
            return getValueType() != 0
                && getFieldCategory() != 0;
        }

        /**
         * Uses owner and simpleName, which are filled only by read().
         */
        public QualifiedName toFieldInfo() {
            QualifiedName fi = new QualifiedName(owner, 
                        simpleName, 
                        getValueType(), 
                        getFieldCategory(), 
                        hiddenFlag, 
                        suppressedFlag);
                    
            return fi;
        }

        // Maps the data type code to a value type; 0 means none.
        public int getValueType() {
            // For example, code 7 maps to 2 and code 12 to 0; codes 6 and 7 share a value type,
            // while getTypeToolTip groups 6 with the numbers and 7 alone.
            switch (dataTypeCode) {
                case DB_TYPE_0 :
                case DB_TYPE_1 :
                case DB_TYPE_2 :
                case DB_TYPE_3 :
                case DB_TYPE_4 :
                case DB_TYPE_5 :
                    return 1;
                case DB_TYPE_6 :
                case DB_TYPE_7 :
                    return 2;
                case DB_TYPE_9 :
                    return 4;
                case DB_TYPE_10 :
                    return 5;
                case DB_TYPE_15 :
                    return 6;
                case DB_TYPE_11 :
                    return 7;
                case DB_TYPE_8 :
                    return 3;
                default :
                    return 0;
            }
        }
        
        /** Data type codes of a field.
         *  @see getValueType
         */        
        public static final int DB_TYPE_0 = 0;
        public static final int DB_TYPE_1 = 1;
        public static final int DB_TYPE_2 = 2;
        public static final int DB_TYPE_3 = 3;
        public static final int DB_TYPE_4 = 4;
        public static final int DB_TYPE_5 = 5;
        public static final int DB_TYPE_6 = 6;
        public static final int DB_TYPE_7 = 7;
        public static final int DB_TYPE_8 = 8;
        public static final int DB_TYPE_9 = 9;
        public static final int DB_TYPE_10 = 10;
        public static final int DB_TYPE_11 = 11;
        public static final int DB_TYPE_12 = 12;
        public static final int DB_TYPE_13 = 13;
        public static final int DB_TYPE_14 = 14;
        public static final int DB_TYPE_15 = 15;
        public static final int DB_TYPE_20 = 20;
        public static final int DB_TYPE_21 = 21;
        public static final int DB_TYPE_22 = 22;
        public static final int DB_TYPE_23 = 23;
        public static final int DB_TYPE_24 = 24;
        public static final int DB_TYPE_255 = 255;        

        /** Field kinds indicate the field category.
        * @see getFieldCategory
        */
        public static final int FIELD_KIND_0 = 0;
        public static final int FIELD_KIND_1 = 1;
        public static final int FIELD_KIND_2 = 2;
        public static final int FIELD_KIND_3 = 3;
        public static final int FIELD_KIND_4 = 4;
        public static final int FIELD_KIND_5 = 5;
        public static final int FIELD_KIND_6 = 6;
        public static final int FIELD_KIND_7 = 7;
        public static final int FIELD_KIND_8 = 8;
        public static final int FIELD_KIND_9 = 9;
                
        // 1 = database field, 2 = formula field, 0 = other.
        public int getFieldCategory() {
            // Only kind 1 (database) and kind 5 (formula) have a category; every other kind gives
            // 0.
            switch (fieldKind) {
                case FIELD_KIND_1 :
                    return 1;
                case FIELD_KIND_5 :
                    return 2;
                default :
                    return 0;
            }
        }

        // Without a tool tip, shows the field name and its data type.
        @Override
        public String getToolTip() {
            // For example, a field named "Amount" with code 7 gets "Amount (" plus the currency
            // string plus ")", and an unmapped code gives "Amount ()".
            if (primaryText == null || primaryText.length() == 0) {
                primaryText =
                    fieldName + " (" + getTypeToolTip(dataTypeCode) + ")";
            }
            return super.getToolTip();
        }

        /**
         * Codes 12 and 13 have a memo tool tip even though getValueType maps them to 0.
         */
        private String getTypeToolTip(int dataTypeCode) {
            switch (dataTypeCode) {
                case DB_TYPE_0 :
                case DB_TYPE_1 :
                case DB_TYPE_2 :
                case DB_TYPE_3 :
                case DB_TYPE_4 :
                case DB_TYPE_5 :
                case DB_TYPE_6 :
                    return coreStrings.toolTipNumber;
                case DB_TYPE_7 :
                    return coreStrings.toolTipCurrency;
                case DB_TYPE_9 :
                    return coreStrings.toolTipDate;
                case DB_TYPE_10 :
                    return coreStrings.toolTipTime;
                case DB_TYPE_15 :
                    return coreStrings.toolTipDateTime;
                case DB_TYPE_11 :
                    return coreStrings.toolTipString;
                case DB_TYPE_12:
                case DB_TYPE_13:
                    return coreStrings.toolTipMemo;
                case DB_TYPE_8 :
                    return coreStrings.toolTipBoolean;
                default :
                    return "";
            }
        }

    }

    //------------------------------------------------------------------------------------------------------------------------------

    private static class BorderFormat extends RecordBase {

        /**
         * Set at the start of read() and used by the subclasses' tool tip fallbacks, which need
         * read() to have run first.
         */
        CoreStrings coreStrings;
        // Bounds of the object.
        private int x, y, width, height;
        // A second set of four values, read but not used here.
        private int secondX, secondY, secondWidth, secondHeight;
        /**
         * Returned by getToolTip; subclasses may replace an empty value with a fallback.
         */
        String primaryText;
        String secondaryText;
        
        // Sort specification of text, field and formatted text objects.
        SortSpecification sortSpec;

        private BorderFormat() {
        };

        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getY() {
            return y;
        }

        @Override
        public int getWidth() {
            return width;
        };

        @Override
        public int getHeight() {
            return height;
        };

        /**
         * All eight bounds values are required; the object is added to the current report only
         * after they are all read, so a failure here adds nothing.
         */
        @Override
        public boolean read(TSLVRecord in, ReportPage out) {
            // Fetched before any bytes are read, so it is set even when the bounds read fails.
            coreStrings = out.getReportClient().getCoreStrings();

            try {
                x = in.readCompressedInt();
                y = in.readCompressedInt();
                width = in.readCompressedInt();
                height = in.readCompressedInt();
                secondX = in.readCompressedInt();
                secondY = in.readCompressedInt();
                secondWidth = in.readCompressedInt();
                secondHeight = in.readCompressedInt();
            } catch (IOException e) {
                return false;
            }
            out.getCurReport().addObject(this);
            return true;
        }

        /**
         * Reads SortSpecification bytes in TextObject, FieldObject and FormattedTextObject
         * @param in
         * @param out
         * @throws IOException
         */
		protected void readSortSpecification (TSLVRecord in, ReportPage out) 
										throws IOException {

            // An int id is followed by a UTF-8 string; an IOException is passed on to the caller's
            // catch block.
            int id = in.readInt();
            final String sortSpecificationBytes = in.readUTF8String();

            // An empty string leaves sortSpec unset, but stage 3072 is still set below.
            if (sortSpecificationBytes.length() > 0)
                sortSpec = new SortSpecification 
                (sortSpecificationBytes, id, 3);
            
            out.setStage(3072);
			
		}
		
        /**
         * Never returns null; a missing primary text gives an empty string.
         */
        public String getToolTip() {
            return primaryText == null ? "" : primaryText;
        }
    }

    /**
     * Reads no bytes and registers itself as the font part of the page's current field format,
     * replacing any earlier font part.
     */
    private static class FieldFormatFont extends RecordBase {

        private FieldFormatFont() {}
        
        @Override
        public boolean read(TSLVRecord in, ReportPage out) {
            FieldFormat fieldFormat =
                out.getCurFieldFormat();
            fieldFormat.setFontFormat(this);
            return true;           
        }
	}

    /**
     * Reads no bytes and becomes the border part of the current field format.
     */
    private static class FieldFormatBorderRecord extends RecordBase {
        private FieldFormatBorderRecord() {}
        
        @Override
        public boolean read(TSLVRecord in, ReportPage out) {
        	FieldFormat fieldFormat = out.getCurFieldFormat();
            fieldFormat.setBorderFormat(this);
            return true;
        }
    }
    
    /**
     * Reads no bytes and becomes the color part of the current field format.
     */
    private static class FieldFormatColorRecord extends RecordBase {

    	private FieldFormatColorRecord () {}

        @Override
        public boolean read(TSLVRecord in, ReportPage out) {
            out.getCurFieldFormat().setColorFormat(this);
            return true;
        }
    }

    /**
     * Reads no bytes and becomes the text part of the current field format.
     */
    private static class FieldFormatTextRecord extends RecordBase {
    	
    	private FieldFormatTextRecord() {}
    	
        @Override
        public boolean read(TSLVRecord in, ReportPage out) {
            out.getCurFieldFormat().setTextFormat(this);
            return true;
        }
    }

    /**
     * Reads three required compressed ints, then an optional full int that replaces the compressed
     * offsetX.
     */
    private static class FieldFormatSizeRecord extends RecordBase {

        private FieldFormatSizeRecord() {}

        private int offsetX, offsetY;
        private int extent;
        
    	public int getOffsetX () { return offsetX; }
    	public int getOffsetY () { return offsetY; }
        public int getExtent() { return extent; }
        
        @Override
        public boolean read(TSLVRecord in, ReportPage out) {
            try{
                offsetX = in.readCompressedInt();
                offsetY =in.readCompressedInt();
                extent = in.readCompressedInt();
                
                if (in.getNRemainingBytes() > 0) {
                    offsetX = in.readInt();
                    out.setStage(2128);
                }
            } catch (IOException e) {
                return false;
            }
            // Registered only after a successful read; a failed read leaves the earlier size part
            // in place.
            out.getCurFieldFormat().setSize(this);
            return true;        	
        }
    }

    private static class FieldFormatAlignRecord extends RecordBase {
    	
    	private FieldFormatAlignRecord() {}

        @Override
        public boolean read(TSLVRecord in, ReportPage out) {
            // Reads no bytes and becomes the alignment part of the current field format.
            out.getCurFieldFormat().setAlignment(this);
            return true;
        }
    }

    private static class FieldFormatVisibleRecord extends RecordBase {

    	private FieldFormatVisibleRecord() {}
        
    	/**
    	 * Defaults to visible, so a record with no flag byte counts as visible.
    	 */
    	private boolean visible = true;
    	
    	public boolean isVisible() { return visible; }
    	
        @Override
        public boolean read(TSLVRecord in, ReportPage out) {
            
            try{
                if (in.getNRemainingBytes() > 0) {
                    int b = in.readUnsignedByte();
                    // Only bit 4 decides: 0x10 gives visible, 0x00 or 0x0F gives hidden.
                    visible = (b & 16) != 0;
                    out.setStage(2128);
                }
            } catch (IOException e) {
                return false;
            }
            
            // Registered even when no flag byte was present, in which case it keeps the visible
            // default.
            out.getCurFieldFormat().setVisibility(this);
            return true;
        }
    }

    private static class FieldFormatNumberRecord extends RecordBase {

    	private FieldFormatNumberRecord() {}

        @Override
        public boolean read(TSLVRecord in, ReportPage out) {
            // Reads no bytes and becomes the number part of the current field format.
            out.getCurFieldFormat().setNumberFormat(this);
            return true;
        }
    }
    
    private static class EmptyRecord extends RecordBase {
    	private EmptyRecord() {}
    }
    
    //------------------------------------------------------------------------------------------------------------------------------

    /**
     * Collects the format records of a field and registers itself with the page.
     */
    private static class FieldFormat extends RecordBase {

        /**
         * Each part holds the part record set last, or null until one arrives; a later record of
         * the same kind replaces the earlier one.
         */
        private FieldFormatNumberRecord numberFormat;
        private FieldFormatVisibleRecord visibility;
        private FieldFormatAlignRecord alignment;
        private FieldFormatSizeRecord size;
        private FieldFormatTextRecord textFormat;
        private FieldFormatColorRecord colorFormat;
        private FieldFormatBorderRecord borderFormat;
        private FieldFormatFont fontFormat;

        private FieldFormat() {
        }
       
    	public FieldFormatNumberRecord getNumberFormat() { return numberFormat; }
    	public void setNumberFormat (FieldFormatNumberRecord numberFormat) {
        	this.numberFormat = numberFormat;
        }
        
    	public FieldFormatVisibleRecord getVisibility() { return visibility; }
    	public void setVisibility (FieldFormatVisibleRecord visibility) {
        	this.visibility = visibility;
        }
        
    	public FieldFormatAlignRecord getAlignment () { return alignment; }
    	public void setAlignment (FieldFormatAlignRecord alignment) {
        	this.alignment = alignment;
        }
        
    	public FieldFormatSizeRecord getSize() { return size; }
    	public void setSize(FieldFormatSizeRecord size) { 
        	this.size = size;
        }        
        
    	public FieldFormatTextRecord getTextFormat() {
            return textFormat;
        }
    	public void setTextFormat (FieldFormatTextRecord textFormat) {
        	this.textFormat = textFormat;
        }
        
    	public FieldFormatColorRecord getColorFormat() {
            return colorFormat;
        }
    	public void setColorFormat (FieldFormatColorRecord colorFormat) {
        	this.colorFormat = colorFormat;
        }

        public FieldFormatBorderRecord getBorderFormat() {
            return borderFormat;
        }
        public void setBorderFormat(FieldFormatBorderRecord borderFormat) {
            this.borderFormat = borderFormat;
        }
        
        public FieldFormatFont getFontFormat() {
            return fontFormat;
        }
        public void setFontFormat(FieldFormatFont fontFormat) {
            this.fontFormat = fontFormat;
        }
        
        /**
         * A format with no visibility part counts as visible.
         */
        public boolean isVisibleFormat() { return visibility == null || visibility.isVisible(); }
 
        @Override
        public boolean read(TSLVRecord in, ReportPage out) {
            // Reads no bytes; it is registered before its parts, since the part records attach to
            // the page's current field format when they are read.
            out.addFieldFormat(this);
            return true;
        }

    }
}
