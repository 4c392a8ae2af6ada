package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaInfo;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Abstracts the attributes for an object link.
 */
public class ObjectLinkProperties extends AttributeBase {
  public static final String REPORT_URI = "reportURI";

  public static final String OBJECT_NAME = "objectName";

  public static final String DATA_CONTEXT = "dataContext";

  /** the field collection used to create the formulas. */
  private final FieldCollection reportSource;

  /** the ConnectionTarget referred to by this object. */
  private final ConnectionTarget owner;

  /** set of the supported property names */
  public static final HashSet KNOWN_KEYS;

  static {
    // getProperty and setHighlightRule accept only these three names.
    KNOWN_KEYS = new HashSet();
    KNOWN_KEYS.add(REPORT_URI);
    KNOWN_KEYS.add(OBJECT_NAME);
    KNOWN_KEYS.add(DATA_CONTEXT);
  }

  /**
   * Creates an attribute instance.
   * <p>
   * 
   * @param reportSource -
   *            the report source (optional).
   */
  public ObjectLinkProperties(FieldCollection reportSource, ConnectionTarget owner) {
    super();

    this.reportSource = reportSource;
    this.owner = owner;
  }

  /**
   * creates a new attribute instance out of the given attribute instance.
   * 
   * @param details -
   *            the source.
   */
  public ObjectLinkProperties(ObjectLinkProperties details) {
    // Shares the source and owner, so formula texts are compiled again against them by
    // setProperty.
    this(details.reportSource, details.owner);

    // Copy the attribute values.
    this.setProperty(REPORT_URI, details.getReportURI());

    this.setProperty(OBJECT_NAME, details.getObjectName());

    this.setProperty(DATA_CONTEXT, details.getDataContext());
  }

  /**
   * Create a new AttributeBase instance.
   * <p>
   * 
   * @return - the instance
   */
  AttributeBase newInstance(boolean isFilled) {
    // isFilled is ignored. With no source or owner, createFormula returns null for this instance.
    return new ObjectLinkProperties(null, null);
  }

  /**
   * Obtain the complete set of property names.
   * <p>
   * 
   * @return - the name set
   */
  final Set getPropertyNames() {
    return KNOWN_KEYS;
  }

  /**
   * Obtain a property by name.
   * <p>
   */
  public PropertyItem getProperty(String name) {
    // A null name, an unknown name or an unset value gives null.
    if (name != null && getPropertyNames().contains(name)) {
      String data = getString2(name);
      if (data == null) {
        return null;
      }
      return new PropertyItem(name, StringValue.fromString(data));
    }
    return null;
  }

  /**
   * @param name -
   *            the name of the property
   * @return - the property kind this property maps to.
   */
  public PropertyKind getPropertyType(String name) {

    // name must not be null. All three known names map to PropertyKind.time, and any other name
    // maps to bool.
    if (name.equals(REPORT_URI) || name.equals(OBJECT_NAME) || name.equals(DATA_CONTEXT)) {
      return PropertyKind.time;
    }

    return PropertyKind.bool;
  }

  /**
   * Sets a property from the name of the given formula information.
   * <p>
   * 
   * @param name -
   *            the property to set
   * @param information -
   *            holds the text to set
   * @param report -
   *            the report part
   * @param primarySection -
   *            the owner
   * @return <code>false</code> if the name is unknown or there is no text
   */
  protected boolean setHighlightRule(String name, GroupFormulaInfo information,
      ReportDocument2 report, ConnectionTarget primarySection) {

    // Assert that the default definition is never modified
    CrystalAssert.check(!this.isDefault(),
        "should not change default properties");

    // An unknown name changes nothing.
    if (!getPropertyNames().contains(name)) {
      return false;
    }
    // A null name in the formula information also changes nothing.
    String formulaText = information.name;
    if (formulaText == null) {
      return false;
    }

    // Stored as a plain string value; no formula is compiled here.
    return this.setPropertyValue(name, StringValue.fromString(formulaText));
  }

  public boolean equals(Object point) {
    if (point == this) {
      return true;
    }
    if (point == null || this.getClass() != point.getClass()) {
      return false;
    }
    ObjectLinkProperties link = (ObjectLinkProperties) point;

    return Objects.equals(link.getReportURI(), this.getReportURI())
        && Objects.equals(link.getObjectName(), this.getObjectName())
        && Objects.equals(link.getDataContext(), this.getDataContext());
  }

  public int hashCode() {
    final int PRIME = 37;
    // With all three values null, the hash is 23 × 37³ = 1165019. Each non-null value adds its own
    // hash at its place.
    int result = 23;
    result = (PRIME * result)
        + (getReportURI() == null ? 0 : getReportURI().hashCode());
    result = (PRIME * result)
        + (getObjectName() == null ? 0 : getObjectName().hashCode());
    result = (PRIME * result)
        + (getDataContext() == null ? 0 : getDataContext().hashCode());
    return result;
  }

