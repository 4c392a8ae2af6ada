package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.EqualsUtil;
import java.awt.Color;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.format.AreaKind;

/**
 * The formatting properties of an area or section.
 * Each area/section has a SectionFormat object.
 */

public class SectionFormat extends FormatProperties
{
	/**
	 * These names are the keys into the inherited property store. The same key serves a property's
	 * value and its conditional formula, so getBooleanProperty(SUPPRESS) and getFormula(SUPPRESS)
	 * address one property.
	 */
	public static final String SUPPRESS = "suppress";
	public static final String HIDE_AREA = "hideArea";
	public static final String NEW_PAGE_BEFORE = "newPageBefore";
	public static final String NEW_PAGE_AFTER = "newPageAfter";
	public static final String KEEP_TOGETHER = "keepTogether";
	public static final String SUPPRESS_BLANK_SECTION = "suppressBlankSection";
	public static final String RESET_PAGE_N_AFTER = "resetPageNAfter";
	public static final String PRINT_AT_BOTTOM_OF_PAGE = "printAtBottomOfPage";
	public static final String UNDERLAY_SECTION = "underlaySection";
	public static final String BACK_COLOUR = "backColour";

	public static final String INDENT_AMOUNT = "indentAmount";
	public static final String FREE_FORM_PLACEMENT = "freeFormPlacement";
	public static final String CSS_CLASS = "cssClass";

	public static final String RESERVE_MINIMUM_PAGE_FOOTER = "reserveMinimumPageFooter";
	public static final String READ_ONLY = "readOnly";
	public static final String IS_IN_READ_ONLY_AREA = "isInReadOnlyArea";

	public static final String RELATIVE_POSITIONS = "relativePositions";


	//
	// Area description
	//

	private AreaKind areaKind;

	/**
	 * The area kind, header and section flags live in fields, not in the keyed properties, so
	 * every path that builds a new instance (copy constructor, createInstance) passes them on by
	 * hand.
	 */
	private boolean header;

	private boolean section;


	/**
	 * Initializes a new instance of the SectionFormat class.
	 *
	 * @param kind            The kind of area/section.
	 * @param isHeader        Indicates if this is a header.
	 * @param isSection       Indicates if this is a section.
	 * @param isReadOnly      A flag indicating if this is read only area.
	 */
	public SectionFormat(AreaKind kind, boolean isHeader, boolean isSection, boolean isReadOnly)
	{
		// Defaults are applied, so the back colour starts cleared and the read-only-area flag
		// takes isReadOnly.
		this(kind, isHeader, isSection, isReadOnly, true);
	}

	/**
	 * Initializes a new instance of the SectionFormat class.
	 *
	 * @param kind            The kind of area/section.
	 * @param isHeader        Indicates if this is a header.
	 * @param isSection       Indicates if this is a section.
	 * @param isReadOnly      a flag indicating if this is read only area.
	 * @param pWithDefaults   should the defaults be set
	 */
	public SectionFormat(AreaKind kind, boolean isHeader, boolean isSection, boolean isReadOnly, boolean pWithDefaults)
	{
		areaKind = kind;
		header = isHeader;
		section = isSection;
		// Without defaults neither the back colour nor the read-only-area flag is written here, so
		// isReadOnly has no effect in that case.
		if (pWithDefaults) {
			setBackColour((Color) null);
			setInReadOnlyArea(isReadOnly);
		}
	}

	/**
	 * Copy constructor.
	 * @param sectionProperties   The properties to copy.
	 */
	public SectionFormat(SectionFormat sectionProperties)
	{
		// copyFrom runs first; the three area fields are then assigned separately.
		copyFrom(sectionProperties);
		areaKind = sectionProperties.areaKind;
		header = sectionProperties.header;
		section = sectionProperties.section;
	}

	/**
	 * Gets the kind of area/section this format is for.
	 *
	 * @value The kind of area/section.
	 */
	public AreaKind getAreaKind()
	{
		return areaKind;
	}

	/**
	 * Set the area kind.
	 *
	 * @param newKind     The new area kind.
	 */
	void setAreaKind(AreaKind newKind)
	{
		areaKind = newKind;
	}

    /**
     * Gets a flag indicating if this is a header.
     */
    public boolean isHeader()
	{
		return header;
	}

    /**
     * Set the flag indicating if this is a header.
     *
     * @param newHeader   The new flag.
     */
    void setHeader(boolean newHeader)
	{
		header = newHeader;
	}

