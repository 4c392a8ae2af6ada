/*
 * Holds the display settings for a numeric report field and moves them between objects and XML.
 * The settings are decimal places, rounding, negative and currency styles, separator symbols and
 * zero handling. copyTo is the single copy path: the copying constructor and clone both go through
 * it, and it deep-clones the condition formulas only when asked. On load, readElement fills scalar
 * fields from element text and createMember builds the nested condition formulas. saveContents
 * writes the same element names back, so a saved format reads back into the same fields. The
 * condition formulas field may stay null until it is read, set or first fetched through
 * getConditionFormulas.
 */
package com.jalrolor.sdk.occa.report.definition;

import java.util.Properties;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.IXMLSerializationOptions;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

public class NumericFieldFormat implements INumericFieldFormat, IClone, IXMLSerializable, IXMLSerializationOptions {
   /**
    * Defaults to two decimal places, which matches the default rounding to hundredths;
    * setNDecimalPlaces only accepts values from 0 to 10.
    */
   private int nDecimalPlaces = 2;
   private RoundingType roundingFormat = RoundingType.roundToHundredth;
   private boolean enableUseLeadZero = false;
   private NegativeType negativeFormat = NegativeType.leadingMinus;
   private CurrencySymbolType currencySymbolFormat = CurrencySymbolType.noSymbol;
   private boolean enableSuppressIfZero = false;
   private boolean thousandsSeparator = true;
   /**
    * The separator and currency strings stay null with the no-argument constructor and are filled
    * from DecimalFormatSymbols only by the Locale constructor; setters and readElement store them
    * verbatim, null included.
    */
   private String thousandSymbol = null;
   private String decimalSymbol = null;
   private String currencySymbol = null;
   private boolean oneCurrencySymbolPerPage = false;
   private CurrencyPositionFormat currencyPosition = CurrencyPositionFormat.leadingCurrencyInsideNegative;
   private boolean displayReverseSign = false;
   private String zeroValueString = null;
   /**
    * Null until set, loaded or lazily created by getConditionFormulas; saveContents writes it only
    * when it holds at least one formula.
    */
   private NumericFieldFormatConditionFormulas conditionFormulas = null;
   private boolean allowFieldClipping = false;
   private boolean useAccountingFormat = true;

   /**
    * Copies every setting from the given format into this new instance as a deep copy, so
    * condition formulas are cloned rather than shared; a null argument fails with a
    * NullPointerException on the call.
    */
   public NumericFieldFormat(INumericFieldFormat format) {
      format.copyTo(this, true);
   }

   public NumericFieldFormat() {
   }

   /**
    * Takes the symbols from the locale's DecimalFormatSymbols and leaves all other settings at
    * their field defaults; for Locale.US this gives currency "$", decimal "." and thousands ",".
    */
   public NumericFieldFormat(Locale locale) {
      DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
      this.currencySymbol = symbols.getCurrencySymbol();
      this.decimalSymbol = new String(new char[]{symbols.getDecimalSeparator()});
      this.thousandSymbol = new String(new char[]{symbols.getGroupingSeparator()});
      // Unlike the no-argument constructor, this leaves an empty zero-value string rather than
      // null.
      this.zeroValueString = "";
   }

   /**
    * Builds a default instance and overwrites every field through copyTo, so the clone never keeps
    * the field defaults.
    */
   public Object clone(boolean deep) {
      NumericFieldFormat format = new NumericFieldFormat();
      this.copyTo(format, deep);
      return format;
   }

   /**
    * Pushes each setting into any INumericFieldFormat through its setters, so the target's
    * validation runs; a null target throws NullPointerException and a non-format target throws
    * ClassCastException before anything is written.
    */
   public void copyTo(Object target, boolean deep) {
      if (target == null) {
         throw new NullPointerException();
      } else if (!(target instanceof INumericFieldFormat)) {
         throw new ClassCastException();
      } else {
         INumericFieldFormat format = (INumericFieldFormat)target;
         format.setNDecimalPlaces(this.nDecimalPlaces);
         format.setEnableUseLeadZero(this.enableUseLeadZero);
         format.setEnableSuppressIfZero(this.enableSuppressIfZero);
         format.setThousandsSeparator(this.thousandsSeparator);
         format.setOneCurrencySymbolPerPage(this.oneCurrencySymbolPerPage);
         format.setDisplayReverseSign(this.displayReverseSign);
         format.setThousandSymbol(this.thousandSymbol);
         format.setDecimalSymbol(this.decimalSymbol);
         format.setCurrencySymbol(this.currencySymbol);
         format.setZeroValueString(this.zeroValueString);
         format.setRoundingFormat(this.roundingFormat);
         format.setNegativeFormat(this.negativeFormat);
         format.setCurrencySymbolFormat(this.currencySymbolFormat);
         format.setCurrencyPosition(this.currencyPosition);
         format.setAllowFieldClipping(this.allowFieldClipping);
         format.setUseAccountingFormat(this.useAccountingFormat);
         // A shallow copy, or a null source, hands the same formulas object (or null) to the
         // target, so later edits to it show through both formats; only a deep copy of a non-null
         // set clones it.
         if (this.conditionFormulas != null && deep) {
            NumericFieldFormatConditionFormulas formulas = (NumericFieldFormatConditionFormulas)this.conditionFormulas.clone(deep);
            format.setConditionFormulas(formulas);
         } else {
            format.setConditionFormulas(this.conditionFormulas);
         }

      }
   }

