package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.types.AreaKind;
import java.awt.Color;
import java.util.HashSet;
import java.util.Set;

/**
 * Class aggregating all properties of a section. It aggregates the properties (like <code>NEW_PAGE_BEFORE</code>) plus conditional formulas
 * for those properties.
 */
public class SectionProperties extends AttributeBase
{
    /**
     * Name of <code>suppress</code> key
     * @see #isSuppressed()
     */
    public static final String SUPPRESS = "suppress";
    /**
     * Name of <code>hideArea</code> key
     * @see #isHidingArea()
     */
    public static final String HIDE_AREA = "hideArea";
    /**
     * Name of <code>newPageBefore</code> key
     * @see #isNewPageBefore()
     */
    public static final String NEW_PAGE_BEFORE = "newPageBefore";
    /**
     * Name of <code>newPageAfter</code> key
     * @see #isNewPageAfter()
     */
    public static final String NEW_PAGE_AFTER = "newPageAfter";
    /**
     * Name of <code>keepTogether</code> key
     * @see #isKeepTogether()
     */
    public static final String KEEP_TOGETHER = "keepTogether";
    /**
     * Name of <code>suppressBlankSection</code> key
     * @see #isSuppressBlankSection()
     */
    public static final String SUPPRESS_BLANK_SECTION = "suppressBlankSection";
    /**
     * Name of <code>resetPageNAfter</code> key
     * @see #isResetPageNAfter()
     */
    public static final String RESET_PAGE_N_AFTER = "resetPageNAfter";
    /**
     * Name of <code>printAtBottomOfPage</code> key
     * @see #isPrintAtBottomOfPage()
     */
    public static final String PRINT_AT_BOTTOM_OF_PAGE = "printAtBottomOfPage";
    /**
     * Name of <code>underlaySection</code> key
     * @see #isUnderlaySection()
     */
    public static final String UNDERLAY_SECTION = "underlaySection";
    /**
     * Name of <code>backColour</code> key
     * @see #getBackColour()
     */
    public static final String BACK_COLOUR = "backColour";
    /**
     * Name of <code>indentAmount</code> key
     * @see #getIndentAmount()
     */
    public static final String INDENT_AMOUNT = "indentAmount";
    /**
     * Name of <code>freeFormPlacement</code> key
     * @see #isFreeFormPlacement()
     */
    public static final String FREE_FORM_PLACEMENT = "freeFormPlacement";
    /**
     * Name of <code>cssClass</code> key
     * @see #getCssClass()
     */
    public static final String CSS_CLASS = "cssClass";
    /**
     * Name of <code>reserveMinimumPageFooter</code> key
     * @see #isReserveMinimumPageFooter
     */
    public static final String RESERVE_MINIMUM_PAGE_FOOTER = "reserveMinimumPageFooter";
    /**
     * Name of <code>readOnly</code> key
     * @see #isReadOnly
     */
    public static final String READ_ONLY = "readOnly";
    /**
     * Name of <code>isInReadOnlyArea</code> key
     * @see #isInReadOnlyArea
     */
    public static final String IS_IN_READ_ONLY_AREA = "isInReadOnlyArea";
    /**
     * Name of <code>relativePositions</code> key
     * @see #isRelativePositions()
     */
    public static final String RELATIVE_POSITIONS = "relativePositions";

    /** Set of known and supported keys */
    public static final Set KNOWN_KEYS = new HashSet();

    /**
     * Every key constant must be added here, because getPropertyNames returns this exact set and a
     * key missing from it is not reported as a property of a section.
     */
    static
    {
        KNOWN_KEYS.add(SUPPRESS);
        KNOWN_KEYS.add(HIDE_AREA);
        KNOWN_KEYS.add(NEW_PAGE_BEFORE);
        KNOWN_KEYS.add(NEW_PAGE_AFTER);
        KNOWN_KEYS.add(KEEP_TOGETHER);
        KNOWN_KEYS.add(SUPPRESS_BLANK_SECTION);
        KNOWN_KEYS.add(RESET_PAGE_N_AFTER);
        KNOWN_KEYS.add(PRINT_AT_BOTTOM_OF_PAGE);
        KNOWN_KEYS.add(UNDERLAY_SECTION);
        KNOWN_KEYS.add(BACK_COLOUR);
        KNOWN_KEYS.add(INDENT_AMOUNT);
        KNOWN_KEYS.add(FREE_FORM_PLACEMENT);
        KNOWN_KEYS.add(CSS_CLASS);
        KNOWN_KEYS.add(RESERVE_MINIMUM_PAGE_FOOTER);
        KNOWN_KEYS.add(READ_ONLY);
        KNOWN_KEYS.add(IS_IN_READ_ONLY_AREA);
        KNOWN_KEYS.add(RELATIVE_POSITIONS);
    }


    /** true if this is the header area for this section */
    private boolean header;
    /** true if this is the main area for this section */
    private boolean section;


    /**
     * Package-private no-argument form that sets no fields and no attributes, so areaKind stays
     * null until assigned.
     */
    SectionProperties()
    {
    }


    /**
     * Returns the kind of value stored under the given key
     * @param key
     *            the property key
     * @return the kind of the property
     */
    public PropertyKind getPropertyType(String key)
    {
        // Each key in KNOWN_KEYS is matched by exactly one branch below, so a new key needs both a
        // KNOWN_KEYS entry and a branch here. All the boolean flags share the first branch.
        if (key.equals(SUPPRESS)
            || key.equals(HIDE_AREA)
            || key.equals(NEW_PAGE_BEFORE)
            || key.equals(NEW_PAGE_AFTER)
            || key.equals(KEEP_TOGETHER)
            || key.equals(SUPPRESS_BLANK_SECTION)
            || key.equals(RESET_PAGE_N_AFTER)
            || key.equals(PRINT_AT_BOTTOM_OF_PAGE)
            || key.equals(UNDERLAY_SECTION)
            || key.equals(FREE_FORM_PLACEMENT)
            || key.equals(RESERVE_MINIMUM_PAGE_FOOTER)
            || key.equals(READ_ONLY)
            || key.equals(IS_IN_READ_ONLY_AREA)
            || key.equals(RELATIVE_POSITIONS))
        {
            return PropertyKind.none;
        }
        else if (key.equals(CSS_CLASS))
        {
            return PropertyKind.time;
        }
        else if (key.equals(BACK_COLOUR))
        {
            return PropertyKind.date;
        }
        else if (key.equals(INDENT_AMOUNT))
        {
            return PropertyKind.text;
        }
        else
        {
            // Only a key outside KNOWN_KEYS reaches this point. If the check does not stop
            // execution, the superclass answer is returned.
            Assertions.checkWithMessage(false, "Derived should implement this");
        }

        return super.getPropertyType(key);
    }