	/**
	 * Gets a flag indicating if this is a section.
	 */
	public boolean isSection()
	{
		return section;
	}

	/**
	 * Is this suppressed by default?
	 * Always false here.
	 */
	public boolean isDefaultSuppressed() {
		// Fixed at false, independent of the SUPPRESS property and its formula.
		return false;
	}

	/**
	 * Gets a flag indicating if this will be suppressed.
	 */
	public boolean isSuppressed()
	{
		return getBooleanProperty(SUPPRESS);
	}

	/**
	 * Sets a flag indicating if this is suppressed.
	 *
	 * @param newSuppressed   The new flag.
	 */
	void setSuppressed(boolean newSuppressed)
	{
		setBooleanProperty(SUPPRESS, newSuppressed);
	}

	/**
	 * Gets a flag indicating if this will be hiding the area.
	 */
	public boolean isHidingArea()
	{
		return getBooleanProperty(HIDE_AREA);
	}

	/**
	 * Sets a flag indicating if this is hiding the area.
	 *
	 * @param newHidingArea   The new flag.
	 */
	void setHidingArea(boolean newHidingArea)
	{
		setBooleanProperty(HIDE_AREA, newHidingArea);
	}

	/**
	 * Gets a flag indicating if a new page will occur before this.
	 */
	public boolean isNewPageBefore()
	{
		return getBooleanProperty(NEW_PAGE_BEFORE);
	}

	/**
	 * Sets a flag indicating if a new page will occur before this.
	 *
	 * @param newNewPageBefore   The new flag.
	 */
	void setNewPageBefore(boolean newNewPageBefore)
	{
		setBooleanProperty(NEW_PAGE_BEFORE, newNewPageBefore);
	}

	/**
	 * Gets a flag indicating if a new page will occur after this.
	 */
	public boolean isNewPageAfter()
	{
		return getBooleanProperty(NEW_PAGE_AFTER);
	}

	/**
	 * Sets a flag indicating if a new page will occur after this.
	 *
	 * @param newNewPageAfter   The new flag.
	 */
	void setNewPageAfter(boolean newNewPageAfter)
	{
		setBooleanProperty(NEW_PAGE_AFTER, newNewPageAfter);
	}

	/**
	 * Gets a flag indicating if all of the objects on this should be kept together on one page.
	 */
	public boolean isKeepTogether()
	{
		return getBooleanProperty(KEEP_TOGETHER);
	}

	/**
	 * Sets a flag indicating if all of the objects on this should be kept together on one page.
	 *
	 * @param newKeepTogether   The new flag.
	 */
	void setKeepTogether(boolean newKeepTogether)
	{
		setBooleanProperty(KEEP_TOGETHER, newKeepTogether);
	}

	/**
	 * Gets a flag indicating if sections with no data should be hidden.
	 */
	public boolean isSuppressBlankSection()
	{
		return getBooleanProperty(SUPPRESS_BLANK_SECTION);
	}

	/**
	 * Sets a flag indicating if sections with no data should be hidden.
	 *
	 * @param newSuppressBlankSection   The new flag.
	 */
	void setSuppressBlankSection(boolean newSuppressBlankSection)
	{
		setBooleanProperty(SUPPRESS_BLANK_SECTION, newSuppressBlankSection);
	}

	/**
	 * Gets a flag restarting page numbers after this section.
	 */
	public boolean isResetPageNAfter()
	{
		return getBooleanProperty(RESET_PAGE_N_AFTER);
	}

	/**
	 * Sets a flag indicating if we want to restart page numbers after this  section.
	 *
	 * @param newResetPageNAfter   The new flag.
	 */
	void setResetPageNAfter(boolean newResetPageNAfter)
	{
		setBooleanProperty(RESET_PAGE_N_AFTER, newResetPageNAfter);
	}

	/**
	 * Gets a flag indicating if we want to print this section at the bottom of the page.
	 */
	public boolean isPrintAtBottomOfPage()
	{
		return getBooleanProperty(PRINT_AT_BOTTOM_OF_PAGE);
	}

	/**
	 * Sets a flag indicating if we want to print this section at the bottom of the page.
	 *
	 * @param newPrintAtBottomOfPage   The new flag.
	 */
	void setPrintAtBottomOfPage(boolean newPrintAtBottomOfPage)
	{
		setBooleanProperty(PRINT_AT_BOTTOM_OF_PAGE, newPrintAtBottomOfPage);
	}

