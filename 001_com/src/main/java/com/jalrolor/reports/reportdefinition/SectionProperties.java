/*
 * Holds the formatting settings of one report section and reads and writes them in two archive
 * formats. Most settings live in the FormatProperties base as values keyed by the string constants
 * below, and typed get/set pairs wrap those keys. Fourteen of the keys also have a formula slot,
 * reached through a second set of accessors. The area kind, header flag and section flag are plain
 * fields set by the constructors or by the two readers. writeTslv/readTslv and save/load each
 * write and read the same sequence, and each pair must keep its order in step.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.AreaPairKind;

import java.awt.Color;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Setters are package-private and getters public, so only code in this package can change a
 * section's settings.
 */
public class SectionProperties extends FormatProperties
{
    
    /**
     * These twenty key strings are the same literals used by getPropertyValueType, the accessors,
     * readTslv and the static propertyNames set, so renaming one means changing every literal copy
     * as well.
     */
    public static final String SUPPRESS_KEY = "suppress";
    public static final String HIDE_AREA_KEY = "hideArea";
    public static final String NEW_PAGE_BEFORE_KEY = "newPageBefore";
    public static final String NEW_PAGE_AFTER_KEY = "newPageAfter";
    public static final String KEEP_TOGETHER_KEY = "keepTogether";
    public static final String SUPPRESS_BLANK_SECTION_KEY = "suppressBlankSection";
    public static final String RESET_PAGE_N_AFTER_KEY = "resetPageNAfter";
    public static final String PRINT_AT_BOTTOM_KEY = "printAtBottomOfPage";
    public static final String UNDERLAY_SECTION_KEY = "underlaySection";
    public static final String BACK_COLOUR_KEY = "backColour";
    public static final String INDENT_AMOUNT_KEY = "indentAmount";
    public static final String FREE_FORM_PLACEMENT_KEY = "freeFormPlacement";
    public static final String CSS_CLASS_KEY = "cssClass";
    public static final String RESERVE_MIN_PAGE_FOOTER_KEY = "reserveMinimumPageFooter";
    public static final String READ_ONLY_KEY = "readOnly";
    public static final String IS_IN_READ_ONLY_AREA_KEY = "isInReadOnlyArea";
    public static final String RELATIVE_POSITIONS_KEY = "relativePositions";
    public static final String ORIENTATION_KEY = "orientation";
    public static final String NEW_PAGE_AFTER_N_RECORDS_KEY = "newPageAfterNVisibleRecords";
    public static final String CLAMP_PAGE_FOOTER_KEY = "clampPageFooter";
    
    /**
     * Maps each key to its storage type: fifteen flags are BOOLEAN, cssClass is STRING, backColour
     * is COLOUR, and indentAmount, newPageAfterNVisibleRecords and orientation are INTEGER. These
     * twenty match the keys in propertyNames, so only a key outside that set reaches the assertion
     * below. A null key throws at the first equals call.
     */
    @Override
    public FormatPropertyType getPropertyValueType(String key)
    {
        if (key.equals("suppress") || key.equals("hideArea") || key.equals("newPageBefore") || key.equals("newPageAfter") || key.equals("keepTogether") || key.equals("suppressBlankSection") || key.equals("resetPageNAfter") || key.equals("printAtBottomOfPage") || key.equals("underlaySection") || key.equals("freeFormPlacement") || key.equals("reserveMinimumPageFooter") || key.equals("readOnly") || key.equals("isInReadOnlyArea") || key.equals("relativePositions") || key.equals("clampPageFooter"))
        {
            return FormatPropertyType.BOOLEAN;
        }
        if (key.equals("cssClass"))
        {
            return FormatPropertyType.STRING;
        }
        if (key.equals("backColour"))
        {
            return FormatPropertyType.COLOUR;
        }
        if (key.equals("indentAmount") || key.equals("newPageAfterNVisibleRecords") || key.equals("orientation"))
        {
            return FormatPropertyType.INTEGER;
        }
        // Any key not listed above fails the assertion and then returns UNKNOWN, for example
        // "foo".
        CrystalAssert.assertTrue(false, "Derived should implement this");
        return FormatPropertyType.UNKNOWN;
    }
    
    /**
     * Package-private and empty, so areaKind stays null and no keyed value is set until readTslv
     * or load fills the object in.
     */
    SectionProperties()
    {
    }
    
    /**
     * Delegates with initialize set to true, so the back colour and the read-only-area flag are
     * always written on this path.
     */
    public SectionProperties(AreaPairKind areaKind, boolean header, boolean section, boolean inReadOnlyArea)
    {
        this(areaKind, header, section, inReadOnlyArea, true);
    }
    
    /**
     * With initialize false, only the three plain fields are set. The inReadOnlyArea argument is
     * then ignored, and no keyed value is written by this constructor.
     */
    public SectionProperties(AreaPairKind areaKind, boolean header, boolean section, boolean inReadOnlyArea, boolean initialize)
    {
        this.areaKind = areaKind;
        this.header = header;
        this.section = section;
        if (initialize)
        {
            // Explicitly stores a null colour under backColour, so the key holds an entry from the
            // start.
            setBackColour(null);
            setInReadOnlyArea(inReadOnlyArea);
        }
    }
    