    /**
     * Constructs a new set of properties
     * @param areabKind
     *            designates the kind of area this represents
     * @param header
     *            designates whether this represents the header portion of the area
     * @param section
     *            designates whether this represents the body portion of the area
     */
    public SectionProperties(AreaKind areabKind, boolean header, boolean section, boolean isInReadOnlyArea)
    {
        // Delegates with initializeAttributes set to true, so instances built this way always hold
        // a back colour entry and a read-only-area entry.
        this(areabKind, header, section, isInReadOnlyArea, true);
    }


    /**
     * Constructs a new set of properties
     * @param areabKind
     *            designates the kind of area this represents
     * @param header
     *            designates whether this represents the header portion of the area
     * @param section
     *            designates whether this represents the body portion of the area
     * @param initializeAttributes
     *            whether the attributes set is to be initialized
     */
    public SectionProperties(AreaKind areabKind, boolean header, boolean section, boolean isInReadOnlyArea,
                             boolean initializeAttributes)
    {
        super();
        this.areaKind = areabKind;
        this.header = header;
        this.section = section;

        // Passing false leaves the attribute set empty. newInstance uses this for a copy whose
        // attributes the caller fills in afterwards.
        if (initializeAttributes)
        {
            // An explicit null is stored, so BACK_COLOUR is present from the start with no colour,
            // rather than absent.
            setBackColour((Color)null);
            setInReadOnlyArea(isInReadOnlyArea);
        }
    }


    /**
     * Creates a copy of provided section properties
     * @param rhs
     *            the properties to be copied
     */
    public SectionProperties(SectionProperties rhs)
    {
        super();
        // areaKind, header and section are assigned after copyFrom, so they always end up equal to
        // the values in rhs, whatever copyFrom does to them.
        copyFrom(rhs);
        this.areaKind = rhs.areaKind;
        this.header = rhs.header;
        this.section = rhs.section;
    }


    /**
     * Accessor
     * @return area this represents
     */
    public AreaKind getAreaKind()
    {
        return this.areaKind;
    }
    private AreaKind areaKind;


    /**
     * Accessor
     * @param areaKind
     *            the areaKind in which this lives
     */
    void setAreaKind(AreaKind areaKind)
    {
        this.areaKind = areaKind;
    }


    /**
     * Accessor
     * @return true if this represents a header portion
     */
    public boolean isHeader()
    {
        return this.header;
    }


    /**
     * Accessor
     * @param header
     *            true if this represents a header portion
     */
    void setHeader(boolean header)
    {
        this.header = header;
    }


    /**
     * Accessor
     * @return true if this represents a body portion
     */
    public boolean isSection()
    {
        return this.section;
    }

    /**
     * Sections of this class never report auto sizing.
     */
    public boolean isAutoSized()
    {
        return false;
    }

    /**
     * Accessor
     * @return true if this instance indicates the section must be suppressed
     */
    public boolean isSuppressed()
    {
        return getBoolean2(SUPPRESS);
    }


    /**
     * Accessor
     * @param suppressed
     *            designates the property value for this instance
     */
    void setSuppressed(boolean suppressed)
    {
        setBooleanProperty(SUPPRESS, suppressed);
    }


    /**
     * Accessor
     * @return true if this instance indicates that the area must be hidden
     */
    public boolean isHidingArea()
    {
        return getBoolean2(HIDE_AREA);
    }


    /**
     * Accessor
     * @param hidingArea
     *            designates whether this instance indicates that the area must be hidden
     */
    void setHidingArea(boolean hidingArea)
    {
        setBooleanProperty(HIDE_AREA, hidingArea);
    }


    /**
     * Accessor
     * @return true if a page break is to be inserted before the section's printing
     */
    public boolean isNewPageBefore()
    {
        return getBoolean2(NEW_PAGE_BEFORE);
    }


    /**
     * Accessor
     * @param newPageBefore
     *            whether to insert a page break before the section's printing
     */
    void setNewPageBefore(boolean newPageBefore)
    {
        setBooleanProperty(NEW_PAGE_BEFORE, newPageBefore);
    }


    /**
     * Accessor
     * @return true if a page break is to be inserted after the section's printing
     */
    public boolean isNewPageAfter()
    {
        return getBoolean2(NEW_PAGE_AFTER);
    }


    /**
     * Accessor
     * @param newPageAfter
     *            whether to insert a page break after the section's printing
     */
    void setNewPageAfter(boolean newPageAfter)
    {
        setBooleanProperty(NEW_PAGE_AFTER, newPageAfter);
    }


    /**
     * Accessor
     * @return true if the section's content is to be kept together
     */
    public boolean isKeepTogether()
    {
        return getBoolean2(KEEP_TOGETHER);
    }


    /**
     * Accessor
     * @param keepTogether
     *            whether to keep this section's content together
     */
    void setKeepTogether(boolean keepTogether)
    {
        setBooleanProperty(KEEP_TOGETHER, keepTogether);
    }


    /**
     * Accessor
     * @return true if the section is to be hidden while empty
     */
    public boolean isSuppressBlankSection()
    {
        return getBoolean2(SUPPRESS_BLANK_SECTION);
    }