	/**
	 * Gets a flag indicating if we want to apply this section underlay the preceding sections.
	 */
	public boolean isUnderlaySection()
	{
		return getBooleanProperty(UNDERLAY_SECTION);
	}

	/**
	 * Sets a flag indicating if we want to apply this section underlay the preceding sections.
	 *
	 * @param newUnderlaySection   The new flag.
	 */
	void setUnderlaySection(boolean newUnderlaySection)
	{
		setBooleanProperty(UNDERLAY_SECTION, newUnderlaySection);
	}

	/**
	 * Gets the background colour for this section.
	 */
	public Color getBackColour()
	{
		return getColorProperty(BACK_COLOUR);
	}

	/**
	 * Sets the background colour for this section.
	 *
	 * @param newBackColour   The new background colour.  Can be a null value.
	 */
	void setBackColour(Color newBackColour)
	{
		setColorProperty(BACK_COLOUR, newBackColour);
	}

	/**
	 * Gets the indent applied to all objects within this section.
	 */
	public int getIndentAmount()
	{
		return getIntProperty(INDENT_AMOUNT);
	}

	/**
	 * Sets the indent applied to all objects within this section.
	 *
	 * @param newIndentAmount   The new indent amount.
	 */
	void setIndentAmount(int newIndentAmount)
	{
		setIntProperty(INDENT_AMOUNT, newIndentAmount);
	}

	/**
	 * Gets whether the section has free-form placement.
	 */
	public boolean isFreeFormPlacement()
	{
		return getBooleanProperty(FREE_FORM_PLACEMENT);
	}

	/**
	 * Sets whether the section has free-form placement.
	 *
	 * @param newFreeFormPlacement   The new free form placement flag.
	 */
	void setFreeFormPlacement(boolean newFreeFormPlacement)
	{
		setBooleanProperty(FREE_FORM_PLACEMENT, newFreeFormPlacement);
	}

    /*
     * Get the name of cascading style sheet class used by objects on this section
     */
    public String getCssClass()
	{
		return getStringProperty(CSS_CLASS);
	}

	/**
	 * Set the name of the css class used by objects on this section
	 *
	 * @param pCssClass   The new name of the css class.
	 */
	void setCssClass(String pCssClass)
	{
		setStringProperty(CSS_CLASS, pCssClass);
	}

    /**
     * Get the flag to reserve minimum space in the page footer.
     */
    public boolean isReserveMinimumPageFooter()
	{
		return getBooleanProperty(RESERVE_MINIMUM_PAGE_FOOTER);
	}

	/**
	 * Sets the flag to reserve minimum space in the page footer.
	 *
	 * @param newReserveMinimumPageFooter   The new reserve minimum page footer flag.
	 */
	void setReserveMinimumPageFooter(boolean newReserveMinimumPageFooter)
	{
		setBooleanProperty(RESERVE_MINIMUM_PAGE_FOOTER, newReserveMinimumPageFooter);
	}

    /**
     * Gets a flag indicating if this section is a read only section.
     */
    public boolean isReadOnly()
	{
		return getBooleanProperty(READ_ONLY);
	}

	/**
	 * Sets the flag indicating if this section is a read only section.
	 *
	 * @param newReadonly   The new readonly flag.
	 */
	void setReadOnly(boolean newReadonly)
	{
		setBooleanProperty(READ_ONLY, newReadonly);
	}

	/**
	 * Is this section in a read-only area?
	 * @return true if this section is in a read-only area
	 */
	public boolean isInReadOnlyArea()
	{
		return getBooleanProperty(IS_IN_READ_ONLY_AREA);
	}

	/**
	 * Sets a flag showing if this section is in read only area.
	 *
	 * @param newInReadOnlyArea   The new flag.
	 */
	void setInReadOnlyArea(boolean newInReadOnlyArea)
	{
		setBooleanProperty(IS_IN_READ_ONLY_AREA, newInReadOnlyArea);
	}

	/**
	 * Gets a flag indicating if this supports relative positioning
	 */
	public boolean isRelativePositions()
	{
		return getBooleanProperty(RELATIVE_POSITIONS);
	}

	/**
	 * Sets a flag indicating if this supports relative positioning.
	 *
	 * @param pRelativePositions   The new flag.
	 */
	void setRelativePositions(boolean pRelativePositions)
	{
		setBooleanProperty(RELATIVE_POSITIONS, pRelativePositions);
	}

