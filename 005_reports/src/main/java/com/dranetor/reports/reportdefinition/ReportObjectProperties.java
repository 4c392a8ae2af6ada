/*
 * Holds the format settings of one report object through the inherited typed property accessors,
 * each keyed by one of the name constants, with a conditional formula kept under the same name for
 * most settings. writeContents and readContents carry these settings as a record 253 that wraps a
 * flat record 252 of values, followed by a fixed sequence of formula slots. The two methods depend
 * on position, so they must keep the same field order. readInstance reads one object, but returns
 * a single shared default instance when the read finds nothing that differs from it. equals,
 * hashCode and toString cover most plain values and none of the formulas.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.format.Alignment;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;

public class ReportObjectProperties extends FormatProperties {

  /**
   * Each name is passed both to the typed value accessors and to getFormula/setFormula. LOCKING
   * and READ_ONLY are used only for values, because this class has no formula accessors for them.
   */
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

  /**
   * Mask kept in this class. It is written as the last Int32 of record 252, restored from that
   * record only when bytes remain for it, and copied by the copy constructor.
   */
  private int defaultsVector2;
  /**
   * Shared instance with the defaults applied. readInstance returns it in place of freshly read
   * objects that carry no formulas and equal it, and isValidating recognises it by identity.
   * Because several holders can share this one object, a change made through the package-private
   * setters is seen by all of them.
   */
  private static ReportObjectProperties defaultInstance = new ReportObjectProperties(true);

  public ReportObjectProperties() {
    this(true);
  }

  /**
   * Only five settings get starting values here: default alignment, keep-together on, hyperlink
   * type UNDEFINED, an empty display string and a closed border. With false, nothing is set here.
   */
  public ReportObjectProperties(boolean bUsingDefaults) {
    if (bUsingDefaults) {
      setHorAlignment(Alignment.DEFAULT);
      setKeepObjectTogether(true);
      setHyperlinkType(HyperlinkType.UNDEFINED);
      setDisplayString("");
      setCloseBorder(true);
    }
  }

  /**
   * copyFrom copies the inherited property state; defaultsVector2 is a field of this class and is
   * copied here explicitly.
   */
  public ReportObjectProperties(ReportObjectProperties source) {
    super();
    copyFrom(source);
    this.defaultsVector2 = source.defaultsVector2;
  }

  public boolean isSuppressed() {
    return getBooleanProperty(SUPPRESS);
  }

  void setSuppressed(boolean v) {
    setBooleanProperty(SUPPRESS, v);
  }

  /**
   * Rebuilds the value through Alignment.fromValue from the int that setHorAlignment stored with
   * getValue.
   */
  public Alignment getHorAlignment() {
    return Alignment.fromValue(getIntProperty(HOR_ALIGNMENT));
  }

  void setHorAlignment(Alignment v) {
    setIntProperty(HOR_ALIGNMENT, v.getValue());
  }

  public boolean isKeepObjectTogether() {
    return getBooleanProperty(KEEP_OBJECT_TOGETHER);
  }

  void setKeepObjectTogether(boolean v) {
    setBooleanProperty(KEEP_OBJECT_TOGETHER, v);
  }

  public boolean isCloseBorder() {
    return getBooleanProperty(CLOSE_BORDER);
  }

  void setCloseBorder(boolean v) {
    setBooleanProperty(CLOSE_BORDER, v);
  }

  public boolean isExpand() {
    return getBooleanProperty(EXPAND);
  }

  void setExpand(boolean v) {
    setBooleanProperty(EXPAND, v);
  }

  public String getToolTip() {
    return getStringProperty(TOOL_TIP);
  }

  void setToolTip(String v) {
    setStringProperty(TOOL_TIP, v);
  }

  public String getHyperlinkText() {
    return getStringProperty(HYPERLINK_TEXT);
  }

  void setHyperlinkText(String v) {
    setStringProperty(HYPERLINK_TEXT, v);
  }

  /**
   * Rebuilds the constant with fromCode from the code stored by setHyperlinkType; fromCode throws
   * IndexOutOfBoundsException for an int outside 0..12.
   */
  public HyperlinkType getHyperlinkType() {
    return HyperlinkType.fromCode(getIntProperty(HYPERLINK_TYPE));
  }

  void setHyperlinkType(HyperlinkType v) {
    setIntProperty(HYPERLINK_TYPE, v.getCode());
  }

  public int getRotation() {
    return getIntProperty(ROTATION);
  }

  void setRotation(int v) {
    setIntProperty(ROTATION, v);
  }

  public String getCssClass() {
    return getStringProperty(CSS_CLASS);
  }

  void setCssClass(String v) {
    setStringProperty(CSS_CLASS, v);
  }

  public boolean isLocking() {
    return getBooleanProperty(LOCKING);
  }

  void setLocking(boolean v) {
    setBooleanProperty(LOCKING, v);
  }

  public boolean isReadOnly() {
    return getBooleanProperty(READ_ONLY);
  }

  void setReadOnly(boolean v) {
    setBooleanProperty(READ_ONLY, v);
  }

  public String getDisplayString() {
    return getStringProperty(DISPLAY_STRING);
  }

  void setDisplayString(String v) {
    setStringProperty(DISPLAY_STRING, v);
  }

  public ConditionalFormula getSuppressFormula() {
    return getFormula(SUPPRESS);
  }

  void setSuppressFormula(ConditionalFormula v) {
    setFormula(SUPPRESS, v);
  }

  public ConditionalFormula getHorAlignmentFormula() {
    return getFormula(HOR_ALIGNMENT);
  }

  void setHorAlignmentFormula(ConditionalFormula v) {
    setFormula(HOR_ALIGNMENT, v);
  }

  public ConditionalFormula getKeepObjectTogetherFormula() {
    return getFormula(KEEP_OBJECT_TOGETHER);
  }

  void setKeepObjectTogetherFormula(ConditionalFormula v) {
    setFormula(KEEP_OBJECT_TOGETHER, v);
  }

  public ConditionalFormula getCloseBorderFormula() {
    return getFormula(CLOSE_BORDER);
  }

  void setCloseBorderFormula(ConditionalFormula v) {
    setFormula(CLOSE_BORDER, v);
  }

  public ConditionalFormula getExpandFormula() {
    return getFormula(EXPAND);
  }

  void setExpandFormula(ConditionalFormula v) {
    setFormula(EXPAND, v);
  }

  public ConditionalFormula getToolTipFormula() {
    return getFormula(TOOL_TIP);
  }

  void setToolTipFormula(ConditionalFormula v) {
    setFormula(TOOL_TIP, v);
  }

  public ConditionalFormula getHyperlinkTextFormula() {
    return getFormula(HYPERLINK_TEXT);
  }

  void setHyperlinkTextFormula(ConditionalFormula v) {
    setFormula(HYPERLINK_TEXT, v);
  }

  public ConditionalFormula getRotationFormula() {
    return getFormula(ROTATION);
  }

  void setRotationFormula(ConditionalFormula v) {
    setFormula(ROTATION, v);
  }

  public ConditionalFormula getCssClassFormula() {
    return getFormula(CSS_CLASS);
  }

  void setCssClassFormula(ConditionalFormula v) {
    setFormula(CSS_CLASS, v);
  }

  public ConditionalFormula getDisplayStringFormula() {
    return getFormula(DISPLAY_STRING);
  }

  void setDisplayStringFormula(ConditionalFormula v) {
    setFormula(DISPLAY_STRING, v);
  }

  /**
   * Casts the result of the inherited extractChanges; a result of any other class throws
   * ClassCastException.
   */
  public ReportObjectProperties copyWith(FieldKey ndx) throws FormatException {
    return (ReportObjectProperties)extractChanges(ndx);
  }

  /**
   * Returns a new object of this class; the defaults are applied only when bUsingDefaults is true.
   */
  FormatProperties createInstance(boolean bUsingDefaults) {
    return new ReportObjectProperties(bUsingDefaults);
  }

  /**
   * Builds a mask with one bit for each setting in which this object differs from the source: 0x01
   * suppress, 0x02 close border, 0x04 expand, 0x08 horizontal alignment, 0x10 rotation and 0x20
   * CSS class. For example, if only expand and rotation differ, the mask is 0x04 | 0x10 = 0x14.
   * The source must be a ReportObjectProperties, or the cast throws ClassCastException.
   */
  void inheritFrom(FormatProperties source) {
    ReportObjectProperties objectPropsSource = (ReportObjectProperties)source;
    int defaults = 0;
    if (isSuppressed() != objectPropsSource.isSuppressed()) {
      defaults |= 0x00000001;
    }
    if (isCloseBorder() != objectPropsSource.isCloseBorder()) {
      defaults |= 0x00000002;
    }
    if (isExpand() != objectPropsSource.isExpand()) {
      defaults |= 0x00000004;
    }
    if (getHorAlignment() != objectPropsSource.getHorAlignment()) {
      defaults |= 0x00000008;
    }
    if (getRotation() != objectPropsSource.getRotation()) {
      defaults |= 0x00000010;
    }
    // equals is called on this object's CSS class, so a null CSS class here throws
    // NullPointerException. Keep-together, locking, read-only, tooltip and hyperlink settings are
    // not compared and set no bit.
    if (!getCssClass().equals(objectPropsSource.getCssClass())) {
      defaults |= 0x00000020;
    }
    setDefaultsVector(defaults);
  }

  /**
   * Writes record 253, which contains record 252 of plain values followed by the formula slots.
   * readContents reads the same fields in the same order, so any change here must be mirrored
   * there.
   */
  void writeContents(ITslvOutputRecordArchive eventlistener, ObjectSectionFormatter formatter)throws ReportException, ReadException {
    eventlistener.startRecord(253, 1792, 4);
    eventlistener.startRecord(252, 1792, 4);
    // Suppression is stored inverted and readContents inverts it back; the close-border flag two
    // stores later is handled the same way.
    eventlistener.storeBoolean(!isSuppressed());
    eventlistener.storeEnum(getHorAlignment().getValue());
    // A fixed enum 6 fills the third value slot; readContents reads this slot and discards it.
    eventlistener.storeEnum(6);
    eventlistener.storeBoolean(isKeepObjectTogether());
    eventlistener.storeBoolean(!isCloseBorder());
    eventlistener.storeBoolean(isExpand());
    // An empty string fills this slot; readContents reads the string at this position and discards
    // it.
    eventlistener.storeString("");
    eventlistener.storeString(getHyperlinkText());
    eventlistener.storeInt16s(getRotation());
    eventlistener.storeString(getCssClass());
    eventlistener.storeBoolean(isLocking());
    eventlistener.storeBoolean(isReadOnly());
    eventlistener.storeString(getToolTip());
    eventlistener.storeEnum(getHyperlinkType().getCode());
    // The last value written, matching the final optional read in readContents.
    eventlistener.storeInt32(defaultsVector2);
    eventlistener.endRecord();
    // The formatter's field manager must be a FormulaSerializer; otherwise the cast throws
    // ClassCastException.
    FormulaSerializer fmanager = (FormulaSerializer)formatter.getFieldManager();
    fmanager.writeFormula(getSuppressFormula(), eventlistener);
    fmanager.writeFormula(getHorAlignmentFormula(), eventlistener);
    // A null fills the third formula slot, to match the placeholder enum above, and readContents
    // reads it and discards it. Every slot is written even when its formula is null, so the reader
    // can locate each formula by position.
    fmanager.writeFormula(null, eventlistener);
    fmanager.writeFormula(getKeepObjectTogetherFormula(), eventlistener);
    fmanager.writeFormula(getCloseBorderFormula(), eventlistener);
    fmanager.writeFormula(getExpandFormula(), eventlistener);
    fmanager.writeFormula(getToolTipFormula(), eventlistener);
    fmanager.writeFormula(getHyperlinkTextFormula(), eventlistener);
    fmanager.writeFormula(getRotationFormula(), eventlistener);
    fmanager.writeFormula(getCssClassFormula(), eventlistener);
    fmanager.writeFormula(getDisplayStringFormula(), eventlistener);
    // Closes record 253, which now holds record 252 followed by the formula slots.
    eventlistener.endRecord();
  }

  /**
   * Reads into a fresh instance that starts with the defaults. If any formula was read, or equals
   * finds a difference from the defaults, the fresh instance is returned; otherwise
   * defaultInstance is returned and the fresh instance is dropped. For example, a record whose
   * values all match the defaults and whose formula slots are all null yields defaultInstance.
   */
  static ReportObjectProperties readInstance(ITslvInputRecordArchive reportinputstream, ObjectSectionFormatter formatter)
      throws ReportException, ReadException {
    ReportObjectProperties formatProperties = new ReportObjectProperties();
    // readContents runs first, so the record is consumed in every case; when formulas were found,
    // the short-circuit skips the call to equals.
    if (formatProperties.readContents(reportinputstream, formatter) || !formatProperties.equals(defaultInstance)) {
      return formatProperties;
    }
    else {
      return defaultInstance;
    }
  }

  /**
   * Identity test, so only the shared defaultInstance gives true; an equal but separate object
   * gives false.
   */
  public boolean isValidating() {
    return this == defaultInstance;
  }

  /**
   * Fills this object from records 253 and 252 and returns true only if at least one formula slot
   * held a non-null formula.
   */
  final boolean readContents(ITslvInputRecordArchive reportinputstream, ObjectSectionFormatter formatter)
      throws ReportException, ReadException {
    reportinputstream.loadRecord(253, 1792, 101);
    reportinputstream.loadRecord(252, 1792, 101);
    setSuppressed(!reportinputstream.loadBoolean());
    int horAlignment = reportinputstream.loadEnum();
    // An alignment outside 0..4 is replaced by 0 before conversion, so a stored 7 loads as
    // Alignment.fromValue(0).
    if (horAlignment < 0L || horAlignment > 4L) {
      horAlignment = 0;
    }
    setHorAlignment(Alignment.fromValue((int)horAlignment));
    // Placeholder enum that writeContents stores as 6; it is read only to move past it.
    reportinputstream.loadEnum();
    setKeepObjectTogether(reportinputstream.loadBoolean());
    setCloseBorder(!reportinputstream.loadBoolean());
    setExpand(reportinputstream.loadBoolean());
    // Placeholder string slot; it is read only to move past it.
    reportinputstream.loadString();
    // From here on every value is optional and is read only while record 252 has bytes left; a
    // shorter record leaves the remaining settings at their previous values. Because fields are
    // positional, once the bytes run out every later field is skipped as well.
    if (reportinputstream.getNBytesLeftInRecord() > 0L) {
      setHyperlinkText(reportinputstream.loadString());
    }
    if (reportinputstream.getNBytesLeftInRecord() > 0L) {
      setRotation(reportinputstream.loadInt16s());
    }
    if (reportinputstream.getNBytesLeftInRecord() > 0L) {
      setCssClass(reportinputstream.loadString());
    }
    if (reportinputstream.getNBytesLeftInRecord() > 0L) {
      setLocking(reportinputstream.loadBoolean());
    }
    if (reportinputstream.getNBytesLeftInRecord() > 0L) {
      setReadOnly(reportinputstream.loadBoolean());
    }
    if (reportinputstream.getNBytesLeftInRecord() > 0L) {
      setToolTip(reportinputstream.loadString());
    }
    if (reportinputstream.getNBytesLeftInRecord() > 0L) {
      // Unlike alignment, the hyperlink code is not clamped: a code outside 0..12 makes fromCode
      // throw IndexOutOfBoundsException out of this read.
      setHyperlinkType(HyperlinkType.fromCode(reportinputstream.loadEnum()));
    }
    if (reportinputstream.getNBytesLeftInRecord() > 0L) {
      defaultsVector2 = reportinputstream.loadInt32();
    }
    // Skips any bytes of record 252 beyond the fields known here, so that the formula slots are
    // read from the right position.
    reportinputstream.skipRestOfRecord();
    FormulaSerializer fmanager = (FormulaSerializer)formatter.getFieldManager();
    ConditionalFormula formula = null;
    boolean flag = false;
    // Each slot is cast to ConditionalFormula. The setter runs even for null, so an empty slot
    // clears any earlier formula. A non-null formula gets its name from FormulaNames and sets
    // flag.
    formula = (ConditionalFormula)fmanager.readFieldDefinition(reportinputstream);
    setSuppressFormula(formula);
    if (formula != null) {
      formula.setName(FormulaNames.SUPPRESS);
      flag = true;
    }
    formula = (ConditionalFormula)fmanager.readFieldDefinition(reportinputstream);
    setHorAlignmentFormula(formula);
    if (formula != null) {
      formula.setName(FormulaNames.HOR_ALIGNMENT);
      flag = true;
    }
    // Third slot, which writeContents writes as null; it is read and discarded to keep the
    // position.
    fmanager.readFieldDefinition(reportinputstream);

    formula = (ConditionalFormula)fmanager.readFieldDefinition(reportinputstream);
    setKeepObjectTogetherFormula(formula);
    if (formula != null) {
      formula.setName(FormulaNames.KEEP_OBJECT_TOGETHER);
      flag = true;
    }
    formula = (ConditionalFormula)fmanager.readFieldDefinition(reportinputstream);
    setCloseBorderFormula(formula);
    if (formula != null) {
      formula.setName(FormulaNames.CLOSE_BORDER);
      flag = true;
    }
    formula = (ConditionalFormula)fmanager.readFieldDefinition(reportinputstream);
    setExpandFormula(formula);
    if (formula != null) {
      formula.setName(FormulaNames.EXPAND);
      flag = true;
    }
    formula = (ConditionalFormula)fmanager.readFieldDefinition(reportinputstream);
    setToolTipFormula(formula);
    if (formula != null) {
      formula.setName(FormulaNames.TOOL_TIP);
      flag = true;
    }
    // Formula slots after the tooltip are optional and are read only while the record still has
    // bytes left; a slot that is not read leaves that formula unchanged.
    if (reportinputstream.getNBytesLeftInRecord() > 0L) {
      formula = (ConditionalFormula)fmanager.readFieldDefinition(reportinputstream);
      setHyperlinkTextFormula(formula);
      if (formula != null) {
        formula.setName(FormulaNames.HYPERLINK_TEXT);
        flag = true;
      }
    }
    if (reportinputstream.getNBytesLeftInRecord() > 0L) {
      formula = (ConditionalFormula)fmanager.readFieldDefinition(reportinputstream);
      setRotationFormula(formula);
      if (formula != null) {
        formula.setName(FormulaNames.ROTATION);
        flag = true;
      }
    }
    if (reportinputstream.getNBytesLeftInRecord() > 0L) {
      formula = (ConditionalFormula)fmanager.readFieldDefinition(reportinputstream);
      setCssClassFormula(formula);
      if (formula != null) {
        formula.setName(FormulaNames.CSS_CLASS);
        flag = true;
      }
    }
    if (reportinputstream.getNBytesLeftInRecord() > 0L) {
      formula = (ConditionalFormula)fmanager.readFieldDefinition(reportinputstream);
      setDisplayStringFormula(formula);
      if (formula != null) {
        formula.setName(FormulaNames.DISPLAY_STRING);
        flag = true;
      }
    }
    // Skips whatever remains of record 253 after the formula slots.
    reportinputstream.skipRestOfRecord();
    return flag;
  }

  /**
   * Compares every plain value except the display string, together with the inherited defaults
   * vector, and ignores all formulas. Alignment and hyperlink type are compared by reference. The
   * CSS class, hyperlink text and tooltip must be non-null on this object, or equals throws
   * NullPointerException.
   */
  public boolean equals(Object object) {
    if (object == this) {
      return true;
    }
    // getClass is used rather than instanceof, so an instance of a subclass is never equal to a
    // plain ReportObjectProperties.
    if (object == null || getClass() != object.getClass()) {
      return false;
    }
    ReportObjectProperties objectProps = (ReportObjectProperties)object;
    return isSuppressed() == objectProps.isSuppressed() &&
        getHorAlignment() == objectProps.getHorAlignment() &&
        isKeepObjectTogether() == objectProps.isKeepObjectTogether() &&
        isCloseBorder() == objectProps.isCloseBorder() &&
        isExpand() == objectProps.isExpand() &&
        getRotation() == objectProps.getRotation() &&
        getCssClass().equals(objectProps.getCssClass()) &&
        isLocking() == objectProps.isLocking() &&
        isReadOnly() == objectProps.isReadOnly() &&
        getHyperlinkText().equals(objectProps.getHyperlinkText()) &&
        getHyperlinkType() == objectProps.getHyperlinkType() &&
        getToolTip().equals(objectProps.getToolTip()) &&
        getDefaultsVector() == objectProps.getDefaultsVector();
  }

  /**
   * Uses the 17/37 scheme over a subset of the fields that equals compares, with the tooltip left
   * out, so equal objects get equal hashes. Booleans add 0 for true and 1 for false; for example,
   * a false suppress flag gives 37 * 17 + 1 = 630 after the first step.
   */
  public int hashCode() {
    int hashCode = 17;
    hashCode = 37 * hashCode + (isSuppressed() ? 0 : 1);
    hashCode = 37 * hashCode + getHorAlignment().hashCode();
    hashCode = 37 * hashCode + (isKeepObjectTogether() ? 0 : 1);
    hashCode = 37 * hashCode + (isCloseBorder() ? 0 : 1);
    hashCode = 37 * hashCode + (isExpand() ? 0 : 1);
    hashCode = 37 * hashCode + getRotation();
    hashCode = 37 * hashCode + getCssClass().hashCode();
    hashCode = 37 * hashCode + (isLocking() ? 0 : 1);
    hashCode = 37 * hashCode + (isReadOnly() ? 0 : 1);
    hashCode = 37 * hashCode + getHyperlinkText().hashCode();
    hashCode = 37 * hashCode + getHyperlinkType().hashCode();
    hashCode = 37 * hashCode + getDefaultsVector();
    return hashCode;
  }

  /**
   * Lists the plain values except the tooltip and the display string; the defaults vector is
   * printed in hex, so a mask of 0x14 prints as 14.
   */
  public String toString() {
    return "ReportObjectProperties [" +
        "isSuppressed=" + isSuppressed() + ", " +
        "horAlignment=" + getHorAlignment() + ", " +
        "keepObjectTogether=" + isKeepObjectTogether() + ", " +
        "closeBorder=" + isCloseBorder() + ", " +
        "expand=" + isExpand() + ", " +
        "rotation=" + getRotation() + ", " +
        "cssClass=" + getCssClass() + ", " +
        "locking=" + isLocking() + ", " +
        "readOnly=" + isReadOnly() + ", " +
        "hyperlinkText=" + getHyperlinkText() + ", " +
        "hyperlinkType=" + getHyperlinkType() + ", " +
        "defaultsVector=" + Integer.toHexString(getDefaultsVector()) + "]";
  }

  /**
   * Typesafe enumeration of hyperlink types with codes 0 to 12. The constructor is private, so the
   * thirteen constants are the only instances and == is enough to compare them.
   */
  public static final class HyperlinkType {
    public static final int WEBSITE_CODE = 0;
    public static final int EMAIL_CODE = 1;
    public static final int HTML_CODE = 2;
    public static final int CRYSTAL_REPORT_CODE = 3;
    public static final int WEBSITE_FIELD_VALUE_CODE = 4;
    public static final int EMAIL_FIELD_VALUE_CODE = 5;
    public static final int UNDEFINED_CODE = 6;
    public static final int DRILLDOWN_CODE = 7;
    public static final int REPORT_OBJECT_CODE = 8;
    public static final int MIXED_CODE = 9;
    public static final int REPORT_OBJECT_DISABLED_CODE = 10;
    public static final int REPORT_OBJECT_ABSOLUTE_CODE = 11;
    public static final int REPORT_OBJECT_RELATIVE_CODE = 12;
    public static final HyperlinkType WEBSITE = new HyperlinkType(WEBSITE_CODE);
    public static final HyperlinkType EMAIL = new HyperlinkType(EMAIL_CODE);
    public static final HyperlinkType HTML = new HyperlinkType(HTML_CODE);
    public static final HyperlinkType CRYSTAL_REPORT = new HyperlinkType(CRYSTAL_REPORT_CODE);
    public static final HyperlinkType WEBSITE_FIELD_VALUE = new HyperlinkType(WEBSITE_FIELD_VALUE_CODE);
    public static final HyperlinkType EMAIL_FIELD_VALUE = new HyperlinkType(EMAIL_FIELD_VALUE_CODE);
    public static final HyperlinkType UNDEFINED = new HyperlinkType(UNDEFINED_CODE);
    public static final HyperlinkType DRILLDOWN = new HyperlinkType(DRILLDOWN_CODE);
    public static final HyperlinkType REPORT_OBJECT = new HyperlinkType(REPORT_OBJECT_CODE);
    public static final HyperlinkType MIXED = new HyperlinkType(MIXED_CODE);
    public static final HyperlinkType REPORT_OBJECT_DISABLED = new HyperlinkType(REPORT_OBJECT_DISABLED_CODE);
    public static final HyperlinkType REPORT_OBJECT_ABSOLUTE = new HyperlinkType(REPORT_OBJECT_ABSOLUTE_CODE);
    public static final HyperlinkType REPORT_OBJECT_RELATIVE = new HyperlinkType(REPORT_OBJECT_RELATIVE_CODE);
    private final int code;

    private HyperlinkType(int code) {
      this.code = code;
    }

    /**
     * Maps a stored code to its constant; any code outside 0..12 throws IndexOutOfBoundsException.
     */
    public static HyperlinkType fromCode(int value) {
      switch (value) {
        case WEBSITE_CODE: return WEBSITE;
        case EMAIL_CODE: return EMAIL;
        case HTML_CODE: return HTML;
        case CRYSTAL_REPORT_CODE: return CRYSTAL_REPORT;
        case WEBSITE_FIELD_VALUE_CODE: return WEBSITE_FIELD_VALUE;
        case EMAIL_FIELD_VALUE_CODE: return EMAIL_FIELD_VALUE;
        case UNDEFINED_CODE: return UNDEFINED;
        case DRILLDOWN_CODE: return DRILLDOWN;
        case REPORT_OBJECT_CODE: return REPORT_OBJECT;
        case MIXED_CODE: return MIXED;
        case REPORT_OBJECT_DISABLED_CODE: return REPORT_OBJECT_DISABLED;
        case REPORT_OBJECT_ABSOLUTE_CODE: return REPORT_OBJECT_ABSOLUTE;
        case REPORT_OBJECT_RELATIVE_CODE: return REPORT_OBJECT_RELATIVE;
        default: throw new IndexOutOfBoundsException();
      }
    }

    public int getCode() {
      return code;
    }

    /**
     * Supplies the names that ReportObjectProperties.toString prints; "?" is returned for a code
     * that has no constant.
     */
    public String toString() {
      switch (code) {
        case WEBSITE_CODE: return "website";
        case EMAIL_CODE: return "email";
        case HTML_CODE: return "html";
        case CRYSTAL_REPORT_CODE: return "crystalReport";
        case WEBSITE_FIELD_VALUE_CODE: return "websiteFieldValue";
        case EMAIL_FIELD_VALUE_CODE: return "emailFieldValue";
        case UNDEFINED_CODE: return "undefined";
        case DRILLDOWN_CODE: return "drilldown";
        case REPORT_OBJECT_CODE: return "reportObject";
        case MIXED_CODE: return "mixed";
        case REPORT_OBJECT_DISABLED_CODE: return "reportObjectDisabled";
        case REPORT_OBJECT_ABSOLUTE_CODE: return "reportObjectAbsolute";
        case REPORT_OBJECT_RELATIVE_CODE: return "reportObjectRelative";
        default: return "?";
      }
    }
  }

}