    /**
     * copyFrom runs first. The three plain fields are then assigned directly, because they are not
     * part of the keyed propertyNames set.
     */
    public SectionProperties(SectionProperties other)
    {
        copyFrom(other);
        
        this.areaKind = other.areaKind;
        this.header = other.header;
        this.section = other.section;
    }
    
    public AreaPairKind getAreaKind()
    {
        return this.areaKind;
    }
    
    /**
     * Package-private, and used by load to set the area kind after the formulas have been read.
     */
    void setAreaKind(AreaPairKind areaKind)
    {
        this.areaKind = areaKind;
    }
    
    public boolean isHeader()
    {
        return this.header;
    }
    
    void setHeader(boolean header)
    {
        this.header = header;
    }
    
    public boolean isSection()
    {
        return this.section;
    }
    
    /**
     * Always false for this class.
     */
    public boolean isLocked()
    {
        return false;
    }
    
    /**
     * Each boolean getter and setter below only wraps getBooleanValue or setBooleanValue with its
     * key, so the value lives in the base class store.
     */
    public boolean isSuppress()
    {
        return getBooleanValue("suppress");
    }
    
    void setSuppress(boolean value)
    {
        setBooleanValue("suppress", value);
    }
    
    public boolean isHideArea()
    {
        return getBooleanValue("hideArea");
    }
    
    void setHideArea(boolean value)
    {
        setBooleanValue("hideArea", value);
    }
    
    public boolean isNewPageBefore()
    {
        return getBooleanValue("newPageBefore");
    }
    
    void setNewPageBefore(boolean value)
    {
        setBooleanValue("newPageBefore", value);
    }
    
    public boolean isNewPageAfter()
    {
        return getBooleanValue("newPageAfter");
    }
    
    void setNewPageAfter(boolean value)
    {
        setBooleanValue("newPageAfter", value);
    }
    
    /**
     * An integer setting stored under its own key. readTslv reads it only when the record still
     * has data, and only together with orientation and clampPageFooter.
     */
    public int getNewPageAfterNVisibleRecords()
    {
        return getIntValue("newPageAfterNVisibleRecords");
    }
    
    void setNewPageAfterNVisibleRecords(int value)
    {
        setIntValue("newPageAfterNVisibleRecords", value);
    }
    
    public boolean isClampPageFooter()
    {
        return getBooleanValue("clampPageFooter");
    }
    
    void setClampPageFooter(boolean value)
    {
        setBooleanValue("clampPageFooter", value);
    }
    
    /**
     * Kept as an int, but both writers emit it with writeByte and both readers read it with
     * readInt.
     */
    public int getOrientation()
    {
        return getIntValue("orientation");
    }
    
    void setOrientation(int value)
    {
        setIntValue("orientation", value);
    }
    
    public boolean isKeepTogether()
    {
        return getBooleanValue("keepTogether");
    }
    
    void setKeepTogether(boolean value)
    {
        setBooleanValue("keepTogether", value);
    }
    
    public boolean isSuppressBlankSection()
    {
        return getBooleanValue("suppressBlankSection");
    }
    
    void setSuppressBlankSection(boolean value)
    {
        setBooleanValue("suppressBlankSection", value);
    }
    
    public boolean isResetPageNAfter()
    {
        return getBooleanValue("resetPageNAfter");
    }
    
    void setResetPageNAfter(boolean value)
    {
        setBooleanValue("resetPageNAfter", value);
    }
    
    public boolean isPrintAtBottomOfPage()
    {
        return getBooleanValue("printAtBottomOfPage");
    }
    
    void setPrintAtBottomOfPage(boolean value)
    {
        setBooleanValue("printAtBottomOfPage", value);
    }
    
    public boolean isUnderlaySection()
    {
        return getBooleanValue("underlaySection");
    }
    
    void setUnderlaySection(boolean value)
    {
        setBooleanValue("underlaySection", value);
    }
    
    /**
     * Set when the section uses a formatting feature this version does not know.
     */
    private boolean missingFeature = false;

    /**
     * Group footers shown beside their group rather than below it.
     */
    private boolean sideBySide = false;

    /**
     * The properties that differ from the compared set, one bit each (see the comparison above).
     */
    private int differenceMask = 0;

    public boolean hasMissingFeature()
    {
        return missingFeature;
    }

    void setHasMissingFeature(boolean value)
    {
        missingFeature = value;
    }

    public boolean isSideBySide()
    {
        return sideBySide;
    }

    void setSideBySide(boolean value)
    {
        sideBySide = value;
    }

    /**
     * Holds the bits computed by copyStateFrom, 0x1 for suppress up to 0x800 for
     * relativePositions. It is zero until that method runs.
     */
    int getDifferenceMask()
    {
        return differenceMask;
    }

    void setDifferenceMask(int mask)
    {
        differenceMask = mask;
    }

    /**
     * May return null: the initializing constructor stores null here, and equals, hashCode and
     * copyStateFrom all treat null as a distinct value.
     */
    public Color getBackColour()
    {
        return getColourValue("backColour");
    }
    
    void setBackColour(Color value)
    {
        setColourValue("backColour", value);
    }
    
    public int getIndentAmount()
    {
        return getIntValue("indentAmount");
    }
    
    void setIndentAmount(int value)
    {
        setIntValue("indentAmount", value);
    }
    