	/**
	 * Gets the conditional definition of suppress.
	 */
	public ConditionalFormula getSuppressFormula()
	{
		return getFormula(SUPPRESS);
	}
	void setSuppressFormula(ConditionalFormula newSuppressFormula)
	{
		setFormula(SUPPRESS, newSuppressFormula);
	}

	/**
	 * Gets the conditional definition of hiding the area.
	 */
	public ConditionalFormula getHideAreaFormula()
	{
		return getFormula(HIDE_AREA);
	}
	void setHideAreaFormula(ConditionalFormula newHidingAreaFormula)
	{
		setFormula(HIDE_AREA, newHidingAreaFormula);
	}

	/**
	 * Gets the conditional definition of 'new page before'.
	 */
	public ConditionalFormula getNewPageBeforeFormula()
	{
		return getFormula(NEW_PAGE_BEFORE);
	}
	void setNewPageBeforeFormula(ConditionalFormula newNewPageBeforeFormula)
	{
		setFormula(NEW_PAGE_BEFORE, newNewPageBeforeFormula);
	}

	/**
	 * Gets the conditional definition of 'new page after'.
	 */
	public ConditionalFormula getNewPageAfterFormula()
	{
		return getFormula(NEW_PAGE_AFTER);
	}
	void setNewPageAfterFormula(ConditionalFormula newNewPageAfterFormula)
	{
		setFormula(NEW_PAGE_AFTER, newNewPageAfterFormula);
	}

	/**
	 * Gets the conditional definition of KeepTogether.
	 */
	public ConditionalFormula getKeepTogetherFormula()
	{
		return getFormula(KEEP_TOGETHER);
	}
	void setKeepTogetherFormula(ConditionalFormula newKeepTogetherFormula)
	{
		setFormula(KEEP_TOGETHER, newKeepTogetherFormula);
	}

	/**
	 * Gets the conditional definition of SuppressBlankSection.
	 */
	public ConditionalFormula getSuppressBlankSectionFormula()
	{
		return getFormula(SUPPRESS_BLANK_SECTION);
	}
	void setSuppressBlankSectionFormula(ConditionalFormula newSuppressBlankSectionFormula)
	{
		setFormula(SUPPRESS_BLANK_SECTION, newSuppressBlankSectionFormula);
	}

	/**
	 * Gets the conditional definition of ResetPageNAfter.
	 */
	public ConditionalFormula getResetPageNAfterFormula()
	{
		return getFormula(RESET_PAGE_N_AFTER);
	}
	void setResetPageNAfterFormula(ConditionalFormula newResetPageNAfterFormula)
	{
		setFormula(RESET_PAGE_N_AFTER, newResetPageNAfterFormula);
	}

	/**
	 * Gets the conditional definition of printAtBottomOfPage.
	 */
	public ConditionalFormula getPrintAtBottomOfPageFormula()
	{
		return getFormula(PRINT_AT_BOTTOM_OF_PAGE);
	}
	void setPrintAtBottomOfPageFormula(ConditionalFormula newPrintAtBottomOfPageFormula)
	{
		setFormula(PRINT_AT_BOTTOM_OF_PAGE, newPrintAtBottomOfPageFormula);
	}

	/**
	 * Gets the conditional definition of underlaySection.
	 */
	public ConditionalFormula getUnderlaySectionFormula()
	{
		return getFormula(UNDERLAY_SECTION);
	}
	void setUnderlaySectionFormula(ConditionalFormula newUnderlaySectionFormula)
	{
		setFormula(UNDERLAY_SECTION, newUnderlaySectionFormula);
	}

	/**
	 * Gets the conditional definition of BackColour.
	 */
	public ConditionalFormula getBackColourFormula()
	{
		return getFormula(BACK_COLOUR);
	}
	void setBackColourFormula(ConditionalFormula newBackColourFormula)
	{
		setFormula(BACK_COLOUR, newBackColourFormula);
	}

	/**
	 * Gets the conditional definition of IndentAmount.
	 */
	public ConditionalFormula getIndentAmountFormula()
	{
		return getFormula(INDENT_AMOUNT);
	}
	void setIndentAmountFormula(ConditionalFormula pIndentAmountFormula)
	{
		setFormula(INDENT_AMOUNT, pIndentAmountFormula);
	}

	/**
	 * Gets the conditional definition of the css class.
	 */
	public ConditionalFormula getCssClassFormula()
	{
		return getFormula(CSS_CLASS);
	}