    /**
     * Accessor
     * @param suppressBlankSection
     *            whether the section is to be hidden when empty
     */
    void setSuppressBlankSection(boolean suppressBlankSection)
    {
        setBooleanProperty(SUPPRESS_BLANK_SECTION, suppressBlankSection);
    }


    /**
     * Accessor
     * @return true if the page number is to be reset after the section is displayed
     */
    public boolean isResetPageNAfter()
    {
        return getBoolean2(RESET_PAGE_N_AFTER);
    }


    /**
     * Accessor
     * @param resetPageNAfter
     *            whether the page number is to be reset after the section is displayed
     */
    void setResetPageNAfter(boolean resetPageNAfter)
    {
        setBooleanProperty(RESET_PAGE_N_AFTER, resetPageNAfter);
    }


    /**
     * Accessor
     * @return true if the area is to be placed at the bottom of page
     */
    public boolean isPrintAtBottomOfPage()
    {
        return getBoolean2(PRINT_AT_BOTTOM_OF_PAGE);
    }


    /**
     * Accessor
     * @param printAtBottom
     *            whether the area is to be placed at the bottom of page
     */
    void setPrintAtBottomOfPage(boolean printAtBottom)
    {
        setBooleanProperty(PRINT_AT_BOTTOM_OF_PAGE, printAtBottom);
    }


    /**
     * Accessor
     * @return true if the section is to be underlaid
     */
    public boolean isUnderlaySection()
    {
        return getBoolean2(UNDERLAY_SECTION);
    }


    /**
     * Accessor
     * @param underlaySection
     *            whether the section is to be underlaid
     */
    void setUnderlaySection(boolean underlaySection)
    {
        setBooleanProperty(UNDERLAY_SECTION, underlaySection);
    }


    /**
     * Accessor
     * @return the color with which this area is to be filled upon display
     */
    public Color getBackColour()
    {
        return getColor(BACK_COLOUR);
    }


    /**
     * Accessor
     * @param backColor
     *            the color with which this area is to be filled upon display
     */
    void setBackColour(Color backColor)
    {
        setColorProperty(BACK_COLOUR, backColor);
    }


    /**
     * Accessor
     * @return the amount by which the section is indented
     */
    public int getIndentAmount()
    {
        return getInt2(INDENT_AMOUNT);
    }


    /**
     * Accessor
     * @param indent
     *            the amount by which the section is indented
     */
    void setIndentAmount(int indent)
    {
        setIntProperty(INDENT_AMOUNT, indent);
    }


    /**
     * Accessor
     * @return if <code>true</code>, this area's objects are free to be placed anywhere in the area
     */
    public boolean isFreeFormPlacement()
    {
        return getBoolean2(FREE_FORM_PLACEMENT);
    }


    /**
     * Accessor
     * @param isFreeFormPlacement
     *            whether this instance indicates that this area's objects are free to be placed anywhere in the area
     */
    void setFreeFormPlacement(boolean isFreeFormPlacement)
    {
        setBooleanProperty(FREE_FORM_PLACEMENT, isFreeFormPlacement);
    }


    /**
     * Returns the associated CSS class for the section
     * @return the associated CSS class for the section or <code>null</code>
     */
    public String getCssClass()
    {
        return getString2(CSS_CLASS);
    }


    /**
     * Sets the CSS class name associated to this section
     * @param className
     *            the CSS class name for this section
     */
    void setCssClass(String className)
    {
        setStringProperty(CSS_CLASS, className);
    }


    /**
     * Returns true if the report wants the room for the typical page footer area.
     * @return boolean
     */
    public boolean isReserveMinimumPageFooter()
    {
        return getBoolean2(RESERVE_MINIMUM_PAGE_FOOTER);
    }


    /**
     * Sets the desire for the report to reserve minimum footer room.
     * @param reserveMinimumPageFooter
     *            boolean
     */
    void setReserveMinimumPageFooter(boolean reserveMinimumPageFooter)
    {
        setBooleanProperty(RESERVE_MINIMUM_PAGE_FOOTER, reserveMinimumPageFooter);
    }


    /**
     * Returns whether the section is read only.
     * @return <code>true</code> if the section is read only, <code>false</code> if editable.
     */
    public boolean isReadOnly()
    {
        return getBoolean2(READ_ONLY);
    }


    /**
     * Sets the read-only state of this section.
     * @param readOnly <code>true</code> if the section is read only, <code>false</code> to
     * allow editing.
     */
    void setReadOnly(boolean readOnly)
    {
        setBooleanProperty(READ_ONLY, readOnly);
    }


    /**
     * Returns whether this section is in an area that is read only.
     * @return <code>true</code> if the section is in a read-only area, <code>false</code> if the section is in an
     * editable area.
     */
    public boolean isInReadOnlyArea()
    {
        return getBoolean2(IS_IN_READ_ONLY_AREA);
    }


    /**
     * Sets whether this section is in a read-only area.
     * @param readOnlyArea <code>true</code> if it will be read-only, <code>false</code> if you want it to be editable.
     */
    void setInReadOnlyArea(boolean readOnlyArea)
    {
        setBooleanProperty(IS_IN_READ_ONLY_AREA, readOnlyArea);
    }


    /**
     * Accessor
     * @return whether this instance indicates that relative position is enabled
     */
    public boolean isRelativePositions()
    {
        return getBoolean2(RELATIVE_POSITIONS);
    }


    /**
     * Accessor
     * @param relativePositions
     *            whether this instance indicates that relative position is be enabled
     */
    void setRelativePositions(boolean relativePositions)
    {
        setBooleanProperty(RELATIVE_POSITIONS, relativePositions);
    }


    /**
     * Accessor
     * @return formula for the <code>SUPPRESS</code> property <code>null</code> if non-existant
     * @see #isSuppressed()
     */
    public FormulaAttribute getSuppressFormula()
    {
        return getFormula(SUPPRESS);
    }