    public boolean isFreeFormPlacement()
    {
        return getBooleanValue("freeFormPlacement");
    }
    
    void setFreeFormPlacement(boolean value)
    {
        setBooleanValue("freeFormPlacement", value);
    }
    
    /**
     * May be null. equals treats two null values as equal, and copyStateFrom compares with
     * Objects.equals.
     */
    public String getCssClass()
    {
        return getStringValue("cssClass");
    }
    
    void setCssClass(String value)
    {
        setStringValue("cssClass", value);
    }
    
    public boolean isReserveMinimumPageFooter()
    {
        return getBooleanValue("reserveMinimumPageFooter");
    }
    
    void setReserveMinimumPageFooter(boolean value)
    {
        setBooleanValue("reserveMinimumPageFooter", value);
    }
    
    public boolean isReadOnly()
    {
        return getBooleanValue("readOnly");
    }
    
    void setReadOnly(boolean value)
    {
        setBooleanValue("readOnly", value);
    }
    
    /**
     * The stored key is "isInReadOnlyArea", with the "is" prefix, unlike the other flags.
     */
    public boolean isInReadOnlyArea()
    {
        return getBooleanValue("isInReadOnlyArea");
    }
    
    void setInReadOnlyArea(boolean value)
    {
        setBooleanValue("isInReadOnlyArea", value);
    }
    
    public boolean isRelativePositions()
    {
        return getBooleanValue("relativePositions");
    }
    
    void setRelativePositions(boolean value)
    {
        setBooleanValue("relativePositions", value);
    }
    
    /**
     * The formula accessors use the same key as the matching plain value, but go through
     * getFormulaFieldDefinition and setFormulaFieldDefinition.
     */
    public FormatFormulaFieldDefinition getSuppressFormula()
    {
        return getFormulaFieldDefinition("suppress");
    }
    
    void setSuppressFormula(FormatFormulaFieldDefinition formula)
    {
        setFormulaFieldDefinition("suppress", formula);
    }
    
    public FormatFormulaFieldDefinition getHideAreaFormula()
    {
        return getFormulaFieldDefinition("hideArea");
    }
    
    void setHideAreaFormula(FormatFormulaFieldDefinition formula)
    {
        setFormulaFieldDefinition("hideArea", formula);
    }
    
    public FormatFormulaFieldDefinition getNewPageBeforeFormula()
    {
        return getFormulaFieldDefinition("newPageBefore");
    }
    
    void setNewPageBeforeFormula(FormatFormulaFieldDefinition formula)
    {
        setFormulaFieldDefinition("newPageBefore", formula);
    }
    
    public FormatFormulaFieldDefinition getClampPageFooterFormula()
    {
        return getFormulaFieldDefinition("clampPageFooter");
    }
    
    void setClampPageFooterFormula(FormatFormulaFieldDefinition formula)
    {
        setFormulaFieldDefinition("clampPageFooter", formula);
    }
    
    public FormatFormulaFieldDefinition getNewPageAfterNVisibleRecordsFormula()
    {
        return getFormulaFieldDefinition("newPageAfterNVisibleRecords");
    }
    
    void setNewPageAfterNVisibleRecordsFormula(FormatFormulaFieldDefinition formula)
    {
        setFormulaFieldDefinition("newPageAfterNVisibleRecords", formula);
    }
    
    public FormatFormulaFieldDefinition getNewPageAfterFormula()
    {
        return getFormulaFieldDefinition("newPageAfter");
    }
    
    void setNewPageAfterFormula(FormatFormulaFieldDefinition formula)
    {
        setFormulaFieldDefinition("newPageAfter", formula);
    }
    
    public FormatFormulaFieldDefinition getKeepTogetherFormula()
    {
        return getFormulaFieldDefinition("keepTogether");
    }
    
    void setKeepTogetherFormula(FormatFormulaFieldDefinition formula)
    {
        setFormulaFieldDefinition("keepTogether", formula);
    }
    
    public FormatFormulaFieldDefinition getSuppressBlankSectionFormula()
    {
        return getFormulaFieldDefinition("suppressBlankSection");
    }
    
    void setSuppressBlankSectionFormula(FormatFormulaFieldDefinition formula)
    {
        setFormulaFieldDefinition("suppressBlankSection", formula);
    }
    
    public FormatFormulaFieldDefinition getResetPageNAfterFormula()
    {
        return getFormulaFieldDefinition("resetPageNAfter");
    }
    
    void setResetPageNAfterFormula(FormatFormulaFieldDefinition formula)
    {
        setFormulaFieldDefinition("resetPageNAfter", formula);
    }
    
    public FormatFormulaFieldDefinition getPrintAtBottomOfPageFormula()
    {
        return getFormulaFieldDefinition("printAtBottomOfPage");
    }
    
    void setPrintAtBottomOfPageFormula(FormatFormulaFieldDefinition formula)
    {
        setFormulaFieldDefinition("printAtBottomOfPage", formula);
    }
    
    public FormatFormulaFieldDefinition getUnderlaySectionFormula()
    {
        return getFormulaFieldDefinition("underlaySection");
    }
    
    void setUnderlaySectionFormula(FormatFormulaFieldDefinition formula)
    {
        setFormulaFieldDefinition("underlaySection", formula);
    }
    