    /**
     * @param pCssClassFormula The cssClassFormula to set.
     */
    void setCssClassFormula(ConditionalFormula pCssClassFormula) {
        setFormula(CSS_CLASS, pCssClassFormula);
    }

	/**
	 * This will return a new SectionFormat for the supplied field, based on this.
	 */
	public SectionFormat cloneWith(FieldKey pDateRow) throws FormatException
	{
		// The cast holds only while extractChanges yields a SectionFormat; anything else raises
		// ClassCastException here.
		return (SectionFormat)extractChanges(pDateRow);
	}

    /**
     * Create a copy of this object
     * @param pWithDefaults should the copy be populated with the defaults
     */
    FormatProperties createInstance(boolean pWithDefaults)
	{
		// The new instance gets the same area kind, header and section flags. The current
		// read-only-area flag is applied to it only when pWithDefaults is true.
		return new SectionFormat(areaKind, header, section, isInReadOnlyArea(), pWithDefaults);
	}



	void inheritFrom(FormatProperties pSourceIn)
	{
		// pSourceIn must be a SectionFormat; any other FormatProperties raises ClassCastException.
		SectionFormat pSource = (SectionFormat)pSourceIn;
		// build a bit-vector telling us which format properties differ from the source
		int defaultsVector = 0;
		// Each differing property sets one bit: suppress 0x0001 up to underlay 0x0080, back colour
		// 0x0100, indent 0x0200, css class 0x0400, relative positions 0x0800. If only
		// keep-together and back colour differ, the vector is 0x0008 | 0x0100 = 0x0108. Hide-area,
		// free-form placement, reserve-minimum-page-footer and both read-only flags have no bit.
		if (isSuppressed() != pSource.isSuppressed())
			defaultsVector |= 0x0001;
		if (isNewPageBefore() != pSource.isNewPageBefore())
			defaultsVector |= 0x0002;
		if (isNewPageAfter() != pSource.isNewPageAfter())
			defaultsVector |= 0x0004;
		if (isKeepTogether() != pSource.isKeepTogether())
			defaultsVector |= 0x0008;
		if (isSuppressBlankSection() != pSource.isSuppressBlankSection())
			defaultsVector |= 0x0010;
		if (isResetPageNAfter() != pSource.isResetPageNAfter())
			defaultsVector |= 0x0020;
		if (isPrintAtBottomOfPage() != pSource.isPrintAtBottomOfPage())
			defaultsVector |= 0x0040;
		if (isUnderlaySection() != pSource.isUnderlaySection())
			defaultsVector |= 0x0080;

		// A null and a non-null colour count as different and two nulls count as equal. equals is
		// only called once this side is known to be non-null.
		boolean sourceBackColourIsNull = (pSource.getBackColour() == null);
		boolean thisBackColourIsNull = (getBackColour() == null);
		if ((sourceBackColourIsNull != thisBackColourIsNull) ||
			 ((!thisBackColourIsNull) && (!getBackColour().equals(pSource.getBackColour()))))
		{
			defaultsVector |= 0x0100;
		}

		if (getIndentAmount() != pSource.getIndentAmount())
			defaultsVector |= 0x0200;

		if (!EqualsUtil.areEqual(getCssClass(), pSource.getCssClass()))
			defaultsVector |= 0x0400;

        if (isRelativePositions() != pSource.isRelativePositions())
            defaultsVector |= 0x0800;
        // The vector is rebuilt from scratch on every call, so bits from an earlier inheritFrom do
        // not carry over.
        setDefaultsVector(defaultsVector);
	}



