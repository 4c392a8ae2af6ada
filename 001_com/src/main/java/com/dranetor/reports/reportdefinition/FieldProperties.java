package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.value.ValueType;

import java.util.Locale;
import java.util.Set;

/** This class describes various properties for different types of fields.  In
 *  addition it includes system and common formatting properties.  
 */
public class FieldProperties
    extends FormatProperties<FieldPropertiesEnum>
    implements IFieldFormat {
  // Note that we are assuming here that the various sub property groups will be
  // non-null, even if they're empty
  private NumericFieldProperties numericProperties;
  private NumericFieldProperties secondNumericProperties;
  private BooleanFieldProperties booleanProperties;
  private DateFieldProperties dateProperties;
  private TimeFieldProperties timeProperties;
  private DateTimeFieldProperties dateTimeProperties;
  private StringFieldProperties stringProperties;
  // the display of hierarchy members (not part of the archived records)
  private MemberFieldProperties memberProperties = new MemberFieldProperties();

  /* Default constructor (using ", " as the separator)
   */
  public FieldProperties() {
    // Delegates with defaults on, so a new object starts with duplicates shown, system default
    // formatting on and ", " as the multi-value separator.
    this(true);
  }

  /** Create a field property object.
   * @param useDefaults whether to set the default property values.
   */
  public FieldProperties(boolean useDefaults) {
    // The enum class tells the base class which keys this object stores. getPropertyValueType maps
    // each key to its value type.
    super(FieldPropertiesEnum.class);

    // All seven sub property groups start out empty and non-null. Code later in this class calls
    // them without null checks, for example readRecords, writeRecords and loadFromArchive.
    numericProperties = new NumericFieldProperties();
    secondNumericProperties = new NumericFieldProperties();
    booleanProperties = new BooleanFieldProperties();
    dateProperties = new DateFieldProperties();
    timeProperties = new TimeFieldProperties();
    dateTimeProperties = new DateTimeFieldProperties();
    stringProperties = new StringFieldProperties();

    // With useDefaults false, none of the three enum values are set here.
    if (useDefaults == true) {
      setSuppressIfDuplicate(false);
      setSystemDefaultFormatting(true);
      setMultiValueSeparatorSymbol(", ");
    }
  }

  /** Create a field property object from the given values; null sub property
   * groups are replaced by empty ones.
   */
  public FieldProperties(boolean suppressIfDuplicate,
      boolean systemDefaultFormatting,
      NumericFieldProperties numericProperties,
      NumericFieldProperties secondNumericProperties,
      BooleanFieldProperties booleanProperties,
      DateFieldProperties dateProperties,
      TimeFieldProperties timeProperties,
      DateTimeFieldProperties dateTimeProperties,
      StringFieldProperties stringProperties) {
    super(FieldPropertiesEnum.class);

    setSuppressIfDuplicate(suppressIfDuplicate);
    setSystemDefaultFormatting(systemDefaultFormatting);
    // The separator is always ", " here. No parameter can change it.
    setMultiValueSeparatorSymbol(", ");

    // A null group is replaced by an empty one, so the non-null rule holds. A non-null group is
    // kept as given, not copied, so the caller and this object share it.
    if (numericProperties != null) {
      this.numericProperties = numericProperties;
    } else {
      this.numericProperties = new NumericFieldProperties();
    }
    if (secondNumericProperties != null) {
      this.secondNumericProperties = secondNumericProperties;
    } else {
      this.secondNumericProperties = new NumericFieldProperties();
    }
    if (booleanProperties != null) {
      this.booleanProperties = booleanProperties;
    } else {
      this.booleanProperties = new BooleanFieldProperties();
    }
    if (dateProperties != null) {
      this.dateProperties = dateProperties;
    } else {
      this.dateProperties = new DateFieldProperties();
    }
    if (timeProperties != null) {
      this.timeProperties = timeProperties;
    } else {
      this.timeProperties = new TimeFieldProperties();
    }
    if (dateTimeProperties != null) {
      this.dateTimeProperties = dateTimeProperties;
    } else {
      this.dateTimeProperties = new DateTimeFieldProperties();
    }
    if (stringProperties != null) {
      this.stringProperties = stringProperties;
    } else {
      this.stringProperties = new StringFieldProperties();
    }
  }

  /** Create a field property object from another field property object.
   * The sub property groups are copied as well.
   * @param field Field property object to copy from.
   */
  public FieldProperties(FieldProperties field) {
    this(field, true);
  }

  /** Constructor that either copies the sub properties or shares them with
   * the given object so that they can be set directly.
   */
  private FieldProperties(FieldProperties field, boolean fillProperties) {
    // When fillProperties is false, both objects share the seven groups, and a change made through
    // one shows in the other. getCurrentFormatProperties uses this mode and then replaces every
    // group reference on the new object.
    super(FieldPropertiesEnum.class);

    // copy our enum values from base class:
    this.copyFrom(field);

    if (fillProperties) {
      // Each group is rebuilt through its own copy constructor, so later changes to the copy leave
      // the source groups as they were.
      numericProperties = new NumericFieldProperties(field.numericProperties);
      secondNumericProperties = new NumericFieldProperties(field.secondNumericProperties);
      booleanProperties = new BooleanFieldProperties(field.booleanProperties);
      dateProperties = new DateFieldProperties(field.dateProperties);
      timeProperties = new TimeFieldProperties(field.timeProperties);
      dateTimeProperties = new DateTimeFieldProperties(field.dateTimeProperties);
      stringProperties = new StringFieldProperties(field.stringProperties);
      memberProperties = new MemberFieldProperties(field.memberProperties);
    } else {
      numericProperties = field.numericProperties;
      secondNumericProperties = field.secondNumericProperties;
      booleanProperties = field.booleanProperties;
      dateProperties = field.dateProperties;
      timeProperties = field.timeProperties;
      dateTimeProperties = field.dateTimeProperties;
      stringProperties = field.stringProperties;
      memberProperties = field.memberProperties;
    }
  }

  /** Gets a format property value (based on type)
   * 
   * @param formatPropertiesType
   * @return {@link FormatPropertyType}
   */
  @Override
  public FormatPropertyType getPropertyValueType(FieldPropertiesEnum formatPropertiesType) {
    return formatPropertiesType.getType();
  }

  /** Gets and sets the whether or not the field should be suppressed if it is a duplicate.
   */
  public boolean getSuppressIfDuplicate() {
    return getBooleanValue(FieldPropertiesEnum.suppressIfDuplicate);
  }

  /**
   * Setters are package-private. Outside the package these values are read-only.
   */
  void setSuppressIfDuplicate(boolean value) {
    setBoolean(FieldPropertiesEnum.suppressIfDuplicate, value);
  }

  /** Gets and sets whether the system default formatting is used for the field.
   */
  public boolean getSystemDefaultFormatting() {
    return getBooleanValue(FieldPropertiesEnum.systemDefaultFormatting);
  }

  void setSystemDefaultFormatting(boolean value) {
    setBoolean(FieldPropertiesEnum.systemDefaultFormatting, value);
  }

  /** Gets and sets the symbol used between values in a multi-value field.
   */
  public String getMultiValueSeparatorSymbol() {
    return getStringValue(FieldPropertiesEnum.multiValueSeparatorSymbol);
  }

  void setMultiValueSeparatorSymbol(String symbol) {
    setString(FieldPropertiesEnum.multiValueSeparatorSymbol, symbol);
  }

  /**
   * Whether a multi-value or range parameter field shows a single value instead of all its values
   * (FormattedMultiValueParameterObject). No property holds it: all values are shown, joined by the
   * multi-value separator symbol.
   */
  public boolean isSingleValueDisplay() {
    return SINGLE_VALUE_DISPLAY;
  }

  private static final boolean SINGLE_VALUE_DISPLAY = false;

  /**
   * The font and colour of the field style itself. Field properties hold none: the field object
   * keeps its own font and colour, written with the object's style.
   */
  public FontColourProperties getFontColourProperties() {
    return FONT_COLOUR_PROPERTIES;
  }

  private static final FontColourProperties FONT_COLOUR_PROPERTIES = null;

  /** Gets and sets the suppress if duplicate formula.
   */
  public FormatFormulaFieldDefinition getSuppressIfDuplicateFormula() {
    return getFormulaDefinition(FieldPropertiesEnum.suppressIfDuplicate);
  }

  void setSuppressIfDuplicateFormula(FormatFormulaFieldDefinition def) {
    setFormulaDefinition(FieldPropertiesEnum.suppressIfDuplicate, def);
  }

  /** Returns the numeric properties. */
  public NumericFieldProperties getNumericProperties() {
    return numericProperties;
  } 

  /** Returns the NumericFieldProperties for the second numeric group, the currency format.
   * @return the second numeric properties
   */
  public NumericFieldProperties getCurrencyFieldProperties() {
    return secondNumericProperties;
  }

  /** Returns the boolean properties. */
  public BooleanFieldProperties getBooleanProperties() {
    return booleanProperties;
  }

  /** Returns the date properties. */
  public DateFieldProperties getDateProperties() {
    return dateProperties;
  }

  /** Returns the time properties. */
  public TimeFieldProperties getTimeProperties() {
    return timeProperties;
  }

  /** Returns the date-time properties. */
  public DateTimeFieldProperties getDateTimeProperties() {
    return dateTimeProperties;
  }

  /** Returns the string properties. */
  public StringFieldProperties getStringProperties() {
    return stringProperties;
  }

  /** Returns the properties of hierarchy member display. */
  public MemberFieldProperties getMemberFieldProperties() {
    return memberProperties;
  }

  /**
   * The base class and every group get the same field definition, so formulas in any group resolve
   * against the same field.
   */
  @Override
  void setFieldDefinitionBeingFormatted(FieldDefinition fd) {
    super.setFieldDefinitionBeingFormatted(fd);

    if (numericProperties != null) {
      numericProperties.setFieldDefinitionBeingFormatted(fd);
    }
    if (secondNumericProperties != null) {
      secondNumericProperties.setFieldDefinitionBeingFormatted(fd);
    }
    if (booleanProperties != null) {
      booleanProperties.setFieldDefinitionBeingFormatted(fd);
    }
    if (dateProperties != null) {
      dateProperties.setFieldDefinitionBeingFormatted(fd);
    }
    if (timeProperties != null) {
      timeProperties.setFieldDefinitionBeingFormatted(fd);
    }
    if (dateTimeProperties != null) {
      dateTimeProperties.setFieldDefinitionBeingFormatted(fd);
    }
    if (stringProperties != null) {
      stringProperties.setFieldDefinitionBeingFormatted(fd);
    }
  }

  /**
   * The report object is pushed down to every group in the same way as the field definition.
   */
  @Override
  void setReportObjectBeingFormatted(ReportObject ro) {
    super.setReportObjectBeingFormatted(ro);

    if (numericProperties != null) {
      numericProperties.setReportObjectBeingFormatted(ro);
    }
    if (secondNumericProperties != null) {
      secondNumericProperties.setReportObjectBeingFormatted(ro);
    }
    if (booleanProperties != null) {
      booleanProperties.setReportObjectBeingFormatted(ro);
    }
    if (dateProperties != null) {
      dateProperties.setReportObjectBeingFormatted(ro);
    }
    if (timeProperties != null) {
      timeProperties.setReportObjectBeingFormatted(ro);
    }
    if (dateTimeProperties != null) {
      dateTimeProperties.setReportObjectBeingFormatted(ro);
    }
    if (stringProperties != null) {
      stringProperties.setReportObjectBeingFormatted(ro);
    }
  }

  /** Collects all the field definitions that this field formatting is dependent on
   * into the given set.
   */
  @Override
  public void collectDependencyFields(Set<FieldDefinition> set, DependencyFieldSetOptions options) {
    // The set is shared, so fields from the base properties and from all groups gather in one set.
    super.collectDependencyFields(set, options);

    if (numericProperties != null) {
      numericProperties.collectDependencyFields(set, options);
    }
    if (secondNumericProperties != null) {
      secondNumericProperties.collectDependencyFields(set, options);
    }
    if (booleanProperties != null) {
      booleanProperties.collectDependencyFields(set, options);
    }
    if (dateProperties != null) {
      dateProperties.collectDependencyFields(set, options);
    }
    if (timeProperties != null) {
      timeProperties.collectDependencyFields(set, options);
    }
    if (dateTimeProperties != null) {
      dateTimeProperties.collectDependencyFields(set, options);
    }
    if (stringProperties != null) {
      stringProperties.collectDependencyFields(set, options);
    }
  }

  /**
   * Returns whether any of the enum values of the format properties (including pieces) are dependent on the row
   * data in any way (formulas, summaries, etc).
   */
  @Override
  public boolean hasRowDependentProperties() {
    return super.hasRowDependentProperties() || hasCustomizedSubProperties();
  }
  
  /**
   * Despite its name, this reports whether any group depends on the row. The same test drives
   * hasRowDependentProperties and getCurrentFormatProperties.
   */
  private boolean hasCustomizedSubProperties() {
    return 
      (numericProperties != null && numericProperties.hasRowDependentProperties()) ||
      (secondNumericProperties != null && secondNumericProperties.hasRowDependentProperties()) ||
      (booleanProperties != null && booleanProperties.hasRowDependentProperties()) ||
      (dateProperties != null && dateProperties.hasRowDependentProperties()) ||
      (timeProperties != null && timeProperties.hasRowDependentProperties()) ||
      (dateTimeProperties != null && dateTimeProperties.hasRowDependentProperties()) ||
      (stringProperties != null && stringProperties.hasRowDependentProperties());
  }

  /** Returns a new field properties object that has the system properties applied
   * if requested.  Otherwise it returns the original object.
   * @param rd Report definition that under which you want to apply the properties
   * @param field Field definition that these properties are to be applied to.
   */
  FieldProperties resolveSystemProperties(IReportDefinition rd, FieldDefinition field) {
    
    // Returns either a new object from SystemFieldProperties or this object itself. Callers must
    // not assume they got a copy they can change.
    if (getSystemDefaultFormatting()) {
      Locale locale = rd.getLocale();
      FieldProperties sys = null;
      
      // Group name fields get system formatting for every value type (forImport). All other
      // fields use forExport, which keeps only their own value type's formatting.
      if (field instanceof GroupNameFieldDefinition) {
        sys = SystemFieldProperties.forImport(locale, field.getValueType(), this);
      } else {
        sys = SystemFieldProperties.forExport(locale, field.getValueType(), this);
      }
      return sys;
    } else {
      return this;
    }
  }

  /** Overridden from FormatProperties.
   */
  @Override
  public FormatProperties getCurrentFormatProperties(IRow row)
    throws FieldFetchException {
    // Check if the (field properties) object itself is dependent on row-dependent fields
    FieldProperties fieldProps = (FieldProperties)super.getCurrentFormatProperties(row);

    // Also check if the sub properties are row dependent
    boolean customize = hasCustomizedSubProperties();

    // Fast path: nothing depends on the row, so the shared object is returned. Callers must not
    // change the result.
    if (fieldProps == this && !customize) {
      // Neither the base properties nor the sub properties depend on the row.
      return fieldProps;
    }

    // Each group starts as the current one, so groups whose per-row method returns the same
    // instance stay shared.
    NumericFieldProperties newNumericProps = numericProperties;
    NumericFieldProperties newSecondNumericProps = secondNumericProperties;
    BooleanFieldProperties newBooleanProps = booleanProperties;
    DateFieldProperties newDateProps = dateProperties;
    TimeFieldProperties newTimeProps = timeProperties;
    DateTimeFieldProperties newDateTimeProps = dateTimeProperties;
    StringFieldProperties newStringProps = stringProperties;

    // Resolve the row dependent sub properties
    if (customize) {
      // Each group type names its per-row method differently. All seven have to be resolved here.
      if (numericProperties != null) {
        newNumericProps = numericProperties.getForRow(row);
      }
      if (secondNumericProperties != null) {
        newSecondNumericProps = secondNumericProperties.getForRow(row);
      }
      if (booleanProperties != null) {
        newBooleanProps = booleanProperties.forRow(row);
      }
      if (dateProperties != null) {
        newDateProps = dateProperties.getCurrentDateProperties(row);
      }
      if (timeProperties != null) {
        newTimeProps = timeProperties.getPropertiesForRow(row);
      }
      if (dateTimeProperties != null) {
        newDateTimeProps = dateTimeProperties.getCurrentDateTimeFieldProperties(row);
      }
      if (stringProperties != null) {
        newStringProps = stringProperties.forRow(row);
      }
    }

    // Check if the parent is dependent on row dependent fields, or changed
    // the sub properties
    if (fieldProps == this &&
        newNumericProps == numericProperties &&
        newSecondNumericProps == secondNumericProperties &&
        newBooleanProps == booleanProperties &&
        newDateProps == dateProperties &&
        newTimeProps == timeProperties &&
        newDateTimeProps == dateTimeProperties &&
        newStringProps == stringProperties) {
        // If there's no parent row dependent properties, and no changes in
        // sub properties, just return this
      return fieldProps;
    }

    // This branch runs only when the base class returned this and at least one group changed. The
    // copy shares the groups for now, and its enum values fall back to this object through the
    // parent link.
    if (fieldProps == this) {
      // Create a duplicate --- inheriting parent for the base field properties
      // (the enum props)
      fieldProps = new FieldProperties(this, false);
      fieldProps.setParentProperties(this);
    }

    // fieldProps is never this at this point, so these assignments change only the row-specific
    // object.
    fieldProps.numericProperties = newNumericProps;
    fieldProps.secondNumericProperties = newSecondNumericProps;
    fieldProps.booleanProperties = newBooleanProps;
    fieldProps.dateProperties = newDateProps;
    fieldProps.timeProperties = newTimeProps;
    fieldProps.dateTimeProperties = newDateTimeProps;
    fieldProps.stringProperties = newStringProps;

    return fieldProps;
  }

  /** Given a row, get the row customized field properties
   * 
   */
  public FieldProperties getCurrentFieldProperties(IRow row)
    throws FieldFetchException {

    return (FieldProperties)getCurrentFormatProperties(row);
  }

  @Override
  FieldProperties createCopy(boolean copyFormulas) {
    return new FieldProperties(copyFormulas);
  }

  @Override
  void copyStateFrom(FormatProperties f) {
    // nothing extra to copy over
  }

  /** Save this field properties object to an archive.
   * @param archive Output archive to save to.
   * @exception SaveLoadException for save problems
   * @exception ArchiveException for archive problems
   */
  @Override
  void saveToArchive(IOutputArchive archive)
    throws SaveLoadException, ArchiveException {
    // Archive layout: two booleans, the duplicate formula, then a presence flag and body for each
    // of the seven groups. loadFromArchive must read in exactly this order. The multi-value
    // separator is not stored.
    archive.storeBoolean(getSuppressIfDuplicate());
    archive.storeBoolean(getSystemDefaultFormatting());

    FormulaFieldDefinition.saveFormula(archive,
                                           getSuppressIfDuplicateFormula());

    // store all the value elements
    boolean hasIt = (getNumericProperties() != null);
    // The presence flag lets the loader tell whether a group body follows.
    archive.storeBoolean(hasIt);
    if (hasIt) {
      getNumericProperties().saveToArchive(archive);
    }
    hasIt = (getCurrencyFieldProperties() != null);
    archive.storeBoolean(hasIt);
    if (hasIt) {
      getCurrencyFieldProperties().saveToArchive(archive);
    }
    hasIt = (getBooleanProperties() != null);
    archive.storeBoolean(hasIt);
    if (hasIt) {
      getBooleanProperties().saveToArchive(archive);
    }
    hasIt = (getDateProperties() != null);
    archive.storeBoolean(hasIt);
    if (hasIt) {
      getDateProperties().saveToArchive(archive);
    }
    hasIt = (getTimeProperties() != null);
    archive.storeBoolean(hasIt);
    if (hasIt) {
      getTimeProperties().saveToArchive(archive);
    }
    hasIt = (getDateTimeProperties() != null);
    archive.storeBoolean(hasIt);
    if (hasIt) {
      getDateTimeProperties().saveToArchive(archive);
    }
    hasIt = (getStringProperties() != null);
    archive.storeBoolean(hasIt);
    if (hasIt) {
      getStringProperties().saveToArchive(archive);
    }
  }

  /** Restore this field properties object from an archive.
   * @param archive Input archive to read from.
   * @param fm field state information
   */
  @Override
  void loadFromArchive(IInputArchive archive,
                       com.dranetor.reports.reportdefinition.IFieldManager fm)
    throws SaveLoadException, ArchiveException {
    // Reads in the same order as saveToArchive: two booleans, the formula, then seven flagged
    // groups.
    setSuppressIfDuplicate(archive.loadBoolean());
    setSystemDefaultFormatting(archive.loadBoolean());

    // read in the formula field for "suppress if duplicate"
    setSuppressIfDuplicateFormula((FormatFormulaFieldDefinition)
                                  FormulaFieldDefinition.loadFormula(archive, fm, null));

    // load value elements:
    if (archive.loadBoolean()) {
      // A group is loaded into the existing object. A group whose flag is false keeps whatever
      // state the constructor gave it.
      numericProperties.loadFromArchive(archive, fm);
    }
    if (archive.loadBoolean()) {
      secondNumericProperties.loadFromArchive(archive, fm);
    }
    if (archive.loadBoolean()) {
      booleanProperties.loadFromArchive(archive, fm);
    }
    if (archive.loadBoolean()) {
      dateProperties.loadFromArchive(archive, fm);
    }
    if (archive.loadBoolean()) {
      timeProperties.loadFromArchive(archive, fm);
    }
    if (archive.loadBoolean()) {
      dateTimeProperties.loadFromArchive(archive, fm);
    }
    if (archive.loadBoolean()) {
      stringProperties.loadFromArchive(archive, fm);
    }
  }

  /** Write this object's state to a record archive.
   * @param arch record archive to write to.
   * @param ac information needed for archive
   * @exception SaveLoadException for save problems
   * @exception ArchiveException for archive problems
   */
  void writeRecords(ITslvOutputRecordArchive arch, 
                    ReportDefinitionModel ac)
    throws SaveLoadException, ArchiveException {
    //
    // Write the field begin record
    //
    arch.startRecord(8834, 3072, 0);
    // Records 8834 and 8835 bracket the whole field. readRecords expects the same ids.
    arch.endRecord();

    //
    // Write the field definition properties
    //
    arch.startRecord(8841, 3072, 2);

    //
    // Write the Field common information
    //
    arch.startRecord(8840, 3072, 1);
    // These two booleans are the only payload of record 8840. readRecords reads them back in this
    // order.
    arch.storeBoolean(getSuppressIfDuplicate());
    arch.storeBoolean(getSystemDefaultFormatting());
    arch.endRecord();

    // suppressIfDuplicate formula:
    FieldManagerBase dc = (FieldManagerBase)ac.getDefinitionContext();
    // The formula record is written before record 8841 is closed. readRecords reads it, then skips
    // the rest of 8841.
    dc.writeFormulaField(getSuppressIfDuplicateFormula(),
               arch);

    //
    // End the field definition properties record
    //
    arch.endRecord();

    //
    // Write the Numeric info
    //
    getCurrencyFieldProperties().writeRecord(arch, ac);
    // The second numeric group is written before the first. readRecords keeps this order wherever
    // it reads numeric groups.
    getNumericProperties().writeRecord(arch, ac);

    // Write the Boolean info                                                              
    getBooleanProperties().saveToRecord(arch, ac);

    //
    // Write the Date info
    //                    
    getDateProperties().saveRecords(arch, ac);

    //            
    // Write the Time info
    //                      
    getTimeProperties().writeArchive(arch, ac);

    //
    // Write the Date-Time info
    //                        
    getDateTimeProperties().writeRecords(arch, ac);

    //
    // Write the String info
    //
    getStringProperties().writeRecords(arch, ac);

    //
    // Write the field end record
    //
    arch.startRecord(8835, 3072, 0);
    arch.endRecord();
  }

  /** Read a field format properties from the specified record archive.
   * @param arch record archive to read from.
   * @param valueType type of value the field is expected to carry.
   * @return FieldProperties stream from the archive.
   * @exception SaveLoadException for load problems
   * @exception ArchiveException for archive problems
   */
  static FieldProperties
    fromRecords(ITslvInputRecordArchive arch, 
                ReportDefinitionModel ac,
                ValueType valueType)
    throws SaveLoadException, ArchiveException {
    // Starts from full defaults. Values read from the records then overwrite them.
    FieldProperties ff = new FieldProperties();
    ff.readRecords(arch, ac, valueType);
    return ff;
  }

  void readRecords(ITslvInputRecordArchive arch,
                   ReportDefinitionModel ac,
                   ValueType valueType)
    throws SaveLoadException, ArchiveException {
    //
    // Read the field begin record
    //
    arch.loadNextRecord(8834, 3072, 8001);
    // Record 8834 carries no data that is used here, so its rest is skipped.
    arch.skipRestOfRecord();

    //
    // Read the Format properties
    //
    arch.loadNextRecord(8841, 3072, 8001);

    //
    // Read the Field common information
    //
    arch.loadNextRecord(8840, 3072, 8001);
    setSuppressIfDuplicate(arch.loadBoolean());
    setSystemDefaultFormatting(arch.loadBoolean());
    arch.skipRestOfRecord();

    FieldManagerBase dc = (FieldManagerBase)ac.getDefinitionContext();
    setSuppressIfDuplicateFormula(dc.
                                  readFormulaField(arch));
    // Closes record 8841, which was opened before record 8840.
    arch.skipRestOfRecord();

    // Read once because several switch branches decide on it whether legacy date records follow.
    final boolean systemDefaultFormatting = getSystemDefaultFormatting();

    //
    // Read the Field Specific Info
    //
    switch (valueType.value()) {
      // Value types 0 to 7 share one layout: the two numeric groups, then legacy date records if
      // system default formatting is on.
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
        getCurrencyFieldProperties().readRecord(arch, ac);
        getNumericProperties().readRecord(arch, ac);
        if (systemDefaultFormatting) {
          // Legacy date records are read only when the flag read above is true. Otherwise the next
          // record would be misread.
          getDateProperties().loadLegacyRecords(arch, ac);
        }
        break;
      case 8:
        // Read the Boolean Properties
        getBooleanProperties().loadFromRecord(arch, ac);
        if (systemDefaultFormatting) {
          getDateProperties().loadLegacyRecords(arch, ac);
        }
        break;
      case 9:
        // Read the Date Properties
        getDateProperties().loadRecords(arch, ac);
        break;
      case 10:
        if (systemDefaultFormatting) {
          getDateProperties().loadLegacyRecords(arch, ac);
        }
        getTimeProperties().readArchive(arch, ac);
        break;
      // Value type 15 reads three groups in order: date, time, then date-time.
      case 15:
        getDateProperties().loadRecords(arch, ac);
        getTimeProperties().readArchive(arch, ac);
        getDateTimeProperties().readRecords(arch, ac);
        break;
      case 11:
      case 13:
        if (systemDefaultFormatting) {
          getDateProperties().loadLegacyRecords(arch, ac);
        }
        // Read the String Properties
        getStringProperties().readRecords(arch, ac);
        break;
      // Value type 255 reads all seven groups in the same order writeRecords writes them.
      case 255:
        //
        // Read all the Field Information
        //
        // Read the Numeric Properties
        getCurrencyFieldProperties().readRecord(arch, ac);
        getNumericProperties().readRecord(arch, ac);

        // Read the Boolean Properties
        getBooleanProperties().loadFromRecord(arch, ac);

        // Read the Date Properties
        getDateProperties().loadRecords(arch, ac);

        // Read the Time Properties
        getTimeProperties().readArchive(arch, ac);

        // Read the DateTime Properties
        getDateTimeProperties().readRecords(arch, ac);

        // Read the String Properties
        getStringProperties().readRecords(arch, ac);
        // Value types not listed read no group records and go straight to the end record.
        break; // end outer switch
    } // end switch

    //
    // Read the field end record
    //
    arch.loadNextRecord(8835, 3072, 8001);
    arch.skipRestOfRecord();
  }

  /** Method overriden from java.lang.Object.
   * @param obj an object to test for equality.
   * @return true if this object is equal to the given object
   *         false otherwise
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }

    // The getClass comparison means a subclass instance is never equal to a plain FieldProperties.
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }

    FieldProperties fp = (FieldProperties)obj;
    // Equality covers the two booleans and the seven groups. It ignores the separator and the
    // duplicate formula. hashCode uses the same members, so the two stay consistent.
    return (getSuppressIfDuplicate() == fp.getSuppressIfDuplicate()) &&
      (getSystemDefaultFormatting() == fp.getSystemDefaultFormatting()) &&
      (numericProperties == null ? fp.numericProperties == null
       : numericProperties.equals(fp.numericProperties)) &&
      (secondNumericProperties == null ?
       fp.secondNumericProperties == null : secondNumericProperties.equals(fp.
        secondNumericProperties)) &&
      (booleanProperties == null ? fp.booleanProperties == null :
       booleanProperties.equals(fp.booleanProperties)) &&
      (dateProperties == null ? fp.dateProperties == null :
       dateProperties.equals(fp.dateProperties)) &&
      (timeProperties == null ? fp.timeProperties == null :
       timeProperties.equals(fp.timeProperties)) &&
      (dateTimeProperties == null ? fp.dateTimeProperties == null :
       dateTimeProperties.equals(fp.dateTimeProperties)) &&
      (stringProperties == null ? fp.stringProperties == null :
       stringProperties.equals(fp.stringProperties));
  }

  /** Method overriden from java.lang.Object.
   * @return a hash code value for this object
   */
  @Override
  public int hashCode() {
    int hashcode = 17;
    // true adds 0 and false adds 1. With both flags false, the value so far is 17*37+1 = 630, then
    // 630*37+1 = 23311. Arithmetic may overflow and wrap, which is harmless for a hash.
    hashcode = 37  * hashcode + (getSuppressIfDuplicate() ? 0 : 1);
    hashcode = 37  * hashcode + (getSystemDefaultFormatting() ? 0 : 1);
    hashcode = 37  * hashcode + (numericProperties == null ? 0 :
                                 numericProperties.hashCode());
    hashcode = 37  * hashcode + (secondNumericProperties == null ? 0 :
                                 secondNumericProperties.hashCode());
    hashcode = 37  * hashcode + (booleanProperties == null ? 0 :
                                 booleanProperties.hashCode());
    hashcode = 37  * hashcode + (dateProperties == null ? 0 :
                                 dateProperties.hashCode());
    hashcode = 37  * hashcode + (timeProperties == null ? 0 :
                                 timeProperties.hashCode());
    hashcode = 37  * hashcode + (dateTimeProperties == null ? 0 :
                                 dateTimeProperties.hashCode());
    hashcode = 37  * hashcode + (stringProperties == null ? 0 :
                                 stringProperties.hashCode());
    return hashcode;
  }

  /** Computes a string representation of the object
   * @return the string representation
   */
  @Override
  public String toString() {
    return "FieldProperties [" + "suppressIfDuplicate=" +
      getSuppressIfDuplicate() + ", " +
      "systemDefaultFormatting=" + getSystemDefaultFormatting() + ", " +
      numericProperties + ", " + secondNumericProperties + ", " +
      booleanProperties + ", " + dateProperties + ", " + timeProperties +
      ", " + dateTimeProperties + ", " + stringProperties + "]";
  }

  @Override
  boolean hasFormulaFields() {
    // Returns on the first match, checking the base class first and then each group in declaration
    // order.
    if (super.hasFormulaFields()) {
      return true;
    }

    if (numericProperties != null && numericProperties.hasFormulaFields()) {
      return true;
    }

    if (secondNumericProperties != null &&
        secondNumericProperties.hasFormulaFields()) {
      return true;
    }

    if (booleanProperties != null && booleanProperties.hasFormulaFields()) {
      return true;
    }

    if (dateProperties != null && dateProperties.hasFormulaFields()) {
      return true;
    }

    if (timeProperties != null && timeProperties.hasFormulaFields()) {
      return true;
    }

    if (dateTimeProperties != null && dateTimeProperties.hasFormulaFields()) {
      return true;
    }

    if (stringProperties != null && stringProperties.hasFormulaFields()) {
      return true;
    }

    return false;
  }

  // ---- IFieldFormat ----

  public boolean isDefault() {
    return getSystemDefaultFormatting();
  }

  public INumericFormat getNumericFormat() {
    return getNumericProperties();
  }

  public INumericFormat getCurrencyFormat() {
    return getCurrencyFieldProperties();
  }

  public IBooleanFormat getBooleanFormat() {
    return getBooleanProperties();
  }

  public IDateFormat getDateFormat() {
    return getDateProperties();
  }

  public ITimeFormat getTimeFormat() {
    return getTimeProperties();
  }

  public IDateTimeFormat getDateTimeFormat() {
    return getDateTimeProperties();
  }

  public IStringFormat getStringFormat() {
    return getStringProperties();
  }
}