    public FormatFormulaFieldDefinition getBackColourFormula()
    {
        return getFormulaFieldDefinition("backColour");
    }
    
    void setBackColourFormula(FormatFormulaFieldDefinition formula)
    {
        setFormulaFieldDefinition("backColour", formula);
    }
    
    public FormatFormulaFieldDefinition getIndentAmountFormula()
    {
        return getFormulaFieldDefinition("indentAmount");
    }
    
    void setIndentAmountFormula(FormatFormulaFieldDefinition formula)
    {
        setFormulaFieldDefinition("indentAmount", formula);
    }
    
    public FormatFormulaFieldDefinition getCssClassFormula()
    {
        return getFormulaFieldDefinition("cssClass");
    }
    
    void setCssClassFormula(FormatFormulaFieldDefinition formula)
    {
        setFormulaFieldDefinition("cssClass", formula);
    }
    
    /**
     * Passes the field values to the base class and casts the result. The cast assumes the base
     * returns a SectionProperties, which is what newInstance below produces.
     */
    public SectionProperties fetchCurrent(IFetchFieldValues values)
        throws FieldFetchException
    {
        return (SectionProperties)getCurrentFormatProperties(values);
    }
    
    /**
     * Builds a fresh instance that keeps the area kind, header and section flags and the current
     * read-only-area flag. With initialize false that flag is dropped, as the five-argument
     * constructor shows.
     */
    @Override
    FormatProperties newInstance(boolean initialize)
    {
        return new SectionProperties(this.areaKind, this.header, this.section, isInReadOnlyArea(), initialize);
    }
    
    /**
     * Does not copy values. It compares twelve settings with the other instance and stores one bit
     * per difference in differenceMask. For example, if only suppress and indentAmount differ, the
     * mask is 0x1 | 0x200 = 0x201. hideArea, freeFormPlacement, reserveMinimumPageFooter,
     * readOnly, isInReadOnlyArea, orientation, newPageAfterNVisibleRecords and clampPageFooter set
     * no bit. The argument must be a SectionProperties, or the cast throws.
     */
    @Override
    void copyStateFrom(FormatProperties properties)
    {
        SectionProperties other = (SectionProperties)properties;
        // Starts empty each time, so bits from an earlier comparison do not carry over.
        int mask = 0;
        if (isSuppress() != other.isSuppress()) {
            mask |= 0x1;
        }
        if (isNewPageBefore() != other.isNewPageBefore()) {
            mask |= 0x2;
        }
        if (isNewPageAfter() != other.isNewPageAfter()) {
            mask |= 0x4;
        }
        if (isKeepTogether() != other.isKeepTogether()) {
            mask |= 0x8;
        }
        if (isSuppressBlankSection() != other.isSuppressBlankSection()) {
            mask |= 0x10;
        }
        if (isResetPageNAfter() != other.isResetPageNAfter()) {
            mask |= 0x20;
        }
        if (isPrintAtBottomOfPage() != other.isPrintAtBottomOfPage()) {
            mask |= 0x40;
        }
        if (isUnderlaySection() != other.isUnderlaySection()) {
            mask |= 0x80;
        }
        // Counts as a difference when exactly one colour is null, or when both are set and not
        // equal. Two nulls count as the same colour.
        if (((getBackColour() == null) ? 1 : 0) != ((other.getBackColour() == null) ? 1 : 0) || (getBackColour() != null && !getBackColour().equals(other.getBackColour()))) {
            mask |= 0x100;
        }
        if (getIndentAmount() != other.getIndentAmount()) {
            mask |= 0x200;
        }
        // Objects.equals lets two null CSS classes match without a null check.
        if (!Objects.equals(getCssClass(), other.getCssClass())) {
            mask |= 0x400;
        }
        if (isRelativePositions() != other.isRelativePositions()) {
            mask |= 0x800;
        }
        // Replaces any earlier mask outright.
        setDifferenceMask(mask);
    }
    
