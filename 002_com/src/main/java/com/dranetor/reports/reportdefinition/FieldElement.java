package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.dranetor.reports.common.A.L;
import com.dranetor.reports.common.A.V;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.FontManager;
import com.dranetor.reports.common.IDependeeChangedListener;
import com.dranetor.reports.common.LogicalFont;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.enums.MissingFeatureType;

import java.awt.Color;
import java.util.Set;

import org.apache.log4j.Logger;

public class FieldElement extends ParagraphElement {
  private final static Logger logger = Logger.getLogger(FieldElement.class); 

  private FieldDefinition fieldDefinition = null;
  private FieldProperties fieldProperties = null;

  // Only used by static methods within this class to pre-allocate a FieldElement prior to
  // initialising constructor parameters

  FieldElement()
  {
  }

  // create a new FieldElement object for the given field definition
  FieldElement(IReportDefinition reportDefinition, 
               FieldDefinition fieldDefinition,
               FontManager fontManager,
               LogicalFont logicalFont,
               Color fontColor,
               int characterSpacing)
  {
    super(fontManager, logicalFont, fontColor, characterSpacing);
    assert(fieldDefinition != null);

    // If we are inserting a new element (or pasting), use the System Default Formatting Properties, if it exists
    // Load will change it if necessary
    fieldProperties = SystemFieldProperties.getInstance(reportDefinition.getLocale(), fieldDefinition.getBaseValueType(), new FieldProperties()); 
    // the returned instance will never be null because we passed it an instance to use
    assert (fieldProperties != null); 

    // set the record to the appropriate FieldDefinition
    setFieldDefinition(fieldDefinition);
  }
    
  public FieldElement(FieldDefinition newFieldDefinition, FontColourProperties newFontColourProperties, 
        FieldProperties newFieldProperties, int characterSpacing)  {
    super(newFontColourProperties, characterSpacing);
    assert(newFieldDefinition != null);
    // A new FieldProperties is built from the argument instead of keeping the caller's object.
    this.fieldProperties = new FieldProperties(newFieldProperties);
    setFieldDefinition(newFieldDefinition);
  }

  static FieldElement CopyFieldElement(FieldElement src)
  {
      return CopyFieldElement(src, null, null);
  }

  static FieldElement CopyFieldElement(FieldElement src, FontColourProperties newProps, FieldProperties fieldProps)
  {
      FieldProperties newFieldProperties = fieldProps;
      FontColourProperties newFontColorProperties = newProps;
      // A null argument means the source's value is copied; a non-null one is used as given. The
      // field definition is always shared with the source.
      if (newFontColorProperties == null)
      {
          FontColourProperties srcFontColorProps = src.getFontColour();
          newFontColorProperties = new FontColourProperties(srcFontColorProps);
      }
      if (newFieldProperties == null)
      {
          FieldProperties srcFieldProperties = src.getFieldProperties();
          newFieldProperties = new FieldProperties(srcFieldProperties);
      }
      return new FieldElement(src.getFieldDefinition(), newFontColorProperties, newFieldProperties, src.getCharacterSpacing()); 
  }

  /**
   * Clean up.
   */
  void dispose()
  {
    // Dispose of our base class
    super.dispose();
  }

  public FieldDefinition getFieldDefinition()
  {
     return this.fieldDefinition;
  }

  // Replace the field definition displayed by this element.
  void setFieldDefinition(FieldDefinition newFieldDefinition)
  {
    this.fieldDefinition = FieldDefinition.SetFieldDefinition(this.fieldDefinition, newFieldDefinition, this);
  }

  public FieldProperties getFieldProperties()
  {
      return fieldProperties;
  }

  void setFieldProperties(FieldProperties newProperties)
  {
      fieldProperties = newProperties;
  }

  /**
   * Passes the field definition being formatted on to the font/colour properties
   * and the field properties.
   * @param newFieldDefinition the field definition being formatted
   */
  void setFieldDefinitionBeingFormatted(FieldDefinition newFieldDefinition)
  {
    if (this.getFontColour() != null)
    {
      this.getFontColour().setFieldDefinitionBeingFormatted(newFieldDefinition);
    }
    if (this.fieldProperties != null)
    {
      this.fieldProperties.setFieldDefinitionBeingFormatted(newFieldDefinition);
    }
  }

  /**
   * @see ParagraphElement#getText()
   */
  String getText()
  {
    return "";
  }
  
  /**
   * @see ParagraphElement#getLength()
   */
  public int getLength()
  {
      // A field counts as length 2 in the paragraph even though getText returns an empty string.
      return 2;
  }

  /**
   * @see ParagraphElement#buildDependencyFieldSet(Set, DependencyFieldSetOptions)
   */
  void buildDependencyFieldSet(Set<FieldDefinition> setToUpdate, DependencyFieldSetOptions options)
  {
    super.buildDependencyFieldSet(setToUpdate, options);
    // fieldProperties must be set; an element made by the no-argument constructor and not yet
    // loaded throws here.
    this.fieldProperties.buildDependencyFieldSet(setToUpdate, options);
    FieldDefinition.BuildDependencyFieldSet(this.fieldDefinition, setToUpdate, options);
  }