    /**
     * Accessor
     * @param formula
     *            formula for the <code>SUPPRESS</code> property
     * @see #isSuppressed()
     */
    void setSuppressFormula(FormulaAttribute formula)
    {
        setFormula(SUPPRESS, formula);
    }


    /**
     * Accessor
     * @return formula for the <code>HIDE_AREA</code> property <code>null</code> if non-existant
     * @see #isHidingArea()
     */
    public FormulaAttribute getHideAreaFormula()
    {
        return getFormula(HIDE_AREA);
    }


    /**
     * Accessor
     * @param formula
     *            formula for the <code>HIDE_AREA</code> property
     * @see #isHidingArea()
     */
    void setHideAreaFormula(FormulaAttribute formula)
    {
        setFormula(HIDE_AREA, formula);
    }


    /**
     * Accessor
     * @return formula for the <code>NEW_PAGE_BEFORE</code> property <code>null</code> if non-existant
     * @see #isNewPageBefore()
     */
    public FormulaAttribute getNewPageBeforeFormula()
    {
        return getFormula(NEW_PAGE_BEFORE);
    }


    /**
     * Accessor
     * @param formula
     *            formula for the <code>NEW_PAGE_BEFORE</code> property
     * @see #isNewPageBefore()
     */
    void setNewPageBeforeFormula(FormulaAttribute formula)
    {
        setFormula(NEW_PAGE_BEFORE, formula);
    }


    /**
     * Accessor
     * @return formula for the <code>NEW_PAGE_AFTER</code> property <code>null</code> if non-existant
     * @see #isNewPageAfter()
     */
    public FormulaAttribute getNewPageAfterFormula()
    {
        return getFormula(NEW_PAGE_AFTER);
    }


    /**
     * Accessor
     * @param formula
     *            formula for the <code>NEW_PAGE_AFTER</code> property
     * @see #isNewPageAfter()
     */
    void setNewPageAfterFormula(FormulaAttribute formula)
    {
        setFormula(NEW_PAGE_AFTER, formula);
    }


    /**
     * Accessor
     * @return formula for the <code>KEEP_TOGETHER</code> property <code>null</code> if non-existant
     * @see #isKeepTogether()
     */
    public FormulaAttribute getKeepTogetherFormula()
    {
        return getFormula(KEEP_TOGETHER);
    }


    /**
     * Accessor
     * @param formula
     *            formula for the <code>KEEP_TOGETHER</code> property
     * @see #isKeepTogether()
     */
    void setKeepTogetherFormula(FormulaAttribute formula)
    {
        setFormula(KEEP_TOGETHER, formula);
    }


    /**
     * Accessor
     * @return formula for the <code>SUPPRESS_BLANK_SECTION</code> property <code>null</code> if non-existant
     * @see #isSuppressBlankSection()
     */
    public FormulaAttribute getSuppressBlankSectionFormula()
    {
        return getFormula(SUPPRESS_BLANK_SECTION);
    }


    /**
     * Accessor
     * @param formula
     *            formula for the <code>SUPPRESS_BLANK_SECTION</code> property
     * @see #isSuppressBlankSection()
     */
    void setSuppressBlankSectionFormula(FormulaAttribute formula)
    {
        setFormula(SUPPRESS_BLANK_SECTION, formula);
    }


    /**
     * Accessor
     * @return formula for the <code>RESET_PAGE_N_AFTER</code> property <code>null</code> if non-existant
     * @see #isResetPageNAfter()
     */
    public FormulaAttribute getResetPageNAfterFormula()
    {
        return getFormula(RESET_PAGE_N_AFTER);
    }


    /**
     * Accessor
     * @param formula
     *            formula for the <code>RESET_PAGE_N_AFTER</code> property
     * @see #isResetPageNAfter()
     */
    void setResetPageNAfterFormula(FormulaAttribute formula)
    {
        setFormula(RESET_PAGE_N_AFTER, formula);
    }


    /**
     * Accessor
     * @return formula for the <code>PRINT_AT_BOTTOM_OF_PAGE</code> property <code>null</code> if non-existant
     * @see #isPrintAtBottomOfPage()
     */
    public FormulaAttribute getPrintAtBottomOfPageFormula()
    {
        return getFormula(PRINT_AT_BOTTOM_OF_PAGE);
    }


    /**
     * Accessor
     * @param formula
     *            formula for the <code>PRINT_AT_BOTTOM_OF_PAGE</code> property
     * @see #isPrintAtBottomOfPage()
     */
    void setPrintAtBottomOfPageFormula(FormulaAttribute formula)
    {
        setFormula(PRINT_AT_BOTTOM_OF_PAGE, formula);
    }


    /**
     * Accessor
     * @return formula for the <code>UNDERLAY_SECTION</code> property <code>null</code> if non-existant
     * @see #isUnderlaySection()
     */
    public FormulaAttribute getUnderlaySectionFormula()
    {
        return getFormula(UNDERLAY_SECTION);
    }


    /**
     * Accessor
     * @param formula
     *            formula for the <code>UNDERLAY_SECTION</code> property
     * @see #isUnderlaySection()
     */
    void setUnderlaySectionFormula(FormulaAttribute formula)
    {
        setFormula(UNDERLAY_SECTION, formula);
    }


    /**
     * Accessor
     * @return formula for the <code>BACK_COLOUR</code> property <code>null</code> if non-existant
     * @see #getBackColour()
     */
    public FormulaAttribute getBackColourFormula()
    {
        return getFormula(BACK_COLOUR);
    }


    /**
     * Accessor
     * @param formula
     *            formula for the <code>BACK_COLOUR</code> property
     * @see #getBackColour()
     */
    void setBackColourFormula(FormulaAttribute formula)
    {
        setFormula(BACK_COLOUR, formula);
    }


    /**
     * Accessor
     * @return formula for the <code>INDENT_AMOUNT</code> property <code>null</code> if non-existant
     * @see #getIndentAmount()
     */
    public FormulaAttribute getIndentAmountFormula()
    {
        return getFormula(INDENT_AMOUNT);
    }