    /**
     * Writes an outer record holding an inner record of plain values, followed by fourteen formula
     * definitions. readTslv reads the fields back in the same order, so any new field must be
     * added at the same place in both methods.
     */
    void writeTslv(ITslvOutputRecordArchive archive, ReportDefinition context)
        throws SaveLoadException, ArchiveException
    {
        // The outer record (255) stays open until the last formula is written. The inner record
        // (254) holds only the scalar settings.
        archive.startRecord(255, 1792, 2);
        archive.startRecord(254, 1792, 1);
        // The area kind is written as a tag, and the readers get it back with readLength and
        // AreaPairKind.fromInt.
        archive.writeTag(this.areaKind.value());
        archive.storeBoolean(this.header);
        archive.storeBoolean(this.section);
        // suppress and hideArea are stored inverted
        archive.storeBoolean(!isSuppress());
        archive.storeBoolean(!isHideArea());
        archive.storeBoolean(isNewPageBefore());
        archive.storeBoolean(isNewPageAfter());
        archive.storeBoolean(isKeepTogether());
        archive.storeBoolean(isSuppressBlankSection());
        archive.storeBoolean(isResetPageNAfter());
        archive.storeBoolean(isPrintAtBottomOfPage());
        archive.storeBoolean(isUnderlaySection());
        archive.storeColor(getBackColour());
        archive.storeBoolean(isFreeFormPlacement());
        archive.storeBoolean(isReserveMinimumPageFooter());
        archive.storeInt(getIndentAmount());
        archive.storeString(getCssClass());
        archive.storeBoolean(isReadOnly());
        archive.storeBoolean(isInReadOnlyArea());
        archive.storeBoolean(isRelativePositions());
        // Orientation is written as one byte, as save does; readTslv and load both read one byte.
        archive.writeByte(getOrientation());
        // These two values follow orientation. readTslv reads all three only as a group, and only
        // when the record still has data.
        archive.storeInt(getNewPageAfterNVisibleRecords());
        archive.storeBoolean(isClampPageFooter());
        archive.endRecord();
        // The report's field manager is cast to FieldDefinitionArchiver, which writes the
        // formulas. The cast fails if the manager is any other type.
        FieldDefinitionArchiver recordContext = (FieldDefinitionArchiver)context.getFieldManager();
        // The formulas are written after the inner record is closed, so they belong to the outer
        // record, in the order readTslv reads them.
        recordContext.saveFieldDefinition(getSuppressFormula(), archive);
        recordContext.saveFieldDefinition(getHideAreaFormula(), archive);
        recordContext.saveFieldDefinition(getNewPageBeforeFormula(), archive);
        recordContext.saveFieldDefinition(getNewPageAfterFormula(), archive);
        recordContext.saveFieldDefinition(getKeepTogetherFormula(), archive);
        recordContext.saveFieldDefinition(getSuppressBlankSectionFormula(), archive);
        recordContext.saveFieldDefinition(getResetPageNAfterFormula(), archive);
        recordContext.saveFieldDefinition(getPrintAtBottomOfPageFormula(), archive);
        recordContext.saveFieldDefinition(getUnderlaySectionFormula(), archive);
        recordContext.saveFieldDefinition(getBackColourFormula(), archive);
        recordContext.saveFieldDefinition(getIndentAmountFormula(), archive);
        recordContext.saveFieldDefinition(getCssClassFormula(), archive);
        recordContext.saveFieldDefinition(getNewPageAfterNVisibleRecordsFormula(), archive);
        recordContext.saveFieldDefinition(getClampPageFooterFormula(), archive);
        // Closes the outer record opened first.
        archive.endRecord();
    }
    
    /**
     * Reverses writeTslv. Fields added later are read only while the current record still has
     * bytes, so a shorter record leaves those settings at whatever this object already held. For
     * example, if the inner record ends after freeFormPlacement, all seven guarded reads are
     * skipped.
     */
    void readTslv(ITslvInputRecordArchive archive, ReportDefinition context)
        throws SaveLoadException, ArchiveException
    {
        // Both records are opened before any field is read, with the same ids and second argument
        // that writeTslv uses.
        archive.startRecord(255, 1792, 101);
        archive.startRecord(254, 1792, 101);
        // Reads the tag written by writeTag and converts it back to an AreaPairKind.
        this.areaKind = AreaPairKind.fromInt(archive.readLength());
        this.header = archive.loadBoolean();
        this.section = archive.loadBoolean();
        // Negates the stored flag again, so the inverted value written by writeTslv comes back as
        // it was.
        setBooleanValue("suppress", !archive.loadBoolean());
        setBooleanValue("hideArea", !archive.loadBoolean());
        setBooleanValue("newPageBefore", archive.loadBoolean());
        setBooleanValue("newPageAfter", archive.loadBoolean());
        setBooleanValue("keepTogether", archive.loadBoolean());
        setBooleanValue("suppressBlankSection", archive.loadBoolean());
        setBooleanValue("resetPageNAfter", archive.loadBoolean());
        setBooleanValue("printAtBottomOfPage", archive.loadBoolean());
        setBooleanValue("underlaySection", archive.loadBoolean());
        setColourValue("backColour", archive.loadColor());
        setBooleanValue("freeFormPlacement", archive.loadBoolean());
        // later fields are only read while the record still has data
        if (archive.getRemainingRecordLength() > 0) {
            setBooleanValue("reserveMinimumPageFooter", archive.loadBoolean());
        }
        if (archive.getRemainingRecordLength() > 0) {
            setIntValue("indentAmount", archive.loadInt());
        }
        if (archive.getRemainingRecordLength() > 0) {
            setStringValue("cssClass", archive.loadString());
        }
        if (archive.getRemainingRecordLength() > 0) {
            setBooleanValue("readOnly", archive.loadBoolean());
        }
        if (archive.getRemainingRecordLength() > 0) {
            setBooleanValue("isInReadOnlyArea", archive.loadBoolean());
        }
        if (archive.getRemainingRecordLength() > 0) {
            setBooleanValue("relativePositions", archive.loadBoolean());
        }
        // orientation, newPageAfterNVisibleRecords and clampPageFooter are read together under one
        // check, matching the order in which writeTslv appends them.
        if (archive.getRemainingRecordLength() > 0) {
            setIntValue("orientation", archive.readInt());
            setIntValue("newPageAfterNVisibleRecords", archive.loadInt());
            setBooleanValue("clampPageFooter", archive.loadBoolean());
        }
        // Closes the inner record, so the remaining-length checks below measure the outer record.
        archive.endRecord();
        FieldDefinitionArchiver recordContext = (FieldDefinitionArchiver)context.getFieldManager();
        FormatFormulaFieldDefinition formula = null;
        // The first ten formulas are always read and always assigned, so a null result clears any
        // formula the slot held before. load, by contrast, keeps the old formula when it reads
        // null.
        formula = (FormatFormulaFieldDefinition)recordContext.readField(archive);
        setSuppressFormula(formula);
        formula = (FormatFormulaFieldDefinition)recordContext.readField(archive);
        setHideAreaFormula(formula);
        formula = (FormatFormulaFieldDefinition)recordContext.readField(archive);
        setNewPageBeforeFormula(formula);
        formula = (FormatFormulaFieldDefinition)recordContext.readField(archive);
        setNewPageAfterFormula(formula);
        formula = (FormatFormulaFieldDefinition)recordContext.readField(archive);
        setKeepTogetherFormula(formula);
        formula = (FormatFormulaFieldDefinition)recordContext.readField(archive);
        setSuppressBlankSectionFormula(formula);
        formula = (FormatFormulaFieldDefinition)recordContext.readField(archive);
        setResetPageNAfterFormula(formula);
        formula = (FormatFormulaFieldDefinition)recordContext.readField(archive);
        setPrintAtBottomOfPageFormula(formula);
        formula = (FormatFormulaFieldDefinition)recordContext.readField(archive);
        setUnderlaySectionFormula(formula);
        formula = (FormatFormulaFieldDefinition)recordContext.readField(archive);
        setBackColourFormula(formula);
        // The last four formulas are optional in the same way as the late scalar fields. The final
        // two are read as a pair under one check.
        if (archive.getRemainingRecordLength() > 0) {
            formula = (FormatFormulaFieldDefinition)recordContext.readField(archive);
            setIndentAmountFormula(formula);
        }
        if (archive.getRemainingRecordLength() > 0) {
            formula = (FormatFormulaFieldDefinition)recordContext.readField(archive);
            setCssClassFormula(formula);
        }
        if (archive.getRemainingRecordLength() > 0) {
            formula = (FormatFormulaFieldDefinition)recordContext.readField(archive);
            setNewPageAfterNVisibleRecordsFormula(formula);
            formula = (FormatFormulaFieldDefinition)recordContext.readField(archive);
            setClampPageFooterFormula(formula);
        }
        // Closes the outer record.
        archive.endRecord();
    }
    