  void reset() {

    // Clear all definitions.
    this.clear();
  }

  // //// Typesafe property access methods
  public String getReportURI() {
    return getString2(REPORT_URI);
  }

  public String getObjectName() {
    return getString2(OBJECT_NAME);
  }

  public String getDataContext() {
    return getString2(DATA_CONTEXT);
  }

  /**
   * @return the report uri formula.
   */
  public FormulaAttribute getReportURIFormula() {
    return getFormula(REPORT_URI);
  }

  /**
   * @return the data context formula
   */
  public FormulaAttribute getDataContextFormula() {
    return getFormula(DATA_CONTEXT);
  }

  /**
   * @return the object name formula.
   */
  public FormulaAttribute getObjectNameFormula() {
    return getFormula(OBJECT_NAME);
  }

  /**
   * Sets the text of a property, and its formula if the text is formula text.
   * <p>
   * 
   * @param key -
   *            the property key
   * @param data -
   *            the text
   */
  private void setProperty(String key, String data) {

    // The text is always stored. Only formula text also gets a formula; other text removes any
    // existing formula.
    this.setStringProperty(key, data);

    // A null text is treated as plain text.
    if (!isFormulaText(data)) {
      setFormula(key, null);
    } else {

      FormulaAttribute formula = getFormula(key);
      // The same text as the current formula keeps that formula and skips recompiling it.
      if (formula != null && data.equals(formula.getFormulaText())) {
        return;
      }
      // turn the string into a formula.
      formula = createFormula(data);
      // createFormula may return null, so formula text can end up with no formula.
      setFormula(key, formula);
    }
  }

  /**
   * Static method to write out an attribute.
   * <p>
   * 
   * @param stream -
   *            the stream to write onto.
   * @param details -
   *            the source object.
   */
  public static void write(ITslvOutputRecordArchive stream, ObjectLinkProperties details)
      throws ReportException, ArchiveException {

    // The record is written even for null or empty details, with no strings in it; read() uses the
    // record length to tell the two cases apart.
    stream.startRecord(0x165, 1792, 2);

    // Empty means the object name is empty, so the URI and data context are then not written
    // either.
    if (details != null && !details.isEmpty()) {
      stream.storeString(details.getReportURI());
      stream.storeString(details.getObjectName());
      stream.storeString(details.getDataContext());
    }

    // Finish
    stream.endRecord();
  }

  /**
   * Static method to read in an attribute.
   * <p>
   * 
   * @param stream -
   *            the binary input.
   * @param doc -
   *            the document that owns the attribute.
   * @return the attribute, or <code>null</code> if the record is empty.
   */
  public static ObjectLinkProperties read(ITslvInputRecordArchive stream,
      ReportDocument2 doc, ConnectionTarget source) throws ReportException,
      ArchiveException {

    ObjectLinkProperties details = null;

    stream.loadRecord(0x165, 1792, 0x65);

    // An empty record means nothing was written.
    if (stream.getRecordLength() > 0) {
      if (doc == null) {
        throw new NullPointerException();
      }
      details = new ObjectLinkProperties(doc, source);

      // Strings are read in write order: URI, object name, data context. They are stored as plain
      // strings, so no formulas are compiled here.
      details.setStringProperty(REPORT_URI, stream.loadString());

      details.setStringProperty(OBJECT_NAME, stream.loadString());

      details.setStringProperty(DATA_CONTEXT, stream.loadString());
    }

    stream.skipRestOfRecord();

    return details;
  }

  void resolveFrom(ITslvOutputRecordArchive writer) throws ReportException, ArchiveException {

    boolean isEmpty = this.isEmpty();

    // The leading flag is isEmpty. populate reads the strings only when it is false.
    writer.storeBoolean(isEmpty);
    if (!isEmpty) {
      writer.storeString(getReportURI());

      writer.storeString(getObjectName());

      writer.storeString(getDataContext());
    }
  }

  /**
   * Creates an instance initialized from the reader.
   * <p>
   * 
   * @param reader -
   *            the definition reader.
   * @param source -
   *            the attribute owner
   * @return the instance, or <code>null</code> if the owner has no report
   */
  static ObjectLinkProperties readStream(ITslvInputRecordArchive reader,
      ConnectionTarget source) throws ReportException, ArchiveException {
    ObjectLinkProperties newInstance = null;

    // An owner with no report gives null, and nothing is read.
    ReportDocument2 root = source.getReport();
    if (root == null) {
      return null;
    }
    newInstance = new ObjectLinkProperties(root, source);

    // populate does not use the library argument.
    newInstance.populate(reader, (FormulaContext2) null);
    return newInstance;
  }