	/**
	 * Write to in a binary format.
	 *
	 *
	 * @param w                A listener.
	 * @param pDocument   A report document required for the creation of formulas.
	 */
	void writeTo(ITslvOutputRecordArchive w, ReportDocument pDocument) throws ReportException, ArchiveException
	{
		// The property record 254 is nested inside record 255, which also holds the formulas.
		// readFrom opens the same two records and reads the fields in exactly this order, so both
		// methods must change together.
		w.startRecord(255, 1792, 2);
		w.startRecord(254, 1792, 1);
		w.storeEnum(areaKind.getCode());
		w.storeBoolean(header);
		w.storeBoolean(section);

		// suppress and hide-area are stored inverted
		w.storeBoolean(! isSuppressed());
		w.storeBoolean(! isHidingArea());

		// Only suppress and hide-area are negated; the flags from here on are written as-is.
		w.storeBoolean(isNewPageBefore());
		w.storeBoolean(isNewPageAfter());
		w.storeBoolean(isKeepTogether());
		w.storeBoolean(isSuppressBlankSection());
		w.storeBoolean(isResetPageNAfter());
		w.storeBoolean(isPrintAtBottomOfPage());
		w.storeBoolean(isUnderlaySection());
		w.storeColour(getBackColour());

		w.storeBoolean(isFreeFormPlacement());

		// Reserve-minimum-page-footer and everything after it are read back only while bytes
		// remain in the record. New fields belong after the last write here and need the same
		// guard in readFrom.
		w.storeBoolean(isReserveMinimumPageFooter());

		w.storeInt32(getIndentAmount());
		w.storeString(getCssClass());
		w.storeBoolean(isReadOnly());
		w.storeBoolean(isInReadOnlyArea());
		w.storeBoolean(isRelativePositions());

        // Closes the property record; the formulas below still belong to the outer record.
        w.endRecord();

		// The document's field manager must implement FormulaSerializer, or the cast fails.
		FormulaSerializer fieldManager = (FormulaSerializer) pDocument.getFieldManager();

		// Twelve formulas in a fixed order that readFrom mirrors. The indent and css-class
		// formulas come last because readFrom treats them as optional.
		fieldManager.writeFormula(getSuppressFormula(), w);
		fieldManager.writeFormula(getHideAreaFormula(), w);
		fieldManager.writeFormula(getNewPageBeforeFormula(), w);
		fieldManager.writeFormula(getNewPageAfterFormula(), w);
		fieldManager.writeFormula(getKeepTogetherFormula(), w);
		fieldManager.writeFormula(getSuppressBlankSectionFormula(), w);
		fieldManager.writeFormula(getResetPageNAfterFormula(), w);
		fieldManager.writeFormula(getPrintAtBottomOfPageFormula(), w);
		fieldManager.writeFormula(getUnderlaySectionFormula(), w);
		fieldManager.writeFormula(getBackColourFormula(), w);
		fieldManager.writeFormula(getIndentAmountFormula(), w);
		fieldManager.writeFormula(getCssClassFormula(), w);
		w.endRecord();
	}

