/*
 * Holds the formatting settings of one report section as typed values keyed by
 * SectionPropertiesEnum, each optionally paired with a format formula stored under the same key.
 * Values live in the FormatProperties base. This class adds typed accessors, per-row evaluation
 * through getCurrentSectionProperties, and a difference mask built in copyStateFrom. There are two
 * serial forms: writeRecords/readRecords use nested TSLV records with optional trailing fields,
 * and saveToArchive/loadFromArchive write all formulas first and then the plain values. In each
 * pair the reader must consume items in exactly the order the writer stores them.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.IDependeeChangedListener;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.priterio.sdk.enums.SectionOrientation;

import java.awt.Color;

public class SectionProperties
  extends FormatProperties<SectionPropertiesEnum>
  implements IDependeeChangedListener
{

  /**
   * Answers with the type declared on the enum constant, so suppress gives BOOLEAN,
   * backgroundColour gives COLOUR and indentAmount gives INT.
   */
  @Override
  public FormatPropertyType getPropertyValueType(SectionPropertiesEnum property)
  {
    return property.getType();
  }

  /**
   * Builds an instance without the default step; the private constructor shows what that step
   * does.
   */
  public static SectionProperties create() {
	  return new SectionProperties(false);
  }
  
  public static SectionProperties createWithDefaults() {
	  return new SectionProperties(true);
  }
  
  /**
   * When isDefaultNeeded is true, the only extra work is storing an explicit null background
   * colour; create() skips it, so there the colour stays as the base class leaves it.
   */
  private SectionProperties(boolean isDefaultNeeded)
  {
	  	super(SectionPropertiesEnum.class);

	  	if (isDefaultNeeded)
	  	{
	  		setBackgroundColour(null);
	  	}
  }
  
  /**
   * Always starts from an instance without the default step and then takes the other instance's
   * entries through the base class copyFrom. The parameter shares the method's name, but the call
   * still resolves to the method.
   */
  public SectionProperties(SectionProperties copyFrom)
  {
    super(SectionPropertiesEnum.class);
        copyFrom(copyFrom);
  }
  
  
  /**
   * Ignores every notification, so a change in a dependee never alters these properties.
   */
  public void dependeeChanged(Object object, ChangeType changeType, Object underlyingObject) {  }
  
  
  /**
   * Reads the plain value; the suppress formula is kept apart under the same key and is returned
   * by getSuppressFormula.
   */
  public boolean isSuppressed()
  {
    return getBooleanValue(SectionPropertiesEnum.suppress);
  }
  
  public void setSuppress(boolean bVal)
  {
    setBoolean(SectionPropertiesEnum.suppress, bVal);
  }
  
  
  public boolean isHideArea()
  {
    return getBooleanValue(SectionPropertiesEnum.hideArea);
  }
  
  public void setHideArea(boolean bVal)
  {
    setBoolean(SectionPropertiesEnum.hideArea, bVal);
  }
  
  
  public boolean isNewPageBefore()
  {
    return getBooleanValue(SectionPropertiesEnum.newPageBefore);
  }
  
  public void setNewPageBefore(boolean bVal)
  {
    setBoolean(SectionPropertiesEnum.newPageBefore, bVal);
  }
  
  
  public boolean isNewPageAfter()
  {
    return getBooleanValue(SectionPropertiesEnum.newPageAfter);
  }
  
  public void setNewPageAfter(boolean bVal)
  {
    setBoolean(SectionPropertiesEnum.newPageAfter, bVal);
  }
  /**
   * Holds an int, not a flag, despite the parameter name below; both archive forms write it as a
   * 32-bit integer.
   */
  public int getNewPageAfterNVRecords()
  {
    return getIntValue(SectionPropertiesEnum.newPageAfterNVRecords);
  }
  
  public void setNewPageAfterNVRecords(int bVal)
  {
    setInt(SectionPropertiesEnum.newPageAfterNVRecords, bVal);
  }
  public boolean isClampPageFooter()
  {
    return getBooleanValue(SectionPropertiesEnum.clampPageFooter);
  }
  
  public void setClampPageFooter(boolean bVal)
  {
    setBoolean(SectionPropertiesEnum.clampPageFooter, bVal);
  }
  
  
  public boolean isKeepTogether()
  {
    return getBooleanValue(SectionPropertiesEnum.keepTogether);
  }
  
  public void setKeepTogether(boolean bVal)
  {
    setBoolean(SectionPropertiesEnum.keepTogether, bVal);
  }
  
  
  public boolean isSuppressBlankSection()
  {
    return getBooleanValue(SectionPropertiesEnum.suppressBlankSection);
  }
  
  public void setSuppressBlankSection(boolean bVal)
  {
    setBoolean(SectionPropertiesEnum.suppressBlankSection, bVal);
  }
  
   public boolean isResetPageNAfter()
  {
	return getBooleanValue(SectionPropertiesEnum.resetPageNAfter);
  }
  
  public void setResetPageNAfter(boolean bVal)
  {
    setBoolean(SectionPropertiesEnum.resetPageNAfter, bVal);
  }

  
  public boolean isPrintAtBottomOfPage()
  {
    return getBooleanValue(SectionPropertiesEnum.printAtBottomOfPage);
  }
  
  public void setPrintAtBottomOfPage(boolean bVal)
  {
    setBoolean(SectionPropertiesEnum.printAtBottomOfPage, bVal);
  }
  
  
  public boolean isUnderlaySection()
  {
    return getBooleanValue(SectionPropertiesEnum.underlaySection);
  }
  
  public void setUnderlaySection(boolean bVal)
  {
    setBoolean(SectionPropertiesEnum.underlaySection, bVal);
  }
  
  
  /**
   * May be null: copyStateFrom, equals and hashCode each handle a null colour.
   */
  public Color getBackgroundColour()
  {
    return getColourValue(SectionPropertiesEnum.backgroundColour);
  }
  
  public void setBackgroundColour(Color backColour)
  {
    setColour(SectionPropertiesEnum.backgroundColour, backColour);
  }

  // Accessors of the freeFormPlacement key, moved from the 006 copy of this class.
  public boolean isFreeFormPlacement()
  {
    return getBooleanValue(SectionPropertiesEnum.freeFormPlacement);
  }

  /**
   * Package-private, so only code in this package can change it. This key is not written by either
   * archive form and is not part of equals, hashCode or the difference mask.
   */
  void setFreeFormPlacement(boolean isFreeFormPlacement)
  {
    setBoolean(SectionPropertiesEnum.freeFormPlacement, isFreeFormPlacement);
  }
  
  
  /**
   * Both archive forms store this as a signed 32-bit integer.
   */
  public int getIndentAmount()
  {
    return getIntValue(SectionPropertiesEnum.indentAmount);
  }

  /**
   * Space between the sections of an area (FormattedArea). No property holds one: the area's
   * formatter (ObjectFormatterBase) stacks its sections with no spacing.
   */
  public int getSpacing()
  {
    return SECTION_SPACING;
  }

  /**
   * A constant, so every instance, including copies and evaluated copies, reports a spacing of 0.
   */
  private static final int SECTION_SPACING = 0;

  /**
   * Whether objects that repeat on horizontal pages are kept from repeating in this section
   * (MinSectionFormatter defers them for the later page widths unless it is). No property holds
   * it: they repeat as their own setting says.
   */
  public boolean isRepeatDisabled()
  {
    return REPEAT_DISABLED;
  }

  /**
   * A constant, so every instance reports false whatever its other properties hold.
   */
  private static final boolean REPEAT_DISABLED = false;
  
  public void setIndentAmount(int indentAmount)
  {
    setInt(SectionPropertiesEnum.indentAmount, indentAmount);
  }
  
  
  /**
   * May be null; equals and copyStateFrom compare it through EqualsUtil.areEqual.
   */
  public String getCssClass()
  {
    return getStringValue(SectionPropertiesEnum.cssClass);
  }
  
  public void setCssClass(String cssClass)
  {
    setString(SectionPropertiesEnum.cssClass, cssClass);
  }
  
  public boolean isReserveMinimumPageFooter()
  {
    return getBooleanValue(SectionPropertiesEnum.reserveMinimumPageFooter);
  }
  
  public void setReserveMinimumPageFooter(boolean reserveMinimumPageFooter)
  {
    setBoolean(SectionPropertiesEnum.reserveMinimumPageFooter, reserveMinimumPageFooter);
  }
  
  
  public boolean isReadOnly()
  {
    return getBooleanValue(SectionPropertiesEnum.readOnly);
  }
  
  public void setReadOnly(boolean readOnly)
  {
    setBoolean(SectionPropertiesEnum.readOnly, readOnly);
  }
  
  
  public boolean isRelativePositions()
  {
    return getBooleanValue(SectionPropertiesEnum.relativePositions);
  }
  
  public void setRelativePositions(boolean relativePositions)
  {
    setBoolean(SectionPropertiesEnum.relativePositions, relativePositions);
  }
  
  /**
   * Each formula accessor uses the same enum key as its value accessor, so suppress's value and
   * formula are two entries under one key.
   */
  public FormatFormulaFieldDefinition getSuppressFormula()
  {
    return getFormulaDefinition(SectionPropertiesEnum.suppress);
  }
  
  public void setSuppressFormula(FormatFormulaFieldDefinition formulaDescriptor)
  {
    setFormulaDefinition(SectionPropertiesEnum.suppress, formulaDescriptor);
  }
  
  public FormatFormulaFieldDefinition getHideAreaFormula()
  {
    return getFormulaDefinition(SectionPropertiesEnum.hideArea);
  }
  
  public void setHideAreaFormula(FormatFormulaFieldDefinition formulaDescriptor)
  {
    setFormulaDefinition(SectionPropertiesEnum.hideArea, formulaDescriptor);
  }
  
  public FormatFormulaFieldDefinition getNewPageBeforeFormula()
  {
    return getFormulaDefinition(SectionPropertiesEnum.newPageBefore);
  }
  
  public void setNewPageBeforeFormula(FormatFormulaFieldDefinition formulaDescriptor)
  {
    setFormulaDefinition(SectionPropertiesEnum.newPageBefore, formulaDescriptor);
  }
  public FormatFormulaFieldDefinition getClampPageFooterFormula()
  {
    return getFormulaDefinition(SectionPropertiesEnum.clampPageFooter);
  }
  
  public void setClampPageFooterFormula(FormatFormulaFieldDefinition formulaDescriptor)
  {
    setFormulaDefinition(SectionPropertiesEnum.clampPageFooter, formulaDescriptor);
  }
  
  
  public FormatFormulaFieldDefinition getNewPageAfterNVRecordsFormula()
  {
    return getFormulaDefinition(SectionPropertiesEnum.newPageAfterNVRecords);
  }
  
  public void setNewPageAfterNVRecordsFormula(FormatFormulaFieldDefinition formulaDescriptor)
  {
    setFormulaDefinition(SectionPropertiesEnum.newPageAfterNVRecords, formulaDescriptor);
  }
  public FormatFormulaFieldDefinition getNewPageAfterFormula()
  {
    return getFormulaDefinition(SectionPropertiesEnum.newPageAfter);
  }
  
  public void setNewPageAfterFormula(FormatFormulaFieldDefinition formulaDescriptor)
  {
    setFormulaDefinition(SectionPropertiesEnum.newPageAfter, formulaDescriptor);
  }
  
  public FormatFormulaFieldDefinition getKeepTogetherFormula()
  {
    return getFormulaDefinition(SectionPropertiesEnum.keepTogether);
  }
  
  public void setKeepTogetherFormula(FormatFormulaFieldDefinition formulaDescriptor)
  {
    setFormulaDefinition(SectionPropertiesEnum.keepTogether, formulaDescriptor);
  }
  
  public FormatFormulaFieldDefinition getSuppressBlankSectionFormula()
  {
    return getFormulaDefinition(SectionPropertiesEnum.suppressBlankSection);
  }
  
  public void setSuppressBlankSectionFormula(FormatFormulaFieldDefinition formulaDescriptor)
  {
    setFormulaDefinition(SectionPropertiesEnum.suppressBlankSection, formulaDescriptor);
  }
  
  public FormatFormulaFieldDefinition getResetPageNAfterFormula()
  {
    return getFormulaDefinition(SectionPropertiesEnum.resetPageNAfter);
  }
  
  public void setResetPageNAfterFormula(FormatFormulaFieldDefinition formulaDescriptor)
  {
    setFormulaDefinition(SectionPropertiesEnum.resetPageNAfter, formulaDescriptor);
  }
  
  public FormatFormulaFieldDefinition getPrintAtBottomOfPageFormula()
  {
    return getFormulaDefinition(SectionPropertiesEnum.printAtBottomOfPage);
  }
  
  public void setPrintAtBottomOfPageFormula(FormatFormulaFieldDefinition formulaDescriptor)
  {
	setFormulaDefinition(SectionPropertiesEnum.printAtBottomOfPage, formulaDescriptor);
  }
  
  public FormatFormulaFieldDefinition getUnderlaySectionFormula()
  {
    return getFormulaDefinition(SectionPropertiesEnum.underlaySection);
  }
  
  public void setUnderlaySectionFormula(FormatFormulaFieldDefinition formulaDescriptor)
  {
    setFormulaDefinition(SectionPropertiesEnum.underlaySection, formulaDescriptor);
  }
  
  public FormatFormulaFieldDefinition getBackgroundColourFormula()
  {
    return getFormulaDefinition(SectionPropertiesEnum.backgroundColour);
  }
  
  public void setBackgroundColourFormula(FormatFormulaFieldDefinition formulaDescriptor)
  {
    setFormulaDefinition(SectionPropertiesEnum.backgroundColour, formulaDescriptor);
  }
  
  public FormatFormulaFieldDefinition getIndentAmountFormula()
  {
	  return getFormulaDefinition(SectionPropertiesEnum.indentAmount);
  }
  
  public void setIndentAmountFormula(FormatFormulaFieldDefinition formulaDescriptor)
  {
    setFormulaDefinition(SectionPropertiesEnum.indentAmount, formulaDescriptor);
  }
  
  public FormatFormulaFieldDefinition getCssClassFormula()
  {
    return getFormulaDefinition(SectionPropertiesEnum.cssClass);
  }
  
  public void setCssClassFormula(FormatFormulaFieldDefinition formulaDescriptor)
  {
    setFormulaDefinition(SectionPropertiesEnum.cssClass, formulaDescriptor);
  }
  
  /**
   * Converts the stored int through SectionOrientation.fromInt on every call; the raw int is kept
   * as set.
   */
  public SectionOrientation getOrientation()
  {
  	   int orientation = getIntValue(SectionPropertiesEnum.orientation);
       return SectionOrientation.fromInt(orientation);
  }
  /**
   * Raw form used by writeRecords and hashCode, which need the number rather than the enum.
   */
  private int getOrientationValue()
  {
  	   return getIntValue(SectionPropertiesEnum.orientation);
  }

  /**
   * Takes a raw int with no range check here; both archive forms store it as one unsigned 8-bit
   * value.
   */
  public void setOrientation(int sectionOrientation)
  {
  	setInt(SectionPropertiesEnum.orientation, sectionOrientation);
  }
  
  /**
   * Evaluates the format formulas against the given row and returns a SectionProperties holding
   * the resulting values. The cast holds because createCopy always produces this class.
   */
  public SectionProperties getCurrentSectionProperties(IRow currentInputRow) throws FieldFetchException
  {
    return (SectionProperties)getCurrentFormatProperties(currentInputRow);
  }
  
  @Override
  SectionProperties createCopy(boolean withDefaults) {
	  return new SectionProperties(withDefaults);
  }
  
  @Override
  void copyStateFrom(FormatProperties other) {
	  // The cast throws ClassCastException if other is any other FormatProperties subclass.
	  SectionProperties sectionProperties = (SectionProperties)other;
    
	  // one bit for each property whose value differs from the other instance
	  int defaultsVector = 0;
	  
	  // Each differing property sets its own bit. For example, if this instance differs from other
	  // only in keepTogether and indentAmount, the vector is 0x08 | 0x200 = 0x208.
	  if (isSuppressed() != sectionProperties.isSuppressed()) {
		  defaultsVector |= 0x01;
	  }
	  if (isNewPageBefore() != sectionProperties.isNewPageBefore()) {
		  defaultsVector |= 0x02;
	  }
	  if (isNewPageAfter() != sectionProperties.isNewPageAfter()) {
		  defaultsVector |= 0x04;
	  }
	  if (isKeepTogether() != sectionProperties.isKeepTogether()) {
		  defaultsVector |= 0x08;
	  }
	  if (isSuppressBlankSection() != sectionProperties.isSuppressBlankSection()) {
		  defaultsVector |= 0x10;
	  }
	  if (isResetPageNAfter() != sectionProperties.isResetPageNAfter()) {
		  defaultsVector |= 0x20;
	  }
	  if (isPrintAtBottomOfPage() != sectionProperties.isPrintAtBottomOfPage()) {
		  defaultsVector |= 0x40;
	  }
	  if (isUnderlaySection() != sectionProperties.isUnderlaySection()) {
		  defaultsVector |= 0x80;
	  }
	  // The bit is set when exactly one colour is null, or when both are non-null and unequal; two
	  // nulls leave it clear. For example, null here and red there makes the first test true,
	  // giving 0x100.
	  if (((getBackgroundColour() == null)  != (sectionProperties.getBackgroundColour() == null)) ||
	      ((getBackgroundColour() != null) && !getBackgroundColour().equals(sectionProperties.getBackgroundColour())) ) {
	    defaultsVector |= 0x100;
	  }
	  if (getIndentAmount() != sectionProperties.getIndentAmount()) {
	    defaultsVector |= 0x200;
	  }
	  if (!EqualsUtil.areEqual(getCssClass(), sectionProperties.getCssClass())) {
		  defaultsVector |= 0x400;
	  }
	  if (isRelativePositions() != sectionProperties.isRelativePositions()) {
	      defaultsVector |= 0x800;
	  }

	  // Only the mask is recorded here. hideArea, reserveMinimumPageFooter, readOnly, orientation,
	  // newPageAfterNVRecords, clampPageFooter and freeFormPlacement have no bit, so a difference
	  // in them leaves the mask unchanged.
	  setDefaultsVector(defaultsVector);
  }
  
  void writeRecords(ITslvOutputRecordArchive archive, ReportDefinitionModel rp) throws SaveLoadException, ArchiveException
  {
    // The outer record stays open while the inner value record and all formula records are
    // written; the final endRecord closes it.
    archive.startRecord(8855, 3072, 2);
    // The inner record holds the plain values in a fixed order that readRecords reads back one by
    // one.
    archive.startRecord(8854, 3072, 1);
    // suppress and hideArea are written negated, and readRecords negates them again. So suppressed
    // = true is stored as false, and read back as !false = true.
    archive.storeBoolean(!isSuppressed());
    archive.storeBoolean(!isHideArea());
    archive.storeBoolean(isNewPageBefore());
    archive.storeBoolean(isNewPageAfter());
    archive.storeBoolean(isKeepTogether());
    archive.storeBoolean(isSuppressBlankSection());
    archive.storeBoolean(isResetPageNAfter());
    archive.storeBoolean(isPrintAtBottomOfPage());
    archive.storeBoolean(isUnderlaySection());
    archive.storeColour(getBackgroundColour());
    // Fields from here on are the ones readRecords treats as optional, so older, shorter records
    // can still be read.
    archive.storeBoolean(isReserveMinimumPageFooter());
    archive.storeInt32(getIndentAmount());
    archive.storeString(getCssClass());
    archive.storeBoolean(isReadOnly());
    archive.storeBoolean(isRelativePositions());
    // Orientation takes one unsigned byte. It must stay directly before newPageAfterNVRecords and
    // clampPageFooter, because readRecords reads these three as one group.
    archive.storeInt8u(getOrientationValue());
    archive.storeInt32(getNewPageAfterNVRecords());
    archive.storeBoolean(isClampPageFooter());
    archive.endRecord();
    
    // Writes fourteen formula records in a fixed order; readRecords reads the first ten
    // unconditionally and the last four only while bytes remain.
    FieldDefinitionArchiver fieldManager = (FieldDefinitionArchiver)rp.getFieldManager();
    fieldManager.saveFormulaRecord(getSuppressFormula(), archive);
    fieldManager.saveFormulaRecord(getHideAreaFormula(), archive);
    fieldManager.saveFormulaRecord(getNewPageBeforeFormula(), archive);
    fieldManager.saveFormulaRecord(getNewPageAfterFormula(), archive);
    fieldManager.saveFormulaRecord(getKeepTogetherFormula(), archive);
    fieldManager.saveFormulaRecord(getSuppressBlankSectionFormula(), archive);
    fieldManager.saveFormulaRecord(getResetPageNAfterFormula(), archive);
    fieldManager.saveFormulaRecord(getPrintAtBottomOfPageFormula(), archive);
    fieldManager.saveFormulaRecord(getUnderlaySectionFormula(), archive);
    fieldManager.saveFormulaRecord(getBackgroundColourFormula(), archive);
    fieldManager.saveFormulaRecord(getIndentAmountFormula(), archive);
    fieldManager.saveFormulaRecord(getCssClassFormula(), archive);
    fieldManager.saveFormulaRecord(getNewPageAfterNVRecordsFormula(), archive);
    fieldManager.saveFormulaRecord(getClampPageFooterFormula(), archive);
    archive.endRecord();
  }
  
  void readRecords(ITslvInputRecordArchive archive, ReportDefinitionModel rp) throws SaveLoadException, ArchiveException
  {
    // Opens the outer record and then the nested inner one, in the same order writeRecords started
    // them.
    archive.loadNextRecord(8855, 3072, 8001);
    archive.loadNextRecord(8854, 3072, 8001);
    // Undoes the negation writeRecords applies to suppress and hideArea.
    setBoolean(SectionPropertiesEnum.suppress, !archive.loadBoolean());
    setBoolean(SectionPropertiesEnum.hideArea, !archive.loadBoolean());
    setBoolean(SectionPropertiesEnum.newPageBefore, archive.loadBoolean());
    setBoolean(SectionPropertiesEnum.newPageAfter, archive.loadBoolean());
    setBoolean(SectionPropertiesEnum.keepTogether, archive.loadBoolean());
    setBoolean(SectionPropertiesEnum.suppressBlankSection, archive.loadBoolean());
    setBoolean(SectionPropertiesEnum.resetPageNAfter, archive.loadBoolean());
    setBoolean(SectionPropertiesEnum.printAtBottomOfPage, archive.loadBoolean());
    setBoolean(SectionPropertiesEnum.underlaySection, archive.loadBoolean());
    setColour(SectionPropertiesEnum.backgroundColour, archive.loadColour());
    
    // the following fields are optional, shorter records end early
    if (archive.getNBytesLeftInRecord() > 0)
    {
      setBoolean(SectionPropertiesEnum.reserveMinimumPageFooter, archive.loadBoolean());
    }
    
    
    // Each check reads at most one more field. For example, a record ending after
    // reserveMinimumPageFooter leaves indentAmount, cssClass, readOnly, relativePositions,
    // orientation, newPageAfterNVRecords and clampPageFooter holding whatever they held before.
    if (archive.getNBytesLeftInRecord() > 0)
    {
      setInt(SectionPropertiesEnum.indentAmount, archive.loadInt32());
    }
    
    if (archive.getNBytesLeftInRecord() > 0)
    {
      setString(SectionPropertiesEnum.cssClass, archive.loadString());
    }
    
    if (archive.getNBytesLeftInRecord() > 0)
    {
      setBoolean(SectionPropertiesEnum.readOnly, archive.loadBoolean());
    }
    
    if (archive.getNBytesLeftInRecord() > 0)
    {
      setBoolean(SectionPropertiesEnum.relativePositions, archive.loadBoolean());
    }
    // These three fields share one check because writeRecords always emits them together.
    if (archive.getNBytesLeftInRecord() > 0)
    {
      setInt(SectionPropertiesEnum.orientation, archive.loadInt8u());
    	setInt(SectionPropertiesEnum.newPageAfterNVRecords, archive.loadInt32());
    	setBoolean(SectionPropertiesEnum.clampPageFooter, archive.loadBoolean());
    }

    // Finishes the inner record before the formula records are read, so reading resumes after it
    // even when it holds more fields than this reader knows.
    archive.skipRestOfRecord();
    
    FieldDefinitionArchiver fieldManager = (FieldDefinitionArchiver)rp.getFieldManager();
    FormatFormulaFieldDefinition formula = null;
    
    // The first ten formula records are required and are read in writeRecords' order.
    setSuppressFormula(fieldManager.loadFormulaRecord(archive));
    setHideAreaFormula(fieldManager.loadFormulaRecord(archive));
    setNewPageBeforeFormula(fieldManager.loadFormulaRecord(archive));
    setNewPageAfterFormula(fieldManager.loadFormulaRecord(archive));
    setKeepTogetherFormula(fieldManager.loadFormulaRecord(archive));
    setSuppressBlankSectionFormula(fieldManager.loadFormulaRecord(archive));
    setResetPageNAfterFormula(fieldManager.loadFormulaRecord(archive));
    setPrintAtBottomOfPageFormula(fieldManager.loadFormulaRecord(archive));
    setUnderlaySectionFormula(fieldManager.loadFormulaRecord(archive));
    setBackgroundColourFormula(fieldManager.loadFormulaRecord(archive));
    // Later formula records are guarded the same way as the optional values, so a record that
    // stops here keeps the current indent formula.
    if (archive.getNBytesLeftInRecord() > 0)
    {
    	formula = fieldManager.loadFormulaRecord(archive);
      setIndentAmountFormula(formula);
    }
    
    if (archive.getNBytesLeftInRecord() > 0)
    {
    	formula = fieldManager.loadFormulaRecord(archive);
      setCssClassFormula(formula);
    }

	// The newPageAfterNVRecords and clampPageFooter formulas are read as a pair, matching their
	// adjacent writes.
	if (archive.getNBytesLeftInRecord() > 0)
	{
		setNewPageAfterNVRecordsFormula(fieldManager.loadFormulaRecord(archive));
		setClampPageFooterFormula(fieldManager.loadFormulaRecord(archive));
	}
	
    // Ends the outer record opened at the start.
    archive.skipRestOfRecord();
  }
  

  
  @Override
  void saveToArchive(IOutputArchive archive) throws SaveLoadException, ArchiveException {
	  
	// All twelve formulas come before any value, in the order loadFromArchive reads them back. The
	// suppressBlankSection formula is not among them.
	FormulaFieldDefinition.saveFormula(archive, getSuppressFormula());
	FormulaFieldDefinition.saveFormula(archive, getNewPageBeforeFormula());
	FormulaFieldDefinition.saveFormula(archive, getNewPageAfterFormula());
	FormulaFieldDefinition.saveFormula(archive, getKeepTogetherFormula());
	FormulaFieldDefinition.saveFormula(archive, getResetPageNAfterFormula());
	FormulaFieldDefinition.saveFormula(archive, getPrintAtBottomOfPageFormula());
	FormulaFieldDefinition.saveFormula(archive, getUnderlaySectionFormula());
	FormulaFieldDefinition.saveFormula(archive, getBackgroundColourFormula());
	FormulaFieldDefinition.saveFormula(archive, getIndentAmountFormula());
	FormulaFieldDefinition.saveFormula(archive, getCssClassFormula());
	FormulaFieldDefinition.saveFormula(archive, getNewPageAfterNVRecordsFormula());
	FormulaFieldDefinition.saveFormula(archive, getClampPageFooterFormula());
    
    // In this form hideArea is written first and unnegated, unlike in writeRecords;
    // loadFromArchive reads it first as well.
    archive.storeBoolean(isHideArea());
    
    
    archive.storeBoolean(isSuppressed());
    archive.storeBoolean(isNewPageBefore());
    archive.storeBoolean(isNewPageAfter());
    archive.storeBoolean(isKeepTogether());
    archive.storeBoolean(isSuppressBlankSection());
    archive.storeBoolean(isResetPageNAfter());
    archive.storeBoolean(isPrintAtBottomOfPage());
    archive.storeBoolean(isUnderlaySection());
    archive.storeColour(getBackgroundColour());
    archive.storeBoolean(isReserveMinimumPageFooter());
    archive.storeInt32(getIndentAmount());
    archive.storeString(getCssClass());
    archive.storeBoolean(isReadOnly());
    archive.storeBoolean(isRelativePositions());
    // Writes the enum's int rather than the raw stored value, still as one unsigned byte.
    archive.storeInt8u(getOrientation().intValue());
    archive.storeInt32(getNewPageAfterNVRecords());
    archive.storeBoolean(isClampPageFooter());
  }  
  
  
  @Override
  void loadFromArchive(IInputArchive inputArchive, IFieldManager fieldManager) throws SaveLoadException, ArchiveException {
	  
    // A null result from loadFormula leaves the formula already held under that key in place
    // rather than clearing it.
    FormatFormulaFieldDefinition formula;
    
	formula = (FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(inputArchive, fieldManager, this);
    if(formula != null) {
      setSuppressFormula(formula);
    }
    
    formula = (FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(inputArchive, fieldManager, this);
    if(formula != null) {
      setNewPageBeforeFormula(formula);
    }
    
    formula = (FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(inputArchive, fieldManager, this);
    if(formula != null) {
      setNewPageAfterFormula(formula);
    }
    
    formula = (FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(inputArchive, fieldManager, this);
    if(formula != null) {
      setKeepTogetherFormula(formula);
    }
    
    formula = (FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(inputArchive, fieldManager, this);
    if(formula != null) {
      setResetPageNAfterFormula(formula);
    }
    
    formula = (FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(inputArchive, fieldManager, this);
    if(formula != null) {
      setPrintAtBottomOfPageFormula(formula);
    }
    
    formula = (FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(inputArchive, fieldManager, this);
    if(formula != null) {
      setUnderlaySectionFormula(formula);
    }
    
    formula = (FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(inputArchive, fieldManager, this);
    if(formula != null) {
      setBackgroundColourFormula(formula);
    }
    
    formula = (FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(inputArchive, fieldManager, this);
    if(formula != null) {
      setIndentAmountFormula(formula);
    }
    
    formula = (FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(inputArchive, fieldManager, this);
    if(formula != null) {
      setCssClassFormula(formula);
    }
    
    formula = (FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(inputArchive, fieldManager, null);
    if(formula != null) {
      setNewPageAfterNVRecordsFormula(formula);
    }
    
    formula = (FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(inputArchive, fieldManager, null);
    if(formula != null) {
    	setClampPageFooterFormula(formula);
    }
    
    // Values follow all the formulas and are read unconditionally: this form has no optional
    // fields, so a shorter archive cannot be read.
    setHideArea(inputArchive.loadBoolean());
    
    
    
    setSuppress(inputArchive.loadBoolean());
    setNewPageBefore(inputArchive.loadBoolean());
    setNewPageAfter(inputArchive.loadBoolean());
    setKeepTogether(inputArchive.loadBoolean());
    setSuppressBlankSection(inputArchive.loadBoolean());
    setResetPageNAfter(inputArchive.loadBoolean());
    setPrintAtBottomOfPage(inputArchive.loadBoolean());
    setUnderlaySection(inputArchive.loadBoolean());
    setBackgroundColour(inputArchive.loadColour());
    setReserveMinimumPageFooter(inputArchive.loadBoolean());
    setIndentAmount(inputArchive.loadInt32());
    setCssClass(inputArchive.loadString());
    setReadOnly(inputArchive.loadBoolean());
    setRelativePositions(inputArchive.loadBoolean());
    setOrientation(inputArchive.loadInt8u());
    setNewPageAfterNVRecords(inputArchive.loadInt32());
    setClampPageFooter(inputArchive.loadBoolean());
  }  
  
  /**
   * Compares every value and also the defaults vector, so two instances with equal values but
   * different difference masks are not equal. A null CSS class is equal only to another null CSS
   * class.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    
    if ((obj == null) || (getClass() != obj.getClass()))
    {
      return false;
    }
    
    SectionProperties other = (SectionProperties)obj;
    
    // Orientation is compared as the enum from fromInt. freeFormPlacement takes no part in the
    // comparison.
    return (isSuppressed() == other.isSuppressed()) && (isHideArea() == other.isHideArea()) && 
      (isNewPageBefore() == other.isNewPageBefore()) && (isNewPageAfter() == other.isNewPageAfter()) && 
      (isKeepTogether() == other.isKeepTogether()) && (isSuppressBlankSection() == other.isSuppressBlankSection()) && 
      (isResetPageNAfter() == other.isResetPageNAfter()) && 
      (isPrintAtBottomOfPage() == other.isPrintAtBottomOfPage()) && (isUnderlaySection() == other.isUnderlaySection()) && 
      (EqualsUtil.areEqual(getBackgroundColour(), other.getBackgroundColour())) && 
      (getIndentAmount() == other.getIndentAmount()) && (EqualsUtil.areEqual(getCssClass(), other.getCssClass())) && 
      (isReserveMinimumPageFooter() == other.isReserveMinimumPageFooter()) && (isReadOnly() == other.isReadOnly()) &&
      (isRelativePositions() == other.isRelativePositions()) && 
      (getDefaultsVector() == other.getDefaultsVector()
       && getOrientation() == other.getOrientation()
       && getNewPageAfterNVRecords() == other.getNewPageAfterNVRecords()
       && isClampPageFooter() == other.isClampPageFooter()
       );
      
  }
  
  @Override
  public int hashCode()
  {
    // Mixes the same values that equals compares, using the 17/37 scheme: after the first step the
    // result is 37 * 17 + h = 629 + h, where h is the hash of isSuppressed().
    int result = 17; 
    result = 37 * result + EqualsUtil.getHashCode(isSuppressed());
    result = 37 * result + EqualsUtil.getHashCode(isHideArea());
    result = 37 * result + EqualsUtil.getHashCode(isNewPageBefore());
    result = 37 * result + EqualsUtil.getHashCode(isNewPageAfter());
    result = 37 * result + EqualsUtil.getHashCode(isKeepTogether());
    result = 37 * result + EqualsUtil.getHashCode(isSuppressBlankSection());
    result = 37 * result + EqualsUtil.getHashCode(isResetPageNAfter());
    result = 37 * result + EqualsUtil.getHashCode(isPrintAtBottomOfPage());
    result = 37 * result + EqualsUtil.getHashCode(isUnderlaySection());
    result = 37 * result + EqualsUtil.getHashCode(getBackgroundColour());
    result = 37 * result + getIndentAmount();
    result = 37 * result + EqualsUtil.getHashCode(getCssClass());
    result = 37 * result + EqualsUtil.getHashCode(isReserveMinimumPageFooter());
    result = 37 * result + EqualsUtil.getHashCode(isReadOnly());
    result = 37 * result + EqualsUtil.getHashCode(isRelativePositions());
    result = 37 * result + getDefaultsVector();
    // Uses the raw orientation int, while equals compares the enum built from it.
    result = 37 * result + getOrientationValue();
    result = 37 * result + EqualsUtil.getHashCode(getNewPageAfterNVRecords());
    result = 37 * result + EqualsUtil.getHashCode(isClampPageFooter());
    return result;
  }
  
  @Override
  public String toString()
  {
    StringBuilder toReturn = new StringBuilder();
    toReturn.append("SectionProperties [isSuppressed=").append(isSuppressed()).append(", ");
    toReturn.append("hidingArea=").append(isHideArea()).append(", ");
    toReturn.append("newPageBefore=").append(isNewPageBefore()).append(", ");
    toReturn.append("newPageAfter=").append(isNewPageAfter()).append(", ");
    toReturn.append("keepTogether=").append(isKeepTogether()).append(", ");
    toReturn.append("suppressBlankSection=").append(isSuppressBlankSection()).append(", ");
    toReturn.append("resetPageNAfter=").append(isResetPageNAfter()).append(", ");
    toReturn.append("printAtBottomOfPage=").append(isPrintAtBottomOfPage()).append(", ");
    toReturn.append("isUnderlaySection=").append(isUnderlaySection()).append(", ");
    toReturn.append("backColour=").append(getBackgroundColour()).append(", ");
    toReturn.append("indentAmount=").append(getIndentAmount()).append(", ");
    toReturn.append("cssClass=").append(getCssClass()).append(", ");
    toReturn.append("wantReserveMinimumPageFooter=").append(isReserveMinimumPageFooter()).append(", ");
    toReturn.append("readOnly=").append(isReadOnly()).append(", ");
    toReturn.append("relativePositions=").append(isRelativePositions()).append(", ");
    // The mask is printed in hex, so a vector of 0x208 shows as "208".
    toReturn.append("defaultsVector=").append(Integer.toHexString(getDefaultsVector()));
    toReturn.append("needNewPageAfterNVRecords=").append(getNewPageAfterNVRecords()).append(",");
    toReturn.append("needClampPageFooter=").append(isClampPageFooter()).append(",");
    toReturn.append("orientation=").append(getOrientation().toString()).append("]");
    return toReturn.toString();
  }
}