    /**
     * Accessor
     * @param formula
     *            formula for the <code>INDENT_AMOUNT</code> property
     * @see #getIndentAmount()
     */
    void setIndentAmountFormula(FormulaAttribute formula)
    {
        setFormula(INDENT_AMOUNT, formula);
    }


    /**
     * Accessor
     * @return formula for the <code>CSS_CLASS</code> property <code>null</code> if non-existant
     * @see #getCssClass()
     */
    public FormulaAttribute getCssClassFormula()
    {
        return getFormula(CSS_CLASS);
    }


    /**
     * Accessor
     * @param formula
     *            formula for the <code>CSS_CLASS</code> property
     * @see #getCssClass()
     */
    void setCssClassFormula(FormulaAttribute formula)
    {
        setFormula(CSS_CLASS, formula);
    }


    /**
     * Returns these section properties as resolved for the given print record
     * @param pr
     *            the print record
     * @return the resolved section properties
     */
    public SectionProperties copyWithFormat(PrintRecord pr) throws ChangeException
    {
        // The cast relies on withOverrides returning the same concrete type as this instance,
        // which newInstance below provides.
        return (SectionProperties)withOverrides(pr);
    }


    // AttributeBase
    AttributeBase newInstance(boolean initializeAttributes)
    {
        // The read-only-area flag is read from this instance's current attributes, so the new
        // instance starts with that value even when initializeAttributes is false.
        return new SectionProperties(this.areaKind, this.header, this.section, isInReadOnlyArea(),
                                     initializeAttributes);
    }


    // AttributeBase
    void copyStateFrom(AttributeBase other_)
    {
        // Builds a bit mask with one bit per tested property whose value differs from other's
        // value. Bits: 1 suppress, 2 new page before, 4 new page after, 8 keep together, 16
        // suppress blank, 32 reset page number, 64 print at bottom, 128 underlay, 256 back colour,
        // 512 indent, 1024 CSS class, 2048 relative positions. For example, if only suppress and
        // indent differ, the mask is 1 | 512 = 513.
        SectionProperties other = (SectionProperties)other_;
        int defaults = 0;
        if (isSuppressed() != other.isSuppressed())
        {
            defaults |= 1;
        }
        if (isNewPageBefore() != other.isNewPageBefore())
        {
            defaults |= 2;
        }
        if (isNewPageAfter() != other.isNewPageAfter())
        {
            defaults |= 4;
        }
        if (isKeepTogether() != other.isKeepTogether())
        {
            defaults |= 8;
        }
        if (isSuppressBlankSection() != other.isSuppressBlankSection())
        {
            defaults |= 16;
        }
        if (isResetPageNAfter() != other.isResetPageNAfter())
        {
            defaults |= 32;
        }
        if (isPrintAtBottomOfPage() != other.isPrintAtBottomOfPage())
        {
            defaults |= 64;
        }
        if (isUnderlaySection() != other.isUnderlaySection())
        {
            defaults |= 128;
        }
        // This check is null-safe. The bit is set when exactly one side has no colour, or when
        // both have one and Color.equals fails. Two null colours count as equal.
        if (((getBackColour() == null) ? true : false) != ((other.getBackColour() == null) ? true : false)
            || (getBackColour() != null && !getBackColour().equals(other.getBackColour())))
        {
            defaults |= 256;
        }
        if (getIndentAmount() != other.getIndentAmount())
        {
            defaults |= 512;
        }
        if (!EqualsUtil.areEqual(getCssClass(), other.getCssClass()))
        {
            defaults |= 1024;
        }


        if (isRelativePositions() != other.isRelativePositions())
        {
            defaults |= 2048;
        }

        // Replaces the previous defaults vector entirely. Bits are never merged with an earlier
        // mask.
        setDefaultsVector(defaults);
    }


    // AttributeBase
    void writeProperties(ITslvOutputRecordArchive writer, ReportDocument2 document) throws ReportException,
                                                                     ArchiveException
    {
        // property header
        writer.startRecord(255, 1792, 2);

        // The inner record holds the plain values. The formulas follow it inside the outer record,
        // so readProperties must close the inner record before reading them.
        writer.startRecord(254, 1792, 1);
        // write area kind
        writer.storeEnum(this.areaKind.getCode());

        // write section properties
        writer.storeBoolean(this.header);
        // The field order here must match readProperties exactly, because the reader has no field
        // tags.
        writer.storeBoolean(this.section);
        // Suppress and hide area are stored inverted, as "shown" flags. readProperties negates
        // them again on load, so a suppressed section is written as false.
        writer.storeBoolean(!isSuppressed());
        writer.storeBoolean(!isHidingArea());
        writer.storeBoolean(isNewPageBefore());
        writer.storeBoolean(isNewPageAfter());
        writer.storeBoolean(isKeepTogether());
        writer.storeBoolean(isSuppressBlankSection());
        writer.storeBoolean(isResetPageNAfter());
        writer.storeBoolean(isPrintAtBottomOfPage());
        writer.storeBoolean(isUnderlaySection());
        writer.storeColour(getBackColour());
        writer.storeBoolean(isFreeFormPlacement());
        // The fields from this one to the end were added later. readProperties reads each of them
        // only while the inner record has bytes left, so they must stay last and keep this order.
        writer.storeBoolean(isReserveMinimumPageFooter());
        writer.storeInt32(getIndentAmount());
        writer.storeString(getCssClass());
        writer.storeBoolean(isReadOnly());
        writer.storeBoolean(isInReadOnlyArea());
        writer.storeBoolean(isRelativePositions());
        
        writer.endRecord();

        // The document's definition root is cast to AttributeCodec for formula encoding. Each
        // writeFormula call below has a matching readFormula call in readProperties, in the same
        // position.
        AttributeCodec codec = (AttributeCodec)document.getDefinitionRoot();
        codec.writeFormula(getSuppressFormula(), writer);
        codec.writeFormula(getHideAreaFormula(), writer);
        codec.writeFormula(getNewPageBeforeFormula(), writer);
        codec.writeFormula(getNewPageAfterFormula(), writer);
        codec.writeFormula(getKeepTogetherFormula(), writer);
        codec.writeFormula(getSuppressBlankSectionFormula(), writer);
        codec.writeFormula(getResetPageNAfterFormula(), writer);
        codec.writeFormula(getPrintAtBottomOfPageFormula(), writer);
        codec.writeFormula(getUnderlaySectionFormula(), writer);
        codec.writeFormula(getBackColourFormula(), writer);
        codec.writeFormula(getIndentAmountFormula(), writer);
        codec.writeFormula(getCssClassFormula(), writer);

        writer.endRecord();
    }