    /**
     * The flat format writes twelve formulas first and then every scalar, with no record framing
     * and no inverted flags. hideArea and suppressBlankSection have no formula entry here. load
     * reads the same order.
     */
    @Override
    void save(IOutputArchive archive)
        throws SaveLoadException, ArchiveException
    {
        // The formula order here must match the readDefinition calls in load, one for one.
        FormulaFieldDefinition.writeDefinition(archive, getSuppressFormula());
        FormulaFieldDefinition.writeDefinition(archive, getNewPageBeforeFormula());
        FormulaFieldDefinition.writeDefinition(archive, getNewPageAfterFormula());
        FormulaFieldDefinition.writeDefinition(archive, getKeepTogetherFormula());
        FormulaFieldDefinition.writeDefinition(archive, getResetPageNAfterFormula());
        FormulaFieldDefinition.writeDefinition(archive, getPrintAtBottomOfPageFormula());
        FormulaFieldDefinition.writeDefinition(archive, getUnderlaySectionFormula());
        FormulaFieldDefinition.writeDefinition(archive, getBackColourFormula());
        FormulaFieldDefinition.writeDefinition(archive, getIndentAmountFormula());
        FormulaFieldDefinition.writeDefinition(archive, getCssClassFormula());
        FormulaFieldDefinition.writeDefinition(archive, getNewPageAfterNVisibleRecordsFormula());
        FormulaFieldDefinition.writeDefinition(archive, getClampPageFooterFormula());
        // The scalars start here. hideArea is written before suppress, the opposite of the record
        // format.
        archive.writeTag(this.areaKind.value());
        archive.storeBoolean(this.header);
        archive.storeBoolean(this.section);
        archive.storeBoolean(isHideArea());
        archive.storeBoolean(isSuppress());
        archive.storeBoolean(isNewPageBefore());
        archive.storeBoolean(isNewPageAfter());
        archive.storeBoolean(isKeepTogether());
        archive.storeBoolean(isSuppressBlankSection());
        archive.storeBoolean(isResetPageNAfter());
        archive.storeBoolean(isPrintAtBottomOfPage());
        archive.storeBoolean(isUnderlaySection());
        archive.storeColor(getBackColour());
        archive.storeBoolean(isReserveMinimumPageFooter());
        archive.storeInt(getIndentAmount());
        archive.storeString(getCssClass());
        archive.storeBoolean(isReadOnly());
        archive.storeBoolean(isInReadOnlyArea());
        archive.storeBoolean(isRelativePositions());
        // freeFormPlacement comes at the end of the flags here, whereas writeTslv puts it right
        // after the back colour.
        archive.storeBoolean(isFreeFormPlacement());
        // one byte, the width load's readInt reads
        archive.writeByte(getOrientation());
        archive.storeInt(getNewPageAfterNVisibleRecords());
        archive.storeBoolean(isClampPageFooter());
    }
    
