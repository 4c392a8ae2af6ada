/*
 * Holds the formatting settings of a report field. The two boolean properties,
 * suppress-if-duplicate and system-default-formatting, are stored through the AttributeBase
 * property mechanism, and seven optional property objects are created empty on first access.
 * Formula attachment, reference collection and change tracking are forwarded to each property
 * object that exists. withOverrides builds a copy only when the base or a child yields a different
 * object. There are two archive forms: resolveFrom/populate puts a presence flag before each
 * section, and writeFormatState/readFormatState uses marker records and chooses the sections to
 * read from the field's value type.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.value.ValueType;

import java.util.Set;

public class FormatSettings extends AttributeBase
{


  /**
   * These are the property keys used by the boolean getters and setters and by the formula
   * accessors, so the suppress flag and its formula are stored under the same key.
   */
  public static final String SUPPRESS_IF_DUPLICATE_NAME = "suppressIfDuplicate";
  public static final String SYSTEM_DEFAULT_FORMATTING_NAME = "systemDefaultFormatting";

  /**
   * Each of the seven children starts null and stays null until a getter, a constructor, populate,
   * readFormatState or withOverrides sets it. While a child is null, attachFormulas,
   * attachReportFormulas, collectReferences and the change checks skip it.
   */
  private NumericFieldProperties formatData;

  private NumericFieldProperties secondaryFormat;

  private OutputTypeFieldProperties borderSettings;

  private DateFieldProperties hyperlinkSettings;


  private TimeFieldProperties paragraphSettings;

  private DateTimeFieldProperties hyperlinkDetails;


  private ExtraSettings extraSettings;

  /**
   * Only the ValueType constructor changes this. readFormatState uses its type code to decide
   * which sections follow the flags.
   */
  private ValueType dataType = ValueType.NOT_SET;

  /**
   * The defaults are suppress-if-duplicate false and system-default-formatting true.
   */
  public FormatSettings()
  {
    this(true);
  }

  /**
   * With false, neither boolean property is set on the new object. newInstance can pass false, and
   * withOverrides always does when it builds its copy.
   */
  public FormatSettings(boolean createDefaults)
  {
    if (createDefaults)
    {
      setSuppressIfDuplicate(false);
      setSystemDefaultFormatting(true);

    }
  }

  /**
   * The seven property objects are stored as given, not copied, so the caller and this object
   * share them. A null argument leaves that child to be created on first access.
   */
  public FormatSettings(boolean suppressIfDuplicate, boolean systemDefaultFormatting, NumericFieldProperties formatSpec, NumericFieldProperties displaySpec, OutputTypeFieldProperties specialFormatSpec, DateFieldProperties hyperlinkSpec, TimeFieldProperties timeSpec, DateTimeFieldProperties dateTimeSpec, ExtraSettings extraSpec)
  {
    setSuppressIfDuplicate(suppressIfDuplicate);
    setSystemDefaultFormatting(systemDefaultFormatting);

    this.formatData = formatSpec;
    this.secondaryFormat = displaySpec;
    this.borderSettings = specialFormatSpec;
    this.hyperlinkSettings = hyperlinkSpec;
    this.paragraphSettings = timeSpec;
    this.hyperlinkDetails = dateTimeSpec;
    this.extraSettings = extraSpec;
  }

  /**
   * readFieldProperties uses this constructor so that readFormatState knows which sections follow.
   * The booleans get the same defaults as the no-argument constructor.
   */
  public FormatSettings(ValueType valueType)
  {
    dataType = valueType;
    setSuppressIfDuplicate(false);
    setSystemDefaultFormatting(true);
  }

  /**
   * copyFrom takes the base attribute state from source. Each non-null child is then copied
   * through its own copy constructor, so later edits to one object do not reach the other. Null
   * children stay null, and dataType is not taken from source, so it keeps NOT_SET.
   */
  public FormatSettings(FormatSettings source)
  {
    this.copyFrom(source);

    if (source.formatData != null)
      formatData = new NumericFieldProperties(source.formatData);

    if (source.secondaryFormat != null)
      secondaryFormat = new NumericFieldProperties(source.secondaryFormat);

    if (source.borderSettings != null)
      borderSettings = new OutputTypeFieldProperties(source.borderSettings);

    if (source.hyperlinkSettings != null)
      hyperlinkSettings = new DateFieldProperties(source.hyperlinkSettings);

    if (source.paragraphSettings != null)
      paragraphSettings = new TimeFieldProperties(source.paragraphSettings);

    if (source.hyperlinkDetails != null)
      hyperlinkDetails = new DateTimeFieldProperties(source.hyperlinkDetails);

    if (source.extraSettings != null)
      extraSettings = new ExtraSettings(source.extraSettings);
  }

  public boolean isSuppressIfDuplicate()
  {
    return getBoolean2(SUPPRESS_IF_DUPLICATE_NAME);
  }

  void setSuppressIfDuplicate(boolean flag)
  {
    setBooleanProperty(SUPPRESS_IF_DUPLICATE_NAME, flag);
  }

  public boolean isSystemDefaultFormatting()
  {
    return getBoolean2(SYSTEM_DEFAULT_FORMATTING_NAME);
  }

  void setSystemDefaultFormatting(boolean flag)
  {
    setBooleanProperty(SYSTEM_DEFAULT_FORMATTING_NAME, flag);
  }

  /**
   * This is the formula stored under the same key as the suppress flag. readFormatState sets its
   * formula text to the suppress-if-duplicate property after loading it.
   */
  public FormulaAttribute getSuppressIfDuplicateValue()
  {
    return getFormula(SUPPRESS_IF_DUPLICATE_NAME);
  }

  void setSuppressIfDuplicateValue(FormulaAttribute attribute)
  {
    setFormula(SUPPRESS_IF_DUPLICATE_NAME, attribute);
  }

  /**
   * When the field is null, this creates an empty object and keeps it, so the getter never returns
   * null. A side effect is that the child then counts in attachFormulas, hasChanges, equals and
   * both archive forms.
   */
  public NumericFieldProperties getFormatData()
  {
    if (formatData == null)
    {
      formatData = new NumericFieldProperties();
    }
    return formatData;
  }

  /**
   * The same lazy creation applies here and in the five getters below.
   */
  public NumericFieldProperties getSecondaryFormat()
  {
    if (secondaryFormat == null)
    {
      secondaryFormat = new NumericFieldProperties();
    }
    return secondaryFormat;
  }

  public OutputTypeFieldProperties getBorderSettings()
  {
    if (borderSettings == null)
    {
      borderSettings = new OutputTypeFieldProperties();
    }
    return borderSettings;
  }

  public DateFieldProperties getHyperlinkSettings()
  {
    if (hyperlinkSettings == null)
    {
      hyperlinkSettings = new DateFieldProperties();
    }
    return hyperlinkSettings;
  }

  public TimeFieldProperties getParagraphSettings()
  {
    if (paragraphSettings == null)
    {
      paragraphSettings = new TimeFieldProperties();
    }
    return paragraphSettings;
  }

  public DateTimeFieldProperties getHyperlinkDetails()
  {
    if (hyperlinkDetails == null)
    {
      hyperlinkDetails = new DateTimeFieldProperties();
    }
    return hyperlinkDetails;
  }

  public ExtraSettings getExtraSettings()
  {
    if (extraSettings == null)
    {
      extraSettings = new ExtraSettings();
    }
    return extraSettings;
  }

  /**
   * Base formulas are attached first, then those of each child that exists. Children that were
   * never created are not forced into being.
   */
  void attachFormulas(FieldDefinition2 field)
  {
    super.attachFormulas(field);

    if (formatData != null)
      formatData.attachFormulas(field);

    if (secondaryFormat != null)
      secondaryFormat.attachFormulas(field);

    if (borderSettings != null)
      borderSettings.attachFormulas(field);

    if (hyperlinkSettings != null)
      hyperlinkSettings.attachFormulas(field);

    if (paragraphSettings != null)
      paragraphSettings.attachFormulas(field);

    if (hyperlinkDetails != null)
      hyperlinkDetails.attachFormulas(field);

    if (extraSettings != null)
      extraSettings.attachFormulas(field);
  }

  /**
   * This is the same pass as attachFormulas, but bound to the report document.
   */
  void attachReportFormulas(ConnectionTarget reportDocument)
  {
    super.attachReportFormulas(reportDocument);
    if (formatData != null)
      formatData.attachReportFormulas(reportDocument);
    if (secondaryFormat != null)
      secondaryFormat.attachReportFormulas(reportDocument);

    if (borderSettings != null)
      borderSettings.attachReportFormulas(reportDocument);

    if (hyperlinkSettings != null)
      hyperlinkSettings.attachReportFormulas(reportDocument);

    if (paragraphSettings != null)
      paragraphSettings.attachReportFormulas(reportDocument);

    if (hyperlinkDetails != null)
      hyperlinkDetails.attachReportFormulas(reportDocument);

    if (extraSettings != null)
      extraSettings.attachReportFormulas(reportDocument);
  }

  /**
   * Adds the base references to refs first, then those of each existing child.
   */
  public void collectReferences(Set refs, DependencyCollector dependsHelper)
  {
    super.collectReferences(refs, dependsHelper);
    if (formatData != null)
      formatData.collectReferences(refs, dependsHelper);

    if (secondaryFormat != null)
      secondaryFormat.collectReferences(refs, dependsHelper);

    if (borderSettings != null)
      borderSettings.collectReferences(refs, dependsHelper);

    if (hyperlinkSettings != null)
      hyperlinkSettings.collectReferences(refs, dependsHelper);

    if (paragraphSettings != null)
      paragraphSettings.collectReferences(refs, dependsHelper);

    if (hyperlinkDetails != null)
      hyperlinkDetails.collectReferences(refs, dependsHelper);

    if (extraSettings != null)
      extraSettings.collectReferences(refs, dependsHelper);
  }

  /**
   * True when the base reports changes or any existing child does.
   */
  public boolean hasChanges()
  {
    return super.hasChanges() || hasChildChanges();
  }

  private boolean hasChildChanges()
  {
    // Stops at the first changed child, checking in field declaration order.
    return (formatData != null && formatData.hasChanges()) || (secondaryFormat != null && secondaryFormat.hasChanges()) || (borderSettings != null && borderSettings.hasChanges()) || (hyperlinkSettings != null && hyperlinkSettings.hasChanges()) || (paragraphSettings != null && paragraphSettings.hasChanges()) || (hyperlinkDetails != null && hyperlinkDetails.hasChanges()) || (extraSettings != null && extraSettings.hasChanges());
  }

  /**
   * Copy-on-write: returns this when neither the base nor any child produces a new object.
   * Otherwise it returns a FormatSettings that carries the replacement children.
   */
  public AttributeBase withOverrides(PrintRecord printState) throws ChangeException
  {
    // The base may already return a fresh object for its own overridden properties. That object is
    // cast back to FormatSettings.
    FormatSettings result = (FormatSettings) super.withOverrides(printState);

    // Computed once, before any child is replaced, and reused below.
    boolean childChanges = hasChildChanges();
    if (result != this || childChanges)
    {
      NumericFieldProperties newFormat = formatData;
      NumericFieldProperties newSecondaryFormat = secondaryFormat;
      OutputTypeFieldProperties newBorders = borderSettings;
      DateFieldProperties newHyperlink = hyperlinkSettings;
      TimeFieldProperties newParagraph = paragraphSettings;
      DateTimeFieldProperties newHyperlinkDetails = hyperlinkDetails;
      ExtraSettings newExtra = extraSettings;

      // When any child has changes, every existing child is asked for its version under
      // printState, not only the changed ones. Any of them may hand back itself.
      if (childChanges)
      {
        if (formatData != null)
        {
          newFormat = formatData.createFrom(printState);
        }
        if (secondaryFormat != null)
        {
          newSecondaryFormat = secondaryFormat.createFrom(printState);
        }
        if (borderSettings != null)
        {
          newBorders = borderSettings.castTo(printState);
        }
        if (hyperlinkSettings != null)
        {
          newHyperlink = hyperlinkSettings.fromReader(printState);
        }
        if (paragraphSettings != null)
        {
          newParagraph = paragraphSettings.deserialize(printState);
        }
        if (hyperlinkDetails != null)
        {
          newHyperlinkDetails = hyperlinkDetails.asCopy(printState);
        }
        if (extraSettings != null)
        {
          newExtra = extraSettings.asCopy(printState);
        }
      }

      // now check if any changes happened. If so, we need to make a copy.

      if (result != this || newFormat != formatData || newSecondaryFormat != secondaryFormat || newBorders != borderSettings || newHyperlink != hyperlinkSettings || newParagraph != paragraphSettings || newHyperlinkDetails != hyperlinkDetails || newExtra != extraSettings)
      {
        // This point is reached when the base or some child returned a new object. A copy parented
        // to this is created here only if the base did not already provide one. Unchanged children
        // are then shared by reference between this and the copy.
        if (result == this)
        {
          // Create the copy only now that it is needed.
          result = new FormatSettings(false);
          result.setParent(this);
        }
        // All seven fields are assigned, so a copy that came from the base also receives the
        // children, changed or not.
        result.formatData = newFormat;
        result.secondaryFormat = newSecondaryFormat;
        result.borderSettings = newBorders;
        result.hyperlinkSettings = newHyperlink;
        result.paragraphSettings = newParagraph;
        result.hyperlinkDetails = newHyperlinkDetails;
        result.extraSettings = newExtra;
      }
    }

    return result;
  }

  /**
   * Same as withOverrides, with the result already cast to FormatSettings.
   */
  public FormatSettings copyTyped(PrintRecord printState) throws ChangeException
  {
    return (FormatSettings) withOverrides(printState);
  }

  /**
   * Lets the base class create instances of this type, with or without the default booleans.
   */
  AttributeBase newInstance(boolean createDefaults)
  {
    return new FormatSettings(createDefaults);
  }

  void copyStateFrom(AttributeBase source)
  {
    // There is no other non-static state.
  }

  /**
   * Binary form: the two flags, then the suppress formula through BoxElement.writeParent, then
   * each child in a fixed order as a boolean followed by its data. Each getter creates a missing
   * child, so every flag is written as true and all seven sections follow. populate reads them
   * back in the same order.
   */
  void resolveFrom(ITslvOutputRecordArchive writer) throws ReportException, ArchiveException
  {
    writer.storeBoolean(isSuppressIfDuplicate());
    writer.storeBoolean(isSystemDefaultFormatting());
    BoxElement.writeParent(writer, getSuppressIfDuplicateValue());

    boolean continuingNode = getFormatData() != null;
    writer.storeBoolean(continuingNode);
    if (continuingNode)
    {
      getFormatData().resolveFrom(writer);
    }

    continuingNode = getSecondaryFormat() != null;
    writer.storeBoolean(continuingNode);
    if (continuingNode)
    {
      getSecondaryFormat().resolveFrom(writer);
    }

    continuingNode = getBorderSettings() != null;
    writer.storeBoolean(continuingNode);
    if (continuingNode)
    {
      getBorderSettings().write(writer);
    }

    continuingNode = getHyperlinkSettings() != null;
    writer.storeBoolean(continuingNode);
    if (continuingNode)
    {
      getHyperlinkSettings().resolveFrom(writer);
    }

    continuingNode = getParagraphSettings() != null;
    writer.storeBoolean(continuingNode);
    if (continuingNode)
    {
      getParagraphSettings().resolveFrom(writer);
    }

    continuingNode = getHyperlinkDetails() != null;
    writer.storeBoolean(continuingNode);
    if (continuingNode)
    {
      getHyperlinkDetails().resolveFrom(writer);
    }

    continuingNode = getExtraSettings() != null;
    writer.storeBoolean(continuingNode);
    if (continuingNode)
    {
      getExtraSettings().resolveFrom(writer);
    }
  }

  /**
   * Mirror of resolveFrom. The archive holds no names, so every value must be read in the order it
   * was written. A section is read only when its flag is true; a false flag leaves that child
   * unchanged.
   */
  void populate(ITslvInputRecordArchive dataReader, FormulaContext2 context) throws ReportException, ArchiveException
  {
    setSuppressIfDuplicate(dataReader.loadBoolean());
    setSystemDefaultFormatting(dataReader.loadBoolean());

    // A null placeholder is passed to readParent, and the returned object is cast and stored as
    // the suppress formula.
    FormulaAttribute attribute = null;
    setSuppressIfDuplicateValue((FormulaAttribute) BoxElement.readParent(dataReader, context, attribute));

    boolean continuingNode = dataReader.loadBoolean();
    if (continuingNode)
    {
      if (null == getFormatData())
      {
        formatData = new NumericFieldProperties();
      }
      formatData.populate(dataReader, context);
    }

    continuingNode = dataReader.loadBoolean();
    if (continuingNode)
    {
      if (null == getSecondaryFormat())
      {
        secondaryFormat = new NumericFieldProperties();
      }
      secondaryFormat.populate(dataReader, context);
    }

    continuingNode = dataReader.loadBoolean();
    if (continuingNode)
    {
      if (null == getBorderSettings())
      {
        borderSettings = new OutputTypeFieldProperties();
      }
      // Border settings use read, the counterpart of the write call in resolveFrom.
      borderSettings.read(dataReader, context);
    }

    continuingNode = dataReader.loadBoolean();
    if (continuingNode)
    {
      if (null == getHyperlinkSettings())
      {
        hyperlinkSettings = new DateFieldProperties();
      }
      hyperlinkSettings.populate(dataReader, context);
    }

    continuingNode = dataReader.loadBoolean();
    if (continuingNode)
    {
      if (null == getParagraphSettings())
      {
        paragraphSettings = new TimeFieldProperties();
      }
      paragraphSettings.readFormats(dataReader, context);
    }

    continuingNode = dataReader.loadBoolean();
    if (continuingNode)
    {
      if (null == getHyperlinkDetails())
      {
        hyperlinkDetails = new DateTimeFieldProperties();
      }
      hyperlinkDetails.populate(dataReader, context);
    }

    continuingNode = dataReader.loadBoolean();
    if (continuingNode)
    {
      if (null == getExtraSettings())
      {
        extraSettings = new ExtraSettings();
      }
      extraSettings.populate(dataReader, context);
    }
  }

  /**
   * Record form: marker record 234, then record 241 holding record 240 with the two flags followed
   * by the suppress formula, then all seven children, then marker record 235. Every child is
   * written whatever the value type, but readFormatState reads only those chosen by dataType.
   */
  void writeFormatState(ITslvOutputRecordArchive writer, ReportDocument2 reportDocument) throws ReportException, ArchiveException
  {
    // start marker
    writer.startRecord(234, 1792, 0);
    writer.endRecord();

    // Record 240 is opened inside 241, so the first endRecord closes 240 and the second closes
    // 241.
    writer.startRecord(241, 1792, 2);
    writer.startRecord(240, 1792, 1);

    // save the suppress attribute
    writer.storeBoolean(isSuppressIfDuplicate());

    // save if system default settings are in use
    writer.storeBoolean(isSystemDefaultFormatting());
    writer.endRecord();

    // The definition root serves as the codec for formula attributes. The cast throws
    // ClassCastException if the root does not implement AttributeCodec.
    AttributeCodec codec = (AttributeCodec) reportDocument.getDefinitionRoot();
    codec.writeAttribute(getSuppressIfDuplicateValue(), writer);

    writer.endRecord();
    // Write the data
    getSecondaryFormat().writeToStream(writer, reportDocument);
    // formatData comes after the secondary format, the same order readFormatState uses. Because
    // each getter creates a missing child, an empty section is written rather than a null being
    // dereferenced.
    getFormatData().writeToStream(writer, reportDocument);
    getBorderSettings().writeContent(writer, reportDocument);

    getHyperlinkSettings().writeToObject(writer, reportDocument);
    getParagraphSettings().writeTo(writer, reportDocument);

    getHyperlinkDetails().writeContent(writer, reportDocument);

    getExtraSettings().writeState(writer, reportDocument);

    // end marker
    writer.startRecord(235, 1792, 0);
    writer.endRecord();
  }

  /**
   * The value type must be set before reading, because it decides which sections readFormatState
   * consumes.
   */
  static FormatSettings readFieldProperties(ITslvInputRecordArchive reader, ReportDocument2 reportDocument, ValueType valueType) throws ReportException, ArchiveException
  {
    FormatSettings result = new FormatSettings(valueType);
    result.readFormatState(reader, reportDocument);
    return result;
  }


  /**
   * Reads the form that writeFormatState produces. Records must be consumed in write order for the
   * markers to line up.
   */
  void readFormatState(ITslvInputRecordArchive reader, ReportDocument2 reportDocument) throws ReportException, ArchiveException
  {
    // start marker
    reader.loadRecord(234, 1792, 101);
    // The start marker carries no data; anything inside it is skipped.
    reader.skipRestOfRecord();

    reader.loadRecord(241, 1792, 101);
    reader.loadRecord(240, 1792, 101);

    // read the suppress attribute
    setSuppressIfDuplicate(reader.loadBoolean());

    // read in if system default settings are in use
    setSystemDefaultFormatting(reader.loadBoolean());

    // Ends record 240. The skipRestOfRecord after the formula ends record 241.
    reader.skipRestOfRecord();

    AttributeCodec codec = (AttributeCodec) reportDocument.getDefinitionRoot();
    FormulaAttribute suppressExpression = null;
    suppressExpression = (FormulaAttribute) codec.readAttribute(reader);
    setSuppressIfDuplicateValue(suppressExpression);
    // A null formula is stored as null and left without formula text.
    if (suppressExpression != null)
    {
      suppressExpression.setFormulaText(ReportObjectProperty.SUPPRESS_IF_DUPLICATE);
    }

    reader.skipRestOfRecord();

    // Read once, after the flags are loaded, so the stored flag decides whether the hyperlink
    // section is present for the type codes below.
    boolean systemDefaultSettings = isSystemDefaultFormatting();

    // the sections that follow depend on the data type of the field
    switch (dataType.getTypeCode())
    {
      // Type codes 0 through 7 carry the secondary and primary numeric sections, plus the
      // hyperlink section only when system default formatting is on. For example, code 3 reads two
      // sections when the flag is false and three when it is true.
      case 0 :
      case 1 :
      case 2 :
      case 3 :
      case 4 :
      case 5 :
      case 6 :
      case 7 :
        getSecondaryFormat().readFromStream(reader, reportDocument);
        getFormatData().readFromStream(reader, reportDocument);
        if (systemDefaultSettings)
          getHyperlinkSettings().readFromObject(reader, reportDocument);
        break;

      // Code 8 reads the border settings, then the hyperlink section if the flag is set.
      case 8 :
        getBorderSettings().readContent(reader, reportDocument);
        if (systemDefaultSettings)
          getHyperlinkSettings().readFromObject(reader, reportDocument);
        break;

      // Code 9 reads the hyperlink section unconditionally, through readFrom rather than
      // readFromObject.
      case 9 :
        getHyperlinkSettings().readFrom(reader, reportDocument);
        break;

      // Code 10 reads the hyperlink section, if the flag is set, before the paragraph settings.
      case 10 :
        if (systemDefaultSettings)
          getHyperlinkSettings().readFromObject(reader, reportDocument);
        getParagraphSettings().readFrom(reader, reportDocument);
        break;

      // Codes 11 and 13 share this branch: an optional hyperlink section, then the extra settings.
      case 11 :
      case 13 :
        if (systemDefaultSettings)
          getHyperlinkSettings().readFromObject(reader, reportDocument);
        getExtraSettings().readState(reader, reportDocument);
        break;

      // Code 15 reads the hyperlink, paragraph and hyperlink-details sections in that order, with
      // no flag check.
      case 15 :
        getHyperlinkSettings().readFrom(reader, reportDocument);
        getParagraphSettings().readFrom(reader, reportDocument);
        getHyperlinkDetails().readContent(reader, reportDocument);
        break;

      // Code 255 reads every section in the order writeFormatState writes them.
      case 255 :
        // read in all the sections
        getSecondaryFormat().readFromStream(reader, reportDocument);
        getFormatData().readFromStream(reader, reportDocument);
        getBorderSettings().readContent(reader, reportDocument);

        getHyperlinkSettings().readFrom(reader, reportDocument);
        getParagraphSettings().readFrom(reader, reportDocument);

        getHyperlinkDetails().readContent(reader, reportDocument);

        getExtraSettings().readState(reader, reportDocument);
        break;

      // Any other code, including 12 and 14, reads no sections. The children stay as they were,
      // and reading goes straight to the end marker.
      default :
        break;
    }

    // end marker
    reader.loadRecord(235, 1792, 101);
    reader.skipRestOfRecord();
  }

  /**
   * Compares the two flags and the seven children, handling nulls. dataType and the suppress
   * formula are not compared here. Because getClass must match, an instance of a subclass never
   * equals a plain FormatSettings.
   */
  public boolean equals(Object obj)
  {
    //noinspection ObjectEquality
    if (obj == this)
    {
      return true;
    }
    if (obj == null || getClass() != obj.getClass())
    {
      return false;
    }
    // Contract: getClass() == obj.getClass()
    FormatSettings other = (FormatSettings) obj;
    return this.isSuppressIfDuplicate() == other.isSuppressIfDuplicate() && this.isSystemDefaultFormatting() == other.isSystemDefaultFormatting() && (this.formatData == null ? other.formatData == null : this.formatData.equals(other.formatData)) && (this.secondaryFormat == null ? other.secondaryFormat == null : this.secondaryFormat.equals(other.secondaryFormat)) && (this.borderSettings == null ? other.borderSettings == null : this.borderSettings.equals(other.borderSettings)) && (this.hyperlinkSettings == null ? other.hyperlinkSettings == null : this.hyperlinkSettings.equals(other.hyperlinkSettings)) && (this.paragraphSettings == null ? other.paragraphSettings == null : this.paragraphSettings.equals(other.paragraphSettings)) && (this.hyperlinkDetails == null ? other.hyperlinkDetails == null : this.hyperlinkDetails.equals(other.hyperlinkDetails)) && (

            this.extraSettings == null ? other.extraSettings == null : this.extraSettings.equals(other.extraSettings));
  }

  /**
   * Uses the same fields as equals, so equal objects hash alike. Flags map true to 0 and false to
   * 1. With the default flags (false, true) and all children null: 17*37+1 = 630, then 630*37+0 =
   * 23310, then each null child multiplies by 37, wrapping on int overflow.
   */
  public int hashCode()
  {
    int hash = 17;
    hash = 37 * hash + (this.isSuppressIfDuplicate() ? 0 : 1);
    hash = 37 * hash + (this.isSystemDefaultFormatting() ? 0 : 1);
    hash = 37 * hash + (this.formatData == null ? 0 : this.formatData.hashCode());
    hash = 37 * hash + (this.secondaryFormat == null ? 0 : this.secondaryFormat.hashCode());
    hash = 37 * hash + (this.borderSettings == null ? 0 : this.borderSettings.hashCode());
    hash = 37 * hash + (this.hyperlinkSettings == null ? 0 : this.hyperlinkSettings.hashCode());
    hash = 37 * hash + (this.paragraphSettings == null ? 0 : this.paragraphSettings.hashCode());
    hash = 37 * hash + (this.hyperlinkDetails == null ? 0 : this.hyperlinkDetails.hashCode());
    hash = 37 * hash + (this.extraSettings == null ? 0 : this.extraSettings.hashCode());
    return hash;
  }

  /**
   * Starts with the label FieldProperties, then the two flags and each child's toString. A child
   * that was never created prints as null.
   */
  public String toString()
  {
    return "FieldProperties [" + "suppressIfDuplicate=" + this.isSuppressIfDuplicate() + ", " + "systemDefaultFormatting=" + this.isSystemDefaultFormatting() + ", " + this.formatData + ", " + this.secondaryFormat + ", " + this.borderSettings + ", " + this.hyperlinkSettings + ", " + this.paragraphSettings + ", " + this.hyperlinkDetails + ", " + this.extraSettings + "]";
  }

}