  /**
   * Reads the attribute values.
   * <p>
   * 
   * @param reader -
   *            the definition reader.
   */
  void populate(ITslvInputRecordArchive reader, FormulaContext2 library)
      throws ReportException, ArchiveException {

    // If there are no definitions present then we leave the attribute as is.
    if (!reader.loadBoolean()) {

      this.setStringProperty(REPORT_URI, reader.loadString());

      this
          .setStringProperty(OBJECT_NAME, reader.loadString());

      this.setStringProperty(DATA_CONTEXT, reader.loadString());
    }
  }

  /**
   * @return - TRUE if there is no object name.
   */
  public boolean isEmpty() {
    // Only the object name counts. The URI and data context may still hold text.
    String trgt = getObjectName();
    return trgt == null || trgt.length() == 0;
  }

  /**
   * Clear all attributes and formulas.
   */
  public void clear() {

    // Clear the individual members.
    this.setStringProperty(REPORT_URI, "");
    this.setStringProperty(OBJECT_NAME, "");
    this.setStringProperty(DATA_CONTEXT, "");

    setFormula(REPORT_URI, null);
    setFormula(OBJECT_NAME, null);
    setFormula(DATA_CONTEXT, null);
  }

  /**
   * @return the field collection of this instance.
   */
  public FieldCollection getReportSource() {
    return reportSource;
  }

  /**
   * @return the connect target that holds this attribute.
   */
  public ConnectionTarget getOwner() {
    return owner;
  }

  /**
   * Sets every property again from its current text.
   */
  void refreshProperties() {

    // Runs each text through setProperty again, which compiles formulas for formula texts and
    // keeps unchanged ones.
    this.setProperty(REPORT_URI, getReportURI());

    this.setProperty(OBJECT_NAME, getObjectName());

    this.setProperty(DATA_CONTEXT, getDataContext());
  }

  public void collectReferences(Set dependencies, DependencyCollector resolver) {

    // Delegates.
    FieldDefinition2.collectField(getReportURIFormula(), dependencies,
        resolver);
    FieldDefinition2.collectField(getObjectNameFormula(), dependencies,
        resolver);
    FieldDefinition2.collectField(getDataContextFormula(), dependencies,
        resolver);
  }

  /**
   * @param textToCheck
   *            the text to check.
   * @return if the text should be treated as a formula, or as a plain String.
   */
  private boolean isFormulaText(String textToCheck) {
    // A null or empty string is plain text.
    if (textToCheck == null || textToCheck.length() == 0) {
      return false;
    }
    char begin = textToCheck.charAt(0);
    // Only the first character matters. For example, "{x}" is formula text and "x" is plain text.
    if (begin == '{' || begin == '\'' || begin == '\"') {
      return true;
    }
    return false;
  }

  /**
   * Create the formula from the specified expression.
   * <p>
   * 
   * @param expression -
   *            the expression.
   * @return the formula or NULL on error.
   */
  private FormulaAttribute createFormula(String expression) {

    // Without a source and an owner no formula is built.
    if (reportSource == null || owner == null) {
      return null;
    }

    FieldDefinition2 sourceField = null;
    if (owner != null) {
      sourceField = owner.getSourceField();
    }
    // The formula is created with an empty name and text type. compileFormula sets its text.
    FormulaAttribute newFormula = new FormulaAttribute((FieldManagerBase) this.reportSource
        .getDefinitionRoot(), "", Format2.FormatType.TEXT,
        FormulaAttribute.ValueKind.string, ReportObjectProperty.Locking, sourceField,
        this.owner);

    // Compile.
    if (!compileFormula(newFormula, expression)) {
      newFormula = null;
    }
    return newFormula;
  }

  /**
   * Compile the formula, retrying with the alternate syntax if the first attempt fails.
   * 
   * @param formula
   *            the formula to compile.
   * @return if the compilation succeeded.
   */
  private boolean compileFormula(FormulaAttribute formula, java.lang.String expression) {
    // The source field is attached only if the formula has none yet.
    if (formula.getValueSource() == null && owner != null) {
      FormulaAttribute.setSourceField(formula, owner);
    }

    // The primary syntax is tried first, then the alternate. False comes only when both fail, and
    // the text is then left in the alternate syntax.
    formula.setText(expression, FormulaInfo.Syntax.PRIMARY);
    try {
      formula.compile(this.reportSource.getReportRoot()
          .getCompileContext());
      return true;
    } catch (FormulaException ex) {

      // Try again.
      formula.setText(expression, FormulaInfo.Syntax.ALTERNATE);
      try {
        formula.compile(this.reportSource.getReportRoot()
            .getCompileContext());
        return true;
      } catch (FormulaException ex2) {
        return false;
      }
    }
  }

  /**
   * Copies nothing.
   */
  void copyStateFrom(AttributeBase ab) {
  }

  /**
   * Creates the string formula for a property.
   * <p>
   * 
   * @param type -
   *            the property type
   * @param value -
   *            an expression
   * @return a new instance
   */
  protected StringFormula createStringProperty(String type, String value) {
    // Returns a new FormulaField2 built from the type and value.
    return new FormulaField2(type, value);
  }

}