    // AttributeBase
    void readProperties(ITslvInputRecordArchive reader, ReportDocument2 document) throws ReportException,
                                                                        ArchiveException
    {
        // Both records are opened in the same nesting as writeProperties: the outer one first,
        // then the inner one.
        reader.loadRecord(255, 1792, 101);
        reader.loadRecord(254, 1792, 101);

        this.areaKind = AreaKind.fromCode(reader.loadEnum());

        this.header = reader.loadBoolean();
        this.section = reader.loadBoolean();
        // The negation undoes the inversion applied by writeProperties.
        setBooleanProperty(SUPPRESS, !(reader.loadBoolean()));
        setBooleanProperty(HIDE_AREA, !(reader.loadBoolean()));
        setBooleanProperty(NEW_PAGE_BEFORE, (reader.loadBoolean()));
        setBooleanProperty(NEW_PAGE_AFTER, (reader.loadBoolean()));
        setBooleanProperty(KEEP_TOGETHER, (reader.loadBoolean()));
        setBooleanProperty(SUPPRESS_BLANK_SECTION, (reader.loadBoolean()));
        setBooleanProperty(RESET_PAGE_N_AFTER, (reader.loadBoolean()));
        setBooleanProperty(PRINT_AT_BOTTOM_OF_PAGE, (reader.loadBoolean()));
        setBooleanProperty(UNDERLAY_SECTION, (reader.loadBoolean()));

        Color color = reader.loadColour();
        setColorProperty(BACK_COLOUR, color);

        setBooleanProperty(FREE_FORM_PLACEMENT, reader.loadBoolean());

        // later properties are only present if the record has data left
        if (reader.getNBytesLeftInRecord() > 0)
        {
            setBooleanProperty(RESERVE_MINIMUM_PAGE_FOOTER, reader.loadBoolean());
        }
        if (reader.getNBytesLeftInRecord() > 0)
        {
            setIntProperty(INDENT_AMOUNT, reader.loadInt32());
        }
        if (reader.getNBytesLeftInRecord() > 0)
        {
            setStringProperty(CSS_CLASS, reader.loadString());
        }
        if (reader.getNBytesLeftInRecord() > 0)
        {
            setBooleanProperty(READ_ONLY, reader.loadBoolean());
        }
        if (reader.getNBytesLeftInRecord() > 0)
        {
            setBooleanProperty(IS_IN_READ_ONLY_AREA, reader.loadBoolean());
        }
        if (reader.getNBytesLeftInRecord() > 0)
        {
            setBooleanProperty(RELATIVE_POSITIONS, reader.loadBoolean());
        }

        // Closing the inner record here moves the remaining() checks below onto the outer record,
        // which holds the formulas.
        reader.skipRestOfRecord();

        AttributeCodec codec = (AttributeCodec)document.getDefinitionRoot();
        FormulaAttribute formula;

        formula = (FormulaAttribute)codec.readFormula(reader);
        setSuppressFormula(formula);
        if (null != formula)
        {
            // The formula text is set only after the formula is attached, and only when the stored
            // slot was not empty.
            formula.setFormulaText(ReportObjectProperty.SECTION_SUPPRESS);
        }
        formula = (FormulaAttribute)codec.readFormula(reader);
        setHideAreaFormula(formula);
        if (null != formula)
        {
            formula.setFormulaText(ReportObjectProperty.SECTION_HIDE_AREA);
        }
        formula = (FormulaAttribute)codec.readFormula(reader);
        setNewPageBeforeFormula(formula);
        if (null != formula)
        {
            formula.setFormulaText(ReportObjectProperty.SECTION_NEW_PAGE_BEFORE);
        }
        formula = (FormulaAttribute)codec.readFormula(reader);
        setNewPageAfterFormula(formula);
        if (null != formula)
        {
            formula.setFormulaText(ReportObjectProperty.SECTION_NEW_PAGE_AFTER);
        }
        formula = (FormulaAttribute)codec.readFormula(reader);
        setKeepTogetherFormula(formula);
        if (null != formula)
        {
            formula.setFormulaText(ReportObjectProperty.SECTION_KEEP_TOGETHER);
        }
        formula = (FormulaAttribute)codec.readFormula(reader);
        setSuppressBlankSectionFormula(formula);
        if (null != formula)
        {
            formula.setFormulaText(ReportObjectProperty.SECTION_SUPPRESS_BLANK);
        }
        formula = (FormulaAttribute)codec.readFormula(reader);
        setResetPageNAfterFormula(formula);
        if (null != formula)
        {
            formula.setFormulaText(ReportObjectProperty.SECTION_RESET_PAGE_N_AFTER);
        }
        formula = (FormulaAttribute)codec.readFormula(reader);
        setPrintAtBottomOfPageFormula(formula);
        if (null != formula)
        {
            formula.setFormulaText(ReportObjectProperty.SECTION_PRINT_AT_BOTTOM_OF_PAGE);
        }
        formula = (FormulaAttribute)codec.readFormula(reader);
        setUnderlaySectionFormula(formula);
        if (null != formula)
        {
            formula.setFormulaText(ReportObjectProperty.SECTION_UNDERLAY);
        }
        formula = (FormulaAttribute)codec.readFormula(reader);
        setBackColourFormula(formula);
        if (null != formula)
        {
            formula.setFormulaText(ReportObjectProperty.SECTION_BACK_COLOUR);
        }
        // The indent and CSS class formulas are optional at the end of the outer record, so
        // shorter records leave these two formulas unchanged.
        if (reader.getNBytesLeftInRecord() > 0)
        {
            formula = (FormulaAttribute)codec.readFormula(reader);
            setIndentAmountFormula(formula);
        }
        if (reader.getNBytesLeftInRecord() > 0)
        {
            formula = (FormulaAttribute)codec.readFormula(reader);
            setCssClassFormula(formula);
            if (null != formula)
            {
                formula.setFormulaText(ReportObjectProperty.SECTION_CSS_CLASS);
            }
        }

        reader.skipRestOfRecord();
    }