    /**
     * Reads the twelve formulas, then every scalar value unconditionally, so the archive must
     * contain all fields that save writes. A formula slot is updated only when a non-null
     * definition is read, so existing formulas survive entries that read back as null.
     */
    @Override
    void load(IInputArchive archive, IFieldManager manager)
        throws SaveLoadException, ArchiveException
    {
        // Only this first readDefinition call passes this object as its third argument. The rest
        // pass null.
        FormatFormulaFieldDefinition formula = (FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, manager, this);
        if (formula != null) {
            setSuppressFormula(formula);
        }
        formula = (FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, manager, null);
        if (formula != null) {
            setNewPageBeforeFormula(formula);
        }
        formula = (FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, manager, null);
        if (formula != null) {
            setNewPageAfterFormula(formula);
        }
        formula = (FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, manager, null);
        if (formula != null) {
            setKeepTogetherFormula(formula);
        }
        formula = (FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, manager, null);
        if (formula != null) {
            setResetPageNAfterFormula(formula);
        }
        formula = (FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, manager, null);
        if (formula != null) {
            setPrintAtBottomOfPageFormula(formula);
        }
        formula = (FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, manager, null);
        if (formula != null) {
            setUnderlaySectionFormula(formula);
        }
        formula = (FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, manager, null);
        if (formula != null) {
            setBackColourFormula(formula);
        }
        formula = (FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, manager, null);
        if (formula != null) {
            setIndentAmountFormula(formula);
        }
        formula = (FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, manager, null);
        if (formula != null) {
            setCssClassFormula(formula);
        }
        formula = (FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, manager, null);
        if (formula != null) {
            setNewPageAfterNVisibleRecordsFormula(formula);
        }
        formula = (FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, manager, null);
        if (formula != null) {
            setClampPageFooterFormula(formula);
        }
        // Sets the area kind, header flag and section flag, then reads hideArea before suppress,
        // mirroring save.
        setAreaKind(AreaPairKind.fromInt(archive.readLength()));
        this.header = archive.loadBoolean();
        this.section = archive.loadBoolean();
        setHideArea(archive.loadBoolean());
        setSuppress(archive.loadBoolean());
        setBooleanValue("newPageBefore", archive.loadBoolean());
        setBooleanValue("newPageAfter", archive.loadBoolean());
        setBooleanValue("keepTogether", archive.loadBoolean());
        setSuppressBlankSection(archive.loadBoolean());
        setResetPageNAfter(archive.loadBoolean());
        setPrintAtBottomOfPage(archive.loadBoolean());
        setUnderlaySection(archive.loadBoolean());
        setBackColour(archive.loadColor());
        setReserveMinimumPageFooter(archive.loadBoolean());
        setIndentAmount(archive.loadInt());
        setCssClass(archive.loadString());
        setReadOnly(archive.loadBoolean());
        setInReadOnlyArea(archive.loadBoolean());
        setRelativePositions(archive.loadBoolean());
        // freeFormPlacement is read after relativePositions, which is where save writes it.
        setFreeFormPlacement(archive.loadBoolean());
        // Paired with the single byte that save writes for orientation.
        setOrientation(archive.readInt());
        setNewPageAfterNVisibleRecords(archive.loadInt());
        setClampPageFooter(archive.loadBoolean());
    }
    
    /**
     * Needs an object of exactly the same runtime class. It also compares getDefaultsVector by
     * value. A null CSS class is equal only to another null CSS class.
     */
    @Override
    public boolean equals(Object obj)
    {
        // A fast path for comparing an object with itself.
        if (obj == this) {
            return true;
        }
        // Requires the exact same runtime class, so an instance of a subclass is never equal to a
        // plain SectionProperties.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        SectionProperties other = (SectionProperties)obj;
        // Compares the three plain fields, twenty keyed settings and the defaults vector, 24 terms
        // in all. The area kind is compared with ==. Formulas, missingFeature, sideBySide and
        // differenceMask play no part.
        return this.areaKind == other.areaKind && this.header == other.header && this.section == other.section && isSuppress() == other.isSuppress() && isHideArea() == other.isHideArea() && isNewPageBefore() == other.isNewPageBefore() && isNewPageAfter() == other.isNewPageAfter() && isKeepTogether() == other.isKeepTogether() && isSuppressBlankSection() == other.isSuppressBlankSection() && isResetPageNAfter() == other.isResetPageNAfter() && isPrintAtBottomOfPage() == other.isPrintAtBottomOfPage() && isUnderlaySection() == other.isUnderlaySection() && ((getBackColour() == null) ? (other.getBackColour() == null) : getBackColour().equals(other.getBackColour())) && getIndentAmount() == other.getIndentAmount() && isFreeFormPlacement() == other.isFreeFormPlacement() && ((getCssClass() == null) ? (other.getCssClass() == null) : getCssClass().equals(other.getCssClass())) && isReserveMinimumPageFooter() == other.isReserveMinimumPageFooter() && isReadOnly() == other.isReadOnly() && isInReadOnlyArea() == other.isInReadOnlyArea() && isRelativePositions() == other.isRelativePositions() && getDefaultsVector() == other.getDefaultsVector() && getOrientation() == other.getOrientation() && getNewPageAfterNVisibleRecords() == other.getNewPageAfterNVisibleRecords() && isClampPageFooter() == other.isClampPageFooter();
    }
    