  /**
  * @see ParagraphElement#saveContentsIn(IOutputArchive)
  */
  void saveContentsIn(IOutputArchive archive) throws SaveLoadException, ArchiveException
  {
    // The order is field properties, field definition, then character spacing, and loadFrom reads
    // them in that order.
    super.saveContentsIn(archive);
    // save class members
    this.fieldProperties.saveContentsIn(archive);
    // Now save the field definition pointed to by this object
    this.fieldDefinition.saveContentsIn(archive);
    // save the character spacing
    archive.storeInt32(this.getCharacterSpacing());
  }

  /**
   * @see ParagraphElement#loadFrom(IInputArchive, Section)
   */
  void loadFrom(IInputArchive archive, Section parentObject) throws SaveLoadException, ArchiveException 
  {
    super.loadFrom(archive, parentObject);
    ReportDefinition reportDef = (ReportDefinition)parentObject.getReportDefinition();
    FieldManager fm = (FieldManager)reportDef.getFieldManager();
    // Always true, so the report is always told its structure changed once loading ends.
    boolean bReportChanged = true;
    // notify report definition that we are about to change
    reportDef.beginChangingReportStructure();
    // FieldProperties are read before the field definition
    fieldProperties = new FieldProperties();
    try
    {
      fieldProperties.loadFrom(archive, fm);
    }
    catch (CrystalException e)
    {
        // CrystalException is wrapped so callers only see the exceptions this method declares.
        throw new ArchiveException("", e);
    }
    finally
    {
      try
      {
        // Called in finally so every beginChangingReportStructure is paired with an end call, even
        // when loading the properties throws.
        reportDef.endChangingReportStructure(bReportChanged);
      }
      catch(ReportDefinitionException reportDefException)
      {
          // the failure is only logged here
          logger.error("Failed to notify report definition that we have finished changing", reportDefException);
      }
    }

    FieldDefinition fieldDefTemp = fm.loadFieldDefinition(archive, parentObject);
    setFieldDefinition(fieldDefTemp);
    int charSpacing = archive.loadInt32();
    setCharacterSpacing(charSpacing);
  }

  /**
   * Store this object to the specified <code>V</code>. 
   */
  protected void store(V archive, ReportDefinition reportDefinition) 
    throws SaveLoadException, ArchiveException
  {
    archive.A(8604, 3072, 1);

      // The write order here must match the read order in load: definition by index, section
      // specific, spacing, the mapping chunk, base class members, then field properties.
      FieldManager fieldManager = (FieldManager)this.fieldDefinition.getFieldManager();
      fieldManager.storeFieldDefinitionByIndex(this.fieldDefinition, archive);
    // nSectionSpecific (int32)
    int sectionSpecific = 0;
    // Always written as 0; load reads it back and discards it.
    archive.storeInt32(sectionSpecific);
    // nCharSpacing (int32)
    archive.storeInt32(this.getCharacterSpacing());
    // bMappingNeeded (bit)
    boolean mappingNeeded = fieldManager.isMappingNeeded(this.fieldDefinition);
    int index = fieldManager.getFieldDefinitionIndex(this.fieldDefinition);
    FieldDefinitionType fieldDefType = this.fieldDefinition.getDefinitionType();
    /* this is a code chunk */
    {
      archive.storeBoolean(mappingNeeded);
        // Written as unsigned 16 bits, so load reads it with loadInt16u.
        archive.storeInt16u(index);
      archive.storeEnum(fieldDefType.value());
      // Ends the mapping chunk; load calls archive.A() at the same point before reading base class
      // members.
      archive.A();
    }
    /* this is the super class OPF chunk */
    {
      super.storeObjectMembers(archive, reportDefinition);
    }

    // We'll save out the contents of the Field Properties
    fieldProperties.store(archive, reportDefinition);

      archive.A(8605, 3072, 0);
    archive.A();
  } 
  
  /**
   * Load a FieldElement from the specified <code>L</code>. 
   */
  static ParagraphElement Load(L archive, Paragraph paragraph, ReportDefinition reportDef) 
    throws SaveLoadException, ArchiveException
  {
      
      // The no-argument constructor leaves the field definition and properties null until load
      // fills them.
      FieldElement elem = new FieldElement();
      elem.load(archive, paragraph, reportDef);
      return elem;
  }