   /**
	 * Read my state from a binary format.
	 */
	void readFrom(ITslvInputRecordArchive r, ReportDocument pDocument) throws ReportException, ArchiveException
	{
		// Opens the same outer and inner records that writeTo produces.
		r.loadRecord(255, 1792, 101);
		r.loadRecord(254, 1792, 101);

		// areaKind is rebuilt from its stored code.
		areaKind = AreaKind.fromCode(r.loadEnum());
		header = r.loadBoolean();
		section = r.loadBoolean();

		// suppress and hide-area are stored inverted
		setBooleanProperty(SUPPRESS, ! r.loadBoolean());
		setBooleanProperty(HIDE_AREA, ! r.loadBoolean());

		setBooleanProperty(NEW_PAGE_BEFORE, r.loadBoolean());
		setBooleanProperty(NEW_PAGE_AFTER, r.loadBoolean());
		setBooleanProperty(KEEP_TOGETHER, r.loadBoolean());
		setBooleanProperty(SUPPRESS_BLANK_SECTION, r.loadBoolean());
		setBooleanProperty(RESET_PAGE_N_AFTER, r.loadBoolean());
		setBooleanProperty(PRINT_AT_BOTTOM_OF_PAGE, r.loadBoolean());
		setBooleanProperty(UNDERLAY_SECTION, r.loadBoolean());
		setColorProperty(BACK_COLOUR, r.loadColour());


		setBooleanProperty(FREE_FORM_PLACEMENT, r.loadBoolean());

		// the remaining properties are optional in older records
		if (r.getNBytesLeftInRecord() > 0)
		{
			setBooleanProperty(RESERVE_MINIMUM_PAGE_FOOTER, r.loadBoolean());
		}

		// Each optional field is read only if the record still has data. A record that ends after
		// reserve-minimum-page-footer leaves indent, css class, both read-only flags and relative
		// positions at whatever this object already held.
		if (r.getNBytesLeftInRecord() > 0)
		{
			setIntProperty(INDENT_AMOUNT, r.loadInt32());
		}
		if (r.getNBytesLeftInRecord() > 0)
		{
			setStringProperty(CSS_CLASS, r.loadString());
		}
		if (r.getNBytesLeftInRecord() > 0)
		{
			setBooleanProperty(READ_ONLY, r.loadBoolean());
		}
		if (r.getNBytesLeftInRecord() > 0)
		{
			setBooleanProperty(IS_IN_READ_ONLY_AREA, r.loadBoolean());
		}
		if (r.getNBytesLeftInRecord() > 0)
		{
			setBooleanProperty(RELATIVE_POSITIONS, r.loadBoolean());
		}
		// Closes the property record before the formulas of the outer record are read.
		r.skipRestOfRecord();

		FormulaSerializer fieldManager = (FormulaSerializer) pDocument.getFieldManager();

		// Each formula read replaces the current one, so a null clears it. A non-null formula is
		// then labelled with the matching FormulaTypeId.
		ConditionalFormula formula = (ConditionalFormula) fieldManager.readFieldDefinition(r);
		setSuppressFormula(formula);
		if (null != formula) formula.setName(FormulaTypeId.SUPPRESS);

		formula = (ConditionalFormula) fieldManager.readFieldDefinition(r);
		setHideAreaFormula(formula);
		if (null != formula) formula.setName(FormulaTypeId.HIDE_AREA);

		formula = (ConditionalFormula) fieldManager.readFieldDefinition(r);
		setNewPageBeforeFormula(formula);
		if (null != formula) formula.setName(FormulaTypeId.NEW_PAGE_BEFORE);

		formula = (ConditionalFormula) fieldManager.readFieldDefinition(r);
		setNewPageAfterFormula(formula);
		if (null != formula) formula.setName(FormulaTypeId.NEW_PAGE_AFTER);

		formula = (ConditionalFormula) fieldManager.readFieldDefinition(r);
		setKeepTogetherFormula(formula);
		if (null != formula) formula.setName(FormulaTypeId.KEEP_TOGETHER);

		formula = (ConditionalFormula) fieldManager.readFieldDefinition(r);
		setSuppressBlankSectionFormula(formula);
		if (null != formula) formula.setName(FormulaTypeId.SUPPRESS_BLANK_SECTION);

		formula = (ConditionalFormula) fieldManager.readFieldDefinition(r);
		setResetPageNAfterFormula(formula);
		if (null != formula) formula.setName(FormulaTypeId.RESET_PAGE_N_AFTER);

		formula = (ConditionalFormula) fieldManager.readFieldDefinition(r);
		setPrintAtBottomOfPageFormula(formula);
		if (null != formula) formula.setName(FormulaTypeId.PRINT_AT_BOTTOM_OF_PAGE);

		formula = (ConditionalFormula) fieldManager.readFieldDefinition(r);
		setUnderlaySectionFormula(formula);
		if (null != formula) formula.setName(FormulaTypeId.UNDERLAY_SECTION);

		formula = (ConditionalFormula) fieldManager.readFieldDefinition(r);
		setBackColourFormula(formula);
		if (null != formula) formula.setName(FormulaTypeId.BACK_COLOUR);

		// The indent and css-class formulas are read only while the outer record still has data;
		// otherwise the existing formulas are kept.
		if (r.getNBytesLeftInRecord() > 0)
		{
			formula = (ConditionalFormula) fieldManager.readFieldDefinition(r);
			setIndentAmountFormula(formula);
		}
		if (r.getNBytesLeftInRecord() > 0)
		{
			formula = (ConditionalFormula) fieldManager.readFieldDefinition(r);
			setCssClassFormula(formula);
			if (null != formula) formula.setName(FormulaTypeId.CSS_CLASS);
		}
		// Closes the outer record opened first in this method.
		r.skipRestOfRecord();
	}

   /**
	 * Test for equality.
	 */
	public boolean equals(Object other)
	{
		if (other == this)
			return true;
		if ( (other == null) || (getClass() != other.getClass()) )
			return false;
		SectionFormat that = (SectionFormat) other;

        // Conditional formulas are not compared, but the defaults vector is. Two formats with
        // equal values can still differ after different inheritFrom calls.
        return  (  (areaKind == that.areaKind)
            && (header == that.header)
            && (section == that.section)
            && (isSuppressed() == that.isSuppressed())
            && (isHidingArea() == that.isHidingArea())
            && (isNewPageBefore() == that.isNewPageBefore())
            && (isNewPageAfter() == that.isNewPageAfter())
            && (isKeepTogether() == that.isKeepTogether())
            && (isSuppressBlankSection() == that.isSuppressBlankSection())
            && (isResetPageNAfter() == that.isResetPageNAfter())
            && (isPrintAtBottomOfPage() == that.isPrintAtBottomOfPage())
            && (isUnderlaySection() == that.isUnderlaySection())
            && (getBackColour() == null ? that.getBackColour() == null : (getBackColour().equals(that.getBackColour())))
            && (getIndentAmount() == that.getIndentAmount())
            && (isFreeFormPlacement() == that.isFreeFormPlacement())
            && (getCssClass().equals(that.getCssClass()))
            && (isReserveMinimumPageFooter() == that.isReserveMinimumPageFooter())
            && (isReadOnly() == that.isReadOnly())
            && (isInReadOnlyArea() == that.isInReadOnlyArea())
            && (isRelativePositions() == that.isRelativePositions())
            && (getDefaultsVector() == that.getDefaultsVector())
            );

	}