    /**
     * Folds the same 24 terms that equals compares, starting from 17 and multiplying by 37 before
     * each term, so equal objects produce equal codes. Each flag adds 0 when true and 1 when
     * false, and a null colour adds 0. For example, with an area-kind hash of 5 the first step
     * gives 37*17+5 = 634. int overflow wraps silently.
     */
    @Override
    public int hashCode()
    {
        return 37 * (37 * (37 * (37 * (37 * (37 * (37 * (37 * (37 * (37 * (
            37 * (37 * (37 * (37 * (37 * (37 * (37 * (37 * (37 * (37 * (
            37 * (37 * (37 * (37 * 17 + this.areaKind.hashCode())
            + (this.header ? 0 : 1)) + (this.section ? 0 : 1)) + (isSuppress() ? 0 : 1))
            + (isHideArea() ? 0 : 1)) + (isNewPageBefore() ? 0 : 1)) + (isNewPageAfter() ? 0 : 1))
            + (isKeepTogether() ? 0 : 1)) + (isSuppressBlankSection() ? 0 : 1)) + (isResetPageNAfter() ? 0 : 1))
            + (isPrintAtBottomOfPage() ? 0 : 1)) + (isUnderlaySection() ? 0 : 1))
            + ((getBackColour() == null) ? 0 : getBackColour().hashCode())) + getIndentAmount())
            + (isFreeFormPlacement() ? 0 : 1)) + getCssClass().hashCode()) + (isReserveMinimumPageFooter() ? 0 : 1))
            + (isReadOnly() ? 0 : 1)) + (isInReadOnlyArea() ? 0 : 1)) + (isRelativePositions() ? 0 : 1))
            + getDefaultsVector()) + getOrientation()) + getNewPageAfterNVisibleRecords())
            + (isClampPageFooter() ? 0 : 1);
    }
    
    @Override
    public String toString()
    {
        // Lists the same settings as equals and prints the defaults vector in hex. The last three
        // entries use "," without a following space.
        return "SectionProperties [" +
            "areaKind=" + this.areaKind.toString() +
            ", " + "isHeader=" + this.header +
            ", " + "isSection=" + this.section +
            ", " + "isSuppressed=" + isSuppress() +
            ", " + "hidingArea=" + isHideArea() +
            ", " + "newPageBefore=" + isNewPageBefore() +
            ", " + "newPageAfter=" + isNewPageAfter() +
            ", " + "keepTogether=" + isKeepTogether() +
            ", " + "suppressBlankSection=" + isSuppressBlankSection() +
            ", " + "resetPageNAfter=" + isResetPageNAfter() +
            ", " + "printAtBottomOfPage=" + isPrintAtBottomOfPage() +
            ", " + "isUnderlaySection=" + isUnderlaySection() +
            ", " + "backColour=" + getBackColour() +
            ", " + "indentAmount=" + getIndentAmount() +
            ", " + "isFreeFormPlacement=" + isFreeFormPlacement() +
            ", " + "cssClass=" + getCssClass() +
            ", " + "wantReserveMinimumPageFooter=" + isReserveMinimumPageFooter() +
            ", " + "readOnly=" + isReadOnly() +
            ", " + "inReadOnlyArea=" + isInReadOnlyArea() +
            ", " + "relativePositions=" + isRelativePositions() +
            ", " + "defaultsVector=" + Integer.toHexString(getDefaultsVector()) +
            "," + "needNewPageAfterNVRecords=" + getNewPageAfterNVisibleRecords() +
            "," + "needClampPageFooter=" + isClampPageFooter() +
            "," + "orientation=" + getOrientation() +
            "]";
    }
    
    /**
     * One mutable set shared by every instance, filled once by the static block below with the
     * twenty key strings.
     */
    public static final Set<String> propertyNames = new HashSet<>();
    /**
     * These three plain fields sit outside the keyed store. They are set by the constructors,
     * readTslv and load, and are compared directly in equals and hashCode.
     */
    private AreaPairKind areaKind;
    private boolean header;
    private boolean section;
    
    /**
     * Returns the shared static set itself, not a copy, so a change made through it is seen by
     * every instance.
     */
    @Override
    final Set<String> getPropertyNames()
    {
        return propertyNames;
    }
    
    /**
     * Runs once when the class loads, so the set is complete before any instance can ask for it.
     */
    static
    {
        propertyNames.add("suppress");
        propertyNames.add("hideArea");
        propertyNames.add("newPageBefore");
        propertyNames.add("newPageAfter");
        propertyNames.add("keepTogether");
        propertyNames.add("suppressBlankSection");
        propertyNames.add("resetPageNAfter");
        propertyNames.add("printAtBottomOfPage");
        propertyNames.add("underlaySection");
        propertyNames.add("backColour");
        propertyNames.add("indentAmount");
        propertyNames.add("freeFormPlacement");
        propertyNames.add("cssClass");
        propertyNames.add("reserveMinimumPageFooter");
        propertyNames.add("readOnly");
        propertyNames.add("isInReadOnlyArea");
        propertyNames.add("relativePositions");
        propertyNames.add("orientation");
        propertyNames.add("newPageAfterNVisibleRecords");
        propertyNames.add("clampPageFooter");
    }
}