    protected void load(L archive, Paragraph paragraph, ReportDefinition reportDef) throws SaveLoadException, ArchiveException
    {
    // load expects a fresh element with no definition yet.
    assert(this.fieldDefinition == null);
    assert(reportDef != null);

    FieldManager fieldManager = (FieldManager)reportDef.getFieldManager();
    FieldDefinition fieldDefTemp = fieldManager.loadFieldDefinitionByIndex(archive);
    setFieldDefinition(fieldDefTemp);

    {
      // nSectionSpecific (int32)
      int sectionSpecific = archive.loadInt32();
    }

    // Character spacing is read only when archive.F() is positive; otherwise setCharacterSpacing
    // is not called and the element keeps whatever spacing the no-argument constructor left.
    if (archive.F() > 0) 
		{          
      // nCharSpacing (int32)
      int charSpacing = archive.loadInt32();
      setCharacterSpacing(charSpacing);
    }

    if (archive.F() > 0) 
		{
      {
        // bMappingNeeded (bit)
        boolean mappingNeeded = archive.loadBoolean();
        int index = archive.loadInt16u();
        int fieldDefType = archive.loadEnum();

        // The index and type pair replaces the definition loaded by index only when mappingNeeded
        // is set; if the field manager finds nothing for that pair, the earlier definition stays.
        if (mappingNeeded)
        {
            FieldDefinition fieldDefinition = fieldManager.getFieldDefinitionByIndex(FieldDefinitionType.from_int(fieldDefType), index);
          if (fieldDefinition != null) 
					{
            setFieldDefinition(fieldDefinition);
          }
        }
      }
    }

    archive.A();

    /* this is the super class OPF chunk */
    {
      super.loadObjectMembers(archive, reportDef);
    }

    // Make sure that the object that will have it's field properties loaded
    // has its field definition pointer set.
    fieldProperties = FieldProperties.Load(archive, reportDef, fieldDefinition.getBaseValueType());
    assert (fieldProperties != null);
    // The FieldProperties object creates the properties necessary to format
    // the specific type of field definition pointed to by this object,
    // hence we need to do any post-load operations on its formatting properties now.
    if (fieldProperties.isUseSystemDefaultFormatting() && fieldDefTemp != null) 
		{
        fieldProperties = SystemFieldProperties.getInstanceWithAllValueType(reportDef.getLocale(), fieldDefinition.getBaseValueType(), fieldProperties);
    }

    // indicate that this is how the FIELD should be formatted by default.
    setFieldDefinitionBeingFormatted(this.fieldDefinition);
    // Conditional formatting formulas on the font or field properties mark the document as using
    // conditionalFormattingFormulaInEmbeddedFields.
    if (getFontColour().hasFormattingFormulas() || fieldProperties.hasFormattingFormulas())
    {
        reportDef.getDocument().setMissingFeature(MissingFeatureType.conditionalFormattingFormulaInEmbeddedFields, true);
    }

	  archive.A(8605, 3072, 8001);

    archive.A();
  }
     
  public void dependeeChanged(Object dependee, ChangeType reason, Object p3)
  {
    // Events are expected only from the current field definition.
    assert(dependee == this.fieldDefinition);
    
    switch (reason)
    {
    // After this the element has no field definition, yet the event is still passed on to
    // listeners below.
    case toBeDeleted:
      // Remove ourselves from the FieldDefinition's dependent list,
      // i.e. remove the connection between the field definition and this field.
      this.fieldDefinition.removeDependent(this);
      // going away, so set this fieldDefinition to null
      this.fieldDefinition = null;
      break;
    // p3 carries the replacement definition.
    case mapFieldDefinition:
      assert(p3 instanceof FieldDefinition);
      this.setFieldDefinition((FieldDefinition)p3);
      break;
    default:
    	break;
    }
    
    // bubble out the event to any potential listeners.
    // This will also propagate the ChangeType.toBeDeleted event.
    changed(reason, p3);
  }

  /**
   * Re-binds a summary field bound to an area pair to the equivalent summary
   * field for the area pair of the given section.
   */
  void onChangedSection(Section section) {
      // Only summary fields tied to an area pair are rebound; the new definition keeps every
      // summary setting except the area pair, which comes from the section.
      if (section != null && this.fieldDefinition != null
              && this.fieldDefinition.isSummaryField()
              && ((SummaryFieldDefinition)fieldDefinition).getAreaPair() != null){
          IFieldManager fieldManager = section.getReportDefinition().getFieldManager();
          SummaryFieldDefinition summField = (SummaryFieldDefinition)this.fieldDefinition;
          
          //force fd to the local AreaPair
          FieldDefinition newSFD = fieldManager.getSummaryField(section.getAreaPair(),
              summField.getSummarizedField(),
              summField.getSummaryOperation(),
              summField.getSecondSummarizedField(),
              summField.getSummaryOperationParameter(),
              summField.getHierarchicalSummaryType(),
              summField.getSecondGroupLevelForPercentage(),
              summField.isPercentageSummary());
          setFieldDefinition(newSFD);
      }
    
  }

  void addDependentIfNecessary(IDependeeChangedListener changeListener)
  {
    // Adds the listener unconditionally; no check is made here.
    addDependent(changeListener);
  }
  
  void removeDependentIfNecessary(IDependeeChangedListener changeListener)
  {
    removeDependent(changeListener);
  }
}