    /**
     * The formulas are written first and the values after them. populate reads them back in this
     * same order, so the two methods must change together. This order differs from the binary
     * format: hide area comes before suppress here, and neither value is inverted.
     */
    void resolveFrom(ITslvOutputRecordArchive writer) throws ReportException,
                                              ArchiveException
    {
        // Ten formula slots are written here. populate expects exactly ten readParent entries in
        // the same order.
        BoxElement.writeParent(writer, getSuppressFormula());
        BoxElement.writeParent(writer, getNewPageBeforeFormula());
        BoxElement.writeParent(writer, getNewPageAfterFormula());
        BoxElement.writeParent(writer, getKeepTogetherFormula());
        BoxElement.writeParent(writer, getResetPageNAfterFormula());
        BoxElement.writeParent(writer, getPrintAtBottomOfPageFormula());
        BoxElement.writeParent(writer, getUnderlaySectionFormula());
        BoxElement.writeParent(writer, getBackColourFormula());
        BoxElement.writeParent(writer, getIndentAmountFormula());
        BoxElement.writeParent(writer, getCssClassFormula());

        // Free-form placement is not part of this layout, and populate does not read it.
        writer.storeEnum(this.areaKind.getCode());
        writer.storeBoolean(this.header);
        writer.storeBoolean(this.section);
        writer.storeBoolean(isHidingArea());
        writer.storeBoolean(isSuppressed());
        writer.storeBoolean(isNewPageBefore());
        writer.storeBoolean(isNewPageAfter());
        writer.storeBoolean(isKeepTogether());
        writer.storeBoolean(isSuppressBlankSection());
        writer.storeBoolean(isResetPageNAfter());
        writer.storeBoolean(isPrintAtBottomOfPage());
        writer.storeBoolean(isUnderlaySection());
        writer.storeColour(getBackColour());
        writer.storeBoolean(isReserveMinimumPageFooter());
        writer.storeInt32(getIndentAmount());
        writer.storeString(getCssClass());
        writer.storeBoolean(isReadOnly());
        writer.storeBoolean(isInReadOnlyArea());
        writer.storeBoolean(isRelativePositions());
    }


    void populate(ITslvInputRecordArchive reader, FormulaContext2 context) throws ReportException,
                                                                         ArchiveException
    {
        FormulaAttribute property = null;
        // A null result leaves the existing formula in place, so a missing entry never clears a
        // formula that is already set.
        property = (FormulaAttribute)BoxElement.readParent(reader, context, this);
        if (null != property)
        {
            setSuppressFormula(property);
        }
        property = (FormulaAttribute)BoxElement.readParent(reader, context, this);
        if (null != property)
        {
            setNewPageBeforeFormula(property);
        }
        property = (FormulaAttribute)BoxElement.readParent(reader, context, this);
        if (null != property)
        {
            setNewPageAfterFormula(property);
        }
        property = (FormulaAttribute)BoxElement.readParent(reader, context, this);
        if (null != property)
        {
            setKeepTogetherFormula(property);
        }
        property = (FormulaAttribute)BoxElement.readParent(reader, context, this);
        if (null != property)
        {
            setResetPageNAfterFormula(property);
        }
        property = (FormulaAttribute)BoxElement.readParent(reader, context, this);
        if (null != property)
        {
            setPrintAtBottomOfPageFormula(property);
        }
        property = (FormulaAttribute)BoxElement.readParent(reader, context, this);
        if (null != property)
        {
            setUnderlaySectionFormula(property);
        }
        property = (FormulaAttribute)BoxElement.readParent(reader, context, this);
        if (null != property)
        {
            setBackColourFormula(property);
        }
        property = (FormulaAttribute)BoxElement.readParent(reader, context, this);
        if (null != property)
        {
            setIndentAmountFormula(property);
        }
        property = (FormulaAttribute)BoxElement.readParent(reader, context, this);
        if (null != property)
        {
            setCssClassFormula(property);
        }

        // The value reads follow resolveFrom's order exactly, including hide area before suppress.
        setAreaKind(AreaKind.fromCode(reader.loadEnum()));
        this.header = reader.loadBoolean();
        this.section = reader.loadBoolean();
        setHidingArea(reader.loadBoolean());
        setSuppressed(reader.loadBoolean());
        setBooleanProperty(NEW_PAGE_BEFORE, reader.loadBoolean());
        setBooleanProperty(NEW_PAGE_AFTER, reader.loadBoolean());
        setBooleanProperty(KEEP_TOGETHER, reader.loadBoolean());
        setSuppressBlankSection(reader.loadBoolean());
        setResetPageNAfter(reader.loadBoolean());
        setPrintAtBottomOfPage(reader.loadBoolean());
        setUnderlaySection(reader.loadBoolean());

        Color color = reader.loadColour();
        setBackColour(color);

        setReserveMinimumPageFooter(reader.loadBoolean());
        setIndentAmount(reader.loadInt32());
        setCssClass(reader.loadString());
        setReadOnly(reader.loadBoolean());
        setInReadOnlyArea(reader.loadBoolean());
        setRelativePositions(reader.loadBoolean());
    }


