/*
 * Holds the settings for showing a numeric field: decimal places, rounding, negative and currency
 * styles, separator symbols, zero handling and an optional set of condition formulas. Each public
 * setter hands its assignment to a ControllableMixin as an IChange, after rejecting null enums or
 * a decimal count out of range, while readElement and createMember assign fields directly as XML
 * is parsed. saveContents writes the settings under the element names readElement matches. copyTo
 * and clone duplicate them through the INumericFieldFormat setters, and hasContent compares them
 * value by value.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.IXMLSerializationOptions;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

public class NumericFieldFormat implements INumericFieldFormat, IClone, IXMLSerializable, IXMLSerializationOptions, IControllable
{
  /**
   * Every setter passes its assignment to this mixin's makeChange instead of writing the field
   * itself, and getConditionFormulas propagates the mixin's controller to any formulas object it
   * creates.
   */
  protected final ControllableMixin controllableMixin = new ControllableMixin(this);

  /**
   * These are the values the no-argument constructor leaves, and the start point before copyTo or
   * XML reading: two decimal places with roundToHundredth, a leading minus, no currency symbol and
   * thousands separators on.
   */
  private int nDecimalPlaces = 2;
  private RoundingType roundingFormat = RoundingType.roundToHundredth;
  private boolean enableUseLeadZero = false;
  private NegativeType negativeFormat = NegativeType.leadingMinus;
  private CurrencySymbolType currencySymbolFormat = CurrencySymbolType.noSymbol;
  private boolean enableSuppressIfZero = false;
  private boolean thousandsSeparator = true;
  /**
   * The three symbol strings and zeroValueString stay null unless they are set, copied, read from
   * XML or filled by the Locale constructor.
   */
  private String thousandSymbol = null;
  private String decimalSymbol = null;
  private String currencySymbol = null;
  private boolean oneCurrencySymbolPerPage = false;
  private CurrencyPositionFormat currencyPosition = CurrencyPositionFormat.leadingCurrencyInsideNegative;
  private boolean displayReverseSign = false;
  private String zeroValueString = null;
  /**
   * Null until set or parsed; getConditionFormulas creates it on demand, while
   * peekConditionFormulas and saveContents see the null.
   */
  private NumericFieldFormatConditionFormulas conditionFormulas = null;
  private boolean allowFieldClipping = false;
  private boolean useAccountingFormat = true;

  /**
   * Starts from the field defaults, then the source writes every setting into this object through
   * its own copyTo with the deep flag set; a null source throws NullPointerException.
   */
  public NumericFieldFormat(INumericFieldFormat in_FormatInfo) {
    in_FormatInfo.copyTo(this, true);
  }

  public NumericFieldFormat() {}

  /**
   * Fills the symbols from the locale's DecimalFormatSymbols, e.g. Locale.US gives "$", "." and
   * ",", and sets zeroValueString to the empty string instead of null; all other fields keep their
   * defaults.
   */
  public NumericFieldFormat(Locale locale) {
    DecimalFormatSymbols df = new DecimalFormatSymbols(locale);
    this.currencySymbol = df.getCurrencySymbol();
    this.decimalSymbol = new String(new char[] { df.getDecimalSeparator() });
    this.thousandSymbol = new String(new char[] { df.getGroupingSeparator() });
    this.zeroValueString = "";
  }

  @Override
  public Object clone(boolean in_deep)
  {
    // copyTo overwrites every setting of this fresh default instance; with in_deep false the clone
    // shares this object's formulas instance rather than a copy.
    NumericFieldFormat newFormatInfo = new NumericFieldFormat();
    copyTo(newFormatInfo, in_deep);
    return newFormatInfo;
  }

  @Override
  public void copyTo(Object in_pDestObj, boolean in_deep)
  {
    // Null and foreign destinations are rejected before any setter runs, so a failed call leaves
    // the destination untouched.
    if (in_pDestObj == null)
    {
      throw new NullPointerException();
    }

    if (!(in_pDestObj instanceof INumericFieldFormat))
    {
      throw new ClassCastException();
    }

    INumericFieldFormat pDestination = (INumericFieldFormat)in_pDestObj;
    // Values pass through the destination's setters, so their checks apply: a source
    // nDecimalPlaces outside 0 to 10, which readElement can store, throws on this first call
    // before any other setting is written.
    pDestination.setNDecimalPlaces(this.nDecimalPlaces);
    pDestination.setEnableUseLeadZero(this.enableUseLeadZero);
    pDestination.setEnableSuppressIfZero(this.enableSuppressIfZero);
    pDestination.setThousandsSeparator(this.thousandsSeparator);
    pDestination.setOneCurrencySymbolPerPage(this.oneCurrencySymbolPerPage);
    pDestination.setDisplayReverseSign(this.displayReverseSign);
    pDestination.setThousandSymbol(this.thousandSymbol);
    pDestination.setDecimalSymbol(this.decimalSymbol);
    pDestination.setCurrencySymbol(this.currencySymbol);
    pDestination.setZeroValueString(this.zeroValueString);
    pDestination.setRoundingFormat(this.roundingFormat);
    pDestination.setNegativeFormat(this.negativeFormat);
    pDestination.setCurrencySymbolFormat(this.currencySymbolFormat);
    pDestination.setCurrencyPosition(this.currencyPosition);
    pDestination.setAllowFieldClipping(this.allowFieldClipping);
    pDestination.setUseAccountingFormat(this.useAccountingFormat);
    // For a deep copy of existing formulas into a NumericFieldFormat, getConditionFormulas creates
    // the destination's formulas if it has none, so canCopyTo gets a real object. If it allows the
    // copy, the contents go into that object; otherwise a clone replaces it.
    if (this.conditionFormulas != null && in_deep) {

      if (CloneUtil.canCopyTo(this.conditionFormulas, pDestination.getConditionFormulas())) {

        this.conditionFormulas.copyTo(pDestination.getConditionFormulas(), in_deep);
      }
      else {

        pDestination.setConditionFormulas((NumericFieldFormatConditionFormulas)this.conditionFormulas.clone(in_deep));
      }
    } else {

      // For a shallow copy, or when this object has no formulas, the destination gets the same
      // reference, which is null if there are none, so the two objects then share one formulas
      // instance.
      pDestination.setConditionFormulas(this.conditionFormulas);
    }
  }

  @Override
  public Object createMember(String content, Attributes atts, XMLSerializationContext context, Map nameSpaces, boolean[] isDefaultNamespace) {
    Object child = null;
    // Only the ConditionFormulas child is built as an object, its class taken from the element's
    // attributes by ClassFactory and then cast to the formulas type; any other element name
    // returns null and leaves the fields unchanged.
    if (content.equals("ConditionFormulas")) {

      child = ClassFactory.createObject(atts, context, isDefaultNamespace);
      if (child != null)
      {
        this.conditionFormulas = (NumericFieldFormatConditionFormulas)child;
      }
    }
    return child;
  }

  @Override
  public void endElement(String content, Map nameSpaces) {}

  @Override
  public NumericFieldFormatConditionFormulas getConditionFormulas() {
    // Creating on demand gives callers a non-null object to edit, and that object receives this
    // format's controller through propagateController.
    if (this.conditionFormulas == null) {

      this.conditionFormulas = new NumericFieldFormatConditionFormulas();
      this.controllableMixin.propagateController(this.conditionFormulas);
    }
    return this.conditionFormulas;
  }

  @Override
  public CurrencyPositionFormat getCurrencyPosition() {
    return this.currencyPosition;
  }

  @Override
  public String getCurrencySymbol() {
    return this.currencySymbol;
  }

  @Override
  public CurrencySymbolType getCurrencySymbolFormat() {
    return this.currencySymbolFormat;
  }

  @Override
  public String getDecimalSymbol() {
    return this.decimalSymbol;
  }

  @Override
  public boolean getDisplayReverseSign() {
    return this.displayReverseSign;
  }

  @Override
  public boolean getEnableSuppressIfZero() {
    return this.enableSuppressIfZero;
  }

  @Override
  public boolean getEnableUseLeadZero() {
    return this.enableUseLeadZero;
  }

  @Override
  public int getNDecimalPlaces() {
    return this.nDecimalPlaces;
  }

  @Override
  public NegativeType getNegativeFormat() {
    return this.negativeFormat;
  }

  @Override
  public boolean getOneCurrencySymbolPerPage() {
    return this.oneCurrencySymbolPerPage;
  }

  @Override
  public RoundingType getRoundingFormat() {
    return this.roundingFormat;
  }

  @Override
  public boolean getThousandsSeparator() {
    return this.thousandsSeparator;
  }

  @Override
  public String getThousandSymbol() {
    return this.thousandSymbol;
  }

  @Override
  public String getZeroValueString() {
    return this.zeroValueString;
  }

  @Override
  public boolean getAllowFieldClipping() {
    return this.allowFieldClipping;
  }

  @Override
  public boolean getUseAccountingFormat() {
    return this.useAccountingFormat;
  }

  /**
   * Returns false for null or for an object that is not an INumericFieldFormat, then compares each
   * stored setting in a fixed order and returns false at the first difference.
   */
  @Override
  public boolean hasContent(Object in_pRight) {
    if (in_pRight == null)
    {
      return false;
    }

    if (!(in_pRight instanceof INumericFieldFormat))
    {
      return false;
    }

    INumericFieldFormat pRight = (INumericFieldFormat)in_pRight;
    if (this.nDecimalPlaces != pRight.getNDecimalPlaces())
    {
      return false;
    }

    if (this.enableUseLeadZero != pRight.getEnableUseLeadZero())
    {
      return false;
    }

    if (this.enableSuppressIfZero != pRight.getEnableSuppressIfZero())
    {
      return false;
    }

    if (this.thousandsSeparator != pRight.getThousandsSeparator())
    {
      return false;
    }

    if (this.oneCurrencySymbolPerPage != pRight.getOneCurrencySymbolPerPage())
    {
      return false;
    }

    if (this.displayReverseSign != pRight.getDisplayReverseSign())
    {
      return false;
    }

    // The four enum-like settings are compared by reference; for NegativeType that works because
    // its constructor is private and its lookups return the shared constants.
    if (this.roundingFormat != pRight.getRoundingFormat())
    {
      return false;
    }

    if (this.negativeFormat != pRight.getNegativeFormat())
    {
      return false;
    }

    if (this.currencySymbolFormat != pRight.getCurrencySymbolFormat())
    {
      return false;
    }

    if (this.currencyPosition != pRight.getCurrencyPosition())
    {
      return false;
    }

    // Strings go through CloneUtil.equalStrings rather than ==, since equal text read from XML or
    // from a locale can be separate String objects.
    if (!CloneUtil.equalStrings(this.thousandSymbol, pRight.getThousandSymbol()))
    {
      return false;
    }

    if (!CloneUtil.equalStrings(this.decimalSymbol, pRight.getDecimalSymbol()))
    {
      return false;
    }

    if (!CloneUtil.equalStrings(this.currencySymbol, pRight.getCurrencySymbol()))
    {
      return false;
    }

    if (!CloneUtil.equalStrings(this.zeroValueString, pRight.getZeroValueString()))
    {
      return false;
    }

    if (this.allowFieldClipping != pRight.getAllowFieldClipping())
    {
      return false;
    }

    if (this.useAccountingFormat != pRight.getUseAccountingFormat())
    {
      return false;
    }

    // Read the other side's formulas without creating them lazily when possible
    NumericFieldFormatConditionFormulas pRightFormulas = null;
    if (pRight instanceof NumericFieldFormat) {

      NumericFieldFormat numericField = (NumericFieldFormat)pRight;
      pRightFormulas = numericField.peekConditionFormulas();
    }
    else {

      pRightFormulas = pRight.getConditionFormulas();
    }

    // This side's formulas are passed as stored, possibly null, so when the other side is also a
    // NumericFieldFormat neither side's lazy creation runs.
    if (!CloneUtil.hasContent(this.conditionFormulas, pRightFormulas))
    {
      return false;
    }

    return true;
  }

  /**
   * Package-private raw read used by hasContent, returning null when nothing was created instead
   * of creating an empty formulas object.
   */
  NumericFieldFormatConditionFormulas peekConditionFormulas() {
    return this.conditionFormulas;
  }

  @Override
  public void readElement(String content, String value, Attributes atts, Map nameSpaces) {
    // Dispatches on the element name, so element order in the input does not matter and unknown
    // names are ignored; fields are assigned directly, without the setters' null and range checks
    // and without the mixin.
    if (content.equals("NDecimalPlaces")) {

      // Stored with no 0 to 10 check, e.g. an input of 12 is kept as is.
      this.nDecimalPlaces = XMLConverter.getInt(value);
    }
    else if (content.equals("RoundingFormat")) {

      this.roundingFormat = RoundingType.from_string(value);
    }
    else if (content.equals("UseLeadZero")) {

      this.enableUseLeadZero = XMLConverter.getBooleanValue(value);
    }
    else if (content.equals("NegativeFormat")) {

      // An unrecognised name throws IndexOutOfBoundsException from NegativeType.from_string.
      this.negativeFormat = NegativeType.from_string(value);
    }
    else if (content.equals("CurrencySymbolFormat")) {

      this.currencySymbolFormat = CurrencySymbolType.from_string(value);
    }
    else if (content.equals("SuppressIfZero")) {

      this.enableSuppressIfZero = XMLConverter.getBooleanValue(value);
    }
    else if (content.equals("ThousandsSeparator")) {

      this.thousandsSeparator = XMLConverter.getBooleanValue(value);
    }
    else if (content.equals("ThousandSymbol")) {

      // Stored verbatim with no length check, so a multi-character separator is kept as given.
      this.thousandSymbol = value;
    }
    else if (content.equals("DecimalSymbol")) {

      this.decimalSymbol = value;
    }
    else if (content.equals("CurrencySymbol")) {

      this.currencySymbol = value;
    }
    else if (content.equals("OneCurrencySymbolPerPage")) {

      this.oneCurrencySymbolPerPage = XMLConverter.getBooleanValue(value);
    }
    else if (content.equals("CurrencyPosition")) {

      this.currencyPosition = CurrencyPositionFormat.from_string(value);
    }
    else if (content.equals("DisplayReverseSign")) {

      this.displayReverseSign = XMLConverter.getBooleanValue(value);
    }
    else if (content.equals("ZeroValueString")) {

      this.zeroValueString = value;
    }
    else if (content.equals("AllowFieldClipping")) {

      this.allowFieldClipping = XMLConverter.getBooleanValue(value);
    }
    else if (content.equals("UseAccountingFormat")) {

      this.useAccountingFormat = XMLConverter.getBooleanValue(value);
    }
  }

  @Override
  public void save(XMLWriter pXMLWriter, XMLSerializationContext pContext) throws IOException {
    // Writes a root element whose header attributes come from this class's name, then the body
    // that saveContents writes.
    pXMLWriter.writeStartElement("PriteRio.NumericFieldFormat",
        XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
    saveContents(pXMLWriter, pContext);
    pXMLWriter.writeEndElement("PriteRio.NumericFieldFormat");
  }

  @Override
  public void save(XMLWriter pXMLWriter, String pName, XMLSerializationContext pContext) throws IOException {
    // Form used when this format is a named member of another object; the body is the same as in
    // the root form.
    pXMLWriter.writeStartObjectElement(pName, "2", this, pContext);
    saveContents(pXMLWriter, pContext);
    pXMLWriter.writeEndElement(pName);
  }

  @Override
  public void saveContents(XMLWriter pXMLWriter, XMLSerializationContext pContext) throws IOException {
    // Each setting is written on every save, defaults included, under the element names that
    // readElement and createMember match.
    pXMLWriter.writeIntElement("NDecimalPlaces", this.nDecimalPlaces, null);
    pXMLWriter.writeBooleanElement("UseLeadZero", this.enableUseLeadZero, null);
    pXMLWriter.writeBooleanElement("SuppressIfZero", this.enableSuppressIfZero, null);
    pXMLWriter.writeBooleanElement("ThousandsSeparator", this.thousandsSeparator, null);
    pXMLWriter.writeTextElement("ThousandSymbol", getThousandSymbol(), null);
    pXMLWriter.writeTextElement("DecimalSymbol", getDecimalSymbol(), null);
    pXMLWriter.writeTextElement("CurrencySymbol", getCurrencySymbol(), null);
    pXMLWriter.writeBooleanElement("OneCurrencySymbolPerPage", this.oneCurrencySymbolPerPage, null);
    pXMLWriter.writeBooleanElement("DisplayReverseSign", this.displayReverseSign, null);
    pXMLWriter.writeTextElement("ZeroValueString", getZeroValueString(), null);
    pXMLWriter.writeEnumElement("RoundingFormat", this.roundingFormat, null);
    pXMLWriter.writeEnumElement("NegativeFormat", this.negativeFormat, null);
    pXMLWriter.writeEnumElement("CurrencySymbolFormat", this.currencySymbolFormat, null);
    pXMLWriter.writeEnumElement("CurrencyPosition", this.currencyPosition, null);
    // A null formulas object and one whose formula count is 0 or less are written the same way, as
    // a null ConditionFormulas element.
    if (this.conditionFormulas == null || this.conditionFormulas.getFormulaCount() <= 0) {

      pXMLWriter.writeObjectElement(null, "ConditionFormulas", pContext);
    }
    else {

      pXMLWriter.writeObjectElement(this.conditionFormulas, "ConditionFormulas", pContext);
    }
    pXMLWriter.writeBooleanElement("AllowFieldClipping", this.allowFieldClipping, null);
    pXMLWriter.writeBooleanElement("UseAccountingFormat", this.useAccountingFormat, null);
  }

  @Override
  public void setConditionFormulas(NumericFieldFormatConditionFormulas in_ConditionFormulas) {
    // Null is accepted and clears the formulas, so the next getConditionFormulas call creates a
    // new set.
    this.controllableMixin.makeChange(new IChange()
        {
          @Override
          public void run()
          {
            NumericFieldFormat.this.conditionFormulas = in_ConditionFormulas;
          }
        });
  }

  @Override
  public void setCurrencyPosition(CurrencyPositionFormat in_eCurrencyPositionFormat) {
    // Null is rejected before makeChange, so a bad call throws without submitting a change; the
    // other enum setters keep the same order.
    if (in_eCurrencyPositionFormat == null)
    {
      throw new IllegalArgumentException();
    }

    this.controllableMixin.makeChange(new IChange()
        {
          @Override
          public void run()
          {
            NumericFieldFormat.this.currencyPosition = in_eCurrencyPositionFormat;
          }
        });
  }

  @Override
  public void setCurrencySymbol(String in_zCurrencySymbol) {
    // The string setters accept null, which saveContents writes through writeTextElement and
    // hasContent compares with equalStrings.
    this.controllableMixin.makeChange(new IChange()
        {
          @Override
          public void run()
          {
            NumericFieldFormat.this.currencySymbol = in_zCurrencySymbol;
          }
        });
  }

  @Override
  public void setCurrencySymbolFormat(CurrencySymbolType in_eCurrencySymbolFormat) {
    if (in_eCurrencySymbolFormat == null)
    {
      throw new IllegalArgumentException();
    }

    this.controllableMixin.makeChange(new IChange()
        {
          @Override
          public void run()
          {
            NumericFieldFormat.this.currencySymbolFormat = in_eCurrencySymbolFormat;
          }
        });
  }

  @Override
  public void setDecimalSymbol(String in_zDecimalSymbol) {
    this.controllableMixin.makeChange(new IChange()
        {
          @Override
          public void run()
          {
            NumericFieldFormat.this.decimalSymbol = in_zDecimalSymbol;
          }
        });
  }

  @Override
  public void setDisplayReverseSign(boolean in_boolDisplayReverseSign) {
    this.controllableMixin.makeChange(new IChange()
        {
          @Override
          public void run()
          {
            NumericFieldFormat.this.displayReverseSign = in_boolDisplayReverseSign;
          }
        });
  }

  @Override
  public void setEnableSuppressIfZero(boolean in_boolEnableSuppressIfZero) {
    this.controllableMixin.makeChange(new IChange()
        {
          @Override
          public void run()
          {
            NumericFieldFormat.this.enableSuppressIfZero = in_boolEnableSuppressIfZero;
          }
        });
  }

  @Override
  public void setEnableUseLeadZero(boolean in_boolEnableUseLeadZero) {
    this.controllableMixin.makeChange(new IChange()
        {
          @Override
          public void run()
          {
            NumericFieldFormat.this.enableUseLeadZero = in_boolEnableUseLeadZero;
          }
        });
  }

  @Override
  public void setNDecimalPlaces(int in_lNDecimalPlaces) {
    // The valid range is 0 to 10 inclusive: 10 is accepted, while -1 or 11 throws before any
    // change is submitted.
    if (in_lNDecimalPlaces < 0 || in_lNDecimalPlaces > 10)
    {
      throw new IllegalArgumentException();
    }

    this.controllableMixin.makeChange(new IChange()
        {
          @Override
          public void run()
          {
            NumericFieldFormat.this.nDecimalPlaces = in_lNDecimalPlaces;
          }
        });
  }

  @Override
  public void setNegativeFormat(NegativeType in_eNegativeFormat) {
    if (in_eNegativeFormat == null)
    {
      throw new IllegalArgumentException();
    }

    this.controllableMixin.makeChange(new IChange()
        {
          @Override
          public void run()
          {
            NumericFieldFormat.this.negativeFormat = in_eNegativeFormat;
          }
        });
  }

  @Override
  public void setOneCurrencySymbolPerPage(boolean in_boolOneCurrencySymbolPerPage) {
    this.controllableMixin.makeChange(new IChange()
        {
          @Override
          public void run()
          {
            NumericFieldFormat.this.oneCurrencySymbolPerPage = in_boolOneCurrencySymbolPerPage;
          }
        });
  }

  @Override
  public void setRoundingFormat(RoundingType in_roundingFormat) {
    if (in_roundingFormat == null)
    {
      throw new IllegalArgumentException();
    }

    this.controllableMixin.makeChange(new IChange()
        {
          @Override
          public void run()
          {
            NumericFieldFormat.this.roundingFormat = in_roundingFormat;
          }
        });
  }

  @Override
  public void setThousandsSeparator(boolean in_boolThousandsSeparator) {
    this.controllableMixin.makeChange(new IChange()
        {
          @Override
          public void run()
          {
            NumericFieldFormat.this.thousandsSeparator = in_boolThousandsSeparator;
          }
        });
  }

  @Override
  public void setThousandSymbol(String in_zThousandSymbol) {
    this.controllableMixin.makeChange(new IChange()
        {
          @Override
          public void run()
          {
            NumericFieldFormat.this.thousandSymbol = in_zThousandSymbol;
          }
        });
  }

  @Override
  public void setZeroValueString(String in_zZeroValueString) {
    this.controllableMixin.makeChange(new IChange()
        {
          @Override
          public void run()
          {
            NumericFieldFormat.this.zeroValueString = in_zZeroValueString;
          }
        });
  }

  @Override
  public void setAllowFieldClipping(boolean in_boolAllowFieldClipping) {
    this.controllableMixin.makeChange(new IChange()
        {
          @Override
          public void run()
          {
            NumericFieldFormat.this.allowFieldClipping = in_boolAllowFieldClipping;
          }
        });
  }

  @Override
  public void setUseAccountingFormat(boolean in_boolUseAccountingFormat) {
    this.controllableMixin.makeChange(new IChange()
        {
          @Override
          public void run()
          {
            NumericFieldFormat.this.useAccountingFormat = in_boolUseAccountingFormat;
          }
        });
  }

  @Override
  public boolean skipWritingIdenticalObject() {
    // Always true; the flag is reported to the XML serializer through IXMLSerializationOptions.
    return true;
  }

  @Override
  public void startElement(String content, Map nameSpaces, Attributes atts) {}

  @Override
  public void doControllerModification(Object in_pObject) {
    // With assertions enabled any call fails here; with them off the method does nothing, in line
    // with isDirectlyControllable returning false.
    assert false : "never directly controllable";
  }

  @Override
  public void enumerateMembers(IMemberVisitor in_pVisitor) {
    // The visitor's result replaces the field, so a visitor can swap or clear the formulas; a null
    // field is passed as is and not created.
    this.conditionFormulas = in_pVisitor.visit(this.conditionFormulas, true);
  }

  @Override
  public ControllableMixin getControllableMixin() {
    return this.controllableMixin;
  }

  @Override
  public boolean isDirectlyControllable() {
    // Always false, in line with the assertion in doControllerModification.
    return false;
  }
}
