/*
 * Holds the per-object formatting properties of a report object (suppression, alignment, borders,
 * hyperlinks, rotation, CSS class, tooltip, offsets and more) on top of the FormatProperties
 * store, each addressable by a string key and optionally driven by a formula. Values enter through
 * the constructors, the typed setters, applyAttributes and applyFormula, and leave through the
 * getters, resolveCurrent and the two serializers. saveTslvRecords and readTslvRecords write and
 * read one nested record pair, while save and load use a flat stream, and each pair must keep its
 * field order in step. A shared DEFAULT_FORMAT instance stands for untouched properties, and
 * readTslv hands it back whenever a loaded record matches it and carries no formulas.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.AlignmentType;
import com.jalrolor.reports.common.enums.MissingFeatureType;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.NumericValue;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ReportObjectProperties extends FormatProperties
{
  public static final String SUPPRESS = "suppress";
  public static final String HOR_ALIGNMENT = "horAlignment";
  public static final String KEEP_OBJECT_TOGETHER = "keepObjectTogether";
  public static final String CLOSE_BORDER = "closeBorder";
  public static final String EXPAND = "expand";
  public static final String TOOL_TIP = "toolTip";
  public static final String HYPERLINK_TEXT = "hyperlinkText";
  public static final String HYPERLINK_TYPE = "hyperlinkType";
  public static final String ROTATION = "rotation";
  public static final String CSS_CLASS = "cssClass";
  public static final String LOCKING = "locking";
  public static final String READ_ONLY = "readOnly";
  public static final String DISPLAY_STRING = "displayString";
  public static final String DELTA_X = "deltaX";
  public static final String DELTA_WIDTH = "deltaWidth";
  public static final String REPEAT_ON_HORIZONTAL_PAGES = "repeatOnHorizontalPages";
  public static final String GRAPHIC_LOCATION = "graphicLocation";
  public static final String OBJECT_FORMAT_CUSTOMIZE_FLAG = "objectFormatCustomizeFlag";
  /**
   * Integer kept outside the keyed property store, filled from the objectFormatCustomizeFlag
   * attribute or from either archive format, and compared in equals and hashCode like any
   * property.
   */
  private int customizeFlag;
  /**
   * Every key this class accepts, built in the static block; applyFormula rejects any name not
   * found here.
   */
  public static final Set<String> PROPERTY_NAMES;
  /**
   * Shared instance whose identity marks the default; it is built before the static block runs, so
   * PROPERTY_NAMES is still null while its constructor executes.
   */
  private static final ReportObjectProperties DEFAULT_FORMAT = new ReportObjectProperties(true);

  public ReportObjectProperties()
  {
    // Delegates with withDefaults true, so a plain instance starts with the nine defaults set
    // below.
    this(true);
  }
  
  public ReportObjectProperties(boolean withDefaults)
  {
    // Only nine keys get a starting value here; suppress, tooltip, hyperlink text, rotation, CSS
    // class, locking, read-only and graphic location are left to whatever the base store gives
    // unset keys.
    if (withDefaults)
    {
      setIntValue(HOR_ALIGNMENT, 0);
      setBooleanValue(KEEP_OBJECT_TOGETHER, true);
      // The hyperlink type starts as undefined, code 6, rather than the website code 0.
      setIntValue(HYPERLINK_TYPE, HyperlinkType._undefined);
      setStringValue(DISPLAY_STRING, "");
      setBooleanValue(CLOSE_BORDER, true);
      setDoubleValue(DELTA_X, 0.0D);
      setDoubleValue(DELTA_WIDTH, 0.0D);
      setBooleanValue(REPEAT_ON_HORIZONTAL_PAGES, false);
      setBooleanValue(EXPAND, false);
    }
  }
  
  public ReportObjectProperties(ReportObjectProperties other)
  {
    // copyFrom fills the keyed store, but customizeFlag lives in its own field, so it must be
    // copied by hand or the copy would fail equals against its source.
    copyFrom(other);
    this.customizeFlag = other.customizeFlag;
  }
  
  @Override
  public FormatPropertyType getPropertyValueType(String name)
  {
    // Maps a key to its value type by exact, case-sensitive comparison; a null name throws
    // NullPointerException, and any unlisted key, the customize flag key included, yields UNKNOWN.
    if (name.equals("suppress")) return FormatPropertyType.BOOLEAN;
    if (name.equals(KEEP_OBJECT_TOGETHER)) return FormatPropertyType.BOOLEAN;
    if (name.equals(CLOSE_BORDER)) return FormatPropertyType.BOOLEAN;
    if (name.equals(EXPAND)) return FormatPropertyType.BOOLEAN;
    if (name.equals(LOCKING)) return FormatPropertyType.BOOLEAN;
    if (name.equals(READ_ONLY)) return FormatPropertyType.BOOLEAN;
    if (name.equals(REPEAT_ON_HORIZONTAL_PAGES)) return FormatPropertyType.BOOLEAN;
    if (name.equals(HOR_ALIGNMENT)) return FormatPropertyType.INTEGER;
    if (name.equals(HYPERLINK_TYPE)) return FormatPropertyType.INTEGER;
    if (name.equals(ROTATION)) return FormatPropertyType.INTEGER;
    if (name.equals("toolTip")) return FormatPropertyType.STRING;
    if (name.equals(HYPERLINK_TEXT)) return FormatPropertyType.STRING;
    if (name.equals(CSS_CLASS)) return FormatPropertyType.STRING;
    if (name.equals(DISPLAY_STRING)) return FormatPropertyType.STRING;
    if (name.equals(GRAPHIC_LOCATION)) return FormatPropertyType.STRING;
    if (name.equals(DELTA_X)) return FormatPropertyType.DOUBLE;
    if (name.equals(DELTA_WIDTH)) return FormatPropertyType.DOUBLE;
    return FormatPropertyType.UNKNOWN;
  }
  
  @Override
  final Set<String> getPropertyNames()
  {
    return PROPERTY_NAMES;
  }
  
  @Override
  protected boolean setPropertyValue(String name, CrystalValue value)
  {
    // Delta width and delta X are refused on this path and return false before reaching the base
    // class, while every other name is passed on unchanged.
    if (name.equals(DELTA_WIDTH)) return false;
    if (name.equals(DELTA_X)) return false;
    return super.setPropertyValue(name, value);
  }
  
  @Override
  protected boolean applyFormula(String name, FormulaDescription description, ReportDefinition context, ReportObject reportObject)
  {
    // The shared default instance must never be modified, since every object that holds it would
    // see the change.
    CrystalAssert.assertTrue(!isDefaultFormat(), "should not change default properties");
    // Names outside PROPERTY_NAMES are reported as not handled instead of being passed to the base
    // class.
    if (!PROPERTY_NAMES.contains(name))
    {
      return false;
    }
    // a graphic location formula being set for the first time turns on expand
    if (name.equals(GRAPHIC_LOCATION) && description != null && description.formulaText != null && description.formulaText.length() > 0)
    {
      // The existing formula is read before super.applyFormula runs, so this test sees the state
      // from before the call; a first non-empty formula turns expand on, while replacing one
      // non-empty formula with another leaves expand as it is.
      FormulaFieldDefinition existing = getFormulaFieldDefinition(GRAPHIC_LOCATION);
      if (existing == null || existing.getFormulaText().length() == 0)
      {
        setBooleanValue(EXPAND, true);
      }
    }
    return super.applyFormula(name, description, context, reportObject);
  }
  
  public boolean isSuppress()
  {
    return getBooleanValue("suppress");
  }
  
  ReportObjectProperties setSuppress(boolean value)
  {
    // The typed setters are package-private and cast whatever withBooleanValue and its siblings
    // return; the same pattern repeats for every scalar setter below.
    return (ReportObjectProperties) withBooleanValue("suppress", value);
  }
  
  public AlignmentType getHorAlignment()
  {
    // Stored as a plain int and turned back into an AlignmentType on every read.
    return AlignmentType.fromInt(getIntValue(HOR_ALIGNMENT));
  }
  
  ReportObjectProperties setHorAlignment(AlignmentType alignment)
  {
    return (ReportObjectProperties) withIntValue(HOR_ALIGNMENT, alignment.value());
  }
  
  public boolean isKeepObjectTogether()
  {
    return getBooleanValue(KEEP_OBJECT_TOGETHER);
  }
  
  ReportObjectProperties setKeepObjectTogether(boolean value)
  {
    return (ReportObjectProperties) withBooleanValue(KEEP_OBJECT_TOGETHER, value);
  }
  
  public boolean isCloseBorder()
  {
    return getBooleanValue(CLOSE_BORDER);
  }
  
  ReportObjectProperties setCloseBorder(boolean value)
  {
    return (ReportObjectProperties) withBooleanValue(CLOSE_BORDER, value);
  }
  
  public boolean isExpand()
  {
    return getBooleanValue(EXPAND);
  }
  
  ReportObjectProperties setExpand(boolean value)
  {
    return (ReportObjectProperties) withBooleanValue(EXPAND, value);
  }
  
  public String getToolTip()
  {
    return getStringValue("toolTip");
  }
  
  ReportObjectProperties setToolTip(String string)
  {
    return (ReportObjectProperties) withStringValue("toolTip", string);
  }
  
  public String getHyperlinkText()
  {
    return getStringValue(HYPERLINK_TEXT);
  }
  
  ReportObjectProperties setHyperlinkText(String string)
  {
    return (ReportObjectProperties) withStringValue(HYPERLINK_TEXT, string);
  }
  
  public HyperlinkType getHyperlinkType()
  {
    // HyperlinkType.fromInt returns shared instances for codes 0 to 12, which lets equals compare
    // the result with ==.
    return HyperlinkType.fromInt(getIntValue(HYPERLINK_TYPE));
  }
  
  ReportObjectProperties setHyperlinkType(HyperlinkType type)
  {
    return (ReportObjectProperties) withIntValue(HYPERLINK_TYPE, type.value());
  }
  
  public int getRotation()
  {
    return getIntValue(ROTATION);
  }
  
  ReportObjectProperties setRotation(int rotation)
  {
    return (ReportObjectProperties) withIntValue(ROTATION, rotation);
  }
  
  public String getCssClass()
  {
    return getStringValue(CSS_CLASS);
  }
  
  ReportObjectProperties setCssClass(String string)
  {
    return (ReportObjectProperties) withStringValue(CSS_CLASS, string);
  }
  
  public boolean isLocking()
  {
    return getBooleanValue(LOCKING);
  }
  
  ReportObjectProperties setLocking(boolean value)
  {
    return (ReportObjectProperties) withBooleanValue(LOCKING, value);
  }
  
  public boolean isReadOnly()
  {
    return getBooleanValue(READ_ONLY);
  }
  
  ReportObjectProperties setReadOnly(boolean value)
  {
    return (ReportObjectProperties) withBooleanValue(READ_ONLY, value);
  }
  
  public String getDisplayString()
  {
    return getStringValue(DISPLAY_STRING);
  }
  
  ReportObjectProperties setDisplayString(String string)
  {
    return (ReportObjectProperties) withStringValue(DISPLAY_STRING, string);
  }
  
  public double getDeltaX()
  {
    return getDoubleValue(DELTA_X);
  }
  
  ReportObjectProperties setDeltaX(double deltaX)
  {
    return (ReportObjectProperties) withDoubleValue(DELTA_X, deltaX);
  }
  
  public double getDeltaWidth()
  {
    return getDoubleValue(DELTA_WIDTH);
  }
  
  ReportObjectProperties setDeltaWidth(double deltaWidth)
  {
    return (ReportObjectProperties) withDoubleValue(DELTA_WIDTH, deltaWidth);
  }
  
  public String getGraphicLocation()
  {
    return getStringValue(GRAPHIC_LOCATION);
  }
  
  ReportObjectProperties setGraphicLocation(String string)
  {
    return (ReportObjectProperties) withStringValue(GRAPHIC_LOCATION, string);
  }
  
  public boolean isRepeatOnHorizontalPages()
  {
    return getBooleanValue(REPEAT_ON_HORIZONTAL_PAGES);
  }
  
  ReportObjectProperties setRepeatOnHorizontalPages(boolean value)
  {
    return (ReportObjectProperties) withBooleanValue(REPEAT_ON_HORIZONTAL_PAGES, value);
  }
  
  public FormatFormulaFieldDefinition getSuppressFormula()
  {
    return getFormulaFieldDefinition("suppress");
  }
  
  ReportObjectProperties setSuppressFormula(FormatFormulaFieldDefinition formula)
  {
    // Formula setters return this directly instead of the result of a with-call, unlike the scalar
    // setters above.
    setFormulaFieldDefinition("suppress", formula); return this;
  }
  
  public FormatFormulaFieldDefinition getHorAlignmentFormula()
  {
    return getFormulaFieldDefinition(HOR_ALIGNMENT);
  }
  
  ReportObjectProperties setHorAlignmentFormula(FormatFormulaFieldDefinition formula)
  {
    setFormulaFieldDefinition(HOR_ALIGNMENT, formula); return this;
  }
  
  public FormatFormulaFieldDefinition getKeepObjectTogetherFormula()
  {
    return getFormulaFieldDefinition(KEEP_OBJECT_TOGETHER);
  }
  
  ReportObjectProperties setKeepObjectTogetherFormula(FormatFormulaFieldDefinition formula)
  {
    setFormulaFieldDefinition(KEEP_OBJECT_TOGETHER, formula); return this;
  }
  
  public FormatFormulaFieldDefinition getCloseBorderFormula()
  {
    return getFormulaFieldDefinition(CLOSE_BORDER);
  }
  
  ReportObjectProperties setCloseBorderFormula(FormatFormulaFieldDefinition formula)
  {
    setFormulaFieldDefinition(CLOSE_BORDER, formula); return this;
  }
  
  public FormatFormulaFieldDefinition getExpandFormula()
  {
    return getFormulaFieldDefinition(EXPAND);
  }
  
  ReportObjectProperties setExpandFormula(FormatFormulaFieldDefinition formula)
  {
    setFormulaFieldDefinition(EXPAND, formula); return this;
  }
  
  public FormatFormulaFieldDefinition getToolTipFormula()
  {
    return getFormulaFieldDefinition("toolTip");
  }
  
  ReportObjectProperties setToolTipFormula(FormatFormulaFieldDefinition formula)
  {
    setFormulaFieldDefinition("toolTip", formula); return this;
  }
  
  public FormatFormulaFieldDefinition getHyperlinkTextFormula()
  {
    return getFormulaFieldDefinition(HYPERLINK_TEXT);
  }
  
  ReportObjectProperties setHyperlinkTextFormula(FormatFormulaFieldDefinition formula)
  {
    setFormulaFieldDefinition(HYPERLINK_TEXT, formula); return this;
  }
  
  public FormatFormulaFieldDefinition getRotationFormula()
  {
    return getFormulaFieldDefinition(ROTATION);
  }
  
  ReportObjectProperties setRotationFormula(FormatFormulaFieldDefinition formula)
  {
    setFormulaFieldDefinition(ROTATION, formula); return this;
  }
  
  public FormatFormulaFieldDefinition getCssClassFormula()
  {
    return getFormulaFieldDefinition(CSS_CLASS);
  }
  
  ReportObjectProperties setCssClassFormula(FormatFormulaFieldDefinition formula)
  {
    setFormulaFieldDefinition(CSS_CLASS, formula); return this;
  }
  
  public FormatFormulaFieldDefinition getDisplayStringFormula()
  {
    return getFormulaFieldDefinition(DISPLAY_STRING);
  }
  
  ReportObjectProperties setDisplayStringFormula(FormatFormulaFieldDefinition formula)
  {
    setFormulaFieldDefinition(DISPLAY_STRING, formula); return this;
  }
  
  public FormatFormulaFieldDefinition getDeltaXFormula()
  {
    return getFormulaFieldDefinition(DELTA_X);
  }
  
  ReportObjectProperties setDeltaXFormula(FormatFormulaFieldDefinition formula)
  {
    setFormulaFieldDefinition(DELTA_X, formula); return this;
  }
  
  public FormatFormulaFieldDefinition getDeltaWidthFormula()
  {
    return getFormulaFieldDefinition(DELTA_WIDTH);
  }
  
  ReportObjectProperties setDeltaWidthFormula(FormatFormulaFieldDefinition formula)
  {
    setFormulaFieldDefinition(DELTA_WIDTH, formula); return this;
  }
  
  public FormatFormulaFieldDefinition getGraphicLocationFormula()
  {
    return getFormulaFieldDefinition(GRAPHIC_LOCATION);
  }
  
  ReportObjectProperties setGraphicLocationFormula(FormatFormulaFieldDefinition formula)
  {
    setFormulaFieldDefinition(GRAPHIC_LOCATION, formula); return this;
  }
  
  public ReportObjectProperties resolveCurrent(IFetchFieldValues fieldValues) throws FieldFetchException
  {
    // Evaluates the formulas against the supplied field values through the base class and narrows
    // the result to this type; a field fetch failure surfaces as FieldFetchException.
    return (ReportObjectProperties) getCurrentFormatProperties(fieldValues);
  }
  
  @Override
  FormatProperties newInstance(boolean withDefaults)
  {
    // Factory hook that lets the base class create instances of this subclass, with or without the
    // nine defaults.
    return new ReportObjectProperties(withDefaults);
  }
  
  @Override
  void copyStateFrom(FormatProperties formatProperties)
  {
    // Copies no values; it compares eight properties with the argument and records each difference
    // as one bit of a change mask handed to setChangeFlags.
    ReportObjectProperties other = (ReportObjectProperties) formatProperties;
    // Bits: 0x1 suppress, 0x2 close border, 0x4 expand, 0x8 alignment, 0x10 rotation, 0x20 CSS
    // class, 0x40 delta X, 0x80 delta width; for example a differing suppress and rotation give
    // 0x1 | 0x10 = 0x11.
    int flags = 0;
    if (isSuppress() != other.isSuppress())
    {
      flags |= 0x1;
    }
    if (isCloseBorder() != other.isCloseBorder())
    {
      flags |= 0x2;
    }
    if (isExpand() != other.isExpand())
    {
      flags |= 0x4;
    }
    // AlignmentType values are compared by identity here.
    if (getHorAlignment() != other.getHorAlignment())
    {
      flags |= 0x8;
    }
    if (getRotation() != other.getRotation())
    {
      flags |= 0x10;
    }
    if (!getCssClass().equals(other.getCssClass()))
    {
      flags |= 0x20;
    }
    if (getDeltaX() != other.getDeltaX())
    {
      flags |= 0x40;
    }
    if (getDeltaWidth() != other.getDeltaWidth())
    {
      flags |= 0x80;
    }
    setChangeFlags(flags);
  }
  
  void saveTslvRecords(ITslvOutputRecordArchive archive, ReportDefinition context) throws SaveLoadException, ArchiveException
  {
    // The outer record wraps an inner scalar record followed by a run of formula slots, and
    // readTslvRecords opens the same two record ids in the same nesting.
    archive.startRecord(253, 1792, 4);
    {
      archive.startRecord(252, 1792, 4);
      {
        // Suppress and close border are stored inverted, and every reader negates them back.
        archive.writeBoolean(!isSuppress());
        archive.writeInt(getHorAlignment().value());
        // This slot always holds the undefined hyperlink code; the real hyperlink type is written
        // further down, and readTslvRecords skips this byte.
        archive.writeInt(HyperlinkType._undefined);
        archive.writeBoolean(isKeepObjectTogether());
        archive.writeBoolean(!isCloseBorder());
        archive.writeBoolean(isExpand());
        // placeholder for a field that is no longer used
        archive.writeString("");
        archive.writeString(getHyperlinkText());
        // Rotation is written as an unsigned 16-bit value, so only values in 0..65535 come back
        // unchanged.
        archive.storeUInt16(getRotation());
        archive.writeString(getCssClass());
        archive.writeBoolean(isLocking());
        archive.writeBoolean(isReadOnly());
        archive.writeString(getToolTip());
        archive.writeInt(getHyperlinkType().value());
        // customizeFlag goes out through writeByte.
        archive.writeByte(this.customizeFlag);
        archive.writeBoolean(isRepeatOnHorizontalPages());
      }
      archive.endRecord();
      // The report's field manager is cast to FieldDefinitionArchiver, which writes each formula
      // slot; a null formula still takes a slot.
      FieldDefinitionArchiver archiver = (FieldDefinitionArchiver) context.getFieldManager();
      archiver.saveFieldDefinition(getSuppressFormula(), archive);
      archiver.saveFieldDefinition(getHorAlignmentFormula(), archive);
      // empty slot kept for the record layout
      archiver.saveFieldDefinition(null, archive);
      archiver.saveFieldDefinition(getKeepObjectTogetherFormula(), archive);
      archiver.saveFieldDefinition(getCloseBorderFormula(), archive);
      archiver.saveFieldDefinition(getExpandFormula(), archive);
      archiver.saveFieldDefinition(getToolTipFormula(), archive);
      archiver.saveFieldDefinition(getHyperlinkTextFormula(), archive);
      archiver.saveFieldDefinition(getRotationFormula(), archive);
      archiver.saveFieldDefinition(getCssClassFormula(), archive);
      // The display string value is not in the scalar record, only its formula, and the same holds
      // for delta X, delta width and graphic location.
      archiver.saveFieldDefinition(getDisplayStringFormula(), archive);
      archiver.saveFieldDefinition(getDeltaXFormula(), archive);
      archiver.saveFieldDefinition(getDeltaWidthFormula(), archive);
      archiver.saveFieldDefinition(getGraphicLocationFormula(), archive);
    }
    archive.endRecord();
  }
  
  @Override
  void save(IOutputArchive archive) throws SaveLoadException, ArchiveException
  {
    // Flat format with the same scalar order as the inner TSLV record minus the unused hyperlink
    // slot and the placeholder string; load reads back in exactly this order.
    archive.writeBoolean(!isSuppress());
    archive.writeInt(getHorAlignment().value());
    archive.writeBoolean(isKeepObjectTogether());
    archive.writeBoolean(!isCloseBorder());
    archive.writeBoolean(isExpand());
    archive.writeString(getHyperlinkText());
    archive.storeUInt16(getRotation());
    archive.writeString(getCssClass());
    archive.writeBoolean(isLocking());
    archive.writeBoolean(isReadOnly());
    archive.writeString(getToolTip());
    archive.writeInt(getHyperlinkType().value());
    archive.writeByte(this.customizeFlag);
    archive.writeBoolean(isRepeatOnHorizontalPages());
    // Thirteen formula slots follow with no empty placeholder, unlike the TSLV layout, which has
    // fourteen.
    FormulaFieldDefinition.writeDefinition(archive, getSuppressFormula());
    FormulaFieldDefinition.writeDefinition(archive, getHorAlignmentFormula());
    FormulaFieldDefinition.writeDefinition(archive, getKeepObjectTogetherFormula());
    FormulaFieldDefinition.writeDefinition(archive, getCloseBorderFormula());
    FormulaFieldDefinition.writeDefinition(archive, getExpandFormula());
    FormulaFieldDefinition.writeDefinition(archive, getToolTipFormula());
    FormulaFieldDefinition.writeDefinition(archive, getHyperlinkTextFormula());
    FormulaFieldDefinition.writeDefinition(archive, getRotationFormula());
    FormulaFieldDefinition.writeDefinition(archive, getCssClassFormula());
    FormulaFieldDefinition.writeDefinition(archive, getDisplayStringFormula());
    FormulaFieldDefinition.writeDefinition(archive, getDeltaXFormula());
    FormulaFieldDefinition.writeDefinition(archive, getDeltaWidthFormula());
    FormulaFieldDefinition.writeDefinition(archive, getGraphicLocationFormula());
  }
  
  @Override
  void load(IInputArchive archive, IFieldManager fieldManager) throws SaveLoadException, ArchiveException
  {
    // Every read must match the order in save; suppress and close border are negated back from
    // their inverted stored form.
    setBooleanValue("suppress", !archive.readBoolean());
    // Alignment and hyperlink type are passed through fromInt before being stored.
    setIntValue(HOR_ALIGNMENT, AlignmentType.fromInt(archive.readByte()).value());
    setBooleanValue(KEEP_OBJECT_TOGETHER, archive.readBoolean());
    setBooleanValue(CLOSE_BORDER, !archive.readBoolean());
    setBooleanValue(EXPAND, archive.readBoolean());
    setStringValue(HYPERLINK_TEXT, archive.readString());
    setIntValue(ROTATION, archive.loadUInt16());
    setStringValue(CSS_CLASS, archive.readString());
    setBooleanValue(LOCKING, archive.readBoolean());
    setBooleanValue(READ_ONLY, archive.readBoolean());
    setStringValue("toolTip", archive.readString());
    setIntValue(HYPERLINK_TYPE, HyperlinkType.fromInt(archive.readByte()).value());
    // Delta X, delta width and graphic location are not in this stream, so they are reset to zero
    // and the empty string instead of keeping earlier values.
    setDoubleValue(DELTA_X, 0.0D);
    setDoubleValue(DELTA_WIDTH, 0.0D);
    setStringValue(GRAPHIC_LOCATION, "");
    // Read after the three resets but in the same position relative to the stream as save's
    // writeByte of the flag.
    this.customizeFlag = archive.readInt();
    setBooleanValue(REPEAT_ON_HORIZONTAL_PAGES, archive.readBoolean());
    FormatFormulaFieldDefinition formula = null;
    // Each slot is cast to FormatFormulaFieldDefinition and stored under its key; a null result
    // stores a null formula.
    formula = (FormatFormulaFieldDefinition) FormulaFieldDefinition.readDefinition(archive, fieldManager, null);
    setFormulaFieldDefinition("suppress", formula);
    formula = (FormatFormulaFieldDefinition) FormulaFieldDefinition.readDefinition(archive, fieldManager, null);
    setFormulaFieldDefinition(HOR_ALIGNMENT, formula);
    formula = (FormatFormulaFieldDefinition) FormulaFieldDefinition.readDefinition(archive, fieldManager, null);
    setFormulaFieldDefinition(KEEP_OBJECT_TOGETHER, formula);
    formula = (FormatFormulaFieldDefinition) FormulaFieldDefinition.readDefinition(archive, fieldManager, null);
    setFormulaFieldDefinition(CLOSE_BORDER, formula);
    formula = (FormatFormulaFieldDefinition) FormulaFieldDefinition.readDefinition(archive, fieldManager, null);
    setFormulaFieldDefinition(EXPAND, formula);
    formula = (FormatFormulaFieldDefinition) FormulaFieldDefinition.readDefinition(archive, fieldManager, null);
    setFormulaFieldDefinition("toolTip", formula);
    formula = (FormatFormulaFieldDefinition) FormulaFieldDefinition.readDefinition(archive, fieldManager, null);
    setFormulaFieldDefinition(HYPERLINK_TEXT, formula);
    formula = (FormatFormulaFieldDefinition) FormulaFieldDefinition.readDefinition(archive, fieldManager, null);
    setFormulaFieldDefinition(ROTATION, formula);
    formula = (FormatFormulaFieldDefinition) FormulaFieldDefinition.readDefinition(archive, fieldManager, null);
    setFormulaFieldDefinition(CSS_CLASS, formula);
    formula = (FormatFormulaFieldDefinition) FormulaFieldDefinition.readDefinition(archive, fieldManager, null);
    setFormulaFieldDefinition(DISPLAY_STRING, formula);
    formula = (FormatFormulaFieldDefinition) FormulaFieldDefinition.readDefinition(archive, fieldManager, null);
    setFormulaFieldDefinition(DELTA_X, formula);
    formula = (FormatFormulaFieldDefinition) FormulaFieldDefinition.readDefinition(archive, fieldManager, null);
    setFormulaFieldDefinition(DELTA_WIDTH, formula);
    formula = (FormatFormulaFieldDefinition) FormulaFieldDefinition.readDefinition(archive, fieldManager, null);
    setFormulaFieldDefinition(GRAPHIC_LOCATION, formula);
  }
  
  static ReportObjectProperties readTslv(ITslvInputRecordArchive archive, ReportDefinition context) throws SaveLoadException, ArchiveException
  {
    // Starts from the default-constructed instance, so fields an early-ending record leaves out
    // keep the constructor defaults.
    ReportObjectProperties properties = new ReportObjectProperties();
    boolean hasFormulas = properties.readTslvRecords(archive, context);
    // share the default instance when nothing differs from it
    if (!hasFormulas && properties.equals(DEFAULT_FORMAT)) return DEFAULT_FORMAT;
    return properties;
  }
  
  @Override
  public boolean isDefaultFormat()
  {
    // Identity test only: an instance equal in content to DEFAULT_FORMAT still reports false.
    return this == DEFAULT_FORMAT;
  }
  
  final boolean readTslvRecords(ITslvInputRecordArchive archive, ReportDefinition context) throws SaveLoadException, ArchiveException
  {
    // Returns true when at least one formula slot held a non-null formula; readTslv uses that to
    // decide whether the shared default may be returned.
    archive.startRecord(253, 1792, 101);
    {
      archive.startRecord(252, 1792, 101);
      {
        setBooleanValue("suppress", !archive.readBoolean());
        int alignment = archive.readByte();
        // Alignment values outside 0..4 are replaced by 0 before conversion; for example a stored
        // 7 becomes 0.
        if (alignment < 0 || alignment > 4) alignment = 0;
        setIntValue(HOR_ALIGNMENT, AlignmentType.fromInt(alignment).value());
        // skipped: value not used
        archive.readByte();
        setBooleanValue(KEEP_OBJECT_TOGETHER, archive.readBoolean());
        setBooleanValue(CLOSE_BORDER, !archive.readBoolean());
        setBooleanValue(EXPAND, archive.readBoolean());
        // Consumes the placeholder string written by saveTslvRecords.
        archive.readString();
        // From here each field is read only while the inner record has bytes left, so a record
        // that ends early leaves the rest of the properties with whatever values they already had.
        if (archive.getRemainingRecordLength() > 0) setStringValue(HYPERLINK_TEXT, archive.readString());
        if (archive.getRemainingRecordLength() > 0) setIntValue(ROTATION, archive.loadUInt16());
        if (archive.getRemainingRecordLength() > 0) setStringValue(CSS_CLASS, archive.readString());
        if (archive.getRemainingRecordLength() > 0)
        {
          boolean locking = archive.readBoolean();
          // A true locking value also flags the lock-size-position feature as missing on the
          // report document before being stored.
          if (locking) context.getReportDocument().setMissingFeature(MissingFeatureType.lockSizePositionObjectFormatPropertyFeature, true);
          setBooleanValue(LOCKING, locking);
        }
        if (archive.getRemainingRecordLength() > 0)
        {
          boolean readOnly = archive.readBoolean();
          // Same treatment as locking, flagging the read-only feature as missing when true.
          if (readOnly) context.getReportDocument().setMissingFeature(MissingFeatureType.readOnlyObjectFormatPropertyFeature, true);
          setBooleanValue(READ_ONLY, readOnly);
        }
        if (archive.getRemainingRecordLength() > 0) setStringValue("toolTip", archive.readString());
        if (archive.getRemainingRecordLength() > 0) setIntValue(HYPERLINK_TYPE, HyperlinkType.fromInt(archive.readByte()).value());
        if (archive.getRemainingRecordLength() > 0) this.customizeFlag = archive.readInt();
        if (archive.getRemainingRecordLength() > 0) setBooleanValue(REPEAT_ON_HORIZONTAL_PAGES, archive.readBoolean());
        // These three keys are always reset here, whether or not the record was short.
        setDoubleValue(DELTA_X, 0.0D);
        setDoubleValue(DELTA_WIDTH, 0.0D);
        setStringValue(GRAPHIC_LOCATION, "");
      }
      archive.endRecord();
      // The formula slots are read in the outer record after the inner record closes, in the order
      // saveTslvRecords wrote them.
      FieldDefinitionArchiver archiver = (FieldDefinitionArchiver) context.getFieldManager();
      boolean hasFormulas = false;
      FormatFormulaFieldDefinition formula = null;
      // The first six slots, the placeholder included, are read unconditionally; only the later
      // ones check the remaining length.
      formula = (FormatFormulaFieldDefinition) archiver.readField(archive);
      setFormulaFieldDefinition("suppress", formula);
      if (formula != null) hasFormulas = true;
      formula = (FormatFormulaFieldDefinition) archiver.readField(archive);
      setFormulaFieldDefinition(HOR_ALIGNMENT, formula);
      if (formula != null) hasFormulas = true;
      // empty slot kept for the record layout
      archiver.readField(archive);
      formula = (FormatFormulaFieldDefinition) archiver.readField(archive);
      setFormulaFieldDefinition(KEEP_OBJECT_TOGETHER, formula);
      if (formula != null) hasFormulas = true;
      formula = (FormatFormulaFieldDefinition) archiver.readField(archive);
      setFormulaFieldDefinition(CLOSE_BORDER, formula);
      if (formula != null) hasFormulas = true;
      formula = (FormatFormulaFieldDefinition) archiver.readField(archive);
      setFormulaFieldDefinition(EXPAND, formula);
      if (formula != null) hasFormulas = true;
      formula = (FormatFormulaFieldDefinition) archiver.readField(archive);
      setFormulaFieldDefinition("toolTip", formula);
      if (formula != null) hasFormulas = true;
      // Slots from hyperlink text onward may be absent, and a missing slot leaves that key's
      // formula as it was.
      if (archive.getRemainingRecordLength() > 0)
      {
        formula = (FormatFormulaFieldDefinition) archiver.readField(archive);
        setFormulaFieldDefinition(HYPERLINK_TEXT, formula);
        if (formula != null) hasFormulas = true;
      }
      if (archive.getRemainingRecordLength() > 0)
      {
        formula = (FormatFormulaFieldDefinition) archiver.readField(archive);
        setFormulaFieldDefinition(ROTATION, formula);
        if (formula != null) hasFormulas = true;
      }
      if (archive.getRemainingRecordLength() > 0)
      {
        formula = (FormatFormulaFieldDefinition) archiver.readField(archive);
        setFormulaFieldDefinition(CSS_CLASS, formula);
        if (formula != null) hasFormulas = true;
      }
      if (archive.getRemainingRecordLength() > 0)
      {
        formula = (FormatFormulaFieldDefinition) archiver.readField(archive);
        setFormulaFieldDefinition(DISPLAY_STRING, formula);
        if (formula != null) hasFormulas = true;
      }
      if (archive.getRemainingRecordLength() > 0)
      {
        formula = (FormatFormulaFieldDefinition) archiver.readField(archive);
        setFormulaFieldDefinition(DELTA_X, formula);
        if (formula != null) hasFormulas = true;
      }
      if (archive.getRemainingRecordLength() > 0)
      {
        formula = (FormatFormulaFieldDefinition) archiver.readField(archive);
        setFormulaFieldDefinition(DELTA_WIDTH, formula);
        if (formula != null) hasFormulas = true;
      }
      if (archive.getRemainingRecordLength() > 0)
      {
        formula = (FormatFormulaFieldDefinition) archiver.readField(archive);
        setFormulaFieldDefinition(GRAPHIC_LOCATION, formula);
        if (formula != null) hasFormulas = true;
      }
      // Closes the outer record opened at the start.
      archive.endRecord();
      return hasFormulas;
    }
  }
  
  @Override
  public boolean equals(Object obj)
  {
    if (obj == this) return true;
    // Exact class match is required, so a subclass instance never equals this class.
    if (obj == null || getClass() != obj.getClass()) return false;
    ReportObjectProperties other = (ReportObjectProperties) obj;
    // customizeFlag is checked first as the cheapest difference.
    if (this.customizeFlag != other.customizeFlag) return false;
    // Compares sixteen properties plus the defaults vector; the display string and all formulas
    // are not part of the comparison, which is why readTslv checks hasFormulas on its own.
    return isSuppress() == other.isSuppress() && getHorAlignment() == other.getHorAlignment() && isKeepObjectTogether() == other.isKeepObjectTogether() && isCloseBorder() == other.isCloseBorder() && isExpand() == other.isExpand() && getRotation() == other.getRotation() && getCssClass().equals(other.getCssClass()) && isLocking() == other.isLocking() && isReadOnly() == other.isReadOnly() && getHyperlinkText().equals(other.getHyperlinkText()) && getHyperlinkType() == other.getHyperlinkType() && getToolTip().equals(other.getToolTip()) && getDeltaX() == other.getDeltaX() && getDeltaWidth() == other.getDeltaWidth() && getGraphicLocation().equals(other.getGraphicLocation()) && isRepeatOnHorizontalPages() == other.isRepeatOnHorizontalPages() && getDefaultsVector() == other.getDefaultsVector();
  }
  
  @Override
  public int hashCode()
  {
    // Draws only on values that equals also compares, so equal objects hash alike; booleans
    // contribute 0 for true and 1 for false.
    int hash = 17;
    hash = 37 * hash + (isSuppress() ? 0 : 1);
    hash = 37 * hash + getHorAlignment().hashCode();
    hash = 37 * hash + (isKeepObjectTogether() ? 0 : 1);
    hash = 37 * hash + (isCloseBorder() ? 0 : 1);
    hash = 37 * hash + (isExpand() ? 0 : 1);
    hash = 37 * hash + getRotation();
    hash = 37 * hash + getCssClass().hashCode();
    hash = 37 * hash + (isLocking() ? 0 : 1);
    hash = 37 * hash + (isReadOnly() ? 0 : 1);
    hash = 37 * hash + getHyperlinkText().hashCode();
    hash = 37 * hash + getHyperlinkType().hashCode();
    // Deltas are truncated to int first, so for example 2.7 contributes 2.
    hash = 37 + hash + (int) getDeltaX();
    hash = 37 + hash + (int) getDeltaWidth();
    hash = 37 + hash + getGraphicLocation().hashCode();
    hash = 37 + hash + (isRepeatOnHorizontalPages() ? 0 : 1);
    hash = 37 * hash + getDefaultsVector();
    hash = 37 * hash + this.customizeFlag;
    return hash;
  }
  
  @Override
  public String toString()
  {
    // The defaults vector is printed in hex; the tooltip, display string and customize flag are
    // not printed.
    return "ReportObjectProperties [isSuppressed=" + isSuppress() + ", " + "horAlignment=" + getHorAlignment() + ", " + "keepObjectTogether=" + isKeepObjectTogether() + ", " + "closeBorder=" + isCloseBorder() + ", " + "expand=" + isExpand() + ", " + "rotation=" + getRotation() + ", " + "cssClass=" + getCssClass() + ", " + "locking=" + isLocking() + ", " + "readOnly=" + isReadOnly() + ", " + "hyperlinkText=" + getHyperlinkText() + ", " + "hyperlinkType=" + getHyperlinkType() + ", " + "deltaX=" + getDeltaX() + "," + "deltaWidth=" + getDeltaWidth() + "," + "graphicLocation=" + getGraphicLocation() + "," + "repeatOnHorizontalPages=" + isRepeatOnHorizontalPages() + "," + "defaultsVector=" + Integer.toHexString(getDefaultsVector()) + "]";
  }
  
  @Override
  FormatProperties toWritable(FormatProperties source)
  {
    // Builds a new instance from the source argument, not from this, through the copy constructor,
    // so customizeFlag is carried over too.
    return new ReportObjectProperties((ReportObjectProperties) source);
  }
  
  @Override
  boolean applyAttributes(Collection attributes, ReportDefinition context, ReportObject reportObject)
  {
    // A null or empty collection returns false without reaching the base class.
    if (attributes == null) return false;
    if (attributes.isEmpty()) return false;
    // the customize flag is kept in a field here, not as a regular property
    FormattingAttribute found = null;
    // Only the first attribute with the customize flag name is used; later duplicates stay in the
    // collection and go on to the base class.
    Iterator iterator = attributes.iterator();
    while (iterator.hasNext())
    {
      FormattingAttribute attribute = (FormattingAttribute) iterator.next();
      if (attribute.getName().equals("objectFormatCustomizeFlag"))
      {
        // The attribute value must be a NumericValue; any other type fails the cast with
        // ClassCastException.
        this.customizeFlag = ((NumericValue) attribute.getValue()).getInt();
        found = attribute;
        break;
      }
    }
    // The matched attribute is removed from the caller's collection itself, so the base class
    // never sees it and the caller's collection is changed.
    if (found != null) attributes.remove(found);
    return super.applyAttributes(attributes, context, reportObject);
  }
  
  public int getCustomizeFlag()
  {
    return this.customizeFlag;
  }
  
  static 
  {
    // Runs after DEFAULT_FORMAT has been constructed, filling in its defaults before the property
    // names exist.
    DEFAULT_FORMAT.initDefaults();
    PROPERTY_NAMES = new HashSet<>();
    // Each add must return true; a duplicate key would trip the assertion, so the set ends with
    // eighteen distinct names.
    CrystalAssert.assertTrue(PROPERTY_NAMES.add("suppress"), "key already exists");
    CrystalAssert.assertTrue(PROPERTY_NAMES.add(HOR_ALIGNMENT), "key already exists");
    CrystalAssert.assertTrue(PROPERTY_NAMES.add(KEEP_OBJECT_TOGETHER), "key already exists");
    CrystalAssert.assertTrue(PROPERTY_NAMES.add(CLOSE_BORDER), "key already exists");
    CrystalAssert.assertTrue(PROPERTY_NAMES.add(EXPAND), "key already exists");
    CrystalAssert.assertTrue(PROPERTY_NAMES.add("toolTip"), "key already exists");
    CrystalAssert.assertTrue(PROPERTY_NAMES.add(HYPERLINK_TEXT), "key already exists");
    CrystalAssert.assertTrue(PROPERTY_NAMES.add(HYPERLINK_TYPE), "key already exists");
    CrystalAssert.assertTrue(PROPERTY_NAMES.add(ROTATION), "key already exists");
    CrystalAssert.assertTrue(PROPERTY_NAMES.add(CSS_CLASS), "key already exists");
    CrystalAssert.assertTrue(PROPERTY_NAMES.add(LOCKING), "key already exists");
    CrystalAssert.assertTrue(PROPERTY_NAMES.add(READ_ONLY), "key already exists");
    CrystalAssert.assertTrue(PROPERTY_NAMES.add(DISPLAY_STRING), "key already exists");
    CrystalAssert.assertTrue(PROPERTY_NAMES.add(DELTA_X), "key already exists");
    CrystalAssert.assertTrue(PROPERTY_NAMES.add(DELTA_WIDTH), "key already exists");
    CrystalAssert.assertTrue(PROPERTY_NAMES.add(REPEAT_ON_HORIZONTAL_PAGES), "key already exists");
    CrystalAssert.assertTrue(PROPERTY_NAMES.add(GRAPHIC_LOCATION), "key already exists");
    // The customize flag key is a member so applyFormula accepts it, although getPropertyValueType
    // reports UNKNOWN for it.
    CrystalAssert.assertTrue(PROPERTY_NAMES.add(OBJECT_FORMAT_CUSTOMIZE_FLAG), "key already exists");
  }
  
  /**
   * Int-coded hyperlink kinds, 0 through 12, each with one shared instance so values can be
   * compared by identity.
   */
  public static final class HyperlinkType
  {
    public static final int _website = 0;
    public static final int _email = 1;
    public static final int _html = 2;
    public static final int _crystalReport = 3;
    public static final int _websiteFieldValue = 4;
    public static final int _emailFieldValue = 5;
    public static final int _undefined = 6;
    public static final int _drilldown = 7;
    public static final int _reportObject = 8;
    public static final int _mixed = 9;
    public static final int _reportObjectDisabled = 10;
    public static final int _reportObjectAbsolute = 11;
    public static final int _reportObjectRelative = 12;
    public static final HyperlinkType website = new HyperlinkType(0);
    public static final HyperlinkType email = new HyperlinkType(1);
    public static final HyperlinkType html = new HyperlinkType(2);
    public static final HyperlinkType crystalReport = new HyperlinkType(3);
    public static final HyperlinkType websiteFieldValue = new HyperlinkType(4);
    public static final HyperlinkType emailFieldValue = new HyperlinkType(5);
    public static final HyperlinkType undefined = new HyperlinkType(6);
    public static final HyperlinkType drilldown = new HyperlinkType(7);
    public static final HyperlinkType reportObject = new HyperlinkType(8);
    public static final HyperlinkType mixed = new HyperlinkType(9);
    public static final HyperlinkType reportObjectDisabled = new HyperlinkType(10);
    public static final HyperlinkType reportObjectAbsolute = new HyperlinkType(11);
    public static final HyperlinkType reportObjectRelative = new HyperlinkType(12);
    private final int code;
    
    /**
     * Private so that, apart from fromInt's fallback, only the thirteen shared constants exist.
     */
    private HyperlinkType(int code)
    {
      this.code = code;
    }
    
    public static HyperlinkType fromInt(int value)
    {
      // Maps codes 0 to 12 to their shared instances.
      switch (value)
      {
        case 0:
          return website;
        case 1:
          return email;
        case 2:
          return html;
        case 3:
          return crystalReport;
        case 4:
          return websiteFieldValue;
        case 5:
          return emailFieldValue;
        case 6:
          return undefined;
        case 7:
          return drilldown;
        case 8:
          return reportObject;
        case 9:
          return mixed;
        case 10:
          return reportObjectDisabled;
        case 11:
          return reportObjectAbsolute;
        case 12:
          return reportObjectRelative;
      }
      // An unknown code trips the assertion and, if execution continues, yields a fresh instance
      // that no shared constant equals by identity.
      CrystalAssert.assertTrue(false);
      return new HyperlinkType(value);
    }
    
    public static boolean isValidValue(int value)
    {
      // Matches the range fromInt resolves to shared instances.
      return value >= 0 && value <= 12;
    }
    
    public int value()
    {
      return this.code;
    }
    
    @Override
    public String toString()
    {
      // Names the thirteen known codes; any other code, such as one produced by fromInt's
      // fallback, prints as a question mark.
      switch (this.code)
      {
        case 0:
          return "website";
        case 1:
          return "email";
        case 2:
          return "html";
        case 3:
          return "crystalReport";
        case 4:
          return "websiteFieldValue";
        case 5:
          return "emailFieldValue";
        case 6:
          return "undefined";
        case 7:
          return "drilldown";
        case 8:
          return "reportObject";
        case 9:
          return "mixed";
        case 10:
          return "reportObjectDisabled";
        case 11:
          return "reportObjectAbsolute";
        case 12:
          return "reportObjectRelative";
      }
      return "?";
    }
  }
}