    // AttributeBase
    final Set getPropertyNames()
    {
        // The shared static set is returned as is, not a copy, so any change made through it
        // affects every instance.
        return SectionProperties.KNOWN_KEYS;
    }


    // Object
    public boolean equals(Object object)
    {
        if (object == this)
        {
            return true;
        }
        else if (object == null || getClass() != object.getClass())
        {
            return false;
        }

        SectionProperties other = (SectionProperties)object;

        // The defaults vector takes part in equality, so two instances with identical property
        // values can still compare unequal after different copyStateFrom calls.
        return ((this.areaKind == other.areaKind)
             && (this.header == other.header)
             && (this.section == other.section)
             && (isSuppressed() == other.isSuppressed())
             && (isHidingArea() == other.isHidingArea())
             && (isNewPageBefore() == other.isNewPageBefore())
             && (isNewPageAfter() == other.isNewPageAfter())
             && (isKeepTogether() == other.isKeepTogether())
             && (isSuppressBlankSection() == other.isSuppressBlankSection())
             && (isResetPageNAfter() == other.isResetPageNAfter())
             && (isPrintAtBottomOfPage() == other.isPrintAtBottomOfPage())
             && (isUnderlaySection() == other.isUnderlaySection())
             && ((getBackColour() == null) ? (other.getBackColour() == null) : (getBackColour().equals(other.getBackColour())))
             && (getIndentAmount() == other.getIndentAmount())
             && (isFreeFormPlacement() == other.isFreeFormPlacement())
             && (EqualsUtil.areEqual(getCssClass(), other.getCssClass()))
             && (isReserveMinimumPageFooter() == other.isReserveMinimumPageFooter())
             && (isReadOnly() == other.isReadOnly())
             && (isInReadOnlyArea() == other.isInReadOnlyArea())
             && (isRelativePositions() == other.isRelativePositions())
             && (getDefaultsVector() == other.getDefaultsVector()));
    }


    // Object
    public int hashCode()
    {
        // This uses the same fields as equals, which keeps equal instances hashing alike. Each
        // boolean contributes 0 when true and 1 when false. For example, after areaKind with hash
        // h, the next step is 37 * (37 * 17 + h) + 0 for a header.
        int hash = 17;
        hash = 37 * hash + this.areaKind.hashCode();
        hash = 37 * hash + ((this.header) ? 0 : 1);
        hash = 37 * hash + ((this.section) ? 0 : 1);
        hash = 37 * hash + ((isSuppressed()) ? 0 : 1);
        hash = 37 * hash + ((isHidingArea()) ? 0 : 1);
        hash = 37 * hash + ((isNewPageBefore()) ? 0 : 1);
        hash = 37 * hash + ((isNewPageAfter()) ? 0 : 1);
        hash = 37 * hash + ((isKeepTogether()) ? 0 : 1);
        hash = 37 * hash + ((isSuppressBlankSection()) ? 0 : 1);
        hash = 37 * hash + ((isResetPageNAfter()) ? 0 : 1);
        hash = 37 * hash + ((isPrintAtBottomOfPage()) ? 0 : 1);
        hash = 37 * hash + ((isUnderlaySection()) ? 0 : 1);
        hash = 37 * hash + ((getBackColour() == null) ? 0 : getBackColour().hashCode());
        hash = 37 * hash + getIndentAmount();
        hash = 37 * hash + ((isFreeFormPlacement()) ? 0 : 1);
        hash = 37 * hash + EqualsUtil.getHashCode(getCssClass());
        hash = 37 * hash + ((isReserveMinimumPageFooter()) ? 0 : 1);
        hash = 37 * hash + ((isReadOnly()) ? 0 : 1);
        hash = 37 * hash + ((isInReadOnlyArea()) ? 0 : 1);
        hash = 37 * hash + ((isRelativePositions()) ? 0 : 1);
        hash = 37 * hash + getDefaultsVector();
        return hash;
    }


    // Object
    public String toString()
    {
        StringBuffer buffer = new StringBuffer("SectionProperties ");
        buffer.append("[areaKind=").append(this.areaKind.toString()).append(", ");
        buffer.append("isHeader=").append(this.header).append(", ");
        buffer.append("isSection=").append(this.section).append(", ");
        buffer.append("isSuppressed=").append(isSuppressed()).append(", ");
        buffer.append("hidingArea=").append(isHidingArea()).append(", ");
        buffer.append("newPageBefore=").append(isNewPageBefore()).append(", ");
        buffer.append("newPageAfter=").append(isNewPageAfter()).append(", ");
        buffer.append("keepTogether=").append(isKeepTogether()).append(", ");
        buffer.append("suppressBlankSection=").append(isSuppressBlankSection()).append(", ");
        buffer.append("resetPageNAfter=").append(isResetPageNAfter()).append(", ");
        buffer.append("printAtBottomOfPage=").append(isPrintAtBottomOfPage()).append(", ");
        buffer.append("isUnderlaySection=").append(isUnderlaySection()).append(", ");
        buffer.append("backColour=").append(getBackColour()).append(", ");
        buffer.append("indentAmount=").append(getIndentAmount()).append(", ");
        buffer.append("isFreeFormPlacement=").append(isFreeFormPlacement()).append(", ");
        buffer.append("cssClass=").append(getCssClass()).append(", ");
        buffer.append("wantReserveMinimumPageFooter=").append(isReserveMinimumPageFooter()).append(", ");
        buffer.append("readOnly=").append(isReadOnly()).append(", ");
        buffer.append("inReadOnlyArea=").append(isInReadOnlyArea()).append(", ");
        buffer.append("relativePositions=").append(isRelativePositions()).append(", ");
        // The defaults vector is printed in hexadecimal, so a mask of 513 appears as "201".
        buffer.append("defaultsVector=").append(Integer.toHexString(getDefaultsVector()));
        buffer.append("]");

        return buffer.toString();
    }

}