   /**
    * Only a "ConditionFormulas" child is built here, through ClassFactory; every other name
    * returns null and is read as text by readElement instead. A null result from the factory
    * leaves the current formulas unchanged.
    */
   public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean[] flags) {
      Object member = null;
      if (name.equals("ConditionFormulas")) {
         member = ClassFactory.createObject(attributes, context, flags);
         if (member != null) {
            this.conditionFormulas = (NumericFieldFormatConditionFormulas)member;
         }
      }

      return member;
   }

   /**
    * All values arrive through readElement and createMember, so no work is needed when an element
    * closes.
    */
   public void endElement(String name, Map map) {
   }

   /**
    * Creates and keeps an empty formulas set on first call, so callers can add formulas without a
    * null check; after this call the field is no longer null.
    */
   public NumericFieldFormatConditionFormulas getConditionFormulas() {
      if (this.conditionFormulas == null) {
         this.conditionFormulas = new NumericFieldFormatConditionFormulas();
      }

      return this.conditionFormulas;
   }

   public CurrencyPositionFormat getCurrencyPosition() {
      return this.currencyPosition;
   }

   public String getCurrencySymbol() {
      return this.currencySymbol;
   }

   public CurrencySymbolType getCurrencySymbolFormat() {
      return this.currencySymbolFormat;
   }

   public String getDecimalSymbol() {
      return this.decimalSymbol;
   }

   public boolean getDisplayReverseSign() {
      return this.displayReverseSign;
   }

   public boolean getEnableSuppressIfZero() {
      return this.enableSuppressIfZero;
   }

   public boolean getEnableUseLeadZero() {
      return this.enableUseLeadZero;
   }

   public int getNDecimalPlaces() {
      return this.nDecimalPlaces;
   }

   public NegativeType getNegativeFormat() {
      return this.negativeFormat;
   }

   public boolean getOneCurrencySymbolPerPage() {
      return this.oneCurrencySymbolPerPage;
   }

   public RoundingType getRoundingFormat() {
      return this.roundingFormat;
   }

   public boolean getThousandsSeparator() {
      return this.thousandsSeparator;
   }

   public String getThousandSymbol() {
      return this.thousandSymbol;
   }

   public String getZeroValueString() {
      return this.zeroValueString;
   }

   public boolean getAllowFieldClipping() {
      return this.allowFieldClipping;
   }

   public boolean getUseAccountingFormat() {
      return this.useAccountingFormat;
   }

   /**
    * Compares every setting field by field and returns at the first difference; enum values are
    * compared by identity and strings through CloneUtil.equalStrings. A null argument or an
    * argument of another type gives false.
    */
   public boolean hasContent(Object other) {
      if (other == null) {
         return false;
      } else if (!(other instanceof INumericFieldFormat)) {
         return false;
      } else {
         INumericFieldFormat format = (INumericFieldFormat)other;
         if (this.nDecimalPlaces != format.getNDecimalPlaces()) {
            return false;
         } else if (this.enableUseLeadZero != format.getEnableUseLeadZero()) {
            return false;
         } else if (this.enableSuppressIfZero != format.getEnableSuppressIfZero()) {
            return false;
         } else if (this.thousandsSeparator != format.getThousandsSeparator()) {
            return false;
         } else if (this.oneCurrencySymbolPerPage != format.getOneCurrencySymbolPerPage()) {
            return false;
         } else if (this.displayReverseSign != format.getDisplayReverseSign()) {
            return false;
         } else if (this.roundingFormat != format.getRoundingFormat()) {
            return false;
         } else if (this.negativeFormat != format.getNegativeFormat()) {
            return false;
         } else if (this.currencySymbolFormat != format.getCurrencySymbolFormat()) {
            return false;
         } else if (this.currencyPosition != format.getCurrencyPosition()) {
            return false;
         } else if (!CloneUtil.equalStrings(this.thousandSymbol, format.getThousandSymbol())) {
            return false;
         } else if (!CloneUtil.equalStrings(this.decimalSymbol, format.getDecimalSymbol())) {
            return false;
         } else if (!CloneUtil.equalStrings(this.currencySymbol, format.getCurrencySymbol())) {
            return false;
         } else if (!CloneUtil.equalStrings(this.zeroValueString, format.getZeroValueString())) {
            return false;
         } else if (this.allowFieldClipping != format.getAllowFieldClipping()) {
            return false;
         } else if (this.useAccountingFormat != format.getUseAccountingFormat()) {
            return false;
         } else {
            NumericFieldFormatConditionFormulas formulas = null;
            // Read the raw field where possible so the comparison does not create empty formulas
            if (format instanceof NumericFieldFormat) {
               formulas = ((NumericFieldFormat)format).getConditionFormulasRaw();
            } else {
               formulas = format.getConditionFormulas();
            }

            // The formulas are compared last, through CloneUtil.hasContent, so two formats that
            // match in every setting can still differ here.
            if (!CloneUtil.hasContent(this.conditionFormulas, formulas)) {
               return false;
            } else {
               return true;
            }
         }
      }
   }

   /**
    * Package-private access to the field without the lazy creation done by getConditionFormulas.
    */
   NumericFieldFormatConditionFormulas getConditionFormulasRaw() {
      return this.conditionFormulas;
   }

   public void readElement(String name, String value, Attributes attributes, Map map) {
      if (name.equals("NDecimalPlaces")) {
         this.nDecimalPlaces = XMLConverter.getInt(value);
      } else if (name.equals("RoundingFormat")) {
         this.roundingFormat = RoundingType.from_string(value);
      } else if (name.equals("UseLeadZero")) {
         this.enableUseLeadZero = XMLConverter.getBooleanValue(value);
      } else if (name.equals("NegativeFormat")) {
         this.negativeFormat = NegativeType.from_string(value);
      } else if (name.equals("CurrencySymbolFormat")) {
         this.currencySymbolFormat = CurrencySymbolType.from_string(value);
      } else if (name.equals("SuppressIfZero")) {
         this.enableSuppressIfZero = XMLConverter.getBooleanValue(value);
      } else if (name.equals("ThousandsSeparator")) {
         this.thousandsSeparator = XMLConverter.getBooleanValue(value);
      } else if (name.equals("ThousandSymbol")) {
         this.thousandSymbol = value;
      } else if (name.equals("DecimalSymbol")) {
         this.decimalSymbol = value;
      } else if (name.equals("CurrencySymbol")) {
         this.currencySymbol = value;
      } else if (name.equals("OneCurrencySymbolPerPage")) {
         this.oneCurrencySymbolPerPage = XMLConverter.getBooleanValue(value);
      } else if (name.equals("CurrencyPosition")) {
         this.currencyPosition = CurrencyPositionFormat.from_string(value);
      } else if (name.equals("DisplayReverseSign")) {
         this.displayReverseSign = XMLConverter.getBooleanValue(value);
      } else if (name.equals("ZeroValueString")) {
         this.zeroValueString = value;
      } else if (name.equals("AllowFieldClipping")) {
         this.allowFieldClipping = XMLConverter.getBooleanValue(value);
      } else if (name.equals("UseAccountingFormat")) {
         this.useAccountingFormat = XMLConverter.getBooleanValue(value);
      }

   }

   /**
    * Writes this format as a top-level element whose header attributes come from the class name,
    * with the settings written by saveContents in between.
    */
   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
      Properties attributes = XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName()));
      writer.writeStartElement("PriteRio.NumericFieldFormat", attributes);
      this.saveContents(writer, context);
      writer.writeEndElement("PriteRio.NumericFieldFormat");
   }

   /**
    * Writes this format as a child object element under the caller's element name, with the same
    * body as the top-level save.
    */
   public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException {
      writer.writeStartObjectElement(elementName, "2", this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(elementName);
   }

   /**
    * The element names written here are the names readElement checks for, apart from
    * ConditionFormulas, which createMember handles; renaming one on either side stops that setting
    * from loading.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
      writer.writeIntElement("NDecimalPlaces", this.nDecimalPlaces, null);
      writer.writeBooleanElement("UseLeadZero", this.enableUseLeadZero, null);
      writer.writeBooleanElement("SuppressIfZero", this.enableSuppressIfZero, null);
      writer.writeBooleanElement("ThousandsSeparator", this.thousandsSeparator, null);
      writer.writeTextElement("ThousandSymbol", this.getThousandSymbol(), null);
      writer.writeTextElement("DecimalSymbol", this.getDecimalSymbol(), null);
      writer.writeTextElement("CurrencySymbol", this.getCurrencySymbol(), null);
      writer.writeBooleanElement("OneCurrencySymbolPerPage", this.oneCurrencySymbolPerPage, null);
      writer.writeBooleanElement("DisplayReverseSign", this.displayReverseSign, null);
      writer.writeTextElement("ZeroValueString", this.getZeroValueString(), null);
      writer.writeEnumElement("RoundingFormat", this.roundingFormat, null);
      writer.writeEnumElement("NegativeFormat", this.negativeFormat, null);
      writer.writeEnumElement("CurrencySymbolFormat", this.currencySymbolFormat, null);
      writer.writeEnumElement("CurrencyPosition", this.currencyPosition, null);
      // An empty or absent formulas set is passed on as null, so an empty set created by
      // getConditionFormulas is not written as formulas.
      NumericFieldFormatConditionFormulas formulas = null;
      if (this.conditionFormulas != null && this.conditionFormulas.count() > 0) {
         formulas = this.conditionFormulas;
      }

      writer.writeObjectElement(formulas, "ConditionFormulas", context);
      writer.writeBooleanElement("AllowFieldClipping", this.allowFieldClipping, null);
      writer.writeBooleanElement("UseAccountingFormat", this.useAccountingFormat, null);
   }

   /**
    * Stores the reference as given, null included, without copying it.
    */
   public void setConditionFormulas(NumericFieldFormatConditionFormulas formulas) {
      this.conditionFormulas = formulas;
   }

   /**
    * The enum setters reject null with IllegalArgumentException, so these fields always hold a
    * value; the string setters accept null.
    */
   public void setCurrencyPosition(CurrencyPositionFormat position) {
      if (position == null) {
         throw new IllegalArgumentException();
      } else {
         this.currencyPosition = position;
      }
   }

   public void setCurrencySymbol(String symbol) {
      this.currencySymbol = symbol;
   }

   public void setCurrencySymbolFormat(CurrencySymbolType symbolType) {
      if (symbolType == null) {
         throw new IllegalArgumentException();
      } else {
         this.currencySymbolFormat = symbolType;
      }
   }

   public void setDecimalSymbol(String symbol) {
      this.decimalSymbol = symbol;
   }

   public void setDisplayReverseSign(boolean enabled) {
      this.displayReverseSign = enabled;
   }

   public void setEnableSuppressIfZero(boolean enabled) {
      this.enableSuppressIfZero = enabled;
   }

   public void setEnableUseLeadZero(boolean enabled) {
      this.enableUseLeadZero = enabled;
   }

   /**
    * Only 0 through 10 are accepted; -1 or 11 throws IllegalArgumentException and leaves the
    * current value in place.
    */
   public void setNDecimalPlaces(int places) {
      if (places >= 0 && places <= 10) {
         this.nDecimalPlaces = places;
      } else {
         throw new IllegalArgumentException();
      }
   }

   public void setNegativeFormat(NegativeType negativeType) {
      if (negativeType == null) {
         throw new IllegalArgumentException();
      } else {
         this.negativeFormat = negativeType;
      }
   }

   public void setOneCurrencySymbolPerPage(boolean enabled) {
      this.oneCurrencySymbolPerPage = enabled;
   }

   public void setRoundingFormat(RoundingType roundingType) {
      if (roundingType == null) {
         throw new IllegalArgumentException();
      } else {
         this.roundingFormat = roundingType;
      }
   }

   public void setThousandsSeparator(boolean enabled) {
      this.thousandsSeparator = enabled;
   }

   public void setThousandSymbol(String symbol) {
      this.thousandSymbol = symbol;
   }

   public void setZeroValueString(String value) {
      this.zeroValueString = value;
   }

   public void setAllowFieldClipping(boolean enabled) {
      this.allowFieldClipping = enabled;
   }

   public void setUseAccountingFormat(boolean enabled) {
      this.useAccountingFormat = enabled;
   }

   public boolean skipWritingIdenticalObject() {
      return true;
   }

   /**
    * Nothing is prepared when an element opens; values are taken when the element's text reaches
    * readElement.
    */
   public void startElement(String name, Map map, Attributes attributes) {
   }
}