   /**
    * Produce a hash code.
    */
	public int hashCode()
	{
		// Uses the same fields as equals so that equal formats hash alike; a field added to one
		// method must be added to the other.
		int result = 17;
		result = 37 * result + areaKind.hashCode();
		result = 37 * result + (header ? 0 : 1);
		result = 37 * result + (section ? 0 : 1);
		result = 37 * result + (isSuppressed() ? 0 : 1);
		result = 37 * result + (isHidingArea() ? 0 : 1);
		result = 37 * result + (isNewPageBefore() ? 0 : 1);
		result = 37 * result + (isNewPageAfter() ? 0 : 1);
		result = 37 * result + (isKeepTogether() ? 0 : 1);
		result = 37 * result + (isSuppressBlankSection() ? 0 : 1);
		result = 37 * result + (isResetPageNAfter() ? 0 : 1);
		result = 37 * result + (isPrintAtBottomOfPage() ? 0 : 1);
		result = 37 * result + (isUnderlaySection() ? 0 : 1);
		result = 37 * result + (getBackColour() == null ? 0 : getBackColour().hashCode());
		// The raw indent is added; int overflow wraps, which only changes the hash value.
		result = 37 * result + getIndentAmount();
		result = 37 * result + (isFreeFormPlacement() ? 0 : 1);
		result = 37 * result + getCssClass().hashCode();
		result = 37 * result + (isReserveMinimumPageFooter() ? 0 : 1);
		result = 37 * result + (isReadOnly() ? 0 : 1);
		result = 37 * result + (isInReadOnlyArea() ? 0 : 1);
		result = 37 * result + (isRelativePositions() ? 0 : 1);

		result = 37 * result + getDefaultsVector();
		return result;
	}

   /**
	 * Return my data in a string useful for debugging.
	 */
	 public String toString()
	  {
		 StringBuffer r = new StringBuffer();
			  r.append("SectionProperties [");
			  r.append("areaKind=").append(areaKind.toString()).append(", ");
			  r.append("isHeader=").append(header).append(", ");
			  r.append("isSection=").append(section).append(", ");
			  r.append("isSuppressed=").append(isSuppressed()).append(", ");
			  r.append("hidingArea=").append(isHidingArea()).append(", ");
			  r.append("newPageBefore=").append(isNewPageBefore()).append(", ");
			  r.append("newPageAfter=").append(isNewPageAfter()).append(", ");
			  r.append("keepTogether=").append(isKeepTogether()).append(", ");
			  r.append("suppressBlankSection=").append(isSuppressBlankSection()).append(", ");
			  r.append("resetPageNAfter=").append(isResetPageNAfter()).append(", ");
			  r.append("printAtBottomOfPage=").append(isPrintAtBottomOfPage()).append(", ");
			  r.append("isUnderlaySection=").append(isUnderlaySection()).append(", ");
			  r.append("backColour=").append(getBackColour()).append(", ");
			  r.append("indentAmount=").append(getIndentAmount()).append(", ");
			  r.append("isFreeFormPlacement=").append(isFreeFormPlacement()).append(", ");
			  r.append("cssClass=").append(getCssClass()).append(", ");
			  r.append("wantReserveMinimumPageFooter=").append(isReserveMinimumPageFooter()).append(", ");
			  r.append("readOnly=").append(isReadOnly()).append(", ");
			  r.append("inReadOnlyArea=").append(isInReadOnlyArea()).append(", ");
			  r.append("relativePositions=").append(isRelativePositions()).append(", ");
			  // Printed in hex so the bits set by inheritFrom read directly, e.g. 108 for
			  // keep-together plus back colour.
			  r.append("defaultsVector=").append(Integer.toHexString(getDefaultsVector()));
			  r.append("]");
			  return r.toString();
			}
	}
